/*
 * Stand-in for the Baidu map SDK's Polyline (the SDK is not served): a line through points.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import java.util.List;

public final class Polyline extends Overlay {
    private final List<LatLng> points;

    Polyline(List<LatLng> points) {
        this.points = points;
    }
}
