/*
 * Holds one buzz as a serializable value: numeric ids, two flags, name, description, date and time
 * strings, the Unit entries it applies to, and a BuzzTypeEnum category. BuzzList groups many of
 * these. Every field starts at a non-null default, so a fresh instance can be read before any
 * setter runs.
 */
package gk.csinterface.snb;

import java.io.Serializable;
import java.util.ArrayList;

public class BuzzModel implements Serializable {

    /**
     * The four id fields start at 0 until set, so 0 means no id has been assigned.
     */
    private long id = 0;

    private long buzzId = 0;

    private long userId = 0;

    private long societyId = 0;

    private boolean isNotifyManagement = false;

    private boolean isOneTimeBuzz = false;

    /**
     * Text fields start as empty strings, not null; a setter can still store null.
     */
    private String buzzName = "";
    /**
     * Buzz Description
     */
    private String buzzDescription = "";
    /**
     * Buzz Date
     */
    private String buzzDate = "";
    /**
     * Buzz Time
     */
    private String buzzTime = "";
    /**
     * Units the buzz applies to
     */
    private ArrayList<Unit> unitArrayList = new ArrayList<>();

    /**
     * Defaults to NONE until a real category is set.
     */
    private BuzzTypeEnum buzzTypeEnum = BuzzTypeEnum.NONE;

    /**
     * Copies every field through its setter into a new instance. Strings and the enum cannot
     * change, so sharing them is harmless. The Unit list is passed by reference, so the copy and
     * the original hold the same list: adding, removing or toggling a Unit through one shows in
     * the other.
     */
    @Override
    public BuzzModel clone() {

        BuzzModel buzzModel = new BuzzModel();

        buzzModel.setId(id);
        buzzModel.setBuzzId(buzzId);
        buzzModel.setUserId(userId);
        buzzModel.setSocietyId(societyId);
        buzzModel.setNotifyManagement(isNotifyManagement);
        buzzModel.setOneTimeBuzz(isOneTimeBuzz);
        buzzModel.setBuzzName(buzzName);
        buzzModel.setBuzzDescription(buzzDescription);
        buzzModel.setBuzzDate(buzzDate);
        buzzModel.setBuzzTime(buzzTime);
        buzzModel.setUnitArrayList(unitArrayList);
        buzzModel.setBuzzTypeEnum(buzzTypeEnum);

        return buzzModel;
    }

    public String getBuzzDate() {
        return buzzDate;
    }

    public String getBuzzDescription() {
        return buzzDescription;
    }

    public long getBuzzId() {
        return buzzId;
    }

    public String getBuzzName() {
        return buzzName;
    }

    public String getBuzzTime() {
        return buzzTime;
    }

    public BuzzTypeEnum getBuzzTypeEnum() {
        return buzzTypeEnum;
    }

    public long getId() {
        return id;
    }

    public long getSocietyId() {
        return societyId;
    }

    public ArrayList<Unit> getUnitArrayList() {
        return unitArrayList;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isNotifyManagement() {
        return isNotifyManagement;
    }

    public boolean isOneTimeBuzz() {
        return isOneTimeBuzz;
    }

    public void setBuzzDate(String buzzDate) {
        this.buzzDate = buzzDate;
    }

    public void setBuzzDescription(String buzzDescription) {
        this.buzzDescription = buzzDescription;
    }

    public void setBuzzId(long buzzId) {
        this.buzzId = buzzId;
    }

    public void setBuzzName(String buzzName) {
        this.buzzName = buzzName;
    }

    public void setBuzzTime(String buzzTime) {
        this.buzzTime = buzzTime;
    }

    public void setBuzzTypeEnum(BuzzTypeEnum buzzTypeEnum) {
        this.buzzTypeEnum = buzzTypeEnum;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The setter name drops the "is" prefix that the field carries; the getter keeps it.
     */
    public void setNotifyManagement(boolean notifyManagement) {
        isNotifyManagement = notifyManagement;
    }

    public void setOneTimeBuzz(boolean oneTimeBuzz) {
        isOneTimeBuzz = oneTimeBuzz;
    }

    public void setSocietyId(long societyId) {
        this.societyId = societyId;
    }

    /**
     * Stores the given reference as is; passing null makes getUnitArrayList return null.
     */
    public void setUnitArrayList(ArrayList<Unit> unitArrayList) {
        this.unitArrayList = unitArrayList;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
