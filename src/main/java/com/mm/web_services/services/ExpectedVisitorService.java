package com.mm.web_services.services;

import com.mm.web_services.base.ServiceBase;

import gk.csinterface.snb.VisitorList;

/**
 * Visitors the residents have said they expect.
 */
public class ExpectedVisitorService extends ServiceBase {

    /**
     * The society's EXPECTED visitors, soonest first (result 1); null when there is no answer.
     */
    public VisitorList getExpectedVisitorList(long societyId, long userId) {
        return post("getExpectedVisitorList", args("societyId", societyId, "userId", userId), VisitorList.class);
    }
}
