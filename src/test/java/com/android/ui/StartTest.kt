/*
 * Walks the app under Robolectric from launch to the home tab: starts Host's server, launches the
 * splash, follows each started activity with Host.next, taps the welcome start button and waits
 * for home list rows.
 */
package com.android.ui

import android.view.View
import android.widget.ListView
import android.widget.RadioButton
import com.android.app.AppContext
import com.android.dev.Host
import com.sd2w.beilin.app.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherReachesTheHomeTabFilledFromTheServer() {
        Host.startServer()
        assertTrue(RuntimeEnvironment.getApplication() is AppContext)
        val splash = Host.launch()
        assertTrue(splash is SplashActivity)
        // The splash starts its successor by itself, so poll until an intent is pending; peeking
        // leaves it in place for Host.next.
        Host.waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val welcome = Host.next(splash)!!
        assertTrue(welcome is WelcomeActivity)
        welcome.findViewById<View>(R.id.id_welcome_start).performClick()
        val main = Host.next(welcome)!!
        assertTrue(main is MainActivity)
        assertTrue(main.findViewById<RadioButton>(R.id.id_radio_home).isChecked)
        // The list fills later, so poll for a first row before checking the scroller.
        Host.waitUntil { main.findViewById<ListView>(R.id.id_home_list).count > 0 }
        assertTrue(main.findViewById<View>(R.id.id_home_scroller).isShown)
    }
}
