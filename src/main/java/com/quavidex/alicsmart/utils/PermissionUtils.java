/*
 * Checks the given permissions one by one against the current grants and returns the denied ones,
 * ready for a later request.
 */
package com.quavidex.alicsmart.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * The permissions from the list that are not granted yet.
     */
    public static List<String> findDeniedPermissions(Activity activity, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // Keeps the input order and any duplicates. An empty list means every permission is
        // granted, or none was passed.
        return denied;
    }
}
