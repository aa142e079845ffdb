/*
 * Builds a personal menu screen by inflating its layout and, once the activity exists, wiring each
 * menu row to a click action. Rows either start an activity, call route with a number and a title,
 * open a share panel, or confirm a logout. The logout path stops push, clears stored preferences,
 * relaunches MainActivity and finishes the open activities, then writes one flag back.
 */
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
import com.android.ui.MyToDoActivity
import com.android.utils.AppManager
import com.android.widget.AlertDialog
import com.sd2w.beilin.app.R

class InspectorFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun inflateRootView(inflater: LayoutInflater): View {
        // With a null parent, the root's layout_ attributes are not resolved against any container
        // here; the view is simply returned to BaseFragment.
        return inflater.inflate(R.layout.fragment_menua, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // view is the fragment's root view, so it must already exist when this runs, or
        // findViewById would be called on null.
        view.findViewById<RelativeLayout>(R.id.id_wode_lcoming).setOnClickListener {
            startActivity(Intent(activity, MyToDoActivity::class.java))
        }
        view.findViewById<RelativeLayout>(R.id.ic_wode_lres).setOnClickListener {
            route(4, "个人资料")
        }
        view.findViewById<RelativeLayout>(R.id.ic_wode_lconstruct).setOnClickListener {
            route(8, "人员分布")
        }
        view.findViewById<RelativeLayout>(R.id.ic_wode_lhandle).setOnClickListener {
            val intent = Intent(activity, BoomListActivity::class.java)
            startActivity(intent)
        }
        view.findViewById<RelativeLayout>(R.id.ic_wode_lshare).setOnClickListener {
            // A new OnekeyShare is built on each click, so every share starts from fresh settings;
            // show(activity) at the end opens the panel with everything set above.
            val oks = OnekeyShare()
            //关闭sso授权
            oks.disableSSOWhenAuthorize()

            // title标题，微信、QQ和QQ空间等平台使用
            oks.setTitle("明湖市务")
            // text是分享文本，所有平台都需要这个字段
            oks.setText("明湖市务是一款围绕市容市貌、环境卫生、市政机构、便民服务、信息发布、城市秩序等城市公共管理领域开发的APP，建立贴心城管手机移动端，完善信息采集机制，充分利用信息化技术提高市民生活幸福指数，提升政府形象")
            oks.setImageUrl("http://fastdfs.jpush.cn:8080/push01/M00/00/98/ZyjoW1nkfGKAYoV2AAc2s_x7Vd8028.png")
            oks.setTitleUrl("http://www.cityportal.example")
            // url仅在微信（包括好友和朋友圈）中使用
            oks.setUrl("http://www.cityportal.example")
            oks.setSiteUrl("http://www.cityportal.example")
            // The site name comes from the com.jph.takephoto library's string resource, not from
            // this app's own R.
            oks.setSite(getString(com.jph.takephoto.R.string.app_name))
            // 启动分享GUI
            oks.show(activity)
        }
        view.findViewById<RelativeLayout>(R.id.ic_wode_lpwd).setOnClickListener {
            route(3, "修改密码")
        }
        view.findViewById<RelativeLayout>(R.id.ic_wode_lsetting).setOnClickListener {
            route(1, "系统设置")
        }
        view.findViewById<RelativeLayout>(R.id.ic_wode_lquit).setOnClickListener {
            // Only the positive button does work; the negative lambda is empty, so cancelling just
            // closes the dialog.
            AlertDialog(activity).builder().setMsg("是否确认退出")
                    .setTitle("温馨提示").setPositiveButton("退出") {

                // Push is stopped and the stored preferences are deleted before MainActivity
                // starts, so the new screen does not see the values stored before logout.
                AppContext.jpushManager!!.stopJPush()
                val prefs = Preference(activity)
                prefs.delete()
                val intent = Intent(activity, MainActivity::class.java)
                startActivity(intent)
                activity.finish()
                AppManager.getAppManager().finishAllActivity()
                // A Kotlin delegated property: the assignment below goes through Preference's
                // setValue for key shown_state, and because it runs after delete() it is the one
                // value set again after the clear.
                var shown: Boolean by Preference(activity, "shown_state", false)
                shown = true

            }.setNegativeButton("取消") {
            }.show()

        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
