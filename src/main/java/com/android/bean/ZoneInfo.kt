/*
 * Models a response with a result code, a message and a list of news items.
 */
package com.android.bean

data class ZoneInfo(
        var data: Data,
        var resultCode: String,
        var resultMsg: String
) {
	data class Data(
		var newsList: List<HomeInfo.NewsInfo>
	)
}
