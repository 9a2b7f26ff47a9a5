/*
 * Builds a confirmation dialog over the given activity and sends its two button presses to a
 * callback object. The constructor builds the dialog right away, so show() only has to display it.
 * Each button dismisses the dialog first and then calls onAccept or onCancel.
 */
package vn.welvinor.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import vn.welvinor.sdk.R;
import vn.welvinor.sdk.interact.InteractConfirmCloseDashBoard;
import vn.welvinor.sdk.utils.Utils;

public class DialogDashboardConfirmClose {
    /**
     * Each instance holds its own dialog, built for its own activity; show() displays that one.
     */
    Dialog mDialog;
    InteractConfirmCloseDashBoard interactice;
    TextView btnAccept;
    TextView btnCancel;
    List listItem;
    private Activity mActivity;

    public DialogDashboardConfirmClose(Activity activity, InteractConfirmCloseDashBoard interactConfirmCloseDashBoard) {
        this.mActivity = activity;
        this.interactice = interactConfirmCloseDashBoard;
        this.initDialog();
    }

    public void initDialog() {
        // The fullscreen theme is used only when Utils.isFullScreen reports the activity as
        // fullscreen; otherwise a plain no-title theme is used.
        if (Utils.isFullScreen(mActivity)) {
            this.mDialog = new Dialog(mActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        } else {
            this.mDialog = new Dialog(mActivity, android.R.style.Theme_Light_NoTitleBar);
        }
        // Color 0 is fully transparent in ARGB, so only the layout's own views are drawn.
        this.mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = this.mDialog.getWindow().getAttributes();
        params.windowAnimations = R.style.dialogAnim;
        // Android requires window features to be requested before setContentView, or it throws an
        // exception.
        this.mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mDialog.setContentView(R.layout.dialog_dashboard_confirm_close);
        this.btnAccept = (TextView) this.mDialog.findViewById(R.id.tvAccept);
        this.btnCancel = (TextView) this.mDialog.findViewById(R.id.tvCancel);
        this.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs.
                mDialog.dismiss();
                interactice.onCancel();
            }
        });
        this.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                interactice.onAccept();
            }
        });
        // The back key and taps outside the dialog do not close it, so the two buttons are the
        // only way to close it.
        this.mDialog.setCancelable(false);
    }

    public void show() {
        if (mDialog != null) {
            this.mDialog.show();
        }
    }
}
