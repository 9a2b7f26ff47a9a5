/*
 * Shows the login screen used when the app is not running on desktop, laying out a server label, a
 * server-change button, a menu button and a login button around the screen centre. Button presses
 * arrive in dispatchEvent as event ids, and any id other than 1010 sets phase to -1 so an open
 * sub-menu slides back. Login either registers the app's login callback when no last message is
 * stored, or waits on and, if needed, reopens the connection to the current server and hands
 * packet building and sending to a GuestTask thread. update runs the sub-menu slide, refreshes the
 * server label and loads game data once, while draw counts down screenMode to quit and paints the
 * title and sub-menu labels.
 */
package com.game.screen;

import com.game.ui.DisplaySettingsPanel;
import com.game.ui.LoginScreen;
import com.game.ui.ServerSelectPanel;
import com.game.ui.SettingsScreen;
import com.game.ui.SettingsScreen2;
import com.game.ui.StatusScreen;
import com.app.GameApp;
import com.game.text.Canvas;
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
import com.elrarel.keyboard.Shaker;

import java.util.Vector;

/**
 * Login screen used on platforms other than desktop. The login packet
 * carries the account reported by the app instead of typed credentials.
 */
public final class GuestMenu extends Screen {
    // 1 / -1: sub-menu items slide up / down; 2 / -2: slide finished
    private int phase;
    /**
     * Screen centre, taken from the inherited width and height; every control is placed relative
     * to it.
     */
    private int centerX;
    private int centerY;
    private Button nameLabel;
    private Button actionButton;
    /**
     * Buttons moved by the slide in update and labelled in draw by index from
     * Strings.subMenuLabels, so the two must line up.
     */
    private Vector sprites;
    /**
     * Vertical anchor for the server label, the effect and the login button; it equals centerY.
     */
    private int baseY;
    /**
     * Set on the first update so game data and image caches are loaded once per screen instance.
     */
    private boolean loaded;

    public GuestMenu() {
        phase = 0;
        centerX = width / 2;
        centerY = height / 2;
        baseY = centerY;
        // The ids passed to addButton come back to dispatchEvent: 1002 opens the option menu, 1004
        // server selection, 1001 login.
        addButton(0, centerY, "", this, 1002, 59);
        nameLabel = addButton(centerX - 60, baseY + 10, "", this, 1004, -10);
        // Placed from the label's position and width, so the label must be added first; it sits 5
        // px to its right and 2 px lower.
        actionButton = addButton(nameLabel.posX + nameLabel.width + 5,
                nameLabel.posY + 2, "", this, 1004, 12);
        addButton(centerX - 50, baseY + 60, Strings.loginText, this, 1001, 13);
        sprites = new Vector();
        GameApp.getInstance().reload();
    }

    /**
     * Writes packet type -76 with the app's last message, then the client version and version
     * ints. If creating or writing fails the error is logged and the packet as far as built is
     * returned, which is null when creation failed.
     */
    public static Packet buildPacket() {
        Packet packet = null;
        try {
            packet = Packet.newPacketC((byte) -76);
            packet.writeString(GameApp.getInstance().getLastMessage());
            packet.writeInt(GameApp.getInstance().clientVersion);
            packet.writeInt(GameApp.getInstance().version);
        } catch (Exception ex) {
            Util.logError();
        }
        return packet;
    }

    @Override
    public final void update() {
        super.update();
        // Item i moves 4(i+1) px per call toward a stop 22(i+1) px above the anchor, with input
        // turned off while it moves. Starting level with the anchor, every item needs six calls
        // (five steps of 4(i+1) cover 20(i+1), the sixth is clamped), so all arrive together.
        if (phase == 1) {
            for (byte i = 0; i < sprites.size(); i++) {
                Button item = (Button) sprites.elementAt(i);
                if (item.active) {
                    item.active = false;
                }
                if (item.posY > ((Button) null).posY - (i + 1) * 22) {
                    item.posY -= (short) (4 * (i + 1));
                } else {
                    item.posY = (short) (((Button) null).posY - (i + 1) * 22);
                    // Only the last item's arrival switches phase to 2, which lets draw paint the
                    // labels.
                    if (i == sprites.size() - 1) {
                        phase = 2;
                    }
                }
            }
        } else if (phase == -1) {
            // Reverse slide: items drop back by the same per-index step, are clamped to the anchor
            // and made clickable again; phase -2 marks the end.
            for (byte i = 0; i < sprites.size(); i++) {
                Button item = (Button) sprites.elementAt(i);
                if (item.posY + 4 * (i + 1) < ((Button) null).posY) {
                    item.posY += (short) (4 * (i + 1));
                } else {
                    item.posY = ((Button) null).posY;
                    item.active = true;
                    if (i == sprites.size() - 1) {
                        phase = -2;
                    }
                }
            }
        }
        // Refreshed every frame, so a server picked through event 1005 shows at once.
        nameLabel.label = GameApp.getInstance().currentServer.displayLabel();
        if (!loaded) {
            loaded = true;
            GameApp.getInstance();
            GameApp.loadData();
            // The atlas rows came with the data: cut the client images again.
            TileCache.reloadCaches();
        }
        // In desktop mode the label is re-centred each frame from its current width.
        if (GameApp.desktopMode) {
            actionButton.active = true;
            nameLabel.visible = true;
            nameLabel.setPosition(centerX - nameLabel.width / 2, nameLabel.posY);
        }
    }

    @Override
    public final void handleKey(int elapsed) {
    }

    @Override
    public final void dispatchEvent(int id, Object data, Panel2 panel) {
        // Any press except the toggle itself closes an open sub-menu.
        if (id != 1010) {
            phase = -1;
        }
        switch (id) {
            case 1001:
                // With no stored last message nothing is sent; the app's login callback is
                // registered instead.
                if (GameApp.getInstance().getLastMessage() == null) {
                    GameApp.getInstance().registerLoginCallback();
                } else {
                    try {
                        // Ten passes, each sleeping 100 ms only while connected, so the wait lasts
                        // up to about a second.
                        int i = 0;
                        while (i < 10) {
                            if (Network.getInstance().isConnected()) {
                                Util.sleep(100L);
                            }
                            i++;
                        }
                        // Before reconnecting, the current server's detail and level are copied
                        // into slots and net.
                        if (!Network.getInstance().isConnected()) {
                            GameApp.getInstance().slots = GameApp.getInstance().currentServer.detail;
                            GameApp.getInstance().net = GameApp.getInstance().currentServer.level;
                            Network.getInstance().connect();
                        }
                    } catch (Exception e) {
                    }
                    // Runs whether or not the connect threw, since the exception is swallowed.
                    login();
                }
                break;
            case 1002:
                short[] choiceIds;
                // Desktop mode leaves out choices 3 and 4 (five entries instead of seven); each
                // label is looked up by its id, for example id 5 takes menuOptions[5].
                if (GameApp.desktopMode) {
                    choiceIds = new short[]{0, 1, 2, 5, 6};
                } else {
                    choiceIds = new short[]{0, 1, 2, 3, 4, 5, 6};
                }
                String[] choiceLabels = new String[choiceIds.length];
                for (int i = 0; i < choiceLabels.length; i++) {
                    choiceLabels[i] = Strings.menuOptions[choiceIds[i]];
                }
                Definition definition = new Definition(0, choiceIds, choiceLabels);
                pushScreen(new StatusScreen(this, definition, 0));
                break;
            case 1004:
                ItemEntry entry = GameApp.getInstance().currentServer;
                // The panel reports the choice back as event 1005 with the chosen ItemEntry as
                // data.
                pushScreen(new ServerSelectPanel(this, 1005));
                break;
            case 1005:
                GameApp.getInstance().currentServer = (ItemEntry) data;
                // Records whether a connection was open at the switch, the same flag create sets
                // before its own disconnect.
                GameApp.getInstance().updating = Network.getInstance().isConnected();
                GameApp.getInstance().reset();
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
                    // Request packet -121 carries no body; a failure is only logged.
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
                // The confirmation answers with area type 2001, which onAreaSelected turns into an
                // exit.
                GameApp.getInstance().getScreenHost().showChoice(Strings.exitConfirmText, 2001, this);
                break;
            case 1012:
                pushScreen(new SettingsScreen(this));
                break;
        }
    }

    @Override
    public final void draw(CanvasRenderer g) {
        // A positive screenMode counts down one per frame; the frame it reaches zero the app exits
        // and nothing is drawn, so screenMode 3 exits on the third draw.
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
        TileCache.drawEffect(g, 37, 0, centerX, baseY - 25, 33);
        if (GameApp.desktopMode) {
            FontSet.drawTextLevel(FontSet.second, g, Strings.serverTitleAlt, centerX, nameLabel.posY - 12,
                    2, -2560, -16742145);
        } else {
            FontSet.drawTextLevel(FontSet.second, g, Strings.serverTitle, centerX, nameLabel.posY - 12,
                    2, -2560, -16742145);
        }
        // Labels appear only once the slide up has finished; a pressed item's label shifts 1 px
        // right and 1 px down.
        if (phase == 2) {
            for (byte i = 0; i < sprites.size(); i++) {
                Button item = (Button) sprites.elementAt(i);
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
        // Type 2000 is the full-screen area from buildAreas, so a touch that reaches it closes the
        // sub-menu.
        if (bounds.type == 2000) {
            phase = -1;
        } else if (bounds.type == 2001) {
            Canvas.exitApp();
        }
    }

    @Override
    public final Vector buildAreas() {
        Vector events = super.buildAreas();
        // Covers the whole screen and is appended after the inherited areas.
        events.add(new Bounds(2000, 0, 0, width, height, null, this));
        return events;
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void onTick() {
    }

    public final void login() {
        // The menu is pushed before the thread starts; the packet is built and sent off the
        // calling thread.
        pushMenu();
        new Thread(new GuestTask(this)).start();
    }
}
