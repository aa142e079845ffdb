/*
 * Stand-in for the Baidu search SDK's PoiSearch (the SDK is not served). searchInCity asks the
 * platform Geocoder kept by SDKInitializer for "<city> <keyword>" by name and answers the requested
 * page (10 places a page, counted from 0); an empty page, or no geocoding service, answers
 * RESULT_NOT_FOUND with no places. Answers come on the main looper.
 */
package com.baidu.mapapi.search.poi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    /**
     * Fixed in this stub, whereas the SDK's PoiCitySearchOption sets the page size through
     * pageCapacity, which defaults to 10.
     */
    private static final int PAGE_CAPACITY = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        String name = option.city == null ? option.keyword : option.city + " " + option.keyword;
        int page = option.pageNum;
        int max = (page + 1) * PAGE_CAPACITY;
        Geocoder geocoder = SDKInitializer.getGeocoder();
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(name, max, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    answer(found, page);
                }

                @Override
                public void onError(String message) {
                    answer(null, page);
                }
            });
        } else {
            List<Address> found;
            try {
                found = geocoder.getFromLocationName(name, max);
            } catch (IOException e) {
                found = null;
            }
            answer(found, page);
        }
        return true;
    }

    private void answer(List<Address> found, int page) {
        List<PoiInfo> places = null;
        if (found != null && found.size() > page * PAGE_CAPACITY) {
            places = new ArrayList<>();
            for (Address address : found.subList(page * PAGE_CAPACITY, Math.min(found.size(), (page + 1) * PAGE_CAPACITY))) {
                PoiInfo place = new PoiInfo();
                place.name = address.getFeatureName();
                place.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                place.location = address.hasLatitude() && address.hasLongitude()
                        ? new LatLng(address.getLatitude(), address.getLongitude()) : null;
                places.add(place);
            }
        }
        PoiResult result = new PoiResult(places);
        handler.post(() -> {
            if (listener != null) listener.onGetPoiResult(result);
        });
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
