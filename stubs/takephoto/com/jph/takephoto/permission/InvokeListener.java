// Stand-in for TakePhoto (com.jph.takephoto): the host's permission check before each TakePhoto call.
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

public interface InvokeListener {
    /** WAIT holds the call back until the permission answer; any other type lets it run. */
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
