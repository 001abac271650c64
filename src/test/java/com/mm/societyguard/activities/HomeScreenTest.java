/*
 * Robolectric tests that drive HomeScreenActivity against the AppTest test server and compare the
 * visitor list it shows with the server state's own list for the same filter. Most tests call
 * start, which logs in, builds and sets up the activity, and waits for the loading dialog to
 * close, so rows are read only after the list has loaded. Helpers read row names through the
 * RecyclerView adapter, set the search text, tap views, and check the class of the next started
 * intent. Dialogs are reached through ShadowDialog's latest dialog. Tests that change server state
 * before start, or between pause and resume, check what the screen loads and reloads.
 */
package com.mm.societyguard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mm.societyguard.AppTest;
import com.mm.societyguard.R;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.preferences.AppPreferences.PreferenceKey;
import com.mm.societyguard.server.SocietyState.VisitRecord;
import com.mm.societyguard.utilities.DateUtils;

import gk.csinterface.snb.Visitor;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class HomeScreenTest extends AppTest {

    /**
     * The controller is kept so tests can pause and resume the same activity; home is the instance
     * it built.
     */
    private ActivityController<HomeScreenActivity> screen;
    private HomeScreenActivity home;

    /** Opens the home screen as SplashActivity does for a stored login, and waits for the list. */
    private void start(long userId, boolean guard, boolean servant) throws Exception {
        // The mobile number follows from the id: userId 1 gives "9876543210" and userId 3 gives
        // "9876543212".
        logIn(userId, "987654321" + (userId - 1), guard, servant);
        screen = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        home = screen.get();
        waitLoaded();
    }

    private static void waitLoaded() throws Exception {
        // The list load shows a dialog, and that dialog closing is taken as the load having
        // finished; a second load after resume needs the same wait.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private View row(int position) {
        return row((RecyclerView) home.findViewById(R.id.homeListRecyclerView), position);
    }

    /**
     * Reads every adapter position in order, so comparing with serverNames checks order as well as
     * contents.
     */
    private List<String> names() {
        List<String> names = new ArrayList<String>();
        RecyclerView.Adapter adapter = ((RecyclerView) home.findViewById(R.id.homeListRecyclerView)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(text(row(i), R.id.homeListUserName));
        }
        return names;
    }

    /** The server's own list for the filter, as names. */
    private List<String> serverNames(String filter) {
        // Asks the server state for the list the screen requests, with the filter string as given
        // ("NONE" in the unfiltered tests), and maps it to names for direct list comparison.
        return server.getState().getHomeVisitorList(1, 1, filter).getVisitorList().stream()
                .map(Visitor::getVisitorName).collect(Collectors.toList());
    }

    private View rowOf(String name) {
        // The position comes from the names currently shown, so it follows any active search or
        // filter; the tap target is the row's main view.
        return row(names().indexOf(name)).findViewById(R.id.main);
    }

    /**
     * The tests read names straight after this with no wait, so the search is expected to filter
     * as soon as the text changes.
     */
    private void type(String text) {
        ((TextView) home.findViewById(R.id.homeEdtSearch)).setText(text);
    }

    private static Intent opened(Activity activity, Class<?> screen) {
        // getNextStartedActivity takes the intent off the shadow's queue, so successive calls
        // check screens in the order they were started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Intent tapOpens(int id, Class<?> screen) {
        tap(home.findViewById(id));
        return opened(home, screen);
    }

    /** Runs FingerPrintActivity with the intent the home screen gave it. */
    private static Activity fingerPrint(Intent fromHome) {
        // Building it with the intent home started lets the fingerprint screen act on the extras
        // it was given, and setup runs its lifecycle so it forwards at once.
        return Robolectric.buildActivity(FingerPrintActivity.class, fromHome).setup().get();
    }

    private static void tapOutRow(int id, Activity activity, Class<?> screen) {
        tap(ShadowDialog.getLatestDialog().findViewById(id));
        // Each out path is expected to pass screenCode 104; the default of 0 makes a missing extra
        // fail.
        assertEquals(104, opened(activity, screen).getIntExtra("screenCode", 0));
    }

    private void waitForPhoto(SimpleDraweeView photo, String path, String size) throws Exception {
        // Reads the URI that Fresco was asked to load, taken from the view's pipeline controller.
        String url = ((PipelineDraweeController) photo.getController()).getImageRequest().getSourceUri().toString();
        // The URL must go through the server's thumbor path, carry the requested size and end with
        // the stored image path; the URL is the failure message.
        assertTrue(url, url.startsWith(server.getBaseUrl() + "thumbor/") && url.contains(size) && url.endsWith(path));
        // Waiting for the drawable means the image fetch itself must succeed, not just be
        // requested.
        waitFor(() -> photo.getDrawable() != null);
    }

    @Test
    public void listShowsTodaysVisitorsWithPhotoDetailsAndStatus() throws Exception {
        start(1, true, true);
        // With no filter, the screen shows the server's list in the server's order.
        assertEquals(serverNames("NONE"), names());
        View rahul = rowOf("Rahul Sharma");
        assertEquals("9123456780", text(rahul, R.id.homeListUserMobileNumber));
        assertEquals("Amazon", text(rahul, R.id.homeListUserFrom));
        List<VisitRecord> visits = server.getState().getVisits(101);
        // The date shown is the in time of the visitor's last visit record, in 12-hour form, so a
        // row reflects the most recent visit.
        assertEquals(DateUtils.toTwelveHourTime(visits.get(visits.size() - 1).inTime), text(rahul, R.id.homeListUserDate));
        TextView status = (TextView) rahul.findViewById(R.id.homeListUserStatus);
        assertEquals("APPROVED", status.getText().toString());
        // Status text and its colour are both checked, since the colour depends on the status.
        assertEquals(app.getResources().getColor(R.color.color_approved), status.getCurrentTextColor());
        status = (TextView) rowOf("Amit Verma").findViewById(R.id.homeListUserStatus);
        assertEquals(app.getResources().getColor(R.color.color_pending), status.getCurrentTextColor());
        // Row photos are requested at 120x120 through thumbor.
        waitForPhoto((SimpleDraweeView) rahul.findViewById(R.id.homeListUserImageView),
                server.getState().getVisitor(101).image, "120x120");
    }

    @Test
    public void emptyListShowsWatermarkAndReloadsOnReturn() throws Exception {
        // Deletes visitors 101 through 112, twelve ids, through the server state before the screen
        // opens, so the first load comes back empty.
        for (long id = 101; id <= 112; id++) {
            server.getState().getVisitorDelete(1, 1, id);
        }
        start(1, true, true);
        assertEquals(View.VISIBLE, home.findViewById(R.id.relWatermark).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.relList).getVisibility());
        assertEquals(app.getString(R.string.ui_no_visitors), ((TextView) home.findViewById(R.id.homeWatermark)).getText());

        server.getState().getVisitor(101).hiddenOnDate = ""; // the guard adds a visitor and returns
        // Pausing and resuming stands for returning to the screen; the resume must request the
        // list again, which is why waitLoaded is called a second time.
        screen.pause().resume();
        waitLoaded();
        // Only visitor 101 was made visible again, so the list holds just that one row.
        assertEquals("[Rahul Sharma]", names().toString());
    }

    @Test
    public void destroyedWhileLoadingClosesSpinner() throws Exception {
        // Logs in directly instead of calling start, which would finish setup and wait for the
        // load.
        logIn(1, "9876543210", true, true);
        ActivityController<HomeScreenActivity> loading = Robolectric.buildActivity(HomeScreenActivity.class);
        // Setup is passed as the action so the activity is destroyed while its list request runs;
        // the spinner must close.
        destroyWhileLoading(loading, loading::setup);
    }

    @Test
    public void searchFiltersByNameMobileOrUnitAndClearingRestores() throws Exception {
        start(1, true, true);
        // Kept so clearing the search can be checked to bring back the same rows in the same
        // order.
        List<String> all = names();
        type("RAHUL");
        assertEquals("[Rahul Sharma]", names().toString());
        // A full mobile number filters to the single visitor who has it.
        type("9123456782");
        assertEquals("[Amit Verma]", names().toString());
        // Amit has no visit: his row, bound in Rahul's place, shows no date or time.
        assertFalse(row(0).findViewById(R.id.homeListUserDate).isShown());
        assertFalse(row(0).findViewById(R.id.homeListUserTime).isShown());
        // Lower case "b-10" matches a unit, and upper case "RAHUL" matched a name, so the search
        // ignores case across name, mobile and unit.
        type("b-10");
        assertEquals("[Karan Mehta]", names().toString());
        // Empty text restores the unfiltered list.
        type("");
        assertEquals(all, names());
    }

    @Test
    public void filterIsStoredSentAndShownOnTheSortIcon() throws Exception {
        start(1, true, true);
        View icon = home.findViewById(R.id.enterToFilterSortLayoutImageView);
        // With no filter stored, the sort icon starts as the line variant.
        assertEquals(R.drawable.ic_sort_line, shadowOf(icon.getBackground()).getCreatedFromResId());
        String[] options = {"APPROVED", "PENDING", "REJECTED", "SERVANT", "VISITOR", "NONE"};
        for (int i = 0; i < options.length; i++) {
            tap(home.findViewById(R.id.enterToFilterSortLayout));
            // List positions are one above the option index, so option i is clicked at position i
            // + 1 and position 0 is never picked.
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.filterOptionList)).performItemClick(i + 1);
            waitLoaded();
            // The chosen option is stored in preferences under FILTER_SELECTION with the same
            // text.
            assertEquals(options[i], AppPreferences.getString(app, PreferenceKey.FILTER_SELECTION, ""));
            // For PENDING (i == 1) the expected list is fixed to one name; every other option is
            // compared with the server's list for that filter, and the option is the failure
            // message.
            assertEquals(options[i], i == 1 ? "[Amit Verma]" : serverNames(options[i]).toString(), names().toString());
            // The five real filters (i < 5) show the filled icon; NONE, the last option, brings
            // back the line icon.
            assertEquals(i < 5 ? R.drawable.ic_sort_fill : R.drawable.ic_sort_line,
                    shadowOf(icon.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void tappingARowOpensTheScreenForTheVisitor() throws Exception {
        start(1, true, true);
        // Each fixture visitor's row is expected to open a different screen depending on that
        // visitor's state.
        Object[][] cases = {{"Rahul Sharma", VisitorCheckInCheckOutActivity.class}, {"Priya Nair", VisitorDetailActivity.class},
                {"Amit Verma", VisitorDetailActivity.class}, {"Sunita Pawar", UniqueIdAndQrCodeServantInActivity.class}};
        for (Object[] c : cases) {
            tap(rowOf((String) c[0]));
            Intent intent = opened(home, (Class<?>) c[1]);
            // The tapped visitor is passed on as a Serializable extra under "visitorIntentObject".
            assertEquals(c[0], ((Visitor) intent.getSerializableExtra("visitorIntentObject")).getVisitorName());
        }
    }

    @Test
    public void longPressDeletesThroughTheServerOnOkAndKeepsOnCancel() throws Exception {
        start(1, true, true);
        // Long press on the row's main view asks for confirmation before deleting.
        rowOf("Karan Mehta").performLongClick();
        assertEquals(app.getString(R.string.error_are_you_sure_you_want_to_delete), waitForDialogMessage());
        // Answering no must leave both the row and the server record in place.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtNo));
        assertTrue(names().contains("Karan Mehta"));
        assertTrue(serverNames("NONE").contains("Karan Mehta"));

        rowOf("Karan Mehta").performLongClick();
        waitForDialogMessage();
        tapDialogYes();
        // The row goes only after the server delete completes, so the test waits for it.
        waitFor(() -> !names().contains("Karan Mehta"));
        assertFalse(serverNames("NONE").contains("Karan Mehta"));
        // After deletion the screen still matches the server list, order included.
        assertEquals(serverNames("NONE"), names());
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        start(1, true, true);
        // The add visitor and unique id buttons go through FingerPrintActivity first, so that
        // screen is run with home's intent to check where it forwards; the other buttons open
        // their screens directly.
        opened(fingerPrint(tapOpens(R.id.relLayoutHomeBtnAddVisitor, FingerPrintActivity.class)), SearchMobileNumberActivity.class);
        tapOpens(R.id.relLayoutHomeBtnNotificationBell, NotificationListActivity.class);
        tapOpens(R.id.bottomButtonExpected, ExpectedVisitorListActivity.class);
        tapOpens(R.id.bottomButtonHistory, VisitorHistoryListActivity.class);
        tapOpens(R.id.bottomButtonBuzz, BuzzMainListActivity.class);
        opened(fingerPrint(tapOpens(R.id.bottomButtonUniqueId, FingerPrintActivity.class)), SearchUniqueIdAndQRScanActivity.class);
    }

    @Test
    public void buzzAndUniqueIdAreForTheirRolesOnly() throws Exception {
        // User 3 logs in with neither the guard nor the servant role.
        start(3, false, false);
        // Buzz is refused with the guard-role message and unique id with the servant-role message.
        int[][] cases = {{R.id.bottomButtonBuzz, R.string.error_message_society_role_guard},
                {R.id.bottomButtonUniqueId, R.string.error_message_society_role_servant}};
        for (int[] c : cases) {
            tap(home.findViewById(c[0]));
            assertEquals(app.getString(c[1]), waitForDialogMessage());
            tapDialogYes();
        }
        // Neither refused button may have started a screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void outOpensTheSearchesInOutModeDirectlyOrThroughFingerPrintSkip() throws Exception {
        start(1, true, true);
        // Before the fingerprint facility is set, the out button opens the choice dialog on the
        // home screen itself.
        tap(home.findViewById(R.id.fabOutButton));
        tapOutRow(R.id.lin1, home, SearchUniqueIdAndQRScanActivity.class);
        tap(home.findViewById(R.id.fabOutButton));
        tapOutRow(R.id.lin2, home, SearchMobileNumberActivity.class);

        // With the facility on, out first opens FingerPrintActivity, and its skip button shows the
        // same choice dialog there.
        AppPreferences.put(app, PreferenceKey.ACCESS_FINGERPRINT_FACILITY, true);
        Activity fingerPrint = fingerPrint(tapOpens(R.id.fabOutButton, FingerPrintActivity.class));
        tap(fingerPrint.findViewById(R.id.btnSkipFingerprint));
        tapOutRow(R.id.lin1, fingerPrint, SearchUniqueIdAndQRScanActivity.class);
        tap(fingerPrint.findViewById(R.id.btnSkipFingerprint));
        tapOutRow(R.id.lin2, fingerPrint, SearchMobileNumberActivity.class);

        // Without the facility the out code shows the dialog, and the screen waits for the pick.
        AppPreferences.put(app, PreferenceKey.ACCESS_FINGERPRINT_FACILITY, false);
        // The fingerprint screen is built directly with 400 as homeClickViewNumber, the out code.
        fingerPrint = fingerPrint(new Intent(app, FingerPrintActivity.class).putExtra("homeClickViewNumber", 400));
        assertFalse(fingerPrint.isFinishing());
        tapOutRow(R.id.lin1, fingerPrint, SearchUniqueIdAndQRScanActivity.class);
        // The screen finishes only after a choice has been picked.
        assertTrue(fingerPrint.isFinishing());
    }

    @Test
    public void drawerHeaderShowsTheLoginAndOpensPhotoAndProfile() throws Exception {
        // The server's image path for user 1 is stored in preferences as the login header's photo.
        String image = server.getState().getUser(1).imageUrl;
        AppPreferences.put(app, PreferenceKey.LOGIN_USER_NAME, "Ramesh Patil");
        AppPreferences.put(app, PreferenceKey.LOGIN_USER_EMAIL, "ramesh.patil@example.com");
        AppPreferences.put(app, PreferenceKey.LOGIN_USER_PROFILE_IMAGE, image);
        start(1, true, true);
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ramesh Patil", text(header, R.id.txtDrawerHeaderName));
        // The phone number comes from logIn, not from the preferences set above.
        assertEquals("9876543210", text(header, R.id.txtDrawerHeaderPhone));
        assertEquals("ramesh.patil@example.com", text(header, R.id.txtDrawerHeaderEmail));
        SimpleDraweeView photo = (SimpleDraweeView) header.findViewById(R.id.imgDrawerHeaderProfile);
        // The header photo is requested at 162x162.
        waitForPhoto(photo, image, "162x162");
        tap(photo);
        // Tapping the photo passes the same path under "imagePath".
        assertEquals(image, opened(home, ImageAndWebViewActivity.class).getStringExtra("imagePath"));
        tap(header.findViewById(R.id.headerProfileClick));
        opened(home, LoginUserProfileActivity.class);
    }
}
