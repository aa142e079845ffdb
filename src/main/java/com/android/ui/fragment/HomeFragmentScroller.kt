/*
 * Swaps in a Scroller whose startScroll always runs for the duration fixed at construction,
 * whatever the caller asks for, while the interpolator passed in still shapes the motion through
 * the base Scroller.
 */
package com.android.ui.fragment

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller
import java.lang.reflect.Field

class HomeFragmentScroller(
    private val ref: HomeFragment, private val xduration: Int, private val interpolatorField: Field,
    context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {
    // Every scroll uses the fixed duration instead of the requested one
    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, xduration)
    }
}
