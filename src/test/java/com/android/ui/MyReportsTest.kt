/*
 * Drives the "my reports" screen end to end in Robolectric against the local server that Host
 * starts. Each test logs in, creates data through the same API the app uses, and then works the
 * screen only through views, touches and dialogs. The helpers run in a fixed order: send seeds
 * reports, openList walks from the main screen to BoomListActivity, pull drags the
 * SmartRefreshLayout, and row and contents read the ListView. The screen's boom and boom_ tabs
 * each keep their own list and page counter, and the tests assert on both.
 */
package com.android.ui

import android.app.Activity
import android.app.Fragment
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.android.app.Preference
import com.android.bean.BoomInfo.BrokeNewsList
import com.android.dev.Accounts
import com.android.dev.Host
import com.android.dev.Photos
import com.android.dev.CONNECT_FAILED
import com.android.dev.offline
import com.android.task.ApiFactory
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sd2w.beilin.app.R
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyReportsTest {
    /** Sends a report of [type] for the user through the app's API, as the report page does; returns its content. */
    private fun send(userPid: String, type: Int, content: String): String {
        val photo = Photos.make("r.jpg", 64, 48)
        val parts = hashMapOf("userPid" to userPid, "broketype" to "$type", "address" to "东大街", "content" to content)
                .mapValuesTo(HashMap()) { RequestBody.create(null, it.value) }
        // Both image fields carry the same photo bytes, which is why the preview pager later holds
        // two pages.
        parts["img1"] = RequestBody.create(null, photo)
        parts["img2"] = RequestBody.create(null, photo)
        check(ApiFactory.getApiService(null).brokeTheNews(parts).toBlocking().first().resultCode == "000000")
        return content
    }

    /** Opens the profile from the main screen's icon, then the menu entry [entry]: BoomListActivity. */
    private fun openList(login: Activity, entry: Int): BoomListActivity {
        val main = Host.next(login)!!
        main.findViewById<View>(R.id.id_right_img).performClick()
        val profile = Host.next(main)!!
        Host.waitUntil { profile.findViewById<View>(entry) != null }
        profile.findViewById<View>(entry).performClick()
        return Host.next(profile) as BoomListActivity
    }

    private fun list(tab: Fragment) = tab.view.findViewById<ListView>(R.id.swipeLv)

    /**
     * ListView keeps children only for visible rows, so the child index is position minus
     * firstVisiblePosition; for example, position 1 with row 0 at the top is child 1.
     */
    private fun row(list: ListView, position: Int): View {
        list.setSelection(position)
        Host.waitUntil { list.getChildAt(position - list.firstVisiblePosition) != null }
        return list.getChildAt(position - list.firstVisiblePosition)
    }

    /** Drags the finger down (dy > 0) or up over the refresh layout and lets go. */
    private fun pull(tab: Fragment, dy: Float) {
        val layout = tab.view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The list is scrolled to the edge the gesture needs: the last row for an upward pull (dy
        // < 0, load more) or the top for a downward pull (refresh).
        list(tab).setSelection(if (dy < 0) list(tab).count - 1 else 0)
        Host.waitUntil { true }
        val t = SystemClock.uptimeMillis()
        val y = layout.height / 2f
        // All events share timestamp t and the layout's centre x; with dy = -800 the finger goes
        // down at mid-height, moves 200 up, then 800 up, and lifts there.
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to y + dy / 4, MotionEvent.ACTION_MOVE to y + dy,
                MotionEvent.ACTION_UP to y + dy)) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, layout.width / 2f, at, 0))
    }

    /**
     * The list is read through its adapter, not its children, so rows scrolled off screen are
     * included.
     */
    private fun contents(list: ListView) = (0 until list.adapter.count).map { (list.adapter.getItem(it) as BrokeNewsList).content }

    @Test
    fun myReportsFromTheProfileMenuPageRefreshPreviewAndDelete() {
        Host.startServer()
        val login = Accounts.login(Accounts.register())
        val userPid by Preference(login, "userPid", "")
        // (it - 1) % 6 + 1 cycles the report type through 1..6; for example, it = 7 gives 1 and it
        // = 11 gives 5. The list is reversed because the screen lists the newest report first.
        val sent = (1..11).map { send(userPid, (it - 1) % 6 + 1, "爆料$it") }.reversed()
        val screen = openList(login, R.id.ic_wode_lboom)
        val mine = list(screen.boom)
        // The first page shows ten of the eleven reports.
        Host.waitUntil { mine.count == 10 }
        assertEquals(sent.take(10), contents(mine))
        val labels = mapOf("1" to "广告乱贴", "2" to "违章停车", "3" to "道路积水", "4" to "市容保洁", "5" to "街面秩序", "6" to "其他")
        for (i in 0 until 6) {
            val item = mine.adapter.getItem(i) as BrokeNewsList
            // getView with a null convertView builds a fresh row, so the label comes from the
            // adapter's binding for that item's broketype.
            assertEquals(labels[item.broketype], mine.adapter.getView(i, null, mine).findViewById<TextView>(R.id.id_state).text.toString())
        }
        offline { // a failed load-more springs back and the next one asks for the same page
            pull(screen.boom, -800f)
            Host.waitUntil { ShadowToast.getTextOfLatestToast() == CONNECT_FAILED && mine.translationY == 0f }
        }

        pull(screen.boom, -800f)
        Host.waitUntil { mine.count == 11 }
        pull(screen.boom, -800f)
        // The page counter goes to 3 as soon as the third page is requested; with only eleven
        // reports that page comes back empty, and the test expects the counter to fall back to 2.
        assertEquals(3, screen.boom.page)
        Host.waitUntil { screen.boom.page == 2 }
        assertEquals(sent, contents(mine))
        // A downward pull refreshes and drops back to the first ten rows and page 1.
        pull(screen.boom, 800f)
        Host.waitUntil { mine.count == 10 && screen.boom.page == 1 }

        row(mine, 0).findViewById<View>(R.id.iv_photo_).performClick()
        val pager = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewPager
        assertEquals(1, pager.currentItem)
        assertEquals(2, pager.adapter!!.count)
        ShadowDialog.getLatestDialog().dismiss()

        pull(screen.boom, -800f)
        Host.waitUntil { mine.count == 11 }
        // Long-pressing opens a list dialog whose first item deletes the row; row 0 holds sent[0].
        row(mine, 0).performLongClick()
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).listView.performItemClick(null, 0, 0)
        Host.waitUntil { ShadowToast.getTextOfLatestToast() == "删除成功" && mine.count == 10 }
        assertEquals(sent.drop(1), contents(mine))
        // After sent[0] is gone, row 1 holds sent[2]; this path deletes through the row's own
        // button and a confirm dialog.
        row(mine, 1).findViewById<View>(R.id.iv_del).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_positive).performClick()
        Host.waitUntil { mine.count == 9 }
        assertEquals(sent.drop(1).minus(sent[2]), contents(mine))
        // Deleting rows leaves the page counter at 1.
        assertEquals(1, screen.boom.page)
    }

    @Test
    fun aFailedPullOnTheHandledTabEndsItsSpinner() {
        Host.startServer()
        val login = Accounts.login(Accounts.register())
        offline {
            // The screen opens offline, so its first loads fail; the pull then checks that the
            // boom_ tab's refresh spinner still ends.
            val screen = openList(login, R.id.ic_wode_lboom)
            Host.waitUntil { ShadowToast.getTextOfLatestToast() == CONNECT_FAILED }
            pull(screen.boom_, 800f)
            // Read straight after the touch events: the list is still displaced by the drag.
            assertTrue(list(screen.boom_).translationY > 0)
            Host.waitUntil { list(screen.boom_).translationY == 0f }
        }
    }

    @Test
    fun inspectorsListKeepsAFailedDeleteAndTheHandledTabShowsTheEmptyHint() {
        Host.startServer()
        val login = Accounts.login(Accounts.INSPECTOR)
        val userPid by Preference(login, "userPid", "")
        // The nanoTime suffix makes the content unique, so the inspector's list can be checked for
        // this report at row 0 among reports left by other runs.
        val mark = send(userPid, 6, "巡查${System.nanoTime()}")
        val screen = openList(login, R.id.ic_wode_lhandle)
        val mine = list(screen.boom)
        Host.waitUntil { mine.count > 0 }
        assertEquals(mark, contents(mine)[0])
        val pid = (mine.adapter.getItem(0) as BrokeNewsList).brokePid
        // The report is deleted through the API behind the screen's back, so the delete from the
        // UI below targets a report that no longer exists.
        ApiFactory.getApiService(null).delBrokeNews(userPid, pid).toBlocking().first()
        val count = mine.count
        row(mine, 0).performLongClick()
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).listView.performItemClick(null, 0, 0)
        Host.waitUntil { ShadowToast.getTextOfLatestToast() == "该爆料不存在" }
        // A failed delete leaves the list's rows as they were.
        assertEquals(count, mine.count)
        assertEquals(mark, contents(mine)[0])

        val titles = ArrayList<View>()
        // FIND_VIEWS_WITH_TEXT collects views whose text contains the given string, and the first
        // match is taken as the tab title.
        screen.findViewById<View>(R.id.magic_indicator1).findViewsWithText(titles, "反馈", View.FIND_VIEWS_WITH_TEXT)
        titles[0].performClick()
        // Safe calls are needed because the second tab's fragment view does not exist until the
        // pager creates it.
        Host.waitUntil { screen.boom_.view?.findViewById<View>(R.id.layout_null_hint)?.visibility == View.VISIBLE }
        assertEquals(1, screen.findViewById<ViewPager>(R.id.view_pager).currentItem)
        assertEquals(View.GONE, screen.boom_.view.findViewById<View>(R.id.refreshLayout).visibility)
        assertFalse(list(screen.boom_).count > 0)
        assertTrue(mine.count > 0)
    }
}
