/*
 * Runs the one-time-code login step: it shows where the code was sent (phone or email, per stored
 * login preferences), counts down 30 seconds before offering a resend, and sends the typed or
 * message-delivered code to the login service. onCreate binds views, wires listeners and starts
 * the countdown. The Verify button, the keyboard Done or Enter key and onNewIntent all lead to
 * verifyOtp, which builds a UserInfo from stored preferences and runs VerifyOtpTask off the main
 * thread. A successful result is saved to preferences and replaces the whole task with the home
 * screen; other results show a message dialog. Resend goes through SendOtpTask, which restarts the
 * countdown on success, while lastClickTime, timer and progressDialog are state shared by these
 * paths.
 */
package com.mm.societyguard.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.societyguard.R;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.utilities.MessageDialog;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.web_services.services.LoginOTPServices;

import gk.csinterface.snb.SocietyRoleModel;
import gk.csinterface.snb.UserInfo;

import java.util.ArrayList;

public class LoginOTPActivity extends BaseActivity implements View.OnClickListener {

    private EditText otpInput;
    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime(); the screen buttons and
     * the dialog listener share it, so a dialog button pressed within 500 ms of a screen button is
     * ignored too.
     */
    private long lastClickTime = 0;
    private RelativeLayout mainLayout;
    private TextView headerLabel;
    private TextView otpInfoLabel, timerHeader;
    private TextView changeButton, resendButton;
    /**
     * Current countdown, or null after cancelTimer; startTimer replaces it.
     */
    private CountDownTimer timer;
    /**
     * When true, startTimer builds a new countdown but cancels it instead of starting it.
     */
    private boolean timerPaused = false;
    private TextView timerLabel;
    private LinearLayout verifyButton;
    private MessageDialog messageDialog;
    private MessageDialog.ButtonClickListener dialogListener;
    private ProgressDialog progressDialog;
    /**
     * Last code read from the input or extracted from a message; verifyOtp overwrites it from the
     * input field on every call.
     */
    private String otpCode = "";

    /**
     * Method to save login user information and other service information which is in login user information after successful user verification
     */
    private void saveLoginAndOpenHome(UserInfo userInfo) {

        // Zero ids and null strings are skipped, so any value stored by an earlier login stays in
        // preferences rather than being cleared.
        if (userInfo.getId() != 0) {
            AppPreferences.setValue(this, AppPreferences.PreferenceKey.USER_ID, userInfo.getId());
        }

        if (userInfo.getSocietyId() != 0) {
            AppPreferences.setValue(this, AppPreferences.PreferenceKey.SOCIETY_ID, userInfo.getSocietyId());
        }

        if (userInfo.getSocietyName() != null) {
            AppPreferences.setValue(this, AppPreferences.PreferenceKey.LOGIN_SOCIETY_NAME, userInfo.getSocietyName());
        }

        if (userInfo.getName() != null) {
            AppPreferences.setValue(this, AppPreferences.PreferenceKey.LOGIN_USER_NAME, userInfo.getName());
        }

        if (userInfo.getEmail() != null) {
            AppPreferences.setValue(this, AppPreferences.PreferenceKey.LOGIN_USER_EMAIL, userInfo.getEmail());
        }

        if (userInfo.getContactNumber() != null) {
            AppPreferences.setValue(this, AppPreferences.PreferenceKey.LOGIN_USER_MOBILE_NUMBER, userInfo.getContactNumber());
        }

        if (userInfo.getImageUrl() != null) {
            AppPreferences.setValue(this, AppPreferences.PreferenceKey.LOGIN_USER_PROFILE_IMAGE, userInfo.getImageUrl());
        }

        // Set once the service reports success, even if every field above was skipped.
        AppPreferences.setValue(this, AppPreferences.PreferenceKey.IS_LOGIN_FLAG, true);

        // Role flags are reset and rebuilt only when the list has entries; with a null or empty
        // list the role flags from before are left as they were.
        if (userInfo.getSocietyRoleArrayList() != null && userInfo.getSocietyRoleArrayList().size() > 0) {

            saveRoles(true, null);
            saveRoles(false, userInfo.getSocietyRoleArrayList());
        }

        Intent myIntent = new Intent(LoginOTPActivity.this, HomeScreenActivity.class);
        // CLEAR_TASK with NEW_TASK makes the home screen the only activity in a fresh task, so
        // Back cannot return to this login screen.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Cancels the countdown so that it cannot touch this screen's views after finish.
        cancelTimer();
        startActivity(myIntent);
        finish();
    }

    /**
     * Replaces any showing spinner with a new non-cancelable one; title adds the please-wait title
     * above the loading message. VerifyOtpTask.onPostExecute or onDestroy closes it.
     */
    private void showProgressDialog(boolean title) {

        // A verification still running (the SMS can start one beside the user's) loses its
        // spinner from the field, so it is closed here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(LoginOTPActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        if (title) {
            progressDialog.setTitle(getResources().getString(R.string.progress_title_please_wait));
        }
        progressDialog.setMessage(getResources().getString(R.string.progress_message_loading));
        progressDialog.show();

    }

    /**
     * Method to save role information to shared preference
     */
    private void saveRoles(boolean clearRoles, ArrayList<SocietyRoleModel> roleArrayList) {

        // When clearRoles is true, roleArrayList is not read and may be null; otherwise it must be
        // non-null.
        if (clearRoles) {

            AppPreferences.setValue(this, AppPreferences.PreferenceKey.SOCIETY_GUARD, false);
            AppPreferences.setValue(this, AppPreferences.PreferenceKey.SOCIETY_SERVANT, false);
            AppPreferences.setValue(this, AppPreferences.PreferenceKey.ACCESS_FINGERPRINT_FACILITY, false);

        } else {

            // Each listed role sets its flag to true; duplicates just set it again, and roles not
            // listed keep the false written by the clearing call, e.g. a list holding only
            // SOCIETY_GUARD leaves SOCIETY_SERVANT and ACCESS_FINGERPRINT_FACILITY false. A role
            // matching none of the three cases changes nothing.
            for (int index = 0; index < roleArrayList.size(); index++) {

                switch (roleArrayList.get(index).getRoleEnum()) {

                    case SOCIETY_GUARD:

                        AppPreferences.setValue(this, AppPreferences.PreferenceKey.SOCIETY_GUARD, true);
                        break;

                    case SOCIETY_SERVANT:

                        AppPreferences.setValue(this, AppPreferences.PreferenceKey.SOCIETY_SERVANT, true);
                        break;

                    case ACCESS_FINGERPRINT_FACILITY:

                        AppPreferences.setValue(this, AppPreferences.PreferenceKey.ACCESS_FINGERPRINT_FACILITY, true);
                        break;
                }
            }
        }

    }

    /**
     * Method to find views by id
     */
    @SuppressLint("NewApi")
    private void bindViews() {

        mainLayout = (RelativeLayout) findViewById(R.id.relLayOTPMain);
        otpInput = (EditText) findViewById(R.id.edtOTP);
        // Spreads the typed characters apart by 0.8 em and hides the caret; setLetterSpacing needs
        // API 21, hence the NewApi suppression.
        otpInput.setLetterSpacing(0.8f);
        otpInput.setCursorVisible(false);
        headerLabel = (TextView) findViewById(R.id.lblOtpHeader);
        otpInfoLabel = (TextView) findViewById(R.id.txtOtpString);
        changeButton = (TextView) findViewById(R.id.btnChangeNumberOrEmail);
        timerHeader = (TextView) findViewById(R.id.txtOtpTimerHeader);
        resendButton = (TextView) findViewById(R.id.btnResendOTP);
        verifyButton = (LinearLayout) findViewById(R.id.btnVerify);
        timerLabel = (TextView) findViewById(R.id.progressBarTimer);
    }

    /**
     * Method to set onClickListener on button.
     */
    private void setClickListeners() {
        changeButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
    }

    /**
     * Method to perform verification
     */
    private void verifyOtp() {

        // trim() never returns null, so only the isEmpty check can reject here; a blank or
        // spaces-only field shows the enter-OTP error dialog.
        otpCode = otpInput.getText().toString().trim();

        if (otpCode != null && !otpCode.isEmpty()) {

            UserInfo userInfo = new UserInfo();
            // The request is built from values stored by the previous login step:
            // TEMP_STRING_FOR_LOGIN goes into the contact number whether it holds a phone number
            // or an email, and the email flag is passed to setEmailVerified. Missing preferences
            // fall back to an empty string or false.
            userInfo.setGcmId(AppPreferences.getValue(LoginOTPActivity.this, AppPreferences.PreferenceKey.GCM_ID, ""));
            userInfo.setDeviceId(AppPreferences.getValue(LoginOTPActivity.this, AppPreferences.PreferenceKey.DEVICE_ID, ""));
            userInfo.setContactNumber(AppPreferences.getValue(LoginOTPActivity.this, AppPreferences.PreferenceKey.TEMP_STRING_FOR_LOGIN, ""));
            userInfo.setEmailVerified(AppPreferences.getValue(LoginOTPActivity.this, AppPreferences.PreferenceKey.TEMP_BOOLEAN_LOGIN_FROM_EMAIL, false));
            userInfo.setOtpCode(otpCode);

            // A new task per call; doInBackground sends the constructor argument, and the
            // execute() varargs are not read.
            new VerifyOtpTask(userInfo).execute();
        } else {
            showMessageDialog(getResources().getString(R.string.header_error), getResources().getString(R.string.error_message_please_enter_otp), "", getResources().getString(R.string.lbl_OK));
        }
    }

    private void updateLoginLabels() {

        // Both branches show the stored phone number or email; only the button and header texts
        // differ by login type.
        if (AppPreferences.getValue(LoginOTPActivity.this, AppPreferences.PreferenceKey.TEMP_BOOLEAN_LOGIN_FROM_EMAIL, false)) {

            changeButton.setText(getResources().getString(R.string.lbl_login_otp_change_email));
            headerLabel.setText(getResources().getString(R.string.lbl_login_otp_please_enter_otp_sent_to_your_email));
            otpInfoLabel.setText(AppPreferences.getValue(LoginOTPActivity.this, AppPreferences.PreferenceKey.TEMP_STRING_FOR_LOGIN, ""));

        } else {

            changeButton.setText(getResources().getString(R.string.lbl_login_otp_change_number));
            headerLabel.setText(getResources().getString(R.string.lbl_login_otp_please_enter_otp_sent_to_your_mobile_number));
            otpInfoLabel.setText(AppPreferences.getValue(LoginOTPActivity.this, AppPreferences.PreferenceKey.TEMP_STRING_FOR_LOGIN, ""));
        }
    }

    /**
     * No spinner is shown for a resend; the outcome is handled in SendOtpTask.onPostExecute.
     */
    private void resendOtp() {

        if (NetworkUtils.isInternetAvailable(this)) {

            new SendOtpTask().execute();
        } else {
            showNoInternetMessage();
        }
    }

    /**
     * Called when the countdown ends: swaps the seconds label for the resend button.
     */
    private void showResendButton() {

        timerLabel.setText("");
        timerLabel.setVisibility(View.GONE);
        resendButton.setVisibility(View.VISIBLE);
        timerHeader.setText(getResources().getString(R.string.lbl_login_otp_did_not_got_the_code));
    }

    /**
     * Inverse of showResendButton; startTimer and OtpTimer.onTick write the seconds text itself.
     */
    private void showWaitingTimer() {

        resendButton.setVisibility(View.GONE);
        timerLabel.setVisibility(View.VISIBLE);
        timerHeader.setText(getResources().getString(R.string.lbl_login_otp_wait_we_are_sending_in));
    }

    // Method to hide the keyboard
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /* Shows the message dialog */
    public void showMessageDialog(String message, String info, String desc, String leftBtnValue) {

        // A screen destroyed while a request ran (rotated or closed) has no window for a dialog.
        if (isDestroyed()) {
            return;
        }

        messageDialog = new MessageDialog(LoginOTPActivity.this, dialogListener, message, info, desc, "", leftBtnValue, false, true);
        messageDialog.show();
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setCancelable(false);
    }

    public void showNoInternetMessage() {

        // mainLayout must already be bound, so this works only after bindViews in onCreate; the
        // design library's snackbar_text view is looked up to force white text.
        Snackbar snackbar = Snackbar.make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);

        View mainView = snackbar.getView();

        TextView snackMsgTv = (TextView) mainView.findViewById(R.id.snackbar_text);

        snackMsgTv.setTextColor(Color.WHITE);

        snackbar.show();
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
        // Stops the countdown so its callbacks no longer write to this screen's labels once it
        // finishes.
        cancelTimer();
        finish();
    }

    @Override
    public void onClick(View view) {

        // Debounce: a click within 500 ms of the previously accepted one is dropped, e.g. after a
        // click accepted at 1000 ms, one at 1300 ms is ignored and one at 1500 ms is accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime >= 500) {
            lastClickTime = SystemClock.elapsedRealtime();

            switch (view.getId()) {

                case R.id.btnChangeNumberOrEmail:

                    // Returns to the previous screen to enter a different number or email; the
                    // countdown is cancelled first.
                    cancelTimer();
                    finish();
                    break;

                case R.id.btnResendOTP:
                    // The old code is cleared so the field is empty for the new one; the countdown
                    // stays cancelled until SendOtpTask reports success.
                    if (otpInput.getText() != null) {

                        otpInput.getText().clear();
                    }
                    cancelTimer();
                    resendOtp();
                    break;

                case R.id.btnVerify:

                    // Verifying needs a connection; without one only the snackbar appears and
                    // nothing is sent.
                    if (NetworkUtils.isInternetAvailable(LoginOTPActivity.this)) {
                        verifyOtp();
                    } else {
                        showNoInternetMessage();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    boolean otpRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_otp);

        // Order matters: views must be bound before listeners, labels and the timer use them, and
        // createDialogListener must run before any showMessageDialog call passes dialogListener.
        bindViews();
        setClickListeners();
        createDialogListener();
        updateLoginLabels();
        // The screen opens in the waiting state with a 30-second countdown; the resend button
        // appears only after OtpTimer.onFinish.
        showWaitingTimer();
        startTimer();

        // to detect enter button pressed when editext input otp then call login method
        otpInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The && binds tighter than ||, so this fires on a non-null Enter key down (Enter
                // reaches here on key down and again on key up) or on the Done action whatever the
                // event is.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE) {

                    hideKeyboard(LoginOTPActivity.this);

                    if (NetworkUtils.isInternetAvailable(LoginOTPActivity.this)) {
                        verifyOtp();
                    } else {
                        showNoInternetMessage();
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default action
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * On new intent, read the OTP from the incoming message extras
     */
    @Override
    @SuppressLint("NewApi")
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // A destroyed activity has no window to show results on, so the incoming message is
        // dropped.
        if (isDestroyed()) {
            return;
        }

        Bundle bundle = intent.getExtras();

        // Only intents carrying an address extra are treated as incoming messages; the body is
        // read from the message extra.
        if (bundle != null && bundle.containsKey("address")) {

            String messageBody = bundle.getString("message");

            if (messageBody != null && messageBody.trim().length() > 0) {

                // The code is taken as the six characters right after the first ": ". For the body
                // "Code: 482913", indexOf gives 4 and the length check needs 4 + 2 + 6 = 12
                // characters, which it has. substring(6, 12) then yields "482913".
                int otpLength = 6;

                int atPosition = messageBody.indexOf(": ");

                // A body without ": ", or too short for six characters after it, is not a code
                // message and is ignored.
                if (atPosition < 0 || messageBody.length() < atPosition + 2 + otpLength) {
                    return;
                }

                atPosition += 2;

                String extractedCode = messageBody.substring(atPosition, atPosition + otpLength);

                otpCode = "";

                otpCode = extractedCode;

                // The extracted code goes into the input field because verifyOtp reads the code
                // from the field, not from otpCode.
                EditText otp = (EditText) findViewById(R.id.edtOTP);
                otp.setText(otpCode);

                // The substring always has six characters, so the error branch is reached only
                // when all six are whitespace.
                if (otpCode != null && otpCode.trim().length() > 0) {
                    if (NetworkUtils.isNetworkConnected(this)) {
                        verifyOtp();
                    } else {
                        showNoInternetMessage();
                    }

                } else {
                    showMessageDialog(getResources().getString(R.string.header_user_request_failed), getResources().getString(R.string.error_something_went_wrong), "", getResources().getString(R.string.lbl_OK));
                }
            }
        }
    }

    /**
     * Creates the listener that dismisses the message dialog on button click.
     */
    public void createDialogListener() {

        // Both dialog buttons just dismiss the current dialog, behind the same 500 ms debounce and
        // lastClickTime field as onClick.
        dialogListener = new MessageDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(View view) {

                if (SystemClock.elapsedRealtime() - lastClickTime >= 500) {
                    lastClickTime = SystemClock.elapsedRealtime();

                    switch (view.getId()) {

                        case R.id.txtYes:

                            messageDialog.dismiss();
                            break;

                        case R.id.txtNo:

                            messageDialog.dismiss();
                            break;

                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * Drives the countdown in timerLabel; startTimer creates it on the main thread, so its
     * callbacks can touch the views directly.
     */
    public class OtpTimer extends CountDownTimer {

        public OtpTimer(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {

            showResendButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division truncates, e.g. 12400 ms left shows "12 secs".
            timerLabel.setText(millisUntilFinished / 1000 + " secs");
            int secondstillfinish = (int) (millisUntilFinished / 1000) % 60;
        }
    }

    /**
     * Repeated calls do nothing once timer is null; the label is blanked only when a timer was
     * actually cancelled.
     */
    void cancelTimer() {

        if (timer != null) {

            timer.cancel();
            timer = null;
            timerLabel.setText("");
        }
    }

    public void startTimer() {

        timerLabel.setText("");

        // 30000 ms in total with a 1000 ms tick. Any running timer must be cancelled first,
        // because this overwrites the reference without stopping the old countdown. The two
        // callers run at creation or after the resend click's cancelTimer.
        timer = new OtpTimer(30000, 1000);

        // Shows "30" (30000 / 1000) until the first tick replaces it with the "secs" text.
        timerLabel.setText(timerLabel.getText() + String.valueOf(30000 / 1000));


        if (!timerPaused) {

            timer.start();
        } else {
            timer.cancel();
        }
    }

    // Async Task class for Resend Otp API
    private class SendOtpTask extends AsyncTask<String, Void, Integer> {

        /**
         * Method to execute background task
         */
        @Override
        protected Integer doInBackground(String... params) {

            LoginOTPServices loginOTPServices = new LoginOTPServices();
            // Resends to the stored phone number or email; the integer result selects the reaction
            // in onPostExecute.
            return loginOTPServices.sendOTPtoLogin(AppPreferences.getValue(LoginOTPActivity.this, AppPreferences.PreferenceKey.TEMP_STRING_FOR_LOGIN, ""), AppPreferences.getValue(LoginOTPActivity.this, AppPreferences.PreferenceKey.TEMP_BOOLEAN_LOGIN_FROM_EMAIL, false));
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // 0 is a failed request, 1 restores the waiting state and countdown, 2 reports the
            // stored number or email as not registered, and 3 an inactive account. Any other value
            // does nothing and leaves the resend button showing.
            switch (result) {

                case 0:

                    showMessageDialog(getResources().getString(R.string.header_user_request_failed), getResources().getString(R.string.error_message_for_user_request_failed), "", getResources().getString(R.string.lbl_OK));
                    break;

                case 1:

                    showWaitingTimer();
                    startTimer();
                    break;

                case 2:

                    if (AppPreferences.getValue(LoginOTPActivity.this, AppPreferences.PreferenceKey.TEMP_BOOLEAN_LOGIN_FROM_EMAIL, false)) {

                        // The stored login string is placed in front of the not-registered text,
                        // separated by a space.
                        String message = AppPreferences.getValue(LoginOTPActivity.this, AppPreferences.PreferenceKey.TEMP_STRING_FOR_LOGIN, "") + " " + getResources().getString(R.string.error_message_not_registered_email_address);
                        showMessageDialog(getResources().getString(R.string.header_error), message, "", getResources().getString(R.string.lbl_OK));

                    } else {
                        String message = AppPreferences.getValue(LoginOTPActivity.this, AppPreferences.PreferenceKey.TEMP_STRING_FOR_LOGIN, "") + " " + getResources().getString(R.string.error_message_not_registered_mobile_number);
                        showMessageDialog(getResources().getString(R.string.header_error), message, "", getResources().getString(R.string.lbl_OK));
                    }
                    break;

                case 3:

                    showMessageDialog(getResources().getString(R.string.header_account_deactivated), getResources().getString(R.string.error_message_your_account_is_deactivated), "", getResources().getString(R.string.lbl_OK));
                    break;

                default:
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    // Async Task class for Verify Otp API
    private class VerifyOtpTask extends AsyncTask<UserInfo, Void, UserInfo> {

        /**
         * The request built by verifyOtp, sent from doInBackground.
         */
        UserInfo userInfo = null;

        public VerifyOtpTask(UserInfo userInfo) {
            this.userInfo = userInfo;

        }

        @Override
        protected UserInfo doInBackground(UserInfo... params) {

            LoginOTPServices services = new LoginOTPServices();
            return services.userVerificationWithOTP(this.userInfo);
        }

        @Override
        protected void onPostExecute(UserInfo result) {
            super.onPostExecute(result);

            // The spinner is closed before any result is handled, including a null result, which
            // shows nothing further.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result != null) {

                // 1 is success and leads to saving and the home screen; 0, 2 and 3 show
                // failed-request, wrong-code and deactivated dialogs; other values are ignored.
                switch (result.getResult()) {

                    case 0:

                        showMessageDialog(getResources().getString(R.string.header_user_request_failed), getResources().getString(R.string.error_message_for_user_request_failed), "", getResources().getString(R.string.lbl_OK));
                        break;

                    case 1:

                        saveLoginAndOpenHome(result);
                        break;

                    case 2:

                        showMessageDialog(getResources().getString(R.string.header_invalid_otp), getResources().getString(R.string.error_message_incorrect_otp), "", getResources().getString(R.string.lbl_OK));
                        break;

                    case 3:

                        showMessageDialog(getResources().getString(R.string.header_account_deactivated), getResources().getString(R.string.error_message_your_account_is_deactivated), "", getResources().getString(R.string.lbl_OK));
                        break;

                    default:
                        break;
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Opens the spinner without a title before the request starts; onPostExecute closes
            // it.
            showProgressDialog(false);
        }
    }
}
