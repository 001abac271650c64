/*
 * Data record for one push notification; IntentServiceGCM fills it and NotificationStore saves it
 * with Gson as part of a JSON list. Priority, the time fields, title, subtitle and isRead have no
 * accessors here. On new records they keep their constructor values; on records loaded from JSON,
 * Gson fills them.
 */
package com.mm.societyguard.services_and_receiver;

import gk.csinterface.snb.NotificationEnum;

import java.io.Serializable;
import java.util.ArrayList;

public class NotificationMessage implements Serializable{
    private String message;
    private int priority;
    private long startTime;
    private long endTime;
    private long lastUpdate;
    private String imageUrl;
    private String title;
    private String subtitle;
    private String text;
    private NotificationEnum type;
    private long visitorId;
    private boolean isRead;
    /**
     * Text lines for the record. IntentServiceGCM adds the text once, and the getter returns the
     * live list, so callers append to it directly.
     */
    private ArrayList<String> messages;

    /**
     * Every field except message starts non-null; message stays null until setMessage(String) is called.
     */
    public NotificationMessage(){
        priority = 0;
        visitorId = 0;
        startTime = 0;
        endTime = 0;
        lastUpdate = 0;
        imageUrl = "";
        text = "";
        title = "";
        subtitle = "";
        type = NotificationEnum.NONE;
        isRead = false;
        messages = new ArrayList<>();
    }

    public String getText() {
        return text;
    }

    public NotificationEnum getType() {
        return type;
    }
    public String getMessage() {
        return message;
    }
    public ArrayList<String> getMessages() {
        return messages;
    }

    public void  setImageUrl(String url) {
        imageUrl = url;
    }
    public void  setText(String text) {
        this.text = text;
    }
    public void  setType(NotificationEnum type) {
        this.type = type;
    }
    public void  setMessage(String message) {
        this.message = message;
    }
    public void  setVisitorId(long id) {
        visitorId = id;
    }
}
