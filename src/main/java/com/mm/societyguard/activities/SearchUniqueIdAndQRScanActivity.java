/*
 * Lets the user look up a visitor by typing a unique id or by scanning a QR code with an external
 * scanner app, and on a match opens UniqueIdAndQrCodeServantInActivity with the result. Both paths
 * build a Visitor request holding the search type, the trimmed text, and the user and society ids
 * from preferences. They then run an AsyncTask that calls UniqueIDQrCodeMobileNumberService and
 * turns its result code into a dialog or the next screen. The QR path first checks camera and
 * storage permissions from API 23, then gets the code back in onActivityResult under request code
 * 1. Taps on the screen and on dialogs share one 500 ms debounce timestamp. The requestFailed and
 * exitPending flags are set before a dialog is shown and read by the shared dialog listener.
 */
package com.mm.societyguard.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.societyguard.R;
import com.mm.societyguard.controls.CustomEditText;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.utilities.MessageDialog;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.web_services.services.UniqueIDQrCodeMobileNumberService;

import gk.csinterface.snb.SearchType;
import gk.csinterface.snb.Visitor;

/**
 * SearchUniqueIdAndQRScanActivity allows searching a visitor by unique id or by scanning a QR code.
 */
public class SearchUniqueIdAndQRScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Root view of the layout, used as the anchor for the no-internet and permission snackbars.
     */
    private RelativeLayout rootLayout;

    private RelativeLayout backArrowLayout;
    private TextView titleText;

    private RelativeLayout addLayout;
    private TextView addText;

    private CustomEditText uniqueIdEditText;

    private FrameLayout searchButtonLayout;

    private LinearLayout infoLayout;
    private ImageView qrCodeImageView;

    /**
     * Time of the last accepted tap, from SystemClock.elapsedRealtime. Both onClick and the dialog
     * listener read it, so a tap on either within 500 ms of the previous accepted one is ignored.
     */
    private long lastClickTime = 0L;

    /**
     * Spinner shown while a search task runs. Each showProgress call replaces it, and the task's
     * onPostExecute dismisses it.
     */
    private ProgressDialog progressDialog = null;

    private boolean unusedFlag = false;
    /**
     * Set true before a failure or not-found dialog is shown and cleared by the dialog listener,
     * so confirming such a dialog only dismisses it.
     */
    private boolean requestFailed = false;
    /**
     * Marks the info panel as hidden. restoreInfoPanel makes the panel visible only while this is
     * set, then clears it.
     */
    private boolean infoHidden = false;
    /**
     * Set only when the scanner returns an empty code; confirming the resulting dialog then closes
     * the activity.
     */
    private boolean exitPending = false;

    /**
     * Starts as an empty Visitor from createVisitor and is replaced only by a successful search
     * result.
     */
    private Visitor visitor;

    /**
     * Read from the launching intent. The value 104 makes both search tasks run with servantMode
     * true; anything else, including the default 0, runs them with false.
     */
    private int screenCode = 0;

    /**
     * Most recent dialog from showMessageDialog; the listener dismisses whichever dialog this
     * field holds at the time of the tap.
     */
    private MessageDialog messageDialog;
    private MessageDialog.ButtonClickListener dialogListener;

    private View actionBarView;

    /**
     * Prefix of the scanner intent action; startQrScanner appends ".SCAN" to it.
     */
    private String scannerPackage = "com.google.zxing.client.android";

    /**
     * Override of the base class' onCreate function
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupActionBar and findViews look up views, or those
        // lookups find nothing.
        setContentView(R.layout.activity_unique_id);
        setupActionBar();

        // Built before any dialog can appear, because showMessageDialog hands this field to each
        // new MessageDialog.
        createDialogListener();

        readScreenCode();
        // Must run before setClickListeners and the edit text listeners below, which dereference
        // the fields it fills.
        findViews();

        createVisitor();

        setClickListeners();

        // When the finger lifts on the field, the info panel hides. Returning false leaves the
        // touch unconsumed, so the edit text still takes focus and places the cursor.
        uniqueIdEditText.setOnTouchListener(new View.OnTouchListener() {
                                                @Override
                                                public boolean onTouch(View v, MotionEvent event) {
                                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                                        hideInfoPanel();
                                                    }
                                                    return false;
                                                }
                                            }

        );

        // Back pressed while the keyboard is up hides the keyboard. infoHidden is forced true
        // first so that restoreInfoPanel always shows the panel again.
        uniqueIdEditText.setKeyImeChangeListener(new CustomEditText.ImeChangeListener() {

            @Override
            public void onKeyImeChange(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    setKeyboardMode(false);
                    infoHidden = true; //used with keyboard flags to make sure info frame shows only once
                    restoreInfoPanel();
                }
            }
        });

        // Done on the keyboard gets the same handling as back. Returning false lets the default
        // editor action still run.
        uniqueIdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setKeyboardMode(false);
                    infoHidden = true; //used with keyboard flags to make sure info frame shows only once
                    restoreInfoPanel();
                }
                return false;
            }
        });

    }

    /**
     * This will handle the onClick events for the buttons
     *
     * @param view The object that was clicked
     */
    @Override
    public void onClick(View view) {
        // Debounce example: after an accepted tap at 1000 ms, a tap at 1300 ms gives 300 < 500 and
        // is dropped. A tap at 1600 ms passes and becomes the new reference.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {
            case R.id.imgBackArrowBtn:
                finish();

                break;
            case R.id.btnEnterUniqueIdSearch:

                // Hides the keyboard and brings the info panel back before searching, the same
                // steps as back and Done.
                setKeyboardMode(false);

                infoHidden = true;

                restoreInfoPanel();

                // validateUniqueIdInput returns true when there is an error, so the search runs
                // only on false. For empty input it has already shown the error dialog.
                if (!validateUniqueIdInput()) {
                    searchByUniqueId();
                }

                break;

            case R.id.btnQRCodeImageView:

                setKeyboardMode(false);

                //For compatibility for Android versions above 6.0 (API 23)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23 camera and storage must be granted at run time, so this may end
                    // in a permission request instead of a scan. The scan then starts from
                    // onRequestPermissionsResult.
                    checkPermissionsAndScan();
                } else {
                    // Scanner INTENT
                    startQrScanner();
                }

                break;
            default:

                break;
        }
    }

    /**
     * Create a dialog listener for the message dialog
     */
    public void createDialogListener() {
        // One listener serves every dialog from showMessageDialog and acts on the flags set just
        // before that dialog was shown. It shares lastClickTime with onClick, so a dialog button
        // tapped within 500 ms of the tap that opened the dialog is ignored.
        dialogListener = new MessageDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                switch (v.getId()) {
                    case R.id.txtYes:
                        messageDialog.dismiss();

                        // A failure dialog is only dismissed, and the flag is cleared so a later
                        // dialog is not treated as a failure. The early return skips the
                        // exitPending check.
                        if (requestFailed) {
                            requestFailed = false;
                            return;
                        }

                        // exitPending is set only by the empty-scan path, so confirming that
                        // dialog closes the screen.
                        if (exitPending) {
                            exitPending = false;
                            finish();
                        }

                        break;
                    // The other button dismisses and clears both flags, so neither a failure nor a
                    // pending exit carries into the next dialog.
                    case R.id.txtNo:
                        messageDialog.dismiss();
                        requestFailed = false;
                        exitPending = false;
                        break;
                    default:

                        break;
                }
            }
        };
    }

    /**
     * Check the storage and camera permissions before starting the QR scanner.
     * If they are not granted, they are requested, otherwise the scanner is started
     */
    public void checkPermissionsAndScan() {
        // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum
        // is 0 only when both are granted. Sums of -1 or -2 enter this branch.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA))
                != PackageManager.PERMISSION_GRANTED) {

            // If the system asks for a rationale for either permission, an indefinite snackbar
            // explains the need and only its ENABLE action sends the request. Otherwise the
            // request goes out at once. Both use request code 1, which onRequestPermissionsResult
            // handles.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

                Snackbar.make(rootLayout, getResources().getString(R.string.grant_permission),
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // requestPermissions is an Activity method only from API 23, so
                                // each call to it in this class sits behind a version check.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                    , Manifest.permission.CAMERA}, 1);
                                }
                            }
                        })
                        .show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    , Manifest.permission.CAMERA}, 1);
                }
            }
        } else {
            // Both permissions are already granted, so the scanner launches without asking.
            startQrScanner();
        }
    }

    /**
     * Override of the base class' onActivityResult function
     *
     * @param requestCode The request code
     * @param resultCode  The result code
     * @param intent      The intent data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The network is checked before the request code. Without a connection, the no-internet
        // snackbar is shown for any returning activity and a scanned code is not searched.
        super.onActivityResult(requestCode, resultCode, intent);

        if (!NetworkUtils.isNetworkAvailable(this)) {

            showNoInternetMessage();

        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                // Only request code 1 (the scanner from startQrScanner) with RESULT_OK is handled,
                // so a cancelled scan does nothing. The scanned text comes back in the SCAN_RESULT
                // extra.
                String qrCode = intent.getStringExtra("SCAN_RESULT");
                if (!qrCode.isEmpty()) {
                    searchByQrCode(qrCode);
                } else {
                    // An empty code shows a not-found dialog and marks the screen to close once it
                    // is confirmed.
                    exitPending = true;
                    showMessageDialog(getResources().getString(R.string.header_user_request_failed),
                            getResources().getString(R.string.error_code_no_qr_code_found_in_database), "", getResources().getString(R.string.lbl_OK));
                }
            } catch (Exception exception) {
                // Any exception thrown while reading the result or starting the search is only
                // printed; no dialog appears.
                exception.printStackTrace();
            }
        }
    }

    /**
     * @param requestCode  The request code
     * @param permissions  Permissions that are requested
     * @param grantResults The grant results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 is the only code this activity uses for permission requests.
        switch (requestCode) {
            case 1: { // Storage and camera permissions for the QR scanner
                // An empty result array ends in the Error toast below.
                if (grantResults.length > 0) {

                    // Results arrive in the order of the request array: storage first, camera
                    // second.
                    boolean writeExternalStorageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;//Storage Permission
                    boolean cameraPermissionAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;//Camera Permission

                    if (cameraPermissionAccepted && writeExternalStorageAccepted) {
                        //if permission accepted for READ and WRITE, then proceed
                        startQrScanner();
                    } else {

                        // After a denial with neither permission asking for a rationale, the
                        // system will not show its request dialog again. The snackbar action
                        // therefore opens this app's details page in system settings, where both
                        // can be granted by hand.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.grant_permission_feature),
                                    Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }).show();

                        } else {
                            //If permission is denied and user has not selected the option "Never Ask Again", request permissions
                            if ((ContextCompat.checkSelfPermission(SearchUniqueIdAndQRScanActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    + ContextCompat.checkSelfPermission(SearchUniqueIdAndQRScanActivity.this, Manifest.permission.CAMERA))
                                    != PackageManager.PERMISSION_GRANTED) {
                                // Offers the request again through a snackbar, so the system
                                // dialog appears only when the user taps ENABLE.
                                Snackbar.make(rootLayout, getResources().getString(R.string.grant_permission),
                                        Snackbar.LENGTH_INDEFINITE)
                                        .setAction("ENABLE", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(
                                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                                    , Manifest.permission.CAMERA}, 1);
                                                }
                                            }
                                        })
                                        .show();
                            } else if ((ContextCompat.checkSelfPermission(SearchUniqueIdAndQRScanActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    + ContextCompat.checkSelfPermission(SearchUniqueIdAndQRScanActivity.this, Manifest.permission.CAMERA))
                                    != PackageManager.PERMISSION_GRANTED) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                    , Manifest.permission.CAMERA}, 1);
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
                }
            }
            break;

        }
    }

    /**
     * Setup back arrow btn, title and right add button on action bar
     */
    private void setupActionBar() {

        // The keyboard stays hidden when the screen opens, and the window resizes rather than pans
        // once the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // A custom layout replaces the default action bar contents. Its parent is the support
        // Toolbar, whose insets are zeroed so the custom view spans the full width.
        actionBarView = getLayoutInflater().inflate(
                R.layout.action_bar_layout, null);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

        getSupportActionBar().setElevation(0);

        ((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);

        backArrowLayout = (RelativeLayout) actionBarView.findViewById(R.id.imgBackArrowBtn);
        // The back arrow goes through onClick, so it shares the 500 ms debounce.
        backArrowLayout.setOnClickListener(this);

        titleText = (TextView) actionBarView.findViewById(R.id.txtTitleHeader);
        titleText.setText("UniqueId & QRScan");

        addLayout = (RelativeLayout) actionBarView.findViewById(R.id.relLayoutAdd);
        // The add button from the shared action bar layout is hidden on this screen.
        addLayout.setVisibility(View.GONE);

        addText = (TextView) actionBarView.findViewById(R.id.txtTitleAdd);
    }

    /**
     * Read the screen code received from the previous screen
     */
    private void readScreenCode() {
        // With no extras, screenCode stays 0. With extras but no screenCode key, getInt also
        // yields 0, so the searches run with servantMode false.
        if (getIntent().getExtras() != null) {
            screenCode = getIntent().getExtras().getInt("screenCode");
        }
    }

    /**
     * Find the views for each control
     */
    private void findViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.linLayoutUniqueIdMain);
        uniqueIdEditText = (CustomEditText) findViewById(R.id.edtUniqueId);
        searchButtonLayout = (FrameLayout) findViewById(R.id.btnEnterUniqueIdSearch);
        infoLayout = (LinearLayout) findViewById(R.id.infoUniqueId);
        qrCodeImageView = (ImageView) findViewById(R.id.btnQRCodeImageView);
    }

    /**
     * Set click listeners for the controls
     */
    private void setClickListeners() {
        searchButtonLayout.setOnClickListener(this);
        qrCodeImageView.setOnClickListener(this);

    }

    /**
     * create visitor
     */
    private void createVisitor() {
        visitor = new Visitor();
    }

    /**
     * showNoInternetMessage method shows SnackBar with no internet connection message
     */
    private void showNoInternetMessage() {
        Snackbar snackbar = Snackbar.make(rootLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        // The message view is found inside the snackbar by the support library's id so its text
        // can be set to white.
        TextView tv = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Create Visitor object and execute the unique id search background task
     */
    private void searchByUniqueId() {
        // Each search builds a fresh request object; the visitor field is not reused for it.
        Visitor searchRequest = new Visitor();

        searchRequest.setSearchType(SearchType.UNIQUE_CODE);
        // The typed id is trimmed here as well; validateUniqueIdInput has already rejected input
        // that is empty after trimming.
        searchRequest.setSearchString(uniqueIdEditText.getText().toString().trim());
        // The user and society ids come from stored preferences and fall back to 0 when never
        // stored.
        searchRequest.setUserId(AppPreferences.getLong(this, AppPreferences.PreferenceKey.USER_ID, 0L));
        searchRequest.setSocietyId(AppPreferences.getLong(this, AppPreferences.PreferenceKey.SOCIETY_ID, 0L));

        // The connection is checked again here, so one lost after validation shows the no-internet
        // snackbar instead of starting the task.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Screen code 104 selects servantMode true. That flag is passed to the service and
            // picks the servant-specific not-found message.
            if (screenCode == 104) {
                new SearchUniqueIdAndQRScanActivity.UniqueIdSearchTask(searchRequest, true).execute();
            } else {
                new SearchUniqueIdAndQRScanActivity.UniqueIdSearchTask(searchRequest, false).execute();
            }
        } else {
            showNoInternetMessage();
        }
    }

    /**
     * Call the service method in background to perform a unique id search
     */
    private class UniqueIdSearchTask extends AsyncTask<Visitor, Void, Visitor> {
        private Visitor searchRequest;
        private boolean servantMode = false;

        /**
         * The request comes in through the constructor rather than execute(), so doInBackground
         * ignores its varargs.
         */
        public UniqueIdSearchTask(Visitor searchRequest, boolean servantMode) {
            this.searchRequest = searchRequest;
            this.servantMode = servantMode;
        }

        /**
         * Runs off the main thread. A new service instance performs the blocking search, and its
         * Visitor, which may be null, goes to onPostExecute.
         */
        @Override
        protected Visitor doInBackground(Visitor... params) {
            UniqueIDQrCodeMobileNumberService service = new UniqueIDQrCodeMobileNumberService();
            return service.searchVisitorGlobally(this.searchRequest, this.servantMode);
        }

        /**
         * Runs on the main thread before the search and shows the spinner without a title.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(false);
        }

        protected void onPostExecute(Visitor result) {
            super.onPostExecute(result);

            // The spinner closes first whatever the outcome. A result code outside 0 to 2
            // therefore leaves the screen with neither spinner nor dialog.
            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();
            }

            // Code 0 and a null result both show the generic failure dialog. Code 1 stores the
            // result and opens the servant screen. Code 2 shows a not-found message chosen by
            // servantMode. Failures set requestFailed so that confirming the dialog only dismisses
            // it.
            if (result != null) {
                switch (result.getResult()) {
                    case 0:  //user request failed
                        requestFailed = true;
                        showMessageDialog(getResources().getString(R.string.header_user_request_failed),
                                getResources().getString(R.string.error_message_for_user_request_failed), "", getResources().getString(R.string.lbl_OK));
                        break;
                    case 1:  //search is successful
                        requestFailed = false;
                        visitor = result;
                        openServantScreen(visitor);
                        break;
                    case 2:  //no matching search result is found from DB
                        requestFailed = true;
                        if (servantMode) {
                            showMessageDialog(getResources().getString(R.string.header_servant_not_exist),
                                    getResources().getString(R.string.error_message_servant_not_exist_unique_id), "", getResources().getString(R.string.lbl_OK));
                        } else {
                            showMessageDialog(getResources().getString(R.string.header_servant_not_exist),
                                    getResources().getString(R.string.error_code_no_unique_id_found_in_database), "", getResources().getString(R.string.lbl_OK));
                        }
                        break;
                    default:
                        break;
                }
            } else {
                //user request failed
                requestFailed = true;
                showMessageDialog(getResources().getString(R.string.header_user_request_failed),
                        getResources().getString(R.string.error_message_for_user_request_failed), "", getResources().getString(R.string.lbl_OK));
            }
        }
    }

    /**
     * Call the service method in background to perform a QR code search
     */
    private class QrCodeSearchTask extends AsyncTask<Visitor, Void, Visitor> {
        private Visitor searchRequest;
        private boolean servantMode = false;

        /**
         * Same flow as UniqueIdSearchTask. The two differ only in the not-found messages for
         * result code 2, which refer to QR codes.
         */
        public QrCodeSearchTask(Visitor searchRequest, boolean servantMode) {
            this.searchRequest = searchRequest;
            this.servantMode = servantMode;
        }

        @Override
        protected Visitor doInBackground(Visitor... params) {
            UniqueIDQrCodeMobileNumberService service = new UniqueIDQrCodeMobileNumberService();
            return service.searchVisitorGlobally(this.searchRequest, this.servantMode);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(false);
        }

        protected void onPostExecute(Visitor result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();
            }

            // Handles results like the unique-id task: 0 or null shows the failure dialog, 1 opens
            // the servant screen, 2 shows a not-found message, and other codes show nothing once
            // the spinner closes.
            if (result != null) {
                switch (result.getResult()) {
                    case 0:  //user request failed
                        requestFailed = true;
                        showMessageDialog(getResources().getString(R.string.header_user_request_failed),
                                getResources().getString(R.string.error_message_for_user_request_failed), "", getResources().getString(R.string.lbl_OK));
                        break;
                    case 1:  //search is successful
                        requestFailed = false;
                        visitor = result;
                        openServantScreen(visitor);
                        break;
                    case 2:  //no matching search result is found from DB
                        requestFailed = true;
                        if (servantMode) {
                            showMessageDialog(getResources().getString(R.string.header_servant_not_exist),
                                    getResources().getString(R.string.error_message_servant_not_exist_qr_code), "", getResources().getString(R.string.lbl_OK));
                        } else {
                            showMessageDialog(getResources().getString(R.string.header_servant_not_exist),
                                    getResources().getString(R.string.error_code_no_qr_code_found_in_database), "", getResources().getString(R.string.lbl_OK));
                        }
                        break;
                    default:
                        break;
                }
            } else {
                //user request failed
                requestFailed = true;
                showMessageDialog(getResources().getString(R.string.header_user_request_failed),
                        getResources().getString(R.string.error_message_for_user_request_failed), "", getResources().getString(R.string.lbl_OK));
            }
        }
    }

    /**
     * Validate the unique id search and show an error dialog if it is empty
     *
     * @return True if the input is empty, false otherwise
     */
    private boolean validateUniqueIdInput() {

        // The text is trimmed before the emptiness check, so input made only of spaces counts as
        // empty.
        String inputString = uniqueIdEditText.getText().toString().trim().trim();

        boolean hasError = false;

        if (inputString.isEmpty()) {
            hasError = true;
            showMessageDialog(getResources().getString(R.string.header_error),
                    getResources().getString(R.string.error_message_please_enter_unique_Id), "", getResources().getString(R.string.lbl_OK));
            return hasError;
        }

        return hasError;
    }

    /**
     * Open UniqueIdAndQrCodeServantInActivity to show the servant information screen
     *
     * @param visitor The visitor object
     */
    private void openServantScreen(Visitor visitor) {

        Intent intent = new Intent(this, UniqueIdAndQrCodeServantInActivity.class);
        // putExtra stores the found visitor in the intent for the next screen. This activity is
        // not finished, so returning from that screen comes back here.
        intent.putExtra("visitorIntentObject", visitor);
        intent.putExtra("isFromUniqueIdScreen", true);
        startActivity(intent);
    }

    /**
     * Show the MessageDialog using the texts passed as arguments
     *
     * @param title
     * @param message1
     * @param message2
     * @param btnDismiss
     */
    private void showMessageDialog(String title, String message1, String message2, String btnDismiss) {
        // Each call creates a new dialog and overwrites messageDialog. Every caller here passes
        // message2 empty and sets only the dismiss label.
        messageDialog = new MessageDialog(this, dialogListener,
                title, message1, message2, "", btnDismiss, false, true);
        messageDialog.show();
        // Outside touches and the back key cannot close the dialog, so only the listener's buttons
        // dismiss it and reset its flags.
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setCancelable(false);
    }

    /**
     * Showing the progress as the user fires a ASyncTask
     *
     * @param showTitle True to also show the title, false otherwise
     */
    private void showProgress(boolean showTitle) {
        // A new spinner per call. The tasks pass false, so only the loading message shows. It
        // cannot be cancelled, so it stays until onPostExecute dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        if (showTitle) {
            progressDialog
                    .setTitle(getResources().getString(R.string.progress_title_please_wait));
        }

        progressDialog
                .setMessage(getResources().getString(R.string.progress_message_loading));

        progressDialog.show();
    }

    /**
     * Sets the keyboard mode appropriate to the control
     *
     * @param showKeyboard True to show the keyboard, false otherwise
     */
    private void setKeyboardMode(boolean showKeyboard) {
        //unless specifically set to remain hidden, show the keyboard
        if (showKeyboard) {
            // Every caller in this class passes false, so only the hidden branch runs. Both
            // branches keep ADJUST_RESIZE.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Hide the info panel when the unique id field is touched
     */
    protected void hideInfoPanel() {
        // Paired with restoreInfoPanel through infoHidden: hiding sets the flag and restoring
        // clears it.
        infoLayout.setVisibility(View.GONE);
        infoHidden = true;
    }

    /**
     * Restore info panel
     */
    protected void restoreInfoPanel() {

        // Shows the panel only while it is marked hidden, so repeated calls after one hide show it
        // once. The callers set infoHidden true just before calling, so their calls always show
        // it.
        if (infoHidden) {
            infoLayout.setVisibility(View.VISIBLE);
            infoHidden = false;
        }
    }

    /**
     * Create Visitor object and execute the QR code search background task
     *
     * @param qrCode The QR code to search
     */
    private void searchByQrCode(String qrCode) {
        // Same request shape as searchByUniqueId, but with SearchType.QR_CODE and the scanned
        // text, trimmed.
        Visitor searchRequest = new Visitor();

        searchRequest.setSearchType(SearchType.QR_CODE);
        searchRequest.setSearchString(qrCode.trim());
        searchRequest.setUserId(AppPreferences.getLong(this, AppPreferences.PreferenceKey.USER_ID, 0L));
        searchRequest.setSocietyId(AppPreferences.getLong(this, AppPreferences.PreferenceKey.SOCIETY_ID, 0L));

        // Checks the connection again, although onActivityResult has already done so before
        // calling here.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (screenCode == 104) {
                new SearchUniqueIdAndQRScanActivity.QrCodeSearchTask(searchRequest, true).execute();
            } else {
                new SearchUniqueIdAndQRScanActivity.QrCodeSearchTask(searchRequest, false).execute();
            }
        } else {
            showNoInternetMessage();
        }

    }

    /**
     * The intent to start QR scanner for reading QR code
     */
    private void startQrScanner() {
        // A connection is required before scanning because the scanned code is searched online
        // straight away.
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                Intent intent = new Intent(scannerPackage + ".SCAN");
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                // Request code 1 routes the scanner's result to onActivityResult. If no app
                // handles the action, ActivityNotFoundException is caught and a toast is shown
                // instead.
                startActivityForResult(intent, 1);

            } catch (ActivityNotFoundException anfe) {
                //on catching the exception Display a toast
                Toast.makeText(SearchUniqueIdAndQRScanActivity.this, "No Scanner Found", Toast.LENGTH_LONG).show();
            }

        } else {
            showNoInternetMessage();
        }
    }

}
