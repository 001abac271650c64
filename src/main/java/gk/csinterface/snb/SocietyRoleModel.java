package gk.csinterface.snb;

import java.io.Serializable;

/**
 * Model class for Society Role
 */
public class SocietyRoleModel implements Serializable {

    /**
     * Society Role id
     */
    private long id = 0;
    /**
     * Name of the society
     */
    private String societyName = "";
    /**
     * Contains the SocietyRoleEnum value
     */
    private SocietyRoleEnum roleEnum =  SocietyRoleEnum.NONE;

    /**
     * Returns the id
     */
    public long getId() {
        // Zero until set, which is also the default held by a new model.
        return id;
    }

    /**
     * This method used to return the SocietyRoleEnum value
     *
     * @return Enum value of the role
     */
    public SocietyRoleEnum getRoleEnum() {
        // NONE until set; the setter accepts null and replaces that default.
        return roleEnum;
    }

    /**
     * Returns the SocietyName for the Society
     *
     * @return societyName value
     */
    public String getSocietyName() {
        return societyName;

    }

    /**
     * Method used to Set ID
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Method used to Set Value of the role via SocietyRoleEnum
     * roleEnum
     *
     * @param roleEnum is SocietyRoleEnum
     */
    public void setRoleEnum(SocietyRoleEnum roleEnum) {
        this.roleEnum = roleEnum;
    }

    /**
     * Method used to Set Value of SocietyName via societyName
     */
    public void setSocietyName(String societyName) {
        this.societyName = societyName;
    }
}
