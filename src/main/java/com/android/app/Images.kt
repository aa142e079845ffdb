/*
 * Small view helpers: load an image URL into an ImageView through Glide with a cross-fade, and
 * convert a dimension in a given unit into pixels for the current display.
 */
package com.android.app

import android.content.Context
import android.util.TypedValue
import android.widget.ImageView
import com.bumptech.glide.Glide

fun ImageView.glide(url: String) = glide(this, url)

@JvmName("glideInto")
fun glide(imageView: ImageView, url: String) {
    Glide.with(imageView.context).load(url).crossFade().into(imageView)
}

/** [value] in [unit] (a TypedValue.COMPLEX_UNIT_* constant) as pixels. */
fun getTypedValue(context: Context, unit: Int, value: Float): Float =
        TypedValue.applyDimension(unit, value, context.resources.displayMetrics)
