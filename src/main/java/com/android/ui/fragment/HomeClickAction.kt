/*
 * Handles the result of a home-screen request. An error code shows resultMsg as a toast. An empty
 * plaquePid starts a findOperationType request, whose success and error callbacks reach this
 * action's fragment. Any other plaquePid opens TwoApprovalActivity with it.
 */
package com.android.ui.fragment

import android.content.Intent
import android.text.TextUtils

import com.android.app.toast
import com.android.bean.SimpleBean
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.ui.Approval.TwoApprovalActivity
import com.android.utils.RxJavaHelper

import rx.functions.Action1

/// OperationType => OperationTypeSuccess & OperationTypeError
internal class HomeClickAction(internal val fragment: HomeFragment): Action1<SimpleBean> {
    override fun call(bean: SimpleBean) {
        // The destructuring takes SimpleBean's first three component values, so it depends on the
        // order of that class's properties.
        val (resultCode, resultMsg, plaquePid) = bean
        if (CONST.RESULT_ER == resultCode) {
            fragment.toast(resultMsg)
        } else if (TextUtils.isEmpty(plaquePid)) {
            // OperationType => OperationTypeSuccess & OperationTypeError
            ApiFactory.getApiService(fragment.activity).findOperationType()
                    .compose(RxJavaHelper.attach(fragment.activity))
                    .subscribe(OperationTypeSuccess(this@HomeClickAction, resultMsg),
                            OperationTypeError(this@HomeClickAction))
        } else {
            val intent = Intent(fragment.activity, TwoApprovalActivity::class.java)
            // The id is passed under the extra key "plaquePid" for the opened activity to read.
            intent.putExtra("plaquePid", plaquePid)
            fragment.startActivity(intent)
        }
    }
}
