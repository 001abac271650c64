// Stand-in for Fresco's entry point (Fresco can't run under this host; GUIDE.md says why).
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class Fresco {

    private static ImagePipeline imagePipeline;

    public static void initialize(Context context, ImagePipelineConfig config) {
        imagePipeline = new ImagePipeline(context.getApplicationContext(),
                config.getMainDiskCacheConfig().getDirectory());
    }

    public static ImagePipeline getImagePipeline() {
        return imagePipeline;
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
