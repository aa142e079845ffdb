// Stand-in for TakePhoto (com.jph.takephoto): its implementation.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Capture: MediaStore.ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT = a new MediaStore image Uri (a
 * file: Uri may not leave the app), request code {@value #REQUEST_CAPTURE}; that image is deleted
 * again once read. Gallery: Intent.ACTION_PICK on MediaStore.Images.Media.EXTERNAL_CONTENT_URI
 * with type image/*, request code {@value #REQUEST_PICK}; the image comes back as the result's
 * data Uri. Both start from the fragment. The image is then cropped to the CropOptions ratio,
 * scaled to CompressConfig's max pixel size and saved as JPEG at the highest quality (100, 90,
 * ... 10) within its max size, into outPutUri's file (or compress_&lt;name&gt; beside it when
 * reserving the raw file); that path is the TImage's compressPath in takeSuccess.
 */
public class TakePhotoImpl implements TakePhoto {
    private static final int REQUEST_CAPTURE = 1001;
    private static final int REQUEST_PICK = 1002;

    private final Fragment mFragment;
    private final TakeResultListener mListener;
    private Uri mOutPutUri;
    private Uri mCaptureUri;
    private CropOptions mCropOptions;
    private CompressConfig mCompressConfig;

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        mFragment = fragment;
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mOutPutUri = savedInstanceState.getParcelable("outPutUri");
            mCaptureUri = savedInstanceState.getParcelable("captureUri");
            mCropOptions = (CropOptions) savedInstanceState.getSerializable("cropOptions");
            mCompressConfig = (CompressConfig) savedInstanceState.getSerializable("compressConfig");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("outPutUri", mOutPutUri);
        outState.putParcelable("captureUri", mCaptureUri);
        outState.putSerializable("cropOptions", mCropOptions);
        outState.putSerializable("compressConfig", mCompressConfig);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        mOutPutUri = outPutUri;
        mCropOptions = options;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "capture_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        mCaptureUri = mFragment.requireContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        mFragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri), REQUEST_CAPTURE);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        mOutPutUri = outPutUri;
        mCropOptions = options;
        Intent intent = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mFragment.startActivityForResult(intent, REQUEST_PICK);
    }

    /** Nothing to set: the stand-in always uses the system camera and gallery. */
    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
    }

    /** Compression runs at once on the result, so no progress dialog is shown. */
    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        mCompressConfig = config;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK) {
            return;
        }
        ContentResolver resolver = mFragment.requireContext().getContentResolver();
        try {
            if (resultCode != Activity.RESULT_OK) {
                mListener.takeCancel();
                return;
            }
            Bitmap bitmap;
            try (InputStream in = resolver.openInputStream(requestCode == REQUEST_CAPTURE ? mCaptureUri : data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new IOException("not an image");
            }
            // Here the crop and the compression both run at once on the calling thread before
            // takeSuccess, unlike TakePhoto, which opens a separate crop screen and compresses on
            // a worker thread, so its listener hears back later.
            String path = compress(crop(bitmap));
            mListener.takeSuccess(new TResult(new ArrayList<>(Collections.singletonList(new TImage(path)))));
        } catch (IOException e) {
            mListener.takeFail(new TResult(new ArrayList<TImage>()), e.getMessage());
        } finally {
            if (requestCode == REQUEST_CAPTURE) {
                resolver.delete(mCaptureUri, null, null);
            }
        }
    }

    private Bitmap crop(Bitmap bitmap) {
        int ax = mCropOptions == null ? 0 : mCropOptions.getAspectX();
        int ay = mCropOptions == null ? 0 : mCropOptions.getAspectY();
        if (ax <= 0 || ay <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cw = Math.min(w, (int) ((long) h * ax / ay));
        int ch = Math.min(h, (int) ((long) w * ay / ax));
        return Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    private String compress(Bitmap bitmap) throws IOException {
        int maxPixel = mCompressConfig == null ? 0 : mCompressConfig.getMaxPixel();
        int maxSize = mCompressConfig == null ? Integer.MAX_VALUE : mCompressConfig.getMaxSize();
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxPixel > 0 && longest > maxPixel) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxPixel / longest,
                    bitmap.getHeight() * maxPixel / longest, true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > maxSize && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File file = new File(mOutPutUri.getPath());
        if (mCompressConfig != null && mCompressConfig.isEnableReserveRaw()) {
            file = new File(file.getParentFile(), "compress_" + file.getName());
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
        }
        return file.getAbsolutePath();
    }
}
