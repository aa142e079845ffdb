/*
 * Models a response made of a result code, a result message and data wrapping a list of message
 * records.
 */
package com.android.bean

data class SysMsgInfo(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var messageList: List<MessageList>
    )

    /**
     * Every field of a record, the send date included, is a plain string.
     */
    data class MessageList(
        var content: String,
        var pid: String,
        var plaquePid: String,
        var sendDate: String,
        var toUserPid: String,
        var type: String
    )
}
