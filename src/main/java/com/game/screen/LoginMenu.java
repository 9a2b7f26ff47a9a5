/*
 * Shows the desktop login screen, with server selection, account and password fields, and a list
 * of saved accounts; create chooses this screen or GuestMenu by platform after closing any open
 * connection. Saved accounts are read from storage as a count followed by decoded name and
 * password pairs, and saveAccount rewrites the whole list encoded in the same layout. The user
 * field calls selectAccount whenever it lays out again, so typing a saved name fills its password.
 * login pushes a menu, sets saveCredentials and starts a LoginTask, which builds packet -127 from
 * the field texts through buildLoginPacket.
 */
package com.game.screen;

import com.game.ui.DisplaySettingsPanel;
import com.game.ui.ListPanel;
import com.game.ui.LoginScreen;
import com.game.ui.ServerSelectPanel;
import com.game.ui.SettingsScreen;
import com.game.ui.SettingsScreen2;
import com.game.ui.StatusScreen;
import com.app.GameApp;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.game.text.Canvas;
import com.game.text.PacketReader;
import com.game.text.DataWriter;
import com.game.text.FontSet;
import com.game.text.Network;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.ItemEntry;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.g.screen.Panel;
import com.g.screen.Panel2;
import com.app.graphics.CanvasRenderer;
import com.app.ui.Button;
import com.app.ui.Button2;
import com.elrarel.keyboard.Shaker;

import java.util.Vector;

/**
 * Login screen for desktop clients. Lets the player choose a server,
 * enter an account and password, and keeps a list of saved accounts.
 */
public final class LoginMenu extends Screen {
    /**
     * Set by the constructor, so getInstance returns the most recently built LoginMenu, or null
     * before any is built.
     */
    private static LoginMenu instance;
    // 1 / -1: sub-menu items slide up / down; 2 / -2: slide finished
    private int phase;
    private int centerX;
    private int centerY;
    /**
     * Top-left of the field column; drawn labels are offset from fieldY in 25 px rows.
     */
    private int fieldX;
    private int fieldY;
    /**
     * Package-visible so the field's own relayout can read its text and call selectAccount.
     */
    ActionButton userField;
    private Button2 passField;
    private Button timeLabel;
    private Button hintLabel;
    /**
     * Each element is a String[2] of name then password, kept with the most recently saved account
     * last.
     */
    private Vector accounts;
    private Vector animItems;
    private boolean loaded;
    /**
     * Set by login and read by saveLogin, which saves nothing while it is false.
     */
    private boolean saveCredentials;

    private LoginMenu() {
        phase = 0;
        instance = this;
        loadAccounts();
        centerX = width / 2;
        centerY = height / 2;
        fieldX = centerX - 50;
        fieldY = centerY - 25;
        userField = new ActionButton(this, fieldX, centerY - 27 + 25, 120, Strings.userFieldTexts[1], this, -11, 0);
        paint(userField);
        userField.maxLength = 50;
        passField = addMenuItem(fieldX, centerY - 27 + 50, 120, Strings.passFieldTexts[1], this, 1);
        passField.maxLength = 50;
        loadAccounts();
        // With saved accounts the user field narrows to 102 px to make room for a list button
        // (event 1013) 2 px to its right, and the fields start filled from the last, most recently
        // saved, entry.
        if (accounts.size() > 0) {
            userField.setSize(102, 22);
            addButton(userField.posX + userField.width + 2, userField.posY + 3, "", this, 1013, 12);
            fillFields((String[]) accounts.lastElement());
        }
        // A name and token supplied by the app replace the saved account, but only when both are
        // non-empty.
        if (!Util.isEmpty(GameApp.getInstance().getUserName())
                && !Util.isEmpty(GameApp.getInstance().getUserToken())) {
            userField.setText(GameApp.getInstance().getUserName());
            passField.setText(GameApp.getInstance().getUserToken());
        }
        // Centred under the user field: its centre minus half of a 100 px button.
        addButton(userField.posX + userField.width / 2 - 50,
                centerY - 25 + 100, Strings.loginText, this, 1001, 13);
        addButton(0, centerY, "", this, 1002, 59);
        // Shows the server label set each frame in update; pressing it or the button beside it
        // opens server selection.
        timeLabel = addButton(fieldX, centerY - 25 - 2, "", this, 1004, -10);
        hintLabel = addButton(timeLabel.posX + timeLabel.width + 2,
                centerY - 25 + 1, "", this, 1004, 12);
        addButton(centerX - 34, centerY - 25 + 75, Strings.webLinkText, this, 2002, -17);
        animItems = new Vector();
        GameApp.getInstance().reload();
    }

    public static Screen create() {
        if (Network.getInstance().isConnected()) {
            // The client's own close: not reported as a lost connection (see PacketHandler.onTick).
            GameApp.getInstance().updating = true;
            Network.getInstance().disconnect();
        }
        // Any platform other than desktop gets the guest screen.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return new LoginMenu();
        }
        return new GuestMenu();
    }

    public static LoginMenu getInstance() {
        return instance;
    }

    /**
     * Waits up to about a second in ten 100 ms passes while connected; if the connection is then
     * closed, copies the current server's detail and level into slots and net. Unlike GuestMenu's
     * login it does not connect, and any exception is dropped.
     */
    public static void waitForSync() {
        try {
            byte i = 0;
            while (i < 10) {
                if (Network.getInstance().isConnected()) {
                    Util.sleep(100L);
                }
                i++;
            }
            if (Network.getInstance().isConnected()) {
                return;
            }
            GameApp.getInstance().slots = GameApp.getInstance().currentServer.detail;
            GameApp.getInstance().net = GameApp.getInstance().currentServer.level;
        } catch (Exception e) {
        }
    }

    /**
     * A missing file leaves an empty list. The file holds a short count then, per account, two
     * strings passed through Util.decode; a read error is logged and entries read before it stay.
     */
    private void loadAccounts() {
        accounts = new Vector();
        PacketReader input = null;
        try {
            input = Canvas.openReader("arr_acc");
            if (input == null) {
                return;
            }
            short count = input.readShort();
            for (short idx = 0; idx < count; idx++) {
                String[] acct = new String[]{Util.decode(input.readString()), Util.decode(input.readString())};
                accounts.add(acct);
            }
        } catch (Exception ex) {
            Util.logError();
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    @Override
    public final void update() {
        super.update();
        // Same slide as GuestMenu: item i moves 4(i+1) px per call toward 22(i+1) px above the
        // anchor, and phase 2 or -2 follows the last item's arrival.
        if (phase == 1) {
            for (byte i = 0; i < animItems.size(); i++) {
                Button item = (Button) animItems.elementAt(i);
                if (item.active) {
                    item.active = false;
                }
                if (item.posY > ((Button) null).posY - (i + 1) * 22) {
                    item.posY -= (short) (4 * (i + 1));
                } else {
                    item.posY = (short) (((Button) null).posY - (i + 1) * 22);
                    if (i == animItems.size() - 1) {
                        phase = 2;
                    }
                }
            }
        } else if (phase == -1) {
            for (byte i = 0; i < animItems.size(); i++) {
                Button item = (Button) animItems.elementAt(i);
                if (item.posY + 4 * (i + 1) < ((Button) null).posY) {
                    item.posY += (short) (4 * (i + 1));
                } else {
                    item.posY = ((Button) null).posY;
                    item.active = true;
                    if (i == animItems.size() - 1) {
                        phase = -2;
                    }
                }
            }
        }
        timeLabel.label = GameApp.getInstance().currentServer.displayLabel();
        // Game data and image caches load once, on the first update.
        if (!loaded) {
            loaded = true;
            GameApp.getInstance();
            GameApp.loadData();
            // The atlas rows came with the data: cut the client images again.
            TileCache.reloadCaches();
        }
    }

    @Override
    public final void handleKey(int elapsed) {
    }

    @Override
    public final void dispatchEvent(int id, Object data, Panel2 panel) {
        // Any press except the toggle closes an open sub-menu.
        if (id != 1010) {
            phase = -1;
        }
        switch (id) {
            case 2002:
                // Opens the external page in the system browser.
                Gdx.net.openURI("https://login.example/oauth/request/index.php");
                break;
            case 1004:
                ItemEntry entry = GameApp.getInstance().currentServer;
                pushScreen(new ServerSelectPanel(this, 1005));
                break;
            case 1005:
                GameApp.getInstance().currentServer = (ItemEntry) data;
                GameApp.getInstance().updating = Network.getInstance().isConnected();
                GameApp.getInstance().reset();
                break;
            case 1002:
                short[] choiceIds;
                if (GameApp.desktopMode) {
                    // Option 5 is never offered here; desktop mode also drops 3 and 4, leaving
                    // four entries.
                    choiceIds = new short[]{0, 1, 2, 6};
                } else {
                    choiceIds = new short[]{0, 1, 2, 3, 4, 6};
                }
                String[] choiceLabels = new String[choiceIds.length];
                for (int i = 0; i < choiceLabels.length; i++) {
                    choiceLabels[i] = Strings.menuOptions[choiceIds[i]];
                }
                Definition definition = new Definition(0, choiceIds, choiceLabels);
                pushScreen(new StatusScreen(this, definition, 0));
                break;
            case 1001:
                // Connection state and server settings are settled before the login thread starts.
                waitForSync();
                login();
                break;
            case 1006:
                pushScreen(new LoginScreen(this));
                break;
            case 1007:
                pushScreen(new DisplaySettingsPanel(this));
                break;
            case 1008:
                pushScreen(new SettingsScreen2(this));
                break;
            case 1009:
                try {
                    Packet request = Packet.newPacketC((byte) -121);
                    request.send();
                } catch (Exception ex) {
                    Util.logError();
                }
                break;
            case 1010:
                if (phase > 0) {
                    phase = -1;
                } else {
                    phase = 1;
                }
                break;
            case 1011:
                GameApp.getInstance().getScreenHost().showChoice(Strings.exitConfirmText, 2001, this);
                break;
            case 1012:
                pushScreen(new SettingsScreen(this));
                break;
            case 1013:
                Vector accountLabels = accounts;
                // The list panel answers with event 1014 and the chosen String[2] as data.
                pushScreen(new ListPanel(accountLabels, this, 1014));
                break;
            case 1014:
                fillFields((String[]) data);
                break;
        }
    }

    private void fillFields(String[] account) {
        // A null account clears both fields.
        if (account == null) {
            userField.setText("");
            passField.setText("");
            return;
        }
        userField.setText(account[0]);
        passField.setText(account[1]);
    }

    @Override
    public final void draw(CanvasRenderer g) {
        // A positive screenMode counts down one per frame and exits the app on the frame it
        // reaches zero, skipping the draw.
        if (GameApp.getInstance().screenMode > 0) {
            GameApp.getInstance().screenMode -= 1;
            if (GameApp.getInstance().screenMode == 0) {
                GameApp.exit();
                return;
            }
        }
        super.draw(g);
        if (GameApp.desktopMode) {
            boolean chatOpen = GameApp.chatOpen;
        }
        TileCache.drawEffect(g, 37, 0,
                userField.posX + userField.width / 2 - 2, centerY - 40, 33);
        // Otherwise a host caption is drawn for the server row instead of enabling the two server
        // controls.
        if (GameApp.desktopMode && !GameApp.isDesktop()) {
            timeLabel.active = true;
            hintLabel.active = true;
        } else {
            // Captions sit 10 px left of the fields at fieldY plus half the font's pageCount plus
            // 3, one 25 px row apart; with pageCount 16 that gives centerY - 14, + 11 and + 36,
            // matching fields at centerY - 2 and centerY + 23.
            FontSet.drawTextLevel(FontSet.second, g, Strings.hostLabel + ":",
                    userField.posX - 10,
                    fieldY + FontSet.pageCount(FontSet.second) / 2 + 3,
                    1, -1, -16742145);
        }
        FontSet.drawTextLevel(FontSet.second, g, Strings.userFieldTexts[0],
                userField.posX - 10,
                fieldY + FontSet.pageCount(FontSet.second) / 2 + 3 + 25,
                1, -1, -16742145);
        FontSet.drawTextLevel(FontSet.second, g, Strings.passFieldTexts[2],
                userField.posX - 10,
                fieldY + 25 + FontSet.pageCount(FontSet.second) / 2 + 3 + 25,
                1, -1, -16742145);
        // Sub-menu labels are drawn only after the slide up finishes, with pressed ones shifted 1
        // px right and down.
        if (phase == 2) {
            for (byte i = 0; i < animItems.size(); i++) {
                Button item = (Button) animItems.elementAt(i);
                if (item.pressed) {
                    FontSet.drawTextLevel(FontSet.first, g, Strings.subMenuLabels[i], item.posX - 4,
                            item.posY + 9, 1, -1, -16777216);
                } else {
                    FontSet.drawTextLevel(FontSet.first, g, Strings.subMenuLabels[i], item.posX - 5,
                            item.posY + 8, 1, -1, -16777216);
                }
            }
        }
        Shaker.getInstance().update();
    }

    @Override
    public final void onAreaSelected(Bounds bounds, int x, int y) {
        // 2000 is the full-screen area from buildAreas and closes the sub-menu; 2001 is the answer
        // to the exit prompt of event 1011.
        switch (bounds.type) {
            case 2000:
                phase = -1;
                return;
            case 2001:
                Canvas.exitApp();
        }
    }

    @Override
    public final Vector buildAreas() {
        Vector events = super.buildAreas();
        events.add(new Bounds(2000, 0, 0, width, height, null, this));
        return events;
    }

    /**
     * Blocks the calling thread for one second between setting the name and clearing the password.
     */
    public final void setUser(String name) {
        userField.setText(name);
        Util.sleep(1000L);
        passField.setText("");
    }

    /**
     * The first entry whose name matches exactly, case included, fills the password; with no match
     * the password is left as it is.
     */
    public final void selectAccount(String name) {
        for (int i = 0; i < accounts.size(); i++) {
            String[] entry = (String[]) accounts.elementAt(i);
            if (entry[0].equals(name)) {
                passField.setText(entry[1]);
                return;
            }
        }
    }

    /**
     * Does nothing unless remember is true. An empty name or password leaves the list unchanged
     * but the file is still rewritten. A name already saved is removed and added again with the
     * new password at the end, so saving b into [a, b, c] gives [a, c, b] and the constructor
     * later picks b.
     */
    public final void saveAccount(String name, String pass, boolean remember) {
        if (remember) {
            try {
                if (name.length() > 0 && pass.length() > 0) {
                    boolean replaced = false;
                    for (int i = 0; i < accounts.size(); i++) {
                        String[] entry = (String[]) accounts.elementAt(i);
                        if (entry[0].equals(name)) {
                            accounts.removeElementAt(i);
                            entry[0] = name;
                            entry[1] = pass;
                            accounts.addElement(entry);
                            replaced = true;
                            break;
                        }
                    }
                    if (!replaced) {
                        accounts.addElement(new String[]{name, pass});
                    }
                }
            } catch (Exception ex) {
                Util.logError();
            }
            DataWriter writer = null;
            try {
                writer = new DataWriter();
                // Written in the layout loadAccounts reads: a short count, then each name and
                // password passed through Util.encode.
                writer.writeShort(accounts.size());
                for (int i = 0; i < accounts.size(); i++) {
                    String[] entry = (String[]) accounts.elementAt(i);
                    writer.writeString(Util.encode(entry[0]));
                    writer.writeString(Util.encode(entry[1]));
                }
                writer.saveTo("arr_acc");
            } catch (Exception ex) {
                Util.logError();
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        }
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void onTick() {
    }

    public final String getUser() {
        return userField.getText();
    }

    public final String getPass() {
        return passField.getText();
    }

    public final void saveLogin() {
        // The name is trimmed and lowercased, the password only trimmed, so " Bob " is saved as
        // "bob"; selectAccount compares exactly, so typing "Bob" later does not match it.
        String name = userField.getText().trim().toLowerCase();
        String pass = passField.getText().trim();
        boolean save = saveCredentials;
        saveAccount(name, pass, save);
    }

    public final void login() {
        pushMenu();
        // Set before the thread starts, so a later saveLogin stores the account.
        saveCredentials = true;
        new Thread(new LoginTask(this)).start();
    }

    /**
     * Writes packet type -127 with the untrimmed field texts, then the client version and version
     * ints; a failure is logged and the packet as far as built is returned, null if creation
     * failed.
     */
    public final Packet buildLoginPacket() {
        Packet packet = null;
        try {
            packet = Packet.newPacketC((byte) -127);
            packet.writeString(userField.getText());
            packet.writeString(passField.getText());
            packet.writeInt(GameApp.getInstance().clientVersion);
            packet.writeInt(GameApp.getInstance().version);
        } catch (Exception ex) {
            Util.logError();
        }
        return packet;
    }
}
