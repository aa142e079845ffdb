package com.android.utils

import android.os.Environment
import java.io.File
import java.io.IOException
import java.net.URL

object OverlayUtil {

    /**
     * Downloads [url] to <external storage>/chengguan/icon/[name] (the map markers), on the calling
     * thread. A failed download leaves no file.
     */
    fun save(url: String, name: String) {
        val dir = File(Environment.getExternalStorageDirectory(), "chengguan/icon")
        dir.mkdirs()
        val part = File(dir, "$name.part")
        try {
            URL(url).openStream().use { input -> part.outputStream().use { input.copyTo(it) } }
            part.renameTo(File(dir, name))
        } catch (e: IOException) {
            part.delete()
            e.printStackTrace()
        }
    }
}
