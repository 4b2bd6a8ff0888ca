package com.android.inputmethod.latin.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Permission checks that work without an Activity.
 */
public final class PermissionsUtils {
    private static final String PREF_RATIONALE_PREFIX = "permission_rationale_";

    private PermissionsUtils() {
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the permission was asked for and denied, and may be asked for again. The
     * request activity records this after each answer.
     */
    public static boolean shouldShowPermissionRationale(Context context, String permission) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_RATIONALE_PREFIX + permission, false);
    }

    static void setPermissionRationale(Context context, String permission, boolean showRationale) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PREF_RATIONALE_PREFIX + permission, showRationale).apply();
    }
}
