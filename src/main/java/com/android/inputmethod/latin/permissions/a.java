package com.android.inputmethod.latin.permissions;

import android.content.Context;

/**
 * PermissionsUtils under the service's names.
 */
public final class a {
    private a() {
    }

    /** Whether the permission may be asked for again. */
    public static boolean a(Context context, String permission) {
        return PermissionsUtils.shouldShowPermissionRationale(context, permission);
    }

    /** Whether the permission is granted. */
    public static boolean b(Context context, String permission) {
        return PermissionsUtils.isPermissionGranted(context, permission);
    }
}
