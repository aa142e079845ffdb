/*
 * Shows one plaque application's details and documents, fetched with the userPid and plaquePid
 * extras of the launching intent, and lets the viewer approve or refuse it. onCreate wires the
 * clickable views to onClick and then calls updateInfo. The success callback of updateInfo fills
 * the form, hides sections whose data is empty, and stores the response record in
 * plaqueExamineInfo. onClick reads that stored record to build preview lists, to pass plaquePid to
 * RefusePassActivity, or to send an approval through auditPlaqueInfo. Image URLs get a time-based
 * query, so each load uses a URL not seen before and is not served from an earlier cached result.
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
import com.android.bean.SimpleBean
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.utils.AppManager
import com.android.utils.RxJavaHelper
import com.bumptech.glide.Glide
import com.sd2w.beilin.app.R

import java.net.SocketTimeoutException

import me.iwf.photopicker.PhotoPreview

/**
 * The activity is its own click listener for the preview and action buttons, and it is passed to
 * RxJavaHelper.attach for both network requests.
 */
class ManagerApprovalActivity : BaseActivity(), View.OnClickListener {


    /**
     * A scratch list handed to PhotoPreview. Each preview branch clears it first, so a preview
     * shows only the photos for the button just tapped.
     */
    var photoPaths: ArrayList<String>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manager_approval)
        AppManager.getAppManager().addActivity(this)

        (findViewById(R.id.id_foo_text) as TextView).text = "经营主体信息"
        (findViewById(R.id.id_left_back) as ImageView).setOnClickListener { finish() }
        (findViewById(R.id.preview_photo_1) as TextView).setOnClickListener(this)
        (findViewById(R.id.preview_photo_2) as TextView).setOnClickListener(this)
        (findViewById(R.id.preview_photo_3) as TextView).setOnClickListener(this)
        (findViewById(R.id.preview_photo_4) as TextView).setOnClickListener(this)
        (findViewById(R.id.preview_photo_1_) as TextView).setOnClickListener(this)
        (findViewById(R.id.preview_photo_2_) as TextView).setOnClickListener(this)
        (findViewById(R.id.preview_photo_3_) as TextView).setOnClickListener(this)
        (findViewById(R.id.preview_photo_4_) as TextView).setOnClickListener(this)
        (findViewById(R.id.preview_photo_5) as TextView).setOnClickListener(this)
        (findViewById(R.id.preview_photo_5_new_add) as TextView).setOnClickListener(this)
        (findViewById(R.id.id_affirm) as TextView).setOnClickListener(this)
        (findViewById(R.id.id_cancel) as TextView).setOnClickListener(this)

        // updateInfo is asynchronous. Until its callback runs, plaqueExamineInfo stays null and
        // the fields stay empty.
        updateInfo()

        // The progress strip id_state is shown and layout_ is hidden only when the stored userType
        // is "0". For any other userType, both keep their layout defaults.
        if (userType == "0") {
            (findViewById(R.id.id_state) as LinearLayout).visibility = View.VISIBLE
            (findViewById(R.id.layout_) as LinearLayout).visibility = View.GONE
            // auditState comes from the intent. "0" or "3" sets only the first two icons, while
            // "1", "4" and "2" also set iv_refirst, so those three values end up with identical
            // icons. Any other value, including a missing extra (null never equals a string here),
            // leaves the layout's icons.
            if (intent.getStringExtra("auditState") == "0" || intent.getStringExtra("auditState") == "3") {
                (findViewById(R.id.iv_first) as ImageView).setImageResource(R.drawable.ic_in_review_y)
                (findViewById(R.id.imageView) as ImageView).setImageResource(R.drawable.ic_dian_o)
            } else if (intent.getStringExtra("auditState") == "1" || intent.getStringExtra("auditState") == "4") {
                (findViewById(R.id.iv_first) as ImageView).setImageResource(R.drawable.ic_in_review_y)
                (findViewById(R.id.imageView) as ImageView).setImageResource(R.drawable.ic_dian_o)
                (findViewById(R.id.iv_refirst) as ImageView).setImageResource(R.drawable.ic_result_y)
            } else if (intent.getStringExtra("auditState") == "2") {
                (findViewById(R.id.iv_first) as ImageView).setImageResource(R.drawable.ic_in_review_y)
                (findViewById(R.id.imageView) as ImageView).setImageResource(R.drawable.ic_dian_o)
                (findViewById(R.id.iv_refirst) as ImageView).setImageResource(R.drawable.ic_result_y)
            }
        }
    }

    /**
     * Null until updateInfo gets a response. It is assigned from the response data even when
     * resultCode is RESULT_ER.
     */
    var plaqueExamineInfo: PlaqueInfo.PlaqueExamineInfo? = null
    /**
     * Filled from lnglat in updateInfo. lat gets the text before the comma and lng the text after
     * it.
     */
    var lat: String = ""
    var lng: String = ""

    /**
     * Read through the Preference delegate under the key "userPid". This is the value sent with an
     * approval, and it is separate from the userPid intent extra used to fetch the record.
     */
    var userPid: String by Preference(this, "userPid", "")
    /**
     * Read through the Preference delegate under the key "userType". onCreate compares it with "0"
     * to choose the header layout.
     */
    val userType: String by Preference(this, "userType", "")

    /**
     * Fetches the plaque record and populates the whole screen inside the success callback.
     * Nothing on screen changes before that callback runs.
     */
    fun updateInfo() {
        val service = ApiFactory.getApiService(this@ManagerApprovalActivity)
        // This local shadows the delegated userPid property, so the fetch uses the intent extra,
        // not the stored preference.
        val userPid = intent.getStringExtra("userPid")
        val plaquePid = intent.getStringExtra("plaquePid")
        service.findPlaqueInfo(userPid, plaquePid)
                .compose(RxJavaHelper.attach<PlaqueInfo>(this@ManagerApprovalActivity))
                .subscribe({ info ->
                    val (data, resultCode, resultMsg) = info
                    // A RESULT_ER response only raises a toast with resultMsg. The callback then
                    // carries on and reads data as usual.
                    if (resultCode == CONST.RESULT_ER) {
                        Toast.makeText(this@ManagerApprovalActivity, resultMsg, Toast.LENGTH_SHORT).show()
                    }
                    // Stored before any view is filled. From this point onClick can act on taps.
                    plaqueExamineInfo = data.plaqueExamineInfo
                    (findViewById(R.id.et_name) as EditText).setText(data.plaqueExamineInfo.plaqueName)
                    (findViewById(R.id.tv_type) as TextView).setText(data.plaqueExamineInfo.typeName)
                    // Section id_part_4 stays visible only when typeName contains the catering
                    // keyword. The image load for up_photo_2 further down uses the same test.
                    if (!data.plaqueExamineInfo.typeName.contains("餐饮")) {
                        (findViewById(R.id.id_part_4) as LinearLayout).visibility = View.GONE
                    }
                    (findViewById(R.id.et_address) as EditText).setText(data.plaqueExamineInfo.address)
                    // For lnglat "12.5,40.1", lat becomes "12.5" and lng becomes "40.1". The
                    // location label is then set to its fixed located text whatever the values
                    // are.
                    lat = data.plaqueExamineInfo.lnglat.split(",")[0]
                    lng = data.plaqueExamineInfo.lnglat.split(",")[1]
                    (findViewById(R.id.tv_location_address) as TextView).setText("已定位")
                    (findViewById(R.id.et_contact) as EditText).setText(data.plaqueExamineInfo.contactName)
                    (findViewById(R.id.et_phone) as EditText).setText(data.plaqueExamineInfo.contactMobile)
                    // Thumbnails append "_SL" plus "?" and the current milliseconds to the stored
                    // URL. For example, ".../a.jpg" becomes ".../a.jpg_SL?<millis>", which changes
                    // on every call.
                    Glide.with(this@ManagerApprovalActivity).load(data.plaqueExamineInfo.yyzzImg + "_SL?" + System.currentTimeMillis()).crossFade().into(findViewById(R.id.up_photo_1) as ImageView)
                    if (data.plaqueExamineInfo.typeName.contains("餐饮")) {
                        Glide.with(this@ManagerApprovalActivity).load(data.plaqueExamineInfo.wsxkImg + "_SL?" + System.currentTimeMillis()).crossFade().into(findViewById(R.id.up_photo_2) as ImageView)
                    }
                    Glide.with(this@ManagerApprovalActivity).load(data.plaqueExamineInfo.wtsImg + "_SL?" + System.currentTimeMillis()).crossFade().into(findViewById(R.id.up_photo_3) as ImageView)
                    Glide.with(this@ManagerApprovalActivity).load(data.plaqueExamineInfo.zlhtImg + "_SL?" + System.currentTimeMillis()).crossFade().into(findViewById(R.id.up_photo_4) as ImageView)
                    (findViewById(R.id.tv_size) as TextView).setText(plaqueExamineInfo!!.plaqueSize)
                    (findViewById(R.id.tv_size_left) as TextView).setText(plaqueExamineInfo!!.leftPlaqueSize)
                    (findViewById(R.id.tv_size_right) as TextView).setText(plaqueExamineInfo!!.rightPlaqueSize)
                    (findViewById(R.id.et_texture) as EditText).setText(plaqueExamineInfo!!.materialQuality)
                    (findViewById(R.id.et_remark) as EditText).setText(plaqueExamineInfo!!.remarks)
                    // An empty left plaque size hides both its divider and its row. The next block
                    // does the same for the right size with its own views.
                    if (TextUtils.isEmpty(plaqueExamineInfo!!.leftPlaqueSize)) {
                        (findViewById(R.id.view) as View).visibility = View.GONE
                        (findViewById(R.id.layout_left) as LinearLayout).visibility = View.GONE
                    }
                    if (TextUtils.isEmpty(plaqueExamineInfo!!.rightPlaqueSize)) {
                        (findViewById(R.id.view_) as View).visibility = View.GONE
                        (findViewById(R.id.layout_right) as LinearLayout).visibility = View.GONE
                    }
                    // Empty leagueImg, empowerImg or sbzcImg hide their whole document sections,
                    // and empty remarks hide the remark field. The Glide loads below still run for
                    // the hidden views.
                    if (TextUtils.isEmpty(plaqueExamineInfo!!.leagueImg)) {
                        (findViewById(R.id.id_part_3_) as LinearLayout).visibility = View.GONE
                    }
                    if (TextUtils.isEmpty(plaqueExamineInfo!!.empowerImg)) {
                        (findViewById(R.id.id_part_4_) as LinearLayout).visibility = View.GONE
                    }
                    if (TextUtils.isEmpty(data.plaqueExamineInfo.sbzcImg)) {
                        (findViewById(R.id.id_part_7_new_add) as LinearLayout).visibility = View.GONE
                    }
                    if (TextUtils.isEmpty(plaqueExamineInfo!!.remarks)) {
                        (findViewById(R.id.et_remark) as EditText).visibility = View.GONE
                    }
                    // These loads show a bundled drawable if Glide fails to load the image. The
                    // document thumbnails above and the sbzcImg thumbnail below have no such
                    // fallback.
                    Glide.with(this@ManagerApprovalActivity).load(plaqueExamineInfo!!.leagueImg + "_SL?" + System.currentTimeMillis()).crossFade().error(R.drawable.jmdyyzz).into(findViewById(R.id.up_photo_1_) as ImageView)
                    Glide.with(this@ManagerApprovalActivity).load(plaqueExamineInfo!!.empowerImg + "_SL?" + System.currentTimeMillis()).crossFade().error(R.drawable.sqs).into(findViewById(R.id.up_photo_2_) as ImageView)
                    Glide.with(this@ManagerApprovalActivity).load(plaqueExamineInfo!!.sgclImg + "_SL?" + System.currentTimeMillis()).crossFade().error(R.drawable.mtpbcns).into(findViewById(R.id.up_photo_3_) as ImageView)
                    Glide.with(this@ManagerApprovalActivity).load(plaqueExamineInfo!!.xgtImg + "_SL?" + System.currentTimeMillis()).crossFade().error(R.drawable.mtpbxgt).into(findViewById(R.id.up_photo_4_) as ImageView)
                    Glide.with(this@ManagerApprovalActivity).load(data.plaqueExamineInfo.sbzcImg + "_SL?" + System.currentTimeMillis()).crossFade().into(findViewById(R.id.up_photo_5_new_add) as ImageView)
                    // The four design images fill up_photo_5 to up_photo_8 and share one fallback
                    // drawable. The preview_photo_5 button opens the non-empty ones together.
                    Glide.with(this@ManagerApprovalActivity).load(plaqueExamineInfo!!.sjJImg + "_SL?" + System.currentTimeMillis()).error(R.drawable.mtpbxgt).crossFade().into(findViewById(R.id.up_photo_5) as ImageView)
                    Glide.with(this@ManagerApprovalActivity).load(plaqueExamineInfo!!.sjYImg + "_SL?" + System.currentTimeMillis()).error(R.drawable.mtpbxgt).crossFade().into(findViewById(R.id.up_photo_6) as ImageView)
                    Glide.with(this@ManagerApprovalActivity).load(plaqueExamineInfo!!.leftXgtImg + "_SL?" + System.currentTimeMillis()).error(R.drawable.mtpbxgt).crossFade().into(findViewById(R.id.up_photo_7) as ImageView)
                    Glide.with(this@ManagerApprovalActivity).load(plaqueExamineInfo!!.rightXgtImg + "_SL?" + System.currentTimeMillis()).error(R.drawable.mtpbxgt).crossFade().into(findViewById(R.id.up_photo_8) as ImageView)
                }, { t ->
                    if (t is SocketTimeoutException) {
                        // Only a SocketTimeoutException or a message containing "Failed to connect
                        // to" produces a toast. Any other failure leaves the screen empty with no
                        // message.
                        toast("网络请求超时")
                    } else if (t.message.toString().contains("Failed to connect to")) {
                        toast("连接服务器失败，请稍后再试")
                    }
                })
    }


    /**
     * Every branch dereferences plaqueExamineInfo with !!, so taps do nothing until updateInfo has
     * received a response.
     */
    override fun onClick(v: View?) {
        if (plaqueExamineInfo == null) return
        when (v!!.id) {
            R.id.preview_photo_1 -> {   //营业执照高清预览
                photoPaths!!.clear()
                // Previews use the stored URL with only the time query, without the "_SL" suffix
                // that the thumbnails use.
                photoPaths!!.add(0, plaqueExamineInfo!!.yyzzImg + "?" + System.currentTimeMillis())
                PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this@ManagerApprovalActivity)
            }
            R.id.preview_photo_2 -> {   //卫生许可高清预览
                photoPaths!!.clear()
                photoPaths!!.add(0, plaqueExamineInfo!!.wsxkImg + "?" + System.currentTimeMillis())
                PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this@ManagerApprovalActivity)
            }
            R.id.preview_photo_3 -> {   //委托书高清预览
                photoPaths!!.clear()
                photoPaths!!.add(0, plaqueExamineInfo!!.wtsImg + "?" + System.currentTimeMillis())
                PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this@ManagerApprovalActivity)
            }
            R.id.preview_photo_4 -> {   //租赁合同高清预览
                photoPaths!!.clear()
                photoPaths!!.add(0, plaqueExamineInfo!!.zlhtImg + "?" + System.currentTimeMillis())
                PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this@ManagerApprovalActivity)
            }
            R.id.preview_photo_5 -> {   //设计效果图 高清预览
                photoPaths!!.clear()
                // i counts the photos added, so each present image takes the next free index in
                // the order sjJ, sjY, leftXgt, rightXgt. Example: sjJImg empty, sjYImg and
                // leftXgtImg set, rightXgtImg empty gives [sjY, leftXgt], with i ending at 2. With
                // all four empty, PhotoPreview is started with an empty list.
                var i = 0
                if (!TextUtils.isEmpty(plaqueExamineInfo!!.sjJImg)) {
                    photoPaths!!.add(i++, plaqueExamineInfo!!.sjJImg + "?" + System.currentTimeMillis())
                }
                if (!TextUtils.isEmpty(plaqueExamineInfo!!.sjYImg)) {
                    photoPaths!!.add(i++, plaqueExamineInfo!!.sjYImg + "?" + System.currentTimeMillis())
                }
                if (!TextUtils.isEmpty(plaqueExamineInfo!!.leftXgtImg)) {
                    photoPaths!!.add(i++, plaqueExamineInfo!!.leftXgtImg + "?" + System.currentTimeMillis())
                }
                if (!TextUtils.isEmpty(plaqueExamineInfo!!.rightXgtImg)) {
                    photoPaths!!.add(i++, plaqueExamineInfo!!.rightXgtImg + "?" + System.currentTimeMillis())
                }
                PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this@ManagerApprovalActivity)
            }

            R.id.preview_photo_1_ -> {   //加盟经营营业执照 高清预览
                photoPaths!!.clear()
                photoPaths!!.add(0, plaqueExamineInfo!!.leagueImg + "?" + System.currentTimeMillis())
                PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this@ManagerApprovalActivity)
            }
            R.id.preview_photo_2_ -> {   //授权书 高清预览
                photoPaths!!.clear()
                photoPaths!!.add(0, plaqueExamineInfo!!.empowerImg + "?" + System.currentTimeMillis())
                PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this@ManagerApprovalActivity)
            }
            R.id.preview_photo_3_ -> {
                photoPaths!!.clear()
                photoPaths!!.add(0, plaqueExamineInfo!!.sgclImg + "?" + System.currentTimeMillis())
                PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this@ManagerApprovalActivity)
            }
            R.id.preview_photo_4_ -> {   //效果图 高清预览
                photoPaths!!.clear()
                photoPaths!!.add(0, plaqueExamineInfo!!.xgtImg + "?" + System.currentTimeMillis())
                PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this@ManagerApprovalActivity)
            }
            R.id.preview_photo_5_new_add -> {
                photoPaths!!.clear()
                photoPaths!!.add(0, plaqueExamineInfo!!.sbzcImg + "?" + System.currentTimeMillis())
                PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this@ManagerApprovalActivity)
            }
            // Refusal continues in RefusePassActivity, which receives only plaquePid. Calling
            // finish removes this screen, so Back from there does not return here.
            R.id.id_cancel -> {
                val intentT = Intent(this, RefusePassActivity::class.java)
                intentT.putExtra("plaquePid", plaqueExamineInfo!!.plaquePid)
                startActivity(intentT)
                finish()
            }
            // The approval is sent on a single tap, using the stored userPid preference, the
            // record's plaquePid and the fixed arguments "0" and "".
            R.id.id_affirm -> {
                val service = ApiFactory.getApiService(this@ManagerApprovalActivity)
                service.auditPlaqueInfo(userPid, plaqueExamineInfo!!.plaquePid, "0", "").compose(RxJavaHelper.attach<SimpleBean>(this@ManagerApprovalActivity))
                        .subscribe({ simple ->
                            val (resultCode, resultMsg) = simple
                            // resultMsg is toasted whatever the outcome. Only a code other than
                            // RESULT_ER raises the refresh flags and closes the screen, so after a
                            // failed audit the user stays here and can tap again.
                            Toast.makeText(this@ManagerApprovalActivity, resultMsg, Toast.LENGTH_SHORT).show()
                            if (resultCode != CONST.RESULT_ER) {
                                // Both CONST flags are set before finish, so they already read
                                // true when the previous screen resumes.
                                CONST.REFRESH_FIRST_TRIAL = true
                                CONST.REFRESH_RE_RTRIAL = true
                                finish()
                            }
                        }, { t ->
                            if (t is SocketTimeoutException) {
                                // The same two failure cases as in updateInfo get the same
                                // messages. Any other error leaves the screen unchanged and shows
                                // nothing.
                                Toast.makeText(this@ManagerApprovalActivity, "网络请求超时", Toast.LENGTH_SHORT).show()
                            } else if (t.message.toString().contains("Failed to connect to")) {
                                Toast.makeText(this@ManagerApprovalActivity, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show()
                            }
                        })

            }
        }
    }
}
