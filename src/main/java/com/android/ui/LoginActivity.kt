/*
 * Shows the login screen: on creation it asks for location and phone-state permissions and, if
 * both are granted, reads the last known network location into latitude and longitude. A login
 * click validates phone and password, builds a client id from the device id or the Android id, and
 * sends it to the login API with the coordinates. A successful reply writes the user profile into
 * Preference-delegated properties, registers the same client id as the push alias, and opens
 * MainActivity unless the launching intent asked only to finish. onDestroy removes location
 * updates only if getLocation ran.
 */
package com.android.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.android.app.AppContext
import com.android.app.BaseActivity
import com.android.app.LocateService
import com.android.app.Preference
import com.android.app.toast
import com.android.bean.LoginInfo
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.utils.AppManager
import com.android.utils.RxJavaHelper
import com.android.utils.SuperUtils
import com.jaeger.library.StatusBarUtil
import com.sd2w.beilin.app.R
import com.tbruyelle.rxpermissions.RxPermissions
import java.net.SocketTimeoutException
import rx.functions.Action1

class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays 0.0 until getLocation finds a last known location, so a denied permission or an empty
     * cache sends "0.0" for both coordinates at login.
     */
    var latitude = 0.0
    var longitude = 0.0
    lateinit var locationManager: LocationManager

    companion object {
        val TAG = "LoginActivity"
    }

    /**
     * Each profile property reads and writes through Preference under its own key, with the given
     * default; they are assigned only in the success branch of the login call.
     */
    var userPid: String by Preference(this, "userPid", "")
    var userName: String by Preference(this, "userName", "")
    var headImg: String by Preference(this, "headImg", "")
    var mobile: String by Preference(this, "mobile", "")
    var userSex: Int by Preference(this, "userSex", 0)
    var userResident: String by Preference(this, "userResident", "")
    var dateOfBirth: String by Preference(this, "dateOfBirth", "")
    var userType: String by Preference(this, "userType", "")
    var signature: String by Preference(this, "signature", "")

    /**
     * Set to true only after a login reply whose result code is not CONST.RESULT_ER; nothing here
     * sets it back to false.
     */
    var loginState: Boolean by Preference(this, "login_state", false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"))
        findViewById<ImageView>(R.id.id_back).setOnClickListener(this)
        findViewById<TextView>(R.id.id_login).setOnClickListener(this)
        findViewById<TextView>(R.id.id_register).setOnClickListener(this)
        findViewById<TextView>(R.id.id_forget).setOnClickListener(this)
        // RxPermissions emits a single Boolean for the whole request, true only when both
        // permissions are granted, so one denial skips getLocation entirely.
        val rxPermission = RxPermissions(this)
        //判断是否授权
        rxPermission.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE).subscribe(object : Action1<Boolean> {
            override fun call(granted: Boolean?) {
                if (granted!!) {
                    getLocation()
                } else {
                    // Oups permission denied
                    toast("取消授权将导致部分功能异常")
                }
            }
        })

    }

    private fun getLocation() {
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Registers locationListener for network-provider updates every 1000 ms with no minimum
        // distance; onDestroy relies on this same listener instance to unregister.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0.0f, locationListener)
        // May return null when the provider has no cached fix, in which case the coordinates keep
        // their previous values.
        val location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (location != null) {
            latitude = location.getLatitude()
            longitude = location.getLongitude()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The manager is only set once location permission was granted
        if (::locationManager.isInitialized) {
            locationManager.removeUpdates(locationListener)
        }
    }

    /**
     * Only logs new fixes; it does not update latitude or longitude, so the coordinates sent at
     * login come from getLastKnownLocation alone.
     */
    val locationListener = object : LocationListener {

        override fun onLocationChanged(location: Location?) {
            if (location != null) {
                Log.e(TAG, "Location changed : Lat: " + location.getLatitude() + " Lng: "
                        + location.getLongitude())
            }
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.id_back -> finish()
            R.id.id_login -> {
                // Both inputs are trimmed first, so input made only of spaces counts as empty.
                val phone = findViewById<EditText>(R.id.id_phone).text.toString().trim()
                val pass = findViewById<EditText>(R.id.id_password).text.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    toast("请输入手机号码")
                } else if (!SuperUtils.isPhoneNumber(phone)) {
                    toast("请输入正确的手机号码")
                } else if (TextUtils.isEmpty(pass)) {
                    toast("请输入登录密码")
                } else if (pass.length < 6) {
                    toast("请输入正确的6～12数字或字母")
                } else {
                    val manager =
                            getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    // Without the phone-state permission the device id can't be read, and the
                    // Android id stands in for it.
                    val clientId = try { manager.deviceId } catch (e: SecurityException) { Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) }
                    // The coordinates go out as their Double text, for example 0.0 becomes "0.0",
                    // and the client id is prefixed with "AND".
                    ApiFactory.getApiService(this).login(phone, pass, longitude.toString(), latitude.toString(), "AND" + clientId).compose(RxJavaHelper.attach(this)).subscribe(
                            object : Action1<LoginInfo> {
                                override fun call(loginInfo: LoginInfo) {
                                    // Destructures LoginInfo by component order into data,
                                    // resultCode and resultMsg.
                                    val (data, resultCode, resultMsg) = loginInfo
                                    // Only CONST.RESULT_ER counts as failure and shows the
                                    // server's message; any other result code takes the success
                                    // path.
                                    if (resultCode == CONST.RESULT_ER) {
                                        Toast.makeText(
                                                this@LoginActivity,
                                                resultMsg,
                                                Toast.LENGTH_SHORT
                                        ).show();
                                    } else {
                                        Toast.makeText(
                                                this@LoginActivity,
                                                "登录成功",
                                                Toast.LENGTH_SHORT
                                        ).show();
                                        // Uses the same "AND" plus client id string that was sent
                                        // to login, so the push alias matches the id the server
                                        // received.
                                        AppContext.jpushManager!!.setAliasAndTags("AND" + clientId, null)
                                        userPid = data.userInfo.userPid
                                        userName = data.userInfo.userName
                                        headImg = data.userInfo.headImg
                                        mobile = data.userInfo.mobile
                                        userSex = data.userInfo.userSex
                                        userResident = data.userInfo.userResident
                                        dateOfBirth = data.userInfo.dateOfBirth
                                        userType = data.userInfo.userType
                                        signature = data.userInfo.userSignature
                                        loginState = true
                                        // Only a user type of exactly "1" starts LocateService;
                                        // other types log in without it.
                                        if (userType.equals("1")) {
                                            val locateIntent = Intent(this@LoginActivity, LocateService::class.java)
                                            startService(
                                                    locateIntent
                                            )
                                        }
                                        // If the launching intent carries "finish" set to true,
                                        // this screen just closes and returns to the caller.
                                        // Otherwise every activity tracked by AppManager is
                                        // finished before MainActivity is started, and then this
                                        // one finishes.
                                        if (!intent.getBooleanExtra("finish", false)) {
                                            AppManager.getAppManager().finishAllActivity()
                                            startActivity(
                                                    Intent(
                                                            this@LoginActivity,
                                                            MainActivity::class.java
                                                    )
                                            )
                                        }
                                        finish()
                                    }
                                }
                            },
                            object : Action1<Throwable> {
                                override fun call(t: Throwable) {
                                    // Only a socket timeout and errors whose message contains
                                    // "Failed to connect to" show a toast; any other error is
                                    // dropped silently.
                                    if (t is SocketTimeoutException) {
                                        toast("网络请求超时")
                                    } else if (t.message.toString()
                                                    .contains("Failed to connect to")
                                    ) {
                                        toast("连接服务器失败，请稍后再试")
                                    }
                                }
                            }
                    )
                }
            }
            R.id.id_register -> {
                val intent = Intent(this, RegisterActivity::class.java)
                // The register and forget-password screens share RegisterActivity, told apart by
                // this extra: 0 here, 1 in the branch below.
                intent.putExtra("RegisterOrForget", 0)
                startActivity(intent)
            }
            R.id.id_forget -> {
                val intent = Intent(this, RegisterActivity::class.java)
                intent.putExtra("RegisterOrForget", 1)
                startActivity(intent)
            }
        }
    }
}
