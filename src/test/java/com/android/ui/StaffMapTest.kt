/*
 * Checks the inspector features that depend on location: the staff distribution map and
 * LocateService. inspector() registers accounts straight through the API with "1" as the last
 * registration argument, then sets name, gender and optionally a position. seen() reads a user's
 * position back from the distribution list as another inspector sees it. The first test opens the
 * map from the profile and checks its markers and popups. The second checks that the service
 * starts for that kind of login, uploads each new fix and stops itself once the preferences are
 * deleted.
 */
package com.android.ui

import android.app.Service
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.android.app.LocateService
import com.android.app.Preference
import com.android.dev.Accounts
import com.android.dev.Host
import com.android.task.ApiFactory
import com.baidu.mapapi.map.TextureMapView
import com.sd2w.beilin.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class StaffMapTest {
    private val api get() = ApiFactory.getApiService(null)

    /** Registers a new inspector with a name and gender ("0" male, "1" female), at a position if given; the mobile. */
    private fun inspector(name: String, sex: String, lat: Double? = null, lng: Double = 0.0): String {
        // Numbers come from a counter starting at 20000000, so each call gives a distinct 11-digit
        // mobile, 13720000001 first.
        val mobile = "137" + next.incrementAndGet()
        api.getSmsCode(mobile, 0).toBlocking().first()
        // An SMS code is requested first so the test server can hand back the code for that
        // number.
        api.registerUser(mobile, Accounts.PASSWORD, Host.startServer().smsCode(mobile), "1").toBlocking().first()
        val pid = Review.pidOf(mobile)
        api.updateProfile(Review.parts("userPid" to pid, "userName" to name, "userSex" to sex)).toBlocking().first()
        // Without lat, no position is uploaded and lng is unused.
        if (lat != null) api.updateLocation(pid, lat, lng).toBlocking().first()
        return mobile
    }

    /** The position of the user [mobile] as inspector [viewer] sees it in the distribution list. */
    private fun seen(viewer: String, mobile: String): Pair<Double, Double>? {
        val pid = Review.pidOf(mobile)
        // The query centre 34.0, 108.0 is fixed. The result is null when the user is not in the
        // list.
        return api.getDistribution(Review.pidOf(viewer), 34.0, 108.0).toBlocking().first().data.lnglatList
                .firstOrNull { it.userPid == pid }?.let { Pair(it.lat, it.lng) }
    }

    private fun tap(view: View) {
        // A down and an up 50 ms apart at the same point, sent to the map view as one tap.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    @Test
    fun staffMapShowsOwnPositionAndEachInspectorWithNameAvatarAndGender() {
        Host.startServer()
        inspector("李娜", "1", 34.2600, 108.9500)
        inspector("王强", "0", 34.2650, 108.9300)
        Host.setLocation(34.2570, 108.9460)
        val main = Host.next(Accounts.login(Accounts.INSPECTOR))!!
        main.findViewById<View>(R.id.id_right_img).performClick()
        val profile = Host.next(main)!!
        profile.findViewById<View>(R.id.ic_wode_lconstruct).performClick()
        val page = Host.next(profile) as TemplateActivity
        Host.waitUntil { page.findViewById<View>(R.id.id_distribute_map) != null }
        val mapView = page.findViewById<TextureMapView>(R.id.id_distribute_map)
        val map = mapView.map
        // Marker titles start with the user's name and a comma. The wait holds until both
        // registered inspectors appear.
        Host.waitUntil { map.markers.map { it.title.substringBefore(",") }.containsAll(listOf("李娜", "王强")) }
        // The map's own location data is the fix set by Host.setLocation.
        assertEquals(34.2570, map.locationData.latitude, 1e-9)
        assertEquals(108.9460, map.locationData.longitude, 1e-9)
        for ((name, gender) in listOf("李娜" to "性别：女", "王强" to "性别：男")) {
            val marker = map.markers.single { it.title.startsWith("$name,") }
            // A marker click opens a popup inside the map view with name, gender text and avatar,
            // and centres the map on that marker.
            assertTrue(map.performMarkerClick(marker))
            assertEquals(name, mapView.findViewById<TextView>(R.id.id_pop_user).text.toString())
            assertEquals(gender, mapView.findViewById<TextView>(R.id.id_pop_gender).text.toString())
            assertTrue(mapView.findViewById<View>(R.id.id_pop_image) != null)
            assertEquals(marker.position.latitude, map.mapStatus.target.latitude, 1e-9)
        }
        // A tap on the map removes the popup.
        tap(mapView)
        assertNull(mapView.findViewById<View>(R.id.id_pop_user))
    }

    @Test
    fun locateServiceStartsAtInspectorLoginAndUploadsEachNewFixUntilLogout() {
        Host.startServer()
        val app = RuntimeEnvironment.getApplication()
        Accounts.login(Accounts.register())
        // A regular user's login starts no service.
        assertNull(shadowOf(app).nextStartedService)
        val viewer = inspector("周敏", "1", 34.2, 108.9)
        val me = inspector("赵刚", "0")
        Host.setLocation(34.2510, 108.9410)
        Accounts.login(me)
        val intent = shadowOf(app).nextStartedService
        assertEquals(LocateService::class.java.name, intent.component!!.className)
        // The service is built from the started intent, and its first upload must be the fix set
        // before login.
        val service = Robolectric.buildService(LocateService::class.java, intent).create().startCommand(0, 1).get()
        Host.waitUntil { seen(viewer, me) == Pair(34.2510, 108.9410) }
        val manager = app.getSystemService(LocationManager::class.java)
        // Each fake fix is later than now by the given offset, in both wall time and elapsed time.
        fun move(lat: Double, lng: Double, after: Long) = shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 10f; time = System.currentTimeMillis() + after
            elapsedRealtimeNanos = (SystemClock.elapsedRealtime() + after) * 1_000_000
        })
        move(34.2530, 108.9480, 60_000)
        Host.waitUntil { seen(viewer, me) == Pair(34.2530, 108.9480) }
        // Deleting the preferences stands for logout. The next fix stops the service instead of
        // being uploaded, so the last seen position stays the 60-second one.
        Preference(app).delete()
        move(34.2590, 108.9520, 120_000)
        Host.waitUntil { shadowOf(service as Service).isStoppedBySelf }
        assertEquals(Pair(34.2530, 108.9480), seen(viewer, me))
    }

    companion object {
        /**
         * Shared by every test in this class, so no two mobiles from inspector() repeat.
         */
        private val next = AtomicInteger(20000000)
    }
}
