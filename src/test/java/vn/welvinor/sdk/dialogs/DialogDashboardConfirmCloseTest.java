/*
 * Shows the confirm-close dashboard dialog under Robolectric and taps one of its buttons, checking
 * that the tap dismisses the dialog and calls the matching callback. The listener records each
 * call into one string in call order, so a single test covers both buttons by reading the combined
 * record at the end.
 */
package vn.welvinor.sdk.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vn.welvinor.sdk.R;
import vn.welvinor.sdk.interact.InteractConfirmCloseDashBoard;

@RunWith(RobolectricTestRunner.class)
public class DialogDashboardConfirmCloseTest {

    /**
     * Collects callback names in call order across both showAndClick runs in the test; JUnit 4
     * makes a new instance per test method, so it starts empty.
     */
    private final StringBuilder calls = new StringBuilder();

    private final InteractConfirmCloseDashBoard interact = new InteractConfirmCloseDashBoard() {
        @Override
        public void onAccept() {
            calls.append("accept;");
        }

        @Override
        public void onCancel() {
            calls.append("cancel;");
        }
    };

    /**
     * Each call builds its own activity and shows a new dialog, which getLatestDialog picks up.
     * The dialog is checked as showing before the click, so a later not-showing result means the
     * click closed it.
     */
    private Dialog showAndClick(int buttonId) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new DialogDashboardConfirmClose(activity, interact).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        return dialog;
    }

    @Test
    public void eachButtonClosesTheDialogAndReportsItsChoice() {
        assertFalse(showAndClick(R.id.tvAccept).isShowing());
        assertFalse(showAndClick(R.id.tvCancel).isShowing());
        assertEquals("accept;cancel;", calls.toString());
    }
}
