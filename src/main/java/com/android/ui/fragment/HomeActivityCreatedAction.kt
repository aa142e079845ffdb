/*
 * Fills the home screen from a HomeInfo result. An error result code only shows resultMsg as a
 * toast. Otherwise it builds the carousel and its page indicator, fills three category slots from
 * the first three typeList entries, and loads newsList into the list view. Banner and news clicks
 * are passed on to the fragment's clickBanner and clickNews actions. While pages change, the
 * fragment's bannerNewsPid is kept in step with the carousel item on screen.
 */
package com.android.ui.fragment

import android.support.v4.view.ViewPager
import android.widget.Toast

import com.android.app.glide
import com.android.app.toast
import com.android.bean.HomeInfo
import com.android.task.CONST
import com.jude.rollviewpager.RollPagerView

import kotlinx.android.synthetic.main.fragment_home.view.*

import rx.functions.Action1

internal class HomeActivityCreatedAction(private val fragment: HomeFragment) : Action1<HomeInfo> {
    override fun call(bean: HomeInfo) {
        if (CONST.RESULT_ER == bean.resultCode) {
            fragment.toast(bean.resultMsg)
        } else {
            val carousels = bean.data.carouselList
            val viewPager: RollPagerView = fragment.view.id_home_pager
            val adapter = HomeFragment.LumiaAdapter(viewPager, carousels)
            fragment.view.id_home_pager.setAdapter(adapter)
            fragment.view.id_home_pager.setHintView(null)

            // typeList must hold at least three entries, because indexes 0, 1 and 2 are read
            // directly; a shorter list throws IndexOutOfBoundsException here.
            fragment.view.idi_shared_wc.glide(bean.data.typeList[0].iconImg1)
            fragment.view.idt_shared_wc.text = bean.data.typeList[0].name
            fragment.view.idl_shared_wc.setOnClickListener({
                fragment.toast("点击：${bean.data.typeList[0].name}", Toast.LENGTH_SHORT)
            })
            fragment.view.idi_shared_dep.glide(bean.data.typeList[1].iconImg1)
            fragment.view.idt_shared_dep.text = bean.data.typeList[1].name
            fragment.view.idl_gov_depart.setOnClickListener({
                fragment.toast("点击：${bean.data.typeList[1].name} 类别暂未开放", Toast.LENGTH_SHORT)
            })
            fragment.view.idi_shared_svr.glide(bean.data.typeList[2].iconImg1)
            fragment.view.idt_shared_svr.text = bean.data.typeList[2].name
            fragment.view.idl_social_service.setOnClickListener({
                fragment.toast("点击：${bean.data.typeList[2].name} 类别暂未开放", Toast.LENGTH_SHORT)
            })

            val viewPagerLumia: ViewPager = fragment.view.id_home_pager.viewPager
            fragment.setViewPagerScroller(viewPagerLumia, 1100)
            viewPagerLumia.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                // The position can run past the list length, so it is wrapped with a modulo. For
                // example, position 7 with 3 carousels selects index 1. An empty carouselList
                // would make this a division by zero.
                override fun onPageSelected(position: Int) {
                    // Keeps the newsPid of the currently shown carousel item on the fragment.
                    fragment.bannerNewsPid = carousels[position % carousels.size].newsPid
                }
            })
            fragment.initPageIndicator(carousels.size)

            // The click position is mapped through adapter.getRealItem, so the fragment receives
            // the carousel entry itself.
            fragment.view.id_home_pager.setOnItemClickListener {
                fragment.clickBanner.call(adapter.getRealItem(it))
            }

            val news = bean.data.newsList
            val fabiaAdaptere = HomeFragment.FabiaAdaptere(fragment.activity)
            fragment.view.id_home_list.setAdapter(fabiaAdaptere)
            // The empty view is shown in place of the list when the adapter holds no news.
            fragment.view.id_home_list.setEmptyView(fragment.view.id_home_empty)
            // The adapter is cleared first, so the list holds only this response's news and
            // nothing from an earlier call.
            fabiaAdaptere.clearDataWithoutNotify()
            fabiaAdaptere.addDataAndNotify(news)
            fragment.view.id_home_list.setOnItemClickListener { _, _, position, _ ->
                fragment.clickNews.call(fabiaAdaptere.getItem(position))
            }

            // After the contents are replaced, the outer scroller is reset to the top-left.
            fragment.view.id_home_scroller.smoothScrollTo(0, 0)
        }
    }
}
