/*
 * Tests the two-step shop-sign application that starts from the home page, plus the map picker it
 * uses, in Robolectric against the local server. stepOne walks a fresh user through the agreement
 * page into step one; located and the map tests supply the location. The Plaque object holds the
 * taps, typing, photo picks and dialog helpers that the tests use, plus API shortcuts (stepOne,
 * apply, review, info) that create or read applications directly so a test can start partway
 * through. Several tests press the form's Next or commit button on purpose while fields are
 * missing, and they expect one toast per missing field in a fixed order.
 */
package com.android.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.SearchView
import android.widget.TextView
import com.android.app.Preference
import com.android.dev.Accounts
import com.android.dev.Host
import com.android.dev.Photos
import com.android.map.BaiduMapActivity_
import com.android.task.ApiFactory
import com.android.ui.Approval.ApprovalSuccActivity
import com.android.ui.Approval.OneApprovalActivity
import com.android.ui.Approval.TwoApprovalActivity
import com.android.ui.Approval.ZeroApprovalActivity
import com.android.ui.Plaque.chooseType
import com.android.ui.Plaque.pick
import com.android.ui.Plaque.size
import com.android.ui.Plaque.tap
import com.android.ui.Plaque.toast
import com.android.ui.Plaque.type
import com.sd2w.beilin.app.R
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Job 13: the shop-sign application from the home page's entry, in two steps. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlaqueApplyTest {
    /** From a fresh user's home page through the agreement to step one. */
    private fun stepOne(main: Activity = Plaque.home()): OneApprovalActivity {
        // The default argument registers and logs in a new user, so each call without main starts
        // from a fresh account.
        tap(main, R.id.id_home_apply)
        Host.waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val zero = Host.next(main) as ZeroApprovalActivity
        val web = zero.findViewById<WebView>(R.id.webview)
        // Waits until the agreement page has loaded its HTML before checking its text.
        Host.waitUntil { shadowOf(web).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("申请须知"))
        // Progress 100 is reported by hand; after 200 ms of main-looper time the button bar must
        // be visible.
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(zero.findViewById<View>(R.id.layout_button).isShown)
        // Next is refused until the agreement box is ticked. Two taps tick it and untick it, so
        // Next is still refused; one more tap ticks it, and only then does Next finish this page
        // and open step one.
        tap(zero, R.id.id_next)
        assertNull(shadowOf(zero).peekNextStartedActivity())
        tap(zero, R.id.id_agree)
        tap(zero, R.id.id_agree)
        tap(zero, R.id.id_next)
        assertNull(shadowOf(zero).peekNextStartedActivity())
        tap(zero, R.id.id_agree)
        tap(zero, R.id.id_next)
        assertTrue(zero.isFinishing)
        return Host.next(zero) as OneApprovalActivity
    }

    /** The location the map screen would hand back. */
    private fun located(one: Activity) {
        tap(one, R.id.id_location)
        // Instead of running the map, the result is delivered straight to step one with the intent
        // it started, carrying latitude 34.25, longitude 108.94 and an address.
        shadowOf(one).receiveResult(shadowOf(one).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("latitude", 34.25).putExtra("longitude", 108.94).putExtra("address", "东大街2号"))
    }

    @Test
    fun homeEntryGoesThroughAgreementBothStepsAndTheMapToTheSuccessPage() {
        val main = Plaque.home()
        val one = stepOne(main)
        // Reads the operationType preference, which the test expects to hold the type names once
        // step one is open.
        val stored by Preference(main, "operationType", "")
        assertTrue(stored.contains("餐饮类"))
        type(one, R.id.et_name, "老街面馆")
        chooseType(one, "零售类")
        assertEquals("零售类", one.findViewById<TextView>(R.id.tv_type).text.toString())
        tap(one, R.id.id_location)
        val map = Host.next(one) as BaiduMapActivity_
        val search = map.findViewById<SearchView>(R.id.searchView)
        // The search box shows the address of Host's default location once the map has placed the
        // user.
        Host.waitUntil { search.query.toString() == "陕西省西安市碑林区东大街" }
        Host.setLocation(34.2600, 108.9500, "南大街")
        // Moving Host's location and then panning the map from x 300 to x 200 makes the search box
        // follow the new spot.
        drag(map, 300f, 200f)
        Host.waitUntil { search.query.toString() == "陕西省西安市碑林区南大街" }
        tap(map, R.id.id_content_right_text)
        assertTrue(map.isFinishing)
        val back = shadowOf(map).resultIntent
        assertNotEquals(34.2570, back.getDoubleExtra("latitude", 0.0), 1e-6)
        // Robolectric does not pass results between activities, so the map's result code and
        // intent are handed to step one by hand.
        shadowOf(one).receiveResult(shadowOf(one).nextStartedActivityForResult.intent, shadowOf(map).resultCode, back)
        assertEquals("陕西省西安市碑林区南大街", one.findViewById<EditText>(R.id.et_address).text.toString())
        assertEquals("已定位", one.findViewById<TextView>(R.id.tv_location_address).text.toString())
        type(one, R.id.et_contact, "王五")
        type(one, R.id.et_phone, "13912345678")
        // Slot 2 is skipped because the type chosen here is not catering, and the health-permit
        // part is only required for catering.
        for (id in listOf(R.id.up_photo_1, R.id.up_photo_3, R.id.up_photo_4)) pick(one, id)
        tap(one, R.id.preview_photo_1)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        tap(one, R.id.id_next)
        Host.waitUntil { one.isFinishing }

        val two = Host.next(one) as TwoApprovalActivity
        assertTrue(two.intent.getStringExtra("plaquePid")!!.isNotEmpty())
        // Three parts fill length, width and thickness; the left-side size takes only two.
        size(two, R.id.tv_size, "300", "80", "10")
        size(two, R.id.tv_size_left, "60", "10")
        // The size label joins the three parts with "*".
        assertEquals("300*80*10", two.findViewById<TextView>(R.id.tv_size).text.toString())
        type(two, R.id.et_texture, "铝塑板")
        for (id in listOf(R.id.up_photo_3, R.id.up_photo_4, R.id.up_photo_5, R.id.up_photo_7)) pick(two, id)
        tap(two, R.id.tv_commit)
        Host.waitUntil { two.isFinishing }
        assertEquals("提交成功", toast())
        assertTrue(Host.next(two) is ApprovalSuccActivity)
    }

    @Test
    fun stepOneChecksItsFieldsInOrderAndAsksForTheHealthPermitOnlyForCatering() {
        val one = stepOne()
        // Back is sent as a key down and key up, which opens the confirm-discard dialog; its
        // negative button keeps the page open.
        back(one)
        assertEquals("确认放弃编辑", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alert_msg).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_negative).performClick()
        assertFalse(one.isFinishing)
        // Each pair is the toast expected when Next is pressed with the fields so far, and the
        // action that fills that field. The order matters because the form reports only its first
        // missing field, and the seven-digit phone makes the format check fail before the full
        // number passes it.
        val steps = listOf<Pair<String, () -> Unit>>(
                "请输入牌匾名称" to { type(one, R.id.et_name, "川味小馆") },
                "请选择经营类型" to { chooseType(one, "餐饮类") },
                "请输入经营场所详细地址" to { type(one, R.id.et_address, "南院门5号") },
                "请对经营场所进行地图定位" to { located(one) },
                "请输入联系人姓名" to { type(one, R.id.et_contact, "李四") },
                "请输入联系人的电话号码" to { type(one, R.id.et_phone, "1391234") },
                "请输入正确的联系人电话号码" to { type(one, R.id.et_phone, "13912345678") },
                "请上传单位（机构）设立许可证（工商营业执照等）" to { pick(one, R.id.up_photo_1) },
                "请上传卫生许可证" to { pick(one, R.id.up_photo_2) },
                "请上传委托书" to { pick(one, R.id.up_photo_3) },
                "请上传房屋租贷合同" to { pick(one, R.id.up_photo_4) })
        for ((message, fix) in steps) {
            tap(one, R.id.id_next)
            assertEquals(message, toast())
            fix()
        }
        // The address typed earlier has been replaced by the one returned from the map in located.
        assertEquals("东大街2号", one.findViewById<EditText>(R.id.et_address).text.toString())
        // The health-permit part is shown only while the catering type is chosen.
        chooseType(one, "零售类")
        assertFalse(one.findViewById<View>(R.id.id_part_4).isShown)
        chooseType(one, "餐饮类")
        assertTrue(one.findViewById<View>(R.id.id_part_4).isShown)
        tap(one, R.id.id_next)
        Host.waitUntil { one.isFinishing }
        val two = Host.next(one)!!
        // Reads the saved application through the API to confirm that the catering type and the
        // health-permit image reached the server.
        val info = Plaque.info(Plaque.userPid(one), two.intent.getStringExtra("plaquePid")!!)
        assertEquals("餐饮类", info.typeName)
        assertTrue(info.wsxkImg.isNotEmpty())
        // Leaving step two goes through a confirm dialog; its positive button closes the page.
        tap(two, R.id.id_left_back)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_positive).performClick()
        assertTrue(two.isFinishing)
    }

    @Test
    fun anUnfinishedApplicationGoesStraightToStepTwoWhichChecksItsFieldsInOrder() {
        val main = Plaque.home()
        // An application left after step one is made through the API, so the home entry is
        // expected to skip the agreement and step one.
        val pid = Plaque.stepOne(Plaque.userPid(main))
        tap(main, R.id.id_home_apply)
        Host.waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val two = Host.next(main) as TwoApprovalActivity
        assertFalse(ShadowDialog.getLatestDialog().isShowing) // the home page's waiting dialog
        assertEquals(pid, two.intent.getStringExtra("plaquePid"))
        back(two)
        assertFalse(two.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_negative).performClick()
        tap(two, R.id.tv_size)
        val dialog = ShadowDialog.getLatestDialog()
        // Confirming the size dialog with a field empty toasts for the first empty field and keeps
        // the dialog open; each field is then set in turn.
        for ((message, field) in listOf("请输入牌匾长度" to R.id.id_length, "请输入牌匾宽度" to R.id.id_broad, "请输入牌匾厚度" to R.id.id_thickness)) {
            dialog.findViewById<View>(R.id.bt_ok).performClick()
            assertEquals(message, toast())
            assertTrue(dialog.isShowing)
            dialog.findViewById<EditText>(field).setText("9")
        }
        // The dialog is closed without confirming, so no size is applied and the first commit
        // below still asks for it.
        dialog.dismiss()
        val steps = listOf<Pair<String, () -> Unit>>(
                "请输入牌匾尺寸" to { size(two, R.id.tv_size, "120", "60", "5") },
                "请输入牌匾材质" to { type(two, R.id.et_texture, "亚克力") },
                "请上传门头牌匾施工承诺书" to { pick(two, R.id.up_photo_3) },
                "请上传门头牌匾效果图" to { pick(two, R.id.up_photo_4) },
                "请上传不少于两张的门头牌匾实景图" to { pick(two, R.id.up_photo_6) },
                "请上传不少于两张的门头牌匾实景图" to { pick(two, R.id.up_photo_8) })
        for ((message, fix) in steps) {
            tap(two, R.id.tv_commit)
            assertEquals(message, toast())
            fix()
        }
        // the size dialog reopened and left with its entries refused keeps the size shown and sent
        tap(two, R.id.tv_size)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_ok).performClick()
        ShadowDialog.getLatestDialog().dismiss()
        tap(two, R.id.tv_commit)
        Host.waitUntil { two.isFinishing }
        val info = Plaque.info(Plaque.userPid(two), pid)
        assertEquals("0", info.auditState)
        assertEquals("120*60*5", info.plaqueSize)
        // The test expects the sjJImg image to stay empty while sjYImg and rightXgtImg are set
        // from the slots picked above.
        assertTrue(info.sjJImg.isEmpty() && info.sjYImg.isNotEmpty() && info.rightXgtImg.isNotEmpty())
    }

    @Test
    fun stepTwoAsksForTheCameraAgainOnReturnButNotRightAfterARefusal() {
        // With the camera permission denied, setup is expected to request it once.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        val two = Robolectric.buildActivity(TwoApprovalActivity::class.java, Intent().putExtra("plaquePid", "1")).setup()
        val asked = shadowOf(two.get()).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        two.pause().resume() // the prompt closes, refused
        assertSame(asked, shadowOf(two.get()).lastRequestedPermission)
        two.pause().resume() // back from the photo picker
        assertNotSame(asked, shadowOf(two.get()).lastRequestedPermission)
    }

    @Test
    fun mapPickerRecentresOnTheUserAndShowsAGivenSpotToConfirmOrCancel() {
        Host.allow()
        Host.setLocation()
        val app = RuntimeEnvironment.getApplication()
        // Started with no coordinates, the map centres on the user's location.
        val map = Host.start(Intent(app, BaiduMapActivity_::class.java)) as BaiduMapActivity_
        Host.waitUntil { map.findViewById<SearchView>(R.id.searchView).query.toString() == "陕西省西安市碑林区东大街" }
        val home = map.mBaiduMap!!.mapStatus.target
        drag(map, 300f, 100f)
        assertNotEquals(home.longitude, map.mBaiduMap!!.mapStatus.target.longitude, 1e-6)
        // The recentre button must return exactly to the starting target.
        tap(map, R.id.original)
        assertEquals(home.longitude, map.mBaiduMap!!.mapStatus.target.longitude, 1e-9)
        assertEquals(home.latitude, map.mBaiduMap!!.mapStatus.target.latitude, 1e-9)

        // Given a latitude and longitude, the map opens on that spot, and confirming returns the
        // same coordinates.
        val spot = Intent(app, BaiduMapActivity_::class.java).putExtra("latitude", 34.2601).putExtra("longitude", 108.9502)
        val shown = Host.start(spot) as BaiduMapActivity_
        assertEquals(34.2601, shown.mBaiduMap!!.mapStatus.target.latitude, 1e-9)
        tap(shown, R.id.id_content_right_text)
        assertEquals(108.9502, shadowOf(shown).resultIntent.getDoubleExtra("longitude", 0.0), 1e-9)
        val left = Host.start(spot)
        tap(left, R.id.id_cancel)
        assertTrue(left.isFinishing)
    }

    /**
     * Activity handles the back key on the up event that follows a tracked down, so both are sent.
     */
    private fun back(a: Activity) = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { a.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }

    /** A finger dragged across the map from x [from] to x [to]. */
    private fun drag(map: Activity, from: Float, to: Float) {
        val mapView = map.findViewById<View>(R.id.mMapView)
        val t = System.currentTimeMillis()
        // All four events share time t and y 400; the single MOVE in between sits at the midpoint,
        // for example 250 for a drag from 300 to 200.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to (from + to) / 2, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 400f, 0))
        }
    }
}

/** Taps, picks and setup shared by the shop-sign tests. */
internal object Plaque {
    /**
     * A getter, so each use asks ApiFactory for the service again.
     */
    private val api get() = ApiFactory.getApiService(null)
    private fun text(s: String) = RequestBody.create(null, s)
    /**
     * The nanoTime file name makes each uploaded photo distinct.
     */
    private fun photo() = RequestBody.create(null, Photos.make("s${System.nanoTime()}.jpg"))

    fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    fun toast(): String = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()

    /** Taps a photo slot and answers the picker with a new photo. */
    fun pick(a: Activity, id: Int) {
        tap(a, id)
        Photos.answer(a, Photos.make("p${System.nanoTime()}.jpg"))
    }

    /** Picks the operation type named [name] in step one's type dialog. */
    fun chooseType(one: Activity, name: String) {
        tap(one, R.id.tv_type)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // first throws NoSuchElementException if no item in the dialog equals name.
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it) == name }
        // The item click gets a real row view and its own position and id, as a touch on the list
        // would.
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
    }

    /** Types the sizes into the dialog of the size label [id] and confirms. */
    fun size(two: Activity, id: Int, vararg parts: String) {
        tap(two, id)
        val d = ShadowDialog.getLatestDialog()
        // zip stops at the shorter list, so two parts fill width and thickness and leave length
        // untouched.
        val fields = if (parts.size == 3) listOf(R.id.id_length, R.id.id_broad, R.id.id_thickness) else listOf(R.id.id_broad, R.id.id_thickness)
        fields.zip(parts).forEach { (f, v) -> d.findViewById<EditText>(f).setText(v) }
        d.findViewById<View>(R.id.bt_ok).performClick()
    }

    /** Registers and logs in a new ordinary user: the fresh main screen. */
    fun home(): Activity {
        Host.startServer()
        // Host's default location is set so that screens which locate the user have a fix.
        Host.setLocation()
        return Host.next(Accounts.login(Accounts.register()))!!
    }

    fun userPid(a: Activity): String {
        val pid by Preference(a, "userPid", "")
        return pid
    }

    /** Setup through the API: step one of an application of [userPid]; returns its plaquePid. */
    fun stepOne(userPid: String, name: String = "街角书店"): String = api.plaqueExamineO(hashMapOf("userPid" to text(userPid),
            "plaqueName" to text(name), "type" to text("零售类"), "address" to text("东大街1号"), "lnglat" to text("34.25,108.94"),
            "contactName" to text("张三"), "contactMobile" to text("13812345678"), "yyzzImg" to photo(), "wtsImg" to photo(),
            "zlhtImg" to photo())).toBlocking().first().plaquePid

    /** Setup: a whole application (both steps), awaiting its first review. */
    fun apply(userPid: String, name: String = "街角书店"): String = stepOne(userPid, name).also {
        // Step two is sent for the id returned by stepOne; check stops the setup on any result
        // code but "000000".
        check(api.plaqueExamineT(hashMapOf("userPid" to text(userPid), "plaquePid" to text(it), "plaqueSize" to text("200*60*8"),
                "materialQuality" to text("不锈钢"), "sgclImg" to photo(), "xgtImg" to photo(), "sjJImg" to photo(),
                "sjYImg" to photo())).toBlocking().first().resultCode == "000000")
    }

    /** Setup: the seeded inspector's reviews of an application, "0" passing, "1" refusing with [reason]. */
    fun review(plaquePid: String, vararg states: String, reason: String = "牌匾尺寸超出规定") {
        // Logs the inspector in on every call to get the userPid used for auditing.
        val inspector = api.login(Accounts.INSPECTOR, Accounts.PASSWORD, "", "", "").toBlocking().first().data.userInfo.userPid
        // Each state is sent in order as its own audit, and the reason is sent only with a
        // refusal.
        for (s in states) check(api.auditPlaqueInfo(inspector, plaquePid, s, if (s == "1") reason else "").toBlocking().first().resultCode == "000000")
    }

    /**
     * Returns the application record nested in the response, which the tests inspect field by
     * field.
     */
    fun info(userPid: String, plaquePid: String) = api.findPlaqueInfo(userPid, plaquePid).toBlocking().first().data.plaqueExamineInfo
}
