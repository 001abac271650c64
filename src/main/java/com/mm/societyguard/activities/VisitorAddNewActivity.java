/*
 * Screen for entering a new visitor: name, origin, purpose, vehicle, an optional mobile number, a
 * photo, an attached image and the units to visit, which is then handed to
 * VisitorService.addVisitor on a background task. Both images are taken by the camera app, which
 * writes into MediaStore rows this screen creates first. The resolved paths go into the shared
 * AttachmentCache and the chosen units into SelectedUnits; validation reads both, and discard,
 * back and destroy clear them. Units are picked in WhomToMeetListActivity through a pending list
 * that is copied into the selected list on return. After a successful save, the dialog's OK button
 * forwards the visitor to OTP verification when a contact number came in, or to check-in/out
 * otherwise, while two flags tell the one dialog listener which dialog it is answering.
 */
package com.mm.societyguard.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.mm.societyguard.R;
import com.mm.societyguard.adapters.WhomToMeetAdapter;
import com.mm.societyguard.data.AttachmentCache;
import com.mm.societyguard.data.SelectedUnits;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.utilities.MessageDialog;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.societyguard.utilities.ScreenSize;
import com.mm.web_services.services.VisitorService;

import gk.csinterface.snb.AttachmentType;
import gk.csinterface.snb.Parameter;
import gk.csinterface.snb.Unit;
import gk.csinterface.snb.Visitor;
import gk.csinterface.snb.VisitorType;

import java.util.ArrayList;

/**
 * Implements LoaderCallbacks so a CursorLoader over the camera row can report back through
 * onLoadFinished, and OnClickListener so every wired view funnels into the single onClick switch
 * below.
 */
public class VisitorAddNewActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener {
    /**
     * Points at the live instance, if any. It is set in onCreate and reset in onDestroy when it
     * still names that instance.
     */
    public static VisitorAddNewActivity instance = null;
    private LinearLayout attachImageLayout, attachImageValueLayout;
    private MessageDialog alertDialog;
    private RelativeLayout backArrowLayout, addLayout, mainLayout, whomToMeetLayout, deleteImageLayout,
            cameraImageLayout, submitLayout;
    private TextView titleView, addTitleView, whomToMeetLabel, whomToMeetEmptyView, attachDeleteView;
    /**
     * Time of the last accepted tap, read from SystemClock.elapsedRealtime. It is shared by
     * onClick, clickToOpenList and the dialog listener, so a tap in any one of them also blocks
     * the others for 500 ms. Starting at 0 lets the first tap through, since time since boot is
     * well past 500 ms by then.
     */
    private long lastClickTime = 0;
    private EditText nameEdit, fromEdit, vehicleEdit, purposeEdit, mobileEdit;
    private RecyclerView whomToMeetGrid;
    private ProgressDialog progressDialog = null;
    private String headerText = "", messageText = "";
    private AttachmentType attachmentType = AttachmentType.NONE;
    /**
     * Filled in initViews from ScreenSize and used as the Fresco resize target, so a full camera
     * frame is decoded down to about screen size rather than at full resolution.
     */
    private int screenWidth = 0, screenHeight = 0;
    private SimpleDraweeView visitorImageView, attachImageView;
    /**
     * Gate for handleLoadedCursor: a loaded cursor is acted on only while this is true, and the
     * flag is reset before any work so one wait is handled at most once.
     */
    private boolean waitingForCursor = false;
    /**
     * MediaStore rows created just before each capture. The camera app writes the photo into them,
     * onActivityResult reads or deletes them, and onSaveInstanceState carries them across
     * recreation so a result arriving after rotation still finds its row.
     */
    private Uri cameraImageUri = null, attachImageUri = null;
    private TextInputLayout mobileInputLayout;
    private View separatorBelowMobile, actionBarView;
    /**
     * _visitorSaved and _discardRequested tell the shared dialog listener what the open dialog is
     * about: a successful save result or the discard prompt. Each is reset by the listener once
     * acted on.
     */
    private boolean pendingFlag = false, _visitorSaved = false, _discardRequested = false;
    /**
     * Mobile number from the starting intent. When it is non-empty the mobile field is shown and
     * required, and after a save the OTP screen follows. validateAndSubmit overwrites it with the
     * number as edited, so later screens get the submitted value.
     */
    private String visitorContact = "";
    /**
     * Last visitor handed to SaveVisitorTask. On success it receives the returned id and image URL
     * and is the object passed on to the next screen; validateAndSubmit reads its id so a later
     * submit from this screen reuses it.
     */
    private Visitor visitor;
    /**
     * Built once in onCreate, before any dialog can open, and passed to every MessageDialog so all
     * button taps come back to one handler.
     */
    private MessageDialog.ButtonClickListener dialogListener;

    //region ****** Private member methods ******

    private void showAlertDialog(String header, String message1, String message2, String ok) {
        // A screen destroyed while a request ran (rotated or closed) has no window for a dialog.
        if (isDestroyed()) {
            return;
        }
        alertDialog = new MessageDialog(
                VisitorAddNewActivity.this,
                dialogListener,
                header,
                message1,
                message2,
                "",
                ok,
                false,
                true
        );
        alertDialog.show();
        // With outside touch and back both disabled, the dialog closes only through its buttons,
        // so every close passes through dialogListener.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
    }

    /**
     * Two-button form used for the discard prompt: the cancel label fills the slot that
     * showAlertDialog leaves empty. As there, outside touch and back are disabled, so the user
     * must pick a button and the choice reaches dialogListener.
     */
    private void showAlertDialogWithButtons(String header, String message1, String message2, String cancel, String ok) {
        alertDialog = new MessageDialog(
                VisitorAddNewActivity.this,
                dialogListener,
                header,
                message1,
                message2,
                cancel,
                ok,
                true,
                true
        );
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
    }

    /**
     * Shows or clears the visitor photo and keeps AttachmentCache in step, because
     * validateAndSubmit and hasUnsavedData read the path from the cache, not from the view.
     * Clearing swaps the delete button for the camera button and setting does the reverse.
     * Keyboard and focus are dropped first so the image is not hidden behind the soft keyboard.
     */
    private void setVisitorImage(String imageURI, boolean isDelete) {
        hideKeyboard(VisitorAddNewActivity.this);
        clearAllFocus();
        if (isDelete) {
            visitorImageView.setImageURI("");
            AttachmentCache.getInstance().setVisitorImagePath("");
            deleteImageLayout.setVisibility(View.GONE);
            cameraImageLayout.setVisibility(View.VISIBLE);
        } else {
            deleteImageLayout.setVisibility(View.VISIBLE);
            cameraImageLayout.setVisibility(View.GONE);
            AttachmentCache.getInstance().setVisitorImagePath(imageURI.replace("file://", ""));
            // Auto-rotate applies the photo's EXIF orientation, since camera images are often
            // stored sideways with only a tag saying so. The resize options keep the decoded
            // bitmap near screen size.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(
                    Uri.parse("file://" + imageURI))
                    .setResizeOptions(new ResizeOptions(screenWidth, screenHeight))
                    .setAutoRotateEnabled(true)
                    .build();
            // Passing the view's current controller lets Fresco reuse it rather than build a new
            // one for each image.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setOldController(visitorImageView
                            .getController())
                    .setImageRequest(request)
                    .build();
            visitorImageView.setController(controller);
        }
    }

    /**
     * Sets a fresh adapter over the given list on each call. A null or empty list hides the grid
     * and its label and shows the empty view in their place.
     */
    private void showWhomToMeetList(ArrayList<Unit> resultList) {
        if (resultList != null && resultList.size() > 0) {
            whomToMeetLabel.setVisibility(View.VISIBLE);
            whomToMeetEmptyView.setVisibility(View.GONE);
            whomToMeetGrid.setVisibility(View.VISIBLE);
            WhomToMeetAdapter adapter = new WhomToMeetAdapter(VisitorAddNewActivity.this, resultList);
            whomToMeetGrid.setAdapter(adapter);
        } else {
            whomToMeetGrid.setVisibility(View.GONE);
            whomToMeetLabel.setVisibility(View.GONE);
            whomToMeetEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Not cancelable, so the spinner stays until the save result arrives or the screen is
     * destroyed. With showTitle false only the loading message is shown.
     */
    private void showProgressDialog(boolean showTitle) {
        progressDialog = new ProgressDialog(VisitorAddNewActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        if (showTitle) {
            progressDialog.setTitle(getResources().getString(R.string.progress_title_please_wait));
        }
        progressDialog.setMessage(getResources().getString(R.string.progress_message_loading));
        progressDialog.show();
    }

    /**
     * Same flow as setVisitorImage, for the attachment. While an attachment is shown, the attach
     * row's click listener is removed, so tapping the row cannot start a second capture over the
     * first; deleting puts the listener back.
     */
    private void setAttachImage(String imageURI, boolean isDelete) {
        hideKeyboard(VisitorAddNewActivity.this);
        clearAllFocus();
        if (isDelete) {
            attachImageView.setImageURI("");
            AttachmentCache.getInstance().setAttachmentPath("");
            attachDeleteView.setVisibility(View.GONE);
            attachImageLayout.setOnClickListener(this);
            attachImageValueLayout.setVisibility(View.GONE);
        } else {
            attachDeleteView.setVisibility(View.VISIBLE);
            attachImageLayout.setOnClickListener(null);
            attachImageValueLayout.setVisibility(View.VISIBLE);
            AttachmentCache.getInstance().setAttachmentPath(imageURI.replace("file://", ""));
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(
                    Uri.parse("file://" + imageURI))
                    .setResizeOptions(new ResizeOptions(screenWidth, screenHeight))
                    .setAutoRotateEnabled(true)
                    .build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setOldController(attachImageView
                            .getController())
                    .setImageRequest(request)
                    .build();
            attachImageView.setController(controller);
        }
    }

    private void handleImagePath(String imagePath) {
        if (getPathFromUri(imagePath) != null) {

        }
    }

    /**
     * Background save. onPreExecute shows the spinner on the UI thread, doInBackground calls
     * VisitorService.addVisitor off it, and onPostExecute hands the returned Parameter back on the
     * UI thread through onVisitorSaved.
     */
    private class SaveVisitorTask extends AsyncTask<Visitor, Void, Parameter> {
        Visitor visitor = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
        }

        /**
         * Also stores the visitor on the activity, so the dialog listener can forward this same
         * object once the save succeeds.
         */
        public SaveVisitorTask(Visitor visitor) {
            this.visitor = visitor;
            VisitorAddNewActivity.this.visitor = visitor;
        }

        @Override
        protected Parameter doInBackground(Visitor... params) {
            // Works on the constructor's visitor and ignores params, which matches execute() being
            // called with no arguments.
            VisitorService visitorService = new VisitorService();
            return visitorService.addVisitor(visitor);
        }

        @Override
        protected void onPostExecute(Parameter result) {
            onVisitorSaved(result);
        }

        /**
         * Result codes: 1 saved, 0 failed, 2 a visitor with this number already exists. Any other
         * value only removes the spinner and shows no dialog.
         */
        protected void onVisitorSaved(Parameter result) {
            super.onPostExecute(result);
            // Dismissed only if still showing, because onDestroy may already have dismissed it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (result.getResult()) {
                case 1:
                    // Set before the dialog opens so that the dialog's OK button knows to move on
                    // to the next screen.
                    _visitorSaved = true;
                    // The returned id and image URL go onto the activity's visitor, which is what
                    // the next screen receives and what a second submit reuses for its id.
                    VisitorAddNewActivity.this.visitor.setVisitorId(result.getId());
                    VisitorAddNewActivity.this.visitor.setImage(result.getVisitorImageUrl());
                    showAlertDialog(
                            getResources().getString(R.string.header_user_request_success),
                            getResources().getString(R.string.success_message_visitor_added),
                            "",
                            getResources().getString(R.string.lbl_OK)
                    );
                    break;
                case 0:
                    showAlertDialog(
                            getResources().getString(R.string.header_user_request_failed),
                            getResources().getString(R.string.error_message_for_user_request_failed),
                            "",
                            getResources().getString(R.string.lbl_OK)
                    );
                    break;
                case 2:
                    showAlertDialog(
                            getResources().getString(R.string.header_user_request_failed),
                            getResources().getString(R.string.error_message_visitor_with_this_number_is_already_exist),
                            "",
                            getResources().getString(R.string.lbl_OK)
                    );
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the "visitorContact" extra. When it is absent, null or empty the mobile field is
     * hidden; otherwise the field is shown and prefilled. It must run after initViews, which looks
     * up mobileInputLayout and mobileEdit.
     */
    private void initVisitorContact() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("visitorContact")) {
            visitorContact = getIntent().getExtras().getString("visitorContact");
        }
        if (visitorContact == null || visitorContact.isEmpty()) {
            mobileInputLayout.setVisibility(View.GONE);
        } else {
            mobileInputLayout.setVisibility(View.VISIBLE);
            mobileEdit.setText(visitorContact);
        }
    }

    /**
     * Keeps the keyboard hidden on entry and resizes the window when it opens, so fields stay
     * visible. It then swaps the action bar's content for the shared custom layout, hides that
     * layout's add button and wires the back arrow to onClick.
     */
    private void initActionBar() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        actionBarView = getLayoutInflater().inflate(
                R.layout.action_bar_layout, null);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setElevation(0);
        Toolbar parent = (Toolbar) actionBarView.getParent();
        // Zero content insets remove the Toolbar's default start padding, so the custom view spans
        // the full width.
        parent.setContentInsetsAbsolute(0, 0);
        backArrowLayout = (RelativeLayout) actionBarView
                .findViewById(R.id.imgBackArrowBtn);
        backArrowLayout.setOnClickListener(this);
        titleView = (TextView) actionBarView
                .findViewById(R.id.txtTitleHeader);
        titleView.setText("Add Visitor");
        addLayout = (RelativeLayout) actionBarView
                .findViewById(R.id.relLayoutAdd);
        addLayout.setVisibility(View.GONE);
        addTitleView = (TextView) actionBarView
                .findViewById(R.id.txtTitleAdd);
    }

    /**
     * Caches the screen size for image decoding and looks up every form view. Later init steps and
     * all listeners use these references, so onCreate runs this before initVisitorContact and
     * setClickListeners.
     */
    private void initViews() {
        screenWidth = ScreenSize.getInstance().getScreenWidth(VisitorAddNewActivity.this);
        screenHeight = ScreenSize.getInstance().getScreenHeight(VisitorAddNewActivity.this);

        submitLayout = (RelativeLayout) findViewById(R.id.relLayoutSubmit);
        mainLayout = (RelativeLayout) findViewById(R.id.relLayoutAddVisitorMain);
        visitorImageView = (SimpleDraweeView) findViewById(R.id.visitorImageView);
        nameEdit = (EditText) findViewById(R.id.edtName);
        fromEdit = (EditText) findViewById(R.id.edtFrom);
        vehicleEdit = (EditText) findViewById(R.id.edtVehicleNumber);
        purposeEdit = (EditText) findViewById(R.id.edtPurpose);
        whomToMeetLabel = (TextView) findViewById(R.id.inputWhomToMeet);
        whomToMeetEmptyView = (TextView) findViewById(R.id.edtWhomToMeet);
        whomToMeetLayout = (RelativeLayout) findViewById(R.id.relLayoutWhomToMeet);
        whomToMeetGrid = (RecyclerView) findViewById(R.id.gridViewAdd);
        // Shows the selected units three to a row.
        GridLayoutManager manager = new GridLayoutManager(VisitorAddNewActivity.this, 3);
        whomToMeetGrid.setLayoutManager(manager);
        mobileInputLayout = (TextInputLayout) findViewById(R.id.inputMobile);
        mobileEdit = (EditText) findViewById(R.id.edtMobileNumber);
        separatorBelowMobile = findViewById(R.id.viewBelowMobileNumber);
        deleteImageLayout = (RelativeLayout) findViewById(R.id.btnDeleteVisitorImage);
        cameraImageLayout = (RelativeLayout) findViewById(R.id.btnCameraVisitorImage);
        attachImageLayout = (LinearLayout) findViewById(R.id.linLayoutAttachImage);
        attachImageValueLayout = (LinearLayout) findViewById(R.id.linLayoutAttachImageValue);
        attachImageView = (SimpleDraweeView) findViewById(R.id.visitorAttachImageView);
        attachDeleteView = (TextView) findViewById(R.id.txtAttachDelete);
    }

    private void setClickListeners() {
        submitLayout.setOnClickListener(this);
        deleteImageLayout.setOnClickListener(this);
        cameraImageLayout.setOnClickListener(this);
        attachImageLayout.setOnClickListener(this);
        attachDeleteView.setOnClickListener(this);
    }

    private void initVisitor() {
        visitor = new Visitor();
    }

    /**
     * Anchored to mainLayout. The text colour is set to white through the snackbar's own text
     * view.
     */
    private void showNoInternetSnackbar() {
        Snackbar snackbar = Snackbar.make(
                mainLayout,
                getResources().getString(R.string.no_internet_connection),
                Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        TextView txtv = (TextView) view.findViewById(R.id.snackbar_text);
        txtv.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Inserts an empty MediaStore image row first and passes its URI as EXTRA_OUTPUT, so the
     * camera app writes the full-size photo into that row. Request code 1 ties the result to the
     * visitor photo in onActivityResult. A null insert gives no row to write into, so only an
     * error toast shows.
     */
    private void launchCameraIntent() {
        String fileName = getImageFileName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
        cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (cameraImageUri != null) {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, 1);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as launchCameraIntent, but keeps the row in attachImageUri and uses request code 10,
     * which onActivityResult routes to the attachment.
     */
    private void launchAttachCameraIntent() {
        String fileName = getImageFileName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
        attachImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (attachImageUri != null) {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, attachImageUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, 10);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Drops focus from the text fields so no cursor or keyboard stays on them after an image or
     * list action.
     */
    private void clearAllFocus() {
        nameEdit.clearFocus();
        fromEdit.clearFocus();
        purposeEdit.clearFocus();
        vehicleEdit.clearFocus();
        whomToMeetEmptyView.clearFocus();
    }

    /**
     * True when any trimmed text field has content, any unit is selected, or either cached image
     * path is non-empty. Example: a name of only spaces counts as empty. The mobile field is not
     * part of the check.
     */
    private boolean hasUnsavedData() {
        return
                (nameEdit.getText() != null && !nameEdit.getText().toString().trim().isEmpty()) ||
                        SelectedUnits.getInstance().getSelectedUnits().size() != 0 ||
                        (fromEdit.getText() != null && !fromEdit.getText().toString().trim().isEmpty()) ||
                        (purposeEdit.getText() != null && !purposeEdit.getText().toString().trim().isEmpty()) ||
                        (vehicleEdit.getText() != null && !vehicleEdit.getText().toString().trim().isEmpty()) ||
                        !AttachmentCache.getInstance().getVisitorImagePath().trim().isEmpty() ||
                        !AttachmentCache.getInstance().getAttachmentPath().trim().isEmpty();
    }

    /**
     * Runs the checks in order and stops at the first failure, each with its own error dialog:
     * blank name, then the mobile rules (only when a contact came in), then at least one selected
     * unit. Only when all pass is a new Visitor built from the trimmed fields, stored ids and
     * cached paths and handed to SaveVisitorTask.
     */
    private void validateAndSubmit() {
        if (nameEdit.getText() != null && nameEdit.getText().toString().trim().length() == 0) {
            nameEdit.requestFocus();
            showAlertDialog(
                    getResources().getString(R.string.header_error),
                    getResources().getString(R.string.error_message_please_enter_name),
                    "",
                    getResources().getString(R.string.lbl_OK)
            );
        } else if (visitorContact != null && !visitorContact.isEmpty() &&
                mobileEdit.getText() != null &&
                !mobileEdit.getText().toString().isEmpty() &&
                mobileEdit.getText().toString().trim().length() < 10) {
            // Reached for a non-empty entry whose trimmed length is under 10. Example: "98765"
            // trims to 5 and lands here; a run of spaces also lands here, since it is not empty
            // but trims to 0.
            mobileEdit.requestFocus();
            showAlertDialog(
                    getResources().getString(R.string.header_error),
                    getResources().getString(R.string.error_message_please_enter_valid_mobile_number),
                    "",
                    getResources().getString(R.string.lbl_OK)
            );
        } else if (visitorContact != null && !visitorContact.isEmpty() &&
                mobileEdit.getText() != null &&
                mobileEdit.getText().toString().isEmpty()) {
            // Reached only for a completely empty entry when a contact number is required.
            mobileEdit.requestFocus();
            showAlertDialog(
                    getResources().getString(R.string.header_error),
                    getResources().getString(R.string.error_message_please_enter_mobile_number),
                    "",
                    getResources().getString(R.string.lbl_OK)
            );
        } else if (SelectedUnits.getInstance().getSelectedUnits().size() == 0) {
            showAlertDialog(
                    getResources().getString(R.string.header_error),
                    getResources().getString(R.string.error_message_please_select_whom_to_meet_from_list),
                    "",
                    getResources().getString(R.string.lbl_OK)
            );
        } else {
            // This local shadows the field; the field is read below as this.visitor.
            Visitor visitor = new Visitor();
            // User and society ids come from AppPreferences, with 0 when none is stored.
            visitor.setUserId(
                    AppPreferences.getLong(
                            VisitorAddNewActivity.this,
                            AppPreferences.PreferenceKey.USER_ID,
                            0L
                    )
            );
            visitor.setSocietyId(
                    AppPreferences.getLong(
                            VisitorAddNewActivity.this,
                            AppPreferences.PreferenceKey.SOCIETY_ID,
                            0L
                    )
            );
            visitor.setVisitorName(nameEdit.getText().toString().trim());
            visitor.setVisitorFrom(fromEdit.getText().toString().trim());
            visitor.setPurpose(purposeEdit.getText().toString().trim());
            visitor.setVehicleNo(vehicleEdit.getText().toString().trim());
            visitor.setVisitorType(VisitorType.VISITOR);
            // After a successful save the field holds the returned id, so a second submit from
            // this screen carries that id instead of 0.
            if (this.visitor != null && this.visitor.getVisitorId() != 0) {
                visitor.setVisitorId(this.visitor.getVisitorId());
            } else {
                visitor.setVisitorId(0);
            }
            visitor.setWhomToMeetArrayList(SelectedUnits.getInstance().getSelectedUnits());
            // The number is sent only when a contact came in. The trimmed entry also replaces
            // visitorContact, so the OTP screen is given the number as submitted.
            if (visitorContact != null && !visitorContact.isEmpty()) {
                visitorContact = mobileEdit.getText().toString().trim();
                visitor.setMobileNo(visitorContact);
            } else {
                visitor.setMobileNo("");
            }
            // Image and attachment are set only for non-empty cached paths; otherwise those
            // Visitor fields are left as constructed.
            if (AttachmentCache.getInstance().getVisitorImagePath() != null && AttachmentCache.getInstance().getVisitorImagePath().trim().length() > 0) {
                visitor.setImage(AttachmentCache.getInstance().getVisitorImagePath().trim());
            }
            if (AttachmentCache.getInstance().getAttachmentPath() != null && AttachmentCache.getInstance().getAttachmentPath().trim().length() > 0) {
                visitor.setVisitorAttachmentUrl(AttachmentCache.getInstance().getAttachmentPath().trim());
            }
            // Starts the save; the spinner appears in onPreExecute and the outcome is handled in
            // onVisitorSaved.
            new SaveVisitorTask(visitor).execute();
        }
    }

    //endregion

    //region ****** Public member methods and Overrides ******

    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a throwaway View stands in so that getWindowToken can still be
        // called.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Acts only while waitingForCursor is set and clears it first. It reads the DATA column of the
     * first row as the file path, or falls back to the path of cameraImageUri when the cursor is
     * null. A missing column or empty cursor throws, and that is logged and swallowed.
     */
    public void handleLoadedCursor(Loader<Cursor> cursorLoader, Cursor managedCursor) {
        try {
            if (waitingForCursor) {
                waitingForCursor = false;
                String filePath;
                if (managedCursor != null) {
                    int column_index_data = managedCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    managedCursor.moveToFirst();
                    filePath = managedCursor.getString(column_index_data);
                } else {
                    filePath = cameraImageUri.getPath();
                }
                if (filePath != null && !filePath.isEmpty()) {
                    handleImagePath(filePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single handler for every MessageDialog button. txtYes closes the dialog, clears a pending
     * discard request so editing continues, and after a save moves on to the next screen. txtNo,
     * while a discard prompt is open, clears the shared caches and closes this screen.
     */
    public void createDialogListener() {
        dialogListener = new MessageDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(View view) {
                // Same 500 ms debounce as onClick, sharing its clock, so a double tap on OK cannot
                // start the next screen twice.
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                switch (view.getId()) {
                    case R.id.txtYes: {
                        alertDialog.dismiss();
                        if (_discardRequested) {
                            _discardRequested = false;
                        }
                        if (_visitorSaved) {
                            _visitorSaved = false;
                            // With no contact number the visitor goes straight to check-in/out;
                            // otherwise the OTP screen gets the number, the visitor and screen
                            // code 105.
                            if (visitorContact.length() == 0) {
                                Intent checkInCheckOutIntent = new Intent(VisitorAddNewActivity.this, VisitorCheckInCheckOutActivity.class);
                                checkInCheckOutIntent.putExtra("visitorIntentObject", visitor);
                                startActivity(checkInCheckOutIntent);
                            } else {
                                Intent intent = new Intent(VisitorAddNewActivity.this, VisitorOTPVerification.class);
                                intent.putExtra("visitorContact", visitorContact);
                                intent.putExtra("visitorIntentObject", visitor);
                                intent.putExtra("screenCode", 105);
                                startActivity(intent);
                            }
                        }
                    }
                    break;
                    case R.id.txtNo: {
                        alertDialog.dismiss();
                        if (_discardRequested) {
                            _discardRequested = false;
                            // The singletons are cleared before finishing so the next opening of
                            // this form starts empty.
                            SelectedUnits.getInstance().clear();
                            AttachmentCache.getInstance().clear();
                            finish();
                        }

                    }
                    break;
                }
            }
        };
    }

    /**
     * Asks for storage and camera together. checkSelfPermission returns 0 for granted and -1 for
     * denied, so the sum is 0 only when both are granted; e.g. storage granted with camera denied
     * sums to -1 and takes the request path. If a rationale is due for either, a lasting snackbar
     * explains and asks only when tapped; otherwise it asks at once. With both granted the capture
     * starts directly.
     */
    public void requestCameraPermission() {
        // Code 111 routes the answer to the visitor-photo branch of onRequestPermissionsResult.
        int CAMERA_AND_WRITE_STORAGE_PERMISSION_CODE = 111;
        if (ContextCompat.checkSelfPermission(VisitorAddNewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(VisitorAddNewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(VisitorAddNewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(VisitorAddNewActivity.this, Manifest.permission.CAMERA)) {
                Snackbar.make(mainLayout,
                        getResources().getString(R.string.grant_permission),
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(getResources().getString(R.string.enable), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                            Manifest.permission.CAMERA},
                                                    CAMERA_AND_WRITE_STORAGE_PERMISSION_CODE);
                                        }
                                    }
                                }
                        ).show();
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        CAMERA_AND_WRITE_STORAGE_PERMISSION_CODE);
            }
        } else {
            launchCameraIntent();
        }
    }

    /**
     * Debounced like onClick. It hides the keyboard, then opens the unit list with request code
     * 11; the selection comes back through SelectedUnits in onActivityResult.
     */
    public void clickToOpenList(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        hideKeyboard(VisitorAddNewActivity.this);
        clearAllFocus();
        Intent whomToMeetIntent = new Intent(VisitorAddNewActivity.this, WhomToMeetListActivity.class);
        startActivityForResult(whomToMeetIntent, 11);
    }

    /**
     * Same flow as requestCameraPermission for the attachment: code 222 in
     * onRequestPermissionsResult, and launchAttachCameraIntent once both are granted.
     */
    public void requestAttachPermission() {
        int CAMERA_AND_WRITE_STORAGE_PERMISSION_CODE = 222;
        if (ContextCompat.checkSelfPermission(VisitorAddNewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(VisitorAddNewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(VisitorAddNewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(VisitorAddNewActivity.this, Manifest.permission.CAMERA)) {
                Snackbar.make(mainLayout,
                        getResources().getString(R.string.grant_permission),
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(getResources().getString(R.string.enable), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                            Manifest.permission.CAMERA},
                                                    CAMERA_AND_WRITE_STORAGE_PERMISSION_CODE);
                                        }
                                    }
                                }
                        ).show();
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        CAMERA_AND_WRITE_STORAGE_PERMISSION_CODE);
            }
        } else {
            launchAttachCameraIntent();
        }
    }

    /**
     * Handles the three results in separate try blocks, so an exception in one is logged without
     * skipping the rest. The last block's else branch runs for every result that is not a
     * successful code 11, camera results included, so the unit grid is redrawn after each of them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hideKeyboard(VisitorAddNewActivity.this);
        try {
            // A successful capture with a known row shows the photo at the path getPathFromUri
            // resolves; a null path leaves the form unchanged.
            if (requestCode == 1 && resultCode == RESULT_OK && cameraImageUri != null) {
                String camImage = getPathFromUri(cameraImageUri.toString());
                if (camImage != null) {
                    setVisitorImage(camImage, false);
                }
            } else if (requestCode == 1 && cameraImageUri != null) {
                // A cancelled capture leaves no photo: its empty MediaStore row goes too.
                getContentResolver().delete(cameraImageUri, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (requestCode == 10 && resultCode == RESULT_OK && attachImageUri != null) {
                String attachImage = getPathFromUri(attachImageUri.toString());
                if (attachImage != null) {
                    setAttachImage(attachImage, false);
                }
            } else if (requestCode == 10 && attachImageUri != null) {
                // Same cleanup for a cancelled attachment capture.
                getContentResolver().delete(attachImageUri, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The list screen edits the pending list. A successful return with a non-empty pending
            // list replaces the selection; e.g. selected {A} with pending {B, C} becomes selected
            // {B, C}. A successful return with an empty pending list keeps the selection and
            // refills pending from it.
            if (requestCode == 11 && resultCode == RESULT_OK) {
                if (SelectedUnits.getInstance().getPendingUnits().size() > 0) {
                    if (SelectedUnits.getInstance().getSelectedUnits() != null) {
                        SelectedUnits.getInstance().getSelectedUnits().clear();
                    }
                    SelectedUnits.getInstance().getSelectedUnits().addAll(SelectedUnits.getInstance().getPendingUnits());
                    showWhomToMeetList(SelectedUnits.getInstance().getSelectedUnits());
                } else {
                    showWhomToMeetList(SelectedUnits.getInstance().getSelectedUnits());
                    if (SelectedUnits.getInstance().getPendingUnits() != null) {
                        SelectedUnits.getInstance().getPendingUnits().clear();
                    }
                    SelectedUnits.getInstance().getPendingUnits().addAll(SelectedUnits.getInstance().getSelectedUnits());
                }
            } else {
                // On cancel or any other request, pending is reset to the current selection so the
                // next list visit starts from it. Example: selected {A}, pending edited to {A, B},
                // then cancelled: pending goes back to {A}.
                if (SelectedUnits.getInstance().getPendingUnits() != null) {
                    SelectedUnits.getInstance().getPendingUnits().clear();
                }
                SelectedUnits.getInstance().getPendingUnits().addAll(SelectedUnits.getInstance().getSelectedUnits());
                showWhomToMeetList(SelectedUnits.getInstance().getSelectedUnits());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as the back arrow. With unsaved data it asks first and sets _discardRequested so
     * the listener's txtNo branch discards; with nothing entered it clears the shared caches and
     * closes at once.
     */
    @Override
    public void onBackPressed() {
        if (hasUnsavedData()) {
            _discardRequested = true;
            showAlertDialogWithButtons(
                    getResources().getString(R.string.header_discard_title),
                    getResources().getString(R.string.error_are_you_sure_you_want_to_discard),
                    "",
                    getResources().getString(R.string.lbl_discard),
                    getResources().getString(R.string.lbl_keep_editing)
            );
        } else {
            SelectedUnits.getInstance().clear();
            AttachmentCache.getInstance().clear();
            visitor = null;
            VisitorAddNewActivity.this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Example: an accepted tap at 1000 ms blocks a second tap at 1300 ms, since 300 is under
        // 500, while one at 1600 ms goes through.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.imgBackArrowBtn: {
                if (hasUnsavedData()) {
                    _discardRequested = true;
                    showAlertDialogWithButtons(
                            getResources().getString(R.string.header_discard_title),
                            getResources().getString(R.string.error_are_you_sure_you_want_to_discard),
                            "",
                            getResources().getString(R.string.lbl_discard),
                            getResources().getString(R.string.lbl_keep_editing)
                    );
                } else {
                    SelectedUnits.getInstance().clear();
                    AttachmentCache.getInstance().clear();
                    visitor = null;
                    VisitorAddNewActivity.this.finish();
                }
            }
            break;
            case R.id.relLayoutSubmit: {
                hideKeyboard(VisitorAddNewActivity.this);
                // The network is checked before validation, so an offline submit shows only the
                // snackbar and no field errors.
                if (NetworkUtils.isNetworkAvailable(VisitorAddNewActivity.this)) {
                    validateAndSubmit();
                } else {
                    showNoInternetSnackbar();
                }
            }
            break;
            case R.id.btnDeleteVisitorImage: {
                setVisitorImage("", true);
                AttachmentCache.getInstance().setVisitorImagePath("");
            }
            break;
            case R.id.btnCameraVisitorImage: {
                // Runtime permissions exist only from Marshmallow on; earlier versions grant them
                // at install, so the capture starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestCameraPermission();
                } else {
                    launchCameraIntent();
                }
            }
            break;
            case R.id.linLayoutAttachImage: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestAttachPermission();
                } else {
                    launchAttachCameraIntent();
                }
            }
            break;
            case R.id.txtAttachDelete: {
                setAttachImage("", true);
                AttachmentCache.getInstance().setAttachmentPath("");
            }
            break;
        }
    }

    /**
     * Order matters: the content view and action bar come first, the dialog listener before any
     * dialog can open, and views before contact setup and listeners. Saved camera rows are
     * restored before any pending capture result arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_visitor_layout);
        instance = VisitorAddNewActivity.this;
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
            attachImageUri = savedInstanceState.getParcelable("attachImageUri");
        }
        initActionBar();
        createDialogListener();
        initViews();
        initVisitorContact();
        initVisitor();
        setClickListeners();
        // A finger lifted on the grid counts as a tap that opens the unit list. Returning false
        // for every other action leaves those events to the grid itself.
        whomToMeetGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clickToOpenList(v);
                } else {
                    result = false;
                }
                return result;
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {MediaStore.Images.Media.DATA};
        return new CursorLoader(this, cameraImageUri, projection, null, null, null);
    }

    @Override
    protected void onDestroy() {
        // The spinner's window goes with the screen; a request still running finds it dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        // The shared singletons are cleared here too, so no selection or image path outlives this
        // screen.
        SelectedUnits.getInstance().clear();
        AttachmentCache.getInstance().clear();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this screen; onCreate takes the rows back for its result.
        outState.putParcelable("cameraImageUri", cameraImageUri);
        outState.putParcelable("attachImageUri", attachImageUri);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadedCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        loader.reset();
    }

    /**
     * grantResults follows the order of the request array: [0] storage, [1] camera. Empty results
     * do nothing. Both granted starts the capture. If neither permission still wants a rationale
     * after a denial, further prompts will not appear, so the snackbar offers the app's settings
     * page instead. Otherwise, while one is still missing, a snackbar offers to ask again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 111: {
                if (grantResults.length > 0) {
                    boolean storageGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (storageGranted && cameraGranted) {
                        launchCameraIntent();
                    } else if (!(ActivityCompat.shouldShowRequestPermissionRationale(
                            VisitorAddNewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(
                            VisitorAddNewActivity.this, Manifest.permission.CAMERA))) {
                        Snackbar.make(
                                findViewById(android.R.id.content),
                                getResources().getString(R.string.grant_permission_feature),
                                Snackbar.LENGTH_INDEFINITE)
                                .setAction(
                                        getResources().getString(R.string.enable),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Opens this app's page in system Settings, built
                                                // from a "package:" URI of its own package name,
                                                // where the permissions can be turned on by hand.
                                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                        Uri.fromParts("package", getPackageName(), null));
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                            }
                                        }
                                ).show();
                    } else if (ContextCompat.checkSelfPermission(VisitorAddNewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                            ContextCompat.checkSelfPermission(VisitorAddNewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // A rationale is due for at least one permission and one is still missing,
                        // so the snackbar asks again with the same code 111 when tapped.
                        Snackbar.make(mainLayout,
                                getResources().getString(R.string.grant_permission),
                                Snackbar.LENGTH_INDEFINITE)
                                .setAction(getResources().getString(R.string.enable), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                    Manifest.permission.CAMERA},
                                                            111);
                                                }
                                            }
                                        }
                                ).show();
                    } else if (ContextCompat.checkSelfPermission(VisitorAddNewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                            ContextCompat.checkSelfPermission(VisitorAddNewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                            android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA},
                                111);
                    }
                }
            }
            break;
            // Mirrors the 111 branch for the attachment: it starts launchAttachCameraIntent when
            // both are granted and re-asks with code 222.
            case 222: {
                if (grantResults.length > 0) {
                    boolean storageGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (storageGranted && cameraGranted) {
                        launchAttachCameraIntent();
                    } else if (!(ActivityCompat.shouldShowRequestPermissionRationale(
                            VisitorAddNewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(
                            VisitorAddNewActivity.this, Manifest.permission.CAMERA))) {
                        Snackbar.make(
                                findViewById(android.R.id.content),
                                getResources().getString(R.string.grant_permission_feature),
                                Snackbar.LENGTH_INDEFINITE)
                                .setAction(
                                        getResources().getString(R.string.enable),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                        Uri.fromParts("package", getPackageName(), null));
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                            }
                                        }
                                ).show();
                    } else if (ContextCompat.checkSelfPermission(VisitorAddNewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                            ContextCompat.checkSelfPermission(VisitorAddNewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        Snackbar.make(mainLayout,
                                getResources().getString(R.string.grant_permission),
                                Snackbar.LENGTH_INDEFINITE)
                                .setAction(getResources().getString(R.string.enable), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                    Manifest.permission.CAMERA},
                                                            222);
                                                }
                                            }
                                        }
                                ).show();
                    } else if (ContextCompat.checkSelfPermission(VisitorAddNewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                            ContextCompat.checkSelfPermission(VisitorAddNewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                            android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA},
                                222);
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        // Adds nothing to the base class's resume step.
        super.onResume();
    }

    //endregion
}
