package com.android.dev

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/** Photos for the tests, and the gallery's or camera's answer to the app's requests. Needs GraphicsMode NATIVE. */
object Photos {
    private val requests = setOf(Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK, MediaStore.ACTION_IMAGE_CAPTURE)

    /** Writes a solid JPEG photo into the app's cache folder. */
    fun make(name: String, width: Int = 800, height: Int = 600): File {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 120, 40)) }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /** Answers the newest gallery or camera request of [activity] with [files], as the user picking or shooting them. */
    fun answer(activity: Activity, vararg files: File) {
        val shadow = shadowOf(activity)
        var request = shadow.nextStartedActivityForResult ?: error("no gallery or camera request")
        while (request.intent.action !in requests) request = shadow.nextStartedActivityForResult ?: error("no gallery or camera request")
        val data = Intent()
        when {
            request.intent.action == MediaStore.ACTION_IMAGE_CAPTURE -> shadowOf(activity.contentResolver)
                    .registerInputStream(request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!, files[0].inputStream())
            files.size == 1 -> data.data = Uri.fromFile(files[0])
            else -> data.clipData = ClipData.newRawUri("photos", Uri.fromFile(files[0]))
                    .apply { files.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) } }
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, data)
    }
}
