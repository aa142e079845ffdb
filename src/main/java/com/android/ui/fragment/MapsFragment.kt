/*
 * Shows a Baidu map centred on the device's location and fills it with nearby points fetched from
 * the app's server, either by type or by typed keyword. Each location fix starts a type search
 * around that fix, and the result is drawn as markers. The type menu, keyword box and map drags
 * can then search again. Tapping a marker opens an info window whose button asks the route planner
 * for a walking route from the fix to that marker, and the route result is drawn as an overlay.
 * The fields point, center, searchType and three boolean flags are shared by these callbacks, and
 * onActivityCreated must set the lateinit fields before any of them can run.
 */
package com.android.ui.fragment

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.android.app.BaseAdapter
import com.android.app.BaseFragment
import com.android.app.Preference
import com.android.app.glide
import com.android.app.toast
import com.android.bean.MapTypeInfo
import com.android.bean.SearchBean
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.utils.RxJavaHelper
import com.android.utils.overlayutil.WalkingRouteOverlay
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.mapapi.search.core.RouteLine
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.route.BikingRouteResult
import com.baidu.mapapi.search.route.DrivingRouteResult
import com.baidu.mapapi.search.route.IndoorRouteResult
import com.baidu.mapapi.search.route.MassTransitRouteResult
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener
import com.baidu.mapapi.search.route.PlanNode
import com.baidu.mapapi.search.route.RoutePlanSearch
import com.baidu.mapapi.search.route.TransitRouteResult
import com.baidu.mapapi.search.route.WalkingRouteResult
import com.baidu.mapapi.search.route.WalkingRoutePlanOption
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sd2w.beilin.app.R
import java.io.File
import java.net.SocketTimeoutException
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin
import rx.functions.Action1

/**
 * The fragment is its own route-plan listener, but only the walking result is handled, so the
 * other route callbacks stay empty.
 */
class MapsFragment : BaseFragment(), OnGetRoutePlanResultListener {

    /**
     * The layout must hold every view looked up by id below: the map view, the search box and
     * button, the locate and menu buttons, and the parent RelativeLayout.
     */
    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_map, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * This type is passed to every type search. It starts from the "search_type" argument, is set
     * to null by the locate button and is set by a pick in the type menu.
     */
    var searchType: String? = null
    /**
     * While this is true, the next finished map move is ignored, so the camera animation to a new
     * fix never starts a drag search. The first finished move clears it, and the locate button
     * sets it again.
     */
    var mInitialSearch = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.apply {
            searchType = getString("search_type")
        }
        // All lateinit fields read by the callbacks are set here, before requestCurrentLocation
        // can deliver a fix or a marker can be tapped.
        walkingRouteOverlays = arrayListOf()
        inflater = LayoutInflater.from(requireActivity())
        routePlanSearch = RoutePlanSearch.newInstance()
        routePlanSearch.setOnGetRoutePlanResultListener(this)
        // The view already exists here because onActivityCreated runs after the root view was
        // inflated.
        baiduMap = view!!.findViewById<TextureMapView>(R.id.id_map_view).map
        baiduMap.isMyLocationEnabled = true
        val uiSettings = baiduMap.uiSettings
        uiSettings.isCompassEnabled = false
        view!!.findViewById<TextureMapView>(R.id.id_map_view).showZoomControls(false)
        view!!.findViewById<TextureMapView>(R.id.id_map_view).showScaleControl(false)
        baiduMap.setOnMapClickListener(object : BaiduMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng?) {
                baiduMap.hideInfoWindow()
            }

            override fun onMapPoiClick(mapPoi: MapPoi?): Boolean {
                return false
            }

        })
        // Any start of a move sets mIsDragSearch, and only a re-search that actually runs clears
        // it.
        baiduMap.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
            override fun onMapStatusChangeStart(status: MapStatus) {
                mIsDragSearch = true
                baiduMap.hideInfoWindow()
            }

            override fun onMapStatusChangeStart(status: MapStatus?, reason: Int) {}
            override fun onMapStatusChange(status: MapStatus?) {}
            // For example, with center at 30.000,120.000 and a move to 30.030,120.000, the
            // distance is about 3.34 km, so a type search runs at the new target, which becomes
            // the centre. A move of 0.02 degrees (about 2.2 km) leaves center in place, so several
            // small drags add up against the same centre.
            override fun onMapStatusChangeFinish(status: MapStatus) {
                // No search centre before the first fix: the move counts as no distance.
                val distance = if (center == null) 0.0 else getDistance(status.target, center!!)
                //设定当移动距离超过3公里、非首次搜索、默认搜索、人为拖动地图四个条件同时满足时，进行主动重复搜索，
                if (distance > 3 && !mInitialSearch && mSearchByType && mIsDragSearch) {
                    center = status.target
                    doSearchWork(center!!, searchType)
                    mIsDragSearch = false
                }
                // The flag is cleared after every finished move, whether or not a search ran.
                mInitialSearch = false
            }
        })

        requestCurrentLocation()
        // The locate button goes back to a default type search around a new fix. It raises
        // mInitialSearch so that the camera move to that fix is not taken as a drag.
        view!!.findViewById<LinearLayout>(R.id.idl_maps_locate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                mInitialSearch = true
                mSearchByType = true
                searchType = null
                requestCurrentLocation()
            }
        })


        // The popup's right edge lines up with the button's right edge, and its bottom sits above
        // the button. For example, a button at x=900 that is 120 wide, with a 300-wide popup,
        // gives x=720, and y is the button's top minus (list height + 30).
        view!!.findViewById<LinearLayout>(R.id.idl_maps_menu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                val popupWindow = getPopupWindow()
                popupWindow.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                val measuredWidth = popupWindow.contentView.measuredWidth
                // typeListHeight is filled inside getPopupWindow, which was called just above, so
                // it is already set when the popup is first opened.
                val measuredHeight = typeListHeight + 30
                val location = intArrayOf(0, 0)
                view!!.findViewById<LinearLayout>(R.id.idl_maps_menu).getLocationOnScreen(location)
                popupWindow.showAtLocation(view!!.findViewById<RelativeLayout>(R.id.id_maps_parent), Gravity.NO_GRAVITY,
                        location[0] + view!!.findViewById<LinearLayout>(R.id.idl_maps_menu).width - measuredWidth, location[1] - measuredHeight)
            }
        })
    }

    lateinit var baiduMap: BaiduMap
    lateinit var locationClient: LocationClient
    /**
     * The last location fix. It is the start of walking routes and the centre of keyword and menu
     * searches.
     */
    var point: LatLng? = null
    /**
     * The centre that drag distance is measured from. It is set by each fix and by each drag
     * re-search, but not by a menu pick.
     */
    var center: LatLng? = null
    lateinit var routePlanSearch: RoutePlanSearch
    var mIsDragSearch = false
    /**
     * This stays true while the markers come from a type search. A keyword result sets it to
     * false, which blocks drag re-searches until the locate button or a menu pick sets it again.
     */
    var mSearchByType = true

    /**
     * The location mode and circle colours are applied first, then one fix is requested. That fix
     * moves the camera, starts a type search and arms the keyword search button.
     */
    fun requestCurrentLocation() {
        val pointer = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_dot)
        baiduMap.setMyLocationConfiguration(MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, pointer, 0x22318DF0, 0x79318DF0))
        val option = LocationClientOption()
        // A new client is created on each locate request. The previous one is stopped first, as
        // it may still be waiting for its first fix.
        if (::locationClient.isInitialized) locationClient.stop()
        locationClient = LocationClient(requireActivity())
        option.isOpenGps = true // 打开gps
        option.setCoorType("bd09ll") // 设置坐标类型
        // The option asks for a fix every 2000 ms, but the listener stops the client after the
        // first non-null fix, so each call gives one fix and one search.
        option.scanSpan = 2000
        option.setIsNeedAddress(true)
        locationClient.setLocOption(option)
        locationClient.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(bdLocation: BDLocation?) {
                if (bdLocation != null) {
                    val locationData = MyLocationData.Builder()
                            .accuracy(bdLocation.radius)
                            .direction(0f)
                            .latitude(bdLocation.latitude)
                            .longitude(bdLocation.longitude).build()
                    baiduMap.setMyLocationData(locationData)

                    // center is reset to the fix, so drag distance is measured from here again.
                    point = LatLng(bdLocation.latitude, bdLocation.longitude)
                    center = point
                    val status = MapStatus.Builder()
                    status.target(point).zoom(14.2f)
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(status.build()))

                    doSearchWork(point!!, searchType)

                    // The search button's listener is set again on each fix, replacing the old
                    // one. Until the first fix it has no listener, so a tap does nothing.
                    view!!.findViewById<ImageView>(R.id.id_maps_search).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            val keyWord: String = this@MapsFragment.view!!.findViewById<EditText>(R.id.id_maps_edit).text.toString()
                            val mKeyWord = keyWord.trim()
                            if (!TextUtils.isEmpty(mKeyWord)) {
                                // point is read at click time, so the keyword search always uses
                                // the latest fix.
                                ApiFactory.getApiService(requireActivity()).doSearchByTag(point!!.latitude.toString(), point!!.longitude.toString(), mKeyWord)
                                        .compose(RxJavaHelper.attach())
                                        .subscribe(object : Action1<SearchBean> {
                                            override fun call(t: SearchBean) {
                                                drawMarkersOnMap(t)
                                                mSearchByType = false
                                            }
                                        }, object : Action1<Throwable> {
                                            override fun call(t: Throwable) {
                                                // A timeout or failed connection shows a toast. Any
                                                // other error is only printed, and the map keeps its
                                                // current markers.
                                                if (t is SocketTimeoutException) {
                                                    toast("网络请求超时")
                                                } else if (t.message.toString().contains("Failed to connect to")) {
                                                    toast("连接服务器失败，请稍后再试")
                                                } else {
                                                    t.printStackTrace()
                                                }

                                            }
                                        })
                            }
                        }
                    })
                    // The client is stopped after the first usable fix, and a null location keeps
                    // it running.
                    locationClient.stop()
                }
            }
        })
        locationClient.start()
    }

    var bitmap: BitmapDescriptor? = null
    /**
     * The map is cleared first, so new results replace all earlier markers. On an error result
     * code the map stays empty and the server's message is shown.
     */
    fun drawMarkersOnMap(t: SearchBean) {
        baiduMap.clear()
        if (CONST.RESULT_ER == t.resultCode) {
            toast(t.resultMsg)
            return
        }
        val builder = LatLngBounds.Builder()
        for (mapInfo in t.data.mapInfoList) {
            val point = LatLng(mapInfo.lat, mapInfo.lng)
            builder.include(point)
            // The icon comes from a file in external storage named after the point's type. For
            // example, type "3" reads chengguan/icon/marker3.png.
            val file = File(Environment.getExternalStorageDirectory(), "chengguan/icon/marker" + mapInfo.type + ".png")
            bitmap = BitmapDescriptorFactory
                    .fromPath(file.absolutePath)
            // The title packs name, distance, type name and remarks, joined by commas. The marker
            // click reads them back by position: "Park,120,Toilet,Open" gives name Park, distance
            // "120   |   ", type Toilet and remark Open.
            val sBuilder = StringBuilder(mapInfo.localName).append(",").append(mapInfo.distance).append(",")
                    .append(mapInfo.typeName).append(",").append(mapInfo.remarks)
            val option = MarkerOptions().position(point).icon(bitmap).title(sBuilder.toString())
            baiduMap.addOverlay(option)
        }
        // The click listener is set again on every draw.
        baiduMap.setOnMarkerClickListener(object : BaiduMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                // Any walking route already drawn is removed before the new window opens, so at
                // most one route shows after a tap.
                removeWalkingRouteOverlays()
                val location = LatLng(marker.position.latitude, marker.position.longitude)
                val target = MapStatus.Builder().target(location).build()
                baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(target))
                val popupView = LayoutInflater.from(requireActivity()).inflate(R.layout.popuponmap, null)
                val tv_name = popupView.findViewById<TextView>(R.id.id_pop_name)
                val btn_tools = popupView.findViewById<View>(R.id.id_pop_come)
                val tv_type = popupView.findViewById<TextView>(R.id.id_pop_type)
                val tv_distance = popupView.findViewById<TextView>(R.id.id_pop_distance)
                val tv_remark = popupView.findViewById<TextView>(R.id.id_pop_remark)
                // A negative y offset places the window above the marker position.
                val mInfoWindow = InfoWindow(popupView, location, -80)
                baiduMap.showInfoWindow(mInfoWindow)
                if (marker.title != null) {
                    val split = marker.title.split(",")
                    tv_name.text = split[0] //名称
                    tv_type.text = split[2] //类型
                    tv_distance.text = split[1] + "   |   " //距离
                    tv_remark.text = split[3] //备注
                }
                btn_tools.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View?) {
                        removeWalkingRouteOverlays()
                        // Here point is the fragment's last fix, because the loop variable is out
                        // of scope. The route therefore runs from the user to the tapped marker,
                        // and the result arrives in onGetWalkingRouteResult.
                        val stNode = PlanNode.withLocation(point)
                        val enNode = PlanNode.withLocation(location)
                        routePlanSearch.walkingSearch(WalkingRoutePlanOption().from(stNode).to(enNode))
                    }
                })
                // Returning true marks the click as handled.
                return true
            }
        })
    }

    /**
     * The list is never emptied, so each call removes every overlay added so far again.
     */
    fun removeWalkingRouteOverlays() {
        for (overlay in walkingRouteOverlays) {
            overlay.removeFromMap()
        }
    }

    var mPopupWindow: PopupWindow? = null
    lateinit var inflater: LayoutInflater


    var typeListHeight = 0
    /**
     * The popup is built once and cached. The type list is read from the stored "map_types" JSON
     * only on the first call, and later changes to that value are not seen by this fragment
     * instance.
     */
    fun getPopupWindow(): PopupWindow {
        if (mPopupWindow != null) {
            return mPopupWindow!!
        }
        val layoutInflater = requireActivity().layoutInflater
        val view = layoutInflater.inflate(R.layout.popupwindow, null)
        val gson = Gson()
        // The Preference delegate reads the "map_types" key, with "" as the default.
        var mapTypes by Preference(requireActivity(), "map_types", "")
        val type = object : TypeToken<List<MapTypeInfo.MapType>>() {

        }.type
        val types = gson.fromJson<List<MapTypeInfo.MapType>>(mapTypes, type)
        val adapter: TypeAdapter = TypeAdapter(requireActivity())
        val type_list = view.findViewById<ListView>(R.id.id_pop_list)
        type_list.adapter = adapter
        adapter.addDataAndNotify(types)
        // The height is measured after the data is added and before the window is shown, so it
        // covers every type row.
        typeListHeight = getListViewHeight(type_list)
        type_list.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val bean = adapter.getItem(position);
                mSearchByType = true
                searchType = bean.type;
                // Before the first fix there is no point to search around; the fix then searches
                // with the chosen type.
                if (point != null) doSearchWork(point!!, searchType)
                mPopupWindow?.dismiss()
            }
        }
        // The window is created focusable, and a background drawable is set, which older platform
        // versions need before touches outside the window will dismiss it.
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        this.mPopupWindow = popupWindow
        popupWindow.isTouchable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable())
        return popupWindow
    }


    /**
     * The result is the sum of each row's measured height, and an empty adapter gives 0.
     */
    fun getListViewHeight(listView: ListView): Int {
        //获取listview的adapter
        val listAdapter = listView.adapter
        //获取listview高度
        var totalHeight = 0
        for (i in 0 until listAdapter.count) { // listAdapter.getCount()返回数据项的数目
            val listItem = listAdapter.getView(i, null, listView) // 计算子项View 的宽高
            // Each row is inflated fresh, and divider heights are not counted.
            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED) // 统计所有子项的总高度
            totalHeight += listItem.measuredHeight
        }
        return totalHeight
    }

    // 两点间的球面距离（公里）
    fun getDistance(start: LatLng, end: LatLng): Double {
        // Degrees are converted to radians for the trigonometric functions.
        val startLat = Math.PI / 180 * start.latitude
        val endLat = Math.PI / 180 * end.latitude

        val startLng = Math.PI / 180 * start.longitude
        val endLng = Math.PI / 180 * end.longitude
        // This is the Earth's mean radius in kilometres, so the result is in kilometres.
        val r = 6371.004
        // Spherical law of cosines. For example, 0.03 degrees of latitude at the same longitude
        // gives 0.0005236 rad × 6371.004 ≈ 3.34 km.
        return r * acos(sin(startLat) * sin(endLat) + cos(startLat) * cos(endLat) * cos(endLng - startLng))
    }

    /**
     * This method does not change center or mSearchByType, so callers update them as needed.
     * Results go to drawMarkersOnMap, which replaces all markers.
     */
    fun doSearchWork(point: LatLng, type: String?) {
        val latitude = point.latitude
        val longitude = point.longitude
        ApiFactory.getApiService(requireActivity()).doSearchByType(latitude.toString(), longitude.toString(), type).compose(RxJavaHelper.attach()).subscribe(object : Action1<SearchBean> {
            override fun call(t: SearchBean) {
                drawMarkersOnMap(t)
            }
        }, object : Action1<Throwable> {
            override fun call(t: Throwable) {
                if (t is SocketTimeoutException) {
                    toast("网络请求超时")
                } else if (t.message.toString().contains("Failed to connect to")) {
                    toast("连接服务器失败，请稍后再试")
                } else {
                    t.printStackTrace()
                }
            }
        })
    }

    /**
     * Map location display is turned off and the route search is released before the location
     * client is stopped and the map view is destroyed.
     */
    override fun onDestroy() {
        baiduMap.isMyLocationEnabled = false
        routePlanSearch.destroy()
        // A client still waiting for its first fix stops with the page.
        locationClient.stop()
        // The view is already gone from getView() here, so the kept root is used.
        if (mRootView.findViewById<TextureMapView>(R.id.id_map_view) != null) {
            mRootView.findViewById<TextureMapView>(R.id.id_map_view).onDestroy()
        }
        super.onDestroy()
    }

    override fun onResume() {
        // The map view follows the fragment's resume and pause.
        view!!.findViewById<TextureMapView>(R.id.id_map_view).onResume()
        super.onResume()
    }

    override fun onPause() {
        view!!.findViewById<TextureMapView>(R.id.id_map_view).onPause()
        super.onPause()
    }

    /**
     * Holds every walking route overlay drawn so far, for removeWalkingRouteOverlays.
     */
    lateinit var walkingRouteOverlays: ArrayList<WalkingRouteOverlay>
    /**
     * Only the first route line is drawn. The camera zooms to fit it, and the overlay is kept so
     * that the next marker tap or route request removes it.
     */
    override fun onGetWalkingRouteResult(walkingRouteResult: WalkingRouteResult) {
        if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            mRouteLine = walkingRouteResult.routeLines[0]
            val overlay: WalkingRouteOverlay = MyWalkingRouteOverlay(baiduMap)
            overlay.setData(walkingRouteResult.routeLines[0])
            overlay.addToMap()
            overlay.zoomToSpan()
            walkingRouteOverlays.add(overlay)
        } else {
            Toast.makeText(requireActivity(), "未找到结果", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onGetTransitRouteResult(transitRouteResult: TransitRouteResult) {

    }

    override fun onGetMassTransitRouteResult(massTransitRouteResult: MassTransitRouteResult) {

    }

    override fun onGetDrivingRouteResult(drivingRouteResult: DrivingRouteResult) {

    }

    override fun onGetIndoorRouteResult(indoorRouteResult: IndoorRouteResult) {

    }

    override fun onGetBikingRouteResult(bikingRouteResult: BikingRouteResult) {

    }

    private var mRouteLine: RouteLine<*>? = null

    /**
     * The overlay's start and end icons are both replaced with the same drawable.
     */
    class MyWalkingRouteOverlay(baiduMap: BaiduMap) : WalkingRouteOverlay(baiduMap) {

        override fun getStartMarker(): BitmapDescriptor? {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_empty_marker)
        }

        override fun getTerminalMarker(): BitmapDescriptor? {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_empty_marker)
        }

    }

    /**
     * Caches a row's views in its tag so that a recycled row skips findViewById.
     */
    class ViewHolder {
        lateinit var imageView: ImageView
        lateinit var textView: TextView
    }

    /**
     * This adapter fills the type menu with one row per type, showing the type's icon and name.
     */
    class TypeAdapter(context: Context) : BaseAdapter<MapTypeInfo.MapType>(context) {

        /**
         * A null convertView inflates a new row and stores a holder in its tag. Otherwise the row
         * and its holder are reused. getListViewHeight always passes null, so it measures new
         * rows.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view: View
            val viewHolder: ViewHolder
            val bean = getItem(position)
            if (convertView == null) {
                viewHolder = ViewHolder()
                view = mInflater.inflate(R.layout.item_single, null)

                viewHolder.imageView = view.findViewById(R.id.item_type_image)
                viewHolder.textView = view.findViewById(R.id.item_type_text)
                view.tag = viewHolder
            } else {
                view = convertView
                viewHolder = convertView.tag as ViewHolder
            }
            // The glide extension loads the icon from iconImg1 into the row's image view.
            viewHolder.imageView.glide(bean.iconImg1)
            viewHolder.textView.text = bean.name
            return view
        }
    }
}
