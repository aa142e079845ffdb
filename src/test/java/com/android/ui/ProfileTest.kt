/*
 * Tests the profile screen reached from the main screen. It checks which menu entries a regular
 * user and an inspector see, the avatar change through a permission-gated picker, and the share
 * sheet's parameters. The two top-level helpers log in and open the profile or a page behind one
 * of its entries; SettingsTest uses openFromProfile.
 */
package com.android.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.sharesdk.onekeyshare.OnekeyShare
import com.android.app.Preference
import com.android.dev.Accounts
import com.android.dev.Host
import com.android.dev.Photos
import com.sd2w.beilin.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Logs [mobile] in and opens the profile from the main screen's profile icon. */
internal fun openProfile(mobile: String): Activity {
    // The server is started here so callers need not, and Host.next takes the activity the login
    // started.
    Host.startServer()
    val main = Host.next(Accounts.login(mobile))!!
    main.findViewById<View>(R.id.id_right_img).performClick()
    return Host.next(main) as ProfileActivity
}

/** The page behind one entry of the profile menu of [mobile]. */
internal fun openFromProfile(mobile: String, entry: Int) =
        openProfile(mobile).let { it.findViewById<View>(entry).performClick(); Host.next(it) as TemplateActivity }

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest {

    @Test
    fun profileShowsTheUserAndChangesTheAvatarThroughThePicker() {
        Host.startServer()
        val mobile = Accounts.register()
        val profile = openProfile(mobile)
        assertEquals(mobile, profile.findViewById<TextView>(R.id.id_profile_name).text.toString())
        // A regular user sees the verify entry but not the inspector one;
        // inspectorsGetTheInspectorMenu checks the reverse.
        assertNotNull(profile.findViewById<View>(R.id.ic_wode_lverify))
        assertNull(profile.findViewById<View>(R.id.id_wode_lcoming))

        // With the camera permission denied, choosing the avatar keeps the dialog open and starts
        // no content picker. Once the permission is allowed, the same tap closes the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        profile.findViewById<View>(R.id.id_profile_avatar).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.id_up_head).performClick()
        assertTrue(dialog.isShowing)
        assertNull(shadowOf(profile).peekNextStartedActivityForResult()?.takeIf { it.intent.action == Intent.ACTION_GET_CONTENT })
        Host.allow(Manifest.permission.CAMERA)
        dialog.findViewById<View>(R.id.id_up_head).performClick()
        assertTrue(!dialog.isShowing)
        // Answering the picker uploads the photo. The wait polls headImg until it holds a URL
        // under the server's img/head path.
        Photos.answer(profile, Photos.make("avatar.jpg"))
        val headImg by Preference(profile, "headImg", "")
        Host.waitUntil { headImg.isNotEmpty() }
        assertTrue(headImg.startsWith(Host.server!!.baseUrl() + "img/head"))
        assertShares(profile, "示例城市服务")
    }

    /** The menu's share entry shows the share sheet with the app's title and name. */
    private fun assertShares(profile: Activity, title: String) {
        // Shares are counted before and after, so entries left in OnekeyShare.shown by earlier
        // tests do not matter.
        val before = OnekeyShare.shown.size
        profile.findViewById<View>(R.id.ic_wode_lshare).performClick()
        assertEquals(before + 1, OnekeyShare.shown.size)
        val share = OnekeyShare.shown.last().params
        // The title depends on the account, as the two callers show. The site must be the app name
        // and disableSSO must be true.
        assertEquals(listOf(title, profile.getString(R.string.app_name), true), listOf(share["title"], share["site"], share["disableSSO"]))
    }

    @Test
    fun inspectorsGetTheInspectorMenu() {
        val profile = openProfile(Accounts.INSPECTOR)
        assertNotNull(profile.findViewById<View>(R.id.id_wode_lcoming))
        assertNull(profile.findViewById<View>(R.id.ic_wode_lverify))
        assertShares(profile, "明湖市务")
    }
}
