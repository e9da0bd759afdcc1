/*
 * Stand-in for the runtime-permission library, which no registry serves: checks with Android
 * whether permissions are held, and joins permission groups into one request.
 */
package com.permission.runtime.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.LinkedHashSet;
import java.util.Set;

public final class PermissionChecker {

    private PermissionChecker() {
    }

    /** True when the context holds every one of the permissions. */
    public static boolean hasPermissions(Context context, String[] perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The permissions of all groups in order, each once. */
    public static String[] combine(String[][] groups) {
        Set<String> perms = new LinkedHashSet<>();
        for (String[] group : groups) {
            for (String perm : group) {
                perms.add(perm);
            }
        }
        return perms.toArray(new String[0]);
    }
}
