/*
 * Stand-in for the Baidu location SDK's BDLocation (the SDK is not served): a platform fix as
 * LocationClient hands it on, with the address fields from the platform Geocoder when the option
 * asks for an address (null when the Geocoder has none).
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private String province;
    private String city;
    private String district;
    private String street;
    private String addrStr;

    BDLocation(Location fix) {
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        radius = fix.getAccuracy();
    }

    void setAddress(Address address) {
        province = address.getAdminArea();
        city = address.getLocality();
        district = address.getSubLocality();
        street = address.getThoroughfare();
        addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAddrStr() {
        return addrStr;
    }

    @Override
    public String toString() {
        return "BDLocation[" + latitude + "," + longitude + " ±" + radius + "m " + addrStr + "]";
    }
}
