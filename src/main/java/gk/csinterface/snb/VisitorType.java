/*
 * Three visitor kinds; a new Visitor starts as VISITOR rather than NONE.
 */
package gk.csinterface.snb;

public enum VisitorType {
	VISITOR,
	SERVANT,
	NONE
}
