// Stand-in for TakePhoto (com.jph.takephoto): the result of a capture or pick.
package com.jph.takephoto.model;

import java.util.ArrayList;

public class TResult {
    private final ArrayList<TImage> mImages;

    public TResult(ArrayList<TImage> images) {
        mImages = images;
    }

    /** The first image, or null when there is none (a failure). */
    public TImage getImage() {
        return mImages.isEmpty() ? null : mImages.get(0);
    }

    public ArrayList<TImage> getImages() {
        return mImages;
    }
}
