/*
 * Wraps result code and message around a guide list of HomeInfo.NewsInfo items.
 */
package com.android.bean

data class GuideInfo(var data: Data,
                     var resultCode: String,
                     var resultMsg: String) {
    data class Data(var guideList: List<HomeInfo.NewsInfo>)
}
