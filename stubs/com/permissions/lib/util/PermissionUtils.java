/*
 * Stand-in for the runtime-permission library's helper, which no registry serves: checks with
 * Android whether permissions are held.
 */
package com.permissions.lib.util;

import android.content.Context;

import com.permission.runtime.core.PermissionChecker;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    /** True when the context holds every one of the permissions. */
    public static boolean hasPermissions(Context context, String[] perms) {
        return PermissionChecker.hasPermissions(context, perms);
    }
}
