/*
 * Shows one visitor's details on a detail screen and then loads and lists that visitor's visit
 * history. onCreate runs setup in a fixed order: action bar, helpers, intent visitor, views,
 * listeners, then populateDetails. That order matters because populateDetails needs the found
 * views, and its error path needs dialogListener already set. populateDetails fills the header
 * fields from the Visitor held in a field. When the network is up it starts VisitorHistoryTask,
 * whose result feeds showVisitorList. The visitor, imageUrl and progressDialog fields are shared
 * between the UI thread setup, the task callbacks, onClick and onDestroy.
 */
package com.mm.societyguard.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mm.societyguard.R;
import com.mm.societyguard.adapters.VisitorHistoryAdapter;
import com.mm.societyguard.utilities.MessageDialog;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.societyguard.utilities.ImageUrlProvider;
import com.mm.web_services.services.VisitorHistoryService;

import gk.csinterface.snb.ServantStatusEnum;
import gk.csinterface.snb.Visitor;
import gk.csinterface.snb.VisitorList;
import gk.csinterface.snb.VisitorType;

import java.util.ArrayList;

/**
 * Class is used to show the details of the visitor history and its list.
 */

public class VisitorHistoryDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Custom action bar layout; its back arrow, title and hidden add area are looked up from it in
     * setupActionBar.
     */
    private View actionBarView;
    // Header layout and title
    private TextView headerTitle;
    // Visitor parcelable object from previous screen
    private Visitor visitor;
    // MessageDialog variables
    private MessageDialog messageDialog;
    /**
     * Closes the error dialog and finishes the screen; it must exist before showMessageDialog is
     * called, which setListeners guarantees by running before populateDetails.
     */
    private MessageDialog.ButtonClickListener dialogListener;
    //Progressbar variables
    private ProgressDialog progressDialog = null;
    // Layout
    private RelativeLayout mainLayout;
    /**
     * Container for the history RecyclerView; it becomes visible only once a non-empty history
     * list arrives.
     */
    private RelativeLayout historyListLayout;
    private RelativeLayout backArrowLayout, addLayout;
    private TextView addTitle;
    private SimpleDraweeView userImageView;
    private TextView nameText;
    private TextView mobileText;
    private TextView verificationStatusText;
    private TextView emailText;
    private TextView uniqueIdText;
    private TextView servantStatusText;
    private TextView commentsText;
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds, used by onClick to drop
     * taps that come within 500 ms of it.
     */
    private long lastClickTime = 0;
    /**
     * Raw image path of the visitor; it stays empty when the visitor has no image, and onClick
     * opens the image viewer only when it is non-empty.
     */
    private String imageUrl = "";
    private RecyclerView historyRecyclerView;
    private ImageUrlProvider imageUrlBuilder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_history_detail);
        setupActionBar();
        initHelpers();
        readIntentVisitor();
        findViews();
        setListeners();
        populateDetails();
    }


    /**
     * Method used to setup action bar
     */
    private void setupActionBar() {
        // Keeps the soft keyboard hidden on entry and pans rather than resizes the window if it
        // appears.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        actionBarView = getLayoutInflater().inflate(R.layout.action_bar_layout,
                null);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM
                        | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setElevation(0);
        ((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);

        backArrowLayout = (RelativeLayout) actionBarView.findViewById(R.id.imgBackArrowBtn);
        backArrowLayout.setOnClickListener(this);
        // Header screen title
        headerTitle = (TextView) actionBarView.findViewById(R.id.txtTitleHeader);
        headerTitle.setText("Detail history");
        // Add layout, hidden on this screen
        addLayout = (RelativeLayout) actionBarView.findViewById(R.id.relLayoutAdd);
        // The add action is not used on this screen, so its layout is removed from the bar.
        addLayout.setVisibility(View.GONE);
        addTitle = (TextView) actionBarView.findViewById(R.id.txtTitleAdd);
    }

    /**
     * Method used to initially setup all helpers used in this screen
     */
    private void initHelpers() {
        // Default empty Visitor, kept only when the intent carries no extras; populateDetails then
        // runs with empty fields instead of showing the error dialog.
        visitor = new Visitor();
        imageUrlBuilder = new ImageUrlProvider(this);
    }

    /**
     * Method used to get the intent from parent to populate details
     */
    private void readIntentVisitor() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Replaces the default visitor with the extra stored under "visitorIntentObject"; if
            // extras exist but lack that key, Bundle.get returns null and populateDetails takes
            // its error path.
            visitor = (Visitor) getIntent().getExtras().get("visitorIntentObject");
        }
    }

    /**
     * Method used to find all layout views
     */
    private void findViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayoutHistoryDetail);
        historyListLayout = (RelativeLayout) findViewById(R.id.relHistoryDetailList);
        userImageView = (SimpleDraweeView) findViewById(R.id.historyDetailUserImageView);
        nameText = (TextView) findViewById(R.id.historyDetailName);
        mobileText = (TextView) findViewById(R.id.historyDetailMobileNumber);
        verificationStatusText = (TextView) findViewById(R.id.historyDetailVerificationStatus);
        emailText = (TextView) findViewById(R.id.historyDetailEmailId);
        uniqueIdText = (TextView) findViewById(R.id.historyDetailUniqueId);
        servantStatusText = (TextView) findViewById(R.id.historyDetailServantStatus);
        commentsText = (TextView) findViewById(R.id.historyDetailServantComments);
        //History list
        historyRecyclerView = (RecyclerView) findViewById(R.id.historyDetailRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        historyRecyclerView.setLayoutManager(layoutManager);
        // The list's size does not depend on the adapter contents, letting RecyclerView skip
        // relayout when items change.
        historyRecyclerView.setHasFixedSize(true);
    }

    /**
     * Method used to setup all view's listeners
     */
    private void setListeners() {
        userImageView.setOnClickListener(this);
        // The only dialog here tells of a visitor that can't be shown: its OK closes the screen.
        dialogListener = new MessageDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(View view) {
                messageDialog.dismiss();
                finish();
            }
        };
    }

    /**
     * Method used to set visiting details in respective view
     */
    private void populateDetails() {

        // A null visitor only comes from readIntentVisitor finding extras without a usable object;
        // every field below is read from this one instance.
        if (visitor != null) {
            mainLayout.setVisibility(View.VISIBLE);
            //Setting visitor image
            if (visitor.getImage() != null && !visitor.getImage().isEmpty()) {
                imageUrl = visitor.getImage();
                // The same 162 by 162 size is used for the cache lookup and both load branches, so
                // the lookup matches what would be loaded.
                Uri uri = Uri.parse(imageUrlBuilder.getImageUrl(imageUrl, 162, 162));
                com.facebook.datasource.DataSource<Boolean> cachedResult = Fresco.getImagePipeline().isInDiskCache(uri);
                // isInDiskCache answers asynchronously, so the cached URI is used only if the
                // lookup has already finished with true at this moment; otherwise the image is
                // requested from its network URL.
                if (cachedResult != null && cachedResult.isFinished() && cachedResult.getResult()) {
                    userImageView.setImageURI(getCachedImageUri(imageUrl, 162, 162, false));
                } else {
                    userImageView.setImageURI(Uri.parse(imageUrlBuilder.getImageUrl(imageUrl, 162, 162)));
                }
            } else {
                userImageView.setVisibility(View.VISIBLE);
            }
            //Setting visitor name
            if (visitor.getVisitorName() != null && !visitor.getVisitorName().isEmpty()) {
                nameText.setText(visitor.getVisitorName().trim());
                nameText.setVisibility(View.VISIBLE);
            } else {
                nameText.setVisibility(View.GONE);
            }
            //Setting visitor mobile
            if (visitor.getMobileNo() != null && !visitor.getMobileNo().isEmpty()) {
                mobileText.setVisibility(View.VISIBLE);
                mobileText.setText(visitor.getMobileNo().trim());
            } else {
                mobileText.setVisibility(View.GONE);
            }
            //Setting visitor verification status
            setVerificationStatus(visitor.isVisitorVerified());
            // Check visitor type
            if (visitor.getVisitorType() != null) {
                // Email, unique ID, servant status and comments are filled only for SERVANT
                // visitors; for other types the first three are hidden.
                if (visitor.getVisitorType() == VisitorType.SERVANT) {
                    // Setting visitor emailId
                    if (visitor.getEmailAddress() != null && !visitor.getEmailAddress().trim().isEmpty()) {
                        emailText.setVisibility(View.VISIBLE);
                        emailText.setText(visitor.getEmailAddress().trim());
                    } else {
                        emailText.setVisibility(View.GONE);
                    }
                    // Setting servant unique Id
                    if (visitor.getUniqueCode() != null && !visitor.getUniqueCode().trim().isEmpty()) {
                        uniqueIdText.setVisibility(View.VISIBLE);
                        // Shown with a fixed prefix, for example a code "AB12 " becomes "Unique ID
                        // - AB12" after trimming.
                        uniqueIdText.setText("Unique ID - " + visitor.getUniqueCode().trim());
                    } else {
                        uniqueIdText.setVisibility(View.GONE);
                    }
                    // Setting servant status
                    if (visitor.getServantStatusEnum() != null) {
                        // Only ACTIVE and BLOCKED get a visible label, each showing the enum
                        // constant's toString text; any other status hides the view.
                        if (visitor.getServantStatusEnum() == ServantStatusEnum.ACTIVE) {
                            servantStatusText.setVisibility(View.VISIBLE);
                            servantStatusText.setText(ServantStatusEnum.ACTIVE.toString());
                        } else if (visitor.getServantStatusEnum() == ServantStatusEnum.BLOCKED) {
                            servantStatusText.setVisibility(View.VISIBLE);
                            servantStatusText.setText(ServantStatusEnum.BLOCKED.toString());
                        } else {
                            servantStatusText.setVisibility(View.GONE);
                        }
                    }
                    // Setting comments
                    if (visitor.getVisitorComment() != null && !visitor.getVisitorComment().trim().isEmpty()) {
                        commentsText.setVisibility(View.VISIBLE);
                        commentsText.setText(visitor.getVisitorComment().trim());
                    } else {
                        commentsText.setVisibility(View.GONE);
                    }
                } else {
                    //Hiding the views of visitor other details
                    emailText.setVisibility(View.GONE);
                    uniqueIdText.setVisibility(View.GONE);
                    servantStatusText.setVisibility(View.GONE);
                }
            }

            //Executing the call to visitor details api
            if (NetworkUtils.isNetworkAvailable(this)) {
                new VisitorHistoryTask().execute();
            } else {
                showNoInternetMessage();
            }

        } else {
            // Hides the whole content and shows a single OK dialog whose listener finishes the
            // screen.
            mainLayout.setVisibility(View.GONE);
            showMessageDialog(getResources().getString(R.string.header_user_request_failed),
                    getResources().getString(R.string.error_message_for_user_request_failed),
                    "",
                    getResources().getString(R.string.lbl_OK));
        }
    }

    /**
     * MessageDialog showing method. Passing values for this dialog like title, message, button title etc..
     *
     * @param title        - Title for message goes here.
     * @param message1     - If message is single we can directly use this parameter.
     * @param message2     - If message is double(i.e. two parts) we can use this ones as a second message line.
     * @param singleButton - If dialogs has one button we can use this ones.
     */
    private void showMessageDialog(String title, String message1, String message2, String singleButton) {
        // Displaying message dialog
        messageDialog = new MessageDialog(VisitorHistoryDetailActivity.this, dialogListener,
                title, message1, message2, "",
                singleButton, false, true);
        // Cancel flags are set after show, and both are false, so the dialog can only be left
        // through its button.
        messageDialog.show();
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setCancelable(false);
    }

    /**
     * Method used to set visitor verification status
     *
     * @param isVisitorVerified - whether the visitor is verified
     */
    private void setVerificationStatus(boolean isVisitorVerified) {
        if (isVisitorVerified) {
            // Verified visitors get the approved text and color, everyone else the not verified
            // text and the rejected color.
            verificationStatusText.setText(getResources().getString(R.string.lbl_verified));
            verificationStatusText.setTextColor(getResources().getColor(R.color.color_approved));
        } else {
            verificationStatusText.setText(getResources().getString(R.string.lbl_not_verified));
            verificationStatusText.setTextColor(getResources().getColor(R.color.color_rejected));
        }
    }


    /**
     * AsyncTask to fetch visitor history list
     */
    private class VisitorHistoryTask extends AsyncTask<Visitor, Boolean, VisitorList> {

        @Override
        protected VisitorList doInBackground(Visitor... params) {

            // The varargs parameter is ignored; the request uses the activity's visitor field, so
            // execute() is called with no arguments.
            return new VisitorHistoryService().getVisitorHistoryDetailsList(visitor);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Spinner without a title, and not cancelable, so the user waits until onPostExecute
            // dismisses it.
            showProgressDialog(false);
        }

        @Override
        protected void onPostExecute(VisitorList result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The list is shown only when the response's result code is 1 and it holds at least
            // one visitor; any other outcome, including a null response, leaves the list area
            // unchanged and shows no message.
            if (result != null && result.getResult() == 1) {

                if (result.getVisitorList() != null && result.getVisitorList().size() > 0) {

                    //Show visitor list
                    showVisitorList(result.getVisitorList());
                }
            }
        }
    }

    /**
     * Show Progress Dialog
     */
    private void showProgressDialog(boolean showTitle) {

        // A new dialog is built on every call rather than reused, and the field always points to
        // the latest one.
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
     * Method used to show visitor history list
     *
     * @param visitorList - Visitor History list
     */
    private void showVisitorList(ArrayList<Visitor> visitorList) {
        // An empty list hides the list container instead of showing an empty adapter.
        if (visitorList.size() > 0) {

            historyListLayout.setVisibility(View.VISIBLE);
            // A fresh adapter is set each time, replacing any list shown before.
            VisitorHistoryAdapter visitorHistoryAdapter = new VisitorHistoryAdapter(this, visitorList);
            historyRecyclerView.setAdapter(visitorHistoryAdapter);
        } else {
            historyListLayout.setVisibility(View.GONE);
        }
    }


    // Snackbar for no internet connection

    /**
     * Show Error message when internet is not available
     */
    public void showNoInternetMessage() {
        // Anchored to mainLayout so the Snackbar finds this screen's view hierarchy; LENGTH_LONG
        // keeps it up for the long default duration.
        Snackbar showSnackbar = Snackbar.make(mainLayout,
                getResources().getString(R.string.no_internet_connection),
                Snackbar.LENGTH_LONG);
        View sbView = showSnackbar.getView();
        // snackbar_text is the design library's id for the Snackbar message view, recolored white
        // here.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        showSnackbar.show();
    }

    // Click listeners

    @Override
    public void onClick(View view) {

        // Debounce: with an accepted click at 1000 ms, a tap at 1300 ms gives 300 < 500 and is
        // dropped without updating lastClickTime, so a tap at 1600 ms (600 apart) is accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {

            case R.id.imgBackArrowBtn:
                finish();
                break;

            case R.id.historyDetailUserImageView:
                //Click to see the image details
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    // The viewer gets the raw image path under "imagePath", not the sized 162 by
                    // 162 URL used for the thumbnail.
                    Intent intent = new Intent(VisitorHistoryDetailActivity.this, ImageAndWebViewActivity.class);
                    intent.putExtra("imagePath", imageUrl);
                    startActivity(intent);
                }
                break;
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

}
