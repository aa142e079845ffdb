package com.android.ui.fragment

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * The home page's news list. It sits in the page's ScrollView, which would measure a plain ListView
 * one row high, so it takes the height of all its rows.
 */
class HomeListView(context: Context, attrs: AttributeSet) : ListView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
