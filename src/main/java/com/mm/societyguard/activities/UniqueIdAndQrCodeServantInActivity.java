/*
 * Shows one servant record from the launching intent and records that servant's entry or exit at a
 * chosen date and time. onCreate binds the views and fills them from the record. Tapping the
 * in/out label opens a date picker whose choice chains into a time picker. A confirmed time goes
 * through a network check into submitVisitor, which flips the record's direction and hands it to
 * VisitorInTask for the web service call. The result comes back on the main thread as a message
 * dialog, and its listener reads the checkInDone and requestFailed flags to decide whether to
 * return to the home screen; the pickers, the task and both click handlers share the record, the
 * picked date and time strings and lastClickTime.
 */
package com.mm.societyguard.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mm.societyguard.R;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.utilities.DateUtils;
import com.mm.societyguard.utilities.ImageUrlProvider;
import com.mm.societyguard.utilities.MessageDialog;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.web_services.services.UniqueIDQrCodeMobileNumberService;

import gk.csinterface.snb.ServantStatusEnum;
import gk.csinterface.snb.Visitor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own click listener for the back arrow and the in/out label, and as the change
 * listener for the notification switch.
 */
public class UniqueIdAndQrCodeServantInActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * The record being shown and submitted; initState creates an empty one, readIntentVisitor
	 * replaces it with the intent extra, and submitVisitor changes its direction and times in
	 * place.
	 */
	private Visitor visitor;

	private MessageDialog messageDialog;
	/**
	 * Set by VisitorInTask after a successful call; the dialog listener reads it on OK to leave
	 * for the home screen, then clears it.
	 */
	private boolean checkInDone = false;
	/**
	 * Set when the record is missing or the call fails; the dialog listener only clears it.
	 */
	private boolean requestFailed = false;

	private ProgressDialog progressDialog = null;
	private ImageUrlProvider imageHelper;

	/**
	 * Time of the last accepted click, shared by onClick and the dialog listener, so a tap on one
	 * counts against the other's 500 ms window.
	 */
	private long lastClickTime = 0;

	private RelativeLayout mainLayout;
	private LinearLayout userImageLayout;
	private SimpleDraweeView userImage;
	private TextView userNameView;
	private TextView userNumberView;
	private TextView userStatusView;

	private EditText uniqueIdEdit;

	private RelativeLayout whomToMeetLayout;
	private TextView whomToMeetEdit;
	private TextView whomToMeetInput;

	private TextInputLayout commentInputLayout;
	private EditText commentEdit;

	private RecyclerView servantGrid;
	private RelativeLayout enterInLayout;
	private RelativeLayout notifyManagementLayout;
	private SwitchCompat uniqueIdSwitch;
	/**
	 * Whether the server should send a notification; it starts false with the switch unchecked,
	 * and onCheckedChanged toggles it on every change rather than reading the switch.
	 */
	private boolean sendNotification = false;
	private TextView titleView;
	private TextView verifyStatusView;

	private DatePickerDialog datePickerDialog;
	private TimePickerDialog timePickerDialog;
	private MessageDialog.ButtonClickListener dialogListener;
	private View actionBarView;
	private RelativeLayout backArrowLayout;
	private RelativeLayout addLayout;
	private TextView addTitleView;
	/**
	 * nowCalendar seeds the check-in date picker and later takes the picked check-in hour and
	 * minute; selectedCalendar seeds the check-out date picker and both time pickers.
	 */
	private Calendar nowCalendar;
	private Calendar selectedCalendar;
	private String pickedDateText = "";
	private String nowTimeText = "";
	private String nowDateText = "";
	private String selectedTimeText = "";
	/**
	 * Check-in date (yyyy-MM-dd) and time (HH:mm:ss) from the check-in pickers, copied onto the
	 * record by submitVisitor when the direction becomes IN.
	 */
	private String inDateString = "";
	private String inTimeString = "";
	/**
	 * Check-out date and time in the same forms, filled by the check-out pickers and emptied when
	 * either of them is cancelled.
	 */
	private String outDateString = "";
	private String outTimeString = "";
	private String inDateDisplay = "";
	/**
	 * Formatted in time from the stored record, shown in the message when a chosen out time is
	 * earlier.
	 */
	private String inDateTimeText = "";
	private String checkInTimeText = "";
	private TextView inOutText;
	private int pickedYearNow;
	private int pickedMonthNow;
	private int pickedDayNow;
	private int pickedHour;
	private int pickedMinute;
	private boolean isInToComplete = false;
	private String servantStatus = "";

	/**
	 * The order matters: the views and imageHelper must exist before readIntentVisitor fills them,
	 * and listeners are bound last so the switch's initial setChecked(false) in bindViews fires no
	 * change.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unique_id_visitor_detail_layout);

		setupActionBar();
		createDialogListener();
		bindViews();
		initState();

		// Replaces the empty record from initState only when the intent has extras; without extras
		// the empty record stays and no view is filled.
		readIntentVisitor();

		bindListeners();
	}

	@Override
	protected void onDestroy() {
		// The spinner's window goes with the screen; a request still running finds it dismissed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	public void createDialogListener() {
		// Shared by every message dialog this screen shows; the button id decides the outcome and
		// the two flags decide whether the screen closes.
		dialogListener = new MessageDialog.ButtonClickListener() {
			@Override
			public void onButtonClick(View v) {
				// ignore clicks that follow the previous one within 500 ms
				if ((SystemClock.elapsedRealtime() - lastClickTime) < 500L) {
					return;
				} else {
					lastClickTime = SystemClock.elapsedRealtime();
				}

				switch (v.getId()) {

					// OK after a successful submit clears the back stack down to the home screen
					// and finishes this screen; after a failure it only dismisses and resets the
					// flag.
					case R.id.txtYes:
						messageDialog.dismiss();
						if (checkInDone) {
							checkInDone = false;
							Intent dashboardIntent = new Intent(UniqueIdAndQrCodeServantInActivity.this, HomeScreenActivity.class);
							dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(dashboardIntent);
							finish();
						}
						if (requestFailed) {
							requestFailed = false;
						}
						break;

					// The other button only dismisses and resets both flags, so the screen stays
					// open even after a success.
					case R.id.txtNo:
						messageDialog.dismiss();
						requestFailed = false;
						checkInDone = false;
						break;
				}
			}
		};
	}

	private void setupActionBar() {
		// keep the soft keyboard hidden on start and resize the layout for it
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Inflates a custom action bar view and clears the toolbar's content insets so it spans
		// the full width; the add button is hidden on this screen.
		actionBarView = getLayoutInflater().inflate(R.layout.action_bar_layout, null);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		getSupportActionBar().setElevation(0);
		((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);
		backArrowLayout = (RelativeLayout) actionBarView.findViewById(R.id.imgBackArrowBtn);
		backArrowLayout.setOnClickListener(this);
		titleView = (TextView) actionBarView.findViewById(R.id.txtTitleHeader);
		titleView.setText("Servant In/Out");
		addLayout = (RelativeLayout) actionBarView.findViewById(R.id.relLayoutAdd);
		addLayout.setVisibility(View.GONE);
		addTitleView = (TextView) actionBarView.findViewById(R.id.txtTitleAdd);
	}

	/**
	 * If the extras lack this key, visitor becomes null and populateViews shows the request-failed
	 * dialog instead of the details.
	 */
	private void readIntentVisitor() {
		if (getIntent().getExtras() != null) {
			visitor = (Visitor) getIntent().getExtras().get("visitorIntentObject");
			populateViews();
		}
	}

	private void bindViews() {
		mainLayout = (RelativeLayout) findViewById(R.id.relLayoutVisitorUniqueIdMain);
		userImageLayout = (LinearLayout) findViewById(R.id.uIdVisitorDetailUserImageLayout);
		userImage = (SimpleDraweeView) findViewById(R.id.uIdVisitorDetailUserImage);
		userNameView = (TextView) findViewById(R.id.uIdVisitorDetailUserName);
		userNumberView = (TextView) findViewById(R.id.uIdVisitorDetailUserNumber);
		userStatusView = (TextView) findViewById(R.id.uIdVisitorDetailUserStatus);
		verifyStatusView = (TextView) findViewById(R.id.uIdVisitorDetailUserVerifyStatus);
		uniqueIdEdit = (EditText) findViewById(R.id.uIdVisitorDetailUserUniqueId);
		commentInputLayout = (TextInputLayout) findViewById(R.id.inputComment);
		commentEdit = (EditText) findViewById(R.id.edtComment);
		inOutText = (TextView) findViewById(R.id.txtInOut);
		uniqueIdSwitch = (SwitchCompat) findViewById(R.id.switchCompatUniqueId);
		// The switch and sendNotification start out in step; onCheckedChanged relies on that
		// because it flips the flag instead of reading the switch.
		sendNotification = false;
		uniqueIdSwitch.setChecked(false);

		whomToMeetLayout = (RelativeLayout) findViewById(R.id.relLayoutWhomToMeetServant);
		whomToMeetEdit = (TextView) findViewById(R.id.edtWhomToMeetServant);
		whomToMeetInput = (TextView) findViewById(R.id.inputWhomToMeetServant);

		servantGrid = (RecyclerView) findViewById(R.id.gridViewServant);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
		servantGrid.setLayoutManager(gridLayoutManager);

		enterInLayout = (RelativeLayout) findViewById(R.id.btnEnterIn);
		notifyManagementLayout = (RelativeLayout) findViewById(R.id.notifyManagementLayout);
	}

	private void bindListeners() {
		enterInLayout.setOnClickListener(this);
		inOutText.setOnClickListener(this);
		uniqueIdSwitch.setOnCheckedChangeListener(this);
	}

	/**
	 * Creates an empty record so visitor is non-null even when the intent has no extras, and
	 * captures the current time in both calendars for the pickers.
	 */
	private void initState() {
		visitor = new Visitor();
		imageHelper = new ImageUrlProvider(this);
		nowCalendar = Calendar.getInstance();
		selectedCalendar = Calendar.getInstance();
	}

	/**
	 * Each optional field hides its view when null or empty; a null record instead hides the whole
	 * layout and shows the request-failed dialog, with requestFailed set.
	 */
	private void populateViews() {
		if (visitor != null) {
			mainLayout.setVisibility(View.VISIBLE);
			// for visitor image...
			if (visitor.getImage() != null && !visitor.getImage().isEmpty()) {
				String imageId = visitor.getImage();
				// The same 162 by 162 URL is checked against Fresco's disk cache; the check is
				// asynchronous, so an unfinished answer counts as not cached and the network URL
				// is used.
				Uri uri = Uri.parse(imageHelper.getImageUrl(imageId, 162, 162));
				DataSource<Boolean> isCachedSource = Fresco.getImagePipeline().isInDiskCache(uri);
				Boolean isCached = false;
				if (isCachedSource != null) {
					if (isCachedSource.isFinished() && isCachedSource.getResult()){
						isCached = true;
					} else {
						isCached = false;
					}
				} else {
					isCached = false;
				}
				// A cached image is loaded through getCachedImageUri with the same size.
				if (isCached) {
					userImage.setImageURI(getCachedImageUri(imageId, 162, 162, false));
				} else {
					userImage.setImageURI(Uri.parse(imageHelper.getImageUrl(imageId, 162, 162)));
				}
			}
			// for visitor name...
			if (visitor.getVisitorName() != null && !visitor.getVisitorName().isEmpty()) {
				userNameView.setVisibility(View.VISIBLE);
				userNameView.setText(visitor.getVisitorName().trim());
			} else {
				userNameView.setVisibility(View.GONE);
			}
			// for visitor number...
			if (visitor.getMobileNo() != null && !visitor.getMobileNo().isEmpty()) {
				userNumberView.setVisibility(View.VISIBLE);
				userNumberView.setText(visitor.getMobileNo().trim());
			} else {
				userNumberView.setVisibility(View.GONE);
			}
			// for visitor unique id...
			if (visitor.getUniqueCode() != null && !visitor.getUniqueCode().isEmpty()) {
				uniqueIdEdit.setVisibility(View.VISIBLE);
				uniqueIdEdit.setText(visitor.getUniqueCode().trim());
				uniqueIdEdit.clearFocus();
			} else {
				uniqueIdEdit.setVisibility(View.GONE);
			}
			// for visitor comment...
			if (visitor.getVisitorComment() != null && !visitor.getVisitorComment().isEmpty()) {
				commentInputLayout.setVisibility(View.VISIBLE);
				commentEdit.setText(visitor.getVisitorComment().trim());
			} else {
				commentInputLayout.setVisibility(View.GONE);
			}
			// for visitor enter in/out...
			if (visitor.getIsInOut() == Visitor.InOut.IN) {
				if (visitor.getInDate() != null && visitor.getInTime() != null && !visitor.getInTime().isEmpty() && !visitor.getInDate().isEmpty()) {
					try {
						// The server date is split as year-month-day and the time as
						// hour:minute:second; a missing part or a bad number throws and is caught
						// below, leaving inDate null.
						String[] dateFromServer = visitor.getInDate().split("-");
						inYear = dateFromServer[0];
						inMonth = dateFromServer[1];
						inDay = dateFromServer[2];
						String[] timeFromServer = visitor.getInTime().split(":");
						inHour = timeFromServer[0];
						inMinute = timeFromServer[1];
						inSecond = timeFromServer[2];
						// Example: hour 14 gives PM and hour 09 gives AM.
						if (Integer.parseInt(inHour) >= 12) {
							amPmText = "PM";
						} else {
							amPmText = "AM";
						}
						String dateString = inDay + "-" + inMonth + "-" + inYear;
						String timeString = DateUtils.formatTimeOfDay(inHour + ":" + inMinute + ":" + inSecond);
						inDateTimeText = timeString;
						inDate = null;
						// Rebuilds day-month-year with the formatted time and drops any dots (p.m.
						// would become pm) before parsing with hh:mm a, so the result holds no
						// seconds.
						inDate = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US).parse(dateString + " " + timeString.replace(".", ""));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// An IN servant gets the check-out title and an out label, so the next tap on the
				// label starts check-out; OUT and NONE get the check-in title and label.
				titleView.setText(getResources().getString(R.string.lbl_servant_check_out));
				inOutText.setText(getResources().getString(R.string.lbl_out));
			} else if (visitor.getIsInOut() == Visitor.InOut.OUT) {
				inOutText.setText(getResources().getString(R.string.lbl_in));
				titleView.setText(getResources().getString(R.string.lbl_servant_check_in));
			} else if (visitor.getIsInOut() == Visitor.InOut.NONE) {
				inOutText.setText(getResources().getString(R.string.lbl_in));
				titleView.setText(getResources().getString(R.string.lbl_servant_check_in));
			}

			// for visitor status...
			if (visitor.getServantStatusEnum() != null) {
				if (visitor.getServantStatusEnum() == ServantStatusEnum.ACTIVE) {
					userStatusView.setVisibility(View.VISIBLE);
					notifyManagementLayout.setVisibility(View.VISIBLE);
					enterInLayout.setVisibility(View.VISIBLE);
					userStatusView.setText(getResources().getString(R.string.lbl_servant_active));
				} else if (visitor.getServantStatusEnum() == ServantStatusEnum.BLOCKED) {
					userStatusView.setVisibility(View.VISIBLE);
					notifyManagementLayout.setVisibility(View.GONE);
					enterInLayout.setVisibility(View.GONE);
					userStatusView.setText(getResources().getString(R.string.lbl_servant_block));
				} else {
					userStatusView.setVisibility(View.GONE);
					notifyManagementLayout.setVisibility(View.VISIBLE);
					enterInLayout.setVisibility(View.VISIBLE);
				}
			} else {
				userStatusView.setVisibility(View.GONE);
				notifyManagementLayout.setVisibility(View.VISIBLE);
				enterInLayout.setVisibility(View.VISIBLE);
			}

			// for verify status
			setVerifiedStatus(visitor.isVisitorVerified());
		} else {
			// With no record the dialog's OK only clears requestFailed; the screen stays open with
			// the main layout hidden.
			requestFailed = true;
			mainLayout.setVisibility(View.GONE);

			showMessageDialog(getResources().getString(R.string.header_user_request_failed),
					getResources().getString(R.string.error_message_for_user_request_failed),
					"",
					getResources().getString(R.string.lbl_OK));
		}
	}

	private void setVerifiedStatus(boolean status) {
		if (status) {
			verifyStatusView.setText(getResources().getString(R.string.lbl_verified));
			verifyStatusView.setTextColor(getResources().getColor(R.color.color_approved));
		} else {
			verifyStatusView.setText(getResources().getString(R.string.lbl_not_verified));
			verifyStatusView.setTextColor(getResources().getColor(R.color.color_rejected));
		}
	}

	/**
	 * Month is zero-based, as Calendar expects, so callers subtract one from a stored 1-based
	 * month; hours, minutes and seconds are zeroed.
	 */
	private Long getStartOfDayMillis(int setYear, int setMonth, int setDay) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, setYear);
		cal.set(Calendar.MONTH, setMonth);
		cal.set(Calendar.DATE, setDay);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Sets the given year and then adds one, so the result lies in the following year: called with
	 * the current year, 11 and 31 it gives the last second of the final day of next year.
	 */
	private Long getEndOfDayMillis(int setYear, int setMonth, int setDay) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, setYear);
		cal.add(Calendar.YEAR, 1);
		cal.set(Calendar.MONTH, setMonth);
		cal.set(Calendar.DATE, setDay);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		return cal.getTimeInMillis();
	}

	/**
	 * Each call creates a new dialog in messageDialog, so the listener dismisses only the latest
	 * one.
	 */
	private void showMessageDialog(String header, String message, String additionalMessage, String btnText) {
		// A screen destroyed while a request ran (rotated or closed) has no window for a dialog.
		if (isDestroyed()) {
			return;
		}
		messageDialog = new MessageDialog(this, dialogListener, header, message, additionalMessage, "", btnText, false, true);
		messageDialog.show();
		messageDialog.setCanceledOnTouchOutside(false);
		messageDialog.setCancelable(false);
	}

	/**
	 * Stores the spinner in progressDialog so handleResult and onDestroy can dismiss it; the back
	 * key cannot cancel it.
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

	/**
	 * Anchored to the main layout, with the snackbar's text recoloured white.
	 */
	private void showNoInternetSnackbar() {
		Snackbar snackbar = Snackbar.make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);
		View sbView = snackbar.getView();
		TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		snackbar.show();
	}

	/**
	 * Without a network nothing is sent and the record keeps its direction; the picked date and
	 * time strings stay as set.
	 */
	private void checkInternetThenSubmit() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			submitVisitor();
		} else {
			showNoInternetSnackbar();
		}
	}

	/**
	 * The direction is flipped before sending. IN becomes OUT and takes the out date and time. OUT
	 * or NONE becomes IN and takes the in date and time. VisitorInTask reads this flipped value to
	 * pick the success message; a failed call puts the direction back.
	 */
	private void submitVisitor() {
		inOutBeforeSubmit = visitor.getIsInOut();
		if (visitor.getIsInOut() == Visitor.InOut.IN) {
			visitor.setIsInOut(Visitor.InOut.OUT);
			visitor.setOutDate(outDateString);
			visitor.setOutTime(outTimeString);
		} else if (visitor.getIsInOut() == Visitor.InOut.OUT) {
			visitor.setIsInOut(Visitor.InOut.IN);
			visitor.setInDate(inDateString);
			visitor.setInTime(inTimeString);
		} else if (visitor.getIsInOut() == Visitor.InOut.NONE) {
			visitor.setIsInOut(Visitor.InOut.IN);
			visitor.setInDate(inDateString);
			visitor.setInTime(inTimeString);
		}
		// User and society ids come from preferences, with 0 passed as the default.
		visitor.setSendNotification(sendNotification);
		visitor.setUserId(AppPreferences.getLong(this, AppPreferences.PreferenceKey.USER_ID, 0));
		visitor.setSocietyId(AppPreferences.getLong(this, AppPreferences.PreferenceKey.SOCIETY_ID, 0));
		VisitorInTask visitorInTask = new VisitorInTask(visitor);
		// The task ignores its execute arguments and sends the record given to its constructor,
		// this same object, so its direction change is visible here too.
		visitorInTask.execute(new Visitor[0]);
	}

	/**
	 * Direction before submitVisitor flips it; handleResult restores it after a failed call.
	 */
	Visitor.InOut inOutBeforeSubmit;
	/**
	 * The day chosen in the check-out date picker, with a zero-based month, read back by the
	 * check-out time picker.
	 */
	int pickedYear;
	int pickedDay;
	int pickedMonth;
	/**
	 * Parts of the stored in date and time, kept as text by populateViews; the check-out date
	 * picker parses them for its minimum.
	 */
	String inDay;
	String inMonth;
	String inYear;
	String inHour;
	String inMinute;
	String inSecond;
	String amPmText;
	/**
	 * Stored in date and time to the minute, or null when there is none or it could not be parsed;
	 * the check-out time picker submits nothing while it is null.
	 */
	Date inDate;
	int checkOutHour;
	int checkOutMinute;

	/**
	 * Opened when the visitor is IN, so the date picked here becomes outDateString. The minimum
	 * date is the stored in day, from inYear, inMonth and inDay of populateViews; without a stored
	 * in date (inDay is set last of the three) the picker has no minimum.
	 */
	private void showCheckOutDatePicker() {
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The calendar keeps today's time of day; only its date part reaches
				// outDateString.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DATE, dayOfMonth);

				pickedYear = year;
				pickedMonth = monthOfYear;
				pickedDay = dayOfMonth;

				pickedDateText = pickedYear + "-" + (pickedMonth + 1) + "-" + pickedDay;
				outDateString = (String) DateFormat.format("yyyy-MM-dd", calendar.getTime());
				nowDateText = (String) DateFormat.format("yyyy-MM-dd", nowCalendar.getTime());
				nowTimeText = (String) DateFormat.format("hh:mm a", nowCalendar.getTime());
				selectedTimeText = (String) DateFormat.format("hh:mm a", selectedCalendar.getTime());

				// Chaining into the time picker means a check-out is only submitted once both a
				// date and a time are chosen.
				showCheckOutTimePicker();
			}
		};

		// Opens on today's date, taken from selectedCalendar.
		datePickerDialog =  new DatePickerDialog(this, dateSetListener, selectedCalendar.get(Calendar.YEAR),
				selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.DATE));
		if (inDay != null) {
			// The stored month is 1-based text, so one is subtracted for Calendar; a stored month
			// 03 becomes 2.
			datePickerDialog.getDatePicker().setMinDate(getStartOfDayMillis(Integer.parseInt(inYear), Integer.parseInt(inMonth) -1, Integer.parseInt(inDay)));
		}
		datePickerDialog.show();

		datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		// Cancelling clears both out strings so a later attempt starts empty, and also closes a
		// time picker opened earlier.
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					dialog.dismiss();
					if (timePickerDialog != null) {
						timePickerDialog.dismiss();
					}
					outDateString = "";
					outTimeString = "";
				}
			}
		});
	}

	private void showCheckOutTimePicker() {
		TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// The picked date plus the chosen hour and minute, with milliseconds cleared; the
				// seconds keep the current value while inDate has none, so any time in the same
				// minute as the in time counts as not earlier.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, pickedYear);
				calendar.set(Calendar.MONTH, pickedMonth);
				calendar.set(Calendar.DATE, pickedDay);
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.MILLISECOND, 0);

				// Without a parsed in date the chosen time is dropped: no message and no submit.
				if (inDate != null) {
					// Example: with an in time of 14:30 on the same day, choosing 14:15 shows the
					// toast and submits nothing, while 14:30 or later goes on to submit.
					if (calendar.getTime().before(inDate) && !calendar.getTime().equals(inDate)) {
						String msg = "Out time should not be before in time " + inDateTimeText;
						Toast.makeText(UniqueIdAndQrCodeServantInActivity.this, msg, Toast.LENGTH_LONG).show();
					} else {
						checkOutHour = hourOfDay;
						checkOutMinute = minute;
						selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						selectedCalendar.set(Calendar.MINUTE, minute);
						// Formatted on the 24-hour clock, so 9:05 PM becomes 21:05 followed by the
						// seconds.
						outTimeString = ((String) DateFormat.format("HH:mm:ss", calendar.getTime())).toUpperCase(Locale.US).replace(".", "");
						checkInternetThenSubmit();
					}
				}
			}
		};

		// Opens on selectedCalendar's hour and minute, which an earlier accepted check-out
		// updated; the false argument gives a 12-hour picker.
		timePickerDialog = new TimePickerDialog(this, timeSetListener, selectedCalendar.get(Calendar.HOUR_OF_DAY),
				selectedCalendar.get(Calendar.MINUTE), false);
		timePickerDialog.show();

		timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling resets the date picker to today, closes both pickers and clears the
				// out strings.
				if (datePickerDialog != null) {
					datePickerDialog.updateDate(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DATE));
				}
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					dialog.dismiss();
					if (datePickerDialog != null) {
						datePickerDialog.dismiss();
					}
					outDateString = "";
					outTimeString = "";
				}
			}
		});
	}

	/**
	 * Check-in flow for a servant who is OUT or NONE: the date picked here becomes inDateString,
	 * then the time picker completes the pair and submits.
	 */
	public void showCheckInDatePicker() {
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DATE, dayOfMonth);

				inDateString = (String) DateFormat.format("yyyy-MM-dd", calendar.getTime());
				inDateDisplay = DateUtils.convertDateToDisplay(inDateString);
				showCheckInTimePicker();
			}
		};

		datePickerDialog = new DatePickerDialog(this, dateSetListener, nowCalendar.get(Calendar.YEAR),
				nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DATE));
		// Dates up to the end of next year can be picked, and there is no minimum.
		datePickerDialog.getDatePicker().setMaxDate(getEndOfDayMillis(Calendar.getInstance().get(Calendar.YEAR), 11, 31));
		datePickerDialog.show();

		// Cancelling closes both pickers and hides the soft keyboard again; this cancel leaves
		// inDateString as it was.
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					dialog.dismiss();
					if (timePickerDialog != null) {
						timePickerDialog.dismiss();
					}
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			}
		});
	}

	/**
	 * Completes check-in: the chosen time becomes inTimeString and the record is submitted at
	 * once.
	 */
	public void showCheckInTimePicker() {
		TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Only the time of day of this calendar reaches inTimeString: 9:05 PM gives 21:05
				// followed by the calendar's current seconds.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, pickedYearNow);
				calendar.set(Calendar.MONTH, pickedMonthNow);
				calendar.set(Calendar.DATE, pickedDayNow);
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);

				pickedHour = hourOfDay;
				pickedMinute = minute;
				// nowCalendar keeps today's date and takes the chosen hour and minute.
				nowCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				nowCalendar.set(Calendar.MINUTE, minute);
				checkInTimeText = ((String) DateFormat.format("HH:mm:ss", calendar.getTime())).toUpperCase(Locale.US);
				inTimeString = checkInTimeText;

				checkInternetThenSubmit();
			}
		};

		// Opens on selectedCalendar's time, not nowCalendar's.
		timePickerDialog = new TimePickerDialog(this, timeSetListener, selectedCalendar.get(Calendar.HOUR_OF_DAY),
				selectedCalendar.get(Calendar.MINUTE), false);
		timePickerDialog.show();

		timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					dialog.dismiss();
					if (datePickerDialog != null) {
						datePickerDialog.dismiss();
					}
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
				// Both in strings are cleared on any press of this button, so a later check-in
				// must pick date and time again.
				inDateString = "";
				inTimeString = "";
			}
		});
	}

	@Override
	public void onClick(View v) {
		// ignore clicks that follow the previous one within 500 ms
		if ((SystemClock.elapsedRealtime() - lastClickTime) < 500L) {
			return;
		} else {
			lastClickTime = SystemClock.elapsedRealtime();
		}
		switch (v.getId()) {
			case R.id.imgBackArrowBtn:
				finish();
				break;

			// The record's current direction picks the flow: IN opens check-out, OUT or NONE open
			// check-in, and a null direction does nothing.
			case R.id.txtInOut:
				if (visitor.getIsInOut() == Visitor.InOut.IN) {
					showCheckOutDatePicker();
				} else if (visitor.getIsInOut() == Visitor.InOut.OUT) {
					showCheckInDatePicker();
				} else if (visitor.getIsInOut() == Visitor.InOut.NONE) {
					showCheckInDatePicker();
				}
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Toggles on each change; since bindViews starts the switch unchecked and the flag false,
		// the flag matches the switch.
		if (sendNotification) {
			sendNotification = false;
		} else {
			sendNotification = true;
		}
	}

	/**
	 * Sends the record on a background thread and reports on the main thread; a result of 0 means
	 * failure and 1 success, and any other value only closes the spinner.
	 */
	private class VisitorInTask extends AsyncTask<Object, Object, Integer> {

		/**
		 * The activity's own record object, so the restore on failure changes what the screen
		 * holds.
		 */
		Visitor visitor;

		public VisitorInTask(Visitor visitor) {
			this.visitor = visitor;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(false);
		}

		protected Integer callVisitorIn(Visitor... params) {
			UniqueIDQrCodeMobileNumberService uniqueIDQrCodeMobileNumberService = new UniqueIDQrCodeMobileNumberService();
			return uniqueIDQrCodeMobileNumberService.visitorIn(visitor);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// The execute arguments are cast but not used; callVisitorIn sends the constructor's
			// record.
			return callVisitorIn((Visitor[]) params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

		/**
		 * Closes the spinner before showing the result dialog.
		 */
		protected void handleResult(Integer result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (result) {
				case 0:
					requestFailed = true;
					// Puts back the direction saved before the flip, so a retry from the label
					// opens the same flow again.
					visitor.setIsInOut(inOutBeforeSubmit);
					showMessageDialog(getResources().getString(R.string.header_user_request_failed),
							getResources().getString(R.string.error_message_for_user_request_failed),
							"",
							getResources().getString(R.string.lbl_OK));
					break;
				case 1:
					checkInDone = true;
					// The record now holds the flipped direction: IN means the servant was just
					// checked in, OUT means checked out.
					if (visitor.getIsInOut() == Visitor.InOut.IN) {
						showMessageDialog(getResources().getString(R.string.header_entry),
								getResources().getString(R.string.success_message_servant_check_in),
								"",
								getResources().getString(R.string.lbl_OK));
					} else if (visitor.getIsInOut() == Visitor.InOut.OUT) {
						showMessageDialog(getResources().getString(R.string.header_exit),
								getResources().getString(R.string.success_message_servant_check_out),
								"",
								getResources().getString(R.string.lbl_OK));
					} else if (visitor.getIsInOut() == Visitor.InOut.NONE) {
						showMessageDialog(getResources().getString(R.string.header_entry),
								getResources().getString(R.string.success_message_servant_check_in),
								"",
								getResources().getString(R.string.lbl_OK));
					}
					break;
			}
		}
	}
}
