/*
 * Drives the app's information pages under Robolectric: the help, more, guide, news and
 * system-message screens. Most tests go through fromHome, which starts the local server, calls
 * Host.allow, starts MainActivity and taps one home link. The list helper then waits for a
 * ListView to fill, and open taps a row and takes the page that row starts. The news test fakes
 * finger drags on the SmartRefreshLayout through pull and drag to check load-more and refresh row
 * counts. The system-message test first builds server-side records with refuseAnApplicationOf,
 * then logs in and starts the page directly.
 */
package com.android.ui

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.android.bean.LoginInfo
import com.android.dev.Accounts
import com.android.dev.Host
import com.android.task.ApiFactory
import com.android.ui.fragment.MoreFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sd2w.beilin.app.R
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InfoPagesTest {
    /**
     * Application context used to build intents and to read the display density in pull.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The main screen's home page, then the page behind one of its links. */
    private fun fromHome(link: Int): TemplateActivity {
        // Runs on every call, including the second fromHome inside
        // helpListOpensTheHelpTextAndMoreIsShown.
        Host.startServer()
        Host.allow()
        val main = Host.start(Intent(app, MainActivity::class.java))
        main.findViewById<View>(link).performClick()
        // The cast assumes every home link opens a TemplateActivity; a link that opens another
        // screen fails here with a ClassCastException.
        return Host.next(main) as TemplateActivity
    }

    /**
     * Keeps waiting until the adapter is set and holds at least one row, so a list that loads
     * empty never gets past this wait.
     */
    private fun list(page: TemplateActivity, id: Int): ListView =
            page.findViewById<ListView>(id).also { l -> Host.waitUntil { l.adapter != null && l.adapter.count > 0 } }

    /** Taps row [position] and follows the page it opens. */
    private fun open(page: TemplateActivity, list: ListView, position: Int) =
            Host.next(page.also { list.performItemClick(list.adapter.getView(position, null, list), position, 0) })!!

    /** Drags a finger over [layout] from [from] to [to] (y in its own pixels), as a pull. */
    private fun drag(layout: View, from: Float, to: Float) {
        // Every event shares one down time and event time, so the gesture carries no timing, only
        // positions.
        val t = SystemClock.uptimeMillis()
        // Four events: down at from, a move to the midpoint, a move to to, and up at to. For
        // example, from 790 to 490 gives moves at 640 and 490.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to (from + to) / 2,
                MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)) {
            // x is fixed at the horizontal centre of the layout; y is in the layout's own
            // coordinates.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, layout.width / 2f, y, 0))
        }
        // Runs the work the gesture posted, such as the layout's spring-back and load callbacks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun helpListOpensTheHelpTextAndMoreIsShown() {
        val help = fromHome(R.id.id_home_help)
        assertEquals("帮助中心", help.findViewById<TextView>(R.id.id_foo_text).text.toString())
        val rows = list(help, R.id.id_guide_list)
        // Exactly four help entries come back from the local server.
        assertEquals(4, rows.adapter.count)
        val text = open(help, rows, 1) as HelpInfoActivity
        // Row 1's text reaches the WebView through loadDataWithBaseURL, so the check reads that
        // call's data instead of a URL.
        assertTrue(shadowOf(text.findViewById<WebView>(R.id.id_x5_webview)).lastLoadDataWithBaseURL.data.contains("通过短信验证码设置新密码"))

        // A second home screen is started within the same test to reach the more page.
        val more = fromHome(R.id.id_home_more)
        assertEquals("更多", more.findViewById<TextView>(R.id.id_foo_text).text.toString())
        assertTrue(more.supportFragmentManager.findFragmentById(R.id.id_template_holder) is MoreFragment)
    }

    @Test
    fun guideListOpensTheNewsPage() {
        val guide = fromHome(R.id.id_home_guide)
        val rows = list(guide, R.id.id_guide_list)
        // The row's title is read before opening so the web page's title can be compared with it.
        val title = (rows.adapter.getView(0, null, rows).findViewById<TextView>(R.id.item_guide_title)).text.toString()
        val web = open(guide, rows, 0) as X5WebActivity
        Host.waitUntil { web.findViewById<TextView>(R.id.id_foo_text).text.toString() == title }
        // The guide page loads a URL built on the local server's share address.
        assertTrue(shadowOf(web.findViewById<WebView>(R.id.id_x5_webview)).lastLoadedUrl.startsWith(Host.server!!.shareUrl()))
    }

    @Test
    fun newsListLoadsMoreUntilTheEndRefreshesAndOpensTheNewsPage() {
        val news = fromHome(R.id.id_home_news)
        val rows = list(news, R.id.id_zone_list)
        val refresh = news.findViewById<SmartRefreshLayout>(R.id.id_zone_refresh)
        // The first page holds ten rows.
        assertEquals(10, rows.adapter.count)
        // The first load-more adds two rows, to twelve; the second finds nothing more and shows
        // the end toast checked below.
        pull(rows, refresh, up = true, expect = 12)
        pull(rows, refresh, up = true, expect = 12)
        assertEquals("亲，没有更多啦~", ShadowToast.getTextOfLatestToast())
        // Pulling down reloads only the first page, dropping back to ten rows; loading more
        // afterwards gives twelve again.
        pull(rows, refresh, up = false, expect = 10)
        pull(rows, refresh, up = true, expect = 12)

        // A news page started fresh shows only the first ten rows, whatever the earlier page has
        // loaded.
        assertEquals(10, list(fromHome(R.id.id_home_news), R.id.id_zone_list).adapter.count)
        val web = open(news, rows, 0) as X5WebActivity
        Host.waitUntil { web.findViewById<TextView>(R.id.id_foo_text).text.isNotEmpty() }
        assertEquals(rows.adapter.getView(0, null, rows).findViewById<TextView>(R.id.item_zone_title).text.toString(),
                web.findViewById<TextView>(R.id.id_foo_text).text.toString())
    }

    /** Scrolls [rows] to its end (or top) and pulls up (or down) until it holds [expect] rows and springs back. */
    private fun pull(rows: ListView, refresh: SmartRefreshLayout, up: Boolean, expect: Int) {
        // Puts the list at its last row before a pull up and at its first before a pull down, so
        // the layout reads the drag as load-more or as refresh.
        rows.setSelection(if (up) rows.adapter.count - 1 else 0)
        shadowOf(Looper.getMainLooper()).idle()
        // 300 density-independent pixels in real pixels: 300 at density 1.0, 600 at density 2.0.
        val travel = 300 * app.resources.displayMetrics.density
        // The pull up starts 10 px above the bottom edge and moves up by travel; with a height of
        // 800 and density 1.0 it goes from 790 to 490. The pull down goes from 10 to 310.
        if (up) drag(refresh, refresh.height - 10f, refresh.height - 10f - travel) else drag(refresh, 10f, 10f + travel)
        // Waiting for translationY to return to 0 as well makes sure the list has sprung back, so
        // the next pull starts from rest.
        Host.waitUntil { rows.adapter.count == expect && rows.translationY == 0f }
    }

    @Test
    fun systemMessagesListTheUsersReviewResults() {
        Host.startServer()
        val mobile = Accounts.register()
        refuseAnApplicationOf(mobile)
        Accounts.login(mobile)
        // Started directly with page_index 9 and a title extra, without going through the home
        // page.
        val page = Host.start(Intent(app, TemplateActivity::class.java).putExtra("page_index", 9).putExtra("page_title", "系统消息"))
                as TemplateActivity
        val rows = list(page, R.id.id_guide_list)
        // Only the single application refused above produces a message.
        assertEquals(1, rows.adapter.count)
        // The message carries the reason given to auditPlaqueInfo in refuseAnApplicationOf.
        assertTrue(rows.adapter.getView(0, null, rows).findViewById<TextView>(R.id.item_guide_content).text.contains("未通过，原因：尺寸不符"))
    }

    /** Sets up a shop-sign application of [mobile] through the API, refused at the first review by the inspector. */
    private fun refuseAnApplicationOf(mobile: String) {
        val api = ApiFactory.getApiService(null)
        // Logs in again on each call, so every parts call below sends one more login.
        fun pid(m: String) = api.login(m, Accounts.PASSWORD, "", "", "").toBlocking().first().let { it: LoginInfo -> it.data.userInfo.userPid }
        // Builds the multipart map with userPid first, then reads kv as key/value pairs; an odd
        // number of arguments throws on kv[i + 1].
        fun parts(vararg kv: String) = HashMap<String, RequestBody>().apply {
            put("userPid", RequestBody.create(null, pid(mobile)))
            for (i in kv.indices step 2) put(kv[i], RequestBody.create(null, kv[i + 1]))
        }
        // Step one of the application returns the plaquePid that step two and the audit need.
        val plaquePid = api.plaqueExamineO(parts("plaqueName", "小店", "address", "东大街1号", "lnglat", "108.94,34.25",
                "contactName", "张三", "contactMobile", mobile, "type", "零售类", "yyzzImg", "x", "wtsImg", "x", "zlhtImg", "x"))
                .toBlocking().first().plaquePid
        // Step two's result is only awaited, not checked.
        api.plaqueExamineT(parts("plaquePid", plaquePid, "plaqueSize", "3x1", "materialQuality", "铝", "sgclImg", "x", "xgtImg", "x",
                "sjJImg", "x", "sjYImg", "x")).toBlocking().first()
        // The inspector's audit passes "1" and a reason here, while InspectorToDoTest passes "0"
        // and an empty reason. Any resultCode other than "000000" fails the setup at once.
        assertEquals("000000", api.auditPlaqueInfo(pid(Accounts.INSPECTOR), plaquePid, "1", "尺寸不符").toBlocking().first().resultCode)
    }
}
