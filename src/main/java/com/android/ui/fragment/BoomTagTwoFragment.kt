/*
 * Shows a paged pull-to-refresh list of the items returned by findBrokeTheNews for the userPid
 * kept in preferences, and lets the user delete one. onActivityCreated attaches the adapter, a
 * long-press delete menu and the refresh and load-more listeners, then loads page 1. Each listener
 * sets the refresh and loadMore flags and page before calling requestData. Its success handler
 * reads those flags to clear the list, append to it, or step page back after an empty load-more.
 * The inner adapter binds each row, loads its photos with glide and opens them in a full-screen
 * preview through the shared photoPaths list.
 */
package com.android.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.android.app.BaseAdapter
import com.android.app.BaseFragment_
import com.android.app.Preference
import com.android.app.glide
import com.android.bean.BoomInfo
import com.android.bean.SimpleBean
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.utils.RxJavaHelper
import com.android.widget.AlertDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sd2w.beilin.app.R
import me.iwf.photopicker.PhotoPreview
import java.net.SocketTimeoutException

class BoomTagTwoFragment : BaseFragment_() {

    /**
     * Created in onActivityCreated; every later use dereferences it with !!, so requestData and
     * the row handlers rely on onActivityCreated having run first.
     */
    var adapter: ListAdapter? = null
    /**
     * Set by the load-more listener; tells requestData to undo its page++ when the response list
     * is empty or the request fails.
     */
    var loadMore = false
    /**
     * Set by pull-to-refresh and after a delete; tells requestData to clear the adapter before
     * adding the new page. Neither flag is reset after use, so each value stays until a listener
     * overwrites it; the first load runs with both false and simply appends.
     */
    var refresh = false
    /**
     * Page number sent to findBrokeTheNews, starting at 1; load-more advances it before asking,
     * while refresh and delete put it back to 1.
     */
    var page = 1

    /**
     * Shared by all four photo click handlers: each one clears it and refills it with its row's
     * two URLs before starting the preview, so it only ever holds the photos of the last tapped
     * image.
     */
    var photoPaths: ArrayList<String>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_boom_tag, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adapter = ListAdapter(activity)
        view.findViewById<ListView>(R.id.swipeLv).adapter = adapter

        // Long press opens a menu with a single entry, and choosing it deletes the pressed item.
        view.findViewById<ListView>(R.id.swipeLv).setOnItemLongClickListener { _,_,position,_ ->
            // Taken now, so a reload while the dialog is open does not change the deleted report.
            val item = adapter!!.getItem(position)

            val builder = android.support.v7.app.AlertDialog.Builder(activity)
            val listItem = arrayOf<CharSequence>("删除")
            builder.setItems(listItem) { _, _ ->

                val userPid by Preference(activity, "userPid", "")

                // Deletion is keyed by brokePid; on any result code other than CONST.RESULT_ER the
                // list reloads from page 1 the same way a pull-to-refresh does, so the deleted row
                // disappears.
                ApiFactory.getApiService(activity).delBrokeNews(userPid, item.brokePid)
                        .compose(RxJavaHelper.attach<SimpleBean>(activity))
                        .subscribe({

                            Toast.makeText(activity, it.resultMsg, Toast.LENGTH_SHORT).show()

                            if (it.resultCode != CONST.RESULT_ER) {
                                refresh = true
                                loadMore = false

                                page = 1

                                requestData(page)
                            }

                        }, {
                            // Only timeouts and failed connections get a message; any other error
                            // ends here without feedback.
                            if (it is SocketTimeoutException) {
                                Toast.makeText(activity, "网络请求超时", Toast.LENGTH_SHORT).show()
                            } else if (it.message.toString().contains("Failed to connect to")) {
                                Toast.makeText(activity, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show()
                            }
                        })

            }
            builder.show()

            // Returning true consumes the long press.
            true
        }

        // First load: both flags are still false, so the result is appended to the empty adapter.
        requestData(page)

        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refresh = true
            loadMore = false

            page = 1

            requestData(page)
        }

        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadmoreListener {
            refresh = false
            loadMore = true

            // Page moves forward before the request; requestData steps it back when nothing comes
            // back. For example, an empty page 3 returns page to 2, so the next load-more asks for
            // 3 again.
            page++

            requestData(page)
        }

    }

    /**
     * Fetches one page for the stored userPid and merges it into the adapter according to the
     * refresh and loadMore flags, which callers must set before calling.
     */
    fun requestData(pageNum: Int) {

        val userPid by Preference(activity, "userPid", "")

        ApiFactory.getApiService(activity).findBrokeTheNews(userPid, "1", pageNum, 10)
                .compose(RxJavaHelper.attach<BoomInfo>(activity))
                .subscribe({

                    // Both spinners are ended whichever gesture started the request.
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()

                    // An error result code only shows the server message; the handler then goes on
                    // with the returned data.
                    if (it.resultCode == CONST.RESULT_ER) {
                        Toast.makeText(activity, it.resultMsg, Toast.LENGTH_SHORT).show()
                    }

                    if (refresh) {
                        // Cleared without notifying, so the list is redrawn once by
                        // addDataAndNotify below rather than once empty and once filled.
                        adapter!!.clearDataWithoutNotify()
                    } else if (loadMore && it.data.brokeNewsList.isEmpty()) {
                        // An empty load-more puts page back and returns before adding data or
                        // touching the empty hint, so the list on screen stays as it was.
                        page--

                        return@subscribe
                    }

                    adapter!!.addDataAndNotify(it.data.brokeNewsList)

                    // The hint follows the total row count, not this page alone. A refresh that
                    // returns no rows hides the list and shows layout_null_hint, and any later
                    // non-empty result shows the list again.
                    if (adapter!!.getCount() == 0) {
                        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
                        view.findViewById<LinearLayout>(R.id.layout_null_hint).visibility = View.VISIBLE
                    } else {
                        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
                        view.findViewById<LinearLayout>(R.id.layout_null_hint).visibility = View.GONE
                    }

                }, {
                    // A failed request also ends its spinner and gives back the page a load-more
                    // advanced to.
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                    if (loadMore) page--
                    if (it is SocketTimeoutException) {
                        Toast.makeText(activity, "网络请求超时", Toast.LENGTH_SHORT).show()
                    } else if (it.message.toString().contains("Failed to connect to")) {
                        Toast.makeText(activity, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show()
                    }
                })

    }

    /**
     * Binds each BrokeNewsList entry to an item_boom row. It is an inner class so its click
     * handlers can reach the fragment's activity, photoPaths, flags and requestData.
     */
    inner class ListAdapter(context: Context) : BaseAdapter<BoomInfo.BrokeNewsList>(context) {

        override fun getItemId(position: Int): Long {
            // Ids are the row positions, so they change whenever the list is reloaded.
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val data = getItem(position)

            val holder: ViewHolder

            var convertView = convertView
            // Views are looked up once when a row is inflated and kept in its tag; a recycled row
            // reads them back from the tag instead of searching again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_boom, null)

                holder = ViewHolder()

                holder.id_name = convertView!!.findViewById(R.id.id_name) as TextView

                holder.id_time = convertView.findViewById(R.id.id_time) as TextView

                holder.id_state = convertView.findViewById(R.id.id_state) as TextView

                holder.id_content = convertView.findViewById(R.id.id_content) as TextView

                holder.iv_photo = convertView.findViewById(R.id.iv_photo) as ImageView
                holder.iv_photo_ = convertView.findViewById(R.id.iv_photo_) as ImageView
                holder.gridView = convertView.findViewById(R.id.gridView) as GridView

                holder.tv_state = convertView.findViewById(R.id.tv_state) as TextView
                holder.linear_resolve = convertView.findViewById(R.id.linear_resolve) as LinearLayout
                holder.id_resolve_time = convertView.findViewById(R.id.id_resolve_time) as TextView
                holder.id_resolve_content = convertView.findViewById(R.id.id_resolve_content) as TextView
                holder.iv_resolve_photo = convertView.findViewById(R.id.iv_resolve_photo) as ImageView
                holder.iv_resolve_photo_ = convertView.findViewById(R.id.iv_resolve_photo_) as ImageView

                holder.layout_del = convertView.findViewById(R.id.layout_del) as LinearLayout

                holder.iv_del_ = convertView.findViewById(R.id.iv_del_) as ImageView

                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            // Every row shows the resolve block and hides layout_del, whatever the item's state.
            holder.linear_resolve!!.visibility = View.VISIBLE
            holder.layout_del!!.visibility = View.GONE

            holder.id_name!!.text = data.userName
            holder.id_time!!.text = data.createDate

            //1广告乱贴 2违章停车 3道路积水 4市容保洁  5街面秩序 6其他
            var type = ""
            // A broketype outside "1" to "6", or a null one, leaves type at its initial value, so
            // no category text is set.
            if (data.broketype == "1") {
                type = "广告乱贴"
            } else if (data.broketype == "2") {
                type = "违章停车"
            } else if (data.broketype == "3") {
                type = "道路积水"
            } else if (data.broketype == "4") {
                type = "市容保洁"
            } else if (data.broketype == "5") {
                type = "街面秩序"
            } else if (data.broketype == "6") {
                type = "其他"
            }

            holder.id_state!!.text = type

            holder.id_content!!.text = data.content

            holder.id_resolve_time!!.text = data.resultCreateDate
            holder.id_resolve_content!!.text = data.resultContent

            // Each item has two photos per set, addressed by appending "1" or "2" to img for the
            // report and to resultImg for the resolution; the preview handlers below build the
            // same URLs.
            glide(holder.iv_photo!!, data.img + "1")
            glide(holder.iv_photo_!!, data.img + "2")
            glide(holder.iv_resolve_photo!!, data.resultImg + "1")
            glide(holder.iv_resolve_photo_!!, data.resultImg + "2")

            // Only state "0" gets the first label; any other value, null included, gets the
            // second.
            if (data.state == "0") {
                holder.tv_state!!.text = "未处理"
            } else {
                holder.tv_state!!.text = "已处理"
            }

            // Listeners are set again on every bind, so a recycled row's handlers always capture
            // the data of the item it now shows.
            holder.iv_photo!!.setOnClickListener { _ ->

                photoPaths!!.clear()
                photoPaths!!.add(0, data.img + "1")

                photoPaths!!.add(1, data.img + "2")

                // setCurrentItem picks which of the two photos the preview opens on: 0 here, 1 in
                // the handler for the second image.
                PhotoPreview.builder()
                        .setPhotos(photoPaths)
                        .setCurrentItem(0)
                        .setShowDeleteButton(false)
                        .start(activity)

            }

            holder.iv_photo_!!.setOnClickListener { _ ->

                photoPaths!!.clear()
                photoPaths!!.add(0, data.img + "1")

                photoPaths!!.add(1, data.img + "2")

                PhotoPreview.builder()
                        .setPhotos(photoPaths)
                        .setCurrentItem(1)
                        .setShowDeleteButton(false)
                        .start(activity)

            }

            // Same as the two handlers above, but for the resolution photos built from resultImg.
            holder.iv_resolve_photo!!.setOnClickListener { _ ->

                photoPaths!!.clear()
                photoPaths!!.add(0, data.resultImg + "1")

                photoPaths!!.add(1, data.resultImg + "2")

                PhotoPreview.builder()
                        .setPhotos(photoPaths)
                        .setCurrentItem(0)
                        .setShowDeleteButton(false)
                        .start(activity)

            }

            holder.iv_resolve_photo_!!.setOnClickListener { _ ->

                photoPaths!!.clear()
                photoPaths!!.add(0, data.resultImg + "1")

                photoPaths!!.add(1, data.resultImg + "2")

                PhotoPreview.builder()
                        .setPhotos(photoPaths)
                        .setCurrentItem(1)
                        .setShowDeleteButton(false)
                        .start(activity)

            }

            // A confirmed delete follows the same path as the long-press menu: delete by brokePid,
            // then reload from page 1 unless the result is CONST.RESULT_ER.
            holder.iv_del_!!.setOnClickListener {
                AlertDialog(activity)
                        .builder()
                        .setMsg("是否删除这条爆料信息？")
                        .setTitle("提示")
                        .setPositiveButton("确定") {

                            val userPid by Preference(activity, "userPid", "")

                            // The item is the one this row showed when the dialog was opened.
                            ApiFactory.getApiService(activity).delBrokeNews(userPid, data.brokePid)
                                    .compose(RxJavaHelper.attach<SimpleBean>(activity))
                                    .subscribe({

                                        Toast.makeText(activity, it.resultMsg, Toast.LENGTH_SHORT).show()

                                        if (it.resultCode != CONST.RESULT_ER) {
                                            refresh = true
                                            loadMore = false

                                            page = 1

                                            requestData(page)
                                        }

                                    }, {
                                        if (it is SocketTimeoutException) {
                                            Toast.makeText(activity, "网络请求超时", Toast.LENGTH_SHORT).show()
                                        } else if (it.message.toString().contains("Failed to connect to")) {
                                            Toast.makeText(activity, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show()
                                        }
                                    })

                        }.setNegativeButton("取消") {
                        }.show()
            }

            return convertView
        }

        /**
         * Holds one row's child views. Its fields stay null until getView fills them for a newly
         * inflated row, hence the !! on every use.
         */
        inner class ViewHolder {
            var id_name: TextView? = null
            var id_time: TextView? = null
            var id_state: TextView? = null
            var id_content: TextView? = null

            var iv_photo: ImageView? = null
            var iv_photo_: ImageView? = null
            var gridView: GridView? = null

            var tv_state: TextView? = null
            var linear_resolve: LinearLayout? = null
            var id_resolve_time: TextView? = null
            var id_resolve_content: TextView? = null
            var iv_resolve_photo: ImageView? = null
            var iv_resolve_photo_: ImageView? = null

            var layout_del: LinearLayout? = null

            var iv_del_: ImageView? = null
        }

    }
}
