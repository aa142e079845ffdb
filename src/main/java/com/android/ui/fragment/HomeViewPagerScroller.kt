/*
 * A Scroller whose startScroll always uses the fixed xDuration and ignores the duration the caller
 * asks for.
 */
package com.android.ui.fragment

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

import java.lang.reflect.Field

class HomeViewPagerScroller(private val fragment: HomeFragment, private val xDuration: Int, private val interpolatorField: Field, context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {
    public override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        // For example, with xDuration 1100 a scroll that requests 600 ms still runs 1100 ms.
        super.startScroll(startX, startY, dx, dy, xDuration)
    }
}
