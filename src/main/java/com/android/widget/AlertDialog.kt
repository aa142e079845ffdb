/*
 * A chained message dialog over a custom layout. builder() must run first, because it inflates the
 * view and creates the Dialog that every lateinit field points to. Calling any setter before it
 * throws UninitializedPropertyAccessException. Each setter reveals its view, so the title, message
 * and buttons keep the layout's own visibility until they are set. show() adds a default button
 * when needed before showing the dialog.
 */
package com.android.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sd2w.beilin.app.R

/**
 * Message dialog with a title and up to two buttons, built in a chain:
 * `AlertDialog(ctx).builder().setTitle(..).setMsg(..).setPositiveButton(..) { }.show()`.
 * A button runs its listener, then closes the dialog.
 */
class AlertDialog(private val context: Context?) {

    private lateinit var dialog: Dialog
    private lateinit var title: TextView
    private lateinit var msg: TextView
    private lateinit var negative: TextView
    private lateinit var positive: TextView
    private lateinit var buttonLine: View

    fun builder(): AlertDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null)
        title = view.findViewById(R.id.alert_title)!!
        msg = view.findViewById(R.id.alert_msg)!!
        negative = view.findViewById(R.id.alert_negative)!!
        positive = view.findViewById(R.id.alert_positive)!!
        buttonLine = view.findViewById(R.id.alert_button_line)!!
        // context must be non-null here, and the !! throws otherwise.
        dialog = Dialog(context!!, R.style.AlertDialogStyle)
        dialog.setContentView(view)
        // The width is 85% of the screen, for example 918 px on a display 1080 px wide. The height
        // wraps the content.
        dialog.window!!.setLayout((context.resources.displayMetrics.widthPixels * 0.85).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT)
        return this
    }

    fun setTitle(text: String): AlertDialog {
        title.text = text
        title.visibility = View.VISIBLE
        return this
    }

    fun setMsg(text: String?): AlertDialog {
        msg.text = text
        msg.visibility = View.VISIBLE
        return this
    }

    /** For long texts: left-aligned, with wider side margins. */
    fun setPadding(): AlertDialog {
        // Side padding of 20dp, which is 60 px at density 3.0. Top and bottom padding stay as they
        // are.
        val padding = (context!!.resources.displayMetrics.density * 20).toInt()
        msg.gravity = Gravity.START
        msg.setPadding(padding, msg.paddingTop, padding, msg.paddingBottom)
        return this
    }

    fun setCancelable(cancelable: Boolean): AlertDialog {
        dialog.setCancelable(cancelable)
        return this
    }

    fun setPositiveButton(text: String, listener: View.OnClickListener): AlertDialog {
        setButton(positive, text, listener)
        return this
    }

    fun setNegativeButton(text: String, listener: View.OnClickListener): AlertDialog {
        setButton(negative, text, listener)
        return this
    }

    fun show() {
        // If no button was set, a positive button labelled with widget_dialog_ok is added. Its
        // listener does nothing, so tapping it only closes the dialog.
        if (positive.visibility != View.VISIBLE && negative.visibility != View.VISIBLE) {
            setButton(positive, context!!.getString(R.string.widget_dialog_ok), View.OnClickListener { })
        }
        // The line between the buttons shows only when both buttons are visible.
        if (positive.visibility == View.VISIBLE && negative.visibility == View.VISIBLE) {
            buttonLine.visibility = View.VISIBLE
        }
        dialog.show()
    }

    private fun setButton(button: TextView, text: String, listener: View.OnClickListener) {
        button.text = text
        button.visibility = View.VISIBLE
        // The caller's listener runs before dismiss, so the dialog is still open while it runs.
        // The dialog then closes in every case unless the listener throws.
        button.setOnClickListener {
            listener.onClick(it)
            dialog.dismiss()
        }
    }
}
