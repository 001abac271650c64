/*
 * Tests where SplashActivity sends the user at launch: a fresh install goes to login after a GCM
 * id is stored, and a stored login goes to Home with its role flags refreshed from the server. A
 * deactivated account is shown an error, its login is cleared, and the user is sent to login.
 */
package com.mm.societyguard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mm.societyguard.AppTest;
import com.mm.societyguard.R;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.preferences.AppPreferences.PreferenceKey;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTest {

    private SplashActivity start() {
        // The launcher's MAIN and LAUNCHER intent starts the splash as the system would.
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @Test
    public void freshInstallReachesLogin() throws Exception {
        SplashActivity splash = start();
        assertEquals(LoginActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
        assertFalse(AppPreferences.get(app, PreferenceKey.GCM_ID, "").isEmpty());
    }

    @Test
    public void storedLoginReachesHomeWithRoles() throws Exception {
        // The stored role flags start out false; the asserts below find them true, so the splash
        // overwrites them with the server's values.
        logIn(2, "9876543211", false, false);
        SplashActivity splash = start();
        assertEquals(HomeScreenActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
        assertTrue(AppPreferences.get(app, PreferenceKey.SOCIETY_GUARD, false));
        assertTrue(AppPreferences.get(app, PreferenceKey.SOCIETY_SERVANT, false));
        assertTrue(AppPreferences.get(app, PreferenceKey.ACCESS_FINGERPRINT_FACILITY, false));
    }

    @Test
    public void deactivatedAccountIsToldClearedAndSentToLogin() throws Exception {
        logIn(4, "9876543213", true, false);
        SplashActivity splash = start();
        assertEquals(app.getString(R.string.error_message_your_account_is_deactivated), waitForDialogMessage());
        // The login is already cleared while the dialog is showing, before the user confirms it.
        assertFalse(AppPreferences.get(app, PreferenceKey.IS_LOGIN_FLAG, true));
        assertEquals(0L, AppPreferences.getLong(app, PreferenceKey.USER_ID, 0L));
        tapDialogYes();
        assertEquals(LoginActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
    }
}
