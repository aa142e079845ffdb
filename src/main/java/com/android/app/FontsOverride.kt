package com.android.app

import android.content.Context
import android.graphics.Typeface

object FontsOverride {

    /** Replaces the static Typeface field [staticTypefaceFieldName] (e.g. "SANS_SERIF") by the font asset. */
    fun setDefaultFont(context: Context, staticTypefaceFieldName: String, fontAssetName: String) {
        try {
            val typeface = Typeface.createFromAsset(context.assets, fontAssetName)
            val field = Typeface::class.java.getDeclaredField(staticTypefaceFieldName)
            field.isAccessible = true
            field.set(null, typeface)
        } catch (e: Exception) {
            // The platform font stays; the app works without the custom one.
            e.printStackTrace()
        }
    }
}
