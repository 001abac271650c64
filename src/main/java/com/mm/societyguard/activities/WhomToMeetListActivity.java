/*
 * Lets the guard pick which units a visitor has come to meet. On open it loads every unit of the
 * stored society through VisitorService on a background task. It copies earlier choices from the
 * SelectedUnits singleton onto matching units and hands the list to UnitAdapter, which the search
 * box filters with lowercased text. DONE returns RESULT_OK only when SelectedUnits holds pending
 * units, and the choice itself stays in that singleton rather than the result intent. A null or
 * empty load opens a dialog, and its txtYes button then closes the screen.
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
import android.widget.Toast;

import com.mm.societyguard.R;
import com.mm.societyguard.adapters.UnitAdapter;
import com.mm.societyguard.data.SelectedUnits;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.utilities.ImageUrlProvider;
import com.mm.societyguard.utilities.MessageDialog;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.web_services.services.VisitorService;

import gk.csinterface.snb.Unit;
import gk.csinterface.snb.UnitList;

import java.util.ArrayList;
import java.util.Locale;

/*
* This class lets the user select the unit to meet
*/
public class WhomToMeetListActivity extends BaseActivity implements View.OnClickListener
{
    private View actionBarView;
    private TextView addText;
    private RelativeLayout addButtonLayout;
    private RelativeLayout rootLayout;
    private RelativeLayout backArrowLayout;
    /**
     * Shared by onClick and the dialog listener, so a tap within 500 ms of the previous accepted
     * one anywhere on the screen is dropped.
     */
    private long lastClickTime = 0;
    private ProgressDialog progressDialog = null;
    private MessageDialog messageDialog;
    private MessageDialog.ButtonClickListener dialogListener;
    /**
     * Stays null until the first load with units; the TextWatcher and showUnits both check for
     * that.
     */
    private UnitAdapter unitAdapter = null;
    private TextView titleText;
    private RecyclerView unitRecycler;
    private ImageUrlProvider imageUrlBuilder;
    /**
     * The list handed to UnitAdapter; every successful load refills this same instance in place.
     */
    public ArrayList<Unit> units = null;
    public ArrayList<Unit> allUnits = null;
    private TextView watermarkText;
    private RelativeLayout searchLayout;
    private RelativeLayout listLayout;
    private RelativeLayout emptyLayout;
    private EditText searchEdit;
    private LinearLayout enterToSearchLayout;
    /**
     * Set when a load fails so the dialog's txtYes button knows to close the screen; both dialog
     * buttons reset it.
     */
    private boolean loadFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whom_to_meet_list);
        setupActionBar();
        // The listener must exist before the load task can report a failure through showDialog.
        createDialogListener();
        bindViews();
        // initData must run before the task, since onPostExecute adds into units and allUnits
        // without creating them.
        initData();
        setupAddClick();

        if (NetworkUtils.isInternetAvailable(this))
        {
            new UnitLoadTask().execute();
        }
        else
        {
            showNoInternetMessage();
        }

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed and lowercased with the device locale before filtering;
                // blank text sends "" to filter.
                String search = searchEdit.getText().toString().trim().toLowerCase(Locale.getDefault());

                // unitAdapter stays null until a load succeeds; showUnits applies the text then.
                if (unitAdapter == null) {
                    return;
                }
                if (search != null && !search.isEmpty()) {
                    unitAdapter.filter(search);
                } else {
                    unitAdapter.filter("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Opens a MessageDialog that only its buttons can close, since outside touches and back are
     * both turned off.
     */
    private void showDialog(String iHeader, String iMessageRow0, String iMessageRow1, String iLeftButtonText)
    {
        // A screen destroyed while a request ran (rotated or closed) has no window for a dialog.
        if (isDestroyed())
        {
            return;
        }
        messageDialog = new MessageDialog(this,dialogListener,iHeader, iMessageRow0, iMessageRow1, "", iLeftButtonText, false, true);
        messageDialog.show();
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setCancelable(false);
    }

    /**
     * Copies saved selection flags onto the loaded units, then shows the list, or the empty layout
     * when there is nothing to show.
     */
    private void showUnits(ArrayList<Unit> units)
    {
        if (SelectedUnits.getInstance().getSavedUnits() != null && SelectedUnits.getInstance().getSavedUnits().size() > 0) {
            for (int i = 0; i < units.size(); i++) {
                for (int j = 0; j < SelectedUnits.getInstance().getSavedUnits().size(); j++) {

                    // A loaded unit takes the selected flag of each saved entry that has the same
                    // unit ID and whomToMeet, so with duplicates the last match wins. For example,
                    // a saved unit with ID 12 and whomToMeet 3 that is selected marks loaded unit
                    // 12 with whomToMeet 3 as selected.
                    if (units.get(i).getUnitID() == SelectedUnits.getInstance().getSavedUnits().get(j).getUnitID() &&
                            units.get(i).getWhomToMeet() == SelectedUnits.getInstance().getSavedUnits().get(j).getWhomToMeet()) {

                        if (SelectedUnits.getInstance().getSavedUnits().get(j).isSelected()) {
                            units.get(i).setSelected(true);
                        } else {
                            units.get(i).setSelected(false);
                        }
                    }
                }
            }
        }

        if (units != null && units.size() > 0)
        {
            searchLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            // The first load creates the adapter; later loads reuse it through setUnits.
            if (unitAdapter == null)
            {
                unitAdapter = new UnitAdapter(this,units);
                unitRecycler.setAdapter(unitAdapter);
            }
            else
            {
                unitAdapter.setUnits(units);
            }

            // Text typed before the load finished is applied now, because the TextWatcher skipped
            // filtering while the adapter was null.
            if (searchEdit != null && searchEdit.getText() != null)
            {
                String search = searchEdit.getText().toString().trim().toLowerCase(Locale.getDefault());
                if (search != null && unitAdapter != null)
                {
                    if (!search.isEmpty())
                    {
                        unitAdapter.filter(search);
                    }
                    else
                    {
                        unitAdapter.filter("");
                    }
                }
            }
        }
        else
        {
            searchLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches all units for the stored society and user behind a spinner, then fills the lists or
     * reports failure.
     */
    private class UnitLoadTask extends AsyncTask<Long, Void, UnitList>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showProgress(false);
        }

        @Override
        protected UnitList doInBackground(Long... longs)
        {
            VisitorService service = new VisitorService();

            // Each id falls back to 0 when the preferences hold none.
            long societyId = AppPreferences.getLong(WhomToMeetListActivity.this, AppPreferences.PreferenceKey.SOCIETY_ID, 0L);
            long userId = AppPreferences.getLong(WhomToMeetListActivity.this, AppPreferences.PreferenceKey.USER_ID, 0L);
            return service.getAllSocietyUnits(societyId,userId);
        }

        protected void onPostExecute(UnitList unitList)
        {
            super.onPostExecute(unitList);

            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            // A null result, a null unit list and an empty list all count as failure.
            if (unitList != null && unitList.getUnit() != null && unitList.getUnit().size() > 0)
            {
                // Both lists are cleared before refilling, so a second load doesn't duplicate
                // units.
                if (units != null && units.size() > 0)
                {
                    units.clear();
                }

                if (allUnits != null && allUnits.size() > 0)
                {
                    allUnits.clear();
                }

                units.addAll(unitList.getUnit());
                allUnits.addAll(unitList.getUnit());
                showUnits(units);
            }
            else
            {
                loadFailed = true;
                showDialog(
                        getResources().getString(R.string.header_user_request_failed),
                        getResources().getString(R.string.error_message_for_user_request_failed),
                        "",
                        getResources().getString(R.string.lbl_OK));
            }
        }
    }

    /*
     * Show dialog with progress meter
     */
    private void showProgress(boolean showTitle)
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        if (showTitle)
        {
            progressDialog.setTitle(getResources().getString(R.string.progress_title_please_wait));
        }

        progressDialog.setMessage(getResources().getString(R.string.progress_message_loading));
        progressDialog.show();
    }

    /*
     * Set up the custom action bar
     */
    private void setupActionBar()
    {
        // The keyboard stays hidden when the screen opens, and the layout resizes when it is
        // shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        actionBarView = getLayoutInflater().inflate(R.layout.action_bar_layout,null);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setElevation(0);
        ((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);
        backArrowLayout = (RelativeLayout)actionBarView.findViewById(R.id.imgBackArrowBtn);
        backArrowLayout.setOnClickListener(this);
        titleText = (TextView)actionBarView.findViewById(R.id.txtTitleHeader);
        titleText.setText("Select unit");
        addButtonLayout = (RelativeLayout)actionBarView.findViewById(R.id.relLayoutAdd);
        addButtonLayout.setVisibility(View.VISIBLE);
        addText = (TextView)actionBarView.findViewById(R.id.txtTitleAdd);
        addText.setText("DONE");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Clearing the text fires the TextWatcher, which resets the filter to "" whenever the
        // screen returns to the foreground, if the adapter already exists.
        if (searchEdit != null && searchEdit.getText() != null)
        {
            searchEdit.getText().clear();
        }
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

    /*
     * Handles the back and done clicks
     */
    @Override
    public void onClick(View view)
    {
        if (SystemClock.elapsedRealtime() - lastClickTime >= 500)
        {
            lastClickTime = SystemClock.elapsedRealtime();

            switch (view.getId())
            {
                case R.id.imgBackArrowBtn:
                    finish();
                    break;

                case R.id.relLayoutAdd:
                    // DONE is refused until SelectedUnits holds at least one pending unit.
                    if (SelectedUnits.getInstance().getPendingUnits().size() == 0)
                    {
                        Toast.makeText(this, "Please select unit", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // The result intent carries no extras; the chosen units stay in the
                        // SelectedUnits singleton.
                        Intent data = new Intent();
                        setResult(RESULT_OK, data);
                        finish();
                    }
                    break;
            }
        }
    }

    /*
     * Used to bind the views
     */
    private void bindViews()
    {
        rootLayout = (RelativeLayout)findViewById(R.id.relLayoutWhomToMeetMain);
        listLayout = (RelativeLayout)findViewById(R.id.relWhomToMeetList);

        unitRecycler = (RecyclerView) findViewById(R.id.recyclerViewWhomToMeet);
        // A vertical list; setHasFixedSize tells the RecyclerView that content changes won't
        // change its own size.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        unitRecycler.setLayoutManager(layoutManager);
        unitRecycler.setHasFixedSize(true);

        watermarkText = (TextView)findViewById(R.id.whomToMeetWatermark);
        searchLayout = (RelativeLayout)findViewById(R.id.relWhomToMeetSearch);
        emptyLayout = (RelativeLayout)findViewById(R.id.relWhomToMeetWatermark);
        searchEdit = (EditText)findViewById(R.id.whomToMeetEdtSearch);
        enterToSearchLayout = (LinearLayout)findViewById(R.id.whomToMeetEnterToSearchLayout);
    }

    /*
     * Set up add or done click for selection unit
     */
    private void setupAddClick()
    {
        addButtonLayout.setOnClickListener(this);
    }

    /*
     * Set default data
     */
    private void initData()
    {
        // Creates the two unit lists that UnitLoadTask later fills, and the image URL helper.
        units = new ArrayList<>();
        allUnits = new ArrayList<>();
        imageUrlBuilder = new ImageUrlProvider(this);
    }

    /*
     * Show Snackbar no internet error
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

    /**
     * Builds the listener for every dialog on this screen, using loadFailed to decide whether
     * txtYes also closes the screen.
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
                            // txtNo only closes the dialog and clears the failure flag, keeping
                            // the screen open.
                            loadFailed = false;
                            break;

                        case R.id.txtYes:
                            messageDialog.dismiss();
                            // After a failed load, txtYes leaves the screen as well, since there
                            // is no list to pick from.
                            if (loadFailed)
                            {
                                loadFailed = false;
                                finish();
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        };
    }
}
