package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.screen.GameScreen;
import org.junit.After;
import org.junit.Test;
import server.GameHarness;
import server.HeroState;
import server.Peer;
import server.QuestHandler;

import java.util.Vector;

/** Job 15: the ranking window lists the server's heroes in the server's order. */
public class RankingTest {
	@After
	public void closeWindows() throws Exception {
		GameHarness.closeWindows();
	}

	@Test
	public void rankingListsHeroesInServerOrder() throws Exception {
		GameHarness.enterWorld("rankA", "Rang");
		Peer other = new Peer("rankB", "Ba");
		// the other hero is further on
		((HeroState) GameHarness.server.world.findAccount("rankB").heroes.elementAt(0)).exp = 500;
		GameHarness.onGameThread(() -> GameScreen.sendValue(94));
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().getTop() instanceof RankingScreen
				&& ((RankingScreen) GameScreen.getInstance().getTop()).entries.length > 1, 10000));
		Vector heroes = QuestHandler.ranking(GameHarness.server.world, 0, 0);
		RankingScreen ranking = (RankingScreen) GameHarness.callOnGameThread(() -> GameScreen.getInstance().getTop());
		assertEquals(heroes.size(), ranking.entries.length);
		for (int i = 0; i < heroes.size(); i++) {
			assertEquals(((HeroState) heroes.elementAt(i)).name, ranking.entries[i].name);
		}
		assertEquals("Ba", ranking.entries[0].name);
		other.close();
	}
}
