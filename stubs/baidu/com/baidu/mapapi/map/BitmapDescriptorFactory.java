/*
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory (the SDK is not served).
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromPath(String path) {
        return new BitmapDescriptor(0, path);
    }
}
