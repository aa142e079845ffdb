/*
 * Loads an agreement from the server into a WebView and lets the user move on to
 * OneApprovalActivity only after ticking an agree toggle. The request is sent from onCreate. On
 * success, the returned HTML body is wrapped in a page with a viewport head and loaded, and the
 * button layout is revealed once the page reports full progress. Each tap on the agree control
 * swaps the icon and the next-button background. It also replaces the next button's click
 * listener, so the listener always matches the state that agreed is about to take.
 */
package com.android.ui.Approval

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.android.app.BaseActivity
import com.android.app.toast
import com.android.bean.SimpleBean
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.utils.AppManager
import com.android.utils.RxJavaHelper
import com.sd2w.beilin.app.R
import java.net.SocketTimeoutException
import kotlinx.android.synthetic.main.activity_zero_approval.*
import rx.functions.Action1

class ZeroApprovalActivity : BaseActivity() {

    /**
     * Starts false, so the first tap takes the else branch and enables the next button.
     */
    var agreed = false
    var mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zero_approval)
        AppManager.getAppManager().addActivity(this)
        id_foo_text.text = "门头牌匾审批"
        id_left_back.setOnClickListener {
            finish()
        }
        id_agree.setOnClickListener {
            // Reads the old value, which is flipped only at the end of the listener. For example,
            // on the first tap false selects the enable branch and agreed then becomes true.
            if (agreed) {
                iv_agree.setImageResource(R.drawable.ic_disagree)
                id_next.setBackgroundResource(R.drawable.shape_rc_gray)
                // An empty listener overwrites the forwarding one, so tapping next after
                // un-agreeing does nothing.
                id_next.setOnClickListener {  }
            }else{
                iv_agree.setImageResource(R.drawable.ic_agree)
                id_next.setBackgroundResource(R.drawable.shape_rc_2f7c)
                id_next.setOnClickListener {
                    startActivity(Intent(this@ZeroApprovalActivity, OneApprovalActivity::class.java))
                    finish()
                }
            }
            agreed = !agreed
        }

        ApiFactory.getApiService(this).findAgreement()
                .compose(RxJavaHelper.attach())
                .subscribe(
                        Action1<SimpleBean> {
                            // An error result shows the server's message and leaves the WebView
                            // unloaded, so the button layout stays hidden.
                            if (CONST.RESULT_ER == it.resultCode) {
                                toast(this@ZeroApprovalActivity, it.resultMsg)
                            } else {

                                webview.setWebChromeClient(object : WebChromeClient() {
                                    override fun onProgressChanged(view: WebView?, newProgress: Int) {
                                        super.onProgressChanged(view, newProgress)
                                        // Each progress callback posts its own check 100 ms later
                                        // with the value captured at that moment, so only a
                                        // callback that reported 100 makes the buttons visible.
                                        mHandler.postDelayed({
                                            if (newProgress == 100) {
                                                layout_button.visibility = View.VISIBLE
                                            }
                                        }, 100)
                                    }
                                })


                                // The server content is inserted as-is between the head and the
                                // closing html tag.
                                val html = getCompleteHtml(it.content)
                                webview.setWebViewClient(WebViewClient())
                                webview.getSettings().setDefaultTextEncodingName("utf-8")
                                // Loaded as plain HTML with its charset, so non-ASCII content renders
                                // and a '#' in the content does not end the page.
                                webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
                            }
                        },
                        Action1<Throwable> {
                            // A timeout gets its own message, and other errors show a toast only
                            // when their message mentions a failed connection.
                            when (it) {
                                is SocketTimeoutException -> {
                                    toast(this@ZeroApprovalActivity, "网络请求超时")
                                }
                                else -> {
                                    if (it.message.toString().contains("Failed to connect to")){//连接服务器失败
                                        toast(this@ZeroApprovalActivity, "连接服务器失败，请稍后再试")
                                    }
                                }
                            }
                        }
                )
    }

    /**
     * The result has no body tag. For example, "<p>x</p>" becomes
     * "<html><head>…</head><p>x</p></html>", and the img rule scales images down to the screen
     * width.
     */
    fun getCompleteHtml(bodyHTML: String): String {
        val html = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>"
        return "<html>" + html + bodyHTML + "</html>"
    }
}
