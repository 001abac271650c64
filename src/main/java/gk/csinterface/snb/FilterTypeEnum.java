package gk.csinterface.snb;

/**
 * NONE means no filter is applied; the other values each narrow the shown list to one status or
 * kind.
 */
public enum FilterTypeEnum {

    /**
     * No Filter is Active
     */
    NONE,
    /**
     * Approved Filter is Active
     */
    APPROVED,
    /**
     * Pending Filter is Active
     */
    PENDING,
    /**
     * Rejected Filter is Active
     */
    REJECTED,
    /**
     * Servant Filter is Active
     */
    SERVANT,

    /**
     * Visitor Filter is Active
     */
    VISITOR,
}
