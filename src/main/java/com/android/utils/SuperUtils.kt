package com.android.utils

import java.util.regex.Pattern

object SuperUtils {

    private val PHONE = Pattern.compile("^1(3[0-9]|4[57]|5[0-35-9]|7[0135-8]|8[0-9])\\d{8}$")

    /** 11 digits, starting with 1 and an allowed second digit: 13812345678 matches, 16912345678 does not. */
    fun isPhoneNumber(phone: String): Boolean = PHONE.matcher(phone).matches()
}
