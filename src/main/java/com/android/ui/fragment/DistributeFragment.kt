/*
 * Shows a Baidu map centred on the device's position and marks nearby people reported by the
 * server. onActivityCreated sets up the map and its listeners, then requestCurrentLocation starts
 * a LocationClient; on each fix, its listener moves the my-location dot, recentres the map and
 * calls getDistribution with that fix. getDistribution clears the map and adds one marker per
 * entry in lnglatList, packing the entry's fields into the marker title as a comma-joined string
 * that the marker click listener splits apart to fill a popup. The fragment's lifecycle calls are
 * forwarded to the map view, and the location client is stopped in onDestroy.
 */
package com.android.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.android.app.BaseFragment
import com.android.app.Preference
import com.android.app.glide
import com.android.app.toast
import com.android.bean.Distribution
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.utils.RxJavaHelper
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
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
import com.sd2w.beilin.app.R
import de.hdodenhof.circleimageview.CircleImageView

class DistributeFragment : BaseFragment() {
    lateinit var baiduMap: BaiduMap
    lateinit var locationClient: LocationClient
    /**
     * Used as the my-location icon in the configuration built in onActivityCreated.
     */
    var pointer = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_dot)
    /**
     * Shared icon for every person marker added in getDistribution.
     */
    var bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_blue_hat)
    /**
     * Only the first fix sets a zoom level; later fixes only set the map target, so the map
     * recentres on each fix.
     */
    var isFirstFix = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_distribute, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Accuracy circle fill and stroke colours (ARGB)
        val config = MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true,
                pointer, 0x22318DF0, 0x79318DF0)
        // Relies on view being non-null, which holds in onActivityCreated because the root view
        // already exists.
        baiduMap = (view!!.findViewById(R.id.id_distribute_map) as TextureMapView).map
        baiduMap.setMyLocationConfiguration(config)
        baiduMap.isMyLocationEnabled = true
        val settings = baiduMap.uiSettings
        settings.isCompassEnabled = false

        (view!!.findViewById(R.id.id_distribute_map) as TextureMapView).showZoomControls(false)
        (view!!.findViewById(R.id.id_distribute_map) as TextureMapView).showScaleControl(false)
        // Must run after baiduMap is assigned, since the location listener writes to baiduMap on
        // every fix.
        requestCurrentLocation()
        baiduMap.setOnMarkerClickListener(object : BaiduMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                val location = LatLng(marker.position.latitude, marker.position.longitude)
                // Moves the map centre to the tapped marker before the popup is shown there.
                baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(location).build()))

                val view = LayoutInflater.from(activity).inflate(R.layout.popupdistribute, null)
                val image = view.findViewById(R.id.id_pop_image) as CircleImageView
                val name = view.findViewById(R.id.id_pop_user) as TextView
                val gender = view.findViewById(R.id.id_pop_gender) as TextView

                val mInfoWindow = InfoWindow(view, location, -80)
                baiduMap.showInfoWindow(mInfoWindow)

                // title format: userName,headImg,distance,userSex,lat,lng
                val phrase = marker.title.split(",")
                // Indices follow the six-field title built in getDistribution; only name (0),
                // image URL (1) and sex (3) are shown.
                name.text = phrase[0]
                glide(image, phrase[1])
                // "0" shows 男 (male) and any other value shows 女 (female); for example, userSex
                // "1" gives 性别：女.
                gender.text = "性别：${if ("0" == phrase[3]) "男" else "女"}"
                // Returning true marks the marker click as handled.
                return true
            }
        })
        baiduMap.setOnMapClickListener(object : BaiduMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng?) {
                // Tapping empty map closes any open marker popup.
                baiduMap.hideInfoWindow()
            }

            override fun onMapPoiClick(poi: MapPoi?): Boolean {
                return true
            }
        })
    }

    /**
     * Each call creates a new LocationClient and replaces the field, which onDestroy later stops.
     */
    fun requestCurrentLocation() {
        val locationOption = LocationClientOption()
        locationClient = LocationClient(activity)
        locationOption.isOpenGps = true
        // bd09ll is Baidu's latitude/longitude system, so fixes can be passed straight to the
        // map's LatLng.
        locationOption.setCoorType("bd09ll")
        // A 30000 ms span means a fix arrives roughly every 30 seconds, and each fix recentres the
        // map and queries the server again.
        locationOption.setScanSpan(30000)
        locationOption.setIsNeedAddress(true)
        locationClient.locOption = locationOption
        locationClient.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation?) {
                // A null fix is ignored, so neither the map nor the markers change.
                if (location != null) {
                    // The fix's radius sets the size of the accuracy circle drawn with the colours
                    // from the configuration.
                    val locationData = MyLocationData.Builder().accuracy(location.radius)
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                            .direction(0f)
                            .latitude(location.latitude)
                            .longitude(location.longitude)
                            .build()
                    baiduMap.setMyLocationData(locationData)
                    val builder = MapStatus.Builder()
                    builder.target(LatLng(location.latitude, location.longitude))
                    //设置缩放中心点；缩放比例；
                    if (isFirstFix) {
                        builder.zoom(14.9f)
                    }
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
                    // Cleared after the first non-null fix, so the 14.9 zoom is applied once.
                    isFirstFix = false
                    getDistribution(location)
                }
            }
        })
        locationClient.start()
    }

    /**
     * Reads userPid from Preference, with "" as the default, and sends it with the fix's latitude
     * and longitude.
     */
    fun getDistribution(bdLocation: BDLocation) {
        val userPid by Preference(activity,"userPid","")
        // The error callback is empty, so a failed request leaves the current markers in place.
        ApiFactory.getApiService(activity).getDistribution(userPid,bdLocation.latitude, bdLocation.longitude)
                .compose(RxJavaHelper.attach())
                .subscribe({ bean ->
                    baiduMap.clear()
                    // The map is already cleared at this point, so an error result leaves no
                    // person markers until a later fix succeeds.
                    if (CONST.RESULT_ER == bean.resultCode) {
                        toast(bean.resultMsg)
                    } else {
                        for (inspector in bean.data.lnglatList) {
                            val point = LatLng(inspector.lat, inspector.lng)
                            // Field order must match the split indices in the marker click
                            // listener.
                            val builder = StringBuilder(inspector.userName).append(",").append(inspector.headImg).append(",").append(inspector.distance).append(",").append(inspector.userSex).append(",").append(inspector.lat).append(",").append(inspector.lng)
                            val option = MarkerOptions().position(point).icon(bitmap).title(builder.toString())
                            baiduMap.addOverlay(option)
                        }
                    }
                },{})
    }

    /**
     * The map view is resumed and paused along with the fragment.
     */
    override fun onResume() {
        super.onResume()
        //在activity执行onResume时必须调用mMapView. onResume ()
        (view!!.findViewById(R.id.id_distribute_map) as TextureMapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        //在activity执行onPause时必须调用mMapView. onPause ()
        (view!!.findViewById(R.id.id_distribute_map) as TextureMapView).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses mRootView rather than view below, because a fragment's view is already destroyed,
        // and view is null, by the time onDestroy runs.
        locationClient.stop()
        (mRootView.findViewById(R.id.id_distribute_map) as TextureMapView).onDestroy()
    }
}
