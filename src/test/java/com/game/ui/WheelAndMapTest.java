package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.GameApp;
import com.app.ui.Button;
import com.g.entity.ActorSprite;
import com.g.entity.Bounds;
import com.g.entity.Hero;
import com.game.screen.GameScreen;
import java.lang.reflect.Field;
import org.junit.Test;
import server.GameHarness;
import server.HeroState;

/** Jobs 18 and 19 in the world: a wheel spin pays the hero; the world map opens on the hero's map. */
public class WheelAndMapTest {
	@Test
	public void wheelSpinPrizeReachesTheHero() throws Exception {
		GameHarness.enterWorld("quay", "Quay");
		// Talking to the festival NPC (type 28) opens the wheel.
		GameHarness.onGameThread(() -> {
			for (Object o : GameScreen.getInstance().creeps) {
				if (((ActorSprite) o).type == 28) {
					GameScreen.sendUse((ActorSprite) o);
				}
			}
		});
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().getTop() instanceof WheelScreen, 10000));
		final WheelScreen wheel = GameHarness.callOnGameThread(() -> (WheelScreen) GameScreen.getInstance().getTop());
		assertTrue(GameHarness.await(() -> wheel.credits > 0, 10000));
		final int before = GameHarness.callOnGameThread(() -> Hero.getInstance().strength);
		GameHarness.onGameThread(() -> wheel.onAreaSelected(new Bounds(1001, 0, 0, 0, 0, null, wheel), 0, 0));
		assertTrue(GameHarness.await(() -> wheel.pendingCount > 0
				&& Hero.getInstance().strength == before + 100 * wheel.pendingCount, 10000));
		assertEquals(GameHarness.heroOf("quay", "Quay").strength, (int) GameHarness.callOnGameThread(() -> Hero.getInstance().strength));
		// Its close button closes it.
		GameHarness.onGameThread(() -> {
			Button close = null;
			for (Object w : wheel.widgets) {
				if (w instanceof Button && ((Button) w).code == -7) {
					close = (Button) w;
				}
			}
			int x = close.getOffsetX() + close.width / 2;
			int y = close.getOffsetY() + close.height / 2;
			GameScreen.getInstance().handlePress(x, y);
			GameScreen.getInstance().handleRelease(x, y);
		});
		assertTrue(GameHarness.await(() -> !GameScreen.getInstance().stack.contains(wheel), 5000));
	}

	/** The HUD's world-map area (9002) opens the panel, which asks the server for its map's slots. */
	private static void openWorldMap() throws Exception {
		GameHarness.onGameThread(() -> {
			GameScreen world = GameScreen.getInstance();
			for (Object b : world.buildAreas()) {
				if (((Bounds) b).type == 9002) {
					world.onAreaSelected((Bounds) b, 0, 0);
				}
			}
		});
	}

	@Test
	public void worldMapOpensOnTheHerosMap() throws Exception {
		GameHarness.enterWorld("quay", "Quay");
		openWorldMap();
		final HeroState h = GameHarness.heroOf("quay", "Quay");
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().getTop() instanceof WorldMapPanel
				&& heroesInSlot((WorldMapPanel) GameScreen.getInstance().getTop(), h.mapSlot) > 0, 10000));
		assertEquals(h.map, (int) GameHarness.callOnGameThread(() -> (int) GameScreen.getInstance().scrollX2));
		GameHarness.onGameThread(() -> ((WorldMapPanel) GameScreen.getInstance().getTop()).returnToMenu());
	}

	@Test
	public void worldMapTravelsFromTheArrivalSpot() throws Exception {
		final HeroState h = GameHarness.heroOf("diduong", "Diduong");
		GameHarness.enterWorld("diduong", "Diduong");
		// To the other map, then at once from the spot the hero came out on back again: each by its
		// marker tapped twice on the world map, which walks the hero through the gateway.
		for (final int map : new int[] {1, 0}) {
			openWorldMap();
			assertTrue(GameHarness.await(() -> GameScreen.getInstance().getTop() instanceof WorldMapPanel, 10000));
			GameHarness.onGameThread(() -> {
				WorldMapPanel panel = (WorldMapPanel) GameScreen.getInstance().getTop();
				for (int i = 0; i < GameApp.getInstance().mails.length; i++) {
					if (GameApp.getInstance().mails[i].mapId == map) {
						panel.onAreaSelected(new Bounds(4000 + i, 0, 0, 0, 0, null, panel), 0, 0);
						panel.onAreaSelected(new Bounds(4000 + i, 0, 0, 0, 0, null, panel), 0, 0);
					}
				}
			});
			assertTrue(GameHarness.await(() -> h.map == map && GameScreen.getInstance().scrollX2 == map
					&& GameScreen.getInstance().helpPanel == null, 30000));
		}
		GameHarness.leaveWorld();
	}

	/** The count the panel shows in a slot of its grid (from the server's S-6). */
	private static int heroesInSlot(WorldMapPanel panel, int slot) {
		try {
			Field f = WorldMapPanel.class.getDeclaredField("cells");
			f.setAccessible(true);
			Object cell = ((Object[]) f.get(panel))[slot];
			Field count = cell.getClass().getDeclaredField("count");
			count.setAccessible(true);
			return count.getInt(cell);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
