/*
 * Shows a pull-to-refresh list of plaque application entries fetched page by page from the API
 * service, and opens ManagerA for a tapped row with that row's userPid and plaquePid.
 * onActivityCreated builds the adapter, wires the list and refresh layout, and makes the first
 * request; after that, pull-to-refresh, load-more and onResume all go through requestData. The
 * fields page, refresh and loadMore are set by whichever trigger fired and are read later in the
 * response callback to decide whether to replace, append or undo. requestData relies on the
 * adapter and views created in onActivityCreated, so it must not run before that.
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
import android.widget.Toast

import com.android.app.BaseAdapter
import com.android.app.BaseFragment_
import com.android.app.glide
import com.android.app.Preference
import com.android.bean.TrialInfo
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.ui.Approval.ManagerA
import com.android.utils.RxJavaHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sd2w.beilin.app.R

import java.net.SocketTimeoutException

class FirstTrialFragment: BaseFragment_() {
    /**
     * Created in onActivityCreated and then used with !! in the click listener and response
     * callbacks, which assume it is already set.
     */
    var adapter: ListAdapter?=null
    /**
     * loadMore and refresh record which gesture started the pending request; both are false for
     * the first load, so its result is simply appended to the empty adapter.
     */
    var loadMore=false
    var refresh=false
    /**
     * Last page number requested, starting at 1; load-more raises it before requesting and the
     * callbacks lower it again when that page fails or comes back empty.
     */
    var page=1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_boom_tag,null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter= ListAdapter(activity)
        view!!.findViewById<ListView>(R.id.swipeLv).adapter=adapter
        view!!.findViewById<ListView>(R.id.swipeLv).setOnItemClickListener(object:AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                var intent=Intent(getActivity(),ManagerA::class.java)
                // Both extras come from the adapter's item at the tapped position, so the row's
                // data must still be in the adapter when it is tapped.
                intent.putExtra("userPid",adapter!!.getItem(position).userPid)
                intent.putExtra("plaquePid",adapter!!.getItem(position).plaquePid)
                startActivity(intent)
            }
        })
        requestData(page)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object:OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh=true
                loadMore=false
                // Refresh restarts from page 1 and flags the request so the response clears the
                // old rows before adding the new ones.
                page=1
                requestData(page)
            }
        })
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadmoreListener(object:OnLoadmoreListener{
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                refresh=false
                loadMore=true
                // Example: with page at 2, load-more requests page 3; if page 3 comes back empty
                // or fails, page returns to 2, so the next load-more asks for page 3 again.
                page++
                requestData(page)
            }
        })
    }
    override fun onResume() {
        super.onResume()
        // A process-wide flag set elsewhere; clearing it first makes the reload happen once per
        // setting rather than on every resume.
        if(CONST.REFRESH_FIRST_TRIAL){
            CONST.REFRESH_FIRST_TRIAL=false
            refresh=true
            loadMore=false
            page=1
            requestData(page)
        }
    }
    fun requestData(pageNum:Int){
        // Delegated property read from Preference under the key userPid, falling back to the given
        // default when nothing is stored.
        val userPid: String by Preference(activity, "userPid", "")
        ApiFactory.getApiService(activity).findCGPlaqueList(userPid,"0",pageNum,10)
                .compose(RxJavaHelper.attach(activity))
                .subscribe({ (data, resultCode, resultMsg) ->
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                    // Both spinners are finished on every response whichever gesture started it;
                    // after an error toast the callback still goes on to process data as returned.
                    if (resultCode == CONST.RESULT_ER) {
                        Toast.makeText(activity, resultMsg, Toast.LENGTH_SHORT).show()
                    }
                    // A refresh clears without notifying because the add that follows notifies
                    // once, so the list does not redraw empty in between.
                    if(refresh){
                        adapter!!.clearDataWithoutNotify()
                    }else{
                        // an empty page while loading more: step the page counter back
                        if(loadMore && data.plaqueList.isEmpty()){
                            // Returning here leaves the rows already shown and the visibility of
                            // the list and hint as they were.
                            page--
                            return@subscribe
                        }
                    }
                    // On the first load and after a refresh this fills the emptied adapter; on
                    // load-more it appends the new page after the existing rows.
                    adapter!!.addDataAndNotify(data.plaqueList)
                    // A count of zero is reached when the first load or a refresh comes back
                    // empty, which swaps the list for the empty hint.
                    if(adapter!!.count==0){
                        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility= View.GONE
                        view!!.findViewById<LinearLayout>(R.id.layout_null_hint).visibility=View.VISIBLE
                    }else{
                        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility= View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.layout_null_hint).visibility=View.GONE
                    }

                }, {
                    // A failed request also ends its spinner and gives back the page a load-more
                    // advanced to.
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                    // Only a load-more moved page forward, so only that case steps it back; a
                    // refresh or first load keeps page at 1.
                    if (loadMore) page--
                    if (it is SocketTimeoutException) {
                        val msg = "网络请求超时"
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                    } else {
                        // Errors that are neither a timeout nor a message containing this text end
                        // the spinners without any toast.
                        if (it.message.toString().contains("Failed to connect to")) {
                            val msg = "连接服务器失败，请稍后再试"
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }

    /**
     * Inner class, so it can reach the fragment's members; the row list, getItem and mInflater
     * come from the BaseAdapter it extends.
     */
    inner class ListAdapter(context: Context) : BaseAdapter<TrialInfo.PlaqueList>(context) {

        /**
         * Row ids are just positions, so an id identifies a row only until the data changes.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val bean = getItem(position)
            var holder: ViewHolder
            var view = convertView
            // A recycled row already carries its ViewHolder in its tag, so the findViewById
            // lookups run only when a new row is inflated.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_plaque, null)

                holder = ViewHolder()
                holder.titleText = view.findViewById<TextView>(R.id.item_plaque_title)
                holder.timeText = view.findViewById<TextView>(R.id.item_plaque_time)
                holder.stateText = view.findViewById<TextView>(R.id.item_plaque_state)
                holder.addrText = view.findViewById<TextView>(R.id.item_plaque_addr)
                holder.whomText = view.findViewById<TextView>(R.id.item_plaque_who)
                holder.serialnText = view.findViewById<TextView>(R.id.item_plaque_sn)
                holder.image = view.findViewById<ImageView>(R.id.item_plaque_image)
                holder.causeText = view.findViewById<TextView>(R.id.item_cause)
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            holder.titleText.text = bean.plaqueName + "申请消息"
            holder.timeText.text=bean.auditDate
            // Every bind hides the cause text and blanks the state text explicitly, so a recycled
            // row cannot keep values from the item it showed before.
            holder.causeText.visibility=View.INVISIBLE
            holder.stateText.text = ""

            holder.addrText.text = bean.address
            holder.whomText.text ="申请用户名：" +bean.userName
            holder.serialnText.text = "申请编号：" + bean.plaqueNum
            // Loads the headImg value into the row image through the glide extension from the app
            // package.
            holder.image.glide(bean.headImg)
            return view!!
        }

        /**
         * Holds the row's views once they have been looked up; every field is lateinit and is set
         * in getView before the holder is stored as the row's tag.
         */
        inner class ViewHolder {
            lateinit var titleText: TextView
            lateinit var timeText: TextView
            lateinit var stateText: TextView

            lateinit var addrText: TextView
            lateinit var whomText: TextView
            lateinit var serialnText: TextView
            lateinit var image: ImageView
            lateinit var causeText: TextView
        }
    }

}
