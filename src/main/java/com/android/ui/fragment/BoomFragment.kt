/*
 * Shows six entry controls, each opening PublishActivity with a "Type" extra from "1" to "6", so a
 * single screen serves all six categories. The listeners are attached in onActivityCreated, after
 * inflateRootView has supplied the fragment_boom views they refer to.
 */
package com.android.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.android.app.BaseFragment
import com.android.ui.PublishActivity
import com.sd2w.beilin.app.R
import kotlinx.android.synthetic.main.fragment_boom.*

class BoomFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun inflateRootView(inflater: LayoutInflater): View {

        // Inflating with a null parent means the root view's layout_ attributes are not resolved
        // against any container.
        return inflater.inflate(R.layout.fragment_boom,null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        id_boom_lads.setOnClickListener {
            val intent= Intent(mActivity, PublishActivity::class.java)
            // The type travels as a String rather than an Int, so the receiver must read it with
            // getStringExtra. Each of the six listeners differs only in this value.
            intent.putExtra("Type","1")
            startActivity(intent)
        }

        id_boom_lpark.setOnClickListener {
            val intent= Intent(mActivity, PublishActivity::class.java)
            intent.putExtra("Type","2")
            startActivity(intent)
        }

        id_boom_lwater.setOnClickListener {
            val intent= Intent(mActivity, PublishActivity::class.java)
            intent.putExtra("Type","3")
            startActivity(intent)
        }

        id_boom_lcover.setOnClickListener {
            val intent= Intent(mActivity, PublishActivity::class.java)
            intent.putExtra("Type","4")
            startActivity(intent)
        }

        id_boom_lsail.setOnClickListener {
            val intent= Intent(mActivity, PublishActivity::class.java)
            intent.putExtra("Type","5")
            startActivity(intent)
        }

        id_boom_lother.setOnClickListener {
            val intent= Intent(mActivity, PublishActivity::class.java)
            intent.putExtra("Type","6")
            startActivity(intent)
        }
    }

}
