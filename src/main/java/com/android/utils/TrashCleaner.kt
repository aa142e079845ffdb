package com.android.utils

import android.content.Context
import java.io.File
import java.util.Locale

/** The app's caches: the internal cache dir and the external one. */
object TrashCleaner {

    /** "0K" when empty, else the size with one decimal and K, M or G. */
    fun getTotalCacheSize(context: Context?): String {
        if (context == null) return "0K"
        val size = folderSize(context.cacheDir) + folderSize(context.externalCacheDir)
        if (size == 0L) return "0K"
        val kb = size / 1024.0
        return when {
            kb < 1024 -> String.format(Locale.US, "%.1fK", kb)
            kb < 1024 * 1024 -> String.format(Locale.US, "%.1fM", kb / 1024)
            else -> String.format(Locale.US, "%.1fG", kb / 1024 / 1024)
        }
    }

    /** Deletes the contents of both cache dirs before it returns. */
    fun clearAllCache(context: Context?) {
        if (context == null) return
        for (dir in listOf(context.cacheDir, context.externalCacheDir)) {
            dir?.listFiles()?.forEach { it.deleteRecursively() }
        }
    }

    private fun folderSize(dir: File?): Long =
            dir?.walkTopDown()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L
}
