/*
 * Shows one visitor's details on a guard screen, lets the guard edit them, and submits them to the
 * server before moving on to OTP verification or to check-in and check-out. The visitor and a
 * screen code arrive as intent extras; onCreate then binds the views, applies a screen mode and
 * fills the form. Photo and attachment paths live in the AttachmentCache singleton and chosen
 * units in SelectedUnits, and collectFormData copies both back into the visitor before
 * VisitorSubmitTask sends a clone of it. Camera captures are written to MediaStore rows whose URIs
 * survive recreation through saved state. When a preference flag is set, onResume runs
 * VisitorSearchTask and refills the form from the server's answer.
 */
package com.mm.societyguard.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.mm.societyguard.R;
import com.mm.societyguard.adapters.WhomToMeetAdapter;
import com.mm.societyguard.data.AttachmentCache;
import com.mm.societyguard.data.SelectedUnits;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.utilities.DateUtils;
import com.mm.societyguard.utilities.ImageUrlProvider;
import com.mm.societyguard.utilities.MessageDialog;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.societyguard.utilities.ScreenSize;
import com.mm.web_services.services.UniqueIDQrCodeMobileNumberService;
import com.mm.web_services.services.VisitorService;

import gk.csinterface.snb.SearchType;
import gk.csinterface.snb.Unit;
import gk.csinterface.snb.Visitor;

import java.util.ArrayList;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Handles its own view clicks through onClick. A 500 ms debounce on lastClickTime is shared by
 * onClick, clickToOpenList and the dialog button listener, so one quick tap cannot trigger two
 * screens or two submits.
 */
public class VisitorDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult. onActivityResult uses them to tell apart the
     * attachment camera (1), the visitor-photo camera (10) and the whom-to-meet list (11).
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int CAMERA_VERIFIED_REQUEST_CODE = 10;
    private static final int WHOM_TO_MEET_REQUEST_CODE = 11;
    /**
     * Permission request codes. onRequestPermissionsResult routes 121 to openCamera for the
     * attachment and 131 to openVerifiedCamera for the visitor photo once both permissions are
     * granted.
     */
    private static final int PHOTO_PERMISSION = 121;
    private static final int VISITOR_VERIFIED_PHOTO_PERMISSION = 131;
    /**
     * Values of the "screenCode" extra. 101 and 102 both apply new-visitor mode in applyScreenMode
     * and 103 applies entry mode. collectFormData branches on all three, and the code is passed on
     * unchanged to the next screen after a submit. Any other value, including 0 when the extra is
     * missing, applies no mode, and collectFormData then leaves the visitor untouched.
     */
    private static final int EXPECTED_VISITOR_SCREEN_CODE = 101;
    private static final int NEW_VISITOR_SCREEN_CODE = 102;
    private static final int ENTRY_SCREEN_CODE = 103;

    /**
     * This is set in onCreate and reset to null in onDestroy when it still names that screen, so it
     * points at the live screen, if any.
     */
    public static VisitorDetailActivity instance = null;
    /**
     * Elapsed-realtime milliseconds of the last accepted tap. A tap is dropped while less than 500
     * ms have passed: if one is accepted at 10000, a tap at 10400 is ignored and a tap at 10500 is
     * accepted.
     */
    private long lastClickTime = 0;
    /**
     * The spinner shown by both tasks in onPreExecute and dismissed when their results arrive.
     * Each showProgressDialog call replaces it with a new dialog.
     */
    private ProgressDialog progressDialog = null;

    private RelativeLayout mainLayout;

    /**
     * The record being edited. It is read from the intent and replaced by copyVisitor after a
     * successful submit or search. Both back paths set it to null.
     */
    private Visitor visitor = null;
    /**
     * Written by updateVerificationStatus to match the status label shown on screen.
     */
    private boolean visitorVerified = false;

    /**
     * MediaStore row that the attachment capture writes into. openCamera sets it, onActivityResult
     * reads it under CAMERA_REQUEST_CODE, and it is kept in the saved-state bundle.
     */
    private Uri cameraImageUri = null;
    /**
     * The same kind of row, used for the visitor photo taken under CAMERA_VERIFIED_REQUEST_CODE.
     */
    private Uri cameraImageUriVerified = null;

    private View actionBarView;
    private RelativeLayout backArrowLayout;
    private RelativeLayout addLayout;
    private TextView titleText;
    private TextView titleAddText;
    private MessageDialog dialog;
    private MessageDialog.ButtonClickListener dialogListener;

    /**
     * Set from the intent extra and used to pick both the screen mode and the collectFormData
     * branch. Defaults to 0 when no extra is given.
     */
    private int screenCode = 0;

    /**
     * Screen width in pixels. Both image loaders use it for both sides of the Fresco resize, so a
     * preview is decoded at no more than a square of the screen's width.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private ImageUrlProvider imageUrlBuilder;

    private TextInputLayout mobileInputLayout;
    private TextInputLayout purposeInputLayout;
    private TextInputLayout vehicleInputLayout;
    private TextInputLayout expectedDateInputLayout;
    private TextInputLayout fromInputLayout;

    private EditText nameInput;
    private EditText mobileInput;
    private EditText vehicleNumberInput;
    private EditText purposeInput;
    private EditText expectedDateInput;
    private EditText fromInput;

    private RelativeLayout submitLayout;
    private TextView deleteImageButton;
    private RecyclerView whomToMeetRecycler;
    private TextView whomToMeetLabel;
    private TextView whomToMeetText;
    private RelativeLayout whomToMeetLayout;

    private LinearLayout attachmentHeaderLayout;
    private LinearLayout attachmentValueLayout;
    private SimpleDraweeView attachmentImageView;

    private SimpleDraweeView visitorImageView;
    private TextView verificationStatusText;
    private LinearLayout notVerifiedHeader;
    private RelativeLayout cameraLayout;
    private RelativeLayout deleteImageLayout;

    /**
     * Replaces the field with a new Visitor built from every value of aVisitor, rather than
     * keeping the object the server task returned. Both task results go through here before the
     * record is marked as updated.
     */
    private void copyVisitor(Visitor aVisitor) {
        if(visitor != null) {
            visitor = null;
        }

        visitor = new Visitor(aVisitor.getId(),aVisitor.getVisitorId(),aVisitor.getSocietyId(),
                aVisitor.getUserId(),aVisitor.getUnitId(),aVisitor.getVisitorName(),
                aVisitor.getUnitName(),aVisitor.getMobileNo(),aVisitor.getAddress(),
                aVisitor.getVehicleNo(),aVisitor.getToName(),aVisitor.getPurpose(),
                aVisitor.getExpectedTime(),aVisitor.getExpectedDate(),aVisitor.getModBy(),
                aVisitor.getImage(),aVisitor.getImgOrientation(),aVisitor.isDeleteImage(),
                aVisitor.getIsInOut(),aVisitor.getInOrOutTime(),aVisitor.getInTime(),
                aVisitor.getOutTime(),aVisitor.getViewType(),aVisitor.getImageUrl(),
                aVisitor.getInDate(),aVisitor.getOutDate(),aVisitor.getAttachType(),
                aVisitor.isSendNotification(),aVisitor.getVisitorType(),aVisitor.getVisitorStatus(),
                aVisitor.getResult(),aVisitor.getQrCode(),aVisitor.getUniqueCode(),
                aVisitor.getSearchType(),aVisitor.getSearchString(),aVisitor.isVisitorVerified(),
                aVisitor.getVisitorFrom(),aVisitor.getVisitorAttachmentUrl(),aVisitor.getAttachmentUrl(),
                aVisitor.getVisitorComment(),aVisitor.getWhomToMeetArrayList(),
                aVisitor.getServantStatusEnum(),aVisitor.isVisitorObjectUpdated(),aVisitor.getEmailAddress());
    }

    private void showErrorDialog(String aTitle, String aMessage, String aMessage2, String aButtonTitle){
        // A screen destroyed while a request ran (rotated or closed) has no window for a dialog.
        if (isDestroyed()) {
            return;
        }
        // The dialog takes dialogListener when it is built, so initDialogListener must have run
        // first. It cannot be closed by an outside touch or by back, which leaves its button as
        // the only way to close it.
        dialog = new MessageDialog(VisitorDetailActivity.this,dialogListener,aTitle,aMessage,aMessage2,"",aButtonTitle,false,true);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void setAttachmentImage(String imgPath, boolean aClearImage){
        hideKeyboard(this);

        clearFocusAll();

        if(aClearImage) {
            attachmentValueLayout.setVisibility(View.GONE);
            attachmentHeaderLayout.setVisibility(View.VISIBLE);
            attachmentHeaderLayout.setOnClickListener(this);
            attachmentImageView.setImageURI("");
            AttachmentCache.getInstance().setAttachmentPath("");
            attachmentImageView.setVisibility(View.GONE);
            deleteImageButton.setVisibility(View.GONE);
        } else {
            attachmentValueLayout.setVisibility(View.VISIBLE);
            attachmentHeaderLayout.setVisibility(View.GONE);
            attachmentHeaderLayout.setOnClickListener(null);
            deleteImageButton.setVisibility(View.VISIBLE);
            attachmentImageView.setVisibility(View.VISIBLE);

            AttachmentCache.getInstance().setAttachmentPath(imgPath.replace("file://",""));

            // Auto-rotate applies the photo's EXIF orientation, so a camera shot taken sideways is
            // shown upright. The resize keeps decoding memory bounded for full-size camera files.
            com.facebook.imagepipeline.request.ImageRequest cachedImage = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" +imgPath))
                    .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(screenWidth, screenWidth))
                    .setAutoRotateEnabled(true)
                    .build();

            // Passing the old controller lets Fresco reuse the view's existing controller instead
            // of building a second one for the same view.
            com.facebook.drawee.backends.pipeline.PipelineDraweeController
                    draweeController = (com.facebook.drawee.backends.pipeline.PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                            .setOldController(attachmentImageView.getController())
                            .setImageRequest(cachedImage)
                            .build();

            attachmentImageView.setController(draweeController);
        }
    }

    /**
     * A non-empty list shows the label and the grid, with a fresh adapter over exactly that list.
     * A null or empty list hides both and shows the placeholder text with its hint.
     */
    private void showWhomToMeet(ArrayList<Unit> aUnits) {
        if(aUnits != null && aUnits.size() > 0) {
            whomToMeetLabel.setVisibility(View.VISIBLE);
            whomToMeetText.setVisibility(View.GONE);
            whomToMeetRecycler.setVisibility(View.VISIBLE);
            whomToMeetRecycler.setAdapter(new WhomToMeetAdapter(VisitorDetailActivity.this, aUnits));
        } else {
            whomToMeetRecycler.setVisibility(View.GONE);
            whomToMeetLabel.setVisibility(View.GONE);
            whomToMeetText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a non-cancelable spinner, so the guard cannot back out while a request runs. Both
     * tasks pass false, so they show the loading message without a title.
     */
    private void showProgressDialog(boolean load_in_background) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        if (load_in_background) {
            progressDialog.setTitle(getResources().getString(R.string.progress_title_please_wait));
        }

        progressDialog.setMessage(getResources().getString(R.string.progress_message_loading));
        progressDialog.show();
    }

    private void setVisitorImage(String imgPath, boolean aClearImage){
        hideKeyboard(this);

        clearFocusAll();

        if(aClearImage) {
            deleteImageLayout.setVisibility(View.GONE);
            cameraLayout.setVisibility(View.VISIBLE);
            visitorImageView.setImageURI("");
            AttachmentCache.getInstance().setVisitorImagePath("");
        } else {
            deleteImageLayout.setVisibility(View.VISIBLE);
            cameraLayout.setVisibility(View.GONE);

            AttachmentCache.getInstance().setVisitorImagePath(imgPath.replace("file://",""));

            com.facebook.imagepipeline.request.ImageRequest cachedImage = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" +imgPath))
                    .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(screenWidth, screenWidth))
                    .setAutoRotateEnabled(true)
                    .build();

            com.facebook.drawee.backends.pipeline.PipelineDraweeController
                    draweeController = (com.facebook.drawee.backends.pipeline.PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setOldController(visitorImageView.getController())
                    .setImageRequest(cachedImage)
                    .build();

            visitorImageView.setController(draweeController);
        }

    }

    /**
     * Sets the label text, the colour and visitorVerified from aVerified. The header is made
     * visible in both cases, so the label always shows one of the two states.
     */
    private void updateVerificationStatus(boolean aVerified) {
        if(aVerified) {
            visitorVerified = true;
            verificationStatusText.setText(getResources().getString(R.string.lbl_verified));
            verificationStatusText.setTextColor(getResources().getColor(R.color.color_approved));
            notVerifiedHeader.setVisibility(View.VISIBLE);
        } else {
            visitorVerified = false;
            verificationStatusText.setText(getResources().getString(R.string.lbl_not_verified));
            verificationStatusText.setTextColor(getResources().getColor(R.color.color_rejected));
            notVerifiedHeader.setVisibility(View.VISIBLE);
        }
    }

    //region ******** SETUP

    private void setupActionBar() {
        // The two flags occupy separate bits, so adding them gives the same value as OR. The
        // window resizes when the keyboard opens, and the keyboard stays hidden when the screen
        // first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE +
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        actionBarView = getLayoutInflater().inflate(R.layout.action_bar_layout, null);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setElevation(0);

        // The cast relies on the support action bar placing the custom view directly in a Toolbar.
        // Zeroing the insets lets the custom view span the full width of the bar.
        Toolbar parent = (Toolbar) actionBarView.getParent();
        parent.setContentInsetsAbsolute(0,0);

        backArrowLayout = (RelativeLayout)actionBarView.findViewById(R.id.imgBackArrowBtn);
        backArrowLayout.setOnClickListener(this);

        titleText = (TextView)actionBarView.findViewById(R.id.txtTitleHeader);
        titleText.setText("Visitor Detail");

        addLayout = (RelativeLayout)actionBarView.findViewById(R.id.relLayoutAdd);
        addLayout.setVisibility(View.GONE);

        titleAddText = (TextView)actionBarView.findViewById(R.id.txtTitleAdd);

    }

    /**
     * Reads the visitor from "visitorIntentObject" and the mode from "screenCode", where a missing
     * int gives 0. With no extras, both keep their defaults of null and 0, and fillVisitorDetails
     * then hides the form and shows the failure dialog.
     */
    private void readIntentExtras() {
        if(getIntent() != null && getIntent().getExtras() != null) {
            visitor = (Visitor)getIntent().getExtras().get("visitorIntentObject");
            screenCode = getIntent().getExtras().getInt("screenCode");
        }
    }

    private void bindViews() {
        // Cached once, because the image loaders read screenWidth on every photo they set.
        screenWidth = ScreenSize.getInstance().getScreenWidth(this);
        screenHeight = ScreenSize.getInstance().getScreenHeight(this);

        mainLayout = (RelativeLayout)findViewById(R.id.relLayoutExpectedVisitorDetailMain);

        nameInput = (EditText)findViewById(R.id.edtName);
        mobileInput = (EditText)findViewById(R.id.edtMobileNumber);
        vehicleNumberInput = (EditText)findViewById(R.id.edtVehicleNumber);
        purposeInput = (EditText)findViewById(R.id.edtPurpose);
        expectedDateInput = (EditText)findViewById(R.id.edtExpectedDate);
        fromInput = (EditText)findViewById(R.id.edtFrom);

        mobileInputLayout = (TextInputLayout)findViewById(R.id.inputMobile);
        purposeInputLayout = (TextInputLayout)findViewById(R.id.inputPurpose);
        vehicleInputLayout = (TextInputLayout)findViewById(R.id.inputVehicle);
        expectedDateInputLayout = (TextInputLayout)findViewById(R.id.inputExpectedDateTime);
        fromInputLayout = (TextInputLayout)findViewById(R.id.inputFrom);

        whomToMeetLabel = (TextView)findViewById(R.id.inputWhomToMeet);
        whomToMeetText = (TextView)findViewById(R.id.edtWhomToMeet);
        whomToMeetLayout = (RelativeLayout)findViewById(R.id.relLayoutWhomToMeet);
        whomToMeetRecycler = (RecyclerView)findViewById(R.id.gridViewDetail);
        // A three-column grid, so selected units are laid out three to a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(VisitorDetailActivity.this,3);
        whomToMeetRecycler.setLayoutManager(gridLayoutManager);

        submitLayout = (RelativeLayout)findViewById(R.id.btnDetailSubmitVisitor);

        attachmentValueLayout = (LinearLayout)findViewById(R.id.linLayoutAttachImageValue);
        attachmentImageView = (SimpleDraweeView)findViewById(R.id.attachmentImageDetail);
        deleteImageButton = (TextView)findViewById(R.id.btnAttachmentImageDelete);
        attachmentHeaderLayout = (LinearLayout)findViewById(R.id.attachmentHeaderDetail);

        notVerifiedHeader = (LinearLayout)findViewById(R.id.linLayoutHeaderNotVerified);
        cameraLayout = (RelativeLayout)findViewById(R.id.btnCameraVisitorImageNotVerified);
        deleteImageLayout = (RelativeLayout)findViewById(R.id.btnDeleteVisitorImageNotVerified);
        verificationStatusText = (TextView)findViewById(R.id.visitorVerificationStatusNotVerified);
        visitorImageView = (SimpleDraweeView)findViewById(R.id.visitorImageViewNotVerified);

    }

    /**
     * Every listener here is the activity itself, so each tap lands in onClick and passes the
     * shared debounce. The grid also gets a touch listener in onCreate, which opens the list on
     * finger-up.
     */
    private void setClickListeners() {
        whomToMeetLayout.setOnClickListener(this);
        whomToMeetRecycler.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        deleteImageButton.setOnClickListener(this);
        attachmentHeaderLayout.setOnClickListener(this);

        cameraLayout.setOnClickListener(this);
        deleteImageLayout.setOnClickListener(this);

    }

    private void initUtilities() {
        imageUrlBuilder = new ImageUrlProvider(VisitorDetailActivity.this);
    }

    /**
     * Codes 101 and 102 share new-visitor mode and 103 gets entry mode. Any other code changes no
     * field state.
     */
    private void applyScreenMode(){
        switch (screenCode) {
            case EXPECTED_VISITOR_SCREEN_CODE:
                applyNewVisitorMode();
                break;
            case NEW_VISITOR_SCREEN_CODE:
                applyNewVisitorMode();
                break;
            case ENTRY_SCREEN_CODE:
                applyEntryMode();
                break;
        }
    }

    /**
     * Copies the visitor into every section of the form and seeds both singletons from it.
     * onCreate runs it after the mode is applied, and it runs again after a successful search. A
     * null visitor hides the whole form and shows the request-failed dialog instead.
     */
    private void fillVisitorDetails() {
        if(visitor != null) {
            mainLayout.setVisibility(View.VISIBLE);

            if(visitor.getImage() != null && !visitor.getImage().isEmpty()) {
                String visitorImageUri = visitor.getImage();
                boolean isAvailableOnFresco = false;
                // Builds the server URL for a 200x200 image and asks Fresco whether it is already
                // in the disk cache. That check returns a data source that finishes asynchronously
                // and is read at once, so it counts as cached only if it has already finished with
                // true. Otherwise the server URL is loaded directly.
                Uri imageUri = Uri.parse(imageUrlBuilder.getImageUrl(visitorImageUri, 200, 200));
                com.facebook.datasource.DataSource<Boolean> isInCache = Fresco.getImagePipeline().isInDiskCache(imageUri);

                if (isInCache != null && isInCache.isFinished() && isInCache.getResult()) {
                    isAvailableOnFresco = true;
                }

                if (isAvailableOnFresco) {
                    Uri localImageUri = getImageUri(visitorImageUri, 200, 200, false);
                    visitorImageView.setImageURI(localImageUri);
                } else {
                    visitorImageView.setImageURI(Uri.parse(imageUrlBuilder.getImageUrl(visitorImageUri, 200, 200)));
                }

                cameraLayout.setVisibility(View.GONE);
                deleteImageLayout.setVisibility(View.VISIBLE);

                // Stores the server's image value, not a local file path. collectFormData compares
                // the cache with visitor.getImage(): if they are equal, no new photo is sent, and
                // if the cache is empty, a delete is requested.
                AttachmentCache.getInstance().setVisitorImagePath(visitorImageUri);
            }
            else {
                cameraLayout.setVisibility(View.VISIBLE);
                deleteImageLayout.setVisibility(View.GONE);
                visitorImageView.setVisibility(View.VISIBLE);
                AttachmentCache.getInstance().setVisitorImagePath("");
            }

            if(visitor.getVisitorName() != null && !visitor.getVisitorName().isEmpty()) {
                nameInput.setText(visitor.getVisitorName().trim());
            } else {
                nameInput.setText("");
                nameInput.setVisibility(View.VISIBLE);
            }

            if(visitor.getMobileNo() != null && !visitor.getMobileNo().isEmpty()) {
                // Once a visitor is verified, their stored mobile number is locked. An unverified
                // or missing number stays editable.
                if(visitor.isVisitorVerified()) {
                    mobileInput.setEnabled(false);
                } else {
                    mobileInput.setEnabled(true);
                }

                mobileInput.setText(visitor.getMobileNo().trim());
            } else {
                mobileInput.setEnabled(true);
                mobileInput.setText("");
            }

            if(visitor.getVehicleNo() != null && !visitor.getVehicleNo().isEmpty()) {
                vehicleNumberInput.setText(visitor.getVehicleNo().trim());
                vehicleNumberInput.setEnabled(true);
            } else {
                vehicleNumberInput.setText("");
                vehicleInputLayout.setVisibility(View.VISIBLE);
            }

            if(visitor.getVisitorFrom() != null && !visitor.getVisitorFrom().isEmpty()) {
                fromInput.setText(visitor.getVisitorFrom().trim());
            } else {
                fromInput.setText("");
                fromInputLayout.setVisibility(View.VISIBLE);
            }

            if(visitor.getPurpose() != null && !visitor.getPurpose().isEmpty()) {
                purposeInput.setText(visitor.getPurpose().trim());
                purposeInput.setEnabled(true);
            } else {
                purposeInput.setText("");
                purposeInputLayout.setVisibility(View.VISIBLE);
            }

            // The expected date row is shown only for a visitor who is neither in nor out and who
            // has both a date and a time. It is formatted as the display date, two spaces and a
            // 12-hour time. If either conversion comes back empty, the field keeps whatever text
            // it had, but it is still disabled.
            if (visitor.getIsInOut() == Visitor.InOut.NONE) {
                if (visitor.getExpectedDate() != null && !visitor.getExpectedDate().isEmpty() &&
                        visitor.getExpectedTime() != null && !visitor.getExpectedTime().isEmpty()) {

                    String expected_date = DateUtils.convertDateToDisplay(visitor.getExpectedDate().trim());
                    String expected_time = DateUtils.toTwelveHourTime(visitor.getExpectedTime().trim());

                    if (expected_date != null && !expected_date.isEmpty() &&
                            expected_time != null && !expected_time.isEmpty()) {
                        expectedDateInput.setText(expected_date + "  " + expected_time);
                    }

                    expectedDateInput.setEnabled(false);
                } else {
                    expectedDateInputLayout.setVisibility(View.GONE);
                }

            }
            else
            {
                expectedDateInputLayout.setVisibility(View.GONE);
            }

            // Marks each stored unit as selected and makes it both the pending and the confirmed
            // selection in SelectedUnits. The list screen then opens with these units ticked, and
            // submitVisitor's check for at least one unit passes without the guard picking again.
            if(visitor != null && visitor.getWhomToMeetArrayList() != null && visitor.getWhomToMeetArrayList().size() > 0) {
                for (int i = 0; i<visitor.getWhomToMeetArrayList().size();i++) {
                    visitor.getWhomToMeetArrayList().get(i).setSelected(true);
                }

                if(SelectedUnits.getInstance().getPendingUnits() != null) {
                    SelectedUnits.getInstance().getPendingUnits().clear();
                }

                if(SelectedUnits.getInstance().getSelectedUnits() != null) {
                    SelectedUnits.getInstance().getSelectedUnits().clear();
                }

                SelectedUnits.getInstance().getPendingUnits().addAll(visitor.getWhomToMeetArrayList());
                SelectedUnits.getInstance().getSelectedUnits().addAll(visitor.getWhomToMeetArrayList());

                showWhomToMeet(visitor.getWhomToMeetArrayList());
            }

            updateVerificationStatus(visitor.isVisitorVerified());

            // Set once the record has come back from the server, after a submit or a search.
            // Vehicle and purpose become editable again, and the attachment is restored from
            // visitorAttachmentUrl or cleared when that is blank.
            if(visitor.isVisitorObjectUpdated()) {
                vehicleNumberInput.setEnabled(true);
                purposeInput.setEnabled(true);

                if(visitor.getVisitorAttachmentUrl() != null && !visitor.getVisitorAttachmentUrl().trim().isEmpty()) {
                    setAttachmentImage(visitor.getVisitorAttachmentUrl(), false);
                    AttachmentCache.getInstance().setAttachmentPath(visitor.getVisitorAttachmentUrl().trim());
                } else {
                    setAttachmentImage("", true);
                    AttachmentCache.getInstance().setAttachmentPath("");
                }
            }


        } else {
            // The form stays hidden and the error dialog's button only dismisses it, so the guard
            // has to leave with back.
            mainLayout.setVisibility(View.GONE);
            
            showErrorDialog(getResources().getString(R.string.header_user_request_failed),
                    getResources().getString(R.string.error_message_for_user_request_failed),
                    "",
                    getResources().getString(R.string.lbl_OK));
        }
    }

    /**
     * The snackbar is attached to mainLayout. Its text view is looked up by the design library's
     * id and coloured white, so the message stays readable on the dark bar.
     */
    private void showNoInternetMessage() {
        final Snackbar snack = Snackbar.make(mainLayout,
                getResources().getString(R.string.no_internet_connection),
                Snackbar.LENGTH_LONG);
        View v = snack.getView();
        TextView tv = (TextView) v.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snack.show();
    }

    //endregion

    //region ******** OTHER HELPERS

    private void collectFormData() {
        switch (screenCode){
            case EXPECTED_VISITOR_SCREEN_CODE:
                if(visitor != null) {
                    visitor.setWhomToMeetArrayList(SelectedUnits.getInstance().getSelectedUnits());
                    visitor.setPurpose(purposeInput.getText().toString().trim());
                    visitor.setVehicleNo(vehicleNumberInput.getText().toString().trim());
                    visitor.setVisitorFrom(fromInput.getText().toString().trim());
                    visitor.setMobileNo(mobileInput.getText().toString().trim());
                    // Society and user IDs come from preferences on every submit and fall back to
                    // 0 when they were never stored.
                    visitor.setSocietyId(AppPreferences.getLong(VisitorDetailActivity.this, AppPreferences.PreferenceKey.SOCIETY_ID, 0L));
                    visitor.setUserId(AppPreferences.getLong(VisitorDetailActivity.this, AppPreferences.PreferenceKey.USER_ID, 0L));

                    if(visitor.getImage() != null && AttachmentCache.getInstance().getVisitorImagePath()!= null) {
                        if (!visitor.getImage().isEmpty() && AttachmentCache.getInstance().getVisitorImagePath().isEmpty()) {
                            visitor.setDeleteImage(true);
                            visitor.setImage(AttachmentCache.getInstance().getVisitorImagePath());
                        } else {
                            if(!visitor.getImage().equals(AttachmentCache.getInstance().getVisitorImagePath())){
                                visitor.setImage(AttachmentCache.getInstance().getVisitorImagePath());
                            } else {
                                visitor.setImage("");
                            }
                            visitor.setDeleteImage(false);
                        }
                    }

                    // A null attachment path is sent as "". Otherwise the cached path, local or
                    // from the server, goes out as visitorAttachmentUrl.
                    if(AttachmentCache.getInstance().getAttachmentPath() != null) {
                        visitor.setVisitorAttachmentUrl(AttachmentCache.getInstance().getAttachmentPath());
                    } else {
                        visitor.setVisitorAttachmentUrl("");
                    }

                }
                break;

            case NEW_VISITOR_SCREEN_CODE:
                if(visitor != null) {

                    visitor.setWhomToMeetArrayList(SelectedUnits.getInstance().getSelectedUnits());
                    visitor.setPurpose(purposeInput.getText().toString().trim());
                    visitor.setVehicleNo(vehicleNumberInput.getText().toString().trim());
                    visitor.setVisitorFrom(fromInput.getText().toString().trim());

                    // Unlike the expected-visitor branch, the mobile number is only overwritten
                    // when the field's text is non-null.
                    if(mobileInput.getText() != null) {
                        visitor.setMobileNo(mobileInput.getText().toString().trim());
                    }
                    
                    visitor.setSocietyId(AppPreferences.getLong(VisitorDetailActivity.this, AppPreferences.PreferenceKey.SOCIETY_ID, 0L));
                    visitor.setUserId(AppPreferences.getLong(VisitorDetailActivity.this, AppPreferences.PreferenceKey.USER_ID, 0L));

                    // a visitor not loaded from the server is submitted as a new one
                    if(!visitor.isVisitorObjectUpdated()) {
                        visitor.setId(0);
                    }

                    if(visitor.getImage() != null && AttachmentCache.getInstance().getVisitorImagePath()!= null) {
                        if (!visitor.getImage().isEmpty() && AttachmentCache.getInstance().getVisitorImagePath().isEmpty()) {
                            visitor.setDeleteImage(true);
                            visitor.setImage(AttachmentCache.getInstance().getVisitorImagePath());
                        } else {
                            if(!visitor.getImage().equals(AttachmentCache.getInstance().getVisitorImagePath())){
                                visitor.setImage(AttachmentCache.getInstance().getVisitorImagePath());
                            } else {
                                visitor.setImage("");
                            }
                            visitor.setDeleteImage(false);
                        }
                    }

                    if(AttachmentCache.getInstance().getAttachmentPath() != null) {
                        visitor.setVisitorAttachmentUrl(AttachmentCache.getInstance().getAttachmentPath());
                    } else {
                        visitor.setVisitorAttachmentUrl("");
                    }
                }
                break;

            case ENTRY_SCREEN_CODE:
                if(visitor != null) {

                    visitor.setWhomToMeetArrayList(SelectedUnits.getInstance().getSelectedUnits());
                    visitor.setPurpose(purposeInput.getText().toString().trim());
                    visitor.setVehicleNo(vehicleNumberInput.getText().toString().trim());
                    visitor.setVisitorFrom(fromInput.getText().toString().trim());

                    if(mobileInput.getText() != null) {
                        visitor.setMobileNo(mobileInput.getText().toString().trim());
                    }

                    visitor.setSocietyId(AppPreferences.getLong(VisitorDetailActivity.this, AppPreferences.PreferenceKey.SOCIETY_ID, 0L));
                    visitor.setUserId(AppPreferences.getLong(VisitorDetailActivity.this, AppPreferences.PreferenceKey.USER_ID, 0L));

                    // a visitor not loaded from the server is submitted as a new one
                    if(!visitor.isVisitorObjectUpdated()) {
                        visitor.setId(0);
                    }

                    // In entry mode, a record already returned by the server sends an empty image,
                    // so its stored photo is kept. For other records, a removed photo becomes a
                    // delete request only for an unverified visitor. A verified visitor whose
                    // photo was cleared sends "" with deleteImage false, so the stored photo
                    // stays.
                    if(visitor.isVisitorObjectUpdated()) {
                        visitor.setImage("");
                    } else {
                        if(visitor.getImage() != null && AttachmentCache.getInstance().getVisitorImagePath()!= null) {
                            if (!visitor.getImage().isEmpty() && AttachmentCache.getInstance().getVisitorImagePath().isEmpty()) {
                                if(!visitor.isVisitorVerified()) {
                                    visitor.setDeleteImage(true);
                                    visitor.setImage(AttachmentCache.getInstance().getVisitorImagePath());
                                } else {
                                    visitor.setImage("");
                                    visitor.setDeleteImage(false);
                                }
                            } else {
                                if(!visitor.getImage().equals(AttachmentCache.getInstance().getVisitorImagePath())){
                                    visitor.setImage(AttachmentCache.getInstance().getVisitorImagePath());
                                } else {
                                    visitor.setImage("");
                                }

                                visitor.setDeleteImage(false);
                            }
                        }
                    }

                    if(AttachmentCache.getInstance().getAttachmentPath() != null) {
                        visitor.setVisitorAttachmentUrl(AttachmentCache.getInstance().getAttachmentPath());
                    } else {
                        visitor.setVisitorAttachmentUrl("");
                    }

                }
                break;
        }
    }

    /**
     * Drops focus from the name, mobile, vehicle, purpose and expected date fields. The image
     * setters and the list launchers call it so that no field keeps the cursor when another screen
     * or picture takes over.
     */
    private void clearFocusAll() {
        nameInput.clearFocus();
        mobileInput.clearFocus();
        vehicleNumberInput.clearFocus();
        purposeInput.clearFocus();
        expectedDateInput.clearFocus();
    }

    /**
     * Checks the form before sending it. If the record already has a mobile number, the field may
     * not be empty and needs at least 10 characters. If it has none, the field is optional, but
     * anything typed needs 10 characters: "98765" fails, while an empty field passes. Then at
     * least one unit must be selected and a network must be available. Only then does
     * collectFormData run and the submit task start, so a failed check leaves the visitor
     * unchanged.
     */
    private void submitVisitor() {

        if(visitor != null && visitor.getMobileNo() != null && !visitor.getMobileNo().isEmpty()) {
            if (mobileInput.getText() == null || mobileInput.getText().toString().isEmpty()) {

                showErrorDialog(getResources().getString(R.string.header_error),
                        getResources().getString(R.string.error_message_please_enter_mobile_number),
                        "",
                        getResources().getString(R.string.lbl_OK));
                return;
            } else if (mobileInput.getText().toString().length() < 10) {

                showErrorDialog(getResources().getString(R.string.header_error),
                        getResources().getString(R.string.error_message_please_enter_valid_mobile_number),
                        "",
                        getResources().getString(R.string.lbl_OK));
                return;
            }
        } else if(mobileInput.getText() != null && !mobileInput.getText().toString().isEmpty()) {
            if (mobileInput.getText().toString().length() < 10) {

                showErrorDialog(getResources().getString(R.string.header_error),
                        getResources().getString(R.string.error_message_please_enter_valid_mobile_number),
                        "",
                        getResources().getString(R.string.lbl_OK));
                return;
            }
        }

        if(SelectedUnits.getInstance().getSelectedUnits().size() == 0) {

            showErrorDialog(getResources().getString(R.string.header_error),
                    getResources().getString(R.string.error_message_please_select_whom_to_meet_from_list),
                    "",
                    getResources().getString(R.string.lbl_OK));
        } else if (NetworkUtils.isNetworkAvailable(VisitorDetailActivity.this)){
            collectFormData();
            // The empty array is ignored: the task sends the clone it took of the visitor when it
            // was constructed.
            new VisitorSubmitTask().execute(new Visitor[0]);
        } else {
            showNoInternetMessage();
        }
    }

    //endregion

    //region ******** SCREEN MODES

    private void applyNewVisitorMode(){
        nameInput.setEnabled(false);
        nameInput.clearFocus();
        vehicleNumberInput.setEnabled(true);
        whomToMeetText.setHint(getResources().getString(R.string.lbl_whom_to_meet));
        purposeInput.setText("");
        fromInput.setEnabled(true);
        expectedDateInput.setEnabled(false);

    }
    /**
     * Same as new-visitor mode, but it also puts focus on the vehicle number field, the usual
     * first entry for a visitor arriving at the gate.
     */
    private void applyEntryMode(){
        nameInput.setEnabled(false);
        nameInput.clearFocus();

        vehicleNumberInput.setEnabled(true);
        vehicleNumberInput.requestFocus();
        whomToMeetText.setHint(getResources().getString(R.string.lbl_whom_to_meet));
        purposeInput.setText("");
        expectedDateInput.setEnabled(false);
        fromInput.setEnabled(true);
    }

    //endregion

    //region ******** Camera

    private void openCamera() {
        String picName = getImageFileName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, picName);
        values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera");
        cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if(cameraImageUri != null) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
        } else {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_something_went_wrong ),Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Same flow as openCamera, but for the visitor photo: it uses cameraImageUriVerified and
     * CAMERA_VERIFIED_REQUEST_CODE, and onActivityResult then sends the file to setVisitorImage.
     */
    private void openVerifiedCamera() {
        String picName = getImageFileName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, picName);
        values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera");
        cameraImageUriVerified = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if(cameraImageUriVerified != null) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUriVerified);
            cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(cameraIntent, CAMERA_VERIFIED_REQUEST_CODE);
        } else {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_something_went_wrong ),Toast.LENGTH_LONG ).show();
        }
    }

    //endregion

    //region ******** Keyboard

    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //endregion

    //region ******** Dialog Listener

    public void initDialogListener() {
        dialogListener = new MessageDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(View aView) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                switch (aView.getId()) {
                    case R.id.txtNo:
                        dialog.dismiss();
                        break;
                    case R.id.txtYes:
                        dialog.dismiss();
                        break;
                }
            }
        };
    }

    //endregion

    //region ******** PERMISSIONS

    public void requestCameraPermission(){
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(this, CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if(!ActivityCompat.shouldShowRequestPermissionRationale(VisitorDetailActivity.this,WRITE_EXTERNAL_STORAGE) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(VisitorDetailActivity.this,CAMERA)) {
                requestWriteMediaPermission();
            } else {
                final Snackbar snackBarR = Snackbar.make(mainLayout, getResources().getString(R.string.grant_permission),
                        Snackbar.LENGTH_INDEFINITE);
                snackBarR.setAction(getResources().getString(R.string.enable), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestWriteMediaPermission();
                    }
                });
                snackBarR.show();
            }

        } else {
            openCamera();
        }

    }

    /**
     * Called by the grid's touch listener on finger-up. It shares the click debounce and opens the
     * list under WHOM_TO_MEET_REQUEST_CODE, so onActivityResult merges the pick.
     */
    public void clickToOpenList(View aView){
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        clearFocusAll();

        Intent intent = new Intent(VisitorDetailActivity.this,WhomToMeetListActivity.class);
        startActivityForResult(intent,WHOM_TO_MEET_REQUEST_CODE);
    }

    /**
     * Same permission flow as requestCameraPermission, but ending in the visitor-photo camera and
     * permission code 131.
     */
    public void requestVerifiedCameraPermission(){
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(this, CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if(!ActivityCompat.shouldShowRequestPermissionRationale(VisitorDetailActivity.this,WRITE_EXTERNAL_STORAGE) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(VisitorDetailActivity.this,CAMERA)) {
                requestMediaVerifiedWritePermission();
            } else {
                final Snackbar snackBarR = Snackbar.make(mainLayout, getResources().getString(R.string.grant_permission),
                        Snackbar.LENGTH_INDEFINITE);
                snackBarR.setAction(getResources().getString(R.string.enable), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestMediaVerifiedWritePermission();
                    }
                });
                snackBarR.show();
            }
        } else {
            openVerifiedCamera();
        }
    }

    //endregion

    //region ******** Activity Result

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hideKeyboard(this);


        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                if (cameraImageUri != null) {
                    // Turns the content URI into a file path for Fresco and the cache. A null path
                    // leaves the attachment section as it was.
                    String path = getPathFromUri(cameraImageUri.toString());
                    if (path != null) {
                        setAttachmentImage(path,false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == CAMERA_REQUEST_CODE && cameraImageUri != null) {
            // A cancelled capture leaves no photo: its empty MediaStore row goes too.
            getContentResolver().delete(cameraImageUri, null, null);
        }

        try {
            if (requestCode == CAMERA_VERIFIED_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                if (cameraImageUriVerified != null) {
                    String path = getPathFromUri(cameraImageUriVerified.toString());
                    if (path != null) {
                        setVisitorImage(path,false);
                    }
                }
            } else if (requestCode == CAMERA_VERIFIED_REQUEST_CODE && cameraImageUriVerified != null) {
                getContentResolver().delete(cameraImageUriVerified, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This block runs for every result, including camera ones, because its else covers any
        // other request code. An OK from the list with pending units replaces the confirmed
        // selection with them. An OK with no pending units keeps the old selection and resets
        // pending to it. Any other result also resets pending. Example: confirmed {A}, pending
        // {A,B} on return: OK gives {A,B}, while cancel sets pending back to {A}.
        try {
            if(requestCode == WHOM_TO_MEET_REQUEST_CODE && resultCode == Activity.RESULT_OK){
                if(SelectedUnits.getInstance().getPendingUnits().size() > 0){
                    if(SelectedUnits.getInstance().getSelectedUnits() != null) {
                        SelectedUnits.getInstance().getSelectedUnits().clear();
                    }

                    SelectedUnits.getInstance().getSelectedUnits().addAll(SelectedUnits.getInstance().getPendingUnits());
                    showWhomToMeet(SelectedUnits.getInstance().getSelectedUnits());
                } else {
                    showWhomToMeet(SelectedUnits.getInstance().getSelectedUnits());

                    if(SelectedUnits.getInstance().getPendingUnits() != null ) {
                        SelectedUnits.getInstance().getPendingUnits().clear();
                    }

                    SelectedUnits.getInstance().getPendingUnits().addAll(SelectedUnits.getInstance().getSelectedUnits());
                }
            } else {
                if(SelectedUnits.getInstance().getPendingUnits() != null) {
                    SelectedUnits.getInstance().getPendingUnits().clear();
                }

                SelectedUnits.getInstance().getPendingUnits().addAll(SelectedUnits.getInstance().getSelectedUnits());
                showWhomToMeet(SelectedUnits.getInstance().getSelectedUnits());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //endregion

    //region ******** On Back Pressed

    @Override
    public void onBackPressed() {
        SelectedUnits.getInstance().clear();
        AttachmentCache.getInstance().clear();
        visitor = null;
        finish();
    }

    //endregion

    //region ******** ON CLICK

    @Override
    public void onClick(View view) {

        // The shared debounce runs before the switch, so it covers every control handled here.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {

            case R.id.btnDetailSubmitVisitor:
                submitVisitor();
                break;

            // The grid and the row around it open the same list under the same request code, so
            // both go through the merge in onActivityResult.
            case R.id.gridViewDetail:
                clearFocusAll();
                Intent intent = new Intent(VisitorDetailActivity.this,WhomToMeetListActivity.class);
                startActivityForResult(intent,WHOM_TO_MEET_REQUEST_CODE);
                break;

            case R.id.relLayoutWhomToMeet:
                clearFocusAll();
                Intent whomToMeetIntent = new Intent(VisitorDetailActivity.this,WhomToMeetListActivity.class);
                startActivityForResult(whomToMeetIntent,WHOM_TO_MEET_REQUEST_CODE);
                break;

            case R.id.btnAttachmentImageDelete:
                setAttachmentImage("",true);
                AttachmentCache.getInstance().setAttachmentPath("");
                break;

            // From API 23, storage and camera need a runtime grant, so the permission flow runs
            // first. Below that, permissions are granted at install and the camera opens directly.
            case R.id.attachmentHeaderDetail:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestCameraPermission();
                } else {
                    openCamera();
                }
                break;

            case R.id.btnCameraVisitorImageNotVerified:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestVerifiedCameraPermission();
                } else {
                    openVerifiedCamera();
                }
                break;

            // Clears the visitor photo. For a photo that came from the server, this empties the
            // cache path, which collectFormData turns into a delete request for non-verified
            // visitors.
            case R.id.btnDeleteVisitorImageNotVerified:
                setVisitorImage("",true);
                AttachmentCache.getInstance().setVisitorImagePath("");
                break;

            // The toolbar back arrow does the same cleanup as onBackPressed.
            case R.id.imgBackArrowBtn:
                SelectedUnits.getInstance().clear();
                AttachmentCache.getInstance().clear();
                visitor = null;
                finish();
                break;
        }
    }

    //endregion

    //region ******** ON CREATE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_visitor_detail);
        // The calls below run in a fixed order: the extras set screenCode and visitor, the views
        // must be bound before the mode is applied, and the details are filled last.
        instance = this;
        // A fresh launch has no bundle, so both URIs stay null until a camera is opened.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
            cameraImageUriVerified = savedInstanceState.getParcelable("cameraImageUriVerified");
        }

        setupActionBar();
        initDialogListener();
        readIntentExtras();
        bindViews();
        initUtilities();
        setClickListeners();
        applyScreenMode();
        fillVisitorDetails();

        // a tap on the grid opens the whom-to-meet list
        whomToMeetRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;

                // Only finger-up opens the list and consumes the event. Down and move return
                // false, so the RecyclerView still gets them and can scroll.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    clickToOpenList(v);
                    consumed = true;
                }

                return consumed;
            }
        });
    }

    //endregion

    //region ******** ON DESTROY

    @Override
    protected void onDestroy() {
        // The spinner's window goes with the screen; a request still running finds it dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        // Only the attachment paths are dropped here; SelectedUnits is cleared only by the two
        // back paths.
        AttachmentCache.getInstance().clear();
        if (instance == this) {
            instance = null;
        }
    }

    //endregion

    //region ******** SAVE STATE

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this screen; onCreate takes the rows back for its result.
        outState.putParcelable("cameraImageUri", cameraImageUri);
        outState.putParcelable("cameraImageUriVerified", cameraImageUriVerified);
    }

    //endregion

    //region ******** Permission Result

    private void requestMediaVerifiedWritePermission() {
        // requestPermissions exists from API 23, hence the guard. The result comes back under code
        // 131 with storage at index 0 and camera at index 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE,CAMERA}, VISITOR_VERIFIED_PHOTO_PERMISSION);
    }

    private void requestWriteMediaPermission() {
        // Same as the method above, but the result is routed under code 121 to the attachment
        // camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE,CAMERA}, PHOTO_PERMISSION);
    }

    /**
     * grantResults follows the order of the request array, so index 0 is storage and index 1 is
     * camera. Both granted opens the matching camera. If a permission is denied and neither wants
     * a rationale, meaning "don't ask again" was chosen, a snackbar offers the app's system
     * settings page. Otherwise a snackbar lets the guard ask again. An empty grantResults, which
     * Android gives when the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PHOTO_PERMISSION:
            {
                if (grantResults.length > 0) {
                    boolean writePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (cameraPermission && writePermission) {
                        openCamera();
                    } else if (!ActivityCompat.shouldShowRequestPermissionRationale(VisitorDetailActivity.this,WRITE_EXTERNAL_STORAGE) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(VisitorDetailActivity.this,CAMERA)) {
                        final Snackbar snackbarWithAct = Snackbar.make(findViewById(android.R.id.content),
                                getResources().getString(R.string.grant_permission_feature),
                                Snackbar.LENGTH_INDEFINITE);

                        snackbarWithAct.setAction(getResources().getString(R.string.enable), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The "package" URI with this app's package name opens the
                                // settings page for this app specifically, where the denied
                                // permissions can be turned on by hand.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });

                        snackbarWithAct.show();
                    } else if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) +
                            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        final Snackbar snackBarR = Snackbar.make(mainLayout, getResources().getString(R.string.grant_permission),
                                Snackbar.LENGTH_INDEFINITE);
                        snackBarR.setAction(getResources().getString(R.string.enable), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    requestWriteMediaPermission();
                            }
                        });
                        snackBarR.show();
                    } else if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) +
                            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager
                            .PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestWriteMediaPermission();
                    }
                }
            }
            break;
            // Mirrors the branch above for the visitor photo, ending in openVerifiedCamera or
            // another request under code 131.
            case VISITOR_VERIFIED_PHOTO_PERMISSION:
            {
                if (grantResults.length > 0) {
                    boolean writePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (cameraPermission && writePermission) {
                        openVerifiedCamera();
                    } else if (!ActivityCompat.shouldShowRequestPermissionRationale(VisitorDetailActivity.this,WRITE_EXTERNAL_STORAGE) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(VisitorDetailActivity.this,CAMERA)) {
                        final Snackbar snackbarWithAct = Snackbar.make(findViewById(android.R.id.content),
                                getResources().getString(R.string.grant_permission_feature),
                                Snackbar.LENGTH_INDEFINITE);

                        snackbarWithAct.setAction(getResources().getString(R.string.enable), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null));

                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });

                        snackbarWithAct.show();
                    } else if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) +
                            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                        final Snackbar snackBarR = Snackbar.make(mainLayout, getResources().getString(R.string.grant_permission),
                                Snackbar.LENGTH_INDEFINITE);

                        snackBarR.setAction(getResources().getString(R.string.enable), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    requestMediaVerifiedWritePermission();
                            }
                        });
                        snackBarR.show();
                    } else if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) +
                            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestMediaVerifiedWritePermission();
                    }
                }
            }
            break;

        }
    }

    //endregion

    //region ******** ONRESUME

    @Override
    protected void onResume() {
        // FLAG_GET_VISITOR_DETAILS works as a one-shot: it is reset to false before anything else,
        // so one setting triggers at most one search. The search needs a network and a visitor
        // with a mobile number. When offline, only the snackbar shows, and because the flag is
        // already consumed, the search is not retried on the next resume.
        super.onResume();

        boolean isDetailCalled = AppPreferences.getBoolean(VisitorDetailActivity.this,
                AppPreferences.PreferenceKey.FLAG_GET_VISITOR_DETAILS, false);

        if(isDetailCalled){
            AppPreferences.putBoolean(VisitorDetailActivity.this, AppPreferences.PreferenceKey.FLAG_GET_VISITOR_DETAILS, false);

            if (NetworkUtils.isNetworkAvailable(VisitorDetailActivity.this)){
                if(visitor != null && visitor.getMobileNo() != null && !visitor.getMobileNo().isEmpty()) {
                    new VisitorSearchTask(visitor).execute(new Visitor[0]);
                }
            } else {
                showNoInternetMessage();
            }
        }
    }

    //endregion

    //region ******** ASYNC TASK SUBMIT VISITOR

    private class VisitorSubmitTask extends AsyncTask<Visitor, Void, Visitor> {

        private Visitor visitor = null;
        /**
         * Runs on the UI thread right after collectFormData, and needs the activity's visitor to
         * be non-null. The clone taken here is what the background call sends, rather than the
         * activity's field.
         */
        public VisitorSubmitTask() {
            visitor = new Visitor();
            visitor = VisitorDetailActivity.this.visitor.clone();
        }

        @Override
        protected Visitor doInBackground(Visitor... visitors) {
            return submitVisitor(visitors);
        }

        @Override
        protected void onPostExecute(Visitor visitor) {
            onSubmitResult(visitor);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
        }

        /**
         * Runs on the background thread. The params are ignored and the snapshot taken at
         * construction goes to the visitor service.
         */
        protected Visitor submitVisitor(Visitor... params) {
            return (new VisitorService()).submitDetailVisitor(visitor);
        }

        /**
         * Dismisses the spinner, then acts on the result code: 1 is success, 2 means a visitor
         * with this number already exists, and 0 is a failure dialog. A null result also shows the
         * failure dialog, and any other code shows nothing.
         */
        protected void onSubmitResult(Visitor result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if(result != null) {
                switch (result.getResult()) {
                    case 0:
                        showErrorDialog(getResources().getString(R.string.header_user_request_failed),
                                getResources().getString(R.string.error_message_for_user_request_failed),
                                "",
                                getResources().getString(R.string.lbl_OK));
                        break;

                    case 1:
                        // The record is replaced with the server's copy and marked as updated, so
                        // a later collectFormData keeps its ID instead of resetting it to 0.
                        copyVisitor(result);
                        VisitorDetailActivity.this.visitor.setVisitorObjectUpdated(true);

                        // Verified visitors go straight to check-in and check-out. Unverified
                        // visitors with a mobile number go to OTP verification. Unverified
                        // visitors without a number also go to check-in and check-out. In every
                        // case the visitor and the screen code are passed on, and this screen
                        // stays on the back stack.
                        if(VisitorDetailActivity.this.visitor.isVisitorVerified()){
                            Intent intent = new Intent(VisitorDetailActivity.this, VisitorCheckInCheckOutActivity.class);
                            intent.putExtra("visitorIntentObject", VisitorDetailActivity.this.visitor);
                            intent.putExtra("screenCode", screenCode);
                            startActivity(intent);
                        } else {
                            if(VisitorDetailActivity.this.visitor.getMobileNo() != null && !VisitorDetailActivity.this.visitor.getMobileNo().isEmpty()) {
                                Intent intent = new Intent(VisitorDetailActivity.this, VisitorOTPVerification.class);
                                intent.putExtra("visitorIntentObject", VisitorDetailActivity.this.visitor);
                                intent.putExtra("screenCode", screenCode);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(VisitorDetailActivity.this, VisitorCheckInCheckOutActivity.class);
                                intent.putExtra("visitorIntentObject", VisitorDetailActivity.this.visitor);
                                intent.putExtra("screenCode", screenCode);
                                startActivity(intent);
                            }
                        }
                        break;

                    case 2:
                        showErrorDialog(getResources().getString(R.string.header_user_request_failed),
                                getResources().getString(R.string.error_message_visitor_with_this_number_is_already_exist),
                                "",
                                getResources().getString(R.string.lbl_OK));
                        break;
                }
            } else {
                showErrorDialog(getResources().getString(R.string.header_user_request_failed),
                        getResources().getString(R.string.error_message_for_user_request_failed),
                        "",
                        getResources().getString(R.string.lbl_OK));
            }
        }

    }

    //endregion

    //region ******** ASYNC TASK VISITOR SEARCH

    private class VisitorSearchTask extends AsyncTask<Visitor, Void, Visitor> {

        private Visitor visitor = null;
        public VisitorSearchTask(Visitor aVisitor) {
            visitor = aVisitor;
        }

        @Override
        protected Visitor doInBackground(Visitor... visitors) {
            return searchVisitor(visitors);
        }

        @Override
        protected void onPostExecute(Visitor aVisitor) {
            onSearchResult(aVisitor);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
        }

        protected Visitor searchVisitor(Visitor... params) {
            // Sets the search type and search string on that shared object, so the activity's
            // visitor carries them after the call.
            visitor.setSearchType(SearchType.MOBILE_NUMBER);
            visitor.setSearchString(visitor.getMobileNo());
            return (new UniqueIDQrCodeMobileNumberService()).searchVisitorGlobally(visitor,false);
        }

        /**
         * Only result code 1 changes anything: the record is replaced and marked as updated. Since
         * the server copy replaces the local one, the attachment path chosen on this screen is put
         * back from the cache before fillVisitorDetails redraws the form. Any other code, or a
         * null result, only dismisses the spinner.
         */
        protected void onSearchResult(Visitor result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if(result != null) {
                switch (result.getResult()) {
                    case 1:
                        copyVisitor(result);
                        VisitorDetailActivity.this.visitor.setVisitorObjectUpdated(true);
                        if(AttachmentCache.getInstance().getAttachmentPath() != null) {
                            VisitorDetailActivity.this.visitor.setVisitorAttachmentUrl(AttachmentCache.getInstance().getAttachmentPath());
                        }else{
                            VisitorDetailActivity.this.visitor.setVisitorAttachmentUrl("");
                        }
                        fillVisitorDetails();
                        break;
                }
            }
        }
    }

    //endregion

}
