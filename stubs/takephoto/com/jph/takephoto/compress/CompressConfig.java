// Stand-in for TakePhoto (com.jph.takephoto): its compression settings.
package com.jph.takephoto.compress;

import java.io.Serializable;

public class CompressConfig implements Serializable {
    private int mMaxSize;
    private int mMaxPixel;
    private boolean mEnableReserveRaw;

    private CompressConfig() {
    }

    /** Largest output in bytes (JPEG quality is lowered until it fits, down to 10). */
    public int getMaxSize() {
        return mMaxSize;
    }

    /** Largest output width or height in pixels (the image is scaled down to fit). */
    public int getMaxPixel() {
        return mMaxPixel;
    }

    /** Whether the output goes beside the uncompressed file instead of replacing it. */
    public boolean isEnableReserveRaw() {
        return mEnableReserveRaw;
    }

    public static class Builder {
        private final CompressConfig mConfig = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            mConfig.mMaxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            mConfig.mMaxPixel = maxPixel;
            return this;
        }

        public Builder enableReserveRaw(boolean enableReserveRaw) {
            mConfig.mEnableReserveRaw = enableReserveRaw;
            return this;
        }

        public CompressConfig create() {
            return mConfig;
        }
    }
}
