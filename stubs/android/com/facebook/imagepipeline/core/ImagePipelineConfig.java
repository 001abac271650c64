// Stand-in for Fresco's ImagePipelineConfig: carries the disk cache folder to the stand-in
// pipeline.
package com.facebook.imagepipeline.core;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class ImagePipelineConfig {

    private final DiskCacheConfig mainDiskCacheConfig;

    private ImagePipelineConfig(DiskCacheConfig mainDiskCacheConfig) {
        this.mainDiskCacheConfig = mainDiskCacheConfig;
    }

    public DiskCacheConfig getMainDiskCacheConfig() {
        return mainDiskCacheConfig;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private DiskCacheConfig mainDiskCacheConfig;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setBitmapMemoryCacheParamsSupplier(Supplier<MemoryCacheParams> supplier) {
            return this;
        }

        public Builder setMainDiskCacheConfig(DiskCacheConfig config) {
            mainDiskCacheConfig = config;
            return this;
        }

        public ImagePipelineConfig build() {
            return new ImagePipelineConfig(mainDiskCacheConfig != null
                    ? mainDiskCacheConfig : DiskCacheConfig.newBuilder(context).build());
        }
    }
}
