// Stand-in for Fresco's SimpleDraweeView: an ImageView that loads its controller's image through
// the stand-in pipeline, off the main thread.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class SimpleDraweeView extends ImageView {

    private DraweeController controller;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageURI(Uri uri) {
        setController(uri == null ? null : Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).build()).build());
    }

    public void setImageURI(String uriString) {
        setImageURI(uriString == null || uriString.isEmpty() ? null : Uri.parse(uriString));
    }

    public DraweeController getController() {
        return controller;
    }

    public void setController(final DraweeController newController) {
        controller = newController;
        setImageDrawable(null);
        if (!(newController instanceof PipelineDraweeController)
                || ((PipelineDraweeController) newController).getImageRequest() == null) {
            return;
        }
        final Uri uri = ((PipelineDraweeController) newController).getImageRequest().getSourceUri();
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = Fresco.getImagePipeline().loadBitmap(uri);
                mainThread.post(new Runnable() {
                    public void run() {
                        if (controller == newController && bitmap != null) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }
}
