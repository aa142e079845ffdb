/*
 * Loads the user's system messages from the API once the activity exists and shows them in a list
 * that falls back to an empty view. The request uses the saved userPid preference and goes through
 * RxJavaHelper.attach(). On success, a new MessageAdapter is bound to the list and then filled
 * with the response's message list. MessageAdapter reuses rows by keeping a ViewHolder in each
 * row's tag. Timeouts and connection failures are reported with toasts.
 */
package com.android.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.android.app.BaseAdapter
import com.android.app.BaseFragment
import com.android.app.Preference
import com.android.app.toast
import com.android.bean.SysMsgInfo
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.sd2w.beilin.app.R
import java.net.SocketTimeoutException
import rx.functions.Action1

class SysMsgFragment : BaseFragment() {

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_guide,null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun  onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reads the value stored under "userPid" through the Preference delegate on the host
        // activity, so the fragment must be attached when this runs or activity!! throws.
        var userPid by Preference(activity!!, "userPid", "")
        ApiFactory.getApiService(activity!!).findMessageInfo(userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({ bean:SysMsgInfo ->
                    val adapter = MessageAdapter(activity!!)
                    requireView().findViewById<ListView>(R.id.id_guide_list).adapter = adapter
                    // ListView shows this view whenever the adapter holds no items, so an empty
                    // messageList displays id_guide_empty instead of a blank list.
                    requireView().findViewById<ListView>(R.id.id_guide_list).emptyView = requireView().findViewById(R.id.id_guide_empty)
                    adapter.addDataAndNotify(bean.data!!.messageList)
                },{ t: Throwable ->
                    if(t is SocketTimeoutException){
                        toast("网络请求超时")
                    }else if(t.message.toString().contains("Failed to connect to")){
                        toast("连接服务器失败，请稍后再试")
                    }
                })
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()

    }

    class MessageAdapter(context: Context): BaseAdapter<SysMsgInfo.MessageList>(context){

        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder : ViewHolder
            // Shadows the parameter so a newly inflated row can be assigned and returned.
            var convertView = convertView
            val bean: SysMsgInfo.MessageList = getItem(position)
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.item_guide,null)
                holder = ViewHolder()
                holder.titleText = convertView.findViewById<TextView>(R.id.item_guide_title)
                holder.timeText = convertView.findViewById<TextView>(R.id.item_guide_time)
                holder.contentText = convertView.findViewById<TextView>(R.id.item_guide_content)
                // Storing the holder lets recycled rows skip the three findViewById lookups in the
                // else branch.
                convertView.tag = holder
            }else{
                holder = convertView.tag as ViewHolder
            }
            // Every row gets the same fixed title; only the date and content vary per item.
            holder.titleText.text = "系统消息"
            holder.timeText.text = bean.sendDate
            holder.contentText.text = bean.content

            return convertView!!
        }
    }

    /**
     * All three fields are set in getView before the holder is attached to a row's tag, so a
     * holder read back from a tag has them initialised.
     */
    class ViewHolder{
        lateinit var titleText:TextView
        lateinit var timeText:TextView
        lateinit var contentText:TextView
    }
}
