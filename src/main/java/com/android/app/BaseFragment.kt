/*
 * Abstract support-library fragment base that keeps the host activity from onAttach and the view
 * from inflateRootView in onCreateView, so subclasses may use mActivity and mRootView only after
 * those callbacks; both are lateinit and throw if read earlier. route opens TemplateActivity with
 * page_index and page_title extras, and loginDialog offers to start LoginHeadActivity with finish
 * set to true.
 */
package com.android.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.android.ui.LoginHeadActivity
import com.android.ui.TemplateActivity
import com.android.widget.AlertDialog

abstract class BaseFragment : Fragment() {
    protected lateinit var mActivity: Activity
    protected lateinit var mRootView: View

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.mActivity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Container and saved state are not passed on; the subclass builds the whole view.
        mRootView = inflateRootView(inflater)
        return mRootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    protected abstract fun inflateRootView(inflater: LayoutInflater): View

    //路由打开页面
    protected fun route(index: Int, title: String) {

        // Uses the activity property, not mActivity, as the Intent's context.
        val i = Intent(activity, TemplateActivity::class.java)
        i.putExtra("page_index", index)
        i.putExtra("page_title", title)
        startActivity(i)
    }

    /**
     * 未登录提示
     */
    fun loginDialog() {
        // Built on mActivity, so it must be called after onAttach.
        AlertDialog(mActivity).builder()
                .setMsg("亲，你还没有登录！").setTitle("温馨提示")
                .setPositiveButton("前往登录") {
                    val intLogin = Intent(mActivity, LoginHeadActivity::class.java)
                    intLogin.putExtra("finish", true)
                    startActivity(intLogin)
                }.setNegativeButton("取消") { }
                .setCancelable(false).show()

    }

    companion object {
        protected val TAG = "BaseFragment"
        protected val EMPTY_STRING = ""
    }
}
