/*
 * Shows a static screen: it only inflates its layout and attaches no listeners or data, so
 * everything it displays comes from the XML.
 */
package com.android.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import com.android.app.BaseFragment
import com.sd2w.beilin.app.R

class MoreFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_more, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

}
