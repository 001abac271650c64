package gk.csinterface.snb;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder for a batch of Visitor objects with an int result. result is public and can
 * be set without the setter.
 */
public class VisitorList implements Serializable {
	public int result;	
	/**
	 * Starts empty, never null, unless setVisitorList passes null.
	 */
	private ArrayList<Visitor> visitorList=new ArrayList<Visitor>();

	/**
	 * @return the result
	 */
	public int getResult() {
		return result;
	}

	/**
	 * @return the visitorList
	 */
	public ArrayList<Visitor> getVisitorList() {
		return visitorList;
	}

	/**
	 * @param result the result to set
	 */
	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * @param visitorList the visitorList to set
	 */
	public void setVisitorList(ArrayList<Visitor> visitorList) {
		// Keeps the caller's list itself rather than a copy.
		this.visitorList = visitorList;
	}
	
	
}
