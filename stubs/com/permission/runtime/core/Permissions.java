/*
 * Stand-in for the runtime-permission library, which no registry serves: asks Android for the
 * permissions of a request and hands the system's answer to the caller's PermissionCallbacks.
 */
package com.permission.runtime.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.permission.runtime.core.callback.PermissionCallbacks;
import com.permission.runtime.core.callback.PermissionRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Permissions {

    /** Requests waiting for the system's answer, by activity class and request code. */
    private static final Map<String, PermissionRequest> pending = new HashMap<>();

    private Permissions() {
    }

    /**
     * Calls back onPermissionsGranted at once when every permission is held; otherwise
     * onShowRationale when Android advises explaining one of the missing permissions first, else
     * asks Android for the missing ones.
     */
    public static void requestPermissions(int requestCode, Activity activity,
                                          PermissionCallbacks callbacks, String[] perms) {
        List<String> missing = new ArrayList<>();
        boolean rationale = false;
        for (String perm : perms) {
            if (!PermissionChecker.hasPermissions(activity, new String[]{perm})) {
                missing.add(perm);
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
            }
        }
        if (missing.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode);
            return;
        }
        String[] missingPerms = missing.toArray(new String[0]);
        PermissionRequest request = new PermissionRequest(callbacks);
        if (rationale) {
            callbacks.onShowRationale(request, requestCode, missingPerms);
        } else {
            request.retry(activity, requestCode, missingPerms);
        }
    }

    /** Kept by PermissionRequest.retry until the system's answer for the code arrives. */
    public static void register(Activity activity, int requestCode, PermissionRequest request) {
        pending.put(key(activity, requestCode), request);
    }

    /**
     * Hands the system's answer on: all granted calls onPermissionsGranted; a refusal that Android
     * will no longer ask about (no rationale to show) calls onPermissionsPermanentlyDenied with
     * those permissions; any other refusal calls onPermissionsDenied with the refused ones.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        // An empty answer is an interrupted interaction: the request stays waiting for its answer.
        if (grantResults.length == 0) {
            return;
        }
        PermissionRequest request = pending.remove(key(activity, requestCode));
        if (request == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        List<String> permanentlyDenied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    permanentlyDenied.add(permissions[i]);
                }
            }
        }
        PermissionCallbacks callbacks = request.getCallbacks();
        if (denied.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode);
        } else if (!permanentlyDenied.isEmpty()) {
            callbacks.onPermissionsPermanentlyDenied(requestCode, permanentlyDenied.toArray(new String[0]));
        } else {
            callbacks.onPermissionsDenied(request, requestCode, denied.toArray(new String[0]));
        }
    }

    private static String key(Activity activity, int requestCode) {
        return activity.getClass().getName() + ":" + requestCode;
    }
}
