/*
 * Holds a response made of a result code, a result message and a Data wrapper whose list carries
 * one PlaqueList record per entry.
 */
package com.android.bean

data class TrialInfo(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var plaqueList: List<PlaqueList>
    )

    /**
     * Every property is a non-null String, plaqueNum and auditDate included, so callers must
     * convert values themselves.
     */
    data class PlaqueList(
        var userPid: String,
        var plaquePid: String,
        var headImg: String,
        var userName: String,
        var plaqueName: String,
        var plaqueNum: String,
        var address: String,
        var auditState: String,
        var auditDate: String,
        var lnglat: String

    )
}
