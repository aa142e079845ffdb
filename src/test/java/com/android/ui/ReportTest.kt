/*
 * Exercises reporting end to end. A report type is chosen on the main tab, PublishActivity is
 * filled with text, photos and a place from the map page, and the report is sent to the test
 * server. places() loads the geocoder shadow before each map step, so every reverse geocode and
 * name search answers with that list. The map page returns its address through an activity result,
 * which the test passes back by hand with receiveResult. The second test walks the send checks in
 * the order they fire and the leave confirmation. The third pages through a city search ten
 * results at a time.
 */
package com.android.ui

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.SearchView
import android.widget.TextView
import com.android.app.Preference
import com.android.dev.Accounts
import com.android.dev.Host
import com.android.dev.Photos
import com.android.map.BaiduMapActivity
import com.android.task.ApiFactory
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.search.core.PoiInfo
import com.sd2w.beilin.app.R
import me.iwf.photopicker.widget.MultiPickResultView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReportTest {
    /** The places the phone's geocoder answers for every reverse geocode and name search: "<name> n" at "<name>路n号". */
    private fun places(name: String, count: Int) = shadowOf(SDKInitializer.getGeocoder()).setFromLocation((1..count).map {
        // All addresses share one coordinate and differ only in name and street number. The same
        // list also answers reverse geocoding, which is why the first fix shows the first address.
        Address(Locale.CHINA).apply { featureName = "$name $it"; setAddressLine(0, "西安市碑林区${name}路${it}号"); latitude = 34.25; longitude = 108.94 }
    })

    /**
     * getChildAt only sees laid-out rows, so the wait ensures performItemClick gets a real view.
     */
    private fun row(list: ListView, position: Int): View {
        Host.waitUntil { list.childCount > position }
        return list.getChildAt(position)
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun reportFromTheTabSendsTextTypeAddressAndTheFirstTwoPhotos() {
        Host.startServer()
        Host.setLocation()
        val login = Accounts.login(Accounts.register())
        // Read after login stored it; the final check queries the server with it for what was
        // sent.
        val userPid by Preference(login, "userPid", "")
        val main = Host.next(login) as MainActivity
        main.findViewById<RadioButton>(R.id.id_radio_boom).performClick()
        Host.waitUntil { main.findViewById<View>(R.id.id_boom_lads)?.isShown == true }
        // The six type tiles in order, each starting PublishActivity with Type "1" to "6". Every
        // intent but the last is consumed, so Host.next takes the sixth and the report is sent
        // with broketype "6".
        val tiles = listOf(R.id.id_boom_lads, R.id.id_boom_lpark, R.id.id_boom_lwater, R.id.id_boom_lcover, R.id.id_boom_lsail, R.id.id_boom_lother)
        tiles.forEachIndexed { i, tile ->
            main.findViewById<View>(tile).performClick()
            val started = shadowOf(main).peekNextStartedActivity()
            assertEquals(PublishActivity::class.java.name, started.component!!.className)
            assertEquals("${i + 1}", started.getStringExtra("Type"))
            if (i < 5) shadowOf(main).nextStartedActivity
        }
        val publish = Host.next(main) as PublishActivity
        publish.findViewById<EditText>(R.id.et_content).setText("乱堆杂物")
        // The counter counts characters against 300: the four characters typed give 4/300.
        assertEquals("4/300", publish.findViewById<TextView>(R.id.id_append_counter).text.toString())
        val grid = publish.findViewById<MultiPickResultView>(R.id.recycler_view)
        // The first grid cell opens the picker. Three photos come back, but the server check at
        // the end expects only the first two, as img + "1" and img + "2".
        grid.getChildAt(0).performClick()
        val photos = arrayOf(Photos.make("a.jpg", 640, 480), Photos.make("b.jpg", 400, 300), Photos.make("c.jpg"))
        Photos.answer(publish, *photos)
        assertEquals(photos.map { it.path }, grid.photos)
        // Waits for the first thumbnail to decode before moving on.
        Host.waitUntil { (grid.getChildAt(0) as ImageView).drawable != null }

        // the map page: the fix, the places near it, a search in the city, a picked place,
        // a second keyword whose first place stays chosen, confirm
        places("长安", 3)
        publish.findViewById<View>(R.id.tv_map).performClick()
        // The request intent is kept because the map's result is delivered to publish by hand.
        val request = shadowOf(publish).peekNextStartedActivityForResult().intent
        val map = Host.next(publish) as BaiduMapActivity
        val list = map.findViewById<ListView>(R.id.listView)
        val search = map.findViewById<SearchView>(R.id.searchView)
        // The first fix reverse-geocodes to the three places loaded just before, and the search
        // box takes the first address.
        Host.waitUntil { list.count == 3 && list.isShown }
        assertEquals("西安市碑林区长安路1号", search.query.toString())
        places("和平", 2)
        search.setQuery("和平", true)
        // Submitting a keyword replaces the list with the new places. Clicking row 1 then puts
        // that place's address in the box.
        Host.waitUntil { list.adapter.count == 2 }
        list.performItemClick(row(list, 1), 1, 1)
        assertEquals("西安市碑林区和平路2号", search.query.toString())
        places("书院门", 3)
        search.setQuery("书院门", true)
        Host.waitUntil { list.adapter.count == 3 }
        // After a third keyword, its first result becomes the choice. Confirming returns that
        // address, not the one picked earlier.
        assertEquals("书院门 1", (list.adapter.getItem(0) as PoiInfo).name)
        map.findViewById<View>(R.id.id_content_right_text).performClick()
        assertTrue(map.isFinishing)
        shadowOf(publish).receiveResult(request, shadowOf(map).resultCode, shadowOf(map).resultIntent)
        assertEquals("西安市碑林区书院门路1号", publish.findViewById<TextView>(R.id.tv_map).text.toString())

        // Send shows a success dialog, and its confirm button finishes the page.
        publish.findViewById<View>(R.id.id_send).performClick()
        Host.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.id_affirm) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.id_affirm).performClick()
        assertTrue(publish.isFinishing)
        // Reads back the user's first page of reports from the test server; single() fails if more
        // than one report was stored.
        val sent = ApiFactory.getApiService(null).findBrokeTheNews(userPid, "0", 1, 10).toBlocking().first().data.brokeNewsList.single()
        assertEquals(listOf("6", "乱堆杂物", "西安市碑林区书院门路1号"), listOf(sent.broketype, sent.content, sent.address))
        // Images are served at img plus a 1-based index, and equal bytes show the first two photos
        // were uploaded unchanged.
        assertArrayEquals(photos[0].readBytes(), URL(sent.img + "1").readBytes())
        assertArrayEquals(photos[1].readBytes(), URL(sent.img + "2").readBytes())
    }

    @Test
    fun sendChecksComeInOrderAndLeavingAsksFirst() {
        Host.startServer()
        // Started directly with Type "2" and without any login.
        val publish = Host.start(Intent(RuntimeEnvironment.getApplication(), PublishActivity::class.java).putExtra("Type", "2")) as PublishActivity
        val send = publish.findViewById<View>(R.id.id_send)
        val text = publish.findViewById<EditText>(R.id.et_content)
        send.performClick()
        assertEquals("请输入爆料内容", toast())
        // Three spaces count toward the counter, giving 3/300, but not as content.
        text.setText("   ")
        assertEquals("3/300", publish.findViewById<TextView>(R.id.id_append_counter).text.toString())
        send.performClick()
        assertEquals("请输入爆料内容", toast())
        text.setText("车停在人行道上")
        send.performClick()
        assertEquals("请上传爆料图片", toast())
        val grid = publish.findViewById<MultiPickResultView>(R.id.recycler_view)
        grid.getChildAt(0).performClick()
        Photos.answer(publish, Photos.make("one.jpg"))
        // One photo is not enough: the next check asks for two.
        send.performClick()
        assertEquals("请上传2张爆料图片", toast())
        grid.getChildAt(1).performClick()
        Photos.answer(publish, Photos.make("two.jpg"))
        assertEquals(2, grid.photos.size)
        send.performClick()
        assertEquals("请定位当前位置", toast())
        // Without location permission the map tap only shows a toast. After Host.allow it starts
        // BaiduMapActivity for a result, answered here with an address extra.
        publish.findViewById<View>(R.id.tv_map).performClick()
        assertEquals("请检查手机定位权限", toast())
        Host.allow()
        publish.findViewById<View>(R.id.tv_map).performClick()
        val request = shadowOf(publish).nextStartedActivityForResult
        assertEquals(BaiduMapActivity::class.java.name, request.intent.component!!.className)
        shadowOf(publish).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("address", "东大街1号"))
        // no user stored: the server refuses and its message shows, no success dialog
        send.performClick()
        Host.waitUntil { toast() == "请先登录" }
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)

        // Cancel asks for confirmation. The negative button and the back key both keep the page,
        // and only the positive button finishes it.
        publish.findViewById<View>(R.id.id_cancel).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_negative).performClick()
        assertFalse(publish.isFinishing)
        publish.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        publish.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(publish.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_positive).performClick()
        assertTrue(publish.isFinishing)
    }

    @Test
    fun citySearchStartsAtTheFirstPageAndStepsOnAtEachSubmit() {
        Host.startServer()
        Host.allow()
        Host.setLocation()
        val map = Host.start(Intent(RuntimeEnvironment.getApplication(), BaiduMapActivity::class.java))
        val list = map.findViewById<ListView>(R.id.listView)
        // Waits for the first list load before loading twelve places into the geocoder.
        Host.waitUntil { list.count == 1 }
        places("书院", 12)
        val search = map.findViewById<SearchView>(R.id.searchView)
        // Each submit of the same keyword moves to the next page of ten. Twelve places give 10
        // rows, then 2 starting at "书院 11", then nothing, when a toast shows and the last page
        // stays.
        search.setQuery("书院", true)
        Host.waitUntil { list.count == 10 }
        assertEquals("书院 1", (list.adapter.getItem(0) as PoiInfo).name)
        search.setQuery("书院", true)
        Host.waitUntil { list.count == 2 }
        assertEquals("书院 11", (list.adapter.getItem(0) as PoiInfo).name)
        search.setQuery("书院", true)
        Host.waitUntil { toast() == "未搜索到结果" }
        assertEquals(2, list.count)
        // Cancel finishes the map page with RESULT_CANCELED.
        map.findViewById<View>(R.id.id_cancel).performClick()
        assertTrue(map.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(map).resultCode)
    }
}
