/*
 * Sends push broadcasts to the app and checks the forced-logout flow and where an opened
 * notification leads. loggedIn registers and logs in a user, destroys the login screen and drains
 * its started activities. onTop fakes the running task so the receiver sees the app in front or in
 * the background. A type "0" message addressed to the stored user pid clears the preferences down
 * to shown_state and stops JPush. It then shows a relogin dialog in front or posts a notification
 * in the background. Another pid or type leaves the dialog and preferences unchanged.
 */
package com.android.ui

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.android.app.Preference
import com.android.dev.Accounts
import com.android.dev.Host
import com.sd2w.beilin.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Push notices through PushReceiver, as the JPush client broadcasts them. */
@RunWith(RobolectricTestRunner::class)
class PushNoticeTest {
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Logs a fresh user in on LoginActivity, which the system then destroys; returns the user's pid. */
    private fun loggedIn(): String {
        Host.startServer()
        Host.allow()
        val mobile = Accounts.register()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        login.get().findViewById<EditText>(R.id.id_phone).setText(mobile)
        login.get().findViewById<EditText>(R.id.id_password).setText(Accounts.PASSWORD)
        login.get().findViewById<View>(R.id.id_login).performClick()
        // Login finishes itself on success. Its controller is then driven to destroyed so no login
        // screen is left alive during the pushes.
        Host.waitUntil { login.get().isFinishing }
        login.pause().stop().destroy()
        // Every queued started-activity intent is drained, so later nextStartedActivity reads see
        // only what the push starts.
        while (shadowOf(app).nextStartedActivity != null) Unit
        // The pid that login stored, used as toUserPid for pushes meant for this user.
        val pid by Preference(app, "userPid", "")
        return pid
    }

    /** The system's answer to "which task is on top": this app's screen, or the launcher's. */
    private fun onTop(component: ComponentName) {
        // Installs a one-task list whose top activity is the given component on the shadow
        // ActivityManager.
        val task = ActivityManager.RunningTaskInfo().apply { topActivity = component }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(task))
    }

    private fun push(action: String, vararg extras: Pair<String, String>) {
        // The broadcast is scoped to this package and carries notification id 7. Idling the main
        // looper afterwards lets the receiver run before the caller asserts.
        val intent = Intent(action).setPackage(app.packageName).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Builds a type "0" message. The content is placed raw inside the JSON string, so it must hold
     * no double quotes.
     */
    private fun offline(pid: String, content: String) =
            push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE to
                    """{"type":"0","toUserPid":"$pid","content":"$content"}""")

    /**
     * The whole preference file, compared as a map so that any leftover key fails the check.
     */
    private fun prefs() = app.getSharedPreferences(Preference.FILE_NAME, Context.MODE_PRIVATE).all

    @Test
    fun offlineNoticeShowsTheReloginDialogInFront() {
        val pid = loggedIn()
        val screen = Host.start(Intent(app, ProfileActivity::class.java))
        onTop(screen.componentName)
        val before = ShadowDialog.getLatestDialog()
        // Neither a notice for another pid nor a type "1" notice to this user shows a dialog or
        // clears userPid.
        offline("someone-else", "不是你")
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE to """{"type":"1","toUserPid":"$pid","content":"x"}""")
        assertTrue(ShadowDialog.getLatestDialog() === before && prefs()["userPid"] == pid)

        offline(pid, "您的账号在另一台设备登录")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("您的账号在另一台设备登录", dialog.findViewById<TextView>(R.id.alert_msg).text)
        // Only shown_state is left after the matching notice, so the login data is gone.
        assertEquals(mapOf("shown_state" to true), prefs())
        assertTrue(JPushInterface.stopped)
        // While the app is in front, notification id 1 is not posted.
        assertNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1))
        // The positive button starts LoginActivity and finishes the screen that was on top.
        dialog.findViewById<View>(R.id.alert_positive).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun offlineNoticeInTheBackgroundPostsANotification() {
        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Gives the default notification sound a 500 ms duration in the shadow media player so it
        // can be played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), ShadowMediaPlayer.MediaInfo(500, 0))
        var pid = loggedIn()
        val controller = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        // The screen is paused and stopped with the launcher on top, so the same kind of notice
        // takes the notification path instead of the dialog.
        controller.pause().stop()
        onTop(ComponentName("com.android.launcher", "com.android.launcher.Launcher"))
        val before = ShadowDialog.getLatestDialog()
        offline(pid, "账号已在别处登录")
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)
        assertEquals("账号已在别处登录", shadowOf(notification).contentText)
        // The notification's content intent opens LoginActivity.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(LoginActivity::class.java.name, open.component!!.className)
        assertEquals(mapOf("shown_state" to true), prefs())
        assertTrue(ShadowDialog.getLatestDialog() === before)

        // A second login restores the preferences. With the screen back in front, the dialog's
        // negative button starts MainActivity.
        pid = loggedIn()
        controller.start().resume()
        onTop(controller.get().componentName)
        offline(pid, "请重新登录")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_negative).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun openedNotificationShowsSystemMessages() {
        Host.startServer()
        // An opened notification with empty extras starts TemplateActivity with
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting from a non-activity
        // context. The page shows the system message title and hosts SysMsgFragment.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA to "{}")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(TemplateActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val page = Host.start(intent) as TemplateActivity
        assertEquals("系统消息", page.findViewById<TextView>(R.id.id_foo_text).text)
        assertEquals("SysMsgFragment", page.supportFragmentManager.findFragmentById(R.id.id_template_holder)!!.javaClass.simpleName)
    }
}
