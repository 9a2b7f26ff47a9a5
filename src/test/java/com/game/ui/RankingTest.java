/*
 * Drives the game client against the harness server to check the ranking window and the leader's
 * score list. Each test enters the world with its own account, works the screens through
 * onAreaSelected on the game thread, then polls with GameHarness.await until the client shows the
 * server's answer. Expected values come from the server's own state (its world, its HeroState
 * objects), so the client's view is compared with what the server holds. After every test, any
 * window still open is closed, so each test begins from the world screen.
 */
package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.g.entity.ActorSprite;
import com.g.entity.Bounds;
import com.g.entity.Hero;
import com.g.entity.ScoreEntry;
import com.g.screen.Panel;
import com.game.screen.GameScreen;
import org.junit.After;
import org.junit.Test;
import server.GameHarness;
import server.HeroState;
import server.Peer;
import server.QuestHandler;

import java.util.Vector;

/** Job 15: the ranking window lists the server's heroes in the server's order; the leader's menu opens the score list. */
public class RankingTest {
	/**
	 * Runs after every test, even a failing one, so a ranking, menu or score window left open does
	 * not sit on top of the next test's screen stack.
	 */
	@After
	public void closeWindows() throws Exception {
		GameHarness.closeWindows();
	}

	@Test
	public void rankingListsHeroesInServerOrder() throws Exception {
		GameHarness.enterWorld("rankA", "Rang");
		// A second account on its own socket, so the server has at least two heroes to rank; the
		// wait below asks for more than one entry.
		Peer other = new Peer("rankB", "Ba");
		// the other hero is further on
		((HeroState) GameHarness.server.world.findAccount("rankB").heroes.elementAt(0)).exp = 500;
		// The ranking arrives asynchronously, so the test waits for the RankingScreen to be on top
		// and already filled rather than reading it right after the request.
		GameHarness.onGameThread(() -> GameScreen.sendValue(94));
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().getTop() instanceof RankingScreen
				&& ((RankingScreen) GameScreen.getInstance().getTop()).entries.length > 1, 10000));
		// The expected order comes from the server's own ranking call on the same world, so names
		// are compared position by position instead of restating the ranking rule here.
		Vector heroes = QuestHandler.ranking(GameHarness.server.world, 0, 0);
		RankingScreen ranking = (RankingScreen) GameHarness.callOnGameThread(() -> GameScreen.getInstance().getTop());
		assertEquals(heroes.size(), ranking.entries.length);
		for (int i = 0; i < heroes.size(); i++) {
			assertEquals(((HeroState) heroes.elementAt(i)).name, ranking.entries[i].name);
		}
		// Ba's exp was raised to 500 before the request, so Ba is expected in first place.
		assertEquals("Ba", ranking.entries[0].name);
		// The peer's socket is closed only when every assertion above has passed.
		other.close();
	}

	@Test
	public void scoreListOpensFromTheLeadersMenuAndAnswersItsButton() throws Exception {
		GameHarness.enterWorld("diem", "Diem");
		final ScoreListScreen scores = openScoreList();
		final Vector entries = (Vector) GameHarness.field(scores, "entries");
		// Taken before the tap, so the wait below looks for exactly one entry fewer.
		final int listed = entries.size();
		assertTrue(listed > 0);
		// "Xuất" (102) takes the hero off the list, which comes again without it.
		GameHarness.onGameThread(() -> scores.onAreaSelected(new Bounds(102, 0, 0, 0, 0, null, null), 0, 0));
		assertTrue(GameHarness.await(() -> ((Vector) GameHarness.field(scores, "entries")).size() == listed - 1, 10000));
		GameHarness.leaveWorld();
	}

	@Test
	public void scoreListExchangeIsAnswered() throws Exception {
		GameHarness.enterWorld("doi", "Doi");
		HeroState hero = GameHarness.heroOf("doi", "Doi");
		// Server-side values read before the exchange; they are the baseline for the agility and
		// score checks.
		final int agility = hero.agility;
		final int points = hero.bonusPoints;
		final ScoreListScreen scores = openScoreList();
		// "Quy đổi": 2 at x1 costs 200 agility and buys 100 points; the list comes again with them.
		GameHarness.onGameThread(() -> {
			scores.onAreaSelected(new Bounds(100, 0, 0, 0, 0, null, null), 0, 0);
			TradeScreen2 exchange = (TradeScreen2) GameScreen.getInstance().getTop();
			((com.app.ui.Button2) GameHarness.field(exchange, "quantitySlider")).setText("2");
			exchange.onAreaSelected(new Bounds(100, 0, 0, 0, 0, null, null), 0, 0);
		});
		// The wait ends only when the exchange window has closed back to this same score list and
		// the list holds Doi with points + 100, e.g. 40 bonus points before gives a score of 140.
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().getTop() == scores && ((Vector) GameHarness.field(scores, "entries"))
				.stream().anyMatch(e -> ((ScoreEntry) e).name.equals("Doi") && ((ScoreEntry) e).score == points + 100), 10000));
		// Both the client's hero and the server's HeroState must show the 200 agility spent.
		assertEquals(agility - 200, Hero.getInstance().agility);
		assertEquals(agility - 200, hero.agility);
		GameHarness.leaveWorld();
	}

	/** Talks to the leader (NPC type 100), whose menu shows; its first row asks for the score list. */
	private static ScoreListScreen openScoreList() throws Exception {
		GameHarness.onGameThread(() -> {
			for (Object o : GameScreen.getInstance().creeps) {
				// sendUse goes to every creep of type 100 on the map, not just the first one
				// found.
				if (((ActorSprite) o).type == 100) {
					GameScreen.sendUse((ActorSprite) o);
				}
			}
		});
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().getTop() instanceof CommandMenu, 10000));
		GameHarness.onGameThread(() -> {
			Panel menu = GameScreen.getInstance().getTop();
			for (Object o : menu.buildAreas()) {
				// Area type 1001 is the menu's row list; hoverIndex 0 aims the selection at its
				// first row.
				if (((Bounds) o).type == 1001) {
					((Bounds) o).owner.hoverIndex = 0;
					menu.onAreaSelected((Bounds) o, 0, 0);
				}
			}
		});
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().getTop() instanceof ScoreListScreen, 10000));
		return (ScoreListScreen) GameScreen.getInstance().getTop();
	}
}
