/*
 * Shows a list of help topics from the API and opens a tapped topic's content in HelpInfoActivity.
 * It reuses the guide layout and list id and hides that layout's empty-state view. In
 * onActivityCreated it subscribes to findHelp, and the success callback builds a HelpAdapter,
 * fills it and installs the click handler. mSubscription links the request to onDestroy, which
 * cancels it, and this file's own ViewHolder caches two text views per row.
 */
package com.android.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.android.app.BaseAdapter
import com.android.app.BaseFragment
import com.android.app.toast
import com.android.bean.HelpBean
import com.android.task.ApiFactory
import com.android.ui.HelpInfoActivity
import com.android.utils.RxJavaHelper
import com.sd2w.beilin.app.R

import java.net.SocketTimeoutException

import rx.Subscription
import rx.functions.Action1

class HelpFragment : BaseFragment() {
    /**
     * Set in onActivityCreated and unsubscribed in onDestroy, so no result reaches the
     * view-touching callbacks after destruction.
     */
    private var mSubscription: Subscription? = null

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_guide, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The empty view is hidden up front and never set as the list's emptyView, so an empty
        // help list leaves a blank list instead of the guide empty state.
        view.findViewById<LinearLayout>(R.id.id_guide_empty).visibility = View.GONE
        mSubscription = ApiFactory.getApiService(activity).findHelp().compose(RxJavaHelper.attach())
            .subscribe(object : Action1<HelpBean> {
                override fun call(bean: HelpBean) {
                    // The click listener below captures this adapter, so getItem reads the same
                    // data the list displays.
                    val adapter = HelpAdapter(activity)
                    view.findViewById<ListView>(R.id.id_guide_list).adapter = adapter
                    adapter.addDataAndNotify(bean.data.helpList)
                    view.findViewById<ListView>(R.id.id_guide_list).
                    onItemClickListener = object : AdapterView.OnItemClickListener {
                        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            val ginfo = adapter.getItem(position)
                            val intent = Intent(activity, HelpInfoActivity::class.java)
                            // The topic's content string itself is passed as the "helpInfo" extra,
                            // not an id.
                            intent.putExtra("helpInfo", ginfo.content)
                            startActivity(intent)
                        }
                    }
                }
            }, object : Action1<Throwable> {
                override fun call(t: Throwable) {
                    // Only a timeout or a message containing the connect-failure text shows a
                    // toast, and every other error is dropped without feedback.
                    if (t is SocketTimeoutException) {
                        toast("网络请求超时")
                    } else if (t.message.toString().contains("Failed to connect to")) {
                        toast("连接服务器失败，请稍后再试")
                    }
                }
            })
    }

    override fun onDestroy() {
        // Cancels the help request before the fragment is torn down.
        mSubscription!!.unsubscribe()
        super.onDestroy()
    }

    /**
     * Fills item_help rows with each HelpBean.HelpList's title and createDate. That layout reuses
     * the guide row ids and has no content line.
     */
    class HelpAdapter(context: Context) : BaseAdapter<HelpBean.HelpList>(context) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            val holder: ViewHolder
            val bean = getItem(position)
            // A new row inflates item_help and tags it with a ViewHolder, and a recycled
            // convertView reuses the tagged holder.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_help, null)
                holder = ViewHolder()
                holder.titleText = view.findViewById(R.id.item_guide_title) as TextView
                holder.timeText = view.findViewById(R.id.item_guide_time) as TextView
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            holder.titleText.text = bean.title
            holder.timeText.text = bean.createDate
            return view!!
        }

    }

    /**
     * This holder is separate from GuideFragment's and holds only the title and date views.
     */
    internal class ViewHolder {
        lateinit var titleText: TextView
        lateinit var timeText: TextView
    }
}
