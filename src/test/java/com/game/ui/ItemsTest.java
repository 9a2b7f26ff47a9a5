package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.g.entity.Bounds;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.MovingSprite;
import com.game.itemmenu.ItemActionMenu;
import com.game.screen.GameScreen;
import org.junit.After;
import org.junit.Test;
import server.GameHarness;

import java.util.Vector;

/** Job 11: items used, put on and taken off through the character screen's item menu. */
public class ItemsTest {
	private static boolean entered;
	private EquipmentScreen screen;

	/** Once: a hero of a new account, hurt (HP 100 of 200, MP 50) and with two mana potions, chosen from the character list. */
	private static void enter() throws Exception {
		if (!entered) {
			server.HeroState h = GameHarness.heroOf("kho", "Kho");
			h.hp = 100;
			h.mp = 50;
			h.items.addElement(new server.ItemState(224, 2, h.items.size()));
			GameHarness.enterWorld("kho", "Kho");
			entered = true;
		}
	}

	/** In the world (see enter), the character screen. */
	private void openCharacterScreen() throws Exception {
		enter();
		screen = GameHarness.callOnGameThread(() -> {
			GameScreen gs = GameScreen.getInstance();
			EquipmentScreen s = new EquipmentScreen(gs, Hero.getInstance(), gs.menuItems);
			gs.pushScreen(s);
			return s;
		});
	}

	@After
	public void closeCharacterScreen() throws Exception {
		if (screen != null) {
			GameHarness.onGameThread(() -> screen.returnToMenu());
		}
	}

	/** Taps the screen's area of that type at the cell, then the item menu's button. */
	private void tap(int area, int cell, int... buttons) throws Exception {
		GameHarness.onGameThread(() -> {
			Vector areas = screen.buildAreas();
			for (int i = 0; i < areas.size(); i++) {
				Bounds b = (Bounds) areas.elementAt(i);
				if (b.type == area) {
					b.owner.hoverIndex = cell;
					screen.onAreaSelected(b, 0, 0);
					break;
				}
			}
			ItemActionMenu menu = (ItemActionMenu) screen.selected;
			for (int i = 0; i < buttons.length; i++) {
				menu.onAreaSelected(new Bounds(buttons[i], 0, 0, 0, 0, null, null), 0, 0);
			}
		});
	}

	/** How many of that item the inventory holds (read on the game thread). */
	private static int countOf(int itemId) {
		int n = 0;
		for (ItemStack it : Hero.getInstance().inventory) {
			n += it != null && it.itemId == itemId ? it.getQuantity() : 0;
		}
		return n;
	}

	/** The inventory slot holding that item, or -1 (read on the game thread). */
	private static int slotOf(int itemId) {
		ItemStack[] inv = Hero.getInstance().inventory;
		for (int i = 0; i < inv.length; i++) {
			if (inv[i] != null && inv[i].itemId == itemId) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void groundItemTappedIsPickedUp() throws Exception {
		enter();
		// A tap on the item lying beside the start: the hero walks onto it and picks it up.
		final int[] item = GameHarness.callOnGameThread(() -> {
			GameScreen world = GameScreen.getInstance();
			for (int i = 0; i < world.areas.bounds.length; i++) {
				Bounds b = world.areas.bounds[i];
				if (b != null && b.data instanceof MovingSprite) {
					int id = ((MovingSprite) b.data).owner.itemId;
					int before = countOf(id);
					world.handlePress((b.left + b.right) / 2, (b.top + b.bottom) / 2);
					world.handleRelease((b.left + b.right) / 2, (b.top + b.bottom) / 2);
					return new int[] {id, before};
				}
			}
			return null;
		});
		assertTrue(GameHarness.await(() -> countOf(item[0]) > item[1], 20000));
	}

	/** Side menu row 0, "Vật phẩm" (C122 [72]): the item screen opens. */
	@Test
	public void sideMenuItemsOpensItemScreen() throws Exception {
		enter();
		GameHarness.sideMenuRow(0);
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().getTop() instanceof Anim, 10000));
		GameHarness.onGameThread(() -> ((Anim) GameScreen.getInstance().getTop()).returnToMenu());
	}

	@Test
	public void potionUsedFromItemMenu() throws Exception {
		openCharacterScreen();
		GameHarness.onGameThread(() -> screen.selectTab(screen.getLastIndex()));
		final int slot = GameHarness.callOnGameThread(() -> slotOf(160));
		final ItemStack potion = Hero.getInstance().inventory[slot];
		final int count = potion.getQuantity();
		final int hp = Hero.getInstance().hp;
		tap(5001, slot, 104);
		assertTrue(GameHarness.await(() -> potion.getQuantity() == count - 1 && Hero.getInstance().hp > hp, 10000));
	}

	@Test
	public void manaPotionRaisesMpOnly() throws Exception {
		openCharacterScreen();
		GameHarness.onGameThread(() -> screen.selectTab(screen.getLastIndex()));
		final int slot = GameHarness.callOnGameThread(() -> slotOf(224));
		final int hp = Hero.getInstance().hp;
		final int mp = Hero.getInstance().mp;
		tap(5001, slot, 104);
		assertTrue(GameHarness.await(() -> Hero.getInstance().mp > mp, 10000));
		assertEquals(hp, Hero.getInstance().hp);
	}

	@Test
	public void weaponPutOnThenTakenOff() throws Exception {
		openCharacterScreen();
		GameHarness.onGameThread(() -> screen.selectTab(screen.getLastIndex()));
		final int slot = GameHarness.callOnGameThread(() -> slotOf(10));
		// use (104) asks first for an unbound piece: the question's yes (2001), once it is drawn
		tap(5001, slot, 104);
		assertTrue(GameHarness.await(() -> !GameHarness.root().getTop().isPending(), 10000));
		GameHarness.onGameThread(() -> GameHarness.root().getTop().onAreaSelected(new Bounds(2001, 0, 0, 0, 0, null, null), 0, 0));
		assertTrue(GameHarness.await(() -> Hero.getInstance().equipped[1] != null && Hero.getInstance().equipped[1].itemId == 10, 10000));
		assertNull(Hero.getInstance().inventory[slot]);
		// the equipment tab: the weapon's cell (slot 1), its menu's apply (105) takes it off
		GameHarness.onGameThread(() -> screen.selectTab(0));
		tap(5010, 1, 105);
		assertTrue(GameHarness.await(() -> Hero.getInstance().equipped[1] == null && slotOf(10) >= 0, 10000));
	}
}
