/*
 * Handles JPush broadcasts by branching on the intent action. Registration ids, notification
 * arrivals, rich-push callbacks and connection changes are only logged, a tapped notification
 * opens TemplateActivity, and custom messages go to processCustomMessage. That method decodes the
 * message JSON into PushMessageBean with a lazily created Gson held in the companion object. For
 * type "0" messages addressed to the logged-in user, it rebroadcasts the content inside this
 * package and posts the bean on EventBus. Foreground checks read the top running task from
 * ActivityManager.
 */
package com.android.mjpush

import android.app.ActivityManager
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.android.app.Preference
import com.android.ui.TemplateActivity
import com.google.gson.Gson
import de.greenrobot.event.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * 自定义接收器
 */
class PushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        Log.d(TAG, "[PushReceiver] onReceive - " + intent.action + ", extras: " + printBundle(bundle))

        if (JPushInterface.ACTION_REGISTRATION_ID == intent.action) {
            val regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID)
            Log.d(TAG, "[PushReceiver] 接收Registration Id : " + regId!!)

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED == intent.action) {
            Log.d(TAG, "[PushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE)!!)
            processCustomMessage(context, bundle)
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED == intent.action) {
            Log.d(TAG, "[PushReceiver] 接收到推送下来的通知" + bundle)
            val notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID)
            Log.d(TAG, "[PushReceiver] 接收到推送下来的通知的ID: " + notificationId)

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED == intent.action) {
            Log.d(TAG, "[PushReceiver] 用户点击打开了通知")
            val i = Intent(context, TemplateActivity::class.java)
            i.putExtra("page_index", 9)
            i.putExtra("page_title","系统消息")
            // The receiver's context is not an Activity, so startActivity needs
            // FLAG_ACTIVITY_NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(i)

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK == intent.action) {
            Log.d(TAG, "[PushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA)!!)

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE == intent.action) {
            // Defaults to false when the extra is absent.
            val connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false)
            Log.w(TAG, "[PushReceiver]" + intent.action + " connected state change to " + connected)
        } else {
            Log.d(TAG, "[PushReceiver] Unhandled intent - " + intent.action)
        }
    }

    private fun processCustomMessage(context: Context, bundle: Bundle) {
        val message = bundle.getString(JPushInterface.EXTRA_MESSAGE)

        // Gson returns null for a null or empty message, which the check below skips; malformed
        // JSON throws JsonSyntaxException, which is not caught here.
        val data = getObject(message,PushMessageBean::class.java)
        if (data != null) {
            // Only type "0" is acted on; any other type has no effect.
            when(data.type){
                "0" ->{ //用户私聊消息 0
                    val isForeground = isForeground(context)
                    // Both delegates read stored preferences on access, with defaults false and an
                    // empty string, so nothing stored means loginState is false and the branch is
                    // skipped.
                    val loginState by Preference(context,"login_state",false)
                    val pid by Preference(context,"userPid","")
                    if(loginState && data.toUserPid == pid){
                        // The sound is throttled: this call at time t plays and stamps t, and the
                        // call inside sendNotification a few milliseconds later sees a span under
                        // 5000 and stays silent.
                        if (!isForeground) {
                            NotificationUtil.showVoiceNotification(context)
                            NotificationUtil.sendNotification(context, NotificationUtil.A_LONG_DISTANCE_LOGIN,"温馨提示", data.content,"","","")
                        }
                        //发送广播显示内容
                        var intent = Intent()
                        intent.action = "com.sd2w.beilin.app_offline"
                        // setPackage limits delivery to receivers in this app's package; the
                        // content is sent whether or not the app is in front.
                        intent.setPackage(context.packageName)
                        intent.putExtra("content", data.content)
                        context.sendBroadcast(intent)
                        //发送EventBus ,通知单聊
                        EventBus.getDefault().post(data)
                    }
                }
            }
        }
    }


    /**
     * Decodes response into tClass with the shared Gson; the nullable return covers Gson's null
     * result for empty input.
     */
    fun <T> getObject(response: String, tClass: Class<T>): T ? {
        return getGsonInstance().fromJson(response,tClass)
    }

    private fun getGsonInstance(): Gson {
        // Double-checked locking: the outer check skips the lock once mGson exists, and the inner
        // check stops two threads that both saw null from each building a Gson.
        if (mGson == null) {
            synchronized(Application::class.java) {
                if (mGson == null) {
                    mGson = Gson()
                }
            }
        }
        return mGson!!
    }

    companion object {

        private var TAG = "JPush"

        /**
         * Volatile, so a thread that passes the first null check sees a fully constructed Gson
         * written by another thread.
         */
        @Volatile private var mGson : Gson ?= null

        // 打印所有的 intent extra 数据
        private fun printBundle(bundle: Bundle): String {
            val sb = StringBuilder()
            for (key in bundle.keySet()) {
                // Bundle.getString returns null for a value stored as another type, so the int id
                // and the boolean connection state use their own getters.
                if (key == JPushInterface.EXTRA_NOTIFICATION_ID) {
                    sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
                } else if (key == JPushInterface.EXTRA_CONNECTION_CHANGE) {
                    sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
                } else if (key == JPushInterface.EXTRA_EXTRA) {
                    // An empty extra adds nothing to the dump and moves on to the next key.
                    if (bundle.getString(JPushInterface.EXTRA_EXTRA)!!.isEmpty()) {
                        Log.i(TAG, "This message has no Extra data")
                        continue
                    }

                    try {
                        val json = JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA))
                        // Each top-level JSON field gets its own line, for example extra {"a":"1"}
                        // appends value: [a - 1]. A parse failure logs an error, and the loop
                        // continues with the remaining keys.
                        val it = json.keys()

                        while (it.hasNext()) {
                            val myKey = it.next().toString()
                            sb.append("\nkey:" + key + ", value: [" +
                                    myKey + " - " + json.optString(myKey) + "]")
                        }
                    } catch (e: JSONException) {
                        Log.e(TAG, "Get message extra JSON error!")
                    }

                } else {
                    sb.append("\nkey:" + key + ", value:" + bundle.getString(key))
                }
            }
            return sb.toString()
        }

        // 判断某个界面是否在前台
        fun isTopActivity(context: Context?, cls: Class<*>?): Boolean {
            var isTop = false
            if (context != null && null != cls) {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val runningTaskInfos = am.getRunningTasks(1)

                if (null != runningTaskInfos && runningTaskInfos.size > 0) {
                    val cpn = runningTaskInfos[0].topActivity
                    isTop = cls.name == cpn.className
                    return isTop
                }
            }
            return isTop
        }

        // 判断应用是否在前台
        fun isForeground(context: Context?): Boolean {
            var isForeground = false
            if (null != context) {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val runningTaskInfos = am.getRunningTasks(1)
                val cpn = runningTaskInfos[0].topActivity
                val currentPackageName = cpn.packageName
                if (!TextUtils.isEmpty(currentPackageName) && currentPackageName == context.packageName) {
                    isForeground = true
                } else {
                    isForeground = false
                }
            }
            return isForeground
        }
    }
}
