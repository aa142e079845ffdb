package com.android.mjpush

/**
 * Custom push message (JSON). type "0" tells the user toUserPid that the account is used elsewhere;
 * content is the text shown.
 */
data class PushMessageBean(
    var type: String,
    var toUserPid: String,
    var content: String
)
