/*
 * Tests the visitor history list, the history detail, the expected-visitor list and the image
 * viewer, each logged in as user 1, a guard and servant. Dates are worked out relative to TODAY
 * and compared in the screens' dd-MMM-yyyy text. The list helper waits for an exact row count
 * because every screen loads in the background. The pick helper opens the from or to picker,
 * checks the date it opens on, and optionally picks a new one. Other cases cover date-range
 * checks, search filtering, screens destroyed while loading, a missing visitor or network, and
 * image paths.
 */
package com.mm.societyguard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mm.societyguard.AppTest;
import com.mm.societyguard.R;
import com.mm.societyguard.utilities.MessageDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.Callable;

import gk.csinterface.snb.Visitor;
import gk.csinterface.snb.VisitorStatus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends AppTest {

    /**
     * TODAY is read once when the class loads, so every test in the class measures its ranges from
     * the same day.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Before
    public void logInAsGuard() {
        logIn(1, "9876543210", true, true);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start and resume, so the screen's first load has already been started
        // when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the list shows count rows. */
    private RecyclerView list(Activity activity, int id, final int count) throws Exception {
        final RecyclerView rv = (RecyclerView) activity.findViewById(id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter can still be null before a screen has loaded, so it is checked
                // before the count is read.
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() == count;
            }
        });
        return rv;
    }

    private static String display(LocalDate date) {
        // This matches the screens' date text: a two-digit day, the short month name in the
        // default locale, and a four-digit year.
        return date.format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.getDefault()));
    }

    private static LocalDate on(DatePickerDialog dialog) {
        DatePicker picker = dialog.getDatePicker();
        // DatePicker months start at 0 and LocalDate months at 1, hence the +1 here and the -1 in
        // pick.
        return LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
    }

    /** Taps the from or to button, checks the picker opens on the shown date and picks the date. */
    private DatePickerDialog pick(Activity history, int button, LocalDate shown, LocalDate date) {
        tap(history.findViewById(button));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker must open on the date the screen shows before anything is changed.
        assertEquals(shown, on(dialog));
        // With a null date the dialog is left open and returned, so the caller can test other
        // buttons.
        if (date != null) {
            dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
            tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        }
        return dialog;
    }

    /** The history screen as Home opens it, once its default week is listed. */
    private Activity history() throws Exception {
        // Home starts this screen with an empty intent; the default range then lists seven
        // visitors from the server's data.
        Activity history = open(VisitorHistoryListActivity.class, new Intent());
        list(history, R.id.historyListRecyclerView, 7);
        return history;
    }

    private Intent historyDetailOf(String name) throws Exception {
        Activity history = history();
        type(history, R.id.historyEdtSearch, name);
        // The search narrows the list to one row, and tapping it starts the detail screen; the
        // started intent is returned without building that screen.
        tap(row(list(history, R.id.historyListRecyclerView, 1), 0));
        return waitForStarted(history);
    }

    @Test
    public void historyShowsLastSevenDaysSearchable() throws Exception {
        Activity history = history();
        // The default range runs from seven days before today through today.
        assertEquals(display(TODAY.minusDays(7)), text(history, R.id.txtFromDateTextView));
        assertEquals(display(TODAY), text(history, R.id.txtToDateTextView));
        // The search matches names in any case ("rahul" finds "Rahul Sharma") and also matches
        // mobile numbers.
        type(history, R.id.historyEdtSearch, "rahul");
        RecyclerView rv = list(history, R.id.historyListRecyclerView, 1);
        assertEquals("Rahul Sharma", text(row(rv, 0), R.id.itemHistoryName));
        assertEquals("Amazon", text(row(rv, 0), R.id.itemHistoryFrom));
        type(history, R.id.historyEdtSearch, "9123456784");
        rv = list(history, R.id.historyListRecyclerView, 1);
        assertEquals("Sunita Pawar", text(row(rv, 0), R.id.itemHistoryName));
    }

    @Test
    public void historyDateRangeRulesAndEmptyRange() throws Exception {
        Activity history = history();
        // A from after the to, and a to before the from, are refused; the pickers open on the shown dates.
        pick(history, R.id.linFromCalenderBtn, TODAY.minusDays(7), TODAY.plusDays(1));
        assertEquals("Start date should be smaller", ShadowToast.getTextOfLatestToast());
        pick(history, R.id.linToCalenderBtn, TODAY, TODAY.minusDays(8));
        assertEquals("End date should be greater", ShadowToast.getTextOfLatestToast());
        // Refused picks leave the shown from date unchanged.
        assertEquals(display(TODAY.minusDays(7)), text(history, R.id.txtFromDateTextView));
        // Yesterday only: Sunita, Meena and Arjun came in.
        pick(history, R.id.linFromCalenderBtn, TODAY.minusDays(7), TODAY.minusDays(1));
        pick(history, R.id.linToCalenderBtn, TODAY, TODAY.minusDays(1));
        // Setting both ends to yesterday lists three visitors.
        list(history, R.id.historyListRecyclerView, 3);
        // Cancel puts the picker back on the shown date.
        DatePickerDialog from = pick(history, R.id.linFromCalenderBtn, TODAY.minusDays(1), null);
        // The change moves the picker to 1 January of last year, and Cancel must undo it.
        from.updateDate(TODAY.getYear() - 1, 0, 1);
        tap(from.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(TODAY.minusDays(1), on(from));
        // A range with no visits shows the watermark.
        pick(history, R.id.linFromCalenderBtn, TODAY.minusDays(1), TODAY.minusDays(30));
        pick(history, R.id.linToCalenderBtn, TODAY.minusDays(1), TODAY.minusDays(30));
        final View watermark = history.findViewById(R.id.relHistoryWatermark);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return watermark.getVisibility() == View.VISIBLE;
            }
        });
        // With no visits, the watermark replaces the list, which is set to GONE.
        assertEquals(View.GONE, history.findViewById(R.id.relHistoryList).getVisibility());
    }

    @Test
    public void historyDetailShowsEachVisit() throws Exception {
        Intent started = historyDetailOf("sunita");
        assertEquals(VisitorHistoryDetailActivity.class.getName(), started.getComponent().getClassName());
        Activity detail = open(VisitorHistoryDetailActivity.class, started);
        assertEquals("Sunita Pawar", text(detail, R.id.historyDetailName));
        assertEquals(app.getString(R.string.lbl_verified), text(detail, R.id.historyDetailVerificationStatus));
        // The unique ID is shown after a "Unique ID - " prefix.
        assertEquals("Unique ID - GK1005", text(detail, R.id.historyDetailUniqueId));
        assertEquals("ACTIVE", text(detail, R.id.historyDetailServantStatus));
        // Sunita has three visits, newest first.
        RecyclerView rv = list(detail, R.id.historyDetailRecyclerView, 3);
        // Newest first: today's visit is still open; yesterday's went 07:30 AM to 12:00 PM.
        assertEquals(View.INVISIBLE, row(rv, 0).findViewById(R.id.linOutLayout).getVisibility());
        // Times are shown in 12-hour form with AM or PM.
        assertEquals("07:30 AM", text(row(rv, 1), R.id.txtViewInTime));
        assertEquals("12:00 PM", text(row(rv, 1), R.id.txtViewOutTime));
        assertEquals(display(TODAY.minusDays(1)), text(row(rv, 1), R.id.txtViewInDate));
        assertEquals("Housekeeping", text(row(rv, 1), R.id.txtViewPurpose));

        Activity arjun = open(VisitorHistoryDetailActivity.class, historyDetailOf("arjun"));
        View visit = row(list(arjun, R.id.historyDetailRecyclerView, 1), 0);
        assertEquals("Plumber", text(visit, R.id.txtViewFrom));
        assertEquals("Kitchen sink repair", text(visit, R.id.txtViewPurpose));
        assertEquals(String.valueOf(VisitorStatus.APPROVED), text(visit, R.id.txtViewStatus));
        // The block for the units to meet is shown for Arjun's visit.
        assertEquals(View.VISIBLE, visit.findViewById(R.id.linWhomToMeetLayout).getVisibility());
        tap(visit.findViewById(R.id.linAttachmentLayout));
        Intent attachment = waitForStarted(arjun);
        // The attachment viewer's imagePath must be one of the paths the server has stored among
        // its images.
        assertNotNull(server.getState().getImages().get(attachment.getStringExtra("imagePath")));
    }

    @Test
    public void historyScreensClosedWhileLoadingTakeTheirSpinnersAlong() throws Exception {
        // Sunita's detail intent is taken first, through a history list of its own, and reused for
        // the detail case further down.
        Intent sunita = historyDetailOf("sunita");
        ActivityController<VisitorHistoryListActivity> list = Robolectric.buildActivity(VisitorHistoryListActivity.class).setup();
        list(list.get(), R.id.historyListRecyclerView, 7);
        // Re-picking today as the to date starts a new list load, and that load is the request the
        // screen is destroyed in the middle of.
        destroyWhileLoading(list, () -> pick(list.get(), R.id.linToCalenderBtn, TODAY, TODAY));
        ActivityController<VisitorHistoryDetailActivity> detail = Robolectric.buildActivity(VisitorHistoryDetailActivity.class, sunita);
        // The detail screen's load starts during setup, so setup itself is the step that is
        // interrupted.
        destroyWhileLoading(detail, detail::setup);
    }

    @Test
    public void historyDetailWithoutVisitorSaysSoAndCloses() throws Exception {
        // A null visitor object makes the detail screen report a failed request, and Yes then
        // closes it.
        VisitorHistoryDetailActivity detail = open(VisitorHistoryDetailActivity.class,
                new Intent().putExtra("visitorIntentObject", (java.io.Serializable) null));
        assertEquals(app.getString(R.string.error_message_for_user_request_failed), waitForDialogMessage());
        tapDialogYes();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void expectedVisitorsListedSearchableAndOpen() throws Exception {
        ExpectedVisitorListActivity expected = open(ExpectedVisitorListActivity.class, new Intent());
        // Three expected visitors are listed, and the search also matches unit names in any case
        // ("b-102").
        RecyclerView rv = list(expected, R.id.expectedListRecyclerView, 3);
        assertEquals("Neha Joshi", text(row(rv, 0), R.id.homeListUserName));
        type(expected, R.id.expectedEdtSearch, "b-102");
        rv = list(expected, R.id.expectedListRecyclerView, 1);
        assertEquals("Rohan Gupta", text(row(rv, 0), R.id.homeListUserName));
        // Only Home can delete: a long press here offers no delete dialog.
        row(rv, 0).performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A long press on this list shows no MessageDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        tap(row(rv, 0));
        Intent started = waitForStarted(expected);
        assertEquals(VisitorDetailActivity.class.getName(), started.getComponent().getClassName());
        // The tap starts VisitorDetailActivity with screenCode 102 and the tapped visitor, id 109,
        // as a Serializable extra.
        assertEquals(102, started.getIntExtra("screenCode", 0));
        assertEquals(109L, ((Visitor) started.getSerializableExtra("visitorIntentObject")).getId());
    }

    @Test
    public void listsWithoutAListTakeSearchTextAndExpectedClosesItsSpinnerOnDestroy() throws Exception {
        ActivityController<ExpectedVisitorListActivity> loading = Robolectric.buildActivity(ExpectedVisitorListActivity.class);
        // The expected list loads in setup, so setup is the step it is destroyed in the middle of.
        destroyWhileLoading(loading, loading::setup);
        // With no active network the screens start no load, their adapters stay null, and typing
        // search text must still work without one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ExpectedVisitorListActivity expected = open(ExpectedVisitorListActivity.class, new Intent());
        type(expected, R.id.expectedEdtSearch, "neha");
        assertNull(((RecyclerView) expected.findViewById(R.id.expectedListRecyclerView)).getAdapter());
        VisitorHistoryListActivity history = open(VisitorHistoryListActivity.class, new Intent());
        type(history, R.id.historyEdtSearch, "neha");
        assertNull(((RecyclerView) history.findViewById(R.id.historyListRecyclerView)).getAdapter());
    }

    @Test
    public void imageViewerShowsPhotoAndClosesWithoutPath() throws Exception {
        VisitorHistoryDetailActivity detail = open(VisitorHistoryDetailActivity.class, historyDetailOf("rahul"));
        tap(detail.findViewById(R.id.historyDetailUserImageView));
        // Tapping the visitor's photo starts ImageAndWebViewActivity with the photo's path.
        Intent photo = waitForStarted(detail);
        assertEquals(ImageAndWebViewActivity.class.getName(), photo.getComponent().getClassName());
        final ImageAndWebViewActivity viewer = open(ImageAndWebViewActivity.class, photo);
        // The photo loads in the background, so the test waits until the ImageView has a drawable.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) viewer.findViewById(R.id.imageView)).getDrawable() != null;
            }
        });

        // An https address on the server's host is handed to the SimpleDraweeView's controller
        // unchanged.
        String link = server.getBaseUrl().replace("http:", "https:") + "images/secure.png";
        ImageAndWebViewActivity secure = open(ImageAndWebViewActivity.class, new Intent().putExtra("imagePath", link));
        assertEquals(link, ((PipelineDraweeController) ((SimpleDraweeView) secure.findViewById(R.id.imageView))
                .getController()).getImageRequest().getSourceUri().toString());

        // An empty imagePath shows the "something went wrong" toast and closes the viewer.
        ImageAndWebViewActivity none = open(ImageAndWebViewActivity.class, new Intent().putExtra("imagePath", ""));
        assertEquals(app.getString(R.string.error_something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }
}
