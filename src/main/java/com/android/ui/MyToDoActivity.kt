/*
 * Shows a "my to-do" screen with two swipeable pages, first-trial and re-trial, under a tab bar
 * whose indicator tracks the current page. onCreate does all the work in one pass. It registers
 * the activity, resets two shared refresh flags and wires the back button. It then fills the
 * fragment list, hands that list to the pager adapter, and builds a CommonNavigator whose adapter
 * makes one titled tab per list entry. Finally it binds the indicator to the pager, so swiping and
 * tapping a tab stay in sync.
 */
package com.android.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.TextView

import com.android.app.BaseActivity
import com.android.app.BaseFragment_
import com.android.app.FragmentAdapter
import com.android.task.CONST
import com.android.ui.fragment.FirstTrialFragment
import com.android.ui.fragment.ReTrialFragment
import com.android.utils.AppManager
import com.android.utils.ScreenRuler
import com.sd2w.beilin.app.R

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class MyToDoActivity : BaseActivity() {

    private val mFragmentList = ArrayList<BaseFragment_>()
    var trial: FirstTrialFragment = FirstTrialFragment()
    var reTrial: ReTrialFragment = ReTrialFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boom_list)
        AppManager.getAppManager().addActivity(this)
        // Both shared refresh flags are set to false each time this screen is created, before
        // either page is built.
        CONST.REFRESH_FIRST_TRIAL = false
        CONST.REFRESH_RE_RTRIAL = false
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener {
            finish()
        }
        val mToolbarTitle = findViewById<TextView>(R.id.id_foo_text)
        mToolbarTitle.text = "我的待办"
        // The order of adding sets the page index: trial is 0 and reTrial is 1. The titles in
        // getTitleView rely on this.
        mFragmentList.add(trial)
        mFragmentList.add(reTrial)

        // The adapter and the navigator below both read mFragmentList, so the page count and the
        // tab count always match.
        val mFragmentAdapter = FragmentAdapter(fragmentManager, mFragmentList)
        findViewById<ViewPager>(R.id.view_pager).adapter = mFragmentAdapter
        // The screen always opens on the first-trial page.
        findViewById<ViewPager>(R.id.view_pager).currentItem = 0

        val magicIndicator = findViewById<MagicIndicator>(R.id.magic_indicator1)
        val commonNavigator = CommonNavigator(this)
        // There are 100 px of padding on each side of the tab row; the tab width below subtracts
        // the same amount.
        commonNavigator.rightPadding = 100
        commonNavigator.leftPadding = 100
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mFragmentList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                // Any index other than 0 gets the re-trial title, so a third fragment would show a
                // repeated title.
                if (index == 0) {
                    simplePagerTitleView.text = "我的初审"
                } else {
                    simplePagerTitleView.text = "我的复审"
                }
                // Each tab takes half the screen width minus 100. With integer division on a 1080
                // px screen that is 1080/2-100 = 440, and two tabs plus 200 px of padding fill
                // exactly 1080.
                simplePagerTitleView.width = ScreenRuler.getScreenWidth(this@MyToDoActivity)/2-100
                // The title shades between grey and orange as the pager scrolls; it is fully
                // orange when its page is selected.
                simplePagerTitleView.normalColor = Color.parseColor("#828282")
                simplePagerTitleView.selectedColor = Color.parseColor("#ED521A")
                simplePagerTitleView.textSize = 16f
                // Each listener captures its own index, so tapping a tab jumps the pager to the
                // matching page.
                simplePagerTitleView.setOnClickListener {
                    findViewById<ViewPager>(R.id.view_pager)!!.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#ED521A"))
                return indicator
            }
        }
        magicIndicator!!.navigator = commonNavigator
        // This is done after the navigator is set, so the pager's scroll and selection events
        // drive the tab highlight and indicator line.
        ViewPagerHelper.bind(magicIndicator, findViewById<ViewPager>(R.id.view_pager))
    }
}
