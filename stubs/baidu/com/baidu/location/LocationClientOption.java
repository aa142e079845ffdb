/*
 * Stand-in for the Baidu location SDK's LocationClientOption (the SDK is not served). openGps adds
 * the platform GPS provider to the network one; scanSpan is the platform's minimum time between
 * updates (ms); isNeedAddress fills the address fields from the platform Geocoder. The coordinate
 * type is kept but changes nothing: coordinates pass through unchanged.
 */
package com.baidu.location;

public class LocationClientOption {
    private boolean openGps;
    private String coorType;
    private boolean isNeedAddress;
    private int scanSpan;

    public boolean isOpenGps() {
        return openGps;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    boolean isNeedAddress() {
        return isNeedAddress;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
