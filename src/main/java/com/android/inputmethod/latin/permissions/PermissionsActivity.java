/*
 * Takes the permissions and request code from its intent, asks the system for them, stores each
 * permission's rationale flag, hands the answers to PermissionsManager and then closes.
 */
package com.android.inputmethod.latin.permissions;

import android.app.Activity;
import android.os.Bundle;

/**
 * A window-less activity that asks for permissions and reports the answers to
 * PermissionsManager, so that services can ask too.
 */
public final class PermissionsActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_REQUEST_CODE = "request_code";

    private int mRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which matches no listener, since PermissionsManager's codes
        // start at 1.
        mRequestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0);
        // A recreated activity skips the request, so the user is not asked twice.
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), mRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (String permission : permissions) {
            // Read after the answer, so the flag reflects this request.
            PermissionsUtils.setPermissionRationale(this, permission, shouldShowRequestPermissionRationale(permission));
        }
        PermissionsManager.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
