package com.mm.societyguard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;

import com.mm.societyguard.AppTest;
import com.mm.societyguard.R;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.preferences.AppPreferences.PreferenceKey;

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

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the id on the login screen, taps LOGIN and allows READ_SMS when asked. */
    private void requestOtp(LoginActivity login, String id) throws Exception {
        type(login, login.findViewById(R.id.editLoginContactNumber).isShown()
                ? R.id.editLoginContactNumber : R.id.editLoginEmailAddress, id);
        tap(login.findViewById(R.id.btnLoginText));
        if (app.checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            assertEquals(Manifest.permission.READ_SMS, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(login).getNextStartedActivity(); // the system's permission dialog
            shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
            login.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_SMS},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    private ActivityController<LoginOTPActivity> openOtpScreen(LoginActivity login) throws Exception {
        Intent started = waitForStarted(login);
        assertEquals(LoginOTPActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LoginOTPActivity.class, started).setup();
    }

    private static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void assertLoggedInAsRamesh(LoginOTPActivity otp) throws Exception {
        assertEquals(HomeScreenActivity.class.getName(), waitForStarted(otp).getComponent().getClassName());
        assertEquals(1L, AppPreferences.getLong(app, PreferenceKey.USER_ID, 0L));
        assertEquals(1L, AppPreferences.getLong(app, PreferenceKey.SOCIETY_ID, 0L));
        assertEquals("Ramesh Patil", AppPreferences.getString(app, PreferenceKey.LOGIN_USER_NAME, ""));
        assertTrue(AppPreferences.getBoolean(app, PreferenceKey.SOCIETY_GUARD, false));
        assertTrue(AppPreferences.getBoolean(app, PreferenceKey.SOCIETY_SERVANT, false));
        assertTrue(AppPreferences.getBoolean(app, PreferenceKey.IS_LOGIN_FLAG, false));
        assertTrue(server.getState().getUser(1).loggedIn);
    }

    @Test
    public void logInByMobileOtp() throws Exception {
        LoginActivity login = loginScreen();
        requestOtp(login, "9876543210");
        LoginOTPActivity otp = openOtpScreen(login).get();
        assertEquals("9876543210", ((TextView) otp.findViewById(R.id.txtOtpString)).getText().toString());
        type(otp, R.id.edtOTP, server.getLastOtp("9876543210"));
        tap(otp.findViewById(R.id.btnVerify));
        assertLoggedInAsRamesh(otp);
    }

    @Test
    public void loginRequestRefusalsAndEmailLogin() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        LoginActivity login = loginScreen();
        requestOtp(login, "");
        assertEquals(app.getString(R.string.error_message_please_enter_mobile_number), waitForDialogMessage());
        tapDialogYes();
        requestOtp(login, "98765");
        assertEquals(app.getString(R.string.error_message_please_enter_valid_mobile_number), waitForDialogMessage());
        tapDialogYes();
        requestOtp(login, "9000000000");
        assertEquals("9000000000 " + app.getString(R.string.error_message_not_registered_mobile_number), waitForDialogMessage());
        tapDialogYes();
        requestOtp(login, "9876543213");
        assertEquals(app.getString(R.string.error_message_your_account_is_deactivated), waitForDialogMessage());
        tapDialogYes();

        tap(login.findViewById(R.id.btnSwitchText));
        requestOtp(login, "");
        assertEquals(app.getString(R.string.error_message_please_enter_email_address), waitForDialogMessage());
        tapDialogYes();
        requestOtp(login, "ramesh.patil@");
        assertEquals(app.getString(R.string.error_message_please_enter_valid_email_address), waitForDialogMessage());
        tapDialogYes();
        requestOtp(login, "nobody@example.com");
        assertEquals("nobody@example.com " + app.getString(R.string.error_message_not_registered_email_address), waitForDialogMessage());
        tapDialogYes();
        requestOtp(login, "ramesh.patil@example.com");
        LoginOTPActivity otp = openOtpScreen(login).get();
        type(otp, R.id.edtOTP, server.getLastOtp("ramesh.patil@example.com"));
        tap(otp.findViewById(R.id.btnVerify));
        assertLoggedInAsRamesh(otp);
    }

    @Test
    public void otpScreenWrongEmptyResendAndChangeNumber() throws Exception {
        LoginActivity login = loginScreen();
        requestOtp(login, "9876543210");
        LoginOTPActivity otp = openOtpScreen(login).get();
        String first = server.getLastOtp("9876543210");
        type(otp, R.id.edtOTP, first.equals("000000") ? "111111" : "000000");
        tap(otp.findViewById(R.id.btnVerify));
        assertEquals(app.getString(R.string.error_message_incorrect_otp), waitForDialogMessage());
        tapDialogYes();
        type(otp, R.id.edtOTP, " ");
        tap(otp.findViewById(R.id.btnVerify));
        assertEquals(app.getString(R.string.error_message_please_enter_otp), waitForDialogMessage());
        tapDialogYes();

        View resend = otp.findViewById(R.id.btnResendOTP);
        assertFalse(resend.isShown());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(resend.isShown());
        String before = server.getLastOtp("9876543210");
        tap(resend);
        // A new code is sent and the countdown shows again.
        waitFor(() -> !before.equals(server.getLastOtp("9876543210")));
        assertFalse(resend.isShown());
        assertTrue(otp.findViewById(R.id.progressBarTimer).isShown());

        tap(otp.findViewById(R.id.btnChangeNumberOrEmail));
        assertTrue(otp.isFinishing());
    }

    @Test
    public void smsFromSgdappIsReadAndVerified() throws Exception {
        LoginActivity login = loginScreen();
        requestOtp(login, "9876543210");
        ActivityController<LoginOTPActivity> controller = openOtpScreen(login);
        LoginOTPActivity otp = controller.get();
        // The system's task list: the OTP screen is in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, LoginOTPActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // An SMS from another sender is ignored.
        deliverSms("VM-BANKIN", "Your bank code is: 999999");
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        deliverSms("VM-SGDAPP", "Your Society Guard login code is: " + server.getLastOtp("9876543210"));
        Intent handed = shadowOf(app).getNextStartedActivity();
        assertNotNull(handed);
        assertEquals(LoginOTPActivity.class.getName(), handed.getComponent().getClassName());
        // singleTop: the running screen gets the intent.
        controller.newIntent(handed);
        assertEquals(server.getLastOtp("9876543210"), ((EditText) otp.findViewById(R.id.edtOTP)).getText().toString());
        assertLoggedInAsRamesh(otp);
    }

    /** Logs in as Ramesh through the login screens and gives the intent that opens home. */
    private Intent logInThroughScreens() throws Exception {
        LoginActivity login = loginScreen();
        requestOtp(login, "9876543210");
        LoginOTPActivity otp = openOtpScreen(login).get();
        type(otp, R.id.edtOTP, server.getLastOtp("9876543210"));
        tap(otp.findViewById(R.id.btnVerify));
        return waitForStarted(otp);
    }

    private LoginUserProfileActivity openProfile(HomeScreenActivity home) throws Exception {
        tap(((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.headerProfileClick));
        Intent started = waitForStarted(home);
        assertEquals(LoginUserProfileActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LoginUserProfileActivity.class, started).setup().get();
    }

    private String submitProfile(LoginUserProfileActivity profile) throws Exception {
        tap(profile.findViewById(R.id.relLayoutSubmitProfile));
        String message = waitForDialogMessage();
        tapDialogYes();
        return message;
    }

    @Test
    public void editProfileShowsInDrawer() throws Exception {
        ActivityController<HomeScreenActivity> homeController =
                Robolectric.buildActivity(HomeScreenActivity.class, logInThroughScreens()).setup();
        HomeScreenActivity home = homeController.get();
        LoginUserProfileActivity profile = openProfile(home);
        assertEquals("Ramesh Patil", ((EditText) profile.findViewById(R.id.edtNameProfile)).getText().toString());
        type(profile, R.id.edtNameProfile, "Ramesh R Patil");
        type(profile, R.id.edtEmailProfile, "ramesh@example.org");
        assertEquals(app.getString(R.string.success_message_profile_updated), submitProfile(profile));
        assertTrue(profile.isFinishing());
        assertEquals("Ramesh R Patil", server.getState().getUser(1).name);
        assertEquals("ramesh@example.org", server.getState().getUser(1).email);
        homeController.pause().resume();
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ramesh R Patil", ((TextView) header.findViewById(R.id.txtDrawerHeaderName)).getText().toString());
        assertEquals("ramesh@example.org", ((TextView) header.findViewById(R.id.txtDrawerHeaderEmail)).getText().toString());
    }

    @Test
    public void profileRefusalsOtherUsersNumberAndDiscard() throws Exception {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, logInThroughScreens()).setup().get();
        LoginUserProfileActivity profile = openProfile(home);
        assertEquals(app.getString(R.string.success_message_nothing_to_update), submitProfile(profile));
        type(profile, R.id.edtNameProfile, " ");
        assertEquals(app.getString(R.string.error_message_please_enter_name), submitProfile(profile));
        type(profile, R.id.edtNameProfile, "Ramesh");
        type(profile, R.id.edtMobileNumberProfile, "98765");
        assertEquals(app.getString(R.string.error_message_please_enter_valid_mobile_number), submitProfile(profile));
        type(profile, R.id.edtMobileNumberProfile, "9876543210");
        type(profile, R.id.edtEmailProfile, "ramesh@");
        assertEquals(app.getString(R.string.error_message_please_enter_valid_email_address), submitProfile(profile));
        type(profile, R.id.edtEmailProfile, "");
        type(profile, R.id.edtMobileNumberProfile, "9876543211");
        assertEquals(app.getString(R.string.error_message_user_with_this_number_is_already_exist_in_database), submitProfile(profile));
        assertEquals("9876543210", server.getState().getUser(1).contactNumber);
        assertFalse(profile.isFinishing());

        // Leaving with changes asks first: keep editing stays, discard leaves.
        profile.onBackPressed();
        assertEquals(app.getString(R.string.error_are_you_sure_you_want_to_discard), waitForDialogMessage());
        tapDialogYes();
        assertFalse(profile.isFinishing());
        tap(profile.getSupportActionBar().getCustomView().findViewById(R.id.imgBackArrowBtn));
        assertEquals(app.getString(R.string.error_are_you_sure_you_want_to_discard), waitForDialogMessage());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtNo));
        assertTrue(profile.isFinishing());
        assertEquals("Ramesh Patil", server.getState().getUser(1).name);
    }

    @Test
    public void profilePhotoDeletedTakenByCameraAndPicked() throws Exception {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, logInThroughScreens()).setup().get();
        assertFalse(server.getState().getUser(1).imageUrl.isEmpty());
        MEDIA_ROWS.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        LoginUserProfileActivity profile = openProfile(home);
        View delete = profile.findViewById(R.id.btnDeleteImageProfile);
        assertTrue(delete.isShown());
        tap(delete);
        assertTrue(profile.findViewById(R.id.btnCameraImageProfile).isShown());
        assertEquals(app.getString(R.string.success_message_profile_updated), submitProfile(profile));
        assertEquals("", server.getState().getUser(1).imageUrl);

        // The camera app writes its picture where the media store row says.
        profile = openProfile(home);
        tap(profile.findViewById(R.id.btnCameraImageProfile));
        shadowOf(profile).getNextStartedActivity(); // the system's permission dialog
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        profile.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = picture("camera.png", Color.RED);
        mediaStoreRow(output, photo);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(profile.findViewById(R.id.btnDeleteImageProfile).isShown());
        assertEquals(app.getString(R.string.success_message_profile_updated), submitProfile(profile));
        String stored = server.getState().getUser(1).imageUrl;
        assertTrue(stored.startsWith("images/"));
        assertEquals(stored, AppPreferences.getString(app, PreferenceKey.LOGIN_USER_PROFILE_IMAGE, ""));

        // A picture picked in the gallery.
        profile = openProfile(home);
        tap(profile.findViewById(R.id.btnDeleteImageProfile));
        tap(profile.findViewById(R.id.btnGalleryImageProfile));
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/77");
        mediaStoreRow(picked, picture("gallery.png", Color.BLUE));
        final LoginUserProfileActivity shown = profile;
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> shown.findViewById(R.id.btnDeleteImageProfile).isShown());
        assertEquals(app.getString(R.string.success_message_profile_updated), submitProfile(profile));
        assertNotEquals(stored, server.getState().getUser(1).imageUrl);
        assertTrue(server.getState().getUser(1).imageUrl.startsWith("images/"));
    }

    private File picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static final Map<Uri, String> MEDIA_ROWS = new HashMap<Uri, String>();

    /** The media store's row for a picture: its file path in the DATA column. */
    private void mediaStoreRow(Uri uri, File file) {
        MEDIA_ROWS.put(uri, file.getAbsolutePath());
    }

    /** The phone's media store: rows the camera app and the gallery fill, queried for DATA. */
    public static class MediaStoreProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(100 + MEDIA_ROWS.size()));
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (MEDIA_ROWS.containsKey(uri)) {
                cursor.addRow(new Object[]{MEDIA_ROWS.get(uri)});
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void logOutAndLogInAgain() throws Exception {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, logInThroughScreens()).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu2, 0);
        assertEquals(LoginActivity.class.getName(), waitForStarted(home).getComponent().getClassName());
        assertFalse(AppPreferences.getBoolean(app, PreferenceKey.IS_LOGIN_FLAG, true));
        assertEquals(0L, AppPreferences.getLong(app, PreferenceKey.USER_ID, 0L));
        assertFalse(server.getState().getUser(1).loggedIn);

        Intent again = logInThroughScreens();
        assertEquals(HomeScreenActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1L, AppPreferences.getLong(app, PreferenceKey.USER_ID, 0L));
        assertTrue(server.getState().getUser(1).loggedIn);
    }

    private void deliverSms(String sender, String body) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{deliverPdu(sender, body)});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, alphanumeric sender, 7-bit default alphabet text. */
    private static byte[] deliverPdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        byte[] address = pack7(sender);
        pdu.write((sender.length() * 7 + 3) / 4);
        pdu.write(0xD0);
        pdu.write(address, 0, address.length);
        pdu.write(0x00);
        pdu.write(0x00);
        byte[] timestamp = {0x42, 0x10, 0x51, 0x21, 0x43, 0x65, 0x23};
        pdu.write(timestamp, 0, timestamp.length);
        byte[] text = pack7(body);
        pdu.write(body.length());
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    /** Packs characters that the GSM default alphabet shares with ASCII into septets. */
    private static byte[] pack7(String text) {
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        int bit = 0;
        for (char c : text.toCharArray()) {
            int value = c & 0x7F;
            for (int i = 0; i < 7; i++, bit++) {
                if ((value >> i & 1) != 0) {
                    out[bit / 8] |= 1 << (bit % 8);
                }
            }
        }
        return out;
    }
}
