package com.android.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import cn.sharesdk.onekeyshare.OnekeyShare

import com.android.app.AppContext
import com.android.app.BaseFragment
import com.android.app.Preference
import com.android.ui.BoomListActivity
import com.android.ui.MainActivity
import com.android.utils.AppManager
import com.android.widget.AlertDialog
import com.sd2w.beilin.app.R

class OrdinaryFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun _inflateRootView(inflater: LayoutInflater): View {
        // Inflated without a parent, so layout_* attributes on the layout's root element are
        // ignored.
        return inflater.inflate(R.layout.fragment_menub, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view.findViewById<RelativeLayout>(R.id.ic_wode_lres).setOnClickListener { route(4,"个人资料")}
        view.findViewById<RelativeLayout>(R.id.ic_wode_lverify).setOnClickListener { route(6,"门头牌匾审批结果") }
        view.findViewById<RelativeLayout>(R.id.ic_wode_lshare).setOnClickListener {
            val oks = OnekeyShare()
            // Authorization goes through ShareSDK's web flow rather than single sign-on via an
            // installed client app.
            oks.disableSSOWhenAuthorize()
            oks.setTitle("示例城市服务")
            oks.setText("示例城市服务是一款围绕市容市貌、环境卫生、市政机构、便民服务、信息发布、城市秩序等城市公共管理领域开发的APP，建立贴心城管手机移动端，完善信息采集机制，充分利用信息化技术提高市民生活幸福指数，提升政府形象")
            oks.setImageUrl("http://fastdfs.jpush.cn:8080/push01/M00/00/98/ZyjoW1nkfGKAYoV2AAc2s_x7Vd8028.png")
            oks.setTitleUrl("http://www.city-service.example")
            oks.setUrl("http://www.city-service.example")
            oks.setSiteUrl("http://www.city-service.example")
            oks.setSite(getString(R.string.app_name))
            oks.show(activity)
        }
        view.findViewById<RelativeLayout>(R.id.ic_wode_lpwd).setOnClickListener { route(3,"修改密码")
        }
        view.findViewById<RelativeLayout>(R.id.ic_wode_lsetting).setOnClickListener { route(1,"系统设置") }
        view.findViewById<RelativeLayout>(R.id.ic_wode_lboom).setOnClickListener {
            val intent = Intent(activity, BoomListActivity::class.java)
            intent.putExtra("entrance","personal")
            startActivity(intent)
        }
        view.findViewById<RelativeLayout>(R.id.ic_wode_lquit).setOnClickListener {
            AlertDialog(activity).builder()
                    .setMsg("是否确认退出")
                    .setTitle("温馨提示")
                    .setPositiveButton("退出",View.OnClickListener {
                        // The !! throws if jpushManager is null, which aborts logout before
                        // preferences are deleted or any screen changes.
                        AppContext.jpushManager!!.stopJPush()
                        var prefs = Preference(activity)
                        prefs.delete()
                        // MainActivity is started before this activity and the rest are finished,
                        // so the task is never left without a screen to show.
                        val intent = Intent(activity, MainActivity::class.java)
                        startActivity(intent)
                        activity.finish()
                        AppManager.getAppManager().finishAllActivity()
                        // Written after prefs.delete() so that call cannot undo it; assigning the
                        // delegated property stores the value.
                        var shownState by Preference(activity, "shown_state", false)
                        shownState = true
                    })
                    .setNegativeButton("取消",View.OnClickListener { }).show()
        }
    }


}
