/*
 * Categorises a buzz; BuzzModel starts with NONE until set.
 */
package gk.csinterface.snb;

public enum BuzzTypeEnum {

    NONE,

    SCHOOL_BUS_AND_VAN,

    AUTO_AND_TAXI,

    OTHER,
}
