package com.android.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.android.app.BaseActivity
import com.android.app.Preference
import com.android.utils.RxJavaHelper
import com.jaeger.library.StatusBarUtil
import com.sd2w.beilin.app.R
import java.util.concurrent.TimeUnit
import rx.Observable

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"))

        // The delegate reads "shown_state" when shownState is accessed inside the timer callback. The
        // default false sends first-time users to WelcomeActivity.
        val shownState by Preference(this, "shown_state", false)

        // Waits 3000 ms, then opens the next screen.
        Observable.timer(3000, TimeUnit.MILLISECONDS).compose(RxJavaHelper.attach()).subscribe({

            val timerRunnable = if (!shownState)
                Intent(this@SplashActivity, WelcomeActivity::class.java)
            else
                Intent(this@SplashActivity, MainActivity::class.java)

            startActivity(timerRunnable)
            // Finishing removes the splash from the back stack, so pressing back does not return
            // to it.
            finish()
        }, { e ->

        })

    }
}
