/*
 * Robolectric tests of what the application sets up when it starts, and of its crash path. The
 * first test checks that JPush, MobSDK and the map SDK are initialised and that the sans-serif
 * family is replaced by a font from assets. The second checks that a DefaultHandler is installed
 * as the default uncaught-exception handler. It also checks that the handler writes a report under
 * files/crash and then passes the throwable to the handler it holds in its private previous field.
 */
package com.android.app

import android.graphics.Typeface
import cn.jpush.android.api.JPushInterface
import com.baidu.mapapi.SDKInitializer
import com.mob.MobSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startUpInitialisesPushShareMapAndTheDefaultFont() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AppContext)
        assertNotNull(AppContext.jpushManager)
        assertTrue(JPushInterface.initialized)
        assertEquals(app, MobSDK.context)
        assertNotNull(SDKInitializer.getGeocoder())
        assertEquals("fonts/PINGFANG_REGULAR_0.TTF", shadowOf(Typeface.SANS_SERIF).fontDescription.familyName)
    }

    @Test
    fun crashesAreWrittenUnderFilesThenHandedOn() {
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(handler is DefaultHandler)
        val previous = DefaultHandler::class.java.getDeclaredField("previous").apply { isAccessible = true }
        val saved = previous.get(handler)
        val heard = ArrayList<Throwable>()
        // The private field is swapped by reflection for a recorder, so the crash is only
        // collected and nothing else reacts to it; finally puts the saved handler back even when
        // an assertion fails.
        previous.set(handler, Thread.UncaughtExceptionHandler { _, e -> heard.add(e) })
        try {
            val boom = IllegalStateException("boom")
            // join() makes the uncaught exception, and so the report write, finish before the
            // assertions read them.
            Thread { throw boom }.apply { start(); join() }
            assertEquals(listOf<Throwable>(boom), heard)
        } finally {
            previous.set(handler, saved)
        }
        val reports = File(RuntimeEnvironment.getApplication().filesDir, "crash").listFiles()!!
        assertEquals(1, reports.size)
        assertTrue(reports[0].readText().contains("java.lang.IllegalStateException: boom"))
    }
}
