package com.mm.web_services.services;

import com.mm.web_services.base.ServiceBase;

import gk.csinterface.snb.BuzzList;
import gk.csinterface.snb.BuzzModel;

/**
 * Buzzes: calls from the gate to units (school bus, taxi, ...), saved for reuse or sent once.
 */
public class BuzzServices extends ServiceBase {

    /**
     * Sends a buzz: a new one (id 0) gives result 1, an existing one (its id given) is updated and
     * gives 2, 0 failed. The answer also carries the society's saved buzzes. Never null: no answer
     * gives a BuzzList with result 0.
     */
    public BuzzList addBuzzer(BuzzModel buzzModel) {
        BuzzList buzzList = post("addBuzzer", buzzModel, BuzzList.class);
        return buzzList != null ? buzzList : new BuzzList();
    }

    /**
     * The society's saved buzzes (one-time buzzes are not kept in it), newest first, for the buzz
     * list screen: result 1 with the list. Never null: no answer gives a BuzzList with result 0.
     */
    public BuzzList getBuzzList(long societyId, long userId) {
        BuzzList buzzList = post("getBuzzList", args("societyId", societyId, "userId", userId), BuzzList.class);
        return buzzList != null ? buzzList : new BuzzList();
    }
}
