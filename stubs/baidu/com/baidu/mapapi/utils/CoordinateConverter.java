/*
 * Stand-in for the Baidu map SDK's CoordinateConverter (the SDK is not served). The stand-in's
 * location client, map and searches all work in the platform's own coordinates (no bd09 offset is
 * applied anywhere), so converting into the map's coordinates leaves a point as it is.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    private LatLng coord;

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    public CoordinateConverter from(CoordType from) {
        return this;
    }

    public LatLng convert() {
        return coord;
    }

    public enum CoordType {
        COMMON
    }
}
