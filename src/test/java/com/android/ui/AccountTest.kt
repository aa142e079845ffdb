/*
 * Robolectric tests that drive the account screens the way a user would, by typing into fields,
 * clicking views and waiting on toasts, dialogs and started activities, against the server that
 * Host starts. Each test starts the server first, because registering, logging in and SMS codes
 * all go through it. Fresh mobiles come from a shared counter so that registrations never clash.
 * Login state is read back through the app's own Preference delegate and preference file.
 */
package com.android.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.view.ViewPager
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import com.android.app.LocateService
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** Account jobs: start, login entry, login, register, forgotten and changed password, log out. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Read on each use, so the application of the test that is running is the one used.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    companion object {
        // The first call returns "14530000001": the prefix "145" plus an 8-digit counter makes 11
        // digits, and the prefix is not the "138" used by Accounts.register, so the two sources
        // cannot hand out the same number.
        private val fresh = AtomicInteger(30000000)
        /** A mobile no test has registered. */
        fun freshMobile() = "145" + fresh.incrementAndGet()
    }

    /**
     * performClick is true only when a click listener is set, so a button with no handler fails
     * here rather than at a later assertion.
     */
    private fun tap(screen: Activity, id: Int) = assertTrue(screen.findViewById<View>(id).performClick())

    private fun type(screen: Activity, vararg fields: Pair<Int, String>) = fields.forEach { (id, text) ->
        screen.findViewById<EditText>(id).setText(text)
    }

    /** Taps [button] and waits for [toast]. */
    private fun tapFor(screen: Activity, button: Int, toast: String) {
        // Clearing toasts first stops a toast with the same text, left by an earlier tap, from
        // ending the wait straight away.
        ShadowToast.reset()
        tap(screen, button)
        Host.waitUntil { ShadowToast.getTextOfLatestToast() == toast }
    }

    /**
     * Requiring a component keeps intents that name no activity, such as permission or system
     * requests, from being started as a screen.
     */
    private fun open(intent: Intent?): Activity {
        assertTrue(intent != null && intent.component != null)
        return Host.start(intent!!)
    }

    /**
     * Reads through the same Preference delegate the app uses, so default comes back when the key
     * was never written.
     */
    private fun <T> pref(key: String, default: T): T {
        val value by Preference(app, key, default)
        return value
    }

    /** Requests a code for [mobile] with the screen's send button; returns the code the server issued. */
    private fun requestCode(screen: Activity, mobile: String): String {
        type(screen, R.id.id_phone to mobile)
        tapFor(screen, R.id.id_send_code, "验证码已发送")
        // The server keeps the code it issued for each mobile; reading it here lets a test type
        // the real code without reaching any SMS.
        return Host.startServer().smsCode(mobile)
    }

    @Test
    fun welcomePagesShowOnTheFirstStartOnly() {
        Host.startServer()
        val splash = Host.launch()
        // The splash moves on after a delay, so the test waits until it has started something.
        Host.waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val welcome = Host.next(splash)!!
        assertTrue(welcome is WelcomeActivity && splash.isFinishing)
        val start = welcome.findViewById<View>(R.id.id_welcome_start)
        assertFalse(start.isShown)
        // The start button stays hidden until the pager reaches its third page (index 2), as the
        // assertions before and after show.
        welcome.findViewById<ViewPager>(R.id.id_welcome_pager).currentItem = 2
        assertTrue(start.isShown)
        start.performClick()
        // Tapping start saves shown_state as true, and that is what makes the second launch go
        // straight to MainActivity.
        assertTrue(pref("shown_state", false))
        assertTrue(Host.next(welcome) is MainActivity)

        // Drains the intents left from the first launch, so that only what the second launch
        // starts remains for the check.
        while (shadowOf(app).nextStartedActivity != null) Unit
        val again = Host.launch()
        Host.waitUntil { shadowOf(again).peekNextStartedActivity() != null }
        assertTrue(Host.next(again) is MainActivity)
    }

    @Test
    fun loginEntryGatesLoginOnTheAgreementAndOpensItsScreens() {
        Host.startServer()
        val head = Host.start(Intent(app, LoginHeadActivity::class.java))
        // The agreement starts ticked: the first tap clears it, so login is refused with a toast
        // and nothing starts; the second tap ticks it again.
        tap(head, R.id.iv_agree)
        tap(head, R.id.id_splash_login)
        assertEquals("尚未同意“用户协议和隐私条款”", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(head).nextStartedActivity)
        tap(head, R.id.iv_agree)
        tap(head, R.id.id_splash_login)
        val login = shadowOf(head).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // true is the default when the extra is missing, so this passes only when the entry screen
        // sends finish set to false.
        assertFalse(login.getBooleanExtra("finish", true))

        tap(head, R.id.id_splash_register)
        val register = open(shadowOf(head).nextStartedActivity)
        assertEquals("注册", register.findViewById<TextView>(R.id.id_foo_text).text)

        tap(head, R.id.tv_protocol)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("用户协议和隐私条款", dialog.findViewById<TextView>(R.id.alert_title).text)
        dialog.findViewById<View>(R.id.alert_positive).performClick()
        assertFalse(dialog.isShowing)

        // Comparing with the count before the tap keeps authorisations from earlier tests out of
        // the result.
        val weibo = ShareSDK.getPlatform(SinaWeibo.NAME).authorizeCount
        tap(head, R.id.wb)
        assertEquals(weibo + 1, ShareSDK.getPlatform(SinaWeibo.NAME).authorizeCount)

        tap(head, R.id.id_splash_close)
        assertTrue(open(shadowOf(head).nextStartedActivity) is MainActivity)
        assertTrue(head.isFinishing)
    }

    @Test
    fun loginFromTheLoginDialogReturnsToTheCallerWithPushAndLocation() {
        Host.startServer()
        Host.allow()
        // Device id "860001" is the source of the push alias checked below as "AND860001".
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setDeviceId("860001")
        val main = Host.start(Intent(app, MainActivity::class.java))
        tap(main, R.id.id_right_img)
        // The positive button of the login prompt opens the login entry screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_positive).performClick()
        val head = Host.next(main)!!
        tap(head, R.id.id_splash_login)
        val login = Host.next(head)!!
        type(login, R.id.id_phone to Accounts.INSPECTOR, R.id.id_password to Accounts.PASSWORD)
        tap(login, R.id.id_login)
        Host.waitUntil { login.isFinishing }
        // A login started from the dialog opens no new screen: the login and entry screens finish
        // and the caller, main, stays.
        assertNull(Host.next(login))
        assertTrue(head.isFinishing)
        assertFalse(main.isFinishing)
        assertTrue(pref("login_state", false))
        assertEquals("AND860001", JPushInterface.alias)
        // A successful login also starts LocateService.
        assertEquals(LocateService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun loginChecksItsFieldsInOrderAndShowsTheServersRefusal() {
        Host.startServer()
        val mobile = Accounts.register()
        val login = Host.start(Intent(app, LoginActivity::class.java))
        // Each row is (phone, password) paired with the expected toast, and the order shows which
        // check fires first. "1381234567" has 10 digits and "16912345678" has 11 but is still
        // refused, so the phone check is more than a length check. The password is tested for
        // being empty before its 6 to 12 character rule.
        for ((input, toast) in listOf(
                ("" to "") to "请输入手机号码",
                ("1381234567" to "") to "请输入正确的手机号码",
                ("16912345678" to "123456") to "请输入正确的手机号码",
                (mobile to "") to "请输入登录密码",
                (mobile to "12345") to "请输入正确的6～12数字或字母")) {
            type(login, R.id.id_phone to input.first, R.id.id_password to input.second)
            tap(login, R.id.id_login)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // The phone field still holds the registered mobile from the last row, so only the
        // password, now a wrong one of valid length, reaches the server.
        type(login, R.id.id_password to "654321")
        tapFor(login, R.id.id_login, "密码错误")
        assertFalse(login.isFinishing)
        assertFalse(pref("login_state", false))
    }

    @Test
    fun registerWithTheSmsCodeAfterA90SecondCountdown() {
        Host.startServer()
        val login = Host.start(Intent(app, LoginActivity::class.java))
        tap(login, R.id.id_register)
        val screen = Host.next(login)!!
        val send = screen.findViewById<TextView>(R.id.id_send_code)
        val mobile = freshMobile()
        val code = requestCode(screen, mobile)
        assertFalse(send.isEnabled)
        // The countdown reads 89s at once after sending. After 88 more seconds, 89 s have passed
        // and the button is still disabled. Two more seconds (90 s in all) enable it again with
        // the resend label.
        assertEquals("89s", send.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(88))
        assertFalse(send.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(send.isEnabled)
        assertEquals("重新发送", send.text.toString())

        type(screen, R.id.id_password to "abc123", R.id.id_code to code)
        tapFor(screen, R.id.id_countersign, "注册成功")
        assertTrue(screen.isFinishing)
        assertTrue(Accounts.login(mobile, "abc123").isFinishing)
    }

    @Test
    fun registerScreenChecksItsFieldsAndRefusesWrongCodesAndNumbers() {
        Host.startServer()
        // A number that is already registered, so sending a code for it is refused and the button
        // stays enabled.
        val taken = Accounts.register()
        // RegisterOrForget 0 opens the screen in register mode.
        val screen = Host.start(Intent(app, RegisterActivity::class.java).putExtra("RegisterOrForget", 0))
        val send = screen.findViewById<TextView>(R.id.id_send_code)
        for ((mobile, toast) in listOf("" to "请输入手机号码", "12345678901" to "请输入正确的手机号码")) {
            type(screen, R.id.id_phone to mobile)
            tap(screen, R.id.id_send_code)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        type(screen, R.id.id_phone to taken)
        tapFor(screen, R.id.id_send_code, "该手机号已注册")
        assertTrue(send.isEnabled)

        val mobile = freshMobile()
        for ((input, toast) in listOf(
                listOf("", "", "") to "请输入手机号码",
                listOf("1234", "", "") to "请输入正确的手机号码",
                listOf(mobile, "", "") to "请输入密码",
                listOf(mobile, "12345", "") to "请输入正确的6～12数字或字母",
                listOf(mobile, "123456", "") to "请输入验证码")) {
            type(screen, R.id.id_phone to input[0], R.id.id_password to input[1], R.id.id_code to input[2])
            tap(screen, R.id.id_countersign)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        val code = requestCode(screen, mobile)
        // Picks a six-digit code that always differs from the one issued: "000001" if the issued
        // code is "000000", otherwise "000000".
        type(screen, R.id.id_password to "123456", R.id.id_code to if (code == "000000") "000001" else "000000")
        tapFor(screen, R.id.id_countersign, "验证码错误")
        assertFalse(screen.isFinishing)
    }

    @Test
    fun forgottenPasswordIsResetWithAnSmsCode() {
        Host.startServer()
        val mobile = Accounts.register()
        val login = Host.start(Intent(app, LoginActivity::class.java))
        tap(login, R.id.id_forget)
        val screen = Host.next(login)!!
        assertEquals("忘记密码", screen.findViewById<TextView>(R.id.id_foo_text).text)
        // A number that was never registered, so the forgotten-password flow refuses to send a
        // code for it.
        type(screen, R.id.id_phone to "13600000000")
        tapFor(screen, R.id.id_send_code, "该手机号未注册")
        val code = requestCode(screen, mobile)
        type(screen, R.id.id_password to "newpw1", R.id.id_code to code)
        tapFor(screen, R.id.id_countersign, "密码已重置，请重新登录")
        assertTrue(screen.isFinishing)
        assertTrue(Accounts.login(mobile, "newpw1").isFinishing)
    }

    @Test
    fun changePasswordChecksInOrderAndRefusesAWrongOldOne() {
        Host.startServer()
        val mobile = Accounts.register()
        Accounts.login(mobile)
        val profile = Host.start(Intent(app, ProfileActivity::class.java))
        tap(profile, R.id.ic_wode_lpwd)
        val page = Host.next(profile)!!
        assertEquals("修改密码", page.findViewById<TextView>(R.id.id_foo_text).text)
        // Rows are (old, new, confirm) paired with the expected toast. Row one has a new password
        // but no old one and still reports the old one missing, so the old field is checked first.
        // Row three has a confirmation but no new password and reports the new one missing.
        for ((input, toast) in listOf(
                listOf("", "1", "") to "请输入旧密码",
                listOf("12345", "", "") to "请输入6～12位旧密码",
                listOf("123456", "", "1") to "请输入新密码",
                listOf("123456", "12345", "") to "请输入6～12位新密码",
                listOf("123456", "654321", "") to "请确认新密码",
                listOf("123456", "654321", "654322") to "您两次输入的密码不一致请重新输入")) {
            type(page, R.id.id_old_password to input[0], R.id.id_new_password to input[1], R.id.id_new_password_ to input[2])
            tap(page, R.id.id_countersign)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // The new field still holds "654321" from the last row. The confirmation is set to match,
        // so only the old password is wrong.
        type(page, R.id.id_old_password to "999999", R.id.id_new_password_ to "654321")
        tapFor(page, R.id.id_countersign, "原密码错误")
        assertFalse(page.isFinishing)
        // The new and confirm fields are kept, and only the old password is corrected to the
        // registered one.
        type(page, R.id.id_old_password to Accounts.PASSWORD)
        tapFor(page, R.id.id_countersign, "修改成功")
        assertTrue(page.isFinishing)
        assertTrue(Accounts.login(mobile, "654321").isFinishing)
    }

    @Test
    fun logoutFromBothProfileMenusKeepsOnlyTheWelcomeFlag() {
        Host.startServer()
        // Runs once for the seeded inspector and once for a freshly registered ordinary user,
        // whose profile menus are different fragments.
        for (mobile in listOf(Accounts.INSPECTOR, Accounts.register())) {
            Accounts.login(mobile)
            assertFalse(JPushInterface.stopped)
            val profile = Host.start(Intent(app, ProfileActivity::class.java)) as ProfileActivity
            val menu = profile.supportFragmentManager.findFragmentById(R.id.id_wode_menu)
            assertEquals(if (mobile == Accounts.INSPECTOR) "InspectorFragment" else "OrdinaryFragment", menu!!.javaClass.simpleName)
            tap(profile, R.id.ic_wode_lquit)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_positive).performClick()
            assertTrue(JPushInterface.stopped)
            assertTrue(profile.isFinishing)
            val prefs = app.getSharedPreferences(Preference.FILE_NAME, Context.MODE_PRIVATE).all
            // After logout the preference file holds nothing but shown_state set to true; every
            // login key is gone.
            assertEquals(mapOf("shown_state" to true), prefs)
            assertTrue(Host.next(profile) is MainActivity)
        }
    }
}
