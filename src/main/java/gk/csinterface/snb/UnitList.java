/*
 * Wraps a society's units in one serializable object; the list starts empty, and setUnit replaces
 * it outright.
 */
package gk.csinterface.snb;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder for a society's units.
 */
public class UnitList implements Serializable {
	private ArrayList<Unit> unit = new ArrayList<Unit>();

	public ArrayList<Unit> getUnit() {
		return unit;
	}

	public void setUnit(ArrayList<Unit> unit) {
		this.unit = unit;
	}
}
