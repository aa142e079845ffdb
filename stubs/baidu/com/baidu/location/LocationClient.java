/*
 * Stand-in for the Baidu location SDK's LocationClient (the SDK is not served). start() hands on to
 * the platform LocationManager: it asks the GPS (when the option opens it) and network providers for
 * updates on the main looper, and reports at once the newest fix they already know. Each fix goes to
 * the registered listeners as a BDLocation, its address fields filled from the platform Geocoder
 * kept by SDKInitializer. Under Robolectric a host sets the fix with ShadowLocationManager
 * (setLastKnownLocation before start, or simulateLocation after).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.SDKInitializer;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationListener platformListener = this::report;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) return;
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = option.isOpenGps()
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
        Location newest = null;
        for (String provider : providers) {
            if (!manager.getAllProviders().contains(provider)) continue;
            manager.requestLocationUpdates(provider, option.getScanSpan(), 0f, platformListener, Looper.getMainLooper());
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (newest == null || known.getTime() > newest.getTime())) newest = known;
        }
        if (newest != null) {
            Location fix = newest;
            handler.post(() -> report(fix));
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(platformListener);
    }

    private void report(Location fix) {
        BDLocation location = new BDLocation(fix);
        if (option.isNeedAddress()) {
            try {
                List<Address> found = SDKInitializer.getGeocoder().getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) location.setAddress(found.get(0));
            } catch (IOException e) {
                // no address service: the address fields stay null
            }
        }
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }
}
