/*
 * Application subclass that stores itself in a companion singleton as the process starts, then
 * sets up push, sharing, the default font, the map SDK with BD09LL coordinates, a crash handler
 * and a VM StrictMode policy. The companion getters go through instance with !!, so they throw
 * until onCreate has run. attachBaseContext installs MultiDex, which runs before onCreate, so
 * classes from secondary dex files can load during setup.
 */
package com.android.app

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.StrictMode
import android.support.multidex.MultiDex

import com.android.mjpush.JPushManager
import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.mob.MobSDK

/**
 * 应用全局应用上下文，目前主要用于获取应用实例
 */
class AppContext : Application() {
    /**
     * 在所有生命周期事件之前被调用
     */
    override fun onCreate() {
        super.onCreate()
        // Assigned first, so every step below and anything it reaches can already read
        // AppContext.instance.
        instance = this
        jpushManager = JPushManager.newInstance(this@AppContext)
        jpushManager!!.initJPush()

        //分享初始化
        MobSDK.init(applicationContext)
        //替换默认字体
        FontsOverride.setDefaultFont(this@AppContext, "SANS_SERIF", "fonts/PINGFANG_REGULAR_0.TTF")
        SDKInitializer.initialize(this@AppContext)
        SDKInitializer.setCoordType(CoordType.BD09LL)
        val crashHandler = DefaultHandler.getInstance()
        crashHandler.init(this@AppContext)
        val builder= StrictMode.VmPolicy.Builder()
        // The builder gets no detect or penalty options, and the policy it builds replaces the
        // current VM policy.
        StrictMode.setVmPolicy(builder.build())
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        //multidex分包
        MultiDex.install(this)
    }

    companion object {
        var instance: AppContext? = null
            private set
        var jpushManager: JPushManager? = null
        /**
         * 获取内部缓存目录
         */
        private val internalCacheDir: String
            get() = instance!!.cacheDir.absolutePath

        /**
         * 获取缓存目录
         */
        val cacheDirectory: String
            get() = StringBuffer(internalCacheDir).append("/data/cache").toString()

        /**
         * 判断网络是否连接
         */
        val isNetworkConnected: Boolean
            get() {
                val connectivityManager = instance!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // Connected here only means an active network exists; whether it reaches the
                // internet is not checked.
                return connectivityManager.activeNetworkInfo != null

            }

    }

}
