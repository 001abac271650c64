/*
 * Links a user id to a society id with that user's society roles and an integer result code, as
 * one serializable value. All numbers start at 0 and the role list starts empty.
 */
package gk.csinterface.snb;

import java.io.Serializable;
import java.util.ArrayList;

public class SocietyUser implements Serializable {

    private long societyId = 0;

    private long userId = 0;

    /**
     * Holds SocietyRoleModel entries. The setter stores the caller's list reference, so later
     * changes to that list show through getSocietyRoleArrayList.
     */
    private ArrayList<SocietyRoleModel> societyRoleArrayList = new ArrayList<>();
    /**
     * stores the result
     */
    private int result = 0;

    public int getResult() {
        return result;
    }

    public long getSocietyId() {
        return societyId;
    }

    public ArrayList<SocietyRoleModel> getSocietyRoleArrayList() {
        return societyRoleArrayList;
    }

    public long getUserId() {
        return userId;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSocietyId(long societyId) {
        this.societyId = societyId;
    }

    public void setSocietyRoleArrayList(ArrayList<SocietyRoleModel> societyRoleArrayList) {
        this.societyRoleArrayList = societyRoleArrayList;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
