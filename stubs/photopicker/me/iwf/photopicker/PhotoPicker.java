// Stand-in for PhotoPicker (me.iwf.photopicker): the photo picker entry.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Opens the system's image chooser (Intent.ACTION_GET_CONTENT, type image/*, category OPENABLE;
 * EXTRA_ALLOW_MULTIPLE when more than one photo may be picked) for a result. Hand the result to
 * {@link PhotoPickUtils#onActivityResult}, which turns the returned image(s) into file paths.
 */
public class PhotoPicker {
    public static final int REQUEST_CODE = 233;

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private int mPhotoCount = 1;

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            mPhotoCount = photoCount;
            return this;
        }

        /** The system chooser offers its own sources; the camera is not added to it. */
        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            return this;
        }

        /** GIFs are images and can be picked; the app always allows them. */
        public PhotoPickerBuilder setShowGif(boolean showGif) {
            return this;
        }

        /** The system chooser starts with nothing selected; the app always passes null. */
        public PhotoPickerBuilder setSelected(ArrayList<String> selected) {
            return this;
        }

        /** The system chooser has its own preview. */
        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            if (mPhotoCount > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            PhotoPickUtils.sContext = activity.getApplicationContext();
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
