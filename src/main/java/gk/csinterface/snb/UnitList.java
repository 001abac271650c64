package gk.csinterface.snb;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder for a society's units with an int result.
 */
public class UnitList implements Serializable {
	private int result;
	private ArrayList<Unit> unit = new ArrayList<Unit>();

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public ArrayList<Unit> getUnit() {
		return unit;
	}

	public void setUnit(ArrayList<Unit> unit) {
		this.unit = unit;
	}
}
