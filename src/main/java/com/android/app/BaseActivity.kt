package com.android.app

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.android.ui.LoginActivity
import com.android.ui.LoginHeadActivity
import com.android.ui.MainActivity
import com.android.ui.TemplateActivity
import com.android.utils.AppManager
import com.android.widget.AlertDialog

/**
 * Base screen: hides the keyboard on taps outside the focused EditText and listens for the offline
 * broadcast only while resumed.
 */
abstract class BaseActivity : AppCompatActivity() {

    var dialogReceiver: DialogReceiver? = null

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN, so a gesture hides the keyboard once, before the touch reaches child
        // views.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v?.windowToken)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 判断是否需要隐藏键盘
     */
    protected fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            // Bounds are exclusive, so a tap exactly on an edge counts as outside. Example: at
            // (40,100) with size 200x50, inside means 40<x<240 and 100<y<150.
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        // No focus, or a focused view that is not an EditText, never hides the keyboard.
        return false
    }

    /**
     * 隐藏键盘
     */
    protected fun hideKeyboard(token: IBinder?) {
        if (token != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * 自动切换键盘显示状态
     */
    protected fun toggleKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Shows the keyboard if hidden and hides it if shown.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    //路由打开页面
    protected fun route(index: Int, title: String) {
        val i = Intent(this@BaseActivity, TemplateActivity::class.java)
        i.putExtra("page_index", index)
        i.putExtra("page_title", title)
        startActivity(i)
    }

    /*** 登录过期,帐号冲突弹出信息接收 */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One receiver per activity, registered in onResume and unregistered in onPause.
        dialogReceiver = DialogReceiver()
    }

    /**
     * Offline handler: stops push, clears stored user data, sets shown_state, removes notification
     * 1, then shows a non-cancelable choice. Both buttons start a screen and finish all tracked
     * activities.
     */
    class DialogReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            AppContext.jpushManager!!.stopJPush()// 停止推送服务
            val preference = Preference(context!!)// 清空用户信息
            preference.delete()
            // Assigning the delegated var writes through to the stored preference.
            var shownState: Boolean by Preference(context, "shown_state", false)
            shownState = true
            //清空通知
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(1)
            val dialog = AlertDialog(context).builder()
            dialog.setMsg(intent!!.getStringExtra("content"))
                    .setTitle("温馨提示")
                    .setPositiveButton("重新登陆") {
                        val i = Intent(context, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(i)
                        AppManager.getAppManager().finishAllActivity()
                    }.setNegativeButton("取消") {
                        val i = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(i)
                        AppManager.getAppManager().finishAllActivity()
                    }.setCancelable(false)
                    .show()
        }
    }

    override fun onResume() {
        val filter = IntentFilter("com.sd2w.beilin.app_offline")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33, receivers for app broadcasts must declare export. NOT_EXPORTED accepts
            // only this app's broadcasts.
            registerReceiver(dialogReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(dialogReceiver, filter)
        }
        super.onResume()
    }

    override fun onPause() {
        // Paired with onResume so each register has exactly one unregister. Unregistering twice
        // throws IllegalArgumentException.
        unregisterReceiver(dialogReceiver)
        super.onPause()
    }

    /**
     * 未登录提示
     */
    fun loginDialog() {
        AlertDialog(this@BaseActivity).builder()
                .setMsg("亲，你还没有登录！").setTitle("温馨提示")
                .setPositiveButton("前往登录") {
                    val intLogin = Intent(this@BaseActivity, LoginHeadActivity::class.java)
                    intLogin.putExtra("finish", true)
                    startActivity(intLogin)
                }.setNegativeButton("取消") { }
                .setCancelable(false).show()
    }
}
