/*
 * Screen for entering a buzz: the user picks one buzz type, types a name and an optional
 * description, and picks units on a separate list screen. The user may also flip a
 * notify-management switch, and the buzz is then sent to the server on a background task. Units
 * are held in the SelectedUnits singleton: the list screen edits its pending list, and
 * onActivityResult copies that into the selected list. One shared dialog listener decides what a
 * button press means from the discardPending and finishOnDialogClose flags. onCreate must run
 * setupActionBar before findViews, which writes titleHeader, and readIntentExtras before
 * findViews, which picks titles from isFromOneTimeBuzz.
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

/**
 * Class is used to add new buzz type and units for the buzz by the buzzer.
 */
public class BuzzAddNewActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private RelativeLayout mainLayout;
    private RelativeLayout submitLayout, selectUnitLayout;
    private LinearLayout schoolBusVanButton, taxiAutoButton, otherButton;
    private ImageView schoolBusVanIcon, taxiAutoIcon, otherIcon;
    private RecyclerView unitRecyclerView;
    private SwitchCompat notifyManagementSwitch;
    private TextView enterBuzzButton, titleHeader, titleAddText, hintWhomToMeetText,
            inputWhomToMeetText;
    private EditText buzzNameEdit, buzzDescriptionEdit;
    private View actionBarView;
    private RelativeLayout addRelLayout, backArrowButton;
    private MessageDialog messageDialog;
    /**
     * Time of the last accepted tap, shared by onClick, the dialog listener and clickToOpenList,
     * so a tap on any of them blocks taps on the others for 500 ms.
     */
    private long lastClickTime = 0;
    private MessageDialog.ButtonClickListener dialogButtonListener;
    /**
     * The three type flags mirror which type button is highlighted; onClick keeps at most one of
     * them true. discardPending marks an open discard prompt and finishOnDialogClose an open
     * success dialog. notifyManagement follows the switch, and isFromOneTimeBuzz comes from the
     * intent extras.
     */
    private boolean schoolBusVanSelected = false, taxiAutoSelected = false, otherSelected = false,
            discardPending = false, finishOnDialogClose = false, notifyManagement = false,
            isFromOneTimeBuzz = false;
    /**
     * Replaced by a new dialog on every showProgress call; onPostExecute dismisses whichever one
     * this field holds last.
     */
    private ProgressDialog progressDialog = null;
    /**
     * NONE means no type is chosen; submitBuzz rejects that and hasUnsavedInput treats any other
     * value as user input.
     */
    private BuzzTypeEnum buzzType = BuzzTypeEnum.NONE;

    private void showUnits(ArrayList<Unit> unitList) {
        // A null or empty list hides the grid and shows the hint text instead, so the screen reads
        // as having no units chosen.
        if (unitList != null && unitList.size() > 0) {
            inputWhomToMeetText.setVisibility(View.VISIBLE);
            hintWhomToMeetText.setVisibility(View.GONE);
            unitRecyclerView.setVisibility(View.VISIBLE);
            // A new adapter is built on each call, so the grid always shows the list passed in
            // rather than updating an older adapter.
            unitRecyclerView.setAdapter(new WhomToMeetAdapter(this, unitList));
        } else {
            unitRecyclerView.setVisibility(View.GONE);
            inputWhomToMeetText.setVisibility(View.GONE);
            hintWhomToMeetText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method used to show the progress while sending data to server.
     *
     * @param showTitle true | false to show/hide the progress dialog title.
     */
    private void showProgress(boolean showTitle) {
        // Not cancelable, so the spinner blocks the screen until SubmitBuzzTask.onPostExecute
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        if (showTitle) {
            progressDialog.setTitle(getResources().getString(R.string.progress_title_please_wait));
        }

        progressDialog.setMessage(getResources()
                .getString(R.string.progress_message_loading));
        progressDialog.show();
    }


    /**
     * Method used to select the buzz type by changing its image accordingly.
     *
     * @param schoolBusVanSelected true if SCHOOL_BUS_AND_VAN
     *                             selected | false if not selected.
     * @param taxiAutoSelected     true if AUTO
     *                             and TAXI selected | false if not selected.
     * @param otherSelected        ture if OTHER selected | false if not selected.
     */
    private void selectBuzzType(boolean schoolBusVanSelected, boolean taxiAutoSelected,
                                boolean otherSelected) {
        // Only an input with exactly one true flag fills that type's icon and sets its enum. Any
        // other mix, such as all false or two true, whitens all three icons and resets buzzType to
        // NONE. For example, (false, true, false) gives AUTO_AND_TAXI, while (true, true, false)
        // gives NONE.
        if (schoolBusVanSelected && !taxiAutoSelected && !otherSelected) {
            schoolBusVanIcon
                    .setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_bus_van_fill));
            taxiAutoIcon
                    .setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_auto_taxi_white));
            otherIcon
                    .setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_other_white));
            buzzType = BuzzTypeEnum.SCHOOL_BUS_AND_VAN;
        } else if (!schoolBusVanSelected && taxiAutoSelected && !otherSelected) {
            schoolBusVanIcon
                    .setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_bus_van_white));
            taxiAutoIcon
                    .setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_auto_taxi_fill));
            otherIcon
                    .setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_other_white));
            buzzType = BuzzTypeEnum.AUTO_AND_TAXI;
        } else if (!schoolBusVanSelected && !taxiAutoSelected && otherSelected) {
            schoolBusVanIcon
                    .setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_bus_van_white));
            taxiAutoIcon
                    .setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_auto_taxi_white));
            otherIcon
                    .setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_other_fill));
            buzzType = BuzzTypeEnum.OTHER;
        } else {
            schoolBusVanIcon
                    .setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_bus_van_white));
            taxiAutoIcon
                    .setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_auto_taxi_white));
            otherIcon
                    .setImageDrawable(getResources().getDrawable(R.drawable.ic_buzz_other_white));
            buzzType = BuzzTypeEnum.NONE;
        }
    }

    /**
     * Method used initialize the action bar layout.
     */
    private void setupActionBar() {
        // Keeps the keyboard hidden when the screen opens, and resizes the layout when the
        // keyboard does appear so the form stays reachable.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        actionBarView = getLayoutInflater().inflate(R.layout.action_bar_layout,
                null);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setElevation(0);
        ((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);

        backArrowButton = (RelativeLayout) actionBarView
                .findViewById(R.id.imgBackArrowBtn);
        backArrowButton.setOnClickListener(this);
        titleHeader = (TextView) actionBarView.findViewById(R.id.txtTitleHeader);
        addRelLayout = (RelativeLayout) actionBarView.findViewById(R.id.relLayoutAdd);
        // The add action in the shared bar layout has no use on this screen, so it is hidden.
        addRelLayout.setVisibility(View.GONE);
        titleAddText = (TextView) actionBarView.findViewById(R.id.txtTitleAdd);
    }

    private void readIntentExtras() {
        // With no extras the screen is asked to finish, and isFromOneTimeBuzz keeps its default of
        // false for the rest of onCreate.
        if (getIntent().getExtras() != null) {
            isFromOneTimeBuzz = getIntent().getExtras().getBoolean("isFromOneTimeBuzz");
        } else {
            finish();
        }
    }

    /**
     * Method used to initialize and assign the views
     * and the adapters.
     */
    private void findViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.relLayAddBuzzMain);
        submitLayout = (RelativeLayout) findViewById(R.id.relLayoutBuzzAddSubmit);
        selectUnitLayout = (RelativeLayout) findViewById(R.id.relLayoutSelectUnit);
        schoolBusVanButton = (LinearLayout) findViewById(R.id.btnTypeSchoolBusVan);
        taxiAutoButton = (LinearLayout) findViewById(R.id.btnTypeTaxiAuto);
        otherButton = (LinearLayout) findViewById(R.id.btnTypeOther);
        schoolBusVanIcon = (ImageView) findViewById(R.id.imageViewSchoolBusVan);
        taxiAutoIcon = (ImageView) findViewById(R.id.imageViewTaxiAuto);
        otherIcon = (ImageView) findViewById(R.id.imageViewOther);
        buzzNameEdit = (EditText) findViewById(R.id.edtBuzzName);
        buzzDescriptionEdit = (EditText) findViewById(R.id.edtBuzzDescription);
        hintWhomToMeetText = (TextView) findViewById(R.id.txtHintWhomToMeet);
        inputWhomToMeetText = (TextView) findViewById(R.id.inputWhomToMeet);
        unitRecyclerView = (RecyclerView) findViewById(R.id.listViewBuzzUnit);
        // Selected units are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        unitRecyclerView.setLayoutManager(gridLayoutManager);

        notifyManagementSwitch = (SwitchCompat) findViewById(R.id.switchCompatBuzz);
        // Starts false to match the switch's unchecked state; onCheckedChanged only flips this
        // flag, so it stays correct only if both begin in step.
        notifyManagement = false;
        enterBuzzButton = (TextView) findViewById(R.id.btnEnterBuzz);

        // One-time buzzes get a plain buzz title and button, while registered buzzes read as
        // save-and-buzz; the same flag later picks the success message.
        if (isFromOneTimeBuzz) {
            titleHeader.setText(getResources().getString(R.string.lbl_buzz));
            enterBuzzButton.setText(getResources().getString(R.string.lbl_buzz));
        } else {
            titleHeader.setText(getResources().getString(R.string.lbl_register_buzz));
            enterBuzzButton.setText(getResources().getString(R.string.lbl_save_and_buzz));
        }

    }

    /**
     * Method used to attach the listeners to views.
     */
    private void setListeners() {
        submitLayout.setOnClickListener(this);
        schoolBusVanButton.setOnClickListener(this);
        taxiAutoButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        notifyManagementSwitch.setOnCheckedChangeListener(this);

    }

    /**
     * Method used to show the SnackBar at the bottom of the screen
     * when there is no internet connection.
     */
    private void showNoInternetSnackbar() {
        // Attached to mainLayout so the bar shows at the bottom of this screen's root layout.
        Snackbar noInternetSnackbar = Snackbar.make(mainLayout,
                getResources().getString(R.string.no_internet_connection),
                Snackbar.LENGTH_LONG);
        View sBarView = noInternetSnackbar.getView();
        // Uses the design library's snackbar_text id to reach the message view and force white
        // text.
        TextView textView = sBarView
                .findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        noInternetSnackbar.show();
    }

    /**
     * Method used to clear focus from EditText.
     */
    private void clearInputFocus() {
        buzzNameEdit.clearFocus();
        buzzDescriptionEdit.clearFocus();
    }

    /**
     * Listener for the button clicks on {@link com.mm.societyguard.utilities.MessageDialog}
     */
    private void createDialogListener() {
        dialogButtonListener = new MessageDialog.ButtonClickListener() {

            @Override
            public void onButtonClick(View v) {

                // Same 500 ms debounce as onClick. A press 300 ms after an accepted tap is
                // dropped, while one 600 ms after is handled and becomes the new reference time.
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                } else {
                    lastClickTime = SystemClock.elapsedRealtime();
                }

                switch (v.getId()) {
                    case R.id.txtNo:
                        messageDialog.dismiss();

                        // On a discard prompt, this button throws the input away: it clears the
                        // shared unit selection so the next screen starts empty, then finishes.
                        if (discardPending) {
                            discardPending = false;

                            SelectedUnits.getInstance().clear();
                            finish();
                        }

                        // Closing through this button also cancels any pending finish after a
                        // success dialog, leaving the screen open.
                        finishOnDialogClose = false;
                        break;

                    case R.id.txtYes:
                        messageDialog.dismiss();

                        // On a discard prompt this button only drops the flag, so the user keeps
                        // editing and the form stays as it is.
                        if (discardPending) {
                            discardPending = false;

                        }

                        // Set only after a successful submit; the selection was already cleared
                        // there, and the clear is repeated before leaving.
                        if (finishOnDialogClose) {
                            finishOnDialogClose = false;

                            SelectedUnits.getInstance().clear();
                            finish();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Method used to check if there is any input given on
     * Add New Buzz screen by the buzzer and that input not
     * submitted to the server. If return true, then not submitted
     * input is present.
     *
     * @return true if input present on screen
     * OR false if no input present.
     */
    private boolean hasUnsavedInput() {
        // Lengths here are not trimmed, so a name of only spaces counts as unsaved input, even
        // though submitBuzz would reject it as empty. Any chosen type, the switch being on, or at
        // least one selected unit also counts.
        return ((buzzNameEdit.getText() != null && buzzNameEdit.getText()
                .toString().length() > 0)
                || (buzzDescriptionEdit.getText() != null && buzzDescriptionEdit
                .getText().toString().length() > 0)
                || (buzzType != BuzzTypeEnum.NONE)
                || notifyManagement
                || (SelectedUnits.getInstance().getSelectedUnits().size() != 0));
    }

    /**
     * Method used to validate the user input and if all the data present
     * for buzz, then send that data to server and show appropriate
     * message to the user.
     */
    private void submitBuzz() {
        // Checks run in a fixed order: buzz type, then a name after trimming, then at least one
        // unit. Only the first failure is shown, and the description may be empty.
        if (buzzType == BuzzTypeEnum.NONE) {
            showMessageDialog(getResources().getString(R.string.header_error), getResources()
                    .getString(R.string.error_message_please_select_buzz_type), "", getResources()
                    .getString(R.string.lbl_OK));
        } else if (buzzNameEdit.getText() != null
                && buzzNameEdit.getText().toString().trim().length() == 0) {
            // Focus moves to the name field so the user can type as soon as the error dialog
            // closes.
            buzzNameEdit.requestFocus();
            showMessageDialog(getResources().getString(R.string.header_error), getResources()
                    .getString(R.string.error_message_please_enter_name), "", getResources()
                    .getString(R.string.lbl_OK));
        } else if (SelectedUnits.getInstance().getSelectedUnits().size() == 0) {
             showMessageDialog(getResources().getString(R.string.header_error), getResources()
                    .getString(R.string.error_message_please_select_unit), "", getResources()
                    .getString(R.string.lbl_OK));
        } else {

            BuzzModel buzzModel = new BuzzModel();
            // User and society ids fall back to 0 when the preference is missing; the request is
            // still sent with that value.
            buzzModel.setUserId(AppPreferences.getLong(this, AppPreferences.PreferenceKey.USER_ID, 0L));
            buzzModel.setSocietyId(AppPreferences.getLong(this, AppPreferences.PreferenceKey.SOCIETY_ID, 0L));
            buzzModel.setBuzzName(buzzNameEdit.getText().toString().trim());
            buzzModel.setBuzzDescription(buzzDescriptionEdit.getText().toString().trim());
            buzzModel.setBuzzTypeEnum(buzzType);
            // The model is given the singleton's selected list itself, as returned by
            // getSelectedUnits.
            buzzModel.setUnitArrayList(SelectedUnits.getInstance().getSelectedUnits());
            buzzModel.setBuzzDate(DateUtils.getCurrentDate());
            buzzModel.setBuzzTime(DateUtils.getCurrentTime());
            buzzModel.setOneTimeBuzz(isFromOneTimeBuzz);
            buzzModel.setNotifyManagement(notifyManagement);
            // The model travels through the task's constructor; execute gets no arguments, and
            // doInBackground reads the field.
            new SubmitBuzzTask(buzzModel).execute();
        }
    }


    /**
     * Method used to show the dialog when any message
     * to be displayed to the user.
     *
     * @param title    Title of the Dialog.
     * @param message1 Body of the Dialog.
     * @param message2 Note of the Dialog.
     * @param btnText  Text to be shown in button.
     */
    public void showMessageDialog(String title, String message1, String message2,
                                  String btnText) {
        // A single-button dialog that cannot be cancelled or dismissed by an outside touch. Its
        // only way out is a button, which routes through dialogButtonListener and its flags.
        messageDialog = new MessageDialog(BuzzAddNewActivity.this,
                dialogButtonListener, title, message1, message2, "",
                btnText, false, true);
        messageDialog.show();
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setCancelable(false);
    }

    /**
     * Method used to show the dialog when any message with
     * custom button text to be displayed to the user.
     *
     * @param title      Title of the Dialog.
     * @param message1   Body of the Dialog.
     * @param message2   Note of the Dialog.
     * @param cancelText Text of the additional button.
     * @param btnText    Text to be shown in button.
     */
    public void showMessageDialogWithButtons(String title, String message1,
                                             String message2, String cancelText, String btnText) {

        // Differs from showMessageDialog only in passing cancelText and true for the eighth
        // argument, and is used for the two-choice discard prompt.
        messageDialog = new MessageDialog(BuzzAddNewActivity.this,
                dialogButtonListener, title, message1, message2, cancelText,
                btnText, true, true);
        messageDialog.show();
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setCancelable(false);
    }

    public void clickToOpenList(View view) {
        // Shares the 500 ms debounce with onClick, so the touch listener on the grid cannot open
        // the list screen twice from one quick double tap.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();

            // Focus is cleared before leaving, so neither text field holds focus when this screen
            // comes back.
            clearInputFocus();

            Intent inUnitListActivity = new Intent(BuzzAddNewActivity.this,
                    WhomToMeetListActivity.class);
            // Request code 11 is what onActivityResult checks to know the unit list screen
            // returned.
            startActivityForResult(inUnitListActivity, 11);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // A RESULT_OK with a non-empty pending list commits it: the selected list is emptied
            // and refilled from pending.
            if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
                if (SelectedUnits.getInstance().getPendingUnits().size() > 0) {
                    if (SelectedUnits.getInstance().getSelectedUnits() != null) {
                        SelectedUnits.getInstance().getSelectedUnits().clear();
                    }
                    SelectedUnits.getInstance().getSelectedUnits().addAll(SelectedUnits.getInstance().getPendingUnits());

                    showUnits(SelectedUnits.getInstance().getSelectedUnits());
                } else {
                    showUnits(SelectedUnits.getInstance().getSelectedUnits());
                    if (SelectedUnits.getInstance().getPendingUnits() != null) {
                        SelectedUnits.getInstance().getPendingUnits().clear();
                    }

                    SelectedUnits.getInstance().getPendingUnits().addAll(SelectedUnits.getInstance().getSelectedUnits());
                }
            } else {
                // A cancel or any other request code drops the list screen's edits by copying
                // selected back into pending, so the next visit starts from the committed
                // selection.
                if (SelectedUnits.getInstance().getPendingUnits() != null) {
                    SelectedUnits.getInstance().getPendingUnits().clear();
                }

                SelectedUnits.getInstance().getPendingUnits().addAll(SelectedUnits.getInstance().getSelectedUnits());
                showUnits(SelectedUnits.getInstance().getSelectedUnits());
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, which leaves the unit grid in whatever state
            // it had reached.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the toolbar back arrow: unsaved input asks before discarding, otherwise the
        // shared selection is cleared and the screen closes.
        if (hasUnsavedInput()) {
            discardPending = true;
            showMessageDialogWithButtons(
                    getResources().getString(R.string.header_discard_title),
                    getResources().getString(R.string.error_are_you_sure_you_want_to_discard),
                    "", getResources().getString(R.string.lbl_discard),
                    getResources().getString(R.string.lbl_keep_editing));
        } else {
            SelectedUnits.getInstance().clear();
            finish();
        }
    }

    /**
     * This callback is called only when the state of the widget is changed.
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is flipped on every change instead of being read from isChecked, so it matches
        // the switch only while each toggle fires exactly one callback.
        if (notifyManagement) {
            notifyManagement = false;
        } else {
            notifyManagement = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps within 500 ms of the last accepted tap on any listened view are ignored. This keeps
        // a double tap from toggling a type twice or starting two submits.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
        }

        switch (v.getId()) {
            case R.id.btnTypeSchoolBusVan:
                // Tapping the already chosen type clears the choice back to NONE. Tapping an
                // unchosen type selects it and deselects the other two.
                if (schoolBusVanSelected) {
                    schoolBusVanSelected = false;
                    taxiAutoSelected = false;
                    otherSelected = false;
                    selectBuzzType(false, false, false);
                } else {
                    schoolBusVanSelected = true;
                    taxiAutoSelected = false;
                    otherSelected = false;
                    selectBuzzType(true, false, false);
                }
                break;

            case R.id.btnTypeTaxiAuto:
                if (taxiAutoSelected) {
                    schoolBusVanSelected = false;
                    taxiAutoSelected = false;
                    otherSelected = false;
                    selectBuzzType(false, false, false);
                } else {
                    schoolBusVanSelected = false;
                    taxiAutoSelected = true;
                    otherSelected = false;
                    selectBuzzType(false, true, false);
                }
                break;

            case R.id.btnTypeOther:
                if (otherSelected) {
                    schoolBusVanSelected = false;
                    taxiAutoSelected = false;
                    otherSelected = false;
                    selectBuzzType(false, false, false);
                } else {
                    schoolBusVanSelected = false;
                    taxiAutoSelected = false;
                    otherSelected = true;
                    selectBuzzType(false, false, true);
                }
                break;

            case R.id.relLayoutBuzzAddSubmit:
                // The network is checked before validation, so without a connection only the
                // snackbar appears and no input errors are shown.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    submitBuzz();
                } else {
                    showNoInternetSnackbar();
                }
                break;

            case R.id.imgBackArrowBtn:
                // discardPending is set before the prompt so the shared dialog listener treats the
                // next button press as a discard decision.
                if (hasUnsavedInput()) {
                    discardPending = true;
                    showMessageDialogWithButtons(
                            getResources().getString(R.string.header_discard_title),
                            getResources().getString(R.string.error_are_you_sure_you_want_to_discard),
                            "", getResources().getString(R.string.lbl_discard),
                            getResources().getString(R.string.lbl_keep_editing));
                } else {
                    SelectedUnits.getInstance().clear();
                    finish();
                }
                break;

        }
    }

    /**
     * Method used to submit buzz to server and receive the response.
     */
    private class SubmitBuzzTask extends AsyncTask<BuzzModel, Integer, BuzzList> {
        /**
         * Holds the request built by submitBuzz; the varargs passed to doInBackground are not
         * used.
         */
        private BuzzModel buzzModel;

        public SubmitBuzzTask(BuzzModel model) {
            this.buzzModel = model;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request starts, without a title.
            showProgress(false);
        }

        @Override
        protected BuzzList doInBackground(BuzzModel... buzzModels) {
            BuzzServices services = new BuzzServices();
            // Runs off the UI thread; the returned BuzzList goes straight to onPostExecute.
            return services.addBuzzer(buzzModel);
        }

        @Override
        protected void onPostExecute(BuzzList buzzList) {
            super.onPostExecute(buzzList);

            // The spinner is dismissed first on every result, so it never stays on screen behind
            // the result dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Result 0 shows a failure dialog and keeps the form for another try. Result 1 is
            // success. Any other value shows nothing after the spinner closes.
            switch (buzzList.getResult()) {
                case 0:
                    showMessageDialog(getResources().getString(R.string.header_user_request_failed)
                            , getResources()
                                    .getString(R.string.error_message_for_user_request_failed), "", getResources()
                                    .getString(R.string.lbl_OK));
                    break;
                case 1:
                    // On success the shared unit selection is cleared at once, and
                    // finishOnDialogClose makes the dialog's confirm button close this screen.
                    SelectedUnits.getInstance().clear();
                    finishOnDialogClose = true;

                    if (isFromOneTimeBuzz) {
                        showMessageDialog(getResources().getString(R.string.header_buzz_send), getResources()
                                .getString(R.string.success_message_buzz_send_to_selected_units), "", getResources()
                                .getString(R.string.lbl_OK));
                    } else {
                        showMessageDialog(getResources().getString(R.string.header_user_request_success), getResources()
                                .getString(R.string.success_message_save_and_buzz), "", getResources()
                                .getString(R.string.lbl_OK));
                    }
                    break;
            }

        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_buzz);
        setupActionBar();
        createDialogListener();

        readIntentExtras();
        findViews();
        setListeners();

        // Starts with no type chosen, all icons white and buzzType NONE, matching the three false
        // flags.
        selectBuzzType(false, false, false);

        unitRecyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;

                // Only the finger-up event is consumed. A tap anywhere on the unit grid opens the
                // list screen, while down and move events pass through.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clickToOpenList(v);
                    consumed = true;
                }

                return consumed;
            }
        });

    }
}
