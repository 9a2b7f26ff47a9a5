package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.ui.AlertScreen;
import com.g.entity.ActorSprite;
import com.g.entity.Bounds;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.Platform;
import com.g.screen.Panel;
import com.game.itemmenu.ItemActionMenu;
import com.game.screen.GameScreen;
import java.util.Vector;
import org.junit.Test;
import server.GameHarness;
import server.HeroState;
import server.ItemState;

/** Job 13: the upgrade, forge and salvage windows, opened from the system menu's upgrade menu; the smith's first window. */
public class CraftTest {
	private static Panel top() {
		return GameScreen.getInstance().getTop();
	}

	/** Taps a row of the command menu on top; it acts a few updates later. */
	private static void pick(int row) throws Exception {
		assertTrue(GameHarness.await(() -> top() instanceof CommandMenu, 5000));
		GameHarness.onGameThread(() -> {
			Vector areas = top().buildAreas();
			for (int i = 0; i < areas.size(); i++) {
				Bounds b = (Bounds) areas.elementAt(i);
				if (b.type == 1001) {
					b.owner.hoverIndex = row;
					top().onAreaSelected(b, 0, 0);
				}
			}
		});
	}

	/** System menu (1037) -> upgrade menu (code 206, rank 5) -> the row's window. */
	private static Panel openWindow(int row, Class<?> window) throws Exception {
		GameHarness.onGameThread(() -> GameScreen.getInstance().dispatchEvent(1037, null, null));
		pick(4);
		assertTrue(GameHarness.await(() -> top() instanceof CommandMenu && ((CommandMenu) top()).buildAreas() != null
				&& Hero.getInstance().rankIcon >= 5, 5000));
		Thread.sleep(300);
		pick(row);
		assertTrue(GameHarness.await(() -> window.isInstance(top()), 10000));
		return top();
	}

	/** The item menu's own "add" (code) for the inventory slot, as the inventory tab offers it. */
	private static void add(Panel window, int slot, int code) throws Exception {
		GameHarness.onGameThread(() -> new ItemActionMenu(0, 0, 0, window, Hero.getInstance().inventory[slot])
				.onAreaSelected(new Bounds(code, 0, 0, 0, 0, null, null), 0, 0));
	}

	/** The window's confirm, then "yes" in the game's own question. */
	private static void confirm(Panel window) throws Exception {
		Thread.sleep(300);
		GameHarness.onGameThread(() -> window.onAreaSelected(new Bounds(0, 0, 0, 0, 0, null, null), 0, 0));
		assertTrue(GameHarness.await(() -> top() instanceof AlertScreen, 5000));
		GameHarness.onGameThread(() -> top().onAreaSelected(new Bounds(2001, 0, 0, 0, 0, null, null), 0, 0));
	}

	@Test
	public void upgradeRaisesTheItem() throws Exception {
		GameHarness.enterWorld("ren", "Ren");
		final int agility = Hero.getInstance().agility;
		final UpgradeScreen upgrade = (UpgradeScreen) openWindow(1, UpgradeScreen.class);
		// The starting weapon (slot 0) and its material, the hide (slot 3).
		add(upgrade, 0, 112);
		add(upgrade, 3, 112);
		confirm(upgrade);
		assertTrue(GameHarness.await(() -> upgrade.resultState == 1, 10000));
		assertEquals(1, upgrade.slots[0].charges);
		assertTrue(Hero.getInstance().agility < agility);
		GameHarness.leaveWorld();
	}

	/** Items of the id in the inventory, stacks counted by their quantity. */
	private static int held(int itemId) {
		int n = 0;
		for (ItemStack s : Hero.getInstance().inventory) {
			n += s != null && s.itemId == itemId ? s.getQuantity() : 0;
		}
		return n;
	}

	@Test
	public void autoFillKeepsWhatFindsNoCell() throws Exception {
		HeroState hero = GameHarness.heroOf("dien", "Dien");
		// 20 hides (noted, as the deploy window's first mode takes) and 20 attack stones: more than a grid's 16 cells.
		hero.inventoryCapacity = 60;
		for (int i = 0; i < 40; i++) {
			ItemState item = new ItemState(i < 20 ? 12 : 406, 1, hero.items.size());
			item.noted = true;
			hero.items.addElement(item);
		}
		// The filter as far as level 1, the hides' (setting 7, which both windows' drop-downs show).
		Platform.getInstance().setInt(7, 1);
		GameHarness.enterWorld("dien", "Dien");
		// Deploy and upgrade: a second press finds every cell taken. Fusion: one press finds more stones than cells.
		final Class<?>[] windows = {DeployScreen.class, UpgradeScreen.class, FusionWindow.class};
		final int[] rows = {0, 1, 5};
		for (int w = 0; w < windows.length; w++) {
			final int item = w < 2 ? 12 : 406;
			final int before = GameHarness.callOnGameThread(() -> held(item));
			final Panel window = openWindow(rows[w], windows[w]);
			for (int press = w < 2 ? 2 : 1; press > 0; press--) {
				GameHarness.onGameThread(() -> window.onAreaSelected(new Bounds(2002, 0, 0, 0, 0, null, null), 0, 0));
			}
			// Closing the window puts what its cells hold back in the inventory.
			GameHarness.closeWindows();
			assertEquals(windows[w].getSimpleName(), before, (int) GameHarness.callOnGameThread(() -> held(item)));
		}
		GameHarness.leaveWorld();
	}

	@Test
	public void forgeGivesItsOutputs() throws Exception {
		GameHarness.enterWorld("ky", "Ky");
		final ForgeWindow forge = (ForgeWindow) openWindow(8, ForgeWindow.class);
		// The starting forge box (slot 4) previews and forges two hides (item 12), beside the 3 held.
		add(forge, 4, 153);
		assertTrue(GameHarness.await(() -> forge.savedItems != null, 10000));
		assertEquals(12, forge.savedItems[0].itemId);
		confirm(forge);
		assertTrue(GameHarness.await(() -> held(12) == 5, 10000));
		GameHarness.leaveWorld();
	}

	@Test
	public void salvageResetsTheItem() throws Exception {
		ItemState weapon = (ItemState) GameHarness.heroOf("ta", "Ta").items.elementAt(0);
		weapon.charges = 6;
		GameHarness.enterWorld("ta", "Ta");
		final SalvageWindow salvage = (SalvageWindow) openWindow(3, SalvageWindow.class);
		add(salvage, 0, 114);
		confirm(salvage);
		assertTrue(GameHarness.await(() -> salvage.inputItems[1] != null, 10000));
		ItemStack result = Hero.getInstance().inventory[0];
		assertEquals(0, result.charges);
		// A third of the stages' worth comes back as gems (item 0).
		assertTrue(held(0) > 0);
		GameHarness.leaveWorld();
	}

	@Test
	public void smithsWindowUsesItsMaterials() throws Exception {
		GameHarness.enterWorld("ren2", "Ren2");
		// Talking to the smith (NPC type 3) opens its first window, a material window.
		GameHarness.onGameThread(() -> {
			for (Object o : GameScreen.getInstance().creeps) {
				if (((ActorSprite) o).type == 3) {
					GameScreen.sendUse((ActorSprite) o);
				}
			}
		});
		assertTrue(GameHarness.await(() -> top() instanceof BagScreen, 10000));
		final BagScreen bag = (BagScreen) top();
		// The starting weapon (slot 0) takes the main slot, the stack of 5 potions (slot 2) is its material:
		// a stage for each potion, and the fee the window shows is taken.
		final int xu = Hero.getInstance().strength;
		add(bag, 0, 157);
		add(bag, 2, 157);
		confirm(bag);
		assertTrue(GameHarness.await(() -> bag.mainSlots[1] != null && Hero.getInstance().strength == xu - bag.cost, 10000));
		assertEquals(5, bag.mainSlots[1].charges);
		assertEquals(200, bag.cost);
		assertNull(Hero.getInstance().inventory[2]);
		GameHarness.leaveWorld();
	}
}
