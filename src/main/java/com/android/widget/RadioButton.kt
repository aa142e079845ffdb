package com.android.widget

import android.content.Context
import android.util.AttributeSet

/** The main screen's tab button (declared in activity_main). */
class RadioButton(context: Context, attrs: AttributeSet?) : android.widget.RadioButton(context, attrs)
