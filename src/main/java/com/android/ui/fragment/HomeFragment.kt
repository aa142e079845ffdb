/*
 * Home page fragment. onActivityCreated wires four fixed tiles to route() with a code and a title,
 * and wires the plaque tile to applyPlaque. It then fetches getHomeInfo() once and gives the same
 * response to two actions, which fill the carousel, the indicator, the news list and the type
 * tiles. The listener classes reach this fragment through HomeInfoAction's ref and call
 * clickBanner, routeChecked and setPageIndicator. Both the plaque flow and the map flow read the
 * stored userPid first, and an empty value shows loginDialog instead. Failures from both requests
 * go through netError.
 */
package com.android.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.android.app.BaseAdapter
import com.android.app.BaseFragment
import com.android.app.Preference
import com.android.app.glide
import com.android.app.toast
import com.android.bean.HomeInfo
import com.android.task.ApiFactory
import com.android.ui.MapsActivity
import com.android.ui.X5WebActivity
import com.android.utils.RxJavaHelper
import com.android.widget.WaitingDialog
import com.jude.rollviewpager.RollPagerView
import com.jude.rollviewpager.adapter.LoopPagerAdapter
import com.sd2w.beilin.app.R
import java.net.SocketTimeoutException
import rx.functions.Action1

/**
 * 首页: one getHomeInfo() response feeds both HomeInfoAction (carousel, indicator, routed tiles)
 * and HomeActivityCreatedAction (news list, banner click, its tiles).
 */
class HomeFragment : BaseFragment() {
    /** newsPid of the carousel item on show. */
    var bannerNewsPid = ""
    /**
     * Banner taps and news rows both end in openNews with the item's newsPid. Holding them as
     * Action1 values lets listeners and other classes invoke them with call().
     */
    val clickBanner = Action1<HomeInfo.Carousel> { openNews(it.newsPid) }
    val clickNews = Action1<HomeInfo.NewsInfo> { openNews(it.newsPid) }

    override fun inflateRootView(inflater: LayoutInflater): View = inflater.inflate(R.layout.fragment_home, null)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each fixed tile hands route() a code together with the page title shown for it.
        view!!.findViewById<View>(R.id.id_home_guide).setOnClickListener { route(5, "办事指南") }
        view!!.findViewById<View>(R.id.id_home_news).setOnClickListener { route(7, "新闻资讯") }
        view!!.findViewById<View>(R.id.id_home_help).setOnClickListener { route(10, "帮助中心") }
        view!!.findViewById<View>(R.id.id_home_more).setOnClickListener { route(11, "更多") }
        view!!.findViewById<View>(R.id.id_home_apply).setOnClickListener { applyPlaque() }
        // attach() subscribes on the io scheduler and delivers on the main thread, so both actions
        // below can touch views directly.
        ApiFactory.getApiService(activity).getHomeInfo().compose(RxJavaHelper.attach())
                .subscribe({
                    // Both actions get the same HomeInfo object, in this order.
                    HomeActivityCreatedAction(this).call(it)
                    HomeInfoAction(this).call(it)
                }) { t -> netError(t) }
    }

    //门头牌匾申报: an unfinished application goes on at step two, otherwise the agreement page
    private fun applyPlaque() {
        // The Preference delegate is read on each call, so a login or logout made since the last
        // call is seen here. An empty userPid means no login, and the request is never sent.
        val userPid by Preference(activity, "userPid", "")
        if (TextUtils.isEmpty(userPid)) {
            loginDialog()
            return
        }
        // On failure the dialog is dismissed in the error callback below. On success the dialog
        // goes to PlaqueResultAction together with the result.
        val dialog = WaitingDialog(activity)
        dialog.show()
        ApiFactory.getApiService(activity).findWWCPlaqueInfo(userPid).compose(RxJavaHelper.attach())
                .subscribe(PlaqueResultAction(this, dialog), Action1<Throwable> { t ->
                    dialog.dismiss()
                    netError(t)
                })
    }

    private fun netError(t: Throwable) {
        // Timeouts and failed connections get a toast. A null message becomes the text "null",
        // which matches neither check, so such errors are only printed.
        if (t is SocketTimeoutException) Toast.makeText(activity, "网络请求超时", Toast.LENGTH_SHORT).show()
        else if (t.message.toString().contains("Failed to connect to")) Toast.makeText(activity, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show()
        else t.printStackTrace()
    }

    /**
     * The web page receives the news id as the "pid" extra.
     */
    private fun openNews(pid: String) {
        startActivity(Intent(activity, X5WebActivity::class.java).putExtra("pid", pid))
    }

    /** Map of one place type (MapsActivity hands "search_type" on to MapsFragment). */
    fun openMap(type: String) {
        startActivity(Intent(activity, MapsActivity::class.java).putExtra("search_type", type))
    }

    /** The tiles' route: login, then location permission, then the map of the type. */
    fun routeChecked(type: String) {
        // The checks run in order. Without a login the login dialog shows. Without an
        // ACCESS_FINE_LOCATION grant the user only gets a toast, and no permission request is
        // made. Only when both pass does the map of the type open.
        val userPid by Preference(activity, "userPid", "")
        if (TextUtils.isEmpty(userPid)) loginDialog()
        else if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) toast("请检查手机定位权限")
        else openMap(type)
    }

    /** Slows every page change of the pager to duration ms. */
    fun setViewPagerScroller(viewPager: ViewPager, duration: Int) {
        // Uses reflection on ViewPager's private mScroller and its static sInterpolator, which is
        // read with get(null). The pager's scroller is replaced by a HomeFragmentScroller that
        // carries duration and ViewPager's own interpolator. If either field name is absent,
        // getDeclaredField throws NoSuchFieldException.
        val scroller = ViewPager::class.java.getDeclaredField("mScroller")
        val interpolator = ViewPager::class.java.getDeclaredField("sInterpolator")
        scroller.isAccessible = true
        interpolator.isAccessible = true
        scroller.set(viewPager, HomeFragmentScroller(this, duration, interpolator, viewPager.context, interpolator.get(null) as Interpolator))
    }

    /** One dot per carousel item in id_home_indicator, the first one lit. */
    fun initPageIndicator(count: Int) {
        val dots = view!!.findViewById<LinearLayout>(R.id.id_home_indicator)
        // Dots are 8dp. At density 3.0 that is 24 px, with a 12 px margin on each side, so
        // adjacent dots sit 24 px apart.
        val size = (8 * resources.displayMetrics.density).toInt()
        // Clearing first means a repeated call rebuilds the dots instead of appending to the old
        // ones.
        dots.removeAllViews()
        for (i in 0 until count) {
            dots.addView(View(activity), LinearLayout.LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
        setPageIndicator(0)
    }

    /**
     * Every dot gets a new oval drawable: opaque white at index and half-transparent white (alpha
     * 0x80) elsewhere. index must already be a real item index; the page change listener reduces
     * it with modulo.
     */
    fun setPageIndicator(index: Int) {
        val dots = view!!.findViewById<LinearLayout>(R.id.id_home_indicator)
        for (i in 0 until dots.childCount) {
            dots.getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == index) Color.WHITE else 0x80ffffff.toInt())
            }
        }
    }

    /** Carousel pages; the pager's positions are virtual, so items are taken modulo the count. */
    class LumiaAdapter(pager: RollPagerView, private val list: List<HomeInfo.Carousel>) : LoopPagerAdapter(pager) {
        /**
         * A new ImageView is built for each position, with no view reuse.
         */
        override fun getView(container: ViewGroup, position: Int): View {
            val image = ImageView(container.context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            image.glide(getRealItem(position).coverImg)
            return image
        }

        override fun getRealCount(): Int = list.size

        /**
         * With 3 items, virtual position 7 maps to item 7 % 3 = 1.
         */
        fun getRealItem(position: Int): HomeInfo.Carousel = list[position % list.size]
    }

    /** News rows, drawn with the news page's item_zone row. */
    class FabiaAdaptere(activity: Activity) : BaseAdapter<HomeInfo.NewsInfo>(activity) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // convertView is reused when the list offers one. Otherwise item_zone is inflated with
            // no parent.
            val view = convertView ?: mInflater.inflate(R.layout.item_zone, null)
            val bean = getItem(position)
            view.findViewById<ImageView>(R.id.item_zone_image).glide(bean.coverImg)
            view.findViewById<TextView>(R.id.item_zone_title).text = bean.title
            view.findViewById<TextView>(R.id.item_zone_time).text = bean.createTime
            view.findViewById<TextView>(R.id.item_zone_detail).text = bean.minTitle
            return view
        }
    }
}
