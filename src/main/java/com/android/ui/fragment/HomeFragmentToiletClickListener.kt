package com.android.ui.fragment

import android.view.View
import com.android.bean.HomeInfo

/**
 * The first type tile: the map of typeList[0], after the login and location checks.
 */
class HomeFragmentToiletClickListener(private val action: HomeInfoAction, private val hi: HomeInfo) : View.OnClickListener {
    override fun onClick(v: View) {
        action.ref.routeChecked(hi.data.typeList[0].type)
    }
}
