/*
 * Base fragment that connects a TakePhoto instance to the fragment lifecycle and the
 * runtime-permission flow. onCreate wraps TakePhotoImpl in a proxy from
 * TakePhotoInvocationHandler, with this fragment as the InvokeListener, so TakePhoto calls go
 * through invoke for a permission check. When the check must wait, invoke keeps the InvokeParam,
 * and onRequestPermissionsResult passes it back to PermissionManager to continue. Saved state and
 * activity results are forwarded to takePhoto, and the default result callbacks only log.
 */
package com.jph.takephoto.app

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import com.android.app.BaseFragment
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import com.jph.takephoto.model.TResult
import com.jph.takephoto.permission.InvokeListener
import com.jph.takephoto.permission.PermissionManager
import com.jph.takephoto.permission.TakePhotoInvocationHandler
import com.sd2w.beilin.app.R

abstract class PhotoFragment : BaseFragment(), TakePhoto.TakeResultListener, InvokeListener, View.OnClickListener {

    protected var takePhoto: TakePhoto? = null

    /**
     * Assigned only in invoke when the check returns WAIT; onRequestPermissionsResult reads it, so
     * that path relies on an earlier waiting invoke.
     */
    lateinit var invokeParam : InvokeParam

    override fun onCreate(savedInstanceState: Bundle?) {
        // Built before super.onCreate so takePhoto exists before anything else in the fragment can
        // call it, and receives the saved Bundle to restore its state.
        takePhoto = TakePhotoInvocationHandler.of(this).bind(TakePhotoImpl(this, this)) as TakePhoto
        takePhoto!!.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        takePhoto!!.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded first so takePhoto can handle results of requests it started, before the base
        // class sees them.
        takePhoto!!.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(getActivity(), type, invokeParam, this)
    }

    override fun takeCancel() {
        Log.i("PhotoFragment", resources.getString(R.string.msg_operation_canceled));
    }

    override fun invoke(invokeParam: InvokeParam): PermissionManager.TPermissionType {
        val type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.method)
        // Only the WAIT case is remembered, because the call must be resumed after the user
        // answers the permission dialog.
        if (PermissionManager.TPermissionType.WAIT == type) {
            this.invokeParam = invokeParam
        }
        return type
    }

    override fun takeSuccess(result: TResult) {
        Log.i("PhotoFragment", "takeSuccess：" + result.image.compressPath)
    }

    override fun takeFail(result: TResult, msg: String) {
        Log.i("PhotoFragment", "takeFail:$msg")
    }

}
