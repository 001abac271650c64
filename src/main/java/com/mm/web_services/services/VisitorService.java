package com.mm.web_services.services;

import com.mm.web_services.base.ServiceBase;

import gk.csinterface.snb.Parameter;
import gk.csinterface.snb.UnitList;
import gk.csinterface.snb.Visitor;

/**
 * Adding and editing visitors, verifying their mobile numbers by OTP, and the units they can meet.
 */
public class VisitorService extends ServiceBase {

    /**
     * Adds a visitor (or updates the one named by visitorId); local file paths in image and
     * visitorAttachmentUrl are sent as the photo and attachment. Result 1 with the id and the
     * stored paths, 2 a visitor with that mobile number exists, 0 failed. Never null: no answer
     * gives a Parameter with result 0.
     */
    public Parameter addVisitor(Visitor visitor) {
        // Files are attached before the post, so image and visitorAttachmentUrl must still hold
        // local paths here. On result 1 the Parameter carries the stored paths instead.
        Parameter parameter = post("addVisitor", visitorWithFiles(visitor), Parameter.class);
        // A new Parameter reads as result 0, so callers need no null check here, unlike
        // submitDetailVisitor.
        return parameter != null ? parameter : new Parameter();
    }

    /**
     * Saves the details of a visitor at the gate. Result 1 with the whole visitor as stored, 2 the
     * mobile number belongs to another visitor, 0 failed; null when there is no answer.
     */
    public Visitor submitDetailVisitor(Visitor visitor) {
        // Local paths are uploaded as in addVisitor, but no answer gives null here, so check
        // before reading the result.
        return post("submitDetailVisitor", visitorWithFiles(visitor), Visitor.class);
    }

    /**
     * Sends a verification code to the visitor's mobile: 1 sent, 2 no number, 0 failed.
     */
    public int sendOTPToVisitor(long visitorId, String mobile) {
        return postForResult("sendOTPToVisitor", args("visitorId", visitorId, "mobile", mobile));
    }

    /**
     * 1 verified, 2 wrong code, 0 failed.
     */
    public int visitorVerificationWithOTP(long visitorId, String otp) {
        return postForResult("visitorVerificationWithOTP", args("visitorId", visitorId, "otp", otp));
    }

    /**
     * The society's units, locations and facilities; null when there is no answer.
     */
    public UnitList getAllSocietyUnits(long societyId, long userId) {
        return post("getAllSocietyUnits", args("societyId", societyId, "userId", userId), UnitList.class);
    }
}
