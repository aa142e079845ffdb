/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (the SDK is not served): names the image of a
 * marker, a drawable resource or a file.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resourceId;
    final String path;

    BitmapDescriptor(int resourceId, String path) {
        this.resourceId = resourceId;
        this.path = path;
    }
}
