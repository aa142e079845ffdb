/*
 * Settings screen that shows the app's cache size behind a one-second spinner, clears the cache on
 * tap, and opens the feedback and about screens. One Handler and one ProgressDrawable, both
 * created in onActivityCreated, are shared by the first size load and the clear action. Each posts
 * a delayed task that stops the drawable, hides the spinner image and writes the size text.
 * onDestroyView drops all pending tasks, because they read view.
 */
package com.android.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.app.BaseFragment
import com.android.app.toast
import com.android.ui.AboutusActivity
import com.android.utils.TrashCleaner
import com.scwang.smartrefresh.layout.internal.ProgressDrawable
import com.sd2w.beilin.app.R

class SettingFragment: BaseFragment() {

    /**
     * 处理进度条转动
     */
    lateinit var handler: Handler
    /**
     * 进度条drawable
     */
    lateinit var drawable: ProgressDrawable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun inflateRootView(inflater: LayoutInflater): View {

        // Inflated with a null parent, so no parent layout params are applied to the root here.
        return inflater.inflate(R.layout.fragment_setting, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        /*获取缓存*/
        handler= Handler()
        drawable=ProgressDrawable()

        // The Handler built just above binds to the calling thread's Looper, the main thread in
        // this callback, so its delayed tasks run there.
        val mImgView = view!!.findViewById<ImageView>(R.id.id_setting_mum)
        mImgView.setImageDrawable(drawable)
        drawable.start()

        // After 1000 ms the spinner stops and hides, and the size text shows the cache size read
        // at that moment.
        handler.postDelayed(object : Runnable {
            override fun run() {
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        drawable.stop()
                        view!!.findViewById<ImageView>(R.id.id_setting_mum).visibility= View.GONE
                        view!!.findViewById<TextView>(R.id.id_setting_size).text=TrashCleaner.getTotalCacheSize(activity)
                    }

                })

            }

        }, 1000 )

        // The clear listener is attached only if the size is not "0K" at this point. With "0K",
        // tapping the cache row does nothing for the life of this view.
        if (TrashCleaner.getTotalCacheSize(activity) != "0K") {
            view!!.findViewById<RelativeLayout>(R.id.id_setting_cache).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The cache is cleared before the spinner restarts. The delay below is only
                    // visual, and afterwards the text is set to the fixed "0.0M" rather than a new
                    // measurement.
                    TrashCleaner.clearAllCache(activity)
                    view!!.findViewById<TextView>(R.id.id_setting_size).text = ""
                    view!!.findViewById<ImageView>(R.id.id_setting_mum).visibility=View.VISIBLE
                    drawable.start()
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            activity?.runOnUiThread(object : Runnable {
                                override fun run() {
                                    drawable.stop()
                                    view!!.findViewById<ImageView>(R.id.id_setting_mum).visibility= View.GONE
                                    view!!.findViewById<TextView>(R.id.id_setting_size).text="0.0M"
                                    toast("操作成功")
                                }

                            })

                        }

                    }, 1000 )
                }

            })
        }
        view!!.findViewById<RelativeLayout>(R.id.id_setting_feed).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
               route(2,"意见反馈")
            }

        })
        view!!.findViewById<RelativeLayout>(R.id.id_setting_about).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var intent=Intent(activity,AboutusActivity::class.java)
                startActivity(intent)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 延时任务会读取 view，视图销毁后不再执行。
        handler.removeCallbacksAndMessages(null)
    }
}
