package com.android.mjpush

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.widget.Toast
import com.android.app.Preference
import com.android.ui.LoginActivity
import com.android.ui.WelcomeActivity
import com.android.utils.AppManager
import com.sd2w.beilin.app.R

object NotificationUtil {
    /** 私信  */
    val INTENT_MSG_SINGLECHAT = 3
    /** 异地登陆  */
    val A_LONG_DISTANCE_LOGIN = 9

    /**
     * Time of the last sound played. Starting at 0 means the first call always plays.
     */
    private var mTimeStamp :Long = 0

    fun sendNotification(context: Context, type: Int, titleText: String, ContentText: String, vararg extra: String) {

        val intent = f(context, type, *extra)
        // Request code 0 with FLAG_UPDATE_CURRENT means each new intent replaces the extras of the
        // previous pending intent.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = Notification.Builder(context)
                .setContentTitle(titleText)
                .setContentText(ContentText)
                .setSmallIcon(R.drawable.ic_launcher).setContentIntent(pendingIntent)

        //required setContentText setSmallIcon setContentTitle 这三个方法调用之后 Notification 才能被创建，并且不能为null
        val notification = builder.build()
        // The notification is removed from the tray once it is tapped.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        showVoiceNotification(context)
        // Fixed id 1, so each notification replaces the previous one. f cancels this same id on a
        // login elsewhere.
        manager.notify(1, notification)
    }

    /**
     * 通知  时间间隔大于5秒才发出，避免通知过于频繁
     */
    fun showVoiceNotification(context: Context) {
        val now = System.currentTimeMillis()
        val span = now - mTimeStamp
        // Calls at 0 s and 3 s play the sound once, and a call at 6 s plays it again.
        if (span >= 5000) {//5秒后可以再次发出通知
            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val r = RingtoneManager.getRingtone(context, uri)
            r.play()
            mTimeStamp = System.currentTimeMillis()
        }
    }
    /**
     * type INTENT_MSG_SINGLECHAT ：私信,A_LONG_DISTANCE_LOGIN： 异地登陆
     */
    private fun f(context: Context, type: Int, vararg extra: String): Intent {
        var intent: Intent? = null
        if (type == INTENT_MSG_SINGLECHAT) {
            intent = Intent(context, WelcomeActivity::class.java)
        } else if (type == A_LONG_DISTANCE_LOGIN) {//异地登陆
            val manger = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manger.cancel(1)
            val prefs = Preference(context)
            // Wipes the stored preferences first, so shown_state has to be written again after the
            // wipe.
            prefs.delete()
            var shownState : Boolean by Preference(context,"shown_state",false)
            shownState = true
            Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT).show()
            intent = Intent(context, LoginActivity::class.java)
            // All open activities are finished here, while the intent is being built and before
            // the notification is tapped.
            AppManager.getAppManager().finishAllActivity()

        }
        return intent!!
    }
}
