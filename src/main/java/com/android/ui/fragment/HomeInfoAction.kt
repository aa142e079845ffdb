/*
 * Turns a HomeInfo response into the home screen's content. An error result only shows a toast and
 * binds nothing. Otherwise the carousel pager gets its adapter, scroller, page listener, indicator
 * and item clicks, all built from carouselList. Three category tiles are then filled from typeList
 * entries 0, 1 and 2. ref.view must be non-null when call runs, so the fragment's view has to
 * exist when the result arrives.
 */
package com.android.ui.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.support.v4.content.ContextCompat
import com.android.app.Preference
import com.android.app.glide
import com.android.app.toast
import com.android.bean.HomeInfo
import com.android.task.CONST
import com.jude.rollviewpager.RollPagerView
import com.sd2w.beilin.app.R
import rx.functions.Action1

class HomeInfoAction(internal val ref: HomeFragment) : Action1<HomeInfo> {
    override fun call(hi: HomeInfo) {
        // Returning here leaves every view untouched, so earlier content or empty layouts stay on
        // screen.
        if (CONST.RESULT_ER == hi.resultCode) {
            ref.toast(hi.resultMsg)
            return
        }
        val list = hi.data.carouselList
        // Each findViewById with this id finds the same RollPagerView, so the adapter, hint,
        // listeners and clicks all land on one pager.
        val adapter = HomeFragment.LumiaAdapter(ref.view!!.findViewById(R.id.id_home_pager) as RollPagerView, list)
        (ref.view!!.findViewById(R.id.id_home_pager) as RollPagerView).setAdapter(adapter)
        (ref.view!!.findViewById(R.id.id_home_pager) as RollPagerView).setHintView(null)
        // The page-change listener and the custom scroller attach to the inner ViewPager, not to
        // the RollPagerView wrapper.
        val viewpager = (ref.view!!.findViewById(R.id.id_home_pager) as RollPagerView).viewPager
        ref.setViewPagerScroller(viewpager, 1100)
        viewpager.addOnPageChangeListener(
            HomeFragmentPageChangeListener(this, list))
        // The indicator count comes from the same list that the adapter and the page listener use,
        // so all three agree on the number of pages.
        ref.initPageIndicator(list.size)
        (ref.view!!.findViewById(R.id.id_home_pager) as RollPagerView).setOnItemClickListener(HomeFragmentItemClickListener(this, adapter))
        (ref.view!!.findViewById(R.id.id_home_toilet_image) as ImageView).glide(hi.data.typeList[0].homeIconImg1)
        (ref.view!!.findViewById(R.id.id_home_toilet_text) as TextView).text = hi.data.typeList[0].name
        (ref.view!!.findViewById(R.id.id_home_toilet_desc) as TextView).text = hi.data.typeList[0].title
        (ref.view!!.findViewById(R.id.idl_home_toilet) as RelativeLayout).setOnClickListener(HomeFragmentToiletClickListener(this, hi))
        (ref.view!!.findViewById(R.id.id_home_depart_image) as ImageView).glide(hi.data.typeList[1].homeIconImg1)
        (ref.view!!.findViewById(R.id.id_home_depart_text) as TextView).text = hi.data.typeList[1].name
        (ref.view!!.findViewById(R.id.id_home_depart_desc) as TextView).text = hi.data.typeList[1].title
        (ref.view!!.findViewById(R.id.idl_home_depart) as RelativeLayout).setOnClickListener(HomeFragmentDepartClickListener(this, hi))
        (ref.view!!.findViewById(R.id.id_home_convinent_image) as ImageView).glide(hi.data.typeList[2].homeIconImg1)
        (ref.view!!.findViewById(R.id.id_home_convinent_text) as TextView).text = hi.data.typeList[2].name
        (ref.view!!.findViewById(R.id.id_home_convinent_desc) as TextView).text = hi.data.typeList[2].title
        (ref.view!!.findViewById(R.id.idl_home_convinent) as RelativeLayout).setOnClickListener {
            // The Preference delegate reads userPid at click time with an empty default, so a
            // login that happens after binding is picked up.
            val userPid by Preference(ref.activity, "userPid", "")
            // A user who is not logged in gets the login dialog instead of the map.
            if (TextUtils.isEmpty(userPid)) {
                ref.loginDialog()
                return@setOnClickListener
            }
            // Location permission is checked on every click, and a denied permission ends the
            // click with a toast.
            if (ContextCompat.checkSelfPermission(ref.activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ref.toast("请检查手机定位权限")
                return@setOnClickListener
            }
            // The map is opened with the third tile's type value.
            ref.openMap(hi.data.typeList[2].type)
        }
    }
}
