package gk.csinterface.snb;

/**
 * Enum for UserServant
 */
public enum ServantStatusEnum
{

    /**
     * Gatekeeper has given permission to user to share
     */
    ACTIVE,

    /**
     * Gatekeeper has blocked to user to share
     */
    BLOCKED,

    /**
     * Default of Servant model will be none
     */
    NONE,
}
