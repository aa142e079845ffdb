/*
 * Shows a fixed result screen after an approval step: it registers itself with AppManager, sets
 * the title, and both the back arrow and the countersign button only close it.
 */
package com.android.ui.Approval

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.android.app.BaseActivity
import com.android.utils.AppManager
import com.sd2w.beilin.app.R

class ApprovalSuccActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_succeed)
        AppManager.getAppManager().addActivity(this)

        findViewById<TextView>(R.id.id_foo_text).text = "门头牌匾审批结果"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.id_countersign).setOnClickListener { finish() }

    }

}
