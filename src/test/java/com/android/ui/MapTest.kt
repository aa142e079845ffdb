/*
 * Tests the map screen, MapsActivity with its MapsFragment: markers for each place type with their
 * saved icons, the marker popup and walking route, the type menu and keyword search, searches
 * started by dragging the map, and the location client's lifecycle. mapsOf starts the main screen
 * first so the map types are stored, then allows location, sets a fix and starts MapsActivity with
 * a search_type extra, waiting for markers. Markers pack their fields into comma-separated titles
 * that typesOf reads, iconOf reads each marker's icon path by reflection, and drag fakes a finger
 * dragged over the map in ten steps.
 */
package com.android.ui

import android.content.Intent
import android.location.LocationManager
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.android.app.Preference
import com.android.dev.Host
import com.android.ui.MainJobs.openMain
import com.android.ui.MainJobs.tap
import com.android.ui.fragment.MapsFragment
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.sd2w.beilin.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MapTest {
    private fun fragmentOf(maps: MapsActivity) = maps.supportFragmentManager.findFragmentById(R.id.id_maps_holder) as MapsFragment

    /** MapsActivity of [type] after the main screen has stored the map types, at the fix Host.setLocation gives. */
    private fun mapsOf(type: String?): MapsFragment {
        val main = openMain(false)
        val mapTypes by Preference(main, "map_types", "")
        Host.waitUntil { mapTypes.isNotEmpty() }
        Host.allow()
        Host.setLocation()
        // A null search_type asks for every type.
        val intent = Intent(RuntimeEnvironment.getApplication(), MapsActivity::class.java).putExtra("search_type", type)
        return fragmentOf(Host.start(intent) as MapsActivity).also { f -> Host.waitUntil { markers(f).isNotEmpty() } }
    }

    private fun markers(f: MapsFragment): List<Marker> = f.baiduMap.markers

    /** The type names packed in the markers' titles. */
    private fun typesOf(f: MapsFragment) = markers(f).map { it.title.split(",")[2] }.toSet()

    private fun iconOf(marker: Marker): String {
        // Reads the private icon field of Marker and then that icon's path field, so it relies on
        // those field names in the map library.
        val icon = Marker::class.java.getDeclaredField("icon").apply { isAccessible = true }.get(marker)
        return icon.javaClass.getDeclaredField("path").apply { isAccessible = true }.get(icon) as String
    }

    /** Runs the main looper for a while, long enough for a search the app might have sent to come back. */
    private fun settle() = repeat(30) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }

    /** A finger dragged [dy] pixels up the map view, in steps. */
    private fun drag(f: MapsFragment, dy: Int) {
        val map = f.view!!.findViewById<View>(R.id.id_map_view)
        val t = SystemClock.uptimeMillis()
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 0f, 0))
        // y moves from 0 to -dy in ten equal steps, 10 ms apart; for dy = 300 the moves are -30,
        // -60 … -300, so a positive dy drags the finger up.
        for (i in 1..10) map.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100f, -dy * i / 10f, 0))
        // The finger lifts at t + 200 at the final position.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100f, -dy.toFloat(), 0))
    }

    @Test
    fun tileOpensTheMapOfItsTypeWithSavedIconsPopupsAndAWalkingRoute() {
        val main = openMain(true)
        Host.setLocation()
        val icons = File(Environment.getExternalStorageDirectory(), "chengguan/icon")
        // Waits for the home list and the first marker icon before tapping the tile.
        Host.waitUntil { main.findViewById<ListView>(R.id.id_home_list).count > 0 && File(icons, "marker1.png").length() > 0 }
        tap(main, R.id.idl_home_toilet)
        val f = fragmentOf(Host.next(main) as MapsActivity)
        Host.waitUntil { markers(f).isNotEmpty() }
        // The tile opens the map with one type only.
        assertEquals(setOf("公共厕所"), typesOf(f))
        // Every marker uses the icon file saved at start-up.
        for (m in markers(f)) assertEquals(File(icons, "marker1.png").absolutePath, iconOf(m))
        val place = markers(f)[0]
        // Field 0 of a title is the shown name and field 3 the remark.
        val fields = place.title.split(",")
        f.baiduMap.performMarkerClick(place)
        val map = f.view!!.findViewById<TextureMapView>(R.id.id_map_view)
        assertEquals(fields[0], map.findViewById<TextView>(R.id.id_pop_name).text)
        assertEquals("公共厕所", map.findViewById<TextView>(R.id.id_pop_type).text)
        // Distances show as whole metres or as decimal kilometres.
        assertTrue(map.findViewById<TextView>(R.id.id_pop_distance).text.matches(Regex("\\d+m.*|[\\d.]+km.*")))
        assertEquals(fields[3], map.findViewById<TextView>(R.id.id_pop_remark).text)
        map.findViewById<View>(R.id.id_pop_come).performClick()
        ShadowLooper.idleMainLooper()
        // The walking route to the place finds nothing in this environment and reports that with a
        // toast.
        assertEquals("未找到结果", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun beforeTheFirstFixTheMapDragsTakesATypeAndLocatesWithOneClientThenCloses() {
        val main = openMain(false)
        val mapTypes by Preference(main, "map_types", "")
        Host.waitUntil { mapTypes.isNotEmpty() }
        Host.allow()
        // Built without a fix, so the drag, locate and menu pick below all happen before any
        // location arrives.
        val maps = Robolectric.buildActivity(MapsActivity::class.java).setup()
        val f = fragmentOf(maps.get())
        drag(f, 300)
        f.view!!.findViewById<View>(R.id.idl_maps_locate).performClick()
        f.view!!.findViewById<View>(R.id.idl_maps_menu).performClick()
        f.mPopupWindow!!.contentView.findViewById<ListView>(R.id.id_pop_list).performItemClick(null, 1, 1)
        Host.setLocation()
        // The fix arrives only now, and the markers show the type picked from the menu.
        Host.waitUntil { typesOf(f) == setOf("政府部门") }
        // the fix came to the client of the last locate only, and none is left running
        assertEquals(listOf<Any>(), shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).locationUpdateListeners)
        // The activity is closed at the end of the test.
        maps.pause().stop().destroy()
    }

    @Test
    fun typeMenuAndKeywordSearchDrawTheirPlaces() {
        val f = mapsOf(null)
        // With no type given, markers of more than two types appear.
        assertTrue(typesOf(f).size > 2)
        f.view!!.findViewById<View>(R.id.idl_maps_menu).performClick()
        val popup = f.mPopupWindow!!
        assertTrue(popup.isShowing)
        val list = popup.contentView.findViewById<ListView>(R.id.id_pop_list)
        // The menu lists four types; picking item 1 leaves one type and closes the popup.
        assertEquals(4, list.count)
        list.performItemClick(null, 1, 1)
        Host.waitUntil { typesOf(f) == setOf("政府部门") }
        assertTrue(!popup.isShowing)
        f.view!!.findViewById<EditText>(R.id.id_maps_edit).setText(" 南门 ")
        f.view!!.findViewById<View>(R.id.id_maps_search).performClick()
        // The keyword is typed with surrounding spaces, yet every marker title contains it without
        // them.
        Host.waitUntil { markers(f).isNotEmpty() && markers(f).all { it.title.contains("南门") } }
    }

    @Test
    fun aDragOfMoreThan3kmFromTheLastSearchSearchesAgainAndLocateResetsToAllTypes() {
        val f = mapsOf("1")
        // One degree of latitude gives 111.195, so getDistance returns kilometres, which matches
        // the km figures in the drag comments below.
        assertEquals(111.195, f.getDistance(LatLng(34.0, 108.0), LatLng(35.0, 108.0)), 0.01)
        settle()
        val first = markers(f)[0] // the move to the fix searched once
        drag(f, 300) // ~2 km: no search
        settle()
        // The same marker object shows that no new search redrew the markers.
        assertSame(first, markers(f)[0])
        drag(f, 200) // ~3.4 km from the last search's centre: searches there
        Host.waitUntil { markers(f)[0] !== first }
        // A search started by a drag keeps the type of the open map.
        assertEquals(setOf("公共厕所"), typesOf(f))
        val dragged = markers(f)[0]
        drag(f, -500) // back to the start, 3.4 km from the new centre
        Host.waitUntil { markers(f)[0] !== dragged }
        // after a keyword search a drag does not search
        f.view!!.findViewById<EditText>(R.id.id_maps_edit).setText("南门")
        f.view!!.findViewById<View>(R.id.id_maps_search).performClick()
        // The keyword search draws a single marker.
        Host.waitUntil { markers(f).size == 1 }
        val found = markers(f)[0]
        drag(f, 600)
        settle()
        // After a keyword search, even a 600 px drag leaves that marker in place.
        assertSame(found, markers(f)[0])
        f.view!!.findViewById<View>(R.id.idl_maps_locate).performClick()
        // Locate brings back every type.
        Host.waitUntil { typesOf(f).size > 2 }
        val all = markers(f)[0]
        drag(f, 600)
        Host.waitUntil { markers(f)[0] !== all }
        // Once locate has reset the map, drags search again, still for every type.
        assertTrue(typesOf(f).size > 2)
    }
}
