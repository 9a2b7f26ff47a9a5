/*
 * Routes each packet the server sends to client state and screens, and reacts to the connection
 * opening, closing and ticking. onEvent switches on packet.type. For a few outer codes (-125,
 * -123, -122) it first reads one more byte into packet.type and switches again; -123 hands that
 * sub-code to handleServerMessage. Most cases pass the packet to the GameScreen singleton, and the
 * rest write fields of the Hero singleton or of whatever panel is on top of the ScreenHost stack.
 * Each handler reads the packet in order, so its read calls must follow the wire layout exactly.
 * The lifecycle callbacks share the static flags GameApp.handshake and GameApp.paused with the
 * rest of the client, plus one reused MessageBox that is pushed at most once.
 */
package com.g.entity;

import com.app.GameApp;
import com.app.graphics.ImageBuffer;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.game.itemmenu.QuestTask;
import com.game.itemmenu.TaskHintPanel;
import com.game.itemmenu.Logger;
import com.game.screen.BootScreen;
import com.game.screen.GameScreen;
import com.game.screen.LoginMenu;
import com.game.screen.SaveScreen;
import com.game.ui.CellGridScreen;
import com.game.ui.CommandMenu;
import com.game.ui.DeckScreen;
import com.game.ui.WorldMapPanel;
import com.game.ui.MissionScreen;
import com.game.ui.ContactListScreen;
import com.game.ui.MainMenuScreen;
import com.game.ui.MessageDialog;
import com.game.ui.InventoryScreen;
import com.game.ui.LoginScreen;
import com.game.ui.EquipmentScreen;
import com.game.ui.OfferDialog;
import com.game.ui.MessageBox;
import com.game.ui.IntroScreen;
import com.game.ui.Popup;
import com.game.ui.ProductionPanel;
import com.game.ui.FilteredSlotMenu;
import com.game.ui.SettingsScreen3;
import com.game.ui.WheelScreen;
import com.game.text.Canvas;
import com.game.text.Network;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.g.screen.Listener;
import com.g.screen.Panel;
import com.g.screen.ScreenHost;
import com.g.entity.Platform;

import java.util.Vector;

/**
 * Listener for the network connection, kept as one lazily created instance. The connection code
 * calls onEnter, onEvent, onExit and onTick, and every packet-driven change to the client passes
 * through onEvent.
 */
public final class PacketHandler implements Listener {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static PacketHandler instance;
    /**
     * One dialog reused for both the lost-connection prompt (onExit) and the logout prompt
     * (onTick). Because it is the same object each time, the stack.contains check in those methods
     * is enough to keep it from being pushed twice.
     */
    private MessageBox pendingTask = new MessageBox();

    /**
     * Reached only from onEvent case -123, after the sub-code byte has replaced packet.type, so
     * the case labels here are sub-codes and not outer packet types. Any exception from a case
     * lands in the outer catch, which logs it and drops the rest of the packet.
     */
    private void handleServerMessage(Packet packet) {
        try {
            switch (packet.type) {
                case -128: {
                    // Casts the current root to LoginMenu. If a different screen is root, the
                    // ClassCastException goes to the outer catch and nothing is saved. The name
                    // comes from the login screen's nameText and the token from its field text.
                    LoginMenu loginMenu = (LoginMenu) GameApp.getInstance().getScreenHost();
                    String nameText = LoginScreen.getInstance().nameText;
                    String codeText = LoginScreen.getInstance().tokenField.getText();
                    loginMenu.saveAccount(nameText, codeText, true);
                    return;
                }
                case -126: {
                    // Builds a fresh login menu, passes it a delay of 1000 and makes it the root
                    // screen. Nothing is read from the packet.
                    ScreenHost smallPrompt = LoginMenu.create();
                    smallPrompt.setDelay(1000);
                    GameApp.getInstance().setScreen(smallPrompt);
                    return;
                }
                case -124: {
                    LoginMenu loginMenu = (LoginMenu) GameApp.getInstance().getScreenHost();
                    // Written fully qualified because the imported SaveScreen is
                    // com.game.screen.SaveScreen, a different class. Case -108 and
                    // handleLoadResult use the imported one. The credentials here come from the ui
                    // SaveScreen singleton rather than the login fields, and are saved the same
                    // way as in -128.
                    String nameText = com.game.ui.SaveScreen.getInstance().accountName;
                    String codeText = com.game.ui.SaveScreen.getInstance().accountToken;
                    loginMenu.saveAccount(nameText, codeText, true);
                    return;
                }
                case -123:
                    // The server text is shown in a MessageDialog pushed over the current root,
                    // which is also passed to the dialog as its host.
                    GameApp.getInstance().getScreenHost().pushScreen(new MessageDialog(packet.readString(), GameApp.getInstance().getScreenHost()));
                    return;
                case -122:
                    // Ends the application without reading anything more from the packet.
                    Canvas.exitApp();
                    return;
                case -121:
                    // Opens the URI string the server sent, through libGDX's Net.openURI.
                    Gdx.net.openURI(packet.readString());
                    return;
                case -119: {
                    // Ground item list. Each entry on the wire is an int tick, a short id, short
                    // x, short y, then a serialized ItemStack. Entries go into a local vector
                    // first, so barracks is replaced only once the whole list has parsed. A read
                    // failure partway through leaves the old list in place.
                    GameScreen screen = GameScreen.getInstance();
                    Vector<MovingSprite> items = new Vector<>();
                    // The count is a signed short. A negative value runs zero iterations, which
                    // clears barracks to an empty list.
                    short count = packet.readShort();
                    for (int i = 0; i < count; i++) {
                        MovingSprite groundItem = new MovingSprite();
                        groundItem.tick = packet.readInt();
                        groundItem.id = packet.readShort();
                        // Target and position start equal, so the sprite starts at rest on its
                        // spawn point.
                        groundItem.targetX = groundItem.posX = packet.readShort();
                        groundItem.targetY = groundItem.posY = packet.readShort();
                        groundItem.owner = new ItemStack();
                        groundItem.owner.read(packet);
                        items.addElement(groundItem);
                    }
                    screen.barracks.clear();
                    screen.barracks.addAll(items);
                    return;
                }
                case -116: {
                    // Version check reply. versionChecked is set before the flag is read, so it is
                    // true even if the read fails.
                    GameApp.versionChecked = true;
                    GameApp.updateRequired = packet.readFlag();
                    // On desktop, updateRequired is always forced to false, so the cache wipe
                    // below can only happen on other platform types.
                    if (Gdx.app.getType() != ApplicationType.Desktop) {
                        boolean bl = GameApp.getInstance().monsters;
                    } else {
                        GameApp.updateRequired = false;
                    }
                    // The version stored the last time this check ran. It is compared with the
                    // running version to decide whether cached data must be wiped.
                    int savedVersion = Canvas.getIntSetting("arr_version_update");
                    if (GameApp.updateRequired) {
                        GameApp.getInstance();
                        GameApp.fetchServerList();
                        Strings.init();
                        if (GameApp.getInstance().version > savedVersion) {
                            // This flag is consumed by onTick, which skips the logout prompt once
                            // so the deliberate disconnect below does not look like a dropped
                            // session.
                            GameApp.getInstance().updating = true;
                            if (Network.getInstance().isConnected()) {
                                Network.getInstance().disconnect();
                            }

                            // Blocks the calling thread, polling every 200 ms, until the
                            // connection reports it is closed. Only then are files deleted and
                            // state reset.
                            while (Network.getInstance().isConnected()) {
                                Util.sleep(200L);
                            }

                            // Removes cached files with these three prefixes. Tree files are
                            // rebuilt by case -108 on the next run.
                            Canvas.deleteFilesWithPrefix("char_");
                            Canvas.deleteFilesWithPrefix("client_");
                            Canvas.deleteFilesWithPrefix("tree_");
                            GameApp.getInstance().reset();
                            Network.getInstance().reset();
                            GameApp.getInstance().setScreen(new BootScreen());
                        }
                    }

                    // Runs whether or not an update happened, so the stored version always tracks
                    // the running one after any version reply.
                    Canvas.setIntSetting("arr_version_update", GameApp.getInstance().version);
                    return;
                }
                case -113:
                    // Closes whatever panel is on top of the host stack.
                    GameApp.getInstance().getScreenHost().dismissTop();
                    return;
                case -112:
                    // Both helpers act only on the first OfferDialog found in the host stack and
                    // do nothing if there is none.
                    clearMenuLabels();
                    return;
                case -111:
                    refreshReviewScreen();
                    return;
                case -109:
                    // The flag is read only when an EquipmentScreen is on top. Otherwise the
                    // handler returns with the byte unread, which is harmless because nothing else
                    // is read from this packet.
                    if (GameApp.getInstance().getScreenHost().getTop() instanceof EquipmentScreen) {
                        ((EquipmentScreen) GameApp.getInstance().getScreenHost().getTop()).slotsList.setToggled(packet.readFlag());
                    }
                    return;
                case -108:
                    // Icon tree list. label2 is the asset folder prefix, followed by an int count
                    // and that many short ids. A negative count makes the array allocation throw,
                    // which the outer catch logs.
                    SaveScreen.label2 = packet.readString();
                    SaveScreen.sizes = new int[packet.readInt()];

                    for (int i = 0; i < SaveScreen.sizes.length; ++i) {
                        SaveScreen.sizes[i] = packet.readShort();
                        String treeName = "tree_" + SaveScreen.sizes[i];
                        // Ids whose tree_<id>.bin file is already cached are skipped. Only missing
                        // ones lead to any work.
                        if (Util.fileExists(Canvas.basePath + treeName + ".bin")) {
                            continue;
                        }

                        // The first missing tree triggers a download of the whole icon archive
                        if (!GameApp.getInstance().downloadingTrees) {
                            GameApp.downloadProgress = 0;
                            GameApp.getInstance().downloadingTrees = true;
                            TileCache.clearCaches();
                            Canvas.unzipAsset(Canvas.openAsset(SaveScreen.label2 + "/iconTree.zip"));
                            Packet.newPacketF((byte) 6).send();
                            return;
                        }

                        // Once a download has started, each missing tree is saved one by one from
                        // its PNG asset. The root is then cast to BootScreen and release is called
                        // twice per saved tree. That cast throws if another screen is root.
                        Canvas.save(treeName,
                                Canvas.openAsset(SaveScreen.label2 + "/iconTree/" + SaveScreen.sizes[i] + ".png"));
                        ((BootScreen) GameApp.getInstance().getScreenHost()).release();
                        ((BootScreen) GameApp.getInstance().getScreenHost()).release();
                    }

                    return;
                case -107:
                    // Stores the channel number sent as a single byte.
                    GameScreen.getInstance().channel = packet.readByte();
                    return;
                case -105:
                    // The player-action prompt reads its own fields from the packet.
                    GameScreen.getInstance().askPlayerAction(packet);
                    return;
                case -104: {
                    // Amount prompt. The wire order is a string message, a short amount and an int
                    // duration. The message is kept in the static lastMessage, which case -93 also
                    // writes. The prompt text is the message, labelPrefix, the amount,
                    // labelMiddle, the formatted duration and labelSuffix. The ids 2987 and 2988
                    // and the game screen are passed to showInput as its callback data.
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        GameScreen.lastMessage = packet.readString();
                        short amount = packet.readShort();
                        int duration = packet.readInt();
                        GameApp.getInstance().getScreenHost().showInput(GameScreen.lastMessage + Strings.labelPrefix + amount
                                + Strings.labelMiddle + Util.formatTime(duration) + Strings.labelSuffix,
                                Strings.defaultText, 2987, 2988, screen);
                    } catch (Exception e) {
                        Util.logError();
                    }
                    return;
                }
                case -85: {
                    try {
                        // Both values are read before the top-panel check, so the packet is fully
                        // consumed either way. Errors here are swallowed without logging.
                        short row = packet.readShort();
                        int value = packet.readInt();
                        Panel top = GameApp.getInstance().getScreenHost().getTop();
                        if (top instanceof CellGridScreen) {
                            ((CellGridScreen) top).setSelection(row, value);
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                case -80:
                    // Wire order is a long, then an int, then a flag. The three reads must stay in
                    // this order.
                    GameScreen.getInstance().elapsed = packet.readLong();
                    GameScreen.getInstance().animCount = packet.readInt();
                    GameScreen.getInstance().fastMode = packet.readFlag();
                    return;
                case -79:
                    // Single flag copied into the game screen.
                    GameScreen.getInstance().dialogOpen = packet.readFlag();
                    return;
                case -78:
                    // Offset of server time over local time. Example: server sends 1_000_500 while
                    // local time is 1_000_000, so the offset is 500, and local time plus the
                    // offset approximates server time.
                    Util.timeOffset = packet.readLong() - System.currentTimeMillis();
                    new StringBuilder("l: ").append(Util.timeOffset);
                    Util.logState();
                    return;
                case -77: {
                    // Opens a command menu with titles and options from Strings. The id array has
                    // sixteen entries: 0 to 8, 10 to 15, then 904. Value 9 is absent.
                    GameScreen screen = GameScreen.getInstance();
                    String title = Strings.menuTitle;
                    String[] options = Strings.menuOptions;
                    screen.pushScreen(new CommandMenu(screen, title, options,
                            new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 904}));
                    return;
                }
                case -75:
                    // Same handler as outer packet type -24, so both codes update the skill bar
                    // the same way.
                    GameScreen.getInstance().onSkillBarUpdate(packet);
                    return;
                case -73:
                    GameScreen.getInstance().handleNpcReply(packet);
                    return;
                case -72:
                    GameScreen.getInstance().onCloseShop(packet);
                    return;
                case -70:
                    GameScreen.getInstance().handleRemoveItems(packet);
                    return;
                case -69:
                    GameScreen.getInstance().handleWealthUpdate(packet);
                    return;
                case -67: {
                    // Stores the focus byte on the hero, then reselects the EquipmentScreen's
                    // current tab so it redraws with the new value.
                    Hero.getInstance().focus = packet.readByte();
                    Panel top = GameScreen.getInstance().getTop();
                    if (top instanceof EquipmentScreen) {
                        ((EquipmentScreen) top).selectTab(((EquipmentScreen) top).getSelectedIndex());
                    }
                    return;
                }
                case -61:
                    GameScreen.getInstance().applyItemList(packet);
                    return;
                case -60:
                    GameScreen.getInstance().updateFriendStatus(packet);
                    return;
                case -59: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        // A failed flag read is logged and levelDefs keeps its previous value.
                        screen.levelDefs = packet.readFlag();
                    } catch (Exception e) {
                        Util.logError();
                    }
                    return;
                }
                case -58:
                    // The hero always takes the new flag. The EquipmentScreen toggle is synced
                    // only when that screen is on top.
                    Hero.getInstance().altWeapon = packet.readFlag();
                    if (GameApp.getInstance().getScreenHost().getTop() instanceof EquipmentScreen) {
                        ((EquipmentScreen) GameApp.getInstance().getScreenHost().getTop()).hideToggle.setToggled(Hero.getInstance().altWeapon);
                    }
                    return;
                case -57:
                    // The spin result is read only when a MissionScreen is on top. Otherwise its
                    // bytes are left unread.
                    if (GameApp.getInstance().getScreenHost().getTop() instanceof MissionScreen) {
                        ((MissionScreen) GameApp.getInstance().getScreenHost().getTop()).readSpinResult(packet);
                    }
                    return;
                case -56:
                    GameScreen.getInstance().applyAgilityDelta(packet);
                    return;
                case -55:
                    // Passes the packet to a Popup on top. Any other top panel ignores it.
                    if (GameApp.getInstance().getScreenHost().getTop() instanceof Popup) {
                        ((Popup) GameApp.getInstance().getScreenHost().getTop()).handlePacket(packet);
                    }
                    return;
                // Sub-codes without a case are ignored silently.
                default:
                    return;
            }
        } catch (Exception e) {
            new StringBuilder("cons: ").append(packet.type);
            Util.logError();
        }
    }

    /**
     * Two separate try blocks, so a failure saving the login, for example when the root is not a
     * LoginMenu, still lets the save list load. readSaves consumes the rest of the packet before
     * the new screen becomes root.
     */
    private static void handleLoadResult(Packet packet) {
        try {
            ((LoginMenu) GameApp.getInstance().getScreenHost()).saveLogin();
        } catch (Exception e) {
            Util.logError();
        }

        try {
            SaveScreen saveScreen = new SaveScreen();
            saveScreen.readSaves(packet);
            GameApp.getInstance().setScreen(saveScreen);
        } catch (Exception e) {
            Util.logError();
        }
    }

    /**
     * Lazy creation on first call. Every later call returns the same object.
     */
    public static PacketHandler getInstance() {
        if (instance == null) {
            instance = new PacketHandler();
        }

        return instance;
    }

    /**
     * Scans the stack from the bottom and blanks the name and price fields of the first
     * OfferDialog only. It does nothing when no OfferDialog is on the stack.
     */
    private static void clearMenuLabels() {
        ScreenHost screen = GameApp.getInstance().getScreenHost();
        for (int i = 0; i < screen.stack.size(); i++) {
            if (screen.stack.get(i) instanceof OfferDialog) {
                OfferDialog menuScreen = (OfferDialog) screen.stack.get(i);
                menuScreen.nameField.setText("");
                menuScreen.priceField.setText("");
                return;
            }
        }
    }

    /**
     * Same bottom-up search as clearMenuLabels, but refreshes the first OfferDialog's items
     * instead of clearing its fields.
     */
    private static void refreshReviewScreen() {
        ScreenHost screen = GameApp.getInstance().getScreenHost();
        for (int i = 0; i < screen.stack.size(); i++) {
            if (screen.stack.get(i) instanceof OfferDialog) {
                ((OfferDialog) screen.stack.get(i)).refreshItems();
                return;
            }
        }
    }

    @Override
    public final void onEnter() {
        GameApp.handshake = true;
        // On a normal connect the client version is logged. When paused was set, entering only
        // clears it, so onExit and onTick act again from then on.
        if (!GameApp.paused) {
            new StringBuilder().append(Util.formatVersion(GameApp.getInstance().version)).append(", ").append(GameApp.getInstance().clientVersion);
            Util.logState();
            return;
        }
        GameApp.paused = false;
    }

    @Override
    public final void onEvent(Packet packet) {
        try {
            switch (packet.type) {
                // The second byte chooses the action: -128 shows an image built from a byte array
                // as a prompt, and -126 removes layer 4 from the host. Any other value is ignored.
                case -125:
                    // A prefix byte selects the sub-opcode
                    packet.type = packet.readByte();
                    if (packet.type == -128) {
                        GameApp.getInstance().getScreenHost().showPrompt(ImageBuffer.fromBytes(packet.readByteArray()));
                    } else if (packet.type == -126) {
                        GameApp.getInstance().getScreenHost().removeLevel(4);
                    }
                    return;
                // The sub-code byte is read and nothing else is done with it.
                case -124:
                    packet.type = packet.readByte();
                    return;
                // Everything under -123 is handled by handleServerMessage, keyed on the sub-code
                // that was just read.
                case -123:
                    packet.type = packet.readByte();
                    this.handleServerMessage(packet);
                    return;
                // Login and session sub-codes. Each inner case returns, so the outer switch never
                // falls through to -110.
                case -122:
                    packet.type = packet.readByte();
                    switch (packet.type) {
                        case -124: {
                            // The user name is read even when the root is not a LoginMenu, and in
                            // that case it is dropped.
                            String user = packet.readString();
                            if (GameApp.getInstance().getScreenHost() instanceof LoginMenu) {
                                ((LoginMenu) GameApp.getInstance().getScreenHost()).setUser(user);
                            }
                            return;
                        }
                        case -119: {
                            // Session info. Each local starts from the current server kind or hero
                            // value, and each successful read overwrites one in order. Example: a
                            // packet holding only server and player id leaves the name and level
                            // from Hero. The short server kind is widened to int here.
                            short serverId = GameApp.getInstance().currentServer.kind;
                            int playerId = Hero.getInstance().id;
                            String playerName = Hero.getInstance().name;
                            int level = Hero.getInstance().getLevel();
                            // Values missing from the packet keep their current defaults
                            int server = serverId;
                            try {
                                server = packet.readInt();
                                playerId = packet.readInt();
                                playerName = packet.readString();
                                level = packet.readInt();
                            } catch (Exception e) {
                            }

                            // The session listener is optional. When it is present it gets all
                            // four values as strings.
                            if (GameApp.getInstance().getSessionListener() != null) {
                                GameApp.getInstance().getSessionListener()
                                        .setUserConfig("" + server, "" + playerId, playerName, "" + level);
                            }

                            // Only desktop builds copy the login menu's user and password into the
                            // app. This cast-free call assumes LoginMenu.getInstance returns the
                            // menu in use.
                            if (Gdx.app.getType() == ApplicationType.Desktop) {
                                GameApp.getInstance().setUserName(LoginMenu.getInstance().getUser());
                                GameApp.getInstance().setUserToken(LoginMenu.getInstance().getPass());
                            }
                            return;
                        }
                        // The intro screen's open packet is closed and cleared before the save
                        // list is built. After loading, paused is cleared so the lifecycle
                        // callbacks react again.
                        case -128:
                            if (IntroScreen.packet != null) {
                                IntroScreen.packet.close();
                                IntroScreen.packet = null;
                            }

                            handleLoadResult(packet);
                            GameApp.paused = false;
                            return;
                        case -127:
                            // The full hero state is read first, then the game screen and the
                            // SettingsScreen3 instance are reset.
                            Hero.getInstance().readFullState(packet);
                            GameScreen.getInstance().reset2();
                            SettingsScreen3.clearInstance((SettingsScreen3) null);
                            // The world opens behind its loading bar; the map state (-103) that
                            // follows fills it. The root is switched on the render thread.
                            Gdx.app.postRunnable(new Runnable() {
                                public void run() {
                                    GameScreen.getInstance().startTimer();
                                }
                            });
                            return;
                        case -126:
                            // Opens the URI, then exits the application.
                            Gdx.net.openURI(packet.readString());
                            GameApp.getInstance();
                            GameApp.exit();
                            return;
                        default:
                            return;
                    }
                case -110:
                    // The server string is handed to the host to build a menu.
                    GameApp.getInstance().getScreenHost().createMenu(packet.readString());
                    return;
                case -109:
                    // Java evaluates arguments left to right, so the string is read before the
                    // byte, which matches the wire order.
                    GameApp.getInstance().getScreenHost().showNotice(packet.readString(), packet.readByte());
                    return;
                case -108: {
                    String text = packet.readString();
                    // Logged on channel 7 and shown as a notice using the -2560 code, the same
                    // code used by the -106 banner and by cases 87 and 99.
                    Logger.log(7, Strings.defaultText, text);
                    GameApp.getInstance().getScreenHost().showNotice(text, -2560);
                    return;
                }
                case -107: {
                    String text = packet.readString();
                    // The silent flag is optional. A packet that ends after the text leaves silent
                    // false, so the message is logged. The banner is shown either way.
                    boolean silent = false;
                    try {
                        silent = packet.readFlag();
                    } catch (Exception e) {
                    }

                    if (!silent) {
                        Logger.log(7, Strings.defaultText, text);
                    }

                    GameApp.getInstance().getScreenHost().showBannerLevel(text, -1);
                    return;
                }
                case -106: {
                    // Same as -105 except for the banner code passed to showBannerLevel.
                    String text = packet.readString();
                    Logger.log(7, Strings.defaultText, text);
                    GameApp.getInstance().getScreenHost().showBannerLevel(text, -2560);
                    return;
                }
                case -105: {
                    // Same as -106 except for the banner code passed to showBannerLevel.
                    String text = packet.readString();
                    Logger.log(7, Strings.defaultText, text);
                    GameApp.getInstance().getScreenHost().showBannerLevel(text, -65536);
                    return;
                }
                case -104:
                    // Login finished. The static loggedIn flag is set, the pending flag cleared,
                    // the game screen reset and the timestamp recorded.
                    Platform.loggedIn = true;
                    GameApp.getInstance().loginPending = false;
                    GameScreen.getInstance().reset();
                    GameScreen.lastTimestamp = Util.now();
                    return;
                case -103:
                    // reset2 runs before readState so the new map state is not merged into the
                    // previous one.
                    GameScreen.getInstance().reset2();
                    GameScreen.getInstance().readState(packet);
                    return;
                case -102:
                    // The new player's fields are read by the game screen.
                    GameScreen.getInstance().addPlayer(packet);
                    return;
                case -101: {
                    GameScreen screen = GameScreen.getInstance();
                    // Player leave. Only the first player with the matching id is handled. A
                    // player with no target and no waypoints is removed at once. Otherwise it is
                    // also added to npcs while staying in players, so an unfinished move or target
                    // is not cut off.
                    int id = packet.readInt();
                    for (int i = 0; i < screen.players.size(); i++) {
                        Hero player = (Hero) screen.players.elementAt(i);
                        if (player.id == id) {
                            if (player.target == null && player.waypoints.size() <= 0) {
                                screen.players.removeElementAt(i);
                                return;
                            }
                            screen.npcs.addElement(player);
                            return;
                        }
                    }
                    return;
                }
                case -99:
                    GameScreen.getInstance().removeBoxItem(packet);
                    return;
                case -98: {
                    // Player state update. An unknown id returns null and the rest of the packet
                    // is not read. When the update is for the local player, loginPending is
                    // cleared, as case -104 also does.
                    Hero player = GameScreen.getInstance().findPlayerOrSelf(packet.readInt());
                    if (player != null) {
                        player.readState(packet);
                        if (player.isLocalPlayer()) {
                            GameApp.getInstance().loginPending = false;
                        }
                    }
                    return;
                }
                case -97:
                    try {
                        // The byte and two strings are read in argument order. The broadcast
                        // replaces the root screen.
                        GameApp.getInstance().setScreen(new Broadcast(packet.readByte(), packet.readString(), packet.readString()));
                    } catch (Exception e) {
                        Util.logError();
                    }
                    return;
                case -96:
                    GameScreen.getInstance().handlePairing(packet);
                    return;
                case -95:
                    GameScreen.getInstance().onSlotUpdated(packet);
                    return;
                case -94: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        // Sets equipped slot 14 for the player with the given id only when the
                        // item id is non-negative. An unknown id gives null and a
                        // NullPointerException, which is swallowed silently.
                        Hero player = screen.findPlayerOrSelf(packet.readInt());
                        ItemStack item = new ItemStack();
                        item.read(packet);
                        if (item.itemId >= 0) {
                            player.equipped[14] = item;
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                case -93: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        // Spawn prompt. It shares the static lastMessage with -104 and uses the
                        // callback ids 2989 and 2990.
                        GameScreen.lastMessage = packet.readString();
                        GameApp.getInstance().getScreenHost().showInput(GameScreen.lastMessage + Strings.labelSpawn,
                                Strings.defaultText, 2989, 2990, screen);
                    } catch (Exception e) {
                        Util.logError();
                    }
                    return;
                }
                case -89: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        // Three longs in milliseconds. start and end are divided by 1000 before
                        // formatting. Example: 90000 gives formatTime(90). remaining goes to
                        // formatTime as is.
                        long start = packet.readLong();
                        long end = packet.readLong();
                        long remaining = packet.readLong();
                        String timeStr = Strings.elapsedLabel + Util.formatTime((int) (start / 1000L));
                        timeStr = timeStr + Strings.elapsedLabelB + Util.formatTime((int) (end / 1000L));
                        // When start is after end, the fixed suffix A closes the text. Otherwise
                        // suffix B is followed by the remaining time. The result goes into
                        // chatText.
                        if (start > end) {
                            timeStr = timeStr + Strings.timeSuffixA;
                        } else {
                            timeStr = timeStr + Strings.timeSuffixB + Util.formatTime(remaining);
                        }
                        screen.chatText = timeStr;
                    } catch (Exception e) {
                        Util.logError();
                    }
                    return;
                }
                case -88:
                    GameScreen.getInstance().updateMenuOptions(packet);
                    return;
                case -87: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        // Wire order is a long, a long, then an int. A short packet logs the error
                        // and keeps whatever fields were already set.
                        screen.elapsedTime = packet.readLong();
                        screen.levelIndex = packet.readLong();
                        screen.level = packet.readInt();
                    } catch (Exception e) {
                        Util.logError();
                    }
                    return;
                }
                case -55:
                    GameScreen.getInstance().updateBag(packet);
                    return;
                case -54:
                    GameScreen.getInstance().showMessages(packet);
                    return;
                case -53:
                    GameScreen.getInstance().askAcceptInvite(packet);
                    return;
                case -52:
                    GameScreen.getInstance().handleInvite(packet);
                    return;
                case -51:
                    GameScreen.getInstance().resetBarAndClose(packet);
                    return;
                case -50:
                    GameScreen.getInstance().loadFriendList(packet);
                    return;
                case -49:
                    GameScreen.getInstance().addGuildNotice(packet);
                    return;
                case -48: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        // The creep index is a short. An index out of range makes elementAt throw,
                        // which is logged and leaves every creep unchanged. A valid index replaces
                        // that creep's overlay with a new speech bubble.
                        short index = packet.readShort();
                        ActorSprite creep = (ActorSprite) screen.creeps.elementAt(index);
                        String text = packet.readString();
                        creep.overlay = new Bubble(text);
                    } catch (Exception e) {
                        Util.logError();
                    }
                    return;
                }
                case -47:
                    GameScreen.getInstance().onTradeUpdate(packet);
                    return;
                case -46:
                    GameScreen.getInstance().handleBuff(packet);
                    return;
                case -45: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        // Arguments are read left to right, so the wire order is three shorts then
                        // a byte.
                        Effect effect = new Effect(packet.readShort(), packet.readShort(), packet.readShort(), packet.readByte());
                        screen.buffList2.addElement(effect);
                    } catch (Exception e) {
                        Util.logError();
                    }
                    return;
                }
                case -44:
                    GameScreen.getInstance().openShop(packet);
                    return;
                case -43:
                    GameScreen.getInstance().onNameUpdate(packet);
                    return;
                case -36:
                    GameScreen.getInstance().handleSync(packet);
                    return;
                case -35:
                    GameScreen.getInstance().handleTriggerEvent(packet);
                    return;
                case -32: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        // MainMenuScreen reads its own data from the packet in its constructor,
                        // before it is pushed.
                        screen.pushScreen(new MainMenuScreen(screen, packet));
                    } catch (Exception e) {
                        Util.logError();
                    }
                    return;
                }
                case -31:
                    GameScreen.getInstance().serverIndex = packet.readInt();
                    return;
                case -30:
                    GameScreen.getInstance().handleEvent3(packet);
                    return;
                case -29:
                    GameScreen.getInstance().applyStrengthStats(packet);
                    return;
                case -28:
                    GameScreen.getInstance().timerA = packet.readInt();
                    GameScreen.getInstance().timerB = packet.readInt();
                    return;
                case -27:
                    GameScreen.getInstance().handleStateSnapshot(packet);
                    return;
                case -26:
                    GameScreen.getInstance().onEntityUpdate(packet);
                    return;
                case -25: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        // The slot index is read first. The slot may be empty (null), and that
                        // null is passed on. The option string is read only when an
                        // InventoryScreen or GameScreen is on top. Otherwise it stays unread.
                        ItemStack item = Hero.getInstance().inventory[packet.readShort()];
                        Panel top = screen.getTop();
                        if (top instanceof InventoryScreen) {
                            ((InventoryScreen) top).showItemMenu(item, packet.readString());
                            return;
                        }
                        if (top instanceof GameScreen) {
                            // On the game screen the options are split on semicolons. Example:
                            // "A;B" gives a two-entry command menu with an empty title and the id
                            // 30000.
                            String[] options = Util.split(packet.readString(), ";");
                            screen.pushScreen(new CommandMenu(screen, "", options, 30000));
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                case -24:
                    GameScreen.getInstance().onSkillBarUpdate(packet);
                    return;
                case -23:
                    GameScreen.getInstance().handleLinkStart(packet);
                    return;
                case -22:
                    GameScreen.getInstance().handleLinkRequest(packet);
                    return;
                case -21: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Panel top = screen.getTop();
                        // Marking the equipment screen as not loaded makes it rebuild from the
                        // hero's arrays, which change below.
                        if (top instanceof EquipmentScreen) {
                            ((EquipmentScreen) top).loaded = false;
                        }
                        ItemStack newItem = new ItemStack();
                        newItem.read(packet);
                        // The equip slot is taken from the item definition's rarity, not from the
                        // sortKey on the wire, and is written back into sortKey. Example: rarity 3
                        // with millisLeft 0 empties equipped[3]. Any other millisLeft puts the
                        // item there.
                        newItem.sortKey = newItem.getDefinition().rarity;
                        if (newItem.millisLeft == 0L) {
                            Hero.getInstance().equipped[newItem.sortKey] = null;
                            return;
                        }
                        Hero.getInstance().equipped[newItem.sortKey] = newItem;
                    } catch (Exception e) {
                        Util.logError();
                    }
                    return;
                }
                case -18:
                    GameScreen.getInstance().handleSwap(packet);
                    return;
                case -17:
                    GameScreen.getInstance().applyPlayerVitals(packet);
                    return;
                case -16: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        // Container codes 0 to 4 select the inventory, bag, equipped, secondary
                        // and ring arrays. For any other code the slot short is never read. An
                        // index out of range is swallowed silently.
                        byte container = packet.readByte();
                        Panel top = screen.getTop();
                        if (top instanceof EquipmentScreen) {
                            ((EquipmentScreen) top).loaded = false;
                        }
                        if (container == 0) {
                            Hero.getInstance().inventory[packet.readShort()] = null;
                        } else if (container == 1) {
                            Hero.getInstance().bag[packet.readShort()] = null;
                        } else if (container == 2) {
                            Hero.getInstance().equipped[packet.readShort()] = null;
                        } else if (container == 3) {
                            Hero.getInstance().secondaryEquip[packet.readShort()] = null;
                        } else if (container == 4) {
                            Hero.getInstance().rings[packet.readShort()] = null;
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                case -15:
                    GameScreen.getInstance().endTurn(packet);
                    return;
                case -14:
                    GameScreen.getInstance().refreshTopScreen();
                    return;
                case -13:
                    GameScreen.getInstance().onMapStateUpdate(packet);
                    return;
                case -12:
                    GameScreen.getInstance().addFriend(packet);
                    return;
                case -11: {
                    // Read on the render thread, after the screen that asked is on the stack.
                    Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Panel top = screen.getTop();
                        if (top instanceof WheelScreen) {
                            WheelScreen spin = (WheelScreen) top;
                            spin.credits = packet.readByte();
                            spin.pendingIndex = packet.readByte();
                            spin.pendingCount = packet.readByte();
                            spin.pendingState = packet.readByte();
                            // Result codes 1 to 5 map to segments 4 down to 0, that is, segment =
                            // 5 - code. Example: code 2 selects segment 3. Any other code keeps
                            // the previous segment.
                            switch (packet.readByte()) {
                                case 1:
                                    spin.selectedSegment = 4;
                                    break;
                                case 2:
                                    spin.selectedSegment = 3;
                                    break;
                                case 3:
                                    spin.selectedSegment = 2;
                                    break;
                                case 4:
                                    spin.selectedSegment = 1;
                                    break;
                                case 5:
                                    spin.selectedSegment = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        Util.logError();
                    }
                    }
                    });
                    return;
                }
                case -10: {
                    // Read on the render thread, after the screen that asked is on the stack.
                    Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Panel top = screen.getTop();
                        if (top instanceof WheelScreen) {
                            WheelScreen spin = (WheelScreen) top;
                            spin.credits = packet.readByte();
                            spin.prizeIndex = spin.pendingIndex = packet.readByte();
                            spin.prizeCount = spin.pendingCount = packet.readByte();
                            spin.state2 = spin.pendingState = packet.readByte();
                            // The angle is set only when state2 is 1. For indexes 1 to 5 it equals
                            // 324 - 72 * (index - 1). Example: index 3 gives 180. Other indexes
                            // keep the old angle.
                            if (spin.state2 == 1) {
                                // Five segments, 72 degrees apart
                                switch (spin.prizeIndex) {
                                    case 1:
                                        spin.angle = 324;
                                        break;
                                    case 2:
                                        spin.angle = 252;
                                        break;
                                    case 3:
                                        spin.angle = 180;
                                        break;
                                    case 4:
                                        spin.angle = 108;
                                        break;
                                    case 5:
                                        spin.angle = 36;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Util.logError();
                    }
                    }
                    });
                    return;
                }
                case -9:
                    GameScreen.getInstance().onStateUpdate(packet);
                    return;
                case -8:
                    GameScreen.getInstance().replaceUnit(packet);
                    return;
                case -6: {
                    // Read on the render thread, after the screen that asked is on the stack.
                    Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Panel top = screen.getTop();
                        if (top instanceof WorldMapPanel) {
                            ((WorldMapPanel) top).loadState(packet);
                        }
                    } catch (Exception e) {
                    }
                    }
                    });
                    return;
                }
                case -5: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        // Task update. kind selects the main (0), sub (1) or level (2) task, and a
                        // negative status removes that task. Effect 105 is queued on removal and
                        // when a task appears where there was none. Effect 85 is queued when the
                        // new task reports done.
                        byte kind = packet.readByte();
                        byte status = packet.readByte();
                        switch (kind) {
                            case 0:
                                if (status < 0) {
                                    screen.mainTask = null;
                                    Hero.getInstance().events.addElement(new Effect(105, 0, 0, 2));
                                } else {
                                    if (screen.mainTask == null) {
                                        Hero.getInstance().events.addElement(new Effect(105, 0, 0, 2));
                                    }
                                    QuestTask info = new QuestTask();
                                    info.kind = status;
                                    info.total = packet.readShort();
                                    info.progress = packet.readShort();
                                    info.npcId = packet.readShort();
                                    info.targetId = packet.readShort();
                                    info.targetType = packet.readShort();
                                    info.mapId = packet.readShort();
                                    info.x = packet.readShort();
                                    info.y = packet.readShort();
                                    // Two strings sit between y and the name on the wire. They are
                                    // read and discarded to keep the following reads aligned.
                                    packet.readString();
                                    packet.readString();
                                    info.name = packet.readString();
                                    screen.mainTask = info;
                                    if (info.isDone()) {
                                        Hero.getInstance().events.addElement(new Effect(85, 0, 0));
                                    }
                                }
                                // Mode and enabling happen only when a main task is still set. A
                                // removal leaves TaskHintPanel.mode unchanged.
                                if (screen.mainTask != null) {
                                    TaskHintPanel.mode = kind;
                                    screen.owner.setEnabled(true);
                                }
                                break;
                            case 1:
                                if (status < 0) {
                                    screen.subTask = null;
                                    Hero.getInstance().events.addElement(new Effect(105, 0, 0, 2));
                                } else {
                                    if (screen.subTask == null) {
                                        Hero.getInstance().events.addElement(new Effect(105, 0, 0, 2));
                                    }
                                    QuestTask info = new QuestTask();
                                    info.kind = status;
                                    // The sub task layout is shorter than the main one: total is a
                                    // single byte, and there is no progress, npcId, y or extra
                                    // strings.
                                    info.total = packet.readByte();
                                    info.targetId = packet.readShort();
                                    info.targetType = packet.readShort();
                                    info.mapId = packet.readShort();
                                    info.x = packet.readShort();
                                    info.name = packet.readString();
                                    screen.subTask = info;
                                    if (info.isDone()) {
                                        Hero.getInstance().events.addElement(new Effect(85, 0, 0));
                                    }
                                }
                                if (screen.subTask != null) {
                                    TaskHintPanel.mode = kind;
                                    screen.owner.setEnabled(true);
                                }
                                break;
                            case 2:
                                if (status < 0) {
                                    screen.levelTask = null;
                                    Hero.getInstance().events.addElement(new Effect(105, 0, 0, 2));
                                } else {
                                    if (screen.levelTask == null) {
                                        Hero.getInstance().events.addElement(new Effect(105, 0, 0, 2));
                                    }
                                    QuestTask progress = new QuestTask();
                                    // For a level task the status byte itself is the total,
                                    // followed by a short progress and a closed flag. The done
                                    // effect is skipped for a task already marked closed.
                                    progress.total = status;
                                    progress.progress = packet.readShort();
                                    progress.closed = packet.readFlag();
                                    screen.levelTask = progress;
                                    if (progress.isDone() && !progress.closed) {
                                        Hero.getInstance().events.addElement(new Effect(85, 0, 0));
                                    }
                                }
                                if (screen.levelTask != null) {
                                    TaskHintPanel.mode = kind;
                                    screen.owner.setEnabled(true);
                                }
                                break;
                            default:
                                break;
                        }
                        // Runs after every kind, including unknown ones, unless a read failed.
                        // Failures in this case are swallowed without logging.
                        screen.owner.rebuildLines();
                    } catch (Exception e) {
                    }
                    return;
                }
                case -4: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Panel top = screen.getTop();
                        if (top instanceof EquipmentScreen) {
                            ((EquipmentScreen) top).loaded = false;
                        }
                        // Unlike -21, the slot here is the sortKey read from the wire. An item
                        // with millisLeft 0 empties that inventory slot instead of filling it.
                        ItemStack item = new ItemStack();
                        item.read(packet);
                        if (item.millisLeft == 0L) {
                            Hero.getInstance().inventory[item.sortKey] = null;
                            return;
                        }
                        Hero.getInstance().inventory[item.sortKey] = item;
                    } catch (Exception e) {
                        Util.logError();
                    }
                    return;
                }
                case -2:
                    GameScreen.getInstance().onLevelUpdate(packet);
                    return;
                case -1:
                    GameScreen.getInstance().showChatMessage(packet);
                    return;
                case 0:
                    GameScreen.getInstance().onOpenWindow(packet);
                    return;
                case 1:
                    GameScreen.getInstance().handleChatMessage(packet);
                    return;
                case 2:
                    GameScreen.getInstance().onBuffAdd(packet);
                    return;
                case 3:
                    GameScreen.getInstance().syncServerTime(packet);
                    return;
                case 4:
                    GameScreen.getInstance().handleStatsUpdate(packet);
                    return;
                case 5:
                    GameScreen.getInstance().readItemUpdate(packet);
                    return;
                case 6:
                    GameScreen.getInstance().onBuffRemove(packet);
                    return;
                case 7:
                    GameScreen.getInstance().handleDamage(packet);
                    return;
                case 12:
                    GameScreen.getInstance().updatePlayerState(packet);
                    return;
                case 13:
                    GameScreen.getInstance().updateGuildMember(packet);
                    return;
                case 15:
                    GameScreen.getInstance().handleEvent7(packet);
                    return;
                case 16:
                    GameScreen.getInstance().addGuildMember(packet);
                    return;
                case 17:
                    GameScreen.getInstance().applyStrengthDelta(packet);
                    return;
                case 18:
                    GameScreen.getInstance().readPlayerStats(packet);
                    return;
                case 19:
                    GameScreen.getInstance().handleResources(packet);
                    return;
                case 20:
                    GameScreen.getInstance().handleEvent5(packet);
                    return;
                case 21:
                    GameScreen.getInstance().handleEvent2(packet);
                    return;
                case 22: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        // Chat line. The layout is a byte channel, a sender and the text, then an
                        // optional attachment. Channels above 0 are shown on screen, and all lines
                        // are logged on channel 1.
                        byte channel = packet.readByte();
                        String sender = packet.readString();
                        String text = packet.readString();
                        Notice notice = null;
                        // The attachment is a long, an int and an item. It is added to pathList
                        // only after all three reads succeed. A packet without one leaves notice
                        // null, and chat still works.
                        try {
                            Notice entry = new Notice();
                            entry.timestamp = packet.readLong();
                            entry.width = packet.readInt();
                            entry.owner = new ItemStack();
                            entry.owner.read(packet);
                            screen.pathList.addElement(entry);
                            notice = entry;
                        } catch (Exception e) {
                        }
                        if (channel > 0) {
                            if (channel == 1) {
                                // The tag is added before logging, so channel 1 lines are logged
                                // with it too.
                                text = ":-loa" + text;
                            }
                            StringBuilder builder;
                            // Sender and own name are compared in lower case. A line from the
                            // player is shown in yellow without the name, and others show
                            // "sender:" then the text in white.
                            if (sender.toLowerCase().equals(Strings.ownName.toLowerCase())) {
                                GameApp.getInstance().getScreenHost();
                                builder = new StringBuilder("c#yellow");
                                builder.append(text);
                            } else {
                                GameApp.getInstance().getScreenHost();
                                builder = new StringBuilder();
                                builder.append(sender);
                                builder.append(": c#white");
                                builder.append(text);
                            }
                            ScreenHost.showMessage(builder.toString(), -7812062);
                        }
                        Logger.log(1, sender, text, notice);
                    } catch (Exception e) {
                    }
                    return;
                }
                case 23:
                    GameScreen.getInstance().clearBagSlot(packet);
                    return;
                case 24:
                    GameScreen.getInstance().onPlayerInfo(packet);
                    return;
                case 25:
                    GameScreen.getInstance().handleEvent4(packet);
                    return;
                case 26:
                    GameScreen.getInstance().showDialog(packet);
                    return;
                case 27:
                    GameScreen.getInstance().readDeckState(packet);
                    return;
                case 28:
                    GameScreen.getInstance().applyAgilityStats(packet);
                    return;
                case 29:
                    GameScreen.getInstance().showLuckChange(packet);
                    return;
                case 31:
                    GameScreen.getInstance().readSkillSlots(packet);
                    return;
                case 32:
                    GameScreen.getInstance().askAcceptTrade(packet);
                    return;
                case 33:
                    GameScreen.getInstance().readMapSlots(packet);
                    return;
                case 34:
                    GameScreen.getInstance().setGold(packet);
                    return;
                case 35:
                    GameScreen.getInstance().applyLuckDelta(packet);
                    return;
                case 36:
                    GameScreen.getInstance().handleNpcPacket(packet);
                    return;
                case 37:
                    GameScreen.getInstance().onMenuOptions(packet);
                    return;
                case 43:
                    GameScreen.getInstance().handleItems(packet);
                    return;
                case 44: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        // Empties the slot list and clears net, then lets an open
                        // ContactListScreen refresh from the empty list.
                        screen.inventory.slots.clear();
                        screen.inventory.net = false;
                        Panel top = screen.getTop();
                        if (top instanceof ContactListScreen) {
                            ((ContactListScreen) top).refreshSlots();
                        }
                    } catch (Exception e) {
                        Util.logError();
                    }
                    return;
                }
                case 45:
                    GameScreen.getInstance().handleCancel(packet);
                    return;
                case 49:
                    GameScreen.getInstance().loadItemSlots(packet);
                    return;
                case 50:
                    GameScreen.getInstance().addItemFromPacket(packet);
                    return;
                case 51:
                    GameScreen.getInstance().removeSkill(packet);
                    return;
                case 52:
                    GameScreen.getInstance().reloadItemSlots(packet);
                    return;
                case 54:
                    GameScreen.getInstance().handleMessage(packet);
                    return;
                case 55:
                    GameScreen.getInstance().onTradeUpdated(packet);
                    return;
                case 56:
                    GameScreen.getInstance().applyInventoryUpdate(packet);
                    return;
                case 57:
                    GameScreen.getInstance().onStoreUpdated(packet);
                    return;
                case 58:
                    GameScreen.getInstance().applyItemPair(packet);
                    return;
                case 59:
                    GameScreen.getInstance().onWindowUpdated(packet);
                    return;
                case 60:
                    GameScreen.getInstance().applyUnitAction(packet);
                    return;
                case 61:
                    GameScreen.getInstance().onPanelUpdated(packet);
                    return;
                case 63:
                    GameScreen.getInstance().openDialog(packet);
                    return;
                case 64:
                    GameScreen.getInstance().readMonsterHp(packet, Hero.getInstance());
                    return;
                case 65:
                    GameScreen.getInstance().readCharacterHp(packet, Hero.getInstance());
                    return;
                case 66:
                    GameScreen.getInstance().updateMonsterHp(packet, Hero.getInstance());
                    return;
                case 67:
                    GameScreen.getInstance().applyUpdate(packet, Hero.getInstance());
                    return;
                case 68:
                    GameScreen.getInstance().readMonsterHp(packet, null);
                    return;
                case 69:
                    GameScreen.getInstance().readCharacterHp(packet, null);
                    return;
                case 70:
                    GameScreen.getInstance().updateMonsterHp(packet, null);
                    return;
                case 71:
                    GameScreen.getInstance().applyUpdate(packet, null);
                    return;
                case 72:
                    GameScreen.getInstance().handleTransfer(packet);
                    return;
                case 73:
                    GameScreen.getInstance().handleUpdate(packet);
                    return;
                case 74:
                    GameScreen.getInstance().resetAim();
                    return;
                case 75:
                    GameScreen.getInstance().handleReset(packet);
                    return;
                case 76:
                    GameScreen.getInstance().onMoveUpdate(packet);
                    return;
                case 77:
                    GameScreen.getInstance().applyItemRemoval(packet);
                    return;
                case 78:
                    GameScreen.getInstance().handleAttach(packet);
                    return;
                case 79:
                    GameScreen.getInstance().onUnitRemoved(packet);
                    return;
                case 80:
                    GameScreen.getInstance().removeFriend(packet);
                    return;
                case 81: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Panel top = screen.getTop();
                        if (top instanceof DeckScreen) {
                            ((DeckScreen) top).pl = 2;
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                case 82:
                    GameScreen.getInstance().removeGuildMember(packet);
                    return;
                case 83: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Panel top = screen.getTop();
                        if (top instanceof DeckScreen) {
                            ((DeckScreen) top).refreshItems();
                        }
                        Hero.getInstance().strength = packet.readInt();
                        Hero.getInstance().readItemsWithIndex(packet, Hero.getInstance().inventory);
                    } catch (Exception e) {
                    }
                    return;
                }
                case 86:
                    GameScreen.getInstance().handleSpawn(packet);
                    return;
                case 87: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        // Reports a strength delta and an agility delta with the flags shown. A
                        // negative slot means no inventory slot is cleared. The banner is shown
                        // whichever panel is on top.
                        Hero.getInstance().reportStrengthDelta(packet.readInt(), false, false);
                        Hero.getInstance().reportAgilityDelta(packet.readInt(), false, true);
                        short slot = packet.readShort();
                        if (slot >= 0) {
                            Hero.getInstance().inventory[slot] = null;
                        }
                        Panel top = screen.getTop();
                        if (top instanceof ProductionPanel) {
                            ((ProductionPanel) top).refreshItems();
                        }
                        GameApp.getInstance().getScreenHost().showBannerLevel(Strings.mainTitle, -2560);
                    } catch (Exception e) {
                    }
                    return;
                }
                case 89:
                    GameScreen.getInstance().onEffectAdd(packet);
                    return;
                case 90:
                    GameScreen.getInstance().handleEquip(packet);
                    return;
                case 91:
                    GameScreen.getInstance().handleBroadcast(packet);
                    return;
                case 92:
                    GameScreen.getInstance().handleEffect(packet);
                    return;
                case 93:
                    GameScreen.getInstance().removeUnit(packet);
                    return;
                case 94:
                    GameScreen.getInstance().handleHealth(packet);
                    return;
                case 97:
                    GameScreen.getInstance().addUnitToBase(packet);
                    return;
                case 98:
                    GameScreen.getInstance().onEquipChanged(packet);
                    return;
                case 99: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        // The slot read here is cleared without a sign check, so -1 throws and is
                        // swallowed. When no ProductionPanel is on top, the handler returns before
                        // the refresh request and the banner.
                        Hero.getInstance().reportAgilityDelta(packet.readInt(), false, true);
                        Hero.getInstance().inventory[packet.readShort()] = null;
                        Panel top = screen.getTop();
                        if (!(top instanceof ProductionPanel)) {
                            return;
                        }
                        ProductionPanel upgradePanel = (ProductionPanel) top;
                        upgradePanel.clearSelection();
                        ProductionPanel.sendRefresh();
                        upgradePanel.refreshItems();
                        GameApp.getInstance().getScreenHost().showBannerLevel(Strings.noticeText, -2560);
                    } catch (Exception e) {
                    }
                    return;
                }
                case 100:
                    GameScreen.getInstance().applyDialogState(packet);
                    return;
                case 101:
                    GameScreen.getInstance().assignTargets(packet);
                    return;
                case 102:
                    GameScreen.getInstance().handleMoveToSecondary(packet);
                    return;
                case 103:
                    GameScreen.getInstance().handleUnequipSecondary(packet);
                    return;
                case 104:
                    GameScreen.getInstance().applyPlayerStats(packet);
                    return;
                case 105:
                    GameScreen.getInstance().readEquipPacket(packet);
                    return;
                case 106:
                    GameScreen.getInstance().readBagItem(packet);
                    return;
                case 107:
                    GameScreen.getInstance().updateSkillCooldown(packet);
                    return;
                case 108:
                    GameScreen.getInstance().splitItemStack(packet);
                    return;
                case 109:
                    GameScreen.getInstance().readSkillList(packet);
                    return;
                case 110: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Panel top = screen.getTop();
                        if (top instanceof EquipmentScreen) {
                            ((EquipmentScreen) top).loaded = false;
                        }
                        Hero.getInstance().inventory[packet.readShort()] = null;
                    } catch (Exception e) {
                    }
                    return;
                }
                case 111:
                    GameScreen.getInstance().loadSkillStates(packet);
                    return;
                case 112:
                    GameScreen.getInstance().handleRoomUpdate(packet);
                    return;
                case 113:
                    GameScreen.getInstance().handleUnequip(packet);
                    return;
                case 114:
                    GameScreen.getInstance().handleRingReturn(packet);
                    return;
                case 115:
                    GameScreen.getInstance().handleCommand(packet);
                    return;
                case 116:
                    GameScreen.getInstance().markBaseDone(packet);
                    return;
                case 117:
                    GameScreen.getInstance().onItemDropped(packet);
                    return;
                case 118:
                    GameScreen.getInstance().handleNotifyAll(packet);
                    return;
                case 119:
                    GameScreen.getInstance().handleTimer(packet);
                    return;
                case 120:
                    GameScreen.getInstance().updatePlayer(packet);
                    return;
                case 121: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        // The four base stats come first, then a short count of items.
                        Hero.getInstance().strength = packet.readInt();
                        Hero.getInstance().agility = packet.readInt();
                        Hero.getInstance().luck = packet.readInt();
                        Hero.getInstance().vitality = packet.readInt();
                        short count = packet.readShort();
                        for (int i = 0; i < count; i++) {
                            ItemStack item = new ItemStack();
                            item.read(packet);
                            // gained is the new quantity minus the quantity already in that slot.
                            // Example: 3 before and 5 now gives "gained 2". The slot is emptied
                            // when millisLeft is 0. Otherwise the gain is logged and shown for
                            // every item id except 160.
                            int gained = item.getQuantity();
                            if (Hero.getInstance().inventory[item.sortKey] != null) {
                                gained -= Hero.getInstance().inventory[item.sortKey].getQuantity();
                            }
                            Hero.getInstance().inventory[item.sortKey] = item;
                            if (item.millisLeft == 0L) {
                                Hero.getInstance().inventory[item.sortKey] = null;
                            } else if (item.itemId != 160) {
                                Logger.log(7, Strings.defaultText,
                                        Strings.gainedLabel + " " + gained + " " + item.getDefinition().name);
                                GameApp.getInstance().getScreenHost().showBannerLevel(
                                        Strings.gainedLabel + " " + gained + " " + item.getDefinition().name, -1);
                            }
                        }
                        Panel top = screen.getTop();
                        // A FilteredSlotMenu on top is closed by removing its layer. Only an
                        // InventoryScreen on top is refreshed in place.
                        if (top instanceof FilteredSlotMenu) {
                            screen.removeLevel(top.layer);
                            return;
                        }
                        if (top instanceof InventoryScreen) {
                            ((InventoryScreen) top).refreshItems();
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                case 122:
                    GameScreen.getInstance().onSkillCooldown(packet);
                    return;
                case 123: {
                    // An unknown id skips the coordinate reads. For a known player, a waypoint
                    // built with the player's size is queued and state3 is set to 2.
                    Hero player = GameScreen.getInstance().findPlayerById(packet.readInt());
                    if (player != null) {
                        short x = packet.readShort();
                        short y = packet.readShort();
                        player.waypoints.addElement(new Marker(x, y, player.size));
                        player.state3 = 2;
                    }
                    return;
                }
                case 126:
                    GameScreen.getInstance().showTextPanel(packet);
                    return;
                case 127:
                    // No data is read. This only clears the static sync flag.
                    GameScreen.isSyncing = false;
                    return;
                // Case order in a switch does not matter, so these three codes listed after 127
                // are matched like any other.
                case 10:
                    GameScreen.getInstance().readInventory2(packet);
                    return;
                case 39:
                    GameScreen.getInstance().moveItemToBag(packet);
                    return;
                case 41:
                    GameScreen.getInstance().moveItemToInventory(packet);
                    return;
                // Packet types without a case are ignored.
                default:
                    return;
            }
        } catch (Exception e) {
            new StringBuilder("cons: ").append(packet.type);
            Util.logError();
        }
    }

    @Override
    public final void onExit() {
        // Before any connection has been made, a close means the connect attempt failed. The app
        // retries and sets the boot screen's exit delay to 100, with no prompt.
        if (!GameApp.handshake) {
            GameApp.getInstance().retryConnection();
            BootScreen.exitDelay = 100;
            return;
        }
        // After a handshake, a close while not paused shows the shared dialog once with
        // promptTitle. The contains check keeps repeated closes from stacking copies.
        if (!GameApp.paused) {
            ScreenHost screen = GameApp.getInstance().getScreenHost();
            if (!screen.stack.contains(this.pendingTask)) {
                this.pendingTask.show(Strings.promptTitle, screen);
                screen.pushScreen(this.pendingTask);
            }
        }
    }

    @Override
    public final void onTick() {
        // Does nothing while paused. Otherwise the inventory slot list is cleared, with a null
        // check that case 44 does not make.
        if (!GameApp.paused) {
            if (GameScreen.getInstance().inventory != null) {
                GameScreen.getInstance().inventory.slots.clear();
            }

            // The flag set by the update wipe in case -116 suppresses the logout prompt exactly
            // once and is cleared here.
            if (GameApp.getInstance().updating) {
                GameApp.getInstance().updating = false;
                return;
            }

            ScreenHost screen = GameApp.getInstance().getScreenHost();
            // Shows the shared dialog with logoutTitle unless it is already on the stack, for
            // example from onExit with promptTitle. In that case the existing dialog stays as it
            // is.
            if (!screen.stack.contains(this.pendingTask)) {
                this.pendingTask.show(Strings.logoutTitle, screen);
                screen.pushScreen(this.pendingTask);
            }
        }
    }
}
