package com.mm.societyguard.activities;

import android.app.Application;
import android.content.Context;

import com.facebook.b.b.c;
import com.facebook.common.d.l;
import com.facebook.imagepipeline.c.q;
import com.facebook.imagepipeline.e.h;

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

        // Disk cache under the app's external cache directory, with the main, small and low-disk
        // sizes defined above.
        c diskCacheConfig = c
                .a(this)
                .a(getExternalCacheDir())
                .a("sample_store cache")
                .a((long) mainCacheSize)
                .b(smallCacheSize)
                .c(lowDiskCacheSize)
                .a(1).a();

        // The supplier builds a new parameter object on every call, all from the same fixed
        // values.
        l<q> supplier = new l<q>() {

            public q createParams() {
                return new q(mainCacheSize, Integer.MAX_VALUE, mainCacheSize,
                        Integer.MAX_VALUE, Integer.MAX_VALUE);
            }

            @Override
            public q b() {
                return createParams();
            }
        };

        h config = h.a(this)
                .a(supplier)
                .a(diskCacheConfig)
                .b();

        // Initialises the image pipeline used by the adapters' image views. This must happen here,
        // in onCreate, before any such view is inflated.
        com.facebook.drawee.a.a.c.a(this, config);
    }
}
