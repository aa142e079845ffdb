/*
 * Collects feedback text and a mobile number, checks them, and posts them with the stored userPid.
 * commit checks, in this order, that the advice is not empty, that the mobile number is not empty
 * and that it passes isPhoneNumber; it shows a toast and stops at the first failed check. On an OK
 * result it finishes the host activity, and otherwise it shows the server's message.
 */
package com.android.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import com.android.app.BaseFragment
import com.android.app.Preference
import com.android.app.toast
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.utils.RxJavaHelper
import com.sd2w.beilin.app.R
import java.net.SocketTimeoutException
import java.util.regex.Pattern

class FeedbackFragment : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_feedback, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    fun commit() {
        // Both inputs are trimmed, so whitespace-only text counts as empty.
        val advice = (view!!.findViewById(R.id.id_feedback_advice) as EditText).text.toString().trim()
        val mobile = (view!!.findViewById(R.id.id_feedback_mobile) as EditText).text.toString().trim()
        if (TextUtils.isEmpty(advice)) {
            toast("请输入内容")
            return
        }
        if (TextUtils.isEmpty(mobile)) {
            toast("请输入您的手机号码")
            return
        }
        if (!isPhoneNumber(mobile)) {
            toast("请输入正确的手机号码")
            return
        }
        val userPid by Preference(activity,"userPid","")
        val observable = ApiFactory.getApiService(activity).postFeedback(userPid,mobile,advice)
        observable.compose(RxJavaHelper.attach(activity))
            .subscribe({
                if (CONST.RESULT_OK == it.resultCode) {
                    toast("已提交")
                    // Finishing closes the whole host activity, not only this fragment.
                    activity.finish()
                }else{
                    toast(it.resultMsg)
                }
                },{
                // Only timeouts and messages containing "Failed to connect to" get a toast; any
                // other error shows nothing.
                if(it is SocketTimeoutException) {
                    toast("网络请求超时")
                }else if (it.message.toString().contains("Failed to connect to")) {
                    toast("连接服务器失败，请稍后再试")
                }
            })
    }

    fun isPhoneNumber(phone: String): Boolean {
        // Matches 11 digits: a 1, then an allowed two-digit prefix, then 8 digits. For example,
        // 13812345678 passes ("38" plus 12345678), while 14612345678 fails because 4 must be
        // followed by 5 or 7.
        val p = Pattern.compile("^1(3[0-9]|4[57]|5[0-35-9]|7[0135-8]|8[0-9])\\d{8}$")
        val m = p.matcher(phone)
        return m.matches()
    }
}
