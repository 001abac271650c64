package com.mm.web_services.services;

import com.mm.web_services.base.ServiceBase;

import gk.csinterface.snb.Visitor;

/**
 * Finding a visitor or servant by mobile number, unique code or QR code, and checking them in or
 * out.
 */
public class UniqueIDQrCodeMobileNumberService extends ServiceBase {

    /**
     * Searches by the visitor's searchType (MOBILE_NUMBER, UNIQUE_CODE, QR_CODE) and searchString.
     * Result 1 with the whole visitor, 2 none found (in checkInMode also when the one found is not
     * in), 0 failed; null when there is no answer.
     */
    public Visitor searchVisitorGlobally(Visitor visitor, boolean checkInMode) {
        // checkInMode is sent next to the visitor, so with it on a match that is not checked in
        // comes back as 2 rather than 1. Callers must check for null before reading the result.
        return post("searchVisitorGlobally", args("visitor", visitor, "checkInMode", checkInMode), Visitor.class);
    }

    /**
     * Records a check-in (isInOut IN, with inDate and inTime) or check-out (OUT, with outDate and
     * outTime); a local file path in visitorAttachmentUrl is sent as the visit's attachment.
     * 1 recorded, 0 failed (also when there is no answer).
     */
    public int visitorIn(Visitor visitor) {
        // Any local attachment path is uploaded before the post. postForResult turns no answer
        // into 0, so a lost connection and a refusal look the same to the caller.
        return postForResult("visitorIn", visitorWithFiles(visitor));
    }
}
