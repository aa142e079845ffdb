/*
 * Collects a refusal reason for one plaque and sends it through auditPlaqueInfo with the stored
 * userPid and the plaquePid intent extra. Only a non-blank reason reaches the server; on a
 * response the server message is shown, both refresh flags in CONST are raised and the screen
 * closes.
 */
package com.android.ui.Approval

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.android.app.BaseActivity
import com.android.app.Preference
import com.android.app.toast
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.utils.AppManager
import com.android.utils.RxJavaHelper
import com.sd2w.beilin.app.R
import java.net.SocketTimeoutException

class RefusePassActivity : BaseActivity() {

    /**
     * Read through the Preference delegate, unlike the plaque id, which comes from the intent.
     */
    var userPid by Preference(this, "userPid", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activtiy_refuse_pass)
        AppManager.getAppManager().addActivity(this)

        findViewById<TextView>(R.id.id_foo_text).text = "拒绝通过"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.id_commit).setOnClickListener {
            val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
            // The text is trimmed first, so a reason made only of spaces counts as empty and shows
            // the prompt instead of sending.
            if (TextUtils.isEmpty(content)) {
                toast("请输入拒绝原因")
            } else {
                val api = ApiFactory.getApiService(this)
                api.auditPlaqueInfo(userPid, intent.getStringExtra("plaquePid"), "1", content)
                        .compose(RxJavaHelper.attach(this))
                        .subscribe({ (_, errMsg) ->
                            Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show()

                            // Raised on every response whatever it contains; these flags are
                            // static fields of CONST and stay set after this screen closes.
                            CONST.REFRESH_FIRST_TRIAL = true
                            CONST.REFRESH_RE_RTRIAL = true
                            finish()
                        }, {
                            // A failure keeps the screen open with the reason still typed; only
                            // timeouts and connection failures show a toast.
                            if (it is SocketTimeoutException) {
                                Toast.makeText(this, "网络请求超时", Toast.LENGTH_SHORT).show()
                            } else if (it.message.toString().contains("Failed to connect to")) {
                                Toast.makeText(this, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show()
                            }
                        })
            }
        }
    }


}
