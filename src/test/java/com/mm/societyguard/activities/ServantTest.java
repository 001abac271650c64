/*
 * Tests finding a servant by unique id or QR scan on SearchUniqueIdAndQRScanActivity and moving
 * that servant in or out on UniqueIdAndQrCodeServantInActivity, checking dialogs, toasts and the
 * visit records kept by the test server. Every test starts logged in through the @Before method.
 * searchScreen opens the search screen with a screen code (0 from Home, 104 from the out dialog),
 * and searchId types an id and taps search. openServant follows the intent the search starts, and
 * pickInOut drives the date and time pickers. lastVisit reads the server's records, and
 * moveByAnotherGuard changes server state directly to set up a conflicting move.
 */
package com.mm.societyguard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mm.societyguard.AppTest;
import com.mm.societyguard.R;
import com.mm.societyguard.server.SocietyState.VisitRecord;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.Callable;

import gk.csinterface.snb.Visitor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServantTest extends AppTest {

    @Before
    public void logInAsServantGuard() {
        logIn(1, "9876543210", true, true);
    }

    /**
     * The "screenCode" extra chooses the search mode; 0 and 104 are the only values these tests
     * use.
     */
    private SearchUniqueIdAndQRScanActivity searchScreen(int screenCode) {
        return Robolectric.buildActivity(SearchUniqueIdAndQRScanActivity.class,
                new Intent(app, SearchUniqueIdAndQRScanActivity.class).putExtra("screenCode", screenCode)).setup().get();
    }

    private void searchId(Activity search, String id) {
        ((EditText) search.findViewById(R.id.edtUniqueId)).setText(id);
        tap(search.findViewById(R.id.btnEnterUniqueIdSearch));
    }

    /** Finds the servant by unique id as from Home's unique-id button (or the out dialog: 104) and opens the servant screen. */
    private UniqueIdAndQrCodeServantInActivity openServant(String id, int screenCode) throws Exception {
        SearchUniqueIdAndQRScanActivity search = searchScreen(screenCode);
        searchId(search, id);
        Intent started = waitForStarted(search);
        assertEquals(UniqueIdAndQrCodeServantInActivity.class.getName(), started.getComponent().getClassName());
        // The servant screen is built from the captured intent so that it receives the same
        // visitor extras the search put in.
        return Robolectric.buildActivity(UniqueIdAndQrCodeServantInActivity.class, started).setup().get();
    }

    /** Taps txtInOut and picks today at hour:minute in the date and time pickers. */
    private void pickInOut(Activity screen, int hour, int minute) {
        LocalDate today = LocalDate.now();
        // One is subtracted from the month because Android's date picker counts months from zero,
        // so March is passed as 2.
        pickDateTime(screen, R.id.txtInOut, new int[]{today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth()}, hour, minute);
    }

    private VisitRecord lastVisit(long visitorId) {
        // The last record is the one the latest move touched.
        List<VisitRecord> visits = server.getState().getVisits(visitorId);
        return visits.get(visits.size() - 1);
    }

    private void moveByAnotherGuard(long visitorId, Visitor.InOut inOut) {
        Visitor move = new Visitor();
        move.setVisitorId(visitorId);
        move.setIsInOut(inOut);
        // A result of 1 means the server applied the move, so the conflict the test relies on
        // really exists.
        assertEquals(1, server.getState().visitorIn(move));
    }

    @Test
    public void uniqueIdFindsServant() throws Exception {
        SearchUniqueIdAndQRScanActivity search = searchScreen(0);
        searchId(search, "GK1005");
        Intent started = waitForStarted(search);
        assertEquals(UniqueIdAndQrCodeServantInActivity.class.getName(), started.getComponent().getClassName());
        // The found visitor travels as a Serializable extra, together with a flag marking the
        // unique-id screen as the source.
        assertEquals("Sunita Pawar", ((Visitor) started.getSerializableExtra("visitorIntentObject")).getVisitorName());
        assertTrue(started.getBooleanExtra("isFromUniqueIdScreen", false));
    }

    @Test
    public void uniqueIdRefusesEmptyUnknownAndServantNotIn() throws Exception {
        SearchUniqueIdAndQRScanActivity search = searchScreen(0);
        // An id of only spaces counts as empty and gives the please-enter dialog rather than a
        // lookup.
        searchId(search, "  ");
        assertEquals(app.getString(R.string.error_message_please_enter_unique_Id), waitForDialogMessage());
        tapDialogYes();
        searchId(search, "GK9999");
        assertEquals(app.getString(R.string.error_code_no_unique_id_found_in_database), waitForDialogMessage());
        tapDialogYes();
        // From the out dialog (104) only a servant who is in is found: GK1007 is out.
        SearchUniqueIdAndQRScanActivity outSearch = searchScreen(104);
        searchId(outSearch, "GK1007");
        assertEquals(app.getString(R.string.error_message_servant_not_exist_unique_id), waitForDialogMessage());
        // The refusal shows only a dialog; no servant screen is started.
        assertEquals(null, shadowOf(outSearch).getNextStartedActivity());
    }

    @Test
    public void qrCodeFindsServant() throws Exception {
        SearchUniqueIdAndQRScanActivity search = searchScreen(0);
        tap(search.findViewById(R.id.btnQRCodeImageView));
        // The system's permission dialog opens first.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(search).getNextStartedActivity().getAction());
        String[] asked = shadowOf(search).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        search.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(search).getNextStartedActivity();
        // After the grant the screen starts the scanner app, and receiveResult feeds a scanned
        // code back as if the scanner had returned it.
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(search).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-GK-1005"));
        Intent started = waitForStarted(search);
        assertEquals(UniqueIdAndQrCodeServantInActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(105L, ((Visitor) started.getSerializableExtra("visitorIntentObject")).getVisitorId());
    }

    @Test
    public void qrCodeEmptyScanUnknownCodeAndNoScanner() throws Exception {
        // Granting both permissions up front skips the permission request, so the first started
        // activity is the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SearchUniqueIdAndQRScanActivity search = searchScreen(104);
        tap(search.findViewById(R.id.btnQRCodeImageView));
        Intent scan = shadowOf(search).getNextStartedActivity();
        shadowOf(search).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-UNKNOWN"));
        assertEquals(app.getString(R.string.error_message_servant_not_exist_qr_code), waitForDialogMessage());
        tapDialogYes();
        // An unknown code keeps the screen open for another scan, while an empty scan result
        // closes it once its dialog is confirmed.
        assertTrue(!search.isFinishing());
        shadowOf(search).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", ""));
        assertEquals(app.getString(R.string.error_code_no_qr_code_found_in_database), waitForDialogMessage());
        tapDialogYes();
        assertTrue(search.isFinishing());

        // With activity checking on, starting an intent that no installed activity resolves
        // throws, which makes the screen report that no scanner was found.
        shadowOf(app).checkActivities(true);
        SearchUniqueIdAndQRScanActivity noScanner = searchScreen(0);
        tap(noScanner.findViewById(R.id.btnQRCodeImageView));
        assertEquals("No Scanner Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void servantIsCheckedInAndOut() throws Exception {
        final UniqueIdAndQrCodeServantInActivity screen = openServant("GK1005", 0);
        assertEquals("Sunita Pawar", text(screen, R.id.uIdVisitorDetailUserName));
        assertEquals("9123456784", text(screen, R.id.uIdVisitorDetailUserNumber));
        assertEquals("GK1005", text(screen, R.id.uIdVisitorDetailUserUniqueId));
        assertEquals(app.getString(R.string.lbl_servant_active), text(screen, R.id.uIdVisitorDetailUserStatus));
        assertEquals(app.getString(R.string.lbl_verified), text(screen, R.id.uIdVisitorDetailUserVerifyStatus));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) screen.findViewById(R.id.uIdVisitorDetailUserImage)).getDrawable() != null;
            }
        });
        // The label shows the move on offer: "out" for a servant who is in, and "in" after the
        // check-out.
        assertEquals(app.getString(R.string.lbl_out), text(screen, R.id.txtInOut));
        // 23:59 is the last minute of today, so it is never before an in time recorded earlier
        // today.
        pickInOut(screen, 23, 59);
        assertEquals(app.getString(R.string.success_message_servant_check_out), waitForDialogMessage());
        // Dates are compared in ISO form, and times on their first five characters, so any seconds
        // part is ignored.
        assertEquals(LocalDate.now().toString(), lastVisit(105).outDate);
        assertEquals("23:59", lastVisit(105).outTime.substring(0, 5));
        tapDialogYes();
        // Confirming the success dialog returns to Home and finishes the servant screen.
        assertEquals(HomeScreenActivity.class.getName(), waitForStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());

        UniqueIdAndQrCodeServantInActivity again = openServant("GK1005", 0);
        assertEquals(app.getString(R.string.lbl_in), text(again, R.id.txtInOut));
        pickInOut(again, 23, 59);
        assertEquals(app.getString(R.string.success_message_servant_check_in), waitForDialogMessage());
        // An open visit has an in time and no out time yet.
        assertTrue(lastVisit(105).isOpen());
        assertEquals(LocalDate.now().toString(), lastVisit(105).inDate);
        assertEquals("23:59", lastVisit(105).inTime.substring(0, 5));
    }

    @Test
    public void servantInWithoutAnInDateStillOpensTheOutPicker() throws Exception {
        // A servant marked in but carrying no in date must still get the date picker rather than
        // failing.
        Visitor in = new Visitor();
        in.setVisitorId(105);
        in.setIsInOut(Visitor.InOut.IN);
        Activity screen = Robolectric.buildActivity(UniqueIdAndQrCodeServantInActivity.class,
                new Intent(app, UniqueIdAndQrCodeServantInActivity.class).putExtra("visitorIntentObject", in)).setup().get();
        tap(screen.findViewById(R.id.txtInOut));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    @Test
    public void blockedServantEarlyOutAndFailedMove() throws Exception {
        UniqueIdAndQrCodeServantInActivity blocked = openServant("GK1006", 0);
        assertEquals(app.getString(R.string.lbl_servant_block), text(blocked, R.id.uIdVisitorDetailUserStatus));
        // A blocked servant gets no button to enter.
        assertEquals(View.GONE, blocked.findViewById(R.id.btnEnterIn).getVisibility());

        // Another guard lets GK1007 in while this screen shows her out: the move fails.
        UniqueIdAndQrCodeServantInActivity screen = openServant("GK1007", 0);
        // The server now has her in while the screen still shows her out, so the screen's check-in
        // is refused.
        moveByAnotherGuard(107, Visitor.InOut.IN);
        pickInOut(screen, 23, 59);
        assertEquals(app.getString(R.string.error_message_for_user_request_failed), waitForDialogMessage());
        tapDialogYes();
        // Once she is out again, the next tap tries the same move (in), not the opposite one.
        moveByAnotherGuard(107, Visitor.InOut.OUT);
        pickInOut(screen, 23, 59);
        assertEquals(app.getString(R.string.success_message_servant_check_in), waitForDialogMessage());
        assertEquals("23:59", lastVisit(107).inTime.substring(0, 5));

        UniqueIdAndQrCodeServantInActivity out = openServant("GK1007", 104);
        pickInOut(out, 0, 0);
        // Picking 00:00 falls before the 23:59 in time, so a toast quoting the in time in 12-hour
        // form appears and the visit stays open.
        assertEquals("Out time should not be before in time 11:59 PM", ShadowToast.getTextOfLatestToast());
        assertTrue(lastVisit(107).isOpen());
    }

    @Test
    public void servantScreenDestroyedWhileMovingClosesSpinnerAndShowsNoDialog() throws Exception {
        SearchUniqueIdAndQRScanActivity search = searchScreen(0);
        searchId(search, "GK1005");
        ActivityController<UniqueIdAndQrCodeServantInActivity> screen = Robolectric.buildActivity(UniqueIdAndQrCodeServantInActivity.class, waitForStarted(search)).setup();
        // The pick is the step that sends the move to the server, so the screen is destroyed while
        // that request is pending.
        destroyWhileLoading(screen, () -> pickInOut(screen.get(), 23, 59));
    }
}
