/*
 * Covers the settings page opened from the profile menu and the pages behind it. It checks the
 * cache size shown after a spinner and its clearing, and TrashCleaner's size text in K, M or G
 * over both cache folders. It also checks the feedback form's order of checks and its phone number
 * rule, and the about page with its version, rating toast and local declaration page. second()
 * advances the main looper by one second so that delayed UI updates run.
 */
package com.android.ui

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.android.dev.Accounts
import com.android.dev.Host
import com.android.ui.fragment.FeedbackFragment
import com.android.utils.TrashCleaner
import com.sd2w.beilin.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun second() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** A fresh user logged in, on the settings page opened from the profile menu. */
    private fun openSettings() = openFromProfile(Accounts.register(), R.id.ic_wode_lsetting)

    /**
     * Makes a file of exactly the given size by setting its length, without writing any bytes.
     */
    private fun sized(dir: File, name: String, bytes: Long) = RandomAccessFile(File(dir, name), "rw").use { it.setLength(bytes) }

    @Test
    fun settingsShowTheCacheSizeAfterTheSpinnerAndClearIt() {
        // The cache is emptied first, so the 3 MiB file alone sets the shown size and the text
        // ends in M.
        app.cacheDir.deleteRecursively()
        app.cacheDir.mkdirs()
        sized(app.cacheDir, "big.bin", 3L * 1024 * 1024)
        val page = openSettings()
        val size = page.findViewById<TextView>(R.id.id_setting_size)
        val spinner = page.findViewById<View>(R.id.id_setting_mum)
        assertEquals("系统设置", page.findViewById<TextView>(R.id.id_foo_text).text.toString())
        // One second on, the spinner is hidden and the field shows the same text TrashCleaner
        // computes.
        second()
        assertFalse(spinner.isShown)
        assertEquals(TrashCleaner.getTotalCacheSize(app), size.text.toString())
        assertTrue(size.text.endsWith("M"))

        // Clearing empties the folders at once, while the page blanks the size and shows the
        // spinner. A second later it shows 0.0M, which differs from TrashCleaner's own 0K.
        page.findViewById<View>(R.id.id_setting_cache).performClick()
        assertEquals("", size.text.toString())
        assertTrue(spinner.isShown)
        assertEquals("0K", TrashCleaner.getTotalCacheSize(app))
        second()
        assertEquals("0.0M", size.text.toString())
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cacheSizeTextCountsBothCacheFoldersInKMOrG() {
        // Both folders are emptied and only cacheDir is recreated, so the first total is 0K.
        for (dir in listOf(app.cacheDir, app.externalCacheDir)) dir.deleteRecursively()
        app.cacheDir.mkdirs()
        assertEquals("0K", TrashCleaner.getTotalCacheSize(app))
        // 1024 bytes plus 512 bytes in a subfolder give 1.5K, so sizes are summed through
        // subfolders.
        sized(app.cacheDir, "a", 1024)
        File(app.cacheDir, "sub").mkdirs()
        sized(File(app.cacheDir, "sub"), "b", 512)
        assertEquals("1.5K", TrashCleaner.getTotalCacheSize(app))
        app.externalCacheDir.mkdirs()
        // Adding 2.5 MiB minus the 1536 bytes already present makes the total exactly 2.5 MiB,
        // shown as 2.5M.
        sized(app.externalCacheDir, "c", 5L * 1024 * 1024 / 2 - 1536)
        assertEquals("2.5M", TrashCleaner.getTotalCacheSize(app))
        // Resizing c to 2 GiB makes the total 2 GiB plus 1.5 KiB, which shows as 2.0G.
        sized(app.externalCacheDir, "c", 2L * 1024 * 1024 * 1024)
        assertEquals("2.0G", TrashCleaner.getTotalCacheSize(app))
        TrashCleaner.clearAllCache(app)
        assertEquals("0K", TrashCleaner.getTotalCacheSize(app))
    }

    @Test
    fun feedbackChecksContentThenMobileThenItsFormThenSends() {
        val settings = openSettings()
        settings.findViewById<View>(R.id.id_setting_feed).performClick()
        val page = Host.next(settings) as TemplateActivity
        val submit = page.findViewById<TextView>(R.id.id_right_text)
        assertEquals("提交", submit.text.toString())
        val advice = page.findViewById<EditText>(R.id.id_feedback_advice)
        val mobile = page.findViewById<EditText>(R.id.id_feedback_mobile)
        // Each triple sets advice and mobile and expects one toast, in order: blank advice, blank
        // mobile, then a ten-digit number. Whitespace-only input counts as empty.
        for ((a, m, says) in listOf(Triple("  ", "138", "请输入内容"), Triple("路灯坏了", " ", "请输入您的手机号码"),
                Triple("路灯坏了", "1381234567", "请输入正确的手机号码"))) {
            advice.setText(a)
            mobile.setText(m)
            submit.performClick()
            assertEquals(says, ShadowToast.getTextOfLatestToast())
        }
        // An eleven-digit number passes, so the form is sent and the page finishes with a toast.
        mobile.setText("13812345678")
        submit.performClick()
        Host.waitUntil { page.isFinishing }
        assertEquals("已提交", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun phoneNumbersNeedElevenDigitsWithAKnownPrefix() {
        val form = FeedbackFragment()
        // Accepted numbers have 11 digits and start with 130, 147, 153 or 178. Rejected ones have
        // 10 or 12 digits, or start with 169, 146, 154 or 238.
        for (ok in listOf("13012345678", "14712345678", "15312345678", "17812345678")) assertTrue(ok, form.isPhoneNumber(ok))
        for (no in listOf("1381234567", "138123456789", "16912345678", "14612345678", "15412345678", "23812345678"))
            assertFalse(no, form.isPhoneNumber(no))
    }

    @Test
    fun aboutShowsTheVersionTheRatingNoticeAndTheDeclaration() {
        val settings = openSettings()
        settings.findViewById<View>(R.id.id_setting_about).performClick()
        val about = Host.next(settings) as AboutusActivity
        assertEquals("版本号：1.0", about.findViewById<TextView>(R.id.id_about_text).text.toString())
        // The rating entry only shows a toast. The declaration entry opens X5WebActivity on a
        // packaged asset, which must exist and be non-empty.
        about.findViewById<View>(R.id.id_about_ping).performClick()
        assertEquals("该应用市场中还未发布，敬请期待！", ShadowToast.getTextOfLatestToast())
        about.findViewById<View>(R.id.id_about_declare).performClick()
        val page = Host.next(about) as X5WebActivity
        assertEquals("免责声明", page.findViewById<TextView>(R.id.id_foo_text).text.toString())
        assertEquals("file:///android_asset/declaration.html", shadowOf(page.findViewById<WebView>(R.id.id_x5_webview)).lastLoadedUrl)
        assertTrue(app.assets.open("declaration.html").use { it.available() > 0 })
    }
}
