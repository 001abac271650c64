/*
 * Keeps received notifications as one JSON array in a private SharedPreferences file, using Gson
 * to write and read it. addNotification does a full read-modify-write: it loads the whole array,
 * appends the new record and writes everything back. Each add therefore costs time in proportion
 * to the number of stored records, and this class offers no way to remove one.
 */
package com.mm.societyguard.services_and_receiver;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationStore {

    private static NotificationStore instance = null;

    public static NotificationStore getInstance() {
        if (instance == null) {
            instance = new NotificationStore();
        }
        return instance;
    }

    // Utility methods

    private void save(Context context, List<NotificationMessage> notifications) {
        String jsonString = new Gson().toJson(notifications);
        // The file name and the key inside it are the same string. commit writes to disk before
        // returning, so the record is saved by the time addNotification returns.
        getEditor(context).putString("_NOTIFICAITON_MESSAGE_DATA_",
                jsonString).commit();
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(
                "_NOTIFICAITON_MESSAGE_DATA_", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }



    // Business specific methods
    public ArrayList<NotificationMessage> loadNotifications(Context context) {
        // Returns null, not an empty list, when nothing has been stored yet. Copying into a new
        // ArrayList makes the result resizable, which addNotification relies on when it adds.
        ArrayList<NotificationMessage> arraylist = null;
        String prefString = getPreferences(context)
                .getString("_NOTIFICAITON_MESSAGE_DATA_", null);
        if (prefString != null) {
            NotificationMessage[] messages = new Gson().fromJson(prefString,
                    NotificationMessage[].class);
            List<NotificationMessage> list = Arrays.asList(messages);
            arraylist = new ArrayList<NotificationMessage>(list);
        }
        return arraylist;
    }



    public void addNotification(Context context, NotificationMessage message) {
        List<NotificationMessage> arraylist = loadNotifications(context);
        if (arraylist == null)
            arraylist = new ArrayList<>();
        arraylist.add(message);
        save(context, arraylist);
    }
}
