package com.game.screen;

import static org.junit.Assert.assertTrue;

import com.app.GameApp;
import org.junit.Test;
import server.GameHarness;

/** Job 7: the boot connects, the server's version answer fills the loading bar and the login menu opens. */
public class BootTest {
	@Test
	public void bootReachesLoginMenu() throws Exception {
		GameHarness.start();
		// The game may be past its first boot (one game a JVM): boot again, as a restart does.
		GameHarness.onGameThread(() -> {
			GameApp.versionChecked = false;
			GameApp.restart();
		});
		// Well under the loading screen's 60 s stall rule, which opens the menu with no answer.
		assertTrue(GameHarness.await(() -> GameHarness.root() instanceof LoginMenu && GameApp.versionChecked, 40000));
	}
}
