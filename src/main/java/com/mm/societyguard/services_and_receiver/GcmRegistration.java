/*
 * Registers the device with Google Cloud Messaging and saves the returned registration ID in
 * AppPreferences, together with a device ID supplied by the caller. register makes a blocking
 * network call, and isPlayServicesAvailable lets callers check first that Google Play services can
 * handle the request.
 */
package com.mm.societyguard.services_and_receiver;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mm.societyguard.preferences.AppPreferences;

import java.io.IOException;

public class GcmRegistration
{
    private static GcmRegistration instance;
    private GoogleCloudMessaging gcm;

    public static GcmRegistration getInstance()
    {
        if (instance == null)
        {
            instance = new GcmRegistration();
        }
        return instance;
    }

    private void storeIds(Context context, String gcmId, String deviceId)
    {
        AppPreferences.save(context, AppPreferences.PreferenceKey.GCM_ID, gcmId);
        AppPreferences.save(context, AppPreferences.PreferenceKey.DEVICE_ID, deviceId);
    }

    /**
     * On IOException nothing is stored, so any IDs saved earlier stay as they were. The
     * GoogleCloudMessaging handle is created on the first call and reused on later calls.
     */
    public void register(Context context, String deviceId)
    {
        try
        {
            if (null == gcm)
            {
                gcm = GoogleCloudMessaging.getInstance(context);
            }
            String registrationID=gcm.register("YOUR_GCM_SENDER_ID");
            storeIds(context, registrationID, deviceId);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public boolean isPlayServicesAvailable(Context context)
    {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (result == ConnectionResult.SUCCESS)
        {
            return true;
        }
        return false;
    }
}
