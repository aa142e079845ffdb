/*
 * Drives one phone-number form whose mode comes from the launching intent: 0, 1, or any other
 * value. Tapping the send-code button checks the number and connectivity, then asks getSmsCode for
 * a code. A reply that is not CONST.RESULT_ER starts a CountDowner, which disables that button and
 * counts down on it. Tapping the confirm button checks number, password and code, then calls
 * registerUser in mode 0 or forgetPassword in mode 1, and closes the screen on success. onDestroy
 * cancels the latest countdown.
 */
package com.android.ui

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.android.app.BaseActivity
import com.android.app.toast
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.utils.NetWorkUtils
import com.android.utils.RxJavaHelper
import com.android.utils.SuperUtils
import com.jaeger.library.StatusBarUtil
import com.sd2w.beilin.app.R
import java.net.SocketTimeoutException

class RegisterActivity : BaseActivity(), View.OnClickListener {
    /**
     * Written only by the send-code branch; the confirm branch reads the phone field again into
     * its own local.
     */
    var mobile: String? = null
    /**
     * Holds only the latest countdown, because each successful send-code reply replaces it, and
     * onDestroy cancels just this one.
     */
    var downer: CountDowner? = null
    /**
     * Length of the resend lockout in seconds; it sets both the timer's total length and the
     * CountDowner's displayed counter.
     */
    val COUNTDOWNTIME: Int = 90
    /**
     * Mode flag sent with the SMS request and checked on confirm. A missing "RegisterOrForget"
     * extra leaves it at 2, which takes the final else branch in onCreate.
     */
    var type: Int = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        StatusBarUtil.setColor(this, Color.parseColor("#318df0"))

        // Mode 1 also swaps the password hint, since that field then takes the new password.
        type = intent.getIntExtra("RegisterOrForget", 2)
        if (type == 0) {
            findViewById<TextView>(R.id.id_foo_text).text = "注册"
        } else if (type == 1) {
            findViewById<TextView>(R.id.id_foo_text).text = "忘记密码"
            findViewById<EditText>(R.id.id_password).hint = "请输入新的6-12位数字或字母密码"
        } else {
            findViewById<TextView>(R.id.id_foo_text).text = "绑定手机号"
        }

        findViewById<ImageView>(R.id.id_left_back).setOnClickListener(this)
        findViewById<TextView>(R.id.id_send_code).setOnClickListener(this)
        findViewById<TextView>(R.id.id_countersign).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onClick(v: View?) {
        // A null view would throw here; all three listeners are set in onCreate with non-null
        // views.
        when (v!!.id) {
            R.id.id_send_code -> {

                // Trimmed before the checks, so input of only spaces counts as empty.
                mobile = findViewById<EditText>(R.id.id_phone).text.trim().toString()
                if (TextUtils.isEmpty(mobile)) {
                    toast(this, "请输入手机号码")
                    return
                }
                if (!SuperUtils.isPhoneNumber(mobile.toString())) {
                    toast(this, "请输入正确的手机号码")
                    return
                }
                if (!NetWorkUtils.isNetworkConnected(this)) {
                    toast(this, "请检查网络连接")
                    return
                }

                // The current mode goes with the request, so the server is told which flow the
                // code is for.
                ApiFactory.getApiService(this).getSmsCode(mobile!!, type)
                        .compose(RxJavaHelper.attach(this))
                        .subscribe({ data ->
                            val (resultCode, resultMsg) = data
                            toast(this@RegisterActivity, resultMsg)
                            // Anything except RESULT_ER counts as success. For example, a reply
                            // whose code equals RESULT_ER shows its message and starts no
                            // countdown.
                            if (!CONST.RESULT_ER.equals(resultCode)) {
                                // With 90 seconds this is a 90000 ms timer that ticks every 1000
                                // ms.
                                downer = CountDowner(COUNTDOWNTIME * 1000L, 1000L)
                                downer!!.start()
                            }
                        }, { e ->
                            if (e is SocketTimeoutException) {
                                toast(this@RegisterActivity, "网络请求超时")
                            } else if (e.message.toString().contains("Failed to connect to")) {
                                toast(this@RegisterActivity, "连接服务器失败，请稍后再试")
                            }
                        })

            }

            R.id.id_countersign -> {
                // Shadows the mobile field, so the number registered is whatever the field holds
                // now, which may differ from the number the code was sent to.
                val mobile = findViewById<EditText>(R.id.id_phone).text.trim()
                val password = findViewById<EditText>(R.id.id_password).text.trim()
                val code = findViewById<EditText>(R.id.id_code).text.trim()

                if (TextUtils.isEmpty(mobile)) {
                    toast(this, "请输入手机号码")
                    return
                }
                if (!SuperUtils.isPhoneNumber(mobile.toString())) {
                    toast(this, "请输入正确的手机号码")
                    return
                }
                if (TextUtils.isEmpty(password)) {
                    toast(this, "请输入密码")
                    return
                }
                // Only the lower bound of the hinted 6–12 range is checked here; for example, 5
                // characters are rejected.
                if (password.length < 6) {
                    toast(this, "请输入正确的6～12数字或字母")
                    return
                }
                if (TextUtils.isEmpty(code)) {
                    toast(this, "请输入验证码")
                    return
                }
                if (!NetWorkUtils.isNetworkConnected(this)) {
                    toast(this, "无网络连接")
                    return
                }

                // Each mode calls its own service method; mode 0 also passes "0" as the fourth
                // argument.
                if (type == 0) {
                    ApiFactory.getApiService(this).registerUser(mobile.toString(), password.toString(), code.toString(), "0")
                            .compose(RxJavaHelper.attach(this))
                            .subscribe({ data ->
                                val (resultCode, resultMsg) = data
                                if (CONST.RESULT_ER.equals(resultCode)) {
                                    toast(this@RegisterActivity, resultMsg)
                                } else {
                                    toast(this@RegisterActivity, "注册成功")
                                    // Closing returns the user to the screen that launched this
                                    // one.
                                    finish()
                                }
                            }, { e ->
                                if (e is SocketTimeoutException) {
                                    toast(this@RegisterActivity, "网络请求超时")
                                } else if (e.message.toString().contains("Failed to connect to")) {
                                    toast(this@RegisterActivity, "连接服务器失败，请稍后再试")
                                }
                            })
                } else if (type == 1) {
                    ApiFactory.getApiService(this).forgetPassword(mobile.toString(), password.toString(), code.toString())
                            .compose(RxJavaHelper.attach(this))
                            .subscribe({ data ->
                                val (resultCode, resultMsg) = data
                                toast(this@RegisterActivity, resultMsg)
                                if (!CONST.RESULT_ER.equals(resultCode)) {
                                    // The server message is shown in both outcomes, but the screen
                                    // closes only when the code is not RESULT_ER.
                                    finish()
                                }
                            }, { e ->
                                if (e is SocketTimeoutException) {
                                    toast(this@RegisterActivity, "网络请求超时")
                                } else if (e.message.toString().contains("Failed to connect to")) {
                                    toast(this@RegisterActivity, "连接服务器失败，请稍后再试")
                                }
                            })
                }

            }

            R.id.id_left_back -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A countdown still running would go on updating this closed screen.
        downer?.cancel()
    }

    /**
     * Inner, so the callbacks can reach the activity's views and COUNTDOWNTIME.
     */
    inner class CountDowner(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Counts ticks on its own rather than reading millisUntilFinished.
         */
        private var mTime = COUNTDOWNTIME

        init {
            // Runs when the object is built, before start(), so the button is already locked
            // before the first tick.
            findViewById<TextView>(R.id.id_send_code).isEnabled = false
        }

        override fun onTick(millisUntilFinished: Long) {
            // Decremented before display, so with 90 the first tick shows "89s" and the next
            // "88s".
            findViewById<TextView>(R.id.id_send_code).text = (--mTime).toString() + "s"
        }

        override fun onFinish() {
            findViewById<TextView>(R.id.id_send_code).text = "重新发送"
            // Re-enabled only here, so a cancelled timer leaves the button disabled.
            findViewById<TextView>(R.id.id_send_code).isEnabled = true
        }
    }

}
