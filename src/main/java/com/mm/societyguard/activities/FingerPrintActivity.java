/*
 * Sits between the home screen and a chosen action, using the code in the "homeClickViewNumber"
 * extra to decide where to go. Codes 100, 200 and 300 open mobile search, the buzz list and the
 * unique-ID scan, and 400 opens a dialog offering unique-ID or mobile-number search, both sent
 * with screenCode 104. When the ACCESS_FINGERPRINT_FACILITY preference is true, the fingerprint
 * layout is shown and routing waits for a tap on skip. Otherwise onCreate routes at once and then
 * finishes, either immediately or when the dialog closes. Screen clicks and dialog buttons share
 * one 500 ms debounce timestamp.
 */
package com.mm.societyguard.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.societyguard.R;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.utilities.MessageDialog;
import com.mm.societyguard.utilities.ScreenSize;

public class FingerPrintActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mainLayout;
    private RelativeLayout backArrowLayout;
    private TextView headerTitle;
    private RelativeLayout addLayout;
    private TextView addTitle;
    private View actionBarView;

    private TextView skipButton;
    private MessageDialog confirmDialog;
    private MessageDialog.ButtonClickListener dialogListener;

    /**
     * Shared by onClick and the dialog listener, so a tap in either is ignored within 500 ms of
     * the last accepted tap in the other.
     */
    private long mLastClickTime = 0;
    /**
     * Null until showSelectionDialog runs; onCreate uses that to choose between finishing now and
     * finishing on dismiss.
     */
    private Dialog outDialog = null;

    /**
     * Routing code from the intent; it stays 0 when there are no extras, and 0 matches no case in
     * routeHomeClick.
     */
    private int homeClickView = 0;

    private void setupActionBar() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        actionBarView = getLayoutInflater().inflate(R.layout.action_bar_layout, null);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setElevation(0);
        Toolbar parent =(Toolbar) actionBarView.getParent();
        parent.setContentInsetsAbsolute(0,0);

        backArrowLayout = (RelativeLayout) actionBarView.findViewById(R.id.imgBackArrowBtn);
        backArrowLayout.setOnClickListener(this);
        headerTitle = (TextView) actionBarView.findViewById(R.id.txtTitleHeader);
        headerTitle.setText("Fingerprint Authentication");

        addLayout = (RelativeLayout) actionBarView.findViewById(R.id.relLayoutAdd);
        addLayout.setVisibility(View.GONE);
        addTitle = (TextView) actionBarView.findViewById(R.id.txtTitleAdd);
    }

    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.relLayoutFingerprintMain);
        skipButton = (TextView) findViewById(R.id.btnSkipFingerprint);
    }

    private void setListeners() {
        skipButton.setOnClickListener(this);
    }

    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            // Bundle.getInt returns 0 when the key is absent.
            homeClickView = getIntent().getExtras().getInt("homeClickViewNumber");
        }
    }

    private void routeHomeClick() {
        // Any value other than the four handled codes starts nothing and shows no dialog.
        switch (homeClickView) {
            case 100:
                openMobileSearch();
                break;
            case 200:
                openBuzzList();
                break;
            case 300:
                openUniqueIdScan();
                break;
            case 400:
                showSelectionDialogIfNeeded();
                break;
        }
    }

    private void openMobileSearch() {
        startActivity(new Intent(this, SearchMobileNumberActivity.class));
    }

    private void openBuzzList() {
        startActivity(new Intent(this, BuzzMainListActivity.class));
    }

    private void openUniqueIdScan() {
        Intent searchUniqueCodeIntent = new Intent(this, SearchUniqueIdAndQRScanActivity.class);
        // Same target as the dialog's unique-ID option, but with screenCode 0 instead of 104.
        searchUniqueCodeIntent.putExtra("screenCode", 0);
        startActivity(searchUniqueCodeIntent);
    }

    private void showSelectionDialogIfNeeded() {
        // Prevents a second selection dialog from stacking on one that is still visible.
        if (outDialog == null || !outDialog.isShowing()) {
            showSelectionDialog();
        }
    }

    public void showSelectionDialog() {
        // A new dialog replaces the field on each call.
        outDialog = new Dialog(FingerPrintActivity.this);
        outDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        outDialog.setContentView(R.layout.dialog_out_selection);
        // A tap outside dismisses the dialog; on the non-fingerprint path that dismissal also
        // finishes the activity through the listener set in onCreate.
        outDialog.setCanceledOnTouchOutside(true);
        // Sets the dialog's width to the screen width reported by ScreenSize.
        outDialog.getWindow().getAttributes().width = ScreenSize.getInstance().getScreenWidth(FingerPrintActivity.this);
        outDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        LinearLayout uniqueIdOutLayout = (LinearLayout) outDialog.findViewById(R.id.lin1);
        LinearLayout mobileNumberOutLayout = (LinearLayout) outDialog.findViewById(R.id.lin2);

        uniqueIdOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before starting the next screen; on the non-fingerprint path this
                // dismissal is what finishes the activity.
                if (outDialog.isShowing()) {
                    outDialog.dismiss();
                }
                Intent uniqueCodeOut = new Intent(FingerPrintActivity.this, SearchUniqueIdAndQRScanActivity.class);
                uniqueCodeOut.putExtra("screenCode", 104);
                startActivity(uniqueCodeOut);
            }
        });

        mobileNumberOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outDialog.isShowing()) {
                    outDialog.dismiss();
                }
                Intent searchMobileIntent = new Intent(FingerPrintActivity.this, SearchMobileNumberActivity.class);
                searchMobileIntent.putExtra("screenCode", 104);
                startActivity(searchMobileIntent);
            }
        });

        outDialog.show();
    }

    public void setupDialogListener() {
        // Both the yes and the no button only dismiss confirmDialog, after the same 500 ms
        // debounce used for screen clicks.
        dialogListener = new MessageDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                switch (v.getId()) {
                    case R.id.txtYes:
                        confirmDialog.dismiss();
                        break;
                    case R.id.txtNo:
                        confirmDialog.dismiss();
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.imgBackArrowBtn:
                FingerPrintActivity.this.finish();
                break;
            case R.id.btnSkipFingerprint:
                // Skip leads to the same targets that the non-fingerprint path reaches without a
                // tap.
                routeHomeClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //  Check whether the fingerprint facility is enabled ...
        if (AppPreferences.getBoolean(this, AppPreferences.PreferenceKey.ACCESS_FINGERPRINT_FACILITY, false)) {
            setContentView(R.layout.activity_finger_print);
            setupActionBar();
            // initViews must run before setListeners, since the skip button is looked up there.
            initViews();
            setupDialogListener();
            setListeners();
            readIntentExtras();

        } else {
            // No content view is set on this path, and the extras have to be read before routing,
            // otherwise the code would still be 0.
            readIntentExtras();
            routeHomeClick();
            // finish() after startActivity removes this screen from the back stack, so Back
            // returns to the caller. When the selection dialog shows instead, the screen closes
            // once the dialog does, after the user's pick.
            if (outDialog == null) {
                finish();
            } else {
                outDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        }
    }
}
