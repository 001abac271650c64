/*
 * Drives the buzz screens from Home as user 1, a guard and servant, and checks both what each
 * screen shows and what the server holds afterwards. The server starts with two buzzes, ids 1 and
 * 2, so anything a test creates is stored as id 3, and an empty id 3 means nothing was saved. The
 * usual path runs openListFromHome, then openForm or openRow, then pickUnits, then a submit tap,
 * then waitForDialogMessage, then server.getState(). Each screen is built by hand from the intent
 * its caller started, because Robolectric does not launch started activities itself.
 */
package com.mm.societyguard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.mm.societyguard.AppTest;
import com.mm.societyguard.R;

import gk.csinterface.snb.BuzzModel;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class BuzzTest extends AppTest {

    /** The texts of view textId in each row of a recycler, each followed by a space. */
    private static String names(RecyclerView rv, int textId) {
        // Calling row for every position lays the nested list out tall enough that each holder
        // exists; every text gets a trailing space, so units A-101 and B-202 give "A-101 B-202 ".
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.append(text(row(rv, i), textId)).append(' ');
        }
        return out.toString();
    }

    /** Rows of the buzz list as "name|description|units", after it has (re)loaded count rows. */
    private static String rows(final BuzzMainListActivity list, final int count) throws Exception {
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.buzzListRecyclerView);
        // Loading is asynchronous, so the rows are only read once the adapter reports exactly
        // count items; after a restart, a wait for 3 holds only once the reload has replaced the
        // list of 2.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter().getItemCount() == count;
            }
        });
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            View row = row(rv, i);
            out.append(text(row, R.id.txtBuzzName)).append('|').append(text(row, R.id.txtBuzzDescription)).append('|');
            // Each buzz row carries its own recycler of units, read with the names helper.
            out.append(names((RecyclerView) row.findViewById(R.id.buzzUnitRecyclerView), R.id.txtBuzzUnitSelection)).append('\n');
        }
        return out.toString();
    }

    /** Opens the unit picker from the form, ticks the named units and taps DONE. */
    private static void pickUnits(Activity form, String... names) throws Exception {
        tap(form.findViewById(R.id.relLayoutSelectUnit));
        // The form's request intent is kept so the picker's answer can be returned against it.
        Intent pick = waitForStarted(form);
        final WhomToMeetListActivity picker = Robolectric.buildActivity(WhomToMeetListActivity.class, pick).setup().get();
        // The picker fills its units in the background, and looking a row up by name before then
        // would fail with "no row".
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return picker.units.size() > 0;
            }
        });
        RecyclerView rv = (RecyclerView) picker.findViewById(R.id.recyclerViewWhomToMeet);
        for (String name : names) {
            // A unit is ticked by tapping its row's itemMainView, not the row itself.
            tap(row(rv, R.id.txtUnitSelection, name).findViewById(R.id.itemMainView));
        }
        tap(picker.findViewById(R.id.relLayoutAdd));
        // The result is checked here, so a picker that did not answer RESULT_OK fails the test
        // before the form sees anything.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not pass results between activities it built separately, so the
        // picker's result intent is handed to the form as the answer to the pick request.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /**
     * The button decides the mode: relLayoutAdd opens "Register Buzz" and btnOneTimeBuzz opens
     * "Buzz", as the tests assert.
     */
    private static BuzzAddNewActivity openForm(BuzzMainListActivity list, int button) throws Exception {
        tap(list.findViewById(button));
        return Robolectric.buildActivity(BuzzAddNewActivity.class, waitForStarted(list)).setup().get();
    }

    /**
     * The controller is returned rather than the activity, so a test can later run the list
     * through restart and make it load again.
     */
    private ActivityController<BuzzMainListActivity> openListFromHome() throws Exception {
        logIn(1, "9876543210", true, true);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        tap(home.findViewById(R.id.bottomButtonBuzz));
        return Robolectric.buildActivity(BuzzMainListActivity.class, waitForStarted(home)).setup();
    }

    @Test
    public void listShowsRegisteredBuzzes() throws Exception {
        // The two stored buzzes are listed in id order, each with its units joined by spaces.
        BuzzMainListActivity list = openListFromHome().get();
        assertEquals("Sunrise School Bus|Pick-up at the main gate|A-101 B-202 \n"
                + "Taxi for B-102|Taxi waiting at the gate|B-102 \n", rows(list, 2));
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.buzzListRecyclerView);
        ImageView icon = (ImageView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgBuzzType);
        // The first buzz's school bus type is shown with the filled bus icon, identified by the
        // resource it came from.
        assertEquals(R.drawable.ic_buzz_bus_van_fill, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void registerBuzzSavesSendsAndLists() throws Exception {
        ActivityController<BuzzMainListActivity> controller = openListFromHome();
        BuzzMainListActivity list = controller.get();
        // The first load of two rows finishes before the form is opened.
        rows(list, 2);
        BuzzAddNewActivity form = openForm(list, R.id.relLayoutAdd);
        assertEquals("Register Buzz|SAVE AND BUZZ", text(form, R.id.txtTitleHeader) + "|" + text(form, R.id.btnEnterBuzz));
        // btnTypeOther sets the type that is stored as OTHER below.
        tap(form.findViewById(R.id.btnTypeOther));
        type(form, R.id.edtBuzzName, "Milk van");
        type(form, R.id.edtBuzzDescription, "Morning milk");
        pickUnits(form, "A-102", "B-201");
        assertEquals("A-102 B-201 ", names((RecyclerView) form.findViewById(R.id.listViewBuzzUnit), R.id.txtSelection));
        // A single tap on the switch leads to notifyManagement being true in the stored buzz.
        tap(form.findViewById(R.id.switchCompatBuzz));
        tap(form.findViewById(R.id.relLayoutBuzzAddSubmit));
        assertEquals(app.getString(R.string.success_message_save_and_buzz), waitForDialogMessage());
        BuzzModel saved = server.getState().getBuzz(3);
        // The expected values come from the form: two picked units, the switch tapped once, and
        // oneTimeBuzz false because the form was opened with relLayoutAdd.
        assertEquals("Milk van|Morning milk|OTHER|2|true|false", saved.getBuzzName() + "|" + saved.getBuzzDescription()
                + "|" + saved.getBuzzTypeEnum() + "|" + saved.getUnitArrayList().size() + "|"
                + saved.isNotifyManagement() + "|" + saved.isOneTimeBuzz());
        // Yes on the success dialog closes the form.
        tapDialogYes();
        assertTrue(form.isFinishing());

        // Taking the list through stop and restart makes it load again, and the new buzz then
        // comes first, ahead of the two stored ones.
        controller.pause().stop().restart().start().resume();
        assertTrue(rows(list, 3).startsWith("Milk van|Morning milk|A-102 B-201 \n"));
    }

    @Test
    public void registerChecksTypeThenNameThenUnits() throws Exception {
        BuzzAddNewActivity form = openForm(openListFromHome().get(), R.id.relLayoutAdd);
        // Each failure is reported in turn, and each one needs the dialog answered before the next
        // submit.
        tap(form.findViewById(R.id.relLayoutBuzzAddSubmit));
        assertEquals(app.getString(R.string.error_message_please_select_buzz_type), waitForDialogMessage());
        tapDialogYes();
        tap(form.findViewById(R.id.btnTypeSchoolBusVan));
        // A name of only spaces is refused in the same way as an empty one.
        type(form, R.id.edtBuzzName, "   ");
        tap(form.findViewById(R.id.relLayoutBuzzAddSubmit));
        assertEquals(app.getString(R.string.error_message_please_enter_name), waitForDialogMessage());
        tapDialogYes();
        type(form, R.id.edtBuzzName, "School van");
        tap(form.findViewById(R.id.relLayoutBuzzAddSubmit));
        assertEquals(app.getString(R.string.error_message_please_select_unit), waitForDialogMessage());
        tapDialogYes();
        // Failed checks keep the form open and store nothing, so id 3 stays empty.
        assertFalse(form.isFinishing());
        assertEquals(null, server.getState().getBuzz(3));
    }

    @Test
    public void oneTimeBuzzIsSentToTheUnits() throws Exception {
        BuzzAddNewActivity form = openForm(openListFromHome().get(), R.id.btnOneTimeBuzz);
        // In one-time mode both the title and the button read "Buzz".
        assertEquals("Buzz|Buzz", text(form, R.id.txtTitleHeader) + "|" + text(form, R.id.btnEnterBuzz));
        tap(form.findViewById(R.id.btnTypeTaxiAuto));
        type(form, R.id.edtBuzzName, "Taxi for A-101");
        pickUnits(form, "A-101");
        tap(form.findViewById(R.id.relLayoutBuzzAddSubmit));
        assertEquals(app.getString(R.string.success_message_buzz_send_to_selected_units), waitForDialogMessage());
        BuzzModel sent = server.getState().getBuzz(3);
        // The taxi button maps to AUTO_AND_TAXI, and the buzz is stored with oneTimeBuzz true and
        // the single picked unit.
        assertEquals("true|AUTO_AND_TAXI|A-101", sent.isOneTimeBuzz() + "|" + sent.getBuzzTypeEnum()
                + "|" + sent.getUnitArrayList().get(0).getUnitName());
        tapDialogYes();
        assertTrue(form.isFinishing());
    }

    private static BuzzUpdateActivity openRow(BuzzMainListActivity list, int position) throws Exception {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.buzzListRecyclerView);
        // Tapping a row's itemView starts the update screen for that buzz.
        tap(rv.findViewHolderForAdapterPosition(position).itemView);
        return Robolectric.buildActivity(BuzzUpdateActivity.class, waitForStarted(list)).setup().get();
    }

    @Test
    public void updateBuzzSendsChangesWithItsId() throws Exception {
        BuzzMainListActivity list = openListFromHome().get();
        rows(list, 2);
        BuzzUpdateActivity form = openRow(list, 0);
        // The update form opens filled from buzz 1: its name, its description, its type icon and
        // both of its units.
        assertEquals("Sunrise School Bus|Pick-up at the main gate", text(form, R.id.edtBuzzName) + "|"
                + text(form, R.id.edtBuzzDescription));
        ImageView icon = (ImageView) form.findViewById(R.id.imageViewSchoolBusVan);
        assertEquals(R.drawable.ic_buzz_bus_van_fill, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("A-101 B-202 ", names((RecyclerView) form.findViewById(R.id.listViewBuzzUnit), R.id.txtSelection));

        type(form, R.id.edtBuzzDescription, "Pick-up at gate 2");
        pickUnits(form, "A-102");
        // Picking units adds to the ones already there instead of replacing them, which gives
        // three.
        assertEquals("A-101 B-202 A-102 ", names((RecyclerView) form.findViewById(R.id.listViewBuzzUnit), R.id.txtSelection));
        tap(form.findViewById(R.id.relLayoutBuzzAddSubmit));
        assertEquals(app.getString(R.string.success_message_update_buzz), waitForDialogMessage());
        // The update is stored under the buzz's own id 1, and no new buzz is created.
        BuzzModel updated = server.getState().getBuzz(1);
        assertEquals("Pick-up at gate 2", updated.getBuzzDescription());
        assertEquals(3, updated.getUnitArrayList().size());
        assertEquals(null, server.getState().getBuzz(3));
        tapDialogYes();
        assertTrue(form.isFinishing());
    }

    @Test
    public void updateWithoutChangeSaysSoAndLeavingWithChangesAsksToDiscard() throws Exception {
        BuzzMainListActivity list = openListFromHome().get();
        rows(list, 2);
        BuzzUpdateActivity form = openRow(list, 1);
        // Buzz 2 opens with the switch on.
        assertTrue(((CompoundButton) form.findViewById(R.id.switchCompatBuzz)).isChecked());
        tap(form.findViewById(R.id.relLayoutBuzzAddSubmit));
        // Submitting without a change only reports "nothing to update" and leaves the form open.
        assertEquals(app.getString(R.string.success_message_nothing_to_update), waitForDialogMessage());
        tapDialogYes();
        assertFalse(form.isFinishing());

        type(form, R.id.edtBuzzName, "Taxi");
        form.onBackPressed();
        // Back after an edit asks before discarding; Yes on that question keeps the form open.
        assertEquals(app.getString(R.string.error_are_you_sure_you_want_to_discard), waitForDialogMessage());
        tapDialogYes();
        assertFalse(form.isFinishing());
        form.onBackPressed();
        waitForDialogMessage();
        // No closes the form, and the server still holds the old name, so nothing was saved.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtNo));
        assertTrue(form.isFinishing());
        assertEquals("Taxi for B-102", server.getState().getBuzz(2).getBuzzName());
    }

    @Test
    public void updateWithoutBuzzSaysSoAndBackLeaves() throws Exception {
        // A buzzId extra alone gives the form no buzz object, so it reports a failed request, and
        // Back then closes it.
        BuzzUpdateActivity form = Robolectric.buildActivity(BuzzUpdateActivity.class, new Intent().putExtra("buzzId", 2L)).setup().get();
        assertEquals(app.getString(R.string.error_message_for_user_request_failed), waitForDialogMessage());
        tapDialogYes();
        form.onBackPressed();
        assertTrue(form.isFinishing());
    }

    @Test
    public void updateDestroyedWhileSavingClosesSpinnerAndShowsNoDialog() throws Exception {
        logIn(1, "9876543210", true, true);
        ActivityController<BuzzUpdateActivity> form = Robolectric.buildActivity(BuzzUpdateActivity.class,
                new Intent().putExtra("buzzIntentObject", server.getState().getBuzz(2))).setup();
        type(form.get(), R.id.edtBuzzName, "Taxi");
        destroyWhileLoading(form, () -> tap(form.get().findViewById(R.id.relLayoutBuzzAddSubmit)));
    }
}
