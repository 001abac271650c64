/*
 * Robolectric tests for the guard's flow with visitors the server already knows: search by mobile
 * number, edit details, pick units, check in and check out, and the out-only search. The @Before
 * method logs in user 1 as guard and servant, so every test starts logged in. Screens are chained
 * by taking the intent each one starts and building the next activity from it, through follow and
 * waitForStarted. Results are checked against the test server's SocietyState records and stored
 * image bytes. Some tests recreate or destroy activities while requests are running, to check that
 * attachments are kept, spinners close and no dialog appears.
 */
package com.mm.societyguard.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mm.societyguard.AppTest;
import com.mm.societyguard.R;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.preferences.AppPreferences.PreferenceKey;
import com.mm.societyguard.server.SocietyState.VisitRecord;
import com.mm.societyguard.server.SocietyState.VisitorRecord;

import gk.csinterface.snb.Visitor;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class KnownVisitorTest extends AppTest {

    @Before
    public void guard() {
        // User 1 gets mobile "9876543210" with both roles, as in the home screen tests.
        logIn(1, "9876543210", true, true);
    }

    @SuppressWarnings("unchecked")
    private static void search(Activity search, String mobile) {
        type(search, R.id.edtMobileNumber, mobile);
        tap(search.findViewById(R.id.enterMobileNumberSearch));
    }

    /** The screen the mobile search opens for this number, as a guard searching from Home's add button. */
    private Activity found(String mobile) throws Exception {
        // Built with no extras, as it is when the guard starts from Home's add button.
        Activity search = Robolectric.buildActivity(SearchMobileNumberActivity.class).setup().get();
        search(search, mobile);
        return follow(search);
    }

    private static void pickNow(Activity a) {
        Calendar now = Calendar.getInstance();
        // Passes no date and the current hour and minute, so the time picked is now.
        pickDateTime(a, R.id.txtVisitorDateTime, null, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    @Test
    public void aClonedVisitorKeepsItsIdCodesAndAttachment() {
        Visitor v = new Visitor();
        v.setVisitorId(7);
        v.setQrCode("QR-7");
        v.setVisitorAttachmentUrl("images/pass-7.png");
        Visitor copy = v.clone();
        // The copy must carry the id, QR code and attachment URL; joining them into one string
        // makes a single assertion show all three.
        assertEquals("7 QR-7 images/pass-7.png", copy.getVisitorId() + " " + copy.getQrCode() + " " + copy.getVisitorAttachmentUrl());
    }

    @Test
    public void searchOpensTheScreenForTheVisitorsState() throws Exception {
        Activity search = Robolectric.buildActivity(SearchMobileNumberActivity.class).setup().get();
        // Each number is paired with the screen its visitor's state should open.
        String[][] cases = {{"9123456781", "VisitorDetailActivity"}, {"9123456782", "VisitorDetailActivity"},
                {"9123456780", "VisitorCheckInCheckOutActivity"}};
        for (String[] c : cases) {
            search(search, c[0]);
            Intent i = waitForStarted(search);
            // Strips the package so only the simple class name is compared.
            assertEquals(c[1], i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            assertEquals(c[0], ((Visitor) i.getSerializableExtra("visitorIntentObject")).getMobileNo());
            // Detail screens opened from the search get screenCode 103; the check-in screen gets
            // none, so the default of 0 is expected.
            assertEquals(c[1].startsWith("VisitorDetail") ? 103 : 0, i.getIntExtra("screenCode", 0));
        }
    }

    @Test
    public void detailsShowAndEditBeforeEntryThenGoToCheckIn() throws Exception {
        Activity detail = found("9123456781");
        // Fields are filled from server record 102 when the screen opens.
        assertEquals("Priya Nair Pune Family visit", text(detail, R.id.edtName) + " " + text(detail, R.id.edtFrom) + " " + text(detail, R.id.edtPurpose));
        // The mobile number is locked on this screen while the purpose stays editable.
        assertFalse(detail.findViewById(R.id.edtMobileNumber).isEnabled());
        assertTrue(detail.findViewById(R.id.edtPurpose).isEnabled());
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.gridViewDetail)).getAdapter().getItemCount());
        type(detail, R.id.edtVehicleNumber, "MH12XY0002");
        type(detail, R.id.edtFrom, "Mumbai");
        type(detail, R.id.edtPurpose, "Dinner");
        // Deletes the existing photo, then takes a new photo and an attachment; snap returns the
        // files so their bytes can be compared with what the server stored.
        tap(detail.findViewById(R.id.btnDeleteVisitorImageNotVerified));
        File photo = snap(detail, R.id.btnCameraVisitorImageNotVerified);
        File attachment = snap(detail, R.id.attachmentHeaderDetail);
        tap(detail.findViewById(R.id.relLayoutWhomToMeet));
        WhomToMeetListActivity picker = (WhomToMeetListActivity) follow(detail);
        // The picker loads its units from the server, so the test waits for them before tapping
        // one.
        waitFor(() -> picker.units.size() > 0);
        tap(row((RecyclerView) picker.findViewById(R.id.recyclerViewWhomToMeet), R.id.txtUnitSelection, "A-101"));
        tap(picker.findViewById(R.id.relLayoutAdd));
        // The picker's result is handed back to the details screen by hand with receiveResult,
        // because the two activities were built separately.
        shadowOf(detail).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), null);
        tap(detail.findViewById(R.id.btnDetailSubmitVisitor));
        Intent checkIn = waitForStarted(detail);
        assertEquals(VisitorCheckInCheckOutActivity.class.getName(), checkIn.getComponent().getClassName());
        assertEquals(103, checkIn.getIntExtra("screenCode", 0));
        VisitorRecord r = server.getState().getVisitor(102);
        // The existing unit stays first and the picked unit is added after it.
        assertEquals("MH12XY0002 Mumbai Dinner B-202 A-101",
                r.vehicleNo + " " + r.visitorFrom + " " + r.purpose + " " + r.units.get(0).getUnitName() + " " + r.units.get(1).getUnitName());
        // The server keeps uploaded bytes by path: the photo under the record's image and the
        // attachment under pendingAttachment.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.getState().getImages().get(r.image));
        assertArrayEquals(Files.readAllBytes(attachment.toPath()), server.getState().getImages().get(r.pendingAttachment));
    }

    @Test
    public void detailsFromAHomeRowValidateRefuseATakenNumberAndSendTheUnverifiedToOtp() throws Exception {
        Activity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.homeListRecyclerView);
        waitFor(() -> rv.getAdapter() != null);
        tap(row(rv, R.id.homeListUserName, "Amit Verma").findViewById(R.id.main));
        Activity detail = follow(home);
        // Opened from a home row, the details screen gets screenCode 102, unlike the 103 it gets
        // from the search.
        assertEquals(102, detail.getIntent().getIntExtra("screenCode", 0));
        // Each step submits a number and expects an error dialog: empty gives "please enter", five
        // digits give "invalid", and 9123456780, which belongs to visitor 101, gives "already
        // exists"; the string names are resolved with getIdentifier.
        String[][] steps = {{"", "error_message_please_enter_mobile_number"}, {"91234", "error_message_please_enter_valid_mobile_number"},
                {"9123456780", "error_message_visitor_with_this_number_is_already_exist"}};
        for (String[] step : steps) {
            type(detail, R.id.edtMobileNumber, step[0]);
            tap(detail.findViewById(R.id.btnDetailSubmitVisitor));
            assertEquals(app.getString(app.getResources().getIdentifier(step[1], "string", app.getPackageName())),
                    waitForDialogMessage());
            tapDialogYes();
        }
        // An unused number is accepted, saved on record 103, and the visitor is sent on to OTP
        // verification.
        type(detail, R.id.edtMobileNumber, "9000000003");
        tap(detail.findViewById(R.id.btnDetailSubmitVisitor));
        Intent otp = waitForStarted(detail);
        assertEquals(VisitorOTPVerification.class.getName(), otp.getComponent().getClassName());
        assertEquals("9000000003", server.getState().getVisitor(103).mobileNo);
    }

    @Test
    public void editOnCheckInReturnsToTheDetailsWhichReloadTheVisitor() throws Exception {
        Activity search = Robolectric.buildActivity(SearchMobileNumberActivity.class).setup().get();
        search(search, "9123456781");
        Intent i = waitForStarted(search);
        // The controller is kept so the same details screen can be paused and resumed later.
        ActivityController<VisitorDetailActivity> details = Robolectric.buildActivity(VisitorDetailActivity.class, i).setup();
        tap(details.get().findViewById(R.id.btnDetailSubmitVisitor));
        Activity checkIn = follow(details.get());
        // The purpose is changed on the server after check-in opened, so only a reload can show
        // it.
        server.getState().getVisitor(102).purpose = "Parcel pickup";
        // This button on the check-in screen goes back to edit the details and finishes the
        // check-in screen.
        tap(checkIn.findViewById(R.id.relLayoutAdd));
        assertTrue(checkIn.isFinishing());
        details.pause().resume();
        // Resuming must reload the visitor; the test waits until the new purpose appears.
        waitFor(() -> text(details.get(), R.id.edtPurpose).equals("Parcel pickup"));
        // The flag reads false after the reload; the default of true makes a missing key fail.
        assertFalse(AppPreferences.getBoolean(app, PreferenceKey.FLAG_GET_VISITOR_DETAILS, true));
    }

    @Test
    public void attachmentTakenWhileTheDetailsAreRecreatedIsKept() throws Exception {
        Activity search = Robolectric.buildActivity(SearchMobileNumberActivity.class).setup().get();
        search(search, "9123456781");
        ActivityController<VisitorDetailActivity> details = Robolectric.buildActivity(VisitorDetailActivity.class, waitForStarted(search)).setup();
        // Camera and storage permissions are granted so tapping the attachment header starts the
        // camera intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(details.get().findViewById(R.id.attachmentHeaderDetail));
        // The camera intent is captured before recreate, so the result can be delivered to the new
        // instance.
        Intent camera = shadowOf(details.get()).getNextStartedActivity();
        // Recreate replaces the activity; the result must still show the attachment on the new
        // instance.
        details.recreate();
        shadowOf(details.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, details.get().findViewById(R.id.linLayoutAttachImageValue).getVisibility());
    }

    @Test
    public void visitorOutIsCheckedInAndVisitorInIsCheckedOut() throws Exception {
        // Visitor 102 is not inside, so the search opens the details screen first and submitting
        // leads to check-in.
        Activity checkIn = found("9123456781");
        tap(checkIn.findViewById(R.id.btnDetailSubmitVisitor));
        checkIn = follow(checkIn);
        // Picking the time submits the check-in.
        pickNow(checkIn);
        assertEquals(app.getString(R.string.success_message_visitor_check_in), waitForDialogMessage());
        List<VisitRecord> visits = server.getState().getVisits(102);
        // The visitor's last visit record must now be open.
        assertTrue(visits.get(visits.size() - 1).isOpen());

        // Visitor 101 is inside, so the search goes straight to the check-out screen.
        Activity checkOut = found("9123456780");
        pickNow(checkOut);
        assertEquals(app.getString(R.string.success_message_visitor_check_out), waitForDialogMessage());
        assertTrue(server.getState().getVisits(101).stream().noneMatch(VisitRecord::isOpen));
        tapDialogYes();
        // Dismissing the success dialog returns to the home screen.
        assertEquals(HomeScreenActivity.class.getName(), waitForStarted(checkOut).getComponent().getClassName());
    }

    @Test
    public void outTimeBeforeInTimeIsRefused() throws Exception {
        Activity checkOut = found("9123456780");
        VisitRecord open = server.getState().getVisits(101).stream().filter(VisitRecord::isOpen).findFirst().get();
        String[] in = open.inDate.split("-");
        // The in date is split by "-" into year, month and day; Calendar months start at 0, hence
        // the - 1. Time 00:00 on that date comes before any later in time that day.
        pickDateTime(checkOut, R.id.txtVisitorDateTime, new int[]{Integer.parseInt(in[0]), Integer.parseInt(in[1]) - 1, Integer.parseInt(in[2])}, 0, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Out time should not be before in time "));
        // The refused out time must leave the visit open.
        assertTrue(open.isOpen());
    }

    @Test
    public void aVisitorInWithoutAnInDateStillOpensTheOutPicker() throws Exception {
        // Only an id and the IN state are set, with no in date, and the picker must still open.
        Visitor in = new Visitor();
        in.setVisitorId(101);
        in.setIsInOut(Visitor.InOut.IN);
        Activity checkOut = Robolectric.buildActivity(VisitorCheckInCheckOutActivity.class,
                new Intent(app, VisitorCheckInCheckOutActivity.class).putExtra("visitorIntentObject", in)).setup().get();
        tap(checkOut.findViewById(R.id.txtVisitorDateTime));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    private Activity outSearch() throws Exception {
        // Opens Home, taps out and picks the second row, the mobile search; in out mode the skip
        // layout is hidden.
        Activity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        tap(home.findViewById(R.id.fabOutButton));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.lin2));
        Activity search = follow(home);
        assertEquals(View.INVISIBLE, search.findViewById(R.id.linLayoutSkip).getVisibility());
        return search;
    }

    @Test
    public void outFlowFindsAVisitorInsideAndChecksThemOut() throws Exception {
        Activity search = outSearch();
        search(search, "9123456780");
        Activity checkOut = follow(search);
        // A visitor found through the out search reaches check-out with screenCode 104.
        assertEquals(104, checkOut.getIntent().getIntExtra("screenCode", 0));
        pickNow(checkOut);
        assertEquals(app.getString(R.string.success_message_visitor_check_out), waitForDialogMessage());
        assertTrue(server.getState().getVisits(101).stream().noneMatch(VisitRecord::isOpen));
    }

    @Test
    public void outFlowSaysSoForANumberOfNobodyInside() throws Exception {
        Activity search = outSearch();
        // 9123456781 is a known visitor who is not inside and 9000000009 is unknown; both get the
        // same error and start no screen.
        for (String mobile : new String[]{"9123456781", "9000000009"}) {
            search(search, mobile);
            assertEquals(app.getString(R.string.error_message_invalid_visitor_contact_number_out), waitForDialogMessage());
            tapDialogYes();
            assertNull(shadowOf(search).getNextStartedActivity());
        }
    }

    @Test
    public void screensDestroyedWhileRequestsRunCloseSpinnerAndShowNoDialog() throws Exception {
        Activity search = Robolectric.buildActivity(SearchMobileNumberActivity.class).setup().get();
        search(search, "9123456781");
        ActivityController<VisitorDetailActivity> details = Robolectric.buildActivity(VisitorDetailActivity.class, waitForStarted(search)).setup();
        // An out-mode search screen is built directly with screenCode 104.
        ActivityController<SearchMobileNumberActivity> out = Robolectric.buildActivity(SearchMobileNumberActivity.class, new Intent().putExtra("screenCode", 104)).setup();
        // An unknown number is searched so a request is running while the screen is destroyed.
        destroyWhileLoading(out, () -> search(out.get(), "9000000009"));
        // With the server stopped the details save fails; destroying the screen during it must
        // close the spinner and show no dialog.
        server.stop(); // the details fail to save
        destroyWhileLoading(details, () -> tap(details.get().findViewById(R.id.btnDetailSubmitVisitor)));
    }
}
