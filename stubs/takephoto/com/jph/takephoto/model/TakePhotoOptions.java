// Stand-in for TakePhoto (com.jph.takephoto): its general options.
package com.jph.takephoto.model;

/** Holds nothing: the stand-in always picks through the system gallery. */
public class TakePhotoOptions {

    private TakePhotoOptions() {
    }

    public static class Builder {

        /** The stand-in has no gallery of its own; the system gallery is used either way. */
        public Builder setWithOwnGallery(boolean withOwnGallery) {
            return this;
        }

        public TakePhotoOptions create() {
            return new TakePhotoOptions();
        }
    }
}
