/*
 * Runs the guard's home screen. On creation it wires the toolbar, drawer and bottom buttons, then
 * fetches the visitor list for the stored society, user and filter in a background task. It shows
 * that list in a RecyclerView, or an empty-state watermark. A search box narrows the shown list
 * through the adapter as the user types, and the bottom buttons are hidden while it is used. Other
 * background tasks delete a visitor and log out, sharing one progress dialog field and, for the
 * list replies, the same result handling. Taps go through one debounced onClick, and onResume
 * refreshes the profile header and, after the first time, reloads the list.
 */
package com.mm.societyguard.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mm.societyguard.R;
import com.mm.societyguard.adapters.VisitorListAdapter;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.preferences.AppPreferences.PreferenceKey;
import com.mm.societyguard.controls.CustomEditText;
import com.mm.societyguard.utilities.ImageUrlProvider;
import com.mm.societyguard.utilities.MessageDialog;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.societyguard.utilities.ScreenSize;
import com.mm.web_services.services.HomeServices;

import gk.csinterface.snb.FilterTypeEnum;
import gk.csinterface.snb.Visitor;
import gk.csinterface.snb.VisitorList;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Serves as both the click listener for its own views and the drawer's item listener, so every tap
 * lands in onClick or onNavigationItemSelected. View fields are filled in onCreate by initToolbar,
 * bindViews and setupDrawer before any listener or task can use them.
 */
public class HomeScreenActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener{

    /**
     * Time of the last accepted tap from SystemClock.elapsedRealtime, shared by onClick and the
     * message dialog listener, so a tap on either within 500 ms of the last accepted one is
     * dropped.
     */
    private long lastClickTime = 0;

    /**
     * Single spinner shared by the list, delete and logout tasks; showProgressDialog replaces it
     * with a new one, and each task's onPostExecute dismisses whichever dialog the field holds at
     * that moment.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Rebuilt by showVisitorList on every non-empty load and null until the first one, which is
     * why the search watcher checks it before filtering.
     */
    private VisitorListAdapter visitorAdapter;

    private TextView
            societyNameText,
            watermarkText,
            nameText,
            phoneText,
            emailText;

    private MenuItem homeMenuItem;

    private SimpleDraweeView profileImage;

    private LinearLayout
            headerProfileLayout,
            filterSortLayout,
            buzzButton,
            uniqueIdButton,
            historyButton,
            expectedButton,
            fabOutButton;

    private ImageView filterSortIcon;

    /**
     * Anchor view for the no-internet snackbar.
     */
    RelativeLayout contentLayout;

    private RelativeLayout
            bottomButtonLayout,
            listLayout,
            emptyLayout,
            searchLayout;

    /**
     * Custom edit text whose IME listener reports keyboard keys such as back, used to bring the
     * bottom buttons back.
     */
    private CustomEditText searchEdit;

    public RecyclerView visitorRecycler;

    /**
     * Created once in initData and never replaced; setVisitorList refills it in place, and it is
     * the list handed to each new adapter.
     */
    private ArrayList<Visitor> visitorList;

    /**
     * Not read in this class: the filter in use is always read from the FILTER_SELECTION
     * preference.
     */
    private String filterSelection = "NONE";

    /**
     * True while the bottom buttons are hidden; showBottomButtons acts only when it is set, so
     * callers that must force the buttons back set it to true first.
     */
    private boolean bottomButtonsHidden = false;

    /**
     * True until the first onResume, which follows onCreate's own load.
     */
    private boolean firstResume = true;

    /**
     * Kept so onClick can skip opening a second filter dialog while one is showing.
     */
    private Dialog filterDialog = null;

    /**
     * Kept so showOutSelectionDialog builds a new dialog only when none is showing, and so its row
     * listeners can dismiss it.
     */
    private Dialog outSelectionDialog = null;

    /**
     * Last dialog built by showMessageDialog; the button listener dismisses this field, so it
     * refers to the most recent dialog.
     */
    private MessageDialog messageDialog;

    /**
     * Built once in initDialogListener, which onCreate runs before anything can call
     * showMessageDialog.
     */
    private MessageDialog.ButtonClickListener messageDialogListener;

    /**
     * Builds image URLs from stored paths; created in initData, which must run before setupDrawer
     * because loadUserProfile reads it.
     */
    private ImageUrlProvider imageUrls;

    private NavigationView navigationView;

    private Toolbar toolbar;

    private DrawerLayout drawerLayout;

    private LinearLayout enterToSearchLayout;

    private RelativeLayout
            toolbarMainLayout,
            headerTitleLayout,
            addVisitorButton,
            notificationButton;

    /**
     * Replaces the contents of visitorList with vList and redraws. A null or empty vList leaves
     * visitorList empty, and showVisitorList then shows the watermark.
     */
    private void setVisitorList(ArrayList<Visitor> vList) {
        if (visitorList != null && visitorList.size() > 0) {
            visitorList.clear();
        }
        if (vList != null && vList.size() > 0) {
            visitorList.addAll(vList);
        }
        showVisitorList(visitorList);
    }

    /**
     * true keeps the soft keyboard shown and false keeps it hidden; both keep ADJUST_RESIZE so the
     * layout shrinks above the keyboard instead of being covered by it.
     */
    private void setSearchInputMode(boolean status){
        if (status){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }else{
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Shows the list with a fresh adapter over vList when it has items, else the watermark. Unlike
     * the tasks' empty-result cases, the search bar stays visible in both branches here.
     */
    private void showVisitorList(ArrayList<Visitor> vList) {
        if (vList != null && vList.size() > 0) {
            searchLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            if (visitorAdapter != null) {
                visitorAdapter = null;
            }
            visitorAdapter = new VisitorListAdapter(this, vList);
            visitorRecycler.setAdapter(visitorAdapter);

            // Reapplies whatever is in the search box, so a search typed before a reload still
            // narrows the new list; for example "  Gate " is trimmed and lowercased to "gate"
            // before filtering.
            if(searchEdit != null && searchEdit.getText() != null){
                String text = searchEdit.getText().toString().trim().toLowerCase(Locale.getDefault());
                if (text != null && visitorAdapter != null) {
                    if (!text.isEmpty()) {
                        visitorAdapter.filter(text);
                    } else {
                        visitorAdapter.filter("");
                    }
                }
            }
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds, shows and stores a new spinner in progressDialog; the title is added only when
     * showTitle is true, and every caller in this class passes false.
     */
    private void showProgressDialog(boolean showTitle) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so it stays up until the task's onPostExecute or onDestroy dismisses it.
        progressDialog.setCancelable(false);
        if (showTitle) {
            progressDialog.setTitle(getResources().getString(R.string.progress_title_please_wait));
        }
        progressDialog.setMessage(getResources().getString(R.string.progress_message_loading));
        progressDialog.show();
    }

    /**
     * Fetches the home visitor list. The execute params are not read; society id, user id and
     * filter come from preferences when the task runs, so a filter stored just before execute is
     * the one sent.
     */
    private class HomeVisitorListTask extends AsyncTask<Long, Void, VisitorList>{

        @Override
        protected VisitorList doInBackground(Long... params) {
            // Ids default to 0 and the filter to "NONE" when a preference is missing; this call
            // runs on the background thread.
            return new HomeServices().getHomeVisitorList(
                    AppPreferences.getLong(HomeScreenActivity.this, PreferenceKey.SOCIETY_ID, 0L),
                    AppPreferences.getLong(HomeScreenActivity.this, PreferenceKey.USER_ID, 0L),
                    AppPreferences.getString(HomeScreenActivity.this, PreferenceKey.FILTER_SELECTION, "NONE")
            );
        }

        /**
         * Runs on the UI thread: dismisses the spinner first, then maps the service result code to
         * the views.
         */
        @Override
        protected void onPostExecute(VisitorList result) {
            super.onPostExecute(result);

            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            if(result != null) {

                // Code 1 carries a list; codes 0 and 2 and a null result all hide search and list
                // and show the watermark; any other code leaves the views as they were.
                switch (result.getResult()) {
                    case 0:
                        searchLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        break;

                    case 1:
                        setVisitorList(result.getVisitorList());
                        break;

                    case 2:
                        searchLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }else{
                searchLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Dismisses a spinner still up from an earlier request before showing a new one, so this
         * task leaves only its own spinner on screen.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            showProgressDialog(false);
        }
    }

    /**
     * Deletes one visitor on the server; the reply is a fresh visitor list that replaces the shown
     * one, using the same result codes as the list task.
     */
    private class VisitorDeleteTask extends AsyncTask<Long, Void, VisitorList>{

        /**
         * Set once in the constructor; the execute params are ignored here as in the other tasks.
         */
        private long visitorId = 0;

        public VisitorDeleteTask(long visitorId){
            this.visitorId = visitorId;
        }

        @Override
        protected VisitorList doInBackground(Long... params) {
            return new HomeServices().getVisitorDelete(
                    AppPreferences.getLong(HomeScreenActivity.this, PreferenceKey.SOCIETY_ID, 0L),
                    AppPreferences.getLong(HomeScreenActivity.this, PreferenceKey.USER_ID, 0L),
                    visitorId
            );
        }

        @Override
        protected void onPostExecute(VisitorList result) {
            super.onPostExecute(result);

            if(result != null) {

                switch (result.getResult()) {
                    case 0:
                        searchLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        break;

                    case 1:
                        setVisitorList(result.getVisitorList());
                        break;

                    case 2:
                        searchLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }else{
                searchLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }

            // The spinner is dismissed after the views are updated, the reverse order of the list
            // task; what the user ends up seeing is the same.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
        }
    }

    /**
     * Looks up the content views by id; it must run before updateFilterIcon, loadHomeVisitors and
     * the search listeners in onCreate, which all use these fields.
     */
    private void bindViews() {
        societyNameText = (TextView) findViewById(R.id.txtSocietyName);
        contentLayout = (RelativeLayout) findViewById(R.id.content_home_screen_main_layout);
        bottomButtonLayout = (RelativeLayout) findViewById(R.id.bottomButtonView);
        emptyLayout = (RelativeLayout) findViewById(R.id.relWatermark);
        watermarkText = (TextView) findViewById(R.id.homeWatermark);
        searchLayout = (RelativeLayout) findViewById(R.id.relSearch);

        searchEdit = (CustomEditText) findViewById(R.id.homeEdtSearch);
        enterToSearchLayout = (LinearLayout) findViewById(R.id.enterToSearchLayout);

        filterSortLayout = (LinearLayout) findViewById(R.id.enterToFilterSortLayout);
        filterSortIcon = (ImageView) findViewById(R.id.enterToFilterSortLayoutImageView);

        listLayout = (RelativeLayout) findViewById(R.id.relList);
        visitorRecycler = (RecyclerView) findViewById(R.id.homeListRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        visitorRecycler.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes do not change its own size, so it need not
        // relayout itself when the list changes.
        visitorRecycler.setHasFixedSize(true);
    }

    private void initData(){
        imageUrls = new ImageUrlProvider(this);
        visitorList = new ArrayList<Visitor>();
    }

    /**
     * Long snackbar on contentLayout; the text view is found by the support library's
     * snackbar_text id to force white text.
     */
    private void showNoInternetSnackbar(){
        Snackbar snackbar = Snackbar.make(contentLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Starts a list load only when NetworkUtils reports a connection; otherwise it shows the
     * snackbar and leaves the current list untouched.
     */
    private void loadHomeVisitors(){
        if (NetworkUtils.isNetworkAvailable(HomeScreenActivity.this)) {
            new HomeVisitorListTask().execute();
        }else{
            showNoInternetSnackbar();
        }
    }

    /**
     * Needs toolbar from initToolbar for the hamburger toggle and imageUrls from initData for
     * loadUserProfile, so onCreate calls it after both.
     */
    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        drawerLayout.addDrawerListener(mDrawerToggle);
        // Sets the toggle icon to match the drawer's current open or closed state.
        mDrawerToggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The profile views live in the navigation header, so they are found on header view 0
        // rather than on the activity.
        View headerView = navigationView.getHeaderView(0);

        headerProfileLayout = (LinearLayout) headerView.findViewById(R.id.headerProfileClick);
        profileImage = (SimpleDraweeView) headerView.findViewById(R.id.imgDrawerHeaderProfile);
        nameText = (TextView) headerView.findViewById(R.id.txtDrawerHeaderName);
        phoneText = (TextView) headerView.findViewById(R.id.txtDrawerHeaderPhone);
        emailText = (TextView) headerView.findViewById(R.id.txtDrawerHeaderEmail);

        headerProfileLayout.setOnClickListener(this);
        profileImage.setOnClickListener(this);

        // Same item id that onNavigationItemSelected treats as logout.
        homeMenuItem = navigationView.getMenu().findItem(R.id.menu2);

        // The drawer is left unlocked, so it can be opened by swipe or by the toggle.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        navigationView.setNavigationItemSelectedListener(this);

        loadUserProfile();
    }

    /**
     * Fills the drawer header and society name from preferences. The profile image is asked for at
     * 162 by 162 through imageUrls; Fresco's disk-cache check is read only if it has already
     * finished, and only a true result switches to the inherited getCachedImageUri, else the
     * remote URL is used.
     */
    private void loadUserProfile(){
        if(AppPreferences.getString(HomeScreenActivity.this, PreferenceKey.LOGIN_USER_PROFILE_IMAGE, "") != null){
            String thumbnailImagePath = AppPreferences.getString(HomeScreenActivity.this, PreferenceKey.LOGIN_USER_PROFILE_IMAGE, "");
            Uri thumbnailUri = Uri.parse(imageUrls.getImageUrl(thumbnailImagePath, 162, 162));
            // use the locally cached image when the thumbnail is already in the disk cache
            com.facebook.datasource.DataSource<Boolean> diskCacheCheckDataSource = Fresco.getImagePipeline().isInDiskCache(thumbnailUri);
            // isInDiskCache answers asynchronously, so a source that has not finished yet is
            // treated as not cached.
            if (diskCacheCheckDataSource != null && diskCacheCheckDataSource.isFinished()){
                Boolean result = diskCacheCheckDataSource.getResult();
                if (result){
                    profileImage.setImageURI(getCachedImageUri(thumbnailImagePath, 162, 162, false));
                }else{
                    profileImage.setImageURI(Uri.parse(imageUrls.getImageUrl(thumbnailImagePath, 162, 162)));
                }
            }else{
                profileImage.setImageURI(Uri.parse(imageUrls.getImageUrl(thumbnailImagePath, 162, 162)));
            }
        }
        if (AppPreferences.getString(HomeScreenActivity.this, PreferenceKey.LOGIN_USER_NAME, "") != null) {
            nameText.setText(AppPreferences.getString(HomeScreenActivity.this, PreferenceKey.LOGIN_USER_NAME, ""));
        }
        if (AppPreferences.getString(HomeScreenActivity.this, PreferenceKey.LOGIN_USER_MOBILE_NUMBER, "") != null) {
            phoneText.setText(AppPreferences.getString(HomeScreenActivity.this, PreferenceKey.LOGIN_USER_MOBILE_NUMBER, ""));
        }
        if (AppPreferences.getString(HomeScreenActivity.this, PreferenceKey.LOGIN_USER_EMAIL, "") != null) {
            emailText.setText(AppPreferences.getString(HomeScreenActivity.this, PreferenceKey.LOGIN_USER_EMAIL, ""));
        }
        if (AppPreferences.getString(HomeScreenActivity.this, PreferenceKey.LOGIN_SOCIETY_NAME, "") != null) {
            societyNameText.setText(AppPreferences.getString(HomeScreenActivity.this, PreferenceKey.LOGIN_SOCIETY_NAME, ""));
        }
    }

    /**
     * Routes the toolbar buttons, the bottom buttons, the FAB and the filter button to onClick.
     */
    private void setClickListeners() {
        expectedButton.setOnClickListener(this);
        buzzButton.setOnClickListener(this);
        uniqueIdButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        addVisitorButton.setOnClickListener(this);
        notificationButton.setOnClickListener(this);
        navigationView.setNavigationItemSelectedListener(this);
        fabOutButton.setOnClickListener(this);
        filterSortLayout.setOnClickListener(this);
    }

    private void openNotifications(){
        startActivity(new Intent(HomeScreenActivity.this, NotificationListActivity.class));
    }

    private void openProfile(){
        startActivity(new Intent(HomeScreenActivity.this, LoginUserProfileActivity.class));
    }

    /**
     * Passes homeClickViewNumber 100; openUniqueId passes 300 and onFabOutClick 400 to the same
     * activity.
     */
    private void openAddVisitor(){
        Intent intent = new Intent(HomeScreenActivity.this, FingerPrintActivity.class);
        intent.putExtra("homeClickViewNumber", 100);
        startActivity(intent);
    }

    private void openExpectedVisitors(){
        startActivity(new Intent(HomeScreenActivity.this, ExpectedVisitorListActivity.class));
    }

    private void openBuzz(){
        startActivity(new Intent(HomeScreenActivity.this, BuzzMainListActivity.class));
    }

    private void openUniqueId(){
        Intent intent = new Intent(HomeScreenActivity.this, FingerPrintActivity.class);
        intent.putExtra("homeClickViewNumber", 300);
        startActivity(intent);
    }

    private void openVisitorHistory(){
        startActivity(new Intent(HomeScreenActivity.this, VisitorHistoryListActivity.class));
    }

    /**
     * Without the fingerprint facility flag the guard picks an out method in a dialog; with it the
     * fingerprint screen opens with code 400.
     */
    private void onFabOutClick(){
        if(!AppPreferences.getBoolean(HomeScreenActivity.this, PreferenceKey.ACCESS_FINGERPRINT_FACILITY, false)){
            showOutSelectionDialog();
        }else{
            Intent intent = new Intent(HomeScreenActivity.this, FingerPrintActivity.class);
            intent.putExtra("homeClickViewNumber", 400);
            startActivity(intent);
        }
    }

    private void logout() {
        new LogoutTask().execute();
    }

    /**
     * Logs the user out on the server with the stored user id and device id and returns the
     * service's result code.
     */
    private class LogoutTask extends AsyncTask<Long, Void, Integer>{

        @Override
        protected Integer doInBackground(Long... params) {
            return new HomeServices().logoutUser(
                    AppPreferences.getLong(HomeScreenActivity.this, PreferenceKey.USER_ID, 0L),
                    AppPreferences.getString(HomeScreenActivity.this, PreferenceKey.DEVICE_ID, "")
            );
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            // 0 shows a failure message; 1 wipes the session and restarts at the login screen;
            // other codes only dismiss the spinner.
            switch (result) {
                case 0:
                    showMessageDialog(
                            getResources().getString(R.string.header_user_request_failed),
                            getResources().getString(R.string.error_message_for_user_request_failed),
                            "",
                            getResources().getString(R.string.lbl_OK)
                    );
                    break;

                case 1: // clear all data and move to login screen...
                    // clear empties the preferences, then clearLoginData writes explicit empty and
                    // false values for the login keys.
                    AppPreferences.clear(getApplicationContext());
                    clearLoginData();
                    Intent intent = new Intent(HomeScreenActivity.this, LoginActivity.class);
                    // CLEAR_TOP and NEW_TASK open login, and finishAffinity closes this activity
                    // and those below it in the task, so back cannot return to the home screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    ActivityCompat.finishAffinity(HomeScreenActivity.this);
                    finish();
                    break;

                default:

                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog(false);
        }
    }

    /**
     * Resets the role, login and id keys to false or empty strings so later reads see a logged-out
     * state.
     */
    private void clearLoginData() {
        AppPreferences.putBoolean(HomeScreenActivity.this, PreferenceKey.SOCIETY_GUARD, false);
        AppPreferences.putBoolean(HomeScreenActivity.this, PreferenceKey.SOCIETY_SERVANT, false);
        AppPreferences.putBoolean(HomeScreenActivity.this, PreferenceKey.ACCESS_FINGERPRINT_FACILITY, false);
        AppPreferences.putBoolean(HomeScreenActivity.this, PreferenceKey.IS_LOGIN_FLAG, false);
        AppPreferences.putBoolean(HomeScreenActivity.this, PreferenceKey.TEMP_BOOLEAN_LOGIN_FROM_EMAIL, false);

        AppPreferences.putString(HomeScreenActivity.this, PreferenceKey.GCM_ID, "");
        AppPreferences.putString(HomeScreenActivity.this, PreferenceKey.DEVICE_ID, "");
        AppPreferences.putString(HomeScreenActivity.this, PreferenceKey.LOGIN_USER_OTP, "");
        AppPreferences.putString(HomeScreenActivity.this, PreferenceKey.LOGIN_USER_NAME, "");
        AppPreferences.putString(HomeScreenActivity.this, PreferenceKey.LOGIN_USER_MOBILE_NUMBER, "");
        AppPreferences.putString(HomeScreenActivity.this, PreferenceKey.LOGIN_USER_EMAIL, "");
        AppPreferences.putString(HomeScreenActivity.this, PreferenceKey.LOGIN_USER_PROFILE_IMAGE, "");
        AppPreferences.putString(HomeScreenActivity.this, PreferenceKey.TEMP_STRING_FOR_LOGIN, "");

        AppPreferences.putString(HomeScreenActivity.this, PreferenceKey.USER_ID, "");
        AppPreferences.putString(HomeScreenActivity.this, PreferenceKey.SOCIETY_ID, "");
    }

    /**
     * Builds a new filter dialog on each call, with a header row above six FilterTypeEnum options;
     * choosing one stores it in FILTER_SELECTION and reloads the list.
     */
    private void showFilterDialog(){
        filterDialog = new Dialog(this);
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.setContentView(R.layout.dialog_home_filter);

        ListView filterListView = (ListView) filterDialog.findViewById(R.id.filterOptionList);
        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_home_filter_header, filterListView, false);

        final String[] filterOptions = {
                FilterTypeEnum.APPROVED.toString(),
                FilterTypeEnum.PENDING.toString(),
                FilterTypeEnum.REJECTED.toString(),
                FilterTypeEnum.SERVANT.toString(),
                FilterTypeEnum.VISITOR.toString(),
                FilterTypeEnum.NONE.toString()
        };

        // The header takes list position 0, which shifts the options to positions 1 to 6.
        filterListView.addHeaderView(headerView);
        filterListView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_dialog_home_filter, filterOptions));

        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Example: tapping position 2 stores filterOptions[1], the PENDING value; a tap on
                // the header changes nothing but still refreshes the icon.
                if (position != 0){
                    // for header in listview from 0 to size of filterOptions array...
                    String selectedOption = filterOptions[position - 1];
                    AppPreferences.putString(HomeScreenActivity.this, PreferenceKey.FILTER_SELECTION, selectedOption);

                    // now load visitor list on home... with filtered values
                    loadHomeVisitors();

                    if (filterDialog.isShowing()){
                        filterDialog.dismiss();
                    }
                }

                // update filter icon to line or filled...
                updateFilterIcon();
            }
        });

        filterDialog.show();
        filterDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Builds the out dialog only when none is showing, so repeated taps do not stack copies.
     */
    private void showOutSelectionDialog(){
        if (outSelectionDialog == null || !outSelectionDialog.isShowing()) {
            outSelectionDialog = new Dialog(this);
            outSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            outSelectionDialog.setContentView(R.layout.dialog_out_selection);
            outSelectionDialog.setCanceledOnTouchOutside(true);
            // Stretches the dialog to the full screen width from ScreenSize and applies the
            // DialogAnimation style.
            outSelectionDialog.getWindow().getAttributes().width = ScreenSize.getInstance().getScreenWidth(this);
            outSelectionDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            LinearLayout uniqueIdOutLayout = (LinearLayout) outSelectionDialog.findViewById(R.id.lin1);
            LinearLayout mobileNumberOutLayout = (LinearLayout) outSelectionDialog.findViewById(R.id.lin2);

            uniqueIdOutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (outSelectionDialog.isShowing()) {
                        outSelectionDialog.dismiss();
                    }

                    // Both rows pass screenCode 104 to the screen they open.
                    Intent intent = new Intent(HomeScreenActivity.this, SearchUniqueIdAndQRScanActivity.class);
                    intent.putExtra("screenCode", 104);
                    startActivity(intent);
                }
            });
            mobileNumberOutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (outSelectionDialog.isShowing()) {
                        outSelectionDialog.dismiss();
                    }
                    Intent intent = new Intent(HomeScreenActivity.this, SearchMobileNumberActivity.class);
                    intent.putExtra("screenCode", 104);
                    startActivity(intent);
                }
            });

            outSelectionDialog.show();
        }
    }

    /**
     * Shows the outline sort icon when the stored filter equals FilterTypeEnum.NONE and the filled
     * icon otherwise, reading the same preference the list task sends.
     */
    private void updateFilterIcon(){
        // update filter icon to line or filled...
        String selection = AppPreferences.getString(HomeScreenActivity.this,
                PreferenceKey.FILTER_SELECTION, "NONE");
        if (selection.equals(FilterTypeEnum.NONE.toString())) {
            filterSortIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_sort_line));
        } else {
            filterSortIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_sort_fill));
        }
    }

    /**
     * Starts a delete only when there is a connection; otherwise it shows the snackbar and changes
     * nothing.
     */
    public void deleteVisitor(long visitorId){
        if (NetworkUtils.isNetworkAvailable(this)) {
            new VisitorDeleteTask(visitorId).execute();
        }else{
            showNoInternetSnackbar();
        }
    }

    /**
     * Shows a one-button message dialog that back and outside taps cannot cancel, so only its
     * button, handled by messageDialogListener, closes it.
     */
    public void showMessageDialog(String title, String msg1, String msg2, String btnLabel){
        messageDialog = new MessageDialog(HomeScreenActivity.this, messageDialogListener,
                title, msg1, msg2, "", btnLabel, false, true);
        messageDialog.show();
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setCancelable(false);
    }

    /**
     * Hides the FAB and the bottom bar together and records that in bottomButtonsHidden.
     */
    protected void hideBottomButtons(){
        fabOutButton.setVisibility(View.GONE);
        bottomButtonLayout.setVisibility(View.GONE);
        bottomButtonsHidden = true;
    }

    protected void showBottomButtons(){
        if (bottomButtonsHidden) {
            fabOutButton.setVisibility(View.VISIBLE);
            bottomButtonLayout.setVisibility(View.VISIBLE);
            bottomButtonsHidden = false;
        }
    }

    /**
     * Keeps the keyboard hidden on entry, installs the toolbar as action bar without a title, and
     * finds the toolbar and bottom buttons that setClickListeners wires later.
     */
    void initToolbar() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        toolbarMainLayout = (RelativeLayout) findViewById(R.id.relLayoutHomeToolbarMain);
        toolbarMainLayout.setVisibility(View.VISIBLE);

        headerTitleLayout = (RelativeLayout) findViewById(R.id.linHomeHeaderTitleLayout);

        addVisitorButton = (RelativeLayout) findViewById(R.id.relLayoutHomeBtnAddVisitor);
        notificationButton = (RelativeLayout) findViewById(R.id.relLayoutHomeBtnNotificationBell);

        expectedButton = (LinearLayout) findViewById(R.id.bottomButtonExpected);
        buzzButton = (LinearLayout) findViewById(R.id.bottomButtonBuzz);
        uniqueIdButton = (LinearLayout) findViewById(R.id.bottomButtonUniqueId);
        historyButton = (LinearLayout) findViewById(R.id.bottomButtonHistory);
        fabOutButton = (LinearLayout) findViewById(R.id.fabOutButton);

    }


    /**
     * Both the yes and no ids just dismiss the current message dialog; taps within 500 ms of the
     * last accepted tap are dropped, on the same timer as onClick.
     */
    public void initDialogListener() {
        messageDialogListener = new MessageDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                switch (view.getId()) {
                    case R.id.txtYes:
                        messageDialog.dismiss();
                        break;
                    case R.id.txtNo:
                        messageDialog.dismiss();
                        break;
                }
            }
        };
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
        // An open drawer consumes the back press; only with the drawer closed does back leave the
        // screen.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Debounce: a tap within 500 ms of the last accepted one is dropped, so taps at 1000 ms
        // and 1300 ms run only the first.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.headerProfileClick:
                openProfile();
                break;
            // Opens the profile image on its own screen, passing the stored image path.
            case R.id.imgDrawerHeaderProfile:
                Intent i = new Intent(HomeScreenActivity.this, ImageAndWebViewActivity.class);
                i.putExtra("imagePath", AppPreferences.getString(HomeScreenActivity.this, PreferenceKey.LOGIN_USER_PROFILE_IMAGE, ""));
                startActivity(i);
                break;
            case R.id.relLayoutHomeBtnAddVisitor:
                openAddVisitor();
                break;
            case R.id.relLayoutHomeBtnNotificationBell:
                openNotifications();
                break;
            case R.id.bottomButtonExpected:
                openExpectedVisitors();
                break;
            case R.id.bottomButtonBuzz:
                // Buzz needs the SOCIETY_GUARD flag; without it a failure message with the
                // guard-role text is shown instead.
                if (AppPreferences.getBoolean(HomeScreenActivity.this, PreferenceKey.SOCIETY_GUARD, false)) {
                    openBuzz();
                } else {
                    showMessageDialog(getResources().getString(R.string.header_user_request_failed),
                            getResources().getString(R.string.error_message_society_role_guard),
                            "", getResources().getString(R.string.lbl_OK));
                }
                break;
            case R.id.bottomButtonUniqueId:
                // Unique id needs the SOCIETY_SERVANT flag; without it the servant-role message is
                // shown.
                if (AppPreferences.getBoolean(HomeScreenActivity.this, PreferenceKey.SOCIETY_SERVANT, false)){
                    openUniqueId();
                }else{
                    showMessageDialog(getResources().getString(R.string.header_user_request_failed),
                            getResources().getString(R.string.error_message_society_role_servant),
                            "", getResources().getString(R.string.lbl_OK));
                }
                break;
            case R.id.bottomButtonHistory:
                openVisitorHistory();
                break;
            case R.id.fabOutButton:
                onFabOutClick();
                break;
            case R.id.enterToFilterSortLayout:
                // Opens the filter dialog only when none is already showing.
                if (filterDialog != null && filterDialog.isShowing()){
                    // do nothing ...
                }else{
                    // show dialog for filter selection...
                    showFilterDialog();
                }
                break;

            default:
                // Any other view routed here just closes the drawer.
                if( drawerLayout!=null) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        // Order matters: initToolbar supplies toolbar and bottom buttons, initDialogListener the
        // message listener, bindViews the content views, initData the list and URL builder;
        // setupDrawer and setClickListeners depend on all of them.
        initToolbar();
        initDialogListener();
        bindViews();
        initData();
        setupDrawer();
        setClickListeners();

        updateFilterIcon();

        // Starts the first load, which is why onResume skips its reload the first time.
        loadHomeVisitors();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // Runs on every change; the trimmed, lowercased text, or "" when blank, goes to
                // the adapter's filter. Before the first list arrives the adapter is null and
                // typing filters nothing.
                String text = searchEdit.getText().toString().trim().toLowerCase(Locale.getDefault());
                if (text != null && visitorAdapter != null) {
                    if (!text.isEmpty()) {
                        visitorAdapter.filter(text);
                    } else {
                        visitorAdapter.filter("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });


        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the bottom buttons when the finger lifts on the search box; returning
                // false lets the box still take focus and place the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideBottomButtons();
                }
                return false;
            }
        });

        searchEdit.setKeyImeChangeListener(new CustomEditText.ImeChangeListener() {
            @Override
            public void onKeyImeChange(int keyCode, KeyEvent event) {
                // Back from the keyboard switches to hidden-keyboard mode and marks the buttons
                // hidden, so the key-down check below shows them again.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    setSearchInputMode(false);
                    bottomButtonsHidden = true;
                }
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    showBottomButtons();
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done switches to hidden-keyboard mode and forces the bottom buttons back;
                // returning false leaves the default editor-action handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    setSearchInputMode(false);
                    bottomButtonsHidden = true;
                    showBottomButtons();
                }
                return false;
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Only the menu2 item does anything, starting logout; every selection closes the drawer
        // and returns true so the item is shown as selected.
        if (menuItem.getItemId() == R.id.menu2) {
            logout();
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onResume() {
        // Closes a drawer that was left open when another screen was launched.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }

        // Re-reads the header fields from preferences on each resume.
        loadUserProfile();
        
        // Skips the reload on the first resume after onCreate, which has already started a load;
        // later resumes reload even when no list has arrived yet.
        if (!firstResume) {
            if (NetworkUtils.isNetworkAvailable(HomeScreenActivity.this)) {
                new HomeVisitorListTask().execute();
            }else{
                showNoInternetSnackbar();
            }
        }
        
        // Forces the keyboard hidden and the bottom buttons visible on return, since a search may
        // have hidden them.
        if (bottomButtonLayout != null && fabOutButton != null) {
            setSearchInputMode(false);
            bottomButtonsHidden = true;
            showBottomButtons();
        }
        // Cleared only after the check above, so the first resume skips the reload and every later
        // one performs it.
        firstResume = false;
        super.onResume();
    }

}
