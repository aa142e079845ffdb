/*
 * Holds a response with a result code, a message and a list of map types, each with image strings,
 * a name, a title and a type.
 */
package com.android.bean

data class MapTypeInfo(
    var `data`: Data,
    var resultCode: String,
    var resultMsg: String
) {

    data class Data(
        var typeList: List<MapType>
    )

    data class MapType(
        var iconImg: String,
        var iconImg1: String,
        var homeIconImg: String,
        var homeIconImg1: String,
        var name: String,
        var title: String,
        var tagImg: String,
        var tagImg1: String,
        var type: String
    )
}
