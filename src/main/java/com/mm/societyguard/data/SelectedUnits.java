package com.mm.societyguard.data;

import java.util.ArrayList;

import gk.csinterface.snb.Unit;

/**
 * The units to meet, shared by the forms and the unit picker. The selected list is the committed
 * choice; the pending list is the picker's working copy, and the saved list, what the picker ticks
 * when it opens, is that same list. The lists are never null and are emptied in place, since
 * callers hold them.
 */
public class SelectedUnits {

    private static SelectedUnits instance;

    private final ArrayList<Unit> selectedUnits = new ArrayList<Unit>();
    private final ArrayList<Unit> pendingUnits = new ArrayList<Unit>();

    public static SelectedUnits getInstance() {
        if (instance == null) {
            instance = new SelectedUnits();
        }
        return instance;
    }

    public ArrayList<Unit> getSelectedUnits() {
        return selectedUnits;
    }

    public ArrayList<Unit> getPendingUnits() {
        return pendingUnits;
    }

    public ArrayList<Unit> getSavedUnits() {
        return pendingUnits;
    }

    public void clear() {
        selectedUnits.clear();
        pendingUnits.clear();
    }
}
