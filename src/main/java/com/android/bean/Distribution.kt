/*
 * Models a response: result code and message, plus data listing inspectors with coordinates and
 * profile fields.
 */
package com.android.bean

data class Distribution(var data: Data,
                        var resultCode: String,
                        var resultMsg: String) {
    data class Data(var lnglatList: List<Inspector>)

    /**
     * Coordinates are numeric Doubles, while distance stays a String.
     */
    data class Inspector(var distance: String,
                         var headImg: String,
                         var lat: Double,
                         var lng: Double,
                         var userName: String,
                         var userPid: String,
                         var userSex: String)
}
