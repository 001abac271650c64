/*
 * Runs the startup screen that decides where the app goes next. onCreate styles the status bar,
 * binds views and builds the shared dialog listener, then gets READ_PHONE_STATE where runtime
 * permissions apply. It then registers the device for push messaging using the telephony device id
 * and checks the stored login flag. A logged-in user on a network is authenticated in the
 * background with stored identifiers, and the result code routes to home, to login, or to closing
 * the app. goToLoginOnDismiss and finishOnDismiss are set just before a dialog is shown and are
 * read by the listener when its button is tapped.
 */
package com.mm.societyguard.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.societyguard.R;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.services_and_receiver.GcmRegistration;
import com.mm.societyguard.utilities.MessageDialog;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.web_services.services.LoginOTPServices;

import gk.csinterface.snb.SocietyRoleModel;
import gk.csinterface.snb.SocietyUser;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity {

    /**
     * Request code passed with every requestPermissions call here, so onRequestPermissionsResult
     * can match the callback to this flow.
     */
    private static final int REQUEST_PHONE_STATE = 5;

    private RelativeLayout mainLayout;
    private TextView logoText;
    private ImageView logoImage;

    /**
     * Time of the last accepted dialog button tap, in elapsedRealtime milliseconds, used to drop
     * double taps.
     */
    private long lastClickTime = 0L;
    private MessageDialog messageDialog;
    private MessageDialog.ButtonClickListener dialogListener;
    private ProgressDialog progressDialog;
    /**
     * Pending actions for the next tap on the positive dialog button; the listener resets each one
     * to false as it uses it.
     */
    private boolean goToLoginOnDismiss = false, finishOnDismiss = false;
    /**
     * Assigned inside the registration background task just before the device id is read from it.
     */
    private TelephonyManager telephonyManager;

    /**
     * Stores the user and society ids only when they are nonzero, so a zero in the response keeps
     * whatever was stored before. Role flags are rebuilt only when the response carries a
     * non-empty role list; with a null or empty list the old flags stay as they were. It always
     * ends by scheduling the move to the home screen.
     */
    private void saveUserDetails(SocietyUser result) {
        if (result.getUserId() != 0)
            AppPreferences.put(this, AppPreferences.PreferenceKey.USER_ID, result.getUserId());
        if (result.getSocietyId() != 0)
            AppPreferences.put(this, AppPreferences.PreferenceKey.SOCIETY_ID, result.getSocietyId());

        if (result.getSocietyRoleArrayList() != null && result.getSocietyRoleArrayList().size() > 0) {
            // Clearing before setting makes sure a role the server no longer reports does not stay
            // true. Example: stored guard and servant, response [SOCIETY_GUARD], gives guard true,
            // servant false, fingerprint false.
            saveRoles(true, null);
            saveRoles(false, result.getSocietyRoleArrayList());
        }
        openHomeAfterDelay();
    }

    /**
     * With clearRoles true, roleList is ignored and may be null. With false, roleList must be
     * non-null because it is iterated.
     */
    private void saveRoles(boolean clearRoles, ArrayList<SocietyRoleModel> roleList) {
        if (clearRoles) {
            AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.SOCIETY_GUARD, false);
            AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.SOCIETY_SERVANT, false);
            AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.ACCESS_FINGERPRINT_FACILITY, false);

        } else {
            // Roles other than the three handled cases leave preferences untouched, and a repeated
            // role just writes true again.
            for (int i = 0; i < roleList.size(); i++)
                switch (roleList.get(i).getRoleEnum()) {
                    case SOCIETY_GUARD:
                        AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.SOCIETY_GUARD, true);
                        break;
                    case SOCIETY_SERVANT:
                        AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.SOCIETY_SERVANT, true);
                        break;
                    case ACCESS_FINGERPRINT_FACILITY:
                        AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.ACCESS_FINGERPRINT_FACILITY, true);
                        break;
                }
        }
    }

    /**
     * The Long parameters are not used; every input is read from preferences on the background
     * thread, with 0L or empty-string defaults when a key was never stored.
     */
    private class UserLoginTask extends AsyncTask<Long, Object, SocietyUser> {
        @Override
        protected SocietyUser doInBackground(Long... params) {
            LoginOTPServices userService = new LoginOTPServices();
            return userService.userAuthentication(AppPreferences.get(SplashActivity.this, AppPreferences.PreferenceKey.USER_ID, 0L),
                    AppPreferences.get(SplashActivity.this, AppPreferences.PreferenceKey.LOGIN_USER_MOBILE_NUMBER, ""),
                    AppPreferences.get(SplashActivity.this, AppPreferences.PreferenceKey.DEVICE_ID, ""),
                    AppPreferences.get(SplashActivity.this, AppPreferences.PreferenceKey.GCM_ID, "")
            );
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(SocietyUser result) {
            super.onPostExecute(result);
            // Null check guards the dismiss, because progressDialog may never have been created.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();


            if (result != null) {
                // Routes on the server result code. A code outside 0 to 5 matches no case, so no
                // dialog is shown and no navigation happens.
                switch (result.getResult()) {

                    case 0: // FAILED
                        // The app closes only after the user acknowledges the failure with the
                        // dialog button.
                        finishOnDismiss = true;
                        showMessageDialog(getResources().getString(R.string.header_user_request_failed), getResources().getString(R.string.error_message_for_user_request_failed), "", getResources().getString(R.string.lbl_OK));
                        break;

                    case 1: // SUCCESS - CONTINUE AND SAVE USER
                        saveUserDetails(result);
                        break;
                    case 2: // ACCOUNT DEACTIVATED
                        // clearSession resets IS_LOGIN_FLAG, so later launches go straight to
                        // login, and the OK tap opens login now.
                        goToLoginOnDismiss = true;
                        clearSession();
                        showMessageDialog(getResources().getString(R.string.header_account_deactivated), getResources().getString(R.string.error_message_your_account_is_deactivated), "", getResources().getString(R.string.lbl_OK));
                        break;

                    case 3: // ACCOUNT DELETED
                        goToLoginOnDismiss = true;
                        clearSession();
                        showMessageDialog(getResources().getString(R.string.header_account_deleted), getResources().getString(R.string.error_message_user_deleted), "", getResources().getString(R.string.lbl_OK));
                        break;

                    case 4: // INVALID CONTACT NUMBER
                        // Only the login flag is cleared and finishOnDismiss is not set, so OK
                        // just dismisses the dialog and the splash screen stays.
                        goToLoginOnDismiss = false;
                        showMessageDialog(getResources().getString(R.string.header_invalid_number), getResources().getString(R.string.error_message_invalid_contact_number), "", getResources().getString(R.string.lbl_OK));
                        break;

                    case 5: // INVALID ROLE
                        goToLoginOnDismiss = true;
                        clearSession();
                        showMessageDialog(getResources().getString(R.string.header_user_request_failed), getResources().getString(R.string.error_message_user_role_gatekeeper), "", getResources().getString(R.string.lbl_OK));
                        break;
                }
            } else { // no user returned - SHOW ERROR
                // A null response is handled the same way as the FAILED code: a dialog, then the
                // app finishes.
                finishOnDismiss = true;
                showMessageDialog(getResources().getString(R.string.header_user_request_failed), getResources().getString(R.string.error_message_for_user_request_failed), "", getResources().getString(R.string.lbl_OK));
            }
        }
    }

    private void bindViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.relLaySplashMain);
        logoText = (TextView) findViewById(R.id.txtSplashLogo);
        logoImage = (ImageView) findViewById(R.id.imgSplashLogo);
    }

    /**
     * Below Android M permissions are granted at install time, so registration can start at once.
     */
    private void checkPhonePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPhonePermission();
        else
            registerDevice();
    }

    /**
     * Runs only after registration finishes. When logged in but offline it shows the snackbar, and
     * no retry is scheduled from here, so the splash stays on screen.
     */
    private void checkLoginState() {
        if (AppPreferences.get(SplashActivity.this, AppPreferences.PreferenceKey.IS_LOGIN_FLAG, false)) {
            if (NetworkUtils.isConnected(this))
                new UserLoginTask().execute();
            else
                showNoInternetSnackbar();
        } else // open login screen
            openLoginAfterDelay();
    }

    /**
     * Wipes the role flags, the login flag and every stored identity value, which also means the
     * next UserLoginTask would send empty identifiers.
     */
    private void clearSession() {
        AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.SOCIETY_GUARD, false);
        AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.SOCIETY_SERVANT, false);
        AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.ACCESS_FINGERPRINT_FACILITY, false);
        AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.IS_LOGIN_FLAG, false);
        AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.TEMP_BOOLEAN_LOGIN_FROM_EMAIL, false);
        AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.GCM_ID, "");
        AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.DEVICE_ID, "");
        AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.LOGIN_USER_OTP, "");
        AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.LOGIN_USER_NAME, "");
        AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.LOGIN_USER_MOBILE_NUMBER, "");
        AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.LOGIN_USER_EMAIL, "");
        AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.LOGIN_SOCIETY_NAME, "");
        AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.LOGIN_USER_PROFILE_IMAGE, "");
        AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.TEMP_STRING_FOR_LOGIN, "");
        AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.USER_ID, "");
        AppPreferences.put(SplashActivity.this, AppPreferences.PreferenceKey.SOCIETY_ID, "");
    }


    /**
     * Waits 2000 ms on a separate thread so the splash stays visible, then opens the home screen
     * and finishes this activity. The navigation sits in finally, so it still happens if the sleep
     * is interrupted.
     */
    private void openHomeAfterDelay() {
        Thread mThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Intent intent = new Intent(SplashActivity.this, HomeScreenActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        mThread.start();
    }

    /**
     * Same 2000 ms delay as openHomeAfterDelay, but opens the login screen instead.
     */
    private void openLoginAfterDelay() {
        Thread mThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        mThread.start();
    }

    public void showMessageDialog(String messageTitle, String messageBody, String messageDetail, String positiveButtonLabel) {
        // A new dialog replaces the field on every call, and the listener always dismisses the one
        // most recently shown. The empty strings fill the detail text and the negative label.
        messageDialog = new MessageDialog(SplashActivity.this, dialogListener, messageTitle, messageBody, messageDetail, "", positiveButtonLabel, false, true);
        messageDialog.show();
        // Outside touches and back presses cannot dismiss the dialog, so the button tap, which is
        // what applies the pending flags, is the only way out.
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setCancelable(false);
    }

    /**
     * Called from onCreate only on Lollipop or later, because setStatusBarColor and the system-bar
     * background flag need that level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void styleStatusBar() {
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkerLoginSplash));
    }

    /**
     * If Play Services are unavailable it shows a dialog and finishes on OK, and never reaches the
     * login check. Otherwise the device id is read and passed to registration off the main thread,
     * and the login check follows on the main thread.
     */
    void registerDevice() {
        if (GcmRegistration.getInstance().isPlayServicesAvailable(SplashActivity.this)) {
            try {
                new AsyncTask<Void, Void, Void>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    protected Void doInBackground(Void... params) {
                        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // Registration receives the application context rather than this activity,
                        // which finishes shortly after startup.
                        GcmRegistration.getInstance().register(getApplicationContext(), telephonyManager.getDeviceId());
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // onPostExecute runs on the main thread after the background registration
                        // call returns, so the login request always comes after the registration
                        // attempt.
                        checkLoginState();
                    }
                }.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            finishOnDismiss = true;
            showMessageDialog(getResources().getString(R.string.header_user_request_failed), getResources().getString(R.string.error_message_please_update_google_play_services), "", getResources().getString(R.string.lbl_OK));
        }
    }


    /**
     * Must run before any showMessageDialog call, because each dialog captures the dialogListener
     * reference when it is built.
     */
    public void initDialogListener() {
        dialogListener = new MessageDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(View v) {
                // Ignores taps within 500 ms of the last accepted one. Example: taps at 1000 ms
                // and 1300 ms accept only the first, and a tap at 1600 ms is accepted again.
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                switch (v.getId()) {
                    case R.id.txtYes:
                        messageDialog.dismiss();
                        // Finish is checked before login, so if both flags were set the activity
                        // would finish and the login screen would still open after the delay.
                        if (finishOnDismiss) {
                            finishOnDismiss = false;
                            finish();
                        }
                        if (goToLoginOnDismiss) {
                            goToLoginOnDismiss = false;
                            openLoginAfterDelay();
                        }
                        break;
                    // The negative button drops both pending actions. The dialogs built here pass
                    // an empty negative label.
                    case R.id.txtNo:
                        messageDialog.dismiss();
                        goToLoginOnDismiss = false;
                        finishOnDismiss = false;
                        break;
                }
            }
        };
    }

    public void showNoInternetSnackbar() {
        Snackbar snackbar;

        // Anchored to mainLayout, so bindViews must have run before this is called.
        snackbar = Snackbar.make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);
        // Looks up the support library's snackbar text view by id to recolor the message to white.
        TextView tv = (TextView) (snackbar.getView()).findViewById(android.support.design.R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, and initDialogListener must come before
        // checkPhonePermission, since registerDevice can show a dialog right away.
        setContentView(R.layout.activity_splash);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            styleStatusBar();
        bindViews();

        initDialogListener();
        checkPhonePermission();
    }

    /**
     * If the permission is already held, it registers immediately. Otherwise it either shows an
     * indefinite snackbar whose ENABLE action asks for permission, when the system says a
     * rationale is due, or asks directly. The answer comes back through
     * onRequestPermissionsResult.
     */
    public void requestPhonePermission() {
        if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this,
                    Manifest.permission.READ_PHONE_STATE)) {

                Snackbar.make(mainLayout, "Please grant permissions to access application.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // requestPermissions is an API 23 activity method, so the
                                        // call is guarded by the SDK level.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
                                        }
                                    }
                                }).show();

            } else {
                // No explanation needed, we can request the permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
            }
        } else {
            registerDevice();
        }
    }


    /**
     * Only READ_PHONE_STATE is requested, so only the first grant result is checked. An empty
     * result array, which arrives when the request is interrupted, leads to no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_PHONE_STATE:
                if (grantResults.length > 0) {
                    boolean allPermissionsGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);

                    if (allPermissionsGranted) {
                        // A grant continues the normal startup chain of registration and then the
                        // login check.
                        registerDevice();
                    } else {
                        // permission denied; if the user did not check "Don't ask again", ask again
                        if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this,
                                Manifest.permission.READ_PHONE_STATE)) {
                            // After a denial where a rationale is still allowed, the permission is
                            // not held, so this snackbar is shown and its action asks again.
                            if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                                Snackbar.make(mainLayout, getResources().getString(R.string.permission_please_grant_to_access_app), Snackbar.LENGTH_INDEFINITE)
                                        .setAction(getResources().getString(R.string.permission_enable), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
                                                }
                                            }
                                        }).show();
                            else if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
                            }

                        } else {
                            // "Don't ask again" was checked: send the user to the app settings
                            new AlertDialog.Builder(this).setTitle("Permissions Required")
                                    .setMessage("You have forcefully denied some of the required permissions for this action. Please open settings, go to permissions and allow them.")
                                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The package Uri points the settings screen at this
                                            // app's own details page, where the user can grant the
                                            // permission by hand.
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        // Cancel only closes the dialog; nothing here asks again,
                                        // so startup stops on the splash screen.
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
    }
}
