/*
 * Shows a guard the visitor history for a date range and lets them filter it by text. onCreate
 * builds the action bar, views and two date pickers, fills in default dates, and then loads the
 * history once. The end date defaults to today and the start date to seven days earlier. Each
 * accepted pick in either picker reloads the history through VisitorHistoryTask, which sends the
 * society id, user id and both date strings in the background. The result replaces the list
 * adapter, and the current search text is applied again to the new list.
 */
package com.mm.societyguard.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.societyguard.R;
import com.mm.societyguard.adapters.VisitorHistoryAdapter2;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.utilities.DateUtils;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.web_services.services.VisitorHistoryService;

import gk.csinterface.snb.Visitor;
import gk.csinterface.snb.VisitorList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class VisitorHistoryListActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mainLayout;
    private RelativeLayout watermarkLayout;
    private EditText searchEditText;
    private RelativeLayout historyListLayout;
    private RelativeLayout searchLayout;
    private LinearLayout calendarLayout;
    private RecyclerView historyRecyclerView;

    private View actionBarView, fromFocusedView, toFocusedView;
    private RelativeLayout backArrowLayout, addLayout;
    private TextView headerTitleText, addTitleText;
    private TextView watermarkText;

    private ProgressDialog progressDialog = null;
    private VisitorHistoryAdapter2 visitorAdapter;
    /**
     * Time of the last accepted click from SystemClock.elapsedRealtime. onClick uses it to ignore
     * taps that come too soon after the previous one.
     */
    private long lastClickTime = 0;

    private InputMethodManager inputMethodManager;
    private Calendar fromCalendar, toCalendar;
    private LinearLayout fromCalendarButton, toCalendarButton;
    private TextView fromDateText, toDateText;
    private DatePickerDialog fromDatePicker = null, toDatePicker = null;
    private DatePickerDialog.OnDateSetListener fromDateSetListener,toDateSetListener;
    /**
     * The month fields hold one-based months (1 to 12). Every call into Calendar.set or
     * DatePickerDialog.updateDate subtracts one, because those take zero-based months.
     */
    private int fromYear, fromMonth, fromDay, toYear, toMonth, toDay;
    private InputFilter[] fromFilters, toFilters;
    /**
     * Year-month-day strings that are sent to the server and compared when a new date is picked.
     * The default setters fill them through DateUtils.normalizeDate, and the pickers fill them
     * with zero-padded strings.
     */
    private String fromDateValue = "",toDateValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_history);

        setupActionBar();

        // initViews builds both pickers and sets the default dates. initState runs after it and
        // replaces fromCalendar and toCalendar with the current time. fromFilters, toFilters and
        // inputMethodManager exist only once initState has run, and the listeners need them.
        initViews();

        setClickListeners();

        initState();

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is trimmed and lower-cased with the device locale, so typing "  Ram "
                // filters on "ram".
                String text = searchEditText.getText().toString().trim().toLowerCase(Locale.getDefault());
                // visitorAdapter is only set once a non-empty result arrives, so typing before that
                // filters nothing; the list applies the text once it arrives.
                if (visitorAdapter == null) {
                    return;
                }
                if (text != null && !text.isEmpty()) {
                    visitorAdapter.filter(text);
                } else {
                    visitorAdapter.filter("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


       // Giving focus to a date button opens its picker, just as a click does through onClick.
       // Losing focus closes the picker.
       fromCalendarButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                        fromDatePicker.setTitle("");
                        fromDatePicker.show();
                        fromFocusedView = getCurrentFocus();
                        if (fromFocusedView != null) {
                            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                } else {
                    fromDatePicker.dismiss();
                }
            }
        });

        toCalendarButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    toDatePicker.setTitle("");
                    toDatePicker.show();
                    toFocusedView = getCurrentFocus();
                    if (toFocusedView != null) {
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                } else {
                    toDatePicker.dismiss();
                }
            }
        });

        // The first load uses the default range that setupFromDatePicker and setupToDatePicker
        // wrote into fromDateValue and toDateValue.
        fetchHistory();

    }

    @Override
    protected void onResume() {
        super.onResume();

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
     * Setup action bar
     */
    private void setupActionBar() {
        // ADJUST_RESIZE shrinks the layout when the keyboard shows. ALWAYS_HIDDEN keeps the
        // keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        LayoutInflater inflator = this.getLayoutInflater();
        actionBarView = inflator.inflate(R.layout.action_bar_layout, null);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setElevation(0);
        // The custom view sits in the support Toolbar. Zeroing its content insets lets the custom
        // bar run to both edges.
        Toolbar parent =(Toolbar) actionBarView.getParent();//first get parent toolbar of current action bar
        parent.setContentInsetsAbsolute(0,0);

        backArrowLayout = (RelativeLayout) actionBarView.findViewById(R.id.imgBackArrowBtn);
        backArrowLayout.setOnClickListener(this);

        headerTitleText = ((TextView) actionBarView.findViewById(R.id.txtTitleHeader));
        headerTitleText.setText("Visitor History");

        addLayout = ((RelativeLayout) actionBarView.findViewById(R.id.relLayoutAdd));
        addLayout.setVisibility(View.GONE);

        addTitleText = ((TextView) actionBarView.findViewById(R.id.txtTitleAdd));


    }

    /**
     * Display visitor list
     *
     * @param visitorList visitors to show
     */
    private void displayVisitors(ArrayList<Visitor> visitorList) {
        // With a non-empty list, the search box, list, calendar row and list area are shown, and
        // the watermark is hidden. With null or empty input, only the calendar row and the
        // watermark show, so the guard can still change the range.
        if (visitorList != null && visitorList.size() > 0) {
            searchLayout.setVisibility(View.VISIBLE);
            historyListLayout.setVisibility(View.VISIBLE);
            calendarLayout.setVisibility(View.VISIBLE);
            watermarkLayout.setVisibility(View.GONE);

            if (visitorAdapter != null) {
                visitorAdapter = null;
            }
            // Each result gets a new adapter instead of updating the old one, so the previous
            // filtered state is dropped along with it.
            visitorAdapter = new VisitorHistoryAdapter2(this, visitorList);
            historyRecyclerView.setAdapter(visitorAdapter);

            // The search text is applied again to the new adapter, so a filter typed before a
            // reload survives it. An empty box resets the filter with "".
            if (searchEditText != null && searchEditText.getText() != null) {
                String text = searchEditText.getText().toString().trim().toLowerCase(Locale.getDefault());
                if (text != null && visitorAdapter != null) {
                    if (!text.isEmpty()) {
                        visitorAdapter.filter(text);
                    } else {
                        visitorAdapter.filter("");
                    }
                }
            }
        } else {
            searchLayout.setVisibility(View.GONE);
            historyListLayout.setVisibility(View.GONE);
            calendarLayout.setVisibility(View.VISIBLE);
            watermarkLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayoutHistoryList);
        watermarkLayout = (RelativeLayout) findViewById(R.id.relHistoryWatermark);
        watermarkText = (TextView) findViewById(R.id.historyWatermark);

        searchLayout = (RelativeLayout) findViewById(R.id.relHistorySearch);
        searchEditText = (EditText) findViewById(R.id.historyEdtSearch);

        calendarLayout = (LinearLayout) findViewById(R.id.linHistoryCalender);

        fromCalendarButton = (LinearLayout) findViewById(R.id.linFromCalenderBtn);
        fromDateText = (TextView) findViewById(R.id.txtFromDateTextView);

        toCalendarButton = (LinearLayout) findViewById(R.id.linToCalenderBtn);
        toDateText = (TextView) findViewById(R.id.txtToDateTextView);

        historyListLayout = (RelativeLayout) findViewById(R.id.relHistoryList);
        historyRecyclerView = (RecyclerView) findViewById(R.id.historyListRecyclerView);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        historyRecyclerView.setLayoutManager(mLayoutManager);
        // Setting a fixed size tells RecyclerView that content changes do not resize the view
        // itself.
        historyRecyclerView.setHasFixedSize(true);

        setupFromDatePicker(fromDateText);
        setupToDatePicker(toDateText);
    }

    /**
     * Show progress dialog
     *
     * @param isMessageTitleToBeShown whether message title to be displayed
     */
    private void showProgress(boolean isMessageTitleToBeShown) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be cancelled, so it stays until onPostExecute or onDestroy dismisses it.
        progressDialog.setCancelable(false);
        if (isMessageTitleToBeShown) {
            progressDialog.setTitle(getResources().getString(R.string.progress_title_please_wait));
        }
        progressDialog.setMessage(getResources().getString(R.string.progress_message_loading));
        progressDialog.show();
    }

    /**
     * Set onClickListener for click events
     */
    private void setClickListeners() {
        fromCalendarButton.setOnClickListener(this);
        toCalendarButton.setOnClickListener(this);
    }

    /**
     * Initialize variables
     */
    private void initState() {
        inputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        fromFilters = new InputFilter[1];
        toFilters = new InputFilter[1];
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
    }

    @Override
    public void onClick(View view) {
        // Taps less than 500 ms after the last accepted one are dropped. For example, with one
        // accepted at 10 000 ms, a tap at 10 300 ms is ignored and one at 10 600 ms goes through.
        // Dropped taps do not move lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {
            case R.id.imgBackArrowBtn: {
                finish();
            }
            break;

            case R.id.linFromCalenderBtn: {
                showFromDatePicker();
            }
            break;

            case R.id.linToCalenderBtn: {
                showToDatePicker();
            }
            break;

            default:
                break;
        }
    }

    /**
     * Builds the start-date picker and its Cancel button, and shows the default start date in
     * dateText. The listener applies a pick only when the device is online and the new start
     * passes the check against toDateValue, and then it reloads the history.
     */
    private void setupFromDatePicker(TextView dateText) {

        fromDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // When offline, the pick is thrown away and nothing changes except the snackbar.
                // The text, the stored value and the list all stay as they were.
                if (NetworkUtils.isNetworkAvailable(VisitorHistoryListActivity.this)) {
                    String monthValue,date;
                    // The day and month get a leading zero when they have one digit. month is
                    // zero-based, so month >= 9 means October to December, which already have two
                    // digits. For example, month 2 and day 5 give a string ending in -03-05.
                    if (day > 9) {
                        if (month >= 9) {
                            date = year + "-" + (month+1) + "-"+ day;
                            fromMonth = month+1;
                        } else {
                            monthValue = String.valueOf("0" + (month+1));
                            fromMonth = month+1;
                            date = year + "-" + monthValue + "-"+ day;
                        }
                        fromDay = day;
                    } else {
                        String dayValue = String.valueOf("0" + day);
                        fromDay = day;
                        if (month >= 9) {
                            date = year + "-" + (month+1) + "-"+ dayValue;
                            fromMonth = month+1;
                        } else {
                            monthValue = String.valueOf("0" + (month+1));
                            fromMonth = month+1;
                            date = year + "-" + monthValue + "-"+ dayValue;
                        }
                    }
                    // A new start is accepted only when DateUtils.isDateOnOrBefore(newStart,
                    // toDateValue) returns true. Otherwise a toast is shown and the old start
                    // stays.
                    if(DateUtils.isDateOnOrBefore(date, toDateValue)) {
                        fromDateValue = date;
                        dateText.setText(DateUtils.convertDateToDisplay(date));
                        fromYear = year;
                        // fromMonth holds a one-based month and Calendar.set takes a zero-based one.
                        fromCalendar.set(fromYear,fromMonth - 1, fromDay);
                        fromFilters[0] = new InputFilter.LengthFilter(dateText.length());
                        dateText.setFilters(fromFilters);
                        dateText.setFilters(new InputFilter[0]);
                        if(dateText.getText() != null && dateText.getText().toString().trim().length() > 0) {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams
                                    .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }
                        fetchHistory();
                    } else {
                        Toast.makeText(VisitorHistoryListActivity.this,"Start date should be smaller",Toast.LENGTH_SHORT).show();
                    }

                } else {
                    showNoInternetMessage();
                }
            }};

        if(dateText != null) {
            // The picker is first created one year back. showFromDatePicker moves it to the shown
            // date before each display.
            fromCalendar = Calendar.getInstance();
            fromCalendar.add(Calendar.YEAR, -1);
            fromDatePicker = new DatePickerDialog(this, fromDateSetListener, fromCalendar.get(Calendar.YEAR),
                    fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH));
            setDefaultFromDate(dateText);
            getWindow().setSoftInputMode(WindowManager.LayoutParams
                    .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            fromDatePicker.updateDate(fromYear,fromMonth - 1,fromDay);
        }
        // Cancel closes the dialog, keeps the keyboard hidden and moves the picker and
        // fromCalendar back to the date still shown. Any half-made choice on the dial is therefore
        // lost.
        fromDatePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                switch (id) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams
                                .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        break;
                }
                // The shown text is split on "-" into day, month and year. The month part goes
                // through DateUtils.parseMonth, which gives a one-based month.
                if (fromDateText != null  && fromDateText.getText().toString().trim().length()>0 ) {
                    String shownDate = fromDateText.getText().toString();
                    String dateParts[] = shownDate.split("-");
                    fromDay = Integer.parseInt(dateParts[0]);
                    // parseMonth is one-based, as fromMonth is; the picker and Calendar take it
                    // less one.
                    fromMonth = DateUtils.parseMonth(dateParts[1]);
                    fromYear = Integer.parseInt(dateParts[2]);
                    fromDatePicker.updateDate(fromYear,fromMonth - 1, fromDay);
                    fromCalendar.set(fromYear,fromMonth - 1, fromDay);

                }
            }
         });

    }

    /**
     * This mirrors setupFromDatePicker for the end date. A new end is accepted only when
     * fromDateValue is on or before it, and the initial date and the default shown date are today.
     */
    private void setupToDatePicker(TextView dateText) {
        toDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                if (NetworkUtils.isNetworkAvailable(VisitorHistoryListActivity.this)) {
                    String monthValue,date;
                    if (day > 9) {
                        if (month >= 9) {
                            date = year + "-" + (month+1) + "-"+ day;
                            toMonth = month+1;
                        } else {
                            monthValue = String.valueOf("0" + (month+1));
                            toMonth = month+1;
                            date = year + "-" + monthValue + "-"+ day;
                        }
                        toDay = day;
                    } else {
                        String dayValue = String.valueOf("0" + day);
                        toDay = day;
                        if (month >= 9) {
                            date = year + "-" + (month+1) + "-"+ dayValue;
                            toMonth = month+1;
                        } else {
                            monthValue = String.valueOf("0" + (month+1));
                            toMonth = month+1;
                            date = year + "-" + monthValue + "-"+ dayValue;
                        }
                    }
                    // The check runs in the opposite direction from the start picker. The current
                    // start must not come after the new end.
                    if(DateUtils.isDateOnOrBefore(fromDateValue, date)) {
                        toDateValue = date;
                        dateText.setText(DateUtils.convertDateToDisplay(date));
                        toYear = year;
                        toCalendar.set(toYear,toMonth - 1,toDay);
                        toFilters[0] = new InputFilter.LengthFilter(dateText.length());
                        dateText.setFilters(toFilters);
                        dateText.setFilters(new InputFilter[0]);
                        if (dateText.getText() != null && dateText.getText().toString().trim().length() > 0) {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }
                        fetchHistory();
                    } else {
                        Toast.makeText(VisitorHistoryListActivity.this,"End date should be greater",Toast.LENGTH_SHORT).show();
                    }

                } else {
                    showNoInternetMessage();
                }
            }};

        if(dateText != null) {
            toCalendar = Calendar.getInstance();
            toDatePicker = new DatePickerDialog(this, toDateSetListener, toCalendar.get(Calendar.YEAR),
                    toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH));
            setDefaultToDate(dateText);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        } else {
            toDatePicker.updateDate(toYear,toMonth - 1,toDay);
        }
        toDatePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                switch (id) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        break;
                }
                // As with the start picker, Cancel restores the picker and toCalendar from the
                // shown end date.
                if (toDateText != null  && toDateText.getText().toString().trim().length()>0 ) {
                    String shownDate = toDateText.getText().toString();
                    String dateParts[] = shownDate.split("-");
                    toDay = Integer.parseInt(dateParts[0]);
                    toMonth = DateUtils.parseMonth(dateParts[1]);
                    toYear = Integer.parseInt(dateParts[2]);
                    toDatePicker.updateDate(toYear,toMonth - 1, toDay);
                    toCalendar.set(toYear,toMonth - 1, toDay);

                }
            }
        });
}

    /**
     * The default start is seven days before now. Calendar.add on DAY_OF_YEAR rolls the month and
     * year over, so picking on the 3rd gives a day near the end of the previous month.
     */
    void setDefaultFromDate(TextView txtDate) {
        try {
            Calendar today =  Calendar.getInstance();
            today.add(Calendar.DAY_OF_YEAR, -7);
            fromDay = today.get(Calendar.DAY_OF_MONTH);
            fromMonth = today.get(Calendar.MONTH) + 1;
            fromYear = today.get(Calendar.YEAR);
            // The string is built without zero padding, such as year-3-5. normalizeDate then
            // produces the stored value, and convertDateToDisplay produces the text shown.
            txtDate.setText(DateUtils.convertDateToDisplay(fromYear + "-" + fromMonth + "-" + fromDay));
            fromDateValue = DateUtils.normalizeDate(fromYear + "-" + fromMonth + "-" + fromDay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default end is whatever toCalendar holds, and setupToDatePicker has just set that to
     * now. The month is stored one-based, as the pickers expect.
     */
    void setDefaultToDate(TextView txtDate) {
        try {
            toDay = Integer.parseInt(String.valueOf(toCalendar.get(Calendar.DAY_OF_MONTH)));
            toMonth = Integer.parseInt(String.valueOf(toCalendar.get(Calendar.MONTH) + 1));
            toYear = Integer.parseInt(String.valueOf(toCalendar.get(Calendar.YEAR)));
            txtDate.setText(DateUtils.convertDateToDisplay(toYear + "-" + toMonth + "-" + toDay));
            toDateValue = DateUtils.normalizeDate(toYear + "-" + toMonth + "-" + toDay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the keyboard, then opens the start picker at the date shown. It falls back to
     * fromCalendar only when the text is empty.
     */
    private void showFromDatePicker(){
        fromFocusedView = getCurrentFocus();
        if (fromFocusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // The shown text has the form day-month-year, with the month read by DateUtils.parseMonth.
        // This matches the parsing in the Cancel handler.
        if(fromDateText != null && fromDateText.getText().toString().trim().length() > 0 ) {
            String shownDate = fromDateText.getText().toString();
            String[] dateParts = shownDate.split("-");
            String fDay = dateParts[0];
            String fMonth =  String.valueOf(DateUtils.parseMonth(dateParts[1]));
            String fYear =  dateParts[2];
            fromDatePicker.updateDate(Integer.parseInt(fYear),Integer.parseInt(fMonth) - 1 , Integer.parseInt(fDay));
        } else {
            fromDatePicker.updateDate(fromCalendar.get(Calendar.YEAR),fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH));
        }

        fromDatePicker.setTitle("");
        fromDatePicker.show();
    }

    /**
     * Same as showFromDatePicker, but for the end date and toCalendar.
     */
    private void showToDatePicker(){
        toFocusedView = getCurrentFocus();
        if(toFocusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        if(toDateText != null && toDateText.getText().toString().trim().length() > 0 ) {
            String shownDate = toDateText.getText().toString();
            String[] dateParts = shownDate.split("-");
            String tDay = dateParts[0];
            String tMonth =  String.valueOf(DateUtils.parseMonth(dateParts[1]));
            String tYear =  dateParts[2];
            toDatePicker.updateDate(Integer.parseInt(tYear),Integer.parseInt(tMonth) - 1 , Integer.parseInt(tDay));
        } else {
            toDatePicker.updateDate(toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                    toCalendar.get(Calendar.DAY_OF_MONTH));
        }
        toDatePicker.setTitle("");
        toDatePicker.show();

    }

    /**
     * Fetch history from server
     *
     */
    private void fetchHistory() {
        // The keyboard is forced hidden before each load. This also covers loads started from the
        // date pickers.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (NetworkUtils.isNetworkAvailable(this)) {
            // A new task is created for every load, since an AsyncTask can run only once. Loads
            // that overlap are not cancelled, so whichever finishes last sets the list.
            VisitorHistoryTask task = new VisitorHistoryTask();
            task.execute(new Long[0]);
        } else {
            showNoInternetMessage();
        }
    }

    /**
     * Show no internet connection message
     */
    public void showNoInternetMessage() {
        // The snackbar is anchored on mainLayout. Its text is coloured white by finding the
        // support library's snackbar_text view.
        CharSequence message = getResources().getString(R.string.no_internet_connection);
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * AsyncTask for fetching visitors
     */
    private class VisitorHistoryTask extends AsyncTask<Long, Void, VisitorList> {
        /**
         * Runs off the main thread. It reads the society and user ids from AppPreferences, using 0
         * when either is missing, and both date strings as they are at run time. It returns
         * whatever the service gives, which may be null.
         */
        @Override
        protected VisitorList doInBackground(Long... nothing) {
            VisitorHistoryService visitorService = new VisitorHistoryService();
            return visitorService.getHistoryOfVisitorList(AppPreferences.getLong(
                    VisitorHistoryListActivity.this, AppPreferences.PreferenceKey.SOCIETY_ID, 0L),
                    AppPreferences.getLong(
                            VisitorHistoryListActivity.this,
                            AppPreferences.PreferenceKey.USER_ID, 0L),
                            fromDateValue, toDateValue);
        }

        @Override
        protected void onPostExecute(VisitorList list) {
            super.onPostExecute(list);
            // The spinner is dismissed before anything else, so it goes away whatever the result
            // is.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A null response leaves the screen exactly as it was, apart from the dismissed
            // spinner.
            if (list != null) {
                switch (list.getResult()) {
                    // Result 1 carries the list. displayVisitors still handles a null or empty
                    // list by showing the watermark.
                    case 1:
                        displayVisitors(list.getVisitorList());

                        break;

                    // Results 0 and 2 both hide the search box and the list and show the
                    // watermark. The calendar row stays visible so the range can be changed.
                    case 0:
                        searchLayout.setVisibility(View.GONE);
                        historyListLayout.setVisibility(View.GONE);
                        calendarLayout.setVisibility(View.VISIBLE);
                        watermarkLayout.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        searchLayout.setVisibility(View.GONE);
                        historyListLayout.setVisibility(View.GONE);
                        calendarLayout.setVisibility(View.VISIBLE);
                        watermarkLayout.setVisibility(View.VISIBLE);
                        break;

                    // Any other result code leaves the current views untouched.
                    default:
                        break;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new spinner is shown without a title just before the request starts. It is stored
            // in progressDialog so that onPostExecute and onDestroy can dismiss it.
            showProgress(false);
        }
    }

}
