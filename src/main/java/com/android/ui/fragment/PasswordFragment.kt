/*
 * Lets the user change a password: tapping the confirm control reads three fields, checks them in
 * a fixed order and, only if all pass, sends the old and new password with two stored identifiers
 * to the API. The request is bound to the activity through RxJavaHelper.attach. A success result
 * closes the activity, while error results and some network failures are reported by toast.
 */
package com.android.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.android.app.BaseFragment
import com.android.app.Preference
import com.android.app.toast
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.utils.RxJavaHelper
import com.sd2w.beilin.app.R

import java.net.SocketTimeoutException

class PasswordFragment : BaseFragment(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_password, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view.findViewById<TextView>(R.id.id_countersign).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> activity.finish()
            R.id.id_countersign -> {
                // Values are trimmed, so surrounding spaces neither count toward length nor reach
                // the server.
                val oldpass = view.findViewById<EditText>(R.id.id_old_password).text.toString().trim()
                val newpass = view.findViewById<EditText>(R.id.id_new_password).text.toString().trim()
                val newpass_ = view.findViewById<EditText>(R.id.id_new_password_).text.toString().trim()
                // Each check shows a toast and returns, so only the first failing rule is
                // reported; for example, an old password of 12345 stops at the length check below.
                if (TextUtils.isEmpty(oldpass)) {
                    toast("请输入旧密码")
                    return
                }
                if (oldpass.length < 6) {
                    toast("请输入6～12位旧密码")
                    return
                }

                if (TextUtils.isEmpty(newpass)) {
                    toast("请输入新密码")
                    return
                }
                if (newpass.length < 6) {
                    toast("请输入6～12位新密码")
                    return
                }
                if (TextUtils.isEmpty(newpass_)) {
                    toast("请确认新密码")
                    return
                }
                // The comparison uses trimmed text, so " abcdef" and "abcdef" count as equal.
                if (newpass != newpass_) {
                    toast("您两次输入的密码不一致请重新输入")
                    return
                }
                // Both identifiers fall back to an empty string when nothing is stored under their
                // key.
                val userpid by Preference(activity, "userPid", "")
                val mobile by Preference(activity, "mobile", "")
                ApiFactory.getApiService(activity).updatePassword(userpid, mobile, oldpass, newpass_)
                        .compose(RxJavaHelper.attach(activity))
                        .subscribe({ (resultCode, resultMsg) ->
                            if (CONST.RESULT_ER == resultCode) {
                                toast(resultMsg)
                            } else {
                                toast("修改成功")
                                activity.finish()
                            }

                        }, { e ->
                            if (e is SocketTimeoutException) {
                                toast("网络请求超时")
                            } else if (e.message.toString().contains("Failed to connect to")) {
                                toast("连接服务器失败，请稍后再试")
                            }
                        })
            }
        }
    }
}
