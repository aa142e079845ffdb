/*
 * Lets the user pick a place and returns its address to the caller. A Baidu location client
 * reports fixes. The first fix seeds lastInfo and starts a reverse geocode, whose nearby POIs fill
 * the list. Submitting a keyword runs a city POI search that replaces the list, and tapping a row
 * selects that place. The handlers share the datas list behind the adapter, lastInfo,
 * preCheckedPosition and two completion flags. The search box always shows the current choice's
 * address, and its text is what the confirm button returns.
 */
package com.android.map

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import com.android.app.BaseActivity
import com.android.utils.AppManager
import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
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
import com.sd2w.beilin.app.R
import kotlinx.android.synthetic.main.fragment_boom_map.*

/**
 * 选择位置，确认后通过 ADDRESS 返回地址
 */
class BaiduMapActivity : BaseActivity() {
    //定位到的省市区
    internal var city: String? = null;
    // Overwritten on every non-null fix; city is the scope of the keyword search, so it stays null
    // until the first fix arrives.
    internal var province: String? = null;
    internal var district: String? = null;
    //适配器
    var adatper: BaiduMapAdatper? = null;
    var mSearch: GeoCoder? = null;//把指定坐标点转换成地理位置
    var mLocClient: LocationClient? = null;//定位
    var myListener = MyLocationListenner();
    var mPoiSearch: PoiSearch? = null;//POI搜索功能

    // Same list instance handed to the adapter in init; handlers mutate it in place and then
    // notify, so reassigning it would leave the adapter on a stale list.
    var datas: MutableList<PoiInfo>? = null;
    //上次定位到的位置，包括地址信息、坐标、POI信息等
    var lastInfo: PoiInfo? = null;
    // Shown from init until the first non-null fix dismisses it; cancelling it closes the screen.
    var progressDialog: ProgressDialog? = null;
    var changeState = true//切换坐标图标标识
    // Adapter position whose check icon is visible; turned into a child index by subtracting the
    // first visible position.
    var preCheckedPosition = 0//上次选中的item
    // Both flags are set by each result handler and both must be true before refreshAdapter shows
    // the list, which then resets them.
    var isSearchFinished = false;//POI搜索是否完成
    var isGeoCoderFinished = false;//逆地理编码是否完成
    var searchflag = false//标识是否搜索or加载
    // page is the zero-based page to ask for next. Example: submitting "cafe" requests page 0 and
    // a result bumps page to 1; submitting "cafe" again requests page 1; submitting "bank" resets
    // page to 0.
    var keyWord = ""
    var page = 0

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy only while it still points to that activity, so
         * a finishing older screen cannot clear a newer one.
         */
        var instance: BaiduMapActivity? = null;
        val LATITUDE = "latitude"
        val LONGITUDE = "longitude"
        /**
         * Only ADDRESS is written to the result intent here.
         */
        val ADDRESS = "address"
        val NAME = "name"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_boom_map);
        AppManager.getAppManager().addActivity(this);
        instance = this;
        id_cancel.setOnClickListener {
            finish();
        }
        init();
        // Finds the SearchView's inner text field by its platform resource name so its color and
        // size can be styled.
        val id = searchView.context.resources.getIdentifier("android:id/search_src_text", null, null);
        val textView = searchView.findViewById<TextView>(id);
        textView.setTextColor(resources.getColor(R.color.gray_90));//设置搜索文本颜色
        textView.setTextSize(13f) //设置搜索文本大小

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                searchflag = true
                if (query != keyWord) page = 0
                keyWord = query
                // Searches within the city from the latest fix. A new keyword starts at the first
                // page; page goes up after every non-null result, so submitting the same keyword
                // again asks for the next page.
                mPoiSearch!!.searchInCity(PoiCitySearchOption().city(city)
                        .keyword(keyWord).pageNum(page));
                // Returning false leaves SearchView's default submit handling in place.
                return false;
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })
        id_content_right_text.setText("确认")//设置确认文字和事件
        id_content_right_text.setOnClickListener {
            // Returns whatever the search box holds: the chosen place's address, or the user's edits.
            intent.putExtra(ADDRESS, searchView.query.toString())
            // Reuses the launching intent as the result data, so the caller gets back its own
            // extras plus ADDRESS.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun init() {
        mSearch = GeoCoder.newInstance();
        datas = ArrayList();
        adatper = BaiduMapAdatper(this, datas, R.layout.adapter_baidumap_item);
        listView.setAdapter(adatper);
        progressDialog = ProgressDialog(this);
        progressDialog!!.setCanceledOnTouchOutside(false);
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog!!.setMessage("正在刷新");
        // Cancelling the progress dialog (for example with Back) closes the screen rather than
        // leaving it without a location.
        progressDialog!!.setOnCancelListener(DialogInterface.OnCancelListener {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss();
            }
            finish();
        });
        progressDialog!!.show();

        mLocClient = LocationClient(this);//定位SDK的核心类
        mLocClient!!.registerLocationListener(myListener)//注册定位监听接口
        var option = LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);// 地址信息
        // With a 1000 ms scan span the listener fires repeatedly; only the first fix does more
        // than update the province, city and district fields.
        option.setScanSpan(1000);// 设置定位间隔(毫秒)
        mLocClient!!.setLocOption(option);//设置定位参数
        mLocClient!!.start();//开始定位
        listView.setOnItemClickListener(MyItemClickListener());//点击选中列表中的点
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch!!.setOnGetPoiSearchResultListener(MyGetPoiSearchResult());//创建POI检索监听
        mSearch!!.setOnGetGeoCodeResultListener(MyGetGeoCoderResultListener());
    }

    /**
     * 调整图标和文字信息
     */
    private fun refreshAdapter() {
        // Until both flags are true, the list stays hidden and refreshText stays visible.
        if (isSearchFinished && isGeoCoderFinished) {
            adatper!!.notifyDataSetChanged();
            refreshText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            isSearchFinished = false;
            isGeoCoderFinished = false;
        }
    }

    /**
     * 定位监听，收到新位置时记录省市区，并对首次定位的坐标做逆地理编码
     */
    inner class MyLocationListenner : BDLocationListener {
        override fun onReceiveLocation(location: BDLocation?) {
            if (location != null) {
                city = location.city
                province = location.province;
                district = location.district;
                if (progressDialog != null) {
                    progressDialog!!.dismiss();
                }
                // lastInfo is only null before the first fix; once a result or a click sets it,
                // later fixes no longer reverse geocode.
                if (lastInfo == null) {
                    lastInfo = PoiInfo();
                    lastInfo!!.location = LatLng(location.latitude, location.longitude);
                    lastInfo!!.address = location.addrStr;
                    lastInfo!!.name = "[位置]";
                    searchView.setQuery(lastInfo!!.address, false);
                    // Ask for the fix's address and nearby POIs; the answer arrives in
                    // MyGetGeoCoderResultListener.
                    mSearch!!.reverseGeoCode(ReverseGeoCodeOption().location(LatLng(location.latitude, location.longitude)));
                }
            }
        }
    }

    /**
     * poi检索结果监听
     */
    private inner class MyGetPoiSearchResult : OnGetPoiSearchResultListener {
        override fun onGetPoiResult(poiResult: PoiResult?) {
            // On a null result or a null POI list, page and the current list are left unchanged.
            if (poiResult == null || poiResult.allPoi == null) {
                Toast.makeText(this@BaiduMapActivity, "未搜索到结果", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Each accepted result advances to the next page and replaces the list with that
                // page alone.
                page += 1
                datas!!.clear()
                //防止点搜索之前，先前选择的图标
                preCheckedPosition = 0;
                isSearchFinished = true;
                adatper!!.setSelection(0)
                isGeoCoderFinished = true;
                datas!!.addAll(poiResult.allPoi);
                refreshAdapter();
                //刷新view
                adatper!!.setSelection(0)
                // preCheckedPosition was reset to 0 above, so this looks up the row for position
                // 0, if it is on screen.
                var view = listView.getChildAt(preCheckedPosition - listView.getFirstVisiblePosition());
                if (view != null) {
                    var check = view.findViewById<ImageView>(R.id.adapter_baidumap_location_checked);
                    check.setVisibility(View.GONE);
                }
                preCheckedPosition = 0;
                //图标状态改变
                changeState = false;
                // The first result becomes the chosen place and its address goes into the search
                // box.
                var info = datas!!.get(0)
                lastInfo = info;
                searchView.setQuery(info.address, false);
            }


        }

        override fun onGetPoiDetailResult(poiDetailResult: PoiDetailResult) {

        }

        override fun onGetPoiIndoorResult(poiIndoorResult: PoiIndoorResult) {

        }
    }

    private inner class MyGetGeoCoderResultListener : OnGetGeoCoderResultListener {

        override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult) {

        }

        override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {

            // Any error status leaves the list hidden and refreshText showing.
            if (result != null && SearchResult.ERRORNO.NO_ERROR == result.error) {
                // lastInfo was created by the first fix before the reverse geocode was requested,
                // so it is non-null here; its address and location are replaced by the geocoder's.
                lastInfo!!.address = result.address
                lastInfo!!.location = result.location
                // Overwrites the address set from the first fix with the first nearby POI's
                // address, when there is one.
                if (!result.poiList.isNullOrEmpty()) searchView.setQuery(result.poiList.get(0).address, false);

                // Appends the nearby POIs, or nothing when there are none.
                datas!!.addAll(result.poiList ?: emptyList());
                preCheckedPosition = 0;
                isSearchFinished = true;
                adatper!!.setSelection(0)
                isGeoCoderFinished = true;
                refreshAdapter();
            }
        }
    }

    private inner class MyItemClickListener : AdapterView.OnItemClickListener {

        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            // Tapping the row that is already selected does nothing.
            if (preCheckedPosition != position) {
                adatper!!.setSelection(position);
                // Returns null when the previous row has scrolled off screen; then only the
                // adapter's selection marks the change.
                var preView = listView.getChildAt(preCheckedPosition - listView.getFirstVisiblePosition());
                if (preView != null) {
                    var check = preView.findViewById<ImageView>(R.id.adapter_baidumap_location_checked);
                    check.setVisibility(View.GONE);
                }
                preCheckedPosition = position;
                changeState = false;
                // The tapped place becomes lastInfo, and its address replaces the search box text
                // that confirm returns.
                var info = datas!!.get(position)
                lastInfo = info
                var check = view.findViewById<ImageView>(R.id.adapter_baidumap_location_checked);
                check.setVisibility(View.VISIBLE);
                searchView.setQuery(info.address, false);
            }

        }

    }

    // Stops location updates and releases both search objects, so no callback touches this
    // screen's views after it is gone.
    override fun onDestroy() {
        if (mLocClient != null) {
            mLocClient?.stop();
        }
        if (mSearch != null) {
            mSearch?.destroy()
        }
        mPoiSearch?.destroy()
        if (instance === this) instance = null
        super.onDestroy();
    }
}
