/*
 * Hosts one of several fragments in a single template layout. The "page_index" extra picks the
 * fragment, and the "page_title" extra sets the header text. Each fragment that attaches is stored
 * in a field. For index 2, the right-hand header text becomes a submit button that casts that
 * stored fragment to FeedbackFragment and calls commit(). The back icon simply finishes the
 * activity.
 */
package com.android.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.android.app.BaseActivity
import com.android.app.BaseFragment
import com.android.app.getTypedValue
import com.android.ui.fragment.DatumFragment
import com.android.ui.fragment.DistributeFragment
import com.android.ui.fragment.FeedbackFragment
import com.android.ui.fragment.GuideFragment
import com.android.ui.fragment.HelpFragment
import com.android.ui.fragment.MoreFragment
import com.android.ui.fragment.NewsFragment
import com.android.ui.fragment.PasswordFragment
import com.android.ui.fragment.SettingFragment
import com.android.ui.fragment.SignBoardFragment
import com.android.ui.fragment.SysMsgFragment
import com.android.utils.AppManager
import com.jaeger.library.StatusBarUtil
import com.sd2w.beilin.app.R

//模板 *** 具体页面 显示方式
class TemplateActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template)
        StatusBarUtil.setColor(this, Color.parseColor("#002f7c"))
        AppManager.getAppManager().addActivity(this)

        fragmentRouter(intent)

        findViewById<ImageView>(R.id.id_left_back).setOnClickListener( View.OnClickListener {
            finish()
        })
    }

    /**
     * Set only by onAttachFragment; reading it before any fragment attaches throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragment: Fragment

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        // Each attach overwrites this, so it always holds the most recently attached fragment.
        this.fragment = fragment
        println(fragment)
    }

    //fragment事务管理替换方法
    fun fragmentRouter(intent: Intent) {
        // Defaults to -1, which matches no branch. Then no fragment is added, and only the title
        // is set.
        val pageIndex = intent.getIntExtra("page_index", -1)
        when (pageIndex) {
            1 -> {
                replaceFragment(SettingFragment())
            }

            2 -> {
                replaceFragment(FeedbackFragment())
                //有右按钮
                findViewById<TextView>(R.id.id_right_text).text = "提交"
                // The size comes from getTypedValue with COMPLEX_UNIT_PX and 14f.
                findViewById<TextView>(R.id.id_right_text).textSize = getTypedValue(this, TypedValue.COMPLEX_UNIT_PX, 14f)
                findViewById<TextView>(R.id.id_right_text).setOnClickListener{
                    //强转回后去fragment执行具体的操作
                    val f = fragment as FeedbackFragment
                    f.commit()
                }
            }

            3 -> {
                replaceFragment(PasswordFragment())
            }

            4 -> {
                replaceFragment(DatumFragment())
            }

            5 -> {
                replaceFragment(GuideFragment())
            }

            6 -> {
                replaceFragment(SignBoardFragment())
            }

            7 -> {
                replaceFragment(NewsFragment())
            }

            8 -> {
                replaceFragment(DistributeFragment())
            }

            9 -> {
                replaceFragment(SysMsgFragment())
            }

            10 -> {
                replaceFragment(HelpFragment())
            }

            11 -> {
                replaceFragment(MoreFragment())
            }
        }

        // getStringExtra returns null when the extra is absent.
        findViewById<TextView>(R.id.id_foo_text).text = intent.getStringExtra("page_title")

    }

    /**
     * replace removes any fragment already in the holder. commit() schedules the change rather
     * than running it at once, so onAttachFragment fires later.
     */
    fun replaceFragment(fragment: BaseFragment){
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.id_template_holder,fragment);
        transaction.commit()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }
}
