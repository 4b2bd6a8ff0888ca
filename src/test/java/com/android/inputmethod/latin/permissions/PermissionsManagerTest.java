/*
 * Checks both ways PermissionsManager answers a listener: a permission already granted is reported
 * at once with no activity started, and any other permission is asked for by starting
 * PermissionsActivity, whose result is passed back to the listener before the activity finishes.
 */
package com.android.inputmethod.latin.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {
    private final Map<String, Integer> mResults = new HashMap<>();
    /**
     * The listener copies each reported permission and its result into mResults, which the
     * assertions read.
     */
    private final PermissionsManager.a mListener = (context, results) -> mResults.putAll(results);

    @Test
    public void grantedPermissionsAreAnsweredAtOnce() {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionsManager.a(app).a(mListener, Manifest.permission.RECORD_AUDIO);
        // The answer may be posted to the main looper, so it is run before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(PackageManager.PERMISSION_GRANTED), mResults.get(Manifest.permission.RECORD_AUDIO));
        // Since the permission was already granted, no request activity may be launched.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void othersAreAskedForByTheRequestActivityWhichReportsTheAnswer() {
        final Application app = RuntimeEnvironment.getApplication();
        PermissionsManager.getInstance(app).requestPermission(mListener, Manifest.permission.READ_CONTACTS);
        // The request is not answered yet; instead the activity's intent is captured so the test
        // can play the system's part.
        final Intent request = shadowOf(app).getNextStartedActivity();
        assertNotNull(request);
        assertTrue(mResults.isEmpty());

        final PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, request).setup().get();
        // The request code read from the intent ties this answer to the pending request.
        activity.onRequestPermissionsResult(request.getIntExtra(PermissionsActivity.EXTRA_REQUEST_CODE, 0),
                new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(PackageManager.PERMISSION_DENIED), mResults.get(Manifest.permission.READ_CONTACTS));
        // Once the answer is passed on, the activity finishes itself.
        assertTrue(activity.isFinishing());
    }
}
