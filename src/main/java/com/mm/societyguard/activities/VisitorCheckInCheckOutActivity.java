/*
 * Shows one visitor passed in by intent and lets the guard record either a check-in or a check-out
 * time for that visitor, then sends that record to the server. onCreate wires the views in a fixed
 * order, and populateVisitor picks the direction from the visitor's current state: a visitor who
 * is IN gets a check-out, and one who is OUT or NONE gets a check-in. Tapping the date-time text
 * opens a date picker and then a time picker. A confirmed time writes the raw date and time
 * strings and calls checkNetworkAndSubmit, which builds a fresh Visitor and runs VisitorSubmitTask
 * in the background. The task's result sets submitSucceeded or submitFailed, and the confirm
 * dialog listener reads those flags to either stay on this screen or return to the home screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.mm.societyguard.R;
import com.mm.societyguard.adapters.WhomToMeetAdapter;
import com.mm.societyguard.data.AttachmentCache;
import com.mm.societyguard.data.SelectedUnits;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.utilities.DateUtils;
import com.mm.societyguard.utilities.ImageUrlProvider;
import com.mm.societyguard.utilities.MessageDialog;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.web_services.services.UniqueIDQrCodeMobileNumberService;

import gk.csinterface.snb.Unit;
import gk.csinterface.snb.Visitor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This Activity holds the Visitors- Check In &amp; Check Out information.
 */
public class VisitorCheckInCheckOutActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Time of the last accepted tap, in elapsed-realtime milliseconds. onClick and the confirm
	 * dialog listener share it, so a tap within 500 ms of any accepted tap on either one is
	 * dropped.
	 */
	private long lastClickTime = 0;
	// Action Bar
	private ActionBar mActionBar;
	private View imageActionBar;
	private RelativeLayout backArrowLayout;
	private TextView headerTitle;
	private RelativeLayout addButtonLayout;
	private TextView addButtonText;
	/**
	 * Holds the dialog last built by showMessageDialog, which the confirm listener dismisses. Each
	 * call replaces it.
	 */
	private MessageDialog confirmDialog;
	private MessageDialog.ButtonClickListener confirmListener;

	// Progress Dialog
	private ProgressDialog progressDialog = null;

	// Date and Time
	private Calendar outCalendar, checkInCalendar;
	/**
	 * Both pickers are kept in fields so that the cancel handler of one picker can dismiss or
	 * reset the other picker in the chain.
	 */
	private DatePickerDialog datePickerDialog;
	private TimePickerDialog timePickerDialog;
	private String pickedDateText = "", checkInDate = "", pendingDateText = "", pendingTimeText = "", outDateTimeText = "";

	/**
	 * Date chosen in the check-out date picker, with the month zero-based as Calendar gives it.
	 * The check-out time picker reads these to build the full out moment.
	 */
	private int pickedYear, pickedMonth, pickedDay;
	private int checkInYear, checkInMonth, checkInDay;
	private int checkInHour, checkInMinute;
	private int checkOutHour, checkOutMinute;
	private String checkOutTimeStamp = "", checkInDateStamp = "", checkInTimeStamp = "";
	// Parts of the visitor's check in date and time
	private String inDateDay, inDateMonth, inDateYear, inTimeHour, inTimeMinute, inTimeSecond, inTimeAmPm;
	/**
	 * Check-in moment that populateVisitor parses from the visitor's stored in date and time. It
	 * stays null when the visitor is not IN or parsing fails. While it is null, a time chosen in
	 * the check-out time picker is ignored.
	 */
	private Date inDateTime;

	// Intent variables
	private Visitor visitor = null;
	/**
	 * Direction the next submission records. populateVisitor and onClick set OUT for a visitor who
	 * is IN, and IN for one who is OUT or NONE.
	 */
	private Visitor.InOut inOutState = Visitor.InOut.NONE;
	/**
	 * Read from the intent, and 0 when absent. openVisitorDetail branches on it.
	 */
	private int screenCode = 0;

	// User request submission flags
	private boolean submitSucceeded = false;
	/**
	 * VisitorSubmitTask sets these flags from the server result, and the confirm listener reads
	 * them when OK is pressed. The listener clears each flag after acting on it.
	 */
	private boolean submitFailed = false;
	private String visitorContact = "";
	/**
	 * submitVisitor places these raw strings in the outgoing Visitor. populateVisitor seeds the
	 * pair for the current direction with the current date and time, and the pickers overwrite
	 * them.
	 */
	private String checkInDateRaw = ""; // Format example: 2017-03-02
	private String checkInTimeRaw = ""; // Format example: 12:45:59
	private String checkOutDateRaw = ""; // Format example: 2017-03-02
	private String checkOutTimeRaw = ""; // Format example: 12:45:59
	private String checkOutDateDisplay = "";

	/**
	 * Display form of the visitor's in time, quoted in the warning shown when a chosen out time is
	 * too early.
	 */
	private String inTimeText = "";

	// Image Loader
	private ImageUrlProvider imageUrlBuilder;

	// UI references
	private RelativeLayout contentLayout;
	private SimpleDraweeView visitorImage;
	private TextView visitorNameText, visitorNumberText, verifiedStatusText;
	private EditText vehicleEdit, fromEdit, purposeEdit;
	private TextInputLayout vehicleInputLayout, fromInputLayout,
			purposeInputLayout;
	private SwitchCompat inVisitorSwitch;
	private TextView checkInOutText;
	/**
	 * Mirrors the notification switch. Both start false in findViews, and onCheckedChanged flips
	 * the flag on every change, so the two stay in step.
	 */
	private boolean sendNotification = false;
	private RelativeLayout submitLayout;
	private RelativeLayout whomToMeetLayout;
	private RecyclerView whomToMeetRecycler;
	private TextView whomToMeetText, whomToMeetLabel;

	/**
	 * The call order matters. initCalendars creates the calendars and image URL provider that
	 * populateVisitor and the pickers use. findViews must run before setListeners and
	 * populateVisitor touch the views. setListeners runs after findViews has unchecked the switch,
	 * so that reset never reaches onCheckedChanged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_check_in_check_out);
		setupActionBar();
		createConfirmListener();
		initCalendars();
		readIntentExtras();
		findViews();
		setListeners();
		populateVisitor();
		// Runs after populateVisitor, so the visitor's values are shown but cannot be edited.
		disableFields();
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
	 * The endOfDayMillis converts the date into millisecond.
	 *
	 * @param year  selected year
	 * @param month selected month
	 * @param day   selected day
	 * @return endOfDayMillis value
	 */
	private Long endOfDayMillis(int year, int month, int day) {

		// Starts from the current moment, so fields not set here, such as milliseconds, keep the
		// current values.
		Calendar myCalendar = Calendar.getInstance();
		myCalendar.set(Calendar.YEAR, year);
		// The year is advanced by one after it is set, so the result falls in the year after the
		// argument. For year Y, month 11 and day 31, it returns December 31 of Y+1 at 23:59:59.
		myCalendar.add(Calendar.YEAR, 1);
		myCalendar.set(Calendar.MONTH, month);
		myCalendar.set(Calendar.DAY_OF_MONTH, day);
		myCalendar.set(Calendar.HOUR_OF_DAY, 23);
		myCalendar.set(Calendar.MINUTE, 59);
		myCalendar.set(Calendar.SECOND, 59);
		return (myCalendar.getTimeInMillis());
	}

	/**
	 * Builds a new MessageDialog wired to confirmListener, so every dialog here routes its buttons
	 * through the flag logic in createConfirmListener.
	 */
	private void showMessageDialog(String header, String infoMessage,
			String warningMessage, String yesButtonText) {
		// A screen destroyed while a request ran (rotated or closed) has no window for a dialog.
		if (isDestroyed()) {
			return;
		}
		confirmDialog = new MessageDialog(this, confirmListener, header,
				infoMessage, warningMessage, "", yesButtonText, false, true);
		confirmDialog.show();
		// Cancelling is turned off, so the dialog closes only through its buttons, which is where
		// the submit flags are acted on.
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.setCancelable(false);

	}

	/**
	 * The {@link VisitorSubmitTask} is use to submit Visitors in User details
	 * to the host.
	 * <p>
	 * Return codes
	 * <p>
	 * 0 : failure of api, user request failed 1 : successful api execution
	 */
	private class VisitorSubmitTask extends AsyncTask<Visitor, Void, Integer> {

		/**
		 * The Visitor to send. The varargs passed to execute are not read, so the constructor is
		 * the only way in.
		 */
		private Visitor visitor;

		public VisitorSubmitTask(Visitor visitor) {
			this.visitor = visitor;
		}

		@Override
		protected Integer doInBackground(Visitor... params) {
			// The flag is cleared on the submitted copy before visitorIn sends it. visitorIn's
			// integer result goes straight to onPostExecute.
			visitor.setVisitorObjectUpdated(false);
			return new UniqueIDQrCodeMobileNumberService()
					.visitorIn(visitor);

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The spinner from onPreExecute is closed first. If the screen was closed meanwhile,
			// onDestroy has already dismissed it and this check skips it.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Result 0 sets submitFailed and shows the failure dialog. Result 1 sets
			// submitSucceeded and shows a success dialog. Any other value only closes the spinner
			// and shows nothing.
			switch (result) {
			case 0:
				submitFailed = true;
				showMessageDialog(
						getResources().getString(
								R.string.header_user_request_failed),
						getResources().getString(
								R.string.error_message_for_user_request_failed),
						"",
						getResources().getString(
								R.string.lbl_OK));
				break;
			case 1:
				submitSucceeded = true;
				// The message depends on the state of the opened visitor, not the submitted one
				if (VisitorCheckInCheckOutActivity.this.visitor.getIsInOut() == Visitor.InOut.IN) {
					showMessageDialog(
							getResources().getString(R.string.header_exit),
							getResources().getString(
									R.string.success_message_visitor_check_out),
							"",
							getResources().getString(
									R.string.lbl_OK));

				} else if (VisitorCheckInCheckOutActivity.this.visitor.getIsInOut() == Visitor.InOut.OUT) {
					showMessageDialog(
							getResources().getString(R.string.header_entry),
							getResources().getString(
									R.string.success_message_visitor_check_in),
							"",
							getResources().getString(
									R.string.lbl_OK));
				} else if (VisitorCheckInCheckOutActivity.this.visitor.getIsInOut() == Visitor.InOut.NONE) {
					showMessageDialog(
							getResources().getString(R.string.header_entry),
							getResources().getString(
									R.string.success_message_visitor_check_in),
							"", getResources().getString(
									R.string.lbl_OK));
				}
				break;
			default:
				break;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the spinner without a title. onPostExecute dismisses it.
			showProgress(false);
		}
	}

	/**
	 * A non-empty list is shown in the three-column grid set up in findViews, and a null or empty
	 * list hides the whole section. The plain text view stays hidden in both cases.
	 */
	private void showWhomToMeet(ArrayList<Unit> whomToMeetArrayList) {
		if (whomToMeetArrayList != null && whomToMeetArrayList.size() > 0) {
			whomToMeetLayout.setVisibility(View.VISIBLE);
			whomToMeetLabel.setVisibility(View.VISIBLE);
			whomToMeetText.setVisibility(View.GONE);
			whomToMeetRecycler.setVisibility(View.VISIBLE);
			WhomToMeetAdapter whomToMeetAdapter = new WhomToMeetAdapter(this,
					whomToMeetArrayList);
			whomToMeetRecycler.setAdapter(whomToMeetAdapter);
		} else {
			whomToMeetRecycler.setVisibility(View.GONE);
			whomToMeetLabel.setVisibility(View.GONE);
			whomToMeetText.setVisibility(View.GONE);
			whomToMeetLayout.setVisibility(View.GONE);

		}
	}

	/**
	 * Picks the verified or not-verified label and its matching colour from resources.
	 */
	private void setVerifiedStatus(boolean verificationStatus) {
		if (verificationStatus) {
			verifiedStatusText
					.setText(getResources().getString(R.string.lbl_verified));
			verifiedStatusText.setTextColor(getResources().getColor(
					R.color.color_approved));
		} else {
			verifiedStatusText.setText(getResources().getString(
					R.string.lbl_not_verified));
			verifiedStatusText.setTextColor(getResources().getColor(
					R.color.color_rejected));
		}
	}

	/**
	 * The startOfDayMillis converts the date into millisecond.
	 *
	 * @param year  selected year
	 * @param month selected month
	 * @param day   selected day
	 * @return startOfDayMillis
	 */
	private Long startOfDayMillis(int year, int month, int day) {
		// Returns midnight at the start of the given local day, with the month zero-based. It is
		// used as the earliest date in the check-out date picker. Milliseconds are not cleared and
		// keep the current moment's value.
		Calendar myCalendar = Calendar.getInstance();
		myCalendar.set(Calendar.YEAR, year);
		myCalendar.set(Calendar.MONTH, month);
		myCalendar.set(Calendar.DAY_OF_MONTH, day);
		myCalendar.set(Calendar.HOUR_OF_DAY, 0);
		myCalendar.set(Calendar.MINUTE, 0);
		myCalendar.set(Calendar.SECOND, 0);
		return (myCalendar.getTimeInMillis());
	}

	/**
	 * Show progress dialog for loading
	 */
	private void showProgress(boolean showTitle) {
		// Each call makes a new dialog and replaces the field, so only the latest one can be
		// dismissed by onPostExecute and onDestroy. It cannot be cancelled by the back key, so it
		// stays up until the task finishes.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		if (showTitle) {
			progressDialog.setTitle(getResources().getString(
					R.string.progress_title_please_wait));
		}
		progressDialog.setMessage(getResources().getString(
				R.string.progress_message_loading));
		progressDialog.show();
	}

	/**
	 * Setup the action bar
	 */
	private void setupActionBar() {
		// The keyboard stays hidden when the screen opens, and resizing lets the layout shrink
		// when the keyboard does appear.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		LayoutInflater mInflater = getLayoutInflater();
		imageActionBar = mInflater.inflate(R.layout.action_bar_layout, null);
		mActionBar = getSupportActionBar();
		mActionBar.setCustomView(imageActionBar);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME);
		mActionBar.setElevation(0);
		// The custom view's parent is the support Toolbar. Zeroing its content insets lets the
		// custom bar span the full width.
		Toolbar parent = (Toolbar) imageActionBar.getParent();
		parent.setContentInsetsAbsolute(0, 0);

		backArrowLayout = (RelativeLayout) imageActionBar
				.findViewById(R.id.imgBackArrowBtn);
		backArrowLayout.setOnClickListener(this);

		headerTitle = (TextView) imageActionBar
				.findViewById(R.id.txtTitleHeader);
		headerTitle.setText(getResources().getString(
				R.string.lbl_visitor_check_in));

		addButtonLayout = (RelativeLayout) imageActionBar
				.findViewById(R.id.relLayoutAdd);
		// The EDIT button starts hidden. populateVisitor shows it only for a visitor who is about
		// to be checked in.
		addButtonLayout.setVisibility(View.GONE);
		addButtonLayout.setOnClickListener(this);

		addButtonText = (TextView) imageActionBar
				.findViewById(R.id.txtTitleAdd);
		addButtonText.setText("EDIT");

	}

	/**
	 * Read the intent extras
	 */
	private void readIntentExtras() {
		// visitorContact is read only when its key is present, and keeps its empty default
		// otherwise.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("visitorContact")) {
			visitorContact = getIntent().getExtras().getString("visitorContact");
		}
		// A missing visitor extra leaves visitor null, which populateVisitor turns into the
		// failure dialog. A missing screenCode reads as 0.
		if (getIntent() != null && getIntent().getExtras() != null) {
			visitor = (Visitor) getIntent().getExtras().get(
					"visitorIntentObject");
			screenCode = getIntent().getExtras().getInt(
					"screenCode");
		}
	}

	/**
	 * Initialize the UI references
	 */
	private void findViews() {
		// Layouts
		contentLayout = (RelativeLayout) findViewById(R.id.relLayoutInVisitorMain);
		// Image View
		visitorImage = (SimpleDraweeView) findViewById(R.id.inVisitorDetailImageView);
		// TextViews
		visitorNameText = (TextView) findViewById(R.id.inEdtName);
		visitorNumberText = (TextView) findViewById(R.id.inEdtNumber);
		verifiedStatusText = (TextView) findViewById(R.id.inEdtStatus);
		// EditText
		vehicleEdit = (EditText) findViewById(R.id.inEdtVehicleNumber);
		purposeEdit = (EditText) findViewById(R.id.inEdtPurpose);
		fromEdit = (EditText) findViewById(R.id.inEdtFrom);
		// TextInputLayout
		vehicleInputLayout = (TextInputLayout) findViewById(R.id.inputVehicleNumber);
		fromInputLayout = (TextInputLayout) findViewById(R.id.inputFrom);
		purposeInputLayout = (TextInputLayout) findViewById(R.id.inputPurpose);
		// Switch
		inVisitorSwitch = (SwitchCompat) findViewById(R.id.switchCompatInVisitor);
		sendNotification = false;
		inVisitorSwitch.setChecked(false);
		// TextView
		checkInOutText = (TextView) findViewById(R.id.txtVisitorDateTime);
		// RelativeLayout
		submitLayout = (RelativeLayout) findViewById(R.id.relLayoutSubmit);
		// Whom To Meet
		whomToMeetLayout = (RelativeLayout) findViewById(R.id.relLayoutWhomToMeet);
		whomToMeetText = (TextView) findViewById(R.id.inEdtWhomToMeet);
		whomToMeetLabel = (TextView) findViewById(R.id.inputWhomToMeet);
		// Recycler View
		whomToMeetRecycler = (RecyclerView) findViewById(R.id.gridViewVisitorIn);
		// Three columns for the whom-to-meet grid that showWhomToMeet fills.
		RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
		whomToMeetRecycler.setLayoutManager(layoutManager);
	}

	/**
	 * Set listeners on UI references
	 */
	private void setListeners() {
		// Only the date-time text gets a click listener here. The back arrow and the EDIT button
		// are wired in setupActionBar.
		checkInOutText.setOnClickListener(this);
		inVisitorSwitch.setOnCheckedChangeListener(this);
	}

	/**
	 * Initialize calendars and the image url provider
	 */
	private void initCalendars() {
		checkInCalendar = Calendar.getInstance();
		outCalendar = Calendar.getInstance();
		imageUrlBuilder = new ImageUrlProvider(this);
	}

	/**
	 * Disable editing of the visitor fields
	 */
	private void disableFields() {
		visitorNameText.setEnabled(false);
		vehicleEdit.setEnabled(false);
		whomToMeetText.setEnabled(false);
		purposeEdit.setEnabled(false);

	}

	/**
	 * If the user object is not null, populate the view
	 */
	private void populateVisitor() {
		// Content is shown only when a visitor came with the intent. Each optional text field is
		// trimmed and shown, or hidden together with its input layout when null or empty.
		if (visitor != null) {
			contentLayout.setVisibility(View.VISIBLE);
			// With no image value, the view is left as the layout defines it.
			if (visitor.getImage() != null
					&& !visitor.getImage().isEmpty()) {
				String imageUrl = visitor.getImage();
				if (imageUrl.startsWith("/")) {
					imageUrl = "file://" + imageUrl;
					ImageRequest imageRequest = ImageRequestBuilder
							.newBuilderWithSource(
									Uri.parse(imageUrl)
							).build();
					DraweeController draweeController = Fresco.newDraweeControllerBuilder()
							.setOldController(visitorImage.getController())
							.setImageRequest(imageRequest)
							.build();
					visitorImage.setController(draweeController);
				} else {
					Uri uri = Uri
							.parse(imageUrlBuilder.getImageUrl(imageUrl, 240,
									240));
					// The disk-cache check returns an asynchronous DataSource. Unless it has
					// already finished with true, the remote URL is loaded; only a finished true
					// result switches to getCachedImageUri.
					DataSource<Boolean> dataSource = Fresco
							.getImagePipeline()
							.isInDiskCache(uri);
					if (dataSource == null || !dataSource.isFinished()
							|| !dataSource.getResult()) {
						visitorImage
								.setImageURI(Uri.parse(imageUrlBuilder
										.getImageUrl(imageUrl, 240, 240)));
					} else {
						Uri uriCache = getCachedImageUri(imageUrl, 240, 240, false);
						visitorImage.setImageURI(uriCache);
					}
				}
			}
			if (visitor.getVisitorName() != null
					&& !visitor.getVisitorName().isEmpty())
				visitorNameText.setText(visitor.getVisitorName().trim());
			else
				visitorNameText.setVisibility(View.GONE);
			if (visitor.getMobileNo() != null
					&& !visitor.getMobileNo().isEmpty())
				visitorNumberText.setText(visitor.getMobileNo().trim());
			else
				visitorNumberText.setVisibility(View.GONE);
			if (visitor.getVehicleNo() != null
					&& !visitor.getVehicleNo().isEmpty())
				vehicleEdit.setText(visitor.getVehicleNo().trim());
			else {
				vehicleEdit.setVisibility(View.GONE);
				vehicleInputLayout.setVisibility(View.GONE);
			}
			if (visitor.getVisitorFrom() != null
					&& !visitor.getVisitorFrom().isEmpty())
				fromEdit.setText(visitor.getVisitorFrom().trim());
			else {
				fromEdit.setVisibility(View.GONE);
				fromInputLayout.setVisibility(View.GONE);
			}
			if (visitor.getPurpose() != null
					&& !visitor.getPurpose().isEmpty())
				purposeEdit.setText(visitor.getPurpose().trim());
			else {
				purposeEdit.setVisibility(View.GONE);
				purposeInputLayout.setVisibility(View.GONE);
			}
			setVerifiedStatus(visitor.isVisitorVerified());
			showWhomToMeet(visitor.getWhomToMeetArrayList());
			// A visitor already IN gets the check-out flow. The stored in date and time are split,
			// reassembled and parsed into inDateTime for the later out-time check.
			if (visitor.getIsInOut() == Visitor.InOut.IN) {
				if (visitor.getInDate() != null
						&& !visitor.getInDate().isEmpty()
						&& visitor.getInTime() != null
						&& !visitor.getInTime().isEmpty()) {
					try {
						// in date
						String[] inDateParts = visitor.getInDate().split("-");
						inDateYear = inDateParts[0];
						inDateMonth = inDateParts[1];
						inDateDay = inDateParts[2];
						// in time
						String[] inTimeParts = visitor.getInTime().split(":");
						inTimeHour = inTimeParts[0];
						inTimeMinute = inTimeParts[1];
						inTimeSecond = inTimeParts[2];
						// The AM/PM marker comes from the 24-hour hour: 12 through 23 give PM, and
						// 0 through 11 give AM.
						int h = Integer.parseInt(inTimeHour);
						if (h >= 12)
							inTimeAmPm = "PM";
						else
							inTimeAmPm = "AM";
						String checkInDate = inDateDay + "-" + inDateMonth + "-" + inDateYear;
						String checkInTime = inTimeHour + ":" + inTimeMinute + ":" + inTimeSecond;
						// The display form of the in time is kept in inTimeText for the out-time
						// warning, and the same text feeds the parse below.
						checkInTime = inTimeText = DateUtils.formatTimeOfDay(checkInTime);
						// Convert in date-time to a java.util.Date
						String inDate = checkInDate + " " + checkInTime;
						// Remove the "." from am/pm
						inDate = inDate.replace(".", "");
						inDateTime = null;
						// The parse succeeds only when the joined text matches day-month-year, a
						// 12-hour hour and minute, and an AM/PM marker in US locale. Otherwise the
						// exception is caught and inDateTime stays null.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"dd-MM-yyyy hh:mm a", Locale.US);
						inDateTime = sdf.parse(inDate);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The out date and time default to now, so they hold values even before the
					// pickers run.
					checkOutDateRaw = DateUtils.getCurrentDate();
					checkOutTimeRaw = DateUtils.getCurrentTime();
				}
				addButtonLayout.setVisibility(View.GONE);
				// The next action for an IN visitor is OUT, and the EDIT button stays hidden for
				// it.
				inOutState = Visitor.InOut.OUT;
				checkInOutText.setText(String.valueOf(Visitor.InOut.OUT));
				headerTitle.setText(getResources().getString(
						R.string.lbl_visitor_check_out));
			} else if (visitor.getIsInOut() == Visitor.InOut.OUT) {
				// OUT and NONE visitors take the same check-in path, with the in date and time
				// defaulting to now.
				checkInDateRaw = DateUtils.getCurrentDate();
				checkInTimeRaw = DateUtils.getCurrentTime();
				addButtonLayout.setVisibility(View.VISIBLE);
				inOutState = Visitor.InOut.IN;
				checkInOutText.setText(String.valueOf(Visitor.InOut.IN));
				headerTitle.setText(getResources().getString(
						R.string.lbl_visitor_check_in));
			} else if (visitor.getIsInOut() == Visitor.InOut.NONE) {
				checkInDateRaw = DateUtils.getCurrentDate();
				checkInTimeRaw = DateUtils.getCurrentTime();
				addButtonLayout.setVisibility(View.VISIBLE);
				inOutState = Visitor.InOut.IN;
				checkInOutText.setText(String.valueOf(Visitor.InOut.IN));
				headerTitle.setText(getResources().getString(
						R.string.lbl_visitor_check_in));
			}
		} else {
			// Without a visitor, the content is hidden and the failure dialog appears. Neither
			// submit flag is set, so its OK button only closes the dialog.
			contentLayout.setVisibility(View.GONE);
			showMessageDialog(
					getResources().getString(
							R.string.header_user_request_failed),
					getResources().getString(
							R.string
									.error_message_for_user_request_failed),
					"",
					getResources().getString(
							R.string.lbl_OK));
		}
	}

	/**
	 * Show "No internet connection" message snack bar
	 */
	private void showNoInternetSnackbar() {
		// The snackbar is anchored to contentLayout, so findViews must have run first.
		Snackbar snackbar = Snackbar
				.make(contentLayout,
						getResources()
								.getString(R.string.no_internet_connection),
						Snackbar.LENGTH_LONG);
		// changing message text color
		View sbView = snackbar.getView();
		TextView textView = (TextView) sbView
				.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		snackbar.show();
	}

	private void showOutDatePicker() {
		// On a picked date, the parts are stored for the time picker, the out date is formatted as
		// yyyy-MM-dd, and the time picker opens next. A check-out therefore needs both pickers to
		// be confirmed.
		DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view,
								  int year, int monthOfYear,
								  int dayOfMonth) {

				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				pickedYear = year;
				pickedMonth = monthOfYear;
				pickedDay = dayOfMonth;

				// pickedDateText has no zero padding, unlike checkOutDateRaw. For year Y, month
				// index 2 and day 5, it reads Y-3-5, while the raw form reads Y-03-05.
				pickedDateText = (pickedYear) + "-" + (pickedMonth + 1) + "-"
						+ (pickedDay);
				checkOutDateRaw = (String) DateFormat.format("yyyy-MM-dd",
						calendar.getTime());
				checkOutDateDisplay = DateUtils
						.convertDateToDisplay(checkOutDateRaw);
				checkInDateStamp = (String) DateFormat.format("yyyy-MM-dd",
						checkInCalendar.getTime());
				checkInTimeStamp = (String) DateFormat.format("hh:mm a",
						checkInCalendar.getTime());
				checkOutTimeStamp = (String) DateFormat.format("hh:mm a",
						outCalendar.getTime());
				showOutTimePicker();
			}
		};
		// The picker opens on outCalendar's date, which is the day this screen opened.
		datePickerDialog = new DatePickerDialog(this, pickerListener,
				outCalendar.get(Calendar.YEAR),
				outCalendar.get(Calendar.MONTH),
				outCalendar.get(Calendar.DAY_OF_MONTH));

		// The in day is the earliest out day; without a stored in date (inDateDay is set last of
		// its three parts) the picker has no earliest day.
		if (inDateDay != null) {
			// Calendar months are zero-based, so the stored month part is reduced by one: a month
			// part of 03 becomes index 2.
			datePickerDialog.getDatePicker().setMinDate(
					startOfDayMillis(Integer.parseInt(inDateYear), Integer.parseInt(inDateMonth) - 1,
							Integer.parseInt(inDateDay)));
		}

		datePickerDialog.show();
		datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		// Cancelling the date also dismisses any time picker still open from an earlier pass.
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					dialog.dismiss();
					if (timePickerDialog != null) {
						timePickerDialog.dismiss();
					}
				}
			}
		});
	}

	private void showOutTimePicker() {

		TimePickerDialog.OnTimeSetListener pickerListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view,
								  int hourOfDay, int minute) {

				// Builds the out moment from the picked date and the chosen hour and minute.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, pickedYear);
				calendar.set(Calendar.MONTH, pickedMonth);
				calendar.set(Calendar.DAY_OF_MONTH, pickedDay);
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.MILLISECOND, 0);

				// With no parsed in time, nothing happens: there is no submission and no warning.
				if (inDateTime != null) {

					// The out time may not be earlier than the in time
					if (!calendar.getTime().before(inDateTime) || calendar.getTime().equals(inDateTime)) {
						checkOutHour = hourOfDay;
						checkOutMinute = minute;
						outCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						outCalendar.set(Calendar.MINUTE, minute);
						// Stored in 24-hour form, so a choice of 2:05 PM gives an hour part of 14.
						checkOutTimeRaw = (String) DateFormat.format(
								"HH:mm:ss", calendar.getTime());
						checkOutTimeRaw = checkOutTimeRaw.toUpperCase(Locale.US);
						checkNetworkAndSubmit();

					} else {

						String lbl_warning = "Out time should not be before in time " + inTimeText;
						Toast.makeText(VisitorCheckInCheckOutActivity.this, lbl_warning, Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		// Opens at outCalendar's hour and minute, in 12-hour mode.
		timePickerDialog = new TimePickerDialog(this, pickerListener,
				outCalendar.get(Calendar.HOUR_OF_DAY),
				outCalendar.get(Calendar.MINUTE), false);
		timePickerDialog.show();
		timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling the time first resets the date picker to checkInCalendar's date, and
				// then both dialogs close.
				if (datePickerDialog != null) {
					datePickerDialog
							.updateDate(checkInCalendar.get(Calendar.YEAR),
									checkInCalendar.get(Calendar.MONTH), checkInCalendar
											.get(Calendar.DATE));
				}
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					dialog.dismiss();
					if (datePickerDialog != null) {
						datePickerDialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Sends a fresh Visitor rather than the one shown. It copies only the date and time for the
	 * current direction, the non-null descriptive fields, the ids and type, and the notification
	 * choice. The user and society ids come from preferences and default to 0 when unset.
	 */
	private void submitVisitor() {
		Visitor tempVisitor = new Visitor();
		tempVisitor.setIsInOut(inOutState);
		// IN and NONE send the in date and time, while OUT sends the out date and time instead.
		if(inOutState == Visitor.InOut.IN){
			tempVisitor.setInDate(checkInDateRaw);
			tempVisitor.setInTime(checkInTimeRaw);
		} else if(inOutState == Visitor.InOut.OUT){
			tempVisitor.setOutDate(checkOutDateRaw);
			tempVisitor.setOutTime(checkOutTimeRaw);
		}else if(inOutState == Visitor.InOut.NONE){
			tempVisitor.setInDate(checkInDateRaw);
			tempVisitor.setInTime(checkInTimeRaw);
		}

		if (visitor.getPurpose() != null) {
			tempVisitor.setPurpose(visitor.getPurpose());
		}

		if (visitor.getVehicleNo() != null) {
			tempVisitor.setVehicleNo(visitor.getVehicleNo());
		}

		if (visitor.getVisitorFrom() != null) {
			tempVisitor.setVisitorFrom(visitor.getVisitorFrom());
		}

		if (visitor.getWhomToMeetArrayList() != null) {
			tempVisitor.setWhomToMeetArrayList(visitor.getWhomToMeetArrayList());
		}

		tempVisitor.setVisitorId(visitor.getVisitorId());
		tempVisitor.setId(visitor.getId());
		tempVisitor.setVisitorType(visitor.getVisitorType());

		tempVisitor.setSendNotification(sendNotification);
		/*
		 * Set the userId and societyId in the visitor object
		 */
		tempVisitor.setUserId(AppPreferences.getLongValue(this,
				AppPreferences.PreferenceKey.USER_ID, 0L));
		tempVisitor.setSocietyId(AppPreferences.getLongValue(this,
				AppPreferences.PreferenceKey.SOCIETY_ID, 0L));

		/*
		 * Set the user attachment image url for this visitor
		 */
		if (AttachmentCache.getInstance().getAttachmentUrl() != null
				&& !AttachmentCache.getInstance().getAttachmentUrl().trim()
				.isEmpty()) {
			tempVisitor.setVisitorAttachmentUrl(AttachmentCache.getInstance()
					.getAttachmentUrl().trim());
		} else {
			tempVisitor.setVisitorAttachmentUrl("");
		}

		// A new task is made for each submission, since an AsyncTask instance can run only once.
		new VisitorSubmitTask(tempVisitor).execute();

	}

	/**
	 * Check network availability and submit the visitor request to the host.
	 * If no network is available then don't submit.
	 */
	private void checkNetworkAndSubmit() {
		// Without a network only the snackbar shows. Nothing is queued, so the guard must pick the
		// date and time again.
		if (NetworkUtils.isNetworkAvailable(this)) {
			submitVisitor();
		} else {
			showNoInternetSnackbar();
		}
	}

	/**
	 * Finish all the associated activities and this one
	 */
	private void finishAll() {
		// Closes the other visitor screens through their static instance fields when they are set,
		// then closes this one.
		if (VisitorDetailActivity.instance != null){
			VisitorDetailActivity.instance.finish();
		}
		if (VisitorAddNewActivity.instance != null) {
			VisitorAddNewActivity.instance.finish();
		}
		finish();
	}

	/**
	 * Depending on the source screen, open "VisitorDetailActivity" or flag
	 * the visitor details for reloading and close this screen.
	 */
	private void openVisitorDetail() {
		// screenCode 105 closes the add-new screen, clears SelectedUnits, and replaces this screen
		// with VisitorDetailActivity for the same visitor, passing screenCode 103. Any other code
		// sets the reload flag in preferences and closes only this screen.
		if (screenCode == 105) {
			if (VisitorAddNewActivity.instance != null) {
				VisitorAddNewActivity.instance.finish();
			}
			SelectedUnits.getInstance().clear();
			Intent intent = new Intent(this, VisitorDetailActivity.class);
			intent.putExtra("visitorIntentObject",
					visitor);
			intent.putExtra("screenCode",
					103);
			startActivity(intent);
			finish();
		} else {
			AppPreferences.setBooleanValue(this,
					AppPreferences.PreferenceKey.FLAG_GET_VISITOR_DETAILS, true);
			finish();
		}
	}

	public void createConfirmListener() {
		confirmListener = new MessageDialog.ButtonClickListener() {
			@Override
			public void onButtonClick(View v) {
				// Shares lastClickTime with onClick, so this listener and the screen's taps are
				// debounced together.
				if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();
				switch (v.getId()) {
				// OK after a failure only resets the flag, leaving the guard on this screen to try
				// again. OK after a success clears the shared unit selection and attachment cache,
				// then returns to the home screen and clears the activities above it.
				case R.id.txtYes:
					confirmDialog.dismiss();
					if (submitFailed) {
						submitFailed = false;
					} else if (submitSucceeded) {
						submitSucceeded = false;
						SelectedUnits.getInstance().clear();
						AttachmentCache.getInstance().clear();
						Intent intent = new Intent(
								VisitorCheckInCheckOutActivity.this,
								HomeScreenActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						VisitorCheckInCheckOutActivity.this
								.startActivity(intent);
						VisitorCheckInCheckOutActivity.this.finish();
					}
					break;
				// The other button closes the dialog and clears both flags without leaving the
				// screen.
				case R.id.txtNo:
					confirmDialog.dismiss();
					submitFailed = false;
					submitSucceeded = false;
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * A picked date sets checkInDateRaw as yyyy-MM-dd and opens the time picker. The submission
	 * happens only after a time is chosen.
	 */
	public void showCheckInDatePicker() {
		DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view,
					int year, int monthOfYear,
					int dayOfMonth) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				checkInDateRaw = (String) DateFormat.format("yyyy-MM-dd",
						calendar.getTime());
				checkInDate = DateUtils.convertDateToDisplay(checkInDateRaw);
				showCheckInTimePicker();

			}
		};
		datePickerDialog = new DatePickerDialog(this, pickerListener,
				checkInCalendar.get(Calendar.YEAR),
				checkInCalendar.get(Calendar.MONTH),
				checkInCalendar.get(Calendar.DAY_OF_MONTH));

		// The latest selectable date comes from endOfDayMillis with the current year and December
		// 31, which lands at the end of the following year.
		datePickerDialog.getDatePicker().setMaxDate(
				endOfDayMillis(Calendar.getInstance().get(Calendar.YEAR), 11,
						31));

		datePickerDialog.show();

		// Cancelling clears the in date strings, including checkInDateRaw, and keeps the keyboard
		// hidden. Any time picker still open from an earlier pass also closes.
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				"CANCEL", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_NEGATIVE) {
							dialog.dismiss();
							if (timePickerDialog != null) {
								timePickerDialog.dismiss();
							}
							checkInDate = "";
							pendingDateText = "";
							checkInDateRaw = "";
							getWindow()
									.setSoftInputMode(
											WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

						}
					}
				});

	}

	public void showCheckInTimePicker() {
		TimePickerDialog.OnTimeSetListener pickerListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view,
					int hourOfDay, int minute) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, checkInYear);
				calendar.set(Calendar.MONTH, checkInMonth);
				calendar.set(Calendar.DAY_OF_MONTH, checkInDay);
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				checkInHour = hourOfDay;
				checkInMinute = minute;
				// Only the hour and minute of checkInCalendar change. The check-out time picker's
				// cancel handler reads its date.
				checkInCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				checkInCalendar.set(Calendar.MINUTE, minute);
				// The submitted in time is taken only from the chosen hour and minute, in 24-hour
				// HH:mm:ss form.
				checkInTimeRaw = (String) DateFormat.format("HH:mm:ss",
						calendar.getTime());
				checkInTimeRaw = checkInTimeRaw.toUpperCase(Locale.US);
				checkNetworkAndSubmit();
			}
		};
		// The picker starts at outCalendar's hour and minute, not at checkInCalendar's.
		timePickerDialog = new TimePickerDialog(this, pickerListener,
				outCalendar.get(Calendar.HOUR_OF_DAY),
				outCalendar.get(Calendar.MINUTE), false);
		timePickerDialog.show();
		timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				"CANCEL", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// These are cleared before the button check, so any click routed to this
						// handler empties them.
						checkInDate = "";
						pendingDateText = "";
						checkInDateRaw = "";
						if (which == DialogInterface.BUTTON_NEGATIVE) {
							dialog.dismiss();
							if (datePickerDialog != null) {
								datePickerDialog.dismiss();
							}
							getWindow()
									.setSoftInputMode(
											WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		// super finishes this screen, and finishAll then also closes the detail and add-new
		// screens.
		super.onBackPressed();
		finishAll();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Flips the flag instead of reading isChecked. It still matches the switch because both
		// start false.
		if (sendNotification) {
			sendNotification = false;
		} else {
			sendNotification = true;
		}
	}

	@Override
	public void onClick(View v) {
		if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		// Tapping the date-time text picks the flow from the visitor's stored state: IN opens the
		// check-out pickers, and OUT or NONE opens the check-in pickers.
		switch (v.getId()) {
		case R.id.txtVisitorDateTime:
			if(visitor.getIsInOut() == Visitor.InOut.IN){
				inOutState = Visitor.InOut.OUT;
				showOutDatePicker();
			}else if(visitor.getIsInOut() == Visitor.InOut.OUT){
				inOutState = Visitor.InOut.IN;
				showCheckInDatePicker();
			} else if(visitor.getIsInOut() == Visitor.InOut.NONE){
				inOutState = Visitor.InOut.IN;
				showCheckInDatePicker();
			}

			break;
		case R.id.imgBackArrowBtn:
			finishAll();
			break;
		case R.id.relLayoutAdd:
			openVisitorDetail();
			break;
		default:
			break;
		}

	}

}
