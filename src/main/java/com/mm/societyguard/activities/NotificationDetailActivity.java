/*
 * Loads one visitor's details by the id passed in the launching intent and shows them as read-only
 * form fields, a grid of units to meet and an approval status. onCreate wires the action bar,
 * dialog listener, views and image URL helper, then reads the extras, which starts
 * VisitorDetailLoader. The loader shows a spinner, calls the service on a background thread with
 * the society and user ids from preferences, and on the main thread either fills the form through
 * showVisitor or shows a failure alert. That alert sets finishOnDismiss, so its OK button closes
 * the screen. lastClickTime is shared by screen taps and dialog buttons, so all of them debounce
 * within one 500 ms window.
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
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mm.societyguard.R;
import com.mm.societyguard.adapters.WhomToMeetAdapter;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.utilities.DateUtils;
import com.mm.societyguard.utilities.ImageUrlProvider;
import com.mm.societyguard.utilities.MessageDialog;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.web_services.services.NotificationServices;

import gk.csinterface.snb.Unit;
import gk.csinterface.snb.Visitor;
import gk.csinterface.snb.VisitorStatus;

import java.util.ArrayList;

public class NotificationDetailActivity extends BaseActivity implements View.OnClickListener {
	private View actionBarView;
	private RelativeLayout backArrowLayout, addLayout, mainLayout, statusLayout, whomToMeetLayout;
	private TextView addTitleText, headerTitleText;
	private ImageUrlProvider imageUrlHelper;
	private SimpleDraweeView visitorImage;
	private TextInputLayout nameLayout, mobileLayout, expectedDateLayout, vehicleLayout, fromLayout, purposeLayout;
	private EditText nameEdit, mobileEdit, expectedDateEdit, vehicleEdit, fromEdit, purposeEdit;
	private RecyclerView whomToMeetList;
	private TextView emptyWhomToMeetText, whomToMeetLabel, statusText, rejectedCommentText;
	private ProgressDialog progressDialog = null;
	private MessageDialog alertDialog;
	private MessageDialog.ButtonClickListener alertDialogListener;
	/**
	 * Shared by onClick and the dialog listener, so a tap on either resets the same 500 ms window.
	 */
	private long lastClickTime = 0;
	/**
	 * Set just before a failure alert is shown; the alert's OK handler reads it to decide whether
	 * to close the screen, then clears it.
	 */
	private boolean finishOnDismiss = false;
	/**
	 * imagePath stays empty until showVisitor finds an image, so the image tap handler ignores
	 * taps before then; userBy comes from the intent and is appended to the status label.
	 */
	private String imagePath = "", userBy = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the dialog listener must exist before readIntentExtras, which can show an
		// alert at once, and views and the image helper must be bound before the loader's result
		// reaches showVisitor.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_detail);
		setupActionBar();
		createDialogListener();
		bindViews();
		initImageHelper();
		readIntentExtras();
	}

	@Override
	protected void onDestroy() {
		// The spinner's window goes with the screen; a load still running finds it dismissed.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Debounce: taps at 1000 ms and 1300 ms since boot give 300 < 500, so the second is
		// dropped; a tap at 1500 ms passes and restarts the window.
		if (SystemClock.elapsedRealtime() - lastClickTime >= 500) {
			lastClickTime = SystemClock.elapsedRealtime();
			switch (view.getId()) {
				case R.id.imgBackArrowBtn:
					finish();
				break;
				case R.id.imageView:
					// Opens the full viewer only when showVisitor stored a non-empty image path.
					if (imagePath != null && !imagePath.isEmpty()) {
						Intent intent = new Intent(NotificationDetailActivity.this, ImageAndWebViewActivity.class);
						intent.putExtra("imagePath", imagePath);
						startActivity(intent);
					}
				break;
			}
		}
	}
	
	private void readIntentExtras() {
		if (getIntent().getExtras() != null) {
			// The caller must supply "id" as a Long; the cast and unboxing need it to be present.
			long visitorId = (Long) getIntent().getExtras().get("id");
			userBy = (String) getIntent().getExtras().get("userBy");
			// An id of 0 is treated as no visitor: no request is made, and the failure alert
			// closes the screen on OK.
			if (visitorId != 0) {
				loadVisitor(visitorId);
			} else {
				finishOnDismiss = true;
				showAlert(getResources().getString(R.string.header_user_request_failed), getResources().getString(R.string.error_message_for_user_request_failed), "", getResources().getString(R.string.lbl_OK));
			}
		}
	}

	private void loadVisitor(long visitorId) {
		// Without a network no loader runs; only the snackbar is shown and the form stays
		// unfilled.
		if (NetworkUtils.isNetworkAvailable(this)) {
			new VisitorDetailLoader(visitorId).execute();
		} else
			showNoInternetSnackbar();
	}
	
	/**
	 * The id comes through the constructor, because execute() is called with no arguments and
	 * params is unused.
	 */
	private class VisitorDetailLoader extends AsyncTask<Long, Void, Visitor> {
		long visitorId = 0;

		public VisitorDetailLoader(long id) {
			visitorId = id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(false);
		}

		@Override
		protected Visitor doInBackground(Long... params) {
			NotificationServices service = new NotificationServices();
			// Society and user ids default to 0 when preferences hold none.
			return service.getDetailNotificationVisitor(visitorId, AppPreferences.getLong(NotificationDetailActivity.this, AppPreferences.PreferenceKey.SOCIETY_ID, 0L), AppPreferences.getLong(NotificationDetailActivity.this, AppPreferences.PreferenceKey.USER_ID, 0L));
		}

		@Override
		protected void onPostExecute(Visitor visitor) {
			super.onPostExecute(visitor);
			// The spinner is dismissed before the destroyed check, so it goes away on every path.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// A screen destroyed while the load ran (rotated or closed) shows no result.
			if (isDestroyed())
				return;
			if (visitor != null) {
				// Result 1 fills the form and 0 shows the closing alert; any other code matches no
				// case, so only the spinner is removed.
				switch (visitor.getResult()) {
					case 0:
						finishOnDismiss = true;
						showAlert(getResources().getString(R.string.header_user_request_failed), getResources().getString(R.string.error_message_for_user_request_failed), "", getResources().getString(R.string.lbl_OK));
					break;
					case 1:
							showVisitor(visitor);
					break;
				}
			} else {
				finishOnDismiss = true;
				showAlert(getResources().getString(R.string.header_user_request_failed), getResources().getString(R.string.error_message_for_user_request_failed), "", getResources().getString(R.string.lbl_OK));
			}
		}
	}
	
	/**
	 * Each optional field follows the same rule: a null or empty value hides its layout; otherwise
	 * the trimmed text is set and the layout shown.
	 */
	private void showVisitor(Visitor visitor) {
		if (visitor != null) {
			mainLayout.setVisibility(View.VISIBLE);
			if (visitor.getImage() != null && !visitor.getImage().isEmpty()) {
				imagePath = visitor.getImage();
				// Both branches request a 240×240 image.
				Uri imageUri = Uri.parse(imageUrlHelper.getImageUrl(imagePath, 240, 240));
				DataSource<Boolean> isInCacheSource = Fresco.getImagePipeline().isInDiskCache(imageUri);
				// The disk-cache query only counts if it has already finished with true; if it is
				// still pending or false, the plain URL from imageUrlHelper is loaded.
				if (isInCacheSource != null && isInCacheSource.isFinished() && isInCacheSource.getResult())
					visitorImage.setImageURI(buildImageUrl(imagePath, 240, 240, false));
				else
					visitorImage.setImageURI(Uri.parse(imageUrlHelper.getImageUrl(imagePath, 240, 240)));
			} else {
				// Clearing the path as well as the picture keeps the image tap from opening a
				// viewer for a visitor with no image.
				imagePath = "";
				visitorImage.setImageURI("");
			}
			
			if (visitor.getVisitorName() != null && !visitor.getVisitorName().isEmpty()) {
				nameEdit.setText(visitor.getVisitorName().trim());
				nameLayout.setVisibility(View.VISIBLE);
			} else
				nameLayout.setVisibility(View.GONE);
			
			if (visitor.getMobileNo() != null && !visitor.getMobileNo().isEmpty()) {
				mobileEdit.setText(visitor.getMobileNo().trim());
				mobileLayout.setVisibility(View.VISIBLE);
			} else
				mobileLayout.setVisibility(View.GONE);
			
			// The expected date only applies to EXPECTED visitors, and only when both the date and
			// the time are present.
			if (visitor.getVisitorStatus() == VisitorStatus.EXPECTED) {
				if (visitor.getExpectedDate() != null && !visitor.getExpectedDate().isEmpty() && visitor.getExpectedTime() != null && !visitor.getExpectedTime().isEmpty()) {
					String date = DateUtils.convertDateToDisplay(visitor.getExpectedDate().trim());
					String time = DateUtils.toTwelveHourTime(visitor.getExpectedTime().trim());
					// The date and time are joined with two spaces; if either conversion comes
					// back empty, the field is still shown, but its text is left unchanged.
					if (date != null && !date.isEmpty() && time != null && !time.isEmpty())
						expectedDateEdit.setText(date + "  " + time);
					expectedDateEdit.setEnabled(false);
					expectedDateLayout.setVisibility(View.VISIBLE);
				} else
					expectedDateLayout.setVisibility(View.GONE);
			} else
				expectedDateLayout.setVisibility(View.GONE);
			
			if (visitor.getVehicleNo() != null && !visitor.getVehicleNo().isEmpty()) {
				vehicleEdit.setText(visitor.getVehicleNo().trim());
				vehicleLayout.setVisibility(View.VISIBLE);
			} else
				vehicleLayout.setVisibility(View.GONE);
			
			if (visitor.getVisitorFrom() != null && !visitor.getVisitorFrom().isEmpty()) {
				fromEdit.setText(visitor.getVisitorFrom().trim());
				fromLayout.setVisibility(View.VISIBLE);
			} else
				fromLayout.setVisibility(View.GONE);
			
			if (visitor.getPurpose() != null && !visitor.getPurpose().isEmpty()) {
				purposeEdit.setText(visitor.getPurpose().trim());
				purposeLayout.setVisibility(View.VISIBLE);
			} else
				purposeLayout.setVisibility(View.GONE);
			
			showWhomToMeet(visitor.getWhomToMeetArrayList());
			// Placed last because the status row depends only on the visitor and userBy, not on
			// the fields above.
			showStatus(visitor);
		} else {
			mainLayout.setVisibility(View.GONE);
			showAlert(getResources().getString(R.string.header_user_request_failed), getResources().getString(R.string.error_message_for_user_request_failed), "", getResources().getString(R.string.lbl_OK));
		}
	}

	private void showAlert(String title, String message1, String message2, String positiveButton) {
		// message2 and the negative label are passed as empty strings here; the dialog is shown
		// before it is made non-cancelable.
		alertDialog = new MessageDialog(this, alertDialogListener, title, message1, message2, "", positiveButton, false, true);
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		// With back and outside taps blocked, the buttons are the only way out, so finishOnDismiss
		// is always handled by the listener.
		alertDialog.setCancelable(false);
	}

	private void showWhomToMeet(ArrayList<Unit> toMeetList) {
		// An empty or null list hides the whole section, including emptyWhomToMeetText's parent
		// layout, even though that text is set visible.
		if (toMeetList != null && toMeetList.size() > 0) {
			whomToMeetLayout.setVisibility(View.VISIBLE);
			whomToMeetLabel.setVisibility(View.VISIBLE);
			emptyWhomToMeetText.setVisibility(View.GONE);
			whomToMeetList.setVisibility(View.VISIBLE);
			whomToMeetList.setAdapter(new WhomToMeetAdapter(NotificationDetailActivity.this, toMeetList));
		} else {
			whomToMeetList.setVisibility(View.GONE);
			whomToMeetLabel.setVisibility(View.GONE);
			emptyWhomToMeetText.setVisibility(View.VISIBLE);
			whomToMeetLayout.setVisibility(View.GONE);
		}
	}

	private void showProgress(boolean isTitle) {
		// Each call makes a new dialog and overwrites the field, so only the latest one is
		// dismissed later.
		progressDialog = new ProgressDialog(NotificationDetailActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		if (isTitle)
			progressDialog.setTitle(getResources().getString(R.string.progress_title_please_wait));
		progressDialog.setMessage(getResources().getString(R.string.progress_message_loading));
		progressDialog.show();
	}

	private void setupActionBar() {
		// Hide keyboard on call of activity
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Show custom action bar
		actionBarView = getLayoutInflater().inflate(R.layout.action_bar_layout, null);
		// The custom view must be attached here, because its parent is cast to Toolbar below to
		// remove the content insets.
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		getSupportActionBar().setElevation(0);
		((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);
		backArrowLayout = (RelativeLayout) actionBarView.findViewById(R.id.imgBackArrowBtn);
		backArrowLayout.setOnClickListener(this);
		headerTitleText = (TextView) actionBarView.findViewById(R.id.txtTitleHeader);
		headerTitleText.setText("Visitor Detail");
		addLayout = (RelativeLayout) actionBarView.findViewById(R.id.relLayoutAdd);
		// This screen has no add action, so that slot is hidden.
		addLayout.setVisibility(View.GONE);
		addTitleText = (TextView) actionBarView.findViewById(R.id.txtTitleAdd);
	}
	
	private void showStatus(Visitor visitor) {
		// Only NONE, APPROVED and REJECTED are handled; other statuses, EXPECTED among them, leave
		// statusLayout as the layout set it.
		switch (visitor.getVisitorStatus()) {
			case NONE:
				statusLayout.setVisibility(View.GONE);
			break;
			case APPROVED:
				statusLayout.setVisibility(View.VISIBLE);
				if (userBy != null && !userBy.trim().isEmpty())
					statusText.setText(getResources().getString(R.string.lbl_approved_by) + " " + userBy.trim());
				else
					statusText.setText(getResources().getString(R.string.lbl_approved));
				statusText.setTextColor(getResources().getColor(R.color.color_approved));
			break;
			case REJECTED:
				statusLayout.setVisibility(View.VISIBLE);
				if (userBy != null && !userBy.trim().isEmpty())
					statusText.setText(getResources().getString(R.string.lbl_rejected_by) + " " + userBy.trim());
				else
					statusText.setText(getResources().getString(R.string.lbl_reject));
				statusText.setTextColor(getResources().getColor(R.color.color_rejected));
				// The rejection comment is shown untrimmed, and only in the REJECTED case.
				if (visitor.getVisitorComment() != null && !visitor.getVisitorComment().isEmpty()) {
					rejectedCommentText.setVisibility(View.VISIBLE);
					rejectedCommentText.setText(visitor.getVisitorComment());
				} else
					rejectedCommentText.setVisibility(View.GONE);
			break;
		}
	}
	
	private void bindViews() {
		visitorImage = (SimpleDraweeView) findViewById(R.id.imageView);
		visitorImage.setOnClickListener(this);
		
		nameLayout = (TextInputLayout) findViewById(R.id.inputName);
		mobileLayout = (TextInputLayout) findViewById(R.id.inputMobile);
		expectedDateLayout = (TextInputLayout) findViewById(R.id.inputExpectedDateTime);
		vehicleLayout = (TextInputLayout) findViewById(R.id.inputVehicle);
		fromLayout = (TextInputLayout) findViewById(R.id.inputFrom);
		purposeLayout = (TextInputLayout) findViewById(R.id.inputPurpose);
		
		nameEdit = (EditText) findViewById(R.id.edtName);
		mobileEdit = (EditText) findViewById(R.id.edtMobileNumber);
		expectedDateEdit = (EditText) findViewById(R.id.edtExpectedDate);
		vehicleEdit = (EditText) findViewById(R.id.edtVehicleNumber);
		fromEdit = (EditText) findViewById(R.id.edtFrom);
		purposeEdit = (EditText) findViewById(R.id.edtPurpose);
		
		whomToMeetLayout = (RelativeLayout) findViewById(R.id.relLayoutWhomToMeet);
		emptyWhomToMeetText = (TextView) findViewById(R.id.edtWhomToMeet);
		whomToMeetLabel = (TextView) findViewById(R.id.inputWhomToMeet);
		statusLayout = (RelativeLayout) findViewById(R.id.detailStatus);
		statusText = (TextView) findViewById(R.id.txtStatus);
		rejectedCommentText = (TextView) findViewById(R.id.txtRejectedComment);
		
		mainLayout = (RelativeLayout) findViewById(R.id.relLayoutDetailMain);
		whomToMeetList = (RecyclerView) findViewById(R.id.gridViewDetail);
		// Units to meet are laid out three per row.
		GridLayoutManager gll = new GridLayoutManager(this, 3);
		whomToMeetList.setLayoutManager(gll);
	}
	
	private void initImageHelper() {
		imageUrlHelper = new ImageUrlProvider(NotificationDetailActivity.this);
	}
	
	private void createDialogListener() {
		alertDialogListener = new MessageDialog.ButtonClickListener() {
			@Override
			public void onButtonClick(View v) {
				// Uses the same lastClickTime as onClick, so a button press right after a screen
				// tap is ignored.
				if (SystemClock.elapsedRealtime() - lastClickTime >= 500) {
					lastClickTime = SystemClock.elapsedRealtime();
					switch (v.getId()) {
						case R.id.txtYes:
							alertDialog.dismiss();
							// OK closes the screen only after a failure alert; the flag is reset
							// first so a later alert starts clean.
							if (finishOnDismiss) {
								finishOnDismiss = false;
								finish();
							}
						break;
						case R.id.txtNo:
							alertDialog.dismiss();
							// The negative button never closes the screen and clears any pending
							// close.
							finishOnDismiss = false;
						break;
					}
				}
			}
		};
	}
	
	private void showNoInternetSnackbar() {
		// Anchored on mainLayout, so bindViews must have run; the text is forced to white.
		final Snackbar snackbar = Snackbar.make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);
		View snackBarView = snackbar.getView();
		TextView textView = (TextView) snackBarView.findViewById(android.support.design.R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		snackbar.show();
	}
}
