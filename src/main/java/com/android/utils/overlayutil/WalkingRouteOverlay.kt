package com.android.utils.overlayutil

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.map.PolylineOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.mapapi.search.route.WalkingRouteLine

/**
 * Draws one walking route on a map: a line through the way points of all its steps, with a marker
 * at the start and one at the end. Subclasses pick the two marker icons.
 */
open class WalkingRouteOverlay(private val baiduMap: BaiduMap) {
    private var routeLine: WalkingRouteLine? = null
    private val overlays = ArrayList<Overlay>()

    fun setData(line: WalkingRouteLine) {
        routeLine = line
    }

    open fun getStartMarker(): BitmapDescriptor? = null

    open fun getTerminalMarker(): BitmapDescriptor? = null

    private fun points(): List<LatLng> = routeLine?.allStep?.flatMap { it.wayPoints } ?: emptyList()

    /**
     * Replaces what this overlay drew before. A route without points draws nothing.
     */
    fun addToMap() {
        removeFromMap()
        val points = points()
        if (points.isEmpty()) return
        if (points.size > 1) {
            overlays.add(baiduMap.addOverlay(PolylineOptions().points(points)))
        }
        overlays.add(baiduMap.addOverlay(MarkerOptions().position(points.first()).icon(getStartMarker())))
        overlays.add(baiduMap.addOverlay(MarkerOptions().position(points.last()).icon(getTerminalMarker())))
    }

    fun removeFromMap() {
        for (overlay in overlays) {
            overlay.remove()
        }
        overlays.clear()
    }

    /**
     * Moves and zooms the map so the whole route fits in it.
     */
    fun zoomToSpan() {
        val points = points()
        if (points.isEmpty()) return
        val builder = LatLngBounds.Builder()
        for (point in points) {
            builder.include(point)
        }
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()))
    }
}
