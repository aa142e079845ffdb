/*
 * Logs each new position from the platform location service, with latitude and longitude, under
 * the ReTrialFragment tag; null updates are skipped.
 */
package com.android.ui.fragment

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.util.Log

internal class ReTrialLocationListener : LocationListener {
    override fun onLocationChanged(location: Location?) {
        if (location != null) {
            Log.e("ReTrialFragment", "Location changed : Lat: "
                    + location.latitude + " Lng: " + location.longitude)
        }
    }

    /**
     * Provider and status changes are accepted and ignored.
     */
    override fun onProviderDisabled(provider: String) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
    }

}
