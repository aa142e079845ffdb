/*
 * Shows a paged list of plaque application entries for the stored user, with pull-to-refresh and
 * load-more, and lets each row open a navigation dialog from the device's latest position.
 * onActivityCreated starts a location client whose listener keeps latitude and longitude current,
 * wires up the list and the refresh layout, and requests page 1. Every request goes through
 * requestData, which reads the refresh and loadMore flags set by its caller to decide whether to
 * replace the list, append to it, or roll the page counter back. Tapping a row starts ManagerA
 * with that row's user and plaque ids.
 */
package com.android.ui.fragment

import android.content.Context
import android.content.Intent
import android.location.LocationListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.android.app.BaseAdapter
import com.android.app.BaseFragment_
import com.android.app.Preference
import com.android.app.glide
import com.android.bean.TrialInfo
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.ui.Approval.ManagerA
import com.android.utils.RxJavaHelper
import com.android.utils.navigation.Location
import com.android.utils.navigation.NativeDialog
import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sd2w.beilin.app.R

import java.net.SocketTimeoutException

class ReTrialFragment : BaseFragment_() {
    /**
     * Created in onActivityCreated and stopped in onDestroy; its listener is the only writer of
     * latitude and longitude.
     */
    var mLocClient: LocationClient? = null
    /**
     * 0.0 stands for no fix yet: the row navigation button checks latitude against it before
     * opening the dialog.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var adapter: ListAdapter? = null
    /**
     * refresh and loadMore are set by each caller just before requestData and read when the
     * response arrives; both false, as on the first load, means append without rollback.
     */
    var refresh: Boolean = false
    var loadMore: Boolean = false
    /**
     * One-based page index, sent as-is to the server with a page size of 10.
     */
    var page = 1
    var photoPaths: ArrayList<String>? = ArrayList()
    val myListener = MyLocationListenner()
    val locationListener: LocationListener = ReTrialLocationListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_boom_tag, null)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 定位初始化
        mLocClient = LocationClient(activity)
        mLocClient!!.registerLocationListener(myListener)
        val option = LocationClientOption()
        option.isOpenGps = true// 打开gps
        option.setCoorType("bd09ll") // 返回的定位结果是百度经纬度
        option.setIsNeedAddress(true)
        // Asks for a new fix every 1000 ms, so the coordinates stay fresh while the fragment
        // lives.
        option.setScanSpan(1000)
        mLocClient!!.setLocOption(option)
        mLocClient!!.start()

        adapter = ListAdapter(activity)
        (view.findViewById(R.id.swipeLv) as ListView).adapter = adapter
        (view.findViewById(R.id.swipeLv) as ListView).setOnItemClickListener { parent, view, position, id ->
            val intent = Intent(activity, ManagerA::class.java)
            // Rows are looked up by position in the adapter, so the position must still match the
            // data that was shown.
            intent.putExtra("userPid", adapter!!.getItem(position).userPid)
            intent.putExtra("plaquePid", adapter!!.getItem(position).plaquePid)
            startActivity(intent)
        }
        // Initial load runs with both flags false, so the result is appended to the empty adapter.
        requestData(page)
        (view.findViewById(R.id.refreshLayout) as SmartRefreshLayout).setOnRefreshListener {
            refresh = true
            loadMore = false
            page = 1
            requestData(page)
        }
        (view.findViewById(R.id.refreshLayout) as SmartRefreshLayout).setOnLoadmoreListener {
            refresh = false
            loadMore = true
            // The counter is advanced before the request; requestData moves it back if the page
            // comes back empty or the call fails, e.g. 3 returns to 2.
            page++
            requestData(page)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The client reports every second until stopped.
        mLocClient?.stop()
    }

    override fun onResume() {
        super.onResume()
        // A shared flag consumed here: clearing it before reloading means each time it is raised,
        // only one reload follows.
        if (CONST.REFRESH_RE_RTRIAL) {
            CONST.REFRESH_RE_RTRIAL = false
            refresh = true
            loadMore = false
            page = 1
            requestData(page)
        }

    }

    fun requestData(pageNum: Int) {
        // Read from stored preferences on every call, with an empty string as the default.
        val userPid: String by Preference(activity, "userPid", "")
        ApiFactory.getApiService(activity).findCGPlaqueList(userPid, "1", pageNum, 10).compose(RxJavaHelper.attach(activity)).
                subscribe({ (data, resultCode, resultMsg) ->
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                    // An error result still goes on to update the list with whatever data came
                    // back.
                    if (resultCode == CONST.RESULT_ER) {
                        Toast.makeText(activity, resultMsg, Toast.LENGTH_SHORT).show()
                    }
                    if (refresh) {
                        // Clearing without notifying means the following addDataAndNotify redraws
                        // the list only once.
                        adapter!!.clearDataWithoutNotify()
                    } else {
                        // An empty load-more page leaves the list as it was and undoes the page++
                        // made by the load-more listener.
                        if (loadMore && data.plaqueList.isEmpty()) {
                            page--
                            return@subscribe
                        }
                    }
                    adapter!!.addDataAndNotify(data.plaqueList)
                    // When nothing is left to show, the refresh layout is hidden and the empty
                    // hint takes its place.
                    if (adapter!!.count == 0) {
                        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
                        view.findViewById<LinearLayout>(R.id.layout_null_hint).visibility = View.VISIBLE
                    } else {
                        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
                        view.findViewById<LinearLayout>(R.id.layout_null_hint).visibility = View.GONE
                    }

                }, { t ->
                    // A failed request also ends its spinner and gives back the page a load-more
                    // advanced to.
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                    if (loadMore) page--
                    if (t is SocketTimeoutException) {
                        Toast.makeText(activity, "网络请求超时", Toast.LENGTH_SHORT).show()
                    } else if (t.message.toString().contains("Failed to connect to")) {
                        Toast.makeText(activity, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show()
                    }
                })

    }

    /**
     * Binds each plaque entry to a reusable row view and attaches the navigation action.
     */
    inner class ListAdapter(context: Context) : BaseAdapter<TrialInfo.PlaqueList>(context) {

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder
            val bean: TrialInfo.PlaqueList = getItem(position)

            // Recycled rows reuse their ViewHolder from the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_plaque, null)
                holder = ViewHolder()

                holder.titleText = convertView!!.findViewById(R.id.item_plaque_title)
                holder.timeText = convertView.findViewById(R.id.item_plaque_time)
                holder.stateText = convertView.findViewById(R.id.item_plaque_state)
                holder.addrText = convertView.findViewById(R.id.item_plaque_addr)
                holder.whomText = convertView.findViewById(R.id.item_plaque_who)
                holder.serialnText = convertView.findViewById(R.id.item_plaque_sn)
                holder.image = convertView.findViewById(R.id.item_plaque_image)
                holder.causeText = convertView.findViewById(R.id.item_cause)
                holder.iv_dh = convertView.findViewById(R.id.iv_dh)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            holder.titleText.text = bean.plaqueName + "申请消息"
            holder.timeText.text = bean.auditDate
            // Every field is set on each bind, including the hidden cause and empty state text, so
            // a recycled row keeps nothing from its previous item.
            holder.causeText.visibility = View.INVISIBLE
            holder.stateText.text = ""
            holder.addrText.text = bean.address
            holder.whomText.text = "申请用户名：" + bean.userName
            holder.serialnText.text = "申请编号：" + bean.plaqueNum
            glide(holder.image, bean.headImg)
            holder.iv_dh.visibility = View.VISIBLE
            // A new listener is set on every bind, so it always captures the bean now shown in the
            // row.
            holder.iv_dh.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    if (latitude == 0.0) {
                        Toast.makeText(activity, "正在定位...", Toast.LENGTH_SHORT).show()
                    } else {
                        val loc_now = Location(latitude, longitude, "当前位置")
                        // lnglat is split on its comma and both parts are parsed as doubles, with
                        // the first part passed first; a value with no comma or non-numeric parts
                        // throws here.
                        val loc_end = Location(bean.lnglat.split(",")[0].toDouble(), bean.lnglat.split(",")[1].toDouble(), bean.address)
                        NativeDialog(activity, loc_now, loc_end).show()
                    }
                }
            })
            return convertView
        }


        inner class ViewHolder {

            lateinit var titleText: TextView
            lateinit var timeText: TextView
            lateinit var stateText: TextView
            lateinit var addrText: TextView
            lateinit var whomText: TextView
            lateinit var serialnText: TextView
            lateinit var causeText: TextView
            lateinit var image: ImageView
            lateinit var iv_dh: ImageView
        }
    }


    inner class MyLocationListenner : BDLocationListener {
        override fun onReceiveLocation(location: BDLocation?) {
            // A null report is ignored, so the last known coordinates are kept.
            if (location == null) {
                return
            } else {
                longitude = location.longitude
                latitude = location.latitude
            }
        }
    }
}
