/*
 * Stand-in for the Baidu search SDK's GeoCoder (the SDK is not served). reverseGeoCode asks the
 * platform Geocoder kept by SDKInitializer for the addresses at the point: the first one's address
 * line is the answer's address, and each address is one place of its poiList. No address, or no
 * geocoding service, answers RESULT_NOT_FOUND. Answers come on the main looper.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private static final int MAX_PLACES = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng point = option.location;
        handler.post(() -> {
            List<Address> found;
            try {
                found = SDKInitializer.getGeocoder().getFromLocation(point.latitude, point.longitude, MAX_PLACES);
            } catch (IOException e) {
                found = null;
            }
            List<PoiInfo> places = new ArrayList<>();
            if (found != null) {
                for (Address address : found) {
                    PoiInfo place = new PoiInfo();
                    place.name = address.getFeatureName();
                    place.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                    place.location = address.hasLatitude() && address.hasLongitude()
                            ? new LatLng(address.getLatitude(), address.getLongitude()) : null;
                    places.add(place);
                }
            }
            ReverseGeoCodeResult result = new ReverseGeoCodeResult(places.isEmpty() ? null : places.get(0).address, point, places);
            result.error = places.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
            if (listener != null) listener.onGetReverseGeoCodeResult(result);
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
