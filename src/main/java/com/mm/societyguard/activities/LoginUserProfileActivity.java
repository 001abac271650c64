/*
 * Lets the logged-in user edit a stored profile (name, mobile number, email and photo) and send it
 * to the server. On create, values saved in AppPreferences fill the form and the photo area, and
 * hasChanges compares later edits against those saved values to decide both whether Submit does
 * anything and whether leaving asks to discard. A photo comes from the camera, written into a new
 * MediaStore entry, or from the gallery, whose content URI is resolved to a file path through a
 * CursorLoader; showProfileImage keeps currentImageUrl and the delete, camera and gallery buttons
 * in step. Submitting validates the fields, builds a UserInfo and runs UpdateProfileTask off the
 * UI thread, and a result code of 1 writes the returned values back to preferences. The flags
 * pendingDiscardExit and profileUpdated tell the one shared dialog listener whether dismissing a
 * dialog should also close the screen.
 */
package com.mm.societyguard.activities;

import android.Manifest;
import android.annotation.TargetApi;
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
import android.provider.MediaStore.Images.Media;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mm.societyguard.R;
import com.mm.societyguard.preferences.AppPreferences;
import com.mm.societyguard.preferences.AppPreferences.PreferenceKey;
import com.mm.societyguard.utilities.EmailValidator;
import com.mm.societyguard.utilities.ImageUrlProvider;
import com.mm.societyguard.utilities.MessageDialog;
import com.mm.societyguard.utilities.MessageDialog.ButtonClickListener;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.web_services.services.HomeServices;

import gk.csinterface.snb.UserInfo;

public class LoginUserProfileActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    private RelativeLayout backArrowLayout, addLayout, submitLayout, deleteImageLayout, cameraImageLayout, galleryImageLayout, mainLayout;
    private TextView titleText, addTitleText;
    private EditText nameEdit, mobileEdit, emailEdit;
    private SimpleDraweeView profileImage;
    private View actionBarView;
    /**
     * Time of the last accepted tap, shared by onClick and the dialog listener, so taps less than
     * 500 ms apart on either are ignored.
     */
    private long lastClickTime = 0;
    private ProgressDialog progressDialog = null;
    /**
     * Values loaded from preferences at start and used as the baseline hasChanges compares the
     * form against; they are not changed by a successful update.
     */
    private String userName = "", mobileNumber = "", userEmail = "", savedImageUrl = "";
    /**
     * Holds either the MediaStore entry the camera writes into or the URI the gallery picker
     * returned; onCreateLoader queries whichever was set last.
     */
    private Uri imageUri = null;
    /**
     * permissionState caches the last storage check (GRANTED is 0, DENIED is -1). loaderId is
     * post-incremented on each gallery pick, so the first loader uses id -1, the next 0, and so
     * on; a fresh id makes initLoader build a new loader instead of reusing the previous one and
     * its old cursor.
     */
    private int permissionState = PackageManager.PERMISSION_GRANTED, loaderId = -1;
    private MessageDialog dialog;
    private ButtonClickListener dialogListener;
    private ImageUrlProvider imageUrlHelper;
    /**
     * Path or URL of the photo now shown, "" when there is none; when it differs from
     * savedImageUrl the photo counts as changed.
     */
    private String currentImageUrl = "";
    /**
     * pendingDiscardExit is set while a discard prompt is open; awaitingImageResult lets
     * handleImageCursor act only once per image pick.
     */
    private boolean pendingDiscardExit = false, awaitingImageResult = false;
    /**
     * Set after the server confirms an update, so the button that dismisses the success dialog
     * also closes the screen.
     */
    private boolean profileUpdated = false;

    /**
     * Permission request codes and activity result codes share the values 1 and 2 but arrive
     * through different callbacks, so they never clash.
     */
    private static final int PERMISSION_REQUEST_CODE_GALLERY = 2;
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CAMERA_RESULT = 1;
    private static final int REQUEST_IMAGE_FROM_GALLERY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_user_profile);

        // The order matters: the listener must exist before any dialog is built, views and the
        // image helper before populateFields uses them, and the saved values must be loaded before
        // populateFields copies them into the form.
        setupActionBar();
        createDialogListener();
        bindViews();
        initImageHelper();
        setClickListeners();
        loadSavedUserInfo();
        populateFields();
    }

    //region find view by id
    private void bindViews() {
        profileImage = (SimpleDraweeView) findViewById(R.id.imageViewProfile);
        deleteImageLayout = (RelativeLayout) findViewById(R.id.btnDeleteImageProfile);
        cameraImageLayout = (RelativeLayout) findViewById(R.id.btnCameraImageProfile);
        galleryImageLayout = (RelativeLayout) findViewById(R.id.btnGalleryImageProfile);
        nameEdit = (EditText) findViewById(R.id.edtNameProfile);
        mobileEdit = (EditText) findViewById(R.id.edtMobileNumberProfile);
        emailEdit = (EditText) findViewById(R.id.edtEmailProfile);
        submitLayout = (RelativeLayout) findViewById(R.id.relLayoutSubmitProfile);
        mainLayout = (RelativeLayout) findViewById(R.id.relLayoutMainProfile);
    }
    //endregion

    //region set click listeners
    private void setClickListeners() {
        deleteImageLayout.setOnClickListener(this);
        cameraImageLayout.setOnClickListener(this);
        galleryImageLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
    }
    //endregion

    private void initImageHelper() {
        // Builds sized server image URLs for a stored image path; showProfileImage asks it for 240
        // by 240 versions.
        imageUrlHelper = new ImageUrlProvider(this);
    }

    /**
     * Each key falls back to "" when absent, so the baseline fields are never null after this
     * call.
     */
    private void loadSavedUserInfo() {
        userName = AppPreferences.getString(this, PreferenceKey.LOGIN_USER_NAME, "");
        mobileNumber = AppPreferences.getString(this, PreferenceKey.LOGIN_USER_MOBILE_NUMBER, "");
        userEmail = AppPreferences.getString(this, PreferenceKey.LOGIN_USER_EMAIL, "");
        savedImageUrl = AppPreferences.getString(this, PreferenceKey.LOGIN_USER_PROFILE_IMAGE, "");
        // Starting currentImageUrl equal to the saved value means the photo counts as unchanged
        // until the user deletes or picks one.
        currentImageUrl = savedImageUrl;
    }

    private void populateFields() {
        // Only non-blank values are shown, trimmed; a blank value is normalised to "". The
        // baseline keeps any surrounding spaces, but hasChanges trims both sides, so that padding
        // never counts as an edit.
        if (userName != null && !userName.trim().isEmpty()) {
            nameEdit.setText(userName.trim());
        } else {
            userName = "";
        }

        if (mobileNumber != null && !mobileNumber.trim().isEmpty()) {
            mobileEdit.setText(mobileNumber.trim());
        } else {
            mobileNumber = "";
        }

        if (userEmail != null && !userEmail.trim().isEmpty()) {
            emailEdit.setText(userEmail.trim());
        } else {
            userEmail = "";
        }

        // The saved value is treated as an existing server image; an empty path switches straight
        // to the no-photo state with the camera and gallery buttons shown.
        showProfileImage(true, true, savedImageUrl.trim());
    }

    private boolean hasChanges() {
        return (userName != null && nameEdit.getText() != null && !nameEdit.getText().toString().trim().equals(userName.trim()))
                || (mobileNumber != null && mobileEdit.getText() != null && !mobileEdit.getText().toString().trim().equals(mobileNumber.trim()))
                || (userEmail != null && emailEdit.getText() != null && !emailEdit.getText().toString().trim().equals(userEmail.trim()))
                || (savedImageUrl != null && !savedImageUrl.equals(currentImageUrl));
    }

    private void submitProfile() {

        // Checks run in order and the first failure shows its error dialog and stops; only when
        // all pass is the network checked and a request sent.
        if (nameEdit.getText().toString().trim().length() == 0) {
            showMessageDialog(getResources().getString(R.string.header_error), getResources().getString(R.string.error_message_please_enter_name), "", getResources().getString(R.string.lbl_OK));
        } else if (mobileEdit.getText().toString().trim().isEmpty()) {
            showMessageDialog(getResources().getString(R.string.header_error), getResources().getString(R.string.error_message_please_enter_mobile_number), "", getResources().getString(R.string.lbl_OK));
        } else if (!mobileEdit.getText().toString().trim().isEmpty() && mobileEdit.getText().toString().trim().length() < 10) {
            showMessageDialog(getResources().getString(R.string.header_error), getResources().getString(R.string.error_message_please_enter_valid_mobile_number), "", getResources().getString(R.string.lbl_OK));
        } else if (!emailEdit.getText().toString().trim().isEmpty() && !EmailValidator.pattern.matcher(emailEdit.getText().toString().trim()).matches()) {
            emailEdit.requestFocus();
            showMessageDialog(getResources().getString(R.string.header_error), getResources().getString(R.string.error_message_please_enter_valid_email_address), "", getResources().getString(R.string.lbl_OK));
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {

                UserInfo userDetails = new UserInfo();
                userDetails.setName(nameEdit.getText().toString().trim());
                userDetails.setContactNumber(mobileEdit.getText().toString().trim());
                userDetails.setEmail(emailEdit.getText().toString().trim());
                // Society and user ids come from preferences and default to 0 when not stored.
                userDetails.setSocietyId(AppPreferences.getLong(LoginUserProfileActivity.this, PreferenceKey.SOCIETY_ID, 0));
                userDetails.setId(AppPreferences.getLong(LoginUserProfileActivity.this, PreferenceKey.USER_ID, 0));

                // Photo handling by case: saved "x" and current "" sends the delete flag with an
                // empty URL; a different current value (for example a new local path) is sent as
                // the image URL; an unchanged photo sends "" with no delete flag. If either value
                // were null, neither field would be set.
                if (savedImageUrl != null && currentImageUrl != null) {

                    if (!savedImageUrl.isEmpty() && currentImageUrl.isEmpty()) {
                        userDetails.setProfileDelete(true);
                        userDetails.setImageUrl(currentImageUrl);
                    } else {

                        if (!savedImageUrl.equals(currentImageUrl)) {
                            userDetails.setImageUrl(currentImageUrl);
                        } else {
                            userDetails.setImageUrl("");
                        }
                        userDetails.setProfileDelete(false);
                    }
                }

                //Request for update profile
                UpdateProfileTask updateProfileTask = new UpdateProfileTask(userDetails);
                // The task shows a progress dialog in onPreExecute and reports the outcome in
                // onPostExecute; it takes the UserInfo from its constructor, so execute is called
                // with no arguments.
                updateProfileTask.execute();
            } else {
                showNoInternetMessage();
            }

        }
    }

    //region handling action bar
    private void setupActionBar() {
        // The window resizes when the keyboard opens, and the keyboard stays hidden when the
        // screen first appears.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE | LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The bar layout is inflated with no parent; once it is set as the custom view its parent
        // is the Toolbar, whose content insets are then zeroed so the custom layout spans the full
        // width.
        actionBarView = getLayoutInflater().inflate(R.layout.action_bar_layout, null);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setElevation(0.0f);

        Toolbar parent = (Toolbar) actionBarView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        backArrowLayout = (RelativeLayout) actionBarView.findViewById(R.id.imgBackArrowBtn);
        backArrowLayout.setOnClickListener(this);

        titleText = (TextView) actionBarView.findViewById(R.id.txtTitleHeader);
        titleText.setText("Profile");

        addLayout = (RelativeLayout) actionBarView.findViewById(R.id.relLayoutAdd);
        // The add button from the shared bar layout is hidden on this screen.
        addLayout.setVisibility(View.GONE);

        addTitleText = (TextView) actionBarView.findViewById(R.id.txtTitleAdd);
    }
    //endregion

    //region hide keyboard
    public void hideKeyboard(Activity activity) {
        // If nothing has focus, a new unattached View is created so there is still a view to take
        // a window token from for the hide request.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    //endregion

    //region 	Show the Profile Image and related layouts
    private void showProfileImage(boolean isPreviousImage, boolean isWebImage, String imagePath) {

        if (isWebImage) {
            if (isPreviousImage) {
                deleteImageLayout.setVisibility(View.VISIBLE);
                cameraImageLayout.setVisibility(View.GONE);
                galleryImageLayout.setVisibility(View.GONE);
                // The path is stored before the empty check; the empty branch below then resets it
                // to "".
                currentImageUrl = imagePath;
                if (imagePath != null && !imagePath.trim().isEmpty()) {

                    // The 240 by 240 server URL is checked against Fresco's disk cache;
                    // isInDiskCache returns a DataSource that may not have finished yet.
                    Uri cacheImageUri = Uri.parse(imageUrlHelper.getImageUrl(imagePath, 240, 240));
                    DataSource<Boolean> inDiskCache = Fresco.getImagePipeline().isInDiskCache(cacheImageUri);

                    // The cached URI is used only when the check has already finished and reported
                    // true; otherwise the network URL is set and Fresco fetches it.
                    if (inDiskCache != null && inDiskCache.isFinished() && inDiskCache.getResult()) {
                        profileImage.setImageURI(getCachedImageUri(imagePath, 240, 240, false));
                    } else {
                        profileImage.setImageURI(Uri.parse(imageUrlHelper.getImageUrl(imagePath, 240, 240)));
                    }

                } else {
                    deleteImageLayout.setVisibility(View.GONE);
                    cameraImageLayout.setVisibility(View.VISIBLE);
                    galleryImageLayout.setVisibility(View.VISIBLE);
                    profileImage.setImageURI("");
                    currentImageUrl = "";
                }
            } else {
                deleteImageLayout.setVisibility(View.GONE);
                cameraImageLayout.setVisibility(View.VISIBLE);
                galleryImageLayout.setVisibility(View.VISIBLE);
                profileImage.setImageURI("");
                currentImageUrl = "";
            }
        } else {
            if (isPreviousImage) {
                deleteImageLayout.setVisibility(View.VISIBLE);
                cameraImageLayout.setVisibility(View.GONE);
                galleryImageLayout.setVisibility(View.GONE);
                // The raw local path is stored, so submitProfile later sends this file path as the
                // new image URL.
                currentImageUrl = imagePath;
                if (imagePath != null && !imagePath.trim().isEmpty()) {
                    Uri cacheImageUri = Uri.parse("file://" + imagePath);
                    profileImage.setImageURI(cacheImageUri);
                } else {
                    deleteImageLayout.setVisibility(View.GONE);
                    cameraImageLayout.setVisibility(View.VISIBLE);
                    galleryImageLayout.setVisibility(View.VISIBLE);
                    profileImage.setImageURI("");
                    currentImageUrl = "";
                }
            } else {
                deleteImageLayout.setVisibility(View.GONE);
                cameraImageLayout.setVisibility(View.VISIBLE);
                galleryImageLayout.setVisibility(View.VISIBLE);
                profileImage.setImageURI("");
                currentImageUrl = "";
            }
        }
    }
    //endregion

    //region  create dialog listener
    public void createDialogListener() {
        // All dialogs share this listener and the dialog field always points to the latest one, so
        // only that dialog is dismissed. txtYes closes the screen only after a successful update;
        // txtNo clears profileUpdated and closes the screen only while a discard prompt is
        // pending.
        dialogListener = new ButtonClickListener() {

            @Override
            public void onButtonClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                switch (view.getId()) {
                    case R.id.txtYes:
                        dialog.dismiss();
                        // The pending discard is cleared here without closing the screen.
                        if(pendingDiscardExit){
                            pendingDiscardExit = false;

                        }
                        if (profileUpdated) {
                            profileUpdated = false;
                            finish();
                        }
                        break;
                    case R.id.txtNo:
                        dialog.dismiss();
                        profileUpdated = false;
                        if (pendingDiscardExit) {
                            pendingDiscardExit = false;
                            finish();
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }
    //endregion

    //region gives an alert to the user that he has no Internet connection
    private void showNoInternetMessage() {
        // The message uses the snackbar's own text view, recoloured white.
        Snackbar snackbar = Snackbar.make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);
        View v = snackbar.getView();
        TextView tv = (TextView) v.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }
    //endregion

    //region request storage permission
    public void requestStoragePermission() {
        // The check is refreshed before isStoragePermissionGranted reads the cached value; if it
        // is denied, the answer comes back in onRequestPermissionsResult with the gallery code.
        permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!isStoragePermissionGranted()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_GALLERY);
        } else {
            // The flag is set before the picker opens so the loader result for this pick is
            // accepted.
            awaitingImageResult = true;
            openGallery();
        }
    }
    //endregion

    // region open device gallery
    private void openGallery() {
        try {
            // Picks from the shared external image collection; the chosen item comes back in
            // onActivityResult under REQUEST_IMAGE_FROM_GALLERY.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_IMAGE_FROM_GALLERY);
        } catch (Exception e) {
            // If starting the picker throws, for example when no app handles the intent, the user
            // gets a toast instead.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.unable_to_access), Toast.LENGTH_LONG).show();
        }
    }
    //endregion

    //region check storage permission
    private boolean isStoragePermissionGranted() {
        // Reads only the cached permissionState, so it reflects the last stored check rather than
        // a fresh one.
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }
    //endregion

    //region request camera permission
    public void requestCameraPermission() {
        // GRANTED is 0 and DENIED is -1, so the sum is 0 only when both storage and camera are
        // granted; any denial gives -1 or -2.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // When the system suggests a rationale, an indefinite snackbar offers to ask again;
            // otherwise the request is made directly. Runtime requests exist only from API 23 up.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Snackbar.make(mainLayout, getResources().getString(R.string.grant_permission), Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.enable), new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
                        }
                    }
                }).show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
            }
        } else {
            openCamera();
        }
    }
    //endregion

    //region opening the device camera to capture the Image
    private void openCamera() {
        // An empty MediaStore image entry is inserted first and passed as EXTRA_OUTPUT, so the
        // camera writes the photo into it; imageUri keeps that entry for onActivityResult.
        String photoCaptureTitle = getImageTitle();
        ContentValues values = new ContentValues();
        values.put(Media.TITLE, photoCaptureTitle);
        values.put(Media.DESCRIPTION, "Image capture by camera");
        imageUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);

        if (imageUri != null) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntent.putExtra("android.intent.extra.videoQuality", 1);
            startActivityForResult(cameraIntent, REQUEST_CAMERA_RESULT);
        } else {
            // If the insert returns null there is nowhere for the camera to write, so the camera
            // is not started and a toast is shown.
            Toast.makeText(LoginUserProfileActivity.this, getResources().getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }
    //endregion

    public void handleImageCursor(Loader<Cursor> loader, Cursor cursor) {

        // Loader results can be delivered more than once for the same loader; the flag is cleared
        // on first use so one pick updates the photo once.
        if (!awaitingImageResult) {
            return;
        }

        awaitingImageResult = false;
        String imgPath = null;
        if (cursor != null) {
            // The DATA column of the first row holds the file path of the picked image.
            int column_index_data = cursor.getColumnIndexOrThrow(Media.DATA);
            cursor.moveToFirst();
            imgPath = cursor.getString(column_index_data);
        } else {
            // Without a cursor, the path part of imageUri is used instead.
            imgPath = imageUri.getPath();
        }

        // getImagePath turns the raw path into the one displayed; a null result leaves the current
        // photo unchanged.
        String imageUrl = getImagePath(imgPath);
        if (imageUrl != null) {
            showProfileImage(true, false, imageUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_FROM_GALLERY && resultCode == Activity.RESULT_OK
                && data != null) {
            try {
                // The picked URI is stored because onCreateLoader reads imageUri when the loader
                // starts.
                imageUri = data.getData();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionState = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // GRANTED is 0 and DENIED is -1, so this passes only when storage is granted;
                    // otherwise the pick is dropped by clearing imageUri.
                    if (permissionState >= PackageManager.PERMISSION_GRANTED) {
                        awaitingImageResult = true;
                        // loaderId++ passes the current value and then bumps it, giving each pick
                        // its own loader; the path arrives later in onLoadFinished.
                        getSupportLoaderManager().initLoader(loaderId++, null, this);
                    } else {
                        imageUri = null;
                    }
                } else {
                    awaitingImageResult = true;
                    getSupportLoaderManager().initLoader(loaderId++, null, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // For the camera, imageUri is the entry created in openCamera; a cancelled capture
            // fails the RESULT_OK test and changes nothing.
            if (requestCode == REQUEST_CAMERA_RESULT && resultCode == RESULT_OK) {
                if (imageUri.toString() == null || imageUri.toString().isEmpty()) {
                    return;
                }
                showProfileImage(true, false, getImagePath(imageUri.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the toolbar back arrow: with unsaved edits a discard prompt is shown and
        // the pending flag tells the dialog listener to close on the matching button.
        if(hasChanges()){
            pendingDiscardExit = true;
            showConfirmDialog(
                    getResources().getString(R.string.header_discard_title),
                    getResources().getString(R.string.error_are_you_sure_you_want_to_discard),
                    "",
                    getResources().getString(R.string.lbl_discard),
                    getResources().getString(R.string.lbl_keep_editing));
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Debounce: with a tap handled at 1000 ms, a second at 1300 ms is ignored and one at 1600
        // ms is handled. lastClickTime starts at 0, so the first tap after boot passes.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {
            case R.id.imgBackArrowBtn:
                hideKeyboard(this);
                if(hasChanges()){
                    pendingDiscardExit = true;
                    showConfirmDialog(
                            getResources().getString(R.string.header_discard_title),
                            getResources().getString(R.string.error_are_you_sure_you_want_to_discard),
                            "",
                            getResources().getString(R.string.lbl_discard),
                            getResources().getString(R.string.lbl_keep_editing));
                } else {
                    finish();
                }
                break;

            case R.id.relLayoutSubmitProfile:
                hideKeyboard(this);

                // Only a changed form is submitted; otherwise a nothing-to-update message is shown
                // and no request is made.
                if(hasChanges()) {
                    submitProfile();
                } else {
                    showMessageDialog(
                            getResources().getString(R.string.header_user_request_success),
                            getResources().getString(R.string.success_message_nothing_to_update),
                            "",
                            getResources().getString(R.string.lbl_OK));
                }
                break;

            case R.id.btnCameraImageProfile:
                hideKeyboard(this);
                // Below API 23 permissions are granted at install, so the camera opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestCameraPermission();
                } else {
                    openCamera();
                }
                break;

            case R.id.btnDeleteImageProfile:
                hideKeyboard(this);
                // Clearing the photo sets currentImageUrl to "", so if a photo was saved, the next
                // submit sends the delete flag.
                showProfileImage(false, false, "");
                break;

            case R.id.btnGalleryImageProfile:
                hideKeyboard(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermission();
                } else {
                    // Below API 23 no runtime check is needed, so the flag is set and the picker
                    // opens directly.
                    awaitingImageResult = true;
                    openGallery();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_CAMERA: {
                // The camera request asks for storage first and camera second, so index 0 is
                // storage and index 1 is camera.
                if (grantResults.length > 0) {
                    boolean storagePermission;
                    boolean cameraPermission;

                    // getting storage & camera permission status
                    storagePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    cameraPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (cameraPermission && storagePermission) {
                        openCamera();
                    } else {
                        // When a rationale is still offered, the user can be asked again from an
                        // indefinite snackbar, but only if the pair is still not fully granted.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.CAMERA)) {
                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                Snackbar.make(mainLayout, getResources().getString(R.string.grant_permission), Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.enable), new View.OnClickListener() {
                                    @TargetApi(Build.VERSION_CODES.M)
                                    @Override
                                    public void onClick(View v) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
                                        }
                                    }
                                }).show();
                            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
                            }
                        } else {
                            // With no rationale offered, the action opens this app's system
                            // settings page, where the permissions can be turned on by hand.
                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.grant_permission_feature), Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.enable),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", LoginUserProfileActivity.this.getPackageName(), null));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }
                    }
                }
                break;
            }
            case PERMISSION_REQUEST_CODE_GALLERY: {
                // A granted storage permission sets the pick flag and opens the gallery; any
                // denial offers the settings page through a snackbar.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permission accepted
                    awaitingImageResult = true;
                    openGallery();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.grant_permission_feature), Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", LoginUserProfileActivity.this.getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }).show();
                }
                break;
            }
        }
    }

    //region Override methods for the image path loader
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the DATA column of imageUri is queried; CursorLoader runs the query off the main
        // thread and hands the cursor to onLoadFinished.
        String[] projection = {Media.DATA};
        return new CursorLoader(this, imageUri, projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        handleImageCursor(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        loader.reset();
    }
    //endregion

    //region show alert dialogs
    private void showMessageDialog(String headerMessage, String message, String supportMessage, String cancelButtonText) {
        // One-button dialog with an empty first button label; it cannot be dismissed by touching
        // outside or pressing back, so the user must press a button handled by dialogListener.
        dialog = new MessageDialog(this, dialogListener, headerMessage, message, supportMessage, "", cancelButtonText, false, true);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void showConfirmDialog(String headerMessage, String message, String supportMessage, String okButtonText, String cancelButtonText) {
        // Two-button form of the same dialog, used for the discard prompt; like the one-button
        // form, only its buttons can close it.
        dialog = new MessageDialog(this, dialogListener, headerMessage, message, supportMessage, okButtonText, cancelButtonText, true, true);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void showProgressDialog(boolean showTitle) {
        // A new spinner is created for each request and cannot be cancelled, so the screen stays
        // blocked until onPostExecute dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        if(showTitle) {
            progressDialog.setTitle(getResources().getString(R.string.progress_title_please_wait));
        }
        progressDialog.setMessage(getResources().getString(R.string.progress_message_loading));
        progressDialog.show();
    }
    //endregion

    //region Save user profile info
    private void saveUserInfo(UserInfo userDetails)
    {
        // Each value the server returned is saved only when non-null, so a null field keeps the
        // value already stored; an empty image URL, as sent on delete, is saved as "".
        if(userDetails.getName() != null) {
        AppPreferences.saveString(LoginUserProfileActivity.this, PreferenceKey.LOGIN_USER_NAME, userDetails.getName());
    }
        if(userDetails.getEmail() != null) {
            AppPreferences.saveString(LoginUserProfileActivity.this, PreferenceKey.LOGIN_USER_EMAIL, userDetails.getEmail());
        }
        if(userDetails.getContactNumber() != null) {
            AppPreferences.saveString(LoginUserProfileActivity.this, PreferenceKey.LOGIN_USER_MOBILE_NUMBER, userDetails.getContactNumber());
        }
        if(userDetails.getImageUrl() != null) {
            AppPreferences.saveString(LoginUserProfileActivity.this, PreferenceKey.LOGIN_USER_PROFILE_IMAGE, userDetails.getImageUrl());
        }
    }
    //endregion

    //region update user profile
    private class UpdateProfileTask extends AsyncTask<UserInfo, Void, UserInfo> {

        /**
         * Set by the constructor; doInBackground uses this rather than its varargs, which are
         * empty because execute is called with none.
         */
        private UserInfo userDetails = null;

        public UpdateProfileTask(UserInfo userDetails) {
            this.userDetails = userDetails;
        }

        @Override
        protected UserInfo doInBackground(UserInfo... params) {
            // The network call runs on the background thread; its UserInfo, or null, goes to
            // onPostExecute on the UI thread.
            return new HomeServices().updateProfileDetail(this.userDetails);
        }

        @Override
        protected void onPostExecute(UserInfo result) {
            super.onPostExecute(result);
            //Dismiss progress dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result != null) {
                // Result codes: 0 is a failure, 1 a success, 2 means the mobile number is already
                // registered, 3 means the account is deactivated; any other code shows nothing.
                switch (result.getResult()) {

                    case 0:
                        // critical error
                        showMessageDialog(
                                getResources().getString(R.string.header_user_request_failed),
                                getResources().getString(R.string.error_message_for_user_request_failed),
                                "",
                                getResources().getString(R.string.lbl_OK));
                        break;

                    case 1:
                        // Profile details updated successfully.
                        profileUpdated = true;
                        // The values the server returned, not the form contents, become the stored
                        // profile.
                        saveUserInfo(result);
                        showMessageDialog(
                                getResources().getString(R.string.header_user_request_success),
                                getResources().getString(R.string.success_message_profile_updated),
                                "",
                                getResources().getString(R.string.lbl_OK));
                        break;

                    case 2:
                        //User with this mobile number is already exist in database.
                        showMessageDialog(
                                getResources().getString(R.string.header_user_request_failed),
                                getResources().getString(R.string.error_message_user_with_this_number_is_already_exist_in_database),
                                "",
                                getResources().getString(R.string.lbl_OK));
                        break;

                    case 3:
                        // User account is deactivated.
                        showMessageDialog(
                                getResources().getString(R.string.header_account_deactivated),
                                getResources().getString(R.string.error_message_your_account_is_deactivated),
                                "",
                                getResources().getString(R.string.lbl_OK));
                        break;

                    default:
                        break;
                }
            } else {
                // A null result, with no response to read, is reported as the same generic failure
                // as code 0.
                showMessageDialog(
                        getResources().getString(R.string.header_user_request_failed),
                        getResources().getString(R.string.error_message_for_user_request_failed),
                        "",
                        getResources().getString(R.string.lbl_OK));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background call, so the spinner is up before any
            // network work starts.
            showProgressDialog(false);
        }
    }
    //endregion

}
