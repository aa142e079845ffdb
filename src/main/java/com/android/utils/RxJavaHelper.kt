package com.android.utils

import android.app.Activity
import android.content.Context
import com.android.widget.WaitingDialog
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object RxJavaHelper {

    /** Work on the io scheduler, results on the main looper. */
    fun <T> attach(): Observable.Transformer<T, T> = Observable.Transformer {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * As [attach], and while subscribed a [WaitingDialog] shows over [context] when it is a live
     * activity. Subscribe on the main thread.
     */
    fun <T> attach(context: Context?): Observable.Transformer<T, T> = Observable.Transformer {
        val activity = context as? Activity
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            it.compose(attach<T>())
        } else {
            val dialog = WaitingDialog(activity)
            val dismiss = { if (dialog.isShowing && !activity.isDestroyed) dialog.dismiss() }
            it.compose(attach<T>())
                    .doOnSubscribe { dialog.show() }
                    .doOnTerminate(dismiss)
                    .doOnUnsubscribe(dismiss)
        }
    }
}
