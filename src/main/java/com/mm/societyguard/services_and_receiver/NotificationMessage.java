package com.mm.societyguard.services_and_receiver;

import gk.csinterface.snb.NotificationEnum;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson-serialised record for a notification; renaming fields breaks data already stored.
 */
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
    private ArrayList<String> messages;

    /**
     * Every field except message starts non-null; message stays null until c(String) is called.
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

    public String a() {
        return text;
    }

    public NotificationEnum b() {
        return type;
    }
    public String c() {
        return message;
    }
    public ArrayList<String> d() {
        return messages;
    }

    /**
     * The overloads a(String), a(NotificationEnum) and a(long) set different fields, so argument
     * types pick the target.
     */
    public void  a(String url) {
        imageUrl = url;
    }
    public void  b(String text) {
        this.text = text;
    }
    public void  a(NotificationEnum type) {
        this.type = type;
    }
    public void  c(String message) {
        this.message = message;
    }
    public void  a(long id) {
        visitorId = id;
    }
}
