/*
 * Lets the user pick a place on a Baidu map and hands it back to the caller as result extras. With
 * no latitude extra, it shows a spinner, starts a one-second location client and animates the map
 * to the first fix. While changeState is true, each finished map move reverse-geocodes the centre
 * and updates lastInfo and the search box. Submitting a query runs a city POI search whose first
 * hit becomes lastInfo, with changeState cleared so that move is not geocoded. With a latitude
 * extra it only centres on that spot, and 确认 writes lastInfo, the search text and the
 * administrative names into the launching intent, then finishes.
 */
package com.android.map

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import android.widget.ZoomControls
import com.android.app.BaseActivity
import com.android.utils.AppManager
import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BaiduMapOptions
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdate
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.baidu.mapapi.utils.CoordinateConverter
import com.sd2w.beilin.app.R

/**
 * Instance state is shared by the listener inner classes below, which run from callbacks of the
 * map, search and location SDKs.
 */
class BaiduMapActivity_ : BaseActivity() {
    /**
     * First map centre recorded after a geocoded move; the recentre button compares against it.
     */
    var originalLL: LatLng? = null
    /**
     * Centre most recently sent for reverse geocoding.
     */
    var currentLL: LatLng? = null
    internal var mMapView: MapView? = null
    var mSearch: GeoCoder? = null
    var mLocClient: LocationClient? = null
    var myListener: MyLocationListenner = MyLocationListenner()
    internal var city: String? = null
    internal var province: String? = null
    internal var district: String? = null
    var mPoiSearch: PoiSearch? = null
    /**
     * POIs gathered from searches and reverse geocoding; cleared at the start of a flagged move or
     * by a new search.
     */
    var datas: MutableList<PoiInfo>? = null
    /**
     * The place 确认 returns; set by the first fix, a search hit or the passed-in spot, and
     * overwritten by each successful reverse geocode.
     */
    var lastInfo: PoiInfo? = null
    var progressDialog: ProgressDialog? = null
    var mBaiduMap: BaiduMap? = null
    /**
     * Camera update to the first fix, reused by the recentre button.
     */
    var myselfU: MapStatusUpdate? = null
    /**
     * True when the next map move came from a touch or the recentre button, so its end clears
     * datas and reverse-geocodes the centre; a search result sets it false before animating.
     */
    var changeState = true
    /**
     * Only ever assigned 0 in this class.
     */
    var preCheckedPosition = 0
    /**
     * Set together and reset together by refreshAdapter.
     */
    private var isGeoCoderFinished = false
    private var isSearchFinished = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)
        AppManager.getAppManager().addActivity(this)
        // Static reference to the latest created instance, cleared when it is destroyed.
        instance = this
        setTitle()
        init()
    }

    private fun init() {
        mSearch = GeoCoder.newInstance()
        mMapView = findViewById(R.id.mMapView) as MapView
        datas = ArrayList<PoiInfo>()
        // A missing extra reads as 0.0, so an absent latitude and a real latitude of exactly 0.0
        // both take the locate-me branch below.
        val latitude = intent.getDoubleExtra(LATITUDE, 0.0)
        val mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL
        mBaiduMap = mMapView!!.map
        // Start at zoom 15; fixes and search hits later zoom to 17.
        mBaiduMap!!.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f))
        mPoiSearch = PoiSearch.newInstance()
        mMapView!!.isLongClickable = true
        val count = mMapView!!.childCount
        // Hides every direct child of the map view that is an ImageView or ZoomControls.
        for (i in 0..count - 1) {
            val child = mMapView!!.getChildAt(i)
            if (child is ImageView || child is ZoomControls) {
                child.visibility = View.INVISIBLE
            }
        }
        mMapView!!.showScaleControl(false)

        if (latitude == 0.0) {
            mMapView = MapView(this, BaiduMapOptions());
            mBaiduMap!!.setMyLocationConfigeration(MyLocationConfiguration(
                    mCurrentMode, true, null))
            mBaiduMap!!.isMyLocationEnabled = true
            // The touch, recentre, POI-result, map-move and geocoding listeners are registered
            // only in this branch, so with a passed-in spot none of those callbacks are handled.
            showMapWithLocationClient()
            setOnclick()
        } else {
            val longitude = intent.getDoubleExtra(LONGITUDE, 0.0)
            intent.getStringExtra(ADDRESS)
            var spot: LatLng = LatLng(latitude, longitude)
            var builder: MapStatus.Builder = MapStatus.Builder();
            // Only the target is set, so the zoom 15 from above is kept.
            builder.target(spot)
            mBaiduMap!!.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
            // The shown spot is what 确认 returns.
            lastInfo = PoiInfo()
            lastInfo!!.location = spot
            // Hides the recentre button and the centre marker in this fixed-spot mode.
            val view = findViewById(R.id.original) as ImageView?
            view!!.visibility = View.GONE
            (findViewById(R.id.centerIcon) as ImageView).visibility = View.GONE
        }
        val iFilter = IntentFilter()
        iFilter.addAction("permission check error")
        iFilter.addAction("network error")
    }

    private fun setOnclick() {
        // Any touch marks the coming move as user-driven, so its end is geocoded.
        mBaiduMap!!.setOnMapTouchListener { event -> changeState = true }
        val view = findViewById(R.id.original) as ImageView
        view.setOnClickListener(MyOnClickListener())
        mPoiSearch!!.setOnGetPoiSearchResultListener(MyGetPoiSearchResult())
        mBaiduMap!!.setOnMapStatusChangeListener(MyMapStatusChangeListener())
        mSearch!!.setOnGetGeoCodeResultListener(MyGetGeoCoderResultListener())
    }

    // Resets both flags once the POI search and the reverse geocoding have both finished
    private fun refreshAdapter() {
        if (isSearchFinished && isGeoCoderFinished) {
            isSearchFinished = false
            isGeoCoderFinished = false
        }
    }

    private fun showMapWithLocationClient() {
        progressDialog = ProgressDialog(this);
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog!!.setMessage("正在刷新");
        // Cancelling the dialog by back key also finishes the activity, since outside taps are
        // disabled; leaving before the first fix exits the picker.
        progressDialog!!.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                if (progressDialog!!.isShowing()) {
                    progressDialog!!.dismiss();
                }
                finish()

            }
        });
        progressDialog!!.show();
        mLocClient = LocationClient(this);
        mLocClient!!.registerLocationListener(myListener);

        val option: LocationClientOption = LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setIsNeedAddress(true)
        // Fixes arrive every 1000 ms; each one refreshes city, province and district, but only the
        // first moves the map.
        option.setScanSpan(1000);
        mLocClient!!.setLocOption(option);
        // The listener and options must be set before start so the first fix is delivered with an
        // address.
        mLocClient!!.start();
    }

    override fun onDestroy() {
        // Stops updates and releases both searchers; instance is cleared only if it still points
        // here, so a newer activity's reference outlives this one's destruction.
        mLocClient?.stop()
        mSearch?.destroy()
        mPoiSearch?.destroy()
        if (instance === this) instance = null
        super.onDestroy()
    }

    private fun setTitle() {
        if (findViewById<View>(R.id.searchView) != null) {
            // Looks up the framework's search_src_text id to reach the SearchView's inner text
            // field and restyle it.
            val searchId = (findViewById(R.id.searchView) as SearchView).context.resources.getIdentifier("android:id/search_src_text", null, null)
            var textView: TextView = (findViewById(R.id.searchView) as SearchView).findViewById(searchId)
            textView.setTextColor(resources.getColor(R.color.gray_90))
            textView.setTextSize(13f)
            (findViewById(R.id.searchView) as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    // Searches in the city from the latest fix, which is null until a fix arrives;
                    // returning false leaves the submit to SearchView's default handling.
                    mPoiSearch!!.searchInCity(PoiCitySearchOption().city(city).keyword(query))
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    return false
                }
            })

            (findViewById(R.id.id_cancel) as TextView).setOnClickListener { finish() }
            var id_content_right_text = findViewById(R.id.id_content_right_text) as TextView
            id_content_right_text.setText("确认")
            id_content_right_text.setVisibility(View.VISIBLE)
            id_content_right_text.setOnClickListener(object : View.OnClickListener {
                override fun onClick(arg0: View) {
                    // Extras go on the intent this activity was started with, so the caller's own
                    // extras come back as well.
                    var intent = getIntent();
                    // Needs lastInfo set by a fix, a search hit or the passed-in spot; while it is
                    // null the !! throws.
                    intent.putExtra("latitude", lastInfo!!.location.latitude)
                    intent.putExtra("longitude", lastInfo!!.location.longitude)
                    // The address returned is whatever text the search box holds: the chosen
                    // place's address, or the user's edits.
                    intent.putExtra("address", (findViewById(R.id.searchView) as SearchView).query.toString())
                    // These three come only from location fixes, so they stay null in the
                    // passed-in-spot mode.
                    intent.putExtra("city", city)
                    intent.putExtra("province", province)
                    intent.putExtra("district", district)
                    intent.putExtra(NAME, lastInfo!!.name)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            })

        }
    }

    /**
     * Handles city POI search results; only onGetPoiResult acts.
     */
    private inner class MyGetPoiSearchResult : OnGetPoiSearchResultListener {
        override fun onGetPoiResult(poiResult: PoiResult?) {
            if (poiResult != null) {
                // A null result or null POI list shows 未搜索到结果 and leaves lastInfo and the map
                // unchanged.
                if (poiResult.allPoi == null) {
                    Toast.makeText(this@BaiduMapActivity_, "未搜索到结果", Toast.LENGTH_SHORT).show()
                } else {
                    datas!!.clear()
                    preCheckedPosition = 0;
                    // Both flags are set here and reset at once by refreshAdapter.
                    isSearchFinished = true
                    isGeoCoderFinished = true
                    datas!!.addAll(poiResult.allPoi)
                    refreshAdapter()
                    preCheckedPosition = 0
                    // With changeState false, the animation below neither clears datas nor
                    // reverse-geocodes, so the hit's own name and address stay in lastInfo until a
                    // touch sets it true again.
                    changeState = false
                    // The first hit becomes the selection.
                    val info = datas!![0];
                    mBaiduMap!!.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(info.location, 17.0f))
                    lastInfo = info;
                    (findViewById(R.id.searchView) as SearchView).setQuery(info.address, false)
                }
            } else {
                Toast.makeText(this@BaiduMapActivity_, "未搜索到结果", Toast.LENGTH_SHORT).show()
            }
        }

        override fun onGetPoiDetailResult(poiDetailResult: PoiDetailResult) {
        }

        override fun onGetPoiIndoorResult(poiIndoorResult: PoiIndoorResult) {

        }

    }

    /**
     * Handles reverse geocoding of the map centre; forward geocoding results are ignored.
     */
    private inner class MyGetGeoCoderResultListener() : OnGetGeoCoderResultListener {
        override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult) {

        }

        override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
            // Failed lookups change nothing.
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                if (lastInfo == null) return;
                // Replaces address and location with the geocoded centre, so after a drag 确认
                // returns the centre, while lastInfo.name keeps the value from the fix or search.
                lastInfo!!.address = result.address
                lastInfo!!.location = result.location
                // The search box shows the first nearby POI's address, not result.address, and
                // that text is what 确认 returns as address.
                if (!result.poiList.isNullOrEmpty()) (findViewById(R.id.searchView) as SearchView).setQuery(result.getPoiList().get(0).address, false)
                // Appends, relying on datas having been cleared when the move started.
                datas!!.addAll(result.poiList ?: emptyList())
                preCheckedPosition = 0;
                isSearchFinished = true
                isGeoCoderFinished = true
                refreshAdapter()

                (findViewById(R.id.id_cancel) as TextView).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        finish()
                    }

                })
            }
        }

    }

    /**
     * Drives reverse geocoding from map moves while changeState is true.
     */
    private inner class MyMapStatusChangeListener : BaiduMap.OnMapStatusChangeListener {
        override fun onMapStatusChangeStart(p0: MapStatus?, p1: Int) {

        }

        override fun onMapStatusChangeStart(mapStatus: MapStatus) {
            // Only flagged moves drop the old POI list.
            if (changeState) {
                datas!!.clear()
            }
        }

        override fun onMapStatusChange(mapStatus: MapStatus) {}

        override fun onMapStatusChangeFinish(mapStatus: MapStatus) {
            // changeState is not reset here, so every later move, zooms included, is geocoded
            // until a search result clears it.
            if (changeState) {

                // Only the first finished move, the one to the first fix, sets the spot the
                // recentre button returns to.
                val isFirstLoad = originalLL == null
                if (isFirstLoad) {
                    originalLL = mapStatus.target
                }

                currentLL = mapStatus.target
                mSearch!!.reverseGeoCode(ReverseGeoCodeOption().location(currentLL))

            }
        }

    }

    /**
     * Receives fixes from mLocClient.
     */
    inner class MyLocationListenner : BDLocationListener {

        override fun onReceiveLocation(location: BDLocation?) {

            if (location != null) {
                city = location.city
                province = location.province
                district = location.district
                if (progressDialog != null) progressDialog!!.dismiss()
                // Only a fix arriving while lastInfo is still null builds the selection and moves
                // the map; later fixes just update names and dismiss the dialog.
                if (lastInfo == null) {
                    lastInfo = PoiInfo()
                    mBaiduMap!!.clear()
                    lastInfo!!.location = LatLng(location.latitude, location.longitude)
                    lastInfo!!.address = location.addrStr
                    lastInfo!!.name = "[位置]"
                    val view = findViewById(R.id.searchView) as SearchView
                    view.setQuery(lastInfo!!.address, false)
                    // Example: a fix at latitude 34.2600 is shifted to 34.2598 and then converted
                    // from COMMON coordinates; lastInfo keeps the raw fix until that move ends and
                    // reverse geocoding replaces it with the map centre.
                    val ll = LatLng(location.latitude - 0.0002,
                            location.longitude)
                    val converter = CoordinateConverter();
                    converter.coord(ll)
                    converter.from(CoordinateConverter.CoordType.COMMON)
                    val convertLatLng = converter.convert()
                    myselfU = MapStatusUpdateFactory.newLatLngZoom(convertLatLng, 17.0f)
                    mBaiduMap!!.animateMapStatus(myselfU)
                }

            }
        }
    }

    /**
     * Recentre button: animates back to the first fix only when the last geocoded centre differs
     * from originalLL by equals, setting changeState so the return move is geocoded again.
     */
    private inner class MyOnClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (currentLL != originalLL) {
                changeState = true;
                mBaiduMap!!.animateMapStatus(myselfU)
            }
        }
    }

    /**
     * Extra keys read from the launching intent; the result writes the same strings, as literals
     * except for NAME.
     */
    companion object {
        val LATITUDE: String = "latitude"
        val LONGITUDE: String = "longitude"
        val ADDRESS: String = "address"
        val NAME: String = "name"

        var instance: BaiduMapActivity_? = null;
    }
}
