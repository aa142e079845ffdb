/*
 * Robolectric tests of the main page's home tab, run against the server that Host starts. Each
 * test waits for the news list to fill, then taps banners, list items, links and tiles. Each
 * started intent is compared with the same home data fetched through the app's API. The MainJobs
 * helpers open main in either state, and the tests use this to check that category tiles and the
 * shop entry ask for login first, then location permission, and only then open their screens.
 */
package com.android.ui

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Scroller
import android.widget.TextView
import com.android.dev.Host
import com.android.task.ApiFactory
import com.android.ui.Approval.ZeroApprovalActivity
import com.android.ui.MainJobs.loginAsked
import com.android.ui.MainJobs.openMain
import com.android.ui.MainJobs.tap
import com.android.widget.WaitingDialog
import com.jude.rollviewpager.RollPagerView
import com.sd2w.beilin.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    private fun filled(main: MainActivity): MainActivity {
        // The home data loads asynchronously, so a test may use the page only once the list has
        // rows.
        Host.waitUntil { main.findViewById<ListView>(R.id.id_home_list).count > 0 }
        return main
    }

    /**
     * Returns the indexes of the indicator dots whose GradientDrawable colour is white; for
     * example [0] means only the first banner is marked.
     */
    private fun lit(dots: LinearLayout) = (0 until dots.childCount).filter {
        (dots.getChildAt(it).background as GradientDrawable).color!!.defaultColor == Color.WHITE
    }

    /** The next page [main] asks for, once it has (permission requests skipped). */
    private fun opened(main: MainActivity): Intent {
        var page: Intent? = null
        Host.waitUntil {
            // Skips started intents that name no component, such as permission requests, and keeps
            // polling until a real page is started.
            page = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component != null }
            page != null
        }
        return page!!
    }

    @Test
    fun carouselNewsAndLinksOpenTheirPages() {
        val main = filled(openMain(false))
        // Fetches the same home data the page shows, so the assertions do not depend on the
        // server's content.
        val home = ApiFactory.getApiService(main).getHomeInfo().toBlocking().first().data
        val roll = main.findViewById<RollPagerView>(R.id.id_home_pager)
        val dots = main.findViewById<LinearLayout>(R.id.id_home_indicator)
        assertEquals(home.carouselList.size, dots.childCount)
        assertEquals(listOf(0), lit(dots))
        // a swipe to the next banner lights its dot, and the page moves slowly (1100 ms)
        val pager = roll.viewPager
        pager.setCurrentItem(pager.currentItem + 1, true)
        assertEquals(listOf(1), lit(dots))
        // ViewPager keeps its scroller private, so reflection is used to read the slowed scroll
        // duration of 1100 ms.
        val scroller = ViewPager::class.java.getDeclaredField("mScroller").apply { isAccessible = true }.get(pager) as Scroller
        assertEquals(1100, scroller.duration)
        // Finishes the scroll so that the tap below lands on banner 1.
        ShadowLooper.idleMainLooper()
        // a finger tap on the banner opens its news
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point 50 ms apart count as a tap, and the banner opens the
        // news of the page it shows.
        roll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        roll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100f, 100f, 0))
        var page = opened(main)
        assertEquals(X5WebActivity::class.java.name, page.component!!.className)
        assertEquals(home.carouselList[1].newsPid, page.getStringExtra("pid"))
        val web = Host.start(page)
        val title = home.newsList.first { it.newsPid == home.carouselList[1].newsPid }.title
        Host.waitUntil { web.findViewById<TextView>(R.id.id_foo_text).text == title }
        val list = main.findViewById<ListView>(R.id.id_home_list)
        assertEquals(home.newsList.size, list.count)
        // Clicks row 2, which must open the third news item's pid.
        list.performItemClick(list.getChildAt(2), 2, 2)
        assertEquals(home.newsList[2].newsPid, opened(main).getStringExtra("pid"))
        // Each link opens TemplateActivity with its own page index: guide 5, news 7, help 10 and
        // more 11.
        for ((id, index) in listOf(R.id.id_home_guide to 5, R.id.id_home_news to 7, R.id.id_home_help to 10, R.id.id_home_more to 11)) {
            tap(main, id)
            page = opened(main)
            assertEquals(TemplateActivity::class.java.name, page.component!!.className)
            assertEquals(index, page.getIntExtra("page_index", -1))
        }
    }

    @Test
    fun categoryTilesOpenTheMapOfTheirTypeAfterLoginAndPermission() {
        val tiles = listOf(R.id.idl_home_toilet, R.id.idl_home_depart, R.id.idl_home_convinent)
        var main = filled(openMain(false))
        val types = ApiFactory.getApiService(main).getHomeInfo().toBlocking().first().data.typeList
        assertEquals(types.map { it.name }, listOf(R.id.id_home_toilet_text, R.id.id_home_depart_text, R.id.id_home_convinent_text)
                .map { main.findViewById<TextView>(it).text.toString() })
        for (tile in tiles) {
            tap(main, tile)
            assertTrue(loginAsked())
            // Dismisses the login prompt so the next tile's prompt is a new dialog.
            ShadowDialog.getLatestDialog().dismiss()
        }
        main = filled(openMain(true))
        // With location denied, each tile only toasts and opens nothing, even after login.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        for (tile in tiles) {
            ShadowToast.reset()
            tap(main, tile)
            assertEquals("请检查手机定位权限", ShadowToast.getTextOfLatestToast())
            assertEquals(null, Host.next(main))
        }
        Host.allow()
        for ((i, tile) in tiles.withIndex()) {
            tap(main, tile)
            val intent = opened(main)
            assertEquals(MapsActivity::class.java.name, intent.component!!.className)
            // The tiles are in the order of typeList, so tile i searches for types[i].type.
            assertEquals(types[i].type, intent.getStringExtra("search_type"))
        }
    }

    @Test
    fun shopSignEntryWaitsForTheServerThenOpensTheAgreement() {
        var main = filled(openMain(false))
        tap(main, R.id.id_home_apply)
        assertTrue(loginAsked())
        main = filled(openMain(true))
        tap(main, R.id.id_home_apply)
        // After login the shop entry first shows a WaitingDialog while it asks the server. Only
        // after the reply does it open ZeroApprovalActivity and dismiss the dialog.
        val waiting = ShadowDialog.getLatestDialog()
        assertTrue(waiting is WaitingDialog && waiting.isShowing)
        assertEquals(ZeroApprovalActivity::class.java.name, opened(main).component!!.className)
        assertTrue(!waiting.isShowing)
    }
}
