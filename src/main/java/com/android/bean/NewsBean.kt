package com.android.bean

/**
 * Response wrapper whose payload reuses HomeInfo.NewsInfo.
 */
data class NewsBean(
    var `data`: Data,
    var resultCode: String,
    var resultMsg: String
) {

    data class Data(
        var newsInfo: HomeInfo.NewsInfo
    )
}
