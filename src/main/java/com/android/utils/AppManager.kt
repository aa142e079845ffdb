package com.android.utils

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The open activities, so that logout and re-login can close them all. Weak references: nothing
 * removes an activity when it is destroyed.
 */
class AppManager private constructor() {

    private val activities = ArrayList<WeakReference<Activity>>()

    fun addActivity(activity: Activity) {
        activities.add(WeakReference(activity))
    }

    fun finishAllActivity() {
        for (ref in activities) {
            val activity = ref.get()
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) activity.finish()
        }
        activities.clear()
    }

    companion object {
        private val instance = AppManager()

        fun getAppManager(): AppManager = instance
    }
}
