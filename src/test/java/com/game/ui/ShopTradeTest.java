package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.app.ui.AlertScreen;
import com.app.ui.Button2;
import com.g.entity.Bounds;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.Notice;
import com.game.screen.GameScreen;
import com.game.text.Packet;
import org.junit.Test;
import server.GameHarness;
import server.HeroState;
import server.ItemState;
import server.Peer;

/** Job 12: buying in the shop, and a trade between two heroes. */
public class ShopTradeTest {
	private static int count(int itemId) {
		int n = 0;
		for (ItemStack s : Hero.getInstance().inventory) {
			if (s != null && s.itemId == itemId) {
				n += s.getQuantity();
			}
		}
		return n;
	}

	@Test
	public void buyInShop() throws Exception {
		GameHarness.enterWorld("mua", "Mua");
		final int gold = Hero.getInstance().strength;
		final int potions = count(160);
		// The shop group's button asks for the shop; the server's list opens it.
		GameHarness.onGameThread(() -> GameScreen.getInstance().dispatchEvent(1034, null, null));
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().getTop() instanceof ItemShopPanel, 10000));
		GameHarness.onGameThread(() -> {
			int j = 0;
			while (((ItemStack) GameScreen.getInstance().candidates.get(j)).itemId != 160) {
				j++;
			}
			GameScreen.getInstance().getTop().onAreaSelected(new Bounds(2000 + j, 0, 0, 0, 0, null, null), 0, 0);
		});
		// The buy row computes its price on its first update; then "buy".
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().getTop() instanceof ItemRow, 5000));
		Thread.sleep(300);
		GameHarness.onGameThread(() -> GameScreen.getInstance().getTop().onAreaSelected(new Bounds(1003, 0, 0, 0, 0, null, null), 0, 0));
		assertTrue(GameHarness.await(() -> count(160) == potions + 1, 10000));
		assertTrue(Hero.getInstance().strength < gold);
		GameHarness.leaveWorld();
	}

	/** The peer asks the game's hero (name) to trade; the game accepts in its own prompt and shows the trade window. */
	private static DeckScreen acceptTradeFrom(Peer peer, String name) throws Exception {
		Packet ask = new Packet((byte) 34);
		ask.writeString(name);
		peer.send(ask);
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().getTop() instanceof AlertScreen, 10000));
		GameHarness.onGameThread(() -> GameScreen.getInstance().getTop().onAreaSelected(new Bounds(2997, 0, 0, 0, 0, null, null), 0, 0));
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().getTop() instanceof DeckScreen, 10000));
		return (DeckScreen) GameScreen.getInstance().getTop();
	}

	@Test
	public void tradeBetweenTwoHeroes() throws Exception {
		GameHarness.enterWorld("giao", "Giao");
		Peer binh = new Peer("nhan", "Nhan");
		ItemState hide = (ItemState) binh.hero.items.elementAt(3);
		final int hides = count(hide.id);
		final int held = binh.hero.items.size();
		final DeckScreen deck = acceptTradeFrom(binh, "Giao");
		assertNotNull(binh.next((byte) 54, 5000));
		// Binh offers the hide; An sees it and is ready with nothing, then both confirm.
		Packet offer = new Packet((byte) 82);
		offer.writeInt(0);
		offer.writeByte(1);
		offer.writeShort(hide.slot);
		binh.send(offer);
		assertTrue(GameHarness.await(() -> deck.reserve[0] != null && deck.reserve[0].itemId == hide.id, 5000));
		GameHarness.onGameThread(() -> deck.onAreaSelected(new Bounds(1001, 0, 0, 0, 0, null, null), 0, 0));
		assertNotNull(binh.next((byte) 27, 5000));
		binh.send(new Packet((byte) 81));
		assertTrue(GameHarness.await(() -> deck.pl == 2, 5000));
		// The confirm opens once the countdown is over.
		Thread.sleep(5500);
		GameHarness.onGameThread(() -> deck.onAreaSelected(new Bounds(1001, 0, 0, 0, 0, null, null), 0, 0));
		assertNotNull(binh.next((byte) 52, 5000));
		assertTrue(GameHarness.await(() -> count(hide.id) == hides + hide.amount, 5000));
		assertEquals(held - 1, binh.hero.items.size());
		binh.close();
		GameHarness.leaveWorld();
	}

	@Test
	public void cancelledTradeGivesBackBothGolds() throws Exception {
		GameHarness.enterWorld("huy", "Huy");
		Peer ben = new Peer("ben", "Ben");
		final int gold = Hero.getInstance().strength;
		final int bensGold = ben.hero.strength;
		final DeckScreen deck = acceptTradeFrom(ben, "Huy");
		// Ben offers 50; An puts 100 into the offer with the deposit window, then closes the trade.
		Packet offer = new Packet((byte) 82);
		offer.writeInt(50);
		offer.writeByte(0);
		ben.send(offer);
		GameHarness.onGameThread(() -> {
			deck.selectTab(deck.getLastIndex());
			deck.onAreaSelected(new Bounds(1002, 0, 0, 0, 0, null, deck), 0, 0);
			DepositScreen deposit = (DepositScreen) GameScreen.getInstance().getTop();
			((Button2) GameHarness.field(deposit, "amountField")).setValue(100);
			deposit.onAreaSelected(new Bounds(1001, 0, 0, 0, 0, null, deposit), 0, 0);
		});
		assertEquals(gold - 100, Hero.getInstance().strength);
		GameHarness.onGameThread(() -> deck.returnToMenu());
		assertTrue(GameHarness.await(() -> Hero.getInstance().strength == gold, 5000));
		assertEquals(bensGold, ben.next((byte) 83, 5000).readInt());
		ben.close();
		GameHarness.leaveWorld();
	}

	@Test
	public void marketOfferBoughtByAnother() throws Exception {
		GameHarness.enterWorld("cho", "Cho");
		Peer ban = new Peer("ban", "Ban");
		ItemState sword = (ItemState) ban.hero.items.elementAt(0);
		final int swords = count(sword.id);
		final int gold = Hero.getInstance().strength;
		final int sellerGold = ban.hero.strength;
		// Ban lists the item for 100 (fee index 0); the game's market shows it in the buy list.
		Packet list = new Packet((byte) 99);
		list.writeShort(sword.slot);
		list.writeByte(0);
		list.writeInt(100);
		ban.send(list);
		assertNotNull(ban.next((byte) 99, 5000));
		GameHarness.onGameThread(() -> GameScreen.getInstance().dispatchEvent(1035, null, null));
		// The buy list is the panel's own rows, filled when the server's list has been read.
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().getTop() instanceof ProductionPanel
				&& GameHarness.field(GameScreen.getInstance().getTop(), "currentNotices") != null
				&& ((Notice[]) GameHarness.field(GameScreen.getInstance().getTop(), "currentNotices")).length == 1, 10000));
		assertEquals(sword.id, GameScreen.getInstance().skillSlots[0].owner.itemId);
		// The row's buy button asks first; the game's own prompt confirms.
		GameHarness.onGameThread(() -> GameScreen.getInstance().getTop().onAreaSelected(new Bounds(7000, 0, 0, 0, 0, null, null), 0, 0));
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().getTop() instanceof AlertScreen, 5000));
		GameHarness.onGameThread(() -> GameScreen.getInstance().getTop().onAreaSelected(new Bounds(2000, 0, 0, 0, 0, null, null), 0, 0));
		assertTrue(GameHarness.await(() -> count(sword.id) == swords + sword.amount, 10000));
		assertEquals(gold - 100, Hero.getInstance().strength);
		assertEquals(sellerGold + 100, ban.hero.strength);
		ban.close();
		GameHarness.leaveWorld();
	}
}
