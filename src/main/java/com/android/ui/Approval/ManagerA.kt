/*
 * Displays one plaque application as read-only details, fetched by the userPid and plaquePid
 * intent extras, and lets the user open each document image full-screen. onCreate wires every
 * click handler and then calls updateInfo, whose response fills the fields, stores
 * plaqueExamineInfo and loads the thumbnails with Glide. onClick builds preview URLs from that
 * stored record, so previews wait until the response has arrived, while the next button works at
 * any time. Moving on passes the same two extras to ManagerB and closes this screen.
 */
package com.android.ui.Approval

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.android.app.BaseActivity
import com.android.app.Preference
import com.android.app.toast
import com.android.bean.PlaqueInfo
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.utils.AppManager
import com.android.utils.RxJavaHelper
import com.bumptech.glide.Glide
import com.sd2w.beilin.app.R
import me.iwf.photopicker.PhotoPreview
import java.net.SocketTimeoutException

class ManagerA: BaseActivity(), View.OnClickListener {

    /**
     * Backed by the Preference delegate under the key "userPid"; updateInfo declares its own local
     * userPid from the intent, which shadows this property.
     */
    var userPid by Preference(this, "userPid", "")
    /**
     * Assigned only in the success handler of updateInfo and null until then, which the guard in
     * onClick depends on.
     */
    var plaqueExamineInfo: PlaqueInfo.PlaqueExamineInfo? = null
    /**
     * Filled from plaqueExamineInfo.lnglat in updateInfo and kept as strings, never parsed to
     * numbers here.
     */
    var lat = ""
    var lng = ""
    /**
     * Reused by every preview: each click clears it and puts a single URL at index 0, which is the
     * item setCurrentItem(0) opens.
     */
    var photoPaths: ArrayList<String>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manager_a)
        AppManager.getAppManager().addActivity(this)

        findViewById<TextView>(R.id.id_foo_text).text = "经营主体信息"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.preview_photo_1).setOnClickListener(this)
        findViewById<TextView>(R.id.preview_photo_2).setOnClickListener(this)
        findViewById<TextView>(R.id.preview_photo_3).setOnClickListener(this)
        findViewById<TextView>(R.id.preview_photo_4).setOnClickListener(this)
        findViewById<TextView>(R.id.preview_photo_5).setOnClickListener(this)

        findViewById<TextView>(R.id.id_next).setOnClickListener(this)

        // Called after all listeners are set, so taps can arrive before the response; onClick
        // ignores the preview taps until then.
        updateInfo()
    }

    fun updateInfo() {
        val api = ApiFactory.getApiService(this@ManagerA)
        val userPid = intent.getStringExtra("userPid")
        val plaquePid = intent.getStringExtra("plaquePid")
        // Both ids come from the launching intent, and the response is destructured into data,
        // errCode and errMsg.
        api.findPlaqueInfo(userPid, plaquePid)
                .compose(RxJavaHelper.attach(this))
                .subscribe({ (data, errCode, errMsg) ->
                    if (errCode == CONST.RESULT_ER) {
                        // When errCode equals CONST.RESULT_ER the server message is shown as a
                        // toast; the lines below still run afterwards.
                        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show()
                    }

                    plaqueExamineInfo = data.plaqueExamineInfo
                    findViewById<EditText>(R.id.et_name).setText(data.plaqueExamineInfo.plaqueName)
                    findViewById<TextView>(R.id.tv_type).setText(data.plaqueExamineInfo.typeName)
                    // The part-4 block and the second thumbnail depend on the same substring test
                    // on typeName, so they are shown or hidden together.
                    if (!data.plaqueExamineInfo.typeName.contains("餐饮")) {
                        findViewById<LinearLayout>(R.id.id_part_4).visibility = View.GONE
                    }
                    findViewById<EditText>(R.id.et_address).setText(data.plaqueExamineInfo.address)
                    // lnglat holds two comma-separated parts: "36.06,120.38" gives lat = "36.06"
                    // and lng = "120.38".
                    lat = data.plaqueExamineInfo.lnglat.split(",")[0]
                    lng = data.plaqueExamineInfo.lnglat.split(",")[1]
                    // The location label gets fixed text; lat and lng are not displayed.
                    findViewById<TextView>(R.id.tv_location_address).setText("已定位")
                    findViewById<EditText>(R.id.et_contact).setText(data.plaqueExamineInfo.contactName)
                    findViewById<EditText>(R.id.et_phone).setText(data.plaqueExamineInfo.contactMobile)
                    // Thumbnails load from the image URL plus "_SL?" and the current time; the
                    // time makes every URL unique, so Glide's URL-keyed cache cannot serve an
                    // older copy of the same file.
                    Glide.with(this)
                            .load(data.plaqueExamineInfo.yyzzImg + "_SL?" + System.currentTimeMillis())
                            .crossFade()
                            .into(findViewById<ImageView>(R.id.up_photo_1))
                    if (data.plaqueExamineInfo.typeName.contains("餐饮")) {
                        Glide.with(this)
                                .load(data.plaqueExamineInfo.wsxkImg + "_SL?" + System.currentTimeMillis())
                                .crossFade()
                                .into(findViewById<ImageView>(R.id.up_photo_2))

                    }
                    Glide.with(this)
                            .load(data.plaqueExamineInfo.wtsImg + "_SL?" + System.currentTimeMillis())
                            .crossFade()
                            .into(findViewById<ImageView>(R.id.up_photo_3))

                    Glide.with(this)
                            .load(data.plaqueExamineInfo.zlhtImg + "_SL?" + System.currentTimeMillis())
                            .crossFade()
                            .into(findViewById<ImageView>(R.id.up_photo_4))
                    // The fifth image is optional: a null or empty sbzcImg hides the whole part-7
                    // block instead of loading anything.
                    if (!TextUtils.isEmpty(data.plaqueExamineInfo.sbzcImg)) {
                        Glide.with(this)
                                .load(data.plaqueExamineInfo.sbzcImg + "_SL?" + System.currentTimeMillis())
                                .crossFade()
                                .into(findViewById<ImageView>(R.id.up_photo_5))
                    } else {
                        findViewById<LinearLayout>(R.id.id_part_7).visibility = View.GONE
                    }
                }, {
                    // Only a timeout, or a message containing "Failed to connect to", produces a
                    // toast; any other error is passed over without a message.
                    if (it is SocketTimeoutException) {
                        toast("网络请求超时")
                    } else if (it.message.toString().contains("Failed to connect to")) {
                        toast("连接服务器失败，请稍后再试")
                    }
                })
    }

    /**
     * The previews need plaqueExamineInfo, so they do nothing before the response arrives.
     */
    override fun onClick(v: View?) {
        if (plaqueExamineInfo == null && v!!.id != R.id.id_next) return
        when (v!!.id) {
            R.id.preview_photo_1 -> {
                // Preview URLs leave out the "_SL" suffix used for thumbnails but keep a time
                // query for the same cache reason.
                photoPaths!!.clear()
                photoPaths!!.add(0, "${plaqueExamineInfo!!.yyzzImg}?${System.currentTimeMillis()}")
                PhotoPreview.builder()
                        .setPhotos(photoPaths)
                        .setCurrentItem(0)
                        .setShowDeleteButton(false)
                        .start(this)
            }

            R.id.preview_photo_2 -> {
                photoPaths!!.clear()
                photoPaths!!.add(0, "${plaqueExamineInfo!!.wsxkImg}?${System.currentTimeMillis()}")
                PhotoPreview.builder()
                        .setPhotos(photoPaths)
                        .setCurrentItem(0)
                        .setShowDeleteButton(false)
                        .start(this)
            }

            R.id.preview_photo_3 -> {
                photoPaths!!.clear()
                photoPaths!!.add(0, "${plaqueExamineInfo!!.wtsImg}?${System.currentTimeMillis()}")
                PhotoPreview.builder()
                        .setPhotos(photoPaths)
                        .setCurrentItem(0)
                        .setShowDeleteButton(false)
                        .start(this)
            }

            R.id.preview_photo_4 -> {
                photoPaths!!.clear()
                photoPaths!!.add(0, "${plaqueExamineInfo!!.zlhtImg}?${System.currentTimeMillis()}")
                PhotoPreview.builder()
                        .setPhotos(photoPaths)
                        .setCurrentItem(0)
                        .setShowDeleteButton(false)
                        .start(this)
            }

            R.id.preview_photo_5 -> {
                photoPaths!!.clear()
                photoPaths!!.add(0, "${plaqueExamineInfo!!.sbzcImg}?${System.currentTimeMillis()}")
                PhotoPreview.builder()
                        .setPhotos(photoPaths)
                        .setCurrentItem(0)
                        .setShowDeleteButton(false)
                        .start(this)
            }
            R.id.id_next -> {
                // finish() after startActivity removes this screen from the back stack, so
                // pressing back in ManagerB does not return here.
                val  intentT = Intent(this, ManagerB::class.java)
                intentT.putExtra("userPid", intent.getStringExtra("userPid"))
                intentT.putExtra("plaquePid", intent.getStringExtra("plaquePid"))
                startActivity(intentT)
                finish()
            }
        }
    }
}
