/*
 * Reads the display's width in pixels from the context's resources.
 */
package com.android.utils

import android.content.Context

object ScreenRuler {

    /** In pixels. */
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
