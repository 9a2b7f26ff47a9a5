/*
 * Runs when the input dialog is cancelled, either by a back press or by the Enter handler, and
 * hands the follow-up to the game thread through Gdx.app.postRunnable.
 */
package com.belvonix.lalang;

import android.content.DialogInterface;

import com.badlogic.gdx.Gdx;

final class TextInputCancelListener implements DialogInterface.OnCancelListener {
    final TextInputRunnable owner;

    TextInputCancelListener(TextInputRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Gdx.app.postRunnable(new TextInputDismissRunnable(this));
    }
}
