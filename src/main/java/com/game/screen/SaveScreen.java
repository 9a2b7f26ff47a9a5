/*
 * Runs a screen that lists saved heroes and lets the player create a new one, switching between
 * these modes through setMode. readSaves fills the static slots array and the saveSlots vector
 * from a packet. In list mode, paint shows three positions that wrap through saveSlots from
 * selectionOffset, and touching a hero sends a load packet with its index. In create mode, a grid
 * of nine class images sets selectedIndex, a framed description area slides open, and the class
 * index plus the entered name are sent in a create packet. buildAreas returns the touch rectangles
 * that onAreaSelected dispatches by type, while dispatchEvent handles the button ids.
 */
package com.game.screen;

import com.app.GameApp;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.Hero;
import com.g.entity.MoveQueue;
import com.g.entity.MovingSprite2;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Entity;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.game.text.FontSet;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.app.ui.Button;
import com.app.ui.Button2;
import com.elrarel.keyboard.PixmapUtils;
import com.elrarel.keyboard.Shaker;

import java.io.IOException;
import java.util.Vector;

public final class SaveScreen extends ScreenHost {
    /**
     * Set to 15 on tall layouts and 0 otherwise. It moves the exit image, the exit text and the
     * exit touch area down by that many pixels.
     */
    private int margin;
    public static String label2;
    public static int[] sizes;
    /**
     * False shows the saved-hero list and true shows hero creation; setMode, layoutSlots, update,
     * paint and buildAreas branch on it.
     */
    private boolean saveMode;
    private int leftMargin;
    private int listX;
    private ScrollArea slotList;
    private Button2 nameField;
    private Button leftButton;
    private Button rightButton;
    private int focusIndex;
    /**
     * Class index from 0 to 8. Values 0 to 4 are the left image of grid cell 0 to 4; values 5 to 8
     * are the right image of cell index - 5.
     */
    private int selectedIndex;
    private int savedIndex;
    private int scrollOffset;
    /**
     * Animated items: one per slots entry in list mode, and a single item in create mode.
     */
    private MoveQueue slotPanel;
    /**
     * The five grid cells of create mode. It stays null until create mode is first entered.
     */
    private MoveQueue gridPanel;
    /**
     * Grows by 10 on each create-mode paint until the description frame is fully open; resetting
     * it to 0 replays the opening.
     */
    private int slideOffset;
    /**
     * Start of the wrapped list window, moved by events 2005 and 2006 and read by paint and
     * onAreaSelected.
     */
    private int selectionOffset;
    private Definition saveData;
    /**
     * Effect ids for the grid images: five in the first row for the left column and four in the
     * second for the right, nine in all.
     */
    private byte[][] shortcutKeys;
    private String[] lines;
    /**
     * Holds only the heroes read by readSaves, in packet order; the index sent by loadGame is a
     * position here.
     */
    private Vector saveSlots;
    /**
     * Static and at least three entries long; positions past the number of heroes read stay null.
     */
    private static SaveSlot[] slots;
    /**
     * Preview hero for the class being created, rebuilt by selectSlot.
     */
    private SaveSlot selectedSlot;
    /**
     * Five animated sprites, stepped in update and drawn first in paint behind everything else.
     */
    private MovingSprite2[] buttons;
    private Button nextButton;
    private Button prevButton;

    public SaveScreen() {
        margin = 0;
        shortcutKeys = new byte[][] { { 68, 69, 70, 71, 72 }, { 87, 88, 89, 90 } };
        lines = null;
        saveSlots = new Vector();
        selectedSlot = null;
        if (GameApp.tallLayout) {
            margin = 15;
        }
        // Sizes and resets the GameScreen singleton to the current screen before this screen
        // builds its layout.
        GameScreen.getInstance().resize(GameApp.getInstance().screen.getWidth(), GameApp.getInstance().screen.getHeight());
        GameScreen.getInstance().reset();
        BootScreen.saveScreenShown = true;
        saveData = new Definition(0);
        // Class names are copied from classes[1] onward, so there is one label fewer than there
        // are classes. With 10 classes, labels 0 to 8 come from classes[1] to classes[9].
        saveData.labels = new String[GameApp.getInstance().classes.length - 1];
        int index = 0;
        while (index < saveData.labels.length) {
            saveData.labels[index] = GameApp.getInstance().classes[index + 1].name;
            ++index;
        }
        saveData.values = new short[saveData.labels.length];
        (this.buttons = new MovingSprite2[5])[0] = new MovingSprite2(1, 3, 0, 0, 0, this.buttons.length,
                GameApp.getInstance().screenWidth, GameApp.getInstance().screenHeight / 2);
        // The five sprites differ only in the fifth argument, their index 0 to 4. All of them
        // share the array length, the screen width and half the screen height.
        this.buttons[1] = new MovingSprite2(1, 3, 0, 0, 1, this.buttons.length, GameApp.getInstance().screenWidth,
                GameApp.getInstance().screenHeight / 2);
        this.buttons[2] = new MovingSprite2(1, 3, 0, 0, 2, this.buttons.length, GameApp.getInstance().screenWidth,
                GameApp.getInstance().screenHeight / 2);
        this.buttons[3] = new MovingSprite2(1, 3, 0, 0, 3, this.buttons.length, GameApp.getInstance().screenWidth,
                GameApp.getInstance().screenHeight / 2);
        this.buttons[4] = new MovingSprite2(1, 3, 0, 0, 4, this.buttons.length, GameApp.getInstance().screenWidth,
                GameApp.getInstance().screenHeight / 2);
        // Order matters here: setMode(false) builds slotList through layoutSlots, and both arrow
        // buttons are placed relative to slotList's position and width.
        try {
            this.updatePreview();
            this.setMode(false);
            this.nextButton = this.addButton(this.slotList.posX - 2, this.slotList.posY - 27,
                    "", this, '\u07d5', 59);
            this.nextButton.imageId = -360;
            this.prevButton = this.addButton(this.slotList.width - 20 + this.slotList.posX - 2,
                    this.slotList.posY - 27, "", this, '\u07d6', 59);
        } catch (Exception ex) {
        }
    }

    /**
     * Both bottom buttons are created only on the first call and repositioned afterwards. Each
     * call resets slideOffset, so the description frame opens again on every entry to create mode.
     */
    private void setMode(final boolean enabled) {
        this.saveMode = enabled;
        this.slideOffset = 0;
        this.updatePreview();
        if (this.leftButton == null) {
            (this.leftButton = this.addButton(0, 0, Strings.labelCreate, this, '\u07d7', 15)).setSize(48,
                    20);
        }
        if (this.rightButton == null) {
            (this.rightButton = this.addButton(this.listX + 17, this.height - 28,
                    Strings.labelBack, this, '\u07d8', 15)).setSize(48, 20);
        }
        if (!enabled) {
            this.scrollOffset = 0;
            this.leftMargin = 20;
            // Screens narrower than 350 pixels get a 5-pixel left margin instead of 20.
            if (GameApp.getInstance().screenWidth < 350) {
                this.leftMargin = 5;
            }
            this.leftButton.setPosition(this.leftMargin, this.height - 23);
            this.rightButton.setPosition(this.leftMargin + 82, this.height - 23);
            // One animated item per slots entry, so paint and buildAreas run over slots.length
            // positions.
            this.slotPanel = new MoveQueue(0, 0, GameApp.getInstance().screenHeight + 100, 1, (byte) 7, slots.length,
                    80);
            // Leaving create mode passes the name field to paintOrigin and drops it, so the next
            // create pass makes a new field.
            if (this.nameField != null) {
                this.paintOrigin(this.nameField);
                this.nameField = null;
            }
            this.layoutSlots();
        } else {
            this.savedIndex = Util.randomInt(this.saveData.labels.length);
            // focusIndex is 0 only when the random savedIndex is 2, and 1 otherwise.
            this.focusIndex = ((this.savedIndex != 2) ? 1 : 0);
            this.updatePreview();
            this.leftMargin = 15;
            this.listX = this.width - 110;
            (this.nameField = this.addMenuItem(GameApp.getInstance().screenWidth / 2 - 50, this.height - 29, 100,
                    Strings.labelName, this, 0)).maxLength = 12;
            // In create mode the create button moves to the bottom right and the back button to
            // the bottom left.
            this.leftButton.setPosition(GameApp.getInstance().screenWidth - 57, this.height - 26);
            this.rightButton.setPosition(9, this.height - 26);
            this.slotPanel = new MoveQueue(0, 0, GameApp.getInstance().screenHeight + 100, 1, (byte) 7, 1, 80);
            this.gridPanel = new MoveQueue(0, 0, 0, 2, (byte) 1, 5, 34);
            this.layoutSlots();
        }
    }

    /**
     * Rebuilds everything that depends on the class: the wrapped description, a 110-wide scroll
     * area and a preview hero. The preview's baseFrame is the class index, with hp and maxHp both
     * 1 and state 0.
     */
    private void selectSlot(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Indices 5 and above subtract 5 for the description lookup, so class 7 reads description
        // 2. classNames in paint uses the full index.
        this.lines = FontSet.wrapToArray(FontSet.first,
                Strings.classDescriptions[this.selectedIndex - ((this.selectedIndex < 5) ? 0 : 5)], 110);
        // The row count is the description lines plus one, because paint puts the class name in
        // row 0 and the lines in rows 1 onward.
        this.slotList = new ScrollArea((byte) 1, this.width - 119, 9, 110, 84, 14, this.lines.length + 1);
        (this.selectedSlot = new SaveSlot(this)).data = new Hero();
        this.selectedSlot.data.baseFrame = (byte) this.selectedIndex;
        final Hero data = this.selectedSlot.data;
        this.selectedSlot.data.maxHp = 1;
        data.hp = 1;
        this.selectedSlot.data.state = 0;
    }

    /**
     * The index is the position in saveSlots. close runs whenever a packet was created, even
     * if sending it threw.
     */
    private void loadGame(final int index) {
        Packet packet = null;
        try {
            packet = Packet.newPacketD((byte) (-127));
            packet.writeInt(index);
            packet.send();
            // pushMenu runs only when send returned without throwing.
            this.pushMenu();
        } catch (Exception ex) {
            Util.logError();
        } finally {
            if (packet != null) {
                packet.close();
            }
        }
    }

    /**
     * List mode builds one cell per slots entry, centres the area horizontally from its width
     * while keeping posY, and clears each slot's drawn flag. Create mode picks a class instead.
     */
    private void layoutSlots() {
        if (!this.saveMode) {
            this.slotList = new ScrollArea((byte) 0, 0, GameApp.getInstance().screenHeight - 80, 348, 80, 116,
                    slots.length);
            this.slotList.setPosition((GameApp.getInstance().screenWidth - this.slotList.width) / 2, this.slotList.posY);
            if (SaveScreen.slots[0] != null) {
                // savedIndex follows the first hero's actionType when at least one hero exists.
                this.savedIndex = SaveScreen.slots[0].data.actionType;
                this.updatePreview();
            }
            for (int i = 0; i < SaveScreen.slots.length; ++i) {
                if (SaveScreen.slots[i] != null) {
                    // Clearing drawn makes paint create a fresh spawn view for each slot the next
                    // time that slot is shown.
                    SaveScreen.slots[i].drawn = false;
                }
            }
        } else {
            // Uses a random bound of 9, matching the nine grid images that onAreaSelected accepts.
            this.selectSlot(Util.randomInt(9));
        }
    }

    private void updatePreview() {
        if (!this.saveMode && SaveScreen.slots[0] != null) {
            final byte facing = SaveScreen.slots[0].data.gender;
            final byte actionType = SaveScreen.slots[0].data.actionType;
        }
    }

    @Override
    public final void update() {
        // Sprites are stepped in update and drawn in paint, so their animation follows the update
        // rate.
        for (int i = 0; i < this.buttons.length; ++i) {
            this.buttons[i].step();
        }
        if (this.slotList != null) {
            this.slotList.updatePosition();
        }
        if (this.slotPanel != null) {
            this.slotPanel.update();
        }
        if (this.gridPanel != null) {
            this.gridPanel.update();
        }
        // The arrows appear only in list mode, after the list stops moving, and only with more
        // than three saves, since paint shows three positions at a time.
        if (!this.saveMode && this.slotPanel != null && !this.slotPanel.moving
                && this.saveSlots.size() > 3) {
            this.nextButton.visible = true;
            this.prevButton.visible = true;
        } else {
            this.nextButton.visible = false;
            this.prevButton.visible = false;
        }
        // Controls stay hidden while either panel moves. Once both are still, the two buttons show
        // only in create mode, so in list mode they remain hidden; gridPanel is null until create
        // mode is first entered.
        if (this.slotPanel != null && !this.slotPanel.moving && this.gridPanel != null
                && !this.gridPanel.moving) {
            if (this.nameField != null) {
                this.nameField.visible = true;
            }
            if (this.rightButton != null) {
                this.rightButton.visible = this.saveMode;
            }
            if (this.leftButton != null) {
                this.leftButton.visible = this.saveMode;
            }
        } else {
            if (this.nameField != null) {
                this.nameField.visible = false;
            }
            if (this.rightButton != null) {
                this.rightButton.visible = false;
            }
            if (this.leftButton != null) {
                this.leftButton.visible = false;
            }
        }
        for (int j = 0; j < SaveScreen.slots.length; ++j) {
            if (SaveScreen.slots[j] != null) {
                // Each hero is parked at -100,-100 before its update. Paint moves the heroes it
                // shows back into place, so any slot not drawn this frame stays off screen.
                SaveScreen.slots[j].data.setPosition(-100, -100);
                SaveScreen.slots[j].update(j);
            }
        }
        if (this.selectedSlot != null) {
            // The preview passes 3 as its stagger index and is turned to facing side 2 on every
            // update.
            this.selectedSlot.update(3);
            this.selectedSlot.data.facingSide = 2;
        }
    }

    @Override
    public final void handleKey(final int key) {
    }

    @Override
    public final void dispatchEvent(final int id, final Object source, final Panel2 panel) {
        switch (id) {
            case 2005: {
                // Both directions wrap. With 4 saves, next goes from 3 to 0 and previous goes from
                // 0 to 3.
                ++this.selectionOffset;
                if (this.selectionOffset >= this.saveSlots.size()) {
                    this.selectionOffset = 0;
                    break;
                }
                break;
            }
            case 2006: {
                --this.selectionOffset;
                if (this.selectionOffset < 0) {
                    this.selectionOffset = this.saveSlots.size() - 1;
                    break;
                }
                break;
            }
            case 2007: {
                try {
                    if (!this.saveMode) {
                        // Counts the occupied entries of slots. A free position enters create
                        // mode; otherwise a banner reports that all slots are full.
                        int used = 0;
                        for (int i = 0; i < SaveScreen.slots.length; ++i) {
                            if (SaveScreen.slots[i] != null) {
                                ++used;
                            }
                        }
                        if (used == SaveScreen.slots.length) {
                            GameApp.getInstance().getScreenHost().showBannerLevel(Strings.msgSlotsFull, -65536);
                        } else {
                            this.setMode(true);
                        }
                    } else if (this.nameField.getText().length() == 0) {
                        // An empty name opens the text input instead of sending.
                        PixmapUtils.showTextInput(this.nameField, "", "",
                                false);
                    } else {
                        Packet packet = null;
                        try {
                            String trim;
                            // collapse repeated spaces in the entered name
                            for (trim = this.nameField.getText().trim(); trim.contains("  "); trim = trim
                                    .replaceAll("  ", " ")) {
                            }
                            this.nameField.setText(trim);
                            // Type -128 carries the class index and then the cleaned name; the
                            // cleaned name is also written back into the field.
                            packet = Packet.newPacketD((byte) (-128));
                            packet.writeInt(this.selectedIndex);
                            packet.writeString(trim);
                            packet.send();
                            this.pushMenu();
                        } catch (Exception ex) {
                            Util.logError();
                        } finally {
                            if (packet != null) {
                                packet.close();
                            }
                        }
                    }
                } catch (Exception ex) {
                }
                break;
            }
            case 2008: {
                // In list mode this requests the fade and sets a 100 frame countdown that paint
                // turns into a return to the boot screen. In save mode it returns to the list.
                if (!this.saveMode) {
                    this.createMenu(Strings.menuBack).widgets.clear();
                    BootScreen.fadeRequested = true;
                    GameApp.getInstance().screenMode = 100;
                } else {
                    this.setMode(false);
                    break;
                }
                break;
            }
        }
    }

    @Override
    public final void paint(final CanvasRenderer canvasRenderer) {
        // The countdown runs once per paint. From 100, the 100th paint reaches 0, calls
        // GameApp.restart and skips drawing that frame.
        if (GameApp.getInstance().screenMode > 0) {
            --GameApp.getInstance().screenMode;
            if (GameApp.getInstance().screenMode == 0) {
                GameApp.restart();
                return;
            }
        }
        // Screens no larger than 640 by 360 draw effect 40 directly. Larger screens draw a 640 by
        // 360 source region using the app's drawWidth and drawHeight.
        if (360 >= GameApp.getInstance().screenHeight && 640 >= GameApp.getInstance().screenWidth) {
            TileCache.drawEffect(canvasRenderer, 40, 0,
                    GameApp.getInstance().screenWidth / 2, GameApp.getInstance().screenHeight, 33);
        } else {
            TileCache.drawClientImage(canvasRenderer, 40, 0, this.width / 2,
                    this.height, GameApp.getInstance().drawWidth, GameApp.getInstance().drawHeight, 0, 0, 640, 360,
                    33);
        }
        for (int i = 0; i < this.buttons.length; ++i) {
            this.buttons[i].draw2(canvasRenderer);
        }
        if (!this.saveMode) {
            TileCache.drawEffect(canvasRenderer, 29, -360, 32, GameApp.getInstance().screenHeight - (60 - this.margin),
                    33);
            FontSet.drawTextLevel(FontSet.first, canvasRenderer, "Exit", 36,
                    GameApp.getInstance().screenHeight - (112 - this.margin), 2, -1, -2560);
            // Applies slotList's position as an offset, so the coordinates below are relative to
            // the list. buildAreas adds the same position back for touch areas.
            this.applyOffset(canvasRenderer, this.slotList.posX, this.slotList.posY);
            // Up to three pedestals are drawn at cell centres and shifted vertically by each
            // item's animated posY.
            for (int j = 0; j < this.slotPanel.items.size() && j < 3; ++j) {
                final Entity entity = (Entity) this.slotPanel.items.elementAt(j);
                TileCache.drawEffect(canvasRenderer, 16, 0,
                        this.slotList.cellSize * j + this.slotList.cellSize / 2,
                        this.slotList.height + entity.posY, 33);
            }
            for (int k = 0; k < this.slotPanel.items.size(); ++k) {
                final Entity slotEntity = (Entity) this.slotPanel.items.elementAt(k);
                // Item k sits in column k + 1, except item 2, which moves to column 0. Centres are
                // at 1.5, 2.5 and 0.5 cells for items 0, 1 and 2, so the screen order is 2, 0, 1.
                int slotX = this.slotList.cellSize * (k + 1) + this.slotList.cellSize / 2;
                int slotY = slotEntity.posY + 8;
                if (k == 2) {
                    slotX = this.slotList.cellSize / 2;
                }
                // Heroes and empty markers appear only once the slot items have stopped moving.
                if (!this.slotPanel.moving) {
                    if (k < this.saveSlots.size()) {
                        // the list wraps around, starting at the current scroll position
                        final int offset = k + this.selectionOffset;
                        // For example, with 4 saves and selectionOffset 3, item 2 gives offset 5
                        // and shows saveSlots[1].
                        int slotIndex = (offset >= this.saveSlots.size()) ? (offset - this.saveSlots.size()) : offset;
                        final SaveSlot saveSlot = (SaveSlot) this.saveSlots.get(slotIndex);
                        saveSlot.data.setPosition(slotX, slotY);
                        // The first time a slot is shown, initView creates its spawn view. The
                        // view is drawn until it reports hidden; after that the name, level,
                        // shadow and hero are drawn.
                        if (!saveSlot.drawn) {
                            saveSlot.drawn = true;
                            saveSlot.initView();
                        }
                        if (saveSlot.view.isHidden()) {
                            // The name is drawn 56 pixels and the level 66 pixels above the hero's
                            // posY.
                            FontSet.drawTextLevel(FontSet.second, canvasRenderer,
                                    saveSlot.data.name, slotX, saveSlot.data.posY - 56, 2, -1,
                                    -16777216);
                            FontSet.drawTextLevel(FontSet.first, canvasRenderer,
                                    Strings.levelPrefix + saveSlot.data.getLevel(), slotX,
                                    saveSlot.data.posY - 66, 2, -2560, -16777216);
                            TileCache.drawEffect(canvasRenderer, 642, 0,
                                    saveSlot.data.posX, saveSlot.data.posY, 3);
                            saveSlot.data.paint(canvasRenderer);
                        } else {
                            saveSlot.view.draw2(canvasRenderer);
                        }
                    } else {
                        // Positions past the number of saves get an empty marker with text beneath
                        // it.
                        TileCache.drawEffect(canvasRenderer, 57, 0,
                                slotX, slotY + 40, 3);
                        FontSet.drawTextLevel(FontSet.second, canvasRenderer,
                                Strings.emptySlot, slotX, slotY + 55, 2, -1, -16777216);
                    }
                }
            }
        } else {
            final Entity firstEntity = (Entity) this.slotPanel.items.firstElement();
            // Create mode draws one pedestal at the screen centre, moved by the single slot item's
            // animated posY.
            TileCache.drawEffect(canvasRenderer, 16, 0,
                    GameApp.getInstance().screenWidth / 2, GameApp.getInstance().screenHeight + firstEntity.posY, 33);
            // Every cell draws a left image at +5; only cells 0 to 3 draw a right image at +45,
            // giving nine images for class indices 0 to 8.
            for (int i = 0; i < this.gridPanel.items.size(); ++i) {
                final Entity cell = (Entity) this.gridPanel.items.elementAt(i);
                TileCache.drawEffect(canvasRenderer,
                        this.shortcutKeys[0][i], 0, cell.posX + 5,
                        cell.posY + 6, 20);
                if (i < 4) {
                    TileCache.drawEffect(canvasRenderer,
                            this.shortcutKeys[1][i], 0, cell.posX + 45,
                            cell.posY + 6, 20);
                }
            }
            Entity selectedCell;
            int markerX;
            // The marker follows selectedIndex. For example, 7 selects cell 2 and draws at that
            // cell's posX + 44.
            if (this.selectedIndex < 5) {
                selectedCell = (Entity) this.gridPanel.items.get(this.selectedIndex);
                markerX = selectedCell.posX + 4;
            } else {
                selectedCell = (Entity) this.gridPanel.items.get(this.selectedIndex - 5);
                markerX = selectedCell.posX + 44;
            }
            TileCache.drawEffect(canvasRenderer, 97, 0, markerX,
                    selectedCell.posY + 5, 20);
            // The frame grows until it is at least 10 larger than the area on both axes, and each
            // side is capped separately. For an area 110 wide and 84 high, the height stops at 94
            // after 10 paints and the width reaches 120 after 12.
            if (this.slideOffset < this.slotList.width + 10 || this.slideOffset < this.slotList.height + 10) {
                this.slideOffset += 10;
            }
            int frameWidth = this.slideOffset;
            int frameHeight = this.slideOffset;
            if (frameWidth > this.slotList.width + 10) {
                frameWidth = this.slotList.width + 10;
            }
            if (frameHeight > this.slotList.height + 10) {
                frameHeight = this.slotList.height + 10;
            }
            this.drawPanelFrame(canvasRenderer, this.slotList.posX - 5,
                    this.slotList.posY - 5, frameWidth, frameHeight, 61, 55, 56);
            // The preview and description are drawn only after both panels stop and the frame is
            // fully open.
            if (!this.slotPanel.moving && !this.gridPanel.moving && this.slideOffset >= this.slotList.width + 10
                    && this.slideOffset >= this.slotList.height + 10) {
                final SaveSlot selectedSlot = this.selectedSlot;
                // The preview hero stands at the screen centre, 72 pixels above the bottom.
                selectedSlot.data.setPosition(GameApp.getInstance().screenWidth / 2,
                        GameApp.getInstance().screenHeight - 72);
                if (!selectedSlot.drawn) {
                    selectedSlot.drawn = true;
                    selectedSlot.initView();
                }
                if (selectedSlot.view.isHidden()) {
                    TileCache.drawEffect(canvasRenderer, 642, 0,
                            selectedSlot.data.posX, selectedSlot.data.posY, 3);
                    selectedSlot.data.paint(canvasRenderer);
                } else {
                    selectedSlot.view.draw2(canvasRenderer);
                }
                this.renderTo(canvasRenderer, this.slotList);
                FontSet.drawTextWithStyle(FontSet.second, canvasRenderer,
                        Strings.classNames[this.selectedIndex], 3, this.slotList.cellSize / 2,
                        0, -5308061, 0);
                for (int line = 0; line < this.lines.length; ++line) {
                    // Line n goes in row n + 1 and is drawn only while the scroll area reports
                    // that row as visible.
                    if (this.slotList.isIndexVisible(line + 1)) {
                        FontSet.drawTextWithStyle(FontSet.first, canvasRenderer,
                                this.lines[line], 3, this.slotList.cellSize / 2
                                        + (line + 1) * this.slotList.cellSize,
                                0, -3976446, 0);
                    }
                }
                this.paintOrigin(canvasRenderer);
            }
        }
        Shaker.getInstance().update();
    }

    /**
     * Reads a count byte, then for each hero an int passed to the Hero constructor followed by its
     * state. The array has at least 3 entries: a count of 1 gives slots[1] and slots[2] as null
     * with one entry in saveSlots, and a count of 5 gives 5 entries. A negative count reads no
     * heroes.
     */
    public final void readSaves(final Packet packet) throws IOException {
        final byte count = packet.readByte();
        final byte size = count >= 3 ? count : (byte) 3;
        this.saveSlots.clear();
        SaveScreen.slots = new SaveSlot[size];
        // An exception stops reading; entries added before it stay, and layout still runs on them.
        try {
            int index = 0;
            while (index < count) {
                SaveScreen.slots[index] = new SaveSlot(this);
                SaveScreen.slots[index].data = new Hero(packet.readInt());
                SaveScreen.slots[index].data.readState(packet);
                final Hero data = SaveScreen.slots[index].data;
                // Listed heroes get hp and maxHp of 1 and state 0, the same as the preview in
                // selectSlot.
                SaveScreen.slots[index].data.maxHp = 1;
                data.hp = 1;
                SaveScreen.slots[index].data.state = 0;
                SaveScreen.slots[index].drawn = false;
                this.saveSlots.add(SaveScreen.slots[index]);
                ++index;
            }
        } catch (Exception ex) {
        }
        // Resets scrolling and rebuilds the list for the new slot count.
        this.scrollOffset = 0;
        this.layoutSlots();
    }

    @Override
    public final void onAreaSelected(final Bounds bounds, final int pointerX, final int pointerY) {
        // Type 4000 is the exit area. Like event 2008 in list mode, it requests the BootScreen
        // fade and starts the 100-paint restart countdown.
        if (bounds.type == 4000) {
            this.createMenu(Strings.menuExit).widgets.clear();
            BootScreen.fadeRequested = true;
            GameApp.getInstance().screenMode = 100;
        } else if (bounds.type >= 1000 && bounds.type < 2000) {
            final int type = bounds.type - 1000;
            // Grid areas run from 1000 to 1009, but only 0 to 8 select a class; 1009 matches cell
            // 4's right half, which has no image.
            if (type < 9) {
                this.selectSlot(type);
                this.slideOffset = 0;
            }
        } else {
            switch (bounds.type) {
                case 3000: {
                    if (bounds.owner.hoverIndex >= 0) {
                        int index;
                        if (bounds.owner.hoverIndex == 0) {
                            // Mirrors paint's column order: column 0 shows item 2. With offset 1
                            // and 4 saves, hover 0 gives 3, hover 1 gives 1 and hover 2 gives 2.
                            index = bounds.owner.hoverIndex + (this.selectionOffset + 2);
                        } else {
                            index = bounds.owner.hoverIndex + (this.selectionOffset - 1);
                        }
                        // Wraps only with more than three saves. An index still outside saveSlots
                        // means an empty position was touched, which opens create mode.
                        if (this.saveSlots.size() > 3 && index >= this.saveSlots.size()) {
                            index -= this.saveSlots.size();
                        }
                        if (index < 0 || index >= this.saveSlots.size()) {
                            this.setMode(true);
                        } else {
                            this.loadGame(index);
                        }
                    }
                    return;
                }
                case 3001: {
                    // The area carries its SaveSlot as data, and its position in saveSlots is the
                    // index sent.
                    final int index = this.saveSlots.indexOf(bounds.data);
                    this.loadGame(index);
                    return;
                }
                default:
                    return;
            }
        }
        // The click cue plays only for the exit and grid branches, because the list cases return
        // before reaching it.
        Shaker.getInstance().playClick();
    }

    @Override
    public final Vector buildAreas() {
        final Vector vector = new Vector();
        if (!this.saveMode) {
            // With margin 15, the exit area spans screenHeight - 108 to screenHeight - 88
            // vertically and 5 to 60 horizontally.
            final int top = GameApp.getInstance().screenHeight - (123 - this.margin);
            final int bottom = GameApp.getInstance().screenHeight - (103 - this.margin);
            vector.addElement(
                    new Bounds(4000, 5, top, 60, bottom, null, this, null));
            // The list area and per-hero areas are built only while the slot items are still.
            if (!this.slotPanel.moving) {
                vector.addElement(this.slotList.createEntry(3000, this));
                for (int i = 0; i < SaveScreen.slots.length; ++i) {
                    if (SaveScreen.slots[i] != null) {
                        final Hero data = SaveScreen.slots[i].data;
                        // Hero bounds are relative to slotList because paint draws heroes after
                        // applyOffset, so slotList's position is added back here.
                        final int left = this.slotList.posX + data.getLeft();
                        final int upper = this.slotList.posY + data.getTop();
                        final int right = this.slotList.posX + data.getRight();
                        final int lower = this.slotList.posY + data.getBottom();
                        vector.addElement(
                                new Bounds(3001, left, upper, right, lower,
                                        this.slotList, this, SaveScreen.slots[i]));
                    }
                }
            }
        } else {
            // Type 2001 covers the description area; onAreaSelected takes no action for it.
            vector.addElement(
                    new Bounds(2001, this.slotList.posX, this.slotList.posY,
                            this.slotList.posX + this.slotList.width, this.slotList.posY + this.slotList.height,
                            this.slotList, this));
            if (!this.gridPanel.moving) {
                for (int j = 0; j < this.gridPanel.items.size(); ++j) {
                    final Entity entity = (Entity) this.gridPanel.items.elementAt(j);
                    // Each cell yields two areas, 1000 + j for the left image and 1005 + j for the
                    // right. For example, j = 2 gives 1002 and 1007, the same indices paint marks.
                    vector.addElement(
                            new Bounds(1000 + j,
                                    entity.posX + 5, 4,
                                    entity.width + 5,
                                    entity.posY + 5 + entity.height, null,
                                    this));
                    vector.addElement(
                            new Bounds(1000 + j + 5,
                                    entity.posX + 42, 4,
                                    entity.width + 42,
                                    entity.posY + 5 + entity.height, null,
                                    this));
                }
            }
        }
        return vector;
    }

    @Override
    public final void onTick() {
        // Each reported select press flips the mode, and setMode rebuilds the layout.
        if (dragState.isSelectPressed()) {
            this.setMode(!this.saveMode);
        }
    }

    @Override
    public final void refresh() {
    }

    static {
        SaveScreen.label2 = "";
        // Slots starts as three nulls so the constructor's layout and update can run before
        // readSaves.
        slots = new SaveSlot[3];
    }
}
