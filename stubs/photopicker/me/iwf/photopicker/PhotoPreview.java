// Stand-in for PhotoPicker (me.iwf.photopicker): the photo preview.
package me.iwf.photopicker;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Shows the photos (file paths or URLs, loaded with Glide) full screen in a dialog, one page each,
 * opening on the current item; a tap closes it.
 */
public class PhotoPreview {

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        private ArrayList<String> mPhotos;
        private int mCurrentItem;

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
            mPhotos = photos;
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            mCurrentItem = currentItem;
            return this;
        }

        /** The preview only shows photos; the app always passes false. */
        public PhotoPreviewBuilder setShowDeleteButton(boolean showDeleteButton) {
            return this;
        }

        public void start(final Activity activity) {
            final ArrayList<String> photos = new ArrayList<>(mPhotos);
            // A full-screen dialog with no result, unlike PhotoPicker, whose PhotoPreview starts
            // its own pager activity with startActivityForResult.
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            ViewPager pager = new ViewPager(activity);
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return photos.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    ImageView image = new ImageView(activity);
                    Glide.with(activity).load(photos.get(position)).into(image);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    container.addView(image);
                    return image;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            });
            pager.setCurrentItem(mCurrentItem);
            dialog.setContentView(pager);
            dialog.show();
        }
    }
}
