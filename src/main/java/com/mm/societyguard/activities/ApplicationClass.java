/*
 * Sets up the Fresco image pipeline when the application process starts. It builds a disk cache in
 * the external cache directory capped at 100 MB, which drops to 10 MB and then 5 MB as free disk
 * space runs low. The bitmap memory cache is sized from the same 100 MB field through a supplier,
 * and both settings go into the config passed to Fresco.initialize.
 */
package com.mm.societyguard.activities;

import android.app.Application;
import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class ApplicationClass extends Application {
    // 100 MB
    private int mainCacheSize = 104857600;
    // 10 MB
    private int smallCacheSize = 10485760;
    // 5 MB
    private int lowDiskCacheSize = 5242880;

    private void initialize() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();

        // The three limits let Fresco shrink the disk cache as free space falls: 100 MB normally,
        // 10 MB on low disk space and 5 MB on very low disk space.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig
                .newBuilder(this)
                .setBaseDirectoryPath(getExternalCacheDir())
                .setBaseDirectoryName("sample_store cache")
                .setMaxCacheSize((long) mainCacheSize)
                .setMaxCacheSizeOnLowDiskSpace(smallCacheSize)
                .setMaxCacheSizeOnVeryLowDiskSpace(lowDiskCacheSize)
                .setVersion(1).build();

        Supplier<MemoryCacheParams> supplier = new Supplier<MemoryCacheParams>() {

            public MemoryCacheParams createParams() {
                // The arguments are, in order: total cache bytes, max entries, eviction queue
                // bytes, eviction queue entries and max single-entry bytes. So only the byte
                // totals are limited, at 100 MB each, and entry counts and entry size are
                // unbounded.
                return new MemoryCacheParams(mainCacheSize, Integer.MAX_VALUE, mainCacheSize,
                        Integer.MAX_VALUE, Integer.MAX_VALUE);
            }

            @Override
            public MemoryCacheParams get() {
                // Fresco may call this more than once, and each call builds a new params object
                // with the same values.
                return createParams();
            }
        };

        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setBitmapMemoryCacheParamsSupplier(supplier)
                .setMainDiskCacheConfig(diskCacheConfig)
                .build();

        // This runs in Application.onCreate, before any activity is created, so drawee views
        // inflated later find Fresco already initialized with this config.
        Fresco.initialize(this, config);
    }
}
