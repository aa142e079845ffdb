package com.android.utils.navigation

/** A named place in Baidu coordinates (bd09ll). */
data class Location(val latitude: Double, val longitude: Double, val name: String)
