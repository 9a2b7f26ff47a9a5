package com.game.ui;

import static org.junit.Assert.assertTrue;

import com.app.GameApp;
import com.g.entity.ActorSprite;
import com.g.entity.Attribute;
import com.g.entity.Bounds;
import com.g.entity.Building;
import com.g.entity.Hero;
import com.g.entity.MainQuest;
import com.game.itemmenu.TextLine;
import com.game.screen.GameScreen;
import org.junit.After;
import org.junit.Test;
import server.GameHarness;

import java.util.Vector;

/** Job 16: the quest is taken from its NPC, and killing the step's monster raises the task panel's progress. */
public class QuestTest {
	private static String panelText() throws Exception {
		StringBuilder b = new StringBuilder();
		for (TextLine line : (TextLine[]) GameHarness.field(GameScreen.getInstance().owner, "lines")) {
			b.append(line.text).append(' ');
		}
		return b.toString();
	}

	/** The fight drew the map's monsters to the hero: entering again puts them where the server holds them. */
	@After
	public void leaveTheMapAsFound() throws Exception {
		GameHarness.closeWindows();
		GameHarness.reenter("questA", "Quang");
	}

	@Test
	public void killingTheQuestMonsterRaisesProgress() throws Exception {
		GameHarness.enterWorld("questA", "Quang");
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().owner != null, 20000));
		final MainQuest quest = GameApp.getInstance().mainQuests[0];
		final Attribute step = (Attribute) quest.steps.elementAt(0);
		// the quest's NPC carries its marker (effect 112), whose parts are drawn
		assertTrue(GameHarness.await(() -> {
			for (Object o : GameScreen.getInstance().creeps) {
				for (Object e : ((ActorSprite) o).effects) {
					if (((ActorSprite) o).type == quest.npcId && ((com.g.entity.Effect) e).typeId == 112
							&& !((Vector) GameHarness.field(e, "children2")).isEmpty()) {
						return true;
					}
				}
			}
			return false;
		}, 10000));
		// talking to the quest's NPC opens its dialogue; taking the quest starts its first step
		GameHarness.onGameThread(() -> {
			for (Object o : GameScreen.getInstance().creeps) {
				if (((ActorSprite) o).type == quest.npcId) {
					GameScreen.sendUse((ActorSprite) o);
				}
			}
		});
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().getTop() instanceof TextDialog, 10000));
		GameHarness.onGameThread(() -> {
			TextDialog talk = (TextDialog) GameScreen.getInstance().getTop();
			talk.onAreaSelected(new Bounds(202, 0, 0, 0, 0, null, talk), 0, 0);
		});
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().actionCode == 0, 10000));
		// the hero strikes a monster of the step's type with a skill until it dies
		for (int i = 0; i < 20 && GameScreen.getInstance().actionState == 0; i++) {
			GameHarness.onGameThread(() -> {
				try {
					for (Object o : (Vector) GameHarness.field(GameScreen.getInstance(), "buffList")) {
						Building monster = (Building) o;
						if (monster.typeId == step.baseCost && monster.hp > 0) {
							Hero.getInstance().sendSkillUse(monster, GameScreen.getInstance().menuItems[1]);
							return;
						}
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			GameHarness.await(() -> GameScreen.getInstance().actionState > 0, 300);
		}
		assertTrue(GameHarness.await(() -> GameScreen.getInstance().actionState == 1, 5000));
		// the panel's lines wrap: the step's caption, then its count
		assertTrue(panelText(), panelText().replace("  ", " ").contains(step.caption.substring(step.caption.lastIndexOf(' ') + 1) + " 1/" + step.capacity));
	}
}
