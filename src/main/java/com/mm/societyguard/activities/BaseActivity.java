package com.mm.societyguard.activities;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.mm.societyguard.utilities.ImageUrlProvider;

/**
 * The screens' base: image URLs from the server's Thumbor, and the camera's image rows and paths.
 * Each helper is called under several names; each name hands on to one method.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The Thumbor URL of a stored image, the same that the screens check the image cache with.
     */
    public Uri getImageUrl(String imagePath, int width, int height, boolean fitIn) {
        return Uri.parse(new ImageUrlProvider(this).getImageUrl(imagePath, width, height, fitIn));
    }

    public Uri getCachedImageUri(String imagePath, int width, int height, boolean fitIn) {
        return getImageUrl(imagePath, width, height, fitIn);
    }

    public Uri getImageUri(String imagePath, int width, int height, boolean fitIn) {
        return getImageUrl(imagePath, width, height, fitIn);
    }

    public Uri buildImageUrl(String imagePath, int width, int height, boolean fitIn) {
        return getImageUrl(imagePath, width, height, fitIn);
    }

    /**
     * The title of the camera's new MediaStore row.
     */
    public String getImageTitle() {
        return "IMG_" + System.currentTimeMillis();
    }

    public String getImageFileName() {
        return getImageTitle();
    }

    /**
     * A content:// Uri or a file path, as the absolute path of its file; null when there is none.
     */
    public String getImagePath(String uriOrPath) {
        if (uriOrPath == null || uriOrPath.isEmpty()) {
            return null;
        }
        Uri uri = Uri.parse(uriOrPath);
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public String getPathFromUri(String uriOrPath) {
        return getImagePath(uriOrPath);
    }
}
