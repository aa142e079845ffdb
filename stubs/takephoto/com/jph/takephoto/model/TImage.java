// Stand-in for TakePhoto (com.jph.takephoto): one resulting image.
package com.jph.takephoto.model;

public class TImage {
    private final String mCompressPath;

    public TImage(String compressPath) {
        mCompressPath = compressPath;
    }

    /** The file path of the cropped and compressed image. */
    public String getCompressPath() {
        return mCompressPath;
    }
}
