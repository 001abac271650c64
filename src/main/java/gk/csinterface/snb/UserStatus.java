package gk.csinterface.snb;

/**
 * A newly built UserInfo holds null here rather than NONE, so code reading the status must handle
 * both.
 */
public enum UserStatus
{
    /**
     * Waiting for processing the approval request
     */
    PENDING,
    /**
     * Approved by Gatekeeper
     */
    APPROVED,
    /**
     * Waiting for approval
     */
    WAITING_FOR_APPROVAL,
    /**
     * Rejected by Gatekeeper
     */
    REJECTED,
    /**
     * Default status
     */
    NONE,
}
