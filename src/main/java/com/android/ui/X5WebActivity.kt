/*
 * Chooses the content from the intent. Without pid, it loads the bundled declaration asset under a
 * fixed title. With pid, it loads the share page URL followed by pid and asks the API for the news
 * title at the same time. The web view keeps its own history, and back steps through it before the
 * screen closes.
 */
package com.android.ui

import android.graphics.Color
import android.os.Bundle
import android.webkit.WebViewClient
import com.android.app.BaseActivity
import com.android.app.toast
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.utils.AppManager
import com.android.utils.RxJavaHelper
import com.jaeger.library.StatusBarUtil
import com.sd2w.beilin.app.R
import kotlinx.android.synthetic.main.activity_x5web.*
import java.net.SocketTimeoutException

/**
 * 新闻详情: the news page of the extra "pid" (title from getNewsInfo); without it, the declaration.
 */
class X5WebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_x5web)
        AppManager.getAppManager().addActivity(this)
        StatusBarUtil.setColor(this, Color.parseColor("#002f7c"))

        id_left_back.setOnClickListener { finish() }
        id_x5_webview.settings.defaultTextEncodingName = "utf-8"
        // Setting a plain WebViewClient keeps followed links inside this web view instead of
        // handing them to another app.
        id_x5_webview.webViewClient = WebViewClient()

        val pid = intent.getStringExtra("pid")
        if (pid == null) {
            id_foo_text.text = "免责声明"
            id_x5_webview.loadUrl("file:///android_asset/declaration.html")
            return
        }
        // The news page's address is a setting like the endpoint's; CONST.SHARE_URL is the default.
        id_x5_webview.loadUrl((System.getProperty("beilin.share_url") ?: CONST.SHARE_URL) + pid)
        ApiFactory.getApiService(this).getNewsInfo(pid).compose(RxJavaHelper.attach())
                .subscribe({ bean ->
                    if (CONST.RESULT_OK == bean.resultCode) id_foo_text.text = bean.data.newsInfo.title
                    else toast(bean.resultMsg)
                }) { t ->
                    if (t is SocketTimeoutException) toast("网络请求超时")
                    else if (t.message.toString().contains("Failed to connect to")) toast("连接服务器失败，请稍后再试")
                }
    }

    override fun onBackPressed() {
        // Back goes to the previous page in the web view first and leaves the screen only when
        // there is no earlier page.
        if (id_x5_webview.canGoBack()) id_x5_webview.goBack() else super.onBackPressed()
    }
}
