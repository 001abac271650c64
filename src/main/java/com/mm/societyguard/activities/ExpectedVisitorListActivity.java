/*
 * Shows a searchable list of expected visitors, fetched for the society and user ids kept in
 * AppPreferences. onCreate builds the custom action bar and finds the views, then starts
 * VisitorLoadTask when the network is up, or shows a snackbar when it is not. The task runs the
 * service call off the main thread, and its result either goes to showVisitors or switches the
 * screen to the watermark view. Text in the search box is trimmed, lowercased and passed to the
 * adapter's filter on each change, and again whenever showVisitors builds a new adapter.
 */
package com.mm.societyguard.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.societyguard.R;
import com.mm.societyguard.adapters.VisitorListAdapter;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.web_services.services.ExpectedVisitorService;

import gk.csinterface.snb.Visitor;
import gk.csinterface.snb.VisitorList;

import java.util.ArrayList;
import java.util.Locale;

public class ExpectedVisitorListActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backArrowLayout;
    private TextView headerTitle;
    private RelativeLayout addLayout;
    private TextView addTitle;
    /**
     * Inflated custom action bar; the back arrow, title and add views are looked up inside it, not
     * in the content layout.
     */
    private View actionBarView;

    private RecyclerView visitorRecyclerView;
    private VisitorListAdapter visitorAdapter;
    private EditText searchEditText;
    private ProgressDialog progressDialog = null;

    /**
     * mainLayout anchors the no-internet snackbar; watermarkLayout is the no-records view shown in
     * place of the search and list layouts.
     */
    private RelativeLayout mainLayout,watermarkLayout;
    private LinearLayout enterToSearchLayout;
    private TextView watermarkText;
    private RelativeLayout searchLayout,listLayout;

    /**
     * elapsedRealtime of the last accepted click, in milliseconds, used by onClick to drop taps
     * that come too soon after it.
     */
    private long mLastClickTime = 0;


    // SETTING LIST ON UI VIEW...
    private void showVisitors(ArrayList<Visitor> visitorList) {
        // A null or empty list falls to the else branch and shows the watermark, so a successful
        // response with no visitors looks the same as a failed one.
        if (visitorList != null && visitorList.size() > 0) {
            searchLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);
            watermarkLayout.setVisibility(View.GONE);
            if(visitorAdapter!=null){
                visitorAdapter = null;
            }
            // Each call builds a fresh adapter over the new list, so a reload from onResume
            // replaces the previous rows rather than adding to them.
            visitorAdapter = new VisitorListAdapter(this, visitorList);
            visitorRecyclerView.setAdapter(visitorAdapter);

            if (searchEditText != null) {
                if (searchEditText.getText() != null) {
                    // Reapplies whatever is already typed so a reload keeps the filter; the key is
                    // normalised as in the text watcher, e.g. "  Ravi " becomes "ravi".
                    String searchKey = searchEditText.getText().toString().trim().toLowerCase(Locale.getDefault());
                    if (searchKey != null && visitorAdapter != null) {
                        if (!searchKey.isEmpty()) {
                            visitorAdapter.filter(searchKey);
                        } else {
                            // An empty key is still passed, as "", so the adapter's filter runs
                            // whether or not anything is typed.
                            visitorAdapter.filter("");
                        }
                    }
                }
            }
        } else {
            searchLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            watermarkLayout.setVisibility(View.VISIBLE);
        }
    }

    // SHOW PROGRESS DIALOG...
    private void showProgressDialog(boolean setTitle) {
        // A new dialog is built on every call and replaces the field, so onPostExecute and
        // onDestroy can only dismiss the most recent one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so Back cannot close the spinner while a load is running.
        progressDialog.setCancelable(false);
        if (setTitle) {
            progressDialog.setTitle(getResources().getString(R.string.progress_title_please_wait));
        }
        progressDialog.setMessage(getResources().getString(R.string.progress_message_loading));
        progressDialog.show();
    }

    private void setupActionBar() {
        // Keeps the keyboard hidden when the screen opens and resizes the window when it is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        actionBarView = getLayoutInflater().inflate(R.layout.action_bar_layout, null);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setElevation(0);
        // The custom view's parent is cast to Toolbar; zeroing its content insets removes the
        // default gap at the left of the custom bar.
        Toolbar parent =(Toolbar) actionBarView.getParent();
        parent.setContentInsetsAbsolute(0,0);

        backArrowLayout = (RelativeLayout) actionBarView.findViewById(R.id.imgBackArrowBtn);
        backArrowLayout.setOnClickListener(this);
        headerTitle = (TextView) actionBarView.findViewById(R.id.txtTitleHeader);
        headerTitle.setText("Expected Visitor");

        addLayout = (RelativeLayout) actionBarView.findViewById(R.id.relLayoutAdd);
        // This screen has no add action, so that part of the shared action bar layout is hidden.
        addLayout.setVisibility(View.GONE);
        addTitle = (TextView) actionBarView.findViewById(R.id.txtTitleAdd);
    }

    private void findViews() {
        // FIND MAIN LAYOUT...
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayoutExpectedList);

        // FIND WATER MARK TOP FOR NO RECORD VIEW...
        watermarkLayout = (RelativeLayout) findViewById(R.id.relExpectedWatermark);
        watermarkText = (TextView) findViewById(R.id.expectedWatermark);

        // FIND ENTER TO SEARCH VIEW...
        searchLayout = (RelativeLayout) findViewById(R.id.relExpectedSearch);
        searchEditText = (EditText) findViewById(R.id.expectedEdtSearch);
        enterToSearchLayout = (LinearLayout) findViewById(R.id.expectedEnterToSearchLayout);

        // FIND LIST TO SHOW VISITOR LIST...
        listLayout = (RelativeLayout) findViewById(R.id.relExpectedList);
        visitorRecyclerView = (RecyclerView) findViewById(R.id.expectedListRecyclerView);
        // Vertical, non-reversed list; setHasFixedSize tells the RecyclerView that adapter changes
        // do not alter its own size.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        visitorRecyclerView.setLayoutManager(layoutManager);
        visitorRecyclerView.setHasFixedSize(true);
    }

    private void initEmptyHook() {
    }

    public void showNoInternetSnackbar() {
        // Anchored to mainLayout, so findViews must have run before this is called.
        Snackbar snackbar = Snackbar.make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        // snackbar_text is the design library's id for the snackbar's message view; its colour is
        // set to white.
        TextView snackbarTextView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        snackbarTextView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void onClick(View v) {
        // Debounce: a click within 500 ms of the last accepted one is ignored, e.g. accepted at
        // 1000, ignored at 1300, accepted at 1600, because only accepted clicks move
        // mLastClickTime.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.imgBackArrowBtn:
                ExpectedVisitorListActivity.this.finish();
                break;
        }
    }

    // ASYNC TASK LOADER CLASS...
    private class VisitorLoadTask extends AsyncTask<Long, Void, VisitorList> {
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background call, so the spinner is up for the
            // whole request.
            showProgressDialog(false);
        }

        @Override
        protected VisitorList doInBackground(Long... params) {
            ExpectedVisitorService visitorService = new ExpectedVisitorService();

            // GET EXPECTED VISITORS FOR SOCIETY AND USER..
            return visitorService.getExpectedVisitorList(AppPreferences.getLong(ExpectedVisitorListActivity.this, AppPreferences.PreferenceKey.SOCIETY_ID, 0L),
                    AppPreferences.getLong(ExpectedVisitorListActivity.this, AppPreferences.PreferenceKey.USER_ID, 0L));
        }

        protected void onPostExecute(VisitorList visitorList) {
            super.onPostExecute(visitorList);
            // Checks isShowing because onDestroy may already have dismissed this dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (visitorList != null) {
                // Only result 1 shows the list; 0 and 2 both show the watermark, and any other
                // value leaves the views as they were.
                switch (visitorList.getResult()) {
                    case 0:
                        searchLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.GONE);
                        watermarkLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        showVisitors(visitorList.getVisitorList());
                        break;
                    case 2:
                        searchLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.GONE);
                        watermarkLayout.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                // A null response is treated the same as no data.
                searchLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                watermarkLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expected_visitor_list);
        // SETUP ACTION BAR...
        setupActionBar();

        // FIND VIEWS ...
        findViews();

        initEmptyHook();

        // Without a network no load starts, so the views stay as the layout defines them, apart
        // from the snackbar.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // ASYNC TASK TO GET EXPECTED VISITOR LIST..
            new VisitorLoadTask().execute();
        } else {
            showNoInternetSnackbar();
        }

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchKey = searchEditText.getText().toString().trim().toLowerCase(Locale.getDefault());
                // visitorAdapter is null until a load returns result 1 with a non-empty list, so
                // typing before then filters nothing; showVisitors applies the key once it loads.
                if (visitorAdapter == null) {
                    return;
                }
                if (searchKey != null && !searchKey.isEmpty()) {
                    visitorAdapter.filter(searchKey);
                } else {
                    visitorAdapter.filter("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only once an adapter exists, meaning an earlier load returned result 1 with a
        // non-empty list; each reload shows its own spinner.
        if (visitorAdapter != null) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                // ASYNC TASK TO GET EXPECTED VISITOR LIST..
                new VisitorLoadTask().execute();
            } else {
                showNoInternetSnackbar();
            }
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
