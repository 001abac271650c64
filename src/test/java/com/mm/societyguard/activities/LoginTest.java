/*
 * Robolectric tests drive the guard app's login, OTP, profile and logout screens against the test
 * server inherited from AppTest. The helpers chain the steps the way a user does. requestOtp fills
 * the login field and grants READ_SMS, otpScreen builds the OTP screen from the intent the login
 * screen started, and logInThroughScreens types the server's last code and hands the home intent
 * on. assertLoggedInAsRamesh then checks both the stored preferences and the server's user 1. SMS
 * tests build GSM PDUs with deliverPdu and pack7 and broadcast them, and photo tests route camera
 * and gallery URIs through MediaStoreProvider, whose rows live in the static MEDIA map that
 * picture fills.
 */
package com.mm.societyguard.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.mm.societyguard.AppTest;
import com.mm.societyguard.R;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.preferences.AppPreferences.PreferenceKey;

import gk.csinterface.snb.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {
    /**
     * Same value as PackageManager.PERMISSION_GRANTED; it is used both to test the permission and
     * to build the result array handed to the screens.
     */
    private static final int GRANTED = 0;
    /**
     * Mobile number that the assertions expect the server to resolve to user 1 in society 1.
     */
    private static final String RAMESH = "9876543210";

    /** Types the id in the visible field, taps LOGIN and allows READ_SMS when asked. */
    private void requestOtp(LoginActivity login, String id) {
        // Once the login screen is switched to email the contact field is no longer shown, so the
        // same helper types into whichever field the user would see.
        type(login, login.findViewById(R.id.editLoginContactNumber).isShown() ? R.id.editLoginContactNumber : R.id.editLoginEmailAddress, id);
        tap(login.findViewById(R.id.btnLoginText));
        // Tests that grant READ_SMS up front skip this branch; otherwise the screen must have
        // asked for exactly that permission before going on.
        if (app.checkSelfPermission(Manifest.permission.READ_SMS) != GRANTED) {
            assertEquals(Manifest.permission.READ_SMS, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(login).getNextStartedActivity(); // the system's permission dialog
            // The grant is made on the app and then reported to the screen by hand, so the screen
            // resumes its request as it would after a real answer.
            shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
            login.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_SMS}, new int[]{GRANTED});
        }
    }

    /**
     * Leaves the login screen as it was, with the dialog dismissed, so one screen can be refused
     * several times in a row and then used for a real login.
     */
    private void refused(LoginActivity login, String id, String message) throws Exception {
        requestOtp(login, id);
        assertEquals(message, waitForDialogMessage());
        tapDialogYes();
    }

    private ActivityController<LoginOTPActivity> otpScreen(LoginActivity login) throws Exception {
        // The OTP screen is built from the started intent itself, so it receives the same extras
        // the login screen put there.
        Intent started = waitForStarted(login);
        assertEquals(LoginOTPActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LoginOTPActivity.class, started).setup();
    }

    /** Logs in as Ramesh through the login screens and gives the intent that opens home. */
    private Intent logInThroughScreens(String id) throws Exception {
        // Uses a fresh login screen each time, so calling this after logout tests the whole flow
        // again.
        return logInThroughScreens(Robolectric.buildActivity(LoginActivity.class).setup().get(), id);
    }

    private Intent logInThroughScreens(LoginActivity login, String id) throws Exception {
        requestOtp(login, id);
        LoginOTPActivity otp = otpScreen(login).get();
        // The OTP screen echoes the number or address the code was sent to.
        assertEquals(id, text(otp.getWindow().getDecorView(), R.id.txtOtpString));
        // Reads the code the server generated for this id, which is the one an SMS or mail would
        // carry.
        type(otp, R.id.edtOTP, server.getLastOtp(id));
        tap(otp.findViewById(R.id.btnVerify));
        return assertLoggedInAsRamesh(otp);
    }

    private Intent assertLoggedInAsRamesh(LoginOTPActivity otp) throws Exception {
        Intent home = waitForStarted(otp);
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        // Each default differs from the expected value, so a missing key fails the assertion
        // instead of passing by default.
        assertEquals(1L, AppPreferences.getLong(app, PreferenceKey.USER_ID, 0L));
        assertEquals(1L, AppPreferences.getLong(app, PreferenceKey.SOCIETY_ID, 0L));
        assertEquals("Ramesh Patil", AppPreferences.getString(app, PreferenceKey.LOGIN_USER_NAME, ""));
        assertTrue(AppPreferences.getBoolean(app, PreferenceKey.SOCIETY_GUARD, false));
        assertTrue(AppPreferences.getBoolean(app, PreferenceKey.SOCIETY_SERVANT, false));
        assertTrue(AppPreferences.getBoolean(app, PreferenceKey.IS_LOGIN_FLAG, false));
        // The server must also record the session, not only the device's preferences.
        assertTrue(server.getState().getUser(1).loggedIn);
        return home;
    }

    @Test
    public void logInByMobileOtp() throws Exception {
        logInThroughScreens(RAMESH);
    }

    @Test
    public void loginRequestRefusalsAndEmailLogin() throws Exception {
        // READ_SMS is granted first, so requestOtp never takes its permission branch here.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The refusals come in the order the screen checks them: empty, malformed, unknown, then
        // deactivated. Each server refusal message starts with the entered id.
        refused(login, "", app.getString(R.string.error_message_please_enter_mobile_number));
        refused(login, "98765", app.getString(R.string.error_message_please_enter_valid_mobile_number));
        refused(login, "9000000000", "9000000000 " + app.getString(R.string.error_message_not_registered_mobile_number));
        refused(login, "9876543213", app.getString(R.string.error_message_your_account_is_deactivated));
        // Switches the login screen to email, so requestOtp now types into the email field.
        tap(login.findViewById(R.id.btnSwitchText));
        refused(login, "", app.getString(R.string.error_message_please_enter_email_address));
        refused(login, "ramesh.patil@", app.getString(R.string.error_message_please_enter_valid_email_address));
        refused(login, "nobody@example.com", "nobody@example.com " + app.getString(R.string.error_message_not_registered_email_address));
        // After all those refusals the same screen must still complete a login by email.
        logInThroughScreens(login, "ramesh.patil@example.com");
    }

    @Test
    public void loginScreensDestroyedWhileRequestsRunCloseSpinnerAndShowNoDialog() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // An unregistered number, whose request otherwise ends in a refusal dialog once it
        // returns.
        type(login.get(), R.id.editLoginContactNumber, "9000000000");
        destroyWhileLoading(login, () -> tap(login.get().findViewById(R.id.btnLoginText)));
        // Built without an intent, so the OTP screen has no id extras; only its verify request
        // while destroyed is tested.
        ActivityController<LoginOTPActivity> otp = Robolectric.buildActivity(LoginOTPActivity.class).setup();
        type(otp.get(), R.id.edtOTP, "000000");
        destroyWhileLoading(otp, () -> tap(otp.get().findViewById(R.id.btnVerify)));
    }

    @Test
    public void otpScreenWrongEmptyResendAndChangeNumber() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        requestOtp(login, RAMESH);
        LoginOTPActivity otp = otpScreen(login).get();
        final String first = server.getLastOtp(RAMESH);
        // Picks a code certain to differ from the real one: if the server's code is all zeros,
        // ones are typed instead.
        type(otp, R.id.edtOTP, first.equals("000000") ? "111111" : "000000");
        tap(otp.findViewById(R.id.btnVerify));
        assertEquals(app.getString(R.string.error_message_incorrect_otp), waitForDialogMessage());
        tapDialogYes();
        // A lone space counts as no code, so it gives the empty-code message rather than the
        // wrong-code one.
        type(otp, R.id.edtOTP, " ");
        tap(otp.findViewById(R.id.btnVerify));
        assertEquals(app.getString(R.string.error_message_please_enter_otp), waitForDialogMessage());
        tapDialogYes();

        View resend = otp.findViewById(R.id.btnResendOTP);
        assertFalse(resend.isShown());
        // Resend is hidden until the countdown ends; advancing the main looper clock past it makes
        // the button appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        tap(resend);
        // Resending hides the button again and restarts the countdown, which the timer's progress
        // bar shows.
        waitFor(() -> !resend.isShown());
        assertNotEquals(first, server.getLastOtp(RAMESH)); // a new code is sent
        assertTrue(otp.findViewById(R.id.progressBarTimer).isShown());
        // Changing the number closes the OTP screen, returning to the login screen under it.
        tap(otp.findViewById(R.id.btnChangeNumberOrEmail));
        assertTrue(otp.isFinishing());
    }

    @Test
    public void smsFromSgdappIsReadAndVerified() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        requestOtp(login, RAMESH);
        ActivityController<LoginOTPActivity> otp = otpScreen(login);
        // The SMS handling is expected to reach only an OTP screen that is on top, so the task
        // list is faked to say so.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo(); // the OTP screen is in front
        task.topActivity = new ComponentName(app, LoginOTPActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // A sender other than VM-SGDAPP must not start anything.
        deliverSms("VM-BANKIN", "Your bank code is: 999999");
        assertNull(shadowOf(app).getNextStartedActivity());
        // This message comes from the right sender but carries no full-length code after a colon.
        deliverSms("VM-SGDAPP", "Your Society Guard login code is 12");
        otp.newIntent(shadowOf(app).getNextStartedActivity()); // no code in it: not read as one
        assertEquals("", text(otp.get().getWindow().getDecorView(), R.id.edtOTP));
        // The body matches the expected sender and format and carries the real code.
        deliverSms("VM-SGDAPP", "Your Society Guard login code is: " + server.getLastOtp(RAMESH));
        Intent handed = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginOTPActivity.class.getName(), handed.getComponent().getClassName());
        otp.newIntent(handed); // singleTop: the running screen gets it
        assertEquals(server.getLastOtp(RAMESH), text(otp.get().getWindow().getDecorView(), R.id.edtOTP));
        // Filling the field from the SMS is enough to complete the login, with no tap on verify.
        assertLoggedInAsRamesh(otp.get());
    }

    /**
     * Broadcasts the SMS_RECEIVED action with one 3GPP PDU, as the telephony stack would. It then
     * idles the main looper so receivers run before the caller checks what they started.
     */
    private void deliverSms(String sender, String body) {
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu(sender, body)}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, alphanumeric sender, 7-bit default alphabet text. */
    private static byte[] deliverPdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] address = pack7(sender), text = pack7(body);
        // The third byte is the sender length in semi-octets. For example, nine characters, as in
        // VM-SGDAPP, take 63 bits, and (9 * 7 + 3) / 4 = 16, which is the 8 bytes pack7 returns
        // counted in halves.
        byte[] head = {0x00, 0x04, (byte) ((sender.length() * 7 + 3) / 4), (byte) 0xD0};
        // The last byte is the text length in characters, which for 7-bit text is the septet
        // count, not the number of packed bytes.
        byte[] middle = {0x00, 0x00, 0x42, 0x10, 0x51, 0x21, 0x43, 0x65, 0x23, (byte) body.length()};
        // The parts are written in field order: the header with the sender length, the packed
        // sender, the fixed fields, then the packed text.
        pdu.write(head, 0, head.length);
        pdu.write(address, 0, address.length);
        pdu.write(middle, 0, middle.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    /** Packs characters that the GSM default alphabet shares with ASCII into septets. */
    private static byte[] pack7(String text) {
        // Allocates room for all septets rounded up to whole bytes: 9 characters give (63 + 7) / 8
        // = 8 bytes, and 10 characters give 9 bytes.
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        // The bit counter runs across the whole output, so each character's seven low bits follow
        // the previous ones with no gap, lowest bit first, spilling into the next byte when one
        // fills.
        for (int c = 0, bit = 0; c < text.length(); c++) {
            for (int i = 0; i < 7; i++, bit++) {
                out[bit / 8] |= ((text.charAt(c) >> i) & 1) << (bit % 8);
            }
        }
        return out;
    }

    private LoginUserProfileActivity openProfile(HomeScreenActivity home) throws Exception {
        // The profile opens from the drawer header, so the tap goes to a view inside the
        // navigation view's first header.
        tap(((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.headerProfileClick));
        Intent started = waitForStarted(home);
        assertEquals(LoginUserProfileActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LoginUserProfileActivity.class, started).setup().get();
    }

    private String submit(LoginUserProfileActivity profile) throws Exception {
        // Every submit in these tests ends in a dialog, whether success or refusal; dismissing it
        // returns the screen to editing or lets it finish.
        tap(profile.findViewById(R.id.relLayoutSubmitProfile));
        String message = waitForDialogMessage();
        tapDialogYes();
        return message;
    }

    @Test
    public void editProfileShowsInDrawer() throws Exception {
        // Keeps the controller so the home screen can be paused and resumed later.
        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class, logInThroughScreens(RAMESH)).setup();
        LoginUserProfileActivity profile = openProfile(home.get());
        type(profile, R.id.edtNameProfile, "Ramesh R Patil");
        type(profile, R.id.edtEmailProfile, "ramesh@example.org");
        assertEquals(app.getString(R.string.success_message_profile_updated), submit(profile));
        // A successful update closes the profile screen.
        assertTrue(profile.isFinishing());
        assertEquals("Ramesh R Patil", server.getState().getUser(1).name);
        assertEquals("ramesh@example.org", server.getState().getUser(1).email);
        // Pausing and resuming makes the home screen refresh its drawer header with the new name
        // and email.
        home.pause().resume();
        View header = ((NavigationView) home.get().findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ramesh R Patil", text(header, R.id.txtDrawerHeaderName));
        assertEquals("ramesh@example.org", text(header, R.id.txtDrawerHeaderEmail));
    }

    @Test
    public void aClonedUserKeepsTheLoginType() {
        UserInfo user = new UserInfo();
        user.setIsLoginType(1);
        // Checks a field that clone must copy, independently of any screen.
        assertEquals(1, user.clone().getIsLoginType());
    }

    @Test
    public void profileRefusalsOtherUsersNumberAndDiscard() throws Exception {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, logInThroughScreens(RAMESH)).setup().get();
        LoginUserProfileActivity profile = openProfile(home);
        // Submitting the untouched form is reported as nothing to update rather than sent.
        assertEquals(app.getString(R.string.success_message_nothing_to_update), submit(profile));
        // Each step mends the previous error and introduces the next, so the messages come in the
        // screen's checking order: name, mobile, then email.
        type(profile, R.id.edtNameProfile, " ");
        assertEquals(app.getString(R.string.error_message_please_enter_name), submit(profile));
        type(profile, R.id.edtNameProfile, "Ramesh");
        type(profile, R.id.edtMobileNumberProfile, "98765");
        assertEquals(app.getString(R.string.error_message_please_enter_valid_mobile_number), submit(profile));
        type(profile, R.id.edtMobileNumberProfile, RAMESH);
        type(profile, R.id.edtEmailProfile, "ramesh@");
        assertEquals(app.getString(R.string.error_message_please_enter_valid_email_address), submit(profile));
        // An empty email passes the check, so the next refusal comes from the server.
        type(profile, R.id.edtEmailProfile, "");
        type(profile, R.id.edtMobileNumberProfile, "9876543211");
        // 9876543211 is expected to belong to another user, and the refusal must leave user 1's
        // number on the server unchanged.
        assertEquals(app.getString(R.string.error_message_user_with_this_number_is_already_exist_in_database), submit(profile));
        assertEquals(RAMESH, server.getState().getUser(1).contactNumber);

        profile.onBackPressed(); // keep editing stays, discard leaves
        assertEquals(app.getString(R.string.error_are_you_sure_you_want_to_discard), waitForDialogMessage());
        tapDialogYes();
        assertFalse(profile.isFinishing());
        // The action bar's back arrow asks the same question as the system back key.
        tap(profile.getSupportActionBar().getCustomView().findViewById(R.id.imgBackArrowBtn));
        assertEquals(app.getString(R.string.error_are_you_sure_you_want_to_discard), waitForDialogMessage());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtNo));
        assertTrue(profile.isFinishing());
        // Leaving by discard sends nothing, so the name on the server is still the original.
        assertEquals("Ramesh Patil", server.getState().getUser(1).name);
    }

    @Test
    public void profilePhotoDeletedTakenByCameraAndPicked() throws Exception {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, logInThroughScreens(RAMESH)).setup().get();
        // MEDIA is static and so outlives each test; clearing it keeps row numbers and paths from
        // an earlier test out of this one.
        MEDIA.clear();
        // Registers MediaStoreProvider under the media store authority, so the camera's insert and
        // the gallery query reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        LoginUserProfileActivity profile = openProfile(home);
        tap(profile.findViewById(R.id.btnDeleteImageProfile));
        assertEquals(app.getString(R.string.success_message_profile_updated), submit(profile));
        // A deleted photo is stored as an empty image path.
        assertEquals("", server.getState().getUser(1).imageUrl);

        profile = openProfile(home);
        tap(profile.findViewById(R.id.btnCameraImageProfile));
        // The camera button first asks for storage and camera permissions. The dialog is popped
        // and the grant reported by hand, after which the camera intent is started.
        shadowOf(profile).getNextStartedActivity(); // the system's permission dialog
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        profile.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new int[]{GRANTED, GRANTED});
        // The camera intent carries the output URI the screen got from the provider's insert;
        // writing a picture there plays the camera's role.
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        picture((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "camera.png"); // the camera app's part
        // Result data is null, so the screen must find the picture through the URI it handed out.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.success_message_profile_updated), submit(profile));
        String stored = server.getState().getUser(1).imageUrl;
        // The server stores uploads under images/, and the same path is kept in preferences.
        assertTrue(stored.startsWith("images/"));
        assertEquals(stored, AppPreferences.getString(app, PreferenceKey.LOGIN_USER_PROFILE_IMAGE, ""));

        final LoginUserProfileActivity gallery = openProfile(home);
        // Deleting first hides the delete button, so its return below shows that the picked
        // picture has loaded.
        tap(gallery.findViewById(R.id.btnDeleteImageProfile));
        tap(gallery.findViewById(R.id.btnGalleryImageProfile));
        Intent pick = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A gallery row is made by hand at a fixed URI, since picking only uses the provider's
        // query.
        Uri picked = picture(Uri.parse("content://media/external/images/media/77"), "gallery.png");
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> gallery.findViewById(R.id.btnDeleteImageProfile).isShown());
        assertEquals(app.getString(R.string.success_message_profile_updated), submit(gallery));
        // A new upload must get a path different from the camera one.
        assertNotEquals(stored, server.getState().getUser(1).imageUrl);
        assertTrue(server.getState().getUser(1).imageUrl.startsWith("images/"));
    }

    /**
     * Maps each URI to a file path on disk. It is static because both picture and the
     * MediaStoreProvider instance that Robolectric creates use it.
     */
    private static final Map<Uri, String> MEDIA = new HashMap<Uri, String>();

    /** Writes a picture file and gives it the media store row at uri. */
    private Uri picture(Uri uri, String name) throws Exception {
        // The file is a real 8 by 8 PNG in the app cache, so the screen can decode it.
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        MEDIA.put(uri, file.getAbsolutePath());
        return uri;
    }

    /** The phone's media store: new rows for the camera, file paths in DATA. */
    public static class MediaStoreProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Each insert gives a row number of 100 plus the map's size; for example, with MEDIA empty
         * the camera gets .../100.
         */
        public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "" + (100 + MEDIA.size())); }
        public String getType(Uri uri) { return "image/png"; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        /**
         * Serves only the DATA column: one row with the file path for a known URI, otherwise an
         * empty cursor.
         */
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (MEDIA.containsKey(uri)) {
                cursor.addRow(new Object[]{MEDIA.get(uri)});
            }
            return cursor;
        }
    }

    @Test
    public void logOutAndLogInAgain() throws Exception {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, logInThroughScreens(RAMESH)).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu2, 0);
        // Running menu2 from the drawer must log out and start the login screen.
        assertEquals(LoginActivity.class.getName(), waitForStarted(home).getComponent().getClassName());
        // Each default is the opposite of the expected value, so only a stored logout passes.
        assertFalse(AppPreferences.getBoolean(app, PreferenceKey.IS_LOGIN_FLAG, true));
        assertEquals(0L, AppPreferences.getLong(app, PreferenceKey.USER_ID, 0L));
        assertFalse(server.getState().getUser(1).loggedIn);
        // Logging in again after logout must still work from a new login screen.
        logInThroughScreens(RAMESH);
    }
}
