/*
 * Stand-in for the runtime-permission library, which no registry serves: the outcomes of a
 * request, called back by Permissions.
 */
package com.permission.runtime.core.callback;

public interface PermissionCallbacks {

    /** Some permissions were refused; the request can be asked again through retry. */
    void onPermissionsDenied(PermissionRequest permissionRequest, int requestCode, String[] perms);

    /** Android advises explaining these permissions before asking; retry asks for them. */
    void onShowRationale(PermissionRequest permissionRequest, int requestCode, String[] perms);

    /** These permissions were refused and Android will not ask for them again. */
    void onPermissionsPermanentlyDenied(int requestCode, String[] perms);

    void onPermissionsGranted(int requestCode);
}
