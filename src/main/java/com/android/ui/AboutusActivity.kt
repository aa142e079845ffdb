/*
 * Shows the About screen: it registers with AppManager, tints the status bar white, wires the
 * back, rating and declaration buttons, and labels the installed version.
 */
package com.android.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import com.android.app.BaseActivity
import com.android.app.toast
import com.android.utils.AppManager
import com.jaeger.library.StatusBarUtil
import com.sd2w.beilin.app.R
import kotlinx.android.synthetic.main.activity_about.*

/**
 * 关于我们
 */
class AboutusActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        AppManager.getAppManager().addActivity(this)
        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"))

        id_left_back.setOnClickListener {
            finish()
        }
        // The rating button only shows a toast; no other screen or link is opened.
        id_about_ping.setOnClickListener {//点评
            toast("该应用市场中还未发布，敬请期待！")
        }
        id_about_declare.setOnClickListener {
            startActivity(Intent(this, X5WebActivity::class.java))
        }

        val ver = getAppVersion()
        id_about_text.text = "版本号：$ver"
    }

    // Reads this app's own package entry with flags 0 and returns its versionName, so a version of
    // 1.2.0 is shown as 版本号：1.2.0.
    fun getAppVersion(): String {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        return packageInfo.versionName
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

}
