package com.android.ui.fragment

import android.support.v4.app.Fragment
import android.view.View

/**
 * No support-library Fragment has requireView() (it arrived with AndroidX fragment 1.1.0);
 * this extension gives the app's one requireView() call the AndroidX behaviour.
 */
fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
