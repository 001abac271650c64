/*
 * Caches the screen width and height in pixels in static fields the first time an Activity is
 * supplied, and returns the cached values after that.
 */
package com.mm.societyguard.utilities;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Helper class using Singleton pattern to get width and height of the screen
 */
public class ScreenSize
{
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    private static ScreenSize instance;

    public static ScreenSize getInstance()
    {
        if (instance == null)
            instance = new ScreenSize();

        return instance;
    }

    /**
     * Returns 0 while nothing is cached and activity is null. Once set, the value is never
     * refreshed, so after rotation it still reports the size from the first orientation.
     */
    public int getScreenWidth(Activity activity)
    {
        if (screenWidth == 0 && activity != null)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            screenWidth = metrics.widthPixels;
        }
        return screenWidth;
    }

    public int getScreenHeight(Activity activity)
    {
        if (screenHeight == 0 && activity !=null)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            screenHeight = metrics.heightPixels;
        }

        return screenHeight;
    }


}
