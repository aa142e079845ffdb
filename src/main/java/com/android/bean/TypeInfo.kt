/*
 * Holds a response whose Data lists type and name string pairs, beside a result code and message.
 */
package com.android.bean

data class TypeInfo(
    var `data`: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var typeList: List<TypeList>
    )

    data class TypeList(
        var type: String,
        var name: String
    )
}
