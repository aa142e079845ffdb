/*
 * Holds app-wide constants: the server base URL, the two response result codes, the share link
 * prefix, and three mutable refresh flags.
 */
package com.android.task

object CONST {
    val ENDPOINT = "http://203.0.113.10:8088/service/"//服务器
    val RESULT_OK = "000000"
    val RESULT_ER = "000001"
    val SHARE_URL = "http://share.example/newsInfo/toSharInfo.do?pid="//分享的地址
    var REFRESH_SIGN_BOARD = false//我的报牌页面刷新
    var REFRESH_FIRST_TRIAL = false//一级审核刷新
    var REFRESH_RE_RTRIAL = false//二级审核刷新
}
