/*
 * Watches the input field for Enter and turns it into a submit that ends in
 * TextInputDismissRunnable.
 */
package com.belvonix.lalang;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class TextInputKeyListener implements View.OnKeyListener {
    private TextInputRunnable owner;

    TextInputKeyListener(TextInputRunnable owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only key-down is handled, so a single press does not submit a second time on key-up.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
            owner.enterPressed = true;
            View v = owner.launcher.getCurrentFocus();
            if (v != null)
            {
                InputMethodManager imm = (InputMethodManager) owner.launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                owner.launcher.inputDialog.dismiss();
            }
            // cancel() fires TextInputCancelListener, the only path that hands the text to the
            // game's listener, so it is still called after the dismiss above.
            owner.launcher.inputDialog.cancel();
        }
        // Returning false leaves the key event to the default handling.
        return false;
    }
}
