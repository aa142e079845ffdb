/*
 * Tests MainActivity: what start-up fetches and stores, tab switching with and without a logged-in
 * user, the location permission gate for the map, recreation and the back-twice exit. MainJobs
 * holds helpers that MapTest imports too. openMain starts the local server and the screen, either
 * as a new visitor or after registering and logging in. loginAsked checks the newest dialog, and
 * tap clicks a view and then drains the main looper so fragment changes are applied before the
 * assertions.
 */
package com.android.ui

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.android.app.Preference
import com.android.dev.Accounts
import com.android.dev.Host
import com.android.ui.MainJobs.loginAsked
import com.android.ui.MainJobs.openMain
import com.android.ui.MainJobs.tap
import com.sd2w.beilin.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Helpers of the main-screen, home-page and map tests. */
object MainJobs {
    /** Starts MainActivity as a fresh user sees it, or after logging in a newly registered user. */
    fun openMain(login: Boolean): MainActivity {
        Host.startServer()
        if (!login) return Host.start(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)) as MainActivity
        // Registers a new user, logs in, and takes the screen the login opens.
        return Host.next(Accounts.login(Accounts.register())) as MainActivity
    }

    /** Whether the newest dialog on show is the "not logged in" one. */
    fun loginAsked(): Boolean = ShadowDialog.getLatestDialog()?.let {
        it.isShowing && it.findViewById<TextView>(R.id.alert_msg).text == "亲，你还没有登录！"
    } ?: false

    /** Taps a view of [screen] and lets the main looper run what the tap posted (fragment transactions). */
    fun tap(screen: android.app.Activity, id: Int) {
        screen.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }
}

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Test
    fun startFetchesTypesSavesMarkerIconsAndShowsTheStreet() {
        val main = openMain(false)
        Host.setLocation(street = "南大街")
        // The street from the fix appears as the left text once location arrives.
        Host.waitUntil { main.findViewById<TextView>(R.id.id_left_back).text == "南大街" }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.id_left_back).visibility)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.id_main_mum).visibility)
        // The map types fetched at start-up are stored as text under map_types.
        val mapTypes by Preference(main, "map_types", "")
        Host.waitUntil { mapTypes.isNotEmpty() }
        // Checks for the type "4" entry in the stored JSON.
        assertTrue(mapTypes.contains("\"type\":\"4\""))
        val icons = File(Environment.getExternalStorageDirectory(), "chengguan/icon")
        // Marker icons 1 to 4 must each be saved as a non-empty file under external storage.
        Host.waitUntil { (1..4).all { File(icons, "marker$it.png").length() > 0 } }
    }

    @Test
    fun tabsAndProfileAskForLoginWithoutAUser() {
        val main = openMain(false)
        tap(main, R.id.id_right_img)
        assertTrue(loginAsked())
        // The dialog's positive button starts LoginHeadActivity with finish set to true.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_positive).performClick()
        val login = shadowOf(main).nextStartedActivity
        assertEquals(LoginHeadActivity::class.java.name, login.component!!.className)
        assertTrue(login.getBooleanExtra("finish", false))
        // Both tabs need a user: each asks for login, leaves home checked and visible, and adds
        // neither fragment.
        for (tab in listOf(R.id.id_radio_map, R.id.id_radio_boom)) {
            tap(main, tab)
            assertTrue(loginAsked())
            ShadowDialog.getLatestDialog().dismiss()
            assertTrue(main.findViewById<RadioButton>(R.id.id_radio_home).isChecked)
            assertTrue(main.homeFragment.isVisible)
            assertFalse(main.mapsFragment.isAdded || main.boomFragment.isAdded)
        }
        // The login intent was already taken above, and the tabs started nothing else.
        assertEquals(null, Host.next(main))
    }

    @Test
    fun tabsSwitchPagesAfterLoginAndTheMapNeedsTheLocationPermission() {
        val main = openMain(true)
        // Fine location is denied after login, so only the map tab is blocked.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        tap(main, R.id.id_radio_map)
        assertEquals("请检查手机定位权限", ShadowToast.getTextOfLatestToast())
        assertTrue(main.findViewById<RadioButton>(R.id.id_radio_home).isChecked)
        assertFalse(main.mapsFragment.isAdded)
        tap(main, R.id.id_radio_boom)
        assertEquals("我要爆料", main.findViewById<TextView>(R.id.id_foo_text).text)
        assertTrue(main.boomFragment.isVisible && main.homeFragment.isHidden)
        // With the permission allowed and a fix set, the map tab now opens.
        Host.allow()
        Host.setLocation()
        tap(main, R.id.id_radio_map)
        assertTrue(main.mapsFragment.isVisible && main.boomFragment.isHidden)
        // the map tab locates and shows the places of every type around
        Host.waitUntil { main.mapsFragment.baiduMap.markers.map { it.title.split(",")[2] }.toSet().size == 4 }
        assertEquals("碑林城管", main.findViewById<TextView>(R.id.id_foo_text).text)
        tap(main, R.id.id_radio_home)
        assertTrue(main.homeFragment.isVisible && main.mapsFragment.isHidden)
        assertFalse(loginAsked())
        tap(main, R.id.id_right_img)
        assertTrue(Host.next(main) is ProfileActivity)
    }

    @Test
    fun aRecreatedMainShowsOnlyItsOwnHomePage() {
        Host.startServer()
        // Created, then recreated, so the fragment manager restores its fragments before the new
        // activity adds its own.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().recreate()
        ShadowLooper.idleMainLooper()
        val main = controller.get()
        // Only one fragment sits in the main holder, and it is the new activity's own home page.
        assertEquals(listOf(main.homeFragment), main.supportFragmentManager.fragments.filter { it.id == R.id.id_main_holder })
        assertTrue(main.homeFragment.isVisible)
    }

    @Test
    fun backTwiceWithinASecondQuits() {
        val main = openMain(false)
        main.onBackPressed()
        // The first back press only warns.
        assertEquals("再按一次返回键退出应用", ShadowToast.getTextOfLatestToast())
        Thread.sleep(1100) // the app reads the wall clock, which Robolectric does not drive
        ShadowToast.reset()
        main.onBackPressed()
        // Over a second later the press counts as a first one again and only warns.
        assertEquals("再按一次返回键退出应用", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        // A press within a second of the previous one finishes the activity.
        assertTrue(main.isFinishing)
    }
}
