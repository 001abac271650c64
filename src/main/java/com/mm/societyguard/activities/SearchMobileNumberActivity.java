/*
 * Lets a user type a mobile number, checks that it is at least 10 characters after trimming, and,
 * if the network is up, runs a background search whose result picks the next screen. onCreate sets
 * up the custom action bar, reads screenCode from the launching intent, and hooks keyboard events
 * that hide or bring back the info panel. A search click goes through validateMobileNumber, then
 * searchVisitor, then SearchVisitorTask, whose onPostExecute opens a visitor screen, the
 * add-visitor screen or an error dialog. The fields requestFailed, visitorFound and
 * searchedVisitor carry state from the task to the dialog's button listener. Both click handlers
 * share lastClickTime to debounce clicks.
 */
package com.mm.societyguard.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.societyguard.R;
import com.mm.societyguard.data.AttachmentCache;
import com.mm.societyguard.data.SelectedUnits;
import com.mm.societyguard.controls.CustomEditText;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.utilities.MessageDialog;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.web_services.services.UniqueIDQrCodeMobileNumberService;

import gk.csinterface.snb.SearchType;
import gk.csinterface.snb.Visitor;

/**
 * Acts as its own click listener for the back arrow, the search button and the skip link, and
 * onClick dispatches on the view id.
 */
public class SearchMobileNumberActivity extends BaseActivity implements View.OnClickListener {

    private View actionBarView;
    private RelativeLayout backArrowLayout;
    private TextView titleText;
    private CustomEditText mobileNumberEdit;
    private RelativeLayout addButtonLayout;
    private TextView addTitleText;
    private LinearLayout infoLayout;
    private TextView skipText;
    private RelativeLayout searchMainLayout;
    private LinearLayout skipLayout;
    /**
     * Elapsed-realtime milliseconds of the last accepted click. It starts at 0, so the first click
     * passes the 500 ms check once the uptime clock is past 500.
     */
    private long lastClickTime = 0;
    private FrameLayout searchButtonLayout;

    /**
     * Replaced on each showProgress call, so onPostExecute and onDestroy dismiss whichever
     * instance is current.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Starts as an empty Visitor from createVisitor and is replaced only by a result-1 visitor.
     * The dialog listener reopens it when visitorFound is set.
     */
    private Visitor searchedVisitor;
    private MessageDialog errorDialog;
    private MessageDialog.ButtonClickListener dialogClickListener;
    private boolean visitorFound = false;
    /**
     * Set when a dialog reports a failed or unmatched search. The dialog's OK button clears it
     * before it looks at visitorFound, so a failure dialog doesn't reopen a visitor.
     */
    private boolean requestFailed = false;
    /**
     * Guards showInfoLayout: the panel is made visible only while this is true, and showing it
     * resets the flag.
     */
    private boolean infoHidden = false;
    /**
     * Stays 0 when the intent has no extras. A value of 104 changes the skip link, the search mode
     * and the routing.
     */
    private int screenCode = 0;

    private void setupActionBar() {

        // Keeps the keyboard closed when the screen opens but lets the layout resize if the
        // keyboard does appear. setKeyboardMode later swaps these flags.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Inflated without a parent because the action bar attaches it as its custom view.
        actionBarView = getLayoutInflater().inflate(R.layout.action_bar_layout, null);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setElevation(0);
        ((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);

        backArrowLayout = (RelativeLayout) actionBarView.findViewById(R.id.imgBackArrowBtn);
        backArrowLayout.setOnClickListener(this);

        titleText = (TextView) actionBarView.findViewById(R.id.txtTitleHeader);
        titleText.setText("Mobile number search");

        addButtonLayout = (RelativeLayout) actionBarView.findViewById(R.id.relLayoutAdd);
        addButtonLayout.setVisibility(View.GONE);
        addTitleText = (TextView) actionBarView.findViewById(R.id.txtTitleAdd);
    }

    private void findViews() {
        searchMainLayout = (RelativeLayout) findViewById(R.id.relLayoutSearchMobileMain);
        mobileNumberEdit = (CustomEditText) findViewById(R.id.edtMobileNumber);
        infoLayout = (LinearLayout) findViewById(R.id.infoScreenMobile);
        skipText = (TextView) findViewById(R.id.txtSkipLayout);
        searchButtonLayout = (FrameLayout) findViewById(R.id.enterMobileNumberSearch);
        skipLayout = (LinearLayout) findViewById(R.id.linLayoutSkip);

    }

    private void setClickListeners() {
        skipText.setOnClickListener(this);
        searchButtonLayout.setOnClickListener(this);
    }

    /**
     * Makes searchedVisitor non-null before any search completes.
     */
    private void createVisitor() {
        searchedVisitor = new Visitor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mobile_number);
        // Order matters here: createDialogListener runs before any dialog can show, readScreenCode
        // runs before updateSkipLayoutVisibility, and findViews runs before setClickListeners and
        // the listeners below.
        setupActionBar();
        createDialogListener();
        readScreenCode();
        findViews();
        createVisitor();
        setClickListeners();
        updateSkipLayoutVisibility();

        mobileNumberEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only the finger-lift hides the panel. Returning false lets the edit text still
                // handle the touch itself, taking focus and opening the keyboard.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideInfoLayout();
                }
                return false;
            }
        });

        mobileNumberEdit.setKeyImeChangeListener(new CustomEditText.ImeChangeListener() {
            @Override
            public void onKeyImeChange(int keyCode, KeyEvent event) {

                // Back while typing is taken as closing the keyboard: the window flags switch to
                // hidden and the panel returns. Setting infoHidden first makes showInfoLayout show
                // the panel even if the touch handler never hid it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    setKeyboardMode(false);
                    infoHidden = true;
                    showInfoLayout();
                }
            }
        });

        mobileNumberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Stays false, so DONE still gets the default editor handling after the panel is
                // restored.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setKeyboardMode(false);
                    infoHidden = true;
                    showInfoLayout();
                }
                return handled;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The spinner's window goes with the screen; a request still running finds it dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void updateSkipLayoutVisibility() {
        // INVISIBLE rather than GONE, so the skip link keeps its space in the layout.
        if (screenCode == 104) {
            skipLayout.setVisibility(View.INVISIBLE);
        } else {
            skipLayout.setVisibility(View.VISIBLE);
        }
    }

    private void searchVisitor() {
        // A fresh Visitor is built for each search, separate from searchedVisitor.
        Visitor visitor = new Visitor();
        visitor.setSearchType(SearchType.MOBILE_NUMBER);
        visitor.setSearchString(mobileNumberEdit.getText().toString().trim());

        // Get the user id and logged in society id from preferences and add it to visitor.
        long userId = AppPreferences.getLong(this, AppPreferences.PreferenceKey.USER_ID, 0L);
        // Missing preferences give 0 for either id, and that 0 is sent as is.
        long societyId = AppPreferences.getLong(this, AppPreferences.PreferenceKey.SOCIETY_ID, 0L);
        visitor.setUserId(userId);
        visitor.setSocietyId(societyId);

        // Check if device has internet connectivity or not. If yes call service to fetch data else show proper error message.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // screenCode 104 sets the task's checkInMode flag, which is passed on to
            // searchVisitorGlobally.
            if (screenCode == 104) {
                new SearchVisitorTask(visitor, true).execute();
            } else {
                new SearchVisitorTask(visitor, false).execute();
            }
        } else {
            // No task starts and no flag changes; only the snackbar appears.
            showNoInternetSnackbar();
        }
    }

    /**
     * Returns true when the number fails, so callers search on false. For example, "98765" trims
     * to 5 characters and shows the valid-number error, while "9876543210" passes. Only the length
     * is checked, so any 10 or more characters pass.
     */
    private boolean validateMobileNumber() {
        boolean validationFailed = true;

        String mobileNumber = mobileNumberEdit.getText().toString().trim();

        // If length of entered mobile number is equal to zero
        if (mobileNumber.trim().isEmpty()) {
            showErrorDialog(getResources().getString(R.string.header_error), getResources().getString(R.string.error_message_please_enter_mobile_number),
                    "", getResources().getString(R.string.lbl_OK));
        }

        // If length of entered mobile number is greater than zero and less than 10
        else if (!mobileNumber.trim().isEmpty() && mobileNumber.trim().length() < 10) {
            showErrorDialog(getResources().getString(R.string.header_error), getResources().getString(R.string.error_message_please_enter_valid_mobile_number),
                    "", getResources().getString(R.string.lbl_OK));
        } else {
            validationFailed = false;
        }
        return validationFailed;
    }


    /**
     * Runs the search off the main thread. The visitor and the mode come from the constructor, so
     * execute() is called with no arguments and params is not read.
     */
    private class SearchVisitorTask extends AsyncTask<Visitor, Void, Visitor> {

        private Visitor visitor;
        private boolean checkInMode = false;

        public SearchVisitorTask(Visitor searchVisitor, boolean checkInVisitor) {
            visitor = searchVisitor;
            checkInMode = checkInVisitor;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows an untitled, non-cancelable spinner that onPostExecute dismisses.
            showProgress(false);
        }

        @Override
        protected Visitor doInBackground(Visitor... params) {
            return new UniqueIDQrCodeMobileNumberService().searchVisitorGlobally(visitor, checkInMode);
        }

        @Override
        protected void onPostExecute(Visitor visitor) {
            super.onPostExecute(visitor);
            // Dismissed first, so the spinner is gone before any dialog or screen opens.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A null result and result 0 both set requestFailed and show the same failure dialog.
            // A result outside 0 to 2 does nothing beyond closing the spinner.
            if (visitor != null) {
                switch (visitor.getResult()) {
                    case 0:
                        requestFailed = true;
                        showErrorDialog(getResources().getString(R.string.header_user_request_failed),
                                getResources().getString(R.string.error_message_for_user_request_failed),
                                "", getResources().getString(R.string.lbl_OK));
                        break;

                    case 1:

                        // The visitor's screen opens at once, so visitorFound stays unset and a
                        // later dialog's OK doesn't reopen this visitor.
                        searchedVisitor = visitor;
                        openVisitorScreen(searchedVisitor);
                        break;

                    case 2:

                        // With screenCode 104, result 2 shows an error and stays on this screen;
                        // otherwise it opens the add screen prefilled with the typed number.
                        if (screenCode == 104) {
                            visitorFound = false;
                            requestFailed = true;
                            showErrorDialog(getResources().getString(R.string.header_visitor_not_exist),
                                    getResources().getString(R.string.error_message_invalid_visitor_contact_number_out),
                                    "", getResources().getString(R.string.lbl_OK));

                        } else {
                            openAddNewVisitorWithContact();
                        }
                        break;
                }
            } else {
                requestFailed = true;
                showErrorDialog(getResources().getString(R.string.header_user_request_failed),
                        getResources().getString(R.string.error_message_for_user_request_failed),
                        "", getResources().getString(R.string.lbl_OK));
            }
        }
    }

    /**
     * With screenCode 104 every visitor goes to the check-in/out screen with code 104. Otherwise
     * IN goes there without a code, and OUT or NONE go to the detail screen with code 103. Any
     * other getIsInOut value starts nothing.
     */
    private void openVisitorScreen(Visitor searchedVisitor) {

        if (screenCode == 104) {
            Intent intent = new Intent(SearchMobileNumberActivity.this, VisitorCheckInCheckOutActivity.class);
            intent.putExtra("visitorIntentObject", searchedVisitor);
            intent.putExtra("screenCode", 104);
            startActivity(intent);

        } else {
            if (searchedVisitor.getIsInOut() == Visitor.InOut.IN) {
                Intent intent = new Intent(SearchMobileNumberActivity.this, VisitorCheckInCheckOutActivity.class);
                intent.putExtra("visitorIntentObject", searchedVisitor);
                startActivity(intent);

            } else if (searchedVisitor.getIsInOut() == Visitor.InOut.OUT) {
                Intent intent = new Intent(SearchMobileNumberActivity.this, VisitorDetailActivity.class);
                intent.putExtra("visitorIntentObject", searchedVisitor);
                intent.putExtra("screenCode", 103);
                startActivity(intent);

            } else if (searchedVisitor.getIsInOut() == Visitor.InOut.NONE) {
                Intent intent = new Intent(SearchMobileNumberActivity.this, VisitorDetailActivity.class);
                intent.putExtra("visitorIntentObject", searchedVisitor);
                intent.putExtra("screenCode", 103);
                startActivity(intent);
            }
        }
    }

    /**
     * Clears the shared SelectedUnits and AttachmentCache singletons before opening the form, then
     * passes the trimmed number as visitorContact.
     */
    private void openAddNewVisitorWithContact() {
        SelectedUnits.getInstance().clear();
        AttachmentCache.getInstance().clear();
        Intent addVisitorIntent = new Intent(SearchMobileNumberActivity.this, VisitorAddNewActivity.class);
        addVisitorIntent.putExtra("visitorContact", mobileNumberEdit.getText().toString().trim());
        startActivity(addVisitorIntent);
    }

    /**
     * Same as openAddNewVisitorWithContact but with no prefilled number; it is reached from the
     * skip link.
     */
    private void openAddNewVisitor() {
        SelectedUnits.getInstance().clear();
        AttachmentCache.getInstance().clear();
        Intent addVisitorIntent = new Intent(SearchMobileNumberActivity.this, VisitorAddNewActivity.class);
        startActivity(addVisitorIntent);
    }

    protected void hideInfoLayout() {
        infoLayout.setVisibility(View.GONE);
        infoHidden = true;
    }

    /**
     * Acts only when infoHidden is true, so callers that want the panel back set the flag first.
     */
    protected void showInfoLayout() {
        if (infoHidden) {
            infoHidden = false;
            infoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorDialog(String title, String descriptionLine1, String descriptionLine2, String buttonText) {
        // A screen destroyed while a request ran (rotated or closed) has no window for a dialog.
        if (isDestroyed()) {
            return;
        }
        // Each call replaces errorDialog, which the listener dismisses. Back and outside touches
        // can't cancel it, so it is left through its buttons and the listener's flag handling
        // runs.
        errorDialog = new MessageDialog(SearchMobileNumberActivity.this, dialogClickListener, title, descriptionLine1, descriptionLine2, "", buttonText, false, true);
        errorDialog.show();
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // Ignore clicks within 500 ms of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {

            case R.id.enterMobileNumberSearch:

                // The keyboard is hidden and the panel restored before validating, whether or not
                // the search goes ahead.
                setKeyboardMode(false);
                infoHidden = true;
                showInfoLayout();

                // validateMobileNumber returns true on failure, hence the negation.
                if (!validateMobileNumber()) {
                    searchVisitor();
                }
                break;

            case R.id.txtSkipLayout:
                openAddNewVisitor();
                break;

            case R.id.imgBackArrowBtn:
                finish();
                break;

        }
    }

    public void createDialogListener() {
        dialogClickListener = new MessageDialog.ButtonClickListener() {

            @Override
            public void onButtonClick(View v) {

                // Ignore clicks within 500 ms of the previous one
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                // Shares lastClickTime with onClick, so a dialog button pressed within 500 ms of
                // the search click is ignored as well.
                lastClickTime = SystemClock.elapsedRealtime();

                switch (v.getId()) {

                    // OK clears requestFailed first. Only when no failure is pending does
                    // visitorFound reopen searchedVisitor.
                    case R.id.txtYes:

                        errorDialog.dismiss();
                        if (requestFailed) {
                            requestFailed = false;
                        } else if (visitorFound) {
                            visitorFound = false;
                            openVisitorScreen(searchedVisitor);
                        }
                        break;

                    // The other button resets both flags without opening anything.
                    case R.id.txtNo:

                        errorDialog.dismiss();
                        requestFailed = false;
                        visitorFound = false;

                        break;
                }
            }
        };
    }

    private void showProgress(boolean showTitle) {

        // A new dialog is built each time. With showTitle false, as SearchVisitorTask passes it,
        // the dialog has no title.
        progressDialog = new ProgressDialog(SearchMobileNumberActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        if (showTitle) {
            progressDialog.setTitle(getResources().getString(R.string.progress_title_please_wait));
        }
        progressDialog.setMessage(getResources().getString(R.string.progress_message_loading));
        progressDialog.show();
    }

    /**
     * true opens the keyboard and resizes the layout; false hides the keyboard and stops the
     * window from adjusting.
     */
    private void setKeyboardMode(boolean resize) {
        if (resize) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    private void readScreenCode() {
        // getInt returns 0 when the extras lack screenCode, which matches the field's default.
        if (getIntent() != null && getIntent().getExtras() != null) {
            screenCode = getIntent().getExtras().getInt("screenCode");
        }
    }

    private void showNoInternetSnackbar() {
        // Attached to the main layout, and the default snackbar text view is turned white before
        // showing.
        final Snackbar snackbar = Snackbar.make(searchMainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }

}
