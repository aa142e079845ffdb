/*
 * Covers the inspector's review flow under Robolectric with native graphics. Review creates
 * shop-sign applications directly through the API, as both application steps with one generated
 * photo, so each test starts from known server records. The tests log in as the inspector and
 * build MyToDoActivity through an ActivityController, then walk list, ManagerA, ManagerB and
 * RefusePassActivity through openReview and decide. openReview pauses the to-do screen when a
 * review page opens and decide resumes it, after which the tests wait for the decided application
 * to leave the list. pull, position and failedPull fake finger drags on the SmartRefreshLayout to
 * load more, refresh and fail with the server unreachable.
 */
package com.android.ui

import android.content.Intent
import android.content.pm.PackageInfo
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.android.bean.TrialInfo
import com.android.dev.Accounts
import com.android.dev.Host
import com.android.dev.Photos
import com.android.dev.CONNECT_FAILED
import com.android.dev.offline
import com.android.task.ApiFactory
import com.android.ui.Approval.ManagerA
import com.android.ui.Approval.ManagerB
import com.android.ui.Approval.RefusePassActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sd2w.beilin.app.R
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Setup for the inspectors' tests, sent through the app's API with the parts the application screens send. */
object Review {
    /**
     * A getter, so each use asks ApiFactory for a service again.
     */
    private val api get() = ApiFactory.getApiService(null)

    /**
     * Logs in afresh on every call; the last argument is "test" here, unlike the empty string used
     * in InfoPagesTest.
     */
    fun pidOf(mobile: String): String = api.login(mobile, Accounts.PASSWORD, "", "", "test").toBlocking().first().data.userInfo.userPid

    /**
     * File values become file bodies and all others are sent as their toString text. A repeated
     * key keeps only its last value, as HashMap.put replaces.
     */
    fun parts(vararg kv: Pair<String, Any>) = HashMap<String, RequestBody>().apply {
        kv.forEach { (k, v) -> put(k, if (v is File) RequestBody.create(null, v) else RequestBody.create(null, v.toString())) }
    }

    /** A complete shop-sign application (steps one and two) of a new ordinary user: (applicant mobile, plaquePid). */
    fun apply(name: String, lnglat: String = "34.2601,108.9502", mobile: String = Accounts.register()): Pair<String, String> {
        val pid = pidOf(mobile)
        // One 64×48 photo is reused for every image part of both steps.
        val photo = Photos.make("licence.jpg", 64, 48)
        val one = api.plaqueExamineO(parts("userPid" to pid, "plaqueName" to name, "type" to "零售类", "address" to "东大街1号",
                "lnglat" to lnglat, "contactName" to "张三", "contactMobile" to mobile,
                "yyzzImg" to photo, "wtsImg" to photo, "zlhtImg" to photo)).toBlocking().first()
        val two = api.plaqueExamineT(parts("userPid" to pid, "plaquePid" to one.plaquePid, "plaqueSize" to "300*80*5",
                "materialQuality" to "铝塑板", "sgclImg" to photo, "xgtImg" to photo, "sjJImg" to photo, "sjYImg" to photo,
                "remarks" to "夜间亮灯")).toBlocking().first()
        // Throws IllegalStateException carrying the server message if step two fails; step one's
        // code is not checked on its own.
        check(two.resultCode == "000000") { two.resultMsg }
        return Pair(mobile, one.plaquePid)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InspectorToDoTest {

    /**
     * Tab 0 is the trial fragment and any other value the re-trial one; both hold their list under
     * swipeLv.
     */
    private fun list(todo: ActivityController<MyToDoActivity>, tab: Int): ListView =
            (if (tab == 0) todo.get().trial.view else todo.get().reTrial.view).findViewById(R.id.swipeLv)

    /**
     * Every adapter item is cast to PlaqueList, so any other item type would throw.
     */
    private fun items(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it) as TrialInfo.PlaqueList }

    /** Drags the list's refresh layout by dy pixels (down refreshes, up loads more), as a finger does. */
    private fun pull(list: ListView, dy: Float) {
        // Relies on the list sitting directly inside the SmartRefreshLayout.
        val layout = list.parent as SmartRefreshLayout
        // A negative dy drags up from the last row (load more) and a positive one drags down from
        // the first (refresh).
        list.setSelection(if (dy < 0) list.adapter.count - 1 else 0)
        settle()
        val t = SystemClock.uptimeMillis()
        // y starts at 400 and moves by dy/4 and then dy, with x fixed at 100; for dy = -600 the
        // events sit at 400, 250, -200 and -200.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy / 4, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy)
                .forEach { (action, y) -> layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, 400f + y, 0)) }
    }

    /** Waits for the list to hold the application, loading more pages as the user would; its position. */
    private fun position(list: ListView, plaque: String): Int {
        // On each check, if the application is missing and the list holds a non-empty multiple of
        // ten rows (a full last page), a pull up asks for the next page. With 10 or 20 rows it
        // pulls; with 13 or 0 it only waits.
        Host.waitUntil {
            val l = items(list)
            if (l.none { it.plaquePid == plaque } && l.size % 10 == 0 && l.isNotEmpty()) pull(list, -600f)
            l.any { it.plaquePid == plaque }
        }
        return items(list).indexOfFirst { it.plaquePid == plaque }
    }

    /** Logs in as the inspector and taps the profile icon, then "my to-do". */
    private fun openToDo(): ActivityController<MyToDoActivity> {
        val main = Host.next(Accounts.login(Accounts.INSPECTOR))!!
        main.findViewById<View>(R.id.id_right_img).performClick()
        val profile = Host.next(main)!!
        profile.findViewById<View>(R.id.id_wode_lcoming).performClick()
        // The activity is built from the intent the profile page started, so the test holds its
        // controller and can pause and resume it.
        return Robolectric.buildActivity(MyToDoActivity::class.java, shadowOf(profile).nextStartedActivity).setup()
    }

    /** Taps the application in a list and goes on to its second page (ManagerB), once each page has loaded. */
    private fun openReview(todo: ActivityController<MyToDoActivity>, tab: Int, plaque: String, checkA: (ManagerA) -> Unit = {}): ManagerB {
        val list = list(todo, tab)
        val pos = position(list, plaque)
        // The row's position is also passed as its id.
        list.performItemClick(list.adapter.getView(pos, null, list), pos, pos.toLong())
        // Pausing the to-do screen here pairs with the resume in decide.
        todo.pause()
        val a = Host.next(todo.get()) as ManagerA
        // The checks and the next tap need the loaded record; before it arrives the page ignores
        // such taps, as the offline block in the first test shows.
        Host.waitUntil { a.plaqueExamineInfo != null }
        checkA(a)
        a.findViewById<View>(R.id.id_next).performClick()
        val b = Host.next(a) as ManagerB
        Host.waitUntil { b.plaqueExamineInfo != null }
        return b
    }

    /** Approves on ManagerB, or refuses with the reason, then returns to the to-do screen. */
    private fun decide(todo: ActivityController<MyToDoActivity>, b: ManagerB, reason: String?) {
        // A null reason approves; any other value refuses through RefusePassActivity with that
        // text.
        if (reason == null) {
            b.findViewById<View>(R.id.id_affirm).performClick()
            Host.waitUntil { b.isFinishing }
        } else {
            b.findViewById<View>(R.id.id_cancel).performClick()
            val refuse = Host.next(b) as RefusePassActivity
            refuse.findViewById<EditText>(R.id.et_content).setText(reason)
            refuse.findViewById<View>(R.id.id_commit).performClick()
            Host.waitUntil { refuse.isFinishing }
        }
        // Resumed only after the review page has finished.
        todo.resume()
    }

    /** Pages of the photo preview that is showing. */
    private fun previewPages(): Int {
        // Needs a showing dialog; the page count is that of the ViewPager that is the first child
        // of its content view.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        return (dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewPager).adapter!!.count
    }

    /**
     * Advances the simulated clock by 300 ms, long enough for drag animations and posted work to
     * finish.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /** Pulls [list] by dy with the server down: the failure shows, and the list springs back for the next pull. */
    private fun failedPull(list: ListView, dy: Float) = offline {
        pull(list, dy)
        Host.waitUntil { settle(); ShadowToast.getTextOfLatestToast() == CONNECT_FAILED && list.translationY == 0f }
    }

    @Test
    fun approveFirstReviewThenRefuseSecondWithAReason() {
        Host.startServer()
        val (applicant, plaque) = Review.apply("老街面馆")
        val todo = openToDo()
        // The checks on ManagerA run once its record has loaded, before the next page opens.
        val b = openReview(todo, 0, plaque) { a ->
            assertEquals("老街面馆", a.findViewById<EditText>(R.id.et_name).text.toString())
            assertEquals("零售类", a.findViewById<TextView>(R.id.tv_type).text.toString())
            assertEquals(View.GONE, a.findViewById<View>(R.id.id_part_4).visibility)
            assertEquals("已定位", a.findViewById<TextView>(R.id.tv_location_address).text.toString())
            Host.waitUntil { a.findViewById<ImageView>(R.id.up_photo_1).drawable != null }
            a.findViewById<View>(R.id.preview_photo_1).performClick()
            // The first page's preview holds one photo page.
            assertEquals(1, previewPages())
        }
        offline { // pages whose record did not load ignore the taps that need it
            // Toast count before two fresh copies of the review pages start without a server.
            val shown = ShadowToast.shownToastCount()
            val early = listOf(Host.start(Intent(b.intent).setClass(b, ManagerA::class.java)), Host.start(b.intent))
            // Each fresh page shows one toast of its own, so the count must grow by at least two.
            Host.waitUntil { ShadowToast.shownToastCount() >= shown + 2 }
            early.forEach { it.findViewById<View>(R.id.preview_photo_5).performClick() }
            early[1].findViewById<View>(R.id.id_affirm).performClick()
            assertFalse(early.any { it.isFinishing })
        }
        // These values come from step two in Review.apply.
        assertEquals("300*80*5", b.findViewById<TextView>(R.id.tv_size).text.toString())
        assertEquals("夜间亮灯", b.findViewById<EditText>(R.id.et_remark).text.toString())
        assertEquals(View.GONE, b.findViewById<View>(R.id.layout_left).visibility)
        b.findViewById<View>(R.id.preview_photo_5).performClick()
        // ManagerB's preview opens two pages, against one on ManagerA.
        assertEquals(2, previewPages())
        decide(todo, b, null)
        // Approval moves the application out of the first tab; it is then opened from the second.
        Host.waitUntil { items(list(todo, 0)).none { it.plaquePid == plaque } }
        val b2 = openReview(todo, 1, plaque)
        b2.findViewById<View>(R.id.id_cancel).performClick()
        val refuse = Host.next(b2) as RefusePassActivity
        // An empty reason is refused with a toast and the page stays open.
        refuse.findViewById<View>(R.id.id_commit).performClick()
        assertEquals("请输入拒绝原因", ShadowToast.getTextOfLatestToast())
        refuse.findViewById<EditText>(R.id.et_content).setText("尺寸超出规定")
        refuse.findViewById<View>(R.id.id_commit).performClick()
        Host.waitUntil { refuse.isFinishing }
        todo.resume()
        Host.waitUntil { items(list(todo, 1)).none { it.plaquePid == plaque } }
        // Reads the applicant's boards through the API, page 1 of size 10.
        val board = ApiFactory.getApiService(null).getSignBoards(Review.pidOf(applicant), 1, 10).toBlocking().first()
        // Exactly one board is expected, holding the state and reason the second review left.
        assertEquals("4", board.data.plaqueList.single().auditState)
        assertEquals("尺寸超出规定", board.data.plaqueList.single().errorMsg)
    }

    @Test
    fun navigationWaitsForAFixThenHandsTheRouteToAnInstalledMapApp() {
        Host.startServer()
        // The coordinates are written latitude first, the order in which they come back in the
        // route's destination below.
        val (_, plaque) = Review.apply("东门茶社", "34.2612,108.9555")
        val api = ApiFactory.getApiService(null)
        // The first review passes here through the API, so the application appears in the second
        // tab.
        api.auditPlaqueInfo(Review.pidOf(Accounts.INSPECTOR), plaque, "0", "").toBlocking().first()
        val todo = openToDo()
        // Finds the tab by its visible text; single fails unless exactly one view matches.
        val tab = ArrayList<View>().apply { todo.get().window.decorView.findViewsWithText(this, "我的复审", View.FIND_VIEWS_WITH_TEXT) }
        tab.single().performClick()
        assertEquals(1, todo.get().findViewById<ViewPager>(R.id.view_pager).currentItem)
        val list = list(todo, 1)
        Host.waitUntil { items(list).isNotEmpty() }
        // A refresh that fails first must leave the list usable for finding the row.
        failedPull(list, 600f)
        val pos = position(list, plaque)
        list.setSelection(pos)
        settle()
        // The child index counts from the first visible row; for position 12 with row 10 first
        // visible it is 2.
        val row = list.getChildAt(pos - list.firstVisiblePosition)
        row.findViewById<View>(R.id.iv_dh).performClick()
        // With no fix yet, the first tap only reports that location is in progress.
        assertEquals("正在定位...", ShadowToast.getTextOfLatestToast())
        Host.setLocation(34.2570, 108.9460)
        // Waits until the re-trial page has taken in the fix.
        Host.waitUntil { todo.get().reTrial.latitude != 0.0 }
        row.findViewById<View>(R.id.iv_dh).performClick()
        assertEquals("未安装地图应用", ShadowToast.getTextOfLatestToast())
        // With the package present, the next tap offers it as a map choice.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.baidu.BaiduMap" })
        row.findViewById<View>(R.id.iv_dh).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(listOf("百度地图"), (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() })
        shadowOf(dialog).clickOnItem(0)
        val route = shadowOf(todo.get()).nextStartedActivity
        assertEquals("com.baidu.BaiduMap", route.`package`)
        // The origin shows the fix without trailing zeros: 34.2570 and 108.9460 become 34.257 and
        // 108.946.
        assertTrue(route.dataString!!, route.dataString!!.contains("origin=latlng:34.257,108.946|"))
        assertTrue(route.dataString!!, route.dataString!!.contains("destination=latlng:34.2612,108.9555|"))
        val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        // Distinct listeners, so a listener registered twice counts once.
        val listening = shadowOf(manager).locationUpdateListeners.toSet().size
        todo.pause().stop().destroy() // the page's location client stops with it
        assertEquals(listening - 1, shadowOf(manager).locationUpdateListeners.toSet().size)
    }

    @Test
    fun refusedFirstReviewAndApprovedSecondReachTheApplicantsResults() {
        Host.startServer()
        val (refused, first) = Review.apply("南街书店")
        // Two applicants, one to be refused at the first review and one approved at both.
        val (approved, second) = Review.apply("北街花店")
        val todo = openToDo()
        decide(todo, openReview(todo, 0, first), "材料不全")
        decide(todo, openReview(todo, 0, second), null)
        decide(todo, openReview(todo, 1, second), null)
        // Waits until both decisions have left the inspector's lists before the applicants look at
        // their results.
        Host.waitUntil { items(list(todo, 1)).none { it.plaquePid == second } && items(list(todo, 0)).none { it.plaquePid == first } }
        // Each applicant logs in and opens their own board list from the profile page.
        for ((mobile, state) in listOf(refused to "初审未通过", approved to "审核通过")) {
            val main = Host.next(Accounts.login(mobile))!!
            main.findViewById<View>(R.id.id_right_img).performClick()
            val profile = Host.next(main)!!
            profile.findViewById<View>(R.id.ic_wode_lverify).performClick()
            val board = Host.next(profile)!!
            val results = board.findViewById<ListView>(R.id.id_board_list)
            // adapter?.count stays null, and the wait goes on, until the list has an adapter.
            Host.waitUntil { results.adapter?.count == 1 }
            assertEquals(state, results.adapter.getView(0, null, results).findViewById<TextView>(R.id.item_plaque_state).text.toString())
        }
    }

    @Test
    fun pullUpLoadsTheNextPageAndPullDownReloadsTheFirst() {
        Host.startServer()
        val shop = Accounts.register()
        // Eleven applications from one shop: one more than a page of ten.
        val plaques = (1..11).map { Review.apply("连锁店$it", mobile = shop).second }
        val todo = openToDo()
        val list = list(todo, 0)
        Host.waitUntil { items(list).size == 10 }
        // A load-more that fails must still leave the next one possible.
        failedPull(list, -600f)
        // Loads further pages until the eleventh application shows.
        position(list, plaques.last())
        val n = items(list).size
        assertTrue(n > 10)
        // A pull up at the real end keeps the count unchanged once the list springs back.
        pull(list, -600f)
        Host.waitUntil { settle(); list.translationY == 0f }
        assertEquals(n, items(list).size)
        // Pulling down reloads only the first page of ten.
        pull(list, 600f)
        Host.waitUntil { items(list).size == 10 }
    }
}
