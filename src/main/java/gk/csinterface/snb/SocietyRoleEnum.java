package gk.csinterface.snb;

/**
 * Enum for Society Role
 *
 */
public enum SocietyRoleEnum {

    /**
     * Default is none
     */
    NONE,
    /**
     * To Operate as Guard in Society
     */
    SOCIETY_GUARD,
    /**
     * To Operate as Servant in Society
     */
    SOCIETY_SERVANT,

    /**
     * Access to Global Visitor
     */
    ACCESS_GLOBAL_VISITOR,

    /**
     * Access Facility of Fingerprint
     */
    ACCESS_FINGERPRINT_FACILITY,

}
