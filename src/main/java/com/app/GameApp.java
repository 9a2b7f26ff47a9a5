package com.app;

import com.app.graphics.CanvasRenderer;
import com.app.graphics.ImageBuffer;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.elrarel.keyboard.BaseScreen;
import com.elrarel.keyboard.PixmapUtils;
import com.g.entity.ActorState;
import com.g.entity.AnimSet;
import com.g.entity.Avatar;
import com.g.entity.BlinkCursor;
import com.g.entity.FrameDef;
import com.g.entity.FrameSequence;
import com.g.entity.ItemEntry;
import com.g.entity.ItemInfo;
import com.g.entity.LevelData;
import com.g.entity.SpriteInfo2;
import com.g.entity.UnitType;
import com.g.entity.ItemType;
import com.g.entity.MainQuest;
import com.g.entity.MapDef;
import com.g.entity.MapLabel;
import com.g.entity.NamedEntry;
import com.g.entity.ItemGroup;
import com.g.entity.SpriteSheet;
import com.g.entity.SpriteTemplate;
import com.g.entity.StatLabel;
import com.g.entity.Tag;
import com.g.entity.Unit;
import com.g.entity.Unit2;
import com.g.entity.UnitType2;
import com.g.screen.Panel;
import com.g.screen.PositionedSprite;
import com.g.screen.ScreenHost;
import com.game.screen.BootScreen;
import com.game.screen.GuestMenu;
import com.game.screen.Screen;
import com.game.text.Canvas;
import com.game.text.Network;
import com.game.ui.LoadingScreen;
import com.platform.LoginListener;
import com.platform.SessionListener;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The game: the libGDX application, the display values every screen reads, the root screen, the
 * platform session, and the data tables of the world.
 */
public final class GameApp implements ApplicationListener {
	private static GameApp instance;

	public static boolean desktopMode;
	public static boolean debugMode;
	/** Set while the app is in the background, so a dropped connection is not reported. */
	public static boolean paused;
	/** The server has answered on this connection. */
	public static boolean handshake;
	/** The server has answered the version check (message -116). */
	public static boolean versionChecked;
	public static boolean updateRequired;
	public static boolean skipSizeCheck;
	public static boolean assetsReady;
	/** The game's screens are drawn instead of the logo once this is up. */
	public static boolean screenBridge;
	public static boolean chatOpen;
	public static boolean hideNames;
	public static boolean hideBadge;
	public static boolean tallLayout;
	public static boolean autoPlay;
	public static boolean alertPending;
	public static boolean restrictedMode;
	public static int retryCount;
	public static int downloadProgress;
	/** Boot images (assets b, c, d), released once the world is shown. */
	public static ImageBuffer appPath;
	public static ImageBuffer serverInfoSecondary;
	public static ImageBuffer serverInfoTertiary;

	/** The libGDX screen: camera, renderer, input and frame loop. */
	public BaseScreen screen;
	private ScreenHost screenHost;
	private SessionListener sessionListener;
	private String userName;
	private String userToken;
	/** The token of the platform sign-in, sent by the guest login. */
	private String lastMessage;

	/** scale draws, baseScale divides input and screen size (both 1 to 6). */
	public int scale = 1;
	public int baseScale = 1;
	public float density = 1f;
	public float charScale = 1f;
	/** Screen size in logical units, and in drawn pixels. */
	public int screenWidth;
	public int screenHeight;
	public int drawWidth;
	public int drawHeight;
	/** The world camera: its top-left and bottom-right. */
	public int viewX;
	public int viewY;
	public int viewRight;
	public int viewBottom;
	public int frameCount;
	public int fps;
	public int fpsCounter;
	/** Frames left before the app exits; 0 when no exit is pending. */
	public int screenMode;
	/** Blinking hint arrow: hidden at each frame start, shown by whoever points, drawn last. */
	public BlinkCursor cursor = new BlinkCursor();
	public ImageBuffer uiLayer;
	/** Shared canvas the render thread paints window frames into. */
	public ImageBuffer isLoaded;
	/** The app is in the foreground. */
	public boolean active;
	public boolean menuActive;
	public boolean busy;
	public boolean uiCached;
	public boolean needsRedraw;
	public boolean loginPending;
	public boolean updating;
	public boolean downloadingTrees;
	public boolean pendingReconnect;
	public boolean messagesEnabled;
	public boolean monsters;
	public boolean defaultBatch;
	public int clientVersion = 1;
	public int version = 1;
	public String players = "";
	public String flags = "";
	public int targetRange;
	public int levelIndex;
	public int statusValue;

	/** The chosen server, and the host and port the network connects to. */
	public ItemEntry currentServer;
	public String slots;
	public int net;
	public ItemGroup[] serverGroups = new ItemGroup[0];

	// Data tables of the world. Their files' format is not in the tree, so they stay empty here.
	public MapDef[] maps = new MapDef[0];
	public MapLabel[] mails = new MapLabel[0];
	public short[][] gateways = new short[0][];
	public Vector mapGraph = new Vector();
	public ItemInfo[] definitions = new ItemInfo[0];
	public ItemInfo[] sceneList = new ItemInfo[0];
	public ItemType[] itemTypes = new ItemType[0];
	public StatLabel[] statLabels = new StatLabel[0];
	public NamedEntry[] classes = new NamedEntry[0];
	public NamedEntry[] optionTable = new NamedEntry[0];
	public Tag[] names = new Tag[0];
	public Avatar[] avatars = new Avatar[0];
	public SpriteTemplate[] templates = new SpriteTemplate[0];
	public LevelData[] levels = new LevelData[0];
	public MainQuest[] mainQuests = new MainQuest[0];
	public Unit[] units = new Unit[0];
	public UnitType2[] unitTypes = new UnitType2[0];
	public UnitType[] skillTypes = new UnitType[0];
	public SpriteInfo2[] projectiles = new SpriteInfo2[0];
	public Unit2[] skillTemplates = new Unit2[0];
	public ActorState[] events = new ActorState[0];
	public AnimSet[] animSets = new AnimSet[0];
	public byte[][] animFrames = new byte[0][];
	public FrameSequence[] renderSets = new FrameSequence[0];
	public SpriteSheet[] partTables = new SpriteSheet[0];
	public FrameDef[] buttonCancel = new FrameDef[0];
	public Hashtable frameSets = new Hashtable();
	public Hashtable spriteInfos = new Hashtable();
	public Hashtable gridX = new Hashtable();
	public Hashtable gridY = new Hashtable();
	public Hashtable treeData = new Hashtable();
	public Vector releasedCharIds = new Vector();
	public String[][] categoryLabels = new String[0][];
	public long[] expTable = new long[0];
	public int[][] inventory = new int[0][];
	public int[] lives = new int[0];
	public int[] tiers = new int[0];
	public int[] itemValues = new int[0];
	public int[] tierValues = new int[0];
	public int[] tierRequirements = new int[0];
	public int[] messages = new int[0];
	public int[] layerRef = new int[0];
	public int[] scrollPos = new int[0];
	public int[] rank = new int[0];
	public int[] startTime = new int[0];
	public int[] chunkIndex = new int[0];

	private GameApp() {
	}

	public static GameApp getInstance() {
		if (instance == null) {
			instance = new GameApp();
		}
		return instance;
	}

	public static boolean isDesktop() {
		return Gdx.app.getType() == ApplicationType.Desktop;
	}

	@Override
	public final void create() {
		this.density = Gdx.graphics.getDensity();
		// The screen's constructor sets scale and baseScale from the display size.
		this.screen = new View();
		this.screenWidth = this.screen.getScaledWidth();
		this.screenHeight = this.screen.getScaledHeight();
		this.drawWidth = this.screenWidth * this.scale;
		this.drawHeight = this.screenHeight * this.scale;
		this.uiLayer = ImageBuffer.create(this.drawWidth, this.drawHeight);
		this.isLoaded = ImageBuffer.create(this.drawWidth, this.drawHeight);
		appPath = PixmapUtils.loadImage("b", null);
		serverInfoSecondary = PixmapUtils.loadImage("c", null);
		serverInfoTertiary = PixmapUtils.loadImage("d", null);
		this.active = true;
		setScreen(new BootScreen());
		screenBridge = true;
	}

	@Override
	public final void render() {
		this.screen.render(Gdx.graphics.getDeltaTime());
	}

	@Override
	public final void resize(int width, int height) {
		this.screen.resize(width, height);
	}

	@Override
	public final void pause() {
		paused = true;
		this.active = false;
		if (this.screenHost instanceof Screen) {
			((Screen) this.screenHost).onPause();
		}
		this.screen.pause();
	}

	@Override
	public final void resume() {
		this.active = true;
		this.screen.resume();
	}

	@Override
	public final void dispose() {
		this.screen.dispose();
	}

	/**
	 * One frame of logic: the root screen, then every stacked screen. The top screen, which gets
	 * the input, ticks and rebuilds its touch areas and its widgets' at their new places.
	 */
	final void update() {
		ScreenHost host = this.screenHost;
		host.refresh();
		Vector stack = host.stack;
		for (int i = 0; i < stack.size(); ++i) {
			((Panel) stack.elementAt(i)).update3();
		}
		com.g.entity.TipPanel.getInstance().update();
		com.g.entity.TextScroller.getInstance().update();
		com.g.entity.OptionListPanel.getInstance().update();
		Panel top = host.getTop();
		// The server has answered the version check: the boot's loading bar fills up.
		if (versionChecked && top instanceof LoadingScreen) {
			((LoadingScreen) top).finishLoading(true);
		}
		top.reset();
		top.rebuildAreas();
		for (int i = 0; i < top.widgets.size(); ++i) {
			((PositionedSprite) top.widgets.elementAt(i)).rebuildAreas();
		}
	}

	/** Draws the stacked screens from the lowest layer up, each under its widgets, then the overlays. */
	final void draw(CanvasRenderer g) {
		Vector stack = this.screenHost.stack;
		for (int i = 0; i < stack.size(); ++i) {
			Panel panel = (Panel) stack.elementAt(i);
			panel.paintContent(g);
			for (int j = 0; j < panel.widgets.size(); ++j) {
				((PositionedSprite) panel.widgets.elementAt(j)).paintContent(g);
			}
		}
		// Banners, notices and message lines sit over every screen.
		com.g.entity.TextScroller.getInstance().render(g);
		com.g.entity.OptionListPanel.getInstance().render(g);
		com.g.entity.TipPanel.getInstance().render(g);
	}

	public final ScreenHost getScreenHost() {
		return this.screenHost;
	}

	/** Makes host the root screen; images loaded for the previous one are released. */
	public final void setScreen(ScreenHost host) {
		if (this.screenHost != null) {
			PixmapUtils.releasePixmaps(this.screenHost);
		}
		this.screenHost = host;
	}

	/** Leaves the boot screen for the loading bar and connects to the chosen game server. */
	public final void proceed() {
		this.screenHost.pushScreen(new LoadingScreen(this.screenHost));
		reload();
		reconnect();
	}

	public static void exit() {
		Gdx.app.exit();
	}

	/** Drops the connection and starts again at the boot screen. */
	public static void restart() {
		getInstance().reset();
		getInstance().setScreen(new BootScreen());
	}

	/** Drops the connection, as when another server is chosen. */
	public final void reset() {
		Network.getInstance().disconnect();
		handshake = false;
	}

	public final void reconnect() {
		Network.getInstance().connect();
	}

	/** Connects again after a connection that never got an answer; the loading bar counts these. */
	public final void retryConnection() {
		++retryCount;
		reconnect();
	}

	public static void fetchServerList() {
		Canvas.prepareServerList();
		Canvas.loadServerList();
	}

	/** Reads the server list; the first server is chosen when none is yet. */
	public final void reload() {
		fetchServerList();
		if (this.currentServer == null && this.serverGroups.length > 0 && this.serverGroups[0].items.length > 0) {
			this.currentServer = this.serverGroups[0].items[0];
		}
	}

	/** The data tables' loader: their format is not in the tree, so the tables keep their empty start. */
	public static void loadData() {
	}

	/** Links between maps, as a fresh list a route search may use up. */
	public static Vector getMapGraph() {
		return new Vector(getInstance().mapGraph);
	}

	public final boolean useDefaultBatch() {
		return this.defaultBatch;
	}

	public final void setSessionListener(SessionListener listener) {
		this.sessionListener = listener;
	}

	public final SessionListener getSessionListener() {
		return this.sessionListener;
	}

	public final String getUserName() {
		return this.userName;
	}

	public final void setUserName(String name) {
		this.userName = name;
	}

	public final String getUserToken() {
		return this.userToken;
	}

	public final void setUserToken(String token) {
		this.userToken = token;
	}

	public final String getLastMessage() {
		return this.lastMessage;
	}

	public final void clearMessage(String message) {
		this.lastMessage = message;
	}

	/**
	 * Signs in through the platform (no platform on desktop). The token is kept for the guest
	 * login, which then starts if its menu is showing; a failure is shown as an alert.
	 */
	public final void registerLoginCallback() {
		if (this.sessionListener != null) {
			this.sessionListener.setLoginListener(new LoginListener() {
				@Override
				public void onSuccess(final String token) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							lastMessage = token;
							if (screenHost instanceof GuestMenu && currentServer != null) {
								slots = currentServer.detail;
								net = currentServer.level;
								((GuestMenu) screenHost).login();
							}
						}
					});
				}

				@Override
				public void onFailed(final String message) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							screenHost.showAlert(message, (byte) 0);
						}
					});
				}
			});
		}
	}

	/** The libGDX screen that runs the game's frames and hands input to the root screen. */
	static final class View extends BaseScreen {
		@Override
		public void update2() {
			getInstance().update();
		}

		@Override
		public void draw(CanvasRenderer g) {
			getInstance().draw(g);
		}

		@Override
		public void onTouchDown(int x, int y) {
			getInstance().screenHost.handlePress(x, y);
		}

		@Override
		public void onTouchDragged(int x, int y) {
			getInstance().screenHost.handleDrag(x, y);
		}

		@Override
		public void onTouchUp(int x, int y) {
			getInstance().screenHost.handleRelease(x, y);
		}

		@Override
		public void onKeyDown(int keyCode) {
			getInstance().screenHost.pressKey(keyCode);
		}

		@Override
		public void onKeyUp(int keyCode) {
			getInstance().screenHost.releaseKey(keyCode);
		}

		@Override
		public void onCharTyped(char c) {
			getInstance().screenHost.dispatchChar(c);
		}
	}
}
