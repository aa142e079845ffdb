package com.android.widget

import android.app.Dialog
import android.content.Context
import com.sd2w.beilin.app.R

/** A spinner with "加载中…" shown while a request runs; a touch outside does not close it. */
class WaitingDialog(context: Context) : Dialog(context, R.style.AlertDialogStyle) {

    init {
        setContentView(R.layout.view_waiting_dialog)
        setCanceledOnTouchOutside(false)
    }
}
