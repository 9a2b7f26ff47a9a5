/*
 * Re-requests the same permissions with request code 1985, so the answer lands again in
 * MainActivity.onRequestPermissionsResult and the grant-or-prompt cycle repeats.
 */
package com.belvonix.lalang;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionClickListener implements DialogInterface.OnClickListener {
    private MainActivity activity;

    PermissionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ActivityCompat.requestPermissions(activity.activity, activity.permissions, 1985);
    }
}
