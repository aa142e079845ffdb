package com.android.ui.fragment

import android.view.View
import com.android.bean.HomeInfo

/**
 * The second type tile: the map of typeList[1], after the login and location checks.
 */
class HomeFragmentDepartClickListener(private val action: HomeInfoAction, private val hi: HomeInfo) : View.OnClickListener {
    override fun onClick(v: View) {
        action.ref.routeChecked(hi.data.typeList[1].type)
    }
}
