/*
 * Shows a standalone map screen: a MapsFragment is added to the holder with the caller's
 * search_type passed on as its argument, and the header's back image closes the activity.
 */
package com.android.ui

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import com.android.app.BaseActivity
import com.android.ui.fragment.MapsFragment
import com.android.utils.AppManager
import com.jaeger.library.StatusBarUtil
import com.sd2w.beilin.app.R

class MapsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)
        AppManager.getAppManager().addActivity(this)
        StatusBarUtil.setColor(this, Color.parseColor("#002f7c"))
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { finish() }

        // A missing search_type extra is stored as null in the fragment's arguments.
        MapsFragment().also { f -> f.arguments = Bundle().apply {
                putString("search_type", intent.getStringExtra("search_type"))
            }
            supportFragmentManager.beginTransaction().apply {
                add(R.id.id_maps_holder, f)
                commit()
            }
        }
    }
}
