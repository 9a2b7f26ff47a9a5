/*
 * Checks friends, mail, whispers and chat channels between the game's hero An and other heroes
 * joined as Peer sockets. Each test enters the world as socialA, drives the client's screens on
 * the game thread with onAreaSelected or simulated taps, then reads what the peer receives through
 * Peer.next, which gives null when no packet of that type comes within the wait. Any window still
 * open is closed after each test.
 */
package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.GameApp;
import com.app.ui.Button2;
import com.g.entity.Achievement;
import com.g.entity.Bounds;
import com.g.entity.Hero;
import com.game.itemmenu.GridPanel;
import com.game.screen.GameScreen;
import com.game.text.Packet;
import org.junit.After;
import org.junit.Test;
import server.GameHarness;
import server.Peer;

/** Job 14: friends, mail and whispers between the game's hero and heroes on plain sockets. */
public class SocialTest {
	/**
	 * Friends are held as Achievement objects; the match is on the exact name.
	 */
	private static boolean hasFriend(String name) {
		for (Object o : GameScreen.getInstance().friends) {
			if (((Achievement) o).name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** A tap as the touch screen gives it: press and release at one point of the world screen. */
	private static void tap(int x, int y) {
		GameApp.getInstance().getScreenHost().handlePress(x, y);
		GameApp.getInstance().getScreenHost().handleRelease(x, y);
	}

	@After
	public void closeWindows() throws Exception {
		GameHarness.closeWindows();
	}

	@Test
	public void addedFriendIsListed() throws Exception {
		GameHarness.enterWorld("socialA", "An");
		Peer b = new Peer("socialB", "Binh");
		GameHarness.onGameThread(() -> {
			GameScreen gs = GameScreen.getInstance();
			// The friends screen is built and pushed directly; its button 1002 opens the
			// add-friend screen, which is then the top screen read below.
			FriendsScreen friends = new FriendsScreen(gs, 0);
			gs.pushScreen(friends);
			friends.onAreaSelected(new Bounds(1002, 0, 0, 0, 0, null, friends), 0, 0);
			AddFriendScreen add = (AddFriendScreen) gs.getTop();
			try {
				((Button2) GameHarness.field(add, "nameField")).setText("Binh");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			add.onAreaSelected(new Bounds(1001, 0, 0, 0, 0, null, add), 0, 0);
		});
		assertTrue(GameHarness.await(() -> hasFriend("Binh"), 10000));
		// the other hero sees the request
		Packet request = b.next((byte) -49, 5000);
		assertNotNull(request);
		assertEquals("An", request.readString());
		b.close();
	}

	@Test
	public void sentMailArrivesInMailbox() throws Exception {
		GameHarness.enterWorld("socialA", "An");
		Peer b = new Peer("socialM", "Mai");
		// Gold, held in the strength field, read on the game thread before sending; the 50
		// attached to the mail must leave it.
		final int gold = GameHarness.callOnGameThread(() -> Hero.getInstance().strength);
		GameHarness.onGameThread(() -> {
			GameScreen gs = GameScreen.getInstance();
			ReplyScreen mailbox = new ReplyScreen(gs);
			gs.pushScreen(mailbox);
			// Button 1003 opens the compose form; the recipient, title, body and amount fields are
			// filled, then button 1 sends.
			mailbox.onAreaSelected(new Bounds(1003, 0, 0, 0, 0, null, mailbox), 0, 0);
			try {
				mailbox.nameField.setText("Mai");
				mailbox.priceField.setText("Quà");
				((Button2) GameHarness.field(mailbox, "quantityField")).setText("Gửi bạn ít vàng");
				((Button2) GameHarness.field(mailbox, "amountBox")).setValue(50);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			mailbox.onAreaSelected(new Bounds(1, 0, 0, 0, 0, null, mailbox), 0, 0);
		});
		// Packet 109 is Mai's mailbox: a short count of 1, a long that is skipped, then the title
		// and the sender.
		Packet box = b.next((byte) 109, 5000);
		assertNotNull(box);
		assertEquals(1, box.readShort());
		box.readLong();
		assertEquals("Quà", box.readString());
		assertEquals("An", box.readString());
		assertTrue(GameHarness.await(() -> Hero.getInstance().strength == gold - 50, 5000));
		b.close();
	}

	@Test
	public void whisperReachesOnlyItsAddressee() throws Exception {
		GameHarness.enterWorld("socialA", "An");
		Peer to = new Peer("socialW", "Tuan");
		Peer other = new Peer("socialX", "Xuan");
		// The world screen's chat field (gameState) must exist before the chat window is used.
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().gameState != null, 20000));
		// the chat window's whisper: startWhisper writes "/Tuan: ", the line follows
		GameHarness.onGameThread(() -> {
			GameScreen gs = GameScreen.getInstance();
			DefaultSaveLoadScreen chat = new DefaultSaveLoadScreen(gs, 6);
			gs.startWhisper("Tuan", chat);
			chat.nameField.setText(chat.nameField.getText() + "hẹn gặp ở làng");
			chat.onAreaSelected(new Bounds(5002, 0, 0, 0, 0, null, chat), 0, 0);
		});
		Packet whisper = to.next((byte) 1, 5000);
		assertNotNull(whisper);
		assertEquals("An", whisper.readString());
		assertEquals("hẹn gặp ở làng", whisper.readString());
		// Xuan must receive no chat packet within one second, which proves the whisper went to
		// Tuan alone.
		assertNull(other.next((byte) 1, 1000));
		to.close();
		other.close();
	}

	@Test
	public void lineGoesOutOnThePickedChannel() throws Exception {
		GameHarness.enterWorld("socialA", "An");
		Peer b = new Peer("socialK", "Khoa");
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().helpButton != null, 20000));
		// a tap on the HUD channel picker opens its list below it; a tap on the third row picks channel 2
		GameHarness.onGameThread(() -> {
			GridPanel picker = GameScreen.getInstance().helpButton;
			picker.setFrameIndex((byte) 0); // a whisper leaves it on channel 6; its list opens scrolled there
			tap(picker.posX + 10, picker.posY + 10);
		});
		// expanded turns true once the tap has opened the channel list.
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().helpButton.expanded, 5000));
		GameHarness.onGameThread(() -> {
			GridPanel picker = GameScreen.getInstance().helpButton;
			// Row position: the list starts at posY + 21, two row heights skip rows 0 and 1, and
			// 10 more lands inside the third row, e.g. a rowHeight of 20 gives posY + 71.
			tap(picker.posX + 30, picker.posY + 21 + 2 * picker.rowHeight + 10);
		});
		assertTrue(GameHarness.await(() -> !GameScreen.getInstance().helpButton.expanded, 5000));
		// The picker's frame index is the picked channel, so the third row gives 2.
		assertEquals(2, GameScreen.getInstance().helpButton.getFrameIndex());
		GameHarness.onGameThread(() -> {
			GameScreen.getInstance().gameState.setText("chào mọi người");
			// Event 1042 sends the chat field's text on the picker's channel; Khoa then gets
			// packet 21 with the sender's name followed by the line.
			GameScreen.getInstance().dispatchEvent(1042, null, null);
			GameScreen.getInstance().helpButton.setFrameIndex((byte) 0); // back to the channel the other tests chat on
		});
		Packet line = b.next((byte) 21, 5000);
		assertNotNull(line);
		assertEquals("An", line.readString());
		assertEquals("chào mọi người", line.readString());
		b.close();
	}
}
