/*
 * LaunchApp.launch drives one start of the app under Robolectric. It starts the server through
 * Host, grants the permissions, sets a location and launches the manifest's launcher activity. It
 * then follows the started intents until MainActivity, stepping through WelcomeActivity on a first
 * run. Next it waits for the home list and for text in id_left_back, prints the visible view tree
 * and writes the screenshots. RunApp.main runs that class through JUnitCore and turns the result
 * into the process exit code.
 */
package com.android.dev

import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.android.ui.MainActivity
import com.android.ui.WelcomeActivity
import com.sd2w.beilin.app.R
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import kotlin.system.exitProcess

/** Not a test (surefire's name patterns skip it): the app's run under Robolectric for `mvn exec:java`. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        // The port comes from -Dbeilin.port, and 0 is passed when that property is unset.
        val server = Host.startServer(Integer.getInteger("beilin.port", 0))
        println("stand-in server at ${server.baseUrl()}")
        Host.allow()
        Host.setLocation()
        val splash = Host.launch()
        println("started ${splash.javaClass.simpleName}")
        Host.screenshot(splash.window.decorView, "splash.png")
        // The splash only records the activity it asks for. Host.next starts that activity once
        // the looper has produced the request.
        Host.waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        var screen = Host.next(splash)!!
        if (screen is WelcomeActivity) {
            println("first run: ${screen.javaClass.simpleName}")
            val pager = screen.findViewById<ViewPager>(R.id.id_welcome_pager)
            // Jumps the welcome pager to its last page, where id_welcome_start is awaited before
            // it is clicked.
            pager.currentItem = pager.adapter!!.count - 1
            Host.waitUntil { screen.findViewById<View>(R.id.id_welcome_start).isShown }
            screen.findViewById<View>(R.id.id_welcome_start).performClick()
            screen = Host.next(screen)!!
        }
        check(screen is MainActivity)
        // The home data has arrived once the news list has rows. A missing list counts as zero
        // rows, so the wait continues.
        Host.waitUntil { (screen.findViewById<ListView>(R.id.id_home_list)?.count ?: 0) > 0 }
        Host.waitUntil { screen.findViewById<TextView>(R.id.id_left_back).text.isNotEmpty() }
        // images arrive through Glide from the server: give them a few seconds
        runCatching { Host.waitUntil(5000) { images(screen.findViewById(R.id.id_home_scroller)).all { it.drawable != null } } }
        dump(screen.window.decorView, "  ")
        println("screenshot -> " + Host.screenshot(screen.window.decorView, "app.png").absolutePath)
    }

    /**
     * Hidden subtrees are skipped, so only images that are on screen need a drawable.
     */
    private fun images(v: View): List<ImageView> = when {
        !v.isShown -> emptyList()
        v is ImageView -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { images(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun dump(v: View, indent: String) {
        if (!v.isShown) return
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        // An id whose resource entry name cannot be resolved prints nothing.
        val id = if (v.id != View.NO_ID) try { " #" + v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" } else ""
        println("$indent${v.javaClass.simpleName}$id$text")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }
}

object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        // This property is set before JUnitCore creates the Robolectric runner.
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        val result = JUnitCore.runClasses(LaunchApp::class.java)
        result.failures.forEach { println(it.trace) }
        println(if (result.wasSuccessful()) "the app ran" else "the app failed")
        // The exit code is 0 on success and 1 otherwise, after each failure's trace has been
        // printed.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
