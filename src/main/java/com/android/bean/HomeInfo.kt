/*
 * Holds a response with a result code, a message and a Data payload of carousel, type and news
 * lists.
 */
package com.android.bean

data class HomeInfo(var data: Data, var resultCode: String, var resultMsg: String) {
    /**
     * Its typeList reuses MapTypeInfo.MapType instead of a type nested here.
     */
    data class Data(
        var carouselList: List<Carousel>,
        var typeList: List<MapTypeInfo.MapType>,
        var newsList: List<NewsInfo>
    )

    data class Carousel(var coverImg: String, var newsPid: String, var type: Int)

    data class NewsInfo(
        var coverImg: String,
        var createTime: String,
        var content: String,
        var minTitle: String,
        var newsPid: String,
        var title: String
    )
}
