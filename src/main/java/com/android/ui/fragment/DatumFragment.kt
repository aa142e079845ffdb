/*
 * Shows and edits the user's profile and uploads the changes, with a new avatar taken from the
 * camera or the gallery through TakePhoto. onActivityCreated fills the form from values delegated
 * to Preference under keys such as headImg, userName and userSex, and sends taps on the avatar
 * row, the date row and the commit button to onClick. The avatar row opens a bottom dialog that
 * calls pickPhotoOrTakePhoto; its result comes back in takeSuccess, which sets compressPath.
 * updateProfile reads compressPath and the form, posts them as multipart parts, writes the
 * server's reply back to the same preference keys and then closes the activity.
 */
package com.android.ui.fragment

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.app.Preference
import com.android.app.glide
import com.android.app.toast
import com.android.bean.LoginInfo
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.utils.RxJavaHelper
import com.bigkoo.pickerview.TimePickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.jph.takephoto.app.PhotoFragment
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.compress.CompressConfig
import com.jph.takephoto.model.CropOptions
import com.jph.takephoto.model.TResult
import com.jph.takephoto.model.TakePhotoOptions
import com.sd2w.beilin.app.R

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.FileOutputStream
import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import okhttp3.RequestBody

import rx.Observable
import rx.functions.Action1

class DatumFragment: PhotoFragment() {
    /**
     * Set only by takeSuccess; while it is still null, updateProfile sends no headImg part, so the
     * server gets no new avatar.
     */
    var compressPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun inflateRootView(inflater: LayoutInflater): View =
            inflater.inflate(R.layout.fragment_datum, null)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each local delegates to Preference with the given key and default, so reading it goes
        // through that delegate; updateProfile declares the same keys, so the values it writes are
        // the ones read here.
        var headImagePath by Preference(activity, "headImg", "")
        var userName by Preference(activity, "userName", "")
        var userGender by Preference(activity, "userSex", 0)
        var resident by Preference(activity, "userResident", "")
        var birthday by Preference(activity, "dateOfBirth", "")
        var signature by Preference(activity, "signature", "")

        val idDatumAvatar = view!!.findViewById<CircleImageView>(R.id.id_datum_avatar)
        idDatumAvatar.glide(headImagePath)
        // 修改姓名
        val idDatumName = view!!.findViewById<EditText>(R.id.id_datum_name)
        idDatumName.setText(userName)
        // 在这里检查一下性别是否为女
        val idDatumGender = view!!.findViewById<RadioGroup>(R.id.id_datum_gender)
        // A stored 0 selects the male button and any other value selects female, which matches
        // updateProfile sending "0" for male and "1" otherwise.
        val id = if (userGender == 0) R.id.id_datum_male else R.id.id_datum_female
        idDatumGender.check(id)
        // 修改居住地
        if (!TextUtils.isEmpty(resident)) view!!.findViewById<EditText>(R.id.id_datum_place).setText(resident)
        // 修改出生日期
        view!!.findViewById<TextView>(R.id.id_datum_birthday).setText("$birthday")
        // 修改签名
        view!!.findViewById<EditText>(R.id.id_datum_signing).setText(signature)
        // 设定光标的位置得放在设定的文本之后
        view!!.findViewById<EditText>(R.id.id_datum_name).setSelection(idDatumName.text.toString().length)
        // 设定点击的事件监听器
        view!!.findViewById<RelativeLayout>(R.id.idl_datum_avatar).setOnClickListener(this)
        // Each of the three clickable views uses the fragment as its listener, and onClick below
        // picks the action by view id.
        view!!.findViewById<RelativeLayout>(R.id.idl_datum_date).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.id_datum_commit).setOnClickListener(this)
    }

    /**
     * Builds a map of part name to RequestBody from the form fields and stored values, then
     * submits it through the API service; RequestBody.create with a null media type sends each
     * part without a content type.
     */
    fun updateProfile() {
        val realName = view!!.findViewById<EditText>(R.id.id_datum_name).text.toString().trim()
        val addr = view!!.findViewById<EditText>(R.id.id_datum_place).text.toString().trim()
        val sigt = view!!.findViewById<EditText>(R.id.id_datum_signing).text.toString().trim()

        // userPid is read only here and sent as-is; the other delegates are declared so the
        // success handler can assign them.
        var userPid by Preference(activity, "userPid", "")
        var headImagePath by Preference(activity, "headImg", "")
        var userName by Preference(activity, "userName", "")
        var userGender by Preference(activity, "userSex", 0)
        var resident by Preference(activity, "userResident", "")
        var birthday by Preference(activity, "dateOfBirth", "")
        var signature by Preference(activity, "signature", "")

        val params = HashMap<String, RequestBody>()
        params.put("userPid", RequestBody.create(null, "$userPid"))
        // The avatar part is the compressed file chosen in takeSuccess, so the upload is the
        // compressed image and not the original.
        if (compressPath != null) params.put("headImg", RequestBody.create(null, File(compressPath!!)))
        params.put("userName", RequestBody.create(null, "$realName"))
        params.put("userSex", RequestBody.create(null, if (view!!.findViewById<RadioButton>(R.id.id_datum_male).isChecked) "0" else "1"))
        // The birthday is sent as the TextView text, which the date picker always fills as
        // yyyy-MM-dd, or which is the stored value if the user never picked a date.
        params.put("dateOfBirth", RequestBody.create(null, view!!.findViewById<TextView>(R.id.id_datum_birthday).text.toString()))
        params.put("userResident", RequestBody.create(null, "$addr"))
        params.put("userSignature", RequestBody.create(null, "$sigt"))

        val observable: Observable<LoginInfo> =
                ApiFactory.getApiService(activity).updateProfile(params)
        observable.compose(RxJavaHelper.attach(activity)).subscribe(object: Action1<LoginInfo> {
            override fun call(bean: LoginInfo) {
                if (bean.resultCode == CONST.RESULT_OK) {
                    toast("修改成功")
                    // The stored values are taken from the server's userInfo, not from the form,
                    // so the preferences hold whatever the server accepted; note that
                    // userSignature is stored under the key "signature".
                    headImagePath = bean.data.userInfo.headImg
                    userName = bean.data.userInfo.userName
                    userGender = bean.data.userInfo.userSex
                    resident = bean.data.userInfo.userResident
                    birthday = bean.data.userInfo.dateOfBirth
                    signature = bean.data.userInfo.userSignature
                    // Waits 1000 ms so the success toast shows before the host activity finishes.
                    Handler().postDelayed( { activity.finish() }, 1000 )
                } else {
                    toast(bean.resultMsg)
                }
            }
        }, object: Action1<Throwable> {
            override fun call(t: Throwable) {
                // Only timeouts and messages containing "Failed to connect to" produce a toast;
                // any other error ends the request with no message to the user.
                if (t is SocketTimeoutException) {
                    toast("网络请求超时")
                } else if (t.message.toString().contains("Failed to connect to")) {
                    toast("连接服务器失败，请稍后再试")
                }
            }
        })
    }

    /**
     * 图片获取成功的回调
     */
    override fun takeSuccess(result: TResult) {
        super.takeSuccess(result)
        // Only the first image of the result is used; its compressed path is previewed in the
        // avatar view at once and uploaded later on commit.
        compressPath = result.images[0].compressPath
        Glide.with(activity).load(compressPath).crossFade().fitCenter().into(view!!.findViewById<CircleImageView>(R.id.id_datum_avatar))
    }

    /**
     * 通过Uri传递图片信息
     */
    fun pickPhotoOrTakePhoto(type: Int) {
        // Options and compression are set again before every pick, so each capture or gallery pick
        // gets the same gallery, compression and crop settings.
        getTakePhotoConfig(takePhoto!!)
        getCompressConfig(takePhoto!!)
        // 0表示拍照,1表示从相册选择照片
        if (type == 0) {
            // Both branches pass a fresh file Uri from getTempUri and the same crop options;
            // TakePhoto later reports the result to takeSuccess.
            takePhoto!!.onPickFromCaptureWithCrop(getTempUri(), getCropOptions())
        } else {
            takePhoto!!.onPickFromGalleryWithCrop(getTempUri(), getCropOptions())
        }
    }

    // 底部弹出框
    private fun showBottomDiaglog() {
        // The dialog's four entries are camera, gallery, save and cancel; camera and gallery start
        // a pick and close the dialog.
        val dialog = Dialog(activity, R.style.AlertDialogStyle)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_four_item, null)
        val camera = view.findViewById<View>(R.id.dialog_item_camera)
        val gallery = view.findViewById<View>(R.id.dialog_item_gallery)
        val save = view.findViewById<View>(R.id.dialog_item_save)
        val cancel = view.findViewById<View>(R.id.dialog_item_cancel)
        // 设定点击的监听器
        camera.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                pickPhotoOrTakePhoto(0)
                dialog.cancel()
            }
        })
        gallery.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                pickPhotoOrTakePhoto(1)
                dialog.cancel()
            }
        })
        save.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Save uses the stored headImg value, not a newly picked compressPath; if none is
                // stored, the tap does nothing and the dialog stays open.
                var path by Preference(activity, "headImg", "")
                if (path != "") {
                    // Glide decodes the image to a bitmap and re-encodes it to bytes
                    // asynchronously, so onResourceReady may run after the dialog is gone.
                    Glide.with(context)
                            .load(path)
                            .asBitmap()
                            .toBytes()
                            .into(object: SimpleTarget<ByteArray>() {
                        override fun onResourceReady(bytes: ByteArray, glideAnimation: GlideAnimation<in ByteArray>) {
                            try {
                                // 拼接图片的保存路径
                                val dir: String = Environment.getExternalStorageDirectory().absolutePath
                                // The file name is the current time in milliseconds, giving for
                                // example <external root>/DCIM/Camera/<millis>.png, so repeated
                                // saves do not overwrite each other.
                                val file = StringBuffer(dir).append("/DCIM/Camera/")
                                        .append(System.currentTimeMillis()).append(".png")
                                byte2image(bytes, file.toString())
                                toast("图像已保存至 ${file.toString()}")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                    // The dialog closes as soon as the load starts; the result toast comes later
                    // from onResourceReady.
                    dialog.cancel()
                }
            }
        })
        cancel.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.cancel()
            }
        })
        dialog.setContentView(view)
        val windows = dialog.window
        // Full width and wrap-content height, anchored to the bottom of the screen.
        windows.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        windows.setGravity(Gravity.BOTTOM)
        windows.setWindowAnimations(R.style.DialogAnimBottom)
        val lp = windows.attributes
        // With bottom gravity, y moves the dialog 20 pixels up from the bottom edge.
        lp.y = 20
        windows.attributes = lp
        dialog.show()
    }

    /**
     * 将图片的二进制数据保存到文件
     * [data] 图片的二进制流
     * [path] 图片的保存路径
     */
    fun byte2image(data: ByteArray, path: String) {
        // Input with fewer than 3 bytes or an empty path is ignored without writing anything.
        if (data.size < 3 || path == "") return
        try {
            // Missing parent directories are created first; use closes the stream even if write
            // throws, and any exception is only printed.
            File(path).parentFile.mkdirs()
            FileOutputStream(File(path)).use { imageOutput -> imageOutput.write(data, 0, data.size) }
            println("Make Picture success,Please find image in $path")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * 获取保存图片的Uri,调用 TakePhoto 方法时需要当做参数传进去
     */
    fun getTempUri(): Uri {
        // The temp file sits directly in the external storage root with a millisecond-timestamp
        // .jpg name, so the parent check here only ever sees the root itself.
        val dir: File = Environment.getExternalStorageDirectory() // 获取跟目录
        val file = File(dir, "${System.currentTimeMillis()}.jpg")
        if(!file.parentFile.exists()) file.parentFile.mkdirs()
        return Uri.fromFile(file)
    }

    /**
     * 根据客户自己需要，选择是否使用TakePhoto自自带的图库。
     */
    fun getTakePhotoConfig(takePhoto: TakePhoto) {
        // Switches on TakePhoto's own gallery for gallery picks.
        val builder = TakePhotoOptions.Builder()
        builder.setWithOwnGallery(true)
        takePhoto.setTakePhotoOptions(builder.create())
    }

    /**
     *  根据客户自己需要，配置压缩参数
     */
    fun getCompressConfig(takePhoto: TakePhoto) {
        // 100 * 1024 = 102400 is passed as the size limit and 800 as the maximum pixel dimension;
        // enableReserveRaw(false) keeps no raw copy.
        val maxSize = 100 * 1024
        val width = 800
        val showProgressBar = true
        val enableRawFile = false// 是否保存压缩过的原图

        val config = CompressConfig.Builder()
                .setMaxSize(maxSize)
                .setMaxPixel(width)
                .enableReserveRaw(enableRawFile)
                .create()
        takePhoto.onEnableCompress(config, showProgressBar)
    }

    /**
     * 根据客户自己需求，配置是否开启图片裁剪
     */
    fun getCropOptions(): CropOptions {
        val builder = CropOptions.Builder()
        // Equal aspect values of 800 and 800 give a square 1:1 crop.
        builder.setAspectX(800).setAspectY(800)
        builder.setWithOwnCrop(false)           // 是否使用自己带的裁剪
        return builder.create()
    }

    /**
     * Dispatches by view id; a null view or an unknown id does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            // 点击修改头像
            R.id.idl_datum_avatar ->  showBottomDiaglog()
            // 点击确认修改
            R.id.id_datum_commit ->  updateProfile()
            // 点击修改日期
            R.id.idl_datum_date -> {
                // The type array turns on year, month and day only, so the picked Date carries no
                // usable time part.
                val pickView = TimePickerView.Builder(activity, object: TimePickerView.OnTimeSelectListener {
                    override fun onTimeSelect(date: Date, v: View) {
                        // 不能选择未来的时间
                        val df = SimpleDateFormat("yyyy-MM-dd")//初始化Formatter的转换格式。
                        // Today is formatted and parsed back, which drops the time of day before
                        // the comparison; picking tomorrow makes today fall before it, so it is
                        // rejected, while picking today gives equal dates, so it is accepted.
                        if (isBefore(df.parse(df.format(Date())), df.parse(getTime(date)))) {
                            toast("不能选择未来的时间")
                        } else {
                            view!!.findViewById<TextView>(R.id.id_datum_birthday).setText("${getTime(date)}")
                        }
                    }
                })
                .setType(booleanArrayOf(true, true, true, false, false, false)).build()
                // The picker opens at the current date each time.
                pickView.setDate(Calendar.getInstance())
                pickView.show()
            }
        }
    }

    /**
     * Strict comparison: it returns false when src and dst are the same instant.
     */
    fun isBefore(src: Date, dst: Date): Boolean {
        return src.before(dst)
    }

    /**
     * Formats with a new yyyy-MM-dd formatter in the default locale and time zone, for example a
     * date in March gives a string like 1990-03-07.
     */
    fun getTime(date: Date): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        return sdf.format(date)
    }
}
