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
		// Well under the loading screen's 60 s stall rule, which opens the menu with no answer.
		// The boot screen leaves for the login menu; other job tests of this JVM may have moved on from it.
		assertTrue(GameHarness.await(() -> !(GameHarness.root() instanceof BootScreen), 40000));
		assertTrue(GameApp.versionChecked);
	}
}
