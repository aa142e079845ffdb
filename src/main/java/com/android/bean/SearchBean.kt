/*
 * Plain data holders for a search response: a result code and message wrapping a list of map
 * entries with coordinates.
 */
package com.android.bean

data class SearchBean(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var mapInfoList: List<MapInfo>,
    )

    /**
     * Distance is kept as a String, while lat and lng are Doubles.
     */
    data class MapInfo(
        var localName: String,
        var address: String,
        var distance: String,
        var lat: Double,
        var lng: Double,
        var aTagImg: String,
        var remarks: String,
        var typeName: String,
        var type: Int
    )
}
