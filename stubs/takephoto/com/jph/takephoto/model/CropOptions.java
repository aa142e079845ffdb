// Stand-in for TakePhoto (com.jph.takephoto): its crop settings.
package com.jph.takephoto.model;

import java.io.Serializable;

/** The crop keeps the largest centred part of the image with the aspectX:aspectY ratio. */
public class CropOptions implements Serializable {
    private int mAspectX;
    private int mAspectY;

    private CropOptions() {
    }

    public int getAspectX() {
        return mAspectX;
    }

    public int getAspectY() {
        return mAspectY;
    }

    public static class Builder {
        private final CropOptions mOptions = new CropOptions();

        public Builder setAspectX(int aspectX) {
            mOptions.mAspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            mOptions.mAspectY = aspectY;
            return this;
        }

        /** The stand-in always crops in-process; there is no crop screen to choose. */
        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        public CropOptions create() {
            return mOptions;
        }
    }
}
