/*
 * Returns the label from an activity's manifest entry, loaded through the package manager. If the
 * activity can't be found, it falls back to the application's label.
 */
package com.android.inputmethod.latin.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The title of an activity, from its manifest label.
 */
public final class TitleUtils {
    private TitleUtils() {
    }

    public static String getActivityTitle(Context context, Class<?> activityClass) {
        final PackageManager pm = context.getPackageManager();
        try {
            return pm.getActivityInfo(new ComponentName(context, activityClass), 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return context.getApplicationInfo().loadLabel(pm).toString();
        }
    }
}
