/*
 * Receives text from the platform input dialog, writes it into the target Button2 and, when the
 * button is active, submits and clears it. On Android, text that differs from the button's current
 * text is first rebuilt so each vowel followed by a combining tone code becomes one precomposed
 * character from PixmapUtils.toneTable.
 */
package com.elrarel.keyboard;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.game.screen.GameScreen;
import com.g.entity.Util;
import com.app.ui.Button2;

final class VietnameseInputListener implements Input.TextInputListener {

	private Button2 target;

	VietnameseInputListener(Button2 input) {
		target = input;
	}

	@Override
	public final void input(String text) {
		// Text equal to the current value is stored without merging.
		if (Gdx.app.getType() == Application.ApplicationType.Android
				&& !text.equals(target.getText())) {
			com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();

			// merge a vowel followed by a combining tone mark into the precomposed character
			for (int i = 0; i < text.length(); i++) {
				int k = -1;
				for (int j = 0; j < PixmapUtils.vowels.length; j++) {
					if (text.charAt(i) == PixmapUtils.vowels[j]) {
						k = j;
						break;
					}
				}
				try {
					int l = -1;
					if (k >= 0) {
						for (int j = 0; j < PixmapUtils.toneCodes.length; j++) {
							// For a vowel in last position this charAt throws, and the catch then
							// appends that vowel.
							if (text.charAt(i + 1) == PixmapUtils.toneCodes[j]) {
								l = j;
							}
						}
					}
					// The mark is consumed together with the vowel, so i skips past it.
					if (k != -1 && l != -1) {
						sb.append(PixmapUtils.toneTable[k][l]);
						i++;
					} else {
						sb.append(text.charAt(i));
					}
				} catch (Exception e) {
					sb.append(text.charAt(text.length() - 1));
				}
			}

			text = sb.toString();
		}

		target.setText(text);

		// Submitted text is cleared from the button before GameScreen.sendText; empty text is not
		// sent.
		if (target.active) {
			GameScreen.onTextSubmit();
			try {
				String value = target.getText();
				if (value.length() > 0) {
					target.setText("");
					GameScreen.sendText(value);
				}
			} catch (Exception e) {
				Util.logError();
			}
		}
	}

	/**
	 * Cancelling leaves the button's text unchanged.
	 */
	@Override
	public final void canceled() {
	}
}
