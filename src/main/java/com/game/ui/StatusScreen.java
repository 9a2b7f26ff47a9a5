package com.game.ui;

import com.app.GameApp;
import com.game.core.FormFactory;
import com.game.core.GameController;
import com.game.core.GameFlags;
import com.media.ImageTools;
import com.media.SoundPlayer;
import com.app.graphics.ImageBuffer;
import com.app.graphics.CanvasRenderer;
import com.engine.ui.Form;
import com.g.screen.Panel;
import com.engine.ui.Sender;
import com.engine.model.HotZone;
import com.engine.model.MenuData;
import com.engine.model.ListBox;
import com.engine.model.Utils;
import com.engine.model.Texts;
import com.engine.model.Player;
import com.engine.core.Platform;
import com.engine.core.SpritePainter;
import com.engine.core.Command;
import com.engine.core.Resource;
import com.engine.core.FontRenderer;
import com.engine.core.GameContext;

import java.util.Vector;

public final class StatusScreen extends Panel {
    private int mode;
    private String statusText;
    private boolean closing;
    private MenuData menuData;
    private ListBox listBox;
    private ImageBuffer icon;

    public StatusScreen(Form parent, MenuData menu, int type) {
        content = parent;
        menuData = menu;
        mode = type;
        setPosition(0, 0);
        setSize(220, GameContext.getInstance().screenHeight);
        slide(width, (byte) 1);
        addButton(width - 28, 8, "", this, 1102, 6).setPosition(width - 28, 8);

        // The list shows at most 10 rows, and menu.labels must not be empty, since zero items
        // would divide by zero on the next line.
        int itemsCount = menu.labels.length;
        if (itemsCount > 10) {
            itemsCount = 10;
        }
        // Rows share the height below the 50 px header, e.g. height 320 with 10 labels gives (320
        // - 50) / 10 = 27 px per row and a 270 px list.
        int itemH = (height - 50) / itemsCount;
        listBox = new ListBox((byte) 1, 2, 50, width - 4, itemH * itemsCount, itemH, itemsCount);

        displayMode = 2;
        statusText = Utils.format(GameContext.getInstance().statusValue);

        if (mode == 0) {
            Resource res = null;
            try {
                res = ImageTools.loadResource("/4.png");
                icon = Platform.createImage(res.getBytes());
                // The size is scaled by scale / 4 in integer math, e.g. a 40x40 image with scale 2
                // becomes 20x20.
                icon = ImageTools.scaleImage(icon, icon.getWidth() * GameContext.getInstance().scale / 4, icon.getHeight() * GameContext.getInstance().scale / 4);
            } catch (Exception ex) {
                // the screen is shown without the icon when it cannot be loaded
            }
        }
    }

    private static void runPrimaryCommand() {
        try {
            Command.create((byte) -121).execute();
        } catch (Exception e) {
            Utils.reportError();
        }
    }

    private static void runSecondaryCommand() {
        try {
            Command.create((byte) -71).execute();
        } catch (Exception e) {
            Utils.reportError();
        }
    }

    @Override
    public final void update() {
        // Closing waits for the slide-out animation started by 1102 or 1103 to finish before the
        // panel is closed.
        if (closing && animation == null) close();
        listBox.update();
    }

    @Override
    public final void onKey(int key) {
    }

    @Override
    public final void onEvent(int eventType, Object data, Sender sender) {
    }

    @Override
    public final void paint(CanvasRenderer g) {
        boolean isDraw = GameContext.debugMode;

        SpritePainter.drawStretched(g, 643, 0, 0, 3, (width - 3) * GameContext.getInstance().scale, (height - 3) * GameContext.getInstance().scale, 30, 30, width - 3, 170, 20);

        int sWidth = width;
        int sHeight = height;
        int cx = g.getOriginX();
        int cy = g.getOriginY();
        // The frame is drawn from the screen origin and the saved origin is restored before the
        // header and list are drawn.
        g.setOrigin(0, 0);
        int tmpX = sWidth - 20;
        ImageTools.drawTiled(g, 646, 0, 0, 0, tmpX, 20); //Line up
        ImageTools.drawTiled(g, 645, -360, tmpX, 20, 20, sHeight - 20); //Line right
        SpritePainter.drawSprite(g, 644, -360, sWidth, 0, 24); //Corner top right

        restoreOrigin(g, cx, cy);

        g.resetClip();

        if (mode == 1) {
            SpritePainter.drawSprite(g, 92, 0, 37, 27, 3);
            SpritePainter.drawSprite(g, GameContext.getInstance().avatars[Player.current().avatarIndex].imageId, 0, 37, 27, 3);
            FontRenderer.drawText(FontRenderer.primary, g, Texts.nameLabel + Player.current().name, 63, 10, 0, 0xFFFFF600, 0xFF633600);
            FontRenderer.drawText(FontRenderer.primary, g, Texts.rankLabel + Player.current().rank, 63, 25, 0, 0xFFFFF600, 0xFF633600);
            long exp = Player.current().experience;
            int level = 0;

            // each reached level uses up its threshold; the rest is progress towards the next one
            while (level < GameContext.getInstance().expTable.length) {
                if (exp >= GameContext.getInstance().expTable[level]) {
                    exp -= GameContext.getInstance().expTable[level];
                } else {
                    break;
                }
                level++;
            }

            // With table {100, 200} and 250 experience, the loop ends at level 1 with 150 left, so
            // this shows 150 * 100 / 200 = 75%.
            int pro = 0;
            // If every threshold is passed, level equals the table length and the index throws, so
            // the percentage stays 0. A zero threshold ends up the same way.
            try {
                long[] table = GameContext.getInstance().expTable;
                pro = (int) (exp * 100 / GameContext.getInstance().expTable[level]);
            } catch (Exception ex) {
                Utils.reportError();
            }
            FontRenderer.drawText(FontRenderer.primary, g, Texts.levelLabel + level + " + " + pro + "%", 63, 40, 0, 0xFFFFF600, 0xFF633600);
        } else {
            g.drawImage(icon, 15, 10);
            FontRenderer.drawText(FontRenderer.primary, g, Texts.guestTitle, 52, 17, 0, 0xFFFFF600, 0xFF633600);
            FontRenderer.drawText(FontRenderer.primary, g, Texts.valueLabel + statusText, 52, 32, 0, 0xFFFFF600, 0xFF633600);
        }

        beginList(g, listBox);
        // The list origin is kept because the hint arrow is placed in screen coordinates, not
        // relative to the list.
        int tmpOY = g.getOriginY(); // onset listBox
        // This loops over every label, while the list box was built for at most 10 rows.
        for (int i = 0; i < menuData.labels.length; i++) {
            // The focused entry is drawn 1 px lower and to the right.
            if (i == listBox.focusIndex) {
                FontRenderer.drawText(FontRenderer.secondary, g, menuData.labels[i], width / 2 + 1, listBox.itemHeight / 2 + listBox.itemHeight * i + 1, 2, 0xFFFFE6A8, 0xFF633600);
            } else {
                FontRenderer.drawText(FontRenderer.secondary, g, menuData.labels[i], width / 2, listBox.itemHeight / 2 + listBox.itemHeight * i, 2, 0xFFFFE6A8, 0xFF633600);
            }
            ImageTools.drawTiled(g, 5, 0, 13, listBox.itemHeight * i + 1, listBox.width - 30, 20);

            if (i == 1 && mode == 1 && GameController.getInstance().showBadge) {
                SpritePainter.drawSprite(g, 713, 0, width / 2 + 50, listBox.itemHeight / 2 + listBox.itemHeight * i - 2, 20);
            }
            // hint arrow next to the entry the tutorial expects next
            if ((menuData.actions[i] == 12 && GameController.getInstance().tutorialStage == 0 && GameController.getInstance().tutorialStep == 1 && !isObscured()) 
			|| (menuData.actions[i] == 10 && GameController.getInstance().tutorialStage == 14 && GameController.getInstance().tutorialStep == 0 && !isObscured())) {
                GameContext.getInstance().hintArrow.placeAt(width / 2 + 20, listBox.itemHeight / 2 + tmpOY + listBox.itemHeight * i + 1);
                GameContext.getInstance().hintArrow.draw();
            }
        }

        endList(g);
    }

    @Override
    public final void onTouch(HotZone obj, int x, int y) {
        // Touches are ignored while the panel is sliding in or out.
        if (animation != null) return;

        switch (obj.id) {
            case 1100: {
                GameController p;

                // actions is indexed by the same position as labels.
                int itemAction = listBox.selectedIndex;

                 switch (menuData.actions[itemAction]) {
                    case 0: {
                        content.push(new OverviewScreen(content));
                        break;
                    }
                    case 1: {
                        content.confirm(Texts.exitPrompt, 2001, this);
                        break;
                    }
                    case 2: {
                        content.push(new DetailScreen(content));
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
                        content.confirm(Texts.switchPrompt, 2003, this);
                        break;
                    }
                    case 6: {
                        content.confirm(Texts.restartPrompt, 2002, this);
                        break;
                    }
                    case 7: {
                        p = GameController.getInstance();
                        p.sendAction(72);
                        break;
                    }
                    case 8: {
                        content.push(new ModeScreen(GameController.getInstance(), 0));
                        break;
                    }
                    case 9: {
                        content.push(new ExtraScreen(GameController.getInstance()));
                        break;
                    }
                    case 10: {
                        p = GameController.getInstance();
                        p.sendAction(54);
                        break;
                    }
                     case 11: {
                        content.push(new OptionsScreen(content));
                        break;
                    }
                    case 12: {
                        MapScreen mapScreen = MapScreen.getInstance();
                        mapScreen.reset();
                        mapScreen.refresh();
                        mapScreen.scrollX = 0;
                        mapScreen.scrollY = 0;
                        mapScreen.setViewport(mapScreen.width, mapScreen.height);
                        content.push(mapScreen);
                        GameController.getInstance().refreshState();
                        break;
                    }
                    case 13: {
                        content.lookup(Texts.panelKey).entries.clear();
                        GameFlags.enabled = true;
                        GameApp.getInstance().state = 100;
                        break;
                    }
                    // An unknown action leaves the panel open, because only a handled action
                    // reaches close() below.
                    default:
                        return;
                }
                break;
            }
            case 1103: {
                // This returns instead of breaking, so the panel slides off and update() closes it
                // once the animation ends.
                closing = true;
                setPosition(-width, 0);
                slide(-width / 2, (byte) 0);
                new Command((byte) -95).execute();

                GameController p = GameController.getInstance();
                PlayerScreen screen = new PlayerScreen(p, Player.current(), p.currentIndex);
                p.openScreen(screen);
                SoundPlayer.getInstance().playSelect();
                return;
            }
            case 1102: {
                // The close button and the full-screen zone both use id 1102, so a tap outside the
                // list also slides the panel out.
                closing = true;
                setPosition(-width, 0);
                slide(-width / 2, (byte) 0);
                SoundPlayer.getInstance().playClose();
                return;
            }
            case 2001: {
                Platform.exit();
                return;
            }
            case 2002: {
                GameApp.getInstance();
                GameApp.restart();
                return;
            }
            case 2003: {
                GameApp.getInstance().stop();
                Form formNetwork = FormFactory.create();
                formNetwork.setDelay(1000);
                GameContext.getInstance().showForm(formNetwork);
                return;
            }
            default:
                return;
        }

        // Every handled list action closes the panel right after it runs, including the ones that
        // only open a confirm prompt.
        close();
    }

    @Override
    public final Vector getHotZones() {
        Vector vector = new Vector();
        vector.add(listBox.createHotZone(1100, this));
        // 1101 covers the panel but has no case in onTouch, so a tap on it does nothing. 1102
        // spans the whole screen.
        vector.add(new HotZone(1103, 15, 5, 58, 48, null, this));
        vector.add(new HotZone(1101, 0, 0, width, height, null, this));
        vector.add(new HotZone(1102, 0, 0, GameContext.getInstance().screenWidth, GameContext.getInstance().screenHeight, null, this));
        return vector;
    }

    @Override
    public final void dispose() {
        if (icon != null) icon.release();
        super.dispose();
    }
}
