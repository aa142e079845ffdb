/*
 * Stand-in for the Baidu map SDK's BaiduMap (the SDK is not served). It draws no tiles: it keeps
 * the map's status (target, zoom), overlays, info window, my-location settings and listeners, and
 * runs them as the SDK does:
 * - setMapStatus / animateMapStatus change the status at once and call the status listener's
 *   start (both forms), change and finish;
 * - a finger dragged on the MapView pans the map (start, change per move, finish), and a tap on it
 *   calls OnMapClickListener.onMapClick with the point under the finger; every touch goes to the
 *   OnMapTouchListener first;
 * - an info window's view is added to the MapView above its point, so its buttons can be clicked.
 * Pixels and degrees are related by the Web Mercator scale at the status' zoom (256-pixel world at
 * zoom 0). Marker taps: the stand-in draws no markers to hit, so getMarkers() and
 * performMarkerClick(Marker), which are not in the SDK, let a host tap one.
 */
package com.baidu.mapapi.map;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private static final int REASON_GESTURE = 1;
    private static final int REASON_DEVELOPER_ANIMATION = 3;
    private static final double DEGREES_PER_PIXEL_AT_ZOOM_0 = 360.0 / 256;

    private final MapView view;
    private MapStatus status;
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private InfoWindow infoWindow;
    private MyLocationConfiguration locationConfiguration;
    private MyLocationData locationData;
    private boolean myLocationEnabled;
    private OnMapTouchListener touchListener;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private float lastX;
    private float lastY;
    private boolean dragging;

    BaiduMap(MapView view, MapStatus status) {
        this.view = view;
        this.status = status != null && status.target != null
                ? new MapStatus(status.target, status.zoom < 0 ? 12 : status.zoom) : new MapStatus(new LatLng(0, 0), 12);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) return;
        LatLng target = update.target != null ? update.target : status.target;
        float zoom = update.zoom >= 0 ? update.zoom : status.zoom;
        if (update.bounds != null) {
            LatLng ne = update.bounds.northeast;
            LatLng sw = update.bounds.southwest;
            target = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
            double cos = Math.cos(Math.toRadians(target.latitude));
            double degreesPerPixel = Math.max((ne.longitude - sw.longitude) / Math.max(1, view.getWidth()),
                    (ne.latitude - sw.latitude) / cos / Math.max(1, view.getHeight()));
            zoom = (float) Math.min(21, Math.log(DEGREES_PER_PIXEL_AT_ZOOM_0 / degreesPerPixel) / Math.log(2));
        }
        startChange(REASON_DEVELOPER_ANIMATION);
        status = new MapStatus(target, zoom);
        finishChange();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    /** Not in the SDK: the markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) markers.add((Marker) overlay);
        }
        return markers;
    }

    /** Not in the SDK: taps a marker, as a finger on its icon would; returns the listener's answer. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        View content = window.view;
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        double degreesPerPixel = degreesPerPixel();
        double cos = Math.cos(Math.toRadians(status.target.latitude));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (view.getWidth() / 2.0 - content.getMeasuredWidth() / 2.0
                + (window.position.longitude - status.target.longitude) / degreesPerPixel);
        params.topMargin = (int) (view.getHeight() / 2.0 - content.getMeasuredHeight() + window.yOffset
                - (window.position.latitude - status.target.latitude) / cos / degreesPerPixel);
        view.addView(content, params);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) view.removeView(infoWindow.view);
        infoWindow = null;
    }

    /** Degrees of longitude per pixel at the current zoom; degrees of latitude are this times cos(latitude). */
    private double degreesPerPixel() {
        return DEGREES_PER_PIXEL_AT_ZOOM_0 / Math.pow(2, status.zoom);
    }

    /** The point dx, dy pixels right of and below the given one. */
    private LatLng offset(LatLng from, double dx, double dy) {
        double degreesPerPixel = degreesPerPixel();
        double cos = Math.cos(Math.toRadians(from.latitude));
        return new LatLng(from.latitude - dy * degreesPerPixel * cos, from.longitude + dx * degreesPerPixel);
    }

    boolean onTouch(MotionEvent event) {
        if (touchListener != null) touchListener.onTouch(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (!dragging) {
                    if (Math.hypot(dx, dy) < ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) break;
                    dragging = true;
                    startChange(REASON_GESTURE);
                }
                status = new MapStatus(offset(status.target, -dx, -dy), status.zoom);
                lastX = event.getX();
                lastY = event.getY();
                if (statusListener != null) statusListener.onMapStatusChange(status);
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    finishChange();
                } else if (mapClickListener != null) {
                    mapClickListener.onMapClick(offset(status.target,
                            event.getX() - view.getWidth() / 2.0, event.getY() - view.getHeight() / 2.0));
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) finishChange();
                dragging = false;
                break;
        }
        return true;
    }

    private void startChange(int reason) {
        if (statusListener == null) return;
        statusListener.onMapStatusChangeStart(status);
        statusListener.onMapStatusChangeStart(status, reason);
    }

    private void finishChange() {
        if (statusListener == null) return;
        statusListener.onMapStatusChange(status);
        statusListener.onMapStatusChangeFinish(status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }
}
