package com.mm.societyguard.services_and_receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM broadcasts and hands each one to IntentServiceGCM, holding a wake lock until that
 * service calls completeWakefulIntent.
 */
public class BroadcastReceiverGCM extends WakefulBroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Explicitly specify that IntentServiceGCM will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(), IntentServiceGCM.class.getName());
        // Start the service, keeping the device awake while it is launching.
        WakefulBroadcastReceiver.startWakefulService(context, (intent.setComponent(comp)));
        // Marks the broadcast as handled for any ordered-broadcast result.
        setResultCode(Activity.RESULT_OK);
    }
}
