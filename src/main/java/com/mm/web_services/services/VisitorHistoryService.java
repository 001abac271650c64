package com.mm.web_services.services;

import com.mm.web_services.base.ServiceBase;

import gk.csinterface.snb.Visitor;
import gk.csinterface.snb.VisitorList;

/**
 * Past visits: who came between two dates, and every visit of one visitor.
 */
public class VisitorHistoryService extends ServiceBase {

    /**
     * Visitors with a visit between from and to (yyyy-MM-dd, both included), each with the date
     * and time of their latest visit in that range (result 1); null when there is no answer.
     */
    public VisitorList getHistoryOfVisitorList(long societyId, long userId, String from, String to) {
        // from and to go out as given, so they must already be yyyy-MM-dd. A visitor seen several
        // times in the range comes back once, with the latest visit.
        return post("getHistoryOfVisitorList",
                args("societyId", societyId, "userId", userId, "from", from, "to", to),
                VisitorList.class);
    }

    /**
     * The visits of the visitor (found by visitorId, or id), newest first, each with its in and
     * out dates and times, status, vehicle, purpose, from, attachment and units (result 1); null
     * when there is no answer.
     */
    public VisitorList getVisitorHistoryDetailsList(Visitor visitor) {
        // The whole visitor is posted, not only its id; the server reads visitorId or id from it.
        return post("getVisitorHistoryDetailsList", visitor, VisitorList.class);
    }
}
