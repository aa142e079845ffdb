package com.android.mjpush

import android.content.Context
import android.util.Log
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback

/**
 * Starts and stops the push client and names this device (alias and tags) so that the server can
 * push to one user.
 */
class JPushManager private constructor(private val context: Context) {

    fun initJPush() {
        JPushInterface.init(context)
    }

    fun stopJPush() {
        JPushInterface.stopPush(context)
    }

    /**
     * Called at login. Logging out stops push, so push is resumed here first. Null tags leave the
     * tags as they were.
     */
    fun setAliasAndTags(alias: String, tags: Set<String>?) {
        if (JPushInterface.isPushStopped(context)) {
            JPushInterface.resumePush(context)
        }
        JPushInterface.setAliasAndTags(context, alias, tags, TagAliasCallback { code, a, t ->
            Log.d(TAG, "setAliasAndTags result $code, alias: $a, tags: $t")
        })
    }

    companion object {
        private const val TAG = "JPush"

        fun newInstance(context: Context): JPushManager {
            return JPushManager(context)
        }
    }
}
