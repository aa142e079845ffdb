/*
 * Pages are plain TextViews built in code from the pages array. A page listener toggles the start
 * button, and the button's click writes the flag through a Preference delegate before leaving for
 * MainActivity.
 */
package com.android.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.app.BaseActivity
import com.android.app.Preference
import com.jaeger.library.StatusBarUtil
import com.sd2w.beilin.app.R
import kotlinx.android.synthetic.main.activity_welcome.*

/**
 * 欢迎页: shown on the first run only. Its start button on the last page stores shown_state.
 */
class WelcomeActivity : BaseActivity() {
    // One page per entry; both the page count and the last-page test follow this array's size.
    private val pages = arrayOf("随手拍，城市问题一键上报", "门头牌匾，在线申报与审核", "身边的城市服务，一目了然")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        StatusBarUtil.setColor(this, Color.parseColor("#002f7c"))

        // The pager creates and drops pages on demand, so instantiateItem adds the view to the
        // container itself and returns it as the page key.
        id_welcome_pager.adapter = object : PagerAdapter() {
            override fun getCount() = pages.size
            // The key that instantiateItem returns is the view itself, so an identity comparison
            // matches them.
            override fun isViewFromObject(view: View, any: Any) = view === any
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = TextView(this@WelcomeActivity)
                page.text = pages[position]
                page.gravity = Gravity.CENTER
                page.textSize = 22f
                page.setTextColor(Color.WHITE)
                container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return page
            }

            override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
                container.removeView(any as View)
            }
        }
        // The pager does not report the first page when it starts, so the button keeps its layout
        // visibility until a swipe. With three pages, only position 2 shows it.
        id_welcome_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                id_welcome_start.visibility = if (position == pages.size - 1) View.VISIBLE else View.GONE
            }
        })
        id_welcome_start.setOnClickListener {
            // Assigning to the delegated local writes true to the preference file through apply.
            var shown by Preference(this, "shown_state", false)
            shown = true
            startActivity(Intent(this, MainActivity::class.java))
            // Finishing keeps back from MainActivity from returning to the welcome pages.
            finish()
        }
    }
}
