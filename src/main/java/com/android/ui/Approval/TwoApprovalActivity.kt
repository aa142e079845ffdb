/*
 * Collects a shop-sign approval form and submits it as one multipart map. The form has a main size
 * and two side sizes entered through a dialog, a material field, a remark and eight photo slots,
 * each filled from a one-photo picker. When the intent extra "update" is true, updateInfo first
 * fills the form from a serialized PlaqueExamineInfo extra, and commit calls updPlaqueExamine
 * without the photo checks. Otherwise commit calls plaqueExamineT, but only after slots 3 and 4
 * are filled and at least two of slots 5 to 8 are filled. onClick sets photoSlot before it opens
 * the picker, and onActivityResult reads it to file the result; sizeDialog and updateInfo write
 * the size-part fields that commit reads.
 */
package com.android.ui.Approval

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v13.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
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
import com.android.widget.AlertDialog
import com.bumptech.glide.Glide
import com.sd2w.beilin.app.R
import com.tbruyelle.rxpermissions.RxPermissions

import java.io.File
import java.net.SocketTimeoutException

import me.iwf.photopicker.PhotoPickUtils
import me.iwf.photopicker.PhotoPicker
import me.iwf.photopicker.PhotoPreview

import okhttp3.RequestBody

/**
 * 功能: 门头牌匾审批
 */
class TwoApprovalActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds the most recent size dialog; each sizeDialog call replaces it, and its OK listener
     * reaches it through dialog!! to close it.
     */
    var dialog: Dialog? = null

    /**
     * Read once in onCreate. It chooses the prefill, lets the previews fall back to the server
     * images, and picks which endpoint commit calls.
     */
    var update = false
    /**
     * Assigned only in updateInfo and dereferenced with !! only on update paths, so it must be
     * non-null whenever update is true.
     */
    var plaqueExamineInfo: PlaqueInfo.PlaqueExamineInfo? = null
    /**
     * Read lazily through the Preference delegate under the key "userPid", with an empty string as
     * the default.
     */
    val userPid: String by Preference(this, "userPid", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_t)

        AppManager.getAppManager().addActivity(this)

        (findViewById(R.id.id_foo_text) as TextView).text = "门头牌匾审批"

        // The back arrow asks for confirmation before leaving, like the hardware back key in
        // onKeyDown; only the positive button finishes the activity.
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener {
            AlertDialog(this).builder().setMsg("确认放弃编辑").setTitle("温馨提示")
                    .setPositiveButton("确定") { this@TwoApprovalActivity.finish() }.setNegativeButton("取消") {}.show()
        }
        // The three size labels route through onClick to sizeDialog with 1 for the main size, 2
        // for the left side and 3 for the right side.
        findViewById<TextView>(R.id.tv_size).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_size_left).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_size_right).setOnClickListener(this)
        // Each of the eight image views starts the picker for its own slot number; the slot
        // numbers match the photoUrl_n fields.
        findViewById<ImageView>(R.id.up_photo_1).setOnClickListener(this)
        findViewById<ImageView>(R.id.up_photo_2).setOnClickListener(this)
        findViewById<ImageView>(R.id.up_photo_3).setOnClickListener(this)
        findViewById<ImageView>(R.id.up_photo_4).setOnClickListener(this)
        findViewById<ImageView>(R.id.up_photo_5).setOnClickListener(this)
        findViewById<ImageView>(R.id.up_photo_6).setOnClickListener(this)
        findViewById<ImageView>(R.id.up_photo_7).setOnClickListener(this)
        findViewById<ImageView>(R.id.up_photo_8).setOnClickListener(this)

        // Only five preview links exist. Links 1 to 4 show one photo each, and link 5 shows slots
        // 5 to 8 together as a gallery.
        findViewById<TextView>(R.id.preview_photo_1).setOnClickListener(this)
        findViewById<TextView>(R.id.preview_photo_2).setOnClickListener(this)
        findViewById<TextView>(R.id.preview_photo_3).setOnClickListener(this)
        findViewById<TextView>(R.id.preview_photo_4).setOnClickListener(this)
        findViewById<TextView>(R.id.preview_photo_5).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_commit).setOnClickListener(this)

        // Defaults to false when the extra is absent. updateInfo runs after setContentView,
        // because it writes into views of that layout.
        update = intent.getBooleanExtra("update", false)
        if (update) {
            updateInfo()
        }

        // 申请相机权限
        val rxPermission = RxPermissions(this)
        // The grant is not stored; a denial only shows a toast. onClick checks the permission
        // again on every tap to decide whether the picker offers a camera.
        rxPermission.request(Manifest.permission.CAMERA).subscribe { granted ->
            if (!granted) {
                toast("取消授权将导致部分功能异常")
            }
        }
    }

    /** Set while this screen's own camera prompt is up; the resume that closes it asks no more. */
    private var cameraPrompted = false

    override fun onResume() {
        super.onResume()
        // Asks again on a resume while the camera is not granted, so returning from the picker or
        // from settings prompts once more, but a refusal in the prompt does not reopen it.
        if (cameraPrompted) cameraPrompted = false
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraPrompted = true
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
        }
    }

    /**
     * Precondition: the intent carries a "plaqueExamineInfo" extra, and its plaqueSize has at
     * least three parts separated by "*". For example, "300*80*5" yields length "300", broad "80"
     * and thickness "5". A missing extra fails at the first !!, and fewer parts fail at get().
     */
    fun updateInfo() {
        plaqueExamineInfo = intent.getSerializableExtra("plaqueExamineInfo") as PlaqueInfo.PlaqueExamineInfo?

        (findViewById<LinearLayout>(R.id.id_state)).visibility = View.GONE

        // The labels show the stored strings unchanged. Commit checks these labels only for
        // emptiness and builds the sent sizes from the part fields split out here.
        findViewById<TextView>(R.id.tv_size).text = plaqueExamineInfo!!.plaqueSize

        findViewById<TextView>(R.id.tv_size_left).text = plaqueExamineInfo!!.leftPlaqueSize
        length = plaqueExamineInfo!!.plaqueSize.split("*").get(0)
        broad = plaqueExamineInfo!!.plaqueSize.split("*").get(1)
        thickness = plaqueExamineInfo!!.plaqueSize.split("*").get(2)
        // Side sizes are optional and have two parts. "60*5" gives broad1 "60" and thickness1 "5";
        // when the string is empty, the fields keep their empty defaults.
        if (!TextUtils.isEmpty(plaqueExamineInfo!!.leftPlaqueSize)) {
            broad1 = plaqueExamineInfo!!.leftPlaqueSize.split("*").get(0)
            thickness1 = plaqueExamineInfo!!.leftPlaqueSize.split("*").get(1)
        }

        findViewById<TextView>(R.id.tv_size_right).text = plaqueExamineInfo!!.rightPlaqueSize
        if (!TextUtils.isEmpty(plaqueExamineInfo!!.rightPlaqueSize)) {
            broad2 = plaqueExamineInfo!!.rightPlaqueSize.split("*").get(0)
            thickness2 = plaqueExamineInfo!!.rightPlaqueSize.split("*").get(1)
        }

        // A photo section is hidden when the record has no image URL for it, so the user never
        // sees that slot in update mode.
        if (TextUtils.isEmpty(plaqueExamineInfo!!.leagueImg)) {
            findViewById<LinearLayout>(R.id.id_part_3).visibility = View.GONE
        }

        if (TextUtils.isEmpty(plaqueExamineInfo!!.empowerImg)) {
            findViewById<LinearLayout>(R.id.id_part_4).visibility = View.GONE
        }

        findViewById<EditText>(R.id.et_texture).setText(plaqueExamineInfo!!.materialQuality)

        // Each thumbnail URL gets "_SL?" plus the current milliseconds. The changing query makes
        // the URL differ on every load, so Glide fetches the image again instead of reusing a
        // cached copy. The error drawable shows when the load fails. photoUrl_n stays empty, so
        // commit sends a server image again only if the user picks a new one.
        Glide.with(this).load(plaqueExamineInfo!!.leagueImg + "_SL?" + System.currentTimeMillis()).crossFade().error(R.drawable.jmdyyzz).into(findViewById(R.id.up_photo_1) as ImageView)
        Glide.with(this).load(plaqueExamineInfo!!.empowerImg + "_SL?" + System.currentTimeMillis()).crossFade().error(R.drawable.sqs).into(findViewById(R.id.up_photo_2) as ImageView)
        Glide.with(this).load(plaqueExamineInfo!!.sgclImg + "_SL?" + System.currentTimeMillis()).crossFade().error(R.drawable.mtpbcns).into(findViewById(R.id.up_photo_3) as ImageView)
        Glide.with(this).load(plaqueExamineInfo!!.xgtImg + "_SL?" + System.currentTimeMillis()).crossFade().error(R.drawable.mtpbxgt).into(findViewById(R.id.up_photo_4) as ImageView)
        Glide.with(this).load(plaqueExamineInfo!!.sjJImg + "_SL?" + System.currentTimeMillis()).crossFade().error(R.drawable.mtpbxgt).into(findViewById(R.id.up_photo_5) as ImageView)
        Glide.with(this).load(plaqueExamineInfo!!.sjYImg + "_SL?" + System.currentTimeMillis()).crossFade().error(R.drawable.mtpbxgt).into(findViewById(R.id.up_photo_6) as ImageView)
        Glide.with(this).load(plaqueExamineInfo!!.leftXgtImg + "_SL?" + System.currentTimeMillis()).crossFade().error(R.drawable.mtpbxgt).into(findViewById(R.id.up_photo_7) as ImageView)
        Glide.with(this).load(plaqueExamineInfo!!.rightXgtImg + "_SL?" + System.currentTimeMillis()).crossFade().error(R.drawable.mtpbxgt).into(findViewById(R.id.up_photo_8) as ImageView)

        findViewById<EditText>(R.id.et_remark).setText(plaqueExamineInfo!!.remarks)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker is always started with setPhotoCount(1), so only photos[0] is used. photoSlot, set
        // in onClick just before the picker was launched, tells which slot the result belongs to.
        PhotoPickUtils.onActivityResult(requestCode, resultCode, data, object : PhotoPickUtils.PickHandler {
            override fun onPickSuccess(photos: ArrayList<String>) {
                when (photoSlot) {
                    1 -> {
                        // Keeps the local path of the picked photo. Commit wraps this path in a
                        // File to upload it, and the preview shows it in place of the server
                        // image.
                        photoUrl_1 = photos[0]
                        Glide.with(this@TwoApprovalActivity).load(photos[0]).crossFade().into(findViewById(R.id.up_photo_1) as ImageView)
                    }
                    2 -> {
                        photoUrl_2 = photos[0]
                        Glide.with(this@TwoApprovalActivity).load(photos[0]).crossFade().into(findViewById<ImageView>(R.id.up_photo_2))
                    }
                    3 -> {
                        photoUrl_3 = photos[0]
                        Glide.with(this@TwoApprovalActivity).load(photos[0]).crossFade().into(findViewById<ImageView>(R.id.up_photo_3))
                    }
                    4 -> {
                        photoUrl_4 = photos[0]
                        Glide.with(this@TwoApprovalActivity).load(photos[0]).crossFade().into(findViewById<ImageView>(R.id.up_photo_4))
                    }
                    5 -> {
                        photoUrl_5 = photos[0]
                        Glide.with(this@TwoApprovalActivity).load(photos[0]).crossFade().into(findViewById<ImageView>(R.id.up_photo_5))
                    }
                    6 -> {
                        photoUrl_6 = photos[0]
                        Glide.with(this@TwoApprovalActivity).load(photos[0]).crossFade().into(findViewById<ImageView>(R.id.up_photo_6))
                    }
                    7 -> {
                        photoUrl_7 = photos[0]
                        Glide.with(this@TwoApprovalActivity).load(photos[0]).crossFade().into(findViewById<ImageView>(R.id.up_photo_7))
                    }
                    8 -> {
                        photoUrl_8 = photos[0]
                        Glide.with(this@TwoApprovalActivity).load(photos[0]).crossFade().into(findViewById<ImageView>(R.id.up_photo_8))
                    }
                }
            }

            // Returning from a preview and cancelling a pick need no handling, so the photo fields
            // and views are left as they were.
            override fun onPreviewBack(photos: ArrayList<String>) {
            }

            // A failed pick only shows the picker's error text; photoSlot and the stored paths are
            // unchanged.
            override fun onPickFail(error: String) {
                this@TwoApprovalActivity.toast(error)
            }

            override fun onPickCancle() {
            }
        })
    }

    /**
     * which picks the size being edited: 1 is the main plaque (length*width*thickness), 2 the left
     * side and 3 the right side (width*thickness).
     */
    fun sizeDialog(which: Int) {
        // A new dialog and a new layout are built on every call. The fields start empty rather
        // than showing the current size, so the user re-enters every part.
        dialog = Dialog(this, R.style.AlertDialogStyle)
        val inflate = LayoutInflater.from(this).inflate(R.layout.dialog_write_size, null)
        val id_length = inflate.findViewById(R.id.id_length) as EditText
        val id_broad = inflate.findViewById(R.id.id_broad) as EditText
        val id_thickness = inflate.findViewById(R.id.id_thickness) as EditText
        val bt_ok = inflate.findViewById<View>(R.id.bt_ok)
        if (which == 1) {
            // The extra row is made visible only for which == 1, the three-part main size. For the
            // sides, the layout's own visibility for that row applies.
            inflate.findViewById<View>(R.id.rl_width).visibility = View.VISIBLE
        }
        // Each early return leaves the dialog open so the entry can be corrected. cancel() runs
        // only after all fields for that size are non-empty.
        bt_ok.setOnClickListener {
            // Example: for which 1, the entries 300, 80 and 5 set length, broad and thickness and
            // relabel tv_size as "300*80*5". Any other which value skips every branch and just
            // closes the dialog.
            when (which) {
                1 -> {
                    // The entries are checked before they replace the stored parts, so a rejected
                    // entry leaves both the parts that commit sends and the label as they were.
                    val length = id_length.text.toString().trim()
                    val broad = id_broad.text.toString().trim()
                    val thickness = id_thickness.text.toString().trim()
                    if (TextUtils.isEmpty(length)) {
                        toast("请输入牌匾长度")
                        return@setOnClickListener
                    }
                    if (TextUtils.isEmpty(broad)) {
                        toast("请输入牌匾宽度")
                        return@setOnClickListener
                    }
                    if (TextUtils.isEmpty(thickness)) {
                        toast("请输入牌匾厚度")
                        return@setOnClickListener
                    }
                    this@TwoApprovalActivity.length = length
                    this@TwoApprovalActivity.broad = broad
                    this@TwoApprovalActivity.thickness = thickness
                    (findViewById(R.id.tv_size) as TextView).text = "$length*$broad*$thickness"
                }
                2 -> {
                    val broad1 = id_broad.text.toString().trim()
                    val thickness1 = id_thickness.text.toString().trim()
                    if (TextUtils.isEmpty(broad1)) {
                        toast("请输入牌匾宽度")
                        return@setOnClickListener
                    }
                    if (TextUtils.isEmpty(thickness1)) {
                        toast("请输入牌匾厚度")
                        return@setOnClickListener
                    }
                    this@TwoApprovalActivity.broad1 = broad1
                    this@TwoApprovalActivity.thickness1 = thickness1
                    (findViewById(R.id.tv_size_left) as TextView).text = "$broad1*$thickness1"
                }
                3 -> {
                    val broad2 = id_broad.text.toString().trim()
                    val thickness2 = id_thickness.text.toString().trim()
                    if (TextUtils.isEmpty(broad2)) {
                        toast("请输入牌匾宽度")
                        return@setOnClickListener
                    }
                    if (TextUtils.isEmpty(thickness2)) {
                        toast("请输入牌匾厚度")
                        return@setOnClickListener
                    }
                    this@TwoApprovalActivity.broad2 = broad2
                    this@TwoApprovalActivity.thickness2 = thickness2
                    (findViewById(R.id.tv_size_right) as TextView).text = "$broad2*$thickness2"
                }
            }
            dialog!!.cancel()
        }

        dialog!!.setContentView(inflate)
        val dialogWindow = dialog!!.window
        // The dialog spans the full width, takes the height of its content and is centred. Setting
        // lp.y to 20 then shifts it 20 pixels from that centred position.
        dialogWindow.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialogWindow.setGravity(Gravity.CENTER)
        dialogWindow.setWindowAnimations(R.style.DialogAnimBottom)
        val lp = dialogWindow.attributes
        lp.y = 20
        dialogWindow.attributes = lp
        dialog!!.show()
    }

    /**
     * Set by the up_photo click just before the picker opens. Because there is only one field, the
     * most recent tap decides which slot the next result fills.
     */
    var photoSlot = 1
    /**
     * Local paths of picked photos, one per slot. Empty means nothing has been picked in this
     * session, and it is the test that every preview and upload branch uses.
     */
    var photoUrl_1: String = ""
    var photoUrl_2: String = ""
    var photoUrl_3: String = ""
    var photoUrl_4: String = ""
    var photoUrl_5: String = ""
    var photoUrl_6: String = ""
    var photoUrl_7: String = ""
    var photoUrl_8: String = ""
    /**
     * Reused by every preview: cleared at the start of each preview branch and then refilled.
     */
    var photoPaths: ArrayList<String>? = ArrayList()

    /**
     * Size parts as typed strings, with no numeric check. length, broad and thickness form the
     * main size; the 1 and 2 suffixes hold the left and right side width and thickness.
     */
    var length: String = ""
    var broad: String = ""
    var thickness: String = ""
    var broad1: String = ""
    var thickness1: String = ""
    var broad2: String = ""
    var thickness2: String = ""
    /**
     * showCamera is worked out again on every tap, so a permission granted after onCreate takes
     * effect with no restart.
     */
    override fun onClick(v: View?) {

        val showCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        when (v!!.id) {
            // Asks for exactly one photo with nothing preselected. The result comes back through
            // onActivityResult with PhotoPicker.REQUEST_CODE.
            R.id.up_photo_1 -> {
                photoSlot = 1
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(showCamera)
                        .setShowGif(true)
                        .setSelected(null)
                        .setPreviewEnabled(true)
                        .start(this, PhotoPicker.REQUEST_CODE)
            }
            R.id.preview_photo_1 -> {
                photoPaths!!.clear()
                // In update mode with no new pick, the preview shows the stored URL with a fresh
                // timestamp query but without the suffix the thumbnails load with.
                if (update && TextUtils.isEmpty(photoUrl_1)) {
                    photoPaths!!.add(0, plaqueExamineInfo!!.leagueImg + "?" + System.currentTimeMillis())
                    PhotoPreview.builder()
                            .setPhotos(photoPaths)
                            .setCurrentItem(0)
                            .setShowDeleteButton(false)
                            .start(this)
                    return
                }
                // In a new submission with nothing picked, a toast names the missing photo and no
                // preview opens.
                if (TextUtils.isEmpty(photoUrl_1)) {
                    toast("请上传加盟店图片")
                    return
                }
                photoPaths!!.add(0, photoUrl_1)
                PhotoPreview.builder()
                        .setPhotos(photoPaths)
                        .setCurrentItem(0)
                        .setShowDeleteButton(false)
                        .start(this)
            }
            R.id.up_photo_2 -> {
                photoSlot = 2
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(showCamera)
                        .setShowGif(true)
                        .setSelected(null)
                        .setPreviewEnabled(true)
                        .start(this, PhotoPicker.REQUEST_CODE)
            }
            R.id.preview_photo_2 -> {
                photoPaths!!.clear()
                if (update && TextUtils.isEmpty(photoUrl_2)) {
                    photoPaths!!.add(0, plaqueExamineInfo!!.empowerImg + "?" + System.currentTimeMillis())
                    PhotoPreview.builder()
                            .setPhotos(photoPaths)
                            .setCurrentItem(0)
                            .setShowDeleteButton(false)
                            .start(this)
                    return
                }
                if (TextUtils.isEmpty(photoUrl_2)) {
                    toast("请上传加盟授权书")
                    return
                }
                photoPaths!!.add(0, photoUrl_2)
                PhotoPreview.builder()
                        .setPhotos(photoPaths)
                        .setCurrentItem(0)
                        .setShowDeleteButton(false)
                        .start(this)
            }
            R.id.up_photo_3 -> {
                photoSlot = 3
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(showCamera)
                        .setShowGif(true)
                        .setSelected(null)
                        .setPreviewEnabled(true)
                        .start(this, PhotoPicker.REQUEST_CODE)
            }
            R.id.preview_photo_3 -> {
                photoPaths!!.clear()
                if (update && TextUtils.isEmpty(photoUrl_3)) {
                    photoPaths!!.add(0, plaqueExamineInfo!!.sgclImg + "?" + System.currentTimeMillis())
                    PhotoPreview.builder()
                            .setPhotos(photoPaths)
                            .setCurrentItem(0)
                            .setShowDeleteButton(false)
                            .start(this)
                    return
                }
                if (TextUtils.isEmpty(photoUrl_3)) {
                    toast("请上传门头牌匾施工承诺书")
                    return
                }
                photoPaths!!.add(0, photoUrl_3)
                PhotoPreview.builder()
                        .setPhotos(photoPaths)
                        .setCurrentItem(0)
                        .setShowDeleteButton(false)
                        .start(this)
            }
            R.id.up_photo_4 -> {
                photoSlot = 4
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(showCamera)
                        .setShowGif(true)
                        .setSelected(null)
                        .setPreviewEnabled(true)
                        .start(this, PhotoPicker.REQUEST_CODE)
            }
            R.id.preview_photo_4 -> {
                photoPaths!!.clear()
                if (update && TextUtils.isEmpty(photoUrl_4)) {
                    photoPaths!!.add(0, plaqueExamineInfo!!.xgtImg + "?" + System.currentTimeMillis())
                    PhotoPreview.builder()
                            .setPhotos(photoPaths)
                            .setCurrentItem(0)
                            .setShowDeleteButton(false)
                            .start(this)
                    return
                }
                if (TextUtils.isEmpty(photoUrl_4)) {
                    toast("请上传门头牌匾效果图")
                    return
                }
                photoPaths!!.add(0, photoUrl_4)
                PhotoPreview.builder()
                        .setPhotos(photoPaths)
                        .setCurrentItem(0)
                        .setShowDeleteButton(false)
                        .start(this)
            }
            R.id.up_photo_5 -> {
                photoSlot = 5
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(showCamera)
                        .setShowGif(true)
                        .setSelected(null)
                        .setPreviewEnabled(true)
                        .start(this, PhotoPicker.REQUEST_CODE)
            }
            // Builds one gallery from slots 5 to 8 in slot order. In update mode each slot uses
            // its new pick, or else the server URL when one exists. Example: photoUrl_6 was picked
            // and the record has only sjJImg, so the list is [sjJImg URL, photoUrl_6].
            R.id.preview_photo_5 -> {
                photoPaths!!.clear()
                if (update) {
                    var num = 0
                    if (!TextUtils.isEmpty(photoUrl_5)) {
                        photoPaths!!.add(num++, photoUrl_5)
                    } else if (!TextUtils.isEmpty(plaqueExamineInfo!!.sjJImg)) {
                        photoPaths!!.add(num++, plaqueExamineInfo!!.sjJImg + "?" + System.currentTimeMillis())
                    }
                    if (!TextUtils.isEmpty(photoUrl_6)) {
                        photoPaths!!.add(num++, photoUrl_6)
                    } else if (!TextUtils.isEmpty(plaqueExamineInfo!!.sjYImg)) {
                        photoPaths!!.add(num++, plaqueExamineInfo!!.sjYImg + "?" + System.currentTimeMillis())
                    }
                    if (!TextUtils.isEmpty(photoUrl_7)) {
                        photoPaths!!.add(num++, photoUrl_7)
                    } else if (!TextUtils.isEmpty(plaqueExamineInfo!!.leftXgtImg)) {
                        photoPaths!!.add(num++, plaqueExamineInfo!!.leftXgtImg + "?" + System.currentTimeMillis())
                    }
                    if (!TextUtils.isEmpty(photoUrl_8)) {
                        photoPaths!!.add(num++, photoUrl_8)
                    } else if (!TextUtils.isEmpty(plaqueExamineInfo!!.rightXgtImg)) {
                        photoPaths!!.add(num++, plaqueExamineInfo!!.rightXgtImg + "?" + System.currentTimeMillis())
                    }
                    PhotoPreview.builder()
                            .setPhotos(photoPaths)
                            .setCurrentItem(0)
                            .setShowDeleteButton(false)
                            .start(this)
                    return
                }
                // Outside update mode the gallery opens only when at least one of the four slots
                // is filled.
                if (TextUtils.isEmpty(photoUrl_5) && TextUtils.isEmpty(photoUrl_6) && TextUtils.isEmpty(photoUrl_7) && TextUtils.isEmpty(photoUrl_8)) {
                    toast("请上传图片")
                    return
                }
                // Because photoPaths was just cleared, num always equals the list size, so each
                // add(num++) appends in slot order.
                var num = 0
                if (!TextUtils.isEmpty(photoUrl_5)) {
                    photoPaths!!.add(num++, photoUrl_5)
                }
                if (!TextUtils.isEmpty(photoUrl_6)) {
                    photoPaths!!.add(num++, photoUrl_6)
                }
                if (!TextUtils.isEmpty(photoUrl_7)) {
                    photoPaths!!.add(num++, photoUrl_7)
                }
                if (!TextUtils.isEmpty(photoUrl_8)) {
                    photoPaths!!.add(num++, photoUrl_8)
                }

                PhotoPreview.builder()
                        .setPhotos(photoPaths)
                        .setCurrentItem(0)
                        .setShowDeleteButton(false)
                        .start(this)
            }
            R.id.up_photo_6 -> {
                photoSlot = 6
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(showCamera)
                        .setShowGif(true)
                        .setSelected(null)
                        .setPreviewEnabled(true)
                        .start(this, PhotoPicker.REQUEST_CODE)
            }
            R.id.up_photo_7 -> {
                photoSlot = 7
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(showCamera)
                        .setShowGif(true)
                        .setSelected(null)
                        .setPreviewEnabled(true)
                        .start(this, PhotoPicker.REQUEST_CODE)
            }
            R.id.up_photo_8 -> {
                photoSlot = 8
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(showCamera)
                        .setShowGif(true)
                        .setSelected(null)
                        .setPreviewEnabled(true)
                        .start(this, PhotoPicker.REQUEST_CODE)
            }
            R.id.tv_size -> sizeDialog(1)
            R.id.tv_size_left -> sizeDialog(2)
            R.id.tv_size_right -> sizeDialog(3)
            // Reads the labels and text fields at the moment of the tap. The labels serve only as
            // emptiness checks, and the values sent for the sizes come from the part fields.
            R.id.tv_commit -> {
                var size_ = (findViewById(R.id.tv_size) as TextView).text.toString().trim()
                val size_left_ = (findViewById(R.id.tv_size_left) as TextView).text.toString().trim()
                val size_right_ = (findViewById(R.id.tv_size_right) as TextView).text.toString().trim()
                val texture_ = (findViewById(R.id.et_texture) as EditText).text.toString().trim()
                val remark_ = (findViewById(R.id.et_remark) as EditText).text.toString().trim()

                // Validation order matters: the main size is checked first and then the material,
                // and each failure stops with its own toast.
                if (TextUtils.isEmpty(size_)) {
                    toast("请输入牌匾尺寸")
                    return
                }

                if (TextUtils.isEmpty(texture_)) {
                    toast("请输入牌匾材质")
                    return
                }
                // A local delegate with the same key as the userPid field; it is read when the
                // request body is built.
                val userPid: String by Preference(this, "userPid", "")
                val params = HashMap<String, RequestBody>()

                // Every part is created with a null media type. Text values become string bodies,
                // and picked photos become File bodies read from their local paths.
                params.put("userPid", RequestBody.create(null, userPid))
                // plaquePid comes from the intent extra, not from plaqueExamineInfo.
                params.put("plaquePid", RequestBody.create(null, intent.getStringExtra("plaquePid")))
                // Built from the part fields, so with parts 300, 80 and 5 the server receives
                // "300*80*5" whatever text the label holds.
                params.put("plaqueSize", RequestBody.create(null, "$length*$broad*$thickness"))
                params.put("materialQuality", RequestBody.create(null, (findViewById(R.id.et_texture) as EditText).text.toString().trim()))
                // Each image key is added only when that slot has a new local pick. Slots left
                // empty send no part, both in update mode and in a new submission.
                if (!TextUtils.isEmpty(photoUrl_3)) {
                    params.put("sgclImg", RequestBody.create(null, File(photoUrl_3)))
                }
                if (!TextUtils.isEmpty(photoUrl_4)) {
                    params.put("xgtImg", RequestBody.create(null, File(photoUrl_4)))
                }
                if (!TextUtils.isEmpty(photoUrl_8)) {
                    params.put("rightXgtImg", RequestBody.create(null, File(photoUrl_8)))
                }
                // A side size is sent only when its label is non-empty. The value comes from the
                // matching part fields, such as "60*5".
                if (!TextUtils.isEmpty(size_left_)) {
                    params.put("leftPlaqueSize", RequestBody.create(null, "$broad1*$thickness1"))
                }
                if (!TextUtils.isEmpty(size_right_)) {
                    params.put("rightPlaqueSize", RequestBody.create(null, "$broad2*$thickness2"))
                }
                if (!TextUtils.isEmpty(photoUrl_1)) {
                    params.put("leagueImg", RequestBody.create(null, File(photoUrl_1)))
                }
                if (!TextUtils.isEmpty(photoUrl_2)) {
                    params.put("empowerImg", RequestBody.create(null, File(photoUrl_2)))
                }
                if (!TextUtils.isEmpty(photoUrl_5)) {
                    params.put("sjJImg", RequestBody.create(null, File(photoUrl_5)))
                }
                if (!TextUtils.isEmpty(photoUrl_6)) {
                    params.put("sjYImg", RequestBody.create(null, File(photoUrl_6)))
                }
                if (!TextUtils.isEmpty(photoUrl_7)) {
                    params.put("leftXgtImg", RequestBody.create(null, File(photoUrl_7)))
                }
                if (!TextUtils.isEmpty(remark_)) {
                    params.put("remarks", RequestBody.create(null, remark_))
                }

                // The update path adds "zy" = "1" and submits at once, skipping the photo
                // requirements checked below. On success it sets CONST.REFRESH_SIGN_BOARD and
                // finishes the activity.
                if (update) {
                    params.put("zy", RequestBody.create(null, "1"))
                    ApiFactory.getApiService(this).updPlaqueExamine(params)
                            .compose(RxJavaHelper.attach(this))
                            .subscribe({ (resultCode, resultMsg) ->
                                if (resultCode == CONST.RESULT_ER) {
                                    toast(resultMsg)
                                } else {
                                    toast("提交成功")
                                    CONST.REFRESH_SIGN_BOARD = true
                                    finish()
                                }
                            }, {
                                // A timeout and a message containing "Failed to connect to" each
                                // show their own toast. Any other error shows nothing.
                                when (it) {
                                    is SocketTimeoutException -> Toast.makeText(this@TwoApprovalActivity, "网络请求超时", Toast.LENGTH_SHORT).show()
                                    else -> if (it.message.toString().contains("Failed to connect to")) {
                                        Toast.makeText(this@TwoApprovalActivity, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            })
                    return
                }

                // The checks for a new submission run after params is built, and an early return
                // drops the map. Slots 3 and 4 are required here, while slots 1 and 2 stay
                // optional.
                if (TextUtils.isEmpty(photoUrl_3)) {
                    toast("请上传门头牌匾施工承诺书")
                    return
                }

                if (TextUtils.isEmpty(photoUrl_4)) {
                    toast("请上传门头牌匾效果图")
                    return
                }

                // Counts the filled slots among 5 to 8. Example: slots 5 and 7 picked gives size
                // 2, which passes; only slot 6 picked gives 1, which is rejected.
                var size = 0
                if (!TextUtils.isEmpty(photoUrl_5)) {
                    size++
                }

                if (!TextUtils.isEmpty(photoUrl_6)) {
                    size++
                }

                if (!TextUtils.isEmpty(photoUrl_7)) {
                    size++
                }

                if (!TextUtils.isEmpty(photoUrl_8)) {
                    size++
                }

                if (size < 2) {
                    toast("请上传不少于两张的门头牌匾实景图")
                    return
                }

                // On success the new submission opens ApprovalSuccActivity and then finishes. Its
                // error handling matches the update path.
                ApiFactory.getApiService(this).plaqueExamineT(params)
                        .compose(RxJavaHelper.attach(this))
                        .subscribe({ (resultCode, resultMsg) ->
                            if (resultCode == CONST.RESULT_ER) {
                                toast(resultMsg)
                            } else {
                                toast("提交成功")
                                startActivity(Intent(this, ApprovalSuccActivity::class.java))
                                finish()
                            }
                        }, {
                            when (it) {
                                is SocketTimeoutException -> Toast.makeText(this@TwoApprovalActivity, "网络请求超时", Toast.LENGTH_SHORT).show()
                                else -> if (it.message.toString().contains("Failed to connect to")) {
                                    Toast.makeText(this@TwoApprovalActivity, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show()
                                }
                            }
                        })
            }
        }
    }

    /**
     * Consumes the back key by returning true, so the confirmation dialog replaces the default
     * finish. All other keys go to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog(this).builder().setMsg("确认放弃编辑").setTitle("温馨提示")
                    .setPositiveButton("确定") { this@TwoApprovalActivity.finish() }.setNegativeButton("取消") {}.show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
