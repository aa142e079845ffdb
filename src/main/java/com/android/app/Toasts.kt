package com.android.app

import android.content.Context
import android.support.v4.app.Fragment
import android.widget.Toast

fun Context.toast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/** Shows nothing once the fragment has left its activity (async callbacks may come late). */
fun Fragment.toast(msg: String, duration: Int = Toast.LENGTH_SHORT) {
    activity?.let { Toast.makeText(it, msg, duration).show() }
}

@JvmName("toastTo")
fun toast(context: Context, msg: String) = context.toast(msg)
