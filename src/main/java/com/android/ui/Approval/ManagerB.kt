/*
 * Shows one plaque record for review and lets the user either approve it or hand it to the refusal
 * screen. onCreate wires the clicks and calls updateInfo, which fetches the record using the
 * "userPid" and "plaquePid" intent extras. It stores the result in plaqueExamineInfo, fills the
 * text fields, hides sections whose data is empty and loads the image thumbnails. onClick reads
 * that same stored record, so it ignores taps until the fetch has succeeded. Approval posts an
 * audit request and closes the screen when it succeeds; refusal opens RefusePassActivity and
 * closes this screen straight away.
 */
package com.android.ui.Approval

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.content.Intent

import com.android.app.BaseActivity
import com.android.app.Preference
import com.android.app.toast
import com.android.bean.PlaqueInfo
import com.android.bean.SimpleBean
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.utils.AppManager
import com.android.utils.RxJavaHelper
import com.bumptech.glide.Glide
import com.sd2w.beilin.app.R

import java.net.SocketTimeoutException

import me.iwf.photopicker.PhotoPreview

class ManagerB : BaseActivity(), View.OnClickListener {
    /**
     * Null until the success branch of updateInfo assigns it; onClick checks it before reading
     * anything.
     */
    var plaqueExamineInfo: PlaqueInfo.PlaqueExamineInfo? = null
    /**
     * A single list shared by every preview button: each branch clears it, refills it, then passes
     * it to PhotoPreview.
     */
    var photoPaths: ArrayList<String>? = ArrayList<String>()
    /**
     * Read from the stored preference under "userPid" with a default of "", not from the intent
     * extra of the same name that updateInfo sends.
     */
    var userPid: String by Preference(this, "userPid", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manager_b)
        AppManager.getAppManager().addActivity(this)
        findViewById<TextView>(R.id.id_foo_text).setText("门头牌匾的尺寸及效果信息")
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { finish() }
        // Every listener from here down goes through onClick, which tells the views apart by id;
        // only the back arrow has its own lambda.
        findViewById<TextView>(R.id.preview_photo_1_).setOnClickListener(this)
        findViewById<TextView>(R.id.preview_photo_2_).setOnClickListener(this)
        findViewById<TextView>(R.id.preview_photo_3_).setOnClickListener(this)
        findViewById<TextView>(R.id.preview_photo_4_).setOnClickListener(this)
        findViewById<TextView>(R.id.preview_photo_5).setOnClickListener(this)
        findViewById<TextView>(R.id.id_affirm).setOnClickListener(this)
        findViewById<TextView>(R.id.id_cancel).setOnClickListener(this)

        // Runs once per onCreate, so a recreated activity fetches the record again.
        updateInfo()
    }

    fun updateInfo() {
        ApiFactory.getApiService(this).findPlaqueInfo(intent.getStringExtra("userPid"), intent.getStringExtra("plaquePid"))
                .compose(RxJavaHelper.attach<PlaqueInfo>(this))
                .subscribe({ (data, resultCode, resultMsg) ->
                    if (resultCode == CONST.RESULT_ER) {
                        // The error message is shown, but the code still goes on to read data and
                        // render it.
                        Toast.makeText(this@ManagerB, resultMsg, Toast.LENGTH_SHORT).show()
                    }
                    plaqueExamineInfo = data.plaqueExamineInfo
                    findViewById<TextView>(R.id.tv_size).setText(plaqueExamineInfo!!.plaqueSize)
                    findViewById<TextView>(R.id.tv_size_left).setText(plaqueExamineInfo!!.leftPlaqueSize)
                    findViewById<TextView>(R.id.tv_size_right).setText(plaqueExamineInfo!!.rightPlaqueSize)
                    // Nothing here sets views back to VISIBLE: a section starts out visible from
                    // the layout and can only be hidden.
                    if (TextUtils.isEmpty(plaqueExamineInfo!!.leftPlaqueSize)) {
                        findViewById<View>(R.id.view).setVisibility(View.GONE)
                        findViewById<LinearLayout>(R.id.layout_left).setVisibility(View.GONE)
                    }
                    if (TextUtils.isEmpty(plaqueExamineInfo!!.rightPlaqueSize)) {
                        findViewById<View>(R.id.view_).setVisibility(View.GONE)
                        findViewById<LinearLayout>(R.id.layout_right).setVisibility(View.GONE)

                    }
                    // Hiding part 3 or 4 does not stop the Glide loads below; an empty URL becomes
                    // "_SL?<time>" and the error drawable is used.
                    if (TextUtils.isEmpty(plaqueExamineInfo!!.leagueImg)) {
                        findViewById<LinearLayout>(R.id.id_part_3_).setVisibility(View.GONE)
                    }
                    if (TextUtils.isEmpty(plaqueExamineInfo!!.empowerImg)) {
                        findViewById<LinearLayout>(R.id.id_part_4_).setVisibility(View.GONE)

                    }
                    findViewById<EditText>(R.id.et_texture).setText(plaqueExamineInfo!!.materialQuality)

                    // Thumbnail URL is the stored path plus "_SL?" and the current millis, for
                    // example "a.jpg" gives "a.jpg_SL?123". The changing query makes each load a
                    // new cache key. The preview in onClick drops "_SL", so it asks for a
                    // different path.
                    Glide.with(this).load(plaqueExamineInfo!!.leagueImg + "_SL?" + System.currentTimeMillis())
                            .crossFade()
                            .error(R.drawable.jmdyyzz)
                            .into(findViewById<ImageView>(R.id.up_photo_1_))
                    Glide.with(this).load(plaqueExamineInfo!!.empowerImg + "_SL?" + System.currentTimeMillis())
                            .crossFade()
                            .error(R.drawable.sqs)
                            .into(findViewById<ImageView>(R.id.up_photo_2_))
                    Glide.with(this).load(plaqueExamineInfo!!.sgclImg + "_SL?" + System.currentTimeMillis())
                            .crossFade()
                            .error(R.drawable.mtpbcns)
                            .into(findViewById<ImageView>(R.id.up_photo_3_))
                    Glide.with(this).load(plaqueExamineInfo!!.xgtImg + "_SL?" + System.currentTimeMillis())
                            .crossFade()
                            .error(R.drawable.mtpbxgt)
                            .into(findViewById<ImageView>(R.id.up_photo_4_))
                    // Slots 5 to 8 all use the same fallback drawable; calling error before or
                    // after crossFade makes no difference to the result.
                    Glide.with(this).load(plaqueExamineInfo!!.sjJImg + "_SL?" + System.currentTimeMillis())
                            .error(R.drawable.mtpbxgt)
                            .crossFade()
                            .into(findViewById<ImageView>(R.id.up_photo_5))
                    Glide.with(this).load(plaqueExamineInfo!!.sjYImg + "_SL?" + System.currentTimeMillis())
                            .error(R.drawable.mtpbxgt)
                            .crossFade()
                            .into(findViewById<ImageView>(R.id.up_photo_6))
                    Glide.with(this).load(plaqueExamineInfo!!.leftXgtImg + "_SL?" + System.currentTimeMillis())
                            .error(R.drawable.mtpbxgt)
                            .crossFade()
                            .into(findViewById<ImageView>(R.id.up_photo_7))
                    Glide.with(this).load(plaqueExamineInfo!!.rightXgtImg + "_SL?" + System.currentTimeMillis())
                            .error(R.drawable.mtpbxgt)
                            .crossFade()
                            .into(findViewById<ImageView>(R.id.up_photo_8))
                    // The remark is set even when it is empty; an empty remark then hides the
                    // field entirely.
                    findViewById<EditText>(R.id.et_remark).setText(plaqueExamineInfo!!.remarks)
                    if (TextUtils.isEmpty(plaqueExamineInfo!!.remarks))
                        findViewById<EditText>(R.id.et_remark).visibility = View.GONE
                }, { t ->
                    if (t is SocketTimeoutException) {
                        toast("网络请求超时")
                    } else if (t.message.toString().contains("Failed to connect to")) {
                        toast("连接服务器失败，请稍后再试")
                    }
                })
    }

    override fun onClick(v: View?) {
        // Every branch reads plaqueExamineInfo with !!, so taps do nothing before updateInfo has
        // delivered data.
        if (plaqueExamineInfo == null) return
        when (v!!.id) {
            // Refusal is handled on another screen, which gets only plaquePid; finishing here
            // means back does not return to this record.
            R.id.id_cancel -> {
                startActivity(Intent(this, RefusePassActivity::class.java).apply {
                    putExtra("plaquePid", plaqueExamineInfo!!.plaquePid)
                })
                finish()
            }
            R.id.preview_photo_1_ -> {
                photoPaths!!.clear()
                // Adding at index 0 to a cleared list leaves exactly one photo, and the timestamp
                // query keeps the viewer from reusing a cached copy.
                photoPaths!!.add(0, plaqueExamineInfo!!.leagueImg + "?" + System.currentTimeMillis())
                PhotoPreview.builder()
                        .setPhotos(photoPaths)
                        .setCurrentItem(0)
                        .setShowDeleteButton(false)
                        .start(this)
            }
            R.id.preview_photo_2_ -> {
                photoPaths!!.clear()
                photoPaths!!.add(0, plaqueExamineInfo!!.empowerImg + "?" + System.currentTimeMillis())
                PhotoPreview.builder()
                        .setPhotos(photoPaths)
                        .setCurrentItem(0)
                        .setShowDeleteButton(false)
                        .start(this)
            }
            R.id.preview_photo_3_ -> {
                photoPaths!!.clear()
                photoPaths!!.add(0, plaqueExamineInfo!!.sgclImg + "?" + System.currentTimeMillis())
                PhotoPreview.builder()
                        .setPhotos(photoPaths)
                        .setCurrentItem(0)
                        .setShowDeleteButton(false)
                        .start(this)
            }
            R.id.preview_photo_4_ -> {
                photoPaths!!.clear()
                photoPaths!!.add(0, plaqueExamineInfo!!.xgtImg + "?" + System.currentTimeMillis())
                PhotoPreview.builder()
                        .setPhotos(photoPaths)
                        .setCurrentItem(0)
                        .setShowDeleteButton(false)
                        .start(this)
            }
            // Collects up to four images in a fixed order and skips empty ones, with i as the next
            // insert position. For example, if only sjYImg and rightXgtImg are set, the list
            // becomes [sjY, rightXgt] and i ends at 2. If all four are empty, the viewer is
            // started with an empty list.
            R.id.preview_photo_5 -> {
                photoPaths!!.clear()
                var i = 0
                if (!TextUtils.isEmpty(plaqueExamineInfo!!.sjJImg))
                    photoPaths!!.add(i++, plaqueExamineInfo!!.sjJImg + "?" + System.currentTimeMillis())
                if (!TextUtils.isEmpty(plaqueExamineInfo!!.sjYImg))
                    photoPaths!!.add(i++, plaqueExamineInfo!!.sjYImg + "?" + System.currentTimeMillis())
                if (!TextUtils.isEmpty(plaqueExamineInfo!!.leftXgtImg))
                    photoPaths!!.add(i++, plaqueExamineInfo!!.leftXgtImg + "?" + System.currentTimeMillis())
                if (!TextUtils.isEmpty(plaqueExamineInfo!!.rightXgtImg))
                    photoPaths!!.add(i++, plaqueExamineInfo!!.rightXgtImg + "?" + System.currentTimeMillis())
                PhotoPreview.builder()
                        .setPhotos(photoPaths)
                        .setCurrentItem(0)
                        .setShowDeleteButton(false)
                        .start(this)
            }
            // Approval sends the stored preference userPid, the record's plaquePid, "0" and an
            // empty fourth argument. Refusal never comes through here.
            R.id.id_affirm -> ApiFactory.getApiService(this)
                    .auditPlaqueInfo(userPid, plaqueExamineInfo!!.plaquePid, "0", "")
                    .compose(RxJavaHelper.attach<SimpleBean>(this))
                    .subscribe({ (resultCode, resultMsg) ->
                        Toast.makeText(this@ManagerB, resultMsg, Toast.LENGTH_SHORT).show()
                        // Both refresh flags are raised, and the screen closes, unless the server
                        // answers "000001".
                        if (resultCode != CONST.RESULT_ER) {
                            // These are global flags on CONST; this screen only raises them and
                            // never clears them.
                            CONST.REFRESH_FIRST_TRIAL = true
                            CONST.REFRESH_RE_RTRIAL = true
                            finish()
                        }
                    }, { t ->
                        if (t is SocketTimeoutException) {
                            // Same two messages as in updateInfo, shown through Toast.makeText
                            // instead of the toast helper; any other failure is again silent and
                            // the screen stays open.
                            Toast.makeText(this@ManagerB, "网络请求超时", Toast.LENGTH_SHORT).show()
                        } else if (t.message.toString().contains("Failed to connect to")) {
                            Toast.makeText(this@ManagerB, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show()
                        }
                    })
        }
    }
}
