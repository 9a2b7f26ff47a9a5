package com.game.screen;

import static org.junit.Assert.assertTrue;

import com.app.GameApp;
import com.g.entity.PacketHandler;
import com.game.ui.MessageDialog;
import org.junit.Test;
import server.Client;
import server.GameHarness;

/** Job 8: the login menu's own login against the stand-in server. */
public class LoginTest {
	@Test
	public void loginOpensCharacterScreen() throws Exception {
		GameHarness.login("lan", "matkhau");
		assertTrue(GameHarness.await(() -> GameHarness.root() instanceof SaveScreen, 20000));
	}

	@Test
	public void wrongPasswordRefused() throws Exception {
		GameHarness.start();
		GameHarness.server.world.openAccount("minh", "dung");
		GameHarness.login("minh", "sai");
		final LoginMenu menu = LoginMenu.getInstance();
		assertTrue(GameHarness.await(() -> GameHarness.root() == menu && menu.getTop() instanceof MessageDialog, 20000));
	}

	/** "Đăng xuất" in the world's side menu starts again at the boot screen, then the login menu; the game goes on. */
	@Test
	public void logoutReturnsToLoginMenu() throws Exception {
		GameHarness.enterWorld("dangxuat", "Dangxuat");
		// Row 6 of the side menu: 13, "Đăng xuất".
		GameHarness.sideMenuRow(6);
		assertTrue(GameHarness.await(() -> GameHarness.root() instanceof BootScreen, 20000));
		// The game thread still answers, and no lost-connection notice stops the loading bar.
		assertTrue(GameHarness.await(() -> GameHarness.root() instanceof LoginMenu, 40000));
	}

	/** Back from the background, a connection that the server drops is still reported over the world. */
	@Test
	public void droppedConnectionReportedAfterResume() throws Exception {
		GameHarness.enterWorld("nen", "Nen");
		GameHarness.onGameThread(() -> {
			GameApp.getInstance().pause();
			GameApp.getInstance().resume();
		});
		for (Object c : GameHarness.server.world.clients.toArray()) {
			if (((Client) c).account != null && "nen".equals(((Client) c).account.name)) {
				((Client) c).close();
			}
		}
		final Object notice = GameHarness.field(PacketHandler.getInstance(), "pendingTask");
		assertTrue(GameHarness.await(() -> GameHarness.root().stack.contains(notice), 10000));
	}
}
