/*
 * Stand-in for the runtime-permission library, which no registry serves: a request handed to
 * the callbacks so that they can ask Android again.
 */
package com.permission.runtime.core.callback;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.permission.runtime.core.Permissions;

public final class PermissionRequest {

    private final PermissionCallbacks callbacks;

    public PermissionRequest(PermissionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public PermissionCallbacks getCallbacks() {
        return callbacks;
    }

    /**
     * Asks Android for the permissions under the request code; the answer comes back through
     * Permissions.onRequestPermissionsResult to the same callbacks.
     */
    public void retry(Activity activity, int requestCode, String[] perms) {
        Permissions.register(activity, requestCode, this);
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }
}
