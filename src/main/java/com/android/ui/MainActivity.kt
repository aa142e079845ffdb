/*
 * Hosts the app's main screen: a bottom radio group switches among three fragments in one holder,
 * a one-shot location fix fills the header with the current street, and map marker images are
 * fetched in the background. After the first commit, fragments are shown or hidden rather than
 * replaced. The map and report pages are added lazily the first time they are chosen, and only
 * when a user id is stored. Every fragment change goes through the transaction getter, which opens
 * a fresh transaction on each use.
 */
package com.android.ui

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.android.app.BaseActivity
import com.android.app.LocateService
import com.android.app.Preference
import com.android.app.toast
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.ui.fragment.BoomFragment
import com.android.ui.fragment.HomeFragment
import com.android.ui.fragment.MapsFragment
import com.android.utils.AppManager
import com.android.utils.OverlayUtil
import com.android.utils.RxJavaHelper
import com.android.widget.RadioButton
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.model.LatLng
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.scwang.smartrefresh.layout.internal.ProgressDrawable
import com.sd2w.beilin.app.R
import com.tbruyelle.rxpermissions.RxPermissions

class MainActivity : BaseActivity() {
    /**
     * Time of the last back press that showed the exit prompt; zero means none yet.
     */
    var mStartStamp = 0L
    /**
     * Stored user type; when it equals "1", onCreate starts LocateService.
     */
    var userType by Preference(this, "userType", "")

    var homeFragment = HomeFragment()
    var boomFragment = BoomFragment()
    var mapsFragment = MapsFragment()

    lateinit var locationClient: LocationClient
    /**
     * Latest fix as latitude/longitude, set by the location listener; stays null until one
     * arrives.
     */
    var pointLocation: LatLng? = null
    lateinit var progressDrawable: ProgressDrawable
    lateinit var activityManager: ActivityManager
    lateinit var service: Intent
    /**
     * Screen width in pixels, used to choose which marker image URL to download.
     */
    var width = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getAppManager().addActivity(this)
        window.setFormat(PixelFormat.TRANSLUCENT)
        setContentView(R.layout.activity_main)
        service = Intent(this, LocateService::class.java)
        activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        width = resources.displayMetrics.widthPixels
        StatusBarUtil.setColor(this, Color.parseColor("#002f7c"))

        val rxPermission = RxPermissions(this)
        // Asks for storage and fine location at startup; the result is not observed here, so the
        // map tab checks the location permission again itself.
        rxPermission.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION).subscribe()

        // replace drops the pages a recreated activity restores, so only these three are used.
        transaction.replace(R.id.id_main_holder, homeFragment).commit()
        // The change listener is attached further down, so checking the home tab here does not run
        // the tab-switch branch.
        findViewById<RadioGroup>(R.id.id_main_group).check(R.id.id_radio_home)

        // Spinner shown in the header until the first location fix arrives.
        progressDrawable = ProgressDrawable()
        val imageView = findViewById<ImageView>(R.id.id_main_mum)
        imageView.setImageDrawable(progressDrawable)
        progressDrawable.start()

        // Builds the client inside the option block, with GPS on, Baidu bd09ll coordinates, a 5000
        // ms scan interval and address lookup so the fix carries a street name.
        val option = LocationClientOption().apply {
            locationClient = LocationClient(this@MainActivity)
            setOpenGps(true)
            setCoorType("bd09ll")
            setScanSpan(5000)
            setIsNeedAddress(true)
        }
        locationClient.setLocOption(option)
        locationClient.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation?) {
                // A null location is ignored and the listener stays registered, so the client
                // keeps scanning until a real fix comes.
                location?.let {
                    println("MainActivity -> onReceiveLocation$location")
                    pointLocation = LatLng(location.latitude, location.longitude)
                    progressDrawable.stop()
                    findViewById<ImageView>(R.id.id_main_mum).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.id_left_back).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.id_left_back).text = it.street
                    // A single fix is enough; stop listening afterwards
                    locationClient.stop()
                    locationClient.unRegisterLocationListener(this)
                }
            }
        })
        locationClient.start()

        if (userType == "1") startService(service)

        // The map and report tabs need a stored userPid, read fresh on each change. When it is
        // missing, the login dialog opens and the previously visible tab's button is checked
        // again, which fires this listener once more and restores that tab's page.
        findViewById<RadioGroup>(R.id.id_main_group).setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.id_radio_home -> {
                    findViewById<TextView>(R.id.id_foo_text).text = "碑林城管"
                    findViewById<TextView>(R.id.id_left_back).visibility = View.VISIBLE
                    transaction.show(homeFragment).hide(boomFragment).hide(mapsFragment).commit()
                }
                R.id.id_radio_map -> {
                    val userPid by Preference(this@MainActivity, "userPid", "")
                    if (TextUtils.isEmpty(userPid)) {
                        loginDialog()
                        if (!homeFragment.isHidden && homeFragment.isAdded)
                            findViewById<RadioButton>(R.id.id_radio_home).isChecked = true
                    } else if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        toast("请检查手机定位权限")
                        if (!homeFragment.isHidden && homeFragment.isAdded)
                            findViewById<RadioButton>(R.id.id_radio_home).isChecked = true
                    } else {
                        findViewById<TextView>(R.id.id_foo_text).text = "碑林城管"
                        findViewById<TextView>(R.id.id_left_back).visibility = View.VISIBLE
                        // The map page is added on first use only; later switches just toggle
                        // visibility, so its state survives.
                        if (!mapsFragment.isAdded) {
                            transaction.add(R.id.id_main_holder, mapsFragment).show(mapsFragment).hide(homeFragment).hide(boomFragment).commit()
                        } else {
                            transaction.hide(homeFragment).hide(boomFragment).show(mapsFragment).commit()
                        }
                    }
                }
                R.id.id_radio_boom -> {
                    val userPid by Preference(this@MainActivity, "userPid", "")
                    if (TextUtils.isEmpty(userPid)) {
                        loginDialog()
                        if (!homeFragment.isHidden && homeFragment.isAdded)
                            findViewById<RadioButton>(R.id.id_radio_home).isChecked = true
                        if (!mapsFragment.isHidden && mapsFragment.isAdded)
                            findViewById<RadioButton>(R.id.id_radio_map).isChecked = true
                    } else {
                        findViewById<TextView>(R.id.id_foo_text).text = "我要爆料"
                        // The report page hides the header's left text view, which the other tabs
                        // show again.
                        findViewById<TextView>(R.id.id_left_back).visibility = View.INVISIBLE
                        if (!boomFragment.isAdded) {
                            transaction.add(R.id.id_main_holder, boomFragment)
                                .show(boomFragment).hide(homeFragment).hide(mapsFragment).commit()
                        } else {
                            transaction.hide(homeFragment).show(boomFragment).hide(mapsFragment).commit()
                        }
                    }
                }
            }
        }

        // Opens ProfileActivity only when a user id is stored; otherwise it shows the login
        // dialog.
        findViewById<ImageView>(R.id.id_right_img).setOnClickListener {
            val userPid by Preference(this, "userPid", "")
            if (TextUtils.isEmpty(userPid)) loginDialog()
            else startActivity(Intent(this, ProfileActivity::class.java))
        }

        // Downloads the map marker types; only a CONST.RESULT_OK response is handled, other codes
        // are ignored and errors are printed.
        ApiFactory.getApiService(this).getMapTypes()
                .compose(RxJavaHelper.attach())
                .subscribe({
                    when (it.resultCode) {
                        CONST.RESULT_OK -> {
                            var mapTypes by Preference(this, "map_types", "")
                            val list = it.data.typeList
                            // Assigning through the delegate stores the list as JSON under
                            // "map_types".
                            mapTypes = Gson().toJson(list)
                            for (mapType in list) {
                                // Each type is saved as marker<type>.png on its own thread; for
                                // example, type 3 gives marker3.png. A screen exactly 720 pixels
                                // wide takes tagImg and any other width takes tagImg1.
                                val name = "marker${mapType.type}.png"
                                Thread {
                                    OverlayUtil.save(if (width == 720) mapType.tagImg else mapType.tagImg1, name)
                                }.start()
                            }
                        }
                    }
                }) { it.printStackTrace() }
    }

    /**
     * Each read begins a new transaction, so every chain above commits exactly once and none is
     * reused after commit.
     */
    val transaction: FragmentTransaction
        get() = supportFragmentManager.beginTransaction()

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the client when no fix came before the screen closed.
        locationClient.stop()
    }

    override fun onBackPressed() {
        // Exit needs two presses within one second. With the stamp at 0, the first press always
        // shows the prompt; pressed at t and again at t+600 ms, the gap of 600 is not over 1000,
        // so the activity closes.
        if (System.currentTimeMillis() - mStartStamp > 1000) {
            toast("再按一次返回键退出应用")
            mStartStamp = System.currentTimeMillis()
        } else super.onBackPressed()
    }
}
