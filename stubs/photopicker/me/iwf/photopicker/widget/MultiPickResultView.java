// Stand-in for PhotoPicker (me.iwf.photopicker, the fork with MultiPickResultView): the picked-photo grid.
package me.iwf.photopicker.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPickUtils;
import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

/**
 * The photos as a grid of square cells, four to a row. Action 1 (select) ends the grid with a "+"
 * cell that opens {@link PhotoPicker} for up to {@value #MAX_PHOTOS} photos in all; the picked
 * paths are added when the activity passes its results to {@link #onActivityResult}. A tap on a
 * photo opens {@link PhotoPreview} on it; in select mode a long press removes it. Other actions
 * only show the photos.
 */
public class MultiPickResultView extends ViewGroup {
    private static final int COLUMNS = 4;
    private static final int MAX_PHOTOS = 9;

    private final int mSpacing;
    private Activity mActivity;
    private boolean mSelect;
    private ArrayList<String> mPhotos = new ArrayList<>();

    public MultiPickResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void init(Activity context, int action, ArrayList<String> photos) {
        mActivity = context;
        mSelect = action == 1;
        mPhotos = photos != null ? photos : new ArrayList<String>();
        showPhotos();
    }

    public ArrayList<String> getPhotos() {
        return mPhotos;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PhotoPickUtils.onActivityResult(requestCode, resultCode, data, new PhotoPickUtils.PickHandler() {
            @Override
            public void onPickSuccess(ArrayList<String> photos) {
                mPhotos.addAll(photos.subList(0, Math.min(photos.size(), MAX_PHOTOS - mPhotos.size())));
                showPhotos();
            }

            @Override
            public void onPreviewBack(ArrayList<String> photos) {
            }

            @Override
            public void onPickFail(String error) {
            }

            @Override
            public void onPickCancle() {
            }
        });
    }

    private void showPhotos() {
        removeAllViews();
        for (int i = 0; i < mPhotos.size(); i++) {
            final int index = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mActivity).load(mPhotos.get(i)).into(image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoPreview.builder().setPhotos(mPhotos).setCurrentItem(index).setShowDeleteButton(false).start(mActivity);
                }
            });
            if (mSelect) {
                image.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mPhotos.remove(index);
                        showPhotos();
                        return true;
                    }
                });
            }
            addView(image);
        }
        if (mSelect && mPhotos.size() < MAX_PHOTOS) {
            TextView add = new TextView(getContext());
            add.setText("+");
            add.setTextSize(32);
            add.setTextColor(Color.GRAY);
            add.setGravity(Gravity.CENTER);
            add.setBackgroundColor(0xffeeeeee);
            add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoPicker.builder().setPhotoCount(MAX_PHOTOS - mPhotos.size()).start(mActivity, PhotoPicker.REQUEST_CODE);
                }
            });
            addView(add);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = (width - getPaddingLeft() - getPaddingRight() - mSpacing * (COLUMNS - 1)) / COLUMNS;
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        int height = getPaddingTop() + getPaddingBottom() + Math.max(0, rows * (cell + mSpacing) - mSpacing);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + i % COLUMNS * (child.getMeasuredWidth() + mSpacing);
            int top = getPaddingTop() + i / COLUMNS * (child.getMeasuredHeight() + mSpacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
