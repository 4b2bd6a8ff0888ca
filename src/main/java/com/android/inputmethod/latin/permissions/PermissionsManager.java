package com.android.inputmethod.latin.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the user for permissions on behalf of services: a small activity makes the request
 * and hands the answers back here, which passes them to the listener on the main thread.
 */
public final class PermissionsManager {
    /** Receives the answer to a request: each permission with GRANTED or DENIED. */
    public interface a {
        void onRequestPermissionsResult(Context context, Map<String, Integer> results);
    }

    /** The same listener under its other name. */
    public interface PermissionsResultListener extends a {
    }

    private static PermissionsManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, a> mListeners = new HashMap<>();
    private int mNextRequestCode;

    private PermissionsManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The manager of the application (made again for a new application object). */
    public static synchronized PermissionsManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new PermissionsManager(context);
        }
        return sInstance;
    }

    public static PermissionsManager a(Context context) {
        return getInstance(context);
    }

    public void a(a listener, String... permissions) {
        requestPermission(listener, permissions);
    }

    /**
     * Answers at once when every permission is granted; else starts the request activity for
     * all of them, so that the answer covers each one.
     */
    public synchronized void requestPermission(a listener, String... permissions) {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionsUtils.isPermissionGranted(mContext, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            final Map<String, Integer> results = new HashMap<>();
            for (String permission : permissions) {
                results.put(permission, PackageManager.PERMISSION_GRANTED);
            }
            deliver(listener, results);
            return;
        }
        final int requestCode = ++mNextRequestCode;
        mListeners.put(requestCode, listener);
        final Intent intent = new Intent(mContext, PermissionsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(PermissionsActivity.EXTRA_PERMISSIONS, permissions)
                .putExtra(PermissionsActivity.EXTRA_REQUEST_CODE, requestCode);
        mContext.startActivity(intent);
    }

    /** Called by the request activity with the user's answers. */
    synchronized void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final a listener = mListeners.remove(requestCode);
        if (listener == null) {
            return;
        }
        final Map<String, Integer> results = new HashMap<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            results.put(permissions[i], grantResults[i]);
        }
        deliver(listener, results);
    }

    private void deliver(final a listener, final Map<String, Integer> results) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestPermissionsResult(mContext, results);
            }
        });
    }
}
