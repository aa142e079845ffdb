/*
 * Loads the current user's sign-board (plaque) applications into a list and sends taps on them to
 * approval screens. requestData runs once the activity is created, and again on resume only when
 * the shared CONST.REFRESH_SIGN_BOARD flag is set; each run builds a new BoardAdapter. The adapter
 * turns each Plaque's auditState code into a label and colour, and for states "3" and "4" the
 * cause text opens a dialog. Confirming that dialog fetches operation types, saves them as JSON in
 * preferences, and then opens OneApprovalActivity in update mode for that plaque.
 */
package com.android.ui.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.android.app.BaseAdapter
import com.android.app.BaseFragment
import com.android.app.Preference
import com.android.app.glide
import com.android.app.toast
import com.android.bean.SignBoardBean
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.ui.Approval.ManagerApprovalActivity
import com.android.ui.Approval.OneApprovalActivity
import com.android.utils.RxJavaHelper
import com.google.gson.Gson
import com.sd2w.beilin.app.R
import java.net.SocketTimeoutException
import kotlinx.android.synthetic.main.fragment_board.*

class SignBoardFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun inflateRootView(inflater: LayoutInflater): View {
        // Inflated without a parent, so root layout attributes that need a parent ViewGroup are
        // not applied.
        return inflater.inflate(R.layout.fragment_board, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs here rather than in onCreate because requestData touches id_board_list and
        // layout_null_hint, which exist only after the root view has been inflated.
        requestData()
    }

    override fun onResume() {
        super.onResume()
        if (CONST.REFRESH_SIGN_BOARD) {
            // Clearing the flag before reloading makes one setting of the flag cause exactly one
            // refresh.
            CONST.REFRESH_SIGN_BOARD = false
            requestData()
        }
    }

    fun requestData() {
        // Delegated property that reads the "userPid" preference and falls back to the given
        // default when it is unset.
        var pid: String by Preference(activity, "userPid", "")
        // Only this single request is made, with the arguments 1 and 10000; nothing fetches
        // further results.
        ApiFactory.getApiService(activity).getSignBoards(pid, 1, 10000)
                .compose(RxJavaHelper.attach<SignBoardBean>())
                .subscribe({
                    // On an error code the server message is shown and the list that is already
                    // displayed stays unchanged.
                    if (it.resultCode == CONST.RESULT_ER) {
                        toast(it.resultMsg)
                        return@subscribe
                    }
                    // A fresh adapter replaces the previous one on every load, so rows from an
                    // earlier load are dropped instead of being appended to.
                    val adapter: BoardAdapter = BoardAdapter(activity)
                    id_board_list.adapter = adapter
                    // The hint layout appears in place of the list whenever the adapter holds no
                    // items.
                    id_board_list.emptyView = layout_null_hint
                    adapter.addDataAndNotify(it.data.plaqueList)

                    // Rebound on each load so that clicks read from the adapter created in this
                    // load.
                    id_board_list.setOnItemClickListener { parent, view, position, id ->
                        val intent: Intent = Intent(activity, ManagerApprovalActivity::class.java)
                        intent.putExtra("auditState", adapter.getItem(position).auditState)
                        intent.putExtra("userPid", adapter.getItem(position).userPid)
                        intent.putExtra("plaquePid", adapter.getItem(position).plaquePid)
                        startActivity(intent)
                    }
                }, {
                    // Errors other than a timeout or a connect failure are dropped without any
                    // message.
                    if (it is SocketTimeoutException) {
                        toast("网络请求超时")
                    } else if (it.message.toString().contains("Failed to connect to")) {
                        toast("连接服务器失败，请稍后再试")
                    }
                })
    }

    class BoardAdapter(context: Context) : BaseAdapter<SignBoardBean.Plaque>(context) {

        /**
         * Reuses recycled rows through a ViewHolder stored in the view tag, so the findViewById
         * lookups happen only when a row is first inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var holder: ViewHolder
            var view: View?

            val bean = getItem(position)

            if (convertView == null) {
                view = mInflater.inflate(R.layout.item_plaque, null)
                holder = ViewHolder()
                holder.titleText = view.findViewById(R.id.item_plaque_title) as TextView
                holder.timeText = view.findViewById(R.id.item_plaque_time) as TextView
                holder.stateText = view.findViewById(R.id.item_plaque_state) as TextView
                holder.addrText = view.findViewById(R.id.item_plaque_addr) as TextView
                holder.whomText = view.findViewById(R.id.item_plaque_who) as TextView
                holder.serialnText = view.findViewById(R.id.item_plaque_sn) as TextView
                holder.image = view.findViewById(R.id.item_plaque_image) as ImageView
                holder.causeText = view.findViewById(R.id.item_cause) as TextView
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }

            holder.titleText.text = "${bean.plaqueName}申请消息"
            holder.timeText.text = bean.auditDate
            // Reset on every bind because a recycled row may still show the cause text from an
            // earlier rejected item; only states "3" and "4" make it visible again.
            holder.causeText.visibility = View.INVISIBLE

            // Example: auditState "3" gives "初审未通过" in red (240,49,49) with the cause shown. Any
            // code outside "0".."4" leaves the label empty and keeps whatever text colour the
            // recycled row had before.
            var state = ""
            if (bean.auditState == "0") {
                state = "初审待审核"
                holder.stateText.setTextColor(Color.rgb(51, 193, 28))
            } else if (bean.auditState == "1") {
                state = "复审待审核"
                holder.stateText.setTextColor(Color.rgb(51, 193, 28))
            } else if (bean.auditState == "2") {
                state = "审核通过"
                holder.stateText.setTextColor(Color.rgb(240, 152, 49))
            } else if (bean.auditState == "3") {
                state = "初审未通过"
                holder.causeText.visibility = View.VISIBLE
                holder.stateText.setTextColor(Color.rgb(240, 49, 49))
            } else if (bean.auditState == "4") {
                state = "复审未通过"
                holder.causeText.visibility = View.VISIBLE
                holder.stateText.setTextColor(Color.rgb(240, 49, 49))
            }

            holder.stateText.text = state
            holder.addrText.text = bean.address
            holder.whomText.text = "申请用户名：${bean.userName}"
            holder.serialnText.text = "申请编号：${bean.plaqueNum}"
            holder.image.glide(bean.headImg)

            // Set again on each bind so the listener captures the current bean; the state check
            // stops clicks on rows where the cause is hidden.
            holder.causeText.setOnClickListener {
                if (bean.auditState == "3" || bean.auditState == "4") {
                    showDialog(bean.errorMsg, bean.plaquePid)
                }
            }
            // view is assigned on both branches above, so the assertion cannot fail here.
            return view!!
        }

        /**
         * Builds a dialog that shows the rejection cause. Confirm fetches operation types and then
         * reopens the plaque for editing; cancel only closes the dialog.
         */
        fun showDialog(cause: String, plaquePid: String) {
            val dialog: Dialog = Dialog(mContext, R.style.AlertDialogStyle)
            val inflate = LayoutInflater.from(mContext).inflate(
                    R.layout.dialog_approval_hint, null)
            val id_cause: TextView = inflate.findViewById(R.id.id_cause)
            val id_affrim: TextView = inflate.findViewById(R.id.id_affirm)
            val id_cancel: TextView = inflate.findViewById(R.id.id_cancel)
            id_cause.text = cause
            id_affrim.setOnClickListener {
                ApiFactory.getApiService(mContext).findOperationType()
                        .compose(RxJavaHelper.attach(mContext))
                        .subscribe({
                            if (it.resultCode == CONST.RESULT_ER) {
                                Toast.makeText(mContext, it.resultMsg, Toast.LENGTH_SHORT).show()
                                return@subscribe
                            }
                            // Assigning to this delegated property writes the serialized typeList
                            // under the "operationType" preference key.
                            var operationType: String by Preference(mContext, "operationType", "")
                            operationType = Gson().toJson(it.data.typeList)
                            val intent = Intent(mContext, OneApprovalActivity::class.java)
                            intent.putExtra("update", true)
                            intent.putExtra("plaquePid", plaquePid)
                            mContext.startActivity(intent)
                            // The dialog closes only on success; after an error result or a
                            // network failure it stays open so the user can retry.
                            dialog.cancel()
                        }, {
                            if (it is SocketTimeoutException) {
                                Toast.makeText(mContext, "网络请求超时", Toast.LENGTH_SHORT).show()
                            } else if (it.message.toString().contains("Failed to connect to")) {
                                Toast.makeText(mContext, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show()
                            }
                        })
            }
            id_cancel.setOnClickListener {
                dialog.cancel()
            }

            // The content must be set before the window is adjusted, because the layout, gravity
            // and offset below apply to the dialog's window.
            dialog.setContentView(inflate);
            val dialogWindow = dialog.window
            dialogWindow.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setWindowAnimations(R.style.DialogAnimBottom);
            val lp = dialogWindow.attributes;
            // With CENTER gravity this moves the window 20 pixels off the exact centre.
            lp.y = 20
            dialogWindow.attributes = lp;
            dialog.show()
        }

    }

    // Every field is lateinit and gets its value only in getView when a row is first inflated, so
    // reading a field before that throws.
    class ViewHolder {
        lateinit var titleText: TextView
        lateinit var timeText: TextView
        lateinit var stateText: TextView
        lateinit var addrText: TextView
        lateinit var whomText: TextView
        lateinit var serialnText: TextView
        lateinit var causeText: TextView
        lateinit var image: ImageView
    }

}
