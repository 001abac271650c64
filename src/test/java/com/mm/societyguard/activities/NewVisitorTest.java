/*
 * Robolectric tests follow a guard registering a visitor against AppTest's server: a mobile search
 * from home, the add form with photos and a unit picker, the visitor OTP screen, and check-in. The
 * guard is logged in before each test, and helpers build each screen the way the one before it
 * would. addScreen clears the SelectedUnits and AttachmentCache singletons that carry units and
 * photos between form and picker, and saved puts a visitor straight into server state with the
 * extras the add form passes on. pick hands the picker's result back to the form through the
 * shadow, and some tests pause the AsyncTask executor to control when background requests finish.
 */
package com.mm.societyguard.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mm.societyguard.AppTest;
import com.mm.societyguard.R;
import com.mm.societyguard.adapters.UnitAdapter;
import com.mm.societyguard.data.AttachmentCache;
import com.mm.societyguard.data.SelectedUnits;
import com.mm.societyguard.server.SocietyState.VisitRecord;
import com.mm.societyguard.server.SocietyState.VisitorRecord;

import gk.csinterface.snb.Unit;
import gk.csinterface.snb.Visitor;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class NewVisitorTest extends AppTest {

    /**
     * A number the server does not know, so searching for it leads to the add form.
     */
    private static final String MOBILE = "9000000001";

    @Before
    public void guard() {
        // Runs before every test, so each screen sees a logged-in user.
        logIn(1, "9876543210", true, true);
    }

    @SuppressWarnings("unchecked")
    private String msg(String name) {
        // Resolves a string resource by name, which lets expected messages be listed as plain
        // names in arrays.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    private Activity searchFromHome(String mobile) throws Exception {
        Activity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        tap(home.findViewById(R.id.relLayoutHomeBtnAddVisitor));
        // The search screen is reached by following the started activity twice after the
        // add-visitor tap.
        Activity search = follow(follow(home));
        type(search, R.id.edtMobileNumber, mobile);
        tap(search.findViewById(R.id.enterMobileNumberSearch));
        return search;
    }

    /** The add screen as the search screen opens it: the shared units and photos cleared first. */
    private Activity addScreen(String contact) {
        SelectedUnits.getInstance().clear();
        AttachmentCache.getInstance().clear();
        Intent i = new Intent(app, VisitorAddNewActivity.class);
        // Without a contact no extra is set, as when search is skipped, and the form then hides
        // its mobile input.
        return Robolectric.buildActivity(VisitorAddNewActivity.class, contact == null ? i : i.putExtra("visitorContact", contact)).setup().get();
    }

    private WhomToMeetListActivity openPicker(Activity add) throws Exception {
        tap(add.findViewById(R.id.relLayoutWhomToMeet));
        WhomToMeetListActivity p = (WhomToMeetListActivity) follow(add);
        // Units load in the background, so the picker is usable only once its list is filled.
        waitFor(() -> p.units.size() > 0);
        return p;
    }

    /** Ticks or unticks the units, then leaves by DONE (R.id.relLayoutAdd) or back; the form gets the result. */
    private void pick(Activity add, int leaveBy, String... units) throws Exception {
        WhomToMeetListActivity p = openPicker(add);
        for (String unit : units) {
            // Rows are found by unit name; naming a unit twice ticks it and then unticks it.
            tap(row((RecyclerView) p.findViewById(R.id.recyclerViewWhomToMeet), R.id.txtUnitSelection, unit));
        }
        tap(p.findViewById(leaveBy));
        assertTrue(p.isFinishing());
        // Robolectric does not return a finished activity's result by itself, so the picker's code
        // and data are passed to the form here.
        shadowOf(add).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    /** The names of the units, only the ticked ones unless all. */
    private static String names(List<Unit> units, boolean all) {
        StringBuilder names = new StringBuilder();
        for (Unit u : units) {
            // The trailing space is trimmed below; if no unit matches, the result is an empty
            // string.
            names.append(all || u.isSelected() ? u.getUnitName() + " " : "");
        }
        return names.toString().trim();
    }

    @Test
    public void unknownNumberFromHomeOpensAddWithIt() throws Exception {
        Intent add = waitForStarted(searchFromHome(MOBILE));
        assertEquals(VisitorAddNewActivity.class.getName(), add.getComponent().getClassName());
        // The searched number must be carried into the form.
        assertEquals(MOBILE, add.getStringExtra("visitorContact"));
    }

    @Test
    public void searchRefusesEmptyAndShortNumbersAfterAHitAndSkipOpensEmptyForm() throws Exception {
        // 9123456781 is expected to be a known visitor, so the search opens the detail screen; the
        // search screen stays for the checks that follow.
        Activity search = searchFromHome("9123456781");
        assertEquals(VisitorDetailActivity.class.getName(), waitForStarted(search).getComponent().getClassName());
        for (String[] c : new String[][]{{"", "error_message_please_enter_mobile_number"}, {"91234", "error_message_please_enter_valid_mobile_number"}}) {
            type(search, R.id.edtMobileNumber, c[0]);
            tap(search.findViewById(R.id.enterMobileNumberSearch));
            assertEquals(msg(c[1]), waitForDialogMessage());
            tapDialogYes();
            // A refused search starts nothing.
            assertNull(shadowOf(search).getNextStartedActivity());
        }
        tap(search.findViewById(R.id.txtSkipLayout));
        Intent add = waitForStarted(search);
        assertEquals(VisitorAddNewActivity.class.getName(), add.getComponent().getClassName());
        // Skipping opens a form with no number.
        assertFalse(add.hasExtra("visitorContact"));
    }

    @Test
    public void visitorWithPhotosAndUnitIsSavedAndGoesToOtp() throws Exception {
        Activity add = addScreen(MOBILE);
        type(add, R.id.edtName, "Meera Iyer");
        type(add, R.id.edtFrom, "Nashik");
        type(add, R.id.edtVehicleNumber, "MH15ZZ0001");
        type(add, R.id.edtPurpose, "Meeting");
        // snap takes a picture for the given button and returns its file, so the bytes on the
        // server can be compared with it.
        File photo = snap(add, R.id.btnCameraVisitorImage);
        File attachment = snap(add, R.id.linLayoutAttachImage);
        pick(add, R.id.relLayoutAdd, "A-102");
        tap(add.findViewById(R.id.relLayoutSubmit));
        assertEquals(msg("success_message_visitor_added"), waitForDialogMessage());
        tapDialogYes();
        Intent otp = waitForStarted(add);
        assertEquals(VisitorOTPVerification.class.getName(), otp.getComponent().getClassName());
        assertEquals(MOBILE, otp.getStringExtra("visitorContact"));
        // The OTP screen must get 105 as its screen code, the same extra that saved puts in below.
        assertEquals(105, otp.getIntExtra("screenCode", 0));
        Visitor sent = (Visitor) otp.getSerializableExtra("visitorIntentObject");
        // The visitor id handed on leads to the server's record, which must hold every field
        // typed.
        VisitorRecord r = server.getState().getVisitor(sent.getVisitorId());
        assertEquals("Meera Iyer 9000000001 Nashik MH15ZZ0001 Meeting A-102", r.visitorName + " " + r.mobileNo + " "
                + r.visitorFrom + " " + r.vehicleNo + " " + r.purpose + " " + names(r.units, true));
        assertEquals(r.image, sent.getImage());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.getState().getImages().get(r.image));
        // The attachment is kept on the record as pendingAttachment, separate from the visitor's
        // own image.
        assertArrayEquals(Files.readAllBytes(attachment.toPath()), server.getState().getImages().get(r.pendingAttachment));
    }

    @Test
    public void addValidatesInOrderAndRefusesATakenNumber() throws Exception {
        Activity add = addScreen(MOBILE);
        // Each step mends the previous error and exposes the next, so the messages come in the
        // form's checking order.
        String[] expected = {"error_message_please_enter_name", "error_message_please_enter_valid_mobile_number",
                "error_message_please_enter_mobile_number", "error_message_please_select_whom_to_meet_from_list",
                "error_message_visitor_with_this_number_is_already_exist"};
        // A short number is refused as invalid before an empty one is checked. 9123456780 is valid
        // but expected to be taken, which the form only reports once a unit is picked at step 4.
        String[] mobiles = {MOBILE, "90000", "", "9123456780", "9123456780"};
        for (int step = 0; step < expected.length; step++) {
            type(add, R.id.edtName, step == 0 ? "" : "Meera Iyer");
            type(add, R.id.edtMobileNumber, mobiles[step]);
            if (step == 4) {
                pick(add, R.id.relLayoutAdd, "A-101");
            }
            tap(add.findViewById(R.id.relLayoutSubmit));
            assertEquals(msg(expected[step]), waitForDialogMessage());
            tapDialogYes();
        }
        // No refusal leads to another screen.
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void withoutMobileGoesToCheckInPhotoDeletesAndLeavingAsksToDiscard() throws Exception {
        Activity add = addScreen(null);
        // A form opened without a number hides the mobile input.
        assertEquals(View.GONE, add.findViewById(R.id.inputMobile).getVisibility());
        snap(add, R.id.btnCameraVisitorImage);
        // Deleting the photo brings the camera button back, and the visitor is saved with no
        // image.
        tap(add.findViewById(R.id.btnDeleteVisitorImage));
        assertEquals(View.VISIBLE, add.findViewById(R.id.btnCameraVisitorImage).getVisibility());
        type(add, R.id.edtName, "Courier");
        pick(add, R.id.relLayoutAdd, "Society Office");
        tap(add.findViewById(R.id.relLayoutSubmit));
        // Without a number there is no OTP to send, so the success dialog leads straight to
        // check-in.
        waitForDialogMessage();
        tapDialogYes();
        Intent checkIn = waitForStarted(add);
        assertEquals(VisitorCheckInCheckOutActivity.class.getName(), checkIn.getComponent().getClassName());
        Visitor sent = (Visitor) checkIn.getSerializableExtra("visitorIntentObject");
        assertEquals("", server.getState().getVisitor(sent.getVisitorId()).image);
        add.onBackPressed();
        assertEquals(msg("error_are_you_sure_you_want_to_discard"), waitForDialogMessage());
        // Answering yes to the discard question keeps the form open; answering no leaves it.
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
        // The server is expected to offer ten units for society 1.
        assertEquals(10, p.units.size());
        // Search ignores case and matches inside names: b-2 finds B-201 and B-202.
        type(p, R.id.whomToMeetEdtSearch, "b-2");
        assertEquals("B-201 B-202", names(p.units, true));
        RecyclerView rv = (RecyclerView) p.findViewById(R.id.recyclerViewWhomToMeet);
        ((UnitAdapter) rv.getAdapter()).setUnits(new ArrayList<>(server.getState().getAllSocietyUnits(1, 1).getUnit().subList(0, 4)));
        // Once the adapter's list is replaced with the first four units, the search filters the
        // new list, not the old one.
        type(p, R.id.whomToMeetEdtSearch, "2");
        assertEquals(3, rv.getAdapter().getItemCount()); // A-102 A-201 A-202 of the new four
        // Closing the picker without DONE leaves the form untouched.
        p.finish();
        // B-201 is tapped twice and ends unticked, so only A-101 is returned.
        pick(add, R.id.relLayoutAdd, "B-201", "A-101", "B-201");
        assertEquals("A-101", names(SelectedUnits.getInstance().getSelectedUnits(), true));
        // A reopened picker shows the form's current choice already ticked.
        assertEquals("A-101", names(openPicker(add).units, false));
        pick(add, R.id.relLayoutAdd, "A-101", "Club House");
        assertEquals("Club House", names(SelectedUnits.getInstance().getSelectedUnits(), true));
        // Leaving by the back arrow discards the ticks made since the picker opened.
        pick(add, R.id.imgBackArrowBtn, "A-202");
        assertEquals("Club House", names(SelectedUnits.getInstance().getSelectedUnits(), true));
        p = openPicker(add);
        assertEquals("Club House", names(p.units, false));
        tap(row((RecyclerView) p.findViewById(R.id.recyclerViewWhomToMeet), R.id.txtUnitSelection, "Club House"));
        tap(p.findViewById(R.id.relLayoutAdd));
        // DONE with nothing ticked is refused with a toast, and the picker stays open.
        assertEquals("Please select unit", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
    }

    @Test
    public void pickerTakesASearchTypedBeforeTheUnitsLoad() throws Exception {
        // The paused executor holds the unit load back so the search can be typed first.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        WhomToMeetListActivity p = Robolectric.buildActivity(WhomToMeetListActivity.class).setup().get();
        type(p, R.id.whomToMeetEdtSearch, "b-2");
        // Running the load and then idling delivers the units, and the earlier search must still
        // filter them.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("B-201 B-202", names(p.units, true));
    }

    /** A visitor the add screen has saved, with the extras it hands on. */
    private Intent saved(Class<?> next) {
        Visitor v = new Visitor();
        v.setSocietyId(1);
        v.setUserId(1);
        v.setVisitorName("Meera Iyer");
        v.setMobileNo(MOBILE);
        // The visitor's whom-to-meet list holds only the first unit; addVisitor returns the id the
        // screens must use.
        v.setWhomToMeetArrayList(new ArrayList<Unit>(server.getState().getAllSocietyUnits(1, 1).getUnit().subList(0, 1)));
        v.setVisitorId(server.getState().addVisitor(v).getId());
        return new Intent(app, next).putExtra("visitorContact", MOBILE).putExtra("visitorIntentObject", v).putExtra("screenCode", 105);
    }

    private Activity otpScreen() throws Exception {
        // Granted first, so the OTP screen sends the code without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        Activity otp = Robolectric.buildActivity(VisitorOTPVerification.class, saved(VisitorOTPVerification.class)).setup().get();
        // The send runs in the background; waiting until the server has a code makes that code
        // known to the test.
        waitFor(() -> server.getLastOtp(MOBILE) != null);
        return otp;
    }

    @Test
    public void rightOtpVerifiesAndOpensCheckIn() throws Exception {
        Activity otp = otpScreen();
        // An SMS too short to carry a code is not read as one.
        ((VisitorOTPVerification) otp).onNewIntent(new Intent().putExtra("address", "GK").putExtra("message", "Hello"));
        assertEquals("", text(otp, R.id.edtOTPVisitor));
        type(otp, R.id.edtOTPVisitor, server.getLastOtp(MOBILE));
        tap(otp.findViewById(R.id.btnVerifyVisitor));
        Intent checkIn = waitForStarted(otp);
        assertEquals(VisitorCheckInCheckOutActivity.class.getName(), checkIn.getComponent().getClassName());
        Visitor v = (Visitor) checkIn.getSerializableExtra("visitorIntentObject");
        // The visitor must be marked verified both in the intent handed on and in the server's
        // record.
        assertTrue(v.isVisitorVerified() && server.getState().getVisitor(v.getVisitorId()).verified);
    }

    @Test
    public void aSendThatFailsAfterTheGuardChangedTheNumberShowsNothing() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // The send request is held in the paused executor so it can fail after the screen has
        // finished.
        ShadowPausedAsyncTask.overrideExecutor(background);
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        Activity otp = Robolectric.buildActivity(VisitorOTPVerification.class, saved(VisitorOTPVerification.class)).setup().get();
        tap(otp.findViewById(R.id.btnChangeNumberOrEmailVisitor));
        // Stopping the server makes the held send fail when it runs.
        server.stop();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(otp.isFinishing());
        // The failure reaches a finishing screen, which must show no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongOtpIsRefusedResendComesAfterCountdownAndSkipGoesOnUnverified() throws Exception {
        Activity otp = otpScreen();
        String first = server.getLastOtp(MOBILE);
        View resend = otp.findViewById(R.id.btnResendOTPVisitor);
        // Resend stays hidden until the countdown ends.
        assertEquals(View.GONE, resend.getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, resend.getVisibility());
        tap(resend);
        // The server's last code changes once the resend arrives, which makes first a stale code.
        waitFor(() -> !first.equals(server.getLastOtp(MOBILE)));
        type(otp, R.id.edtOTPVisitor, first);
        tap(otp.findViewById(R.id.btnVerifyVisitor));
        assertEquals(msg("error_message_incorrect_otp"), waitForDialogMessage());
        tapDialogYes();
        // Skip goes to the next screen with the visitor still unverified, both in the intent and
        // on the server.
        tap(otp.findViewById(R.id.btnSkipVisitor));
        Visitor v = (Visitor) waitForStarted(otp).getSerializableExtra("visitorIntentObject");
        assertFalse(v.isVisitorVerified() || server.getState().getVisitor(v.getVisitorId()).verified);
    }

    @Test
    public void checkInRecordsTheVisitAndHomeShowsTheVisitorIn() throws Exception {
        Intent i = saved(VisitorCheckInCheckOutActivity.class);
        Activity checkIn = Robolectric.buildActivity(VisitorCheckInCheckOutActivity.class, i).setup().get();
        // Switching to in and picking the current hour and minute records the check-in.
        tap(checkIn.findViewById(R.id.switchCompatInVisitor));
        Calendar now = Calendar.getInstance();
        pickDateTime(checkIn, R.id.txtVisitorDateTime, null, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertEquals(msg("success_message_visitor_check_in"), waitForDialogMessage());
        VisitRecord visit = server.getState().getVisits(((Visitor) i.getSerializableExtra("visitorIntentObject")).getVisitorId()).get(0);
        // The visit must still be open, with no check-out, and marked so that residents are told.
        assertTrue(visit.isOpen() && visit.notifyResidents);
        // The server time includes seconds, so only its first five characters, hours and minutes,
        // are compared with the picked time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now.getTime()), visit.inDate + " " + visit.inTime.substring(0, 5));
        tapDialogYes();
        // Dismissing the success dialog leads back to home, where the new visitor shows in the
        // list.
        Activity home = follow(checkIn);
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.homeListRecyclerView);
        waitFor(() -> rv.getAdapter() != null);
        // Tapping the visitor's row opens the check-in and check-out screen again.
        tap(row(rv, R.id.homeListUserName, "Meera Iyer").findViewById(R.id.main));
        assertEquals(VisitorCheckInCheckOutActivity.class.getName(), waitForStarted(home).getComponent().getClassName());
    }

    @Test
    public void screensDestroyedWhileRequestsRunCloseSpinnerAndShowNoDialog() throws Exception {
        // Built without extras, because only the submit while destroyed is tested.
        ActivityController<VisitorAddNewActivity> add = Robolectric.buildActivity(VisitorAddNewActivity.class).setup();
        type(add.get(), R.id.edtName, "Courier");
        pick(add.get(), R.id.relLayoutAdd, "Society Office");
        Intent visitor = saved(VisitorOTPVerification.class);
        ActivityController<VisitorOTPVerification> otp = Robolectric.buildActivity(VisitorOTPVerification.class, visitor).setup();
        ActivityController<VisitorCheckInCheckOutActivity> checkIn = Robolectric.buildActivity(VisitorCheckInCheckOutActivity.class, visitor).setup();
        destroyWhileLoading(add, () -> tap(add.get().findViewById(R.id.relLayoutSubmit)));
        type(otp.get(), R.id.edtOTPVisitor, "000000");
        destroyWhileLoading(otp, () -> tap(otp.get().findViewById(R.id.btnVerifyVisitor)));
        destroyWhileLoading(checkIn, () -> pickDateTime(checkIn.get(), R.id.txtVisitorDateTime, null, 0, 0));
        // Built but not set up, so the unit load starts inside destroyWhileLoading.
        ActivityController<WhomToMeetListActivity> picker = Robolectric.buildActivity(WhomToMeetListActivity.class);
        server.stop(); // the units fail to load
        destroyWhileLoading(picker, picker::setup);
    }
}
