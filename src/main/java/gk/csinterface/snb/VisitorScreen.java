/*
 * Two values naming the visitor screens: the current list and history.
 */
package gk.csinterface.snb;

public enum VisitorScreen {
	VISITOR_LIST,
	VISITOR_HISTORY
}
