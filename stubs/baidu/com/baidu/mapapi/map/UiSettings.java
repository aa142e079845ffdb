/*
 * Stand-in for the Baidu map SDK's UiSettings (the SDK is not served). The stand-in map draws no
 * compass; the setting is kept.
 */
package com.baidu.mapapi.map;

public final class UiSettings {
    private boolean compassEnabled = true;

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
