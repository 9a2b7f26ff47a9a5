package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.ui.Button2;
import com.elrarel.keyboard.PixmapUtils;
import com.elrarel.keyboard.VietnameseKeyboard;
import com.g.entity.Bounds;
import com.g.entity.Platform;
import com.game.screen.LoginMenu;
import org.junit.Test;
import server.GameHarness;

/** Job 20: with setting 9 at 0 a field opens the on-screen keyboard; "a" then the ˊ key gives "á". */
public class KeyboardTest {
	@Test
	public void toneKeyMarksTheVowel() throws Exception {
		final Button2 field = openKeyboard();
		try {
			tap(1021); // a
			assertTrue(GameHarness.await(() -> "a".equals(field.getText()), 5000));
			tap(1005); // ˊ
			assertTrue(GameHarness.await(() -> "á".equals(field.getText()), 5000));
		} finally {
			closeKeyboard();
		}
		assertEquals("á", GameHarness.callOnGameThread(() -> field.getText()));
	}

	/** The tone key marks one vowel of the word, even where the same vowel stands twice. */
	@Test
	public void toneKeyMarksOneOfTwoSameVowels() throws Exception {
		final Button2 field = openKeyboard();
		try {
			tap(1018); // o
			tap(1018); // o
			tap(1005); // ˊ
			assertTrue(GameHarness.await(() -> "óo".equals(field.getText()), 5000));
		} finally {
			closeKeyboard();
		}
	}

	/** The login menu's first field, emptied, with the on-screen keyboard open on it (setting 9 at 0). */
	private static Button2 openKeyboard() throws Exception {
		final LoginMenu menu = GameHarness.loginMenu();
		final Button2 field = GameHarness.callOnGameThread(() -> {
			Platform.getInstance().setInt(9, 0);
			Button2 f = (Button2) menu.widgets.elementAt(0);
			f.setText("");
			f.onAreaSelected(new Bounds(-1001, 0, 0, f.width, f.height, null, f), 5, 5);
			return f;
		});
		assertTrue(GameHarness.await(() -> PixmapUtils.dialog instanceof VietnameseKeyboard, 5000));
		return field;
	}

	private static void closeKeyboard() throws Exception {
		tap(1045);
		GameHarness.onGameThread(() -> Platform.getInstance().setInt(9, 1));
	}

	private static void tap(final int key) throws Exception {
		GameHarness.onGameThread(() -> PixmapUtils.dialog.onAreaSelected(new Bounds(key, 0, 0, 0, 0, null, PixmapUtils.dialog), 0, 0));
	}
}
