package gk.csinterface.snb;

/**
 * Enum for Notification Type
 * <br>
 */
public enum NotificationEnum {

    /**
     * For initial creation
     */
    NONE,

    /**
     * Notification when Visitor is Approved
     */
    VISITOR_APPROVED,

    /**
     * Notification when Visitor is Rejected
     */
    VISITOR_REJECTED,

    /**
     * Notification when Visitor is Added
     */
    VISITOR_ADD,
}
