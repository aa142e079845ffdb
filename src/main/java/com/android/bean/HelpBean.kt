/*
 * Holds result code, message and a list of help entries.
 */
package com.android.bean

data class HelpBean(var data: Data,
                    var resultCode: String,
                    var resultMsg: String) {
    data class Data(var helpList: List<HelpList>)

    /**
     * Each entry keeps its date as a String.
     */
    data class HelpList(var createDate: String,
                        var helpPid: String,
                        var content: String,
                        var title: String)
}
