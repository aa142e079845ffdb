/*
 * Shows the help text passed in the "helpInfo" intent extra inside a web view, after wrapping it
 * in a minimal HTML page.
 */
package com.android.ui

import android.graphics.Color
import android.os.Bundle

import com.android.app.BaseActivity
import com.android.utils.AppManager
import com.jaeger.library.StatusBarUtil
import com.sd2w.beilin.app.R
import kotlinx.android.synthetic.main.activity_help_info.*

/**
 * 帮助信息
 */
class HelpInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_info)
        AppManager.getAppManager().addActivity(this)
        StatusBarUtil.setColor(this, Color.parseColor("#002f7c"))

        id_back.setOnClickListener { finish() }
        id_x5_webview.settings.defaultTextEncodingName = "utf-8"//设置默认为utf-8

        val helpInfo = intent.getStringExtra("helpInfo")
        var content = getCompleteHtml(helpInfo)
        // With a null base URL and history URL, the MIME type and utf-8 encoding are given
        // explicitly so that non-ASCII text renders correctly.
        id_x5_webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)

    }

    // Adds a head with a fixed viewport and a style that caps images at 100% width, so "<p>Hi</p>"
    // becomes <html><head>…</head><p>Hi</p></html>.
    fun getCompleteHtml(bodyHTML: String): String {
        val head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>"
        return "<html>$head$bodyHTML</html>"
    }
}
