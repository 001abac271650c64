package com.mm.societyguard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.preferences.AppPreferences.PreferenceKey;
import com.mm.societyguard.server.SocietyServer;
import com.mm.web_services.base.ServiceBase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the app's tests: a fresh server stand-in for each test, the app pointed at it, and
 * helpers to wait for the app's background work and to act as a stored login.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * A new SocietyServer for each test, so state from one test never reaches the next.
     */
    protected SocietyServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so tests never clash over a fixed one.
        // getBaseUrl reports the port that was picked.
        server = new SocietyServer().start(0);
        // Must be set before any screen is built, since the services read their base URL from this
        // property.
        System.setProperty(ServiceBase.SERVER_PROPERTY, server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() {
        // Stopping frees the port and the server's thread; startServer makes a fresh one for the
        // next test.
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
        // A 15 s ceiling makes a condition that never holds fail the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling the main looper delivers results posted back from background work. Without it
            // the condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // This short pause gives background threads, such as server calls, time to run between
            // checks.
            Thread.sleep(20);
        }
    }

    /** Runs the step that starts the screen's request and destroys the screen (as a rotation
     * does) before the server answers; its spinner goes with it, and the answer shows no dialog. */
    protected static void destroyWhileLoading(ActivityController<?> screen, Runnable start) {
        // The paused executor holds the screen's AsyncTask, so the answer cannot arrive before the
        // screen is gone.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        start.run();
        // Taken right after start, the latest dialog is the loading spinner.
        Dialog spinner = ShadowDialog.getLatestDialog();
        // The same teardown order the system uses. The spinner must already be dismissed when
        // destroy returns.
        screen.pause().stop().destroy();
        assertFalse(spinner.isShowing());
        // Only now does the held request run and post its result to the main thread.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The spinner is still the latest dialog, which proves the late answer opened no new one.
        assertSame(spinner, ShadowDialog.getLatestDialog());
    }

    /** Waits for the activity to start another screen and gives that screen's intent. */
    protected static Intent waitForStarted(final Activity activity) throws Exception {
        // A one-element array, because the anonymous Callable can only capture final locals but
        // has to hand the intent back.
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
                // Looking for txtMessage1 tells a MessageDialog apart from spinners and pickers
                // that may also be showing.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage1) != null;
            }
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage1)).getText().toString();
    }

    /** Taps a view a second after what came before, as a person would (the screens drop taps
     * within 500 ms of the last one). */
    protected static void tap(View view) {
        // Moving the clock on by a second clears the 500 ms tap filter. Two taps in a row would
        // otherwise drop the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the latest dialog's yes button. */
    protected static void tapDialogYes() {
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtYes));
    }

    /** The text that a TextView of the screen, row or dialog shows. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Types into a field of the screen. */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Waits for the activity to start another screen and builds that screen with its intent. */
    @SuppressWarnings("unchecked")
    protected static Activity follow(Activity from) throws Exception {
        Intent i = waitForStarted(from);
        // Robolectric only records the started intent, so the named class is built from it by
        // hand; setup runs create through resume.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /** Lays the list out on a screen tall enough for all its rows and gives the row at position. */
    protected static View row(RecyclerView rv, int position) {
        // A 20000 px tall list lays out every row. findViewHolderForAdapterPosition gives null for
        // a row that is not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row whose view nameId shows name. */
    protected static View row(RecyclerView rv, int nameId, String name) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (name.equals(text(row(rv, i), nameId))) {
                return row(rv, i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the field and picks the date (year, 0-based month, day; null keeps the offered one)
     * and the time in the pickers it opens. */
    protected static void pickDateTime(Activity activity, int field, int[] date, int hour, int minute) {
        tap(activity.findViewById(field));
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        if (date != null) {
            // Month is 0-based as DatePicker takes it, e.g. 0 for January.
            datePicker.updateDate(date[0], date[1], date[2]);
        }
        // Accepting the date opens the time picker, which is then the latest dialog.
        tap(datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE));
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(hour, minute);
        tap(timePicker.getButton(TimePickerDialog.BUTTON_POSITIVE));
    }

    /** Plays the camera app: writes a real image to the file behind the media store row that the
     * button's capture intent names, and returns RESULT_OK. */
    protected File snap(Activity activity, int buttonId) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(activity.findViewById(buttonId));
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // EXTRA_OUTPUT is a media store URI; its DATA column gives the file path the screen will
        // read.
        Cursor row = activity.getContentResolver().query(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File photo = new File(row.getString(0));
        // The parent folder may not exist yet in the test file system.
        photo.getParentFile().mkdirs();
        // Width is 4 plus buttonId mod 7, so 4 to 10 px for a positive id; for example, id 15
        // gives a 5 x 8 image.
        ImageIO.write(new BufferedImage(4 + buttonId % 7, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The result is delivered only after the file is written, so the screen finds a real
        // image.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        return photo;
    }
}
