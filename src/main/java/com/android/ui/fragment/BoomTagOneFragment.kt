/*
 * Shows the current user's reports in a paged list, loaded ten per page through the API service,
 * with the user id read from preferences. Pull-to-refresh, load-more and the two delete paths set
 * the refresh and loadMore flags and the page counter, then call requestData. The success handler
 * of requestData reads those flags to decide whether to replace, append or drop the response.
 * After a successful delete, the list restarts at page one. An inner adapter binds each report to
 * a recycled row layout whose views are held in a ViewHolder.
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
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.utils.RxJavaHelper
import com.android.widget.AlertDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sd2w.beilin.app.R

import me.iwf.photopicker.PhotoPreview

class BoomTagOneFragment :  BaseFragment_(){
    /**
     * True while the current request was started by load-more; requestData then drops an empty
     * page and steps page back on failure.
     */
    var loadMore = false
    /**
     * True while the current request was started by refresh or a delete; requestData then clears
     * the adapter before adding the response.
     */
    var refresh = false
    var adapter : ListAdapter? = null
    /**
     * Page sent with the next request, starting at 1. Load-more increments it before the call, and
     * requestData decrements it when that page is empty or the call fails, so 3 becomes 4 and
     * returns to 3.
     */
    var page = 1
    /**
     * Shared by every row's photo clicks: cleared and refilled with that row's two image addresses
     * before the preview opens.
     */
    var photoPaths: ArrayList<String>? = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun inflateRootView(inflater: LayoutInflater): View = inflater.inflate(R.layout.fragment_boom_tag, null)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // requestData dereferences adapter with !!, so it must be set before the first requestData
        // call below.
        adapter = ListAdapter(activity)
        view.findViewById<ListView>(R.id.swipeLv).setAdapter(adapter)
        // The item is taken when the long press fires, so a reload while the dialog is open does
        // not change which report is deleted.
        view.findViewById<ListView>(R.id.swipeLv).setOnItemLongClickListener { _, _, position, _ ->
            val item = adapter!!.getItem(position)
            val alertDialog = android.support.v7.app.AlertDialog.Builder(activity)
            // A single-entry menu. Choosing it deletes the report captured above and, unless the
            // server answers with RESULT_ER, reloads from page one with refresh set.
            alertDialog.setItems(arrayOf("删除"), { _, _ ->
                val userPid: String by Preference(activity, "userPid", "")
                // The user id is read from preferences at the moment of the delete, not when the
                // menu was opened.
                ApiFactory.getApiService(activity).delBrokeNews(
                        userPid = userPid,
                        brokeNewsPid = item.brokePid
                )
                        .compose(RxJavaHelper.attach(activity))
                        .subscribe({ (resultCode, resultMsg) ->
                            Toast.makeText(activity,resultMsg,Toast.LENGTH_SHORT).show()
                            if (resultCode != CONST.RESULT_ER){
                                refresh = true
                                loadMore = false
                                page = 1
                                requestData(page)
                            }

                        }, {
                            if (it is java.net.SocketTimeoutException)
                                Toast.makeText(activity,"网络请求超时",Toast.LENGTH_SHORT).show()
                            else if (it.message.toString().contains("Failed to connect to"))
                                Toast.makeText(activity,"连接服务器失败，请稍后再试",Toast.LENGTH_SHORT).show()
                        })
            })
            alertDialog.show()
            // Returning true consumes the long press, so no ordinary item click follows it.
            true
        }
        // The initial load uses page 1 with both flags false, so the response is simply appended
        // to the empty adapter.
        requestData(page)

        // Pull-to-refresh resets to page 1 and marks the request as a refresh, so the old rows are
        // replaced rather than added to.
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refresh = true
            loadMore = false
            page = 1
            requestData(page)
        }

        // Load-more advances the page before requesting; requestData undoes the step if that page
        // comes back empty or the call fails.
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadmoreListener {
            refresh = false
            loadMore = true
            page++
            requestData(page)
        }
    }

    /**
     * Requests one page of ten reports, with "0" passed as the second argument, and applies the
     * response according to the refresh and loadMore flags set by the caller.
     */
    fun requestData(pageNum : Int){
        val userPid: String by Preference(activity, "userPid", "")
        ApiFactory.getApiService(activity).findBrokeTheNews(userPid,
                "0",pageNum, 10)
                .compose(RxJavaHelper.attach(activity))
                .subscribe({ (data, resultCode, resultMsg) ->
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    // Both indicators are finished, whichever action started the request.
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()

                    // A RESULT_ER code only shows the message; the response body is still
                    // processed below.
                    if (resultCode == CONST.RESULT_ER){
                        Toast.makeText(activity,resultMsg,Toast.LENGTH_SHORT).show()
                    }

                    if (refresh){
                        // Clearing without notify lets the add below repaint once, showing only
                        // the new rows.
                        adapter!!.clearDataWithoutNotify()
                    }else{
                        // An empty load-more page is discarded and page is stepped back. For
                        // example, if page 4 returns nothing, page goes back to 3 and the next
                        // load-more asks for 4 again. An empty response that is not a load-more
                        // falls through to the add.
                        if (loadMore && data.brokeNewsList.isEmpty()){
                            page--
                            return@subscribe
                        }
                    }
                    adapter!!.addDataAndNotify(data.brokeNewsList)

                    // With no rows at all, the list is hidden and the empty hint is shown; a
                    // refresh after deleting the last report, for example, swaps to the hint.
                    if (adapter!!.count == 0){
                        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setVisibility(View.GONE)
                        view.findViewById<LinearLayout>(R.id.layout_null_hint).setVisibility(View.VISIBLE)
                    }else{
                        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setVisibility(View.VISIBLE)
                        view.findViewById<LinearLayout>(R.id.layout_null_hint).setVisibility(View.GONE)
                    }
                }, {
                    // A failed request also ends its spinner and gives back the page a load-more
                    // advanced to.
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                    if (loadMore) page--
                    // Only timeouts and connection failures give feedback. Any other error leaves
                    // the list unchanged.
                    if (it is java.net.SocketTimeoutException)
                        Toast.makeText(activity,"网络请求超时",Toast.LENGTH_SHORT).show()
                    else if (it.message.toString().contains("Failed to connect to"))
                        Toast.makeText(activity,"连接服务器失败，请稍后再试",Toast.LENGTH_SHORT).show()
                })
    }

    /**
     * Binds BoomInfo.BrokeNewsList rows. Being inner, it reaches the fragment's photoPaths, page
     * state and requestData.
     */
    inner class ListAdapter(context: Context) : BaseAdapter<BoomInfo.BrokeNewsList>(context) {

        /**
         * Item ids are positions, so an id follows the row slot, not the report, across reloads.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, v: View?, parent: ViewGroup): View {
            val data = getItem(position)
            var convertView = v
            val holder : ViewHolder
            // A new row has its children looked up once and stored as the tag; a recycled row
            // reuses that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_boom, null)
                holder = ViewHolder()
                holder.id_name = convertView!!.findViewById(R.id.id_name)
                holder.id_time = convertView!!.findViewById(R.id.id_time)
                holder.id_state = convertView!!.findViewById(R.id.id_state)
                holder.id_content = convertView!!.findViewById(R.id.id_content)
                holder.iv_photo = convertView!!.findViewById(R.id.iv_photo)
                holder.iv_photo_ = convertView!!.findViewById(R.id.iv_photo_)
                holder.gridView = convertView!!.findViewById(R.id.gridView)
                holder.iv_del = convertView!!.findViewById(R.id.iv_del)
                convertView!!.tag = holder
            } else {
                holder = convertView!!.tag as ViewHolder
            }
            holder.id_name!!.setText(data.userName)
            holder.id_time!!.setText(data.createDate)
            var type = ""
            // Maps type codes "1" to "6" to fixed labels; any other code leaves the label empty.
            when(data.broketype){
                "1" -> {
                    type = "广告乱贴"
                }
                "2" -> {
                    type = "违章停车"
                }
                "3" -> {
                    type = "道路积水"
                }
                "4" -> {
                    type = "市容保洁"
                }
                "5" -> {
                    type = "街面秩序"
                }
                "6" -> {
                    type = "其他"
                }
            }
            holder.id_state!!.setText(type)
            holder.id_content!!.setText(data.content)
            // The two image addresses are formed by appending "1" and "2" to data.img, and the
            // same two strings go into the preview list.
            holder.iv_photo!!.glide(data.img + "1")
            holder.iv_photo_!!.glide(data.img + "2")
            // Listeners are set again on every bind, so a recycled row opens the photos of the
            // report now bound to it rather than the one it last showed.
            holder.iv_photo!!.setOnClickListener{
                photoPaths!!.clear()
                photoPaths!!.add(0, data.img+"1")
                photoPaths!!.add(1, data.img+"2")
                // Opens the preview on index 0, the first image; the listener on the second image
                // below opens index 1 of the same two-item list.
                PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false)
                        .start(activity)
            }
            holder.iv_photo_!!.setOnClickListener{
                photoPaths!!.clear()
                photoPaths!!.add(0, data.img+"1")
                photoPaths!!.add(1, data.img+"2")
                PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(1).setShowDeleteButton(false)
                        .start(activity)
            }
            // A confirm dialog around the same delete request as the long-press menu; on success
            // it also reloads from page one with refresh set.
            holder.iv_del!!.setOnClickListener {
                val alertDialog = AlertDialog(activity).builder()
                alertDialog
                        .setMsg("是否删除这条爆料信息？")
                        .setTitle("提示")
                        .setPositiveButton("确定") {
                            val userPid: String by Preference(activity, "userPid", "")
                            ApiFactory.getApiService(activity).delBrokeNews(
                                    userPid = userPid,
                                    brokeNewsPid = data.brokePid
                            )
                                    .compose(RxJavaHelper.attach(activity))
                                    .subscribe({ (resultCode, resultMsg) ->
                                        Toast.makeText(activity,resultMsg,Toast.LENGTH_SHORT).show()
                                        if (resultCode != CONST.RESULT_ER){
                                            refresh = true
                                            loadMore = false
                                            page = 1
                                            requestData(page)
                                        }

                                    }, {
                                        if (it is java.net.SocketTimeoutException)
                                            Toast.makeText(activity,"网络请求超时",Toast.LENGTH_SHORT).show()
                                        else if (it.message.toString().contains("Failed to connect to"))
                                            Toast.makeText(activity,"连接服务器失败，请稍后再试",Toast.LENGTH_SHORT).show()
                                    })
                        }
                        .setNegativeButton("取消") {
                        }
                        .show()

            }
            return convertView!!
        }

        /**
         * Holds the row's child views found once at inflation, so later binds do not search the
         * view hierarchy again.
         */
        inner class ViewHolder {
            var id_name: TextView? = null
            var id_time: TextView? = null
            var id_state: TextView? = null
            var id_content: TextView? = null
            var iv_photo : ImageView? = null
            var iv_photo_ : ImageView? = null
            var gridView: GridView? = null
            var iv_del: ImageView? = null
        }
    }
}
