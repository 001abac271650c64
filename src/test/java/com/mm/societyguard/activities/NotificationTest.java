/*
 * Tests the push-notification path and the notification screens under Robolectric. A GCM-style
 * broadcast starts IntentServiceGCM, which posts a system notification, appends the message to
 * NotificationStore and links the notification to NotificationListActivity. The list and detail
 * screens are fed by the seeded test server held in AppTest. The helpers build on each other:
 * deliver sends the broadcast and runs the captured service, push wraps it and picks out the newly
 * posted notification, openList reaches the list through the home screen's bell, and openDetail
 * taps a row. The app, server, logIn and the waiting and tapping helpers all come from AppTest.
 */
package com.mm.societyguard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mm.societyguard.AppTest;
import com.mm.societyguard.R;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.preferences.AppPreferences.PreferenceKey;
import com.mm.societyguard.server.SocietyServer;
import com.mm.societyguard.services_and_receiver.IntentServiceGCM;
import com.mm.societyguard.services_and_receiver.NotificationMessage;
import com.mm.societyguard.services_and_receiver.NotificationStore;
import com.mm.web_services.base.ServiceBase;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import gk.csinterface.snb.NotificationEnum;

public class NotificationTest extends AppTest {

    /** The GCM service delivers a push, with the app in no task of its own; gives the started service. */
    private IntentServiceGCM deliver(String key, String id, String text) {
        // The receive action plus the app's package as category lets the app's receiver match the
        // broadcast; the "key" extra is the notification kind, which ends up as a NotificationEnum
        // value in the store.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("societyGuardMessage", text).putExtra("key", key).putExtra("id", id)
                .putExtra("imageUrl", "images/seed-visitor-" + id + ".png").putExtra("text", text);
        app.sendBroadcast(gcm);
        // Idling the main looper dispatches the broadcast, so the receiver has run and started its
        // service before the next line looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The receiver is expected to start the GCM service; Robolectric only records that start,
        // so the intent is captured here.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(IntentServiceGCM.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run recorded services by itself, so the service is built from the
        // captured intent and driven through create and onStartCommand with flags 0 and start id
        // 1.
        return Robolectric.buildService(IntentServiceGCM.class, service).create().startCommand(0, 1).get();
    }

    /** Delivers a push and gives the posted notification. */
    private Notification push(String key, String id, String text) throws Exception {
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The snapshot is taken first because notifications from earlier pushes in the same test
        // are still posted; diffing against it isolates the one this push adds.
        final List<Notification> before = shadowOf(manager).getAllNotifications();
        deliver(key, id, text);
        // Polls until the count grows, so a notification posted after deliver returns is still
        // caught.
        waitFor(() -> shadowOf(manager).getAllNotifications().size() > before.size());
        List<Notification> all = shadowOf(manager).getAllNotifications();
        all.removeAll(before);
        return all.get(0);
    }

    private static String title(Notification notification) {
        // String.valueOf turns a missing title into the text "null", so a wrong notification fails
        // the assertion with a readable value rather than a NullPointerException.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushIsStoredNotifiedAndOpensList() throws Exception {
        // Running the splash screen first registers for GCM; the next assertion checks that a
        // registration id was stored before any push arrives.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitForStarted(splash);
        assertTrue(AppPreferences.get(app, PreferenceKey.GCM_ID, "").startsWith("gcm-"));

        Notification shown = push("VISITOR_ADD", "108", "A-201 expects Neha Joshi today");
        assertEquals("Expected Visitor", title(shown));
        assertEquals("A-201 expects Neha Joshi today", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        List<NotificationMessage> stored = NotificationStore.getInstance().loadNotifications(app);
        // The newest message is the last entry of the stored list.
        NotificationMessage last = stored.get(stored.size() - 1);
        assertEquals(NotificationEnum.VISITOR_ADD, last.getType());
        assertEquals("A-201 expects Neha Joshi today", last.getMessage());

        // Firing the notification's content intent must open the list screen.
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationListActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void approvedAndRejectedPushesAreTitled() throws Exception {
        assertEquals("Approved Entry", title(push("VISITOR_APPROVED", "101", "Rahul Sharma has been approved")));
        assertEquals("Rejected Entry", title(push("VISITOR_REJECTED", "104", "Karan Mehta has been rejected")));
        // Two pushes leave exactly two stored entries in delivery order, so index 1 is the second,
        // rejected one.
        assertEquals(2, NotificationStore.getInstance().loadNotifications(app).size());
        assertEquals(NotificationEnum.VISITOR_REJECTED, NotificationStore.getInstance().loadNotifications(app).get(1).getType());
    }

    @Test
    public void pushOfAnotherKindIsDroppedAndReleasesTheWakeLock() throws Exception {
        // "NONE" is not a handled kind; deliver returns the service so the test can wait until it
        // stops itself.
        final IntentServiceGCM service = deliver("NONE", "108", "A-201 expects Neha Joshi today");
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // With nothing stored the store gives null, not an empty list.
        assertNull(NotificationStore.getInstance().loadNotifications(app));
    }

    /** Opens the list from the home screen's bell and waits for its rows. */
    private NotificationListActivity openList() throws Exception {
        logIn(1, "9876543210", true, true);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // Robolectric only records the activity the bell starts, so the list is built from that
        // captured intent below.
        tap(home.findViewById(R.id.relLayoutHomeBtnNotificationBell));
        Intent started = waitForStarted(home);
        assertEquals(NotificationListActivity.class.getName(), started.getComponent().getClassName());
        final NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class, started).setup().get();
        // Rows load from the server asynchronously; waiting for either the list or the watermark
        // lets the empty-list test reuse this helper.
        waitFor(() -> list.findViewById(R.id.relNotificationList).isShown() || list.findViewById(R.id.relNotificationWatermark).isShown());
        return list;
    }

    private static View row(NotificationListActivity list, int position) {
        // Delegates to the RecyclerView overload of row inherited from AppTest.
        return row((RecyclerView) list.findViewById(R.id.notificationListRecyclerView), position);
    }

    private NotificationDetailActivity openDetail(NotificationListActivity list, int position) throws Exception {
        tap(row(list, position));
        Intent started = waitForStarted(list);
        assertEquals(NotificationDetailActivity.class.getName(), started.getComponent().getClassName());
        final NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class, started).setup().get();
        // A filled name field shows that the visitor's details have been fetched from the server.
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.edtName).length() > 0);
        return detail;
    }

    @Test
    public void listShowsRowsAndRowOpensVisitor() throws Exception {
        NotificationListActivity list = openList();
        // The seed gives this user four notifications: row 0 rejected, row 1 without a status
        // line, row 2 approved and row 3 an expected visitor.
        assertEquals(4, ((RecyclerView) list.findViewById(R.id.notificationListRecyclerView)).getAdapter().getItemCount());
        View rejected = row(list, 0);
        assertEquals("Karan Mehta has been rejected for B-101", text(rejected, R.id.txtPushMessage));
        assertEquals("Not expecting anyone today", text(rejected, R.id.txtPushComment));
        assertEquals("Rejected by Mr. Ajay Iyer (B-101)", text(rejected, R.id.txtPushStatus));
        assertFalse(row(list, 1).findViewById(R.id.txtPushStatus).isShown());
        final View approved = row(list, 2);
        assertEquals("Approved by Mrs. Kavita Sharma (A-101)", text(approved, R.id.txtPushStatus));
        // The row image loads asynchronously, so the test polls for a drawable.
        waitFor(() -> ((ImageView) approved.findViewById(R.id.notificationListImageView)).getDrawable() != null);

        NotificationDetailActivity detail = openDetail(list, 0);
        assertEquals("Karan Mehta", text(detail.getWindow().getDecorView(), R.id.edtName));
        assertEquals("9123456783", text(detail.getWindow().getDecorView(), R.id.edtMobileNumber));
        assertEquals("Sunrise Appliances", text(detail.getWindow().getDecorView(), R.id.edtFrom));
        assertEquals("Product demo", text(detail.getWindow().getDecorView(), R.id.edtPurpose));
        assertFalse(detail.findViewById(R.id.inputVehicle).isShown());
        assertFalse(detail.findViewById(R.id.inputExpectedDateTime).isShown());
        RecyclerView units = (RecyclerView) detail.findViewById(R.id.gridViewDetail);
        assertEquals(1, units.getAdapter().getItemCount());
        assertEquals("Rejected by Mr. Ajay Iyer (B-101)", text(detail.getWindow().getDecorView(), R.id.txtStatus));
        assertEquals("Not expecting anyone today", text(detail.getWindow().getDecorView(), R.id.txtRejectedComment));
    }

    @Test
    public void expectedVisitorDetailAndFailedLookup() throws Exception {
        NotificationListActivity list = openList();
        final NotificationDetailActivity detail = openDetail(list, 3);
        assertEquals("Neha Joshi", text(detail.getWindow().getDecorView(), R.id.edtName));
        assertTrue(detail.findViewById(R.id.inputExpectedDateTime).isShown());
        // Only the time part is fixed; the two spaces separate the displayed date from the time.
        assertTrue(text(detail.getWindow().getDecorView(), R.id.edtExpectedDate).endsWith("  06:30 PM"));
        assertEquals("Birthday party", text(detail.getWindow().getDecorView(), R.id.edtPurpose));

        // The visitor is no longer known to the server.
        Intent gone = new Intent(app, NotificationDetailActivity.class).putExtra("id", 999L).putExtra("userBy", "");
        NotificationDetailActivity failed = Robolectric.buildActivity(NotificationDetailActivity.class, gone).setup().get();
        assertEquals(app.getString(R.string.error_message_for_user_request_failed), waitForDialogMessage());
        tapDialogYes();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void screensDestroyedWhileLoadingCloseSpinnersAndShowNoAlert() throws Exception {
        logIn(1, "9876543210", true, true);
        Intent gone = new Intent(app, NotificationDetailActivity.class).putExtra("id", 999L).putExtra("userBy", "");
        ActivityController<NotificationListActivity> list = Robolectric.buildActivity(NotificationListActivity.class);
        // setup is passed as the step that starts loading, so the AppTest helper can destroy each
        // screen while its server call is still pending.
        destroyWhileLoading(list, list::setup);
        ActivityController<NotificationDetailActivity> detail = Robolectric.buildActivity(NotificationDetailActivity.class, gone);
        destroyWhileLoading(detail, detail::setup);
    }

    @Test
    public void emptyListShowsWatermark() throws Exception {
        // Copies the seed with an empty notifications array into a temp file.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(SocietyServer.findSeedFile().toPath()), "UTF-8")).getAsJsonObject();
        seed.add("notifications", new JsonArray());
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
        server.stop();
        // The server restarts on port 0, so it gets any free port; the system property then points
        // the app's web services at the new base URL, which must happen before openList makes its
        // first call.
        server = new SocietyServer(file, new PrintStream(System.out)).start(0);
        System.setProperty(ServiceBase.SERVER_PROPERTY, server.getBaseUrl());

        NotificationListActivity list = openList();
        assertTrue(list.findViewById(R.id.relNotificationWatermark).isShown());
        assertFalse(list.findViewById(R.id.relNotificationList).isShown());
    }
}
