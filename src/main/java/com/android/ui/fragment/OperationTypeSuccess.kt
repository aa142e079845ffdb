/*
 * Success callback for the operation-type request. On an error code it shows the resultMsg handed
 * over by HomeClickAction, not any message from this response. Otherwise it saves typeList as JSON
 * and then opens ZeroApprovalActivity.
 */
package com.android.ui.fragment

import android.content.Intent

import com.android.app.Preference
import com.android.app.toast
import com.android.bean.TypeInfo
import com.android.task.CONST
import com.android.ui.Approval.ZeroApprovalActivity
import com.google.gson.Gson

import rx.functions.Action1

internal class OperationTypeSuccess(private val clickAction: HomeClickAction, private val resultMsg: String):
        Action1<TypeInfo> {
    override fun call(bean: TypeInfo) {
        if (bean.resultCode == CONST.RESULT_ER) {
            clickAction.fragment.toast(resultMsg)
        } else {
            // This is a delegated local. The assignment below goes through Preference under the
            // key "operationType", whose default is an empty string.
            var operationType: String by Preference(clickAction.fragment.activity, "operationType", "")
            // The whole typeList is serialized with Gson into one string, and that string replaces
            // any earlier value.
            operationType = Gson().toJson(bean.data.typeList)
            clickAction.fragment.startActivity(Intent(clickAction.fragment.activity, ZeroApprovalActivity::class.java))
        }
    }
}
