/*
 * Collects a text report, at least two photos from recycler_view and a location picked on a map
 * screen, then posts them as a multipart map through ApiFactory. onCreate wires the click
 * listeners and the text counter, and asks for location and camera permissions. onActivityResult
 * passes every result on to recycler_view and stores the map's returned text in address, which
 * onClick requires before sending. A successful reply opens a non-cancelable dialog whose button
 * finishes the activity. The cancel button and the back key both ask for confirmation before
 * finishing.
 */
package com.android.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.android.app.BaseActivity
import com.android.app.Preference
import com.android.app.toast
import com.android.bean.SimpleBean
import com.android.map.BaiduMapActivity
import com.android.task.ApiFactory
import com.android.task.CONST
import com.android.utils.AppManager
import com.android.utils.RxJavaHelper
import com.android.utils.ScreenRuler
import com.android.widget.AlertDialog
import com.jaeger.library.StatusBarUtil
import com.sd2w.beilin.app.R
import com.tbruyelle.rxpermissions.RxPermissions
import kotlinx.android.synthetic.main.activity_publish.*
import okhttp3.RequestBody
import rx.functions.Action1
import java.io.File
import java.net.SocketTimeoutException

class PublishActivity : BaseActivity(), View.OnClickListener,
        TextWatcher {
    /**
     * Screen width in pixels, set once in onCreate; no other code here reads it.
     */
    var windowWidth: Int = 0
    /**
     * Text returned by the map screen. It stays empty until a pick succeeds, and while it is
     * empty, sending is blocked.
     */
    var address = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish)
        StatusBarUtil.setColor(this, Color.parseColor("#002f7c"))
        AppManager.getAppManager().addActivity(this)
        windowWidth = ScreenRuler.getScreenWidth(this)
        id_cancel.setOnClickListener(this)
        tv_map.setOnClickListener(this)
        id_send.setOnClickListener(this)
        // Photos chosen through this view come back through onActivityResult, which forwards every
        // result to it.
        recycler_view.init(this, 1, null)
        et_content.addTextChangedListener(this)

        //获取定位和照相机权限
        val rxPermission = RxPermissions(this)
        // A refusal only shows a toast and the screen stays usable; tv_map checks the location
        // permission again before opening the map.
        rxPermission.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
                .subscribe(Action1<Boolean> {
                    if (!it) {
                        this.toast("取消授权将导致部分功能异常")
                    }
                })
    }

    override fun afterTextChanged(s: Editable?) {
        // Shows the current length against 300, e.g. 42 characters gives "42/300". Nothing here
        // stops input past 300.
        id_append_counter.text = (String.format("%d/300", s!!.length))
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded before the request-code check, so recycler_view sees every result whatever
        // code it used.
        recycler_view.onActivityResult(requestCode, resultCode, data)
        // 111 matches the request code passed when tv_map opens the map screen.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            tv_map.text = data!!.getStringExtra("address")
            address = data!!.getStringExtra("address")
        }
    }


    /**
     * Called only when the server's resultCode is not CONST.RESULT_ER.
     */
    fun showDialog() {

        val dialog = Dialog(this, R.style.AlertDialogStyle)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_boom_succ, null)
        val id_affirm = dialogView.findViewById(R.id.id_affirm) as TextView
        id_affirm.setOnClickListener {
            finish()
            dialog.cancel()
        }

        dialog.setContentView(dialogView)
        val dialogWindow = dialog.getWindow()
        val lp = dialogWindow.getAttributes()
        dialogWindow.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialogWindow.setGravity(Gravity.CENTER)
        dialogWindow.setWindowAnimations(R.style.DialogAnimBottom)
        // With CENTER gravity, y offsets the dialog 20 pixels from the center.
        lp.y = 20
        dialogWindow.setAttributes(lp)
        // Not cancelable, so id_affirm is the only way out, and it also finishes the activity.
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun onClick(v: View?) {
        // Only the three views registered in onCreate reach this listener.
        when (v!!.id) {
            R.id.id_cancel -> {
                AlertDialog(this).builder().setMsg("返回后输入框的数据将不会保存").setTitle("温馨提示").setPositiveButton("确定",
                        { finish() }).setNegativeButton("取消", { }).show()
            }
            R.id.tv_map -> {
                // Checked at click time because the user may have denied the permission in
                // onCreate's request.
                if (ContextCompat.checkSelfPermission(this@PublishActivity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    this.toast("请检查手机定位权限")
                    return
                }
                startActivityForResult(Intent(this, BaiduMapActivity::class.java), 111)
            }
            R.id.id_send -> {
                // Trimmed, so text made only of whitespace counts as empty.
                val content = et_content.text.toString().trim()
                // Checks run in order and stop at the first failure: content, then photos (none,
                // then fewer than two), then address. E.g. with one photo the first photo check
                // passes and the second shows its toast.
                if (TextUtils.isEmpty(content)) {
                    this.toast("请输入爆料内容")
                    return
                }
                if (recycler_view.photos.size == 0) {
                    this.toast("请上传爆料图片")
                    return
                }
                if (recycler_view.photos.size < 2) {
                    this.toast("请上传2张爆料图片")
                    return
                }
                if (TextUtils.isEmpty(address)) {
                    this.toast("请定位当前位置")
                    return
                }

                // Delegated property that reads the stored "userPid" value, defaulting to an empty
                // string.
                val userPid: String by Preference(this, "userPid", "")
                var map = HashMap<String, RequestBody>()
                map.put("userPid", RequestBody.create(null, userPid))
                // The type comes from the "Type" extra of the intent that started this activity.
                map.put("broketype", RequestBody.create(null, intent.getStringExtra("Type")))
                // Only the first two photos are sent; any further ones are left out of the
                // request.
                map.put("img1", RequestBody.create(null, File(recycler_view.getPhotos()[0])))
                map.put("img2", RequestBody.create(null, File(recycler_view.getPhotos()[1])))
                map.put("address", RequestBody.create(null, address))
                map.put("content", RequestBody.create(null, content))
                ApiFactory.getApiService(this)
                        .brokeTheNews(map)
                        .compose(RxJavaHelper.attach<SimpleBean>(this))
                        .subscribe({
                            // Any resultCode other than CONST.RESULT_ER is treated as success.
                            if (it.resultCode == CONST.RESULT_ER) {
                                this.toast(it.resultMsg)
                            } else {
                                showDialog()
                            }
                        },
                                {
                                    // Only timeouts and errors whose message contains the
                                    // connect-failure text show a toast; other errors show
                                    // nothing.
                                    if (it is SocketTimeoutException) {
                                        Toast.makeText(this, "网络请求超时", Toast.LENGTH_SHORT).show()
                                    } else if (it.message.toString().contains("Failed to connect to")) {
                                        Toast.makeText(this, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show()
                                    }
                                })
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog(this).builder().setMsg("返回后输入框的数据将不会保存").setTitle("温馨提示").setPositiveButton("确定",
                    { finish() }).setNegativeButton("取消", { }).show()
            // Returning true consumes the back key, so the activity closes only through the
            // dialog's confirm button.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
