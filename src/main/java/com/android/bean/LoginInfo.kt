package com.android.bean

/**
 * Answer of login and of the profile update: the stored user fields. userSex is a number.
 */
data class LoginInfo(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var userInfo: UserInfo
    )

    data class UserInfo(
        var userPid: String,
        var userName: String,
        var headImg: String,
        var mobile: String,
        var userSex: Int,
        var userResident: String,
        var dateOfBirth: String,
        var userType: String,
        var userSignature: String
    )
}
