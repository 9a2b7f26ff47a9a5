package com.g.entity;

import com.app.GameApp;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.client.chat.EventTab;
import com.game.itemmenu.Logger;
import com.game.screen.BootScreen;
import com.client.screen.Broadcast;
import com.game.screen.GameScreen;
import com.game.screen.LoginMenu;
import com.client.screen.SaveScreen;
import com.client.ui.AccountScreen;
import com.client.ui.BagPanel;
import com.game.ui.CellGridScreen;
import com.game.ui.CommandMenu;
import com.game.ui.DeckScreen;
import com.client.ui.ExchangePanel;
import com.client.ui.InfoDialog;
import com.game.ui.InventoryScreen;
import com.game.ui.LoginScreen;
import com.game.ui.MapScreen;
import com.game.ui.MenuScreen;
import com.game.ui.MessageBox;
import com.client.ui.PendingOverlay;
import com.game.ui.Popup;
import com.game.ui.ProductionPanel;
import com.client.ui.ReviewScreen;
import com.client.ui.ShopPanel;
import com.client.ui.SlotListPanel;
import com.client.ui.SpinScreen;
import com.client.ui.TargetPanel;
import com.client.ui.UpgradePanel;
import com.game.ui.WheelScreen;
import com.game.text.Canvas;
import com.game.text.Game2;
import com.game.text.Network;
import com.game.text.Packet;
import com.g.screen.Listener;
import com.g.screen.Panel;
import com.g.screen.ScreenHost;
import com.app.ui.Button2;
import com.session.SessionFlags;

import java.util.Vector;

public final class PacketHandler implements Listener {
    private static PacketHandler instance;
    private MessageBox pendingTask = new MessageBox();

    private void handleServerMessage(Packet packet) {
        try {
            switch (packet.type) {
                case -128: {
                    LoginMenu loginMenu = (LoginMenu) Game2.getGame().getScreen();
                    String nameText = LoginScreen.getInstance().nameText;
                    String codeText = LoginScreen.getInstance().codeText;
                    loginMenu.saveAccount(nameText, codeText, true);
                    return;
                }
                case -126: {
                    ScreenHost smallPrompt = LoginMenu.create();
                    smallPrompt.setDelay(1000);
                    Game2.getGame().setScreen(smallPrompt);
                    return;
                }
                case -124: {
                    LoginMenu loginMenu = (LoginMenu) Game2.getGame().getScreen();
                    String nameText = AccountScreen.getInstance().accountName;
                    String codeText = AccountScreen.getInstance().accountToken;
                    loginMenu.saveAccount(nameText, codeText, true);
                    return;
                }
                case -123:
                    Game2.getGame().getScreen().showPrompt(new TextPopup(packet.readString(), Game2.getGame().getScreen()));
                    return;
                case -122:
                    Canvas.exitApp();
                    return;
                case -121:
                    Gdx.net.openURI(packet.readString());
                    return;
                case -119: {
                    GameScreen screen = GameScreen.getInstance();
                    Vector<GroundItem> items = new Vector<>();
                    short count = packet.readShort();
                    for (int i = 0; i < count; i++) {
                        GroundItem groundItem = new GroundItem();
                        groundItem.uid = packet.readInt();
                        groundItem.kind = packet.readShort();
                        groundItem.drawX = groundItem.x = packet.readShort();
                        groundItem.drawY = groundItem.y = packet.readShort();
                        groundItem.item = new Item();
                        groundItem.item.read(packet);
                        items.addElement(groundItem);
                    }
                    screen.groundItems.clear();
                    screen.groundItems.addAll(items);
                    return;
                }
                case -116: {
                    Game2.versionChecked = true;
                    Game2.updateRequired = packet.readBoolean();
                    if (Gdx.app.getType() != ApplicationType.Desktop) {
                        boolean bl = Game2.getGame().monsters;
                    } else {
                        Game2.updateRequired = false;
                    }
                    int savedVersion = Canvas.getIntSetting("arr_version_update");
                    if (Game2.updateRequired) {
                        GameApp.getInstance();
                        GameApp.fetchServerList();
                        Strings.init();
                        if (Game2.getGame().shops > savedVersion) {
                            Game2.getGame().updating = true;
                            if (Network.getInstance().isConnected()) {
                                Network.getInstance().disconnect();
                            }

                            while (Network.getInstance().isConnected()) {
                                Geometry.sleep(200L);
                            }

                            Canvas.deleteFilesWithPrefix("char_");
                            Canvas.deleteFilesWithPrefix("client_");
                            Canvas.deleteFilesWithPrefix("tree_");
                            Game2.getGame().reset();
                            Network.getInstance().reset();
                            Game2.getGame().setScreen(new BootScreen());
                        }
                    }

                    Canvas.setIntSetting("arr_version_update", Game2.getGame().shops);
                    return;
                }
                case -113:
                    Game2.getGame().getScreen().dismissTop();
                    return;
                case -112:
                    clearMenuLabels();
                    return;
                case -111:
                    refreshReviewScreen();
                    return;
                case -109:
                    if (Game2.getGame().getScreen().getTop() instanceof MapScreen) {
                        ((MapScreen) Game2.getGame().getScreen().getTop()).slotsList.setToggled(packet.readBoolean());
                    }
                    return;
                case -108:
                    SaveScreen.folder = packet.readString();
                    SaveScreen.treeIds = new int[packet.readInt()];

                    for (int i = 0; i < SaveScreen.treeIds.length; ++i) {
                        SaveScreen.treeIds[i] = packet.readShort();
                        String treeName = "tree_" + SaveScreen.treeIds[i];
                        if (Geometry.fileExists(Canvas.slots + treeName + ".bin")) {
                            continue;
                        }

                        // The first missing tree triggers a download of the whole icon archive
                        if (!Game2.getGame().downloadingTrees) {
                            Game2.downloadProgress = 0;
                            Game2.getGame().downloadingTrees = true;
                            Game2.getGame().clearCaches();
                            Canvas.unzipAsset(Canvas.openAsset(SaveScreen.folder + "/iconTree.zip"));
                            Packet.newPacketF((byte) 6).send();
                            return;
                        }

                        Canvas.storeAsset(treeName,
                                Canvas.openAsset(SaveScreen.folder + "/iconTree/" + SaveScreen.treeIds[i] + ".png"));
                        ((BootScreen) Game2.getGame().getScreen()).release();
                        ((BootScreen) Game2.getGame().getScreen()).release();
                    }

                    return;
                case -107:
                    GameScreen.getInstance().channel = packet.readByte();
                    return;
                case -105:
                    GameScreen.getInstance().askPlayerAction(packet);
                    return;
                case -104: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        GameScreen.targetName = packet.readString();
                        short amount = packet.readShort();
                        int duration = packet.readInt();
                        Game2.getGame().getScreen().showInput(GameScreen.targetName + Strings.labelPrefix + amount
                                + Strings.labelMiddle + Geometry.formatTime(duration) + Strings.labelSuffix,
                                Strings.defaultText, 2987, 2988, screen);
                    } catch (Exception e) {
                        Geometry.logError();
                    }
                    return;
                }
                case -85: {
                    try {
                        short row = packet.readShort();
                        int value = packet.readInt();
                        Panel top = Game2.getGame().getScreen().getTop();
                        if (top instanceof CellGridScreen) {
                            ((CellGridScreen) top).setSelection(row, value);
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                case -80:
                    GameScreen.getInstance().elapsed = packet.readLong();
                    GameScreen.getInstance().animCount = packet.readInt();
                    GameScreen.getInstance().fastMode = packet.readBoolean();
                    return;
                case -79:
                    GameScreen.getInstance().dialogOpen = packet.readBoolean();
                    return;
                case -78:
                    Geometry.timeOffset = packet.readLong() - System.currentTimeMillis();
                    new StringBuilder("l: ").append(Geometry.timeOffset);
                    Geometry.logState();
                    return;
                case -77: {
                    GameScreen screen = GameScreen.getInstance();
                    String title = Strings.menuTitle;
                    String[] options = Strings.menuOptions;
                    screen.showPrompt(new CommandMenu(screen, title, options,
                            new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 904}));
                    return;
                }
                case -75:
                    GameScreen.getInstance().onSkillBarUpdate(packet);
                    return;
                case -73:
                    GameScreen.getInstance().npcDialogResponse(packet);
                    return;
                case -72:
                    GameScreen.getInstance().onCloseShop(packet);
                    return;
                case -70:
                    GameScreen.getInstance().removeItemById(packet);
                    return;
                case -69:
                    GameScreen.getInstance().updateGold(packet);
                    return;
                case -67: {
                    Hero.getInstance().focus = packet.readByte();
                    Panel top = GameScreen.getInstance().getTop();
                    if (top instanceof MapScreen) {
                        ((MapScreen) top).refreshMap();
                    }
                    return;
                }
                case -61:
                    GameScreen.getInstance().parseListItems(packet);
                    return;
                case -60:
                    GameScreen.getInstance().handleDiplomacyData(packet);
                    return;
                case -59: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        screen.levelDefs = packet.readBoolean();
                    } catch (Exception e) {
                        Geometry.logError();
                    }
                    return;
                }
                case -58:
                    Hero.getInstance().altWeapon = packet.readBoolean();
                    if (Game2.getGame().getScreen().getTop() instanceof MapScreen) {
                        ((MapScreen) Game2.getGame().getScreen().getTop()).hideToggle.setToggled(Hero.getInstance().altWeapon);
                    }
                    return;
                case -57:
                    if (Game2.getGame().getScreen().getTop() instanceof WheelScreen) {
                        ((WheelScreen) Game2.getGame().getScreen().getTop()).showResult(packet);
                    }
                    return;
                case -56:
                    GameScreen.getInstance().handleFoodDataResponse(packet);
                    return;
                case -55:
                    if (Game2.getGame().getScreen().getTop() instanceof Popup) {
                        ((Popup) Game2.getGame().getScreen().getTop()).handlePacket(packet);
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            new StringBuilder("cons: ").append(packet.type);
            Geometry.logException();
        }
    }

    private static void handleLoadResult(Packet packet) {
        try {
            ((LoginMenu) Game2.getGame().getScreen()).closeLogin();
        } catch (Exception e) {
            Geometry.logError();
        }

        try {
            SaveScreen saveScreen = new SaveScreen();
            saveScreen.load(packet);
            Game2.getGame().setScreen(saveScreen);
        } catch (Exception e) {
            Geometry.logError();
        }
    }

    public static PacketHandler getInstance() {
        if (instance == null) {
            instance = new PacketHandler();
        }

        return instance;
    }

    private static void clearMenuLabels() {
        ScreenHost screen = Game2.getGame().getScreen();
        for (int i = 0; i < screen.stack.size(); i++) {
            if (screen.stack.get(i) instanceof MenuScreen) {
                MenuScreen menuScreen = (MenuScreen) screen.stack.get(i);
                ((Button2) null).setText("");
                ((Button2) null).setText("");
                return;
            }
        }
    }

    private static void refreshReviewScreen() {
        ScreenHost screen = Game2.getGame().getScreen();
        for (int i = 0; i < screen.stack.size(); i++) {
            if (screen.stack.get(i) instanceof ReviewScreen) {
                ((ReviewScreen) screen.stack.get(i)).refreshReview();
                return;
            }
        }
    }

    @Override
    public final void onEnter() {
        GameApp.handshake = true;
        if (!Game2.paused) {
            new StringBuilder().append(Geometry.formatVersion(Game2.getGame().shops)).append(", ").append(Game2.getGame().quests);
            Geometry.logState();
            return;
        }
        Game2.paused = false;
    }

    @Override
    public final void onEvent(Packet packet) {
        try {
            switch (packet.type) {
                case -125:
                    // A prefix byte selects the sub-opcode
                    packet.type = packet.readByte();
                    if (packet.type == -128) {
                        Game2.getGame().getScreen().showPrompt(Canvas.createScreen(packet.readBytes()));
                    } else if (packet.type == -126) {
                        Game2.getGame().getScreen().removePanel(4);
                    }
                    return;
                case -124:
                    packet.type = packet.readByte();
                    return;
                case -123:
                    packet.type = packet.readByte();
                    this.handleServerMessage(packet);
                    return;
                case -122:
                    packet.type = packet.readByte();
                    switch (packet.type) {
                        case -124: {
                            String user = packet.readString();
                            if (Game2.getGame().getScreen() instanceof LoginMenu) {
                                ((LoginMenu) Game2.getGame().getScreen()).setUser(user);
                            }
                            return;
                        }
                        case -119: {
                            short serverId = Game2.getGame().nameText.id;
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

                            if (GameApp.getInstance().getSessionListener() != null) {
                                GameApp.getInstance().getSessionListener()
                                        .onLogin("" + server, "" + playerId, playerName, "" + level);
                            }

                            if (Gdx.app.getType() == ApplicationType.Desktop) {
                                GameApp.getInstance().setUserName(LoginMenu.getInstance().getSavedName());
                                GameApp.getInstance().setUserToken(LoginMenu.getInstance().getSavedToken());
                            }
                            return;
                        }
                        case -128:
                            if (PendingOverlay.current != null) {
                                PendingOverlay.current.dismiss();
                                PendingOverlay.current = null;
                            }

                            handleLoadResult(packet);
                            Game2.paused = false;
                            return;
                        case -127:
                            Hero.getInstance().readInfo(packet);
                            GameScreen.getInstance().reset2();
                            TargetPanel.setCurrent((TargetPanel) null);
                            return;
                        case -126:
                            Gdx.net.openURI(packet.readString());
                            GameApp.getInstance();
                            GameApp.exit();
                            return;
                        default:
                            return;
                    }
                case -110:
                    Game2.getGame().getScreen().createMenu(packet.readString());
                    return;
                case -109:
                    Game2.getGame().getScreen().showNotice(packet.readString(), packet.readByte());
                    return;
                case -108: {
                    String text = packet.readString();
                    Logger.log(7, Strings.defaultText, text);
                    Game2.getGame().getScreen().showNotice(text, -2560);
                    return;
                }
                case -107: {
                    String text = packet.readString();
                    boolean silent = false;
                    try {
                        silent = packet.readBoolean();
                    } catch (Exception e) {
                    }

                    if (!silent) {
                        Logger.log(7, Strings.defaultText, text);
                    }

                    Game2.getGame().getScreen().showBanner(text, -1);
                    return;
                }
                case -106: {
                    String text = packet.readString();
                    Logger.log(7, Strings.defaultText, text);
                    Game2.getGame().getScreen().showBanner(text, -2560);
                    return;
                }
                case -105: {
                    String text = packet.readString();
                    Logger.log(7, Strings.defaultText, text);
                    Game2.getGame().getScreen().showBanner(text, -65536);
                    return;
                }
                case -104:
                    SessionFlags.loggedIn = true;
                    Game2.getGame().loginPending = false;
                    GameScreen.getInstance().reset();
                    GameScreen.loginTime = Geometry.now();
                    return;
                case -103:
                    GameScreen.getInstance().clearWorld();
                    GameScreen.getInstance().loadWorld(packet);
                    return;
                case -102:
                    GameScreen.getInstance().readMapData(packet);
                    return;
                case -101: {
                    GameScreen screen = GameScreen.getInstance();
                    int id = packet.readInt();
                    for (int i = 0; i < screen.players.size(); i++) {
                        Hero player = (Hero) screen.players.elementAt(i);
                        if (player.id == id) {
                            if (player.target == null && player.waypoints.size() <= 0) {
                                screen.players.removeElementAt(i);
                                return;
                            }
                            screen.buddies.addElement(player);
                            return;
                        }
                    }
                    return;
                }
                case -99:
                    GameScreen.getInstance().removeBoxItem(packet);
                    return;
                case -98: {
                    Hero player = GameScreen.getInstance().findPlayerOrSelf(packet.readInt());
                    if (player != null) {
                        player.readState(packet);
                        if (player.isLocalPlayer()) {
                            Game2.getGame().loginPending = false;
                        }
                    }
                    return;
                }
                case -97:
                    try {
                        Game2.getGame().setScreen(new Broadcast(packet.readByte(), packet.readString(), packet.readString()));
                    } catch (Exception e) {
                        Geometry.logError();
                    }
                    return;
                case -96:
                    GameScreen.getInstance().updateParty(packet);
                    return;
                case -95:
                    GameScreen.getInstance().onSlotUpdated(packet);
                    return;
                case -94: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Hero player = screen.findPlayerOrSelf(packet.readInt());
                        Item item = new Item();
                        item.read(packet);
                        if (item.templateId >= 0) {
                            player.equippedItems[14] = item;
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                case -93: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        GameScreen.targetName = packet.readString();
                        Game2.getGame().getScreen().showInput(GameScreen.targetName + Strings.labelSpawn,
                                Strings.defaultText, 2989, 2990, screen);
                    } catch (Exception e) {
                        Geometry.logError();
                    }
                    return;
                }
                case -89: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        long start = packet.readLong();
                        long end = packet.readLong();
                        long remaining = packet.readLong();
                        String timeStr = Strings.elapsedLabel + Geometry.formatSeconds((int) (start / 1000L));
                        timeStr = timeStr + Strings.elapsedLabelB + Geometry.formatSeconds((int) (end / 1000L));
                        if (start > end) {
                            timeStr = timeStr + Strings.timeSuffixA;
                        } else {
                            timeStr = timeStr + Strings.timeSuffixB + Geometry.formatTime(remaining);
                        }
                        screen.chatText = timeStr;
                    } catch (Exception e) {
                        Geometry.logError();
                    }
                    return;
                }
                case -88:
                    GameScreen.getInstance().updateRanking(packet);
                    return;
                case -87: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        screen.elapsedTime = packet.readLong();
                        screen.levelIndex = packet.readLong();
                        screen.level = packet.readInt();
                    } catch (Exception e) {
                        Geometry.logError();
                    }
                    return;
                }
                case -55:
                    GameScreen.getInstance().readQuestList(packet);
                    return;
                case -54:
                    GameScreen.getInstance().readQuestDetail(packet);
                    return;
                case -53:
                    GameScreen.getInstance().readAchievements(packet);
                    return;
                case -52:
                    GameScreen.getInstance().readMailList(packet);
                    return;
                case -51:
                    GameScreen.getInstance().readMailDetail(packet);
                    return;
                case -50:
                    GameScreen.getInstance().readFriendList(packet);
                    return;
                case -49:
                    GameScreen.getInstance().readGuildInfo(packet);
                    return;
                case -48: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        short index = packet.readShort();
                        Creep creep = (Creep) screen.creeps.elementAt(index);
                        String text = packet.readString();
                        creep.bubble = new Bubble(text);
                    } catch (Exception e) {
                        Geometry.logError();
                    }
                    return;
                }
                case -47:
                    GameScreen.getInstance().readCreepList(packet);
                    return;
                case -46:
                    GameScreen.getInstance().displayEntityName2Alt(packet);
                    return;
                case -45: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Effect effect = new Effect(packet.readShort(), packet.readShort(), packet.readShort(), packet.readByte());
                        screen.buffList2.addElement(effect);
                    } catch (Exception e) {
                        Geometry.logError();
                    }
                    return;
                }
                case -44:
                    GameScreen.getInstance().readShopItems(packet);
                    return;
                case -43:
                    GameScreen.getInstance().displayEntityName(packet);
                    return;
                case -36:
                    GameScreen.getInstance().readSkillTree(packet);
                    return;
                case -35:
                    GameScreen.getInstance().readCooldowns(packet);
                    return;
                case -32: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        screen.showPrompt(new InfoDialog(screen, packet));
                    } catch (Exception e) {
                        Geometry.logError();
                    }
                    return;
                }
                case -31:
                    GameScreen.getInstance().serverIndex = packet.readInt();
                    return;
                case -30:
                    GameScreen.getInstance().displaySpellNameBreak(packet);
                    return;
                case -29:
                    GameScreen.getInstance().readRewards(packet);
                    return;
                case -28:
                    GameScreen.getInstance().progressValue = packet.readInt();
                    GameScreen.getInstance().progressMax = packet.readInt();
                    return;
                case -27:
                    GameScreen.getInstance().readSessionStats(packet);
                    return;
                case -26:
                    GameScreen.getInstance().updateEntityPos(packet);
                    return;
                case -25: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Item item = Hero.getInstance().bagItems[packet.readShort()];
                        Panel top = screen.getTop();
                        if (top instanceof InventoryScreen) {
                            ((InventoryScreen) top).showItemMenu(item, packet.readString());
                            return;
                        }
                        if (top instanceof GameScreen) {
                            String[] options = Geometry.split(packet.readString(), ";");
                            screen.showPrompt(new CommandMenu(screen, "", options, 30000));
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                case -24:
                    GameScreen.getInstance().readTitles(packet);
                    return;
                case -23:
                    GameScreen.getInstance().readPetInfo(packet);
                    return;
                case -22:
                    GameScreen.getInstance().readMountInfo(packet);
                    return;
                case -21: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Panel top = screen.getTop();
                        if (top instanceof MapScreen) {
                            ((MapScreen) top).slots = false;
                        }
                        Item newItem = new Item();
                        newItem.read(packet);
                        newItem.sortKey = newItem.getDefinition().rarity;
                        if (newItem.millisLeft == 0L) {
                            Hero.getInstance().equippedItems[newItem.sortKey] = null;
                            return;
                        }
                        Hero.getInstance().equippedItems[newItem.sortKey] = newItem;
                    } catch (Exception e) {
                        Geometry.logError();
                    }
                    return;
                }
                case -18:
                    GameScreen.getInstance().onSwap(packet);
                    return;
                case -17:
                    GameScreen.getInstance().resetStats(packet);
                    return;
                case -16: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        byte container = packet.readByte();
                        Panel top = screen.getTop();
                        if (top instanceof MapScreen) {
                            ((MapScreen) top).slots = false;
                        }
                        if (container == 0) {
                            Hero.getInstance().bagItems[packet.readShort()] = null;
                        } else if (container == 1) {
                            Hero.getInstance().boxItems[packet.readShort()] = null;
                        } else if (container == 2) {
                            Hero.getInstance().equippedItems[packet.readShort()] = null;
                        } else if (container == 3) {
                            Hero.getInstance().auxItems[packet.readShort()] = null;
                        } else if (container == 4) {
                            Hero.getInstance().extraItems[packet.readShort()] = null;
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                case -15:
                    GameScreen.getInstance().handleMapCellUpdate(packet);
                    return;
                case -14:
                    GameScreen.getInstance().refreshCurrentScreen();
                    return;
                case -13:
                    GameScreen.getInstance().updateWorldState(packet);
                    return;
                case -12:
                    GameScreen.getInstance().handleGlobalFlag(packet);
                    return;
                case -11: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Panel top = screen.getTop();
                        if (top instanceof SpinScreen) {
                            SpinScreen spin = (SpinScreen) top;
                            spin.mode = packet.readByte();
                            spin.resultFirst = packet.readByte();
                            spin.resultSecond = packet.readByte();
                            spin.resultThird = packet.readByte();
                            switch (packet.readByte()) {
                                case 1:
                                    spin.slot = 4;
                                    break;
                                case 2:
                                    spin.slot = 3;
                                    break;
                                case 3:
                                    spin.slot = 2;
                                    break;
                                case 4:
                                    spin.slot = 1;
                                    break;
                                case 5:
                                    spin.slot = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        Geometry.logError();
                    }
                    return;
                }
                case -10: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Panel top = screen.getTop();
                        if (top instanceof SpinScreen) {
                            SpinScreen spin = (SpinScreen) top;
                            spin.mode = packet.readByte();
                            spin.shownFirst = spin.resultFirst = packet.readByte();
                            spin.shownSecond = spin.resultSecond = packet.readByte();
                            spin.shownThird = spin.resultThird = packet.readByte();
                            if (spin.shownThird == 1) {
                                // Five segments, 72 degrees apart
                                switch (spin.shownFirst) {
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
                        Geometry.logError();
                    }
                    return;
                }
                case -9:
                    GameScreen.getInstance().updateEntityState(packet);
                    return;
                case -8:
                    GameScreen.getInstance().readBuffs(packet);
                    return;
                case -6: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Panel top = screen.getTop();
                        if (top instanceof ExchangePanel) {
                            ((ExchangePanel) top).handlePacket(packet);
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                case -5: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        byte kind = packet.readByte();
                        byte status = packet.readByte();
                        switch (kind) {
                            case 0:
                                if (status < 0) {
                                    screen.eventPrimary = null;
                                    Hero.getInstance().effects.addElement(new Effect(105, 0, 0, 2));
                                } else {
                                    if (screen.eventPrimary == null) {
                                        Hero.getInstance().effects.addElement(new Effect(105, 0, 0, 2));
                                    }
                                    EventInfo info = new EventInfo(kind);
                                    info.status = status;
                                    info.target = packet.readShort();
                                    info.current = packet.readShort();
                                    info.bonus = packet.readShort();
                                    info.rewardId = packet.readShort();
                                    info.rewardCount = packet.readShort();
                                    info.rewardIdExtra = packet.readShort();
                                    info.rewardCountExtra = packet.readShort();
                                    info.limit = packet.readShort();
                                    packet.readString();
                                    packet.readString();
                                    info.description = packet.readString();
                                    screen.eventPrimary = info;
                                    if (info.isComplete()) {
                                        Hero.getInstance().effects.addElement(new Effect(85, 0, 0));
                                    }
                                }
                                if (screen.eventPrimary != null) {
                                    EventTab.selected = kind;
                                    screen.eventIndicator.setHighlighted(true);
                                }
                                break;
                            case 1:
                                if (status < 0) {
                                    screen.eventSecondary = null;
                                    Hero.getInstance().effects.addElement(new Effect(105, 0, 0, 2));
                                } else {
                                    if (screen.eventSecondary == null) {
                                        Hero.getInstance().effects.addElement(new Effect(105, 0, 0, 2));
                                    }
                                    EventInfo info = new EventInfo(kind);
                                    info.status = status;
                                    info.target = packet.readByte();
                                    info.rewardId = packet.readShort();
                                    info.rewardCount = packet.readShort();
                                    info.rewardIdExtra = packet.readShort();
                                    info.rewardCountExtra = packet.readShort();
                                    info.description = packet.readString();
                                    screen.eventSecondary = info;
                                    if (info.isComplete()) {
                                        Hero.getInstance().effects.addElement(new Effect(85, 0, 0));
                                    }
                                }
                                if (screen.eventSecondary != null) {
                                    EventTab.selected = kind;
                                    screen.eventIndicator.setHighlighted(true);
                                }
                                break;
                            case 2:
                                if (status < 0) {
                                    screen.eventProgress = null;
                                    Hero.getInstance().effects.addElement(new Effect(105, 0, 0, 2));
                                } else {
                                    if (screen.eventProgress == null) {
                                        Hero.getInstance().effects.addElement(new Effect(105, 0, 0, 2));
                                    }
                                    EventProgress progress = new EventProgress(status);
                                    progress.value = packet.readShort();
                                    progress.claimed = packet.readBoolean();
                                    screen.eventProgress = progress;
                                    if (progress.isComplete() && !progress.claimed) {
                                        Hero.getInstance().effects.addElement(new Effect(85, 0, 0));
                                    }
                                }
                                if (screen.eventProgress != null) {
                                    EventTab.selected = kind;
                                    screen.eventIndicator.setHighlighted(true);
                                }
                                break;
                            default:
                                break;
                        }
                        screen.eventIndicator.refresh();
                    } catch (Exception e) {
                    }
                    return;
                }
                case -4: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Panel top = screen.getTop();
                        if (top instanceof MapScreen) {
                            ((MapScreen) top).slots = false;
                        }
                        Item item = new Item();
                        item.read(packet);
                        if (item.millisLeft == 0L) {
                            Hero.getInstance().bagItems[item.sortKey] = null;
                            return;
                        }
                        Hero.getInstance().bagItems[item.sortKey] = item;
                    } catch (Exception e) {
                        Geometry.logError();
                    }
                    return;
                }
                case -2:
                    GameScreen.getInstance().updateLevel(packet);
                    return;
                case -1:
                    GameScreen.getInstance().onTileHover(packet);
                    return;
                case 0:
                    GameScreen.getInstance().levelUpPanel(packet);
                    return;
                case 1:
                    GameScreen.getInstance().readChatHistory(packet);
                    return;
                case 2:
                    GameScreen.getInstance().spawnNetEntity(packet);
                    return;
                case 3:
                    GameScreen.getInstance().updateExp(packet);
                    return;
                case 4:
                    GameScreen.getInstance().updateEntityClass(packet);
                    return;
                case 5:
                    GameScreen.getInstance().updateItem(packet);
                    return;
                case 6:
                    GameScreen.getInstance().destroyEntity(packet);
                    return;
                case 7:
                    GameScreen.getInstance().displayDamageAnimation(packet);
                    return;
                case 12:
                    GameScreen.getInstance().resetNetPlayerState(packet);
                    return;
                case 13:
                    GameScreen.getInstance().readTeamInfo(packet);
                    return;
                case 15:
                    GameScreen.getInstance().playToast(packet);
                    return;
                case 16:
                    GameScreen.getInstance().readTeamMembers(packet);
                    return;
                case 17:
                    GameScreen.getInstance().boxProgress(packet);
                    return;
                case 18:
                    GameScreen.getInstance().readArenaInfo(packet);
                    return;
                case 19:
                    GameScreen.getInstance().readArenaResult(packet);
                    return;
                case 20:
                    GameScreen.getInstance().showTaskHint(packet);
                    return;
                case 21:
                    GameScreen.getInstance().displaySpellName(packet);
                    return;
                case 22: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        byte channel = packet.readByte();
                        String sender = packet.readString();
                        String text = packet.readString();
                        Notice notice = null;
                        try {
                            Notice entry = new Notice();
                            entry.timestamp = packet.readLong();
                            entry.width = packet.readInt();
                            entry.owner = new Item();
                            entry.owner.read(packet);
                            screen.pathList.addElement(entry);
                            notice = entry;
                        } catch (Exception e) {
                        }
                        if (channel > 0) {
                            if (channel == 1) {
                                text = ":-loa" + text;
                            }
                            StringBuilder builder;
                            if (sender.toLowerCase().equals(Strings.ownName.toLowerCase())) {
                                Game2.getGame().getScreen();
                                builder = new StringBuilder("c#yellow");
                                builder.append(text);
                            } else {
                                Game2.getGame().getScreen();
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
                    GameScreen.getInstance().readDailyTasks(packet);
                    return;
                case 24:
                    GameScreen.getInstance().updateQuestProgress(packet);
                    return;
                case 25:
                    GameScreen.getInstance().displayEntityName2Pos(packet);
                    return;
                case 26:
                    GameScreen.getInstance().showInteractResponse(packet);
                    return;
                case 27:
                    GameScreen.getInstance().readEventList(packet);
                    return;
                case 28:
                    GameScreen.getInstance().readEventReward(packet);
                    return;
                case 29:
                    GameScreen.getInstance().readLuckyDraw(packet);
                    return;
                case 31:
                    GameScreen.getInstance().readAuctionList(packet);
                    return;
                case 32:
                    GameScreen.getInstance().readAuctionItem(packet);
                    return;
                case 33:
                    GameScreen.getInstance().readMarketInfo(packet);
                    return;
                case 34:
                    GameScreen.getInstance().setGold(packet);
                    return;
                case 35:
                    GameScreen.getInstance().answerPromptPrize(packet);
                    return;
                case 36:
                    GameScreen.getInstance().readNpcInfo(packet);
                    return;
                case 37:
                    GameScreen.getInstance().readNpcShop(packet);
                    return;
                case 43:
                    GameScreen.getInstance().readBlockInfo(packet);
                    return;
                case 44: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        screen.blockMap.slots.clear();
                        screen.blockMap.net = false;
                        Panel top = screen.getTop();
                        if (top instanceof SlotListPanel) {
                            ((SlotListPanel) top).refreshSlots();
                        }
                    } catch (Exception e) {
                        Geometry.logError();
                    }
                    return;
                }
                case 45:
                    GameScreen.getInstance().addBlockSlot(packet);
                    return;
                case 49:
                    GameScreen.getInstance().readToolbarItems(packet);
                    return;
                case 50:
                    GameScreen.getInstance().updateToolbarItem(packet);
                    return;
                case 51:
                    GameScreen.getInstance().removeToolbarItem(packet);
                    return;
                case 52:
                    GameScreen.getInstance().refreshToolbar(packet);
                    return;
                case 54:
                    GameScreen.getInstance().readCraftRecipes(packet);
                    return;
                case 55:
                    GameScreen.getInstance().readCraftResult(packet);
                    return;
                case 56:
                    GameScreen.getInstance().readUpgradeInfo(packet);
                    return;
                case 57:
                    GameScreen.getInstance().readUpgradeResult(packet);
                    return;
                case 58:
                    GameScreen.getInstance().readGemInfo(packet);
                    return;
                case 59:
                    GameScreen.getInstance().readGemResult(packet);
                    return;
                case 60:
                    GameScreen.getInstance().readEnchantInfo(packet);
                    return;
                case 61:
                    GameScreen.getInstance().readEnchantResult(packet);
                    return;
                case 63:
                    GameScreen.getInstance().readNpcList(packet);
                    return;
                case 64:
                    GameScreen.getInstance().readMonsterHp(packet, Hero.getInstance());
                    return;
                case 65:
                    GameScreen.getInstance().readCharacterPos(packet, Hero.getInstance());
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
                    GameScreen.getInstance().readCharacterPos(packet, null);
                    return;
                case 70:
                    GameScreen.getInstance().updateMonsterHp(packet, null);
                    return;
                case 71:
                    GameScreen.getInstance().applyUpdate(packet, null);
                    return;
                case 72:
                    GameScreen.getInstance().updateRemotePosition(packet);
                    return;
                case 73:
                    GameScreen.getInstance().updateRemoteState(packet);
                    return;
                case 74:
                    GameScreen.getInstance().resetAim();
                    return;
                case 75:
                    GameScreen.getInstance().spawnEntity(packet);
                    return;
                case 76:
                    GameScreen.getInstance().moveEntity(packet);
                    return;
                case 77:
                    GameScreen.getInstance().onSlotRemove(packet);
                    return;
                case 78:
                    GameScreen.getInstance().parseActionsAndFlags(packet);
                    return;
                case 79:
                    GameScreen.getInstance().destroyItem(packet);
                    return;
                case 80:
                    GameScreen.getInstance().onPlayerRef(packet);
                    return;
                case 81: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Panel top = screen.getTop();
                        if (top instanceof DeckScreen) {
                            ((DeckScreen) top).ready2 = 2;
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                case 82:
                    GameScreen.getInstance().onPlayerLeave(packet);
                    return;
                case 83: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Panel top = screen.getTop();
                        if (top instanceof DeckScreen) {
                            ((DeckScreen) top).refreshDeck();
                        }
                        Hero.getInstance().gold = packet.readInt();
                        Hero.getInstance().readItemArray(packet, Hero.getInstance().bagItems);
                    } catch (Exception e) {
                    }
                    return;
                }
                case 86:
                    GameScreen.getInstance().readPlayerTitle(packet);
                    return;
                case 87: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Hero.getInstance().reportStrengthDelta(packet.readInt(), false, false);
                        Hero.getInstance().reportAgilityDelta(packet.readInt(), false, true);
                        short slot = packet.readShort();
                        if (slot >= 0) {
                            Hero.getInstance().bagItems[slot] = null;
                        }
                        Panel top = screen.getTop();
                        if (top instanceof ProductionPanel) {
                            ((ProductionPanel) top).refreshReply();
                        }
                        Game2.getGame().getScreen().showBanner(Strings.mainTitle, -2560);
                    } catch (Exception e) {
                    }
                    return;
                }
                case 89:
                    GameScreen.getInstance().applyOtherPlayerEffect(packet);
                    return;
                case 90:
                    GameScreen.getInstance().useSpellOnTarget(packet);
                    return;
                case 91:
                    GameScreen.getInstance().playAnyAnimation(packet);
                    return;
                case 92:
                    GameScreen.getInstance().playEffectAnimation(packet);
                    return;
                case 93:
                    GameScreen.getInstance().readEffectList(packet);
                    return;
                case 94:
                    GameScreen.getInstance().readSkillEffect(packet);
                    return;
                case 97:
                    GameScreen.getInstance().readBuildList(packet);
                    return;
                case 98:
                    GameScreen.getInstance().readBuildResult(packet);
                    return;
                case 99: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Hero.getInstance().reportAgilityDelta(packet.readInt(), false, true);
                        Hero.getInstance().bagItems[packet.readShort()] = null;
                        Panel top = screen.getTop();
                        if (!(top instanceof UpgradePanel)) {
                            return;
                        }
                        UpgradePanel upgradePanel = (UpgradePanel) top;
                        upgradePanel.clearSelection();
                        UpgradePanel.resetSelection();
                        upgradePanel.refresh();
                        Game2.getGame().getScreen().showBanner(Strings.noticeText, -2560);
                    } catch (Exception e) {
                    }
                    return;
                }
                case 100:
                    GameScreen.getInstance().readBuildInfo(packet);
                    return;
                case 101:
                    GameScreen.getInstance().readBuildProgress(packet);
                    return;
                case 102:
                    GameScreen.getInstance().loadResourceAsSprite(packet);
                    return;
                case 103:
                    GameScreen.getInstance().loadResourceAsImage(packet);
                    return;
                case 104:
                    GameScreen.getInstance().readEquipInfo(packet);
                    return;
                case 105:
                    GameScreen.getInstance().loadSpellSlots(packet);
                    return;
                case 106:
                    GameScreen.getInstance().parseBagItem(packet);
                    return;
                case 107:
                    GameScreen.getInstance().setSkillValue(packet);
                    return;
                case 108:
                    GameScreen.getInstance().setQuickSlot(packet);
                    return;
                case 109:
                    GameScreen.getInstance().readSkillList(packet);
                    return;
                case 110: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Panel top = screen.getTop();
                        if (top instanceof MapScreen) {
                            ((MapScreen) top).slots = false;
                        }
                        Hero.getInstance().bagItems[packet.readShort()] = null;
                    } catch (Exception e) {
                    }
                    return;
                }
                case 111:
                    GameScreen.getInstance().readItemInfo(packet);
                    return;
                case 112:
                    GameScreen.getInstance().getGameState2(packet);
                    return;
                case 113:
                    GameScreen.getInstance().readMapInfo(packet);
                    return;
                case 114:
                    GameScreen.getInstance().readPortals(packet);
                    return;
                case 115:
                    GameScreen.getInstance().readMapObjects(packet);
                    return;
                case 116:
                    GameScreen.getInstance().readMapNpcs(packet);
                    return;
                case 117:
                    GameScreen.getInstance().readMapItems(packet);
                    return;
                case 118:
                    GameScreen.getInstance().readMapEffects(packet);
                    return;
                case 119:
                    GameScreen.getInstance().readMapMonsters(packet);
                    return;
                case 120:
                    GameScreen.getInstance().readMapPlayers(packet);
                    return;
                case 121: {
                    GameScreen screen = GameScreen.getInstance();
                    try {
                        Hero.getInstance().gold = packet.readInt();
                        Hero.getInstance().silver = packet.readInt();
                        Hero.getInstance().gems = packet.readInt();
                        Hero.getInstance().tokens = packet.readInt();
                        short count = packet.readShort();
                        for (int i = 0; i < count; i++) {
                            Item item = new Item();
                            item.read(packet);
                            int gained = item.getQuantity();
                            if (Hero.getInstance().bagItems[item.sortKey] != null) {
                                gained -= Hero.getInstance().bagItems[item.sortKey].getQuantity();
                            }
                            Hero.getInstance().bagItems[item.sortKey] = item;
                            if (item.millisLeft == 0L) {
                                Hero.getInstance().bagItems[item.sortKey] = null;
                            } else if (item.templateId != 160) {
                                Logger.log(7, Strings.defaultText,
                                        Strings.gainedLabel + " " + gained + " " + item.getDefinition().name);
                                Game2.getGame().getScreen().showBanner(
                                        Strings.gainedLabel + " " + gained + " " + item.getDefinition().name, -1);
                            }
                        }
                        Panel top = screen.getTop();
                        if (top instanceof ShopPanel) {
                            screen.removePanel(top.id);
                            return;
                        }
                        if (top instanceof BagPanel) {
                            BagPanel bagPanel = (BagPanel) top;
                            if (bagPanel.grid != null) {
                                bagPanel.grid.setDirty(true);
                            }
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                case 122:
                    GameScreen.getInstance().readMapEvents(packet);
                    return;
                case 123: {
                    Hero player = GameScreen.getInstance().findPlayer(packet.readInt());
                    if (player != null) {
                        short x = packet.readShort();
                        short y = packet.readShort();
                        player.waypoints.addElement(new Waypoint(x, y, player.moveSpeed));
                        player.moveState = 2;
                    }
                    return;
                }
                case 126:
                    GameScreen.getInstance().readNotices(packet);
                    return;
                case 127:
                    return;
                case 10:
                    GameScreen.getInstance().parseInventoryData(packet);
                    return;
                case 39:
                    GameScreen.getInstance().readStorageInfo(packet);
                    return;
                case 41:
                    GameScreen.getInstance().readBoxInfo(packet);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            new StringBuilder("cons: ").append(packet.type);
            Geometry.logException();
        }
    }

    @Override
    public final void onExit() {
        if (!GameApp.handshake) {
            GameApp.getInstance().retryConnection();
            BootScreen.progress = 100;
            return;
        }
        if (!Game2.paused) {
            ScreenHost screen = Game2.getGame().getScreen();
            if (!screen.stack.contains(this.pendingTask)) {
                this.pendingTask.show(Strings.promptTitle, screen);
                screen.showPrompt(this.pendingTask);
            }
        }
    }

    @Override
    public final void onTick() {
        if (!Game2.paused) {
            if (GameScreen.getInstance().blockMap != null) {
                GameScreen.getInstance().blockMap.slots.clear();
            }

            if (Game2.getGame().updating) {
                Game2.getGame().updating = false;
                return;
            }

            ScreenHost screen = Game2.getGame().getScreen();
            if (!screen.stack.contains(this.pendingTask)) {
                this.pendingTask.show(Strings.logoutTitle, screen);
                screen.showPrompt(this.pendingTask);
            }
        }
    }
}
