/*
 * Draws a 220-wide side menu as tall as the screen and routes taps on it. The header shows the
 * hero's name, rank and level progress when mode is 1; otherwise it shows an icon, a guest title
 * and a formatted value. Below the header is a list of up to ten visible entries taken from the
 * Definition. buildAreas registers the touch areas, and onAreaSelected maps each tapped entry's
 * value to a sub-screen, a choice prompt or a packet. The answers to those prompts come back
 * through the same method as area types 2001 to 2003. Closing sets a flag and moves the panel
 * off-screen; update then calls returnToMenu once the transition is gone.
 */
package com.game.ui;

import com.app.GameApp;
import com.elrarel.keyboard.PixmapUtils;
import com.elrarel.keyboard.Shaker;
import com.app.graphics.ImageBuffer;
import com.app.graphics.CanvasRenderer;
import com.g.entity.Util;
import com.g.entity.Strings;
import com.game.text.Canvas;
import com.game.text.TileCache;
import com.game.text.Packet;
import com.game.text.PacketReader;
import com.game.text.FontSet;

import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.Hero;
import com.g.entity.ScrollArea;
import com.g.screen.BaseScreen;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.game.screen.BootScreen;
import com.game.screen.GameScreen;
import com.game.screen.LoginMenu;
import java.util.Vector;

public final class StatusScreen extends BaseScreen {
    /**
     * A value of 1 selects the hero header in paint, and any other value selects the icon header.
     * Only 0 loads the icon, and it also picks the exit prompt over the restart prompt.
     */
    private int mode;
    private String statusText;
    /**
     * Set by area types 1102 and 1103, which slide the panel out without closing it directly;
     * update finishes the close once transition is null.
     */
    private boolean closing;
    private Definition menuData;
    private ScrollArea listBox;
    private ImageBuffer icon;

    public StatusScreen(ScreenHost parent, Definition menu, int type) {
        content = parent;
        menuData = menu;
        mode = type;
        setPosition(0, 0);
        setSize(220, GameApp.getInstance().screenHeight);
        // The offset starts one panel width away with flag 1, while both close paths use -width /
        // 2 with flag 0.
        setOffset(width, (byte) 1);
        // This close button reuses area type 1102, so it acts like a tap outside the panel.
        addButton(width - 28, 8, "", this, 1102, 6).setPosition(width - 28, 8);

        // At most ten rows share the space below the 50-pixel header, and extra labels need
        // scrolling. For example, a height of 480 with 12 labels gives 10 rows of (480 - 50) / 10
        // = 43 pixels, for a 430-pixel box.
        int itemsCount = menu.labels.length;
        if (itemsCount > 10) {
            itemsCount = 10;
        }
        int itemH = (height - 50) / itemsCount;
        listBox = new ScrollArea((byte) 1, 2, 50, width - 4, itemH * itemsCount, itemH, itemsCount);

        layer = 2;
        // The value is formatted once here, so later changes to statusValue are not shown until
        // the screen is rebuilt.
        statusText = Util.formatNumber(GameApp.getInstance().statusValue);

        if (mode == 0) {
            PacketReader res = null;
            try {
                // If the file or decode fails, the catch leaves icon null or unscaled.
                res = PixmapUtils.openFile("/4.png");
                icon = ImageBuffer.fromBytes(res.readRemaining());
                // The icon is scaled by scale / 4 after the multiply, so a 40-pixel image at scale
                // 2 becomes 80 / 4 = 20 pixels.
                icon = PixmapUtils.scalePixmap(icon, icon.getWidth() * GameApp.getInstance().scale / 4, icon.getHeight() * GameApp.getInstance().scale / 4);
            } catch (Exception ex) {
                // the screen is shown without the icon when it cannot be loaded
            }
        }
    }

    /**
     * Sends one packet with command byte -121 and logs any failure instead of rethrowing it, so
     * the menu still closes.
     */
    private static void runPrimaryCommand() {
        try {
            new Packet((byte) -121).send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /**
     * The same as runPrimaryCommand, but with command byte -71.
     */
    private static void runSecondaryCommand() {
        try {
            new Packet((byte) -71).send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    @Override
    public final void update() {
        // The close waits for the slide-out transition to end, so returnToMenu runs on the first
        // frame after it finishes. The list scroll is still advanced every frame.
        if (closing && transition == null) returnToMenu();
        listBox.updatePosition();
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void dispatchEvent(int eventType, Object data, Panel2 sender) {
    }

    @Override
    public final void paint(CanvasRenderer g) {
        boolean isDraw = GameApp.debugMode;

        TileCache.drawClientImage(g, 643, 0, 0, 3, (width - 3) * GameApp.getInstance().scale, (height - 3) * GameApp.getInstance().scale, 30, 30, width - 3, 170, 20);

        int sWidth = width;
        int sHeight = height;
        // The current offset is saved so the frame lines and corner can be drawn from 0,0 and the
        // original offset restored before the header.
        int cx = g.getOffsetX();
        int cy = g.getOffsetY();
        applyOffset(g, 0, 0);
        int tmpX = sWidth - 20;
        PixmapUtils.drawScaledGlyph(g, 646, 0, 0, 0, tmpX, 20); //Line up
        PixmapUtils.drawScaledGlyph(g, 645, -360, tmpX, 20, 20, sHeight - 20); //Line right
        TileCache.drawEffect(g, 644, -360, sWidth, 0, 24); //Corner top right

        applyOffset(g, cx, cy);

        // The clip covers the whole screen, so the drawing below is not limited by earlier
        // clipping.
        g.setClip(0, 0, GameApp.getInstance().screenWidth, GameApp.getInstance().screenHeight);

        if (mode == 1) {
            TileCache.drawEffect(g, 92, 0, 37, 27, 3);
            TileCache.drawEffect(g, GameApp.getInstance().avatars[Hero.getInstance().baseFrame].imageId, 0, 37, 27, 3);
            FontSet.drawTextLevel(FontSet.first, g, Strings.nameLabel + Hero.getInstance().name, 63, 10, 0, 0xFFFFF600, 0xFF633600);
            FontSet.drawTextLevel(FontSet.first, g, Strings.rankLabel + Hero.getInstance().rankIcon, 63, 25, 0, 0xFFFFF600, 0xFF633600);
            long exp = Hero.getInstance().exp;
            // For example, exp 350 with thresholds {100, 200, 400} gives 250 after level 0 and 50
            // after level 1, then stops at level 2. The result is pro = 50 * 100 / 400 = 12.
            int level = 0;

            // each reached level uses up its threshold; the rest is progress towards the next one
            while (level < GameApp.getInstance().expTable.length) {
                if (exp >= GameApp.getInstance().expTable[level]) {
                    exp -= GameApp.getInstance().expTable[level];
                } else {
                    break;
                }
                level++;
            }

            int pro = 0;
            try {
                long[] table = GameApp.getInstance().expTable;
                // When exp passes every threshold, level equals the table length and the index
                // throws. The catch then leaves pro at 0.
                pro = (int) (exp * 100 / GameApp.getInstance().expTable[level]);
            } catch (Exception ex) {
                Util.logError();
            }
            FontSet.drawTextLevel(FontSet.first, g, Strings.levelLabel + level + " + " + pro + "%", 63, 40, 0, 0xFFFFF600, 0xFF633600);
        } else {
            g.drawTexture(icon, 15, 10);
            FontSet.drawTextLevel(FontSet.first, g, Strings.guestTitle, 52, 17, 0, 0xFFFFF600, 0xFF633600);
            FontSet.drawTextLevel(FontSet.first, g, Strings.valueLabel + statusText, 52, 32, 0, 0xFFFFF600, 0xFF633600);
        }

        renderTo(g, listBox);
        // This offset is read after renderTo has placed the list box, and it is added to the
        // cursor's y so the cursor lines up with the rows.
        int tmpOY = g.getOffsetY(); // onset listBox
        for (int i = 0; i < menuData.labels.length; i++) {
            // The touched entry is drawn one pixel right and down to give it a pressed look.
            if (i == listBox.touchIndex) {
                FontSet.drawTextLevel(FontSet.second, g, menuData.labels[i], width / 2 + 1, listBox.cellSize / 2 + listBox.cellSize * i + 1, 2, 0xFFFFE6A8, 0xFF633600);
            } else {
                FontSet.drawTextLevel(FontSet.second, g, menuData.labels[i], width / 2, listBox.cellSize / 2 + listBox.cellSize * i, 2, 0xFFFFE6A8, 0xFF633600);
            }
            // A separator is drawn across the top of each cell, shorter than the box by 30 pixels.
            PixmapUtils.drawScaledGlyph(g, 5, 0, 13, listBox.cellSize * i + 1, listBox.width - 30, 20);

            // In hero mode only, a marker is shown beside the second entry while GameScreen
            // reports hasEffect.
            if (i == 1 && mode == 1 && GameScreen.getInstance().hasEffect) {
                TileCache.drawEffect(g, 713, 0, width / 2 + 50, listBox.cellSize / 2 + listBox.cellSize * i - 2, 20);
            }
            // hint arrow next to the entry the tutorial expects next
            if ((menuData.values[i] == 12 && GameScreen.getInstance().mode == 0 && GameScreen.getInstance().actionState == 1 && !isPending()) 
			|| (menuData.values[i] == 10 && GameScreen.getInstance().mode == 14 && GameScreen.getInstance().actionState == 0 && !isPending())) {
                // The cursor is positioned 20 pixels right of the centred label, at the middle of
                // the row.
                GameApp.getInstance().cursor.setPosition(width / 2 + 20, listBox.cellSize / 2 + tmpOY + listBox.cellSize * i + 1);
                GameApp.getInstance().cursor.draw(g);
            }
        }

        paintOrigin(g);
    }

    @Override
    public final void onAreaSelected(Bounds obj, int x, int y) {
        // Taps are ignored while the panel is still moving.
        if (transition != null) return;

        switch (obj.type) {
            case 1100: {
                GameScreen p;

                // The action depends on the entry's value, not its position, so entries can be
                // reordered in the Definition.
                int itemAction = listBox.hoverIndex;

                 // Cases that break fall through to returnToMenu at the end. The default returns
                 // and leaves the menu open.
                 switch (menuData.values[itemAction]) {
                    case 0: {
                        content.pushScreen(new LoginScreen(content));
                        break;
                    }
                    case 1: {
                        content.pushScreen(new SaveScreen(content));
                        break;
                    }
                    case 2: {
                        content.pushScreen(new DisplaySettingsPanel(content));
                        break;
                    }
                    case 3: {
                        runPrimaryCommand();
                        break;
                    }
                    case 4: {
                        runSecondaryCommand();
                        break;
                    }
                   case 5: {
                        // The prompt reports back with area type 2003, which is handled further
                        // down in this method.
                        content.showChoice(Strings.switchPrompt, 2003, this);
                        break;
                    }
                    case 6: {
                        // The answer comes back as 2001 (exit) in mode 0, or as 2002 (restart) in
                        // any other mode.
                        content.showChoice(mode == 0 ? Strings.exitPrompt : Strings.restartPrompt, mode == 0 ? 2001 : 2002, this);
                        break;
                    }
                    case 7: {
                        p = GameScreen.getInstance();
                        GameScreen.sendValue(72);
                        break;
                    }
                    case 8: {
                        content.pushScreen(new FriendsScreen(GameScreen.getInstance(), 0));
                        break;
                    }
                    case 9: {
                        // The balance screen shares this menu's layer 2, which the closing below
                        // would empty again: the menu closes first.
                        returnToMenu();
                        content.pushScreen(new BalanceScreen(GameScreen.getInstance()));
                        return;
                    }
                    case 10: {
                        p = GameScreen.getInstance();
                        GameScreen.sendValue(54);
                        break;
                    }
                     case 11: {
                        // Layer 2 as well, as the balance screen above: the menu closes first.
                        returnToMenu();
                        content.pushScreen(new ChannelScreen(content));
                        return;
                    }
                    case 12: {
                        // the hero's character screen, freshly built (reset, unscrolled)
                        content.pushScreen(new EquipmentScreen(GameScreen.getInstance(), Hero.getInstance(), GameScreen.getInstance().menuItems));
                        GameScreen.getInstance().updateQueueState();
                        break;
                    }
                    case 13: {
                        // Clears the panel menu's widgets, requests a fade on the boot screen and
                        // sets screen mode 100.
                        content.createMenu(Strings.panelKey).widgets.clear();
                        BootScreen.fadeRequested = true;
                        GameApp.getInstance().screenMode = 100;
                        break;
                    }
                    case 14: {
                        content.pushScreen(new ContactListScreen(GameScreen.getInstance()));
                        break;
                    }
                    default:
                        return;
                }
                break;
            }
            case 1103: {
                // The header area slides the panel out and sends packet -95. It then opens a
                // freshly built equipment screen on GameScreen, and update closes the menu later.
                closing = true;
                setPosition(-width, 0);
                setOffset(-width / 2, (byte) 0);
                new Packet((byte) -95).send();

                GameScreen p = GameScreen.getInstance();
                EquipmentScreen screen = new EquipmentScreen(p, Hero.getInstance(), p.menuItems);
                p.pushScreen(screen);
                Shaker.getInstance().playClick();
                return;
            }
            case 1102: {
                closing = true;
                setPosition(-width, 0);
                setOffset(-width / 2, (byte) 0);
                Shaker.getInstance().playClick();
                return;
            }
            case 2001: {
                // Sent by the exit prompt.
                Canvas.exitApp();
                return;
            }
            case 2002: {
                GameApp.getInstance();
                GameApp.restart();
                return;
            }
            case 2003: {
                // Sent by the switch prompt: the app is reset and a login menu is shown after a
                // 1000 delay.
                GameApp.getInstance().reset();
                ScreenHost formNetwork = LoginMenu.create();
                formNetwork.setDelay(1000);
                GameApp.getInstance().setScreen(formNetwork);
                return;
            }
            default:
                return;
        }

        // Reached only from the list actions that break.
        returnToMenu();
    }

    @Override
    public final Vector buildAreas() {
        // Type 1101 covers the panel and has no case, so a tap on an empty part of the panel does
        // nothing. Type 1102 covers the whole screen and closes the menu.
        Vector vector = new Vector();
        vector.add(listBox.createEntry(1100, this));
        vector.add(new Bounds(1103, 15, 5, 58, 48, null, this));
        vector.add(new Bounds(1101, 0, 0, width, height, null, this));
        vector.add(new Bounds(1102, 0, 0, GameApp.getInstance().screenWidth, GameApp.getInstance().screenHeight, null, this));
        return vector;
    }

    @Override
    public final void releaseTexture() {
        // The icon is null when it failed to load or when mode was not 0, hence the check before
        // dispose.
        if (icon != null) icon.dispose();
        super.releaseTexture();
    }
}
