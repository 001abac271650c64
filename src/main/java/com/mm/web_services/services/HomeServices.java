package com.mm.web_services.services;

import com.mm.web_services.base.ServiceBase;

import gk.csinterface.snb.UserInfo;
import gk.csinterface.snb.VisitorList;

/**
 * The home screen's calls: today's visitors, removing one from that list, logging out, and the
 * guard's own profile.
 */
public class HomeServices extends ServiceBase {

    /**
     * Today's visitors, narrowed by a FilterTypeEnum name (NONE, APPROVED, PENDING, REJECTED,
     * SERVANT, VISITOR). Result 1 with the list; null when there is no answer.
     */
    public VisitorList getHomeVisitorList(long societyId, long userId, String filter) {
        return post("getHomeVisitorList",
                args("societyId", societyId, "userId", userId, "filter", filter),
                VisitorList.class);
    }

    /**
     * Drops a visitor from today's list and answers the list that remains (result 1); null when
     * there is no answer.
     */
    public VisitorList getVisitorDelete(long societyId, long userId, long visitorId) {
        return post("getVisitorDelete",
                args("societyId", societyId, "userId", userId, "visitorId", visitorId),
                VisitorList.class);
    }

    /**
     * 1 logged out, 0 failed (also when there is no answer).
     */
    public Integer logoutUser(long userId, String deviceId) {
        return Integer.valueOf(postForResult("logoutUser", args("userId", userId, "deviceId", deviceId)));
    }

    /**
     * Saves the profile; a local file path in imageUrl is sent as the new picture. Result 1 with
     * the saved details (imageUrl is then the stored picture's path), 2 the number belongs to
     * another user, 3 deactivated, 0 failed; null when there is no answer.
     */
    public UserInfo updateProfileDetail(UserInfo userInfo) {
        return post("updateProfileDetail", userWithImage(userInfo), UserInfo.class);
    }
}
