package server;

import com.app.GameApp;
import com.g.entity.Bounds;
import com.g.entity.Hero;
import com.game.screen.GameScreen;
import com.game.screen.SaveScreen;

import java.lang.reflect.Field;
import java.util.Vector;

/** Puts the game's hero into the world: the account's first hero, chosen on the character screen. */
public final class InWorld {
	private InWorld() {
	}

	/** Logs into the account (made with one hero of that name if new) and enters the world with it. */
	public static void enter(String account, String hero) throws Exception {
		GameHarness.start();
		if (GameHarness.callOnGameThread(() -> GameHarness.root() instanceof GameScreen
				&& hero.equals(Hero.getInstance().name))) {
			return;
		}
		reenter(account, hero);
	}

	/** Enters the world again, so the map is as the server holds it (monsters back where they stand there). */
	public static void reenter(String account, String hero) throws Exception {
		World w = GameHarness.server.world;
		Account a = w.openAccount(account, "matkhau");
		if (a.heroes.isEmpty()) {
			w.newHero(a, 0, hero);
		}
		GameHarness.login(account, "matkhau");
		final Field slots = SaveScreen.class.getDeclaredField("saveSlots");
		slots.setAccessible(true);
		if (!GameHarness.await(() -> {
			try {
				return GameHarness.root() instanceof SaveScreen && !((Vector) slots.get(GameHarness.root())).isEmpty();
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}, 20000)) {
			throw new IllegalStateException("no character screen");
		}
		GameHarness.onGameThread(() -> {
			try {
				SaveScreen s = (SaveScreen) GameHarness.root();
				s.onAreaSelected(new Bounds(3001, 0, 0, 0, 0, null, s, ((Vector) slots.get(s)).elementAt(0)), 0, 0);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		if (!GameHarness.await(() -> GameApp.getInstance().getScreenHost() instanceof GameScreen
				&& hero.equals(Hero.getInstance().name), 30000)) {
			throw new IllegalStateException("not in the world");
		}
	}

	/** Closes the windows a test left over the world, each its own way (returnToMenu), so the next test taps the world. */
	public static void closeWindows() throws Exception {
		GameHarness.onGameThread(() -> {
			GameScreen world = GameScreen.getInstance();
			for (int i = 0; i < 10 && world.getTop() != world && world.getTop() instanceof com.g.screen.BaseScreen; i++) {
				((com.g.screen.BaseScreen) world.getTop()).returnToMenu();
			}
		});
	}

	/** A private field of an object, for fields a test fills as the player would type them. */
	public static Object field(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) {
					throw e;
				}
			}
		}
	}
}
