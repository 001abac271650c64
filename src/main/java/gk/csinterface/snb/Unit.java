/*
 * Describes one unit: user id, unit id, society id, name, what kind of target it is, and whether
 * it is selected. BuzzModel keeps a list of these. Every field has a non-null default, and clone
 * gives an independent copy.
 */
package gk.csinterface.snb;

import java.io.Serializable;

public class Unit implements Serializable
{

    private long userId = 0;

    private long unitID = 0;

    private long societyId = 0;

    private String unitName = "";

    /**
     * Defaults to UNIT, so a new instance counts as a unit until changed.
     */
    private WhomToMeet whomToMeet = WhomToMeet.UNIT;

    private boolean isSelected = false;

    /**
     * Copies all six fields; each is a primitive, String or enum, so changing the copy never
     * affects the original.
     */
    @Override
    public Unit clone()
    {

        Unit unit = new Unit();

        unit.setUserId(userId);
        unit.setUnitID(unitID);
        unit.setSocietyId(societyId);
        unit.setUnitName(unitName);
        unit.setWhomToMeet(whomToMeet);
        unit.setSelected(isSelected);

        return unit;
    }

    public long getSocietyId()
    {
        return societyId;
    }

    public long getUnitID()
    {
        return unitID;
    }

    public String getUnitName()
    {
        return unitName;
    }

    public long getUserId()
    {
        return userId;
    }

    public WhomToMeet getWhomToMeet()
    {
        return whomToMeet;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    public void setSelected(boolean selected)
    {
        isSelected = selected;
    }

    public void setSocietyId(long societyId)
    {
        this.societyId = societyId;
    }

    public void setUnitID(long unitID)
    {
        this.unitID = unitID;
    }

    public void setUnitName(String unitName)
    {
        this.unitName = unitName;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public void setWhomToMeet(WhomToMeet whomToMeet)
    {
        this.whomToMeet = whomToMeet;
    }

    /**
     * Names the three kinds of target a Unit can stand for.
     */
    public enum WhomToMeet
    {
        UNIT,
        LOCATION,
        FACILITY
    }

}
