/*
 * Stand-in for the Baidu map SDK's SDKInitializer (the SDK is not served). It keeps the one
 * platform android.location.Geocoder that the location client and the searches ask, made from the
 * application context given to initialize().
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class SDKInitializer {
    private static Geocoder geocoder;

    public static void initialize(Context context) {
        geocoder = new Geocoder(context.getApplicationContext());
    }

    /** Coordinates pass through unchanged in the stand-in, so the type changes nothing. */
    public static void setCoordType(CoordType coordType) {
    }

    /**
     * Not in the SDK: the platform Geocoder behind LocationClient's address fields, GeoCoder and
     * PoiSearch. Under Robolectric a host gives it answers with
     * {@code shadowOf(SDKInitializer.getGeocoder()).setFromLocation(addresses)}.
     */
    public static Geocoder getGeocoder() {
        return geocoder;
    }
}
