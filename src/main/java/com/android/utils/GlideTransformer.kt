/*
 * A Glide transformation that paints the source bitmap through a clamped shader onto a rounded
 * rectangle of the same size, giving an ARGB_8888 bitmap with transparent corners.
 */
package com.android.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

/** Rounds the corners of an image (radius 4dp). */
class GlideTransformer(context: Context) : BitmapTransformation(context) {

    /**
     * 4dp in pixels, which is 12 px at density 3.0.
     */
    private val radius = context.resources.displayMetrics.density * 4

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // Reuses a pooled bitmap of the source's size when Glide has one, and allocates a new
        // bitmap otherwise.
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
                ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        Canvas(result).drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, paint)
        return result
    }

    /**
     * The radius is part of the cache key, so images cached with a different radius are not
     * reused.
     */
    override fun getId(): String = "GlideTransformer$radius"
}
