/*
 * Shows a paged news list with pull-to-refresh and load-more. onActivityCreated resets the shared
 * page counter, requests page one and binds ZoneAdapter to the list, while the refresh and
 * load-more listeners set the refresh flag and page before calling getNewsZone. Its callbacks read
 * that flag to decide whether rows are replaced or appended and which indicator to stop. Tapping a
 * row opens X5WebActivity with that item's newsPid.
 */
package com.android.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.android.app.BaseAdapter
import com.android.app.BaseFragment
import com.android.app.toast
import com.android.bean.HomeInfo
import com.android.bean.ZoneInfo
import com.android.task.ApiFactory
import com.android.ui.X5WebActivity
import com.android.utils.GlideTransformer
import com.android.utils.RxJavaHelper
import com.bumptech.glide.Glide
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sd2w.beilin.app.R

import java.net.SocketTimeoutException

import rx.functions.Action1

class NewsFragment : BaseFragment() {

    /**
     * PAGE lives in the companion, so every NewsFragment shares it and it outlives a single
     * fragment. The first load starts it again at 1.
     */
    companion object {
        /**
         * The private setter lets other code read the size but not change it; each request asks
         * for 10 rows.
         */
        var PAGE_SIZE = 10//每页显示条数
            private set
        var PAGE = 1//第几页
    }

    /**
     * true means the next response replaces the list (first load or pull-to-refresh); false means
     * it is appended (load-more). It starts true so the first load clears and finishes as a
     * refresh.
     */
    var refresh: Boolean = true//刷新


    /**
     * Assigned in onActivityCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: ZoneAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_zone, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        PAGE = 1
        getNewsZone(PAGE)
        adapter = ZoneAdapter(activity)
        view.findViewById<ListView>(R.id.id_zone_list).adapter = adapter
        // The ListView shows this layout whenever the adapter holds zero items, e.g. when page 1
        // comes back empty.
        view.findViewById<ListView>(R.id.id_zone_list).emptyView = view.findViewById<LinearLayout>(R.id.id_zone_empty)
        view.findViewById<ListView>(R.id.id_zone_list).onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    val bean = adapter.getItem(position)
                    val intent = Intent(activity, X5WebActivity::class.java)
                    intent.putExtra("pid", bean.newsPid)
                    startActivity(intent)
                }
        //刷新设置
        view.findViewById<SmartRefreshLayout>(R.id.id_zone_refresh).setEnableRefresh(true)
        // Load-more starts on; getNewsZone turns it off when a later page is empty, and a refresh
        // turns it back on.
        view.findViewById<SmartRefreshLayout>(R.id.id_zone_refresh).setEnableLoadmore(true)
        view.findViewById<SmartRefreshLayout>(R.id.id_zone_refresh).setOnRefreshListener {
            refresh = true
            PAGE = 1
            // Without this, after reaching the end once, load-more would stay off even after the
            // list is reloaded.
            view.findViewById<SmartRefreshLayout>(R.id.id_zone_refresh).setEnableLoadmore(true)//重新打开加载更多
            getNewsZone(PAGE)
        }
        view.findViewById<SmartRefreshLayout>(R.id.id_zone_refresh).setOnLoadmoreListener {
            refresh = false
            // Example: with page 2 shown, this asks for page 3; if that fails, the error handler
            // sets PAGE back to 2, so the next swipe asks for page 3 again.
            PAGE += 1
            getNewsZone(PAGE)
        }
    }

    //加载新闻
    fun getNewsZone(page: Int) {
        // The page argument goes into the request, but the callbacks read PAGE and refresh as they
        // stand when the response arrives.
        ApiFactory.getApiService(activity).getNewZone(page, PAGE_SIZE).compose(RxJavaHelper.attach<ZoneInfo>())
                .subscribe(Action1 { bean ->
                    //解析bean实体类
                    if (bean.data.newsList.isEmpty() && PAGE != 1) {
                        toast("亲，没有更多啦~")
                        view.findViewById<SmartRefreshLayout>(R.id.id_zone_refresh).setEnableLoadmore(false)//关闭加载更多
                    }
                    // Clearing without notifying and then adding with notify means the list is
                    // notified once, after both steps.
                    if (refresh) {
                        view.findViewById<SmartRefreshLayout>(R.id.id_zone_refresh).finishRefresh()
                        adapter.clearDataWithoutNotify()
                    } else {
                        view.findViewById<SmartRefreshLayout>(R.id.id_zone_refresh).finishLoadmore()
                    }
                    // On load-more the rows are appended after the existing ones; an empty page
                    // adds nothing.
                    adapter.addDataAndNotify(bean.data.newsList)
                }, Action1<Throwable> { t ->
                    if (t is SocketTimeoutException) {
                        toast("网络请求超时")
                    } else if (t.message.toString().contains("Failed to connect to")) {
                        // message.toString() turns a null message into "null", so such errors fail
                        // this check and reach the else branch.
                        toast("连接服务器失败，请稍后再试")
                    } else {
                        // Any other error only has its stack trace printed; the user sees no
                        // toast.
                        t.printStackTrace()
                    }
                    // Whichever indicator was started is always stopped, so it won't spin forever
                    // after an error, and a failed load-more gives its page back.
                    if (!refresh) PAGE -= 1
                    if (refresh) view.findViewById<SmartRefreshLayout>(R.id.id_zone_refresh).finishRefresh() else view.findViewById<SmartRefreshLayout>(R.id.id_zone_refresh).finishLoadmore()
                })
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }


    /**
     * Caches one row's four child views so they are looked up once per inflated row, not on every
     * rebind.
     */
    class ViewHolder {
        lateinit var detailText: TextView
        lateinit var imageView: ImageView
        lateinit var timeText: TextView
        lateinit var titleText: TextView
    }


    /**
     * mInflater, mContext and getItem come from BaseAdapter; getView draws on mContext, not on the
     * context property.
     */
    class ZoneAdapter(var context: Context) : BaseAdapter<HomeInfo.NewsInfo>(context) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val bean = getItem(position)
            var viewHolder: ViewHolder
            var view = convertView
            // A new row is inflated and tagged with its holder; a recycled row reads the holder
            // from its tag, so every row this adapter makes must carry a ViewHolder tag.
            if (view == null) {
                viewHolder = ViewHolder()
                view = mInflater.inflate(R.layout.item_zone, null)
                viewHolder.imageView = view.findViewById(R.id.item_zone_image) as ImageView
                viewHolder.titleText = view.findViewById(R.id.item_zone_title) as TextView
                viewHolder.timeText = view.findViewById(R.id.item_zone_time) as TextView
                viewHolder.detailText = view.findViewById(R.id.item_zone_detail) as TextView
                view.tag = viewHolder
            } else {
                viewHolder = view.tag as ViewHolder
            }
            // The load runs on every bind, including recycled rows; Glide's into() replaces any
            // earlier request on that ImageView, so a reused row shows the new item's cover.
            Glide.with(mContext).load(bean.coverImg)
                    .transform(GlideTransformer(mContext))
                    .crossFade().fitCenter().into(viewHolder.imageView)
            viewHolder.titleText.text = bean.title
            viewHolder.timeText.text = bean.createTime
            viewHolder.detailText.text = bean.minTitle
            // Both branches above leave view non-null; the !! only changes its type.
            return view!!
        }
    }

}
