/*
 * Fetches the notifications for the society and user saved in preferences, then shows them in a
 * vertical list or, if there are none, a watermark view. onCreate sets up the action bar, dialog
 * listener and views, then starts NotificationListLoader only when a network is available. The
 * loader shows a spinner, calls the service on a background thread, and on the main thread hides
 * the spinner. It then shows the list for result 1 and the empty view for results 0 and 2 or a
 * null reply. The adapter is created on the first non-empty result and given new data after that.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.societyguard.R;
import com.mm.societyguard.adapters.NotificationListAdapter;
import com.mm.societyguard.utilities.MessageDialog;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.web_services.services.NotificationServices;

import gk.csinterface.snb.Notification;
import gk.csinterface.snb.NotificationList;

import java.util.ArrayList;

public class NotificationListActivity extends BaseActivity implements View.OnClickListener {

	private View actionBarView;
	private RelativeLayout backArrowLayout, addLayout, mainLayout, listLayout, emptyLayout;
	private TextView addTitleText, headerTitleText, watermarkText;
	private RecyclerView notificationList;
	private ProgressDialog progressDialog = null;
	/**
	 * Shared by back-button taps and dialog buttons for one 500 ms debounce window.
	 */
	private long lastClickTime = 0;
	private MessageDialog dialog;
	private MessageDialog.ButtonClickListener dialogListener;
	/**
	 * Kept after the first load so a later result replaces the adapter's data instead of making a
	 * new adapter.
	 */
	private NotificationListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are bound before the load starts, because the result and the no-network snackbar
		// both use them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_list);
		setupActionBar();
		createDialogListener();
		bindViews();
		initPlaceholder();
		initLoaders();
		loadNotifications();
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
		// A tap less than 500 ms after the last accepted one is ignored.
		if (SystemClock.elapsedRealtime() - lastClickTime >= 500) {
			lastClickTime = SystemClock.elapsedRealtime();
			switch (view.getId()) {
				case R.id.imgBackArrowBtn:
					finish();
					break;
			}
		}
	}

	private void initPlaceholder() {

	}

	private void initLoaders() {

	}


	private void loadNotifications() {
		// Without a network no request is made, and the screen shows only the snackbar over its
		// initial layout.
		if (NetworkUtils.isNetworkAvailable(this)) {
			new NotificationListLoader().execute();
		} else
			showNoInternetSnackbar();
	}

	private void showNotifications(ArrayList<Notification> notificationArrayList) {
		// A null or empty list shows the watermark view instead of the list.
		if (notificationArrayList != null && notificationArrayList.size() > 0) {
			listLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			if (adapter == null) {
				adapter = new NotificationListAdapter(this, notificationArrayList);
				notificationList.setAdapter(adapter);
			} else {
				adapter.setNotifications(notificationArrayList);
			}
		} else {
			listLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The loader takes no arguments; the ids are read from preferences inside doInBackground.
	 */
	private class NotificationListLoader extends AsyncTask<Long, Void, NotificationList> {

		@Override
		protected NotificationList doInBackground(Long... params) {
			NotificationServices service = new NotificationServices();
			// Both ids default to 0 when preferences hold none.
			return service.getNotificationList(AppPreferences.getLong(NotificationListActivity.this, AppPreferences.PreferenceKey.SOCIETY_ID, 0L), AppPreferences.getLong(NotificationListActivity.this, AppPreferences.PreferenceKey.USER_ID, 0L));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(false);
		}

		@Override
		protected void onPostExecute(NotificationList notificationList) {
			super.onPostExecute(notificationList);
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			if (notificationList != null) {
				// Only result 1 fills the list; 0 and 2 get the same empty view as a null reply,
				// and other codes leave the layouts as they are.
				switch (notificationList.getResult()) {
					case 0:
						listLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						break;
					case 1:
						showNotifications(notificationList.getNotificationList());
						break;
					case 2:
						listLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						break;
				}
			} else {
				listLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	private void showProgress(boolean isTitle){
		// Each call replaces the field with a new non-cancelable spinner, which onPostExecute or
		// onDestroy dismisses.
		progressDialog = new ProgressDialog(NotificationListActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		if(isTitle)
			progressDialog.setTitle(getResources().getString(R.string.progress_title_please_wait));
		progressDialog.setMessage(getResources().getString(R.string.progress_message_loading));
		progressDialog.show();
	}

	private void setupActionBar() {
		// Hide keyboard on call of activity
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Show custom action bar
		actionBarView = getLayoutInflater().inflate(R.layout.action_bar_layout, null);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		getSupportActionBar().setElevation(0);
		((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);
		backArrowLayout = (RelativeLayout) actionBarView.findViewById(R.id.imgBackArrowBtn);
		backArrowLayout.setOnClickListener(this);
		headerTitleText = (TextView) actionBarView.findViewById(R.id.txtTitleHeader);
		headerTitleText.setText("Notification List");
		addLayout = (RelativeLayout) actionBarView.findViewById(R.id.relLayoutAdd);
		addLayout.setVisibility(View.GONE);
		addTitleText = (TextView) actionBarView.findViewById(R.id.txtTitleAdd);
	}

	private void bindViews() {
		mainLayout = (RelativeLayout) findViewById(R.id.relLayoutNotificationListMain);
		listLayout = (RelativeLayout) findViewById(R.id.relNotificationList);
		notificationList = (RecyclerView) findViewById(R.id.notificationListRecyclerView);
		LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		notificationList.setLayoutManager(llm);
		// The list's size does not change with its contents, so item changes need no relayout of
		// the RecyclerView itself.
		notificationList.setHasFixedSize(true);
		emptyLayout = (RelativeLayout) findViewById(R.id.relNotificationWatermark);
		watermarkText = (TextView) findViewById(R.id.notifyWatermark);
	}

	public void createDialogListener() {
		dialogListener = new MessageDialog.ButtonClickListener() {
			@Override
			public void onButtonClick(View v) {
				// Both buttons just dismiss the dialog, after the shared 500 ms debounce.
				if (SystemClock.elapsedRealtime() - lastClickTime >= 500) {
					lastClickTime = SystemClock.elapsedRealtime();
					switch (v.getId()) {
						case R.id.txtYes:
							dialog.dismiss();
							break;
						case R.id.txtNo:
							dialog.dismiss();
							break;
					}
				}
			}
		};
	}

	/**
	 * show snack bar when there is no internet.
	 */
	private void showNoInternetSnackbar() {
		// Needs mainLayout from bindViews as its anchor; the message text is recolored white after
		// the snackbar is created.
		final Snackbar snackbar = Snackbar.make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);

		View snackBarView = snackbar.getView();
		TextView textView = (TextView) snackBarView.findViewById(android.support.design.R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		snackbar.show();
	}
}
