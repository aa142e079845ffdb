/*
 * Reports whether an active network exists and is connected; having no active network counts as
 * not connected.
 */
package com.android.utils

import android.content.Context
import android.net.ConnectivityManager

object NetWorkUtils {

    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
