/*
 * Shows a list of guide entries fetched from the API and opens a tapped entry in X5WebActivity.
 * onActivityCreated subscribes to the guide request. Its success callback builds a GuideAdapter,
 * attaches it and an empty-state view to the list, fills it and installs the click handler.
 * mSubscription keeps the request so onDestroy can cancel it, and ViewHolder caches each row's
 * text views for GuideAdapter.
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
import com.android.bean.GuideInfo
import com.android.bean.HomeInfo
import com.android.task.ApiFactory
import com.android.ui.X5WebActivity
import com.android.utils.RxJavaHelper
import com.sd2w.beilin.app.R

import java.net.SocketTimeoutException

import rx.Subscription
import rx.functions.Action1

class GuideFragment : BaseFragment() {
    /**
     * Set in onActivityCreated and unsubscribed in onDestroy, so callbacks that touch the view
     * stop receiving results once the fragment is destroyed.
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
        // The request starts here rather than in onCreate because both callbacks look up widgets
        // through view, which exists only after the root view has been created.
        mSubscription = ApiFactory.getApiService(activity).getGuides().compose(RxJavaHelper.attach())
            .subscribe(object : Action1<GuideInfo> {
                override fun call(bean: GuideInfo) {
                    // A new adapter is built for each response, and the click listener below
                    // captures this instance, so positions are looked up in the same data the list
                    // shows.
                    val adapter = GuideAdapter(activity)
                    view.findViewById<ListView>(R.id.id_guide_list).adapter = adapter
                    // The empty layout is attached only after data arrives. From then on the
                    // ListView shows it whenever the adapter has no items, for example when
                    // guideList is empty.
                    view.findViewById<ListView>(R.id.id_guide_list).emptyView = view.findViewById<LinearLayout>(R.id.id_guide_empty)
                    adapter.addDataAndNotify(bean.data.guideList)
                    view.findViewById<ListView>(R.id.id_guide_list).
                    onItemClickListener = object : AdapterView.OnItemClickListener {
                        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            // The tapped position indexes the adapter's data directly, and that
                            // item's newsPid is passed to X5WebActivity as the "pid" extra.
                            val ginfo = adapter.getItem(position)
                            val intent = Intent(activity, X5WebActivity::class.java)
                            intent.putExtra("pid", ginfo.newsPid)
                            startActivity(intent)
                        }
                    }
                }
            }, object : Action1<Throwable> {
                override fun call(t: Throwable) {
                    // Only two failures show a toast: a socket timeout, or a message containing
                    // the connect-failure text. A null message becomes "null" through toString and
                    // matches neither, and any other error leaves the list unfilled without a
                    // message.
                    if (t is SocketTimeoutException) {
                        toast("网络请求超时")
                    } else if (t.message.toString().contains("Failed to connect to")) {
                        toast("连接服务器失败，请稍后再试")
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()

    }

    /**
     * Fills item_guide rows with each HomeInfo.NewsInfo's title, createTime and minTitle.
     */
    class GuideAdapter(context: Context) : BaseAdapter<HomeInfo.NewsInfo>(context) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            val holder: ViewHolder
            val bean = getItem(position)
            // A new row inflates the layout and stores a ViewHolder in its tag, while a recycled
            // convertView reuses that tag, so findViewById runs once per row view.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_guide, null)
                holder = ViewHolder()
                holder.titleText = view.findViewById(R.id.item_guide_title) as TextView
                holder.timeText = view.findViewById(R.id.item_guide_time) as TextView
                holder.contentText = view.findViewById(R.id.item_guide_content) as TextView
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            holder.titleText.text = bean.title
            holder.timeText.text = bean.createTime
            holder.contentText.text = bean.minTitle
            // Both branches leave view non-null, so this assertion holds.
            return view!!
        }

    }

    /**
     * The lateinit fields are assigned in getView right after the holder is created, before
     * anything reads them.
     */
    internal class ViewHolder {
        lateinit var titleText: TextView
        lateinit var timeText: TextView
        lateinit var contentText: TextView
    }

    override fun onDestroy() {
        // Cancels the guide request before the fragment is torn down.
        mSubscription!!.unsubscribe()
        super.onDestroy()
    }
}
