// Stand-in for Fresco's ImagePipeline: reads file:// and content:// images, downloads http(s)
// images into the disk cache folder, and answers isInDiskCache from that folder.
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.datasource.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImagePipeline {

    private final Context context;
    private final File cacheDirectory;

    public ImagePipeline(Context context, File cacheDirectory) {
        this.context = context;
        this.cacheDirectory = cacheDirectory;
    }

    public DataSource<Boolean> isInDiskCache(Uri uri) {
        final boolean cached = cacheFile(uri).exists();
        return new DataSource<Boolean>() {
            private boolean closed;

            public boolean isFinished() {
                return true;
            }

            public Boolean getResult() {
                return cached;
            }

            public boolean close() {
                boolean wasOpen = !closed;
                closed = true;
                return wasOpen;
            }
        };
    }

    /** Blocking: the image's bitmap, or null when it can't be had. Call it off the main thread. */
    public Bitmap loadBitmap(Uri uri) {
        try {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                File file = cacheFile(uri);
                if (!file.exists()) {
                    download(uri, file);
                }
                return BitmapFactory.decodeFile(file.getPath());
            }
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private void download(Uri uri, File file) throws IOException {
        cacheDirectory.mkdirs();
        File part = new File(file.getPath() + ".part");
        InputStream in = new URL(uri.toString()).openStream();
        OutputStream out = new FileOutputStream(part);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        part.renameTo(file);
    }

    private File cacheFile(Uri uri) {
        return new File(cacheDirectory, Integer.toHexString(uri.toString().hashCode()));
    }
}
