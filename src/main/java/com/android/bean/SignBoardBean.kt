/*
 * Holds a result code and message with a nested Data object whose plaqueList carries Plaque
 * records.
 */
package com.android.bean

data class SignBoardBean(
    var data: Data,
    var resultCode: String,
    var resultMsg: String) {
    data class Data(var plaqueList: List<Plaque>)

    /**
     * Every Plaque field is a non-null String, so none can hold null.
     */
    data class Plaque(
        var auditDate: String,
        var address: String,
        var auditState: String,
        var errorMsg: String,
        var headImg: String,
        var plaqueName: String,
        var plaqueNum: String,
        var plaquePid: String,
        var userName: String,
        var userPid: String)
}
