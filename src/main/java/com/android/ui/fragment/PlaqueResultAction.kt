/*
 * Routes the user after a plaque lookup and closes the waiting dialog on every path. An error
 * result toasts its message. An empty plaquePid starts a second findOperationType request. That
 * request stores the returned type list as JSON in the operationType preference and opens
 * ZeroApprovalActivity. A non-empty plaquePid opens TwoApprovalActivity with that id.
 */
package com.android.ui.fragment

import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import com.android.app.Preference
import com.android.app.toast
import com.android.bean.SimpleBean
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.ui.Approval.TwoApprovalActivity
import com.android.ui.Approval.ZeroApprovalActivity
import com.android.utils.RxJavaHelper
import com.android.widget.WaitingDialog
import com.google.gson.Gson
import rx.functions.Action1
import java.net.SocketTimeoutException

class PlaqueResultAction(private val ref: HomeFragment, private val dialog: WaitingDialog) : Action1<SimpleBean> {
    override fun call(simpleBean: SimpleBean) {
        if (CONST.RESULT_ER == simpleBean.resultCode) {
            ref.toast(simpleBean.resultMsg)
            dialog.dismiss()
            return
        }
        // The dialog stays up while the nested request runs and is dismissed only inside its
        // callbacks.
        if (TextUtils.isEmpty(simpleBean.plaquePid)) {
            ApiFactory.getApiService(ref.activity).findOperationType()
                .compose(RxJavaHelper.attach())
                .subscribe({ typeInfo ->
                    dialog.dismiss()
                    if (typeInfo.resultCode == CONST.RESULT_ER) {
                        ref.toast(typeInfo.resultMsg)
                        return@subscribe
                    }
                    // Assigning to this delegated var writes the Gson JSON of typeList into the
                    // preference before the next screen opens.
                    var operationType by Preference(ref.activity, "operationType", "")
                    operationType = Gson().toJson(typeInfo.data.typeList)
                    ref.startActivity(Intent(ref.activity, ZeroApprovalActivity::class.java))
                }) { throwable ->
                    dialog.dismiss()
                    // Errors other than a timeout or a "Failed to connect to" message only close
                    // the dialog and show nothing.
                    if (throwable is SocketTimeoutException) Toast.makeText(ref.activity, "网络请求超时", Toast.LENGTH_SHORT).show()
                    else if (throwable.message.toString().contains("Failed to connect to")) Toast.makeText(ref.activity, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show()
                }
            // The return keeps the TwoApprovalActivity path below from also running.
            return
        }
        dialog.dismiss()
        val intent = Intent(ref.activity, TwoApprovalActivity::class.java)
        // The receiving activity reads the id under the key "plaquePid".
        intent.putExtra("plaquePid", simpleBean.plaquePid)
        ref.startActivity(intent)
    }
}
