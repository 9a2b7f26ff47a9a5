package server;

import com.app.GameApp;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.g.entity.Bounds;
import com.g.entity.Hero;
import com.g.screen.BaseScreen;
import com.g.screen.Panel;
import com.g.screen.ScreenHost;
import com.game.screen.BootScreen;
import com.game.screen.GameScreen;
import com.game.screen.LoginMenu;
import com.game.screen.SaveScreen;
import com.game.ui.StatusScreen;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helper shared by the job tests: once per JVM it starts the stand-in game server on a free
 * loopback port and the real GameApp under libGDX's headless backend, as the desktop start runs it
 * (an 800x480 desktop app whose GL calls draw nothing), with records and preferences in a temp folder.
 */
public final class GameHarness {
	public static GameServer server;
	public static int port;
	public static File dir;
	private static HeadlessApplication app;
	private static Thread gameThread;
	/** What ended the game thread, if anything did. */
	private static volatile Throwable failure;

	private GameHarness() {
	}

	/** Starts the server and the game once; later calls return at once. */
	public static synchronized void start() throws Exception {
		if (app != null) {
			return;
		}
		dir = java.nio.file.Files.createTempDirectory("game").toFile();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> new FileHandle(dir).deleteDirectory()));
		// The server list keeps a port in a short: a free one below 32768.
		for (int p = 20000 + new java.util.Random().nextInt(10000); server == null; p++) {
			try {
				server = GameServer.start(p);
			} catch (java.net.BindException e) {
				// taken
			}
		}
		port = server.getPort();
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// No fixed rate: the game's own frame loop paces itself, as on the desktop.
		config.updatesPerSecond = 0;
		app = new HeadlessApplication(new Host(), config) {
			private final Map<String, Preferences> prefs = new HashMap<>();

			// The game takes its desktop paths (LoginMenu, ...), as under the desktop start.
			@Override
			public ApplicationType getType() {
				return ApplicationType.Desktop;
			}

			@Override
			public synchronized Preferences getPreferences(String name) {
				if (!prefs.containsKey(name)) {
					prefs.put(name, new HeadlessPreferences(new FileHandle(new File(dir, ".prefs/" + name))));
				}
				return prefs.get(name);
			}
		};
	}

	/** Runs r on the game thread between two frames and waits for it. */
	public static void onGameThread(Runnable r) throws Exception {
		callOnGameThread(() -> {
			r.run();
			return null;
		});
	}

	public static <T> T callOnGameThread(Callable<T> c) throws Exception {
		final Object[] result = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(() -> {
			try {
				result[0] = c.call();
			} catch (Throwable e) {
				result[1] = e;
			}
			done.countDown();
		});
		if (!done.await(10, TimeUnit.SECONDS)) {
			IllegalStateException e = new IllegalStateException("game thread did not answer, it is at:", failure);
			e.setStackTrace(gameThread.getStackTrace());
			throw e;
		}
		if (result[1] instanceof Exception) {
			throw (Exception) result[1];
		}
		if (result[1] != null) {
			throw new RuntimeException((Throwable) result[1]);
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** Polls the condition on the game thread until it holds or the time is up; its last answer. */
	public static boolean await(BooleanSupplier condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			if (callOnGameThread(() -> condition.getAsBoolean())) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
		}
	}

	/** The game's root screen. */
	public static ScreenHost root() {
		return GameApp.getInstance().getScreenHost();
	}

	/** Once the boot is over, the login menu as root (opened again the game's own way if another screen is root). */
	public static LoginMenu loginMenu() throws Exception {
		start();
		if (!await(() -> !(root() instanceof BootScreen), 40000)) {
			throw new IllegalStateException("the boot did not end");
		}
		return callOnGameThread(() -> {
			if (!(root() instanceof LoginMenu)) {
				GameApp.getInstance().setScreen(LoginMenu.create());
			}
			return (LoginMenu) root();
		});
	}

	/** Logs in through the login menu's own handlers: a saved account's choice (1014), then "Đăng nhập" (1001). */
	public static void login(String account, String password) throws Exception {
		final LoginMenu menu = loginMenu();
		onGameThread(() -> {
			menu.dispatchEvent(1014, new String[]{account, password}, null);
			menu.dispatchEvent(1001, null, null);
		});
	}

	/** The server's account and its first hero, made if missing. */
	public static HeroState heroOf(String account, String heroName) throws Exception {
		start();
		World w = server.world;
		Account a = w.openAccount(account, "matkhau");
		if (a.heroes.isEmpty()) {
			w.newHero(a, 0, heroName);
		}
		return (HeroState) a.heroes.elementAt(0);
	}

	/** In the world with the account's first hero (made if missing): at once if the game already plays it. */
	public static void enterWorld(String account, String heroName) throws Exception {
		start();
		if (callOnGameThread(() -> root() instanceof GameScreen && heroName.equals(Hero.getInstance().name))) {
			return;
		}
		reenter(account, heroName);
	}

	/**
	 * Logs in and chooses the account's first hero (made if missing) on the character screen, so the
	 * map is as the server holds it (monsters back where they stand there); its open windows closed.
	 */
	public static void reenter(String account, String heroName) throws Exception {
		heroOf(account, heroName);
		login(account, "matkhau");
		if (!await(() -> root() instanceof SaveScreen && !((Vector) field(root(), "saveSlots")).isEmpty(), 20000)) {
			throw new IllegalStateException("no character screen");
		}
		onGameThread(() -> {
			SaveScreen s = (SaveScreen) root();
			s.onAreaSelected(new Bounds(3001, 0, 0, 0, 0, null, s, ((Vector) field(s, "saveSlots")).elementAt(0)), 0, 0);
		});
		if (!await(() -> root() instanceof GameScreen && Hero.getInstance().inventory != null && heroName.equals(Hero.getInstance().name)
				&& GameScreen.getInstance().isIdle() && GameScreen.getInstance().helpPanel == null, 30000)) {
			throw new IllegalStateException("not in the world");
		}
		closeWindows();
	}

	/** Closes the windows a test left over the world, each its own way (returnToMenu), so the next test taps the world. */
	public static void closeWindows() throws Exception {
		onGameThread(() -> {
			GameScreen world = GameScreen.getInstance();
			for (int i = 0; i < 10 && world.getTop() != world && world.getTop() instanceof BaseScreen; i++) {
				((BaseScreen) world.getTop()).returnToMenu();
			}
		});
	}

	/** Opens the world's side menu (1012) and taps its row (the rows {7, 8, 9, 10, 11, 12, 13, 14, 6} of StatusScreen). */
	public static void sideMenuRow(int row) throws Exception {
		onGameThread(() -> GameScreen.getInstance().dispatchEvent(1012, null, null));
		if (!await(() -> GameScreen.getInstance().getTop() instanceof StatusScreen
				&& GameScreen.getInstance().getTop().transition == null, 5000)) {
			throw new AssertionError("no side menu");
		}
		onGameThread(() -> {
			Panel menu = GameScreen.getInstance().getTop();
			for (Object o : menu.buildAreas()) {
				if (((Bounds) o).type == 1100) {
					((Bounds) o).owner.hoverIndex = row;
					menu.onAreaSelected((Bounds) o, 0, 0);
				}
			}
		});
	}

	/** Closes the windows and goes back to the login menu, so a later test starts its own hero. */
	public static void leaveWorld() throws Exception {
		closeWindows();
		loginMenu();
	}

	/** A private field of an object, for fields a test fills as the player would type them. */
	public static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// a superclass's
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/**
	 * Runs GameApp on the headless thread: an 800x480 display, GL calls that draw nothing, local
	 * files in the temp folder and the server list pointing at the stand-in server.
	 */
	private static final class Host implements ApplicationListener {
		private final MockGraphics graphics = new MockGraphics() {
			@Override
			public int getWidth() {
				return 800;
			}

			@Override
			public int getHeight() {
				return 480;
			}

			@Override
			public int getBackBufferWidth() {
				return 800;
			}

			@Override
			public int getBackBufferHeight() {
				return 480;
			}
		};

		@Override
		public void create() {
			gameThread = Thread.currentThread();
			try {
				boot();
			} catch (Throwable e) {
				failure = e;
				throw e;
			}
		}

		private void boot() {
			Gdx.graphics = graphics;
			Gdx.gl = Gdx.gl20 = noGl();
			Gdx.files = localIn(Gdx.files, dir);
			// Text fields open the platform text input as the desktop start hands it.
			android.support.c.a.g.a(new com.belvonix.lalang.DesktopLauncher());
			Gdx.app.getPreferences("records").putString("servers", "Máy chủ|Máy chủ 1|127.0.0.1|" + port).flush();
			GameApp.getInstance().create();
			GameApp.getInstance().resize(800, 480);
		}

		@Override
		public void render() {
			graphics.updateTime();
			graphics.incrementFrameId();
			try {
				GameApp.getInstance().render();
			} catch (Throwable e) {
				failure = e;
				throw e;
			}
		}

		@Override
		public void resize(int width, int height) {
		}

		@Override
		public void pause() {
		}

		@Override
		public void resume() {
		}

		@Override
		public void dispose() {
		}
	}

	/** A GL20 that does nothing: names are 1, shaders compile and link, frame buffers are complete. */
	private static GL20 noGl() {
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, m, a) -> {
			String n = m.getName();
			if ((n.equals("glGetShaderiv") || n.equals("glGetProgramiv"))
					&& ((Integer) a[1] == GL20.GL_COMPILE_STATUS || (Integer) a[1] == GL20.GL_LINK_STATUS)) {
				((IntBuffer) a[2]).put(0, 1);
			}
			if (n.equals("glCheckFramebufferStatus")) {
				return GL20.GL_FRAMEBUFFER_COMPLETE;
			}
			if (n.equals("glGetString") || n.equals("glGetShaderInfoLog") || n.equals("glGetProgramInfoLog")) {
				return "";
			}
			Class<?> r = m.getReturnType();
			if (r == int.class) {
				return n.startsWith("glGen") || n.startsWith("glCreate") ? 1 : 0;
			}
			if (r == boolean.class) {
				return false;
			}
			if (r == float.class) {
				return 0f;
			}
			return null;
		});
	}

	/** The files of the headless backend, with local files under folder. */
	private static Files localIn(final Files files, final File folder) {
		return (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] {Files.class}, (proxy, m, a) -> {
			if (m.getName().equals("local")) {
				return new FileHandle(new File(folder, (String) a[0]));
			}
			if (m.getName().equals("getFileHandle") && a[1] == Files.FileType.Local) {
				return new FileHandle(new File(folder, (String) a[0]));
			}
			if (m.getName().equals("getLocalStoragePath")) {
				return folder.getAbsolutePath() + File.separator;
			}
			return m.invoke(files, a);
		});
	}
}
