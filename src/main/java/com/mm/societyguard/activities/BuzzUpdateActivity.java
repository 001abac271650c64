/*
 * Lets the user edit an existing buzz taken from the launching intent and send the edited version
 * to the server. onCreate wires the views and fills them from the stored BuzzModel. The type
 * buttons, the notify switch and the unit picker then update this class's fields and the
 * SelectedUnits singleton, whose pending list is a working copy and whose selected list is what
 * gets saved. hasChanges compares the screen with the stored buzz to decide whether submit sends
 * anything and whether leaving needs a discard prompt. The request runs on AddBuzzTask, and one
 * shared dialog listener finishes the screen according to the discardPending and finishAfterSave
 * flags.
 */
package com.mm.societyguard.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.societyguard.R;
import com.mm.societyguard.adapters.WhomToMeetAdapter;
import com.mm.societyguard.data.SelectedUnits;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.utilities.DateUtils;
import com.mm.societyguard.utilities.MessageDialog;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.web_services.services.BuzzServices;

import gk.csinterface.snb.BuzzList;
import gk.csinterface.snb.BuzzModel;
import gk.csinterface.snb.BuzzTypeEnum;
import gk.csinterface.snb.Unit;

import java.util.ArrayList;

public class BuzzUpdateActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View actionBarView;
    private RelativeLayout addLayout;
    private RelativeLayout backArrowLayout;
    private RelativeLayout mainLayout;
    private RelativeLayout submitLayout;
    private TextView titleHeaderText;
    private TextView titleAddText;

    private RelativeLayout selectUnitLayout;
    private LinearLayout schoolBusVanButton;
    private LinearLayout taxiAutoButton;
    private LinearLayout otherButton;
    private ImageView schoolBusVanImage;
    private ImageView taxiAutoImage;
    private ImageView otherImage;
    private EditText nameEdit;
    private EditText descriptionEdit;
    private TextView hintWhomToMeetText;
    private TextView whomToMeetText;
    private RecyclerView unitRecyclerView;
    private SwitchCompat notifySwitch;

    private MessageDialog.ButtonClickListener dialogListener;
    private MessageDialog messageDialog;
    /**
     * Time of the last accepted tap, shared by onClick, clickToOpenList and the dialog listener,
     * so a tap on any of them within 500 ms of an accepted tap on another is also ignored.
     */
    private long lastClickTime = 0;

    private ProgressDialog progressDialog = null;

    /**
     * These three flags mirror buzzType. At most one is true at a time, and the type buttons read
     * them to decide whether a tap selects or deselects.
     */
    private boolean schoolBusVanSelected = false;
    private boolean autoTaxiSelected = false;
    private boolean otherSelected = false;
    /**
     * Set just before the discard prompt is shown, so the dialog listener can tell that prompt
     * apart from the single-button result dialogs.
     */
    private boolean discardPending = false;
    /**
     * Set once a save succeeds, so that the OK on the success dialog closes the screen.
     */
    private boolean finishAfterSave = false;
    /**
     * Value sent as the notify-management flag. It is flipped in onCheckedChanged rather than read
     * from the switch.
     */
    private boolean notifyManagement = false;
    /**
     * When true, the next onCheckedChanged callback only clears this flag and leaves
     * notifyManagement alone. It absorbs the callback caused by populateFields calling
     * setChecked(true).
     */
    private boolean skipNotifyToggle = false;
    /**
     * Current type choice, written only by setBuzzTypeSelection. NONE blocks submission in
     * submitBuzz.
     */
    private BuzzTypeEnum buzzType = BuzzTypeEnum.NONE;

    /**
     * Buzz being edited, read from the intent extras. It stays null when no extras were passed or
     * the extra is missing.
     */
    private BuzzModel existingBuzz = null;

    /**
     * Sends the edited buzz on a background thread and shows the server's result code on the UI
     * thread.
     */
    private class AddBuzzTask extends AsyncTask<BuzzModel, String, BuzzList> {

        private BuzzModel buzzModel;
        /**
         * The model is passed in here, and execute() is called with no arguments, so the varargs
         * params in doInBackground are empty and ignored.
         */
        public AddBuzzTask(BuzzModel buzzModel){
            this.buzzModel = buzzModel;
        }

        @Override
        protected BuzzList doInBackground(BuzzModel... params) {
            return addBuzzInBackground(params);
        }

        private BuzzList addBuzzInBackground(BuzzModel... params){

            BuzzServices services = new BuzzServices();
            return services.addBuzzer(buzzModel);
        }

        @Override
        protected void onPostExecute(BuzzList buzzList) {
            handleResult(buzzList);
        }

        private void handleResult(BuzzList buzzList){
            // onPostExecute runs on the UI thread, so the dialogs and the SelectedUnits changes
            // below happen there.
            super.onPostExecute(buzzList);

            if(progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // Result 0 shows a failure dialog and keeps the screen open for another try. Results 1
            // and 2 both count as success and differ only in their message. Any other code
            // dismisses the spinner and shows nothing.
            switch (buzzList.getResult()){
                case 0:
                    showMessageDialog(getResources().getString(R.string.header_user_request_failed),
                            getResources().getString(R.string.error_message_for_user_request_failed),"",
                            getResources().getString(R.string.lbl_OK));
                    break;
                case 1:
                    // The shared unit lists are cleared as soon as the save succeeds, so no later
                    // screen inherits this selection.
                    SelectedUnits.getInstance().clear();
                    finishAfterSave = true;
                    showMessageDialog(getResources().getString(R.string.header_user_request_success),
                            getResources().getString(R.string.success_message_save_and_buzz),"",
                            getResources().getString(R.string.lbl_OK));
                    break;
                case 2:
                    SelectedUnits.getInstance().clear();
                    finishAfterSave = true;
                    showMessageDialog(getResources().getString(R.string.header_user_request_success),
                            getResources().getString(R.string.success_message_update_buzz),"",
                            getResources().getString(R.string.lbl_OK));
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner has no title and cannot be cancelled. It stays up until handleResult or
            // onDestroy dismisses it.
            showProgress(false);
        }
    }

    /**
     * A null or empty list hides the grid and the label and shows the hint instead. A non-empty
     * list gets a fresh adapter each call, laid out in the three-column grid that findViews sets
     * up.
     */
    private void showUnits(ArrayList<Unit> unitArrayList) {
        if (unitArrayList != null && unitArrayList.size() > 0) {
            whomToMeetText.setVisibility(View.VISIBLE);
            hintWhomToMeetText.setVisibility(View.GONE);
            unitRecyclerView.setVisibility(View.VISIBLE);
            WhomToMeetAdapter whomToMeetAdapter = new WhomToMeetAdapter(this, unitArrayList);
            unitRecyclerView.setAdapter(whomToMeetAdapter);

        } else {
            unitRecyclerView.setVisibility(View.GONE);
            whomToMeetText.setVisibility(View.GONE);
            hintWhomToMeetText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fresh dialog each call; it cannot be cancelled, so only handleResult() and
     * onDestroy() dismiss it.
     */
    private void showProgress(boolean showTitle) {

        progressDialog = new ProgressDialog(this);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        if (showTitle) {
            progressDialog.setTitle(getResources().getString(R.string.progress_title_please_wait));
        }
        progressDialog.setMessage(getResources().getString(R.string.progress_message_loading));
        progressDialog.show();
    }

    /**
     * Exactly one true argument fills that icon and whitens the other two. Any other combination,
     * such as all false or two true, whitens all three and resets buzzType to NONE. For example,
     * (false, true, false) gives AUTO_AND_TAXI.
     */
    private void setBuzzTypeSelection(boolean schoolBus, boolean auto, boolean other) {
        if (schoolBus && !auto && !other) {
            schoolBusVanImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_bus_van_fill));
            taxiAutoImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_auto_taxi_white));
            otherImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_other_white));
            buzzType = BuzzTypeEnum.SCHOOL_BUS_AND_VAN;
        } else if (!schoolBus && auto && !other) {
            schoolBusVanImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_bus_van_white));
            taxiAutoImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_auto_taxi_fill));
            otherImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_other_white));
            buzzType = BuzzTypeEnum.AUTO_AND_TAXI;
        } else if (!schoolBus && !auto && other) {
            schoolBusVanImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_bus_van_white));
            taxiAutoImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_auto_taxi_white));
            otherImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_other_fill));
            buzzType = BuzzTypeEnum.OTHER;
        } else {
            schoolBusVanImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_bus_van_white));
            taxiAutoImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_auto_taxi_white));
            otherImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_other_white));
            buzzType = BuzzTypeEnum.NONE;
        }
    }

    private void setupActionBar() {
        // The keyboard stays hidden when the screen opens, and the window resizes rather than pans
        // when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        actionBarView = getLayoutInflater().inflate(R.layout.action_bar_layout, null);
        getSupportActionBar().setCustomView(actionBarView);
        // DISPLAY_SHOW_CUSTOM makes the inflated layout replace the default title. The zero
        // content insets let that layout reach the toolbar's edges.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setElevation(0);
        ((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);

        backArrowLayout = (RelativeLayout) actionBarView.findViewById(R.id.imgBackArrowBtn);
        backArrowLayout.setOnClickListener(this);

        titleHeaderText = (TextView) actionBarView.findViewById(R.id.txtTitleHeader);
        titleHeaderText.setText("Update Buzz");

        addLayout = (RelativeLayout) actionBarView.findViewById(R.id.relLayoutAdd);
        // The shared action-bar layout has an add button that this screen does not use, so it is
        // hidden.
        addLayout.setVisibility(View.GONE);

        titleAddText = (TextView) actionBarView.findViewById(R.id.txtTitleAdd);
    }

    private void readIntentData() {
        // finish() does not end onCreate. Without extras the remaining setup still runs, and
        // populateFields takes its null branch.
        if (getIntent().getExtras() != null) {
            existingBuzz = (BuzzModel) getIntent().getExtras().get("buzzIntentObject");
        } else {
            finish();
        }
    }

    private void findViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.relLayAddBuzzMain);
        submitLayout = (RelativeLayout) findViewById(R.id.relLayoutBuzzAddSubmit);

        selectUnitLayout = (RelativeLayout) findViewById(R.id.relLayoutSelectUnit);
        schoolBusVanButton = (LinearLayout) findViewById(R.id.btnTypeSchoolBusVan);
        taxiAutoButton = (LinearLayout) findViewById(R.id.btnTypeTaxiAuto);
        otherButton = (LinearLayout) findViewById(R.id.btnTypeOther);

        schoolBusVanImage = (ImageView) findViewById(R.id.imageViewSchoolBusVan);
        taxiAutoImage = (ImageView) findViewById(R.id.imageViewTaxiAuto);
        otherImage = (ImageView) findViewById(R.id.imageViewOther);

        nameEdit = (EditText) findViewById(R.id.edtBuzzName);
        descriptionEdit = (EditText) findViewById(R.id.edtBuzzDescription);
        hintWhomToMeetText = (TextView) findViewById(R.id.txtHintWhomToMeet);
        whomToMeetText = (TextView) findViewById(R.id.inputWhomToMeet);
        unitRecyclerView = (RecyclerView) findViewById(R.id.listViewBuzzUnit);
        // Three columns are used for the chosen units, matching the grid that showUnits fills.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        unitRecyclerView.setLayoutManager(layoutManager);
        notifySwitch = (SwitchCompat) findViewById(R.id.switchCompatBuzz);
    }

    private void setClickListeners() {
        submitLayout.setOnClickListener(this);
        schoolBusVanButton.setOnClickListener(this);
        taxiAutoButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        // The switch listener is registered before populateFields runs, so populateFields'
        // setChecked call can fire onCheckedChanged. This is why skipNotifyToggle exists.
        notifySwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Copies the stored buzz into the fields and the flags that hasChanges later compares against.
     * It also seeds both shared unit lists with the stored units. With no stored buzz it hides the
     * form and shows a failure dialog instead.
     */
    private void populateFields() {
        if (existingBuzz != null) {
            mainLayout.setVisibility(View.VISIBLE);

            if (existingBuzz.getBuzzName() != null
                    && !existingBuzz.getBuzzName().isEmpty()) {
                // The text is trimmed on display. hasChanges compares the stored value with the
                // trimmed field text.
                nameEdit.setText(existingBuzz.getBuzzName().trim());
            }
            if (existingBuzz.getBuzzDescription() != null
                    && !existingBuzz.getBuzzDescription().isEmpty()) {
                descriptionEdit.setText(existingBuzz.getBuzzDescription().trim());
            }
            // The type flags are set next to the icons, so a first tap on the highlighted button
            // deselects it instead of selecting it again.
            if (existingBuzz.getBuzzTypeEnum() == BuzzTypeEnum.SCHOOL_BUS_AND_VAN) {
                setBuzzTypeSelection(true, false, false);
                schoolBusVanSelected = true;
                autoTaxiSelected = false;
                otherSelected = false;
            } else if (existingBuzz.getBuzzTypeEnum() == BuzzTypeEnum.AUTO_AND_TAXI) {
                setBuzzTypeSelection(false, true, false);
                schoolBusVanSelected = false;
                autoTaxiSelected = true;
                otherSelected = false;
            } else if (existingBuzz.getBuzzTypeEnum() == BuzzTypeEnum.OTHER) {
                setBuzzTypeSelection(false, false, true);
                schoolBusVanSelected = false;
                autoTaxiSelected = false;
                otherSelected = true;
            } else {
                setBuzzTypeSelection(false, false, false);
                schoolBusVanSelected = false;
                autoTaxiSelected = false;
                otherSelected = false;
            }
            if (existingBuzz.getUnitArrayList() != null
                    && existingBuzz.getUnitArrayList().size() > 0) {
                // Every stored unit is marked selected before it is copied into both lists.
                for (int index = 0; index < existingBuzz.getUnitArrayList().size(); index++) {
                    existingBuzz.getUnitArrayList().get(index).setSelected(true);
                }
                // Both lists end up holding the same stored units. The picker starts from pending,
                // and hasChanges compares against selected. If the buzz has no units, neither list
                // is touched and showUnits is not called.
                if (SelectedUnits.getInstance().getPendingUnits() != null) {
                    (SelectedUnits.getInstance().getPendingUnits()).clear();
                }
                if (SelectedUnits.getInstance().getSelectedUnits() != null) {
                    (SelectedUnits.getInstance().getSelectedUnits()).clear();
                }
                (SelectedUnits.getInstance().getPendingUnits()).addAll(existingBuzz.getUnitArrayList());
                (SelectedUnits.getInstance().getSelectedUnits()).addAll(existingBuzz.getUnitArrayList());
                showUnits(existingBuzz.getUnitArrayList());
            }
            // Both branches set notifyManagement directly. In the true branch, skipNotifyToggle
            // swallows the callback from setChecked(true), so it cannot flip notifyManagement back
            // to false.
            if (existingBuzz.isNotifyManagement()) {
                skipNotifyToggle = true;
                notifyManagement = true;
                notifySwitch.setChecked(true);
            } else {
                skipNotifyToggle = false;
                notifyManagement = false;
                notifySwitch.setChecked(false);
            }
        } else {
            mainLayout.setVisibility(View.GONE);
            showMessageDialog(getResources().getString(R.string.header_user_request_failed),
                    getResources().getString(R.string.error_message_for_user_request_failed),"",
                    getResources().getString(R.string.lbl_OK));
        }
    }

    private void showNoInternetSnackbar() {
        Snackbar snackbar = Snackbar
                .make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        // The support library's own text view id is used to reach the snackbar's label and force
        // white text.
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    private void clearFieldFocus() {
        nameEdit.clearFocus();
        descriptionEdit.clearFocus();
    }

    private void createDialogListener() {
        // One listener serves every dialog on this screen, and the flags decide what a button
        // does. For the discard prompt the No slot carries the discard label, so txtNo clears the
        // shared lists and closes, while txtYes only closes the dialog. For result dialogs the OK
        // label sits in the Yes slot, so txtYes closes the screen only after a successful save.
        dialogListener = new MessageDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                switch (view.getId()) {
                    case R.id.txtYes:
                        messageDialog.dismiss();
                        if (discardPending) {
                            discardPending = false;
                        }
                        if (finishAfterSave) {
                            finishAfterSave = false;
                            SelectedUnits.getInstance().clear();
                            finish();
                        }
                        break;
                    case R.id.txtNo:
                        messageDialog.dismiss();
                        if (discardPending) {
                            discardPending = false;
                            SelectedUnits.getInstance().clear();
                            finish();
                        }
                        // Reset on No so that a stale success flag does not carry over to a later
                        // dialog.
                        finishAfterSave = false;
                        break;
                }
            }
        };
    }

    /**
     * Checks fields in order and stops at the first difference; a null name or description on the
     * stored buzz is never treated as changed, and without a stored buzz nothing has changed.
     */
    private boolean hasChanges() {
        // Example: stored units {A, B} and selected units {B, A} give equal sizes and two matches,
        // so there is no change. Selected units {A, C} give one match out of two, so there is a
        // change.
        boolean result = false;

        if (existingBuzz == null) {
            return result;
        }

        if (existingBuzz.getBuzzName() != null
                && !(existingBuzz.getBuzzName()).equals(nameEdit.getText().toString().trim())) {
            result = true;
        } else if (existingBuzz.getBuzzDescription() != null
                && !(existingBuzz.getBuzzDescription()).equals(descriptionEdit.getText().toString().trim())) {
            result = true;
        } else if (existingBuzz.getBuzzTypeEnum() != buzzType) {
            result = true;
        } else if (existingBuzz.isNotifyManagement() != notifyManagement) {
            result = true;
        } else if (SelectedUnits.getInstance().getSelectedUnits() != null && existingBuzz.getUnitArrayList() != null) {
            if (existingBuzz.getUnitArrayList().size() != SelectedUnits.getInstance().getSelectedUnits().size()) {
                result = true;
            } else {
                // Counts every pair with the same unit id and whom-to-meet value. Order does not
                // matter, and the buzz counts as unchanged only when the count equals the stored
                // list's size.
                int sameCount = 0;
                for (int unitIndex = 0; unitIndex < existingBuzz.getUnitArrayList().size(); unitIndex++) {
                    for (int selectedIndex = 0; selectedIndex < SelectedUnits.getInstance().getSelectedUnits().size(); selectedIndex++) {
                        if ((existingBuzz.getUnitArrayList().get(unitIndex).getUnitID() == (SelectedUnits.getInstance().getSelectedUnits().get(selectedIndex)).getUnitID())
                                && (existingBuzz.getUnitArrayList().get(unitIndex).getWhomToMeet() == (SelectedUnits.getInstance().getSelectedUnits().get(selectedIndex).getWhomToMeet()))) {
                            ++sameCount;
                        }
                    }
                }
                if ((existingBuzz.getUnitArrayList() != null)
                        && (existingBuzz.getUnitArrayList().size() != sameCount)) {
                    result = true;
                }
            }
        }
        return result;
    }

    private void submitBuzz() {
        // Checks are made in this order: type, then name, then units. Only the first failure is
        // reported.
        if (buzzType == BuzzTypeEnum.NONE) {
            showMessageDialog(getResources().getString(R.string.header_error),
                    getResources().getString(R.string.error_message_please_select_buzz_type),"",
                    getResources().getString(R.string.lbl_OK));
        } else if ((nameEdit.getText() != null)
                && (nameEdit.getText().toString().trim().length() == 0)) {
            nameEdit.requestFocus();
            showMessageDialog(getResources().getString(R.string.header_error),
                    getResources().getString(R.string.error_message_please_enter_name),"",
                    getResources().getString(R.string.lbl_OK));
        } else if (SelectedUnits.getInstance().getSelectedUnits().size() == 0) {
            showMessageDialog(getResources().getString(R.string.header_error),
                    getResources().getString(R.string.error_message_please_select_whom_to_meet_from_list),"",
                    getResources().getString(R.string.lbl_OK));
        } else {
            // A new model is built instead of editing existingBuzz, carrying over its ids and
            // one-time flag. The user and society ids come from preferences, and 0 is used when
            // they are absent.
            BuzzModel buzzModel = new BuzzModel();
            buzzModel.setId(existingBuzz.getId());
            buzzModel.setBuzzId(existingBuzz.getBuzzId());
            buzzModel.setUserId(AppPreferences.getLong(this, AppPreferences.PreferenceKey.USER_ID, 0L));
            buzzModel.setSocietyId(AppPreferences.getLong(this, AppPreferences.PreferenceKey.SOCIETY_ID, 0L));
            buzzModel.setBuzzName(nameEdit.getText().toString().trim());
            buzzModel.setBuzzDescription(descriptionEdit.getText().toString().trim());
            buzzModel.setBuzzTypeEnum(buzzType);
            // The selected list itself is handed over. handleResult clears this same singleton
            // list once the save succeeds.
            buzzModel.setUnitArrayList(SelectedUnits.getInstance().getSelectedUnits());
            // The buzz date and time are set to the moment of submission, not kept from the stored
            // buzz.
            buzzModel.setBuzzDate(DateUtils.getCurrentDate());
            buzzModel.setBuzzTime(DateUtils.getCurrentTime());
            buzzModel.setNotifyManagement(notifyManagement);
            buzzModel.setOneTimeBuzz(existingBuzz.isOneTimeBuzz());
            new AddBuzzTask(buzzModel).execute();
        }
    }

    /**
     * @param headerText       : header to be shown
     * @param descriptionText1 : first description line
     * @param descriptionText2 : second description line
     * @param okButtonText     : text of the single button
     */

    public void showMessageDialog(String headerText,
                                  String descriptionText1,
                                  String descriptionText2,
                                  String okButtonText) {
        // A screen destroyed while a request ran (rotated or closed) has no window for a dialog.
        if (isDestroyed()) {
            return;
        }
        // okButtonText goes in the argument slot that showMessageDialogWithCancel uses for the Yes
        // text, and the No text is empty, so the dialog listener's txtYes branch handles it.
        messageDialog = new MessageDialog(BuzzUpdateActivity.this,
                dialogListener,
                headerText,
                descriptionText1,
                descriptionText2,
                "",
                okButtonText,
                false,
                true);
        messageDialog.show();
        // These are set after show(). Together they mean the dialog can close only through its
        // buttons.
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setCancelable(false);
    }

    /**
     * @param headerText       : header to be shown
     * @param descriptionText1 : first description line
     * @param descriptionText2 : second description line
     * @param noButtonText     : No button text
     * @param yesButtonText    : Yes button text
     */

    public void showMessageDialogWithCancel(String headerText,
                                            String descriptionText1,
                                            String descriptionText2,
                                            String noButtonText,
                                            String yesButtonText) {
        // Unlike showMessageDialog, this has no isDestroyed check. It is only called from back
        // navigation, while the screen is alive.
        messageDialog = new MessageDialog(BuzzUpdateActivity.this,
                dialogListener,
                headerText,
                descriptionText1,
                descriptionText2,
                noButtonText,
                yesButtonText,
                true,
                true);
        messageDialog.show();
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setCancelable(false);

    }

    /**
     * Called from the grid's touch listener on finger-up. It is debounced by the same 500 ms
     * window as the buttons.
     */
    public void clickToOpenList(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // Focus is dropped so that no text field keeps the cursor while the picker is open.
        clearFieldFocus();

        Intent intent = new Intent(BuzzUpdateActivity.this, WhomToMeetListActivity.class);
        // Request code 11 is the one onActivityResult checks for.
        startActivityForResult(intent, 11);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only RESULT_OK with a non-empty pending list replaces the selected units. In every
            // other case the selected units stay as they were and pending is reset to match them.
            // For example, cancelling the picker after removing a unit from pending restores that
            // unit.
            if (requestCode == 11 && resultCode == Activity.RESULT_OK) {

                if (SelectedUnits.getInstance().getPendingUnits().size() > 0) {
                    if (SelectedUnits.getInstance().getSelectedUnits() != null) {
                        (SelectedUnits.getInstance().getSelectedUnits()).clear();
                    }
                    (SelectedUnits.getInstance().getSelectedUnits()).addAll(SelectedUnits.getInstance().getPendingUnits());
                    showUnits(SelectedUnits.getInstance().getSelectedUnits());
                } else {

                    showUnits(SelectedUnits.getInstance().getSelectedUnits());
                    if ((SelectedUnits.getInstance().getPendingUnits()) != null) {
                        (SelectedUnits.getInstance().getPendingUnits()).clear();
                    }
                    (SelectedUnits.getInstance().getPendingUnits()).addAll(SelectedUnits.getInstance().getSelectedUnits());
                }
            } else {

                if ((SelectedUnits.getInstance().getPendingUnits()) != null) {
                    (SelectedUnits.getInstance().getPendingUnits()).clear();
                }
                (SelectedUnits.getInstance().getPendingUnits()).addAll(SelectedUnits.getInstance().getSelectedUnits());
                showUnits(SelectedUnits.getInstance().getSelectedUnits());
            }
        } catch (Exception e) {
           // A failure here only logs the exception, and the unit display may then not reflect the
           // lists.
           e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The spinner's window goes with the screen; a request still running finds it dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
       // Any difference from the stored buzz triggers the discard prompt. An unchanged screen
       // clears the shared lists and closes at once.
       if (hasChanges()) {
            discardPending = true;
            showMessageDialogWithCancel(getResources().getString(R.string.header_discard_title),
                    getResources().getString(R.string.error_are_you_sure_you_want_to_discard),
                    "",
                    getResources().getString(R.string.lbl_discard),
                    getResources().getString(R.string.lbl_keep_editing));
        } else {
            SelectedUnits.getInstance().clear();
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch state in isChecked is not read. Each callback not absorbed by the skip flag
        // simply inverts notifyManagement.
        if (skipNotifyToggle) {
            skipNotifyToggle = false;
        } else if (notifyManagement) {
            notifyManagement = false;
        } else {
            notifyManagement = true;
        }
    }

    @Override
    public void onClick(View v) {
        // The same 500 ms debounce covers all four buttons and the back arrow, so a double tap on
        // a type button does not select and then deselect it.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.btnTypeSchoolBusVan:
                // Tapping the type that is already highlighted clears the choice to NONE. Tapping
                // another type moves the highlight there.
                if (schoolBusVanSelected) {
                    schoolBusVanSelected = false;
                    autoTaxiSelected = false;
                    otherSelected = false;
                    setBuzzTypeSelection(false, false, false);
                } else {
                    schoolBusVanSelected = true;
                    autoTaxiSelected = false;
                    otherSelected = false;
                    setBuzzTypeSelection(true, false, false);
                }
                break;
            case R.id.btnTypeTaxiAuto:
                if (autoTaxiSelected) {
                    schoolBusVanSelected = false;
                    autoTaxiSelected = false;
                    otherSelected = false;
                    setBuzzTypeSelection(false, false, false);
                } else {
                    schoolBusVanSelected = false;
                    autoTaxiSelected = true;
                    otherSelected = false;
                    setBuzzTypeSelection(false, true, false);
                }
                break;
            case R.id.btnTypeOther:
                if (otherSelected) {
                    schoolBusVanSelected = false;
                    autoTaxiSelected = false;
                    otherSelected = false;
                    setBuzzTypeSelection(false, false, false);
                } else {
                    schoolBusVanSelected = false;
                    autoTaxiSelected = false;
                    otherSelected = true;
                    setBuzzTypeSelection(false, false, true);
                }
                break;
            case R.id.imgBackArrowBtn:
                // This has the same discard logic as onBackPressed, so the toolbar arrow and the
                // system back key behave alike.
                if (hasChanges()) {
                    discardPending = true;
                    showMessageDialogWithCancel(getResources().getString(R.string.header_discard_title),
                            getResources().getString(R.string.error_are_you_sure_you_want_to_discard),
                            "",
                            getResources().getString(R.string.lbl_discard),
                            getResources().getString(R.string.lbl_keep_editing));
                } else {
                    SelectedUnits.getInstance().clear();
                    finish();
                }
                break;
            case R.id.relLayoutBuzzAddSubmit:
                // Without changes no request is made, and a success-styled "nothing to update"
                // dialog is shown instead. The network check happens only once there is something
                // to send.
                if (hasChanges()) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        submitBuzz();
                    } else {
                        showNoInternetSnackbar();
                    }
                } else {
                    showMessageDialog(getResources().getString(R.string.header_user_request_success),
                            getResources().getString(R.string.success_message_nothing_to_update), "",
                            getResources().getString(R.string.lbl_OK));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buzz_update);
        // The action bar is set up first because it owns the back arrow. The dialog listener is
        // created before populateFields, which may show a dialog that needs it.
        setupActionBar();
        createDialogListener();
        // readIntentData must run before populateFields, which reads existingBuzz, and findViews
        // must run before both setClickListeners and populateFields.
        readIntentData();
        findViews();
        setClickListeners();
        populateFields();

        unitRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only finger-up opens the picker and consumes the event. Down and move events
                // return false and reach the grid as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clickToOpenList(v);
                } else {
                    return false;
                }
                return true;
            }
        });
    }
}
