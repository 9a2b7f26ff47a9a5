package com.app;

import com.app.graphics.CanvasRenderer;
import com.app.graphics.ImageBuffer;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.elrarel.keyboard.BaseScreen;
import com.elrarel.keyboard.PixmapUtils;
import com.g.entity.ActorState;
import com.g.entity.Attribute;
import com.g.entity.AnimSet;
import com.g.entity.Avatar;
import com.g.entity.BlinkCursor;
import com.g.entity.FrameDef;
import com.g.entity.Frame;
import com.g.entity.FramePart;
import com.g.entity.FramePart2;
import com.g.entity.FrameSet;
import com.g.entity.FrameSequence;
import com.g.entity.ItemEntry;
import com.g.entity.ItemInfo;
import com.g.entity.Keyframe;
import com.g.entity.LevelData;
import com.g.entity.SpriteInfo;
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
import com.g.entity.Util;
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
import java.util.Scanner;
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
	/** Frames left before the screen is left (the login menu exits, the world and the hero list restart); 0 when none is pending. */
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
	public int targetRange = 800; // a selected target farther than this is dropped (the world tick): the screen's width, so auto mode keeps any on-screen pick
	public int levelIndex;
	public int statusValue;

	/** The chosen server, and the host and port the network connects to. */
	public ItemEntry currentServer;
	public String slots;
	public int net;
	public ItemGroup[] serverGroups = new ItemGroup[0];

	// Data tables of the world, filled by loadData from the asset "data.txt".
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
		paused = false;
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
			try {
				panel.paintContent(g);
				for (int j = 0; j < panel.widgets.size(); ++j) {
					((PositionedSprite) panel.widgets.elementAt(j)).paintContent(g);
				}
			} catch (Exception e) {
				Util.logError();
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

	/** Drops the connection and starts again at the boot screen; the client's own close is not reported as lost. */
	public static void restart() {
		getInstance().updating = Network.getInstance().isConnected();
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

	/**
	 * Fills the data tables from the asset "data.txt" (its head lists the layout and the ids). Values
	 * are separated by '|' or line ends; lines starting with '#' are notes. Tables indexed by id
	 * are dense: a count, then rows that start with their id; the gaps keep default rows.
	 */
	public static void loadData() {
		GameApp app = getInstance();
		Scanner in = new Scanner(Util.getFileHandle("data.txt").readString("UTF-8").replaceAll("(?m)^#.*$", ""))
				.useDelimiter("\\s*[|\\n]\\s*");
		app.maps = new MapDef[in.nextInt()];
		for (int i = 0; i < app.maps.length; i++) {
			MapDef row = app.maps[i] = new MapDef();
			row.id = (short) i;
			row.name = in.next();
			row.unlocked = in.nextBoolean();
			row.blocked = in.nextBoolean();
			row.open = in.nextBoolean();
		}
		app.mails = new MapLabel[in.nextInt()];
		for (int i = 0; i < app.mails.length; i++) {
			MapLabel row = app.mails[i] = new MapLabel();
			row.mapId = in.nextShort();
			row.x = in.nextShort();
			row.y = in.nextShort();
			row.iconType = in.nextByte();
		}
		app.gateways = new short[in.nextInt()][];
		app.mapGraph = new Vector();
		for (int i = 0; i < app.gateways.length; i++) {
			app.gateways[i] = readShorts(in, 14);
			app.mapGraph.addElement(app.gateways[i]);
		}
		app.names = new Tag[in.nextInt()];
		for (int i = 0; i < app.names.length; i++) {
			app.names[i] = new Tag(i);
			app.names[i].text = in.next();
		}
		app.definitions = new ItemInfo[in.nextInt()];
		for (int i = 0; i < app.definitions.length; i++) {
			app.definitions[i] = new ItemInfo(i);
			app.definitions[i].name = app.definitions[i].description = "";
		}
		for (int n = in.nextInt(); n > 0; n--) {
			ItemInfo row = app.definitions[in.nextInt()];
			row.name = in.next();
			row.rarity = in.nextByte();
			row.price = in.nextShort();
			row.category = in.nextByte();
			row.level = in.nextByte();
			row.minLevel = in.nextShort();
			row.maxLevel = in.nextShort();
			row.classId = in.nextByte();
			row.gender = in.nextByte();
			row.stackable = in.nextBoolean();
			row.maxStack = in.nextShort();
			row.enabled = in.nextBoolean();
			row.renderId = in.nextShort();
			row.extraId = in.nextShort();
			row.iconId = in.nextShort();
			row.requiredRank = in.nextShort();
			row.flags = in.nextInt();
			row.description = in.next();
		}
		app.sceneList = new ItemInfo[in.nextInt()];
		for (int i = 0; i < app.sceneList.length; i++) {
			app.sceneList[i] = new ItemInfo(i);
			app.sceneList[i].rarity = in.nextByte();
		}
		app.itemTypes = new ItemType[in.nextInt()];
		for (int i = 0; i < app.itemTypes.length; i++) {
			app.itemTypes[i] = new ItemType(i);
			app.itemTypes[i].name = app.itemTypes[i].desc = app.itemTypes[i].items = "";
		}
		for (int n = in.nextInt(); n > 0; n--) {
			ItemType row = app.itemTypes[in.nextInt()];
			row.stat = in.nextByte();
			row.used = in.nextByte();
			row.name = in.next();
			row.desc = in.next();
			row.items = in.next();
		}
		app.classes = readNames(in);
		app.optionTable = readNames(in);
		app.avatars = new Avatar[in.nextInt()];
		for (int i = 0; i < app.avatars.length; i++) {
			app.avatars[i] = new Avatar();
			app.avatars[i].imageId = in.nextShort();
		}
		app.animSets = new AnimSet[in.nextInt()];
		for (int n = in.nextInt(); n > 0; n--) {
			AnimSet row = app.animSets[in.nextInt()] = new AnimSet();
			row.count = in.nextByte();
			row.parts = new FramePart2[in.nextInt()];
			for (int j = 0; j < row.parts.length; j++) {
				FramePart2 part = row.parts[j] = new FramePart2();
				part.spriteId = in.nextShort();
				part.dx = in.nextShort();
				part.dy = in.nextShort();
				part.rotation = in.nextByte();
			}
		}
		app.templates = new SpriteTemplate[in.nextInt()];
		for (int i = 0; i < app.templates.length; i++) {
			app.templates[i] = new SpriteTemplate(i);
			app.templates[i].name = app.templates[i].title = "";
		}
		for (int n = in.nextInt(); n > 0; n--) {
			SpriteTemplate row = app.templates[in.nextInt()];
			row.name = in.next();
			row.title = in.next();
			row.width = in.nextShort();
			row.height = in.nextShort();
			row.iconId = in.nextInt();
			row.spriteId = in.nextInt();
			row.scaleX = in.nextShort();
			row.scaleY = in.nextShort();
			row.frames = readBytes(in);
			row.parts = new AnimSet[in.nextInt()];
			for (int j = 0; j < row.parts.length; j++) {
				row.parts[j] = app.animSets[in.nextInt()];
			}
		}
		app.levels = new LevelData[in.nextInt()];
		for (int i = 0; i < app.levels.length; i++) {
			LevelData row = app.levels[i] = new LevelData(i);
			row.text = in.next();
			row.hint = in.next();
			row.width = in.nextShort();
			row.height = in.nextShort();
			row.offsetX = in.nextShort();
			row.offsetY = in.nextShort();
			row.delay = in.nextShort();
			row.stage = in.nextByte();
			row.mode = in.nextByte();
			row.flags = in.nextByte();
			row.frames = readBytes(in);
			row.sprites = new AnimSet[in.nextInt()];
			for (int j = 0; j < row.sprites.length; j++) {
				row.sprites[j] = app.animSets[in.nextInt()];
			}
		}
		app.units = new Unit[in.nextInt()];
		for (int i = 0; i < app.units.length; i++) {
			Unit row = app.units[i] = new Unit(in.nextShort());
			row.state = in.nextByte();
			row.label = in.next();
		}
		app.unitTypes = new UnitType2[in.nextInt()];
		for (int i = 0; i < app.unitTypes.length; i++) {
			UnitType2 row = app.unitTypes[i] = new UnitType2(0);
			row.name = in.next();
			row.description = in.next();
			row.cost = in.nextByte();
			row.damage = in.nextShort();
			row.range = in.nextShort();
			row.level = in.nextByte();
		}
		app.skillTypes = new UnitType[in.nextInt()];
		for (int i = 0; i < app.skillTypes.length; i++) {
			UnitType row = app.skillTypes[i] = new UnitType(i);
			row.name = in.next();
			row.description = in.next();
			row.iconId = in.nextShort();
			row.requiredLevel = in.nextShort();
			row.sortOrder = in.nextShort();
			row.state = in.nextByte();
			row.maxCooldown = in.nextShort();
			row.tier = in.nextByte();
			row.size = in.nextByte();
		}
		app.skillTemplates = new Unit2[in.nextInt()];
		for (int i = 0; i < app.skillTemplates.length; i++) {
			Unit2 row = app.skillTemplates[i] = new Unit2();
			row.typeIndex = in.nextShort();
			row.range = in.nextShort();
			row.cooldownTicks = in.nextInt();
			row.level = in.nextByte();
			row.priority = in.nextByte();
			row.speed = in.nextShort();
			row.attackRange = in.nextShort();
			row.hitWidth = in.nextShort();
			row.healthBonus = in.nextShort();
			row.visible = in.nextBoolean();
			row.sequenceNames = in.next();
		}
		app.frameSets = new Hashtable();
		for (int n = in.nextInt(); n > 0; n--) {
			FrameSet row = new FrameSet();
			app.frameSets.put(Short.valueOf(in.nextShort()), row);
			row.kind = in.nextInt();
			row.delay = in.nextInt();
			row.layer = in.nextShort();
			row.frames = new Frame[in.nextInt()][];
			for (int j = 0; j < row.frames.length; j++) {
				row.frames[j] = new Frame[in.nextInt()];
				for (int k = 0; k < row.frames[j].length; k++) {
					Frame frame = row.frames[j][k] = new Frame();
					frame.pose = in.nextByte();
					frame.facing = in.nextByte();
					frame.projectileId = in.nextShort();
					frame.projectileDx = in.nextByte();
					frame.projectileDy = in.nextByte();
					frame.effectId = in.nextShort();
					frame.effectDx = in.nextByte();
					frame.effectDy = in.nextByte();
				}
			}
		}
		app.projectiles = new SpriteInfo2[in.nextInt()];
		for (int i = 0; i < app.projectiles.length; i++) {
			SpriteInfo2 row = app.projectiles[i] = new SpriteInfo2();
			row.width = in.nextByte();
			row.height = in.nextByte();
			row.offsetX = in.nextByte();
			row.offsetY = in.nextByte();
			row.mirrored = in.nextBoolean();
			row.flipped = in.nextBoolean();
			row.frameIds = readShorts(in, in.nextInt());
			row.frameTable = new short[in.nextInt()][];
			for (int j = 0; j < row.frameTable.length; j++) {
				row.frameTable[j] = readShorts(in, in.nextInt());
			}
		}
		app.buttonCancel = new FrameDef[in.nextInt()];
		for (int n = in.nextInt(); n > 0; n--) {
			FrameDef row = app.buttonCancel[in.nextInt()] = new FrameDef();
			row.parts = new FramePart[in.nextInt()];
			for (int j = 0; j < row.parts.length; j++) {
				FramePart part = row.parts[j] = new FramePart();
				part.spriteId = in.nextShort();
				part.layer = in.nextByte();
				part.offsetX = in.nextByte();
				part.offsetY = in.nextByte();
			}
		}
		app.events = new ActorState[in.nextInt()];
		for (int i = 0; i < app.events.length; i++) {
			ActorState row = app.events[i] = new ActorState();
			row.state = in.nextInt();
			row.level = in.nextInt();
			row.parts = new Keyframe[in.nextInt()];
			for (int j = 0; j < row.parts.length; j++) {
				Keyframe part = row.parts[j] = new Keyframe(in.nextShort());
				part.layer = in.nextByte();
				part.spriteIndex = in.nextByte();
				part.offsetX = in.nextByte();
				part.offsetY = in.nextByte();
			}
		}
		app.renderSets = new FrameSequence[in.nextInt()];
		for (int i = 0; i < app.renderSets.length; i++) {
			app.renderSets[i] = new FrameSequence();
			app.renderSets[i].data = readShorts(in, in.nextInt());
		}
		app.partTables = new SpriteSheet[in.nextInt()];
		for (int i = 0; i < app.partTables.length; i++) {
			app.partTables[i] = new SpriteSheet();
			for (int j = 0; j < 3; j++) {
				app.partTables[i].frames[j] = readShorts(in, in.nextInt());
			}
		}
		app.animFrames = readBytes(in);
		app.expTable = new long[in.nextInt()];
		for (int i = 0; i < app.expTable.length; i++) {
			app.expTable[i] = in.nextLong();
		}
		app.mainQuests = new MainQuest[in.nextInt()];
		for (int i = 0; i < app.mainQuests.length; i++) {
			MainQuest row = app.mainQuests[i] = new MainQuest();
			row.title = in.next();
			row.npcId = in.nextInt();
			row.mapId = in.nextInt();
			row.x = in.nextInt();
			row.y = in.nextInt();
			row.requiredLevel = in.nextInt();
			row.mainText = in.next();
			row.endText = in.next();
			for (int n = in.nextInt(); n > 0; n--) {
				Attribute step = new Attribute();
				step.kind = in.nextInt();
				step.baseCost = in.nextInt();
				step.caption = in.next();
				step.label = in.next();
				step.valueText = in.next();
				step.capacity = in.nextInt();
				step.sellPrice = in.nextInt();
				step.mapId = in.nextInt();
				step.x = in.nextInt();
				step.y = in.nextInt();
				row.steps.addElement(step);
			}
		}
		app.categoryLabels = new String[in.nextInt()][];
		for (int i = 0; i < app.categoryLabels.length; i++) {
			app.categoryLabels[i] = new String[in.nextInt()];
			for (int j = 0; j < app.categoryLabels[i].length; j++) {
				app.categoryLabels[i][j] = in.next();
			}
		}
		app.inventory = new int[in.nextInt()][];
		for (int i = 0; i < app.inventory.length; i++) {
			app.inventory[i] = readInts(in);
		}
		app.lives = readInts(in);
		app.itemValues = readInts(in);
		app.messages = readInts(in);
		app.layerRef = readInts(in);
		app.scrollPos = readInts(in);
		app.rank = readInts(in);
		app.startTime = readInts(in);
		app.chunkIndex = readInts(in);
		app.tiers = readInts(in);
		app.tierValues = readInts(in);
		app.tierRequirements = readInts(in);
		Hashtable[] atlas = {app.spriteInfos = new Hashtable(), app.gridX = new Hashtable(), app.gridY = new Hashtable(), app.treeData = new Hashtable()};
		for (int i = 0; i < atlas.length; i++) {
			for (int n = in.nextInt(); n > 0; n--) {
				SpriteInfo row = new SpriteInfo();
				atlas[i].put(Short.valueOf(in.nextShort()), row);
				row.sheetId = in.nextShort();
				row.x = in.nextShort();
				row.y = in.nextShort();
				row.width = in.nextShort();
				row.height = in.nextShort();
				row.refCount = in.nextInt();
			}
		}
	}

	private static NamedEntry[] readNames(Scanner in) {
		NamedEntry[] rows = new NamedEntry[in.nextInt()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new NamedEntry();
			rows[i].name = in.next();
		}
		return rows;
	}

	private static byte[][] readBytes(Scanner in) {
		byte[][] rows = new byte[in.nextInt()][];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new byte[in.nextInt()];
			for (int j = 0; j < rows[i].length; j++) {
				rows[i][j] = in.nextByte();
			}
		}
		return rows;
	}

	private static short[] readShorts(Scanner in, int count) {
		short[] row = new short[count];
		for (int i = 0; i < count; i++) {
			row[i] = in.nextShort();
		}
		return row;
	}

	private static int[] readInts(Scanner in) {
		int[] row = new int[in.nextInt()];
		for (int i = 0; i < row.length; i++) {
			row[i] = in.nextInt();
		}
		return row;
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
			// A focused text field took the key and passed it on to the screen (Button2.onTick).
			getInstance().screenHost.getTop().dragState.keyReleased(keyCode);
		}

		@Override
		public void onCharTyped(char c) {
			getInstance().screenHost.dispatchChar(c);
		}
	}
}
