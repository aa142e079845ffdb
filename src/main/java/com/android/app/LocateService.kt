/*
 * Sets up the location client in onCreate and stops it in onDestroy; in between, each received fix
 * goes through upload, which checks the stored login before sending the coordinates.
 */
package com.android.app

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption

/**
 * Inspectors' position: every fix of the location client is uploaded for the logged-in user. Stops
 * itself once no inspector is logged in (logout wipes the preferences but never stops the service).
 */
class LocateService : Service() {

    /**
     * Assigned in onCreate, so onDestroy depends on onCreate having run.
     */
    private lateinit var locationClient: LocationClient

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        locationClient = LocationClient(this)
        locationClient.locOption = LocationClientOption().apply {
            isOpenGps = true
            setCoorType("bd09ll")
            // Asks for a fix every 30000 ms, with GPS on and coordinates in bd09ll.
            setScanSpan(30000)
        }
        locationClient.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation?) {
                if (location != null) upload(location)
            }
        })
        locationClient.start()
    }

    private fun upload(location: BDLocation) {
        // Both preferences are read again on each fix, so a logout is noticed at the next fix.
        val userPid by Preference(this, "userPid", "")
        val userType by Preference(this, "userType", "")
        if (userPid.isEmpty() || userType != "1") {
            stopSelf()
            return
        }
        // The reply is ignored and errors are only printed, so a failed upload is not retried.
        ApiFactory.getApiService(this).updateLocation(userPid, location.latitude, location.longitude)
                .compose(RxJavaHelper.attach())
                .subscribe({ }, { it.printStackTrace() })
    }

    override fun onDestroy() {
        locationClient.stop()
        super.onDestroy()
    }
}
