package gk.csinterface.snb;

/**
 * Enum for Attachment Type
 */
public enum AttachmentType {

    /**
     * Image form attachment
     */
    IMAGE,
    /**
     * PDF form attachment
     */
    PDF,
    /**
     * Doc form attachment
     */
    DOC,
    /**
     * File form attachment
     */
    FILE,
    /**
     * No Attachment available
     */
    NONE,
    /**
     * Image of Cheque Attachment available
     */
    CHEQUE_IMAGE
}
