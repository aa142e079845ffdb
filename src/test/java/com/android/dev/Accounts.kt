package com.android.dev

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.android.task.ApiFactory
import com.android.ui.LoginActivity
import com.sd2w.beilin.app.R
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.atomic.AtomicInteger

/** Test accounts on the stand-in server: the seeded inspector, and ordinary users registered on demand. */
object Accounts {
    const val INSPECTOR = "13900000001"
    const val PASSWORD = "123456"
    private val next = AtomicInteger(10000000)

    /** Registers a new ordinary user with the SMS code the server issued, through the app's API; returns the mobile. */
    fun register(password: String = PASSWORD): String {
        val server = Host.startServer()
        val mobile = "138" + next.incrementAndGet()
        val api = ApiFactory.getApiService(null)
        api.getSmsCode(mobile, 0).toBlocking().first()
        val code = server.smsCode(mobile)
        check(api.registerUser(mobile, password, code, "0").toBlocking().first().resultCode == "000000")
        return mobile
    }

    /** Logs in through LoginActivity, as a user types and taps; returns the screen once it has finished. */
    fun login(mobile: String, password: String = PASSWORD, intent: Intent? = null): LoginActivity {
        Host.startServer()
        Host.allow()
        val screen = Host.start(intent ?: Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java)) as LoginActivity
        screen.findViewById<EditText>(R.id.id_phone).setText(mobile)
        screen.findViewById<EditText>(R.id.id_password).setText(password)
        screen.findViewById<View>(R.id.id_login).performClick()
        Host.waitUntil { screen.isFinishing }
        return screen
    }
}
