/*
 * Builds and shows the text input dialog on the UI thread. Its fields are the shared state that
 * the key, cancel and dismiss helpers read back through their owner references.
 */
package com.belvonix.lalang;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.badlogic.gdx.Input.TextInputListener;

/** Makes an input dialog box that doesn't close automatically.
 */
final class TextInputRunnable implements Runnable {
    final String text;
    final String title;
    final String hint;
    final TextInputListener listener;
    final AndroidLauncher launcher;
    /**
     * Set to text at the start of each run and compared by TextInputDismissRunnable to decide
     * whether to reopen.
     */
    String previousText;
    /**
     * Set by TextInputKeyListener on Enter and cleared once the text is delivered.
     */
    boolean enterPressed;
    EditText editText;
    TextInputRunnable(AndroidLauncher launcher, String text, String title, String hint, TextInputListener listener) {
        super();

        this.launcher = launcher;
        this.text = text;
        this.title = title;
        this.hint = hint;
        this.listener = listener;
    }

    @Override
    public void run() {
        previousText = text;

        AlertDialog.Builder alert = new AlertDialog.Builder(AndroidLauncher.current);
        editText = new EditText(AndroidLauncher.current);

        alert.setTitle(title);
        editText.setHint(hint);
        editText.setText(text);
        // Single-line mode keeps Enter from adding a line, so it acts only as the submit key.
        editText.setSingleLine();
        alert.setView(editText);

        alert.setOnCancelListener(new TextInputCancelListener(this));

        // The shown dialog is stored on the launcher so the key and dismiss helpers can close it.
        launcher.inputDialog = alert.show();
        // Moves the cursor after the preset text; for example "abc" puts it at 3.
        editText.setSelection(editText.getText().length());
        InputMethodManager imm = (InputMethodManager) AndroidLauncher.current.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard without the user tapping the field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        editText.setOnKeyListener(new TextInputKeyListener(this));
    }
}
