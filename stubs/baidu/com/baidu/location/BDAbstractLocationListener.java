/*
 * Stand-in for the Baidu location SDK's BDAbstractLocationListener (the SDK is not served). It is a
 * BDLocationListener here, so LocationClient keeps one list of listeners.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
    public BDAbstractLocationListener() {
    }

    @Override
    public abstract void onReceiveLocation(BDLocation location);
}
