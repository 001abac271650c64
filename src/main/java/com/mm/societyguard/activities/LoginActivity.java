/*
 * Runs the login screen: the user enters a mobile number or an email address, the input is
 * checked, and a background task asks a web service to send a one-time password. If the service
 * accepts, the screen hands off to the OTP screen. onCreate binds the views and listeners, then
 * checks the phone-state permission, which leads to reading the device ID and registering with
 * GcmRegistration when Play services are present. Both the login button and the keyboard's Done
 * action restore the images, validate, run the READ_SMS check on Android M and up, and then call
 * submitLogin. The isEmailLogin and loginId fields carry the chosen mode and the trimmed input
 * from the UI thread into OtpRequestTask and on to the OTP screen.
 */
package com.mm.societyguard.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.societyguard.R;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.services_and_receiver.GcmRegistration;
import com.mm.societyguard.utilities.EmailValidator;
import com.mm.societyguard.utilities.MessageDialog;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.societyguard.utilities.PrefixedEditText;
import com.mm.web_services.services.LoginOTPServices;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mainLayout;
    private LinearLayout imageLayout, loginButtonLayout, contactNumberLayout, emailAddressLayout;
    private TextView loginButtonText, infoLabel, switchText;
    /**
     * Assigned inside fetchDeviceId's background task, so it is set on a worker thread and only
     * after the phone-state permission path has reached that method.
     */
    private TelephonyManager telephonyManager;
    private PrefixedEditText contactNumberInput, emailAddressInput;
    private MessageDialog messageDialog;
    private MessageDialog.ButtonClickListener dialogClickListener;

    /**
     * Shared 500 ms debounce for onClick and dialogClickListener. A click at 1000 ms stores 1000,
     * a click at 1300 ms is ignored (300 < 500), and a click at 1600 ms is handled and stores
     * 1600.
     */
    private long lastClickTime = 0;
    /**
     * Holds the spinner most recently made by showProgressDialog. Each request creates a new one,
     * and handleOtpResult or onDestroy dismisses it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Selects which input validateInput, submitLogin and handleOtpResult read. It is also sent to
     * the OTP service and saved for the OTP screen, so it must not change between submitLogin and
     * openOtpScreen.
     */
    private boolean isEmailLogin = false;
    /**
     * Gate for showImages: restoring happens only while this is true. Callers that want a forced
     * restore set it to true first.
     */
    private boolean imagesHidden = false;
    /**
     * Set only when fetchDeviceId finds Play services unavailable.
     */
    private boolean playServicesUnavailable = false;
    /**
     * Flipped by the switch button together with isEmailLogin, always to the opposite value, so
     * the two fields stay consistent.
     */
    private boolean isMobileMode = true;
    /**
     * Trimmed text copied from the active input by submitLogin just before OtpRequestTask starts.
     * The task reads it on a background thread, and openOtpScreen saves it to preferences.
     */
    private String loginId = "";
    /**
     * Refreshed by checkSmsPermissionAndLogin immediately before hasSmsPermission compares it with
     * PERMISSION_GRANTED.
     */
    int smsPermissionState;

    private void applySoftInputMode(boolean showKeyboard) {
        // Window resizes in both cases; the keyboard is either always shown or always hidden
        if (showKeyboard) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Creates a new spinner each time and stores it in progressDialog. It is not cancelable, so
     * back cannot close it while a request runs. The title appears only when showTitle is true,
     * and the only caller passes false.
     */
    private void showProgressDialog(boolean showTitle){
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        if(showTitle){
            progressDialog.setTitle(getResources().getString(R.string.progress_title_please_wait));
        }
        progressDialog.setMessage(getResources().getString(R.string.progress_message_loading));
        progressDialog.show();
    }

    /**
     * From Android M on, READ_PHONE_STATE is granted at runtime and must go through the request
     * flow. Below M it was granted at install, so the device ID can be read at once.
     */
    private void checkPhoneStatePermission(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPhoneStatePermission();
        } else {
            fetchDeviceId();
        }
    }

    /**
     * Leaves the screen in mobile mode: the number field is visible, the email field is gone, and
     * the labels offer a switch to email. This matches the isMobileMode=true and
     * isEmailLogin=false defaults. It must run after setContentView and before any listener is set
     * on these views.
     */
    private void bindViews() {
        mainLayout = (LinearLayout) findViewById(R.id.includeLoginMainLayout);
        imageLayout = (LinearLayout) findViewById(R.id.linLayoutImageView);
        loginButtonLayout = (LinearLayout) findViewById(R.id.linLayoutLoginButton);
        loginButtonText = (TextView) findViewById(R.id.btnLoginText);
        infoLabel = (TextView) findViewById(R.id.txtInfoLabel);
        infoLabel.setText(getResources().getString(R.string.txt_login_by_entering_your_registered_mob_number));
        switchText = (TextView) findViewById(R.id.btnSwitchText);
        switchText.setText(getResources().getString(R.string.txt_login_email));
        contactNumberLayout = (LinearLayout) findViewById(R.id.linEditLoginContactNumber);
        contactNumberLayout.setVisibility(View.VISIBLE);
        contactNumberInput = (PrefixedEditText) findViewById(R.id.editLoginContactNumber);
        contactNumberInput.clearFocus();
        emailAddressLayout = (LinearLayout) findViewById(R.id.linEditLoginEmailAddress);
        emailAddressLayout.setVisibility(View.GONE);
        emailAddressInput = (PrefixedEditText) findViewById(R.id.editLoginEmailAddress);
        emailAddressInput.clearFocus();
    }

    private void setClickListeners() {
        loginButtonText.setOnClickListener(this);
        switchText.setOnClickListener(this);
    }

    /**
     * loginId is assigned before the task starts because the task reads it instead of receiving
     * arguments. Without a network connection only the snackbar appears and no request is sent.
     */
    private void submitLogin(){
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (isEmailLogin) {
                loginId = emailAddressInput.getText().toString().trim();
                new OtpRequestTask().execute();
            } else {
                loginId = contactNumberInput.getText().toString().trim();
                new OtpRequestTask().execute();
            }
        } else {
            showNoInternetSnackbar();
        }
    }

    /**
     * Saves the login id and the email-or-mobile flag to preferences for the OTP screen to read,
     * then starts that screen. This activity is not finished, so back returns to it with the input
     * still filled in.
     */
    private void openOtpScreen(){
        AppPreferences.save(this, AppPreferences.PreferenceKey.TEMP_STRING_FOR_LOGIN, loginId);
        AppPreferences.save(this, AppPreferences.PreferenceKey.TEMP_BOOLEAN_LOGIN_FROM_EMAIL, isEmailLogin);
        startActivity(new Intent(LoginActivity.this, LoginOTPActivity.class));
    }

    private boolean hasSmsPermission() {
        return smsPermissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Replaces messageDialog, so dialogClickListener dismisses the most recent dialog. The dialog
     * cannot be cancelled by a touch outside or by back; only its buttons close it.
     */
    public void showMessageDialog(String headerMessage, String message1, String message2, String buttonCaption) {
        // A screen destroyed while a request ran (rotated or closed) has no window for a dialog.
        if (isDestroyed()) {
            return;
        }
        messageDialog = new MessageDialog(this, dialogClickListener, headerMessage, message1, message2, "", buttonCaption, false, true);
        messageDialog.show();
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setCancelable(false);
    }
    /**
     * Called only on Lollipop and later, where setStatusBarColor exists. Clearing the translucent
     * flag and letting the window draw the system bar background are needed for the color to show.
     */
    void styleStatusBar(){
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDarkerLoginSplash));
    }

    /**
     * Checks Play services first. If they are present, a background task reads the device ID from
     * TelephonyManager and passes it to GcmRegistration, and nothing happens on completion. If
     * they are missing, the flag is set and an error dialog asks the user to update. The catch
     * sees only failures while creating or starting the task; code inside doInBackground runs on
     * another thread.
     */
    void fetchDeviceId() {
        if (GcmRegistration.getInstance().isPlayServicesAvailable(this)) {
            try {
                new AsyncTask<Void, Void, Void>() {
                    // getDeviceId needs READ_PHONE_STATE. fetchDeviceId is reached only below
                    // Android M or after that permission is found or reported granted.
                    @SuppressLint("MissingPermission")
                    @Override
                    protected Void doInBackground(Void... params) {
                        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        GcmRegistration.getInstance().register(getApplicationContext(), telephonyManager.getDeviceId());
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                    }
                }.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            playServicesUnavailable = true;
            showMessageDialog(getResources().getString(R.string.header_user_request_failed), getResources().getString(R.string.error_message_please_update_google_play_services), "", getResources().getString(R.string.lbl_OK));
        }
    }

    /**
     * Hides the image and login button layouts and switches to a plain white background.
     */
    protected void hideImages(){
        imageLayout.setVisibility(View.GONE);
        loginButtonLayout.setVisibility(View.GONE);
        mainLayout.setBackgroundColor(getResources().getColor(R.color.White));
        // Recording the hidden state lets showImages know there is something to restore.
        imagesHidden = true;
    }

    /**
     * Shows the image and login button layouts again if they were hidden.
     */
    protected void showImages(){
        if(imagesHidden) {
            imageLayout.setVisibility(View.VISIBLE);
            loginButtonLayout.setVisibility(View.VISIBLE);
            // Restoring uses the login background drawable, undoing the plain white set by
            // hideImages.
            mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_snb_login_white));
            imagesHidden = false;
        }
    }

    /**
     * Client side check for valid input.
     * Checks for empty values and invalid email or mobile number.<br/>
     * Also shows error message in Dialog. Method returns TRUE if the input is invalid.
     * @return boolean.
     */
    boolean validateInput(){

        if (isEmailLogin) {
            String loginEditEmailValue = emailAddressInput.getText().toString().trim();

            // Empty email input stops here with an error dialog, before the pattern check.
            if (loginEditEmailValue.length() == 0){
                showMessageDialog(getResources().getString(R.string.header_error), getResources().getString(R.string.error_message_please_enter_email_address), "", getResources().getString(R.string.lbl_OK));
                return true;
            }
            else if (loginEditEmailValue.length() > 0){
                // Non-empty input must fully match EmailValidator.pattern. A partial match counts
                // as invalid because matches() is used, not find().
                if(!EmailValidator.pattern.matcher(loginEditEmailValue.trim()).matches()){
                    emailAddressInput.requestFocus();
                    showMessageDialog(getResources().getString(R.string.header_error), getResources().getString(R.string.error_message_please_enter_valid_email_address), "", getResources().getString(R.string.lbl_OK));
                    return true;
                }
            }
        } else{
            String loginEditMobileNumberValue = contactNumberInput.getText().toString().trim();

            if (loginEditMobileNumberValue.trim().length() == 0){
                contactNumberInput.requestFocus();
                showMessageDialog(getResources().getString(R.string.header_error), getResources().getString(R.string.error_message_please_enter_mobile_number), "", getResources().getString(R.string.lbl_OK));
                return true;
            }
            else if (!loginEditMobileNumberValue.trim().isEmpty()){
                // This method checks the mobile number by length only. "98765" (5 characters) is
                // rejected, and "9876543210" (10 characters) passes, as does any longer text.
                if(loginEditMobileNumberValue.trim().length()<10){
                    contactNumberInput.requestFocus();
                    showMessageDialog(getResources().getString(R.string.header_error), getResources().getString(R.string.error_message_please_enter_valid_mobile_number), "", getResources().getString(R.string.lbl_OK));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both dialog buttons only dismiss the current messageDialog, and the 500 ms debounce is
     * shared with onClick. onCreate builds this listener before checkPhoneStatePermission because
     * fetchDeviceId can already show a dialog that uses it.
     */
    public void createDialogListener(){
        dialogClickListener = new MessageDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500)
                {

                }
                else
                {
                    lastClickTime = SystemClock.elapsedRealtime();
                    switch (v.getId()) {
                        case R.id.txtYes:
                            messageDialog.dismiss();
                            break;
                        case R.id.txtNo:
                            messageDialog.dismiss();
                            break;
                    }
                }
            }
        };
    }

    /**
     * Anchored to mainLayout. The message text is recolored white by looking up the support
     * library's snackbar_text view inside the snackbar.
     */
    public void showNoInternetSnackbar(){
        Snackbar snackbar = Snackbar.make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        TextView tv = (TextView)view.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * If READ_SMS is missing, the permission is requested with code 2 and this call stops;
     * onRequestPermissionsResult case 2 validates again and submits. If it is granted, validation
     * runs again here before submitLogin, even though callers have already validated.
     */
    public void checkSmsPermissionAndLogin(){
        smsPermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        if (!hasSmsPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, 2);
        } else if (!validateInput()) {
            submitLogin();
        }
    }

    /**
     * There are three outcomes. If the permission is granted, the device ID is fetched. If Android
     * wants a rationale, an indefinite snackbar is shown whose ENABLE action requests the
     * permission. Otherwise the permission is requested directly. Both requests use code 5,
     * handled in onRequestPermissionsResult.
     */
    public void requestPhoneStatePermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)){
                Snackbar.make(mainLayout, "Please grant permissions to access application.",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 5);
                                }
                            }
                        }).show();
            }
            else{
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 5);
                }
            }
        }
        else{
            fetchDeviceId();
        }
    }

    /**
     * Setting imagesHidden to true before showImages forces the images and background back even if
     * nothing hid them. The keyboard is hidden, and the default back handling then runs.
     */
    @Override
    public void onBackPressed() {
        applySoftInputMode(false);
        imagesHidden = true;
        showImages();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The spinner's window goes with the screen; a request still running finds it dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Clicks within 500 ms of the last handled click fall into the empty branch and are dropped.
     */
    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500)
        {

        }
        else
        {
            lastClickTime = SystemClock.elapsedRealtime();
            switch (v.getId()) {
                // Hides the keyboard and forces the images back before validating, so an error
                // dialog appears over the full layout.
                case R.id.btnLoginText:
                    applySoftInputMode(false);
                    imagesHidden = true;
                    showImages();
                    if(!validateInput()){
                        // On Android M and up, the SMS permission is checked first. Below M,
                        // permissions are granted at install, so login goes straight to
                        // submitLogin.
                        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
                            checkSmsPermissionAndLogin();
                        }else{
                            submitLogin();
                        }
                    }
                    break;
                // Toggles both mode flags and swaps the visible field and labels. The text in
                // either field is not cleared, so switching back keeps what was typed.
                case R.id.btnSwitchText:
                    applySoftInputMode(false);
                    if(isMobileMode) {
                        isMobileMode = false;
                        isEmailLogin = true;
                        switchText.setText(getResources().getString(R.string.txt_login_mobile));
                        infoLabel.setText(getResources().getString(R.string.txt_login_by_entering_your_registered_email_address));
                        emailAddressLayout.setVisibility(View.VISIBLE);
                        contactNumberLayout.setVisibility(View.GONE);
                    } else {
                        isMobileMode = true;
                        isEmailLogin = false;
                        switchText.setText(getResources().getString(R.string.txt_login_email));
                        infoLabel.setText(getResources().getString(R.string.txt_login_by_entering_your_registered_mob_number));
                        emailAddressLayout.setVisibility(View.GONE);
                        contactNumberLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Order matters here. setContentView comes before bindViews, and bindViews comes before any
     * listener uses the views. createDialogListener runs before checkPhoneStatePermission because
     * that can lead to showMessageDialog. The keyboard starts hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {
            styleStatusBar();
        }
        bindViews();
        createDialogListener();
        setClickListeners();
        checkPhoneStatePermission();
        //===========================mobileEditText Functionalities==================================
        contactNumberInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideImages();
                }
                return false;
            }
        });

        // when the keyboard is closed with back, restore the images
        contactNumberInput.setKeyImeChangeListener(new PrefixedEditText.KeyImeChangeListener() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    applySoftInputMode(false);
                    imagesHidden = true;
                    showImages();
                }
            }
        });

        // Done on the keyboard follows the same path as the login button. Returning false lets the
        // IME's default handling continue.
        contactNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    applySoftInputMode(false);
                    imagesHidden = true;
                    showImages();
                    if(!validateInput()){
                        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
                            checkSmsPermissionAndLogin();
                        }else{
                            submitLogin();
                        }
                    }
                }
                return false;
            }
        });
        //===========================================================================================

        //===========================emailEditText Functionalities===================================
        emailAddressInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideImages();
                }
                return false;
            }
        });

        // when the keyboard is closed with back, restore the images
        emailAddressInput.setKeyImeChangeListener(new PrefixedEditText.KeyImeChangeListener() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    applySoftInputMode(false);
                    imagesHidden = true;
                    showImages();
                }
            }
        });

        // Done on the email keyboard follows the same login path as the mobile field.
        emailAddressInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    applySoftInputMode(false);
                    imagesHidden = true;
                    showImages();
                    if(!validateInput()){
                        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
                            checkSmsPermissionAndLogin();
                        }else{
                            submitLogin();
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Code 5 comes from the READ_PHONE_STATE requests, and code 2 from the READ_SMS request.
     * Android delivers empty result arrays when a request is interrupted, which is why the length
     * is checked before reading grantResults[0].
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 5: {
                if (grantResults.length > 0) {
                    boolean phoneStatePermissionAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (phoneStatePermissionAccepted) {
                        fetchDeviceId();
                    }
                    else {
                        // After a denial, a true rationale means the user can still be asked, so
                        // an indefinite snackbar offers to request again. A false rationale means
                        // the user chose not to be asked again, so only app settings can grant it.
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
                        if (showRationale) {

                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                Snackbar.make(mainLayout, getResources().getString(R.string.permission_please_grant_to_access_app),
                                        Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.permission_enable),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 5);
                                                }
                                            }
                                        }).show();
                            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 5);
                                }
                            }
                        }
                        else {
                            // Non-cancelable dialog. Settings opens this package's app details
                            // page; Cancel only closes the dialog, and the device ID is then not
                            // fetched.
                            new AlertDialog.Builder(this)
                                    .setTitle("Permissions Required")
                                    .setMessage("You have forcefully denied some of the required permissions " +
                                            "for this action. Please open settings, go to permissions and allow them.")
                                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.fromParts("package", LoginActivity.this.getPackageName(), null));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        }
                    }
                }
                break;
            }

            // Request code 2 is READ_SMS from checkSmsPermissionAndLogin(). Login continues here
            // whether the permission was granted or denied, so the SMS grant never blocks sending
            // the OTP request.
            case 2:
                if (!validateInput()) {
                    submitLogin();
                }
                break;
        }
    }

    // Sends the OTP request in the background and shows the outcome on the UI thread
    private class OtpRequestTask extends AsyncTask<String, Void, Integer> {

        /*
        Perform your operations here. Don't touch on any widgets
         */
        protected Integer requestOtp(String... params) {
            // Builds a new service object for each request and returns its integer status code,
            // which handleOtpResult maps to UI.
            LoginOTPServices loginOTPServices = new LoginOTPServices();
            return loginOTPServices.sendOTPtoLogin(loginId, isEmailLogin);
        }

        /*
        After performing operations, if you need to update UI elements, do it here.
         */
        protected void handleOtpResult(Integer result){
            super.onPostExecute(result);
            // The spinner is dismissed before any dialog or the OTP screen appears. Because it is
            // not cancelable, only this and onDestroy take it away.
            if(progressDialog != null){
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
            // Code 0 means the request failed, 1 opens the OTP screen, 2 means the email or number
            // is not registered, and 3 means the account is deactivated. Any other value leaves
            // only the dismissed spinner.
            switch (result){
                case 0:
                    showMessageDialog(getResources().getString(R.string.header_user_request_failed), getResources().getString(R.string.error_message_for_user_request_failed), "", getResources().getString(R.string.lbl_OK));
                    break;
                case 1:
                    openOtpScreen();
                    break;
                case 2:
                    if (isEmailLogin) {
                        // The message is the typed text, a space, and the not-registered text. For
                        // example, 9876543210 becomes "9876543210 " followed by that string.
                        String message = emailAddressInput.getText().toString().trim() + " ";
                        message = message + getResources().getString(R.string.error_message_not_registered_email_address);
                        showMessageDialog(getResources().getString(R.string.header_error_mobile_email_not_exist), message, "", getResources().getString(R.string.lbl_OK));
                    } else{
                        String message = contactNumberInput.getText().toString().trim()+ " ";
                        message = message + getResources().getString(R.string.error_message_not_registered_mobile_number);
                        showMessageDialog(getResources().getString(R.string.header_error_mobile_number_not_exist), message, "", getResources().getString(R.string.lbl_OK));
                    }
                    break;
                case 3:
                    showMessageDialog(getResources().getString(R.string.header_account_deactivated), getResources().getString(R.string.error_message_your_account_is_deactivated), "", getResources().getString(R.string.lbl_OK));
            }
        }

        // performs in background thread and will not perform any UI operation
        @Override
        protected Integer doInBackground(String... params) {
            // Runs on a worker thread, so requestOtp must not touch any views.
            return requestOtp(params);
        }

        // performs on UI thread
        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread, where handleOtpResult can dismiss the spinner and show
            // dialogs.
            handleOtpResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner shows on the UI thread before doInBackground starts and stays up until
            // handleOtpResult or onDestroy.
            showProgressDialog(false);
        }
    }
}
