/*
 * Hosts the user's tip list as two fragment pages in a ViewPager, with a MagicIndicator tab strip
 * above it. The same fragment list feeds both the FragmentAdapter and the navigator's getCount, so
 * pages and titles stay equal in number. Tapping a title sets the pager's current page.
 * ViewPagerHelper sends pager scroll events back to the indicator, which moves the line and blends
 * the title colours.
 */
package com.android.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle

import com.android.app.BaseActivity
import com.android.app.BaseFragment_
import com.android.app.FragmentAdapter
import com.android.ui.fragment.BoomTagOneFragment
import com.android.ui.fragment.BoomTagTwoFragment
import com.android.utils.AppManager
import com.android.utils.ScreenRuler
import com.sd2w.beilin.app.R
import kotlinx.android.synthetic.main.activity_boom_list.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 爆料列表
 */
class BoomListActivity : BaseActivity() {
    /**
     * List order is page order: index 0 is boom and index 1 is boom_, which matches the title
     * branch in getTitleView.
     */
    private val mFragmentList = ArrayList<BaseFragment_>()

    /**
     * Both fragments are created with the activity and added to mFragmentList once in onCreate.
     */
    var boom = BoomTagOneFragment()
    var boom_ = BoomTagTwoFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boom_list)
        AppManager.getAppManager().addActivity(this)

        id_left_back.setOnClickListener { finish() }

        id_foo_text.text = "我的爆料"
        mFragmentList.add(boom)
        mFragmentList.add(boom_)
        val mFragmentAdapter = FragmentAdapter(fragmentManager, mFragmentList)
        view_pager.adapter = mFragmentAdapter
        view_pager.setCurrentItem(0)// 初始化显示第一个页面

        /**MagicIndicator控制      */
        val magicIndicator = magic_indicator1
        val commonNavigator = CommonNavigator(this)

        // The 100 of padding on each side narrows the room left for the titles, which the width
        // formula below takes into account.
        commonNavigator.setRightPadding(100)
        commonNavigator.setLeftPadding(100)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mFragmentList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context) // 使用自适应颜色
                // Index 0 gets "我的" and every other index gets "反馈"; with two fragments, each page
                // has a distinct title.
                if (index == 0) {
                    simplePagerTitleView.text = "我的"
                } else {
                    simplePagerTitleView.text = "反馈"
                }
                simplePagerTitleView.textSize = 16f
                // With a screen width of 1080, each title is 1080/2 − 100 = 440 wide, so the two
                // titles plus 100 padding per side add up to exactly 1080.
                simplePagerTitleView.width=ScreenRuler.getScreenWidth(this@BoomListActivity) / 2 - 100
                // ColorTransitionPagerTitleView blends between these two colours as the pager
                // scrolls, rather than switching only on selection.
                simplePagerTitleView.normalColor = Color.parseColor("#828282")
                simplePagerTitleView.selectedColor = Color.parseColor("#ED521A")

                simplePagerTitleView.setOnClickListener {
                    view_pager.currentItem = index
                }
                return simplePagerTitleView
            }

            /**<----------设置指示器----------> */
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // The indicator line uses the same orange as the selected title, so line and text
                // match.
                indicator.setColors(Color.parseColor("#ED521A"))
                return indicator
            }
        }
        magicIndicator.navigator = commonNavigator
        // Registers a page-change listener that forwards scroll and selection events from the
        // pager to the indicator.
        ViewPagerHelper.bind(magicIndicator, view_pager)
    }
}
