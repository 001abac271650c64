package com.mm.societyguard.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and session, kept in one SharedPreferences file. The screens name the same
 * operations several ways; each name hands on to the one method of its type. Writes are committed
 * at once, so the next screen reads them.
 */
public class AppPreferences {

    public enum PreferenceKey {
        USER_ID, SOCIETY_ID, SOCIETY_GUARD, SOCIETY_SERVANT, ACCESS_FINGERPRINT_FACILITY,
        IS_LOGIN_FLAG, TEMP_BOOLEAN_LOGIN_FROM_EMAIL, TEMP_STRING_FOR_LOGIN, GCM_ID, DEVICE_ID,
        LOGIN_USER_OTP, LOGIN_USER_NAME, LOGIN_USER_MOBILE_NUMBER, LOGIN_USER_EMAIL,
        LOGIN_SOCIETY_NAME, LOGIN_USER_PROFILE_IMAGE, FILTER_SELECTION, FLAG_GET_VISITOR_DETAILS
    }

    private static final String FILE_NAME = "society_guard_preferences";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, PreferenceKey key, String value) {
        preferences(context).edit().putString(key.name(), value).commit();
    }

    public static void put(Context context, PreferenceKey key, long value) {
        preferences(context).edit().putLong(key.name(), value).commit();
    }

    public static void put(Context context, PreferenceKey key, boolean value) {
        preferences(context).edit().putBoolean(key.name(), value).commit();
    }

    public static String get(Context context, PreferenceKey key, String defaultValue) {
        return preferences(context).getString(key.name(), defaultValue);
    }

    /** A value that is not a long, such as the "" that logout writes, gives the default. */
    public static long get(Context context, PreferenceKey key, long defaultValue) {
        Object value = preferences(context).getAll().get(key.name());
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public static boolean get(Context context, PreferenceKey key, boolean defaultValue) {
        return preferences(context).getBoolean(key.name(), defaultValue);
    }

    public static void putString(Context context, PreferenceKey key, String value) {
        put(context, key, value);
    }

    public static void putBoolean(Context context, PreferenceKey key, boolean value) {
        put(context, key, value);
    }

    public static void save(Context context, PreferenceKey key, String value) {
        put(context, key, value);
    }

    public static void save(Context context, PreferenceKey key, boolean value) {
        put(context, key, value);
    }

    public static void saveString(Context context, PreferenceKey key, String value) {
        put(context, key, value);
    }

    public static void setValue(Context context, PreferenceKey key, String value) {
        put(context, key, value);
    }

    public static void setValue(Context context, PreferenceKey key, long value) {
        put(context, key, value);
    }

    public static void setValue(Context context, PreferenceKey key, boolean value) {
        put(context, key, value);
    }

    public static void setBooleanValue(Context context, PreferenceKey key, boolean value) {
        put(context, key, value);
    }

    public static String getString(Context context, PreferenceKey key, String defaultValue) {
        return get(context, key, defaultValue);
    }

    public static String getValue(Context context, PreferenceKey key, String defaultValue) {
        return get(context, key, defaultValue);
    }

    public static boolean getValue(Context context, PreferenceKey key, boolean defaultValue) {
        return get(context, key, defaultValue);
    }

    public static boolean getBoolean(Context context, PreferenceKey key, boolean defaultValue) {
        return get(context, key, defaultValue);
    }

    public static long getLong(Context context, PreferenceKey key, long defaultValue) {
        return get(context, key, defaultValue);
    }

    public static long getLongValue(Context context, PreferenceKey key, long defaultValue) {
        return get(context, key, defaultValue);
    }

    public static void clear(Context context) {
        preferences(context).edit().clear().commit();
    }
}
