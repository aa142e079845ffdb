/*
 * Stand-in for the Baidu map SDK's BaiduMapOptions (the SDK is not served): the status a new
 * MapView starts with.
 */
package com.baidu.mapapi.map;

public final class BaiduMapOptions {
    MapStatus mapStatus;

    public BaiduMapOptions mapStatus(MapStatus status) {
        mapStatus = status;
        return this;
    }
}
