package com.game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.GameApp;
import com.g.entity.Bounds;
import com.g.entity.Building;
import com.g.entity.Hero;
import com.g.entity.Unit2;
import com.g.entity.Util;
import com.game.itemmenu.Logger;
import com.game.ui.SettingsScreen3;
import java.util.Vector;
import org.junit.Test;
import server.Client;
import server.GameHarness;
import server.HeroState;
import server.MonsterState;

/** Jobs 9 and 10: choosing a hero opens the world, and the hero walks, fights and chats there. */
public class WorldTest {
	private static int accounts;

	/** A new account's hero is created and chosen through the character screen's own handlers. */
	private static String createAndChoose() throws Exception {
		final String name = "Hung" + (++accounts) + (System.nanoTime() % 1000);
		GameHarness.login("the" + name, "matkhau");
		assertTrue(GameHarness.await(() -> GameHarness.root() instanceof SaveScreen, 20000));
		final SaveScreen list = (SaveScreen) GameHarness.root();
		GameHarness.onGameThread(() -> list.dispatchEvent(2007, null, null));
		// The name field shows once the create form has slid in.
		assertTrue(GameHarness.await(() -> {
			for (Object w : list.widgets) {
				if (w instanceof com.app.ui.Button2 && ((com.app.ui.Button2) w).visible) {
					return true;
				}
			}
			return false;
		}, 10000));
		// Typed keys reach the focused field one a frame.
		for (final char ch : name.toCharArray()) {
			GameHarness.onGameThread(() -> list.dispatchChar(ch));
			GameHarness.onGameThread(() -> { });
		}
		GameHarness.onGameThread(() -> list.dispatchEvent(2007, null, null));
		// The server sends the list again: a tap on the hero's cell chooses it.
		assertTrue(GameHarness.await(() -> GameHarness.root() instanceof SaveScreen && GameHarness.root() != list
				&& hasArea(GameHarness.root(), 3000), 20000));
		GameHarness.onGameThread(() -> {
			int x = GameApp.getInstance().screenWidth / 2;
			int y = GameApp.getInstance().screenHeight - 40;
			GameHarness.root().handlePress(x, y);
			GameHarness.root().handleRelease(x, y);
		});
		assertTrue(GameHarness.await(() -> GameHarness.root() instanceof GameScreen
				&& GameScreen.getInstance().helpPanel == null && name.equals(Hero.getInstance().name), 20000));
		return name;
	}

	private static boolean hasArea(com.g.screen.ScreenHost screen, int type) {
		if (screen.areas == null) {
			return false;
		}
		for (int i = 0; i < screen.areas.bounds.length; i++) {
			if (screen.areas.bounds[i] != null && screen.areas.bounds[i].type == type) {
				return true;
			}
		}
		return false;
	}

	/** Taps the live monster nearest the hero that a tap reaches, through the world's own press and release. */
	private static void selectNearestMonster() throws Exception {
		assertTrue(GameHarness.await(() -> {
			GameScreen world = GameScreen.getInstance();
			Bounds near = null;
			for (int i = 0; world.areas != null && i < world.areas.bounds.length; i++) {
				Bounds b = world.areas.bounds[i];
				if (b != null && b.data instanceof Building && ((Building) b.data).isActive() && world.areas.findAt((b.left + b.right) / 2, (b.top + b.bottom) / 2) == b
						&& (near == null || Util.distance(Hero.getInstance(), (Building) b.data) < Util.distance(Hero.getInstance(), (Building) near.data))) {
					near = b;
				}
			}
			world.handlePress((near.left + near.right) / 2, (near.top + near.bottom) / 2);
			world.handleRelease((near.left + near.right) / 2, (near.top + near.bottom) / 2);
			return world.selectedObject instanceof Building;
		}, 20000));
	}

	/** A tap on the map's point (x, y) through the world's own press and release (on the game thread). */
	private static void tapMap(int x, int y) {
		GameHarness.root().handlePress(x - GameApp.getInstance().viewX, y - GameApp.getInstance().viewY);
		GameHarness.root().handleRelease(x - GameApp.getInstance().viewX, y - GameApp.getInstance().viewY);
	}

	/** The server's state of the hero the game plays. */
	private static HeroState serverHero() {
		for (Object o : GameHarness.server.world.clients) {
			HeroState h = ((Client) o).hero;
			if (h != null && h.id == Hero.getInstance().id) {
				return h;
			}
		}
		return null;
	}

	@Test
	public void chosenHeroEntersItsMap() throws Exception {
		createAndChoose();
		assertEquals(serverHero().map, GameScreen.getInstance().scrollX2);
		// The map's objects have their tiles' images (the tree_ records the server's archive filled).
		Vector objects = (Vector) GameHarness.field(GameScreen.getInstance(), "entities");
		assertTrue(!objects.isEmpty() && com.game.text.TileCache.treeImages.containsKey(((com.g.entity.Bullet) objects.lastElement()).type));
	}

	@Test
	public void halfLoadedMinimapKeepsTheFramesGoing() throws Exception {
		GameHarness.enterWorld("gioi", "Gioi");
		// A map's load on the network thread gives the minimap its image before its view: frames drawn in between go on.
		final java.lang.reflect.Field view = com.game.itemmenu.MiniMapPanel.class.getDeclaredField("miniMap");
		view.setAccessible(true);
		final Object minimap = GameHarness.field(GameScreen.getInstance(), "levelSelector");
		final Object loaded = view.get(minimap);
		assertTrue(GameHarness.field(minimap, "mapImage") != null);
		view.set(minimap, null);
		for (int i = 0; i < 3; i++) {
			GameHarness.onGameThread(() -> { });
		}
		view.set(minimap, loaded);
		assertTrue(GameHarness.callOnGameThread(() -> GameHarness.root() instanceof GameScreen));
	}

	@Test
	public void framesLeaveNoScissorBehind() throws Exception {
		GameHarness.enterWorld("gioi", "Gioi");
		// Fills under a clip (the HUD's bars) keep to the clip's one scissor, which the frame's end pops.
		GameHarness.onGameThread(() -> { });
		assertNull(GameHarness.callOnGameThread(() -> com.badlogic.gdx.scenes.scene2d.utils.ScissorStack.peekScissors()));
	}

	@Test
	public void groundTapWalksAndTheServerKnows() throws Exception {
		GameHarness.enterWorld("gioi", "Gioi");
		final HeroState h = serverHero();
		final int[] to = new int[2];
		GameHarness.onGameThread(() -> {
			to[0] = Hero.getInstance().posX + 150;
			to[1] = Hero.getInstance().posY;
			tapMap(to[0], to[1]);
		});
		assertTrue(GameHarness.await(() -> Math.abs(h.x - to[0]) < 40 && Math.abs(h.y - to[1]) < 40, 20000));
		// The Up key (-1) held in the world's key state walks the hero up: standing on the floor, a jump.
		assertTrue(GameHarness.await(() -> Hero.getInstance().autoMode == 0, 10000));
		final int y = GameHarness.callOnGameThread(() -> {
			GameScreen.getInstance().dragState.keyPressed(-1);
			return (int) Hero.getInstance().posY;
		});
		assertTrue(GameHarness.await(() -> Hero.getInstance().posY < y - 20, 5000));
		GameHarness.onGameThread(() -> GameScreen.getInstance().dragState.keyReleased(-1));
	}

	@Test
	public void parkedChatFieldTypesNoBoundKey() throws Exception {
		GameHarness.enterWorld("gioi", "Gioi");
		// A tap on the ground below the hero focuses the chat field parked off the screen.
		GameHarness.onGameThread(() -> tapMap(Hero.getInstance().posX, Hero.getInstance().posY + 50));
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().gameState.visible, 10000));
		// T (the auto key 19, typing 't') twice: auto mode goes on and the field stays empty.
		for (int i = 0; i < 2; i++) {
			GameHarness.onGameThread(() -> {
				GameHarness.root().pressKey(19);
				GameHarness.root().dispatchChar('t');
			});
		}
		assertTrue(GameHarness.await(() -> SettingsScreen3.getInstance().isEnabled(), 5000));
		assertEquals("", GameScreen.getInstance().gameState.getText());
		GameHarness.onGameThread(() -> SettingsScreen3.getInstance().setAutoEnabled(false));
	}

	@Test
	public void padDraggedLeftWalksLeft() throws Exception {
		// The auto test's hero: the walk moves none that a tap test places its taps by.
		GameHarness.enterWorld("tudong", "Tudong");
		assertTrue(GameHarness.await(() -> Hero.getInstance().autoMode == 0, 10000));
		// Pressed at its centre and dragged 30 to the left (the first move takes hold of the knob),
		// the pad walks the hero left on its map while held.
		final int[] at = new int[4];
		GameHarness.onGameThread(() -> {
			com.app.ui.Dial pad = GameScreen.getInstance().camera;
			at[0] = pad.posX + pad.width / 2;
			at[1] = pad.posY + pad.height / 2;
			at[2] = Hero.getInstance().posX;
			at[3] = GameScreen.getInstance().scrollX2;
			GameHarness.root().handlePress(at[0], at[1]);
			GameHarness.root().handleDrag(at[0] - 10, at[1]);
			GameHarness.root().handleDrag(at[0] - 30, at[1]);
		});
		assertTrue(GameHarness.await(() -> Hero.getInstance().posX < at[2] - 20 && GameScreen.getInstance().scrollX2 == at[3], 5000));
		GameHarness.onGameThread(() -> GameHarness.root().handleRelease(at[0] - 30, at[1]));
	}

	@Test
	public void attackLowersMonsterHp() throws Exception {
		GameHarness.enterWorld("gioi", "Gioi");
		// The nearest monster is selected; the attack button is then pressed until the hero has
		// walked up and struck.
		selectNearestMonster();
		assertTrue(GameHarness.await(() -> {
			GameScreen world = GameScreen.getInstance();
			world.dispatchEvent(1020, null, null);
			return ((Building) world.selectedObject).hp < ((Building) world.selectedObject).maxHp;
		}, 20000));
		int id = GameHarness.callOnGameThread(() -> GameScreen.getInstance().selectedObject.id);
		Vector monsters = GameHarness.server.world.monstersOf(serverHero().map);
		MonsterState hit = null;
		for (Object m : monsters) {
			if (((MonsterState) m).id == id) {
				hit = (MonsterState) m;
			}
		}
		assertTrue(hit.hp < hit.maxHp);
	}

	@Test
	public void autoModeKeepsHittingAndGoesOnAfterAKill() throws Exception {
		GameHarness.enterWorld("tudong", "Tudong");
		selectNearestMonster();
		final Building monster = GameHarness.callOnGameThread(() -> (Building) GameScreen.getInstance().selectedObject);
		// The auto key (19) pressed twice within 200 ms attacks and switches auto mode on; the
		// hits after the first come from the world's update alone, until the monster dies.
		GameHarness.onGameThread(() -> GameScreen.getInstance().dragState.keyPressed(19));
		GameHarness.onGameThread(() -> GameScreen.getInstance().dragState.keyPressed(19));
		assertTrue(GameHarness.await(() -> !monster.isActive(), 30000));
		// Auto mode then takes another monster in range and hits it too.
		final Building[] next = {null};
		final int[] hp = {0};
		assertTrue(GameHarness.await(() -> {
			Object o = GameScreen.getInstance().selectedObject;
			if (next[0] == null && o instanceof Building && o != monster) {
				next[0] = (Building) o;
				hp[0] = next[0].hp;
			}
			return next[0] != null && next[0].hp < hp[0];
		}, 30000));
		// off again, as a ground tap turns it off, so the hero stays put for the tests after
		GameHarness.onGameThread(() -> SettingsScreen3.getInstance().setAutoEnabled(false));
	}

	/** Auto mode (the key 19 twice) has walked up to a monster and hit it. */
	private static void autoModeHits() throws Exception {
		GameHarness.onGameThread(() -> GameScreen.getInstance().dragState.keyPressed(19));
		GameHarness.onGameThread(() -> GameScreen.getInstance().dragState.keyPressed(19));
		assertTrue(GameHarness.await(() -> SettingsScreen3.getInstance().isEnabled() && GameScreen.getInstance().selectedObject instanceof Building
				&& ((Building) GameScreen.getInstance().selectedObject).hp < ((Building) GameScreen.getInstance().selectedObject).maxHp, 30000));
		GameHarness.onGameThread(() -> SettingsScreen3.getInstance().setAutoEnabled(false));
	}

	@Test
	public void groundTapBelowTheFloorEndsTheWalkThenAutoModeHits() throws Exception {
		GameHarness.enterWorld("duoisan", "Duoisan");
		assertTrue(GameHarness.await(() -> Hero.getInstance().autoMode == 0, 10000));
		// A tap on the ground 160 below the hero standing on the floor (nearer the map's bottom than the floor's top, and clear
		// of the bars at the screen's foot): the walk ends on the floor's top, under the tap.
		final int[] to = new int[2];
		GameHarness.onGameThread(() -> {
			to[0] = Hero.getInstance().posX + 60;
			to[1] = Hero.getInstance().posY;
			tapMap(to[0], to[1] + 160);
		});
		assertTrue(GameHarness.await(() -> !Hero.getInstance().hasPendingMove() && Hero.getInstance().posX == to[0]
				&& Hero.getInstance().posY == to[1], 10000));
		autoModeHits();
	}

	@Test
	public void autoModeStaysOnAndHitsOnTheSecondMap() throws Exception {
		// A hero kept on Rừng Sương Mù (map 1): auto mode, switched on there, stays on.
		GameHarness.heroOf("rungsuong", "Rungsuong").map = 1;
		GameHarness.enterWorld("rungsuong", "Rungsuong");
		assertEquals(1, GameScreen.getInstance().scrollX2);
		autoModeHits();
	}

	@Test
	public void autoModeWalksToAMonsterMoreThan200Away() throws Exception {
		// A hero at x 650 on Làng Khởi Đầu: the map's monsters (x 320-440) all stand more than 200 px away.
		GameHarness.heroOf("xa", "Xa").x = 650;
		GameHarness.enterWorld("xa", "Xa");
		autoModeHits();
	}

	@Test
	public void shortTapsOnTheAttackButtonLeaveAutoModeOff() throws Exception {
		GameHarness.enterWorld("gioi", "Gioi");
		// Two taps of 200 ms, 600 ms apart: neither is the 500 ms hold that switches auto mode on.
		final com.app.ui.Button attack = (com.app.ui.Button) GameHarness.field(GameScreen.getInstance(), "mainButton");
		final int x = attack.posX + attack.width / 2;
		final int y = attack.posY + attack.height / 2;
		for (int i = 0; i < 2; i++) {
			GameHarness.onGameThread(() -> GameHarness.root().handlePress(x, y));
			Thread.sleep(200);
			GameHarness.onGameThread(() -> GameHarness.root().handleRelease(x, y));
			Thread.sleep(400);
		}
		assertFalse(GameHarness.callOnGameThread(() -> SettingsScreen3.getInstance().isEnabled()));
	}

	@Test
	public void skillSlotCostsMp() throws Exception {
		// A new hero at the map's start: the nearest monster a tap reaches is out of the skill's reach.
		GameHarness.enterWorld("kiem", "Kiem");
		selectNearestMonster();
		// One press of the slot of the shortest-reaching skill that costs MP: the hero walks up and casts it.
		final int mp = GameHarness.callOnGameThread(() -> {
			GameScreen world = GameScreen.getInstance();
			int slot = -1;
			for (int i = 0; i < world.items.size(); i++) {
				Unit2 skill = (Unit2) world.items.elementAt(i);
				if (skill.range > 0 && (slot < 0 || skill.attackRange < ((Unit2) world.items.elementAt(slot)).attackRange)) {
					slot = i;
				}
			}
			world.dispatchEvent(1021 + slot, null, null);
			return Hero.getInstance().mp;
		});
		assertTrue(GameHarness.await(() -> Hero.getInstance().mp < mp, 20000));
		assertEquals(serverHero().mp, Hero.getInstance().mp);
	}

	@Test
	public void chatLineComesBackInTheLog() throws Exception {
		GameHarness.enterWorld("gioi", "Gioi");
		final String text = "xin chào " + System.nanoTime() % 1000;
		GameHarness.onGameThread(() -> {
			GameScreen.getInstance().gameState.setText(text);
			GameScreen.getInstance().dispatchEvent(1042, null, null);
		});
		// A tap on the chat log's newest line makes it the current line.
		assertTrue(GameHarness.await(() -> {
			Logger log = GameScreen.getInstance().confirmButton;
			Vector lines = log.buildAreas();
			if (lines.isEmpty()) {
				return false;
			}
			log.onAreaSelected((Bounds) lines.lastElement(), 0, 0);
			return Logger.current != null && text.equals(Logger.current.text);
		}, 20000));
	}
}
