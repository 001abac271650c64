package gk.csinterface.snb;

/**
 * SearchType for Searching
 */
public enum SearchType
{
    /**
     * Scan QR Code for searching
     */
    QR_CODE,
    /**
     * Search via Unique Code for searching
     */
    UNIQUE_CODE,
    /**
     * Search via Fingerprint Code for searching
     */
    FINGERPRINT_CODE,

    /**
     * Search via Contact Number for searching
     */
    MOBILE_NUMBER,
    /**
     * No search type selected
     */
    NONE,
}
