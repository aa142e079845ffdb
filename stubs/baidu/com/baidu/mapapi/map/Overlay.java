/*
 * Stand-in for the Baidu map SDK's Overlay (the SDK is not served): something added to a BaiduMap
 * with addOverlay, until remove() or BaiduMap.clear().
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) map.remove(this);
    }
}
