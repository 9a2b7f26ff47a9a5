/*
 * Runs on the game thread after the input dialog is cancelled, closing the keyboard and dialog,
 * then either delivering the typed text or reopening the dialog.
 */
package com.belvonix.lalang;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class TextInputDismissRunnable implements Runnable {
    private TextInputCancelListener source;

    TextInputDismissRunnable(TextInputCancelListener source) {
        this.source = source;
    }

    @Override
    public void run() {
        View view = this.source.owner.launcher.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) this.source.owner.launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            this.source.owner.launcher.inputDialog.dismiss();
        }

        // enterPressed is set by TextInputKeyListener; it is reset before delivering, so one Enter
        // gives one input call.
        if (this.source.owner.enterPressed)
        {
            this.source.owner.enterPressed = false;
            this.source.owner.listener.input(this.source.owner.editText.getText().toString());
        }
        else
        {
            // run() copies text into previousText, so a cancel without Enter passes this test and
            // reopens the dialog with the original text, keeping the box open until Enter.
            if (this.source.owner.text.equals(this.source.owner.previousText))
            {
                this.source.owner.launcher.showTextInput(this.source.owner.listener, this.source.owner.title,  this.source.owner.text,  this.source.owner.hint);
            }
        }
    }
}
