/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate (the SDK is not served): a change of the map's
 * status, made by MapStatusUpdateFactory. A null target or a negative zoom keeps the current one;
 * bounds, when given, set both so that the box fits the map view.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
