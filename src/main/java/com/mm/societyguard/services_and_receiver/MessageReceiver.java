/*
 * Forwards incoming SMS messages to the OTP login screen when that screen is on top. For each PDU
 * in the broadcast it builds an SmsMessage, checks the sender, and reads the top activity of the
 * most recent task. If that activity is LoginOTPActivity, it starts it again with the sender and
 * body as extras. FLAG_ACTIVITY_SINGLE_TOP lets the running instance receive them instead of a new
 * copy being stacked on top.
 */
package com.mm.societyguard.services_and_receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.mm.societyguard.activities.LoginOTPActivity;

import java.util.List;

public class MessageReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Retrieves a map of the extended data from the intent.
        final Bundle bundle = intent.getExtras();
        Object pdus = bundle.get("pdus");
        if (pdus != null)
        {
            SmsMessage[] smsMessage = new SmsMessage[((Object[]) pdus).length];
            for (int i = 0; i < smsMessage.length; i++)
            {
                smsMessage[i] = SmsMessage.createFromPdu((byte[]) ((Object[]) pdus)[i]);
                String sender = smsMessage[i].getOriginatingAddress();
                // The first PDU whose sender lacks the "SGDAPP" text ends the whole broadcast, so
                // later PDUs are not examined.
                if (!sender.contains("SGDAPP"))
                    return;

                String currentActivity = "";
                final ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                final List<ActivityManager.RunningTaskInfo> runningTaskinfo = mActivityManager.getRunningTasks(1);
                final ComponentName componentInfo = runningTaskinfo.get(0).topActivity;
                currentActivity = componentInfo.getClassName();
                // The check uses the fully qualified class name, so renaming or moving the
                // activity stops the forwarding.
                if (currentActivity.equals("com.mm.societyguard.activities.LoginOTPActivity"))
                {
                    Intent in = new Intent(context, LoginOTPActivity.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    in.putExtra("address", sender );
                    in.putExtra("message",smsMessage[i].getDisplayMessageBody());
                    context.startActivity(in);

                }
            }
        }
    }
}
