/*
 * Dialog button handler that finishes MainActivity, used for the refusal button of the permission
 * prompt.
 */
package com.belvonix.lalang;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
    private MainActivity activity;

    ExitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
