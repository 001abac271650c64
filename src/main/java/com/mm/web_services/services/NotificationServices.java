package com.mm.web_services.services;

import com.mm.web_services.base.ServiceBase;

import gk.csinterface.snb.NotificationList;
import gk.csinterface.snb.Visitor;

/**
 * The guard's notifications (visitors approved, rejected or waiting) and the visitor behind one.
 */
public class NotificationServices extends ServiceBase {

    /**
     * The guard's notifications, newest first (result 1); null when there is no answer.
     */
    public NotificationList getNotificationList(long societyId, long userId) {
        return post("getNotificationList", args("societyId", societyId, "userId", userId), NotificationList.class);
    }

    /**
     * The visitor a notification is about: result 1 with the visitor, 0 not found; null when
     * there is no answer.
     */
    public Visitor getDetailNotificationVisitor(long visitorId, long societyId, long userId) {
        return post("geDetailNotificationVisitor",
                args("visitorId", visitorId, "societyId", societyId, "userId", userId),
                Visitor.class);
    }
}
