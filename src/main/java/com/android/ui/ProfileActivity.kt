/*
 * Shows the user's profile: avatar, name, and a menu fragment chosen by the stored user type.
 * Values come from Preference-delegated properties, which read and write stored settings by key.
 * Tapping the avatar opens a bottom dialog that starts a single-photo picker, asking for camera
 * permission first if needed. The picked photo comes back through onActivityResult and is uploaded
 * with the stored user id. On success, the server's image path is saved under "headImg" and the
 * local file is shown. onResume reloads the avatar and name each time the screen returns to the
 * front.
 */
package com.android.ui

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.support.v13.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.android.app.BaseActivity
import com.android.app.BaseFragment
import com.android.app.Preference
import com.android.app.toast
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.ui.fragment.InspectorFragment
import com.android.ui.fragment.OrdinaryFragment
import com.android.utils.AppManager
import com.android.utils.RxJavaHelper
import com.bumptech.glide.Glide
import com.jaeger.library.StatusBarUtil
import com.sd2w.beilin.app.R

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.net.SocketTimeoutException
import java.util.HashMap

import me.iwf.photopicker.PhotoPickUtils
import me.iwf.photopicker.PhotoPicker

import okhttp3.RequestBody

import rx.functions.Action1

class ProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        AppManager.getAppManager().addActivity(this)
        // Tints the status bar to the profile header colour.
        StatusBarUtil.setColor(this@ProfileActivity, Color.parseColor("#002f7c"))
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener {
            this@ProfileActivity.finish()
        }
        // A stored "userType" of "1" picks the inspector menu; any other value, including the
        // empty default, picks the ordinary menu.
        var userType:String by Preference(this,"userType","")
        if (userType == "1") {
            replaceFragment(InspectorFragment())
        } else {
            replaceFragment(OrdinaryFragment())
        }
        findViewById<CircleImageView>(R.id.id_profile_avatar).setOnClickListener {
            val dialog = Dialog(this@ProfileActivity, R.style.AlertDialogStyle)
            val dialogView = LayoutInflater.from(this@ProfileActivity).inflate(R.layout.dialog_choose_photo, null)
            val id_up_head = dialogView.findViewById<View>(R.id.id_up_head)
            val id_cancel = dialogView.findViewById<View>(R.id.id_cancel)
            id_up_head.setOnClickListener {
                // Without the camera permission, this branch only requests it with request code 1
                // and leaves the dialog open. The picker does not start here, so the user must tap
                // again once the permission is granted.
                if (ContextCompat.checkSelfPermission(this@ProfileActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this@ProfileActivity,
                            arrayOf(Manifest.permission.CAMERA), 1)
                }else{
                    // One photo is allowed, with camera, GIFs and preview enabled. The result
                    // returns to onActivityResult under PhotoPicker.REQUEST_CODE.
                    PhotoPicker.builder()
                            .setPhotoCount(1)
                            .setShowCamera(true)
                            .setShowGif(true)
                            .setSelected(null)
                            .setPreviewEnabled(true)
                            .start(this@ProfileActivity, PhotoPicker.REQUEST_CODE)
                    dialog.cancel()
                }
            }
            id_cancel.setOnClickListener { dialog.cancel() }
            dialog.setContentView(dialogView)
            val dialogWindow =dialog.window
            // The dialog becomes a full-width sheet pinned to the bottom; with bottom gravity,
            // lp.y = 20 lifts it 20 px off the edge.
            dialogWindow.setLayout(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT)
            dialogWindow.setGravity(Gravity.BOTTOM)
            dialogWindow.setWindowAnimations(R.style.DialogAnimBottom)
            val lp = dialogWindow.attributes
            lp.y = 20
            dialogWindow.attributes = lp
            dialog.show()
        }
    }

    /**
     * Replaces whatever fragment is in the id_wode_menu container, using the support fragment
     * manager.
     */
    fun replaceFragment(fragment: BaseFragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.id_wode_menu, fragment)
        transaction.commit()
    }

    override fun onResume() {
        super.onResume()
        // The preferences are read again on every resume, so a headImg saved after an upload shows
        // next time. An empty or failing path falls back to icon_head.
        var path:String by Preference(this,"headImg","")
        var userName:String by Preference(this,"userName","")
        Glide.with(this).load(path).centerCrop().crossFade().error(R.drawable.icon_head).into(findViewById<CircleImageView>(R.id.id_profile_avatar))
        findViewById<TextView>(R.id.id_profile_name).text  = userName
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // PhotoPickUtils checks the request code and result, then calls one of the handler methods
        // below.
        PhotoPickUtils.onActivityResult(requestCode, resultCode, data, object : PhotoPickUtils.PickHandler {
            override fun onPickSuccess(photos: ArrayList<String>) {
                // Only the first path is used, since the picker was limited to one photo.
                val picUrl = photos[0]
                var userPid :String by Preference(this@ProfileActivity,"userPid","")
                var headImagePath :String by Preference(this@ProfileActivity,"headImg","")
                // Each multipart field is a RequestBody with no media type: the user id as text,
                // and the image as a file.
                val params = HashMap<String, RequestBody>()
                params.put("userPid",RequestBody.create(null,userPid))
                if (picUrl != null) {
                    params.put("headImg",RequestBody.create(null, File(picUrl)))
                }
                val service = ApiFactory.getApiService(this@ProfileActivity).updateProfile(params)
                service.compose(RxJavaHelper.attach(this@ProfileActivity))
                        .subscribe(Action1{bean->
                            Toast.makeText(this@ProfileActivity,bean.resultMsg,Toast.LENGTH_SHORT).show()
                            if (bean.resultCode == CONST.RESULT_OK) {// 服务器更新头像成功了
                                // Assigning the delegated property stores the server's path for
                                // later loads. The avatar is shown right away from the local file
                                // picUrl.
                                headImagePath = bean.data.userInfo.headImg
                                Glide.with(this@ProfileActivity).load(picUrl).centerCrop().crossFade().error(R.drawable.icon_head).into(findViewById<CircleImageView>(R.id.id_profile_avatar))
                            }
                        }, Action1{t->
                            if (t is SocketTimeoutException) {//请求超时,网络错误
                                this@ProfileActivity.toast("网络请求超时")
                            }else if (t.message.toString().contains("Failed to connect to")) {// 连接到服务器失败
                                this@ProfileActivity.toast("连接服务器失败，请稍后再试")
                            }
                        })
            }
            override fun onPreviewBack(photos: ArrayList<String>) {

            }
            override fun onPickFail(error: String) {
                // A failed pick shows the picker's own error text as a long toast.
                Toast.makeText(this@ProfileActivity,error,Toast.LENGTH_LONG).show()
            }
            override fun onPickCancle() {

            }
        })
    }
}
