/*
 * Same lifecycle scheme as BaseFragment, but on the framework android.app.Fragment and with no
 * login dialog. mSubscription holds an RxJava Subscription for subclasses; nothing in this class
 * subscribes or unsubscribes it. route sends the same page_index and page_title extras to
 * TemplateActivity.
 */
package com.android.app

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.android.ui.TemplateActivity

import rx.Subscription

abstract class BaseFragment_ : Fragment() {
    protected var mSubscription: Subscription? = null
    protected lateinit var mActivity: Activity
    protected lateinit var mRootView: View

    /**
     * mActivity and mRootView are readable only after onAttach and onCreateView.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.mActivity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // The subclass builds the whole view; container and saved state are not passed to it.
        mRootView = inflateRootView(inflater)
        return mRootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    protected abstract fun inflateRootView(inflater: LayoutInflater): View

    //路由打开页面
    protected fun route(index: Int, title: String) {

        // The Intent's context is the activity property, not mActivity.
        val i = Intent(activity, TemplateActivity::class.java)
        i.putExtra("page_index", index)
        i.putExtra("page_title", title)
        startActivity(i)
    }

    companion object {
        protected val TAG = "BaseFragment_"
        protected val EMPTY_STRING = ""
    }

}
