/*
 * Verifies a visitor's mobile number with a one-time code before the visitor moves on to check-in.
 * On open it reads the Visitor from the intent, asks for SMS read permission on Android 6 and
 * later, then sends the code through VisitorService on a background task while a 30-second
 * countdown hides the resend link. The code is either typed into the EditText or read from a
 * message that arrives through onNewIntent, and VerifyOtpTask checks it. Success, or Skip,
 * forwards the visitor and screenCode to VisitorCheckInCheckOutActivity. countDownTimer,
 * progressDialog, enteredOtp and lastClickTime are shared by the click handlers, both tasks and
 * the dialog listener.
 */
package com.mm.societyguard.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.societyguard.R;
import com.mm.societyguard.utilities.MessageDialog;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.web_services.services.VisitorService;

import gk.csinterface.snb.Visitor;

public class VisitorOTPVerification extends BaseActivity implements View.OnClickListener {

    /**
     * Time of the last accepted tap, shared by onClick and the dialog listener, so a tap within
     * 500 ms of the previous accepted one in either place is dropped.
     */
    private long lastClickTime = 0;
    private RelativeLayout rootLayout;
    private LinearLayout verifyLayout;
    private TextView otpInfoText;
    private TextView headerText;
    private TextView resendText;
    private TextView skipText;
    private TextView changeNumberText;
    private EditText otpEdit;
    private TextView timerText;
    private TextView timerHeaderText;
    /**
     * Only VerifyOtpTask shows a spinner; its onPostExecute and onDestroy dismiss it.
     */
    private ProgressDialog progressDialog = null;
    private MessageDialog messageDialog;
    private MessageDialog.ButtonClickListener dialogListener;
    /**
     * When true, startResendTimer builds the countdown but cancels it instead of starting it.
     */
    private boolean timerDisabled = false;
    /**
     * Null whenever no countdown is running, because cancelTimer clears it; that makes repeated
     * cancelTimer calls harmless.
     */
    private CountDownTimer countDownTimer;
    /**
     * Holds the code for VerifyOtpTask; it is copied here on the UI thread before the task starts,
     * because doInBackground does not read the EditText.
     */
    private String enteredOtp = "";
    boolean resendAllowed = false;
    private boolean verifying = false;
    /**
     * Passed through unchanged to VisitorCheckInCheckOutActivity on success or skip.
     */
    private int screenCode = 0;
    private Visitor visitor = null;
    /**
     * Trimmed visitor number shown under the header; it stays empty when the visitor has no
     * number.
     */
    private String mobileNumber = "";
    int smsPermissionState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_otp_verification_layout);
        // Extras must be read before initViews, which writes mobileNumber into otpInfoText.
        readIntentExtras();
        initViews();
        // The listener must exist before any task result can open a dialog, since showDialog
        // passes it to MessageDialog.
        createDialogListener();
        setClickListeners();
        showWaitingMessage();

        otpEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both a hardware Enter key, where event is non-null, and the soft
                // keyboard's Done action. Enter reaches here on key down and again on key up, so
                // only the key down counts. Returning false lets the default editor handling still
                // run.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    hideKeyboard(VisitorOTPVerification.this);

                    // The countdown stops and the resend link appears as soon as a verify is
                    // tried, so a wrong code can be followed by a resend at once.
                    cancelTimer();
                    showResendButton();

                    if (NetworkUtils.isNetworkAvailable(VisitorOTPVerification.this)) {
                        verifyOtp();
                    } else {
                        showNoInternetMessage();
                    }
                }
                return false;
            }
        });

        // From Android 6 the permission is asked for at run time and the code is sent only once
        // the answer comes back in onRequestPermissionsResult. Earlier versions grant it at
        // install, so the code is sent right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            requestSmsPermission();
        } else {
            sendOtp();
        }
    }

    /**
     * Builds a fresh spinner on each call and keeps it in progressDialog so onPostExecute and
     * onDestroy can dismiss it. It can't be cancelled by back, and a title appears only when
     * showTitle is true.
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

    private void initViews()
    {
        rootLayout = (RelativeLayout) findViewById(R.id.relLayOTPMainVisitor);
        skipText = (TextView) findViewById(R.id.btnSkipVisitor);
        verifyLayout = (LinearLayout) findViewById(R.id.btnVerifyVisitor);
        otpEdit = (EditText) findViewById(R.id.edtOTPVisitor);
        // Wide letter spacing with no cursor spreads the typed digits across the field.
        otpEdit.setLetterSpacing((float) 0.8);
        otpEdit.setCursorVisible(false);
        headerText = (TextView) findViewById(R.id.lblOtpHeaderVisitor);
        otpInfoText = (TextView) findViewById(R.id.txtOtpStringVisitor);
        changeNumberText = (TextView) findViewById(R.id.btnChangeNumberOrEmailVisitor);
        timerHeaderText = (TextView) findViewById(R.id.txtOtpTimerHeaderVisitor);
        headerText = (TextView) findViewById(R.id.lblOtpHeaderVisitor);
        resendText = (TextView) findViewById(R.id.btnResendOTPVisitor);
        timerText = (TextView) findViewById(R.id.progressBarTimerVisitor);

        changeNumberText.setText(getResources().getString(R.string.lbl_login_otp_change_number));
        headerText.setText(getResources().getString(R.string.lbl_login_otp_please_enter_otp_sent_to_visitor_mobile_number));
        otpInfoText.setText(mobileNumber);
    }

    private void setClickListeners()
    {
        changeNumberText.setOnClickListener(this);
        verifyLayout.setOnClickListener(this);
        resendText.setOnClickListener(this);
        skipText.setOnClickListener(this);
    }

    private void readIntentExtras()
    {
        if(getIntent() != null && getIntent().getExtras() != null)
        {
            visitor = (Visitor)getIntent().getExtras().get("visitorIntentObject");
            screenCode = getIntent().getExtras().getInt("screenCode");

            // A null or blank number leaves mobileNumber empty, so the info line under the header
            // shows nothing.
            if(visitor.getMobileNo() != null && !visitor.getMobileNo().trim().isEmpty())
            {
                mobileNumber = visitor.getMobileNo().trim();
            }
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Stopping the countdown first keeps its onFinish from calling showResendButton on a
        // closing screen.
        cancelTimer();
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // The spinner's window goes with the screen; a request still running finds it dismissed.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View clickedView)
    {
        // With the last accepted tap at 1,000 ms, a tap at 1,300 ms gives 300 and is ignored,
        // while one at 1,500 ms passes.
        if (SystemClock.elapsedRealtime() - lastClickTime >= 500)
        {
            lastClickTime = SystemClock.elapsedRealtime();

            switch (clickedView.getId())
            {
                case R.id.btnChangeNumberOrEmailVisitor:
                    cancelTimer();
                    finish();
                    break;

                case R.id.btnResendOTPVisitor:
                    // The old countdown is cancelled before sendOtp starts a new one, so it can't
                    // fire showResendButton partway through the fresh 30 seconds.
                    cancelTimer();
                    showWaitingMessage();
                    sendOtp();
                    break;

                case R.id.btnSkipVisitor:
                    // Moves on without a code: the visitor is flagged as updated but never as
                    // verified.
                    goToCheckIn();
                    break;

                case R.id.btnVerifyVisitor:
                    cancelTimer();
                    showResendButton();

                    if (NetworkUtils.isNetworkAvailable(this))
                    {
                        verifyOtp();
                    }
                    else
                    {
                        showNoInternetMessage();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Clears the field and stops the countdown before leaving, then hands the same visitor object
     * and screenCode to the check-in screen and closes this one.
     */
    private void goToCheckIn()
    {
        otpEdit.getText().clear();
        cancelTimer();
        visitor.setVisitorObjectUpdated(true);
        Intent intent = new Intent(this, VisitorCheckInCheckOutActivity.class);
        intent.putExtra("visitorIntentObject", visitor);
        intent.putExtra("screenCode", screenCode);
        startActivity(intent);
        finish();
    }

    /**
     * Swaps the countdown for the resend link and changes the header above it; showWaitingMessage
     * does the reverse.
     */
    private void showResendButton()
    {
        timerText.setText("");
        timerText.setVisibility(View.GONE);
        resendText.setVisibility(View.VISIBLE);
        timerHeaderText.setText(getResources().getString(R.string.lbl_login_otp_did_not_got_the_code));
    }

    /**
     * Hides the resend link and shows the countdown area; the numbers themselves come from
     * startResendTimer and onTick.
     */
    private void showWaitingMessage()
    {
        resendText.setVisibility(View.GONE);
        timerText.setVisibility(View.VISIBLE);
        timerHeaderText.setText(getResources().getString(R.string.lbl_login_otp_wait_we_are_sending_in));
    }

    /**
     * Countdown that drives timerText each second and brings back the resend link when it runs out
     * without being cancelled.
     */
    public class ResendTimer extends CountDownTimer
    {
        public ResendTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture,countDownInterval);
        }

        @Override
        public void onFinish()
        {
            showResendButton();
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Integer division shows whole seconds left; for example, 29,400 ms left shows "29
            // secs".
            timerText.setText(millisUntilFinished / 1000 + " secs");

            int seconds = (int) (millisUntilFinished / 1000) % 60;
        }
    }

    private void sendOtp()
    {
        // The countdown starts before the network check, so with no connection the 30 seconds
        // still run under the snackbar and the resend link returns when they end.
        startResendTimer();

        if (NetworkUtils.isInternetAvailable(this))
        {
            new SendOtpTask().execute();
        }
        else
        {
            showNoInternetMessage();
        }
    }

    private void verifyOtp()
    {
        // Empty or whitespace-only input never reaches the server; a toast asks for the code
        // instead.
        if (otpEdit.getText() != null && !otpEdit.getText().toString().trim().isEmpty())
        {
            enteredOtp = otpEdit.getText().toString().trim();
            new VerifyOtpTask().execute();
        }
        else
        {
            Toast.makeText(VisitorOTPVerification.this, "Enter OTP", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the code without a spinner; the running countdown is the only sign of progress.
     */
    private class SendOtpTask extends AsyncTask<String, Void, Integer>
    {
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... strings)
        {
            VisitorService service = new VisitorService();
            // Runs off the UI thread; the integer result code it returns is handled in
            // onPostExecute.
            return service.sendOTPToVisitor(visitor.getVisitorId(), visitor.getMobileNo());
        }

        protected void onPostExecute(Integer resultCode)
        {
            super.onPostExecute(resultCode);

            // The guard may have left (back or change number) while the code was being sent.
            if (isFinishing() || isDestroyed())
            {
                return;
            }

            // Any code without a case, 1 included, falls to default and changes nothing, so the
            // countdown keeps running.
            switch (resultCode)
            {
                case 0:
                    // FAILURE
                    cancelTimer();
                    showResendButton();
                    showDialog(
                            getResources().getString(R.string.header_user_request_failed),
                            getResources().getString(R.string.error_message_for_user_request_failed),
                            "",
                            getResources().getString(R.string.lbl_OK));
                    break;

                // The not-registered and inactive cases leave the countdown running, so the resend
                // link only returns when it ends.
                case 2:
                    // MOBILE NUMBER NOT REGISTERED
                    String text = visitor.getMobileNo() + " " + getResources().getString(R.string.error_message_not_registered_mobile_number);
                    showDialog(
                            getResources().getString(R.string.header_error),
                            text,
                            "",
                            getResources().getString(R.string.lbl_OK));
                    break;

                case 3:
                    // INACTIVE USER
                    showDialog(
                            getResources().getString(R.string.header_account_deactivated),
                            getResources().getString(R.string.error_message_your_account_is_deactivated),
                            "",
                            getResources().getString(R.string.lbl_OK));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Checks enteredOtp against the visitor id on the server behind a spinner, then acts on the
     * result code.
     */
    private class VerifyOtpTask extends AsyncTask<String, Void, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showProgress(false);
        }

        @Override
        protected Integer doInBackground(String... strings)
        {
            VisitorService service = new VisitorService();
            // enteredOtp was set by verifyOtp just before execute, on the UI thread.
            return service.visitorVerificationWithOTP(visitor.getVisitorId(),enteredOtp);
        }

        protected void onPostExecute(Integer resultCode)
        {
            super.onPostExecute(resultCode);

            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            switch (resultCode)
            {
                case 0:
                    // FAILURE
                    cancelTimer();
                    showResendButton();

                    showDialog(
                            getResources().getString(R.string.header_user_request_failed),
                            getResources().getString(R.string.error_message_for_user_request_failed),
                            "",
                            getResources().getString(R.string.lbl_OK));
                    break;

                case 1:
                    // SUCCESS - GO TO CHECK IN / CHECK OUT VIEW
                    visitor.setVisitorVerified(true);
                    visitor.setVisitorObjectUpdated(true);
                    Intent intent = new Intent(VisitorOTPVerification.this, VisitorCheckInCheckOutActivity.class);
                    intent.putExtra("visitorIntentObject", visitor);
                    intent.putExtra("screenCode", screenCode);
                    startActivity(intent);
                    finish();
                    break;

                // A wrong code keeps whatever countdown state the caller left: the click and
                // editor paths have already shown the resend link, while the message path in
                // onNewIntent may still be counting down.
                case 2:
                    // INCORRECT OTP ENTERED
                    showDialog(
                            getResources().getString(R.string.header_invalid_otp),
                            getResources().getString(R.string.error_message_incorrect_otp),
                            "",
                            getResources().getString(R.string.lbl_OK));
                    break;

                case 3:
                    // USER INACTIVE
                    cancelTimer();
                    showResendButton();

                    showDialog(
                            getResources().getString(R.string.header_account_deactivated),
                            getResources().getString(R.string.error_message_your_account_is_deactivated),
                            "",
                            getResources().getString(R.string.lbl_OK));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Hides the soft keyboard for whichever view holds focus in the given activity.
     */
    public void hideKeyboard(Activity activity)
    {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();

        if (focusedView == null)
        {
            // With nothing focused, a new View is used so there is still a view to take a window
            // token from.
            focusedView = new View(activity);
        }

        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    /**
     * Opens a MessageDialog that can only be closed through its buttons, since outside touches and
     * back are both turned off.
     */
    public void showDialog(String iHeader, String iMessageRow0, String iMessageRow1, String iLeftButtonText)
    {
        // A screen destroyed while a request ran (rotated or closed) has no window for a dialog.
        if (isDestroyed())
        {
            return;
        }
        messageDialog = new MessageDialog(this,dialogListener,iHeader, iMessageRow0, iMessageRow1,"", iLeftButtonText, false, true);
        messageDialog.show();
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setCancelable(false);
    }

    /**
     * Both dialog buttons only dismiss the dialog; the shared lastClickTime also blocks a dialog
     * tap within 500 ms of a screen tap.
     */
    public void createDialogListener()
    {
        dialogListener = new MessageDialog.ButtonClickListener()
        {
            @Override
            public void onButtonClick(View view)
            {
                // Stop double clicks
                if (SystemClock.elapsedRealtime() - lastClickTime >= 500)
                {
                    lastClickTime = SystemClock.elapsedRealtime();

                    switch (view.getId())
                    {
                        case R.id.txtNo:
                            messageDialog.dismiss();
                            break;

                        case R.id.txtYes:
                            messageDialog.dismiss();
                            break;
                    }
                }
            }
        };
    }

    /**
     * Setting the field to null after cancelling marks that no countdown is running, so later
     * calls skip the block.
     */
    void cancelTimer()
    {
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
            timerText.setText("");
        }
    }

    /**
     * Assigns a new countdown without cancelling the old one, so callers that may have one running
     * call cancelTimer first, as the resend click does.
     */
    public void startResendTimer()
    {
        timerText.setText("");
        countDownTimer = new ResendTimer(30000L, 1000);
        // Shows 30 at once so the label isn't blank until the first tick replaces it with "N
        // secs".
        timerText.setText(timerText.getText() + String.valueOf(30000L / 1000));

        if (!timerDisabled)
        {
            countDownTimer.start();
        }
        else
        {
            countDownTimer.cancel();
        }
    }

    /**
     * Shows a long snackbar on the root layout; nothing is retried on its own, so the guard must
     * act again.
     */
    public void showNoInternetMessage()
    {
        Snackbar snackbar = Snackbar
                .make(rootLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);

        // Changing message text color
        TextView textView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        snackbar.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents reaching a closing screen are ignored.
        if (!isFinishing()) {
            Bundle bundle = intent.getExtras();
            // Only intents carrying an "address" extra are read as messages; the text itself is
            // the "message" extra.
            if (bundle != null && bundle.containsKey("address")) {
                String message = bundle.getString("message");

                if (message != null && message.trim().length() > 0) {
                    // The code is read as exactly six characters after the first ": " in the SMS
                    // text. A message without ": ", or too short for six characters after it, is
                    // not a code message and is ignored.
                    int index = message.indexOf(": ");
                    // For "OTP: 482913", index is 3 and indexCode is 5; the length 11 meets 5 + 6,
                    // and substring(5, 11) gives 482913.
                    int indexCode = index + 2;
                    if (index < 0 || message.length() < indexCode + 6) {
                        return;
                    }
                    String code = message.substring(indexCode, indexCode + 6);
                    enteredOtp = "";
                    enteredOtp = code;

                    // This is the same field as otpEdit; filling it lets the guard see the code
                    // that verifyOtp then reads back.
                    EditText editText = (EditText) findViewById(R.id.edtOTPVisitor);
                    editText.setText(enteredOtp);

                    if (enteredOtp != null && enteredOtp.trim().length() > 0) {
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            verifyOtp();
                        } else {
                            showNoInternetMessage();
                        }
                    }
                }
            }
        }
    }

    public void requestSmsPermission() {

        // The result is kept in smsPermissionState for hasSmsPermission to read.
        smsPermissionState = android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS);
        if (!hasSmsPermission()) {
            // The request code 2 is the one matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_SMS}, 2); //2 indicates SMS request
        } else {
            sendOtp();
        }

    }

    private boolean hasSmsPermission() {
        return smsPermissionState == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The code is sent whatever grantResults hold, so a refusal still starts the countdown and
        // the send.
        switch (requestCode) {
            case 2:
                sendOtp();
                break;
        }
    }

}
