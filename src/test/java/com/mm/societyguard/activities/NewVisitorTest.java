package com.mm.societyguard.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.societyguard.AppTest;
import com.mm.societyguard.R;
import com.mm.societyguard.data.SelectedUnits;
import com.mm.societyguard.server.SocietyState.VisitRecord;
import com.mm.societyguard.server.SocietyState.VisitorRecord;

import gk.csinterface.snb.Parameter;
import gk.csinterface.snb.Unit;
import gk.csinterface.snb.Visitor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewVisitorTest extends AppTest {

    @Before
    public void guard() {
        logIn(1, "9876543210", true, true);
    }

    @SuppressWarnings("unchecked")
    private Activity follow(Activity from) throws Exception {
        Intent i = waitForStarted(from);
        return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private Activity searchFromHome(String mobile) throws Exception {
        Activity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        tap(home.findViewById(R.id.relLayoutHomeBtnAddVisitor));
        Activity search = follow(follow(home));
        type(search, R.id.edtMobileNumber, mobile);
        tap(search.findViewById(R.id.enterMobileNumberSearch));
        return search;
    }

    private Activity addScreen(String contact) {
        Intent i = new Intent(app, VisitorAddNewActivity.class);
        if (contact != null) {
            i.putExtra("visitorContact", contact);
        }
        return Robolectric.buildActivity(VisitorAddNewActivity.class, i).setup().get();
    }

    /** The camera app writes a real image to the file behind the media store row it was given. */
    private File snap(Activity a, int buttonId) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(a.findViewById(buttonId));
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Cursor row = a.getContentResolver().query(out, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File photo = new File(row.getString(0));
        row.close();
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        return photo;
    }

    private WhomToMeetListActivity openPicker(Activity add) throws Exception {
        tap(add.findViewById(R.id.relLayoutWhomToMeet));
        final WhomToMeetListActivity p = (WhomToMeetListActivity) follow(add);
        waitFor(() -> p.units.size() > 0);
        return p;
    }

    private static void toggle(WhomToMeetListActivity p, String name) {
        RecyclerView rv = (RecyclerView) p.findViewById(R.id.recyclerViewWhomToMeet);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.txtUnitSelection)).getText().toString())) {
                tap(row);
                return;
            }
        }
        fail("no row " + name);
    }

    /** Leaves the picker by DONE (R.id.relLayoutAdd) or back and hands its result to the form. */
    private static void leave(Activity add, WhomToMeetListActivity p, int buttonId) {
        tap(p.findViewById(buttonId));
        assertTrue(p.isFinishing());
        shadowOf(add).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    private static String chosen() {
        StringBuilder names = new StringBuilder();
        for (Unit u : SelectedUnits.getInstance().getSelectedUnits()) {
            names.append(u.getUnitName()).append(' ');
        }
        return names.toString().trim();
    }

    private static String ticked(WhomToMeetListActivity p) {
        StringBuilder names = new StringBuilder();
        for (Unit u : p.units) {
            if (u.isSelected()) {
                names.append(u.getUnitName()).append(' ');
            }
        }
        return names.toString().trim();
    }

    private Activity submit(Activity add) throws Exception {
        tap(add.findViewById(R.id.relLayoutSubmit));
        return add;
    }

    @Test
    public void unknownNumberFromHomeOpensAddWithIt() throws Exception {
        Activity search = searchFromHome("9000000001");
        Intent add = waitForStarted(search);
        assertEquals(VisitorAddNewActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("9000000001", add.getStringExtra("visitorContact"));
    }

    @Test
    public void searchRefusesEmptyAndShortNumbersAfterAHitAndSkipOpensEmptyForm() throws Exception {
        Activity search = searchFromHome("9123456781");
        assertEquals(VisitorDetailActivity.class.getName(), waitForStarted(search).getComponent().getClassName());
        type(search, R.id.edtMobileNumber, "");
        tap(search.findViewById(R.id.enterMobileNumberSearch));
        assertEquals(app.getString(R.string.error_message_please_enter_mobile_number), waitForDialogMessage());
        tapDialogYes();
        type(search, R.id.edtMobileNumber, "91234");
        tap(search.findViewById(R.id.enterMobileNumberSearch));
        assertEquals(app.getString(R.string.error_message_please_enter_valid_mobile_number), waitForDialogMessage());
        tapDialogYes();
        assertEquals(null, shadowOf(search).getNextStartedActivity());
        tap(search.findViewById(R.id.txtSkipLayout));
        Intent add = waitForStarted(search);
        assertEquals(VisitorAddNewActivity.class.getName(), add.getComponent().getClassName());
        assertFalse(add.hasExtra("visitorContact"));
    }

    @Test
    public void visitorWithPhotosAndUnitIsSavedAndGoesToOtp() throws Exception {
        Activity add = addScreen("9000000001");
        type(add, R.id.edtName, "Meera Iyer");
        type(add, R.id.edtFrom, "Nashik");
        type(add, R.id.edtVehicleNumber, "MH15ZZ0001");
        type(add, R.id.edtPurpose, "Meeting");
        File photo = snap(add, R.id.btnCameraVisitorImage);
        File attachment = snap(add, R.id.linLayoutAttachImage);
        WhomToMeetListActivity p = openPicker(add);
        toggle(p, "A-102");
        leave(add, p, R.id.relLayoutAdd);
        submit(add);
        assertEquals(app.getString(R.string.success_message_visitor_added), waitForDialogMessage());
        tapDialogYes();
        Intent otp = waitForStarted(add);
        assertEquals(VisitorOTPVerification.class.getName(), otp.getComponent().getClassName());
        assertEquals("9000000001", otp.getStringExtra("visitorContact"));
        assertEquals(105, otp.getIntExtra("screenCode", 0));
        Visitor sent = (Visitor) otp.getSerializableExtra("visitorIntentObject");
        VisitorRecord r = server.getState().getVisitor(sent.getVisitorId());
        assertEquals("Meera Iyer 9000000001 Nashik MH15ZZ0001 Meeting A-102",
                r.visitorName + " " + r.mobileNo + " " + r.visitorFrom + " " + r.vehicleNo + " " + r.purpose + " " + r.units.get(0).getUnitName());
        assertEquals(r.image, sent.getImage());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.getState().getImages().get(r.image));
        assertArrayEquals(Files.readAllBytes(attachment.toPath()), server.getState().getImages().get(r.pendingAttachment));
    }

    @Test
    public void addValidatesInOrderAndRefusesATakenNumber() throws Exception {
        Activity add = addScreen("9000000001");
        String[] expected = {"error_message_please_enter_name", "error_message_please_enter_valid_mobile_number",
                "error_message_please_enter_mobile_number", "error_message_please_select_whom_to_meet_from_list",
                "error_message_visitor_with_this_number_is_already_exist"};
        for (int step = 0; step < expected.length; step++) {
            if (step == 1) {
                type(add, R.id.edtName, "Meera Iyer");
                type(add, R.id.edtMobileNumber, "90000");
            } else if (step == 2) {
                type(add, R.id.edtMobileNumber, "");
            } else if (step == 3) {
                type(add, R.id.edtMobileNumber, "9123456780");
            } else if (step == 4) {
                WhomToMeetListActivity p = openPicker(add);
                toggle(p, "A-101");
                leave(add, p, R.id.relLayoutAdd);
            }
            submit(add);
            assertEquals(app.getString(app.getResources().getIdentifier(expected[step], "string", app.getPackageName())),
                    waitForDialogMessage());
            tapDialogYes();
        }
        assertEquals(null, shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void withoutMobileGoesToCheckInPhotoDeletesAndLeavingAsksToDiscard() throws Exception {
        Activity add = addScreen(null);
        assertEquals(View.GONE, add.findViewById(R.id.inputMobile).getVisibility());
        snap(add, R.id.btnCameraVisitorImage);
        assertEquals(View.VISIBLE, add.findViewById(R.id.btnDeleteVisitorImage).getVisibility());
        tap(add.findViewById(R.id.btnDeleteVisitorImage));
        assertEquals(View.VISIBLE, add.findViewById(R.id.btnCameraVisitorImage).getVisibility());
        type(add, R.id.edtName, "Courier");
        WhomToMeetListActivity p = openPicker(add);
        toggle(p, "Society Office");
        leave(add, p, R.id.relLayoutAdd);
        submit(add);
        waitForDialogMessage();
        tapDialogYes();
        Intent checkIn = waitForStarted(add);
        assertEquals(VisitorCheckInCheckOutActivity.class.getName(), checkIn.getComponent().getClassName());
        Visitor sent = (Visitor) checkIn.getSerializableExtra("visitorIntentObject");
        assertEquals("", server.getState().getVisitor(sent.getVisitorId()).image);
        add.onBackPressed();
        assertEquals(app.getString(R.string.error_are_you_sure_you_want_to_discard), waitForDialogMessage());
        tapDialogYes();
        assertFalse(add.isFinishing());
        add.onBackPressed();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtNo));
        assertTrue(add.isFinishing());
    }

    @Test
    public void pickerSearchesPicksRepicksAndCancelKeepsChoice() throws Exception {
        Activity add = addScreen(null);
        WhomToMeetListActivity p = openPicker(add);
        assertEquals(10, p.units.size());
        type(p, R.id.whomToMeetEdtSearch, "b-2");
        toggle(p, "B-201");
        type(p, R.id.whomToMeetEdtSearch, "");
        toggle(p, "A-101");
        toggle(p, "B-201");
        leave(add, p, R.id.relLayoutAdd);
        assertEquals("A-101", chosen());

        p = openPicker(add);
        assertEquals("A-101", ticked(p));
        toggle(p, "A-101");
        toggle(p, "Club House");
        leave(add, p, R.id.relLayoutAdd);
        assertEquals("Club House", chosen());

        p = openPicker(add);
        toggle(p, "A-202");
        leave(add, p, R.id.imgBackArrowBtn);
        assertEquals("Club House", chosen());

        p = openPicker(add);
        assertEquals("Club House", ticked(p));
        toggle(p, "Club House");
        tap(p.findViewById(R.id.relLayoutAdd));
        assertEquals("Please select unit", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
    }

    /** A visitor the add screen has saved, as it hands it on. */
    private Intent savedVisitor(String mobile, Intent next) {
        Visitor v = new Visitor();
        v.setSocietyId(1);
        v.setUserId(1);
        v.setVisitorName("Meera Iyer");
        v.setMobileNo(mobile);
        ArrayList<Unit> units = new ArrayList<Unit>(server.getState().getAllSocietyUnits(1, 1).getUnit().subList(0, 1));
        v.setWhomToMeetArrayList(units);
        Parameter saved = server.getState().addVisitor(v);
        v.setVisitorId(saved.getId());
        return next.putExtra("visitorContact", mobile).putExtra("visitorIntentObject", v).putExtra("screenCode", 105);
    }

    private Activity otpScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        return Robolectric.buildActivity(VisitorOTPVerification.class,
                savedVisitor("9000000001", new Intent(app, VisitorOTPVerification.class))).setup().get();
    }

    @Test
    public void rightOtpVerifiesAndOpensCheckIn() throws Exception {
        Activity otp = otpScreen();
        waitFor(() -> server.getLastOtp("9000000001") != null);
        type(otp, R.id.edtOTPVisitor, server.getLastOtp("9000000001"));
        tap(otp.findViewById(R.id.btnVerifyVisitor));
        Intent checkIn = waitForStarted(otp);
        assertEquals(VisitorCheckInCheckOutActivity.class.getName(), checkIn.getComponent().getClassName());
        Visitor v = (Visitor) checkIn.getSerializableExtra("visitorIntentObject");
        assertTrue(v.isVisitorVerified());
        assertTrue(server.getState().getVisitor(v.getVisitorId()).verified);
    }

    @Test
    public void wrongOtpIsRefusedResendComesAfterCountdownAndSkipGoesOnUnverified() throws Exception {
        Activity otp = otpScreen();
        waitFor(() -> server.getLastOtp("9000000001") != null);
        String first = server.getLastOtp("9000000001");
        View resend = otp.findViewById(R.id.btnResendOTPVisitor);
        assertEquals(View.GONE, resend.getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, resend.getVisibility());
        tap(resend);
        waitFor(() -> !first.equals(server.getLastOtp("9000000001")));
        type(otp, R.id.edtOTPVisitor, first);
        tap(otp.findViewById(R.id.btnVerifyVisitor));
        assertEquals(app.getString(R.string.error_message_incorrect_otp), waitForDialogMessage());
        tapDialogYes();
        tap(otp.findViewById(R.id.btnSkipVisitor));
        Visitor v = (Visitor) waitForStarted(otp).getSerializableExtra("visitorIntentObject");
        assertFalse(v.isVisitorVerified());
        assertFalse(server.getState().getVisitor(v.getVisitorId()).verified);
    }

    @Test
    public void checkInRecordsTheVisitAndHomeShowsTheVisitorIn() throws Exception {
        Intent i = savedVisitor("9000000001", new Intent(app, VisitorCheckInCheckOutActivity.class));
        Activity checkIn = Robolectric.buildActivity(VisitorCheckInCheckOutActivity.class, i).setup().get();
        long id = ((Visitor) i.getSerializableExtra("visitorIntentObject")).getVisitorId();
        tap(checkIn.findViewById(R.id.switchCompatInVisitor));
        tap(checkIn.findViewById(R.id.txtVisitorDateTime));
        Calendar now = Calendar.getInstance();
        tap(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        tap(time.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(app.getString(R.string.success_message_visitor_check_in), waitForDialogMessage());
        VisitRecord visit = server.getState().getVisits(id).get(0);
        assertTrue(visit.isOpen() && visit.notifyResidents);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now.getTime()), visit.inDate + " " + visit.inTime.substring(0, 5));
        tapDialogYes();
        Activity home = follow(checkIn);
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.homeListRecyclerView);
        waitFor(() -> rv.getAdapter() != null);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        View row = rv.getChildAt(0);
        assertEquals("Meera Iyer", ((TextView) row.findViewById(R.id.homeListUserName)).getText().toString());
        tap(row.findViewById(R.id.main));
        assertEquals(VisitorCheckInCheckOutActivity.class.getName(), waitForStarted(home).getComponent().getClassName());
    }
}
