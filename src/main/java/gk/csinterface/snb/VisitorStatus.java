package gk.csinterface.snb;

/**
 * Status values of a visitor. Visitor starts at NONE.
 */
public enum VisitorStatus {
	EXPECTED,
	PENDING,
	APPROVED,
	REJECTED,
	NONE
	//NONE IS THE DEFAULT STATUS OF A NEW VISITOR
}
