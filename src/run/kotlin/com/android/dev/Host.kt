package com.android.dev

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import com.baidu.mapapi.SDKInitializer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.server.StubServer
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * The host's part of running the app here, in place of a phone: the stand-in server on a loopback port with the
 * app pointed at it, a location fix and its address on the platform services, the launcher activity from the
 * manifest, and the activities the app starts. Used by the start command (RunApp) and by the tests.
 */
object Host {
    var server: StubServer? = null

    /**
     * Starts the stand-in server once per Robolectric sandbox and points the app's endpoint and share-page settings
     * at it (on every call: each sandbox has its own server, the settings are JVM-wide).
     */
    fun startServer(port: Int = 0): StubServer = (server ?: StubServer.launch(port).also { server = it }).also {
        System.setProperty("beilin.endpoint", it.baseUrl())
        System.setProperty("beilin.share_url", it.shareUrl())
    }

    /** The user allows the permissions the app asks for (all of them by default). */
    fun allow(vararg permissions: String = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
    }

    /** Gives the phone a GPS fix and the address its geocoder answers. */
    fun setLocation(lat: Double = 34.2570, lng: Double = 108.9460, street: String = "东大街") {
        val app = RuntimeEnvironment.getApplication()
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 10f; time = System.currentTimeMillis()
        }
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        shadowOf(manager).simulateLocation(fix)
        val address = Address(Locale.CHINA).apply {
            adminArea = "陕西省"; locality = "西安市"; subLocality = "碑林区"; thoroughfare = street
            featureName = street; latitude = lat; longitude = lng
            setAddressLine(0, "陕西省西安市碑林区$street")
        }
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(listOf(address))
    }

    /** Starts the activity the manifest declares as the launcher, as the home screen does. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    fun start(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Starts the next activity that [from] asked for (skipping permission requests), or null when there is none. */
    fun next(from: Activity): Activity? {
        while (true) {
            val intent = shadowOf(from).nextStartedActivity ?: return null
            if (intent.component != null) return start(intent)
        }
    }

    /** Runs the main looper until [done] holds: network replies and timers arrive from other threads. */
    fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Draws a view into target/screenshots/<name> (or -Dbeilin.screenshot.dir). */
    fun screenshot(root: View, name: String): File {
        val dir = File(System.getProperty("beilin.screenshot.dir") ?: "target/screenshots").apply { mkdirs() }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(dir, name)
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }
}
