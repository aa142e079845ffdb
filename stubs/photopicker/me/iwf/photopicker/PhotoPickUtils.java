// Stand-in for PhotoPicker (me.iwf.photopicker, the fork with PhotoPickUtils): the picker result helper.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Reads a {@link PhotoPicker} result. The picked images come as the result's data Uri or its
 * ClipData; a file: Uri gives its path, any other Uri (content:) is copied to
 * &lt;cache dir&gt;/photopicker/&lt;millis&gt;_&lt;n&gt;.jpg and that path is given.
 */
public class PhotoPickUtils {
    /** The application context of the last PhotoPicker start, for reading content Uris. */
    static Context sContext;

    public static void onActivityResult(int requestCode, int resultCode, Intent data, PickHandler handler) {
        if (requestCode != PhotoPicker.REQUEST_CODE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            handler.onPickCancle();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.isEmpty()) {
            handler.onPickFail("未选择图片");
            return;
        }
        ArrayList<String> photos = new ArrayList<>();
        try {
            for (Uri uri : uris) {
                photos.add(toPath(uri, photos.size()));
            }
        } catch (IOException e) {
            handler.onPickFail("图片读取失败：" + e.getMessage());
            return;
        }
        handler.onPickSuccess(photos);
    }

    private static String toPath(Uri uri, int n) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File dir = new File(sContext.getCacheDir(), "photopicker");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + n + ".jpg");
        try (InputStream in = sContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
        return file.getAbsolutePath();
    }

    public interface PickHandler {
        void onPickSuccess(ArrayList<String> photos);

        /** Not called by the stand-in: its preview is a dialog with no result. */
        void onPreviewBack(ArrayList<String> photos);

        void onPickFail(String error);

        void onPickCancle();
    }
}
