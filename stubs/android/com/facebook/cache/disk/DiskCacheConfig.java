// Stand-in for Fresco's DiskCacheConfig: names the folder where the stand-in pipeline keeps
// downloaded images. The sizes and version are taken and not enforced.
package com.facebook.cache.disk;

import android.content.Context;

import java.io.File;

public class DiskCacheConfig {

    private final File directory;

    private DiskCacheConfig(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private File baseDirectoryPath;
        private String baseDirectoryName = "image_cache";

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setBaseDirectoryPath(File path) {
            baseDirectoryPath = path;
            return this;
        }

        public Builder setBaseDirectoryName(String name) {
            baseDirectoryName = name;
            return this;
        }

        public Builder setMaxCacheSize(long size) {
            return this;
        }

        public Builder setMaxCacheSizeOnLowDiskSpace(long size) {
            return this;
        }

        public Builder setMaxCacheSizeOnVeryLowDiskSpace(long size) {
            return this;
        }

        public Builder setVersion(int version) {
            return this;
        }

        public DiskCacheConfig build() {
            // Fresco keeps the base path as a supplier that is read when the cache is created;
            // this stub fixes the folder as soon as build runs.
            File base = baseDirectoryPath != null ? baseDirectoryPath : context.getCacheDir();
            return new DiskCacheConfig(new File(base, baseDirectoryName));
        }
    }
}
