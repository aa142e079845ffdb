/*
 * Checks login through Accounts.login against the local server: the user's stored preferences and
 * the fresh MainActivity it opens, and that login still goes on when the phone-state permission is
 * refused.
 */
package com.android.ui

import android.telephony.TelephonyManager
import com.android.app.Preference
import com.android.dev.Accounts
import com.android.dev.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Test
    fun loginAgainstTheServerStoresTheUserAndOpensAFreshMain() {
        Host.startServer()
        val screen = Accounts.login(Accounts.INSPECTOR)
        // Reads the stored values through Preference delegates keyed as the app saves them; the
        // inspector's userType must be "1".
        val userPid by Preference(screen, "userPid", "")
        val userType by Preference(screen, "userType", "")
        assertTrue(userPid.isNotEmpty())
        assertEquals("1", userType)
        assertTrue(Host.next(screen) is MainActivity)
    }

    @Test
    fun loginGoesOnWhenThePhoneStatePermissionWasRefused() {
        val phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)
        // The permission is refused before the login, so the app's phone-state read fails during
        // it.
        shadowOf(phone).setReadPhoneStatePermission(false)
        val screen = Accounts.login(Accounts.register())
        assertTrue(Host.next(screen) is MainActivity)
    }
}
