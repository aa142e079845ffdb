/*
 * Runs step one of a plaque approval form. The user enters a name, business type, address, map
 * location and contact, attaches document photos, and submits everything as a multipart map before
 * TwoApprovalActivity opens. onCreate routes every clickable view to onClick. When the "update"
 * extra is true, it also calls updateInfo to fill the form from the stored record. photoSlot
 * records which document the next picker result belongs to: onClick sets it before starting the
 * picker, and onActivityResult reads it. photoUrl_1 to photoUrl_5 hold local paths picked in this
 * session, and in update mode an empty path keeps the server's image for that slot.
 */
package com.android.ui.Approval

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.KeyEvent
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
import com.android.bean.TypeInfo
import com.android.map.BaiduMapActivity_
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.utils.AppManager
import com.android.utils.RxJavaHelper
import com.android.utils.SuperUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sd2w.beilin.app.R
import com.tbruyelle.rxpermissions.RxPermissions

import java.io.File
import java.net.SocketTimeoutException

import me.iwf.photopicker.PhotoPickUtils
import me.iwf.photopicker.PhotoPicker
import me.iwf.photopicker.PhotoPreview

import okhttp3.RequestBody

/** 门头牌审批 步骤一 */
class OneApprovalActivity : BaseActivity(), View.OnClickListener {

    /**
     * Record loaded by updateInfo. It stays null until that request succeeds, and both update-mode
     * preview and update-mode submit check it before using the stored images.
     */
    var plaqueExamineInfo: PlaqueInfo.PlaqueExamineInfo? = null
    /**
     * Read from the "update" intent extra in onCreate. It decides whether id_next calls
     * updPlaqueExamine with optional photos or plaqueExamineO with required photos.
     */
    var update: Boolean = false // 是否更新模式
    /**
     * Coordinates are kept as strings and filled either from the stored record or from the map
     * screen's result. id_next sends them joined as "lat,lng" in the lnglat field.
     */
    var lat: String = ""
    var lng: String = ""
    /**
     * Slot, from 1 to 5, that the next picker result fills. It must be set before the picker
     * starts, because onPickSuccess reads it to choose the path field and the image view.
     */
    var photoSlot: Int = 1
    /**
     * Local paths of photos picked in this session, one per slot, with empty meaning nothing
     * picked. By their prompts, slots 1 to 5 hold the business licence, health permit, power of
     * attorney, lease contract and trademark certificate.
     */
    var photoUrl_1: String = ""
    var photoUrl_2: String = ""
    var photoUrl_3: String = ""
    var photoUrl_4: String = ""
    var photoUrl_5: String = ""
    /**
     * Read through the Preference delegate and sent as userPid in the load request and in both
     * submit requests.
     */
    val userPid: String by Preference(this, "userPid", "")
    /**
     * Single-item list handed to PhotoPreview. Each preview clears it first, so it only ever holds
     * the one image being shown.
     */
    var photoPaths: ArrayList<String>? = ArrayList()
    /**
     * Business types parsed in onCreate. Their names fill the chooser opened from tv_type.
     */
    var mOperationArray: List<TypeInfo.TypeList> = ArrayList<TypeInfo.TypeList>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_o)
        AppManager.getAppManager().addActivity(this)
        findViewById<TextView>(R.id.id_foo_text).text = "门头牌匾审批"
        // The toolbar back button only finishes after the user confirms in the dialog. The cancel
        // button does nothing, so the edits stay in place.
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener {
            com.android.widget.AlertDialog(this).builder().setMsg("确认放弃编辑").setTitle("温馨提示")
                    .setPositiveButton("确定", View.OnClickListener { finish() })
                    .setNegativeButton("取消", View.OnClickListener { }).show()
        }
        // All of these views share onClick, which branches on the view id.
        findViewById<TextView>(R.id.tv_type).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.id_location).setOnClickListener(this)
        findViewById<ImageView>(R.id.up_photo_1).setOnClickListener(this)
        findViewById<ImageView>(R.id.up_photo_2).setOnClickListener(this)
        findViewById<ImageView>(R.id.up_photo_3).setOnClickListener(this)
        findViewById<ImageView>(R.id.up_photo_4).setOnClickListener(this)
        findViewById<ImageView>(R.id.up_photo_5).setOnClickListener(this)
        findViewById<TextView>(R.id.preview_photo_1).setOnClickListener(this)
        findViewById<TextView>(R.id.preview_photo_2).setOnClickListener(this)
        findViewById<TextView>(R.id.preview_photo_3).setOnClickListener(this)
        findViewById<TextView>(R.id.preview_photo_4).setOnClickListener(this)
        findViewById<TextView>(R.id.preview_photo_5).setOnClickListener(this)
        findViewById<TextView>(R.id.id_next).setOnClickListener(this)

        // 获取经营类型
        val operationType by Preference(this, "operationType", "")
        // The TypeToken keeps the generic element type, so Gson builds TypeInfo.TypeList objects
        // rather than untyped maps from the JSON stored under "operationType".
        val type = object : TypeToken<List<TypeInfo.TypeList>>() {}.type
        mOperationArray = Gson().fromJson<List<TypeInfo.TypeList>>(operationType, type)

        // In update mode the server load starts here, before permissions are requested. The two do
        // not wait on each other.
        update = intent.getBooleanExtra("update", false)
        if (update) {
            updateInfo()
        }
        // 相机定位权限申请
        RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA).subscribe({
            // A denial only shows a toast. onClick re-checks the location and camera grants on
            // each click, so permissions granted later still take effect.
            if (!it) {
                toast("取消授权将导致部分功能异常")
            }
        })
    }

    /**
     * 更新模式 加载已提交的数据
     */
    fun updateInfo() {
        // Hides the id_state section whenever the form is in update mode.
        findViewById<LinearLayout>(R.id.id_state).visibility = View.GONE
        val apiService = ApiFactory.getApiService(this)
        // Loads the record for this user by the "plaquePid" intent extra.
        apiService.findPlaqueInfo(userPid, intent.getStringExtra("plaquePid")
        ).compose(RxJavaHelper.attach<PlaqueInfo>(this)).subscribe({
            val data = it.data
            val code = it.resultCode
            val msg = it.resultMsg
            if (code == CONST.RESULT_ER) {
                Toast.makeText(this@OneApprovalActivity, msg, Toast.LENGTH_SHORT).show()
            }
            plaqueExamineInfo = data.plaqueExamineInfo
            findViewById<EditText>(R.id.et_name).setText(data.plaqueExamineInfo.plaqueName)
            findViewById<TextView>(R.id.tv_type).setText(data.plaqueExamineInfo.typeName)
            findViewById<EditText>(R.id.et_address).setText(data.plaqueExamineInfo.address)
            // The first comma-separated part goes to lat and the second to lng. id_next joins them
            // back in the same order, so an unchanged location is sent exactly as it was stored.
            lat = data.plaqueExamineInfo.lnglat.split(",")[0]
            lng = data.plaqueExamineInfo.lnglat.split(",")[1]
            // Sets the location label so the location check in id_next passes without the user
            // locating again.
            findViewById<TextView>(R.id.tv_location_address).setText("已定位")
            findViewById<EditText>(R.id.et_contact).setText(data.plaqueExamineInfo.contactName)
            findViewById<EditText>(R.id.et_phone).setText(data.plaqueExamineInfo.contactMobile)

            // 营业执照
            Glide.with(this@OneApprovalActivity).load(data.plaqueExamineInfo.yyzzImg + "_SL?" + System.currentTimeMillis()).crossFade().into(findViewById<ImageView>(R.id.up_photo_1))
            // The health-permit section is shown only when the stored type name contains "餐饮",
            // which is the same test the type chooser applies.
            if (data.plaqueExamineInfo.typeName.contains("餐饮")) {
                findViewById<LinearLayout>(R.id.id_part_4).visibility = View.VISIBLE
                // If the stored health-permit image fails to load, the wsxkz drawable is shown in
                // its place.
                Glide.with(this@OneApprovalActivity).load(data.plaqueExamineInfo.wsxkImg + "_SL?" + System.currentTimeMillis()).crossFade().error(R.drawable.wsxkz).into(findViewById<ImageView>(R.id.up_photo_2))
            } else {
                findViewById<LinearLayout>(R.id.id_part_4).visibility = View.GONE
            }
            Glide.with(this@OneApprovalActivity).load(data.plaqueExamineInfo.wtsImg + "_SL?" + System.currentTimeMillis()).crossFade().into(findViewById<ImageView>(R.id.up_photo_3))
            Glide.with(this@OneApprovalActivity).load(data.plaqueExamineInfo.zlhtImg + "_SL?" + System.currentTimeMillis()).crossFade().into(findViewById<ImageView>(R.id.up_photo_4))
            Glide.with(this@OneApprovalActivity).load(data.plaqueExamineInfo.sbzcImg + "_SL?" + System.currentTimeMillis()).crossFade().into(findViewById<ImageView>(R.id.up_photo_5))
        }, {
            // Only timeouts and failed connections produce a message; any other error is silently
            // ignored.
            if (it is SocketTimeoutException) {
                toast("网络请求超时")
            } else if (it.message.toString().contains("Failed to connect to")) {
                toast("连接服务器失败，请稍后再试")
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is offered to PhotoPickUtils first. The map result is handled separately
        // below by its request code.
        PhotoPickUtils.onActivityResult(requestCode, resultCode, data, object : PhotoPickUtils.PickHandler {
            override fun onPickCancle() {

            }

            // Only the first path is used, since every picker is started with a count of 1. A
            // photoSlot value outside 1 to 5 matches no branch and is ignored.
            override fun onPickSuccess(photos: ArrayList<String>) {
                when (photoSlot) {
                    1 -> {
                        // A new pick replaces any earlier one for the slot. In update mode, a
                        // non-empty path also makes preview and submit use this file instead of
                        // the server image.
                        photoUrl_1 = photos[0]
                        Glide.with(this@OneApprovalActivity).load(photos[0]).crossFade().into(findViewById<ImageView>(R.id.up_photo_1))
                    }
                    2 -> {
                        photoUrl_2 = photos[0]
                        Glide.with(this@OneApprovalActivity).load(photos[0]).crossFade().into(findViewById<ImageView>(R.id.up_photo_2))
                    }
                    3 -> {
                        photoUrl_3 = photos[0]
                        Glide.with(this@OneApprovalActivity).load(photos[0]).crossFade().into(findViewById<ImageView>(R.id.up_photo_3))
                    }
                    4 -> {
                        photoUrl_4 = photos[0]
                        Glide.with(this@OneApprovalActivity).load(photos[0]).crossFade().into(findViewById<ImageView>(R.id.up_photo_4))
                    }
                    5 -> {
                        photoUrl_5 = photos[0]
                        Glide.with(this@OneApprovalActivity).load(photos[0]).crossFade().into(findViewById<ImageView>(R.id.up_photo_5))
                    }
                }
            }

            override fun onPickFail(error: String) {
                toast(error)
            }

            override fun onPreviewBack(photos: ArrayList<String>) {

            }
        })
        // Request code 100 matches the map screen started from id_location. The coordinates arrive
        // as doubles with 0.0 as the default; for example, 34.26 is stored as "34.26". The address
        // field is overwritten with the address the map returns.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) { // 百度地图定位
            lat = data!!.getDoubleExtra("latitude", 0.0).toString()
            lng = data.getDoubleExtra("longitude", 0.0).toString()
            findViewById<TextView>(R.id.tv_location_address).setText("已定位")
            findViewById<EditText>(R.id.et_address).setText(data.getStringExtra("address"))
        }
    }

    override fun onClick(v: View?) {
        // Checked on each click. When the camera is not granted, the picker hides its camera
        // option.
        val permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        when (v!!.id) {
            R.id.tv_type -> {// 经营类型
                // Builds the chooser from the type names in list order. The name picked is written
                // to tv_type, and id_next later reads that text back as the type.
                val items = arrayOfNulls<String>(mOperationArray.size)
                for (i in 0..mOperationArray.size - 1) {
                    items[i] = mOperationArray[i].name
                }
                val builder = AlertDialog.Builder(this)
                builder.setItems(items) { _, i ->
                    findViewById<TextView>(R.id.tv_type).setText(items[i])
                    // Toggles the health-permit section the same way updateInfo does, so switching
                    // types shows or hides that section at once.
                    if (items[i]!!.contains("餐饮")) {
                        findViewById<LinearLayout>(R.id.id_part_4).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.id_part_4).visibility = View.GONE
                    }
                }
                builder.show()
            }
            R.id.id_location -> {// 定位
                // Without the location grant the map screen is not opened and only a toast is
                // shown.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) { // 定位权限不通过，拒绝启动定位界面
                    toast("请检查手机定位权限")
                    return
                }
                val intent = Intent(this, BaiduMapActivity_::class.java)
                // Code 100 is what onActivityResult checks to take the latitude, longitude and
                // address.
                startActivityForResult(intent, 100)
            }
            R.id.up_photo_1 -> {
                // The slot must be set before start, because the result arrives later in
                // onActivityResult. setSelected(null) opens the picker with nothing preselected.
                photoSlot = 1
                PhotoPicker.builder().setPhotoCount(1).setShowCamera(permissionCamera).setShowGif(true).setSelected(null).setPreviewEnabled(true).start(this, PhotoPicker.REQUEST_CODE)
            }
            R.id.preview_photo_1 -> { //大图预览
                // In update mode with no new pick, the stored server image, once loaded, is previewed
                // instead. A timestamp query forces a fresh fetch, without the "_SL" suffix used for
                // the thumbnails.
                if (update && TextUtils.isEmpty(photoUrl_1) && plaqueExamineInfo != null) {
                    photoPaths!!.clear()
                    photoPaths!!.add(0, plaqueExamineInfo!!.yyzzImg + "?" + System.currentTimeMillis())
                    PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this)
                    return
                }
                // Outside the update case above, preview needs a local pick. Without one, a toast
                // asks for that document instead.
                if (TextUtils.isEmpty(photoUrl_1)) {
                    toast("请上传单位（机构）设立许可证（工商营业执照等）")
                } else {
                    photoPaths!!.clear()
                    photoPaths!!.add(0, photoUrl_1)
                    PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this)
                }
            }
            // Slots 2 to 5 repeat slot 1's pick and preview steps. They differ only in slot
            // number, server image field and prompt.
            R.id.up_photo_2 -> {
                photoSlot = 2
                PhotoPicker.builder().setPhotoCount(1).setShowCamera(permissionCamera).setShowGif(true).setSelected(null).setPreviewEnabled(true).start(this, PhotoPicker.REQUEST_CODE)
            }
            R.id.preview_photo_2 -> {
                if (update && TextUtils.isEmpty(photoUrl_2) && plaqueExamineInfo != null) {
                    photoPaths!!.clear()
                    photoPaths!!.add(0, plaqueExamineInfo!!.wsxkImg + "?" + System.currentTimeMillis())
                    PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this)
                    return
                }
                if (TextUtils.isEmpty(photoUrl_2)) {
                    toast("请上传卫生许可证")
                } else {
                    photoPaths!!.clear()
                    photoPaths!!.add(0, photoUrl_2)
                    PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this)
                }
            }
            R.id.up_photo_3 -> {
                photoSlot = 3
                PhotoPicker.builder().setPhotoCount(1).setShowCamera(permissionCamera).setShowGif(true).setSelected(null).setPreviewEnabled(true).start(this, PhotoPicker.REQUEST_CODE)
            }
            R.id.preview_photo_3 -> {
                if (update && TextUtils.isEmpty(photoUrl_3) && plaqueExamineInfo != null) {
                    photoPaths!!.clear()
                    photoPaths!!.add(0, plaqueExamineInfo!!.wtsImg + "?" + System.currentTimeMillis())
                    PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this)
                    return
                }
                if (TextUtils.isEmpty(photoUrl_3)) {
                    toast("请上传委托书")
                } else {
                    photoPaths!!.clear()
                    photoPaths!!.add(0, photoUrl_3)
                    PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this)
                }
            }
            R.id.up_photo_4 -> {
                photoSlot = 4
                PhotoPicker.builder().setPhotoCount(1).setShowCamera(permissionCamera).setShowGif(true).setSelected(null).setPreviewEnabled(true).start(this, PhotoPicker.REQUEST_CODE)
            }
            R.id.preview_photo_4 -> {
                if (update && TextUtils.isEmpty(photoUrl_4) && plaqueExamineInfo != null) {
                    photoPaths!!.clear()
                    photoPaths!!.add(0, plaqueExamineInfo!!.zlhtImg + "?" + System.currentTimeMillis())
                    PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this)
                    return
                }
                if (TextUtils.isEmpty(photoUrl_4)) {
                    toast("请上传房屋租贷合同")
                } else {
                    photoPaths!!.clear()
                    photoPaths!!.add(0, photoUrl_4)
                    PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this)
                }
            }
            R.id.up_photo_5 -> {
                photoSlot = 5
                PhotoPicker.builder().setPhotoCount(1).setShowCamera(permissionCamera).setShowGif(true).setSelected(null).setPreviewEnabled(true).start(this, PhotoPicker.REQUEST_CODE)
            }
            R.id.preview_photo_5 -> {
                if (update && TextUtils.isEmpty(photoUrl_5) && plaqueExamineInfo != null) {
                    photoPaths!!.clear()
                    photoPaths!!.add(0, plaqueExamineInfo!!.sbzcImg + "?" + System.currentTimeMillis())
                    PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this)
                    return
                }
                if (TextUtils.isEmpty(photoUrl_5)) {
                    toast("请上传商标注册证")
                } else {
                    photoPaths!!.clear()
                    photoPaths!!.add(0, photoUrl_5)
                    PhotoPreview.builder().setPhotos(photoPaths).setCurrentItem(0).setShowDeleteButton(false).start(this)
                }
            }
            R.id.id_next -> {
                // Every field is trimmed, so input made only of spaces counts as empty.
                val name = findViewById<EditText>(R.id.et_name).text.toString().trim() // 招牌名称
                val type = findViewById<TextView>(R.id.tv_type).text.toString().trim() // 经营类型
                val address = findViewById<EditText>(R.id.et_address).text.toString().trim() // 详细地址
                // The location check only looks at this label's text. The map result or updateInfo
                // sets it after a location is obtained.
                val location = findViewById<TextView>(R.id.tv_location_address).text.toString().trim() // 定位
                val contact = findViewById<EditText>(R.id.et_contact).text.toString().trim() // 联系人
                val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim() // 联系人电话
                // The checks run in order and return at the first failure, so only one prompt is
                // shown per tap.
                if (TextUtils.isEmpty(name)) {
                    toast("请输入牌匾名称")
                    return
                }
                if (TextUtils.isEmpty(type)) {
                    toast("请选择经营类型")
                    return
                }
                if (TextUtils.isEmpty(address)) {
                    toast("请输入经营场所详细地址")
                    return
                }
                if (TextUtils.isEmpty(location)) {
                    toast("请对经营场所进行地图定位")
                    return
                }
                if (TextUtils.isEmpty(contact)) {
                    toast("请输入联系人姓名")
                    return
                }
                if (TextUtils.isEmpty(phone)) {
                    toast("请输入联系人的电话号码")
                    return
                }
                if (!SuperUtils.isPhoneNumber(phone)) {
                    toast("请输入正确的联系人电话号码")
                    return
                }
                // Each text value becomes a RequestBody with no media type. Photo parts are built
                // from the local file at the picked path.
                val map = HashMap<String, RequestBody>()
                map.put("userPid", RequestBody.create(null, userPid))
                map.put("plaqueName", RequestBody.create(null, name))
                map.put("type", RequestBody.create(null, type))
                map.put("address", RequestBody.create(null, address))
                // For example, lat "34.2" and lng "108.9" are sent as "34.2,108.9".
                map.put("lnglat", RequestBody.create(null, "$lat,$lng"))
                map.put("contactName", RequestBody.create(null, contact))
                map.put("contactMobile", RequestBody.create(null, phone))
                // In update mode only newly picked photos are sent. A slot with an empty path
                // leaves its field out of the map.
                if (update) {
                    // Step two is filled from the loaded record, so nothing is sent without it.
                    if (plaqueExamineInfo == null) return
                    map.put("plaquePid", RequestBody.create(null, intent.getStringExtra("plaquePid")))
                    if (!TextUtils.isEmpty(photoUrl_1)) {// 营业执照
                        map.put("yyzzImg", RequestBody.create(null, File(photoUrl_1)))
                    }
                    if (!TextUtils.isEmpty(photoUrl_3)) { //委托书
                        map.put("wtsImg", RequestBody.create(null, File(photoUrl_3)))
                    }
                    if (!TextUtils.isEmpty(photoUrl_4)) { // 房屋租赁合同
                        map.put("zlhtImg", RequestBody.create(null, File(photoUrl_4)))
                    }
                    if (!TextUtils.isEmpty(photoUrl_5)) { // 商标注册证
                        map.put("sbzcImg", RequestBody.create(null, File(photoUrl_5)))
                    }
                    // The health permit is only checked when the type contains "餐饮类". It is
                    // rejected only when the stored wsxkImg equals "" and no new photo was picked.
                    // With any other type, a photo picked for slot 2 is not sent.
                    if (type.contains("餐饮类")) {
                        if (plaqueExamineInfo!!.wsxkImg == "" && TextUtils.isEmpty(photoUrl_2)) {
                            toast("请上传卫生许可证")
                            return
                        } else if (!TextUtils.isEmpty(photoUrl_2)) {
                            map.put("wsxkImg", RequestBody.create(null, File(photoUrl_2)))
                        }
                    }
                    ApiFactory.getApiService(this).updPlaqueExamine(map
                    ).compose(RxJavaHelper.attach<SimpleBean>(this)
                    ).subscribe({
                        val code = it.resultCode
                        val msg = it.resultMsg
                        if (code == CONST.RESULT_ER) {
                            toast(msg)
                        } else {
                            toast("提交成功")
                            // The flag is set to true only after a successful update, before step
                            // two opens.
                            CONST.REFRESH_SIGN_BOARD = true
                            val intentT = Intent(this, TwoApprovalActivity::class.java)
                            intentT.putExtra("update", true)
                            intentT.putExtra("plaquePid", getIntent().getStringExtra("plaquePid"))
                            // Passes the record loaded by updateInfo, together with the update
                            // flag and plaquePid, so step two can continue on the same record.
                            intentT.putExtra("plaqueExamineInfo", plaqueExamineInfo)
                            startActivity(intentT)
                            finish()
                        }
                    }, {
                        if (it is SocketTimeoutException) {
                            Toast.makeText(this@OneApprovalActivity, "网络请求超时", Toast.LENGTH_SHORT).show()
                        } else if (it.message.toString().contains("Failed to connect to")) {
                            Toast.makeText(this@OneApprovalActivity, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show()
                        }
                    })
                    // Returning here keeps the update path from also running the create path
                    // below.
                    return
                }
                // Creating a new record requires slots 1, 3 and 4, and slot 2 too when the type
                // contains "餐饮类", while slot 5 is optional. The order of these checks decides
                // which prompt appears first.
                if (TextUtils.isEmpty(photoUrl_1)) {
                    toast("请上传单位（机构）设立许可证（工商营业执照等）")
                } else if (type.contains("餐饮类") && TextUtils.isEmpty(photoUrl_2)) {
                    toast("请上传卫生许可证")
                } else if (TextUtils.isEmpty(photoUrl_3)) {
                    toast("请上传委托书")
                } else if (TextUtils.isEmpty(photoUrl_4)) {
                    toast("请上传房屋租贷合同")
                } else {
                    if (!TextUtils.isEmpty(photoUrl_5)) {
                        map.put("sbzcImg", RequestBody.create(null, File(photoUrl_5)))
                    }
                    map.put("yyzzImg", RequestBody.create(null, File(photoUrl_1)))
                    if (type.contains("餐饮类")) {
                        map.put("wsxkImg", RequestBody.create(null, File(photoUrl_2)))
                    }
                    map.put("wtsImg", RequestBody.create(null, File(photoUrl_3)))
                    map.put("zlhtImg", RequestBody.create(null, File(photoUrl_4)))

                    ApiFactory.getApiService(this).plaqueExamineO(map
                    ).compose(RxJavaHelper.attach<SimpleBean>(this)
                    ).subscribe({
                        val code = it.resultCode
                        val msg = it.resultMsg
                        // The plaquePid returned by the server is the only extra passed to step
                        // two on the create path.
                        val plaquePid = it.plaquePid
                        if (code == CONST.RESULT_ER) {
                            toast(msg)
                        } else {
                            toast("提交成功")
                            val intent = Intent(this, TwoApprovalActivity::class.java)
                            intent.putExtra("plaquePid", plaquePid)
                            startActivity(intent)
                            finish()
                        }
                    }, {
                        if (it is SocketTimeoutException) {
                            Toast.makeText(this@OneApprovalActivity, "网络请求超时", Toast.LENGTH_SHORT).show()
                        } else if (it.message.toString().contains("Failed to connect to")) {
                            Toast.makeText(this@OneApprovalActivity, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show()
                        }
                    })
                }
            }
        }
    }

    /**
     * Only the back key is intercepted. Returning true consumes it, so the activity closes only
     * through the dialog, and every other key goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key shows the same discard confirmation as the toolbar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 物理返回键
            com.android.widget.AlertDialog(this).builder().setMsg("确认放弃编辑").setTitle("温馨提示").setPositiveButton("确定", View.OnClickListener { finish() }).setNegativeButton("取消", View.OnClickListener { }).show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


}
