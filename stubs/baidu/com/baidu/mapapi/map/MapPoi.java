/*
 * Stand-in for the Baidu map SDK's MapPoi (the SDK is not served). The stand-in map shows no POI
 * labels, so OnMapClickListener.onMapPoiClick is never called.
 */
package com.baidu.mapapi.map;

public final class MapPoi {
}
