/*
 * Models a response: a result code and message wrapping a Data holder, whose list holds
 * BrokeNewsList entries.
 */
package com.android.bean

data class BoomInfo(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var brokeNewsList: List<BrokeNewsList>
    )

    /**
     * Every field is declared as a non-null String, even the counts and dates, so callers must
     * parse them before doing arithmetic or comparisons.
     */
    data class BrokeNewsList(
        var brokePid: String,
        var broketype: String,
        var userName: String,
        var content: String,
        var img: String,
        var imgCount: String,
        var address: String,
        var state: String,
        var createDate: String,
        var resultContent: String,
        var resultImg: String,
        var resultImgCount: String,
        var resultCreateDate: String
    )
}
