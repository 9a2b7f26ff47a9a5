package com.game.screen;

import com.g.entity.Bar;
import com.g.entity.Building;
import com.g.entity.Bullet;
import com.g.entity.CollisionChecker;
import com.g.entity.FloatText;
import com.g.entity.Hero;
import com.g.entity.Hud;
import com.g.entity.Inventory;
import com.g.entity.Map;
import com.g.entity.Notice;
import com.g.entity.Path;
import com.g.entity.Platform;
import com.g.entity.RegionList;
import com.g.entity.Strings;
import com.g.entity.Turret;
import com.g.entity.Unit2;
import com.g.entity.Util;
import com.app.graphics.ImageBuffer;
import com.game.text.FontSet;
import com.game.text.Packet;
import com.g.entity.ActorSprite;
import com.g.screen.Point;
import com.g.screen.PositionedSprite;
import com.g.screen.ScreenHost;
import com.app.ui.Button;
import com.g.screen.Panel;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.elrarel.keyboard.Shaker;
import com.game.itemmenu.Logger;
import com.game.itemmenu.PlayerInfoDialog;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;
import com.badlogic.gdx.graphics.Color;
import com.g.screen.GameObject;
import com.g.entity.Arena;
import com.g.entity.ItemStack;
import com.g.entity.MovingSprite;
import com.g.entity.ScoreEntry;
import com.g.entity.Strings;
import com.g.entity.TextLabel;
import com.game.text.Canvas;
import com.game.text.PacketReader;
import com.game.text.TileCache;
import com.game.ui.SettingsScreen3;
import com.elrarel.keyboard.PixmapUtils;
import java.io.IOException;
import com.g.entity.Cell;
import com.g.entity.Enemy;
import com.g.entity.FlaggedPath;
import com.game.ui.MenuOption;
import com.game.ui.BagScreen;
import com.game.ui.CommandMenu;
import com.game.ui.EquipmentScreen;
import com.game.ui.SaveLoadScreen;
import com.game.ui.UnitGridScreen;
import com.g.entity.Attribute;
import com.g.entity.Marker;
import com.app.graphics.CanvasRenderer;
import com.app.ui.ItemGroup;
import com.game.ui.FusionWindow;
import com.game.ui.MissionScreen;
import com.game.ui.ProgressPanel;
import com.game.ui.ReplyScreen;
import com.g.entity.Effect;
import com.g.entity.Goods;
import com.app.ui.Dial;
import com.game.itemmenu.GridPanel;
import com.game.ui.ProgressBar;
import com.game.ui.TradeScreen;
import com.app.ui.Button2;
import com.game.itemmenu.TaskHintPanel;
import com.game.ui.AddFriendScreen;
import com.game.ui.BonusRoundWindow;
import com.game.ui.VaultScreen;
import com.game.ui.DeckScreen;
import com.game.ui.FriendsScreen;
import com.game.ui.Group;
import com.game.ui.ProductionPanel;
import com.game.ui.ChestScreen;
import com.game.ui.ItemSlotScreen;
import com.g.entity.Achievement;
import com.g.entity.Reward;
import com.g.screen.SimpleScreen;
import com.g.entity.Hint;
import com.g.entity.Homing;
import com.g.entity.Messages;
import com.g.entity.MovingSprite2;
import com.g.entity.PositionSync;
import com.g.entity.IconDrawable;
import com.g.entity.Skill;
import com.g.entity.TipPanel;
import com.g.screen.BaseScreen;
import com.game.ui.MessageDialog;
import com.g.screen.Panel2;
import com.g.entity.Definition;
import com.g.entity.MainQuest;
import com.game.itemmenu.TileGrid;
import com.game.ui.ContactListScreen;
import com.game.ui.DefaultSaveLoadScreen;
import com.game.ui.FilteredSlotMenu;
import com.game.ui.SlotMenu;
import com.game.ui.ChannelScreen;
import com.elrarel.keyboard.Shaker;
import com.game.ui.StatusScreen;
import com.game.ui.WorldMapPanel;
import com.badlogic.gdx.graphics.Pixmap;
import com.g.entity.SpriteInfo;
import com.app.GameApp;
import com.game.itemmenu.InfoPanel;
import com.elrarel.keyboard.VietnameseKeyboard;
import java.util.Set;
import com.g.entity.Bounds;
import com.game.itemmenu.CountdownPanel;
import com.game.itemmenu.InfoPanel2;
import com.game.ui.MainMenu;
import com.g.entity.Badge;
import com.g.entity.Bubble;
import com.g.entity.Choice;
import java.util.Arrays;
import com.g.entity.Dialog2;
import com.g.entity.Util;
import com.g.entity.UnitType2;
import com.game.ui.TextDialog;
import com.game.ui.Offer;
import com.game.ui.Anim;
import com.game.ui.WorkbenchScreen;
import com.game.ui.ForgeWindow;
import com.game.ui.Popup;
import com.game.ui.Sound;
import com.game.ui.RankingScreen;
import com.badlogic.gdx.Application.ApplicationType;

import com.game.ui.CellGridScreen;
import com.game.ui.NameEntryScreen;
import com.game.ui.CourseScheduleScreen;
import com.game.ui.DeployScreen;
import com.game.ui.MatchListScreen;
import com.game.ui.InventoryPanel;
import com.game.ui.DefaultInventoryScreen;
import com.game.ui.ItemGridPanel;
import com.game.ui.ItemListScreen;
import com.game.ui.ItemScreen;
import com.game.ui.ItemShopPanel;
import com.game.ui.OptionListScreen;
import com.game.ui.PairInputScreen;
import com.game.ui.ReforgeWindow;
import com.game.ui.SalvageWindow;
import com.game.ui.ScoreListScreen;
import com.game.ui.SlotPanel;
import com.game.ui.UpgradeScreen;
import com.game.ui.WheelScreen;
import com.g.entity.RawMessage;
import com.app.graphics.ImageBuffer;
import com.g.screen.Entity;
import com.game.itemmenu.MiniMapPanel;
import com.g.entity.Platform;
import com.g.entity.Unit;
import com.game.ui.LoadingScreen;

/**
 * Main in-game screen: holds the visible world lists, runs the auto-play step and applies item and
 * inventory updates read from server messages.
 * It turns the direction control and UI events into hero moves, pushed screens and outgoing packets.
 * Painting frees cached images on the first frame and on flagged frames, draws the world under the
 * camera offset, then overlays a HUD that is baked once into a cached layer.
 */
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
    public static boolean busy;
   private static boolean dirty;
	public static int lastCode;
    public static byte[] buffer;
	public static ImageBuffer appState;
	/** Next loading picture LoaderTask shows (files f to l). */
	public int cycle;
    /**
     * Static, so the last invite name is shared across instances until the next invite replaces
     * it.
     */
    public static String        targetName   = "";
    public static long          lastTimestamp;
    public static Hashtable cache = null; // tree images of the previously loaded map
    private static String savedText = "";
    private static boolean stateFlag;
	private static boolean sessionFlag;
	public int budget;
	public Panel panel;
	public Button menuButton;
    public Button2 gameState;
    private MiniMapPanel levelSelector;
	public Logger logger;
	public boolean canInteract;
	public boolean forceTarget;
	public boolean closing;
	public byte channel;
	public int serverIndex, timerA, timerB;
	public boolean noClip, edgeUnlocked;
	public static String deathMessage = "";
	public byte regionType;
	public int serverTime, bonusPoints;
	public boolean fastMode;
	public boolean dialogOpen;
	public boolean finished;
	public int scrollX;
	public int scrollY;
	public GameObject focusedObject;
	public Cell[] slots;
	public int animCount;
	public int attackCount;
	public int arrivalTick;
	public boolean hasEffect;
	public boolean assetsLoaded;
	public byte flagsA;
	public byte flagsB;
	public byte modeA;
    /**
     * Records the edge the map is left by: 2 for right, 3 for left.
     */
    private byte exitReason;
	public int itemCount;
	public int actionCode;
	public boolean autoMove, autoAttack;
	public int queueSize;
	public int mode;
	public int actionState;
	public boolean followed;
	public int pageIndex;
	public long lastTick;
	public int damageTotal;
	public int frameCount;
	public int actionCount;
	public int ammoCount;
	public int ammoBonus;
	public boolean pendingRefresh;
	public boolean paused;
	public long elapsedTime;
	public short stageId;
    public short heightPx; // loaded map size
	public int cooldownA;
    public CollisionChecker boundsGrid; // path collision checking grid
	private ItemGroup buttonRow, buttonTertiary, buttonShop, buttonMenu, buttonChat, background, buttonPrimary;
	private Button statusLabel;
	private Button hiddenLabel;
	private Button backButton;
	private Button nextButton;
	private Button prevButton;
	private Button toggleButton;
	private Button shortcutButton;
	private Button settingsButton;
    public GridPanel helpButton;
	private int offsetX;
	private int offsetY;
    public int viewWidth;
   public int viewHeight;
	private int tickDelay;
	private RegionList[] regions;
	private long lastActionTime;
	private boolean locked;
	private int cooldown;
	private Unit2 selectedUnit;
	private int targetX;
	private int targetY;
	private int waitTicks;
   public int frameCounter;
	private boolean refreshPending;
    public byte flagA;
	private Marker[] markers;
	private Button chatButton;
	private Button mapButton;
	private Button bagButton;
	private Button friendButton;
	private boolean moving;
    public long elapsed;
	public Unit2[] units;
    private long startTime; // time the last map load started
	public long endTime;
	public int mapWidth; // loaded map size
	public int mapHeight;
	public short zoneId;
	public short spawnX;
	public short spawnY;
    public short chatId; // 4, or 8 on large maps
	private Vector pendingQueue = new Vector();
	private Vector sentQueue = new Vector();
	public Vector buildings;
    public Vector dialogLines; // segments of the closed paths
	public Vector candidates;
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
    /**
     * Set to 1000 when skill 224 arrives.
     */
    private int commandDelay;
	public int animFrame;
	private int idleTicks;
	public String chatText;
	public boolean connected;
	private long lastTickTime;
	public int gold;
    private int retryCount; // retries of the download of missing or mismatched tree images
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
    public GameObject selectedObject;
    public Arena camera2;
    public short flags;
    public Vector friends;
    public int counter;
    private Vector entities = new Vector<>();
    private RegionList[] effects;
    private Vector pending2 = new Vector<>();
    public GameObject focus;
    public SaveLoadScreen autoTask;
    public short mode2;
    private int stunTimer;
    private Vector listeners = new Vector();
	public Button loaderAlt;
	public GameObject target;
	public Hud hotbar;
    public Dial camera;
    public Button dialogBox;
    public Logger confirmButton;
    public Vector buttons;
    public TaskHintPanel owner;
    public com.game.itemmenu.QuestTask mainTask, subTask, levelTask;
    public GameObject focusObject;
    public boolean hintShown;
    private int captureState;
    public Unit2 pendingAction;
   public TaskHintPanel taskHint;
   public boolean isRunning;
   public Unit2[] tiles;
   private int lastSaveSecond;
   private int cooldown2;
   private boolean busy2;
   private Button autoButton;
   public Vector alerts;
   private int hintStep;
   public int trackedItemId;
   public int activeBuildingType;
   public Vector slots2;
   public Vector buffList3;
   public Vector notices;
	public CollisionChecker net;
	public Vector choiceOptions;
	public long levelIndex; public boolean levelDefs; public int level;
	public Vector monsters;
	public MovingSprite lootRef;
	public GridPanel gridPanel;
	public InfoPanel infoPanel;
	private short mapWidthUnused;
	private Button helpButton2, anchorButton;
	private Button leftLabel, closeButton, lockIcon, slotRectM, lockButton, coinIcon;
	public Button2 buttonOk;
	public TaskHintPanel dialog;
	public boolean dialogOpen2;
	// party host: invites are answered without asking (ContactListScreen checkbox)
	public boolean isHost;
	private RegionList[] slotArray;
	public Unit2[] menuItems;
	public int offsetX2;
	public int offsetY2;
	public short regionId;
	public int selectionIndex;
	public Vector clickEffects;
	private Vector objectList;
    public Cell[]               cells;
    public byte                 screenMode;
    public byte                 subMode;
    public byte                 displayMode;
    public SaveLoadScreen       saveScreen;
    public boolean              ready;
    public int                  tickCount;
    public GameObject anchor;
    public int sendSkip;
    private RegionList[] regionLists;
    public Vector extras;
    public int regionCount;
    private ItemGroup buttonSecondary;
    /**
     * Set to 50 after each auto action; tryAutoAction does nothing while it is above zero.
     */
    private int autoActionTimer;
    public Vector sites;
    private Vector renderList;
    private Vector history;
    public Vector collectibles;
	public Map mapData;
	private int candidateCount;
	private int cameraDeltaX;
	private int cameraVelX;
	private int cameraDeltaY;
	private int cameraVelY;
	private boolean directionHeld;
    public ProgressBar helpPanel; // shown when the mini map panel reports missing map data
    private boolean loading; // true once the map data has been parsed
    private MovingSprite2[] effects2; // ambient sprites of the loaded map
    public short scrollX2; // map id of the loaded map
    public ProgressBar progressBar;
    public com.app.ui.Button sideButton;
    public CollisionChecker collisionChecker;
    public com.app.ui.ItemGroup shortcutGroup;
    private com.app.ui.Button mainButton;
    private com.app.ui.Button aboveSideButton;
    private com.app.ui.Button topButton;
    private com.app.ui.Button cornerButton;
    private com.app.ui.Button lowerButton;
    private com.app.ui.Button besideLowerButton;
    private com.app.ui.Button headerButton;
    private long lastAutoUseTime;
    public int number;
    public short unitIndex;
    public short kind;
    public short style;
    public short phase;
    public Vector entries;
    public Vector shortcutEntries;
    public int shortcutItem;
    public Vector achievements;
	public boolean flagK;
	public boolean flagO;
	public boolean chatOpen;
	public int rank;
	private int originX;
	private int cursorIndex;
	public int layerRef;

	public GameScreen() {
		friends = new Vector();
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
		alerts = new Vector();
		slots2 = new Vector();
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
				boolean cls = GameApp.getInstance().monsters;
				new Packet((byte) -115).send();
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
			// The delta is taken against the stored luck. Zero shows nothing, but the stored luck is still
			// updated below.
			if (luck - Hero.getInstance().luck > 0) {
				String msg = Strings.gainLabel + " " + Util.formatNumber(luck - Hero.getInstance().luck) + " "
						+ Strings.unitNames[1];
				if (Hero.isNormalMode()) {
					Logger.log(7, Strings.logTitle, msg);
				}
				// Only when the flag read is true does the message also go to chat.
				if (silent) {
					GameApp.getInstance().getScreenHost().showBannerLevel(msg, -1);
				}
				pm = "+" + (luck - Hero.getInstance().luck);
				FloatText.show(pm, Hero.getInstance(), Hero.getInstance().labelY, 10);
			} else if (luck - Hero.getInstance().luck < 0) {
				String msg = Strings.lossLabel + " " + Util.formatNumber(-(luck - Hero.getInstance().luck)) + " "
						+ Strings.unitNames[1];
				if (Hero.isNormalMode()) {
					Logger.log(7, Strings.logTitle, msg);
				}
				if (silent) {
					GameApp.getInstance().getScreenHost().showBannerLevel(msg, -1);
				}
				// A negative int already carries its minus sign, so only the positive branch adds
				// "+". Example: the stored luck 50 and luck 47 give "-3", while the message shows
				// formatNumber(3).
				pm = "" + (luck - Hero.getInstance().luck);
				FloatText.show(pm, Hero.getInstance(), Hero.getInstance().labelY, 10);
			}

			Hero.getInstance().luck = luck;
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
			for (int i = 0; i < scr.slots2.size(); i++) {
				Bar candidate = (Bar) scr.slots2.get(i);
				if (candidate.id == barId) {
					bar = candidate;
					break;
				}
			}

			// an unknown id leaves bar null; the resulting exception is swallowed below
			bar.item = null;
			bar.valueA = 0;
			bar.valueB = 0;
			bar.valueC = 0;
			bar.valueD = 0;
			bar.valueE = 0L;
			// The top dialog is closed only when it is a PlayerInfoDialog; other dialogs stay
			// open.
			if (getInstance().getTop().selected != null && getInstance().getTop().selected instanceof PlayerInfoDialog) {
				((PlayerInfoDialog) getInstance().getTop().selected).close();
			}
		} catch (Exception pm) {
		}

	}

	private void slideBackground() {
		Platform.getInstance().setBoolean(3, true);
		// This is the same x that setupMenuLayout gives statusLabel.
		background.startSlide(width - 16, 0, true);
		((Button) background.getTopItem()).imageId = 270;
	}

	private void setupMenuLayout() {
		budget = 2;
		background.members.clear();
		buttonMenu.members.clear();
		paint(statusLabel);
		paint(gameState);

		for (int i = 0; i < menuIcons.length; i++) {
			paint(menuIcons[i]);
		}

		paint(helpButton);
		paint(levelSelector);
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
		statusLabel.setPosition(width - 16, 0);
		short x = statusLabel.posX;
		short y = statusLabel.posY;
		menuIcons[0].setPosition(x - 70, y);
		menuIcons[1].setPosition(x - 18, y);
		int lowerY = y + 84;
		// Example: this x is x - 24 and sits 84 px below the status label.
		menuIcons[2].setPosition(x + 82 - 106, lowerY);
		menuIcons[3].setPosition(x + 101, lowerY);
		gameState.setPosition(x + 20, y + 82 - 1);
		// The mini map (84 wide) ends at the right edge (x + 16), below menuIcons[2] (y + 84, 16 tall).
		levelSelector.setPosition(x - 68, y + 102);
		helpButton.setPosition(x - 68, y + 16);
		// Placed at the top edge, the channel list opens downward (upward it would lie off screen).
		helpButton.direction = 0;
		statusLabel.active = true;
		menuIcons[1].active = true;
		menuIcons[0].active = true;
		budget = 2;
		background.addItem(statusLabel);
		background.addItem(menuIcons[0]);
		background.addItem(menuIcons[1]);
		String mapName = getInstance().getActiveMenu().label;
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
			paint((PositionedSprite) background.members.elementAt(i));
		}

		paintContent(background.getTopItem());
	}

	private void updateShakerState() {
		// The key is set for every map. For maps not listed below, the shaker's enabled state is
		// left as it was.
		Shaker.getInstance().setKey(scrollX2);
		switch (scrollX2) {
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
					if (b.typeId == 157 || b.typeId == 173 || b.typeId == 154 || b.typeId == 158 || b.typeId == 184) {
						canGrow = true;
						break;
					}
				} else if (chatHistory.get(i) instanceof Bullet) {
					Bullet bl = (Bullet) chatHistory.get(i);
					if (bl.type == 216 || bl.type == 217 || bl.type == 210) {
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
	 * The time is taken before the position sync runs. While isSyncing is set, nothing is sent and the
	 * 500 ms check is skipped.
	 */
	private void pollAndSync() {
		try {
			long t = Util.now();
			PositionSync.sendPosition(false);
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

				GameObject t = (GameObject) removedList.elementAt(idx);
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

    /**
     * Draws the map into an image scaled by scale / xScale and saves it to fileName. For example,
     * mapWidth 1200, scale 2 and xScale 4 give an image 600 pixels wide. Any exception while
     * drawing is swallowed, so a partly drawn image is still saved.
     */
    private void renderMinimap(int xScale, String fileName, boolean showNames) {
        final ImageBuffer fullSize = ImageBuffer.create(mapWidth * GameApp.getInstance().scale / xScale, heightPx * GameApp.getInstance().scale / xScale);
        fullSize.getPixmap().setColor(Color.BLACK);
        fullSize.getPixmap().fill();

        try {
            final ImageBuffer[] Tcanvas2 = new ImageBuffer[pending2.size()];

            for (int i = 0; i < pending2.size(); i++) {
                final short tid = (Short) pending2.elementAt(i);

                Tcanvas2[i] = TileCache.getTreeImage(tid, slots[tid].width * GameApp.getInstance().scale / xScale, slots[tid].height * GameApp.getInstance().scale / xScale);
            }

            for (int i = 0; i < entities.size(); i++) {
                try {
                    final Bullet bel = (Bullet) entities.elementAt(i);
                    if (bel.sprite == null) {
                        // A tile id missing from pending2 gives index -1. The inner catch then
                        // skips only this entity.
                        int Tid = pending2.indexOf(bel.type);
                        final ImageBuffer tile = Tcanvas2[Tid];
                        final int tW = Tcanvas2[Tid].getWidth();
                        final int tH = Tcanvas2[Tid].getHeight();
                        final int x1 = bel.originX * GameApp.getInstance().scale / xScale;
                        final int y1 = bel.originY * GameApp.getInstance().scale / xScale;
                        final int mW = Tcanvas2[Tid].getWidth();
                        final int mH = Tcanvas2[Tid].getHeight();
                        try {
                            PixmapUtils.drawCentered(fullSize, tile, 0, 0, tW, tH, x1, y1, mW, mH, 33);
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception esg) {
                }
            }

            // Tile images are released here, once every entity that uses them has been drawn.
            for (int i = 0; i < Tcanvas2.length; i++) {
                try {
                    Tcanvas2[i].dispose();

                } catch (Exception qo) {
                }
            }


            for (int i = 0; i < GameScreen.getInstance().creeps.size(); i++) {
                final ActorSprite unit = (ActorSprite) GameScreen.getInstance().creeps.elementAt(i);
                unit.fixPosition();
                int x = unit.posX / xScale;
                int y = unit.posY / xScale;
                // Markers are 4 * scale pixels square, centred on the scaled position. None are
                // drawn while the menu is in state 9, or for hidden (state 6) units.
                if (getActiveMenu().state != 9 && unit.state3 != 6) {
                    fullSize.getPixmap().setColor(Color.YELLOW);
                    fullSize.getPixmap().fillRectangle((x - 2) * GameApp.getInstance().scale, (y - 2) * GameApp.getInstance().scale, GameApp.getInstance().scale * 4, GameApp.getInstance().scale * 4);
                }

            }

            if (showNames) {
                final Vector values = new Vector<>();
                for (int i = 0; i < GameScreen.getInstance().creeps.size(); i++) {
                    final ActorSprite unit = (ActorSprite) GameScreen.getInstance().creeps.elementAt(i);
                    // ScoreEntry is reused as a label box: score is x, level is y, kills is the
                    // name width, and deaths is the line height.
                    ScoreEntry se = new ScoreEntry();
                    se.score = unit.posX / xScale;
                    se.level = unit.posY / xScale;
                    se.name = unit.getTemplate().name;
                    se.index = unit.type;
                    se.kills = FontSet.pageCountFor(FontSet.last, se.name);
                    se.deaths = FontSet.pageCount(FontSet.last) - 1;
                    values.add(se);
                }


                // Sorting first decides which label stays put. Only labels later in the list are
                // moved up.
                Collections.sort(values, ScoreEntry.byRank);

                // Move overlapping labels up so they do not cover each other
                for (int i = 0; i < values.size(); i++) {
                    final ScoreEntry se1 = (ScoreEntry) values.elementAt(i);
                    for (int j = i + 1; j < values.size() - 1; j++) {
                        final ScoreEntry se2 = (ScoreEntry) values.elementAt(j);
                        // Axis-aligned overlap test, using half the width on each side of x and
                        // the height below y. A colliding later label is placed 6 above the
                        // earlier one.
                        if (se1.score - se1.kills / 2 < se2.score + se2.kills / 2 && se1.score + se1.kills / 2 > se2.score - se2.kills / 2 && se1.level < se2.level + se2.deaths && se1.deaths + se1.level > se2.level) {
                            se2.level = se1.level - 6;
                        }
                    }
                }

                for (int i = 0; i < values.size(); i++) {
                    final ScoreEntry se = (ScoreEntry) values.elementAt(i);
                    final int sw = FontSet.pageCountFor(FontSet.last, se.name);
                    // Keeps each name at least 3 pixels inside both map edges. For example, width
                    // 20 at x 5 is moved to x 13.
                    if (se.score - sw / 2 < 3) {
                        se.score = sw / 2 + 3;
                    }
                    if (se.score + sw / 2 + 3 > mapWidth / xScale) {
                        se.score = mapWidth / xScale - 3 - sw / 2;
                    }

                    if (!GameApp.hideNames && getActiveMenu().state != 9) {
                        FontSet.drawBatchText(FontSet.last, fullSize, se.name, se.score, se.level - 7, 2, -2560, -16777216);
                    }

                }
            }
            fullSize.getPixmap().setColor(Color.ORANGE);
            for (int i = 0; i < GameScreen.getInstance().buffList.size(); i++) {
                final Building building = (Building) GameScreen.getInstance().buffList.elementAt(i);
                // tick() runs before active is checked, so the flag read here is the current one.
                building.tick();
                if (building.active) {
                    int x = building.posX / xScale;
                    int y = building.posY / xScale;
                    fullSize.getPixmap().fillRectangle((x - 2) * GameApp.getInstance().scale, (y - 2) * GameApp.getInstance().scale, GameApp.getInstance().scale * 4, GameApp.getInstance().scale * 4);
                    if (showNames) {
                        // Type 3 buildings get a different label colour from all others.
                        if (building.getTemplate().mode == 3) {
                            FontSet.drawBatchText(FontSet.last, fullSize, building.getTemplate().text, x, y - 7, 2, -16712436, -16777216);
                        }
                        else
                            FontSet.drawBatchText(FontSet.last, fullSize, building.getTemplate().text, x, y - 7, 2, -48128, -16777216);
                    }
                }
            }
            if (showNames && !dialogOpen && getActiveMenu().state != 5 && getActiveMenu().state != 6) {
                for (int i = 0; i < GameScreen.getInstance().messages.size(); i++) {
                    final TextLabel tl = (TextLabel) GameScreen.getInstance().messages.elementAt(i);
                    int x = tl.posX / xScale;
                    int y = tl.posY / xScale;
                    // Message labels are kept 4 pixels above the bottom edge and 2 pixels inside
                    // each side.
                    if (y > GameScreen.getInstance().heightPx / xScale - 4) {
                        y = GameScreen.getInstance().heightPx / xScale - 4;
                    }
                    final String text = GameApp.getInstance().names[tl.index].text;
                    if (x - FontSet.pageCountFor(FontSet.last, text) / 2 < 2) {
                        x = FontSet.pageCountFor(FontSet.last, text) / 2 + 2;
                    }
                    if (x > GameScreen.getInstance().mapWidth / xScale - FontSet.pageCountFor(FontSet.last, text) / 2 - 2) {
                        x = GameScreen.getInstance().mapWidth / xScale - FontSet.pageCountFor(FontSet.last, text) / 2 - 2;
                    }
                    // Labels at or left of x 0, or at or above y 0, are never drawn.
                    if (tl.posX > 0 && tl.posY > 0) {
                        FontSet.drawBatchText(FontSet.last, fullSize, text, x, y, 2, -16711681, -16777216);
                    }
                }
            }
        } catch (Exception e1) {
        }


        // Saving happens after the catch, so any failure inside still produces a file.
        Util.saveImage(fileName, fullSize);
        fullSize.dispose();
    }

    /**
     * Adds the edge a-b to result. The same edge already present in obstacles, in either
     * direction, is skipped. If other obstacles touch both endpoints, nothing is added. If only
     * one endpoint is touched, the pair is ordered so that endpoint comes last. If neither is
     * touched, a standalone two-point path is added.
     */
    private void addBoundaryEdge(Point a, Point b, Vector obstacles, Vector result) {
        boolean ok = false;
        boolean ok2 = false;
        for (int i = 0; i < obstacles.size(); i++) {
            final Point p1 = ((Point[]) obstacles.get(i))[0];
            final Point p2 = ((Point[]) obstacles.get(i))[1];
            if (p1.equals(a) && p2.equals(b) || p2.equals(a) && p1.equals(b)) {
                continue;
            } else {
                if (p1.equals(a) || p2.equals(a)) {
                    ok = true;
                }
                if (p1.equals(b) || p2.equals(b)) {
                    ok2 = true;
                }
                // ok and ok2 can be set by different obstacles, so two edges each touching one
                // endpoint are enough to return.
                if (ok && ok2) return;
            }
        }
        final Vector points = new Vector<>();
        if (ok) {
            points.add(b);
            points.add(a);
        } else if (ok2) {
            points.add(a);
            points.add(b);
        } else {
            final Path obs = new Path();
            obs.points = new Point[2];
            obs.points[0] = a;
            obs.points[1] = b;
            result.add(obs);
        }
        collectPaths(obstacles, points, result);
    }

    /**
     * With no hero given, the packet starts with a player id before maxHp and hp. If no player is
     * found, the failure is only logged.
     */
    public static void applyUpdate(Packet is, Hero hero) {
        try {
            if (hero == null) {
                int id = is.readInt();
                hero = getInstance().findPlayerById(id);
            }

            hero.maxHp = is.readInt();
            hero.hp = is.readInt();

        } catch (Exception e) {
            Util.logError();
        }
    }

    private void loadMapData(PacketReader is) throws IOException {
        // Map format read in this order: cell count, then per cell width, height, kind and effect id,
        // then groups of outlines. Each outline starts with a signed byte coordinate count halved
        // into points, so 8 gives 4 points and an odd 7 gives 3. A count byte above 127 reads
        // negative, and the array allocation then throws.
        slots = new Cell[is.readUnsignedShort()];
        Vector values1 = new Vector();
        // values1 is reused and cleared for every cell, so each cell's shape holds only its own
        // outlines.
        for (short i = 0; i < slots.length; i++) {
            values1.removeAllElements();
            slots[i] = new Cell();

            slots[i].width = is.readShort();

            slots[i].height = is.readShort();

            slots[i].kind = is.readByte();
            slots[i].effectId = is.readShort();
            int len2 = is.readUnsignedByte();
            for (int q = 0; q < len2; q++) {
                short valueL = is.readUnsignedByte();
                for (int w = 0; w < valueL; w++) {
                    Path obs = new Path();
                    obs.points = new Point[is.readByte() / 2];
                    for (int e = 0; e < obs.points.length; e++) {
                        obs.points[e] = new Point();
                        obs.points[e].setPosition(is.readShort(), is.readShort());
                        if (e == 0) {
                            obs.boundsLeft = obs.points[e].posX;
                            obs.boundsRight = obs.points[e].posX;
                            obs.boundsTop = obs.points[e].posY;
                            obs.boundsBottom = obs.points[e].posY;
                        } else {
                            if (obs.points[e].posX < obs.boundsLeft) obs.boundsLeft = obs.points[e].posX;
                            if (obs.points[e].posX > obs.boundsRight) obs.boundsRight = obs.points[e].posX;
                            if (obs.points[e].posY < obs.boundsTop) obs.boundsTop = obs.points[e].posY;
                            if (obs.points[e].posY > obs.boundsBottom) obs.boundsBottom = obs.points[e].posY;
                        }
                    }
                    values1.addElement(obs);
                }
            }
            // A cell with no outlines keeps a null shape, which region loading checks before
            // copying.
            if (values1.size() > 0) {
                final Path[] allPaths = new Path[values1.size()];
                for (int t = 0; t < values1.size(); t++) {
                    allPaths[t] = (Path) values1.elementAt(t);
                }
                slots[i].shape = new CollisionChecker(allPaths);
            }
        }
        // Regions are read after all cells because each region looks up its cell by tile id to
        // copy that cell's outlines.
        effects = new RegionList[is.readUnsignedShort()];
        for (int i = 0; i < effects.length; i++) {
            values1.removeAllElements();
            effects[i] = new RegionList();
            // These two shorts are read only to keep the stream aligned; their values are not
            // used.
            is.readShort();
            is.readShort();
            effects[i].regions = new Bullet[is.readUnsignedByte()];
            for (int j = 0; j < effects[i].regions.length; j++) {
                effects[i].regions[j] = new Bullet(is.readShort());
                effects[i].regions[j].posX = is.readShort();
                effects[i].regions[j].originX = effects[i].regions[j].posX;
                effects[i].regions[j].posY = is.readShort();
                effects[i].regions[j].originY = effects[i].regions[j].posY;
                effects[i].regions[j].kind = is.readByte();
                if (effects[i].regions[j].getCell().shape != null) {
                    for (int k = 0; k < effects[i].regions[j].getCell().shape.obstacles.length; k++) {
                        Path obs = effects[i].regions[j].getCell().shape.obstacles[k].copy();
                        // Kind 7 regions mirror the cell outline before it is moved into place.
                        if (effects[i].regions[j].kind == 7) {
                            obs.points = Util.mirrorPoints(obs.points);
                        }
                        // Moves each cell-local point by the region position and recomputes the
                        // bounds in map coordinates. For example, a point at (4, 6) in a region at
                        // (100, 50) becomes (104, 56).
                        for (int e = 0; e < obs.points.length; e++) {
                            obs.points[e].posX += effects[i].regions[j].posX;
                            obs.points[e].posY += effects[i].regions[j].posY;
                            if (e == 0) {
                                obs.boundsLeft = obs.points[e].posX;
                                obs.boundsRight = obs.points[e].posX;
                                obs.boundsTop = obs.points[e].posY;
                                obs.boundsBottom = obs.points[e].posY;
                            } else {
                                if (obs.points[e].posX < obs.boundsLeft) obs.boundsLeft = obs.points[e].posX;
                                if (obs.points[e].posX > obs.boundsRight) obs.boundsRight = obs.points[e].posX;
                                if (obs.points[e].posY < obs.boundsTop) obs.boundsTop = obs.points[e].posY;
                                if (obs.points[e].posY > obs.boundsBottom) obs.boundsBottom = obs.points[e].posY;
                            }
                        }

                        values1.addElement(obs);
                    }
                }
            }
            int len = is.readUnsignedByte();
            for (int w = 0; w < len; w++) {
                short valueL = is.readUnsignedByte();
                for (int v = 0; v < valueL; v++) {
                    Path obs = new Path();
                    obs.points = new Point[is.readByte() / 2];
                    for (int x = 0; x < obs.points.length; x++) {
                        obs.points[x] = new Point();
                        obs.points[x].setPosition(is.readShort(), is.readShort());
                        if (x == 0) {
                            obs.boundsLeft = obs.points[x].posX;
                            obs.boundsRight = obs.points[x].posX;
                            obs.boundsTop = obs.points[x].posY;
                            obs.boundsBottom = obs.points[x].posY;
                        } else {
                            if (obs.points[x].posX < obs.boundsLeft) obs.boundsLeft = obs.points[x].posX;
                            if (obs.points[x].posX > obs.boundsRight) obs.boundsRight = obs.points[x].posX;
                            if (obs.points[x].posY < obs.boundsTop) obs.boundsTop = obs.points[x].posY;
                            if (obs.points[x].posY > obs.boundsBottom) obs.boundsBottom = obs.points[x].posY;
                        }
                    }
                    values1.addElement(obs);
                }
            }
            if (values1.size() > 0) {
                final Path[] allPaths = new Path[values1.size()];
                for (int t = 0; t < values1.size(); t++) {
                    allPaths[t] = (Path) values1.elementAt(t);
                }
                new CollisionChecker(allPaths);
            }
        }
    }

    /**
     * Packet 116 carries only the item's sortKey. Send failures are logged, not thrown.
     */
    public static void sendCommand(ItemStack item) {
        try {
            final Packet m = new Packet((byte) 116);
            m.writeShort(item.sortKey);
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /**
     * Packet 119 carries the item's sortKey followed by the on/off flag.
     */
    public static void sendToggle(ItemStack item, boolean on) {
        try {
            final Packet m = new Packet((byte) 119);
            m.writeShort(item.sortKey);
            m.writeBoolean(on);
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /**
     * Each sprite is added to ignored before the other checks. A sprite rejected by a later test
     * is never offered again.
     */
    private void sendAutoAttack(MovingSprite bul) {
        // Sends are blocked while commandDelay is below 1000.
        if (commandDelay < 1000) return;
        if (bul == null || ignored.contains(bul)) return;
        ignored.add(bul);
        if (bul.owner.itemId == 244) return;
        if (Hero.getInstance().isInventoryFull(bul)) return;
        // Only sprites owned by the hero, or by no one (-1), are taken.
        if (bul.tick != Hero.getInstance().id && bul.tick != -1) return;
        // The pickup is sent only if at least one of these conditions holds: a listed id,
        // tradeable and permanent, bonus power, or one of the enabled settings slots.
        if (!containsId(bul.owner.itemId)
                && !(bul.owner.getDefinition().stackable && bul.owner.millisLeft == -1 && !bul.owner.isSpecialName())
                && !(bul.owner.getBonusPower() > 0)
                && !(SettingsScreen3.getInstance().hasSlot21() && bul.owner.isTypeTwentyOne() && (SettingsScreen3.getInstance().getValue30() == 0 || bul.owner.itemId >= SettingsScreen3.getInstance().getValue30()))
                && !(SettingsScreen3.getInstance().hasSlot22() && bul.owner.isStackable())
                && !(SettingsScreen3.getInstance().hasSlot23() && bul.owner.isSpecialName())
                && !(SettingsScreen3.getInstance().hasSlot24() && !bul.owner.isTypeTwentyOne() && !bul.owner.isStackable()))
            return;
        // Picking item 223 sets commandDelay to 999, which stops further sends until the delay
        // rises back to 1000.
        if (bul.owner.itemId == 223) commandDelay = 999;


        // Only IOException is ignored here; other exceptions reach the caller.
        try {
            Hero.getInstance().syncPosition();
            final Packet m = new Packet((byte) 59);
            m.writeShort(bul.id);
            m.send();
        } catch (IOException ignored1) {
        }
    }

    private static void sendDrop(Building itemStack) {
        try {
            final Packet m = new Packet((byte) -8);
            m.writeShort(itemStack.id);
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    public static void sendUse(ActorSprite item) {
        try {
            Hero.getInstance().syncPosition();
            final Packet m = new Packet((byte) 54);
            m.writeShort(item.id);
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /**
     * camera2 is cleared on every call, including the early returns.
     */
    private void handleAction(Unit2 action, boolean attack) {
        camera2 = null;
        // A busy hero is sent to town instead of acting.
        if (Hero.getInstance().isBusy()) {
            Hero.getInstance().goToTown();
            return;
        }
        autoAttack = false;
        Hero hero = Hero.getInstance();
        // While the hero has a task and the default quest is at typeIndex 11, actions are ignored.
        boolean running = hero.task != null && hero.defaultQuest.typeIndex == 11;
        if (running) return;
        // With no action, the current target is still approached with auto-attack on and a null
        // pending action.
        if (action == null) {
            if (selectedObject != null) {
                autoAttack = true;
                pendingAction = action;
                moveToTarget(false);
            }
            return;
        }
        // Flying actions drop the current task and waypoints before the quest is started.
        if (action.isFlying()) {
            Hero.getInstance().task = null;
            Hero.getInstance().clearWaypoints();
            Hero.getInstance().tryStartQuest(action, null);
            return;
        }
        if (action.getType().state == 6) {
            showBannerLevel(Strings.blockedText, -1);
            return;
        }
        if (selectedObject != null) {
            autoAttack = true;
            pendingAction = action;
            // Type index 11 clears the current route before moving to the target.
            if (action.typeIndex == 11) {
                Hero.getInstance().task = null;
                Hero.getInstance().clearWaypoints();
            }
            moveToTarget(attack);
        } else {
            findNextTarget(false);
        }
    }

    public static void setMapForEntity(Arena entry) {
        for (int i = 0; i < getInstance().creeps.size(); i++) {
            ActorSprite entity = (ActorSprite) getInstance().creeps.elementAt(i);
            if (entity.type == entry.npcId) {
                entry.mapId = getInstance().scrollX2;
                return;
            }
        }
    }

    /** Text for the chat field came from the platform's dialog: the field closes, as on Enter. */
    public static void onTextSubmit() {
        Vector widgets = GameApp.getInstance().getScreenHost().widgets;
        for (int i = 0; i < widgets.size(); i++) {
            ((PositionedSprite) widgets.elementAt(i)).visible = false;
        }
    }

    public static void sendText(String text) {
        try {
            Packet c = new Packet((byte) 21);
            c.writeString(text);
            c.send();
        } catch (Exception e) {
            // A failed send is reported and not rethrown to the caller.
            Util.logError();
        }
    }

    // Reuses the stored minimap records when both are present, otherwise renders and stores them again.
    private void cacheMapImages(Vector vector) {
        byte[] b = Canvas.loadRecord("mapsmall_" + scrollX2 + "_#" + GameApp.getInstance().scale);
        buffer = Canvas.loadRecord("mapsmall_" + scrollX2 + "_@" + GameApp.getInstance().scale);
        // The cache counts only when both records exist and each holds at least 10000 bytes.
        // Otherwise every record for this scrollX2 is deleted, whatever its flagR suffix, and both
        // are rendered again.
        if (b != null && b.length >= 10000 && buffer != null && buffer.length >= 10000) {
            autoWalking = true;
            return;
        }

        Canvas.deleteFilesWithPrefix("mapsmall_" + scrollX2 + "_");
        // The vector is sorted by depthOrder before rendering.
        Collections.sort(vector, Point.depthOrder);
        renderMinimap(chatId, "mapsmall_" + scrollX2 + "_#" + GameApp.getInstance().scale, true);
        renderMinimap(8, "mapsmall_" + scrollX2 + "_@" + GameApp.getInstance().scale, false);

        // Only the "@" record is reloaded into buffer. autoWalking is set on both paths.
        buffer = Canvas.loadRecord("mapsmall_" + scrollX2 + "_@" + GameApp.getInstance().scale);
        autoWalking = true;
    }

    // Replaces the tail of the route with a shorter one whenever such a route is found.
    private void expandPaths(Vector displayList, Vector edges, int pathLen) {
        Vector segPool = new Vector();
        // Starts at the third element from the end. After a replacement, i is set to size - 2, and
        // the loop's decrement turns that into size - 3 of the new list, so scanning restarts at
        // the new tail.
        for (int i = displayList.size() - 3; i >= 0; i--) {
            TextLabel piece = (TextLabel) displayList.elementAt(i);
            segPool.clear();
            // The pool is refilled from edges before every search, so each search starts with all
            // edges.
            segPool.addAll(edges);
            Vector extended = findShortestPath(segPool, piece.lineWidth, pathLen, false);
            // Only a strictly shorter route replaces the tail. For example, with 10 elements and i
            // = 4, the tail from index 4 has 6 elements, so a route of 5 replaces indices 4 to 9,
            // including the piece itself.
            if (extended.size() > 0 && extended.size() < displayList.size() - i) {
                for (int s = displayList.size() - 1; s >= i; s--) {
                    displayList.removeElementAt(s);
                }
                displayList.addAll(extended);
                i = displayList.size() - 2;
            }
        }
    }

    // Follows connected segments from the last point of the current chain and stores every finished chain.
    private void collectPaths(Vector segments, Vector current, Vector result) {
        // A chain needs at least two points, because the last pair gives the direction of travel.
        if (current.size() <= 1) {
            return;
        }
        Point tail = (Point) current.get(current.size() - 2);
        Point head = (Point) current.get(current.size() - 1);
        Vector branches = new Vector();

        for (int i = 0; i < segments.size(); i++) {
            Point a = ((Point[]) segments.get(i))[0];
            Point b = ((Point[]) segments.get(i))[1];
            // Only the segment just walked is skipped, in either direction. Earlier segments of
            // the chain can still be offered as branches.
            if ((a.equals(tail) && b.equals(head)) || (b.equals(tail) && a.equals(head))) {
                continue;
            }
            if (a.equals(head) || b.equals(head)) {
                if (b.equals(head)) {
                    branches.add(a);
                } else {
                    branches.add(b);
                }
            }
        }

        // A head with no way on ends the chain, and it is stored as a Path. Each branch recurses
        // on its own copy of the chain.
        if (branches.size() == 0) {
            Path pp = new Path();
            pp.points = new Point[current.size()];
            for (int i = 0; i < current.size(); i++) {
                pp.points[i] = (Point) current.get(i);
            }
            result.add(pp);
            return;
        }

        try {
            for (int i = 0; i < branches.size(); i++) {
                Vector nextPath = new Vector();
                nextPath.addAll(current);
                nextPath.add(branches.get(i));
                collectPaths(segments, nextPath, result);
            }
        } catch (Exception ex) {
        }
    }

    // Packs the slots to the front and merges stackable items of the same kind.
    private static void mergeStacks(ItemStack[] slots) {
        try {
            Vector consolidated = new Vector();
            // Every slot is cleared while the items are gathered in slot order, so the array is
            // refilled from index 0 with no gaps.
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) {
                    consolidated.add(slots[i]);
                }
                slots[i] = null;
            }

            for (int i = 0; i < consolidated.size(); i++) {
                ItemStack base = (ItemStack) consolidated.get(i);
                // Only kinds whose definition is stackable are merged. A match needs the same
                // itemId, noted flag and millisLeft.
                if (!base.getDefinition().stackable) {
                    continue;
                }
                // The inner loop runs backwards, so remove(j) never shifts an index still to be
                // visited.
                for (int j = consolidated.size() - 1; j > i; j--) {
                    ItemStack candidate = (ItemStack) consolidated.get(j);
                    if (candidate.itemId == base.itemId && candidate.noted == base.noted && candidate.millisLeft == base.millisLeft) {
                        base.setAmount(base.getQuantity() + candidate.getQuantity());
                        consolidated.remove(j);
                    }
                }
            }

            short idx = 0;
            while (idx < consolidated.size()) {
                slots[idx] = (ItemStack) consolidated.get(idx);
                // sortKey is set to the new slot index.
                slots[idx].sortKey = idx;
                idx = (short) (idx + 1);
            }
        } catch (Exception ex) {
        }
    }

    private void buildPathSegments(FlaggedPath[] paths) {
        Vector allSegments = new Vector();
        for (int p = 0; p < paths.length; p++) {
            int i = 0;
            // Consecutive points form segments, so n points give n - 1 segments and a one-point
            // path gives none. The pre-increment reads the next point and advances i in one step.
            while (i < paths[p].points.length - 1) {
                Point a = paths[p].points[i];
                Point b = paths[p].points[++i];
                allSegments.add(new Point[] { a, b });
            }
        }

        buildings.clear();
        for (int i = 0; i < allSegments.size(); i++) {
            addBoundaryEdge(((Point[]) allSegments.get(i))[0], ((Point[]) allSegments.get(i))[1], allSegments, buildings);
        }

        // Drops shapes that consist of the same set of points.
        Vector seenKeys = new Vector();

        // The loop walks backwards, so removing index p never shifts a shape still to be checked.
        // Of equal shapes, the one with the highest index is kept.
        for (int p = buildings.size() - 1; p >= 0; p--) {
            Path shape = (Path) buildings.get(p);
            Vector pts = new Vector();
            for (int i = 0; i < shape.points.length; i++) {
                pts.add(shape.points[i]);
            }
            // Sorting by yxOrder and cutting coordinates to int makes the key depend only on the
            // set of points, not on their order or direction. For example, points (5,4) and (3,4)
            // give "3,4;5,4;".
            Collections.sort(pts, Point.yxOrder);
            String key = "";
            for (int i = 0; i < pts.size(); i++) {
                Point pt = (Point) pts.get(i);
                key = key + (int) pt.posX + "," + (int) pt.posY + ";";
            }

            if (!seenKeys.contains(key)) {
                seenKeys.add(key);
            } else {
                buildings.remove(p);
            }
        }

        listeners.clear();
        // listeners is rebuilt only from the shapes that survive deduplication, one entry per pair
        // of consecutive points.
        for (int p = buildings.size() - 1; p >= 0; p--) {
            Path shape = (Path) buildings.get(p);
            int i = 0;
            while (i < shape.points.length - 1) {
                Point a = shape.points[i];
                Point b = shape.points[++i];
                listeners.add(new Point[] { a, b });
            }
        }
    }

    // Depth-first search over the links; the found steps are put in front of the result.
    private boolean tryPath(int startW, int goalW, Vector pool, Vector result) {
        // Depth-first search over link records. Index 0 and 5 are the two endpoint ids. Going from
        // 0 to 5 uses indices 1 to 4 as arguments; going back from 5 to 0 uses 6 to 9. When start
        // equals goal it returns true and adds nothing.
        if (startW == goalW) {
            return true;
        }
        for (int i = 0; i < pool.size(); i++) {
            short[] seg = (short[]) pool.elementAt(i);
            short fromA = -1, fromB = -1, fromCX = -1, fromCY = -1, fromX = -1, fromY = -1;

            if (seg[0] == startW) {
                // Each branch works on a copy of the pool without the link just taken, so no link
                // is used twice on one route, and sibling branches still see the full pool.
                Vector remaining = new Vector();
                remaining.addAll(pool);
                remaining.remove(i);
                if (tryPath(seg[5], goalW, remaining, result)) {
                    // This assignment runs on the way back out of the recursion, so when it ends
                    // matchIndex holds the outermost call's pool index: the first link of the
                    // route.
                    matchIndex = i;
                    fromA = seg[0]; fromB = seg[5];
                    fromCX = seg[1]; fromCY = seg[2];
                    fromX = seg[3]; fromY = seg[4];
                } else {
                    continue;
                }
            } else if (seg[5] == startW) {
                Vector remaining = new Vector();
                remaining.addAll(pool);
                remaining.remove(i);
                if (tryPath(seg[0], goalW, remaining, result)) {
                    matchIndex = i;
                    fromA = seg[5]; fromB = seg[0];
                    fromCX = seg[6]; fromCY = seg[7];
                    fromX = seg[8]; fromY = seg[9];
                } else {
                    continue;
                }
            } else {
                continue;
            }

            // Steps are inserted only after the deeper call has succeeded, so failed branches
            // leave result untouched. Inserting at index 0 leaves the steps in start-to-goal
            // order.
            TextLabel matched = new TextLabel(0, 0);
            matched.setPosition(fromA, fromB, fromCX, fromCY, fromX, fromY);
            result.insertElementAt(matched, 0);
            return true;
        }
        return false;
    }

    private boolean canReach(Point target) {
        if (!getInstance().canAttack()) {
            return false;
        }
        if (target == null) {
            return false;
        }

        Point offset = new Point();
        offset.setPosition(target.posX, target.posY - 2);
        // The target point is raised by 2 on y. The result is true only when findIntersection
        // returns a point.
        Point cross = this.findIntersection(Hero.getInstance(), offset);
        return cross != null;
    }

    public static void handleTriggerEvent(Packet c) {
        try {
            short w = c.readShort();
            for (int i = 0; i < getInstance().items.size(); i++) {
                Unit2 h = (Unit2) getInstance().items.elementAt(i);
                // Only the first unit whose hitWidth matches the id read is reset.
                if (h.hitWidth == w) {
                    h.resetCooldown();
                    break;
                }
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public static void handleEvent2(Packet c) {
        try {
            // Each of these handlers reads two strings in order. A malformed packet is dropped
            // without calling Util.logError.
            Logger.log(2, c.readString(), c.readString());
        } catch (Exception e) {
        }
    }

    public static void handleEvent3(Packet c) {
        try {
            Logger.log(3, c.readString(), c.readString());
        } catch (Exception e) {
        }
    }

    public static void handleEvent4(Packet c) {
        try {
            Logger.log(4, c.readString(), c.readString());
        } catch (Exception e) {
        }
    }

    public static void handleEvent5(Packet c) {
        try {
            Logger.log(5, c.readString(), c.readString());
        } catch (Exception e) {
        }
    }

    public static void handleEvent7(Packet c) {
        try {
            Logger.log(7, c.readString(), c.readString());
        } catch (Exception e) {
        }
    }

    public static void handleChatMessage(Packet c) {
        try {
            String ch = c.readString();
            String tx = c.readString();
            String xtra = "";
            try {
                xtra = c.readString();
            } catch (Exception x) {
                lastError = "";
                Logger.replyTarget = "";
            }
            // The reply target is set only when the optional third string is present, lastError is
            // non-empty, and either the third string or the channel equals it. A missing third
            // string clears both.
            if (xtra.length() > 0 && lastError.length() > 0 && (xtra.equals(lastError) || ch.equals(lastError))) {
                Logger.replyTarget = lastError;
            }
            Logger.log(6, ch, tx, xtra);
        } catch (Exception x) {
        }
    }

    private void stopMoving() {
        this.moveToTarget(false);
    }

    /** The options menu (1037, 1060 and the 7004 HUD button). */
    private void openSystemMenu() {
        this.pushScreen(new CommandMenu(this, Strings.optionsTitle, Strings.optionsEntries, new int[]{1, 0, 2, 201, 206}));
    }

    /** Sizes the world view to a surface of w by h pixels (after a restart or layout change). */
    public final void resize(int w, int h) {
        this.setSize(w / GameApp.getInstance().baseScale, h / GameApp.getInstance().baseScale);
    }

    private void faceTarget() {
        Hero.getInstance().faceTowards(this.selectedObject);
    }

    public static void handleNpcPacket(Packet c) {
        try {
            Panel p = getInstance().getTop();
            if (p instanceof EquipmentScreen) {
                ((EquipmentScreen) p).onNpcPacket(c);
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    private void resetState() {
        this.dismissTop();
        busy = false;
        closing = false;
    }

    public static void handleNpcReply(Packet c) {
        try {
            Panel p = getInstance().getTop();
            if (p instanceof EquipmentScreen) {
                ((EquipmentScreen) p).onNpcReply(c);
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    private boolean isOnOwnMap() {
        if (focus != null && focus instanceof Hero) {
            Hero mate = (Hero) focus;
            // True only when focus is a Hero whose id equals the locked target and who is found by
            // findPlayerById.
            if (mate.id == Hero.getInstance().selectedIndex && findPlayerById(mate.id) != null) {
                return true;
            }
        }
        return false;
    }

    // Uses the first usable item of kind 265 or 285 unless effect 47 is active.
    private void autoUseItem() {
        // Guards run in this order: a running stunTimer, a dead hero, effect 47 on the hero, then
        // the auto-use setting.
        if (this.stunTimer > 0) {
            return;
        }
        if (Hero.getInstance().isBusy()) {
            return;
        }
        Hero fairy = Hero.getInstance();
        boolean hasFairy = false;
        for (int i = 0; i < fairy.effects.size(); i++) {
            Enemy buff = (Enemy) fairy.effects.elementAt(i);
            if (buff.typeIndex == 47) {
                hasFairy = true;
                break;
            }
        }
        if (hasFairy) {
            return;
        }

        if (!SettingsScreen3.getInstance().hasSlot5()) {
            return;
        }

        Vector d = new Vector();
        for (int i = 0; i < Hero.getInstance().inventory.length; i++) {
            if (Hero.getInstance().inventory[i] != null) {
                ItemStack slot = Hero.getInstance().inventory[i];
                boolean waterOrJuice = (slot.itemId == 265 || slot.itemId == 285);
                if (waterOrJuice) {
                    d.add(Hero.getInstance().inventory[i]);
                }
            }
        }
        // The candidates are sorted by ItemStack.comparator, and the first one whose minLevel
        // does not exceed the hero's level is used. At most one item is sent per call.
        Collections.sort(d, ItemStack.comparator);
        for (int i = 0; i < d.size(); i++) {
            ItemStack drink = (ItemStack) d.elementAt(i);
            if (drink.getDefinition().minLevel <= Hero.getInstance().getLevel()) {
                // Setting stunTimer to 50 makes later calls return at once while it stays above
                // zero.
                stunTimer = 50;
                this.sendCommand(drink);
                return;
            }
        }
    }

    public static void handleRemoveItems(Packet c) {
        try {
            Panel m = getInstance().getTop();
            if (m instanceof BagScreen) {
                ((BagScreen) m).refreshItems();
            } else if (m instanceof UnitGridScreen) {
                ((UnitGridScreen) m).refreshItems();
            }
            // The count is a signed byte, so the loop runs only for counts from 1 to 127. The open
            // bag or grid is refreshed before the slots are cleared.
            byte n = c.readByte();
            for (int i = 0; i < n; i++) {
                Hero.getInstance().inventory[c.readShort()] = null;
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public static void enterMap(int mapId) {
        Arena entry = new Arena(mapId, -1, -1, -1, 0, 0);
        if (entry.npcId >= 0) {
            for (int i = 0; i < getInstance().creeps.size(); i++) {
                ActorSprite g = (ActorSprite) getInstance().creeps.elementAt(i);
                if (g.type == entry.npcId) {
                    entry.mapId = getInstance().scrollX2;
                    break;
                }
            }
            // pickBestSkill runs only when no creep of this type set mapRef. camera2 is set even when
            // the id is negative.
            if (entry.mapId < 0) {
                GameScreen.getInstance();
                pickBestSkill(entry);
            }
        }
        getInstance().camera2 = entry;
    }

    public static void updateMonsterHp(Packet c, Hero mate) {
        int flash = 3;
        try {
            if (mate == null) {
                // With no mate given, the packet starts with the player id and no flash is used.
                // Field order is [id], hp, then returnX, returnY and a string, but only when hp is
                // at or below 0.
                mate = getInstance().findPlayerById(c.readInt());
                flash = 0;
            }
            int newHp = c.readInt();
            // Damage text appears only when hp falls.
            if (newHp < mate.hp) {
                FloatText.show("" + (mate.hp - newHp), mate, mate.height + 28, flash);
            }
            mate.hp = newHp;
            if (mate.hp <= 0) {
                mate.deathX = c.readShort();
                mate.deathY = c.readShort();
                mate.startDialog(c.readString());
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    private void showActionMenu(Hero mate) {
        Vector opts = new Vector();
        if (inventory != null && !inventory.isEmpty()) {
            // Code 50 means invite when a party exists with room and without this player, and
            // create when there is no party. A full party gets no code 50 option.
            if (inventory.hasRoom() && !inventory.contains(mate.name)) {
                MenuOption c = new MenuOption(50, Strings.partyInviteLabel);
                opts.addElement(c);
            }
        } else {
            MenuOption c = new MenuOption(50, Strings.partyCreateLabel);
            opts.addElement(c);
        }
        if (!this.hasFriend(mate.name)) {
            opts.addElement(new MenuOption(51, Strings.addFriendLabel));
        }

        opts.addElement(new MenuOption(54, Strings.chatLabel));
        opts.addElement(new MenuOption(53, Strings.infoLabel));
        opts.addElement(new MenuOption(55, Strings.tradeLabel));
        opts.addElement(new MenuOption(59, Strings.mailLabel));

        // Duel needs both players in team 0, no locked target, and a target that is not hidden.
        // Fight only needs the hero outside team 1 with the same target checks.
        if (Hero.getInstance().team == 0) {
            if (mate.team == 0) {
                if (Hero.getInstance().selectedIndex == -1) {
                    if (!mate.marked) {
                        opts.addElement(new MenuOption(52, Strings.duelLabel));
                    }
                }
            }
        }
        if (Hero.getInstance().team != 1) {
            if (Hero.getInstance().selectedIndex == -1) {
                if (!mate.marked) {
                    opts.addElement(new MenuOption(58, Strings.fightLabel));
                }
            }
        }
        // Joining and inviting to a guild exclude each other: one side needs a badge of rank 3 or
        // more and the other no badge.
        if (Hero.getInstance().titleBadge == null && mate.titleBadge != null && mate.titleBadge.tier >= 3) {
            opts.addElement(new MenuOption(60, Strings.joinGuildLabel));
        }
        if (Hero.getInstance().titleBadge != null && Hero.getInstance().titleBadge.tier >= 3 && mate.titleBadge == null) {
            opts.addElement(new MenuOption(61, Strings.guildInviteLabel));
        }
        opts.addElement(new MenuOption(62, Strings.blockLabel));

        // labels and codes are parallel arrays, kept in the order the options were added.
        String[] labels = new String[opts.size()];
        int[] codes = new int[opts.size()];
        for (int i = 0; i < opts.size(); i++) {
            MenuOption opt = (MenuOption) opts.elementAt(i);
            labels[i] = opt.label;
            codes[i] = opt.id;
        }

        this.pushScreen(new CommandMenu(this, mate.name + Strings.menuTitleSuffix, labels, codes, mate));
    }

    public static void handleWealthUpdate(Packet c) {
        try {
            int prev = Hero.getInstance().rating;
            Hero.getInstance().rating = c.readInt();
            // Only a rise in rating is announced. A fall is stored silently.
            if (prev < Hero.getInstance().rating) {
                String summary = Strings.gainPrefix + " " + Util.formatNumber(Hero.getInstance().rating - prev) + " " + Strings.currencyName;
                Logger.log(7, Strings.systemLabel, summary);
                GameApp.getInstance().getScreenHost().showBannerLevel(summary, -1);
                FloatText.show("+" + Util.formatNumber(Hero.getInstance().rating - prev), Hero.getInstance(), Hero.getInstance().labelY, 12);
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

	/**
	 * Each entry replaces the slot at its sortKey, and a zero millisLeft empties that slot. A
	 * sortKey outside the inventory array throws, so the remaining entries of the packet are not
	 * applied.
	 */
	public static void loadItemSlots(Packet p) {
		try {
			short cnt = p.readShort();

			for (int i = 0; i < cnt; i++) {
				ItemStack item = new ItemStack();
				item.read(p);
				if (item.millisLeft == 0L) {
					Hero.getInstance().inventory[item.sortKey] = null;
				} else {
					Hero.getInstance().inventory[item.sortKey] = item;
				}
			}
		} catch (Exception e) {
			Util.logError();
		}
	}

	/**
	 * The index is read only when a MissionScreen is on top. Otherwise the packet is left unread.
	 */
	public static void clearBagSlot(Packet p) {
		try {
			Panel pn = getInstance().getTop();
			if (pn instanceof MissionScreen) {
				short idx = p.readShort();
				MissionScreen wn = (MissionScreen) pn;

				for (int j = 0; j < wn.slotRecords.length; ++j) {
					for (int k = 0; k < wn.slotRecords[j].length; ++k) {
						for (int m = 0; m < wn.slotRecords[j][k].length; ++m) {
							// Only the first cell with a matching id is disabled and refreshed. If
							// no cell matches, nothing changes.
							if (wn.slotRecords[j][k][m].index == idx) {
								wn.slotRecords[j][k][m].selected = false;
								wn.refreshAlerts();
								return;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Util.logError();
		}
	}

	public static void readBagItem(Packet p) {
		try {
			Panel pn = getInstance().getTop();
			if (pn instanceof MissionScreen) {
				((MissionScreen) pn).readSpinResult(p);
			}
		} catch (Exception e) {
			Util.logError();
		}
	}

	public static void updateBag(Packet p) {
		try {
			Panel pn = getInstance().getTop();
			if (pn instanceof MissionScreen) {
				MissionScreen wnx = (MissionScreen) pn;
				wnx.loadState(p);
				wnx.refreshAlerts();
			}
		} catch (Exception e) {
			Util.logError();
		}
	}

	public static void setGold(Packet p) {
		try {
			Panel pnx = getInstance().getTop();
			if (pnx instanceof FusionWindow) {
				FusionWindow wn = (FusionWindow) pnx;
				wn.level = p.readByte();
			}
		} catch (Exception e) {
			Util.logError();
		}
	}

	public static void updateSkillCooldown(Packet p) {
		try {
			int id = p.readInt();
			int value = p.readInt();

			for (int i = 0; i < getInstance().candidates.size(); ++i) {
				ItemStack item = (ItemStack) getInstance().candidates.get(i);
				// Only the first candidate whose slotCount equals the id is updated. Failures are
				// swallowed without logging.
				if (item.slotCount == id) {
					item.index = value;
					return;
				}
			}
		} catch (Exception e) {
		}

	}

	public static void readCharacterHp(Packet p, Hero h) {
		try {
			// The packet carries a player id only when no Hero is passed in. If the lookup finds
			// no one, the resulting exception is logged and no HP is set.
			if (h == null) {
				h = getInstance().findPlayerById(p.readInt());
			}

			// maxHp comes before hp in the packet, so this read order must match it.
			h.maxHp = p.readInt();
			h.hp = p.readInt();
		} catch (Exception e) {
			Util.logError();
		}
	}

	// Picks the reachable map with the shortest path among those the hero's level allows.
	public static void pickBestSkill(Arena arena) {
		Vector closest = null;

		for (int i = 0; i < GameApp.getInstance().maps.length; ++i) {
			if (GameApp.getInstance().maps[i].isUnlocked()
					&& ((GameApp.getInstance().maps[i].id == 68 && Hero.getInstance().getLevel() >= 50)
							|| (GameApp.getInstance().maps[i].id == 59 && Hero.getInstance().getLevel() >= 40)
							|| (GameApp.getInstance().maps[i].id == 85 && Hero.getInstance().getLevel() >= 30)
							|| (GameApp.getInstance().maps[i].id == 69 && Hero.getInstance().getLevel() >= 20)
							|| (GameApp.getInstance().maps[i].id == 60 && Hero.getInstance().getLevel() >= 10))) {
				Vector path = getInstance().findShortestPath(GameApp.getMapGraph(), getInstance().scrollX2,
						GameApp.getInstance().maps[i].id, true);
				// The first qualifying map is always taken. A later map replaces it only when its
				// path is non-empty and strictly shorter, so ties keep the earlier map. If no map
				// qualifies, arena.mapId is left unchanged.
				if (closest == null || (path.size() > 0 && path.size() < closest.size())) {
					arena.mapId = GameApp.getInstance().maps[i].id;
					closest = path;
				}
			}
		}

	}

	public static void sendPing(String cmd) {
		try {
			Packet packet = new Packet((byte) 41);
			packet.writeString(cmd);
			packet.send();
		} catch (Exception e) {
			Util.logError();
		}
	}

	private void moveToTarget(boolean mark) {
		int dist = Util.distance(Hero.getInstance().posX, Hero.getInstance().posY, this.selectedObject.posX, this.selectedObject.posY);
		if (this.canReach((Point) this.selectedObject)) {
			this.autoAttack = false;
			this.selectedObject = null;
		} else {
			if (this.selectedObject instanceof Building) {
				Building building = (Building) this.selectedObject;
				if (getInstance().pendingAction == null) {
					if (dist <= this.attackRange) {
						this.autoAttack = false;
						this.autoMove = false;
						Hero.getInstance().clearTarget();
						if (building.getTemplate().mode == 9) {
							this.sendDrop(building);
						}
					} else if (Hero.getInstance().target != null) {
						if (Hero.getInstance().target.posX != this.selectedObject.posX
								&& Hero.getInstance().target.posY != this.selectedObject.posY) {
							Hero.getInstance().faceTowards(this.selectedObject);
							Hero.getInstance().target.posX = this.selectedObject.posX;
							Hero.getInstance().target.posY = this.selectedObject.posY;
						}
					} else {
						Hero.getInstance().faceTowards(this.selectedObject);
						Hero.getInstance().handleClick(this.selectedObject.posX, this.selectedObject.posY);
					}

					return;
				}

				// Kinds 9, 10 and 11 are not checked against the pending action's range. They use
				// the fixed distance of 40 below.
				boolean sk = building.getTemplate().mode != 9 && building.getTemplate().mode != 10
						&& building.getTemplate().mode != 11;
				// The action's reach must cover the distance (its range is the MP it costs).
				if (sk && dist <= getInstance().pendingAction.attackRange) {
					this.autoAttack = false;
					Hero.getInstance().clearTarget();
					Hero.getInstance().syncPosition();
					Hero.getInstance().tryStartQuest(getInstance().pendingAction, this.selectedObject);
					return;
				}

				if ((building.getTemplate().mode == 9 || building.getTemplate().mode == 10
						|| building.getTemplate().mode == 11) && dist <= 40) {
					this.autoAttack = false;
					Hero.getInstance().clearTarget();
					Hero.getInstance().syncPosition();
					if (building.getTemplate().mode == 10) {
						try {
							// The progress panel opens even if this request fails to send.
							Packet request = new Packet((byte) 8);
							request.writeShort(building.id);
							request.send();
						} catch (Exception e) {
							Util.logError();
						}

						this.pushScreen(new ProgressPanel(this, building.getTemplate().delay,
								building.getTemplate().hint, 0));
					} else if (building.getTemplate().mode == 9) {
						// If the hero is within 20 horizontally, it is moved to 20 on its own
						// side. For example, a building at x=100 and a hero at x=95 puts the hero
						// at x=80.
						if (Util.delta(Hero.getInstance().posX, building.posX) < 20) {
							if (building.posX >= Hero.getInstance().posX) {
								Hero.getInstance().posX = (short) (building.posX - 20);
							} else {
								Hero.getInstance().posX = (short) (building.posX + 20);
							}
						}

						Hero.getInstance().posY = building.posY;
						this.sendDrop(building);
					}

					return;
				}

				if (Hero.getInstance().target == null) {
					if (mark) {
						Hero.getInstance().faceTowards(this.selectedObject);
						Hero.getInstance().target = new Marker(this.selectedObject.posX, this.selectedObject.posY,
								Hero.getInstance().size);
					} else {
						Hero.getInstance().handleClick(this.selectedObject.posX, this.selectedObject.posY);
					}

					return;
				}

				// If the marker already shares an x or y with the target, it is left alone.
				// Otherwise control falls through to the re-aim at the end.
				if (Hero.getInstance().target.posX == this.selectedObject.posX
						|| Hero.getInstance().target.posY == this.selectedObject.posY) {
					return;
				}
			} else {
				if ((this.selectedObject instanceof Hero) && this.canAttack((Hero) this.selectedObject)
						&& getInstance().pendingAction != null) {
					if (dist <= getInstance().pendingAction.attackRange) {
						this.autoAttack = false;
						Hero.getInstance().clearTarget();
						Hero.getInstance().syncPosition();
						Hero.getInstance().tryStartQuest(getInstance().pendingAction, this.selectedObject);
						return;
					}

					if (Hero.getInstance().target == null) {
						Hero.getInstance().faceTowards(this.selectedObject);
						Hero.getInstance().handleClick(this.selectedObject.posX, this.selectedObject.posY);
						return;
					}

					if (Hero.getInstance().target.posX != this.selectedObject.posX
							&& Hero.getInstance().target.posY != this.selectedObject.posY) {
						Hero.getInstance().faceTowards(this.selectedObject);
						Hero.getInstance().target.posX = this.selectedObject.posX;
						Hero.getInstance().target.posY = this.selectedObject.posY;
					}
					return;
				}

				// Moving sprites use the ranged distance. Every other target uses attackRange.
				int gx = this.selectedObject instanceof MovingSprite ? this.rangeRanged : this.attackRange;
				if (dist <= gx) {
					this.autoAttack = false;
					this.autoMove = false;
					Hero.getInstance().clearTarget();
					Hero.getInstance().syncPosition();
					if (this.selectedObject instanceof ActorSprite) {
						if (!SettingsScreen3.getInstance().isEnabled()) {
							ActorSprite actor = (ActorSprite) this.selectedObject;
							actor.faceTowards(Hero.getInstance());
							Hero.getInstance().faceTowards(this.selectedObject);
							Hero.getInstance().posY = this.selectedObject.posY;
							this.sendUse(actor);
						}

						return;
					}

					if (this.selectedObject instanceof MovingSprite) {
						if (!SettingsScreen3.getInstance().isEnabled()) {
							try {
								Hero.getInstance().syncPosition();
								MovingSprite sprite = (MovingSprite) this.selectedObject;
								Packet p = new Packet((byte) 59);
								p.writeShort(sprite.id);
								p.send();
							} catch (IOException e) {
							}
						}

						return;
					}

					if ((this.selectedObject instanceof Hero) && getInstance().pendingAction != null) {
						this.showActionMenu((Hero) this.selectedObject);
					}
					return;
				}

				if (Hero.getInstance().target == null) {
					Hero.getInstance().faceTowards(this.selectedObject);
					Hero.getInstance().handleClick(this.selectedObject.posX, this.selectedObject.posY);
					return;
				}

				if (Hero.getInstance().target.posX == this.selectedObject.posX
						|| Hero.getInstance().target.posY == this.selectedObject.posY) {
					return;
				}
			}

			// Hero.target is non-null here, because every branch that finds it null has already
			// returned.
			Hero.getInstance().faceTowards(this.selectedObject);
			Hero.getInstance().target.posX = this.selectedObject.posX;
			Hero.getInstance().target.posY = this.selectedObject.posY;
		}

	}

	public static GameScreen getInstance() {
		if (instance == null) {
			instance = new GameScreen();
		}
		return instance;
	}

	public static void loadSkillStates(Packet p) {
		try {
			short count = p.readShort();

			for (int i = 0; i < count; i++) {
				ItemStack item = new ItemStack();
				item.read(p);

				// The logged amount is new quantity minus old. For example, a stack going from 3
				// to 5 reports 2.
				int delta = item.getQuantity();
				if (Hero.getInstance().inventory[item.sortKey] != null) {
					delta -= Hero.getInstance().inventory[item.sortKey].getQuantity();
				}

				// The slot is overwritten before the expiry check. An expired item therefore ends
				// up null and produces no message.
				Hero.getInstance().inventory[item.sortKey] = item;
				if (item.millisLeft == 0L) {
					Hero.getInstance().inventory[item.sortKey] = null;
				} else {
					Logger.log(7, Strings.itemLogTitle, new StringBuffer().append(Strings.receivedPrefix).append(" ")
							.append(delta).append(" ").append(item.getDefinition().name).toString());
					GameApp.getInstance().getScreenHost().showBannerLevel(new StringBuffer().append(Strings.receivedPrefix)
							.append(" ").append(delta).append(" ").append(item.getDefinition().name).toString(), -1);
				}
			}
		} catch (Exception e) {
		}

	}

	public static void readMonsterHp(Packet p, Hero h) {
		try {
			if (h == null) {
				h = getInstance().findPlayerById(p.readInt());
			}

			// Unlike readCharacterHp, only hp is in this packet.
			h.hp = p.readInt();
		} catch (Exception e) {
			Util.logError();
		}
	}

	public static void sendChat(String chatText) {
		try {
			ReplyScreen reply = new ReplyScreen(getInstance());
			reply.startReply((Bar) null);
			reply.nameField.setText(chatText);
			getInstance().pushScreen(reply);
		} catch (Exception e) {
			Util.logError();
		}
	}

	private boolean findNextTarget(boolean penalty) {
		// While the setting is enabled, no target is picked and forceTarget is left unchanged.
		if (SettingsScreen3.getInstance().isEnabled()) {
			return false;
		} else {
			this.forceTarget = false;
			// Candidates are scanned in depth order, and the first one that qualifies becomes the
			// target.
			Collections.sort(this.removedList, GameObject.DEPTH_ORDER);
			if (Hero.getInstance().defaultQuest.range > 200) {
				short range = Hero.getInstance().defaultQuest.range;
			}

			for (int i = 0; i < this.removedList.size(); ++i) {
				GameObject roc = (GameObject) this.removedList.elementAt(i);
				if (!this.canReach((Point) roc)) {
					// When penalty is true, none of these skip filters apply.
					if (!penalty) {
						if (roc instanceof ActorSprite) {
							continue;
						}

						if (roc instanceof Hero) {
							Hero roc2 = (Hero) roc;
							if (roc2.ghost) {
								this.selectedObject = null;
								continue;
							}

							// Only in menu modes 6, 7 and 10 are heroes in state 4, blocked by
							// name, or carrying effect type 46 skipped.
							if (this.getActiveMenu().code == 6
									|| getInstance().getActiveMenu().code == 10
									|| getInstance().getActiveMenu().code == 7) {
								if (roc2.state == 4 || this.inventory.contains(roc2.name)) {
									this.selectedObject = null;
									continue;
								}

								boolean found = false;

								for (int j = 0; j < roc2.effects.size(); ++j) {
									if (((Enemy) roc2.effects.elementAt(j)).typeIndex == 46) {
										this.selectedObject = null;
										found = true;
										break;
									}
								}

								if (found) {
									continue;
								}
							}
						} else if (roc instanceof Building) {
							Building building = (Building) roc;
							Attribute cell = this.getSelectedEntry();
							// Because && binds tighter than ||, the hotbar and selected-entry item
							// match applies only to kind 10. Kind 11, or scrollX2 of 41, always
							// skips the building.
							if (getInstance().scrollX2 == 41
									|| building.getTemplate().mode == 11
									|| building.getTemplate().mode == 10
											&& (this.hotbar == null || this.hotbar.type != 2
													|| this.hotbar.itemId != building.itemId)
											&& (cell == null || cell.kind != 2 || cell.getValue() != building.itemId)) {
								continue;
							}
						}
					}

					// Distance is measured to the hero's base Y rather than posY.
					int dist = Util.distance(roc.posX, roc.posY, Hero.getInstance().posX, Hero.getInstance().getBottom());
					if ((roc instanceof Building && ((Building) roc).isInteractive()
							|| roc instanceof Hero && this.canAttack((Hero) roc))
							&& !roc.isBusy() && Hero.getInstance().defaultQuest != null) {
						this.selectedObject = roc;
						return true;
					}

					// Moving sprites are taken only within 50, whatever other condition applies.
					if (roc instanceof MovingSprite && dist < 50) {
						this.selectedObject = roc;
						return true;
					}
				}
			}

			return false;
		}
	}

	private ItemStack findSkillToUse(boolean allowHighLevel) {
		ItemStack closest = null;

		try {
			Vector items = new Vector();

			int end;
			for (end = 0; end < Hero.getInstance().inventory.length; ++end) {
				if (Hero.getInstance().inventory[end] != null
						&& Hero.getInstance().inventory[end].getDefinition().category == 22) {
					items.add(Hero.getInstance().inventory[end]);
				}
			}

			// The loops below run from the end of the sorted list toward the start. The last
			// assignment therefore wins, which picks the earliest qualifying item in comparator
			// order.
			Collections.sort(items, ItemStack.comparator);
			boolean noneUsable = true;
			if (!allowHighLevel) {
				int cap = SettingsScreen3.getInstance().getValue13();
				int levelBit = 60;
				// Cap values 1 to 6 lower the limit to 55, 50, 40, 30, 20 and 10. Any other value
				// keeps 60.
				if (cap >= 0) {
					switch (SettingsScreen3.getInstance().getValue13()) {
						case 1:
							levelBit = 55;
							break;
						case 2:
							levelBit = 50;
							break;
						case 3:
							levelBit = 40;
							break;
						case 4:
							levelBit = 30;
							break;
						case 5:
							levelBit = 20;
							break;
						case 6:
							levelBit = 10;
							break;
						default:
							break;
					}
				}

				for (int i = items.size() - 1; i >= 0; --i) {
					ItemStack item = (ItemStack) items.elementAt(i);
					if (item.getDefinition().minLevel <= Hero.getInstance().getLevel()
							&& item.getDefinition().minLevel <= levelBit) {
						closest = item;
					}
				}
			} else {
				for (int k = items.size() - 1; k >= 0; --k) {
					ItemStack item1 = (ItemStack) items.elementAt(k);
					if (item1.getDefinition().minLevel <= Hero.getInstance().getLevel()) {
						closest = item1;
						noneUsable = false;
					}
				}

				// The banner is shown only when matching items exist but none is at or below the
				// hero's level.
				if (items.size() > 0 && noneUsable) {
					this.showBannerLevel(Strings.noUsableItem, -1);
				}
			}
		} catch (Exception e) {
		}

		return closest;
	}

	private void drawCooldown(CanvasRenderer g) {
		if (!SettingsScreen3.getInstance().isSecondFree()) {
			return;
		}

		try {
			long remaining = Hero.getInstance().exp;

			int k;
			// The loop subtracts each level's requirement until the rest is smaller than the next
			// one. k becomes the level and remaining the progress within it. For example, a table
			// of 100 and 200 with 250 exp gives level 1 and 75.00%.
			for (k = 0; k < GameApp.getInstance().expTable.length && remaining >= GameApp.getInstance().expTable[k];
					remaining -= GameApp.getInstance().expTable[k++]) {
			}

			// If exp covers every table entry, k equals the table length and this index throws, so
			// nothing is drawn.
			float percent = remaining * 100.0F / GameApp.getInstance().expTable[k];
			FontSet.drawTextWithStyle(FontSet.first, g, new StringBuffer().append(Strings.levelPrefix).append(k)
					.append(" + ").append(String.format("%.2f", Float.valueOf(percent))).append("%").toString(), 5,
					height - 11, 0, -2560, -10275328);
		} catch (Exception e) {
			Util.logError();
		}

	}

	public static void removeSkill(Packet p) {
		try {
			// The packet order is agility, then strength, then the slot index.
			Hero.getInstance().reportAgilityDelta(p.readInt(), false, true);
			Hero.getInstance().reportStrengthDelta(p.readInt(), false, true);
			short slotIndex = p.readShort();
			Hero.getInstance().inventory[slotIndex] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	public static void sendRequest(String cmd) {
		try {
			Packet packet = new Packet((byte) 79);
			packet.writeString(cmd);
			packet.send();
		} catch (Exception e) {
			Util.logError();
		}

	}

    public static GameScreen current() { return instance; }

    /**
     * Failures are dropped without a report, unlike most senders here.
     */
    private static void sendAckValue(int arg) {
        try {
            Packet packet = new Packet((byte) -15);
            packet.writeInt(arg);
            packet.send();
        } catch (Exception e) {
        }
    }

    public static void sendStringRequest(String arg) {
        try {
            Packet packet = Packet.newPacketC((byte) -52);
            packet.writeString(arg);
            packet.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    public static void sendText2(String arg) {
        try {
            Packet packet = new Packet((byte) 34);
            packet.writeString(arg);
            packet.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    public static void sendPairRequest(int send, int arg) {
        try {
            Packet packet = new Packet((byte) 53);
            // A short comes first, then an int.
            packet.writeShort(send);
            packet.writeInt(arg);
            packet.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    public static void sendValue(int arg) {
        try {
            Packet packet = new Packet((byte) 122);
            packet.writeInt(arg);
            packet.send();
        } catch (Exception e) {
        }
    }

    public static void sendIntRequest(int arg) {
        try {
            Packet packet = new Packet((byte) 117);
            packet.writeInt(arg);
            packet.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    public static void sendName(String argName) {
        try {
            Packet packet = Packet.newPacketC((byte) -54);
            packet.writeString(argName);
            packet.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    public static void sendTextCommand(String arg) {
        try {
            Packet packet = new Packet((byte) 39);
            packet.writeString(arg);
            packet.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    public static void splitItemStack(Packet arg) {
        try {
            // The source slot keeps the first amount, a copy with the second amount goes to the target slot.
            short sourceSlot = arg.readShort();
            int sourceAmount = arg.readInt();
            Hero.getInstance().inventory[sourceSlot].setAmount(sourceAmount);
            Hero.getInstance().inventory[sourceSlot].sortKey = sourceSlot;
            short targetSlot = arg.readShort();
            int targetAmount = arg.readInt();
            // The copy is taken after the source amount changes, so the target inherits the
            // source's other fields. Its amount and sortKey are then overwritten.
            Hero.getInstance().inventory[targetSlot] = Hero.getInstance().inventory[sourceSlot].copy();
            Hero.getInstance().inventory[targetSlot].setAmount(targetAmount);
            Hero.getInstance().inventory[targetSlot].sortKey = targetSlot;
        } catch (Exception e) {
        }
    }

    public static void moveItemToBag(Packet arg) {
        try {
            short invA = arg.readShort();
            short invB = arg.readShort();

            // Moves a stack from the inventory into the bag, adding to a stack already there.
            ItemStack temp = Hero.getInstance().inventory[invA];
            // The source slot is cleared before merging. When the bag slot is occupied, only the
            // quantity moves and the moved object is dropped. The existing stack keeps its own
            // sortKey.
            Hero.getInstance().inventory[invA] = null;

            if (Hero.getInstance().bag[invB] != null) {
                Hero.getInstance().bag[invB].setAmount(Hero.getInstance().bag[invB].getQuantity() + temp.getQuantity());
            } else {
                Hero.getInstance().bag[invB] = temp;
                Hero.getInstance().bag[invB].sortKey = invB;
            }
        } catch (Exception e) {
        }

    }

    public static void moveItemToInventory(Packet arg) {
        try {
            short invA = arg.readShort();
            short invB = arg.readShort();

            // Moves a stack from the bag into the inventory, adding to a stack already there.
            ItemStack temp = Hero.getInstance().bag[invA];
            // The source slot is cleared first. Merging into an occupied slot keeps that slot's
            // object and adds only the quantity.
            Hero.getInstance().bag[invA] = null;
            if (Hero.getInstance().inventory[invB] != null) {
                Hero.getInstance().inventory[invB].setAmount(Hero.getInstance().inventory[invB].getQuantity() + temp.getQuantity());
            } else {
                Hero.getInstance().inventory[invB] = temp;
                Hero.getInstance().inventory[invB].sortKey = invB;
            }
        } catch (Exception e) {
        }
    }

    public static void addItemFromPacket(Packet arg) {
        try {
            ItemStack temp = new ItemStack();
            temp.read(arg);
            // The gain is measured against the stack it replaces. Holding 5 and receiving 8 logs
            // 3. An empty slot logs the full 8.
            int diff = temp.getQuantity();
            if (Hero.getInstance().inventory[temp.sortKey] != null)
                diff -= Hero.getInstance().inventory[temp.sortKey].getQuantity();
            Hero.getInstance().inventory[temp.sortKey] = temp;

            // The stack is stored first and then removed when no time is left, so the slot always
            // ends empty in that case.
            if (temp.millisLeft == 0) {
                Hero.getInstance().inventory[temp.sortKey] = null;
                return;
            }

            // Ids 269 to 273 update the slot without a log entry or notice.
            if (temp.itemId >= 269 && temp.itemId <= 273)
                return;

            Logger.log(7, Strings.itemLogTitle, Strings.itemGainPrefix + " " + diff + " " + temp.getDefinition().name);
            GameApp.getInstance().getScreenHost().showBannerLevel(Strings.itemGainPrefix + " " + diff + " " + temp.getDefinition().name, -1);

        } catch (Exception e) {
        }
    }

    private ItemStack pickItem(boolean argForce) {

        ItemStack result = null;

        try {
            Vector items = new Vector();

            for (int i = 0; i < Hero.getInstance().inventory.length; i++) {
                if (Hero.getInstance().inventory[i] != null && Hero.getInstance().inventory[i].getDefinition().category == 23) {
                    items.add(Hero.getInstance().inventory[i]);
                }
            }

            Collections.sort(items, ItemStack.comparator);
            boolean showWarning = true;
            if (!argForce) {
                // Highest item level allowed by the current setting.
                int lim2 = 60;
                // Negative settings skip the switch and keep the limit at 60. Setting 6 gives 10
                // and setting 1 gives 55.
                if (SettingsScreen3.getInstance().getValue14() >= 0) {
                    switch (SettingsScreen3.getInstance().getValue14()) {
                        case 6:
                            lim2 = 10;
                            break;
                        case 5:
                            lim2 = 20;
                            break;
                        case 4:
                            lim2 = 30;
                            break;
                        case 3:
                            lim2 = 40;
                            break;
                        case 2:
                            lim2 = 50;
                            break;
                        case 1:
                            lim2 = 55;
                            break;
                        case 0:
                        default:
                            lim2 = 60;
                    }
                }

                // The walk runs from the end of the sorted list and overwrites result on each
                // match, so the first qualifying stack in sort order wins. No match leaves null.
                for (int i = items.size() - 1; i >= 0; --i) {
                    ItemStack item = (ItemStack) items.elementAt(i);
                    if (item.getDefinition().minLevel <= Hero.getInstance().getLevel() && item.getDefinition().minLevel <= lim2) {
                        result = item;
                    }
                }
            } else {
                // Forced mode ignores the setting limit and checks only the hero's level.
                for (int i = items.size() - 1; i >= 0; --i) {
                    ItemStack item = (ItemStack) items.elementAt(i);
                    if (item.getDefinition().minLevel <= Hero.getInstance().getLevel()) {
                        result = item;
                        showWarning = false;
                    }
                }

                // The warning appears only in forced mode, when usable-category stacks exist but
                // none fits the hero's level.
                if (items.size() > 0 && showWarning) {
                    showBannerLevel(Strings.noUsableItemWarning, -1);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    private boolean requestCraft(int argLevel) {

        int levelValue = SettingsScreen3.getInstance().getLevelValue();
        // A level value of 0 disables the request before any scan.
        if (levelValue == 0)
            return false;

        Vector items = new Vector();
        for (int i = 0; i < Hero.getInstance().inventory.length; i++) {
            if (Hero.getInstance().inventory[i] != null && Hero.getInstance().inventory[i].isTypeTwentyOne() && Hero.getInstance().inventory[i].itemId <= argLevel) {
                items.add(Hero.getInstance().inventory[i]);
            }
        }

        Collections.sort(items, ItemStack.comparator);
        int lim = 16;
        // At most 16 stacks are considered, taken from the front of the sorted list.
        lim = items.size() > 16 ? 16 : items.size();
        Vector toCraft = new Vector();
        int sumCost = 0;

        // Items are taken in order until they reach half of the next tier's value; then the request is sent.
        for (int i = 0; i < lim; ++i) {
            ItemStack item = (ItemStack) items.get(i);
            toCraft.add(item);
            // tierValues is indexed by item id. The running sum is kept as an int.
            sumCost = (int) ((long) sumCost + GameApp.getInstance().tierValues[item.itemId]);
            // Integer division happens first, so the share is a whole percent before the compare.
            // With a next-tier value of 1000, items worth 200 and 300 give 500 * 100 / 1000 = 50,
            // so the request is sent after the second item.
            if (sumCost * 100 / GameApp.getInstance().tierValues[argLevel + 1] >= 50.0F) {
                // Even when the value threshold is met, the request is dropped if the next tier's
                // requirement is above the hero's lastAgility. The notice is shown and nothing is
                // sent.
                if (GameApp.getInstance().tierRequirements[argLevel + 1] > Hero.getInstance().agility) {
                    SettingsScreen3.getInstance().clearSlotSeven(7, -1);
                    GameApp.getInstance().getScreenHost().showBannerLevel(Strings.requirementNotMetMessage, -48128);
                    return false;
                }

                try {
                    lastActionTime = System.currentTimeMillis();

                    Packet packet = new Packet((byte) 108);
                    packet.writeBoolean(true);
                    // Layout: a true flag, the stack count, then one short slot index per stack in
                    // the order they were taken.
                    packet.writeByte(toCraft.size());
                    for (int j = 0; j < toCraft.size(); ++j) {
                        packet.writeShort(((ItemStack) toCraft.get(j)).sortKey);
                    }

                    packet.send();
                } catch (IOException e) {
                }
                // True is returned once the threshold is reached, even when sending threw
                // IOException.
                return true;
            }

        }
        return false;
    }

    private boolean hasNearbyItem(int argId) {

        for (int i = 0; i < getInstance().inventory.slots.size(); i++) {
            // Entries are matched by name, and the found hero's id is compared.
            Hero h2 = findMapByName(((Goods) getInstance().inventory.slots.elementAt(i)).name);
            if (h2 != null && h2.id == argId)
                return true;
        }

        return false;
    }

    private boolean containsId(int id) {
        return this.blockedIds.contains(id);
    }

    private void enterMap(int argX, int argY) {
        camera.reset();

        SettingsScreen3.resetFlags();

        autoAttack = false;
        camera2 = null;
        Point bo = getInstance().boundsGrid.findNearestBlockEdge(argX, argY);
        int y2 = argY;
        // Snap to the nearby block edge when it is close but not right on the target.
        if (bo != null && Util.abs(argY - bo.posY) > 1 && Util.abs(argY - bo.posY) < 50) {
            y2 = (int) bo.posY;
        }

        Hero.getInstance().handleClick(argX, y2);
        SettingsScreen3.getInstance().setAutoEnabled(false);
        // The hero position after the click is recorded alongside lastTick and the delay below.
        flags = Hero.getInstance().posX;
        mode2 = Hero.getInstance().posY;
        lastTick = Util.now();
        commandDelay = 1000;
    }

    private void activateEvent(int argArg) {

        Unit2 unt = (Unit2) getInstance().items.elementAt(argArg);

        // A grounded unit facing a non-building target acts only if that target is an attackable
        // Hero. Otherwise it returns without acting.
        if (!unt.isFlying() && selectedObject != null && !(selectedObject instanceof Building)) {
            if (selectedObject instanceof Hero && canAttack((Hero) selectedObject)) {
                unt.visible = true;
                handleAction(unt, false);
            }
            return;
        }
        // Reached when the unit flies, there is no target, or the target is a Building.
        unt.visible = true;
        handleAction(unt, false);
    }

    private Building findBranch(int code) {
        // Linear scan. The first building with the id is returned, or null.
        for (int i = 0; i < buffList.size(); ++i) {
            Building c = (Building) buffList.elementAt(i);
            if (c.id == code) {
                return c;
            }
        }

        return null;
    }

    public static void readInventory2(Packet arg) {
        try {
            int i0;
            // Every slot is cleared first, so slots absent from the packet end up empty.
            for (i0 = 0; i0 < Hero.getInstance().inventory.length; ++i0) {
                Hero.getInstance().inventory[i0] = null;
            }
            // Packet order: an int, a short stack count, then that many stacks, each placed at its
            // own sortKey.
            Hero.getInstance().strength = arg.readInt();
            short invLength = arg.readShort();
            for (i0 = 0; i0 < invLength; ++i0) {
                ItemStack item = new ItemStack();
                item.read(arg);
                Hero.getInstance().inventory[item.sortKey] = item;
            }
        } catch (Exception e) {
            Util.logError();
        }

    }

    public static int countSpecialItems() {

        int itemAmount = 0;
        int noteAmount = 0;
        int count = 0;
        for (int i = 0; i < Hero.getInstance().inventory.length; i++) {
            if (Hero.getInstance().inventory[i] != null) {
                if (Hero.getInstance().inventory[i].itemId == 176) {
                    noteAmount += Hero.getInstance().inventory[i].getQuantity();
                }
                if (Hero.getInstance().inventory[i].itemId == 160 && !Hero.getInstance().inventory[i].noted) {
                    itemAmount += Hero.getInstance().inventory[i].getQuantity();
                }
            }
        }

        // The result is 0 to 3. Item 176 counts noted or not, but item 160 counts only when not
        // noted.
        if (noteAmount >= 2) {
            count++;
        }

        if (Hero.getInstance().rating >= 5 && itemAmount > 0) {
            count += 2;
        }
        return count;
    }

    public static int getActiveSkillId() {
        short res = -1;
        try {
            Vector items = new Vector();
            for (int i = 0; i < Hero.getInstance().inventory.length; ++i) {
                if (Hero.getInstance().inventory[i] != null && Hero.getInstance().inventory[i].getDefinition().category == 22) {
                    items.add(Hero.getInstance().inventory[i]);
                }
            }

            Collections.sort(items, ItemStack.comparator);
            if (items.size() > 0) {
                res = ((ItemStack) items.firstElement()).getDefinition().iconId;
            }

            // As in pickItem, the backwards walk leaves the first qualifying stack in sort order.
            // If none qualifies, the first stack's effect stays. With no stacks the result is -1.
            for (int i = items.size() - 1; i >= 0; --i) {
                ItemStack item = (ItemStack) items.elementAt(i);
                if (item.getDefinition().minLevel <= Hero.getInstance().getLevel()) {
                    res = item.getDefinition().iconId;
                }
            }
        } catch (Exception e) {
        }
        return res;
    }

    public static int getActiveBuffId() {
        short res = -1;

        try {
            Vector items = new Vector();

            for (int i = 0; i < Hero.getInstance().inventory.length; ++i) {
                if (Hero.getInstance().inventory[i] != null && Hero.getInstance().inventory[i].getDefinition().category == 23) {
                    items.add(Hero.getInstance().inventory[i]);
                }
            }

            Collections.sort(items, ItemStack.comparator);
            if (items.size() > 0) {
                res = ((ItemStack) items.firstElement()).getDefinition().iconId;
            }

            // Same selection as getActiveSkillId, over category 23 instead of 22.
            for (int i = items.size() - 1; i >= 0; --i) {
                ItemStack item = (ItemStack) items.elementAt(i);
                if (item.getDefinition().minLevel <= Hero.getInstance().getLevel()) {
                    res = item.getDefinition().iconId;
                }
            }
        } catch (Exception e) {
        }

        return res;
    }

    public final void applyItemPair(Packet argTrade) {

        try {
            ItemStack olds1 = new ItemStack();
            olds1.read(argTrade);
            olds1.tradeLimit = argTrade.readByte();

            // For trade limits 2 and 3 the slot index is the item's equip slot (rarity), replacing
            // the sortKey read from the packet.
            if (olds1.tradeLimit == 2 || olds1.tradeLimit == 3) {
                olds1.sortKey = olds1.getDefinition().rarity;
            }

            Hero.getInstance().getEquipSlots(olds1.tradeLimit)[olds1.sortKey] = olds1;
            ItemStack olds2 = new ItemStack();
            olds2.read(argTrade);
            olds2.tradeLimit = argTrade.readByte();
            if (olds2.tradeLimit == 2 || olds2.tradeLimit == 3) {
                olds2.sortKey = olds2.getDefinition().rarity;
            }
            Hero.getInstance().getEquipSlots(olds2.tradeLimit)[olds2.sortKey] = olds2;
            // After both stacks comes a short naming the inventory slot to empty.
            Hero.getInstance().inventory[argTrade.readShort()] = null;

            Panel sc = getTop();
            if (sc instanceof TradeScreen) {
                // Show both received items in the open trade screen.
                TradeScreen t2 = (TradeScreen) sc;
                t2.locked = true;
                t2.effect = new Effect(114, 0, 0);
                // All offers are cleared so only the two received stacks remain shown.
                for (int _k = 0; _k < t2.offers.length; _k++) {
                    t2.offers[_k] = null;
                }

                t2.offers[0] = olds1;
                t2.offers[1] = olds2;
            }

        } catch (Exception e) {
        }

    }

    public final void saveProgress() {
        try {
            confirmButton.update();
            confirmButton.refresh();
            helpButton.setFrameIndex(helpButton.getFrameIndex());
            // autoTask may be null, and then the selection sync is skipped.
            if (autoTask != null) {
                autoTask.syncSelection();
            }
        } catch (Exception ignored) {
        }
    }

    public final void updateQueueState() {
        try {
            // For entries of kind 17 the cost follows the hero's base frame.
            if (getInstance().getSelectedEntry().kind == 17) {
                // baseCost is used below as an actor id for the marker, so these values choose
                // that actor. Frames n and n + 5 share a value. Frames outside 0 to 8 leave
                // baseCost unchanged.
                if (Hero.getInstance().baseFrame == 0 || Hero.getInstance().baseFrame == 5) {
                    getInstance().getSelectedEntry().baseCost = 4;
                } else if (Hero.getInstance().baseFrame == 1 || Hero.getInstance().baseFrame == 6) {
                    getInstance().getSelectedEntry().baseCost = 7;
                } else if (Hero.getInstance().baseFrame == 2 || Hero.getInstance().baseFrame == 7) {
                    getInstance().getSelectedEntry().baseCost = 6;
                } else if (Hero.getInstance().baseFrame == 3 || Hero.getInstance().baseFrame == 8) {
                    getInstance().getSelectedEntry().baseCost = 8;
                } else if (Hero.getInstance().baseFrame == 4) {
                    getInstance().getSelectedEntry().baseCost = 5;
                }
            }
        } catch (Exception e) {
        }


        try {
            // Clear the old queue markers (effects 112 and 113) from every actor.
            for (int _k = 0; _k < creeps.size(); ++_k) {
                ActorSprite _npc = (ActorSprite) creeps.elementAt(_k);

                // Iterating backwards keeps removals from skipping the next effect.
                for (int i = _npc.effects.size() - 1; i >= 0; --i) {
                    Effect eff = (Effect) _npc.effects.get(i);
                    if (eff.typeId == 112 || eff.typeId == 113) {
                        _npc.effects.remove(eff);
                    }
                }
            }

            // Markers are cleared from creeps before this check, so they disappear even when no
            // region is selected.
            MainQuest selectedRegion = getSelectedRegion();
            if (selectedRegion == null) {
                return;
            }

            Vector effectList;
            Effect effect;

            // A negative actionCode puts marker 112 on the region's actor.
            if (actionCode < 0) {
                ActorSprite npc = findItemById(selectedRegion.npcId);
                if (npc == null) {
                    return;
                }
                effectList = npc.effects;
                effect = new Effect(112, 0, 0, -1);
            } else {
                // While steps remain, the marker goes to the actor of the current entry.
                if (actionCode < selectedRegion.steps.size()) {
                    Attribute e = getSelectedEntry();
                    if (e == null) {
                        return;
                    }

                    // An entry with no positive baseCost gets no marker.
                    if (e.baseCost > 0) {
                        ActorSprite n2 = findItemById(e.baseCost);
                        if (n2 == null) {
                            return;
                        }

                        n2.effects.addElement(new Effect(112, 0, 0, -1));
                    }
                    return;
                }

                // Once actionCode passes the last step, marker 113 goes on the region's actor.
                ActorSprite npc = findItemById(selectedRegion.npcId);
                if (npc == null) {
                    return;
                }

                effectList = npc.effects;
                effect = new Effect(113, 0, 0, -1);
            }

            effectList.addElement(effect);

        } catch (Exception e) {
        }
    }

    /**
     * Packet layout: an item, a byte selecting the slot array, a byte count, then that many short
     * inventory indices to clear. Any read or index failure is swallowed, so steps already applied
     * stay applied.
     */
    public final void applyUnitAction(Packet packet) {
        try {
            ItemStack item = new ItemStack();
            item.read(packet);
            item.tradeLimit = packet.readByte();
            // For slot arrays 2 and 3 the item's position comes from its definition's slotIndex,
            // not from the packet's sortKey.
            if (item.tradeLimit == 2 || item.tradeLimit == 3) {
                item.sortKey = item.getDefinition().rarity;
            }
            Hero.getInstance().getEquipSlots(item.tradeLimit)[item.sortKey] = item;
            byte count = packet.readByte();
            for (int i = 0; i < count; i++) {
                // Each index names an inventory slot that is now empty.
                Hero.getInstance().inventory[packet.readShort()] = null;
            }
            Panel screen = getTop();
            // With the store open, the item moves into the store's first offer and is taken back
            // out of the equip slot it was just placed in.
            if (screen instanceof ChestScreen) {
                ChestScreen store = (ChestScreen) screen;
                store.cost = 100;
                store.effect = new Effect(114, 0, 0);
                for (int i = 0; i < store.materialSlots.length; i++) {
                    store.materialSlots[i] = null;
                }
                store.mainSlots[0] = item;
                Hero.getInstance().getEquipSlots(item.tradeLimit)[item.sortKey] = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when mode is past the end of mainQuests; a negative mode throws, is logged, and
     * also yields null.
     */
    public final MainQuest getSelectedRegion() {
        try {
            if (mode < GameApp.getInstance().mainQuests.length)
                return GameApp.getInstance().mainQuests[getInstance().mode];
        } catch (Exception e) {
            Util.logError();
        }
        return null;
    }

    /**
     * Reads the same layout as applyUnitAction. Unlike the store case, the item stays in its equip
     * slot and also appears as the second offer.
     */
    public final void applyDialogState(Packet packet) {
        try {
            ItemStack item = new ItemStack();
            item.read(packet);
            item.tradeLimit = packet.readByte();
            if (item.tradeLimit == 2 || item.tradeLimit == 3) {
                item.sortKey = item.getDefinition().rarity;
            }
            Hero.getInstance().getEquipSlots(item.tradeLimit)[item.sortKey] = item;
            byte count = packet.readByte();
            for (int i = 0; i < count; i++) {
                Hero.getInstance().inventory[packet.readShort()] = null;
            }
            Panel screen = getTop();
            // Only the first matching screen type is updated; the four branches reset the same
            // fields the same way.
            if (screen instanceof BagScreen) {
                BagScreen buy = (BagScreen) screen;
                buy.effect = new Effect(114, 0, 0);
                buy.cost = 200;
                buy.confirmed = true;
                for (int i = 0; i < buy.materialSlots.length; i++) {
                    buy.materialSlots[i] = null;
                }
                buy.mainSlots[0] = null;
                buy.mainSlots[1] = item;
                return;
            } else if (screen instanceof TradeScreen) {
                TradeScreen trade = (TradeScreen) screen;
                trade.effect = new Effect(114, 0, 0);
                trade.locked = true;
                for (int i = 0; i < trade.items.length; i++) {
                    trade.items[i] = null;
                }
                trade.offers[0] = null;
                trade.offers[1] = item;
                return;
            } else if (screen instanceof Group) {
                Group group = (Group) screen;
                group.effect = new Effect(114, 0, 0);
                group.cost = 200;
                group.confirmed = true;
                for (int i = 0; i < group.materialSlots.length; i++) {
                    group.materialSlots[i] = null;
                }
                group.mainSlots[0] = null;
                group.mainSlots[1] = item;
                return;
            } else if (screen instanceof VaultScreen) {
                VaultScreen sell = (VaultScreen) screen;
                sell.effect = new Effect(114, 0, 0);
                sell.cost = 200;
                sell.confirmed = true;
                for (int i = 0; i < sell.materialSlots.length; i++) {
                    sell.materialSlots[i] = null;
                }
                sell.mainSlots[0] = null;
                sell.mainSlots[1] = item;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Null unless a definition is selected, the hero meets its levelReq, and actionCode indexes
     * into its attributes.
     */
    public final Attribute getSelectedEntry() {
        try {
            MainQuest def = getSelectedRegion();
            if (def != null && Hero.getInstance().getLevel() >= def.requiredLevel && getInstance().actionCode >= 0 && getInstance().actionCode < def.steps.size()) {
                return (Attribute) def.steps.elementAt(getInstance().actionCode);
            }
        } catch (Exception e) {
            Util.logError();
        }
        return null;
    }

    /**
     * Packet layout: a short page value, a short entry count, then per entry a long, a string, two
     * ints and an item.
     */
    public final void readSkillSlots(Packet packet) {
        try {
            // The old length is captured before the array is replaced, so the size comparison
            // below can see a change.
            int length = getInstance().skillSlots.length;
            short count = packet.readShort();
            getInstance().skillSlots = new Notice[packet.readShort()];
            int i = 0;
            for (int j = 0; j < getInstance().skillSlots.length; j++) {
                getInstance().skillSlots[j] = new Notice();
                getInstance().skillSlots[j].timestamp = packet.readLong();
                getInstance().skillSlots[j].text = packet.readString();
                getInstance().skillSlots[j].width = packet.readInt();
                getInstance().skillSlots[j].height = packet.readInt();
                getInstance().skillSlots[j].owner = new ItemStack();
                getInstance().skillSlots[j].owner.read(packet);
            }
            // Only the first ProductionPanel on the stack is updated.
            for (; i < stack.size(); i++) {
                if (stack.get(i) instanceof ProductionPanel) {
                    ProductionPanel production = (ProductionPanel) stack.get(i);
                    // The page value is kept only when the list was empty and still is; any other
                    // result adopts the packet's page value.
                    if (getInstance().skillSlots.length > 0 ||
                            length != getInstance().skillSlots.length) {
                        production.pageIndex = count;
                    }
                    production.initFirstList();
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    public final void refreshTopScreen() {
        try {
            Panel screen = getTop();
            if (screen instanceof SimpleScreen) {
                ((SimpleScreen) screen).releaseTexture();
            }
            return;
        } catch (Exception e) {
            Util.logError();
            return;
        }
    }

    /**
     * Entries carry no string on the wire; the text is filled from the hero's name, so the layout
     * is one field shorter than in readSkillSlots.
     */
    public final void readMapSlots(Packet packet) {
        try {
            getInstance().mapSlots = new Notice[packet.readShort()];
            int i = 0;
            for (int j = 0; j < getInstance().mapSlots.length; j++) {
                getInstance().mapSlots[j] = new Notice();
                getInstance().mapSlots[j].timestamp = packet.readLong();
                getInstance().mapSlots[j].text = Hero.getInstance().name;
                getInstance().mapSlots[j].width = packet.readInt();
                getInstance().mapSlots[j].height = packet.readInt();
                getInstance().mapSlots[j].owner = new ItemStack();
                getInstance().mapSlots[j].owner.read(packet);
            }
            for (; i < stack.size(); i++) {
                if (stack.get(i) instanceof ProductionPanel) {
                    ((ProductionPanel) stack.get(i)).initSecondList();
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    public final void handleRoomUpdate(Packet packet) {
        try {
            Hero hero = Hero.getInstance();
            int delta = packet.readInt();
            int i = 0;
            // The delta is reported before any panel is refreshed.
            hero.reportStrengthDelta(delta, false, true);
            for (; i < stack.size(); i++) {
                if (stack.get(i) instanceof ProductionPanel) {
                    ProductionPanel production = (ProductionPanel) stack.get(i);
                    ProductionPanel.sendRefresh();
                    production.refreshItems();
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * True only for the listed menu types; if the active menu cannot be read, the exception is
     * swallowed and the answer is false.
     */
    public final boolean canAttack() {
        try {
            return getActiveMenu().code == 4 || getActiveMenu().code == 14 || getActiveMenu().code == 15 || getActiveMenu().code == 5 || getActiveMenu().code == 7 || getActiveMenu().code == 8 || getActiveMenu().code == 6 || getActiveMenu().code == 9 || getActiveMenu().code == 10 || getActiveMenu().code == 12 || getActiveMenu().code == 13 || getActiveMenu().code == 16 || getActiveMenu().code == 17;
        } catch (Exception e) {
        }
        return false;
    }

    public final void readSkillList(Packet packet) {
        try {
            // The list is cleared first, so a read failure partway leaves only the entries read so
            // far.
            getInstance().slots2.clear();
            short count = packet.readShort();
            for (int i = 0; i < count; i++) {
                Bar bar = new Bar();
                bar.read(packet);
                getInstance().slots2.add(bar);
            }
            Panel screen = getTop();
            if (screen instanceof ReplyScreen) {
                ((ReplyScreen) screen).initItems();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Packet layout: a long total, then an int player id. If the id read or lookup fails, the
     * local hero is updated instead.
     */
    public final void syncServerTime(Packet packet) {
        try {
            long time = packet.readLong();
            Hero hero = Hero.getInstance();
            try {
                hero = findPlayerOrSelf(packet.readInt());
            } catch (Exception e) {
            }
            // Captured before exp is overwritten so a level change can be detected afterwards.
            int oldLevel = hero.getLevel();
            // show the change as floating text and, in normal mode, as a notice
            if (hero.isLocalPlayer()) {
                String text;
                // Gains show a leading "+"; losses already carry their minus sign. For exp 500 and
                // time 800 the floating text is "+300".
                if (time - hero.exp > 0) {
                    // A gain raises a notice only when it exceeds 1000000, while any loss does in
                    // normal mode.
                    if (Hero.isNormalMode() && time - hero.exp > 1000000)
                        Logger.log(7, Strings.noticeTitle, Strings.expGainedPrefix + " " + Util.formatTime(time - hero.exp) + " " + Strings.expSuffix);
                    text = "+" + (time - hero.exp);
                    FloatText.show(text, hero, hero.labelY, 6);
                } else if (time - hero.exp < 0) {
                    if (Hero.isNormalMode())
                        Logger.log(7, Strings.noticeTitle, Strings.expLostPrefix + " " + Util.formatTime(time - hero.exp) + " " + Strings.expSuffix);
                    text = "" + (time - hero.exp);
                    FloatText.show(text, hero, hero.labelY, 6);
                }
            }
            hero.exp = time;
            // The level-up effect and shake are only for the local player.
            if (hero.getLevel() != oldLevel && hero.isLocalPlayer()) {
                hero.events.addElement(new Effect(84, hero.posX, hero.posY));
                Shaker.getInstance().shake();
            }
            owner.rebuildLines();
        } catch (Exception e) {
        }
    }

    public final void showChatMessage(Packet packet) {
        try {
            // When the conditions hold, the message is dropped without reading its text or asking
            // for confirmation.
            if (stack.lastElement() instanceof ProgressPanel && ignored.lastElement() != null && ((MovingSprite) ignored.lastElement()).owner.itemId == 223 && SettingsScreen3.getInstance().isEnabled()) {
                return;
            }
            String text = packet.readString();
            // 2998 and 2999 are the answer ids handed back to this screen as listener.
            GameApp.getInstance().getScreenHost().showConfirm("'" + text + Strings.requestSuffix, Strings.noticeTitle, 2998, 2999, this);
        } catch (Exception e) {
        }
    }

    public final void reloadItemSlots(Packet packet) {
        try {
            Panel screen = getTop();
            // The deck is refreshed before the packet is read, so it sees the inventory as it was
            // before the reload.
            if (screen instanceof DeckScreen) {
                DeckScreen deck = (DeckScreen) screen;
                deck.refreshItems();
            }
            Hero hero = Hero.getInstance();
            int delta = packet.readInt();
            int i = 0;
            hero.reportStrengthDelta(delta, false, true);
            short count = packet.readShort();
            // Every slot is cleared first; slots the packet does not list stay empty.
            for (int k = 0; k < Hero.getInstance().inventory.length; k++) {
                Hero.getInstance().inventory[k] = null;
            }
            for (; i < count; i++) {
                ItemStack item = new ItemStack();
                item.read(packet);
                // Each item lands at its own sortKey, so packet order does not matter.
                Hero.getInstance().inventory[item.sortKey] = item;
            }
            GameApp.getInstance().getScreenHost().showNotice(Strings.itemsReloaded, -2560);
        } catch (Exception e) {
        }
    }

    public final void readDeckState(Packet packet) {
        try {
            Panel screen = getTop();
            // The packet is read only while the deck screen is on top; otherwise it is ignored.
            if (screen instanceof DeckScreen) {
                DeckScreen deck = (DeckScreen) screen;
                deck.pl = 1;
                deck.myCount = packet.readInt();
                byte count = packet.readByte();
                for (int i = 0; i < count; i++) {
                    // Entries are filled from index 0; entries past count keep whatever they held
                    // before.
                    deck.reserve[i] = new ItemStack();
                    deck.reserve[i].read(packet);
                }
                // pl was just set to 1, so this holds only at tab 1; the deadline is then
                // 5999 ms, about six seconds, from now.
                if (deck.tab == deck.pl) {
                    deck.deadline = Util.now() + 5999L;
                }
            }
        } catch (Exception e) {
        }
    }

    public final void addFriend(Packet packet) {
        try {
            Reward f = new Reward();
            f.name = (packet.readString());
            f.value = (packet.readFlag());
            // Appended without a duplicate-name check.
            getInstance().alerts.add(f);
            Panel screen = getTop();
            if (screen instanceof FriendsScreen) {
                ((FriendsScreen) screen).rebuildEnemies();
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void removeFriend(Packet packet) {
        try {
            String text = packet.readString();
            for (int i = 0; i < getInstance().alerts.size(); i++) {
                Reward f = (Reward) getInstance().alerts.elementAt(i);
                // Only the first entry with this name is removed; breaking avoids walking a list
                // that has just shifted.
                if (f.name.equals(text)) {
                    getInstance().alerts.remove(f);
                    break;
                }
            }
            Panel screen = getTop();
            if (screen instanceof FriendsScreen) {
                ((FriendsScreen) screen).rebuildEnemies();
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void updateFriendStatus(Packet packet) {
        try {
            String text = packet.readString();
            for (int i = 0; i < getInstance().alerts.size(); i++) {
                Reward f = (Reward) getInstance().alerts.elementAt(i);
                if (f.name.equals(text)) {
                    // The status is read from the packet only when the name matches; otherwise
                    // that boolean stays unread.
                    f.value = (packet.readFlag());
                    break;
                }
            }
            Panel screen = getTop();
            if (screen instanceof FriendsScreen) {
                ((FriendsScreen) screen).rebuildEnemies();
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void addGuildMember(Packet packet) {
        try {
            Achievement achievement = new Achievement();
            achievement.name = (packet.readString());
            achievement.kind = packet.readByte();
            achievement.progress = (packet.readFlag());
            getInstance().friends.add(achievement);
            refreshEffectFlag();
            Panel screen = getTop();
            // The add-friend view embeds a friends screen, so both are refreshed and the plain
            // friends branch is skipped.
            if (screen instanceof AddFriendScreen) {
                AddFriendScreen addFriend = (AddFriendScreen) screen;
                addFriend.refresh();
                addFriend.friendsScreen.refreshSlots();
                return;
            }
            if (screen instanceof FriendsScreen) {
                ((FriendsScreen) screen).refreshSlots();
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void updateGuildMember(Packet packet) {
        try {
            String text = packet.readString();
            for (int i = 0; i < getInstance().friends.size(); i++) {
                Achievement achievement = (Achievement) getInstance().friends.get(i);
                if (achievement.name.equals(text)) {
                    // As in updateFriendStatus, the remaining fields are read only on a name
                    // match.
                    achievement.kind = packet.readByte();
                    achievement.progress = (packet.readFlag());
                    break;
                }
            }
            Panel screen = getTop();
            FriendsScreen friendsView;
            if (screen instanceof AddFriendScreen) {
                AddFriendScreen addFriend = (AddFriendScreen) screen;
                addFriend.refresh();
                friendsView = addFriend.friendsScreen;
                friendsView.refreshSlots();
            } else if (screen instanceof FriendsScreen) {
                friendsView = (FriendsScreen) screen;
                friendsView.refreshSlots();
            }
            refreshEffectFlag();
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void addGuildNotice(Packet packet) {
        try {
            Achievement achievement = new Achievement();
            // Only a name and a kind are on the wire here; progress is left at its default.
            achievement.name = (packet.readString());
            achievement.kind = packet.readByte();
            getInstance().friends.add(achievement);
            refreshEffectFlag();
            GameApp.getInstance().getScreenHost().showNotice(achievement.name + Strings.memberAddedSuffix, -2560);
            Panel screen = getInstance().getTop();
            if (screen instanceof FriendsScreen) {
                ((FriendsScreen) screen).refreshSlots();
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void removeGuildMember(Packet packet) {
        try {
            String text = packet.readString();
            for (int i = 0; i < getInstance().friends.size(); i++) {
                Achievement achievement = (Achievement) getInstance().friends.get(i);
                // Only the first entry with this name is removed.
                if (achievement.name.equals(text)) {
                    getInstance().friends.remove(achievement);
                    break;
                }
            }
            Panel screen = getInstance().getTop();
            if (screen instanceof FriendsScreen) {
                ((FriendsScreen) screen).refreshSlots();
            }
            refreshEffectFlag();
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void readPlayerStats(Packet packet) {
        try {
            // Packet layout: three bytes and a boolean for the map state, a short count, then that
            // many items.
            aimState.round = packet.readByte();
            aimState.selectedIndex = packet.readByte();
            aimState.kind = packet.readByte();
            aimState.finished = packet.readFlag();
            short count = packet.readShort();
            for (int i = 0; i < count; i++) {
                ItemStack item = new ItemStack();
                item.read(packet);
                // an empty stack clears its inventory slot
                if (item.millisLeft == 0) {
                    Hero.getInstance().inventory[item.sortKey] = null;
                } else {
                    Hero.getInstance().inventory[item.sortKey] = item;
                }
            }
            Panel screen = getInstance().getTop();
            if (screen instanceof BonusRoundWindow) {
                ((BonusRoundWindow) screen).start2(aimState.selectedIndex);
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

   @Override
   public final void update() {
      // canInteract is true on non-idle ticks. Below, it gates a single Shaker update per tick and
      // is reset once used.
      if (this.isIdle()) {
         this.canInteract = false;
      } else {
         this.canInteract = true;
      }

      // The closing flag clears itself after more than 50 consecutive closing ticks. On tick 51
      // the hero's target is also cleared. Any tick without closing resets the count.
      if (getInstance().closing) {
         ++this.idleTicks;
         if (this.idleTicks > 50) {
            getInstance().closing = false;
            Hero.getInstance().clearTarget();
         }
      } else {
         this.idleTicks = 0;
      }

      if (this.headerButton != null) {
         // The auto button shows when auto play is on or viewHeight is positive.
         if (!GameApp.autoPlay && this.viewHeight <= 0) {
            this.headerButton.setFocused(true);
         } else {
            this.headerButton.setFocused(false);
         }
      }

      // last step reached, reported when the update fails
      int step = 0;
      // The labelled block sets what runs after it. A `break frame` or an exception from the try
      // falls through to updateShakerState. The returns for the help panel, leaving the map and hiding
      // the pointer skip updateShakerState.
      frame: {
         try {
            // This sends one packet every 300 seconds of wall time. For example, with
            // lastSaveSecond at 1000 and the clock at 1301 seconds, the gap is 301, so the packet
            // goes out and 1301 is stored.
            if (Util.now() / 1000L - (long)this.lastSaveSecond > 300L) {
               this.lastSaveSecond = (int)(Util.now() / 1000L);
               new Packet((byte)-87).send();
            }

            // The value 1000 means idle: the countdown runs only while commandDelay is below it.
            // Going negative resets it to 1000, which stops it again. For example, setting it to 3
            // elsewhere gives 2, 1, 0, -1 and then 1000 over four ticks.
            if (this.commandDelay < 1000) {
               --this.commandDelay;
               if (this.commandDelay < 0) {
                  this.commandDelay = 1000;
               }
            }

            this.attackCount = 0;
            this.arrivalTick = 0;
            this.actionCount = 0;
            this.damageTotal = 0;

            try {
               // This is worked out once, before the loop. Setting lastActionTime inside the loop
               // does not stop later items in the same pass from being auto-used, so several items
               // can fire on one tick once a second has gone by.
               boolean autoUseDue = System.currentTimeMillis() - this.lastActionTime > 1000L;

               for (int i = 0; i < Hero.getInstance().inventory.length; ++i) {
                  ItemStack item = Hero.getInstance().inventory[i];
                  if (item != null) {
                     if (item.getDefinition().category == 22) {
                        this.damageTotal += item.getQuantity();
                     } else if (item.getDefinition().category == 23) {
                        this.actionCount += item.getQuantity();
                     }

                     // If trackedItemId equals 160, that item counts only toward arrivalTick, not
                     // attackCount.
                     if (item.itemId == this.trackedItemId) {
                        this.arrivalTick += item.getQuantity();
                     } else if (item.itemId == 160) {
                        this.attackCount += item.getQuantity();
                     }

                     if (autoUseDue && SettingsScreen3.getInstance().hasSlot5() && item.canUseNow()) {
                        Skill[] skills = item.parseEffects();
                        int skillCount = skills != null ? skills.length : 0;
                        int limit = SettingsScreen3.getInstance().getMode();
                        // A limit of zero or less means no limit. Otherwise an item is auto-used
                        // only if it has no more skills than the limit, and null skills count as
                        // 0.
                        if (limit <= 0 || skillCount <= limit) {
                           sendToggle(item, true);
                           this.lastActionTime = System.currentTimeMillis();
                        }
                     }
                  }
               }
            } catch (Exception e) {
            }

            // While the help panel exists, its progress advances every other frame until it
            // reaches 90. The rest of the frame runs only if loading is set.
            if (this.helpPanel != null) {
               this.saveProgress();

               try {
                  this.helpPanel.update();
                  if (GameApp.getInstance().frameCount % 2 == 0 && this.helpPanel.progress < 90) {
                     this.helpPanel.advance();
                  }
               } catch (Exception e) {
               }

               if (!this.loading) {
                  return;
               }
            }

            // This refreshes the panels once, on the tick cooldown2 reaches 0.
            if (this.cooldown2 > 0) {
               --this.cooldown2;
               if (this.cooldown2 == 0) {
                  this.saveProgress();
               }
            }

            step = 1;
            // These lists are rebuilt every tick. chatHistory collects what is in view and is
            // sorted by depth at the end. removedList collects on-screen objects that can stay
            // selected, and the target check reads it.
            this.chatHistory.removeAllElements();
            this.removedList.removeAllElements();
            this.menuStack.removeAllElements();
            // The selection is dropped if it is an inactive Building or a type-224 MovingSprite.
            // It is also dropped if it is in none of the four lists that are updated below.
            if (this.selectedObject != null && (this.selectedObject instanceof Building && !((Building)this.selectedObject).isActive() || this.selectedObject instanceof MovingSprite && ((MovingSprite)this.selectedObject).owner.itemId == 224 || !this.barracks.contains(this.selectedObject) && !this.players.contains(this.selectedObject) && !this.creeps.contains(this.selectedObject) && !this.buffList.contains(this.selectedObject))) {
               this.selectedObject = null;
            }

            step = 3;
            if (!this.dialogOpen) {
               for (int i = 0; i < getInstance().messages.size(); ++i) {
                  TextLabel label = (TextLabel)getInstance().messages.elementAt(i);
                  if (label != null) {
                     TextLabel.reset();
                     // Labels get a 60 px margin so they are kept slightly before they enter the
                     // view.
                     if (Util.intersects(label.getLeft() - 60, label.getTop() - 60, label.getRight() + 60, label.getBottom() + 60, GameApp.getInstance().viewX, GameApp.getInstance().viewY, GameApp.getInstance().viewRight, GameApp.getInstance().viewBottom)) {
                        this.chatHistory.addElement(label);
                     }
                  }
               }
            }

            for (int i = 0; i < getInstance().entities.size(); ++i) {
               Bullet bullet = (Bullet)getInstance().entities.elementAt(i);
               if (bullet != null) {
                  try {
                     // Effect ids 152, 162–169 and 268 get a Building sprite. Every other id gets
                     // an Effect.
                     if (bullet.getCell().effectId != 152 && bullet.getCell().effectId != 162 && bullet.getCell().effectId != 163 && bullet.getCell().effectId != 164 && bullet.getCell().effectId != 165 && bullet.getCell().effectId != 166 && bullet.getCell().effectId != 167 && bullet.getCell().effectId != 168 && bullet.getCell().effectId != 169 && bullet.getCell().effectId != 268) {
                        // A negative effect id creates nothing. A finished effect is set to null
                        // further down, so any id other than 181 gets a new Effect on the next
                        // tick and loops.
                        if (bullet.getCell().effectId >= 0 && bullet.effect == null) {
                           if (bullet.getCell().effectId == 181) {
                              // Effect 181 is created only on ticks where Util.randomInt(100) returns
                              // 0. Its position is jittered from the bullet by up to ±100 in x and
                              // ±10 in y, then clamped.
                              if (Util.randomInt(100) == 0) {
                                 int x = Util.randomInt(-100, 100) + bullet.posX;
                                 int y = bullet.posY + Util.randomInt(-10, 10);
                                 // The clamps keep x within [10, mapWidth - 10] and y within [720,
                                 // heightPx - 5]. For example, posX 5 with a jitter of -50 gives
                                 // -45, which becomes 10.
                                 if (x < 10) {
                                    x = 10;
                                 }

                                 if (x > getInstance().mapWidth - 10) {
                                    x = getInstance().mapWidth - 10;
                                 }

                                 if (y < 720) {
                                    y = 720;
                                 }

                                 if (y > getInstance().heightPx - 5) {
                                    y = getInstance().heightPx - 5;
                                 }

                                 bullet.effect = new Effect(bullet.getCell().effectId, x, y, 1);
                                 bullet.effect.flipped = bullet.type == 7;
                              }
                           } else {
                              bullet.effect = new Effect(bullet.getCell().effectId, bullet.posX, bullet.posY, -1);
                              bullet.effect.flipped = bullet.type == 7;
                           }
                        }
                     } else if (bullet.sprite == null) {
                        bullet.sprite = new Building();
                        switch (bullet.getCell().effectId) {
                           case 152:
                              bullet.sprite.typeId = 204;
                              break;
                           case 162:
                              bullet.sprite.typeId = 206;
                              break;
                           case 163:
                              bullet.sprite.typeId = 205;
                              break;
                           case 164:
                              bullet.sprite.typeId = 209;
                              break;
                           case 165:
                              bullet.sprite.typeId = 207;
                              break;
                           case 166:
                              bullet.sprite.typeId = 212;
                              break;
                           case 167:
                              bullet.sprite.typeId = 208;
                              break;
                           case 168:
                              bullet.sprite.typeId = 210;
                              break;
                           case 169:
                              bullet.sprite.typeId = 211;
                              break;
                           case 190:
                              bullet.sprite.typeId = 247;
                              break;
                           case 268:
                              bullet.sprite.typeId = 272;
                              break;
                           default:
                              break;
                        }

                        bullet.sprite.mode = 1;
                        bullet.sprite.placeAt(bullet.posX, bullet.posY);
                        bullet.setSize(bullet.sprite.getTemplate().width, bullet.sprite.getTemplate().height);
                        bullet.sprite.animSpeed = bullet.sprite.getTemplate().delay;
                        // The building sprite gets a random direction of 2 or 3.
                        bullet.sprite.direction = Util.randomBoolean() ? (byte)2 : (byte)3;
                     }

                     if (bullet.sprite != null) {
                        bullet.sprite.step();
                        bullet.width = bullet.sprite.width;
                        bullet.height = bullet.sprite.height;
                        bullet.setPosition(bullet.sprite.posX, bullet.sprite.posY);
                     } else if (bullet.effect != null) {
                        bullet.effect.update();
                        bullet.width = bullet.effect.width;
                        bullet.height = bullet.effect.height;
                        // An effect-181 bullet keeps its own position. Other effects drag the
                        // bullet to the effect's position every tick.
                        if (bullet.getCell().effectId != 181) {
                           bullet.setPosition(bullet.effect.posX, bullet.effect.posY);
                        }

                        if (bullet.effect.isDone()) {
                           bullet.effect = null;
                        }
                     }
                  } catch (Exception e) {
                     // A failure here still lets the bullet go through the view test below with
                     // whatever size and position it had.
                     Util.logError();
                  }

                  if (Util.intersects(bullet.getLeft(), bullet.getTop(), bullet.getRight(), bullet.getBottom(), GameApp.getInstance().viewX, GameApp.getInstance().viewY, GameApp.getInstance().viewRight, GameApp.getInstance().viewBottom)) {
                     this.chatHistory.addElement(bullet);
                  }
               }
            }

            step = 5;
            Hero hero = Hero.getInstance();
            // All navigation toward camera2 and the hero's own step run only on idle ticks.
            if (this.isIdle()) {
               // A tapped target (autoMove) is acted on once the walk to it is over.
               if (this.autoMove && !hero.hasPendingMove()) {
                  this.autoMove = false;
                  if (this.selectedObject != null) {
                     this.stopMoving();
                  }
               }

               if (this.camera2 != null) {
                  // This branch runs when the hero is already on the destination map.
                  if (this.scrollX2 == this.camera2.mapId) {
                     if (this.camera2.npcId >= 0) {
                        step = 51;

                        for (int i = 0; i < getInstance().creeps.size(); ++i) {
                           ActorSprite creep = (ActorSprite)getInstance().creeps.elementAt(i);
                           // The first creep with a matching npcId refreshes the target position.
                           // The loop breaks on it whether or not it is in range.
                           if (creep.type == this.camera2.npcId) {
                              this.camera2.x = creep.posX;
                              this.camera2.y = creep.posY;
                              // The creep is in range when it is within attackRange and the hero's
                              // y is between creep.posY - 5 and creep.posY.
                              if (Util.distance(Hero.getInstance().posX, Hero.getInstance().posY, creep.posX, creep.posY) <= this.attackRange && Hero.getInstance().posY >= creep.posY - 5 && Hero.getInstance().posY <= creep.posY) {
                                 if (creep.state3 != 6) {
                                    this.selectedObject = creep;
                                    Hero.getInstance().clearTarget();
                                    // This keeps at least 20 px of horizontal gap. For example, a
                                    // creep at x 100 and a hero at 110 differ by 10, so the hero
                                    // is moved to 120.
                                    if (Util.delta(Hero.getInstance().posX, creep.posX) < 20) {
                                       if (creep.posX >= Hero.getInstance().posX) {
                                          Hero.getInstance().posX = (short)(creep.posX - 20);
                                       } else {
                                          Hero.getInstance().posX = (short)(creep.posX + 20);
                                       }
                                    }

                                    this.faceTarget();
                                    // For npc 101 and npc 45 each listed option maps to request
                                    // index 0–4. Options that are not listed send nothing.
                                    if (this.camera2.npcId == 101) {
                                       if (this.camera2.targetId == 13) {
                                          sendPairRequest(this.selectedObject.id, 0);
                                       } else if (this.camera2.targetId == 16) {
                                          sendPairRequest(this.selectedObject.id, 1);
                                       } else if (this.camera2.targetId == 24) {
                                          sendPairRequest(this.selectedObject.id, 2);
                                       } else if (this.camera2.targetId == 28) {
                                          sendPairRequest(this.selectedObject.id, 3);
                                       } else if (this.camera2.targetId == 34) {
                                          sendPairRequest(this.selectedObject.id, 4);
                                       }
                                    } else if (this.camera2.npcId == 45) {
                                       if (this.camera2.targetId == 11) {
                                          sendPairRequest(this.selectedObject.id, 0);
                                       } else if (this.camera2.targetId == 35) {
                                          sendPairRequest(this.selectedObject.id, 1);
                                       } else if (this.camera2.targetId == 25) {
                                          sendPairRequest(this.selectedObject.id, 2);
                                       } else if (this.camera2.targetId == 21) {
                                          sendPairRequest(this.selectedObject.id, 3);
                                       } else if (this.camera2.targetId == 38) {
                                          sendPairRequest(this.selectedObject.id, 4);
                                       }
                                    }
                                 } else {
                                    // A creep in state 6 gets a request only when the selected
                                    // entry is kind 5 for this npc and the creep is less than 100
                                    // away.
                                    Attribute entry = getInstance().getSelectedEntry();
                                    if (entry != null && entry.kind == 5 && entry.baseCost == creep.type && Util.distance(creep, Hero.getInstance()) < 100) {
                                       getInstance();
                                       sendPairRequest(creep.id, 0);
                                    }
                                 }

                                 // Navigation ends once the hero is in range, whether or not a
                                 // request was sent.
                                 this.camera2 = null;
                              }
                              break;
                           }
                        }
                     }

                     if (this.camera2 != null) {
                        step = 53;
                        // A target of (0, 0) counts as no target and ends navigation at once.
                        // Otherwise the hero must stand exactly on the target.
                        if (this.camera2.x == 0 && this.camera2.y == 0 || Hero.getInstance().posX == this.camera2.x && Hero.getInstance().posY == this.camera2.y) {
                           if (this.camera2.targetId >= 0) {
                              for (int i = 0; i < this.buffList.size(); ++i) {
                                 Building building = (Building)this.buffList.get(i);
                                 if (building.typeId == this.camera2.targetId) {
                                    this.activeBuildingType = building.typeId;
                                    this.selectedObject = null;
                                    // Buildings of category 9–11 only become the active building.
                                    // Auto-attack is not switched on for them.
                                    if (building.getTemplate().mode >= 9 && building.getTemplate().mode <= 11) {
                                       break;
                                    }

                                    if (this.camera2.targetType >= 0) {
                                       SettingsScreen3.getInstance().setSlot17Flag(true);
                                    }

                                    SettingsScreen3.getInstance().setAutoEnabled(true);
                                    break;
                                 }
                              }
                           }

                           step = 54;
                           this.camera2 = null;
                        } else if (!Hero.getInstance().hasPendingMove()) {
                           step = 55;
                           // A move is issued only when the hero is stopped with no target, no
                           // waypoints and no pending messages, so it is not repeated every tick
                           // while walking.
                           if (Hero.getInstance().target == null && Hero.getInstance().waypoints.size() == 0 && Messages.getPending().size() == 0) {
                              step = 56;
                              Hero.getInstance().handleClick(this.camera2.x, this.camera2.y);
                           }
                        }
                     }
                  } else {
                     step = 57;
                     // This branch runs when the hero is on a different map from the destination.
                     if (this.canAttack()) {
                        this.camera2 = null;
                     } else {
                        // The route is computed once and cached on camera2. An empty route ends
                        // navigation.
                        if (this.camera2.route == null) {
                           step = 58;
                           this.camera2.route = this.findShortestPath(GameApp.getMapGraph(), this.scrollX2, this.camera2.mapId, true);
                           if (this.camera2.route.size() == 0) {
                              step = 59;
                              this.camera2.route = null;
                              this.camera2 = null;
                           }
                        }

                        step = 591;
                        if (this.camera2 != null && this.camera2.route != null) {
                           step = 592;
                           if (!Hero.getInstance().hasPendingMove() && !Messages.isBusy()) {
                              step = 593;

                              // When stopped, the hero walks to the first route point on the
                              // current map.
                              for (int i = 0; i < this.camera2.route.size(); ++i) {
                                 TextLabel label = (TextLabel)this.camera2.route.elementAt(i);
                                 if (label.lineWidth == this.scrollX2) {
                                    Hero.getInstance().handleClick(label.posX, label.posY);
                                    break;
                                 }
                              }
                           } else {
                              for (int i = 0; i < this.camera2.route.size(); ++i) {
                                 TextLabel label = (TextLabel)this.camera2.route.elementAt(i);
                                 // While moving, the edge check fires only once the hero stands
                                 // exactly on that route point.
                                 if (label.lineWidth == this.scrollX2 && Hero.getInstance().posX == label.posX && Hero.getInstance().posY == label.posY) {
                                    this.checkEdgeScroll(label.posX);
                                    break;
                                 }
                              }
                           }
                        }
                     }
                  }
               }

               step = 595;
               hero.update();
               // An action waiting on a target out of its reach goes on each tick: moveToTarget walks
               // the hero on and starts the action once the target is in reach.
               if (this.autoAttack && this.pendingAction != null && this.selectedObject != null) {
                  this.stopMoving();
               }
            }

            this.chatHistory.addElement(hero);
            // A shadow is drawn only when state3 is not 6 and cooldown is 0.
            if (hero.state3 != 6 && hero.cooldown == 0) {
               Hero.isDebug();
               this.chatHistory.addElement(new IconDrawable(hero.alive, hero.screenX, hero.screenY, hero));
            }

            step = 596;

            for (int i = 0; i < hero.children.size(); ++i) {
               Hint hint = (Hint)hero.children.elementAt(i);
               hint.update();
               this.chatHistory.addElement(hint);
            }

            step = 597;
            int visible = 0;

            for (int i = 0; i < this.players.size(); ++i) {
               Hero player = (Hero)this.players.elementAt(i);
               player.update();
               if (Util.intersects(player.getLeft(), player.getTop(), player.getRight(), player.getBottom(), GameApp.getInstance().viewX, GameApp.getInstance().viewY, GameApp.getInstance().viewRight, GameApp.getInstance().viewBottom)) {
                  player.culled = false;
                  ++visible;
                  // Once more than 30 players are on screen, the 31st and later are flagged
                  // culled. The selected object and the local hero are never culled. Culled
                  // players are still added to the draw list and the target list.
                  if (visible > 30 && !player.equals(this.selectedObject) && !player.equals(Hero.getInstance())) {
                     player.culled = true;
                  }

                  this.chatHistory.addElement(player);
                  if (player.state3 != 6 && player.cooldown == 0) {
                     Hero.isDebug();
                     this.chatHistory.addElement(new IconDrawable(player.alive, player.screenX, player.screenY, player));
                  }

                  this.removedList.add(player);
               }

               // Hints update even for players who are off screen.
               for (int j = 0; j < player.children.size(); ++j) {
                  Hint hint = (Hint)player.children.elementAt(j);
                  hint.update();
                  this.chatHistory.addElement(hint);
               }
            }

            step = 598;

            // This walks backwards because entries are removed by index. An npc with no target and
            // no waypoints is dropped from players as well. Because the players loop has already
            // run, that npc is still drawn and targetable this tick.
            for (int i = this.npcs.size() - 1; i >= 0; --i) {
               Hero npc = (Hero)this.npcs.elementAt(i);
               if (!this.players.contains(npc)) {
                  this.npcs.removeElementAt(i);
               } else if (npc.target == null && npc.waypoints.size() == 0) {
                  this.npcs.removeElementAt(i);
                  this.players.remove(npc);
               }
            }

            step = 6;
            this.followed = false;

            for (int i = 0; i < this.buffList.size(); ++i) {
               Building building = (Building)this.buffList.elementAt(i);
               building.step();
               boolean following;
               // In mode 4, any building owned by the local player keeps a living hero within 15
               // px. The hero stands on the +15 side when the building's direction is 3 and on the
               // -15 side otherwise.
               if (getInstance().mode == 4 && building.ownerName.equals(Hero.getInstance().name) && !Hero.getInstance().isBusy()) {
                  if (building.direction == 3 && Util.distance(Hero.getInstance(), building) > 15) {
                     Hero.getInstance().tryMoveTo(building.posX + 15, building.posY, building.direction);
                  } else if (building.direction != 3 && Util.distance(Hero.getInstance(), building) > 15) {
                     Hero.getInstance().tryMoveTo(building.posX - 15, building.posY, building.direction);
                  } else if (Util.distance(Hero.getInstance(), building) > 15) {
                     Hero.getInstance().tryMoveTo(building.posX, building.posY, building.direction);
                  }

                  following = true;
               } else {
                  following = false;
               }

               if (following) {
                  this.followed = true;
               }

               // Buildings are tested against the view by their base bottom.
               if (Util.intersects(building.getLeft(), building.getTop(), building.getRight(), building.getBottom(), GameApp.getInstance().viewX, GameApp.getInstance().viewY, GameApp.getInstance().viewRight, GameApp.getInstance().viewBottom)) {
                  this.chatHistory.addElement(building);
                  if (building.state != 4 && building.state != 6) {
                     this.chatHistory.addElement(new IconDrawable(building.alive, building.shadowX, building.shadowY, building));
                  }

                  // In states 4, 5 and 6 a building stays drawn but cannot stay selected. The
                  // continue also skips that building's hint updates this tick.
                  if (building.state == 4 || building.state == 6 || building.state == 5) {
                     continue;
                  }

                  this.removedList.add(building);
               }

               for (int j = 0; j < building.children.size(); ++j) {
                  Hint hint = (Hint)building.children.elementAt(j);
                  hint.update();
                  this.chatHistory.addElement(hint);
               }
            }

            step = 7;

            for (int i = 0; i < this.creeps.size(); ++i) {
               ActorSprite creep = (ActorSprite)this.creeps.elementAt(i);

               try {
                  // A non-positive scale is written back into the template as 100.
                  if (creep.getTemplate().scaleX <= 0) {
                     creep.getTemplate().scaleX = 100;
                  }

                  if (creep.getTemplate().scaleY <= 0) {
                     creep.getTemplate().scaleY = 100;
                  }

                  if (creep.state3 != 6) {
                     if (creep.overlay != null && creep.overlay.moveTo(creep.getCenterX(), creep.posY - creep.height + 2)) {
                        creep.overlay = null;
                     }

                     ++creep.frameIndex;
                     // The frame index wraps against the animation length of the current state. A
                     // switch to a shorter animation therefore restarts it at 0.
                     if (creep.frameIndex >= creep.getTemplate().frames[creep.state3].length) {
                        creep.frameIndex = 0;
                     }

                     creep.frame = creep.getTemplate().frames[creep.state3][creep.frameIndex];

                     for (int j = creep.effects.size() - 1; j >= 0; --j) {
                        Effect effect = (Effect)creep.effects.elementAt(j);
                        effect.followTarget(creep);
                        if (effect.isDone()) {
                           creep.effects.removeElement(effect);
                        }
                     }

                     // Only creeps with npcId above 2 take their facing from direction, where 2
                     // means right.
                     if (creep.type > 2) {
                        if (creep.direction == 2) {
                           creep.alive = true;
                        } else {
                           creep.alive = false;
                        }
                     }
                  }
               } catch (Exception e) {
               }

               // Creep bounds end at posY + height.
               if (Util.intersects(creep.getLeft(), creep.getTop(), creep.getRight(), creep.posY + creep.height, GameApp.getInstance().viewX, GameApp.getInstance().viewY, GameApp.getInstance().viewRight, GameApp.getInstance().viewBottom)) {
                  this.chatHistory.addElement(creep);
                  if (creep.state3 != 6) {
                     this.chatHistory.addElement(new IconDrawable(creep.alive, creep.posX, creep.posY, creep));
                  }

                  if (creep.state3 != 4 && creep.state3 != 6 && creep.state3 != 5) {
                     this.removedList.add(creep);
                  }
               }
            }

            step = 8;

            // Walking backwards keeps removal during iteration from skipping entries.
            for (int i = this.barracks.size() - 1; i >= 0; --i) {
               MovingSprite sprite = (MovingSprite)this.barracks.elementAt(i);
               sprite.update();
               if (Util.intersects(sprite.getLeft(), sprite.getTop(), sprite.getRight(), sprite.getBottom(), GameApp.getInstance().viewX, GameApp.getInstance().viewY, GameApp.getInstance().viewRight, GameApp.getInstance().viewBottom)) {
                  this.chatHistory.addElement(sprite);
                  if (sprite.owner.itemId != 224) {
                     this.removedList.add(sprite);
                  }
               }
            }

            step = 9;

            for (int i = this.drops.size() - 1; i >= 0; --i) {
               Homing drop = (Homing)this.drops.elementAt(i);
               drop.step();
               if (drop.hasReachedTarget()) {
                  this.drops.removeElement(drop);
               } else if (Util.intersects(drop.getLeft(), drop.getTop(), drop.getRight(), drop.getBottom(), GameApp.getInstance().viewX, GameApp.getInstance().viewY, GameApp.getInstance().viewRight, GameApp.getInstance().viewBottom)) {
                  this.chatHistory.addElement(drop);
               }
            }

            step = 10;

            for (int i = this.buffList2.size() - 1; i >= 0; --i) {
               Effect effect = (Effect)this.buffList2.elementAt(i);
               if (effect != null) {
                  effect.update();
                  if (effect.isDone()) {
                     // Effects, turrets and effects2 use a 50 px view margin.
                     this.buffList2.removeElement(effect);
                  } else if (Util.intersects(effect.getLeft() - 50, effect.getTop() - 50, effect.getRight() + 50, effect.getBottom() + 50, GameApp.getInstance().viewX, GameApp.getInstance().viewY, GameApp.getInstance().viewRight, GameApp.getInstance().viewBottom)) {
                     this.chatHistory.addElement(effect);
                  }
               }
            }

            step = 11;

            for (int i = this.events.size() - 1; i >= 0; --i) {
               Turret turret = (Turret)this.events.elementAt(i);
               turret.advanceFrame();
               if (turret.isHidden()) {
                  this.events.removeElement(turret);
               } else if (Util.intersects(turret.getLeft() - 50, turret.getTop() - 50, turret.getRight() + 50, turret.getBottom() + 50, GameApp.getInstance().viewX, GameApp.getInstance().viewY, GameApp.getInstance().viewRight, GameApp.getInstance().viewBottom)) {
                  this.chatHistory.addElement(turret);
               }
            }

            step = 12;
            // The connection is stepped every tick but drawn only while not expired. The cursor is
            // stepped and never drawn here.
            if (!this.connection.isHidden()) {
               this.chatHistory.addElement(this.connection);
            }

            this.cursor.advanceFrame();
            this.connection.advanceFrame();
            // These timers count down to 0 and stop there.
            if (this.cooldown > 0) {
               --this.cooldown;
            }

            if (this.autoActionTimer > 0) {
               --this.autoActionTimer;
            }

            if (this.animFrame > 0) {
               --this.animFrame;
            }

            if (this.stunTimer > 0) {
               --this.stunTimer;
            }

            Hero.getInstance();
            Hero.refreshGame();
            if (this.effects2 != null) {
               for (int i = 0; i < this.effects2.length; ++i) {
                  if (this.effects2[i] != null) {
                     this.effects2[i].step();
                     if (this.effects2[i] != null && Util.intersects(this.effects2[i].getLeft() - 50, this.effects2[i].getTop() - 50, this.effects2[i].getRight() + 50, this.effects2[i].getBottom() + 50, GameApp.getInstance().viewX, GameApp.getInstance().viewY, GameApp.getInstance().viewRight, GameApp.getInstance().viewBottom)) {
                        this.chatHistory.add(this.effects2[i]);
                     }
                  }
               }
            }

            try {
               // If the depth sort fails, this frame is drawn unsorted.
               Collections.sort(this.chatHistory, Point.depthOrder);
            } catch (Exception e) {
               Util.logError();
            }

            if (this.background != null) {
               this.background.update();
               this.buttonShop.update();
               this.buttonPrimary.update();
               this.buttonRow.update();
               this.shortcutGroup.update();
               step = 13;
            }

            FloatText.updateAll();
            if (this.followed && this.selectedObject != null) {
               this.faceTarget();
            } else if (this.selectedObject != null) {
               // When this whole condition is false the selection is cleared. An unreachable
               // target survives only through the per-type checks below.
               if (!this.canReach((Point)this.selectedObject) && (!(this.selectedObject instanceof MovingSprite) || ((MovingSprite)this.selectedObject).owner.itemId != 224) && (!SettingsScreen3.getInstance().isPremiumSlotOpen() || !(this.selectedObject instanceof ActorSprite) && (!(this.selectedObject instanceof Building) || ((Building)this.selectedObject).typeId != 30))) {
                  if (this.selectedObject instanceof Hero) {
                     Hero targetHero = (Hero)this.selectedObject;
                     if (!targetHero.ghost) {
                        // In menu states 5, 6 and 10, an unprotected hero stays selected only
                        // while alive and without buff id 46. A protected hero is always dropped.
                        if (this.getActiveMenu().state == 6 || this.getActiveMenu().state == 5 || this.getActiveMenu().state == 10) {
                           if (!targetHero.isBusy()) {
                              for (int i = 0; i < targetHero.effects.size(); ++i) {
                                 if (((Enemy)targetHero.effects.elementAt(i)).typeIndex == 46) {
                                    this.selectedObject = null;
                                    break;
                                 }
                              }
                           } else {
                              this.selectedObject = null;
                           }
                        }
                     } else {
                        this.selectedObject = null;
                     }
                  } else if ((this.removedList.indexOf(this.selectedObject) >= 0 || this.forceTarget) && (!(this.selectedObject instanceof Building) || !this.selectedObject.isBusy())) {
                     int distance = Util.distance(Hero.getInstance().posX, Hero.getInstance().posY, this.selectedObject.posX, this.selectedObject.posY);
                     int range = GameApp.getInstance().targetRange;
                     // The limit is the larger of targetRange and the settings range, but the
                     // settings range counts only when extended range is on. For example, with
                     // targetRange 200 and settings range 300 the limit is 300. With settings
                     // range 150 it stays 200.
                     if (distance > (SettingsScreen3.getInstance().isPremiumSlotOpen() && SettingsScreen3.getInstance().getPercentC() > range ? SettingsScreen3.getInstance().getPercentC() : range)) {
                        this.selectedObject = null;
                     }
                  } else {
                     this.selectedObject = null;
                  }
               } else {
                  this.selectedObject = null;
               }
            } else {
               // With nothing selected, a new target is looked for every tick.
               this.findNextTarget(false);
            }

            this.isRunning = false;

            // isRunning stays true while any mail in slots2 is unread.
            for (int i = 0; i < this.slots2.size(); ++i) {
               if (!((Bar)this.slots2.elementAt(i)).read) {
                  this.isRunning = true;
                  break;
               }
            }

            // The dialog opens only when this screen is alone on the stack. Once it is pushed, the
            // stack holds two entries, so it does not open again.
            if (this.chatText.length() > 0 && this.stack.size() == 1 && GameApp.getInstance().messagesEnabled) {
               this.pushScreen(new MessageDialog(this.chatText, this));
            }

            // Reaching either map edge while closing sends the position and leaves the map without
            // updateShakerState.
            if (this.closing && (Hero.getInstance().posX >= getInstance().mapWidth || Hero.getInstance().posX <= 0)) {
               PositionSync.sendPosition(true);
               this.startTimer();
               return;
            }

            if (this.canInteract) {
               this.canInteract = false;
               Shaker.getInstance().update();
            }

            // The tutorial pointer is shown only on paths that reach pointer.show. Paths that
            // break out early leave it as it was. The hide path returns without updateShakerState.
            if (!(this.stack.lastElement() instanceof ProgressPanel) && this.helpPanel == null && !(this.stack.lastElement() instanceof BaseScreen)) {
               if ((this.mode == 0 && this.actionState == 1 || this.mode == 14 && this.actionState == 0) && this.stack.lastElement().equals(this)) {
                  GameApp.getInstance().cursor.setPosition(5, this.height / 2 + 20);
               } else if ((this.mode == 0 && this.actionState == 2 && this.actionCode == 0 || this.mode == 1 && this.actionState == 0 && this.actionCode == 0) && this.selectedObject != null && this.selectedObject instanceof Building && this.stack.lastElement().equals(this)) {
                  Attribute entry = this.getSelectedEntry();
                  if (entry != null && Hero.getInstance().posX == entry.x) {
                     Hero.getInstance();
                  }

                  if (this.actionCode != 0 || !(this.selectedObject instanceof Building) || this.getSelectedEntry() == null || ((Building)this.selectedObject).typeId != this.getSelectedEntry().getValue()) {
                     break frame;
                  }

                  GameApp.getInstance().cursor.setPosition(this.width - 20, this.height - 20);
               } else if ((this.mode != 0 && this.mode != 1 || this.actionState != 1) && (this.mode != 2 || this.actionState != 0) && (this.mode != 3 || this.actionState != 0 && this.actionState != 2) && (this.mode != 7 && this.mode != 8 || this.actionState != 0 && this.actionState != 2) || this.selectedObject == null || !(this.selectedObject instanceof Building) || !this.stack.lastElement().equals(this)) {
                  if (this.mode == 3 && this.actionState == 1 || this.mode == 0 && this.actionState == 0 || this.mode == 8 && (this.actionState == 9 || this.actionState == 10 || this.actionState == 11)) {
                     GameApp.getInstance().cursor.setPosition(20, 20);
                  } else if (this.mode == 6 && this.actionState >= 0 || this.mode == 9 && (this.actionState == 1 || this.actionState == 2)) {
                     Attribute entry = this.getSelectedEntry();
                     if (entry == null || Hero.getInstance().posX != entry.x || Hero.getInstance().posY != entry.y) {
                        break frame;
                     }

                     GameApp.getInstance().cursor.setPosition(20, 20);
                  } else if (this.mode == 10) {
                     if (this.actionState == 2) {
                        // With no players nearby the tip is shown once, and busy2 latches so it is
                        // not shown again.
                        if (!this.busy2 && this.players.size() == 0) {
                           TipPanel.getInstance().addMessage(Strings.noPlayersNearby, FontSet.first, -2560);
                           this.busy2 = true;
                           break frame;
                        }

                        if (this.camera2 == null && this.players.size() > 0) {
                           // This sorts the players list itself by depth order and uses its first
                           // entry.
                           Collections.sort(this.players, GameObject.DEPTH_ORDER);
                           Hero nearest = (Hero)this.players.elementAt(0);
                           int distance1 = Util.distance(Hero.getInstance().posX, Hero.getInstance().posY, nearest.posX, nearest.posY);
                           int distance2 = Util.distance(Hero.getInstance().posX, Hero.getInstance().posY, nearest.posX, nearest.posY);
                           // The skill is used only when the nearest player is within rough
                           // distance 10 and this screen is on top.
                           if (distance1 < 10 && distance2 < 10 && this.stack.lastElement().equals(this)) {
                              this.selectedObject = nearest;
                              this.handleAction(Hero.getInstance().defaultQuest, false);
                           }

                           // Whenever no navigation is active, a new one is started toward that
                           // player.
                           this.camera2 = new Arena(this.scrollX2, nearest.posX, nearest.posY);
                        }

                        break frame;
                     }

                     if (this.actionState != 4 || this.actionCode != 0 || !(this.selectedObject instanceof Building) || this.getSelectedEntry() == null || ((Building)this.selectedObject).typeId != this.getSelectedEntry().getValue()) {
                        break frame;
                     }

                     GameApp.getInstance().cursor.setPosition(this.width - 20, this.height - 20);
                  } else {
                     if (this.mode != 11) {
                        break frame;
                     }

                     Attribute entry = this.getSelectedEntry();
                     if (entry == null || Hero.getInstance().posX != entry.x || Hero.getInstance().posY != entry.y) {
                        break frame;
                     }

                     GameApp.getInstance().cursor.setPosition(20, 20);
                  }
               } else {
                  // hintStep moves from -1 to 0 the first time the hero stands on the selected
                  // entry's coordinates.
                  if (this.mode == 1 && this.actionState == 1 && this.actionCode == 0 && this.hintStep == -1) {
                     Attribute entry = this.getSelectedEntry();
                     if (entry != null && Hero.getInstance().posX == entry.x && Hero.getInstance().posY == entry.y) {
                        this.hintStep = 0;
                     }
                  }

                  if (this.actionCode != 0 || !(this.selectedObject instanceof Building) || this.getSelectedEntry() == null || ((Building)this.selectedObject).typeId != this.getSelectedEntry().getValue()) {
                     break frame;
                  }

                  GameApp.getInstance().cursor.setPosition(this.width - 20, this.height - 20);
               }

               GameApp.getInstance().cursor.show();
               break frame;
            }

            GameApp.getInstance().cursor.hide();
            return;
         } catch (Exception e) {
         }

         // Only an exception escaping the outer try reaches this point. The value of step then
         // shows which stage of the frame was running.
         Util.logError();
         new StringBuilder("steeep: ").append(step).append(",").append(getInstance().entities).append(",").append(this.chatHistory);
         Util.logState();
      }

      this.updateShakerState();
   }

	@Override
	public final void handleKey(int key) {
		if (this.isIdle()) {
			if (key == 1011) {
				SettingsScreen3.resetFlags();
				if (Hero.getInstance().autoMode == 2) {
					// With autoMode 2, drag angles below 15 or above 345 walk right. A failed move
					// plays the sound and returns, and a successful one plays nothing.
					if (camera.scroller.angle >= 15 && camera.scroller.angle <= 345) {
						// The three straight bands use strict bounds, so exactly 75, 115, 165,
						// 195, 255 or 285 falls into a neighbouring diagonal range.
						if (camera.scroller.angle > 75 && camera.scroller.angle < 115) {
							if (!Hero.getInstance().tryWalkBack()) {
								Shaker.getInstance().playClick();
								return;
							}
						} else if (camera.scroller.angle > 165 && camera.scroller.angle < 195) {
							if (!Hero.getInstance().tryWalkLeft()) {
								Shaker.getInstance().playClick();
								return;
							}
						} else if (camera.scroller.angle > 255 && camera.scroller.angle < 285) {
							if (!Hero.getInstance().tryAdvance()) {
								Shaker.getInstance().playClick();
								return;
							}
						} else if (camera.scroller.angle >= 15 && camera.scroller.angle <= 75) {
							Hero hero = Hero.getInstance();
							if (!hero.tryMoveTo(hero.posX + hero.size, hero.posY - hero.size, (byte) 2)) {
								Shaker.getInstance().playClick();
								return;
							}
						} else if (camera.scroller.angle >= 115 && camera.scroller.angle <= 165) {
							Hero hero = Hero.getInstance();
							if (!hero.tryMoveTo(hero.posX - hero.size, hero.posY - hero.size, (byte) 3)) {
								Shaker.getInstance().playClick();
								return;
							}
						} else if (camera.scroller.angle >= 195 && camera.scroller.angle <= 255) {
							Hero hero = Hero.getInstance();
							if (!hero.tryMoveTo(hero.posX - hero.size, hero.posY + hero.size, (byte) 3)) {
								Shaker.getInstance().playClick();
								return;
							}
						} else if (camera.scroller.angle >= 285 && camera.scroller.angle <= 345) {
							Hero hero = Hero.getInstance();
							if (!hero.tryMoveTo(hero.posX + hero.size, hero.posY + hero.size, (byte) 2)) {
								Shaker.getInstance().playClick();
								return;
							}
						}
					} else if (!Hero.getInstance().tryWalkRight()) {
						Shaker.getInstance().playClick();
						return;
					}
				} else if (camera.scroller.angle >= 35 && camera.scroller.angle < 145) {
					Hero.getInstance().tryWalkBack();
				} else if (camera.scroller.angle >= 145 && camera.scroller.angle < 260) {
					Hero.getInstance().tryWalkLeft();
				} else if (camera.scroller.angle >= 260 && camera.scroller.angle < 280) {
					Hero.getInstance().tryAdvance();
				} else {
					Hero.getInstance().tryWalkRight();
				}
			}

		}
	}

	@Override
	public final void dispatchEvent(int eventCode, Object data, Panel2 source) {
		if (this.isIdle() && !this.closing) {
			// Every other event collapses buttonMenu first, so only 7000 can toggle it without
			// being undone.
			if (eventCode != 7000) {
				this.buttonMenu.setExpanded(false);
			}

			BaseScreen screen;
			// Events 1021-1028 are handled by their index and play no sound.
			if (eventCode >= 1021 && eventCode < 1029) {
				this.camera2 = null;
				this.activateEvent(eventCode - 1021);
				return;
			}
			switch (eventCode) {
				case 1000:
				case 1001:
				case 1002:
				case 1003:
				case 1004:
				case 1025:
				case 1026:
				// Codes with no case of their own land here and only get the sound.
				default:
					break;
				case 1012: {
					short[] labelIds;
					if (GameApp.restrictedMode) {
						// Restricted mode leaves out label 11. Labels follow the id order, so 6
						// always comes last.
						labelIds = new short[]{7, 8, 9, 10, 12, 13, 14, 6};
					} else {
						labelIds = new short[]{7, 8, 9, 10, 11, 12, 13, 14, 6};
					}
					String[] labels = new String[labelIds.length];
					for (int i = 0; i < labels.length; i++) {
						labels[i] = Strings.statusLabels[labelIds[i]];
					}

					screen = new StatusScreen(this, new Definition(0, labelIds, labels), 1);
					this.pushScreen(screen);
					break;
				}
				case 1020:
					// A set unlockFlag is used up once and keeps auto enabled. Otherwise auto is
					// switched off.
					if (SettingsScreen3.unlockFlag) {
						SettingsScreen3.unlockFlag = false;
					} else {
						SettingsScreen3.getInstance().setAutoEnabled(false);
					}

					this.handleAction(Hero.getInstance().defaultQuest, false);
					break;
				case 1030: {
					Platform platform = Platform.getInstance();
					ItemGroup shopGroup = this.buttonShop;
					platform.setBoolean(5, false);
					break;
				}
				case 1031:
					screen = new WorldMapPanel(this);
					this.pushScreen(screen);
					break;
				case 1032:
					screen = new ReplyScreen(this);
					this.pushScreen(screen);
					break;
				case 1033:
					this.sendValue(88);
					break;
				case 1034:
					this.sendValue(6);
					break;
				case 1035:
					screen = new ProductionPanel(this);
					this.pushScreen(screen);
					break;
				case 1036: {
					short menuKind = this.getActiveMenu().code;
					// Menu kind 6 opens FilteredSlotMenu, 10 or 16 opens SlotMenu, 18 opens
					// Popup, and any other kind opens Sound.
					screen = menuKind != 6
							? (menuKind != 10 && menuKind != 16
							? (menuKind != 18 ? new Sound(this) : new Popup(this)) : new SlotMenu(this))
							: new FilteredSlotMenu(this);
					this.pushScreen(screen);
					break;
				}
				case 1037:
					this.openSystemMenu();
					break;
				case 1040:
					if (this.background.isExpanded()) {
						Platform.getInstance().setBoolean(3, false);
						this.background.startSlide(this.width - 16, 0, false);
						this.background.collapse();
						((Button) this.background.getTopItem()).imageId = 90;
					} else {
						this.slideBackground();
					}
					break;
				case 1041:
				case 1049:
					break;
				case 1042:
					this.submitChat(this.gameState);
					break;
				case 1043:
					// The grid is built with code 1044, which is the case below that inserts the
					// picked text.
					this.paint(this.selected = new TileGrid(source.posX - 44, source.posY - 88, 1044, this));
					break;
				// This falls through to 1047, so the inserted text is followed by refocusing the
				// input.
				case 1044:
					this.gameState.insertText(data.toString());
				case 1047:
					this.paintContent(this.gameState);
					break;
				case 1045:
					screen = new ChannelScreen(this);
					this.pushScreen(screen);
					break;
				case 1046:
				case 1048:
					this.dismissTop();
					break;
				case 1050:
					// Budgets other than 0, 1 or 2 reset nothing, but they are still stored in
					// setting 4.
					if (this.budget == 0) {
						this.saveProgress();
						Logger.clear();
					} else if (this.budget == 1) {
						this.saveProgress();
					} else if (this.budget == 2) {
						this.saveProgress();
						this.owner.rebuildLines();
					}

					Platform.getInstance().setInt(4, this.budget);
					break;
				case 1060:
					this.openSystemMenu();
					break;
				case 1061:
					screen = new EquipmentScreen(this, Hero.getInstance(), getInstance().menuItems);
					this.pushScreen(screen);
					break;
				case 1062:
					screen = new FriendsScreen(this, 0);
					this.pushScreen(screen);
					break;
				case 1063:
					this.sendValue(56);
					break;
				case 1064:
					screen = this.getActiveMenu().code == 6 ? new FilteredSlotMenu(this) : new Sound(this);
					this.pushScreen(screen);
					break;
				case 1065:
					screen = new ContactListScreen(this);
					this.pushScreen(screen);
					break;
				case 1067:
					getInstance();
					this.sendValue(86);
					break;
				case 1068: {
					String[] entries = Strings.systemMenuItems;
					CommandMenu menu;
					if (GameApp.restrictedMode) {
						// The restricted build leaves out the third entry.
						String[] filtered = new String[Strings.systemMenuItems.length - 1];
						int next = 0;
						for (int i = 0; i < Strings.systemMenuItems.length; i++) {
							if (i != 2) {
								filtered[next] = Strings.systemMenuItems[i];
								next++;
							}
						}

						menu = new CommandMenu(this, "", filtered, new int[]{903, 900, 901, 905, 902});
					} else {
						menu = new CommandMenu(this, "", entries, new int[]{903, 900, 904, 901, 905, 902});
					}

					this.pushScreen(menu);
					break;
				}
				case 1069:
					this.sendValue(54);
					break;
				case 1070:
					// Byte.valueOf throws NumberFormatException for text that is not a number from
					// -128 to 127.
					Hero.getInstance().baseFrame = Byte.valueOf(data.toString());
					break;
				case 1080:
					this.autoUseItem(true);
					break;
				case 1081:
					this.tryAutoAction(true);
					break;
				case 1082:
					this.pushScreen(SettingsScreen3.getInstance());
					break;
				case 1083:
					// Setting 9 at 0 puts the input 122 px above the bottom edge. At 2 it goes 85
					// px up and is also made visible and added as a sprite. Any other value leaves
					// it in place, but it is shown in every case.
					if (Platform.getInstance().getInt(9) == 0) {
						this.gameState.setText("");
						this.gameState.setFocused(false);
						this.gameState.setPosition(GameApp.getInstance().screenWidth / 2 - this.gameState.width / 2, GameApp.getInstance().screenHeight - 122);
					} else if (Platform.getInstance().getInt(9) == 2) {
						this.gameState.setText("");
						this.gameState.setFocused(false);
						this.gameState.setPosition(GameApp.getInstance().screenWidth / 2 - this.gameState.width / 2, GameApp.getInstance().screenHeight - 85);
						this.gameState.visible = true;
						this.paintContent(this.gameState);
					}

					PixmapUtils.showTextInput(this.gameState, this.gameState.getText(), Strings.chatPrompt, false);
					break;
				case 1084:
					// The quick-use item is the one the item menu's shortcut button stored. An empty
					// slot sends nothing.
					ItemStack item = Hero.getInstance().findItemByCode(this.shortcutItem);
					if (item != null) {
						this.sendCommand(item);
					}
					break;
				case 1085:
					boolean autoFlag = !SettingsScreen3.getInstance().isEnabled();
					SettingsScreen3.getInstance().setAutoEnabled(autoFlag);
					break;
				case 1100:
					// The shop group slides to y 52 when it opens and back to 0 when it closes,
					// with the arrow at 180 and 0.
					if (this.buttonShop.isExpanded()) {
						this.buttonShop.startSlide(this.buttonShop.getTopItem().posX, 0, false);
						this.buttonShop.collapse();
						((Button) this.buttonShop.getTopItem()).imageId = 0;
					} else {
						this.buttonShop.startSlide(this.buttonShop.getTopItem().posX, 52, true);
						((Button) this.buttonShop.getTopItem()).imageId = 180;
					}
					break;

				case 1101:
					// This arrow is the reverse of the shop's: 0 when expanded, 180 when
					// collapsed.
					if (this.buttonPrimary.isExpanded()) {
						this.buttonPrimary.collapse();
						((Button) this.buttonPrimary.getTopItem()).imageId = 180;
					} else {
						this.buttonPrimary.expand();
						((Button) this.buttonPrimary.getTopItem()).imageId = 0;
					}
					break;
				case 6004:
					this.sendRequest(Logger.current.name);
					break;
				case 6005:
					this.sendChat(Logger.current.name);
					break;
				case 6006:
					Logger.whisperTarget = Logger.current.name;
					this.startWhisper(Logger.current.name, new DefaultSaveLoadScreen(getInstance(), 6));
					break;
				case 6007:
					this.sendText2(Logger.current.name);
					break;
				case 6008:
					this.sendPing(Logger.current.name);
					break;
				case 6009:
					this.sendValue(89);
					break;
				case 7000:
					this.buttonMenu.setExpanded(!this.buttonMenu.isExpanded());
					break;
				case 7001:
					this.sendAckValue(0);
					break;
				case 7002:
					this.sendAckValue(2);
					break;
				case 7003:
					this.sendAckValue(3);
					break;
				case 7004:
					this.openSystemMenu();
					break;
			}

			Shaker.getInstance().playClick();
		}
	}

	/**
	 * Any exception while building or sending goes to Util.logError, and nothing is rethrown.
	 */
	public final void submitChat(Button2 input) {
		try {
			String text = input.getText();
			// Empty text sends nothing and leaves the input as it is.
			if (text.length() > 0) {
				Packet packet = null;
				// A message of the form "/name: text" goes out as a whisper.
				if (text.startsWith("/") && text.contains(": ")) {
					helpButton.setFrameIndex((byte) 6);
					if (autoTask != null) {
						autoTask.levelToggle.setFrameIndex((byte) 6);
					}
				}

				// The input is cleared before the send, so a failed send still loses the typed
				// text.
				input.setText("");
				byte channel = helpButton.getFrameIndex();
				// When autoTask exists, its toggle overrides the helpButton channel and also moves
				// the slot selector.
				if (autoTask != null) {
					channel = autoTask.levelToggle.getFrameIndex();
					switch (channel) {
					case 0:
						flagA = 0;
						autoTask.slotSelector.select(0);
						break;
					case 1:
						flagA = 1;
						autoTask.slotSelector.select(0);
						break;
					case 2:
						flagA = 2;
						autoTask.slotSelector.select(0);
						break;
					case 3:
						autoTask.slotSelector.select(4);
						break;
					case 4:
						autoTask.slotSelector.select(2);
						break;
					case 5:
						autoTask.slotSelector.select(3);
						break;
					case 6:
						autoTask.slotSelector.select(1);
						break;
					case 7:
						autoTask.slotSelector.select(0);
					}
				}

				// Channels 0 to 5 map to packet types 21 to 26. Channel 7 maps to 27 and channel 6
				// to 28.
				switch (channel) {
				case 0:
					packet = new Packet((byte) 21);
					break;
				case 1:
					packet = new Packet((byte) 22);
					// Channel 1 writes setting 14 ahead of the text.
					packet.writeInt(Platform.getInstance().getInt(14));
					break;
				case 2:
					packet = new Packet((byte) 23);
					break;
				case 3:
					packet = new Packet((byte) 24);
					break;
				case 4:
					packet = new Packet((byte) 25);
					break;
				case 5:
					packet = new Packet((byte) 26);
					break;
				case 6:
					packet = new Packet((byte) 28);
					try {
						// The recipient is the text before the first ": " with every "/" removed,
						// so "/abc: hi" gives "abc". Without ": " the whole text is used.
						String recipient = text.split(": ")[0];
						lastError = recipient.replaceAll("/", "");
					} catch (Exception e) {
						lastError = "";
					}
					break;
				case 7:
					packet = new Packet((byte) 27);
				}

				// The full text is sent, including any "/name: " prefix.
				packet.writeString(text);
				packet.send();
			}
		} catch (Exception e) {
			Util.logError();
		}

	}

	@Override
	public final void paint(final CanvasRenderer c) {
		try {
			// While screenMode is positive, each frame counts it down and drawing goes on. The
			// frame that reaches zero returns to the boot screen and draws nothing.
			if (GameApp.getInstance().screenMode > 0) {
				GameApp.getInstance().screenMode--;
				if (GameApp.getInstance().screenMode == 0)
					{
					GameApp.restart();
					return;
					}
			}

			// One-time cleanup on the first normal frame. Every client image not in protectedKeys
			// is unloaded (its texture made, its pixmap freed). Protected ones get getTexture() so they stay resident.
			if (!assetsLoaded) {
				assetsLoaded = true;
				if (GameApp.appPath != null)
					{
					GameApp.appPath.dispose(); GameApp.appPath = null;
					}
				GameApp.serverInfoSecondary.uploadTexture();
				GameApp.serverInfoTertiary.uploadTexture();

				// Images that stay loaded; every other client image is unloaded
				short[] keepIds = { 1, 2, 5, 14, 17, 20, 34, 36, 38, 49, 55, 56, 59, 67, 68, 69, 70, 71,
						72, 73, 75, 76, 77, 78, 81, 82, 84, 87, 88, 89, 90, 94, 98, 99,
						305, 375, 376, 553, 554, 643, 644, 645, 646, 504, 505, 506, 647, 648,
						660, 687, 705, 706, 751, 752,
						460,
						329, 330, 331, 332, 333, 334, 335, 336, 337, 338, 339, 340, 341, 342, 343, 344, 345,
						346, 347, 348, 349, 350, 351, 352, 353, 354, 355, 356, 357, 358, 359,
						TileCache.toClientKey(496), TileCache.toClientKey(497), TileCache.toClientKey(498), TileCache.toClientKey(499), 
						TileCache.toClientKey(500), TileCache.toClientKey(501), TileCache.toClientKey(502), TileCache.toClientKey(503) };
				Vector protectedKeys = new Vector();
				for (int tx = 0; tx < keepIds.length; tx++)
					protectedKeys.add(Short.valueOf(keepIds[tx]));
				// The raw ids 461..503 are kept as well as the client-keyed forms of 496..503
				// listed above, so both forms are in the set.
				for (int tx = 461; tx <= 503; tx++) protectedKeys.add(Short.valueOf((short)tx));
				// Every avatar image stays loaded because the HUD portrait draws one of them,
				// chosen by Hero.baseFrame.
				for (int tx = 0; tx < GameApp.getInstance().avatars.length; tx++)
					protectedKeys.add(Short.valueOf(TileCache.toClientKey((int) GameApp.getInstance().avatars[tx].imageId)));
				for (Short id : (Set<Short>) TileCache.clientImages.keySet()) {
					short key = id;
					ImageBuffer texture = (ImageBuffer)TileCache.clientImages.get(key);
					// Vector.contains compares boxed Shorts with equals, so values match even when
					// the Short objects differ.
					if (!protectedKeys.contains(key))
						texture.uploadTexture();
					else
						texture.getTexture();
				}
				for (Object id : TileCache.charImages.keySet())
					((ImageBuffer)TileCache.charImages.get((Short)id)).uploadTexture();

				// Sprites whose refCount is at most 1 are dropped from clientImages and disposed.
				// The loop below repeats this on every frame.
				for (Object id : GameApp.getInstance().spriteInfos.keySet()) {
					if (((SpriteInfo)GameApp.getInstance().spriteInfos.
							get((Short)id)).refCount <= 1) {
						ImageBuffer tex = (ImageBuffer)TileCache.clientImages.remove((Short)id);
						if (tex != null) tex.dispose();
					}
				}

				System.gc();
			} // assetsLoaded

			// Release sprites that are no longer referenced
			for (Object id : GameApp.getInstance().spriteInfos.keySet()) {
				if (((SpriteInfo)GameApp.getInstance().spriteInfos.get((Short)id)).
						refCount <= 1) {
					ImageBuffer texture =
							(ImageBuffer)TileCache.clientImages.remove((Short)id);
					if (texture != null) texture.dispose();
				}
			}

			// A non-empty savedCache is released, and the garbage collector is asked to run, on
			// each frame where it holds entries.
			if (savedCache != null && savedCache.size() > 0) {
				savedCache.size();
				PixmapUtils.releaseCache(savedCache);
				System.gc();
			}

			// autoWalking is a static one-shot request. Released character images and all tree
			// images are freed once, then the flag is cleared.
			if (autoWalking) {
				for (int i = 0; i < GameApp.getInstance().releasedCharIds.size(); i++)
					{
					short nX = ((Short)GameApp.getInstance().releasedCharIds.elementAt(i)).shortValue();
					if (TileCache.charImages.get(nX) != null)
						Canvas.release((ImageBuffer)TileCache.charImages.remove(
								Short.valueOf(nX)));
					}

				for (Short id : (Set<Short>) TileCache.treeImages.keySet()) {
					short key = id;
					((ImageBuffer)TileCache.treeImages.get(Short.valueOf(key))).uploadTexture();
				}

				for (int tx = 0; tx < dialogLines.size(); tx++) {
					Bullet bullet = (Bullet)dialogLines.elementAt(tx);
					// Only bullets whose tile has a width free their tree image. A missing
					// entry makes remove return null, and the exception from that is swallowed so
					// the loop continues.
					if (bullet.getCell().width > 0)
					try {
					((ImageBuffer)TileCache.treeImages.remove(
							Short.valueOf(bullet.type))).disposeAll(); }
					catch (Exception e) {}
				} // /for
				autoWalking = false;
				System.gc();
			} // autoWalking

			// Main Render
			this.applyOffset(c, 0, 0);
			// While the waiting panel is shown, nothing else is drawn. A ping goes out once 10 s
			// have passed since startTime if canAttack, otherwise after 30 s.
			if (this.helpPanel != null) { // Draw the waiting panel; ping again after a timeout
				this.helpPanel.paint(c);
				int timeout = GameScreen.getInstance().canAttack()? 10000 : 30000;
				long elapsed = Util.now() - startTime;
				if (elapsed >= timeout) sendPing();
				return;
			}
			else if (isIdle()) helpPanel = null;
			else if (busy) {
				initialized = false;
				if (appState != null) {
					c.drawTextureRotated(appState, 0, 0, appState.getWidth(), appState.getHeight(), 0,
							GameApp.getInstance().screenWidth / 2, GameApp.getInstance().screenHeight / 2,
							GameApp.getInstance().drawWidth, GameApp.getInstance().drawHeight, 3);
				}
				return;
			}
			if (!initialized)
				{
				initialized = true;
				runInBackground();
				}

			// World drawing from here on is in map coordinates shifted by the camera.
			applyOffset(c, -(GameApp.getInstance().viewX), -(GameApp.getInstance().viewY));

			// Normal stuff rendering
			for (int tx = 0; tx < chatHistory.size(); tx++) {
				GameObject actor = (GameObject)chatHistory.elementAt(tx);
				if (actor instanceof Turret) { Turret tower = (Turret)actor;
					if (!Util.isLowQuality()) tower.draw2(c); }
				else if (actor.solid)
					actor.paint(c);
				else actor.draw2(c);
			} // /for draw entity
			for (int tx = 0; tx < chatHistory.size(); tx++) {
				((GameObject)chatHistory.elementAt(tx)).paint(c);
			}
			FloatText.paintAll(c);

			// The HUD is baked into uiLayer only once, and only when this screen is on top and no
			// entities are pending. It is cleared to transparent first because the pixmap is
			// reused.
			if (!GameApp.getInstance().uiCached && stack.lastElement().equals(this)
					&& pendingEntities.size() == 0
					)
				{ // Draw UI into the cached layer
				GameApp.getInstance().uiCached = true;
				Pixmap screen = GameApp.getInstance().uiLayer.getPixmap();
				screen.setColor(new Color(0.00f, 0.00f, 0.00f, 0));
				screen.fill();

				int screenWidth = GameApp.getInstance().screenWidth;
				PixmapUtils.drawClipped(screen, TileCache.getClientImage(17).getPixmap(),
						0, 0, GameApp.getInstance().scale*44, GameApp.getInstance().scale*44,
						mainButton.posX *GameApp.getInstance().scale, mainButton.posY*GameApp.getInstance().scale, mainButton.width*GameApp.getInstance().scale, mainButton.height*GameApp.getInstance().scale, Pixmap.Blending.None);

				// The frame spans from 3 px above confirmButton to height+6 below that. The fill is
				// inset 1 px on each side. Example: panel at (10,20), size 100x50, scale 2 gives a
				// fill at (22,36), size 196x108.
				short startX = confirmButton.posX;
				int startY = confirmButton.posY - 3;

				// Panel background
				screen.setColor(Util.toColor(-1278446549L));
				screen.setBlending(Pixmap.Blending.SourceOver);
				screen.fillRectangle((startX+1)*GameApp.getInstance().scale, (startY+1)*GameApp.getInstance().scale,
						(confirmButton.width-2)*GameApp.getInstance().scale, (confirmButton.height+6-2)*GameApp.getInstance().scale);

				ImageBuffer hero = TileCache.getClientImage(84);
				PixmapUtils.drawWhole(screen, hero.getPixmap(), GameApp.getInstance().scale*startX, GameApp.getInstance().scale*startY, Pixmap.Blending.SourceOver);

				ImageBuffer corner = ImageBuffer.
						rotate(hero, 0, 0, hero.getWidth(), hero.getHeight(), -360);

				// Corner image 84 goes at each of the four corners, rotated. The right corners sit
				// 6 px in from the right edge, and the bottom corners sit at startY+height.
				PixmapUtils.drawWhole(screen, corner.getPixmap(), (startX+ confirmButton.width-6)*GameApp.getInstance().scale, GameApp.getInstance().scale*startY, Pixmap.Blending.SourceOver);
				corner.dispose();

				corner = ImageBuffer.rotate(hero, 0, 0,
						hero.getWidth(), hero.getHeight(), -180);

				PixmapUtils.drawWhole(screen, corner.getPixmap(), startX*GameApp.getInstance().scale, (startY+confirmButton.height+6-6)*GameApp.getInstance().scale, Pixmap.Blending.SourceOver);
				corner.dispose();

				corner = ImageBuffer.rotate(hero, 0, 0,
						hero.getWidth(), hero.getHeight(), -270);

				PixmapUtils.drawWhole(screen, corner.getPixmap(), (startX+ confirmButton.width-6)*GameApp.getInstance().scale, (startY+confirmButton.height+6-6)*GameApp.getInstance().scale, Pixmap.Blending.SourceOver);
				corner.dispose();

				// Side
				ImageBuffer hitLine = TileCache.getClientImage(5);
				// Edges tile image 5 between the corners, leaving 6 px at each end for them.
				PixmapUtils.tilePixmap(screen, hitLine.getPixmap(), (startX+6)*GameApp.getInstance().scale, startY*GameApp.getInstance().scale, (confirmButton.width-12)*GameApp.getInstance().scale, 0, Pixmap.Blending.SourceOver);

				corner = ImageBuffer.rotate(hitLine, 0, 0,
						hitLine.getWidth(), hitLine.getHeight(), 180);
				PixmapUtils.tilePixmap(screen, corner.getPixmap(), (startX+6)*GameApp.getInstance().scale, (startY + confirmButton.height + 6 - 20)*GameApp.getInstance().scale, (confirmButton.width-12)*GameApp.getInstance().scale, 0, Pixmap.Blending.SourceOver);
				corner.dispose();

				corner = ImageBuffer.rotate(hitLine, 0, 0,
						hitLine.getWidth(), hitLine.getHeight(), 270);
				PixmapUtils.tilePixmap(screen, corner.getPixmap(), (startX)*GameApp.getInstance().scale, (startY+6)*GameApp.getInstance().scale, 0, (confirmButton.height + 6 - 12)*GameApp.getInstance().scale, Pixmap.Blending.SourceOver);
				corner.dispose();

				corner = ImageBuffer.rotate(hitLine, 0, 0,
						hitLine.getWidth(), hitLine.getHeight(), 90);
				PixmapUtils.tilePixmap(screen, corner.getPixmap(), (startX + confirmButton.width -20)*GameApp.getInstance().scale, (startY+6)*GameApp.getInstance().scale, 0, (confirmButton.height + 6 - 12)*GameApp.getInstance().scale, Pixmap.Blending.SourceOver);
				corner.dispose();

				ImageBuffer imgBack = TileCache.getClientImage(73);
				PixmapUtils.drawWhole(screen, imgBack.getPixmap(), coinIcon.posX *GameApp.getInstance().scale, coinIcon.posY *GameApp.getInstance().scale, Pixmap.Blending.SourceOver);

				PixmapUtils.drawWhole(screen, TileCache.getClientImage(59).getPixmap(), 0*GameApp.getInstance().scale, (owner.posY+46)*GameApp.getInstance().scale, Pixmap.Blending.SourceOver);

				// The camera dial background is skipped when the platform reports feature 12.
				if (!Platform.getInstance().getBoolean(12)) PixmapUtils.drawClipped(screen, TileCache.getClientImage(20).getPixmap(),
						0, 0, GameApp.getInstance().scale*60, GameApp.getInstance().scale*60,
						camera.posX *GameApp.getInstance().scale, camera.posY*GameApp.getInstance().scale, camera.width*GameApp.getInstance().scale, camera.height*GameApp.getInstance().scale, Pixmap.Blending.None);

					PixmapUtils.drawClipped(screen, TileCache.getClientImage(554).getPixmap(), 0, 0, GameApp.getInstance().scale*25, GameApp.getInstance().scale*25,
						helpButton.posX *GameApp.getInstance().scale, helpButton.posY*GameApp.getInstance().scale, helpButton.width*GameApp.getInstance().scale, helpButton.height*GameApp.getInstance().scale, Pixmap.Blending.None);

					// Button slot
					PixmapUtils.drawClipped(screen, TileCache.getClientImage(554).getPixmap(), 0, 0, GameApp.getInstance().scale*25, GameApp.getInstance().scale*25,
						this.topButton.posX *GameApp.getInstance().scale, this.topButton.posY*GameApp.getInstance().scale, this.topButton.width*GameApp.getInstance().scale, this.topButton.height*GameApp.getInstance().scale, Pixmap.Blending.None);

					// Button slot
					PixmapUtils.drawClipped(screen, TileCache.getClientImage(554).getPixmap(), 0, 0, GameApp.getInstance().scale*25, GameApp.getInstance().scale*25,
						this.cornerButton.posX *GameApp.getInstance().scale, this.cornerButton.posY*GameApp.getInstance().scale, this.cornerButton.width*GameApp.getInstance().scale, this.cornerButton.height*GameApp.getInstance().scale, Pixmap.Blending.None);

					PixmapUtils.drawClipped(screen, TileCache.getClientImage(554).getPixmap(), 0, 0, GameApp.getInstance().scale*25, GameApp.getInstance().scale*25,
						lowerButton.posX *GameApp.getInstance().scale, lowerButton.posY*GameApp.getInstance().scale, lowerButton.width*GameApp.getInstance().scale, lowerButton.height*GameApp.getInstance().scale, Pixmap.Blending.None);

					// Button slot
					PixmapUtils.drawClipped(screen, TileCache.getClientImage(554).getPixmap(), 0, 0, GameApp.getInstance().scale*25, GameApp.getInstance().scale*25,
						besideLowerButton.posX *GameApp.getInstance().scale, besideLowerButton.posY*GameApp.getInstance().scale, besideLowerButton.width*GameApp.getInstance().scale, besideLowerButton.height*GameApp.getInstance().scale, Pixmap.Blending.None);

					// Button image
					PixmapUtils.drawWhole(screen, TileCache.getClientImage(553).getPixmap(), (lowerButton.posX + lowerButton.width/2-5)*GameApp.getInstance().scale, (lowerButton.posY+lowerButton.height/2-8)*GameApp.getInstance().scale,
								Pixmap.Blending.SourceOver);

					// Button image
					PixmapUtils.drawWhole(screen, TileCache.getClientImage(751).getPixmap(), (besideLowerButton.posX + besideLowerButton.width/2 - 8)*GameApp.getInstance().scale, (besideLowerButton.posY+besideLowerButton.height/2-8)*GameApp.getInstance().scale,
								Pixmap.Blending.SourceOver);

					// Four item slots, 31 px apart, 62 px above the bottom. Slots without an item
					// show image 460. Example: screenWidth 320 puts them at x 101, 132, 163 and
					// 194.
					int slotY =  GameApp.getInstance().screenHeight  - 62;

					for (int tx = 0; tx < 4; tx++) { short image = 460;
						if (tx < GameScreen.getInstance().items.size())
							image = ((Unit2)GameScreen.getInstance().
							items.elementAt(tx)).getType().iconId;
						PixmapUtils.
							drawWhole(screen, TileCache.getClientImage(image).
							getPixmap(), (GameApp.getInstance().screenWidth / 2 - 59 + tx*31)*GameApp.getInstance().scale,
							slotY*GameApp.getInstance().scale, Pixmap.Blending.None);
						}

					// Hero skin
					PixmapUtils.drawWhole(screen, TileCache.getClientImage(34).getPixmap(), 0*GameApp.getInstance().scale, 0*GameApp.getInstance().scale, Pixmap.Blending.SourceOver);
					PixmapUtils.drawWhole(screen, TileCache.getClientImage((int) GameApp.getInstance().avatars[Hero.getInstance().baseFrame].imageId).getPixmap(), 3*GameApp.getInstance().scale, 7*GameApp.getInstance().scale, Pixmap.Blending.SourceOver);

					// Experience bar frame, in ten segments
					int LEN = 10;
					for (int tx = 0; tx < LEN; tx++) {
						int xx = width / LEN * tx, xW;
						if (tx == LEN-1) xW = width - xx; else xW = width / LEN;
						int yY = height-4;

						// Segment background
						screen.setColor(Util.toColor(-16777216L));
						screen.setBlending(Pixmap.Blending.SourceOver);
						screen.fillRectangle((xx+1)*GameApp.getInstance().scale, (yY + 1)*GameApp.getInstance().scale, (xW-2)*GameApp.getInstance().scale, 2*GameApp.getInstance().scale);

						ImageBuffer border = TileCache.getClientImage(705);
						PixmapUtils.drawWhole(screen, border.
                                getPixmap(), xx*GameApp.getInstance().scale, yY*GameApp.getInstance().scale, Pixmap.Blending.SourceOver);

						ImageBuffer cornerBar = ImageBuffer.rotate(border, 0, 0,
								border.getWidth(), border.getHeight(), -360);

						PixmapUtils.drawWhole(screen, cornerBar.
							getPixmap(), (xW+xx-2)*GameApp.getInstance().scale, yY*GameApp.getInstance().scale, Pixmap.Blending.SourceOver);

						cornerBar.dispose();

						// Middle
						border = TileCache.getClientImage(706);
						// The middle tile is drawn once per pixel column between the 2-px end
						// caps.
						for (int xi = 2; xi < xW - 2; xi++)
							PixmapUtils.drawWhole(screen, border.
														getPixmap(), (xx+xi)*GameApp.getInstance().scale, yY*GameApp.getInstance().scale, Pixmap.Blending.SourceOver);

						}

					screen.setColor(Util.toColor(-347593959L));
					// Title box in the top-right corner, 86 wide and 16 tall. The menu title is
					// centred at screenWidth-43, y 8.
					screen.fillRectangle((GameApp.getInstance().screenWidth - 86)*GameApp.getInstance().scale, 0*GameApp.getInstance().scale, 86*GameApp.getInstance().scale, 16*GameApp.getInstance().scale);

					FontSet.drawPixmapText(FontSet.last, screen, GameScreen.getInstance().getActiveMenu().label, (GameApp.getInstance().screenWidth -86 + 86/2), 8, 2, -3476028, -16777216);

					ImageBuffer sideBar = TileCache.getClientImage(375);
					ImageBuffer cornerBar = ImageBuffer.rotate(sideBar, 0, 0,
							sideBar.getWidth(), sideBar.getHeight(), -360);

					PixmapUtils.
						tilePixmap(screen, cornerBar.getPixmap(), (GameApp.getInstance().screenWidth - 86)*GameApp.getInstance().scale, 0*GameApp.getInstance().scale,
								   0, 66*GameApp.getInstance().scale, Pixmap.Blending.SourceOver);
					cornerBar.dispose();

					cornerBar = ImageBuffer.rotate(sideBar, 0, 0,
							sideBar.getWidth(), sideBar.getHeight(), 90);

					PixmapUtils.tilePixmap(screen, cornerBar.getPixmap(), (GameApp.getInstance().screenWidth - 86)*GameApp.getInstance().scale, 66*GameApp.getInstance().scale,
														86*GameApp.getInstance().scale, 0, Pixmap.Blending.SourceOver);
					cornerBar.dispose();

					cornerBar = TileCache.getClientImage(376);
					cornerBar = ImageBuffer.rotate(cornerBar, 0, 0,
							cornerBar.getWidth(), cornerBar.getHeight(), -360);

					PixmapUtils.drawWhole(screen, cornerBar.getPixmap(), (GameApp.getInstance().screenWidth - 86)*GameApp.getInstance().scale, 66*GameApp.getInstance().scale, Pixmap.Blending.SourceOver);
					cornerBar.dispose();

					// Upload the finished pixmap to the texture. Later frames reuse it until
					// uiCached is cleared.
					GameApp.getInstance().uiLayer.getTexture().draw(screen, 0,0);
			}

			// The HUD is also drawn when the only screen above this one is the on-screen keyboard.
			if ((stack.size() > 0 && stack.lastElement().equals(this)) ||
					(stack.size() == 2 && stack.lastElement() instanceof VietnameseKeyboard)) {
				// The HUD is drawn in screen space. The camera offset is restored before the
				// button groups are painted.
				int tmpX = c.getOffsetX(), tmpY = c.getOffsetY();
				applyOffset(c, 0, 0);
				c.drawTexture(GameApp.getInstance().uiLayer, 0, 0);

				// Only one hint shows, in this order: followed, then loot for the local player,
				// then auto mode.
				if (followed) {
					FontSet.drawTextRotated(FontSet.fifth, c, Strings.followHint, GameApp.getInstance().screenWidth / 2, 
							GameApp.getInstance().screenHeight - 74, 2, 96, 0, -32576, 0, 4);
					}
				else if (Hero.getInstance().isLocalPlayer()  &&
						GameScreen.getInstance().lootRef != null)  
					FontSet.drawTextRotated(FontSet.fifth, c, Strings.lootHint, GameApp.getInstance().screenWidth / 2, 
							GameApp.getInstance().screenHeight - 74, 2, 96, 0, -1, 0, 4);
				else if (SettingsScreen3.getInstance().isEnabled())
					FontSet.drawTextRotated(FontSet.fifth, c, Strings.autoModeHint, GameApp.getInstance().screenWidth / 2, 
							GameApp.getInstance().screenHeight - 74, 2, 96, 0, -16711808, 0, 4);

				// Level bar
				long n = Hero.getInstance().exp;
				// Subtract each level's threshold while exp covers it. t ends as the current level
				// index and n as the progress within it. Example: table {100,200,400} and exp 250
				// give t=1, n=150, 75%.
				int LEN = 10, t = 0;
				while(t < GameApp.getInstance().expTable.length && n >= GameApp.getInstance().expTable[t])
					{ n -= GameApp.getInstance().expTable[t]; t++; }
				try {
					// At the last level t equals expTable.length, and the index error, like a zero
					// threshold, is caught below, so no bar is drawn.
					int percent = (int)(n * 100 / GameApp.getInstance().expTable[t]);
					for (int tx = 0; tx < LEN; tx++) {
						int xx = width / LEN * tx, xW;
						if (tx == LEN-1) xW = width - xx; else xW = width / LEN;
						int yY = height-3;
						// Each segment stands for 10%. Full ones fill xW-2. The partial one gets
						// percent*xW/10-2, for example 5% of 32 gives 14.
						if (percent <= 0) break; int dx = 10;

						if (percent >= dx)
							PixmapUtils.drawScaledGlyph(c, 707, 0, xx+ 1,
								yY, xW-2, 2);
						else
							PixmapUtils.drawScaledGlyph(c, 707, 0, xx+ 1,
								yY, (int)(percent * dx * xW/100)-2, 2);
						percent -= dx;
					}
				} catch (Exception e) {}
  
				drawCooldown(c);

				leftLabel.active = GameApp.alertPending;
				// The lock icon shows while the hero's rank is zero or below.
				lockIcon.active = Hero.getInstance().rankIcon <= 0;
				applyOffset(c, tmpX, tmpY);	
				buttonRow.paint(c);	
				buttonMenu.paint(c);
				buttonPrimary.paint(c);
				shortcutGroup.paint(c);
				buttonChat.paint(c);
				background.paint(c);
				buttonShop.paint(c);
			}
		} catch (Exception e) { Util.logError(); }
	}

	public final void addObject(GameObject object) {
		chatHistory.add(object);
	}

	public final void updatePlayer(Packet data) throws IOException {
		Hero hero = new Hero(data.readInt());
		// The old entry with the same id is removed and the new one appended, so each id appears
		// at most once and the updated hero ends up last.
		hero.readState(data);
		for (int i = 0; i < players.size(); i++)
			if (((Hero) players.elementAt(i)).id == hero.id) {
				players.removeElementAt(i);
				break;
			}
		players.addElement(hero);
	}

	@Override
	public final void onAreaSelected(Bounds seletedArea, int x, int y) {

		if (!isIdle()) return;
		if (closing) {
			return;
		}
		buttonMenu.setExpanded(false);
		// Area types 2000-5999 are prompt answers and world objects, 6000-6999 index the hero's
		// effects, and all others are fixed buttons.
		buffList2.add(new Effect(146, GameApp.getInstance().viewX + x, GameApp.getInstance().viewY + y, 1));

			// Every case in this branch returns, so the click below plays here only after
			// an exception is caught and logged.
			if (seletedArea.type >= 2000 && seletedArea.type < 6000) {
				try {

					switch (seletedArea.type) {
					// The answer cases resend lastMessage, the text from the prompt that offered
					// these codes. For example, 2993/2992 come from askAcceptInvite.
					case 2999:
						new Packet((byte) 84).send();
						return;
					case 2998:
						new Packet((byte) 85).send();
						return;
					case 2995:

						Packet cmd = new Packet((byte) 41);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2994:

						cmd = new Packet((byte) 40);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2993:

						cmd = new Packet((byte) 31);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2992:

						cmd = new Packet((byte) 30);
						cmd.writeString(lastMessage);
						cmd.send();

						return;

					case 2991:
						// Disconnect runs before quit, so the session is closed before the app
						// exits.
						GameApp.getInstance().reset();
						GameApp.exit();
						return;

					case 2990:

						cmd = new Packet((byte) -91);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2989:

						cmd = new Packet((byte) -90);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2988:

						cmd = new Packet((byte) -103);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2987:

						cmd = new Packet((byte) -101);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2986:

						cmd = new Packet((byte) -102);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2985:

						cmd = new Packet((byte) -100);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2997:

						cmd = new Packet((byte) 39);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2996:

						cmd = new Packet((byte) 38);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2100:
						owner.toggle();
						return;
					default:
						if (isOnOwnMap()) return;

						if (seletedArea.data == null)
							return;
						selectedObject = (GameObject) seletedArea.data;

						if (seletedArea.data instanceof Hero) {
							// With level 41, heroes of type 4 or 6 and names on the friend list
							// cannot be targeted, and the selection is dropped.
							if (level == 41) {
								Hero hero = (Hero) seletedArea.data;
								if (hero.state3 == 4 || hero.state3 == 6 || inventory.contains(hero.name)) {
									selectedObject = null;
									return;
								}
							}
							pendingAction = null;
							autoMove = true;
							autoAttack = true;
							moveToTarget(false);
						} else if (seletedArea.data instanceof ActorSprite) {
							SettingsScreen3.getInstance().setAutoEnabled(false);
							autoMove = true;
							autoAttack = true;
							moveToTarget(false);
							return;

						} else if (seletedArea.data instanceof Building && ((Building) seletedArea.data).isOwned()) {
							// An owned, ready building is not approached while auto mode is
							// enabled. Both the target and the pending action are cleared.
							if (SettingsScreen3.getInstance().isEnabled() && (((Building) selectedObject).isReady())) {
								selectedObject = null;
								pendingAction = null;
								return;
							}
							pendingAction = null;
							autoMove = true;
							autoAttack = true;

							moveToTarget(false);
							return;

						} else if (seletedArea.data instanceof MovingSprite) {

							SettingsScreen3.getInstance().setAutoEnabled(false);
							autoMove = true;
							autoAttack = true;
							moveToTarget(false);
							return;
						} else if (seletedArea.data instanceof TextLabel) {

							if (dialogOpen || Hero.getInstance().state3 != 0) {
								return;
							}
							TextLabel text = (TextLabel) seletedArea.data;
							// The hero walks to the label only when it is more than 80 away from
							// both the label's start and its current position. Otherwise the tap
							// scrolls instead.
							if (Util.distance(text.startX, text.startY, Hero.getInstance().posX, Hero.getInstance().posY) > 80
									&& Util.distance(text.posX, text.posY, Hero.getInstance().posX, Hero.getInstance().posY) > 80) {
								enterMap(text.posX, text.posY);
								return;
							}

							checkEdgeScroll(x);

						}

						return;

					}
				} catch (Exception e) {
					Util.logError();
				}
			} else if (seletedArea.type >= 6000 && seletedArea.type < 7000) {

				// The area type encodes an effect index, so type 6003 opens the fourth effect of
				// the hero.
				int index = seletedArea.type - 6000;
				Enemy buff = (Enemy) Hero.getInstance().effects.elementAt(index);
				Shaker.getInstance().shake();
				final short sx = buff.posX;
				final int sy = buff.posY + 20;
				InfoPanel info = new InfoPanel(sx, sy, this, buff);

				// Keep the panel inside the screen
				if (info.posX > GameApp.getInstance().screenWidth - info.width - posX)
					info.posX = (short) (GameApp.getInstance().screenWidth - info.width - posX);
				// If clamping pushed the panel more than 100 left of the effect, it flips to the
				// left side. With width 150 and sx 400, posX becomes 400 - 353 = 47.
				if (info.posX < sx - 100)
					info.posX = (short) (sx - (info.width + 200 + 3));
				// This left-edge clamp runs last, so the screen's left edge wins over the flip.
				// Only the bottom edge is clamped vertically.
				if (info.posX < -posX)
					info.posX = (short) -posX;

				if (info.posY > GameApp.getInstance().screenHeight - info.height - posY)
					info.posY = (short) (GameApp.getInstance().screenHeight - info.height - posY);
				paint(info);
				selected = info;
				return;

			} else {
				switch (seletedArea.type) {
				case 1000:

					break;
				case 1001:
					new Packet((byte) -95).send();
					pushScreen(new EquipmentScreen(this, Hero.getInstance(), getInstance().menuItems));
					Shaker.getInstance().stop();
					break;

				case 1002:
					if (selectedObject != null) {
						Shaker.getInstance().stop();
						if (selectedObject instanceof ActorSprite) {
							handleAction((Unit2) null, false);
						} else if (selectedObject instanceof Hero) {
							showActionMenu((Hero) selectedObject);

						} else if (selectedObject instanceof Building) {
							Building branch = (Building) selectedObject;
							// The panel starts at a fixed 122,45 and gets the same screen clamping
							// as the effect panel.
							InfoPanel2 info = new InfoPanel2(122, 45, this, branch);

							if (info.posX > GameApp.getInstance().screenWidth - info.width - posX)
								info.posX = (short) (GameApp.getInstance().screenWidth - info.width - posX);
							if (info.posX < 22)
								info.posX = (short) (122 - (info.width + 200 + 3));
							if (info.posX < -posX)
								info.posX = (short) -posX;

							if (info.posY > GameApp.getInstance().screenHeight - info.height - posY)
								info.posY = (short) (GameApp.getInstance().screenHeight - info.height - posY);
							paint(info);
							selected = info;
						}

					}

					break;
				case 9000:

					// On desktop, a tap while gameState is shown and not pressed only hides it
					// off-screen at -200,-200. The next tap moves the hero.
					if (Gdx.app.getType() == Application.ApplicationType.Desktop && !gameState.pressed && gameState.posX != -200 && gameState.posY != -200) {

						gameState.setPosition(-200, -200);
						gameState.setActive(true);
						break;
					}
					enterMap(x + GameApp.getInstance().viewX, y + GameApp.getInstance().viewY);
					paintContent(gameState);

					break;

				case 9001:
					Shaker.getInstance().stop();

					CountdownPanel panel = new CountdownPanel(background.height + 32, this);
					paint(panel);
					selected = panel;

					break;
				case 9003:
					Shaker.getInstance().shake();
					sendValue(89);
					break;
				case 9002:

					WorldMapPanel mapPanel = new WorldMapPanel(this);
					pushScreen(mapPanel);
					break;

				}
			}

			Shaker.getInstance().playClick();

	}

	public final void startWhisper(String name, SaveLoadScreen contactList) {
		try {
			Logger.prefix = name;
			contactList.slotSelector.select(1);
			contactList.syncSelection();
			Panel currentPanel = getTop();
			// contactList is pushed only when some other screen is on top. With an empty stack it
			// is not pushed.
			if (currentPanel != null && !currentPanel.equals(contactList))
				getInstance().pushScreen(contactList);

			// Tapping at the field's right edge through a synthetic -1001 area focuses the name
			// field before its text is set.
			contactList.nameField.onAreaSelected(new Bounds(-1001, 0, 0, 0, 0, null, null), contactList.nameField.width, 0);

			contactList.nameField.setText("/" + name + ": ");
		} catch (Exception e) {
			Util.logError();
		}
	}

	public final void autoUseItem(boolean allowAction) {
		if (Hero.getInstance().isBusy()) {
			if (allowAction) {
				// A dead hero is sent to town only when allowAction is set. No item is used either
				// way.
				Hero.getInstance().goToTown();
			}

			return;
		}

		if (cooldown > 0 || Hero.getInstance().isBusy()) {
			return;
		}

		if (Hero.getInstance().hasEffect(6)) {
			return;
		}
		ItemStack item = findSkillToUse(allowAction);

		if (item != null) {
			// The cooldown is set before sending, so repeated calls do nothing until it drops back
			// to zero.
			cooldown = 50;
			sendCommand(item);
			if (Hero.getInstance().hp < Hero.getInstance().maxHp) {
				Shaker.getInstance().pulse();
			}
		}

	}

	public final boolean canAttack(Hero target) {

		boolean flag = canAttack();

		// Rules are checked in order. Effect 46 on either hero always blocks, and effect 66 blocks
		// only while PvP is off.
		for (int i = 0; i < Hero.getInstance().effects.size(); i++) {
			Enemy buff = (Enemy) Hero.getInstance().effects.elementAt(i);

			if (buff.typeIndex == 46) {
				return false;
			}
			if (flag == false && buff.typeIndex == 66) {
				return false;
			}

		}

		for (int i = 0; i < target.effects.size(); i++) {
			Enemy buff = (Enemy) target.effects.elementAt(i);

			if (buff.typeIndex == 46) {
				return false;
			}
			if (flag == false && buff.typeIndex == 66) {
				return false;
			}

		}

		if (target.state3 == 4) {
			return false;
		}
		if (target.state3 == 6) {
			return false;
		}
		if (target.state3 == 5) {
			return false;
		}
		// Hidden or locked targets are attackable before any team, menu or level rule is checked,
		// but only after the effect and state3 checks.
		if (target.marked) {
			return true;
		}
		if (Hero.getInstance().selectedIndex == target.id) {
			return true;
		}

		// Team rule: both heroes on team 2, or either one on team 3, and the target is not a
		// friend.
		if (((target.team == 2 && Hero.getInstance().team == 2) || (target.team == 3) || Hero.getInstance().team == 3) && (inventory == null || !inventory.contains(target.name))) {
			if (getInstance().getActiveMenu().code == 6 || getInstance().getActiveMenu().code == 7) {
				return true;
			}
			if (getInstance().getActiveMenu().code == 10) {
				return true;
			}

			if (target.titleBadge != null && Hero.getInstance().titleBadge != null && target.titleBadge.text.equals(Hero.getInstance().titleBadge.text)) {
				return false;
			}

			// The level gap must be at most 10, both heroes need a nonzero actionType, and both
			// must be level 15 or above. Levels 20 vs 28 pass, while 14 vs 20 fail.
			if (Util.abs(Hero.getInstance().getLevel() - target.getLevel()) <= 10) {
				if (Hero.getInstance().actionType != 0 && target.actionType != 0 && Hero.getInstance().getLevel() >= 15) {
					return target.getLevel() >= 15;
				}

			}
			return false;
		}

		return false;
	}

	public final void removeBoxItem(Packet data) {
		try {

			Building building = findBranch(data.readShort());

			short id = data.readShort();

			for (int i = 0; i < building.effects.size(); i++) {
				// Only the first barracks entry whose typeIndex matches is removed. If the
				// building is not found, the failure is only logged.
				if (((Enemy) building.effects.elementAt(i)).typeIndex == id) {
					building.effects.remove(i);
					return;
				}
			}

		} catch (Exception e) {
			Util.logError();
		}
	}

	public final void applyPlayerVitals(Packet data) {
		try {
			Hero hero = findPlayerOrSelf(data.readInt());
			// Both current and maximum hp and mp are set to the received value, so the hero ends
			// up at full health and mana.
			hero.hp = hero.maxHp = data.readInt();
			hero.mp = hero.maxMp = data.readInt();
			hero.startWaiting();

			Panel panel = getInstance().getTop();
			if (panel instanceof MainMenu) {
				((MainMenu) panel).releaseTexture();
			}
		} catch (Exception e) {
			Util.logError();
		}
	}

	public final void applyPlayerStats(Packet data) {
		try {
			Hero hero = findPlayerById(data.readInt());
			Hero.readItemArray(data, hero.equipped);
			// The render list is rebuilt from the new equipped items.
			hero.renderList = hero.getRenderList();
		} catch (Exception e) {
			Util.logError();
		}

	}

	@SuppressWarnings("unchecked")
	public final void loadFriendList(Packet data) {
		try {

			// The list is cleared before reading, so a read failure leaves only the entries read
			// so far.
			inventory.slots.clear();
			inventory.count = data.readByte();

			final short length = data.readShort();
			for (int i = 0; i < length; i++) {
				Goods item = new Goods();
				item.slot = data.readByte();
				item.setCount(data.readByte());
				item.price = data.readShort();
				item.name = data.readString();
				inventory.slots.addElement(item);
			}

			Panel first = getTop();
			if (first instanceof ContactListScreen)
				((ContactListScreen) first).refreshSlots();
		} catch (Exception e) {
			Util.logError();
		}
	}

	public final void askAcceptTrade(Packet data) {
		try {

			// The prompt is skipped while a ProgressPanel is on top, the newest requested pickup (ignored) uses
			// template 223 and auto mode is on. An empty stack or sprite list throws here, and the
			// exception is logged with no prompt shown.
			if (stack.lastElement() instanceof ProgressPanel && ignored.lastElement() != null &&
						((((MovingSprite) ignored.lastElement()).owner.itemId == 223)) &&
						SettingsScreen3.getInstance().isEnabled()) {
				return;
			}
			lastMessage = data.readString();
			// lastMessage is sent back by the 2997/2996 answers in onAreaSelected, so it must not
			// be overwritten before the player answers.
			GameApp.getInstance().getScreenHost().showInput(lastMessage + Strings.tradeQuestion, Strings.confirmTitle, 2997, 2996, this);

		} catch (Exception e) {
			Util.logError();
		}

	}

	public final void askAcceptInvite(Packet data) {
		try {

			if (stack.lastElement() instanceof ProgressPanel && ignored.lastElement() != null &&
						((((MovingSprite) ignored.lastElement()).owner.itemId == 223)) &&
						SettingsScreen3.getInstance().isEnabled()) {
				return;
			}
			lastMessage = data.readString();
			// The 2993/2992 answers resend lastMessage, so it is set before the prompt is shown.
			GameApp.getInstance().getScreenHost().showInput(lastMessage + Strings.inviteQuestion, Strings.confirmTitle, 2993, 2992, this);

		} catch (Exception e) {
			Util.logError();
		}
	}

	public final void updatePlayerState(Packet data) {
		try {
			Hero hero = findPlayerOrSelf(data.readInt());
			if (hero != null)
				hero.readTasks(data);
		} catch (Exception e) {
			Util.logError();
		}
	}

	public final void askPlayerAction(Packet data) {
		try {
			if (stack.lastElement() instanceof ProgressPanel && ignored.lastElement() != null &&
					(((((MovingSprite) ignored.lastElement()).owner.itemId) == 223)) &&
					SettingsScreen3.getInstance().isEnabled()) {
			return;
		}
			lastMessage = data.readString();
			String name = data.readString();
			byte rank = data.readByte();
			String action = "";

			// Ranks other than 3-5 leave the action text empty.
			if (rank == 5) {
				action = Strings.rankName5;
			} else if (rank == 4) {
				action = Strings.rankName4;
			} else if (rank == 3) {
				action = Strings.rankName3;
			}

			GameApp.getInstance().getScreenHost()
					.showInput(lastMessage + Strings.actionPrefix + action + Strings.actionMiddle + name + Strings.actionSuffix, Strings.confirmTitle, 2985, 2986, this);
		} catch (Exception e) {
			Util.logError();
		}
	}

    /**
     * Reads an id and a team byte for each side, in that order. When the local hero is on either
     * side, it locks onto the other, shows a banner and forces focus to that hero.
     */
    public final void handleLinkStart(Packet pkt) {
        try {
            Hero char1 = findPlayerOrSelf(pkt.readInt());
            char1.team = pkt.readByte();
            Hero char2 = findPlayerOrSelf(pkt.readInt());
            char2.team = pkt.readByte();
            if (char1.id == Hero.getInstance().id) {
                char1.selectedIndex = char2.id;
                GameApp.getInstance().getScreenHost().showBannerLevel(
                    char2.name + Strings.linkedNotice, 0xFFFFF600);
                selectedObject = char2;
                forceTarget = true;
            } else if (char2.id == Hero.getInstance().id) {
                char2.selectedIndex = char1.id;
                GameApp.getInstance().getScreenHost().showBannerLevel(
                    char1.name + Strings.linkedNotice, 0xFFFFF600);
                selectedObject = char1;
                forceTarget = true;
            }
        } catch (Exception ex) { Util.logError(); }
    }

    /**
     * If the local hero sent the request, it locks onto the other hero. If the local hero received
     * it, the requester is hidden from view instead.
     */
    public final void handleLinkRequest(Packet pkt) {
        try {
            Hero char1 = findPlayerOrSelf(pkt.readInt());
            Hero char2 = findPlayerOrSelf(pkt.readInt());
            if (char1.id == Hero.getInstance().id) {
                char1.selectedIndex = char2.id;
                String msg = Strings.linkPrefix + char2.name + ".";
                Logger.log(7, Strings.chatTag, msg);
                GameApp.getInstance().getScreenHost().showBannerLevel(msg, 0xFFFFF600);
                selectedObject = char2;
                forceTarget = true;
            } else if (char2.id == Hero.getInstance().id) {
                char1.marked = true;
                String msg = char1.name + Strings.unlinkSuffix;
                Logger.log(7, Strings.chatTag, msg);
                GameApp.getInstance().getScreenHost().showBannerLevel(msg, 0xFFFFF600);
                selectedObject = char1;
                forceTarget = true;
            }
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleSync(Packet pkt) {
        try {
            Hero.getInstance().readTasks(pkt);
            getInstance().buildShortcutBar();
            Panel top = getTop();
            if (top instanceof EquipmentScreen)
                ((EquipmentScreen) top).mapItems = getInstance().menuItems;
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleCancel(Packet pkt) {
        try {
            Hero char1 = findPlayerOrSelf(pkt.readInt());
            boolean isGroup = pkt.readFlag();
            if (char1.id == Hero.getInstance().id) {
                // -1 clears the lock; handlePairing clears it the same way.
                char1.selectedIndex = -1;
                if (isGroup) {
                    String msg = Strings.cancelNotice;
                    Logger.log(7, Strings.chatTag, msg);
                    showBannerLevel(msg, 0xFFFFF600);
                }
            } else {
                // A hero hidden by handleLinkRequest is shown again.
                char1.marked = false;
                if (isGroup) {
                    String msg = char1.name + Strings.unlinkNotice;
                    Logger.log(7, Strings.chatTag, msg);
                    showBannerLevel(msg, 0xFFFFF600);
                }
            }
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handlePairing(Packet pkt) {
        try {
            byte command = pkt.readByte();
            Hero char1 = findPlayerOrSelf(pkt.readInt());
            Hero char2 = findPlayerOrSelf(pkt.readInt());
            String msg = "";
            if (command == 1) {
                char2.buffState = command;
                char1.buffState = command;
                if (char1 != null && char2 != null)
                    msg = char1.name + Strings.pairJoin
                        + char2.name + Strings.pairSuffix;
            } else if (command == 2) {
                char1.buffState = 2;
                char2.buffState = 3;
                // Commands 2 and 3 give the two heroes opposite states 2 and 3. The message always
                // names the hero holding state 2 first.
                if (char1 != null && char2 != null)
                    msg = char1.name + Strings.versusText
                        + char2.name + ".";
            } else if (command == 3) {
                char1.buffState = 3;
                char2.buffState = 2;
                if (char1 != null && char2 != null)
                    msg = char2.name + Strings.versusText
                        + char1.name + ".";
            }
            // Both heroes leave their teams and lose their locks, and lastHealTime is set 5 s past
            // Util.currentSeconds() (Hero compares it in seconds). The message is logged only when both exist; with any other
            // command it is still the empty string.
            if (char1 != null) {
                char1.lastHealTime = Util.currentSeconds() + 5;
                char1.team = 0;
                char1.selectedIndex = -1;
            }
            if (char2 != null) {
                char2.lastHealTime = Util.currentSeconds() + 5;
                char2.team = 0;
                char2.selectedIndex = -1;
            }
            if (char1 != null && char2 != null)
                Logger.log(0, Strings.chatTag, msg);
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleItems(Packet pkt) {
        try {
            Panel top = getTop();
            // The packet is read only when the contact list is on top; otherwise it is left
            // unread. Read errors here are dropped without logging.
            if (top instanceof ContactListScreen) {
                ContactListScreen sp = (ContactListScreen) top;
                sp.entries.clear();
                // A signed byte, so a negative count adds no entries. Each entry holds exactly one
                // Goods.
                int count = pkt.readByte();
                for (int i = 0; i < count; i++) {
                    Inventory vs = new Inventory();
                    vs.marked = pkt.readFlag();
                    vs.count = pkt.readByte();
                    Goods card = new Goods();
                    card.slot = pkt.readByte();
                    card.setCount(pkt.readByte());
                    card.price = pkt.readShort();
                    card.name = pkt.readString();
                    vs.slots.addElement(card);
                    sp.entries.addElement(vs);
                }
                sp.refreshSlots();
            }
        } catch (Exception ex) {
        }
    }

    public final void handleInvite(Packet pkt) {
        try {
            lastMessage = pkt.readString();
            // A host with items replies straight away with packet 41 carrying the same name.
            // Otherwise the player is asked; the 2995/2994 answers resend lastMessage.
            if (getInstance().inventory != null
                    && getInstance().inventory.hasItems()
                    && getInstance().isHost) {
                Packet reply = new Packet((byte) 41);
                reply.writeString(lastMessage);
                reply.send();
            } else {
                GameApp.getInstance().getScreenHost().showInput(
                    lastMessage + Strings.requestSuffix, Strings.chatTag,
                    2995, 2994, this);
            }
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleSpawn(Packet pkt) {
        try {
            Hero ch = new Hero();
            ch.name = pkt.readString();
            ch.exp = pkt.readLong();
            ch.baseFrame = pkt.readByte();
            ch.classType = pkt.readByte();
            ch.actionType = pkt.readByte();
            ch.gender = pkt.readByte();
            ch.focus = pkt.readByte();
            Hero.readItemArray(pkt, ch.equipped);
            Hero.readItemArray(pkt, ch.secondaryEquip);
            Unit2[] virtuals = new Unit2[pkt.readShort()];
            for (int i = 0; i < virtuals.length; ++i) {
                short id = pkt.readShort();
                virtuals[i] = GameApp.getInstance().skillTemplates[id].copy();
            }
            String title = pkt.readString();
            // The extra string and the tier byte follow only when the title is non-empty, so these
            // reads must stay inside this branch.
            if (title.length() > 0) {
                ch.titleBadge = new Badge();
                ch.titleBadge.text = title;
                // the following string is skipped
                pkt.readString();
                ch.titleBadge.tier = pkt.readByte();
            }
            // The array has one more slot than the sent count, because slot 0 is filled locally
            // and never read from the packet.
            Choice[] choices = new Choice[pkt.readByte() + 1];
            choices[0] = new Choice();
            choices[0].text = Strings.defaultName;
            for (int i = 1; i < choices.length; ++i) {
                choices[i] = new Choice();
                choices[i].text = pkt.readString();
                // the following int is skipped
                pkt.readInt();
                choices[i].init();
            }
            ch.dialogLines = choices;
            // Slot 0 is the local default label, so the sent step is shifted by one: a sent 0
            // selects choices[1], the first received label.
            ch.titleIndex = (byte) (pkt.readByte() + 1);
            ch.altWeapon = pkt.readFlag();
            ch.update();
            // The virtuals are sorted before EquipmentScreen receives them.
            Arrays.sort(virtuals, Unit2.ascendingOrder);
            pushScreen(new EquipmentScreen(this, ch, virtuals));
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleStatsUpdate(Packet pkt) {
        try {
            Hero ch = findPlayerOrSelf(pkt.readInt());
            ch.stance = pkt.readByte();
            ch.exp = pkt.readInt();
            // Integer division truncates: a sent 250 becomes 2, and 99 becomes 0.
            ch.size = (short) (pkt.readShort() / 100);
            ch.partyIndex = pkt.readByte();
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleStateSnapshot(Packet pkt) {
        try {
            Hero ch = Hero.getInstance();
            getInstance().ammoCount = pkt.readShort();
            getInstance().ammoBonus = pkt.readShort();
            ch.strength = pkt.readByte();
            ch.agility = pkt.readByte();
            ch.vitality = pkt.readByte();
            ch.levelTaskCount = pkt.readFlag() ? 1 : 0; // level tasks open: TaskHintPanel lists them
            int timer = pkt.readInt();
            getInstance().viewHeight = timer;
            if (owner != null) owner.rebuildLines();
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleBuff(Packet pkt) {
        try {
            String fromChar = pkt.readString();
            String buff = pkt.readString();
            Hero char1 = null;
            Logger.log(0, fromChar, buff);
            // The sender is matched by name, with the local hero checked first. The text is logged
            // even when no hero matches, but a bubble is only attached to a match.
            if (!Hero.getInstance().name.equals(fromChar)) {
                for (int i = 0; i < players.size(); i++) {
                    Hero candidate = (Hero) players.elementAt(i);
                    if (candidate.name.equals(fromChar)) {
                        char1 = candidate;
                        break;
                    }
                }
            } else {
                char1 = Hero.getInstance();
            }
            if (char1 != null)
                char1.bubble = new Bubble(buff);
        } catch (Exception ex) { }
    }

    public final void handleResources(Packet pkt) {
        try {
            aimState.round = pkt.readByte();
            aimState.selectedIndex = pkt.readByte();
            aimState.kind = pkt.readByte();
            aimState.finished = pkt.readFlag();
            Panel top = getInstance().getTop();
            // The bonus window is restarted only when it is the top panel; the fields are stored
            // either way.
            if (top instanceof BonusRoundWindow)
                ((BonusRoundWindow) top).start2(aimState.selectedIndex);
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleEquip(Packet pkt) {
        try {
            Hero char1 = findPlayerOrSelf(pkt.readInt());
            char1.mp = pkt.readInt();
            Unit2 vs = GameApp.getInstance().skillTemplates[pkt.readShort()].copy();
            if (vs.typeIndex == 11)
                char1.waypoints.clear();
            Building target = findBranch(pkt.readShort());
            if (target != null)
                target.owner = char1;
            // Only other players start the action here. The local hero's waypoints and target are
            // left as they are, and target may still be null when passed on.
            if (char1.id != Hero.getInstance().id) {
                char1.nextTarget = char1.waypoints.size() > 0
                    ? (Marker) char1.waypoints.lastElement() : char1.target;
                char1.tryStartQuest(vs, target);
            }
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleAttach(Packet pkt) {
        try {
            Hero char1 = findPlayerOrSelf(pkt.readInt());
            char1.mp = pkt.readInt();
            Unit2 vs = GameApp.getInstance().skillTemplates[pkt.readShort()].copy();
            Hero char2 = findPlayerOrSelf(pkt.readInt());
            if (char1.id != Hero.getInstance().id)
                char1.tryStartQuest(vs, char2);
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleTimer(Packet pkt) {
        try {
            findBranch(pkt.readShort()).hp = pkt.readInt();
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleDamage(Packet pkt) {
        try {
            Building target = findBranch(pkt.readShort());
            int defense = pkt.readInt();
            boolean str = false;
            // The trailing flag is read in its own try, so a packet without it still applies the
            // new value and falls back to the formatted text.
            try {
                str = pkt.readFlag();
            } catch (Exception ex) { Util.logError(); }
            if (target != null) {
                if (defense == target.hp) {
                    if (target.getTemplate().mode != 8)
                        FloatText.show("", target, target.height + 10, 2);
                } else if (str) {
                    FloatText.show(
                        "" + (target.hp - defense), target,
                        target.height + 10, 1);
                } else {
                    FloatText.show(
                        "" + Util.formatNumber(target.hp - defense), target,
                        target.height + 10, 0);
                }
                target.hp = defense;
                // Death fires only on exactly zero, and the current owner is passed to die().
                if (target.hp == 0) {
                    target.die(target.owner);
                }
            }
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleEffect(Packet pkt) {
        try {
            Building target = findBranch(pkt.readShort());
            MovingSprite anim = new MovingSprite();
            anim.timer = pkt.readInt();
            anim.id = pkt.readShort();
            // Position and target start equal, so the sprite begins at rest.
            anim.posX = anim.targetX = pkt.readShort();
            anim.posY = anim.targetY = pkt.readShort();
            anim.owner = new ItemStack();
            anim.owner.read(pkt);
            target.animations.addElement(anim);
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleReset(Packet pkt) {
        try {
            // Pending queue entries are dropped and the stored grid position is applied again
            // before the new values are read.
            Building target = findBranch(pkt.readShort());
            target.queue.clear();
            target.setPosition(target.gridX, target.gridY);
            target.built = true;
            target.kind = pkt.readShort();
            target.stage = pkt.readByte();
            target.hp = pkt.readInt();
            target.maxHp = pkt.readInt();
            target.armor = pkt.readInt();
            target.variant = pkt.readByte();
            target.state = pkt.readByte();
            // State 0 switches the building to action 14 and adds a Turret event at its x and
            // centre y.
            if (target.state == 0) {
                target.action = 14;
                getInstance().events.addElement(
                    new Turret(
                        143, target.posX,
                        target.getCenterY()));
            }
        } catch (Exception ex) { Util.logError(); }
    }

    /**
     * Same fields as the tail of handleReset, without the queue, position or event side effects.
     */
    public final void handleUpdate(Packet pkt) {
        try {
            Building target = findBranch(pkt.readShort());
            target.hp = pkt.readInt();
            target.maxHp = pkt.readInt();
            target.armor = pkt.readInt();
            target.variant = pkt.readByte();
            target.state = pkt.readByte();
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleTransfer(Packet pkt) {
        try {
            findBranch(pkt.readShort())
                .bindTo(findPlayerOrSelf(pkt.readInt()));
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleNotifyAll(Packet pkt) {
        try {
            Hero hero = findPlayerOrSelf(pkt.readInt());
            Building building = findBranch(pkt.readShort());
            // Every effect entry with a bar is rebound to the building. Entries without a bar are
            // skipped.
            for (int i = 0; i < hero.effects.size(); i++) {
                Enemy enemy = (Enemy) hero.effects.get(i);
                if (enemy.bar != null)
                    enemy.bar.bindTo(building);
            }
        } catch (Exception ex) {
            Util.logError();
        }
    }

    public final void handleBroadcast(Packet pkt) {
        try {
            Hero char1 = findPlayerOrSelf(pkt.readInt());
            Hero char2 = findPlayerOrSelf(pkt.readInt());
            // Bars of the first hero's effects are rebound to the second hero.
            for (int i = 0; i < char1.effects.size(); i++) {
                Enemy creep = (Enemy) char1.effects.get(i);
                if (creep.bar != null) creep.bar.bindTo(char2);
            }
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleSwap(Packet pkt) {
        try {
            // The first building is attached to the second.
            findBranch(pkt.readShort())
                .bindTo(findBranch(pkt.readShort()));
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleHealth(Packet pkt) {
        try {
            Hero hero = findPlayerOrSelf(pkt.readInt());
            int defense = pkt.readInt();
            int hp = pkt.readInt();
            boolean str = pkt.readFlag();
            // Health text appears only when health stays the same or falls. Equal values show an
            // empty text in style 5, and a drop shows the amount lost in style 4 or 3, depending
            // on the flag.
            if (hp <= hero.hp) {
                if (hp == hero.hp) {
                    FloatText.show("", hero, hero.height + 10, 5);
                } else if (str) {
                    FloatText.show("" + (hero.hp - hp), hero,
                        hero.height + 10, 4);
                } else {
                    FloatText.show("" + (hero.hp - hp), hero,
                        hero.height + 10, 3);
                }
            }
            // Mana loss shows only when it is at least 1000: mp 5000 falling to 3500 shows
            // "-1500", while a drop to 4500 shows nothing. A negative value is clamped to 0 before
            // it is shown and stored.
            if (defense <= hero.mp - 1000) {
                if (defense < 0) defense = 0;
                FloatText.show("" + (defense - hero.mp), hero,
                    hero.height + 10, 13);
            }
            hero.hp = hp;
            hero.mp = defense;
            if (hero.hp <= 0) {
                hero.hp = 0;
                // The return point and dialog text are sent only when health has reached zero, so
                // these reads must stay inside this branch or the packet is misread.
                hero.deathX = pkt.readShort();
                hero.deathY = pkt.readShort();
                hero.startDialog(pkt.readString());
            } else {
                hero.resetState();
            }
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleCommand(Packet pkt) {
        try {
            short index = pkt.readShort();
            String[] items = Util.split(pkt.readString(), ";");
            pushScreen(new CommandMenu(this, Strings.menuTitle + " " + Hero.getInstance().name, items, index));
            // The menu is pushed first, then each claimed reward flag is checked against the creep
            // at index. A type mismatch clears that flag without sending; a match sends
            // sendPairRequest with 1 for type 99 and 0 for type 28.
            if (SettingsScreen3.reward99Claimed) {
                if (((ActorSprite) getInstance().creeps.get(index)).type != 99) {
                    SettingsScreen3.reward99Claimed = false;
                    return;
                }
                sendPairRequest(index, 1); return;
            }
            // The auto-play settings are re-synced (getInstance) only when reward99Claimed was not already set.
            SettingsScreen3.getInstance();
            if (!SettingsScreen3.reward99bClaimed) {
                if (SettingsScreen3.reward28Claimed) {
                    if (((ActorSprite) getInstance().creeps.get(index)).type != 28) {
                        SettingsScreen3.reward28Claimed = false;
                        return;
                    }
                    sendPairRequest(index, 0);
                }
                return;
            }
            if (((ActorSprite) getInstance().creeps.get(index)).type != 99) {
                SettingsScreen3.reward99bClaimed = false;
                return;
            }
            sendPairRequest(index, 1);
        } catch (Exception ex) { Util.logError(); }
    }

    /**
     * Closes an open command menu and opens a new one with a title and
     * ';'-separated options read from the packet.
     */
    public final void showDialog(final Packet p) {
        try {
            Panel top = getInstance().getTop();
            // Any command menu on top is dismissed first, so a new one never stacks on an old one.
            if (top instanceof CommandMenu) {
                ((CommandMenu) top).returnToMenu();
            }
            String title = p.readString();
            String buffer1 = p.readString();
            // An empty options string gives a menu with no options instead of being split.
            String[] options = new String[0];
            if (buffer1.length() > 0) {
                options = Util.split(buffer1, ";");
            }
            pushScreen(new CommandMenu(this, title, options, -4));
        } catch (final Exception e) {
            Util.logError();
        }
    }

    /**
     * Closes an open command menu and opens a new one with a title and
     * ';'-separated lines read from the packet.
     */
    public final void showTextPanel(final Packet p) {
        try {
            Panel top = getInstance().getTop();
            if (top instanceof CommandMenu) {
                ((CommandMenu) top).returnToMenu();
            }
            String title = p.readString();
            String description = p.readString();
            // Unlike showDialog, the text is split even when it is empty.
            String[] lines = Util.split(description, ";");
            pushScreen(new CommandMenu(this, title, lines, -2));
        } catch (final Exception e) {
            Util.logError();
        }
    }

    /**
     * Replaces the effect of the same cost group on a player with a new one.
     * @param p a packet object read from an input stream
     */
    public final void replaceUnit(final Packet p) {
        try {
            Hero hero = findPlayerOrSelf(p.readInt()); //< the hero that gets the new unit
            Enemy unit;
            short type = p.readShort();
            UnitType2 unitType = GameApp.getInstance().unitTypes[type];
            // Only the first effect of the same cost group is removed, and the loop stops right
            // after removing so it never reads past the shifted elements. Reads must follow the
            // order int, short, int, long, int.
            for (int i = 0; i < hero.effects.size(); i++) {
                unit = (Enemy) hero.effects.elementAt(i);
                if (unit.getType().cost == unitType.cost) {
                    hero.effects.remove(i);
                    break;
                }
            }
            int count = p.readInt();
            long power = p.readLong();
            int itemIndex = p.readInt();
            unit = new Enemy(type, count, power, itemIndex, hero);
            hero.addEffect(unit);

            // A new effect in cost group 6, 7 or 0 restarts the matching timer.
            if (unit.getType().cost == 6) {
                cooldown = 0;
            }
            if (unit.getType().cost == 7) {
                autoActionTimer = 0;
            }
            if (unit.getType().cost == 0) {
                cooldownA = 0;
            }
            // Unit type 59 moves the hero up by 20.
            if (unit.typeIndex == 59) {
                hero.posY -= 20;
            }
        } catch (final Exception e) {
            Util.logError();
        }
    }

    /**
     * Removes a unit marked by its type index from a hero.
     * @param p a packet object read from an input stream
     */
    public final void removeUnit(final Packet p) {
        try {
            Hero hero = findPlayerOrSelf(p.readInt()); //< hero involved with this unit
            short code = p.readShort(); //< unit code
            // Only the first effect with this type index is removed; nothing happens if none
            // matches.
            for (int i = 0; i < hero.effects.size(); i++) {
                if (((Enemy) hero.effects.elementAt(i)).typeIndex == code) {
                    hero.effects.remove(i);
                    break;
                }
            }
        } catch (final Exception e) {
            Util.logError();
        }
    }

    /**
     * Replaces the unit of the same cost group on a building with a new one.
     * @param p a packet object read from an input stream
     */
    public final void addUnitToBase(final Packet p) {
        try {
            Building base = findBranch(p.readShort());
            short code = p.readShort(); //< unit code
            UnitType2 unitType = GameApp.getInstance().unitTypes[code];
            // Same replacement rule as replaceUnit, but the unit is added straight to the
            // building's list and no timer is reset.
            for (int i = 0; i < base.effects.size(); i++) {
                if (((Enemy) base.effects.elementAt(i)).getType().cost == unitType.cost) {
                    base.effects.remove(i);
                    break;
                }
            }
            int count = p.readInt();
            long power = p.readLong();
            int itemIndex = p.readInt();
            final Enemy unit = new Enemy(code, count, power, itemIndex, base);
            base.effects.add(unit);
        } catch (final Exception e) {
            Util.logError();
        }
    }

    /**
     * Fills the open info panel's values from the packet and shows the given building in it.
     * @param p a packet object read from an input stream
     */
    public final void assignTargets(final Packet p) {
        try {
            // The building id is always consumed. When no info panel is open, the stat shorts that
            // follow are left unread.
            Building base = findBranch(p.readShort());
            if (getInstance().selected != null && getInstance().selected instanceof InfoPanel2) {
                InfoPanel2 panel2 = (InfoPanel2) getInstance().selected;
                // The packet must carry exactly one short per stat slot of the open panel.
                for (int i = 0; i < panel2.stats.length; i++) {
                    panel2.stats[i] = p.readShort();
                }
                panel2.buildInfo(base);
            }
        } catch (final Exception e) {
            Util.logError();
        }
    }

    /**
     * Sets a building's state to 4.
     * @param p a packet object read from an input stream
     */
    public final void markBaseDone(final Packet p) {
        try {
            Building base = findBranch(p.readShort());
            base.state = 4;
        } catch (final Exception e) {
            Util.logError();
        }
    }

    /**
     * Builds the lines of a dialog text, fills in the placeholders and opens them in a text dialog.
     * @param p a packet object read from an input stream
     */
    public final void showMessages(final Packet p) {
        try {
            byte moduleId = p.readByte();
            MainQuest info = getSelectedRegion();

            Vector dialogs = new Vector();
            String messagesrc;
            if (moduleId == -1) {
                messagesrc = info.mainText;
            } else if (moduleId == -2) {
                messagesrc = info.endText;
            } else {
                messagesrc = ((Attribute) info.steps.elementAt(moduleId)).label;
            }
            String[] messageLines = Util.split(messagesrc, "\\n");

            // index into the '_' replacements, carried over from one line to the next
            int replacementIndex = 0;
            for (int i = 0; i < messageLines.length; i++) {
                String[] speakerNode = messageLines[i].split("@");
                // The '@' split decides the line type: no '@' makes a narration line drawn with
                // the local hero's render list (type 1); otherwise only the text between the first
                // and second '@' is kept and the part before it names the speaker (type 0).
                int nextReplacementIndex = 1;
                if (speakerNode.length == 1) {
                    // replaceAll takes a regular expression, so '$', '*', '^', '%', '~' and '_'
                    // are escaped. The hero's facing selects the replacement for most markers.
                    messageLines[i] = messageLines[i].replaceAll("#", Hero.getInstance().name);
                    messageLines[i] = messageLines[i].replaceAll("\\$", GameApp.getInstance().classes[Hero.getInstance().actionType].name);
                    messageLines[i] = messageLines[i].replaceAll("\\*", Strings.starReplacements[Hero.getInstance().gender]);
                    messageLines[i] = messageLines[i].replaceAll("\\&", Strings.ampersandReplacements[Hero.getInstance().gender]);
                    messageLines[i] = messageLines[i].replaceAll("\\^", Strings.caretReplacements[Hero.getInstance().gender]);
                    messageLines[i] = messageLines[i].replaceAll("\\%", Strings.percentReplacements[Hero.getInstance().gender]);
                    messageLines[i] = messageLines[i].replaceAll("\\~", Strings.tildeReplacements[Hero.getInstance().gender]);
                    messageLines[i] = messageLines[i].replaceAll("\\_", Strings.underscoreReplacements[replacementIndex]);
                    dialogs.addElement(new Dialog2(Hero.getInstance().renderList, messageLines[i], (byte) 1));
                } else {
                    messageLines[i] = speakerNode[1].replaceAll("#", Hero.getInstance().name);
                    messageLines[i] = messageLines[i].replaceAll("\\$", GameApp.getInstance().classes[Hero.getInstance().actionType].name);
                    messageLines[i] = messageLines[i].replaceAll("\\*", Strings.starReplacements[Hero.getInstance().gender]);
                    messageLines[i] = messageLines[i].replaceAll("\\&", Strings.ampersandReplacements[Hero.getInstance().gender]);
                    messageLines[i] = messageLines[i].replaceAll("\\^", Strings.caretReplacements[Hero.getInstance().gender]);
                    messageLines[i] = messageLines[i].replaceAll("\\%", Strings.percentReplacements[Hero.getInstance().gender]);
                    messageLines[i] = messageLines[i].replaceAll("\\~", Strings.tildeReplacements[Hero.getInstance().gender]);
                    messageLines[i] = messageLines[i].replaceAll("\\_", Strings.underscoreReplacements[replacementIndex]);
                    int speaker;
                    if (speakerNode[0].equals("%")) {
                        switch (Hero.getInstance().actionType) {
                            case 1:
                                speaker = 4;
                                break;
                            case 2:
                                speaker = 7;
                                break;
                            case 3:
                                speaker = 6;
                                nextReplacementIndex = 0;
                                break;
                            case 4:
                                speaker = 8;
                                break;
                            case 5:
                                speaker = 5;
                                break;
                            default:
                                // Unknown action types and numeric speakers keep the current '_'
                                // index. Speaker "%" moves it to 1, or to 0 for action type 3.
                                // Example: with action type 2, lines "%@a_" then "%@b_" use
                                // replacement 0, then 1. Narration lines never move it.
                                nextReplacementIndex = replacementIndex;
                                speaker = -1;
                                break;
                        }
                    } else {
                        // A speaker prefix that is neither "%" nor a number throws here, and the
                        // catch below drops the whole dialog, not just this line.
                        speaker = Integer.parseInt(speakerNode[0]);
                        nextReplacementIndex = replacementIndex;
                    }
                    ActorSprite actor; //< sprite of the speaker
                    actor = findItemById(speaker);
                    dialogs.addElement(new Dialog2(actor.getTemplate().parts[0], messageLines[i], (byte) 0));
                    replacementIndex = nextReplacementIndex;
                }
            }
            TextDialog npcPanel = new TextDialog(this, dialogs, moduleId);
            pushScreen(npcPanel);
        } catch (final Exception e) {
            Util.logError();
        }
    }

    /**
     * Ends the turn of a player; for the local player, closes the open progress panels.
     * @param p a packet object read from an input stream
     */
    public final void endTurn(final Packet p) {
        try {
            Hero hero = findPlayerOrSelf(p.readInt());
            // Any player's weapon index is cleared, but only the local player's progress panels
            // are closed.
            hero.weaponIndex = -1;
            commandDelay = 1000;
            if (hero.isLocalPlayer()) {
                GameScreen activity = getInstance();
                for (int i = activity.stack.size() - 1; i >= 0; i--) {
                    Panel sc = (Panel) activity.stack.get(i);
                    if (sc instanceof ProgressPanel) {
                        ProgressPanel wnd = (ProgressPanel) sc;
                        wnd.returnToMenu();
                        // A progress panel with index 4 opened from a bonus round window reopens
                        // that window with a refreshed list. The busy flag is cleared before the
                        // refresh.
                        if (wnd.index == 4) {
                            if (wnd.parentScreen instanceof BonusRoundWindow) {
                                BonusRoundWindow br = (BonusRoundWindow) wnd.parentScreen;
                                GameApp.getInstance().busy = false;
                                br.refreshList();
                                pushScreen(wnd.parentScreen);
                            }
                        }
                    }
                }
                getInstance().refreshTop();
                // The busy flag is cleared for the local player even when no progress panel was
                // open.
                GameApp.getInstance().busy = false;
            }
        } catch (final Exception e) {
            Util.logError();
        }
    }

    /**
     * Returns the first point where the segment from start to end crosses an obstacle, or null.
     */
    public final Point findIntersection(final Point start, final Point end) {
        int i = 0;
        int j;
        Point hit = null;
        Path poly;
        Point pt1, pt2;
        Point pt;
        while (i < boundsGrid.obstacles.length) {
            poly = boundsGrid.obstacles[i];
            j = 0;
            // Only consecutive points are joined; no edge runs from the last point back to the
            // first. A path with fewer than two points is never hit.
            while (j < poly.points.length - 1) {
                pt1 = poly.points[j];
                pt2 = poly.points[j + 1];
                pt = Util.intersect(start, end, pt1, pt2);
                j++;
                if (pt != null) {
                    hit = pt;
                    break;
                }
            }
            if (hit != null) {
                break;
            }
            i++;
        }
        return hit;
    }

    /**
     * Finds a player by name.
     * @param memberName the name of the player
     * @return the player with the given name, if any; null otherwise
     */
    public final Hero findMapByName(final String memberName) {
        Hero localVehicle = null;
        Hero vehicle = null;
        // Returns the first player whose name matches.
        for (int i = 0; i < players.size(); i++) {
            vehicle = (Hero) players.elementAt(i);
            if (vehicle.name.equals(memberName)) {
                localVehicle = vehicle;
                break;
            }
        }
        return localVehicle;
    }

    @Override
    public final Vector buildAreas() {
        Vector areas = new Vector();
        try {
            // Area ids group the targets: 1001 for the two top-left boxes, 1002 for the anchor
            // boxes, 4500 for stage entities, 6000 plus index for the local hero's effects, 9003
            // for the auto button, 9002 for the background strip, and 9000 for the whole screen,
            // added last.
            areas.addElement(new Bounds(1001, 0, 0, 40, 40, null, this));
            areas.addElement(new Bounds(1001, 40, 0, 40 + 70, 34, null, this));
            if (selectedObject != null) {
                // The anchor boxes are added only for an anchor that is neither a moving sprite
                // nor a building of kind 10.
                if (!(selectedObject instanceof MovingSprite)) {
                    boolean ok = true;
                    if (selectedObject instanceof Building) {
                        if (((Building) selectedObject).getTemplate().mode == 10) {
                            ok = false;
                        }
                    }
                    if (ok) {
                        areas.addElement(new Bounds(1002, 130, 10, 130 + 29, 10 + 27, null, this));
                        areas.addElement(new Bounds(1002, 159, 11, 159 + 59, 11 + 24, null, this));
                    }
                }
            }
            int minX, minY, maxX, maxY;
            for (int i = 0; i < players.size(); i++) {
                final Hero player = (Hero) players.elementAt(i);
                // Entity bounds are in world coordinates; subtracting the camera offset turns them
                // into screen coordinates.
                minX = player.getLeft() - GameApp.getInstance().viewX;
                minY = player.getTop() - GameApp.getInstance().viewY;
                maxX = player.getRight() - GameApp.getInstance().viewX;
                maxY = player.getBottom() - GameApp.getInstance().viewY;
                areas.addElement(new Bounds(4500, minX, minY, maxX, maxY, null, this, player));
            }
            for (int i = 0; i < creeps.size(); i++) {
                final ActorSprite def = (ActorSprite) creeps.elementAt(i);
                if (def.state3 != 6) {
                    minX = def.getLeft() - GameApp.getInstance().viewX;
                    minY = def.getTop() - GameApp.getInstance().viewY;
                    maxX = def.getRight() - GameApp.getInstance().viewX;
                    maxY = def.getBottom() - GameApp.getInstance().viewY;
                    areas.addElement(new Bounds(4500, minX, minY, maxX, maxY, null, this, def));
                }
            }
            for (int i = 0; i < buffList.size(); i++) {
                final Building building = (Building) buffList.elementAt(i);
                if (!building.isHidden()) {
                    minX = building.getLeft() - GameApp.getInstance().viewX;
                    minY = building.getTop() - GameApp.getInstance().viewY;
                    maxX = building.getRight() - GameApp.getInstance().viewX;
                    maxY = building.getBottom() - GameApp.getInstance().viewY;
                    areas.addElement(new Bounds(4500, minX, minY, maxX, maxY, null, this, building));
                }
            }
            for (int i = 0; i < barracks.size(); i++) {
                final MovingSprite mobile = (MovingSprite) barracks.elementAt(i);
                // Sprites whose owner item id is 224 get no area. The others' box is shifted down
                // by half their height.
                if (mobile.owner.itemId != 224) {
                    minX = mobile.getLeft() - GameApp.getInstance().viewX;
                    minY = mobile.getTop() - GameApp.getInstance().viewY + mobile.height / 2;
                    maxX = mobile.getRight() - GameApp.getInstance().viewX;
                    maxY = mobile.getBottom() - GameApp.getInstance().viewY + mobile.height / 2;
                    areas.addElement(new Bounds(4500, minX, minY, maxX, maxY, null, this, mobile));
                }
            }
            for (int i = 0; i < messages.size(); i++) {
                final TextLabel row = (TextLabel) messages.elementAt(i);
                minX = row.getLeft() - GameApp.getInstance().viewX;
                minY = row.getTop() - GameApp.getInstance().viewY;
                maxX = row.getRight() - GameApp.getInstance().viewX;
                maxY = row.getBottom() - GameApp.getInstance().viewY;
                areas.addElement(new Bounds(4500, minX, minY, maxX, maxY, null, this, row));
            }
            Enemy effect;
            for (int i = 0; i < Hero.getInstance().effects.size(); i++) {
                effect = (Enemy) Hero.getInstance().effects.elementAt(i);
                // The id follows the effect's position in the list, so ids shift when an earlier
                // effect is removed. Each box spans from 2 before to 15 past the effect's x and y,
                // which is 17 in each direction.
                areas.addElement(new Bounds(6000 + i, effect.posX - 2, effect.posY - 2,
                        effect.posX + 15, effect.posY + 15, null, this));
            }
            if (!this.headerButton.focused) {
                areas.addElement(new Bounds(9003, this.headerButton.posX, this.headerButton.posY,
                        this.headerButton.posX + this.headerButton.width, this.headerButton.posY + this.headerButton.height, null, this));
            }
            areas.addElement(new Bounds(9002, width - background.width, 0, width, background.height, null, this));
            areas.addElement(new Bounds(9000, 0, 0, GameApp.getInstance().screenWidth, GameApp.getInstance().screenHeight, null, this));
        } catch (Exception e) {
            // the areas built so far are returned
        }
        return areas;
    }

    /**
     * Reads the state of the current stage: position, sprites, players, buildings,
     * actors and the region links of this stage.
     * @param p a packet object read from an input stream
     * @throws IOException
     */
    public final void readState(final Packet p) throws IOException {
        // The position is stored both on the hero and as the last synced position.
        Hero.getInstance().resetCursor();
        Hero.getInstance().selectedIndex = -1;
        stageId = p.readShort();
        scrollX2 = p.readShort();
        Hero.getInstance().posX = PositionSync.lastX = p.readShort();
        Hero.getInstance().posY = PositionSync.lastY = p.readShort();

        short count;
        short i; //< loop index
        // All entity lists are emptied before refilling so nothing from the previous stage
        // survives. ignored is cleared but not refilled here.
        barracks.clear();
        players.clear();
        buffList.clear();
        creeps.clear();
        messages.clear();
        ignored.clear();

        // The fields must be read in exactly the order the packet was written. Every count except
        // the player count is a signed short, and a negative count skips its loop.
        count = p.readShort();
        for (i = 0; i < count; i++) {
            final MovingSprite mobile = new MovingSprite();
            mobile.tick = p.readInt();
            mobile.id = p.readShort();
            // Target equals position, so a freshly read sprite stays put until it gets a new
            // target.
            mobile.posX = mobile.targetX = p.readShort();
            mobile.posY = mobile.targetY = p.readShort();
            mobile.owner = new ItemStack();
            mobile.owner.read(p);
            barracks.addElement(mobile);
        }

        // players
        count = p.readUnsignedByte();
        for (i = 0; i < count; i++) {
            updatePlayer(p);
        }

        // buildings
        count = p.readShort();
        for (i = 0; i < count; i++) {
            Building building = new Building();
            building.read(p);
            buffList.addElement(building);
        }

        count = p.readShort();
        for (i = 0; i < count; i++) {
            final ActorSprite def = new ActorSprite(p.readByte(), p.readShort(), p.readShort(), p.readShort());
            // A creep's index is its position in this packet's list.
            def.id = i;
            creeps.addElement(def);
        }

        // region links that touch this stage, seen from either end
        short at1, at2;
        TextLabel row;
        // Each gateway row links two stages: column 0 with box 1-4 and values 10-11 on one side,
        // column 5 with box 6-9 and values 12-13 on the other. A row is read from whichever end
        // matches scrollX2, so at1 is always this stage. A row whose both ends match yields one
        // label, built from the first side.
        for (int k = 0; k < GameApp.getInstance().gateways.length; k++) {
            row = null;
            if (GameApp.getInstance().gateways[k][0] == scrollX2) {
                row = new TextLabel(0, 0);
                at1 = GameApp.getInstance().gateways[k][0];
                at2 = GameApp.getInstance().gateways[k][5];
                short minX = GameApp.getInstance().gateways[k][1];
                short minY = GameApp.getInstance().gateways[k][2];
                short maxX = GameApp.getInstance().gateways[k][3];
                short maxY = GameApp.getInstance().gateways[k][4];
                final short capacity = GameApp.getInstance().gateways[k][10];
                final short displayGroup = GameApp.getInstance().gateways[k][11];
                row.setText(at1, at2, minX, minY, maxX, maxY, capacity, displayGroup);
                messages.addElement(row);
            } else if (GameApp.getInstance().gateways[k][5] == scrollX2) {
                row = new TextLabel(0, 0);
                at1 = GameApp.getInstance().gateways[k][5];
                at2 = GameApp.getInstance().gateways[k][0];
                short minX = GameApp.getInstance().gateways[k][6];
                short minY = GameApp.getInstance().gateways[k][7];
                short maxX = GameApp.getInstance().gateways[k][8];
                short maxY = GameApp.getInstance().gateways[k][9];
                final short capacity = GameApp.getInstance().gateways[k][12];
                final short displayGroup = GameApp.getInstance().gateways[k][13];
                row.setText(at1, at2, minX, minY, maxX, maxY, capacity, displayGroup);
                messages.addElement(row);
            }
        }

        // These run before team, elapsed time, animation count and the two flags are read below,
        // so they still see the previous values of those fields.
        loadMap();
        updateQueueState();
        resetState();

        Hero.getInstance().team = p.readByte();
        elapsed = p.readLong();
        animCount = p.readInt();
        fastMode = p.readFlag();
        dialogOpen = p.readFlag();

        // A non-zero exitReason sets both facing fields; otherwise both default to 2.
        if (exitReason != 0) {
            Hero.getInstance().facingSide = Hero.getInstance().direction = exitReason;
        } else {
            Hero.getInstance().facingSide = Hero.getInstance().direction = 2;
        }
    }

    public final void queueAction(Arena action) {
        Hero.getInstance().resetCursor();
        Attribute selected = getInstance().getSelectedEntry();
        int dest;
        // The destination is taken from the action's own non-negative targetId first, then the
        // selected entry's sellPrice, then the selected region's mapId, and is -1 when none of
        // these exist.
        if (action.targetId >= 0) {
            dest = action.targetId;
        } else {
            MainQuest region = getSelectedRegion();
            if (selected != null) {
                dest = selected.sellPrice;
            } else if (region != null) {
                dest = region.mapId;
            } else {
                dest = -1;
            }
        }
        // Only checked while the map info is active or finished (state 2 or 3). A destination of -1 skips this block, and
        // both branches below apply only when the destination differs from scrollX2.
        if (dest >= 0 && (getActiveMenu().isActive() || getActiveMenu().isFinished())) {
            if (GameApp.getInstance().maps[dest].isBlocked() && dest != scrollX2) {
                action.npcId = 45;
                setMapForEntity(action);
            } else if (GameApp.getInstance().maps[dest].isOpen() && dest != scrollX2) {
                // When the item is known, the action is redirected to the current scrollX2;
                // otherwise its actionId is rewritten.
                if (getInstance().findItemById(action.npcId) != null) {
                    action.targetId = getInstance().scrollX2;
                } else {
                    action.npcId = 101;
                    setMapForEntity(action);
                }
            }
        }
        // Selected entries of kind 21, 22 or 10 only show a banner and return before camera2 is
        // set, so the action is not stored.
        if (selected != null) {
            if (selected.kind == 21) {
                showBannerLevel(Strings.kind21Warning, -2560);
                return;
            }
            if (selected.kind == 22) {
                showBannerLevel(Strings.kind22Warning, -2560);
                return;
            }
            if (selected.kind == 10) {
                // Both kind 10 branches return; they differ only in whether the entry's sellPrice
                // matches scrollX2.
                if (selected.sellPrice != scrollX2) {
                    showBannerLevel(Strings.kind10OtherMapWarning, -1);
                    return;
                } else {
                    showBannerLevel(Strings.kind10SameMapWarning, -1);
                    return;
                }
            }
            getInstance().camera2 = action;
            return;
        }
        getInstance().camera2 = action;
    }

    public final void tryAutoAction(boolean force) {
        // A disabled hero takes no auto action; only a forced call sends it to town.
        if (Hero.getInstance().isBusy()) {
            if (force) {
                Hero.getInstance();
                Hero.goToTown();
            }
        } else if (autoActionTimer > 0 || Hero.getInstance().isBusy()) {
        } else if (Hero.getInstance().hasEffect(7)) {
        } else {
            ItemStack item = pickItem(force);
            if (item != null) {
                // The timer blocks further auto actions while it stays above zero.
                autoActionTimer = 50;
                sendCommand(item);
                // The shake runs only when mp is below its maximum.
                if (Hero.getInstance().mp < Hero.getInstance().maxMp) {
                    Shaker.getInstance().shake();
                }
            }
        }
    }

    public final void applyInventoryUpdate(Packet packet) {
        try {
            byte count = packet.readByte();
            ItemStack result = null;
            for (int i = 0; i < count; i++) {
                byte source = packet.readByte();
                // The first entry is a full item; every later entry only names a slot to clear.
                // With a count of 0 nothing is read, result stays null, and an open ItemSlotScreen shows
                // an empty first slot.
                if (i == 0) {
                    result = new ItemStack();
                    result.read(packet);
                    // tradeLimit holds the source byte, which picks the slot array in
                    // getEquipSlots.
                    result.tradeLimit = source;
                    // For sources 2 and 3 the slot index comes from the item definition, replacing
                    // the sortKey read from the packet.
                    if (source == 2 || source == 3) {
                        result.sortKey = result.getDefinition().rarity;
                    }
                    Hero.getInstance().getEquipSlots(result.tradeLimit)[result.sortKey] = result;
                } else if (source == 2) {
                    Hero.getInstance().equipped[packet.readShort()] = null;
                } else if (source == 3) {
                    Hero.getInstance().secondaryEquip[packet.readShort()] = null;
                } else {
                    Hero.getInstance().inventory[packet.readShort()] = null;
                }
            }
            Panel top = getTop();
            if (top instanceof ItemSlotScreen) {
                ItemSlotScreen bag = (ItemSlotScreen) top;
                bag.refresh = true;
                bag.effect = new Effect(114, 0, 0);
                for (int i = 0; i < bag.materialSlots.length; i++) {
                    bag.materialSlots[i] = null;
                }
                for (int i = 0; i < bag.mainSlots.length; i++) {
                    bag.mainSlots[i] = null;
                }
                bag.mainSlots[0] = result;
                bag.previewItem = result;
            }
        } catch (Exception ignored) {
        }
    }

    public final void applyItemRemoval(Packet packet) {
        try {
            byte source = packet.readByte();
            if (source == 2) {
                Hero.getInstance().equipped[packet.readShort()] = null;
            } else if (source == 3) {
                Hero.getInstance().secondaryEquip[packet.readShort()] = null;
            } else {
                Hero.getInstance().inventory[packet.readShort()] = null;
            }
            // The removal slot comes before the item in the packet, so the reads must stay in this
            // order.
            ItemStack result = new ItemStack();
            result.read(packet);
            Panel top = getTop();
            if (top instanceof ForgeWindow) {
                ForgeWindow forge = (ForgeWindow) top;
                forge.pending = true;
                forge.popup3 = new Effect(114, 0, 0);
                for (int i = 0; i < forge.outputItems.length; i++) {
                    forge.outputItems[i] = null;
                }
                for (int i = 0; i < forge.inputItems.length; i++) {
                    forge.inputItems[i] = null;
                }
                forge.savedItems = null;
                forge.inputItems[0] = result;
            }
        } catch (Exception ignored) {
        }
    }

    public final void applyItemList(Packet packet) {
        try {
            // The count is a signed byte, so a list holds at most 127 items.
            ItemStack[] items = new ItemStack[packet.readByte()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new ItemStack();
                items[i].read(packet);
            }
            Panel top = getTop();
            if (top instanceof ForgeWindow) {
                ((ForgeWindow) top).savedItems = items;
            }
        } catch (Exception ignored) {
        }
    }

    public final void onEntityUpdate(Packet packet) {
        try {
            findPlayerOrSelf(packet.readInt()).teleportTo(packet.readShort(), packet.readShort());
            resetState();
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onPlayerInfo(Packet packet) {
        try {
            // The fields are read first; the panel switches to the main quest view and is rebuilt
            // only after all of them were applied, so without a panel the progress is still kept.
            int old = actionCode;
            mode = packet.readShort();
            actionCode = packet.readByte();
            actionState = packet.readInt();
            updateQueueState();
            if (old != actionCode) {
                MainQuest region = getSelectedRegion();
                // When the action code reaches or passes the region's portal count, effect 85 is
                // queued; any other change, including no selected region, queues effect 105.
                if (region != null && actionCode >= region.steps.size()) {
                    Hero.getInstance().events.addElement(new Effect(85, 0, 0));
                } else {
                    Hero.getInstance().events.addElement(new Effect(105, 0, 0, 2));
                }
            }
            Panel top = getTop();
            if (top instanceof Anim) {
                Anim anim = (Anim) top;
                anim.reset();
                anim.play();
            }
            owner.setEnabled(false);
        } catch (Exception ignored) {
        }
    }

    public final void onOpenWindow(Packet packet) {
        try {
            Hero hero = Hero.getInstance();
            ProgressPanel panel = new ProgressPanel(this, packet.readInt(), packet.readString(), packet.readByte());
            // The player id and weapon index at the end of the packet are optional. If reading
            // them fails, the local hero is kept and the panel is still pushed.
            try {
                hero = findPlayerOrSelf(packet.readInt());
                hero.weaponIndex = packet.readShort();
            } catch (Exception ignored) {
            }
            // The panel is shown only when the packet concerns the local player.
            if (hero.isLocalPlayer()) {
                pushScreen(panel);
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onEffectAdd(Packet packet) {
        try {
            Hero hero = findPlayerOrSelf(packet.readInt());
            Effect eff = new Effect(packet.readShort(), 0, 0);
            hero.events.addElement(eff);
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onTradeUpdate(Packet packet) {
        try {
            ActorSprite sprite = (ActorSprite) creeps.elementAt(packet.readShort());
            sprite.state = packet.readByte();
            sprite.fixPosition();
            // State 6 clears the selected actor, but only when it is this sprite.
            if (sprite.state == 6 && getInstance().selectedObject != null && getInstance().selectedObject.equals(sprite)) {
                getInstance().selectedObject = null;
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onBuffAdd(Packet packet) {
        try {
            Building state = new Building();
            state.read(packet);
            state.setPosition(state.posX, state.posY);
            state.changed = true;
            // Kind 236 starts with a timer of 60; other kinds keep the value read from the packet.
            if (state.kind == 236) {
                state.timer = 60;
            }
            buffList.addElement(state);
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onBuffRemove(Packet packet) {
        try {
            short id = packet.readShort();
            for (int i = 0; i < buffList.size(); i++) {
                if (((Building) buffList.elementAt(i)).id == id) {
                    buffList.remove(i);
                }
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onMoveUpdate(Packet packet) {
        try {
            Building target = findBranch(packet.readShort());
            // A non-positive lifetime is raised to 1 before the move state is set.
            if (target.lifetime <= 0) {
                target.lifetime = 1;
            }
            target.state = 2;
            target.targetX = packet.readShort();
            target.targetY = packet.readShort();
            // When a tile exists at the target, the target snaps to that tile's position;
            // otherwise the raw coordinates are kept.
            Point tile = Hero.getTileAt(target.targetX, target.targetY);
            if (tile != null) {
                target.targetX = tile.posX;
                target.targetY = tile.posY;
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onStateUpdate(Packet packet) {
        try {
            Building entity = findBranch(packet.readShort());
            entity.state = packet.readByte();
            entity.setPosition(packet.readShort(), packet.readShort());
            entity.changed = true;
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onNameUpdate(Packet packet) {
        try {
            Building entity = findBranch(packet.readShort());
            String msg = packet.readString();
            entity.bubble = new Bubble(msg);
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onSkillCooldown(Packet packet) {
        try {
            int cooldown = packet.readInt();
            short tileId = packet.readShort();
            short skillId = packet.readShort();
            // Only the first sprite with a matching id is updated and removed from ignored.
            for (int i = 0; i < barracks.size(); i++) {
                MovingSprite sprite = (MovingSprite) barracks.elementAt(i);
                if (sprite.id == tileId) {
                    sprite.tick = cooldown;
                    sprite.owner.index = skillId;
                    ignored.remove(sprite);
                    break;
                }
            }
            // lastElement throws on an empty stack, and that exception is logged by the handler
            // below.
            if (skillId == 224) {
                commandDelay = 1000;
                if (stack.lastElement() instanceof ProgressPanel) {
                    stack.remove(stack.lastElement());
                }
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onLevelUpdate(Packet packet) {
        try {
            Hero hero = findPlayerOrSelf(packet.readInt());
            hero.team = packet.readByte();
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onMenuOptions(Packet packet) {
        try {
            boolean optionFlag = packet.readFlag();
            // The count is an unsigned byte, so up to 255 offers. Each offer starts with a byte
            // that is read and discarded.
            Offer[] items = new Offer[packet.readUnsignedByte()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Offer();
                packet.readByte();
                items[i].name = packet.readString();
                items[i].level = packet.readShort();
                items[i].cost = packet.readUnsignedShort();
                items[i].quantity = packet.readByte();
                items[i].description = packet.readString();
            }
            // Offers are applied only to a Sound, RankingScreen or FilteredSlotMenu on top;
            // otherwise they are read and dropped. The flag is used only by Sound.
            Panel top = getTop();
            if (top instanceof Sound) {
                Sound submenu = (Sound) top;
                submenu.optionFlag = optionFlag;
                submenu.offers = items;
                submenu.refresh();
            } else if (top instanceof RankingScreen) {
                RankingScreen menu = (RankingScreen) top;
                menu.entries = items;
                menu.rebuildList();
            } else if (top instanceof FilteredSlotMenu) {
                FilteredSlotMenu menu2 = (FilteredSlotMenu) top;
                menu2.slots = items;
                menu2.rebuildFilteredList();
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void openShop(Packet packet) {
        try {
            // The flag is read only to keep the packet aligned; the offer layout matches
            // onMenuOptions.
            packet.readFlag();
            Offer[] items = new Offer[packet.readUnsignedByte()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Offer();
                packet.readByte();
                items[i].name = packet.readString();
                items[i].level = packet.readShort();
                items[i].cost = packet.readUnsignedShort();
                items[i].quantity = packet.readByte();
                items[i].description = packet.readString();
            }
            FilteredSlotMenu menu = new FilteredSlotMenu(this);
            menu.slots = items;
            menu.rebuildFilteredList();
            pushScreen(menu);
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void openDialog(Packet packet) {
        try {
            // Same layout as openShop; the flag is read and discarded.
            packet.readFlag();
            Offer[] items = new Offer[packet.readUnsignedByte()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Offer();
                packet.readByte();
                items[i].name = packet.readString();
                items[i].level = packet.readShort();
                items[i].cost = packet.readUnsignedShort();
                items[i].quantity = packet.readByte();
                items[i].description = packet.readString();
            }
            Popup menu = new Popup(this);
            menu.offers = items;
            menu.rebuild();
            pushScreen(menu);
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void updateMenuOptions(Packet packet) {
        try {
            Panel top = getTop();
            if (top instanceof Sound) {
                Sound submenu = (Sound) top;
                submenu.optionFlag = packet.readFlag();
                Offer[] items = new Offer[packet.readUnsignedByte()];
                // This layout uses ints with no leading byte per offer. The packet is read only
                // when a Sound or SlotMenu is on top; otherwise none of it is consumed.
                for (int count = 0; count < items.length; ++count) {
                    items[count] = new Offer();
                    items[count].name = packet.readString();
                    items[count].level = packet.readInt();
                    // The percentage arrives as a number and is stored as text, so 15 becomes
                    // "15%".
                    items[count].percentText = packet.readInt() + "%";
                    items[count].cost = packet.readInt();
                    items[count].quantity = packet.readInt();
                    items[count].description = packet.readString();
                }
                submenu.offers = items;
                submenu.refresh();
            } else if (top instanceof SlotMenu) {
                SlotMenu menu = (SlotMenu) top;
                packet.readFlag();
                Offer[] items = new Offer[packet.readUnsignedByte()];
                for (int count = 0; count < items.length; ++count) {
                    items[count] = new Offer();
                    items[count].name = packet.readString();
                    items[count].level = packet.readInt();
                    items[count].percentText = packet.readInt() + "%";
                    items[count].cost = packet.readInt();
                    items[count].quantity = packet.readInt();
                    items[count].description = packet.readString();
                }
                menu.slots = items;
                menu.rebuildSlotList();
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onMapStateUpdate(Packet packet) {
        try {
            Hero.getInstance().points = packet.readInt();
            Hero.getInstance().rating = packet.readInt();
            short count = packet.readShort();
            for (int i = 0; i < count; i++) {
                ItemStack item = new ItemStack();
                item.read(packet);
                // An item with no time left clears its inventory slot instead of being stored.
                if (item.millisLeft == 0L) {
                    Hero.getInstance().inventory[item.sortKey] = null;
                } else {
                    Hero.getInstance().inventory[item.sortKey] = item;
                }
            }
            for (int i = 0; i < stack.size(); i++) {
                Panel top = (Panel) stack.get(i);
                // Only the first BonusRoundWindow in the stack is refreshed, and the return ends
                // the handler there.
                if (top instanceof BonusRoundWindow) {
                    ((BonusRoundWindow) top).refreshList();
                    return;
                }
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onSkillBarUpdate(Packet packet) {
        try {
            Hero hero = findPlayerOrSelf(packet.readInt());
            // The old length is taken before dialogLines is replaced, so the reload below runs
            // only when the choice count changes for the local player while a EquipmentScreen is on top.
            int oldCount = hero.isLocalPlayer() && getTop() instanceof EquipmentScreen ? hero.dialogLines.length : 0;
            // Entry 0 is a fixed label that is not read from the packet, so the array is one
            // longer than the packet count: a count of 3 gives 4 choices.
            Choice[] cds = new Choice[packet.readByte() + 1];
            cds[0] = new Choice();
            cds[0].text = Strings.firstChoiceLabel;
            for (int i = 1; i < cds.length; i++) {
                cds[i] = new Choice();
                cds[i].text = packet.readString();
                packet.readInt();
                cds[i].init();
            }
            hero.dialogLines = cds;
            // The step is shifted by one to skip the fixed first choice, so a packet value of 0
            // selects index 1.
            hero.titleIndex = (byte) (packet.readByte() + 1);
            if (hero.isLocalPlayer() && getTop() instanceof EquipmentScreen && oldCount != hero.dialogLines.length) {
                ((EquipmentScreen) getTop()).reload();
            }
        } catch (Exception ignored) {
        }
    }

    public final void onCloseShop(Packet packet) {
        try {
            Hero hero = findPlayerOrSelf(packet.readInt());
            hero.rankIcon = packet.readByte();
            // The cached texture is dropped only for the local player, but the SettingsScreen3
            // instance is cleared for every player.
            if (hero.isLocalPlayer()) {
                buttonShop.cachedTexture.dispose();
                buttonShop.cachedTexture = null;
            }
            SettingsScreen3.clearInstance((SettingsScreen3) null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts leaving the map when the given position is within 200 of the right or left edge;
     * otherwise sends the position and refreshes the camera.
     */
    public final void checkEdgeScroll(int position) {
        // Once closing is set, later calls return at once.
        if (closing) {
            return;
        }
        // The right threshold is 200 before level2: with level2 at 2000, positions from 1800 on
        // start the exit.
        if (position >= GameApp.getInstance().screenWidth - 200) {
            exitReason = 2;
            closing = true;
            // The target lies 20 past the map width, so the hero walks off the right edge.
            // exitReason 2 marks the right side and 3 the left.
            Hero.getInstance().target = new Marker((short) (getInstance().mapWidth + 20), Hero.getInstance().posY, Hero.getInstance().size);
            return;
        }
        if (position <= 200) {
            exitReason = 3;
            closing = true;
            // The target at -20 lies past the left edge.
            Hero.getInstance().target = new Marker((short) -20, Hero.getInstance().posY, Hero.getInstance().size);
            return;
        }
        // The position is sent and the camera refreshed only when no exit started.
        PositionSync.sendPosition(true);
        refresh();
    }

	// Dispatches a UI message from the server by its leading type byte.
	public final void handleMessage(Packet packet) {
		try {
			// The leading byte is signed; unknown types fall through to default and the rest of
			// the packet is left unread.
			byte type = packet.readByte();

			switch (type) {
			
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 18:
			case 19:
			case 30:
			case 37:
			case 38:
			case 39:
			case 40:
				{
					// Cleared first so the list holds only the items of this message.
					this.candidates.clear();
					int count = packet.readUnsignedShort();
					ItemStack[][] itemGrid = new ItemStack[count][3];
					boolean[] isCookingGrid = new boolean[count];

					for (int i = 0; i < count; i++) {
						ItemStack item = new ItemStack();
						item.slotCount = packet.readUnsignedShort();
						item.itemId = packet.readUnsignedShort();
						item.noted = packet.readFlag();
						item.millisLeft = packet.readInt();
						item.effectsData = packet.readString();
						item.magicBonus = packet.readShort();
						item.attackBonus = packet.readShort();
						item.strengthBonus = packet.readShort();
						item.rangedBonus = packet.readShort();
						item.defenceBonus = packet.readShort();
						this.candidates.add(item);
						// Type 39 carries, after each item, a flag and three further ItemStack
						// records; skipping these reads would misalign every following item in the
						// stream.
						if (type == 39) {
							isCookingGrid[i] = packet.readFlag();
							for (int j = 0; j < itemGrid[i].length; j++) {
								itemGrid[i][j] = new ItemStack();
								itemGrid[i][j].read(packet);
							}
						} else if (type == 40) {
							item.useCount = packet.readShort();
							item.slotCount = packet.readShort();
						}
					}
					
					// -1 marks "not sent"; only type 40 appends the two values after the whole
					// item list, so they must be read after the loop.
					long gpFrom = -1L;
					long gpTo = -1L;
					if (type == 40) {
						gpFrom = packet.readInt();
						gpTo = packet.readInt();
					}

					String title = "";
					// Types 19 and 39 keep this default mode of 2, and types 6, 7, 39 and 40 keep
					// the empty title.
					int mode = 2;
					switch (type) {
					case 0:
						title = Strings.categoryTitles0[0];
						mode = 0;
						break;
					case 1:
						title = Strings.categoryTitles0[0];
						mode = 1;
						break;
					case 2:
						title = Strings.categoryTitles2[0];
						mode = 0;
						break;
					case 3:
						title = Strings.categoryTitles2[0];
						mode = 1;
						break;
					case 4:
						title = Strings.categoryTitles4[0];
						mode = 0;
						break;
					case 5:
						title = Strings.categoryTitles4[0];
						mode = 1;
						break;
					case 6:
						mode = 0;
						break;
					case 7:
						mode = 1;
						break;
					case 18:
						title = Strings.defaultListTitle;
						mode = 0;
						break;
					case 19:
						title = Strings.defaultListTitle;
						break;
					case 30:
						title = Strings.defaultListTitle;
						mode = 1;
						break;
					case 37:
						title = Strings.defaultListTitle;
						mode = 3;
						break;
					case 38:
						title = Strings.defaultListTitle;
						mode = 4;
						break;
					case 40:
						mode = 3;
						break;
					default:
						break;
					}
					
					Panel top = this.getTop();
					// Types 6, 7, 39 and 40 go to the shop panel; every other list type goes to
					// the grid panel.
					if (type != 6 && type != 7 && type != 39 && type != 40) {
						// An already visible grid panel is reused with the new mode instead of
						// stacking a second one.
						if (top instanceof ItemGridPanel) {
							((ItemGridPanel)top).initSlots(mode);
						} else {
							this.pushScreen(new ItemGridPanel(this, type, title, mode));
						}
						
						// One-shot flag, cleared before use so the request is sent for at most one
						// list message.
						if (SettingsScreen3.reward99Claimed) {
							SettingsScreen3.reward99Claimed = false;
							Hero hero = Hero.getInstance();
							int emptySlots = 0;
							for (int i = 0; i < hero.inventory.length; i++) {
								if (hero.inventory[i] == null) {
									emptySlots++;
								}
							}
							
							// Asks for 3 when more than 3 slots are free, otherwise for the number
							// of free slots but never less than 1: 5 free gives 3, 2 free gives 2,
							// 0 free gives 1.
							int amount = 3;
							if (emptySlots <= 3) {
								amount = emptySlots <= 0 ? 1 : emptySlots;
							}
							
							// Requests the first offer of category 24 that matches the hero's level bracket
							int levelGroup = Hero.getInstance().getLevel() / 5 * 5;
							// The bracket is the level rounded down to a multiple of 5, so level
							// 17 matches minLevel 15 and level 4 matches 0. Only the first match is
							// requested.
							for (int i = 0; i < this.candidates.size(); i++) {
								ItemStack offer = (ItemStack) this.candidates.get(i);
								if (offer.getDefinition().category == 24 && offer.getDefinition().minLevel == levelGroup) {
									Packet request = new Packet((byte) 121);
									request.writeInt(offer.slotCount);
									request.writeInt(amount);
									request.send();
									return;
								}
							}
							// Returns even when no offer matched, so the reward99b flag is not
							// checked in the same message.
							return;
						}
						
						// Checked only when the first flag was not set. After the use pass the
						// cooldown is set to 10.
						if (SettingsScreen3.reward99bClaimed) {
							SettingsScreen3.reward99bClaimed = false;
							for (int i = 0; i < Hero.getInstance().inventory.length; i++) {
								ItemStack item = Hero.getInstance().inventory[i];
								if (item != null && item.isBasicType() && item.getBonusPower() == 0) {
									sendToggle(item, true);
								}
							}
							this.cooldown2 = 10;
						}
						return;
					}
					
					// A shop already on top is rebuilt in place; the gold values are only applied
					// for type 40.
					if (top instanceof ItemShopPanel) {
						ItemShopPanel shop = (ItemShopPanel) top;
						if (type == 40) {
							shop.minPrice = gpFrom;
							shop.maxPrice = gpTo;
						}
						shop.buildTab(mode, itemGrid, isCookingGrid);
						return;
					}
					this.pushScreen(new ItemShopPanel(this));
					return;
				}
				
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
				try {
					this.candidates.clear();

					byte itemType = packet.readByte();
					// The item type byte is one-based, so itemType 1 selects mode 0.
					int mode = itemType - 1;
					int count = packet.readUnsignedShort();
					for (int i = 0; i < count; i++) {
						ItemStack item = new ItemStack();
						item.typeId = itemType;
						item.slotCount = packet.readUnsignedShort();
						item.itemId = packet.readUnsignedShort();
						item.millisLeft = packet.readInt();
						item.effectsData = packet.readString();
						item.magicBonus = packet.readShort();
						item.attackBonus = packet.readShort();
						item.strengthBonus = packet.readShort();
						item.rangedBonus = packet.readShort();
						item.defenceBonus = packet.readShort();
						// This family reads maxCharges and no noted flag from the stream; noted is
						// derived from the type below instead.
						item.maxCharges = packet.readShort();
						
						// Types 20 to 29, 32, 35 and 36 mark every item as noted; 8 to 17, 33 and
						// 34 leave it unset.
						switch (type) {
						case 20:
						case 21:
						case 22:
						case 23:
						case 24:
						case 25:
						case 26:
						case 27:
						case 28:
						case 29:
						case 32:
						case 35:
						case 36:
							item.noted = true;
							break;
						default:
							break;
						}
						
						this.candidates.add(item);
					}

					String title = "";
					// Types 8 to 17 and 20 to 29 share titles pairwise, each type with the one 12
					// above it.
					switch (type) {
					case 8:
					case 20:
						title = Strings.itemTypeTitle8;
						break;
					case 9:
					case 21:
						title = Strings.itemTypeTitle9;
						break;
					case 10:
					case 22:
						title = Strings.itemTypeTitle10;
						break;
					case 11:
					case 23:
						title = Strings.itemTypeTitle11;
						break;
					case 12:
					case 24:
						title = Strings.itemTypeTitle12;
						break;
					case 13:
					case 25:
						title = Strings.itemTypeTitle13;
						break;
					case 14:
					case 26:
						title = Strings.itemTypeTitle14;
						break;
					case 15:
					case 27:
						title = Strings.itemTypeTitle15;
						break;
					case 16:
					case 28:
						title = Strings.itemTypeTitle16;
						break;
					case 17:
					case 29:
						title = Strings.itemTypeTitle17;
						break;
					case 32:
						title = Strings.specialListTitles[0];
						break;
					case 33:
						title = Strings.specialListTitles[1];
						break;
					case 34:
						title = Strings.specialListTitles[2];
						break;
					case 35:
						title = Strings.specialListTitles[3];
						break;
					case 36:
						title = Strings.specialListTitle36;
						break;
					default:
						break;
					}
					
					Panel top = this.getTop();
					if (top instanceof ItemGridPanel) {
						((ItemGridPanel)top).initSlots(mode);
						return;
					}
					this.pushScreen(new ItemGridPanel(this, type, title, mode));
				} catch (Exception e) {
					// a malformed list is ignored
				}
				return;
				
			case 50:
				// The bag is resized to the sent count before its items are read into it.
				Hero.getInstance().bag = new ItemStack[packet.readUnsignedShort()];
				Hero.getInstance();
				Hero.readItemsWithIndex(packet, Hero.getInstance().bag);
				this.pushScreen(new ItemListScreen(this));
				return;
			case 51:
				this.pushScreen(new OptionListScreen(this, Strings.optionsTitle100, 0, 100));
				return;
			case 52:
				this.pushScreen(new OptionListScreen(this, Strings.optionsTitle101, 2, 101));
				return;
			case 53:
				this.pushScreen(new PairInputScreen(this));
				return;
			case 54:
				{
					MatchListScreen panel = null;
					// Finds the lowest MatchListScreen on the stack, if any; it is updated rather than
					// a new one pushed.
					for (int i = 0; i < stack.size(); i++) {
						if (stack.get(i) instanceof MatchListScreen) {
							panel = (MatchListScreen) stack.get(i);
							break;
						}
					}
					
					if (panel != null) {
						// keep only the existing status panel among the simple screens
						for (int i = stack.size() - 1; i >= 0; i--) {
							if (!stack.get(i).equals(panel)
									&& stack.get(i) instanceof SimpleScreen) {
								stack.remove(i);
							}
						}
						panel.applyPacket(packet);
						this.refreshTop();
						return;
					}
					this.pushScreen(new MatchListScreen(this, packet));
					return;
				}
			case 55:
				this.pushScreen(new OptionListScreen(this, Strings.optionsTitle102, 0, 102));
				return;
			case 56:
				this.pushScreen(new CourseScheduleScreen(this, packet));
				return;
			case 57:
				{
					ScoreListScreen panel = null;
					for (int i = 0; i < stack.size(); i++) {
						if (stack.get(i) instanceof ScoreListScreen) {
							panel = (ScoreListScreen) stack.get(i);
							break;
						}
					}
					
					if (panel != null) {
						// Same top-down removal as for the status panel, keeping only the found
						// score list among the simple screens.
						for (int i = stack.size() - 1; i >= 0; i--) {
							if (!stack.get(i).equals(panel)
									&& stack.get(i) instanceof SimpleScreen) {
								stack.remove(i);
							}
						}
						panel.loadEntries(packet);
						this.refreshTop();
						return;
					}
					this.pushScreen(new ScoreListScreen(this, packet));
					return;
				}
			case 58:
				try {
					// Uses the session's screen host and clears it, so the bag screen becomes its
					// only screen. Any failure is swallowed without reaching the outer error
					// report.
					ScreenHost host = GameApp.getInstance().getScreenHost();
					host.reset();
					host.pushScreen(new BagScreen(host, packet));
				} catch (Exception e) {
				}
				return;
			case 59:
				try {
					String text = packet.readString();
					this.pushScreen(new DeckScreen(this, text));
				} catch (Exception e) {
				}
				return;
			case 60:
				this.pushScreen(new UnitGridScreen(this, new String[] {Strings.unitGridTitle60, Strings.unitGridSubtitle}, type));
				return;
			case 61:
				this.pushScreen(new UnitGridScreen(this, new String[] {Strings.unitGridTitle60, Strings.unitGridSubtitle}, type));
				return;
			case 62:
				this.pushScreen(new UnitGridScreen(this, new String[] {Strings.unitGridTitle60, Strings.unitGridSubtitle}, type));
				return;
			case 63:
				this.pushScreen(new UnitGridScreen(this, new String[] {Strings.unitGridTitle60, Strings.unitGridSubtitle}, type));
				return;
			case 64:
				this.pushScreen(new NameEntryScreen(this));
				return;
			case 65:
				this.pushScreen(new BagScreen(this, new String[] {Strings.windowTitles[5], Strings.itemLabel}));
				return;
			case 66:
				this.pushScreen(new Group(this, new String[] {Strings.windowTitles[5], Strings.itemLabel}));
				return;
			case 67:
				this.pushScreen(new VaultScreen(this, new String[] {Strings.helpLabel, Strings.itemLabel}));
				return;
			case 68:
				this.pushScreen(new UnitGridScreen(this, new String[] {Strings.unitGridTitle68, Strings.unitGridSubtitle}, type));
				return;
			case 69:
				this.pushScreen(new UnitGridScreen(this, new String[] {Strings.unitGridTitle68, Strings.unitGridSubtitle}, type));
				return;
			case 70:
				this.pushScreen(new UnitGridScreen(this, new String[] {Strings.unitGridTitle68, Strings.unitGridSubtitle}, type));
				return;
			case 71:
				this.pushScreen(new UnitGridScreen(this, new String[] {Strings.unitGridTitle68, Strings.unitGridSubtitle}, type));
				return;
			case 72:
				this.pushScreen(new Anim(getInstance(), packet));
				return;
			case 73:
				try {
					ScreenHost host = GameApp.getInstance().getScreenHost();
					host.reset();
					// The host is cleared before the list is built; the initial selection follows
					// the title in the stream.
					OptionListScreen screen = new OptionListScreen(host, packet.readString(), 0, 300);
					screen.selectedIndex = packet.readUnsignedShort();
					host.pushScreen(screen);
				} catch (Exception e) {
				}
				return;
			case 74:
				this.pushScreen(new CellGridScreen(this, packet));
				return;
			case 75:
				this.pushScreen(new ItemScreen(this));
				return;
			case 76:
				this.pushScreen(new ChestScreen(this, new String[] {Strings.itemTitle, Strings.itemLabel}));
				return;
			case 77:
				// Only touch platforms act on this message; on any other platform it does nothing.
				if (Gdx.app.getType() != ApplicationType.Android
						&& Gdx.app.getType() != ApplicationType.iOS) {
					return;
				}
				openSite();
				GameApp.getInstance().getSessionListener().pay(new RefreshListener(this));
				return;
			case 78:
				this.pushScreen(new UnitGridScreen(this, Strings.unitGridTitles78, type));
				return;
			case 79:
				this.pushScreen(new WheelScreen(this));
				return;
			case 80:
				this.pushScreen(new DefaultInventoryScreen(this));
				return;
			case 81:
				this.pushScreen(new DeployScreen(this));
				return;
			case 82:
				this.pushScreen(new UpgradeScreen(this));
				return;
			case 83:
				this.pushScreen(new WorkbenchScreen(this, new String[] {Strings.upgradeItems[2], Strings.itemLabel}));
				return;
			case 84:
				this.pushScreen(new SalvageWindow(this));
				return;
			case 85:
				this.pushScreen(new TradeScreen(this));
				return;
			case 86:
				{
					int choice = 0;
					// The flag says whether map state follows. Without it the map is replaced by a
					// fresh one and choice stays 0; rage is read in both cases, after the optional
					// block.
					if (packet.readFlag()) {
						choice = packet.readByte();
						this.aimState.round = packet.readByte();
						this.aimState.selectedIndex = packet.readByte();
						this.aimState.kind = packet.readByte();
						this.aimState.finished = packet.readFlag();
					} else {
						this.aimState = new Map();
					}

					Hero.getInstance().points = packet.readShort();
					BonusRoundWindow window = new BonusRoundWindow(this);
					window.selectChoice(choice);
					this.pushScreen(window);
					return;
				}
			case 87:
				this.pushScreen(new FusionWindow(this, packet.readByte()));
				return;
			case 88:
				this.pushScreen(new MissionScreen(this, packet));
				return;
			case 89:
				this.pushScreen(new SlotPanel(this, packet));
				return;
			case 90:
				this.pushScreen(new ReforgeWindow(this));
				return;
			case 91:
				this.pushScreen(new ItemSlotScreen(this, packet));
				return;
			case 94:
				this.pushScreen(new RankingScreen(this));
				return;
			case 95:
				this.pushScreen(new ForgeWindow(this));
				return;
			case 96:
				this.pushScreen(new InventoryPanel(this));
				return;
			default:
				return;
			}
		} catch (Exception e) {
			Util.logError();
		}
	}

	@Override
	public final void onTick() {
		// While busy or closing, the hover selection is cleared and no input is read.
		if(!isIdle() || closing) {
			if(gesture != null) gesture.hoverIndex = -1;
			return;
		}

		if(dragState.isAutoPressed()) {
			// a second press within 200 ms switches auto mode on
			if(Util.now() - lastTickTime < 200) {
				SettingsScreen3.unlockFlag = true;
				SettingsScreen3.getInstance().setAutoEnabled(true);
				getInstance().focus = null;
				return;
			}
			// Only a first press is timed, so the next press is measured from it.
			lastTickTime = Util.now();
			SettingsScreen3.unlockFlag = false;
			SettingsScreen3.getInstance().setAutoEnabled(false);
			handleAction(Hero.getInstance().defaultQuest, false);
			dragState.clear();
		} else {
			if(dragState.isSelectPressed()) {
				selectNextFocus();
			}
			
			if(dragState.isBackPressed()) {
				Hero.getInstance().tryWalkBack();
				directionHeld = true;
			} else if(dragState.isForwardPressed()) {
				Hero.getInstance().tryAdvance();
				directionHeld = true;
			} else if(dragState.isLeftPressed()) {
				Hero.getInstance().tryWalkLeft();
				directionHeld = true;
			} else if(dragState.isRightPressed()) {
				Hero.getInstance().tryWalkRight();
				directionHeld = true;
			} else if(directionHeld) {
				directionHeld = false;
			}
			
			// Desktop hotkeys work only while this screen is on top of the stack, and at most one
			// fires per tick.
			if(stack.lastElement() instanceof GameScreen) {
				if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
					if(dragState.isHotkey1Pressed()) activateEvent(0);
					else if(dragState.isHotkey2Pressed()) activateEvent(1);
					else if(dragState.isHotkey3Pressed()) activateEvent(2);
					else if(dragState.isHotkey4Pressed()) activateEvent(3);
					else if(dragState.isEnterPressed()) selectNextFocus();
				}
			}
			
			paintOrigin(coinIcon);
			paint(coinIcon);
		}
	}

	public final com.g.entity.Hero findPlayerById(int headProxyId) {
		for(int index = 0; index < players.size(); ++index) {
			com.g.entity.Hero player = (com.g.entity.Hero)players.elementAt(index);
			if(player.id == headProxyId) {
				return player;
			}
		}

		return null;
	}

	@Override
	public final void onRelease() {
		camera.reset();
	}

	public final ActorSprite findItemById(int itemOrChestId) {
		for(int index = 0; index < creeps.size(); ++index) {
			ActorSprite item = (ActorSprite)creeps.elementAt(index);
			// This matches on typeId, so it returns the first creep of that type, or null.
			if(item.type == itemOrChestId) {
				return item;
			}
		}

		return null;
	}

	public final com.g.entity.Hero findPlayerOrSelf(int playerId) {
		// The local hero is matched by id before the players list is searched.
		return playerId == com.g.entity.Hero.getInstance().id ? com.g.entity.Hero.getInstance() : findPlayerById(playerId);
	}

	@Override
	public final void refresh() {
		try {
			int defaultCamX = com.g.entity.Hero.getInstance().posX - GameApp.getInstance().screenWidth / 2;
			// The target centres the view half a hero height above posY.
			int defaultCamY = com.g.entity.Hero.getInstance().posY - GameApp.getInstance().screenHeight / 2 - com.g.entity.Hero.getInstance().height / 2;
			int extendedCamX = com.g.entity.Hero.getInstance().posX + GameApp.getInstance().screenWidth / 2;
			int extendedCamY = com.g.entity.Hero.getInstance().posY + GameApp.getInstance().screenHeight / 2 - com.g.entity.Hero.getInstance().height / 2;
			if(defaultCamX < 0) {
				defaultCamX = 0;
				extendedCamX = GameApp.getInstance().screenWidth;
			}

			if(defaultCamY < 0) {
				defaultCamY = 0;
				extendedCamY = GameApp.getInstance().screenHeight;
			}

			// The right and bottom clamps run after the left and top ones, so they decide the
			// result when both edges are crossed.
			if(extendedCamX > mapWidth) {
				defaultCamX = (short)(mapWidth - GameApp.getInstance().screenWidth);
			}

			if(extendedCamY > heightPx) {
				defaultCamY = (short)(heightPx - GameApp.getInstance().screenHeight);
			}

			// smooth camera follow in 1/16 steps
			if(GameApp.getInstance().viewX != defaultCamX) {
				// Subtraction binds tighter than the shift, so this is the gap times 4. The
				// velocity moves by a quarter of the gap, and the remainder below 16 carries to
				// the next tick. Gap 10 gives 40, a move of 2, and 8 kept. Gap -10 gives -40, a
				// move of -3 (the shift rounds down), and 8 kept.
				cameraDeltaX = defaultCamX - GameApp.getInstance().viewX << 2;
				cameraVelX += cameraDeltaX;
				GameApp.getInstance().viewX += cameraVelX >> 4;
				cameraVelX &= 15;
			}

			if(GameApp.getInstance().viewY != defaultCamY) {
				cameraDeltaY = defaultCamY - GameApp.getInstance().viewY << 2;
				cameraVelY += cameraDeltaY;
				GameApp.getInstance().viewY += cameraVelY >> 4;
				cameraVelY &= 15;
			}

			GameApp.getInstance().viewRight = GameApp.getInstance().viewX + GameApp.getInstance().screenWidth;
			GameApp.getInstance().viewBottom = GameApp.getInstance().viewY + GameApp.getInstance().screenHeight;

			// parallax offsets per layer
			for(int index = 0; index < entities.size(); ++index) {
				Bullet bullet = (Bullet)entities.get(index);
				short baseX;
				int offset;
				// Integer multiply before divide keeps precision. With viewX 230, layer 7 is
				// offset by 200, so it scrolls at about 87% of camera speed. Layers other than 7
				// to 10 are left untouched.
				if(bullet.getCell().kind == 7) {
					baseX = bullet.originX;
					offset = GameApp.getInstance().viewX * 20 / 23;
				} else if(bullet.getCell().kind == 8) {
					baseX = bullet.originX;
					offset = GameApp.getInstance().viewX * 10 / 13;
				} else if(bullet.getCell().kind == 9) {
					baseX = bullet.originX;
					offset = GameApp.getInstance().viewX * 20 / 22;
				} else {
					if(bullet.getCell().kind != 10) {
						continue;
					}

					baseX = bullet.originX;
					offset = GameApp.getInstance().viewX * 10 / 12;
				}

				bullet.posX = (short)(baseX + offset);
			}
		} catch(Exception ex) {
		}
	}

	public final void readEquipPacket(Packet packet) {
		try {
			byte tab = packet.readByte();
			// Tab 0 is the inventory and 1 the bag. Any other value changes nothing.
			if(tab == 0) {
				mergeStacks(Hero.getInstance().inventory);
			} else if(tab == 1) {
				mergeStacks(Hero.getInstance().bag);
			}
		} catch (Exception ex) {}
	}

	public final void reset2() {
		focus = null;
		buttonPrimary = new ItemGroup(this, (byte) 7, 1);
		buttonRow = new ItemGroup(this, (byte) 2);
		shortcutGroup = new ItemGroup(this, (byte) 3, 5);
		background = new ItemGroup(this, (byte) 6, 2);
		buttonShop = new ItemGroup(this, (byte) 6, 3);
		buttonMenu = new ItemGroup(this, (byte) 0, 4);
		buttonChat = new ItemGroup(this, (byte) 2, 6);
		buttonShop.setPosition(buttonShop.posX, buttonShop.posY);
		players.removeAllElements();
		buffList.removeAllElements();
		creeps.removeAllElements();
		barracks.removeAllElements();
		drops.removeAllElements();
		events.removeAllElements();
		buffList2.removeAllElements();
		chatHistory.removeAllElements();
		removedList.removeAllElements();
		menuStack.removeAllElements();
		resetState();
		com.g.entity.Hero.getInstance().clearWaypoints();
		FloatText.clearAll();
	}

	public final void readItemUpdate(Packet packet) {
		try {
			short slot = packet.readShort();
			// The slot comes from the packet. An out-of-range or empty slot throws, and the catch
			// below reports it.
			ItemStack item = com.g.entity.Hero.getInstance().inventory[slot];
			item.noted = packet.readFlag();
			// The slot is emptied first, so it stays empty unless something is put back below.
			com.g.entity.Hero.getInstance().inventory[slot] = null;
			if(item.isStackable()) {
				ItemStack equippedItem = com.g.entity.Hero.getInstance().equipped[item.getDefinition().rarity];
				// The previously equipped item of this type takes the incoming item's slot and
				// sort key.
				if(equippedItem != null) {
					ItemStack.touch();
					equippedItem.sortKey = item.sortKey;
					com.g.entity.Hero.getInstance().inventory[slot] = equippedItem;
				}

				item.sortKey = item.getDefinition().rarity;
				ItemStack.touch();
				com.g.entity.Hero.getInstance().equipped[item.sortKey] = item;
				// 50 when slot 10 is filled, otherwise -1.
				com.g.entity.Hero.getInstance().chargeTimer = (byte)(com.g.entity.Hero.getInstance().equipped[10] != null ? 50 : -1);
				if (item.getDefinition().rarity == 10) {
					com.g.entity.Hero.getInstance().pet = null;
				}
			} else if(item.getDefinition().typeId == 28) {
				// inventory grows to the size sent by the server
				ItemStack[] expanded = new ItemStack[packet.readShort()];

				int index;
				for(index = 0; index < com.g.entity.Hero.getInstance().inventory.length; ++index) {
					expanded[index] = com.g.entity.Hero.getInstance().inventory[index];
				}

				com.g.entity.Hero.getInstance().inventory = expanded;

				// The item goes into the first empty ring slot. If none is free, it is held
				// nowhere.
				for(index = 0; index < com.g.entity.Hero.getInstance().rings.length; ++index) {
					if(com.g.entity.Hero.getInstance().rings[index] == null) {
						item.sortKey = index;
						com.g.entity.Hero.getInstance().rings[index] = item;
						break;
					}
				}
			} else {
				// Any other item gets its new amount and returns to the same slot.
				item.setAmount(packet.readInt());
				com.g.entity.Hero.getInstance().inventory[slot] = item;
			}

			com.g.screen.Panel top = getTop();
			// An open EquipmentScreen is marked unloaded and sent back to its first page so it shows the
			// new contents.
			if(top instanceof EquipmentScreen) {
				EquipmentScreen mapScreen = (EquipmentScreen)top;
				mapScreen.loaded = false;
				mapScreen.selectTab(0);
			}
		} catch(Exception ex) {
			Util.logError();
		}

	}

    // Loads a map: tree images, obstacle polygons, paths, map objects and
    // ambient sprites, then rebuilds the screen's buttons
    public final void loadMap() {
        PacketReader reader = null;

        // startTime is taken before any checks, so it marks the attempt even when loading stops
        // early.
        startTime = Util.now();

        try {
            int treeIndex = 0;

            // busy stays true on every early exit. loading becomes true only after the map objects
            // are parsed.
            busy = true;
            loading = false;
            Shaker.getInstance().stop();
            // With no stored file for this map id, the method returns with busy still true and
            // nothing requested.
            reader = Canvas.openReader("arr_map_" + (int) scrollX2);

            if (reader == null) {
                return;
            }

            short treeCount = reader.readShort();
            Vector cachedTrees = new Vector();
            int missingTrees = 0;

            // Every header entry is read even when its file is missing, so the reader stays
            // aligned with the data that follows.
            while (treeIndex < treeCount) {
                short treeCode = reader.readShort();
                int expectedLength = reader.readInt();
                byte[] treeRaw = Canvas.loadRecord("tree_" + (int) treeCode);

                if (treeRaw != null) {
                    cachedTrees.add(new RawMessage(treeCode, treeRaw));
                }

                // A missing file always requests the tree. A length mismatch requests it only when
                // GameApp.skipSizeCheck is false. Mismatched bytes are still kept in cachedTrees and
                // are turned into images below.
                if (treeRaw == null || treeRaw.length != expectedLength && !GameApp.skipSizeCheck) {
                    TileCache.sendCommand(treeCode, (byte) 1);
                    missingTrees = 1;
                }

                treeIndex++;
            }

            // Only one retry per run of failures. The first time trees are missing, retryCount
            // goes from 0 to 1, packet 4 is sent and loading stops. On the next call retryCount is
            // 1, so the map loads with whatever trees were found and retryCount drops back to 0.
            if (missingTrees != 0 && retryCount <= 0) {
                retryCount++;
                new Packet((byte) 4).send();
                return;
            }

            retryCount = 0;
            // loadMapData reads from the stream at this point, and the map size is read from
            // wherever it stops, so the two must agree on the layout.
            loadMapData(reader);
            this.pending2.clear();
            new Vector();
            this.mapWidth = reader.readShort();
            this.heightPx = reader.readShort();

            // the last four polygons are walls around the map border
            Path[] pathData = new Path[reader.readUnsignedByte() + 4];
            // Each wall is 15 thick inside the map edge and reaches 50 outside it. For a 1000 by
            // 800 map the bottom wall spans y 785 to 850 and the right wall x 985 to 1050. The
            // read polygon count is an unsigned byte, so at most 255 come from the file.
            pathData[pathData.length - 4] = buildRectPath(-50, -50, this.mapWidth + 50, 15);
            pathData[pathData.length - 3] = buildRectPath(-50, -50, 15, this.heightPx + 50);
            pathData[pathData.length - 2] = buildRectPath(-50, this.heightPx - 15, this.mapWidth + 50, this.heightPx + 50);
            pathData[pathData.length - 1] = buildRectPath(this.mapWidth - 15, -50, this.mapWidth + 50, this.heightPx + 50);

            int pathIndex;
            for (pathIndex = 0; pathIndex < pathData.length - 4; pathIndex++) {
                pathData[pathIndex] = new Path();
                // The point count is an unsigned byte, 0 to 255. A polygon with no points never
                // has its bounds set here.
                pathData[pathIndex].points = new Point[reader.readUnsignedByte()];

                for (int pointIndex = 0; pointIndex < pathData[pathIndex].points.length; pointIndex++) {
                    pathData[pathIndex].points[pointIndex] = new Point();
                    pathData[pathIndex].points[pointIndex].setPosition(reader.readShort(), reader.readShort());

                    // The first point seeds all four bounds and later points only widen them.
                    // Points (10,40) and (30,5) give left 10, right 30, top 5, bottom 40.
                    if (pointIndex == 0) {
                        pathData[pathIndex].boundsLeft = pathData[pathIndex].boundsRight = pathData[pathIndex].points[pointIndex].posX;
                        pathData[pathIndex].boundsTop = pathData[pathIndex].boundsBottom = pathData[pathIndex].points[pointIndex].posY;
                    } else {
                        if (pathData[pathIndex].points[pointIndex].posX < pathData[pathIndex].boundsLeft) {
                            pathData[pathIndex].boundsLeft = pathData[pathIndex].points[pointIndex].posX;
                        }

                        if (pathData[pathIndex].points[pointIndex].posX > pathData[pathIndex].boundsRight) {
                            pathData[pathIndex].boundsRight = pathData[pathIndex].points[pointIndex].posX;
                        }

                        if (pathData[pathIndex].points[pointIndex].posY < pathData[pathIndex].boundsTop) {
                            pathData[pathIndex].boundsTop = pathData[pathIndex].points[pointIndex].posY;
                        }

                        if (pathData[pathIndex].points[pointIndex].posY > pathData[pathIndex].boundsBottom) {
                            pathData[pathIndex].boundsBottom = pathData[pathIndex].points[pointIndex].posY;
                        }
                    }
                }
            }

            // The grid includes the four border walls. It must be in place before the closed-path
            // pass queries boundsGrid.
            this.boundsGrid = new CollisionChecker(pathData);
            // Path and point counts are signed shorts. A negative count throws, and the outer
            // handler sends packet 4.
            FlaggedPath[] waypointPaths = new FlaggedPath[reader.readShort()];
            Vector openPaths = new Vector();
            Vector closedPaths = new Vector();

            for (pathIndex = 0; pathIndex < waypointPaths.length; pathIndex++) {
                waypointPaths[pathIndex] = new FlaggedPath();
                waypointPaths[pathIndex].closed = reader.readBoolean();

                if (waypointPaths[pathIndex].closed) {
                    closedPaths.add(waypointPaths[pathIndex]);
                } else {
                    openPaths.add(waypointPaths[pathIndex]);
                }

                waypointPaths[pathIndex].points = new Point[reader.readShort()];

                for (int pointIndex = 0; pointIndex < waypointPaths[pathIndex].points.length; pointIndex++) {
                    waypointPaths[pathIndex].points[pointIndex] = new Point();
                    waypointPaths[pathIndex].points[pointIndex].setPosition(reader.readShort(), reader.readShort());
                }
            }

            // points of open paths closer than 10 to an earlier point share that point
            Vector connectedPoints = new Vector();
            FlaggedPath[] connectedPaths = new FlaggedPath[openPaths.size()];

            for (int pathIndex2 = 0; pathIndex2 < openPaths.size(); pathIndex2++) {
                connectedPaths[pathIndex2] = (FlaggedPath) openPaths.get(pathIndex2);

                for (int pointIndex = 0; pointIndex < connectedPaths[pathIndex2].points.length; pointIndex++) {
                    if (connectedPoints.size() == 0) {
                        connectedPoints.add(connectedPaths[pathIndex2].points[pointIndex]);
                    } else {
                        int replacementIndex = 0;

                        while (replacementIndex < connectedPoints.size()) {
                            // Every earlier point is checked, so when several lie within 10 the
                            // last one in connectedPoints wins. The shared instance is then added
                            // again. Moving one such point therefore moves it in every open path
                            // that shares it.
                            if (Util.distance((Point) connectedPoints.get(replacementIndex), connectedPaths[pathIndex2].points[pointIndex]) < 10) {
                                connectedPaths[pathIndex2].points[pointIndex] = (Point) connectedPoints.get(replacementIndex);
                            }

                            replacementIndex++;
                        }

                        connectedPoints.add(connectedPaths[pathIndex2].points[pointIndex]);
                    }
                }
            }

            // Closed paths are not passed here; they only end up as segments in dialogLines.
            buildPathSegments(connectedPaths);
            pathIndex = 0;

            // move points of closed paths out of obstacles
            while (pathIndex < closedPaths.size()) {
                FlaggedPath closedPath = (FlaggedPath) closedPaths.get(pathIndex);
                int pointIndex = 0;

                while (true) {
                    if (pointIndex < closedPath.points.length) {
                        Point point = closedPath.points[pointIndex];

                        // Points are moved in place, keeping the same Point objects, so the
                        // segments built below see the corrected positions. Closed-path points
                        // never take part in the merging above, so moving them leaves open paths
                        // untouched.
                        if (getInstance().boundsGrid.isBlocked(point.posX, point.posY)) {
                            Point freePoint = getInstance().boundsGrid.findFreePoint(point.posX, point.posY);
                            closedPath.points[pointIndex].posX = freePoint.posX;
                            closedPath.points[pointIndex].posY = freePoint.posY;
                        }

                        pointIndex++;
                        continue;
                    }

                    pathIndex++;
                    break;
                }
            }

            this.dialogLines.clear();

            for (int pathIndex2 = 0; pathIndex2 < closedPaths.size(); pathIndex2++) {
                FlaggedPath closedPath = (FlaggedPath) closedPaths.get(pathIndex2);

                // Each pair of consecutive points becomes one two-point segment that shares the
                // path's Point objects. A path of 4 points gives 3 segments, and the last point is
                // not joined back to the first. A path with fewer than 2 points adds none.
                for (int pointIndex = 0; pointIndex < closedPath.points.length - 1; pointIndex++) {
                    Path segmentPath = new Path();
                    segmentPath.points = new Point[2];
                    segmentPath.points[0] = closedPath.points[pointIndex];
                    segmentPath.points[1] = closedPath.points[pointIndex + 1];
                    this.dialogLines.add(segmentPath);
                }
            }

            short flagRegionCount = reader.readShort();
            int flagRegionIndex = 0;

            // The region entries are read only to skip past them.
            while (flagRegionIndex < flagRegionCount) {
                reader.readShort();
                flagRegionIndex++;
            }

            this.entities.removeAllElements();
            short bulletCount = reader.readShort();
            Vector extraEffectIds = new Vector();
            int pendingBulletCount = 0;
            Short pendingBulletType = null;

            // objects come in runs: a type id and a count, then the objects of that type
            for (int bulletIndex = 0; bulletIndex < bulletCount; bulletIndex++) {
                // A run count of 5 yields five objects before the next header is read. A count of
                // 0 still yields one object. A negative count is never decremented, so every
                // remaining object takes that type.
                if (pendingBulletCount == 0) {
                    pendingBulletType = new Short(reader.readShort());
                    // pending2 gets one entry per run, so a type split across two runs appears
                    // twice.
                    this.pending2.addElement(pendingBulletType);
                    pendingBulletCount = reader.readShort();
                }

                Bullet bullet = new Bullet(pendingBulletType.shortValue());
                // The starting position is also recorded as the origin.
                bullet.posX = bullet.originX = reader.readShort();
                bullet.posY = bullet.originY = reader.readShort();
                bullet.variant = reader.readByte();
                // Its tile's size is its bounds until a sprite or effect gives it theirs.
                bullet.setSize(bullet.getCell().width, bullet.getCell().height);
                bullet.zOrder = bullet.getCell().kind;

                // Objects of type 303 are not kept as entities. Only how many there are is used,
                // to add ambient sprites below.
                if (bullet.type == 303) {
                    extraEffectIds.add(Short.valueOf(bullet.type));
                } else {
                    this.entities.addElement(bullet);
                }

                if (pendingBulletCount > 0) {
                    pendingBulletCount--;
                }
            }

            this.loading = true;
            this.chatId = 4;

            // Either side over 2000 is enough; exactly 2000 keeps 4. A 2400 by 1200 map gives 8.
            if (this.mapWidth > 2000 || this.heightPx > 2000) {
                this.chatId = 8;
            }

            // The old table stays reachable through cache. The new one is filled only with trees
            // whose bytes were found, so trees still missing after the retry have no image.
            cache = TileCache.treeImages;
            TileCache.treeImages = new Hashtable();

            // Walking backwards makes each remove take the last element. The raw bytes are dropped
            // once the image exists.
            for (int treeIndex2 = cachedTrees.size() - 1; treeIndex2 >= 0; treeIndex2--) {
                RawMessage msg = (RawMessage) cachedTrees.remove(treeIndex2);
                short msgCode = msg.code;
                ImageBuffer img = ImageBuffer.fromBytes(msg.payload);
                TileCache.treeImages.put(new Short(msgCode), img);
                msg.payload = null;
            }

            // If building the cached map images fails, the stored mapsmall files of this map are
            // deleted and the build is tried once more. A second failure reaches the outer
            // handler.
            try {
                cacheMapImages(this.entities);
            } catch (Exception e) {
                Canvas.deleteFilesWithPrefix("mapsmall_" + (int) this.scrollX2 + "_");
                cacheMapImages(this.entities);
            }

            int buildingIndex = 0;

            // Every building in buffList gets onMapLoaded first. The rest of the setup runs in the
            // exit branch, which always ends with return.
            while (true) {
                if (buildingIndex >= this.buffList.size()) {
                    int creepIndex = 0;

                    while (creepIndex < this.creeps.size()) {
                        ((ActorSprite) this.creeps.get(creepIndex)).fixPosition();
                        creepIndex++;
                    }

                    // Map ids without a case below get no ambient sprites unless type 303 objects
                    // were loaded.
                    this.effects2 = null;

                    if (this.scrollX2 == 69) {
                        this.effects2 = new MovingSprite2[15];

                        for (int effectIndex = 0; effectIndex < this.effects2.length; effectIndex++) {
                            this.effects2[effectIndex] = new MovingSprite2(1, 3, 0, 0, effectIndex, this.effects2.length, this.mapWidth, this.heightPx);
                        }
                    } else if (this.scrollX2 == 75) {
                        this.effects2 = new MovingSprite2[25];

                        for (int effectIndex2 = 0; effectIndex2 < this.effects2.length; effectIndex2++) {
                            int effectId = 180;
                            // Multiples of 4 are tested first, so index 20 gets 182, 5 gets 180
                            // and 6 gets 181. The initial 180 is always overwritten.
                            if (effectIndex2 % 4 == 0) {
                                effectId = 182;
                            } else if (effectIndex2 % 5 == 0) {
                                effectId = 180;
                            } else {
                                effectId = 181;
                            }

                            this.effects2[effectIndex2] = new MovingSprite2(effectId, 4, 4, 2, effectIndex2, this.effects2.length, this.mapWidth, this.heightPx);
                        }
                    } else if (this.scrollX2 == 59) {
                        this.effects2 = new MovingSprite2[30];

                        for (int effectIndex3 = 0; effectIndex3 < this.effects2.length; effectIndex3++) {
                            int effectId = 184;
                            // Same pattern as above: index 20 gets 186, 5 gets 184 and 6 gets 185.
                            if (effectIndex3 % 4 == 0) {
                                effectId = 186;
                            } else if (effectIndex3 % 5 == 0) {
                                effectId = 184;
                            } else {
                                effectId = 185;
                            }

                            this.effects2[effectIndex3] = new MovingSprite2(effectId, 5, 5, 2, effectIndex3, this.effects2.length, this.mapWidth, this.heightPx);
                        }
                    } else if (this.scrollX2 == 60) {
                        this.effects2 = new MovingSprite2[20];

                        for (int effectIndex4 = 0; effectIndex4 < this.effects2.length; effectIndex4++) {
                            this.effects2[effectIndex4] = new MovingSprite2(2, 1, 0, 1, effectIndex4, this.effects2.length, this.mapWidth, this.heightPx);
                        }
                    } else if (this.scrollX2 == 68) {
                        this.effects2 = new MovingSprite2[60];

                        // Four columns of 15. Sprites 0 to 14 start at x 280. Each later sprite
                        // copies the position of the sprite with the same index in the first
                        // column, shifted right 32 per column, so sprite 37 sits 64 right of
                        // sprite 7. This relies on the earlier sprite being built first, so the
                        // fill must run in ascending order.
                        for (int effectIndex5 = 0; effectIndex5 < this.effects2.length; effectIndex5++) {
                            if (effectIndex5 >= 45) {
                                this.effects2[effectIndex5] = new MovingSprite2(242, 0, 2, 4, effectIndex5 - 45, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex5].setX(this.effects2[effectIndex5 - 45].body.posX + 96);
                                this.effects2[effectIndex5].setY(this.effects2[effectIndex5 - 45].body.posY);
                            } else if (effectIndex5 >= 30) {
                                this.effects2[effectIndex5] = new MovingSprite2(242, 0, 2, 4, effectIndex5 - 30, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex5].setX(this.effects2[effectIndex5 - 30].body.posX + 64);
                                this.effects2[effectIndex5].setY(this.effects2[effectIndex5 - 30].body.posY);
                            } else if (effectIndex5 >= 15) {
                                this.effects2[effectIndex5] = new MovingSprite2(242, 0, 2, 4, effectIndex5 - 15, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex5].setX(this.effects2[effectIndex5 - 15].body.posX + 32);
                                this.effects2[effectIndex5].setY(this.effects2[effectIndex5 - 15].body.posY);
                            } else {
                                this.effects2[effectIndex5] = new MovingSprite2(242, 0, 2, 4, effectIndex5, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex5].setX(280);
                            }
                        }
                    } else if (this.scrollX2 == 83) {
                        // Sprites 0 to 14 start at x 562. Each later group copies an earlier
                        // sprite's position shifted right by 32 per group, up to 160 for sprites
                        // 75 and above.
                        this.effects2 = new MovingSprite2[105];

                        for (int effectIndex6 = 0; effectIndex6 < this.effects2.length; effectIndex6++) {
                            if (effectIndex6 >= 75) {
                                this.effects2[effectIndex6] = new MovingSprite2(242, 0, 2, 4, effectIndex6 - 45, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex6].setX(this.effects2[effectIndex6 - 75].body.posX + 160);
                                this.effects2[effectIndex6].setY(this.effects2[effectIndex6 - 75].body.posY);
                            } else if (effectIndex6 >= 60) {
                                this.effects2[effectIndex6] = new MovingSprite2(242, 0, 2, 4, effectIndex6 - 45, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex6].setX(this.effects2[effectIndex6 - 60].body.posX + 128);
                                this.effects2[effectIndex6].setY(this.effects2[effectIndex6 - 60].body.posY);
                            } else if (effectIndex6 >= 45) {
                                this.effects2[effectIndex6] = new MovingSprite2(242, 0, 2, 4, effectIndex6 - 45, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex6].setX(this.effects2[effectIndex6 - 45].body.posX + 96);
                                this.effects2[effectIndex6].setY(this.effects2[effectIndex6 - 45].body.posY);
                            } else if (effectIndex6 >= 30) {
                                this.effects2[effectIndex6] = new MovingSprite2(242, 0, 2, 4, effectIndex6 - 30, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex6].setX(this.effects2[effectIndex6 - 30].body.posX + 64);
                                this.effects2[effectIndex6].setY(this.effects2[effectIndex6 - 30].body.posY);
                            } else if (effectIndex6 >= 15) {
                                this.effects2[effectIndex6] = new MovingSprite2(242, 0, 2, 4, effectIndex6 - 15, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex6].setX(this.effects2[effectIndex6 - 15].body.posX + 32);
                                this.effects2[effectIndex6].setY(this.effects2[effectIndex6 - 15].body.posY);
                            } else {
                                this.effects2[effectIndex6] = new MovingSprite2(242, 0, 2, 4, effectIndex6, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex6].setX(562);
                            }

                            this.effects2[effectIndex6].setClip(546, 212, 224, 520);
                        }
                    } else if (this.scrollX2 == 85) {
                        this.effects2 = new MovingSprite2[120];

                        for (int effectIndex7 = 0; effectIndex7 < this.effects2.length; effectIndex7++) {
                            if (effectIndex7 < 25) {
                                this.effects2[effectIndex7] = new MovingSprite2(229, 2, 0, 1, effectIndex7, 25, this.mapWidth, this.heightPx);
                            } else {
                                int effectId = 187;
                                if (effectIndex7 % 2 == 0) {
                                    effectId = 188;
                                } else if (effectIndex7 % 3 == 189) {
                                    effectId = 184;
                                } else {
                                    effectId = 187;
                                }

                                this.effects2[effectIndex7] = new MovingSprite2(effectId, 2, 7, 3, effectIndex7, 95, this.mapWidth, this.heightPx);
                            }
                        }
                    } else if (this.scrollX2 == 86) {
                        this.effects2 = new MovingSprite2[60];

                        for (int effectIndex8 = 0; effectIndex8 < this.effects2.length; effectIndex8++) {
                            if (effectIndex8 >= 50) {
                                this.effects2[effectIndex8] = new MovingSprite2(242, 0, 1, 4, effectIndex8 - 50, 10, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex8].setX(this.effects2[effectIndex8 - 50].body.posX + 128);
                                this.effects2[effectIndex8].setY(this.effects2[effectIndex8 - 50].body.posY);
                            }

                            if (effectIndex8 >= 40) {
                                this.effects2[effectIndex8] = new MovingSprite2(242, 0, 1, 4, effectIndex8 - 40, 10, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex8].setX(this.effects2[effectIndex8 - 40].body.posX + 96);
                                this.effects2[effectIndex8].setY(this.effects2[effectIndex8 - 40].body.posY);
                            }

                            if (effectIndex8 >= 30) {
                                this.effects2[effectIndex8] = new MovingSprite2(242, 0, 1, 4, effectIndex8 - 30, 10, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex8].setX(this.effects2[effectIndex8 - 30].body.posX + 64);
                                this.effects2[effectIndex8].setY(this.effects2[effectIndex8 - 30].body.posY);
                            }

                            if (effectIndex8 >= 20) {
                                this.effects2[effectIndex8] = new MovingSprite2(242, 0, 1, 4, effectIndex8 - 20, 10, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex8].setX(this.effects2[effectIndex8 - 20].body.posX + 64);
                                this.effects2[effectIndex8].setY(this.effects2[effectIndex8 - 20].body.posY);
                            } else if (effectIndex8 < 10) {
                                this.effects2[effectIndex8] = new MovingSprite2(242, 0, 1, 4, effectIndex8, 10, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex8].setX(1230);
                            } else {
                                this.effects2[effectIndex8] = new MovingSprite2(242, 0, 1, 4, effectIndex8 - 10, 10, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex8].setX(this.effects2[effectIndex8 - 10].body.posX + 32);
                                this.effects2[effectIndex8].setY(this.effects2[effectIndex8 - 10].body.posY);
                            }

                            this.effects2[effectIndex8].setClip(1200, 453, 220, 400);
                        }
                    }

                    // Type 303 sprites go after any map sprites. With none, they get first
                    // argument 1 and a count of 0. Otherwise they get first argument 3 and the
                    // existing length as count. Map 69 with two such objects gives 17 sprites, the
                    // new ones at 15 and 16 with indices 0 and 1.
                    if (extraEffectIds.size() > 0) {
                        if (this.effects2 == null) {
                            this.effects2 = new MovingSprite2[extraEffectIds.size()];

                            for (int effectIndex9 = 0; effectIndex9 < extraEffectIds.size(); effectIndex9++) {
                                this.effects2[effectIndex9] = new MovingSprite2(1, 3, 0, 0, effectIndex9, 0, this.mapWidth, this.heightPx);
                            }
                        } else {
                            MovingSprite2[] resizedEffects = new MovingSprite2[extraEffectIds.size() + this.effects2.length];

                            for (int effectIndex10 = 0; effectIndex10 < this.effects2.length; effectIndex10++) {
                                resizedEffects[effectIndex10] = this.effects2[effectIndex10];
                            }

                            for (int effectIndex11 = 0; effectIndex11 < extraEffectIds.size(); effectIndex11++) {
                                resizedEffects[this.effects2.length + effectIndex11] = new MovingSprite2(3, 3, 0, 0, effectIndex11, this.effects2.length, this.mapWidth, this.heightPx);
                            }

                            this.effects2 = resizedEffects;
                        }
                    }

                    // Any failure while rebuilding the widgets is only reported. Loading carries
                    // on, and busy2 is cleared anyway.
                    try {
                        // The groups outlive a single load, so their members are cleared before
                        // being added again.
                        this.buttonPrimary.members.removeAllElements();
                        this.buttonRow.members.removeAllElements();
                        this.shortcutGroup.members.removeAllElements();
                        this.background.members.removeAllElements();
                        this.buttonShop.members.removeAllElements();
                        this.widgets.removeAllElements();
                        this.clearLayers();
                        this.owner = new TaskHintPanel(0, GameApp.getInstance().screenHeight / 2 - 40, 90, 31, this);
                        this.paint(this.owner);
                        this.buttonPrimary.addItem(this.addButton(this.owner.posX, this.owner.posY - 14, "", this, 1101, 715));
                        this.buttonPrimary.addItem(this.owner);
                        this.paint(this.buttonPrimary.getTopItem());
                        this.buttonRow.addItem(this.addButton(0, this.owner.posY + 46, "", this, 1012, -11));
                        int dialY = this.height - 80;
                        this.camera = new Dial(25, dialY, 0, 0, "", this, 1011, 20, 19);
                        this.paint(this.camera);
                        // With setting flag 15 the dial sits 5 further right and 25 instead of 20
                        // above the bottom. For screen height 320 and dial height 40 that is y 255
                        // instead of 260.
                        if (Platform.getInstance().getBoolean(15)) {
                            this.camera.setPosition(this.camera.posX + 5, this.height - this.camera.height - 25);
                        } else {
                            this.camera.setPosition(this.camera.posX, this.height - this.camera.height - 20);
                        }

                        this.camera.reset();
                        this.buttonRow.addItem(this.camera);
                        this.paint(this.buttonRow.getTopItem());
                        this.buildShortcutBar();
                        this.gameState = this.addMenuItem(-200, -200, 100, "", this, 1083, 0);
                        this.gameState.maxLength = 80;
                        this.gameState.setActive(true);
                        this.gameState.focused = true;
                        this.gameState.pressed = true;
                        // Shop buttons form two rows at y 5 and 30, with columns every 25 to the
                        // left. With level2 at 480, buttonX is 394 and the columns sit at 369,
                        // 344, 319 and 294.
                        int buttonX = GameApp.getInstance().screenWidth - 86;
                        Button shopButton = this.addButton(buttonX - 14, 54, "", this, 1100, 715);
                        this.buttonShop.addItem(shopButton);
                        shopButton.imageId = 180;
                        this.buttonShop.addItem(this.addButton(buttonX - 25, 5, "", this, 1063, 687));
                        this.buttonShop.addItem(this.addButton(buttonX - 25, 30, "", this, 1034, 82));
                        this.buttonShop.addItem(this.addButton(buttonX - 25 - 25, 5, "", this, 1032, 36));
                        this.buttonShop.addItem(this.addButton(buttonX - 25 - 25, 30, "", this, 1035, 648));
                        this.buttonShop.addItem(this.addButton(buttonX - 25 - 25 - 25, 5, "", this, 1033, 49));
                        this.buttonShop.addItem(this.addButton(buttonX - 25 - 25 - 25, 30, "", this, 1036, 647));
                        this.buttonShop.addItem(this.leftLabel = this.addButton(buttonX - 25 - 25 - 25 - 25, 5, "", this, 1067, 81));
                        this.buttonShop.addItem(this.lockIcon = this.addButton(buttonX - 25 - 25 - 25 - 25, 30, "", this, 1037, 660));
                        this.statusLabel = this.addButton(0, this.height - 186, "", this, 1040, 712);
                        this.hiddenLabel = this.addButton(0, 0, "", this, 7000, -16);
                        this.infoLabels[0] = this.addButton(0, 0, Strings.infoTitles[0], this, 7001, 734);
                        this.infoLabels[1] = this.addButton(0, 0, Strings.infoTitles[1], this, 7002, 722);
                        this.infoLabels[2] = this.addButton(0, 0, Strings.infoTitles[2], this, 7003, 728);
                        this.statusLabel.imageId = -270;
                        this.menuIcons[0] = this.addButton(18, this.height - 186, "", this, 1049, 373);
                        this.menuIcons[1] = this.addButton(70, this.height - 186, "", this, 1050, 374);
                        this.menuIcons[2] = this.addButton(82, this.height - 186 + 84, "", this, 1043, 38);
                        this.menuIcons[3] = this.addButton(101, this.height - 186 + 84, "", this, 1042, 33);

                        // confirmButton and levelSelector are built only on the first load and
                        // reused afterwards.
                        if (this.confirmButton == null) {
                            // centred at the bottom, kept between the dial and the anchor button
                            Entity tempGuide = new Entity();
                            tempGuide.setSize(220, 24);
                            // On a 480 by 320 screen the box starts at x 125, y 288. It is then
                            // pushed right of the dial and narrowed so its right edge stays 18
                            // left of besideLowerButton, which must already be set.
                            tempGuide.setPosition(width / 2 - tempGuide.width / 2 - 5, height - tempGuide.height - 8);

                            if (tempGuide.posX < this.camera.posX + this.camera.width + 5) {
                                tempGuide.posX = (short) (this.camera.posX + this.camera.width + 5);
                            }

                            if (tempGuide.posX + tempGuide.width + 18 > this.besideLowerButton.posX) {
                                tempGuide.width = (short) (this.besideLowerButton.posX - tempGuide.posX - 18);
                            }

                            this.confirmButton = new Logger(tempGuide.posX, tempGuide.posY, tempGuide.width, tempGuide.height, this, (byte) 0, 1048, 12);
                            // The saved channel choice filters the chat log from the world's start.
                            ChannelScreen.loadSettings();
                        }

                        if (this.levelSelector == null) {
                            this.levelSelector = new MiniMapPanel(0, this.height - 184 + 16, 84, 50, this);
                        }

                        // The coin icon sits at the right end of the confirm box, 9 above its
                        // vertical centre. With the box at 125, 288 and 220 by 24, that is 339,
                        // 291.
                        this.buttonPrimary.addItem(this.coinIcon = this.addButton(this.confirmButton.posX + this.confirmButton.width - 6, this.confirmButton.posY + this.confirmButton.height / 2 - 9, "", this, 1083, 73));
                        this.paint(this.confirmButton);
                        this.buttonRow.addItem(this.confirmButton);
                        this.helpButton = createProgressBar(2, this.height - 184 + 80, 4, this, 1047);
                        this.setupMenuLayout();
                        this.owner.rebuildLines();
                        Platform.getInstance().setBoolean(4, true);
                        this.setupMenuLayout();
                        Platform.getInstance().getBoolean(5);

                        // hintShown follows setting flag 6 on every load.
                        if (Platform.getInstance().getBoolean(6)) {
                            this.hintShown = true;
                        } else {
                            this.hintShown = false;
                        }

                        this.background.setExpanded(this.background.isExpanded());
                    } catch (Exception e) {
                        Util.logError();
                    }

                    this.busy2 = false;

                    // busy is cleared here only when prepareMap returns true; otherwise it stays
                    // true. If the widget block failed before levelSelector existed, this call
                    // throws and the outer handler sends packet 4.
                    if (this.levelSelector.loadMap(this.scrollX2)) {
                        if (this.helpPanel == null) {
                            this.helpPanel = new ProgressBar(this);
                        }

                        this.helpPanel.animating = true;
                        this.busy = false;
                    }

                    return;
                }

                ((Building) this.buffList.get(buildingIndex)).onMapLoaded();
                buildingIndex++;
            }
        } catch (Exception e) {
            try {
                new Packet((byte) 4).send();
            } catch (Exception ignored) {
            }
        } finally {
            // The reader is closed on every exit, including the early return after the tree
            // request.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public final void handleMoveToSecondary(com.game.text.Packet packet) {
        try {
            short is = packet.readShort();
            ItemStack itemStack = Hero.getInstance().inventory[is];
            itemStack.noted = true;
            Hero.getInstance().inventory[is] = null;
            // Only stackable items go into secondaryEquip, at their definition's equipSlot. Any
            // item already there takes over the freed inventory slot, so the move is a swap.
            if (itemStack.isStackable()) {
                ItemStack itemStack2 = Hero.getInstance().secondaryEquip[itemStack.getDefinition().rarity];
                if (itemStack2 != null) {
                    itemStack2.sortKey = itemStack.sortKey;
                    Hero.getInstance().inventory[is] = itemStack2;
                }
                itemStack.sortKey = itemStack.getDefinition().rarity;
                Hero.getInstance().secondaryEquip[itemStack.sortKey] = itemStack;
            }
            Panel top = this.getTop();
            if (top instanceof EquipmentScreen) {
                ((EquipmentScreen) top).selectTab(1);
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void buildShortcutBar() {
        if (shortcutGroup != null) {
            int i;
            for (i = 0; i < shortcutGroup.members.size(); ++i) {
                // Old slot sprites are removed from the screen before the group is emptied, so
                // none are left drawn.
                paintOrigin((PositionedSprite) shortcutGroup.members.elementAt(i));
            }
            shortcutGroup.members.clear();
            items.clear();
            Vector vector = new Vector();
            Vector vector2 = new Vector();
            mainButton = addButton(this.width - 52, this.height - 56, "", this, 1020, 17);
            mainButton.setPosition(this.width - mainButton.width - 8, this.height - mainButton.height - 12);
            shortcutGroup.addItem(mainButton);
            getInstance().items.clear();
            for (i = 0; i < getInstance().menuItems.length; ++i) {
                // Only items with a positive amount that are usable become shortcut candidates.
                // After the descending sort, the first four fill the slots.
                if (getInstance().menuItems[i].level > 0 && getInstance().menuItems[i].isMoving()) {
                    getInstance().items.addElement(getInstance().menuItems[i]);
                }
            }
            Collections.sort(getInstance().items, Unit2.descendingOrder);
            for (i = 0; i < 4; ++i) {
                // Four slots 31 px apart, starting 59 px left of the screen centre. For example, a
                // width of 240 puts them at x = 61, 92, 123 and 154.
                com.app.ui.Button button = this.addButton(i * 31 + (com.app.GameApp.getInstance().screenWidth / 2 - 59), com.app.GameApp.getInstance().screenHeight - 62, "", this, 1021 + i, 460);
                // Slots beyond the number of eligible entries keep no icon.
                if (i < getInstance().items.size()) {
                    button.imageId = (short) ((Unit2) getInstance().items.elementAt(i)).getType().iconId;
                }
                shortcutGroup.addItem(button);
                vector.addElement(button);
            }
            sideButton = this.addButton(mainButton.posX - 68, com.app.GameApp.getInstance().screenHeight - 35, "", this, 1084, 554);
            vector2.add(sideButton);
            shortcutGroup.addItem(sideButton);
            topButton = this.addButton(shortcutGroup.width - 35, mainButton.posY - 73, "", this, 1080, -13);
            vector2.add(topButton);
            shortcutGroup.addItem(topButton);
            cornerButton = this.addButton(mainButton.posX - 20, mainButton.posY - 52, "", this, 1081, -14);
            vector2.add(cornerButton);
            shortcutGroup.addItem(cornerButton);
            lowerButton = this.addButton(mainButton.posX - 34, com.app.GameApp.getInstance().screenHeight - 65, "", this, 1082, -12);
            vector2.add(lowerButton);
            shortcutGroup.addItem(lowerButton);
            shortcutItem = com.game.text.Canvas.getIntSetting("shortcutItem");
            int offset = 5;
            // Option 15 widens the arrangement (48 becomes 64) and the gap for the two extra
            // buttons (5 becomes 7).
            if (Platform.getInstance().getBoolean(15)) {
                shortcutGroup.layoutRing(vector2, mainButton.posX + mainButton.width / 2, mainButton.posY + mainButton.height / 2, 64, 78, 38);
                offset = 7;
            } else {
                shortcutGroup.layoutRing(vector2, mainButton.posX + mainButton.width / 2, mainButton.posY + mainButton.height / 2, 48, 78, 38);
            }
            aboveSideButton = this.addButton(sideButton.posX, sideButton.posY - sideButton.height - offset, "", this, 1085, -15);
            shortcutGroup.addItem(aboveSideButton);
            besideLowerButton = this.addButton(lowerButton.posX - lowerButton.width - offset, lowerButton.posY, "", this, 7004, -12);
            shortcutGroup.addItem(besideLowerButton);
            shortcutGroup.addItem(headerButton = this.addButton(this.posX + 20, 62, "", this, 6009, 716));
            // On screens 240 px high or less, the header button moves 12 px up.
            if (com.app.GameApp.getInstance().screenHeight <= 240) {
                headerButton.setPosition(headerButton.posX, headerButton.posY - 12);
            }
            headerButton.active = true;
            shortcutGroup.slots = vector;
        }
        // Runs even when there is no shortcut group.
        com.app.GameApp.getInstance().needsRedraw = false;
    }

    public final void handleUnequip(com.game.text.Packet packet) {
        try {
            Panel panel = this.getTop();
            byte b = packet.readByte();
            // Byte equip slot, then short inventory slot. The item's sortKey is set to that
            // inventory slot index.
            short is = packet.readShort();
            ItemStack itemStack = Hero.getInstance().equipped[b];
            Hero.getInstance().equipped[b] = null;
            Hero.getInstance().inventory[is] = itemStack;
            Hero.getInstance().inventory[is].sortKey = is;
            ItemStack.touch();
            if (panel instanceof EquipmentScreen) {
                EquipmentScreen mapScreen = (EquipmentScreen) panel;
                mapScreen.loaded = false;
                mapScreen.selectTab(mapScreen.getSelectedIndex());
            }
        } catch (Exception e) {
        }
    }

    public final void sendCommand(String string) {
        try {
            // No command is sent while a progress panel is on top, auto mode is on, and the newest
            // requested pickup's owner is item 223.
            if (stack.lastElement() instanceof ProgressPanel && ignored.lastElement() != null && ((MovingSprite) ignored.lastElement()).owner.itemId == 223 && SettingsScreen3.getInstance().isEnabled()) {
                return;
            }
            com.game.text.Packet packet = new com.game.text.Packet((byte) 86);
            packet.writeString(string);
            packet.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final Unit getActiveMenu() {
        // unitIndex indexes the shared units array in GameApp.
        return com.app.GameApp.getInstance().units[this.unitIndex];
    }

    public final void handleUnequipSecondary(com.game.text.Packet packet) {
        try {
            byte b = packet.readByte();
            // Byte secondary slot, then short inventory slot, as in handleUnequip.
            short is = packet.readShort();
            ItemStack itemStack = Hero.getInstance().secondaryEquip[b];
            Hero.getInstance().secondaryEquip[b] = null;
            Hero.getInstance().inventory[is] = itemStack;
            Hero.getInstance().inventory[is].sortKey = is;
            ItemStack.touch();
            Panel panel = this.getTop();
            if (panel instanceof EquipmentScreen) {
                EquipmentScreen mapScreen = (EquipmentScreen) panel;
                mapScreen.selectTab(mapScreen.getSelectedIndex());
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void sortAchievements() {
        Collections.sort(this.friends, Achievement.BY_NAME);
    }

    /** A hero of the local hero's party (same non-zero partyIndex). */
    public final boolean isPartyMember(Hero hero) {
        return hero.partyIndex != 0 && hero.partyIndex == Hero.getInstance().partyIndex;
    }

    // True when the friends list (Achievement rows) holds that name.
    public final boolean hasFriend(String name) {
        for (int i = 0; i < this.friends.size(); ++i) {
            if (((Achievement) this.friends.elementAt(i)).name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasAchievement(String string) {
        for (int i = 0; i < this.friends.size(); ++i) {
            Achievement achievement = (Achievement) this.friends.elementAt(i);
            // Achievements in state 2 never count, even when the name matches.
            if (achievement.kind == 2 || !achievement.name.equals(string)) continue;
            return true;
        }
        return false;
    }

    public final void handleEquipmentUpdate(com.game.text.Packet packet) {
        try {
            // Equipped items are read before secondary ones, matching the packet layout.
            Hero.readItemArray(packet, Hero.getInstance().equipped);
            Hero.readItemArray(packet, Hero.getInstance().secondaryEquip);
            Panel panel = this.getTop();
            if (panel instanceof EquipmentScreen) {
                EquipmentScreen mapScreen = (EquipmentScreen) panel;
                mapScreen.loaded = false;
                mapScreen.selectTab(mapScreen.getSelectedIndex());
            }
            com.app.GameApp.getInstance().getScreenHost().showBannerLevel(Strings.equipmentChanged, -1);
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final boolean isIdle() {
        // Idle only when nothing has set busy and no progress bar is shown.
        return !busy && progressBar == null;
    }

    public final int getShortcutSlot() {
        try {
            // Any failure in the lookup yields -1 instead of a slot.
            return Hero.getInstance().findItemByCode(this.shortcutItem).sortKey;
        } catch (Exception e) {
            Util.logError();
            return -1;
        }
    }

    public final void handleRingReturn(com.game.text.Packet packet) {
        try {
            byte n = packet.readByte();
            short n2 = packet.readShort();
            // n2 is the size of the inventory array that replaces the current one.
            ItemStack[] inventory = new ItemStack[n2];
            ItemStack itemStack = Hero.getInstance().rings[n];
            Hero.getInstance().rings[n] = null;
            // Merging runs before the copy, so the first free slot is found in the merged layout.
            mergeStacks(Hero.getInstance().inventory);
            // Copy the old inventory into the resized one, placing the returned item in the first free slot
            for (int i = 0; i < inventory.length; ++i) {
                if (i < Hero.getInstance().inventory.length) inventory[i] = Hero.getInstance().inventory[i];
                if (inventory[i] == null && itemStack != null) {
                    itemStack.sortKey = i;
                    inventory[i] = itemStack;
                    itemStack = null;
                }
            }
            Hero.getInstance().inventory = inventory;
        } catch (Exception exception) {
        }
    }

    public final void savePosition() {
        originX = Hero.getInstance().posX;
        cursorIndex = Hero.getInstance().posY;
    }

    public final void autoAttack() {
        // Nothing is sent while auto mode is off, the hero is blocked, or the main menu is on top.
        if (!SettingsScreen3.getInstance().isEnabled() || Hero.getInstance().hasBlockingEffect()) {
            return;
        }
        if (this.stack.lastElement() instanceof MainMenu) {
            return;
        }
        // Only sprites within a distance of 50 are handled
        for (int i = 0; i < barracks.size(); ++i) {
            MovingSprite movingSprite = (MovingSprite) barracks.elementAt(i);
            // Skips null entries and sprites whose owner is item 223. Every other sprite within
            // range gets its own request, not only the nearest.
            if (movingSprite == null || movingSprite.owner.itemId == 223 || Util.distance(Hero.getInstance(), movingSprite) >= 50) continue;
            this.sendAutoAttack(movingSprite);
        }
    }

    public final void clearPending() {
        ignored.clear();
    }

    public final void tryAutoUse() {
        try {
            // Calls less than 1000 ms after lastAutoUseTime return early.
            if (System.currentTimeMillis() - lastAutoUseTime < 1000) return;
            if (getInstance().getTop() instanceof UpgradeScreen || getInstance().getTop() instanceof DeployScreen) return;
            int index = SettingsScreen3.getInstance().getLevelValue();
            if (index <= 0) return;
            // Tries from the configured level downward until requestCraft accepts one. For
            // example, level 3 tries 3, 2, 1 and then 0. A level of 0 or less never reaches this
            // loop.
            while (index >= 0 && !requestCraft(index)) {
                --index;
            }
        } catch (Exception exception) {
        }
    }

    public final void addPlayer(com.game.text.Packet packet) {
        try {
            // Fields are read in packet order: owner id, tick, sprite id, target x and y, then the
            // item. The path starts at the hero's position.
            Hero hero = findPlayerOrSelf(packet.readInt());
            MovingSprite movingSprite = new MovingSprite();
            movingSprite.tick = packet.readInt();
            movingSprite.id = packet.readShort();
            movingSprite.setTarget(packet.readShort(), packet.readShort(), hero.posX, hero.posY);
            movingSprite.owner = new ItemStack();
            movingSprite.owner.read(packet);
            barracks.addElement(movingSprite);
            Shaker.getInstance().trigger();
        } catch (Exception e) {
            Util.logError();
        }
    }

	/**
	 * Auto-play step: casts auto skills, then picks a target among attackable
	 * players, dropped items and monsters around the origin point.
	 */
	public final void updateTarget() {
		// Auto-play does nothing at all while the player has an escort.
		if (Hero.getInstance().escort != null) {
			return;
		}
		// Search box centred on the origin point (originX, cursorIndex), half-size equal to the
		// auto range; origin 300 with range 100 gives 200..400 on that axis.
		int targetLeft = originX - SettingsScreen3.getInstance().getPercentC();
		int targetRight = originX + SettingsScreen3.getInstance().getPercentC();
		int targetTop = cursorIndex - SettingsScreen3.getInstance().getPercentC();
		int targetBottom = cursorIndex + SettingsScreen3.getInstance().getPercentC();

		// Targeting runs only once commandDelay has reached 1000; below that only the pending-move
		// check after this block applies.
		if (SettingsScreen3.getInstance().isEnabled() && !Hero.getInstance().isBusy()
				&& !(stack.lastElement() instanceof LoadingScreen) && !Hero.getInstance().hasPendingMove()
				&& commandDelay >= 1000) {
			// The progress panel (the pickup under way) is handled only when commandDelay is exactly 1000: it is confirmed
			// if the last ignored drop has template 223, otherwise auto-play is switched off.
			if (stack.lastElement() instanceof ProgressPanel && commandDelay == 1000) {
				if (ignored.lastElement() == null
						|| ((MovingSprite) ignored.lastElement()).owner.itemId != 223) {
					SettingsScreen3.getInstance().setAutoEnabled(false);
					return;
				} else
					((ProgressPanel) stack.lastElement()).onAreaSelected(null, 0, 0);
			}

			// A negative savedIndex allows any map; otherwise auto-play stops as soon as the
			// current map differs from the saved one.
			if (PixmapUtils.dialog != null
					|| (SettingsScreen3.getInstance().savedIndex >= 0
							&& SettingsScreen3.getInstance().savedIndex != scrollX2)) {
				SettingsScreen3.getInstance().setAutoEnabled(false);
				return;
			}
			// A failure while casting is logged and does not stop target selection below.
			try {
				if (SettingsScreen3.getInstance().hasSlot17()) {
					for (int index = 0; index < items.size(); index++) {
						Unit2 item = (Unit2) items.elementAt(index);

						if (item != null) {
							// Only skills that are flying or of typeIndex 4, that the level allows
							// and whose target check passes are cast automatically.
							if ((item.isFlying() || item.typeIndex == 4)
									&& Hero.getInstance().getLevel() >= item.getType().requiredLevel
									&& item.checkTarget(Hero.getInstance())) {
								handleAction(item, false);
							}
						}
					}
				}
			} catch (Exception e) {
				Util.logError();
			}
			if (busy)
				return;
			flagK = true;
			Vector monsters = new Vector();
			// These stay 0 without a default quest; the branch that reads them returns first in
			// that case.
			int healthLeft = 0, healthRight = 0, mpTop = 0, mpBottom = 0;

			// Cast box around the player centre, half-size healthBonus; posX 500 with healthBonus
			// 60 gives 440..560.
			if (Hero.getInstance().defaultQuest != null) {
				healthLeft = Hero.getInstance().posX
						- Hero.getInstance().defaultQuest.healthBonus;
				healthRight = Hero.getInstance().posX
						+ Hero.getInstance().defaultQuest.healthBonus;
				mpTop = Hero.getInstance().getCenterY()
						- Hero.getInstance().defaultQuest.healthBonus;
				mpBottom = Hero.getInstance().getCenterY()
						+ Hero.getInstance().defaultQuest.healthBonus;
			}

			// A current player target is kept only while still attackable; otherwise the first
			// attackable player in list order overlapping the box is taken, not the nearest one.
			if (selectedObject == null
					|| !(selectedObject instanceof Hero)
					|| ((selectedObject instanceof Hero) && (!this
							.canAttack((Hero) selectedObject)))) {
				for (int index = 0; index < players.size(); index++) {
					Hero other = (Hero) players.elementAt(index);

					if (other == null || !canAttack(other))
						continue;

					if (Util.intersects(other.getLeft(),
							other.getTop(), other.getRight(), other.getBottom(),
							targetLeft, targetTop,
							targetRight, targetBottom)) {
						selectedObject = other;
						break;
					}
				}
			}
			// A player carrying a status effect of type 46 is dropped as a target and the next
			// target is looked up.
			if (selectedObject != null && selectedObject instanceof Hero) {
				Hero targetPlayer = (Hero) selectedObject;
				for (int index = 0; index < targetPlayer.effects.size(); index++) {
					if (((Enemy) targetPlayer.effects.elementAt(index)).typeIndex == 46) {
						selectedObject = null;
						findNextTarget(true);
						break;
					}
				}
			}
			// With no target, drops are preferred over monsters and the method always returns, so
			// a newly chosen target is acted on in a later call.
			if (selectedObject == null) {
				selectedObject = null;

				Vector pickups = new Vector();

				if (SettingsScreen3.getInstance().hasSlot6() && !Hero.getInstance().isBusy()) {
					for (int index = 0; index < barracks.size(); index++) {
						MovingSprite drop = (MovingSprite) barracks.elementAt(index);

						if (Util.intersects(
								drop.getLeft(),
								drop.getTop(), drop.getRight(), drop.getBottom(),
								targetLeft, targetTop,
								targetRight, targetBottom)) {
							// Drops with template 224 trigger an automatic item use instead of
							// being picked up.
							if (drop.owner.itemId == 224) {
								if (drop.tick == Hero.getInstance().id
										|| drop.tick == -1
										|| hasNearbyItem(drop.tick)) {
									autoUseItem();
								}
							} else if (!canReach(drop) && !ignored.contains(drop)
									&& !Hero.getInstance().isInventoryFull(drop)
									&& (drop.tick == Hero.getInstance().id
											|| drop.tick == -1)
									&& (containsId(drop.owner.itemId)
											|| (drop.owner.getDefinition().stackable && drop.owner.millisLeft == -1L
													&& !drop.owner.isSpecialName())
											|| drop.owner.getBonusPower() > 0
											|| (SettingsScreen3.getInstance()
													.hasSlot21()
													&& drop.owner.isTypeTwentyOne()
													&& (SettingsScreen3.getInstance().getValue30() == 0
															|| drop.owner.itemId >= SettingsScreen3
																	.getInstance().getValue30()))
											|| (SettingsScreen3.getInstance().hasSlot22() && drop.owner.isStackable())
											|| (SettingsScreen3.getInstance().hasSlot23() && drop.owner.isSpecialName())
											|| (SettingsScreen3.getInstance().hasSlot24()
													&& !drop.owner.isTypeTwentyOne()
													&& !drop.owner.isStackable() && !drop.owner.isSpecialName()))) {
								pickups.add(drop);
							}
						}
					}
				}
				if (pickups.size() > 0) {
					Collections.sort(pickups, GameObject.DEPTH_ORDER);

					selectedObject = (GameObject) pickups.firstElement();
				} else {
					// The list was created empty above, so the monster scan always runs when no
					// drop qualified.
					if (monsters.size() == 0) {
						for (int i = 0; i < buffList.size(); i++) {
							Building building = (Building) buffList.elementAt(i);
							// Monsters in states 4, 5 or 6 and friendly ones are skipped; the box
							// test uses the base Y as the bottom edge.
							if (building.state != 4 && building.state != 6
									&& building.state != 5 && !building.isFriendly()) {
								Util.distance(building, Hero.getInstance());
								if (Util.intersects(
										building.getLeft(),
										building.getTop(), building.getRight(),
										building.getBottom(), targetLeft, targetTop,
										targetRight, targetBottom)) {
									if (building.isAttackable() && !canReach(building)) {
										monsters.add(building);
									}
								}
							}
						}
					}
					if (selectedObject == null && monsters.size() > 0) {
						Collections.sort(monsters, GameObject.DEPTH_ORDER);
						selectedObject = (GameObject) monsters.firstElement();
					}
				}
				// Nothing alive to chase: walk back to the origin point.
				if ((selectedObject == null)
						|| (selectedObject != null
								&& (selectedObject.state == 4
										|| selectedObject.state == 6 || selectedObject.state == 5))) {
					// A move is issued only when both coordinates differ from the origin.
					if (Hero.getInstance().posX != originX && Hero.getInstance().posY != cursorIndex) {
						Hero.getInstance().handleClick(originX, cursorIndex);
					}
				}
				return;
			}

			// Drops farther than 50 units are walked to first; within 50 the pickup is sent and
			// the target cleared.
			if (selectedObject instanceof MovingSprite) {
				MovingSprite sprite = (MovingSprite) selectedObject;
				if (!Hero.getInstance().isInventoryFull(sprite)
						|| sprite.owner.itemId == 223) {
					if (Util.distance(selectedObject.posX, selectedObject.posY,
							Hero.getInstance().posX, Hero.getInstance().posY) > 50) {
						Hero.getInstance().faceTowards(selectedObject);
						Hero.getInstance().target = new Marker(
								selectedObject.posX,
								selectedObject.posY,
								Hero.getInstance().size);
						return;
					}
					sendAutoAttack(sprite);
					selectedObject = null;
					return;
				}
			} else if (!(selectedObject instanceof Hero)
					|| canAttack((Hero) selectedObject)) {
				// Without a default quest the target is kept but nothing is done this call.
				if (Hero.getInstance().defaultQuest == null) {
					return;
				}
				// Inside the cast box the quest skill is used if it can be cast; either way the
				// call ends here.
				if (Util.intersects(
						Hero.getInstance().getLeft(),
						Hero.getInstance().getTop(), Hero.getInstance().getRight(),
						Hero.getInstance().getBottom(), healthLeft,
						mpTop, healthRight, mpBottom)) {

					if (Hero.getInstance().defaultQuest.canTarget(Hero.getInstance())) {
						handleAction(Hero.getInstance().defaultQuest, true);
						return;
					}
					return;
				}
				if (Util.intersects(
						Hero.getInstance().getLeft(),
						Hero.getInstance().getTop(), Hero.getInstance().getRight(),
						Hero.getInstance().getBottom(), targetLeft, targetTop,
						targetRight, targetBottom)) {
					Hero.getInstance().target = new Marker(
							selectedObject.posX,
							selectedObject.posY,
							Hero.getInstance().size);
					return;
				}
			}
			// Every remaining case, such as a player that is no longer attackable, clears the
			// target.
			selectedObject = null;
			return;
		}
		// While a move is pending, a player target that has left the search box is dropped.
		if (SettingsScreen3.getInstance().isEnabled() && Hero.getInstance().hasPendingMove()
				&& selectedObject != null && selectedObject instanceof Hero
				&& !Util.intersects(
						selectedObject.getLeft(),
						selectedObject.getTop(),
						selectedObject.getRight(),
						selectedObject.getBottom(), targetLeft, targetTop,
						targetRight, targetBottom)) {
			selectedObject = null;
			return;
		}
		return;
	}

	/**
	 * Message layout: drop id (short), receiver id (int), then the item only when the receiver is
	 * this hero.
	 */
	public final void onItemDropped(Packet packet) {
		try {
			short dropId = packet.readShort();
			MovingSprite matched = null;

			for (int i = 0; i < barracks.size(); i++) {
				MovingSprite drop = (MovingSprite) barracks.elementAt(i);
				if (drop.id == dropId) {
					matched = drop;
					break;
				}
			}
			// An unknown drop id leaves matched null, so this throws and the catch logs it,
			// skipping the rest.
			matched.looping = true;
			Hero hero = findPlayerOrSelf(packet.readInt());
			if (hero.id == Hero.getInstance().id) {
				ItemStack item = new ItemStack();
				item.read(packet);
				// The amount shown is the gain over the old stack; a stack of 5 replaced by 8
				// reports 3.
				int amount = item.getQuantity();
				if (hero.inventory[item.sortKey] != null) {
					amount -= hero.inventory[item.sortKey].getQuantity();
				}
				hero.inventory[item.sortKey] = item;

				Logger.log(7,
						Strings.itemLogTitle,
						Strings.receivedText + " " + amount + " "
								+ item.getDefinition().name);

				GameApp.getInstance()
						.getScreenHost()
						.showBannerLevel(Strings.receivedText + " " + amount
								+ " " + item.getDefinition().name, -1);
				Shaker.getInstance().trigger();
			}
			// Starts the drop flying from its spot toward the receiver's centre.
			matched.timer = 20;
			matched.setTarget(hero.getCenterX(), hero.getCenterY(), matched.posX,
					matched.posY);
		} catch (Exception e) {
			Util.logError();
		}
	}

	public final void sendPing() {
		// Records the send time of the ping message.
		this.startTime = Util.now();
		new Packet((byte) -38).send();
	}

	public final void onUnitRemoved(Packet packet) {
		try {
			short unitId = packet.readShort();

			// Only the first drop with that id is removed; an unknown id changes nothing.
			for (int i = 0; i < barracks.size(); i++) {
				MovingSprite drop = (MovingSprite) barracks.elementAt(i);

				if (drop.id == unitId) {
					barracks.remove(i);
					break;
				}
			}

		} catch (Exception e) {
			Util.logError();
		}
	}

	public final void startTimer() {
		this.startTime = Util.now();

		// The waiting panel is created once and reused until the map is in.
		if (helpPanel == null) {
			helpPanel = new ProgressBar(this);
		}
		GameApp.getInstance().setScreen(getInstance());
	}

	public final void runInBackground() {
		new Thread(new GameLoop(this)).start();
	}

	/** Started by the first frame after a map load; ends when a new load clears initialized. */
	private static final class GameLoop implements Runnable {
		private final GameScreen screen;

		GameLoop(GameScreen screen) {
			this.screen = screen;
		}

		@Override
		public final void run() {
			while (initialized) {
				this.screen.pollAndSync();
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	public final void onSlotUpdated(Packet packet) {
		try {
			// Layout: count, then count pairs of bag byte and slot short to clear, then the new
			// item and its bag byte.
			byte count = packet.readByte();

			for (int i = 0; i < count; i++) {
				byte bag = packet.readByte();
				short slot = packet.readShort();

				Hero.getInstance().getEquipSlots(bag)[slot] = null;
			}
			ItemStack item = new ItemStack();
			item.read(packet);
			item.tradeLimit = packet.readByte();

			// For bags 2 and 3 the slot comes from the item template, not from the message.
			if (item.tradeLimit == 2
					|| item.tradeLimit == 3) {
				item.sortKey = item.getDefinition().rarity;
			}
			Hero.getInstance()
					.getEquipSlots(item.tradeLimit)[item.sortKey] = item;
			Panel top = getTop();

			if (top instanceof DeployScreen) {
				DeployScreen panel = (DeployScreen) top;
				panel.tooltip = new Effect(114, 0, 0, 1);

				for (int i = 0; i < panel.slots.length; i++) {
					panel.slots[i] = null;
				}
				panel.selected5 = item;
			}
		} catch (Exception e) {
		}
	}

	public final void refreshEffectFlag() {
		this.flagO = false;

		for (int i = 0; i < friends.size(); i++) {
			Achievement friend = (Achievement) friends
					.get(i);
			// Set as soon as any friend has status 2; later entries are not checked.
			if (friend.kind == 2) {
				this.flagO = true;

				return;
			}
		}
	}

	public final void onEquipChanged(Packet packet) {
		try {
			Hero me = Hero.getInstance();
			int coins = packet.readInt();
			me.reportStrengthDelta(coins, false, false);
			Hero.getInstance().reportAgilityDelta(packet.readInt(), false, false);

			byte count = packet.readByte();

			for (int i = 0; i < count; i++) {
				short slot = packet.readShort();

				Hero.getInstance().inventory[slot] = null;
			}
			ItemStack item = new ItemStack();
			item.read(packet);
			Hero.getInstance().inventory[item.sortKey] = item;

			Panel top = getTop();

			if (top instanceof DeployScreen) {
				DeployScreen panel = (DeployScreen) top;
				panel.tooltip = new Effect(114, 0, 0, 1);

				for (int i = 0; i < panel.slots.length; i++) {
					panel.slots[i] = null;
				}
				panel.selected5 = item;
			} else {
				GameApp.getInstance()
						.getScreenHost()
						.showBannerLevel(Strings.itemChangedText + " " + item.getDefinition().name,
								-2560);
			}
		} catch (Exception e) {
		}
	}

	public final void resetAim() {
		try {
			// -1 in every index means nothing is aimed at or selected.
			aimState.round = -1;
			aimState.selectedIndex = -1;
			aimState.kind = -1;
			aimState.finished = false;
			Panel top = getInstance().getTop();

			if (top instanceof BonusRoundWindow) {
				BonusRoundWindow panel = (BonusRoundWindow) top;
				panel.selected6 = -1;
				panel.selectedType = -1;
			}
		} catch (Exception e) {
			Util.logError();
		}
	}

	public final void onStoreUpdated(Packet packet) {
		try {
			boolean success = packet.readFlag();
			boolean kept = packet.readFlag();
			Hero me = Hero.getInstance();
			int coins = packet.readInt();
			me.reportStrengthDelta(coins, false, false);
			Hero meAgain = Hero.getInstance();
			int gems = packet.readInt();
			meAgain.reportAgilityDelta(gems, false, false);

			byte count = packet.readByte();

			for (int i = 0; i < count; i++) {
				short slot = packet.readShort();
				Hero.getInstance().inventory[slot] = null;
			}
			// A negative extra slot means there is no additional inventory slot to clear.
			short extraSlot = packet.readShort();

			if (extraSlot >= 0) {
				Hero.getInstance().inventory[extraSlot] = null;
			}
			ItemStack item = new ItemStack();
			item.read(packet);
			item.tradeLimit = packet.readByte();

			if (item.tradeLimit == 2
					|| item.tradeLimit == 3) {
				item.sortKey = item.getDefinition().rarity;
			}
			Hero.getInstance()
					.getEquipSlots(item.tradeLimit)[item.sortKey] = item;
			Panel top = getTop();

			if (top instanceof UpgradeScreen) {
				UpgradeScreen panel = (UpgradeScreen) top;
				panel.animTimer = 100;
				panel.effect = new Effect(114, 0, 0);

				// Result states: 1 success, 2 failure with the item not kept, 3 failure with the
				// item kept.
				if (success) {
					panel.resultState = 1;
				} else if (!kept) {
					panel.resultState = 2;
				} else {
					panel.resultState = 3;
				}
				for (int i = 0; i < panel.materials.length; i++) {
					panel.materials[i] = null;
				}
				for (int i = 0; i < panel.slots.length; i++) {
					panel.slots[i] = null;
				}
				// The result item is moved into forge slot 0 and removed from the equipment slot,
				// so only the panel holds it.
				panel.slots[0] = item;
				Hero.getInstance()
						.getEquipSlots(item.tradeLimit)[item.sortKey] = null;
			}
		} catch (Exception e) {
		}
	}

	public final void onTradeUpdated(Packet packet) {
		try {
			byte count = packet.readByte();

			for (int i = 0; i < count; i++) {
				short slot = packet.readShort();

				Hero.getInstance().inventory[slot] = null;
			}
			ItemStack item = new ItemStack();
			item.read(packet);
			item.tradeLimit = packet.readByte();

			if (item.tradeLimit == 2
					|| item.tradeLimit == 3) {
				item.sortKey = item.getDefinition().rarity;
			}
			Hero.getInstance()
					.getEquipSlots(item.tradeLimit)[item.sortKey] = item;
			Panel top = getTop();

			if (top instanceof FusionWindow) {
				FusionWindow panel = (FusionWindow) top;
				panel.cooldown = 100;
				panel.popup2 = new Effect(114, 0, 0);

				for (int i = 0; i < panel.storage.length; i++) {
					panel.storage[i] = null;
				}
				for (int i = 0; i < panel.inputs.length; i++) {
					panel.inputs[i] = null;
				}
				// The result item moves into craft input 0 and leaves its equipment slot.
				panel.inputs[0] = item;
				Hero.getInstance()
						.getEquipSlots(item.tradeLimit)[item.sortKey] = null;
			}
		} catch (Exception e) {
			Util.logError();
		}
	}

	public final void onWindowUpdated(Packet packet) {
		try {
			ItemStack item = new ItemStack();
			item.read(packet);
			item.tradeLimit = packet.readByte();

			if (item.tradeLimit == 2
					|| item.tradeLimit == 3) {
				item.sortKey = item.getDefinition().rarity;
			}
			Hero.getInstance()
					.getEquipSlots(item.tradeLimit)[item.sortKey] = item;
			Panel top = getTop();

			if (top instanceof SalvageWindow) {
				SalvageWindow panel = (SalvageWindow) top;
				panel.locked = true;
				panel.popup5 = new Effect(114, 0, 0);

				for (int i = 0; i < panel.outputItems.length; i++) {
					panel.outputItems[i] = null;
				}
				for (int i = 0; i < panel.inputItems.length; i++) {
					panel.inputItems[i] = null;
				}
				// The new item goes into input 1 after every input and output is cleared.
				panel.inputItems[1] = item;
			}
		} catch (Exception e) {
		}
	}

	public final void onPanelUpdated(Packet packet) {
		try {
			ItemStack item = new ItemStack();
			item.read(packet);
			item.tradeLimit = packet.readByte();

			if (item.tradeLimit == 2
					|| item.tradeLimit == 3) {
				item.sortKey = item.getDefinition().rarity;
			}
			Hero.getInstance()
					.getEquipSlots(item.tradeLimit)[item.sortKey] = item;
			Panel top = getTop();

			if (top instanceof ReforgeWindow) {
				ReforgeWindow panel = (ReforgeWindow) top;
				panel.locked = true;
				panel.popup4 = new Effect(114, 0, 0);

				for (int i = 0; i < panel.outputItems.length; i++) {
					panel.outputItems[i] = null;
				}
				for (int i = 0; i < panel.inputItems.length; i++) {
					panel.inputItems[i] = null;
				}
				// The new item goes into input 1 after every input and output is cleared.
				panel.inputItems[1] = item;
			}
		} catch (Exception e) {
		}
	}
}
