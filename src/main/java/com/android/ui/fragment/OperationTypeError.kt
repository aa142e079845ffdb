/*
 * Error callback for the operation-type request. A SocketTimeoutException shows a timeout toast,
 * and a message containing "Failed to connect to" shows a connection-failure toast. Every other
 * error is dropped silently.
 */
package com.android.ui.fragment

import android.widget.Toast

import java.net.SocketTimeoutException

import rx.functions.Action1

internal class OperationTypeError(private val clickAction: HomeClickAction):
        Action1<Throwable> {
    override fun call(t: Throwable) {
        when (t) {
            is SocketTimeoutException -> Toast.makeText(clickAction.fragment.activity, "网络请求超时", Toast.LENGTH_SHORT).show()
            else -> if (t.message.toString().contains("Failed to connect to"))
                Toast.makeText(clickAction.fragment.activity, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show()
        }
    }
}
