/*
 * Turns incoming GCM push messages into stored records and status-bar notifications;
 * BroadcastReceiverGCM delivers the messages while holding a wake lock. onHandleIntent reads a
 * type key and visitor fields from the intent extras and fills a NotificationMessage. It appends
 * that record to NotificationStore and then calls showNotification, which builds a titled
 * inbox-style notification that opens NotificationListActivity. Both exits of onHandleIntent call
 * completeWakefulIntent so the receiver's wake lock is released: the early return for unknown keys
 * and the normal end.
 */
package com.mm.societyguard.services_and_receiver;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mm.societyguard.R;
import com.mm.societyguard.activities.NotificationListActivity;

import gk.csinterface.snb.NotificationEnum;

import java.util.List;
import java.util.Random;

/**
 * IntentService runs onHandleIntent on a single worker thread, one intent at a time, and stops
 * itself when its queue is empty.
 */
public class IntentServiceGCM extends IntentService
{
    private NotificationManager notificationManager;

    public IntentServiceGCM()
    {
        // The name passed to super becomes the name of the worker thread.
        super("IntentServiceGCM");
    }

    /**
     * Set for each handled intent from isAppInBackground; true means no foreground process of this
     * app was found.
     */
    boolean appInBackground;


    /**
     * Starts by assuming the app is in the background and switches to false only when it finds
     * evidence otherwise. On releases newer than KITKAT_WATCH (API 20) it looks for a foreground
     * process whose package list includes this package. On older releases it compares the package
     * of the top activity in the most recent task.
     */
    private boolean isAppInBackground(final Context context)
    {

        boolean isInBackground = true;
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
        {

            List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
            if (runningProcesses != null && runningProcesses.size() > 0)
            {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses)
                {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    {
                        for (String activeProcess : processInfo.pkgList)
                        {
                            if (activeProcess.equals(context.getPackageName()))
                            {
                                //If your app is the process in foreground, then it's not in running in the background
                                isInBackground = false;
                            }
                        }
                    }
                }
            }
        }
        else
        {
            List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName()))
            {
                isInBackground = false;
            }
        }
        return isInBackground;
    }


    public void showNotification(NotificationMessage message)
    {
        // The manager is looked up again on every call and kept in the field.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8.0 (API 26) and later this registers a high-importance channel named
        // "gatekeeperChannel". Calling it again with the same ID does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = "Gatekeeper";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("gatekeeperChannel",name,importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        // Below JELLY_BEAN (API 16) nothing is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {

            String notificationTitle = getResources().getString(R.string.app_notification_title);
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            // The title starts as the app_notification_title string. Each type with a case sets
            // both the collapsed title and the expanded inbox title to its label. A null type, or
            // a type with no case, keeps the default.
            if(message.getType() != null)
            {
                switch (message.getType())
                {
                    case VISITOR_ADD:
                        notificationTitle =  "Expected Visitor";
                        inboxStyle.setBigContentTitle("Expected Visitor");
                        break;
                    case VISITOR_APPROVED:
                        notificationTitle =  "Approved Entry";
                        inboxStyle.setBigContentTitle("Approved Entry");
                        break;
                    case VISITOR_REJECTED:
                        notificationTitle =  "Rejected Entry";
                        inboxStyle.setBigContentTitle("Rejected Entry");
                        break;
                    case NONE:
                        notificationTitle = getResources().getString(R.string.app_notification_title);
                        inboxStyle.setBigContentTitle(getResources().getString(R.string.app_notification_title));
                        break;
                }
            }

            // The inbox style holds just this one line, which is the same text used for the
            // content text and the ticker.
            inboxStyle.addLine(message.getMessage());

            Intent intent = new Intent(this, NotificationListActivity.class);

            // A random request code makes each PendingIntent distinct instead of reusing one
            // shared entry. The intent carries no extras, so every notification opens the same
            // list screen.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(notificationTitle)
                    .setContentText(message.getMessage());


            notificationBuilder.setTicker(message.getMessage());

            notificationBuilder.setStyle(inboxStyle);

            notificationBuilder.setContentIntent(pendingIntent);

            Notification notification = notificationBuilder.build();

            // Sound and vibration defaults are added after build(). FLAG_AUTO_CANCEL removes the
            // notification once the user taps it.
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // A random notification ID gives each message its own entry in the status bar instead
            // of replacing the previous one.
            notificationManager.notify(new Random().nextInt(), notification);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        appInBackground = isAppInBackground(this);
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // cn is never read. Newer releases list only this app's own tasks, so the list can be
        // empty.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        ComponentName cn = tasks.isEmpty() ? null : tasks.get(0).topActivity;
        String messageType = gcm.getMessageType(intent);

        // has effect of unparcelling Bundle
        /*
         * Only regular GCM messages are handled; send errors and deleted
         * messages are ignored.
         */
        if (!extras.isEmpty()
                && !GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)
                && !GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)
                && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
        {
            // This extra is only checked for presence; the displayed text comes from the "text"
            // extra below.
            String message = extras.getString("societyGuardMessage");

            if (message != null)
            {
                NotificationMessage notification = new NotificationMessage();
                if (intent != null)
                {
                    NotificationEnum notificationEnum = null;

                    // The "key" extra selects the type. All three visitor keys fill the same
                    // fields, and "id" is parsed as a decimal integer, e.g. "42" gives visitorId
                    // 42. Any other key releases the wake lock and returns without storing or
                    // showing anything.
                    switch (intent.getStringExtra("key"))
                    {
                        case "VISITOR_ADD":
                            notificationEnum = NotificationEnum.VISITOR_ADD;
                            notification.setType(notificationEnum);
                            notification.setVisitorId(Integer.parseInt(intent.getStringExtra("id")));
                            notification.setImageUrl(intent.getStringExtra("imageUrl"));
                            notification.setText(intent.getStringExtra("text"));
                            // The displayed message is copied from the "text" extra, since
                            // getMessage() is what the notification shows.
                            notification.setMessage(notification.getText());
                            break;

                        case "VISITOR_REJECTED":
                            notificationEnum = NotificationEnum.VISITOR_REJECTED;
                            notification.setType(notificationEnum);
                            notification.setVisitorId(Integer.parseInt(intent.getStringExtra("id")));
                            notification.setImageUrl(intent.getStringExtra("imageUrl"));
                            notification.setText(intent.getStringExtra("text"));
                            notification.setMessage(notification.getText());
                            break;


                        case "VISITOR_APPROVED":
                            notificationEnum = NotificationEnum.VISITOR_APPROVED;
                            notification.setType(notificationEnum);
                            notification.setVisitorId(Integer.parseInt(intent.getStringExtra("id")));
                            notification.setImageUrl(intent.getStringExtra("imageUrl"));
                            notification.setText(intent.getStringExtra("text"));
                            notification.setMessage(notification.getText());

                            break;

                        default:
                            // The early return skips the release at the end of the method, so the
                            // wake lock has to be released here.
                            BroadcastReceiverGCM.completeWakefulIntent(intent);
                            return;
                    }

                    // The text is also appended to messages, so a newly built record holds exactly
                    // one entry.
                    notification.getMessages().add(notification.getText());

                    // The record is stored before it is shown, so the list screen opened from the
                    // notification already contains it.
                    NotificationStore.getInstance().addNotification(this, notification);

                    showNotification(notification);

                }

            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        BroadcastReceiverGCM.completeWakefulIntent(intent);
    }
}
