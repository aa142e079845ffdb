/*
 * show() keeps only the map apps whose package is installed and shows a toast when there are none.
 * Otherwise it lists their labels, and the chosen app gets an ACTION_VIEW intent for its route
 * URI. mapApps builds all three URIs on each show. Baidu's URI takes the stored bd09ll coordinates
 * with coord_type=bd09ll, while Amap's and Tencent's take the values that gcj02 converts. Place
 * names are URI-encoded, and the app's own package name is sent as the source or referer.
 */
package com.android.utils.navigation

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Lets the user pick one of the installed map apps (Baidu, Amap, Tencent) and hands it the driving
 * route [from] → [to].
 */
class NativeDialog(private val activity: Activity, private val from: Location, private val to: Location) {

    private class MapApp(val label: String, val packageName: String, val uri: String)

    fun show() {
        /**
         * The list of labels and the list of apps are the same filtered list, so the index of the
         * item the user picks selects the matching app.
         */
        val apps = mapApps().filter { installed(it.packageName) }
        if (apps.isEmpty()) {
            Toast.makeText(activity, "未安装地图应用", Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(activity)
                .setTitle("选择地图")
                .setItems(apps.map { it.label }.toTypedArray()) { _, which ->
                    val app = apps[which]
                    // setPackage pins the intent to the chosen app, so no other handler of the
                    // same URI scheme receives it.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(app.uri)).setPackage(app.packageName))
                }
                .show()
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the false case.
     */
    private fun installed(packageName: String): Boolean = try {
        activity.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private fun mapApps(): List<MapApp> {
        val src = activity.packageName
        // Destructuring follows gcj02's return order, which is (latitude, longitude).
        val (fromLat, fromLng) = gcj02(from)
        val (toLat, toLng) = gcj02(to)
        return listOf(
                MapApp("百度地图", "com.baidu.BaiduMap",
                        "baidumap://map/direction?origin=latlng:${from.latitude},${from.longitude}|name:${Uri.encode(from.name)}" +
                                "&destination=latlng:${to.latitude},${to.longitude}|name:${Uri.encode(to.name)}" +
                                "&coord_type=bd09ll&mode=driving&src=$src"),
                MapApp("高德地图", "com.autonavi.minimap",
                        "amapuri://route/plan/?sourceApplication=$src&slat=$fromLat&slon=$fromLng&sname=${Uri.encode(from.name)}" +
                                "&dlat=$toLat&dlon=$toLng&dname=${Uri.encode(to.name)}&dev=0&t=0"),
                MapApp("腾讯地图", "com.tencent.map",
                        "qqmap://map/routeplan?type=drive&from=${Uri.encode(from.name)}&fromcoord=$fromLat,$fromLng" +
                                "&to=${Uri.encode(to.name)}&tocoord=$toLat,$toLng&referer=$src"))
    }

    /** Baidu bd09ll to the gcj02 coordinates of the other two apps: (latitude, longitude). */
    private fun gcj02(location: Location): Pair<Double, Double> {
        // The shifted point is turned into a radius z and an angle theta, each nudged by a small
        // sine or cosine term. It is then turned back: z·sin gives latitude and z·cos gives
        // longitude.
        val x = location.longitude - 0.0065
        val y = location.latitude - 0.006
        val z = sqrt(x * x + y * y) - 0.00002 * sin(y * X_PI)
        val theta = atan2(y, x) - 0.000003 * cos(x * X_PI)
        return Pair(z * sin(theta), z * cos(theta))
    }

    companion object {
        private const val X_PI = Math.PI * 3000.0 / 180.0
    }
}
