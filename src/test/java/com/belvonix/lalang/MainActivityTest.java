/*
 * Robolectric tests of MainActivity's start-up checks: the device's OpenGL ES version and three
 * runtime permissions. Each test sets the package manager's reported GL ES feature, and grants
 * permissions if needed, before building the activity, because the checks run in create(). The
 * activity then either starts AndroidLauncher and finishes, or shows a dialog whose positive
 * button asks again or finishes.
 */
package com.belvonix.lalang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Their order matches the result array passed back in asksAgainWhenAPermissionIsDenied, where
     * the second entry is the denied one.
     */
    private static final String[] PERMISSIONS = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS
    };

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower, so
     * 0x20000 is 2.0.
     */
    private void glEs(int version) {
        FeatureInfo gl = new FeatureInfo();
        gl.reqGlEsVersion = version;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(gl);
    }

    @Test
    public void opensTheGameWhenPermissionsAreGranted() {
        glEs(0x20000);
        // Granting before create() means the activity finds nothing to request.
        shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksAgainWhenAPermissionIsDenied() {
        glEs(0x20000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // Kept so a later request can be shown to be a new one, not this one again.
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1985, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Drains anything the request itself recorded, so the null check after the result sees
        // only what the result causes.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the platform's permission screen
        }
        activity.onRequestPermissionsResult(1985, PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // With one permission denied, the launcher must not start.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vui lòng cấp quyền cho trò chơi!", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A different request object with the same code shows the positive button asked again.
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
        assertEquals(1985, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void refusesADeviceWithoutGlEs2() {
        // 0x10001 is version 1.1, below the 2.0 the activity requires.
        glEs(0x10001);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button ends the activity instead of starting the game.
        assertTrue(activity.isFinishing());
    }
}
