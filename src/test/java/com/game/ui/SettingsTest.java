/*
 * Opens the settings screen from the login menu, picks the second radio choice and applies it,
 * then opens the screen again and polls until the new screen shows the first choice off and the
 * second on.
 */
package com.game.ui;

import static org.junit.Assert.assertTrue;

import com.app.ui.RadioItem;
import com.g.entity.Bounds;
import com.game.screen.LoginMenu;
import java.util.Vector;
import org.junit.Test;
import server.GameHarness;

/** Job 17: a choice made on the settings screen is the one shown when the screen opens again. */
public class SettingsTest {
	@Test
	public void choiceShownAfterReopening() throws Exception {
		final LoginMenu menu = GameHarness.loginMenu();
		GameHarness.onGameThread(() -> {
			// Event 1012 pushes a settings screen; the same event after the choice pushes a fresh
			// one, which has to read the stored choice back.
			menu.dispatchEvent(1012, null, null);
			SettingsScreen screen = (SettingsScreen) menu.getTop();
			RadioItem off = radios(screen).elementAt(1);
			off.onAreaSelected((Bounds) off.buildAreas().elementAt(0), 0, 0);
			screen.handleEvent(-7, null, off);
			menu.dispatchEvent(1012, null, null);
		});
		assertTrue(GameHarness.await(() -> {
			Vector<RadioItem> r = radios((SettingsScreen) menu.getTop());
			return !r.elementAt(0).isSelected() && r.elementAt(1).isSelected();
		}, 5000));
	}

	/**
	 * Keeps only RadioItem widgets, in widget order, so indexes 0 and 1 are the first two choices
	 * whatever other widgets lie between them.
	 */
	private static Vector<RadioItem> radios(SettingsScreen screen) {
		Vector<RadioItem> r = new Vector<>();
		for (Object w : screen.widgets) {
			if (w instanceof RadioItem) {
				r.addElement((RadioItem) w);
			}
		}
		return r;
	}
}
