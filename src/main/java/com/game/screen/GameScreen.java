package com.game.screen;

import com.g.entity.Bar;
import com.g.entity.Building;
import com.g.entity.Bullet;
import com.app.entity.Cell;
import com.g.entity.ChatPanel;
import com.g.entity.CollisionChecker;
import com.g.entity.FloatText;
import com.g.entity.Hero;
import com.g.entity.Hud;
import com.g.entity.Inventory;
import com.g.entity.Map;
import com.app.entity.Marker;
import com.g.entity.Notice;
import com.g.entity.Path;
import com.g.entity.Platform;
import com.app.entity.Profile;
import com.g.entity.RegionList;
import com.app.entity.Texts;
import com.g.entity.Turret;
import com.g.entity.Unit2;
import com.g.entity.Util;
import com.app.graphics.ImageBuffer;
import com.game.text.FontSet;
import com.game.text.Game2;
import com.game.text.Packet;
import com.g.entity.ActorSprite;
import com.g.screen.Point;
import com.g.screen.PositionedSprite;
import com.g.screen.ScreenHost;
import com.app.ui.Button;
import com.app.ui.MenuBar;
import com.g.screen.Panel;
import com.app.ui.StateView;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.elrarel.keyboard.Shaker;
import com.game.panel.HelpPanel;
import com.game.panel.LevelSelector;
import com.game.itemmenu.Logger;
import com.game.itemmenu.PlayerInfoDialog;
import com.game.panel.SidePanel;
import com.game.ui.ActionBar;
import com.game.ui.TabView;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

public final class GameScreen extends ScreenHost {
	public static boolean isSyncing;
	public static String lastMessage = "";
	public static String lastError = "";
	public static ImageBuffer currentMap;
	public static byte[] keyBuffer;
	public static long lastSyncTime;
	public static int globalFrameCount;
	private static boolean initialized;
	private static GameScreen instance;
	private static String pendingText = "";
	private static int matchIndex;
	private static boolean autoWalking;
	private static Hashtable savedCache;
	public ActionBar actionBar;
	public int budget;
	public Panel panel;
	public Button menuButton;
	public StateView gameState;
	public LevelSelector levelSelector;
	public Logger logger;
	public SidePanel sidePanel;
	public boolean canInteract;
	public boolean forceTarget;
	public boolean closing;
	public boolean fastMode;
	public boolean dialogOpen;
	public boolean finished;
	public int scrollX;
	public int scrollY;
	public ActorSprite focusedObject;
	public Cell[] slots;
	public int animCount;
	public int attackCount;
	public int arrivalTick;
	public boolean hasEffect;
	public boolean assetsLoaded;
	public byte flagsA;
	public byte flagsB;
	public byte modeA;
	public byte exitReason;
	public int itemCount;
	public int actionCode;
	public boolean autoAttack;
	public TabView tabView;
	public int queueSize;
	public int mode;
	public int actionState;
	public Profile profile;
	public Hud hud;
	public Hud overlayHud;
	public ChatPanel chatPanel;
	public boolean followed;
	public int pageIndex;
	public long lastTick;
	public int damageTotal;
	public int frameCount;
	public int actionCount;
	public int scoreA;
	public int scoreB;
	public boolean busy;
	public boolean pendingRefresh;
	public boolean paused;
	public long elapsedTime;
	public short stageId;
	public short heightPx;
	public int cooldownA;
	public CollisionChecker boundsGrid;
	private MenuBar actionMenu;
	private MenuBar toolMenu;
	private MenuBar subMenu;
	private MenuBar buttonMenu;
	private MenuBar quickMenu;
	private MenuBar background;
	private Button statusLabel;
	private Button hiddenLabel;
	private Button backButton;
	private Button nextButton;
	private Button prevButton;
	private Button toggleButton;
	private Button shortcutButton;
	private Button settingsButton;
	private HelpPanel helpButton;
	private int offsetX;
	private int offsetY;
	private int viewWidth;
	private int viewHeight;
	private int tickDelay;
	private RegionList[] regions;
	private long lastActionTime;
	private MenuBar mainMenu;
	private boolean locked;
	private int cooldown;
	private Unit2 selectedUnit;
	private boolean dirty;
	private int lastCode;
	private int targetX;
	private int targetY;
	private int waitTicks;
	private int frameCounter;
	private boolean refreshPending;
	private byte flagA;
	private Marker[] markers;
	private Button chatButton;
	private Button mapButton;
	private Button bagButton;
	private Button friendButton;
	private boolean moving;
	private long elapsed;
	public Unit2[] units;
	public long startTime;
	public long endTime;
	public int mapWidth;
	public int mapHeight;
	public short mapId;
	public short zoneId;
	public short spawnX;
	public short spawnY;
	public short chatId;
	private Vector pendingQueue = new Vector();
	private Vector sentQueue = new Vector();
	public Vector buildings;
	public Vector dialogLines;
	private Vector candidates;
	public Vector pathPoints;
	private Button[] menuIcons;
	private Button[] infoLabels;
	private int attackRange;
	private int rangeRanged;
	public Map aimState;
	public Vector items;
	public Turret cursor;
	private Turret connection;
	private int cooldownTicks;
	private int commandDelay;
	public int animFrame;
	private int idleTicks;
	public String chatText;
	public boolean connected;
	private long lastTickTime;
	public int gold;
	private int retryCount;
	int resetCounter;
	public Inventory inventory;
	public Vector npcs;
	public Vector players;
	private Vector buffList;
	public Vector creeps;
	public Vector barracks;
	public Vector drops;
	public Vector events;
	public Vector buffList2;
	public Vector messages;
	private Vector chatHistory;
	private Vector menuStack;
	public Vector slotsList;
	public Vector guildList;
	public Vector rankList;
	private Vector removedList;
	public Vector pathList;
	private Vector ignored;
	public Notice[] mapSlots;
	public Notice[] skillSlots;
	private Vector blockedIds;

	public GameScreen() {
		new Vector();
		buildings = new Vector();
		dialogLines = new Vector();
		candidates = new Vector();
		pathPoints = new Vector();
		menuIcons = new Button[4];
		infoLabels = new Button[3];
		attackRange = 33;
		rangeRanged = 40;
		aimState = new Map();
		items = new Vector();
		cursor = new Turret(208, 0, 0, -1);
		connection = new Turret(0, 0, 0, -1);
		cooldownTicks = -1;
		commandDelay = 1000;
		animFrame = -2147483648;
		idleTicks = 0;
		chatText = "";
		connected = true;
		lastTickTime = 0;
		gold = -1;
		retryCount = 0;
		resetCounter = 0;
		inventory = new Inventory();
		npcs = new Vector();
		players = new Vector();
		buffList = new Vector();
		creeps = new Vector();
		barracks = new Vector();
		barracks = new Vector();
		drops = new Vector();
		events = new Vector();
		buffList2 = new Vector();
		messages = new Vector();
		chatHistory = new Vector();
		menuStack = new Vector();
		new Vector();
		slotsList = new Vector();
		guildList = new Vector();
		rankList = new Vector();
		removedList = new Vector();
		pathList = new Vector();
		ignored = new Vector();
		mapSlots = new Notice[0];
		skillSlots = new Notice[0];
		int[] ids = { 223, 177, 189, 276, 156, 157, 158, 166, 168, 185, 186, 162, 169, 170, 301, 159, 281, 182, 183,
				184, 300, 161, 277, 285, 265, 274, 267, 266, 307 };
		blockedIds = new Vector();
		// The bound is fixed at 29 and has to stay equal to ids.length. A longer array would be
		// cut off, and a shorter one would throw.
		for (int i = 0; i < 29; i++) {
			blockedIds.add(Integer.valueOf(ids[i]));
		}
	}

	public static void openSite() {
		try {
			// Non-desktop builds send a request packet; desktop opens the page in the system
			// browser. Any failure is logged and otherwise ignored.
			if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
				boolean cls = Game2.getInstance().monsters;
				Packet.create((byte) -115).send();
			} else {
				Gdx.net.openURI("https://topup.example");
			}
		} catch (Exception ex) {
			Util.logError();
		}
	}

	/**
	 * The three ints are read in the order luck, strength, agility, which must match the packet
	 * layout. Only strength gets true as its last argument here.
	 */
	public static void applyStrengthStats(Packet pa) {
		try {
			Hero.getInstance().reportLuckDelta(pa.readInt(), false, false);
			Hero.getInstance().reportStrengthDelta(pa.readInt(), false, true);
			Hero.getInstance().reportAgilityDelta(pa.readInt(), false, false);
		} catch (Exception ex) {
			Util.logError();
		}
	}

	/**
	 * Same read order as applyStrengthStats, but only agility gets true as its last argument.
	 */
	public static void applyAgilityStats(Packet pa) {
		try {
			Hero.getInstance().reportLuckDelta(pa.readInt(), false, false);
			Hero.getInstance().reportStrengthDelta(pa.readInt(), false, false);
			Hero.getInstance().reportAgilityDelta(pa.readInt(), false, true);
		} catch (Exception ex) {
			Util.logError();
		}
	}

	/**
	 * The int is read before the flag; swapping the reads would misparse the packet.
	 */
	public static void applyStrengthDelta(Packet pa) {
		try {
			Hero.getInstance().reportStrengthDelta(pa.readInt(), pa.readFlag(), true);
		} catch (Exception ex) {
			Util.logError();
		}
	}

	public static void applyAgilityDelta(Packet pa) {
		try {
			Hero.getInstance().reportAgilityDelta(pa.readInt(), pa.readFlag(), true);
		} catch (Exception ex) {
			Util.logError();
		}
	}

	public static void applyLuckDelta(Packet pa) {
		try {
			Hero.getInstance().reportLuckDelta(pa.readInt(), pa.readFlag(), true);
		} catch (Exception ex) {
			Util.logError();
		}
	}

	public static void showLuckChange(Packet pa) {
		try {
			Hero.getInstance();
			int luck = pa.readInt();
			boolean silent = pa.readFlag();
			String pm;
			// The delta is taken against lastLuck. Zero shows nothing, but lastLuck is still
			// updated below.
			if (luck - Hero.getInstance().lastLuck > 0) {
				String msg = Texts.gainLabel + " " + Util.formatNumber(luck - Hero.getInstance().lastLuck) + " "
						+ Texts.unitNames[1];
				if (Hero.isNormalMode()) {
					Logger.log(7, Texts.logTitle, msg);
				}
				// Only when the flag read is true does the message also go to chat.
				if (silent) {
					Game2.getInstance().getChat().addChatLine(msg, -1);
				}
				pm = "+" + (luck - Hero.getInstance().lastLuck);
				FloatText.spawn(pm, Hero.getInstance(), Hero.getInstance().labelY, 10);
			} else if (luck - Hero.getInstance().lastLuck < 0) {
				String msg = Texts.lossLabel + " " + Util.formatNumber(-(luck - Hero.getInstance().lastLuck)) + " "
						+ Texts.unitNames[1];
				if (Hero.isNormalMode()) {
					Logger.log(7, Texts.logTitle, msg);
				}
				if (silent) {
					Game2.getInstance().getChat().addChatLine(msg, -1);
				}
				// A negative int already carries its minus sign, so only the positive branch adds
				// "+". Example: lastLuck 50 and luck 47 give "-3", while the message shows
				// formatNumber(3).
				pm = "" + (luck - Hero.getInstance().lastLuck);
				FloatText.spawn(pm, Hero.getInstance(), Hero.getInstance().labelY, 10);
			}

			Hero.getInstance().lastLuck = luck;
		} catch (Exception ex) {
			Util.logError();
		}
	}

	public static void resetBarAndClose(Packet pa) {
		try {
			GameScreen scr = getInstance();
			short barId = pa.readShort();
			Bar bar = null;
			// Only the first bar with a matching id is reset.
			for (int i = 0; i < scr.slotsList.size(); i++) {
				Bar candidate = (Bar) scr.slotsList.get(i);
				if (candidate.id == barId) {
					bar = candidate;
					break;
				}
			}

			// an unknown id leaves bar null; the resulting exception is swallowed below
			bar.icon = null;
			bar.value = 0;
			bar.max = 0;
			bar.min = 0;
			bar.rate = 0;
			bar.timestamp = 0L;
			// The top dialog is closed only when it is a PlayerInfoDialog; other dialogs stay
			// open.
			if (getInstance().getTop().selected != null && getInstance().getTop().selected instanceof PlayerInfoDialog) {
				((PlayerInfoDialog) getInstance().getTop().selected).close();
			}
		} catch (Exception pm) {
		}

	}

	private void slideBackground() {
		Platform.getInstance().setFlag(3, true);
		// This is the same x that setupMenuLayout gives statusLabel.
		background.startSlide(screenWidth - 16, 0, true);
		((Button) background.getTopItem()).angle = 270;
	}

	private void setupMenuLayout() {
		budget = 2;
		background.members.clear();
		buttonMenu.members.clear();
		addControl(statusLabel);
		addControl(gameState);

		for (int i = 0; i < menuIcons.length; i++) {
			addControl(menuIcons[i]);
		}

		addControl(helpButton);
		addControl(levelSelector);
		hiddenLabel.setPosition(36, 37);
		infoLabels[0].setPosition(61, 37);
		infoLabels[1].setPosition(86, 37);
		infoLabels[2].setPosition(111, 37);
		buttonMenu.addItem(hiddenLabel);
		buttonMenu.addItem(infoLabels[0]);
		buttonMenu.addItem(infoLabels[1]);
		buttonMenu.addItem(infoLabels[2]);
		buttonMenu.setExpanded(false);
		// statusLabel must be placed before its posX and posY are read. Every control below is
		// positioned relative to it.
		statusLabel.setPosition(screenWidth - 16, 0);
		short x = statusLabel.posX;
		short y = statusLabel.posY;
		menuIcons[0].setPosition(x - 70, y);
		menuIcons[1].setPosition(x - 18, y);
		int lowerY = y + 84;
		// Example: this x is x - 24 and sits 84 px below the status label.
		menuIcons[2].setPosition(x + 82 - 106, lowerY);
		menuIcons[3].setPosition(x + 101, lowerY);
		gameState.setPosition(x + 20, y + 82 - 1);
		levelSelector.setPosition(x + 2, y + 80);
		helpButton.setPosition(x - 68, y + 16);
		statusLabel.setEnabled(true);
		menuIcons[1].setEnabled(true);
		menuIcons[0].setEnabled(true);
		budget = 2;
		background.addItem(statusLabel);
		background.addItem(menuIcons[0]);
		background.addItem(menuIcons[1]);
		String mapName = getInstance().getActiveMenu().net;
		String label = "";
		// A blank or whitespace-only name leaves the label empty. Otherwise only the first wrapped
		// line at width 43 is kept, with " ..." appended when it was cut.
		if (!mapName.trim().equals("")) {
			label = FontSet.wrapLines(FontSet.last, mapName, 43).firstElement().toString();
			if (!label.equals(mapName)) {
				label = label + " ...";
			}
		}

		menuIcons[0].label = label;
		background.addItem(helpButton);

		// This runs after every item is added, so each member of background gets initSprite
		// exactly once before focus goes to the top item.
		for (int i = 0; i < background.members.size(); i++) {
			initSprite((PositionedSprite) background.members.elementAt(i));
		}

		focusItem(background.getTopItem());
	}

	private void updateShakerState() {
		// The key is set for every map. For maps not listed below, the shaker's enabled state is
		// left as it was.
		Shaker.getInstance().setKey(mapId);
		switch (mapId) {
		case 83:
			// The bounds are inclusive on both ends.
			if (330 <= Hero.getInstance().posX && Hero.getInstance().posX <= 990) {
				Shaker.getInstance().enable();
			} else {
				Shaker.getInstance().disable();
			}
			break;
		case 61:
			if (Hero.getInstance().posX >= 700) {
				Shaker.getInstance().enable();
			} else {
				Shaker.getInstance().disable();
			}
			break;
		case 68:
			if (Hero.getInstance().posX <= 600) {
				Shaker.getInstance().enable();
			} else {
				Shaker.getInstance().disable();
			}
			break;
		case 85:
			if (Hero.getInstance().posY >= 550) {
				Shaker.getInstance().enable();
			} else {
				Shaker.getInstance().disable();
			}
			break;
		case 86:
			if (Hero.getInstance().posX >= 1000 && Hero.getInstance().posX <= 1620 && Hero.getInstance().posY >= 140) {
				Shaker.getInstance().enable();
			} else {
				Shaker.getInstance().disable();
			}
			break;
		case 59:
		case 60:
		case 62:
		case 69:
		case 75:
		case 87:
			// these maps shake while one of the listed buildings or bullets is present
			boolean canGrow = false;

			// The scan stops at the first matching Building or Bullet, so one match is enough to
			// enable shaking.
			for (int i = 0; i < chatHistory.size(); i++) {
				if (chatHistory.get(i) instanceof Building) {
					Building b = (Building) chatHistory.get(i);
					if (b.timeA == 157 || b.timeA == 173 || b.timeA == 154 || b.timeA == 158 || b.timeA == 184) {
						canGrow = true;
						break;
					}
				} else if (chatHistory.get(i) instanceof Bullet) {
					Bullet bl = (Bullet) chatHistory.get(i);
					if (bl.code == 216 || bl.code == 217 || bl.code == 210) {
						canGrow = true;
						break;
					}
				}
			}

			if (canGrow) {
				Shaker.getInstance().enable();
			} else {
				Shaker.getInstance().disable();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The time is taken before pollNetwork runs. While isSyncing is set, nothing is sent and the
	 * 500 ms check is skipped.
	 */
	private void pollAndSync() {
		try {
			long t = Util.currentTime();
			this.pollNetwork();
			// at most one sync request per 500 ms while none is pending
			if (!isSyncing) {
				// Example: with the last sync at 1000, a call at 1400 returns and a call at 1500
				// sends.
				if (t - lastSyncTime < 500L) {
					return;
				}
				isSyncing = true;
				lastSyncTime = t;
				new Packet((byte) 127).send();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Cycles focus through removedList in depth order, starting just after the current focus. If
	 * the focus is null or not in the list, idx starts at -1, so the first pick is index 0.
	 * Buildings that are not ready are skipped. If every entry is skipped, the previous focus
	 * stays.
	 */
	private void selectNextFocus() {
		if (this.isOnOwnMap()) {
			return;
		}

		this.forceTarget = true;
		Collections.sort(removedList, ActorSprite.DEPTH_ORDER);
		if (removedList.size() > 0) {
			int len = removedList.size();
			int idx = focusedObject == null ? -1 : removedList.indexOf(focusedObject);

			for (int i = 0; i < len; i++) {
				// Wraps around. With 3 entries and focus at index 2, the tries are 0, 1, 2, so the
				// current focus is only reached again last.
				++idx;
				if (idx >= removedList.size()) {
					idx = 0;
				}

				ActorSprite t = (ActorSprite) removedList.elementAt(idx);
				if (!(t instanceof Building) || ((Building) t).isReady()) {
					this.focusedObject = t;
					break;
				}
			}
		} else {
			this.focusedObject = null;
		}

	}

	/**
	 * Five points are returned; the last repeats the first so the outline closes.
	 */
	private static Path buildRectPath(int left, int top, int right, int bottom) {
		Path path = new Path();
		path.points = new Point[] { Point.create(left, top), Point.create(right, top), Point.create(right, bottom),
				Point.create(left, bottom), Point.create(left, top) };
		return path;
	}

	/**
	 * Each successful tryPath call yields one path, and the entry at matchIndex is then removed
	 * from the caller's candidates list, so that list is shrunk in place. src keeps the untouched
	 * copy for expandPaths. The loop ends only when tryPath fails. If it fails at once, an empty
	 * Vector is returned.
	 */
	private Vector findShortestPath(Vector candidates, int startX, int startY, boolean extend) {
		Vector src = new Vector();
		src.addAll(candidates);
		Vector paths = new Vector();

		while (true) {
			Vector found = new Vector();
			if (!this.tryPath(startX, startY, candidates, found)) {
				break;
			}

			paths.add(found);
			candidates.remove(matchIndex);
		}

		Vector shortest = new Vector();

		for (int i = 0; i < paths.size(); i++) {
			Vector current = (Vector) paths.elementAt(i);
			if (extend) {
				this.expandPaths(current, src, startY);
			}

			// The comparison is strict, so among paths of equal length the earliest found is kept.
			if (shortest.size() == 0 || current.size() < shortest.size()) {
				shortest = current;
			}
		}

		return shortest;
	}

	/**
	 * x is written before y, each as an int. Send failures are dropped silently.
	 */
	public static void sendCoordinates(int x, int y) {
		try {
			Packet sendY = new Packet((byte) 122);
			sendY.writeInt(x);
			sendY.writeInt(y);
			sendY.send();
		} catch (Exception ex) {
		}

	}
}
