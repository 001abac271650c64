package com.mm.societyguard.data;

/**
 * The visitor image and attachment paths of the visitor being added or edited; "" when none.
 */
public class AttachmentCache {

    private static AttachmentCache instance;

    private String visitorImagePath = "";
    private String attachmentPath = "";

    public static AttachmentCache getInstance() {
        if (instance == null) {
            instance = new AttachmentCache();
        }
        return instance;
    }

    public String getVisitorImagePath() {
        return visitorImagePath;
    }

    public void setVisitorImagePath(String visitorImagePath) {
        this.visitorImagePath = visitorImagePath == null ? "" : visitorImagePath;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath == null ? "" : attachmentPath;
    }

    public String getAttachmentUrl() {
        return attachmentPath;
    }

    public void clear() {
        visitorImagePath = "";
        attachmentPath = "";
    }
}
