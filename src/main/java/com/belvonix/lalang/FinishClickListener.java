/*
 * Dialog button handler that finishes MainActivity, attached to the only button of the OpenGL
 * version error dialog.
 */
package com.belvonix.lalang;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
    private MainActivity activity;

    FinishClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
