package com.mm.societyguard;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.preferences.AppPreferences.PreferenceKey;
import com.mm.societyguard.server.SocietyServer;
import com.mm.web_services.base.ServiceBase;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the app's tests: a fresh server stand-in for each test, the app pointed at it, and
 * helpers to wait for the app's background work and to act as a stored login.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected SocietyServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new SocietyServer().start(0);
        System.setProperty(ServiceBase.SERVER_PROPERTY, server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores a login as LoginOTPActivity does: user 1, a guard and servant of society 1. */
    protected void logIn(long userId, String mobile, boolean guard, boolean servant) {
        AppPreferences.put(app, PreferenceKey.USER_ID, userId);
        AppPreferences.put(app, PreferenceKey.SOCIETY_ID, 1L);
        AppPreferences.put(app, PreferenceKey.LOGIN_USER_MOBILE_NUMBER, mobile);
        AppPreferences.put(app, PreferenceKey.SOCIETY_GUARD, guard);
        AppPreferences.put(app, PreferenceKey.SOCIETY_SERVANT, servant);
        AppPreferences.put(app, PreferenceKey.IS_LOGIN_FLAG, true);
    }

    /** Runs the main looper and waits for background work until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another screen and gives that screen's intent. */
    protected static Intent waitForStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Waits for a dialog of the app's MessageDialog and gives its message. */
    protected static String waitForDialogMessage() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage1) != null;
            }
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage1)).getText().toString();
    }

    /** Taps a view a second after what came before, as a person would (the screens drop taps
     * within 500 ms of the last one). */
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the latest dialog's yes button. */
    protected static void tapDialogYes() {
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtYes));
    }
}
