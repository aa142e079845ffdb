/*
 * Holds a result code and message plus one plaquePid and content string.
 */
package com.android.bean

data class SimpleBean(
    var resultCode: String,
    var resultMsg: String,
    var plaquePid:String,
    var content: String
)
