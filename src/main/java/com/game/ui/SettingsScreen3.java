/*
 * Keeps a 40-byte settings record for each hero and shows it as a tabbed settings page. The page
 * has checkboxes, drop-downs and radio items, and on desktop a key-binding grid. The constructor
 * loads the record, builds every control onto a tab of menuPanel, then calls refreshControls to
 * copy record values into the controls. Control events come back through dispatchEvent, which maps
 * each event id range to record slots and saves. Gameplay code reads the slots through the small
 * getters at the end, always through the single shared instance from getInstance. Key bindings are
 * edited through onAreaSelected and written with saveKeyCodes.
 */
package com.game.ui;

import com.game.text.Canvas;
import com.game.text.DataWriter;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.Hero;
import com.g.entity.ListBox;
import com.g.entity.MirrorScrollArea;
import com.g.entity.Platform;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel2;
import com.g.screen.SimpleScreen;
import com.app.ui.Button;
import com.app.ui.Button2;
import com.app.ui.Checkbox;
import com.app.ui.DropDown;
import com.app.ui.RadioItem;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.game.screen.GameScreen;
import com.elrarel.keyboard.GameInputProcessor;
import com.elrarel.keyboard.PixmapUtils;
import com.elrarel.keyboard.Shaker;

import java.util.Vector;

public final class SettingsScreen3 extends SimpleScreen {
    /**
     * Set when one of the three map-entry areas in onAreaSelected succeeds; resetFlags clears all
     * three.
     */
    public static boolean reward99Claimed;
    public static boolean reward28Claimed;
    public static boolean reward99bClaimed;
    public static boolean unlockFlag;
    /**
     * Copy of autoEnabled, written on every setAutoEnabled call.
     */
    public static boolean lastEnabledState;
    /**
     * Static and rebuilt by each constructor; the percent getters parse the labels of these lists
     * to get their results.
     */
    private static Definition[] optionLists;
    private static SettingsScreen3 instance;
    private boolean autoEnabled;
    public int stage;
    /**
     * Slot layout: 0..9 hold checkbox row 0 (ids 300+), 10..16 hold drop-down indices (ids 400+),
     * 17 and 21..29 hold checkbox row 1 (ids 201+), and 30 holds the extra drop-down. Toggles
     * store 0 for on and -1 for off.
     */
    private byte[] settings;
    /**
     * -1 while auto mode is off, otherwise the GameScreen scrollX2 captured when it was switched
     * on.
     */
    public short savedIndex = -1;
    private int leftX;
    private int topY;
    private int rowHeight;
    /**
     * Tab 0 holds checkbox row 0 and sliderBars, tab 1 holds checkbox row 1 and sliderBar, tab 2
     * holds Platform-backed options, and tab 3 holds the key grid.
     */
    private TabBar menuPanel;
    private Checkbox[][] buttonGroups;
    private ListBox[] valueBoxes;
    private DropDown[] sliderBars;
    private DropDown[] sliderBar;
    private Checkbox toggleFirst;
    private Checkbox toggleSecond;
    private Checkbox toggleEleventh;
    private ListBox valueOne;
    /**
     * Reused for each radio item in turn; all of them share valueOne as their group, so only the
     * last one stays referenced.
     */
    private RadioItem actionButton;
    private Checkbox toggleTenth;
    private Checkbox actionButtonTwo;
    private ListBox flagBox;
    private RadioItem flagToggleOne;
    private RadioItem flagToggleTwo;
    /**
     * Single-character input kept off-screen at -200,-200 until a key cell is picked;
     * onAreaSelected moves it into view.
     */
    public Button2 dialog;
    private ScrollArea[] gridCells;
    private ScrollArea grid;
    Button[] gridItems;
    /**
     * One key code per grid row, in the order of Strings.gridLabels.
     */
    short[] keyCodes;
    private Button backButton;

    /**
     * Any exception during construction is only logged, so a failure leaves the screen partly
     * built.
     */
    public SettingsScreen3() {
        try {
            instance = this;
            // Must run first, because the controls built below read their initial state from
            // settings.
            this.loadSettings();
            this.content = GameScreen.getInstance();
            this.positionPage(260, 210);
            this.ready = false;
            this.leftX = 16;
            this.topY = this.getRowHeight() + 9 + 25;
            this.rowHeight = 20;
            String[] names;
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                names = Strings.menuNames;
            } else {
                // The last menu entry is only offered on desktop
                names = new String[Strings.menuNames.length - 1];
                for (int i = 0; i < names.length; ++i) {
                    names[i] = Strings.menuNames[i];
                }
            }
            // The definition id 2000 matches the 2000 case in onAreaSelected, which selects the
            // hovered tab.
            this.menuPanel = new TabBar(new Definition(2000, names), 4, this.getRowHeight(), this.width - 8, 23, 60, this);
            this.buttonGroups = new Checkbox[4][];
            this.valueBoxes = new ListBox[3];
            this.buttonGroups[0] = new Checkbox[Strings.buttonLabels.length];
            for (int i = 0; i < this.buttonGroups[0].length; ++i) {
                // Entries 4, 8 and 9 go in the right column at x 129, on rows 3, 4 and 5. The
                // other entries use the left column, and entries after 4 move up one row; for
                // example, i = 7 gives col 6, so y = topY + 120.
                int col = i <= 1 ? i + 1 : i;
                if (i == 4) {
                    // Id i + 300 lets dispatchEvent write this checkbox straight into settings[i].
                    this.buttonGroups[0][i] = this.addLabel(129, this.topY + (i - 1) * this.rowHeight, Strings.buttonLabels[i], this, i + 300);
                } else if (i == 8) {
                    this.buttonGroups[0][i] = this.addLabel(129, this.rowHeight * 4 + this.topY, Strings.buttonLabels[i], this, i + 300);
                } else if (i == 9) {
                    this.buttonGroups[0][i] = this.addLabel(129, this.rowHeight * 5 + this.topY, Strings.buttonLabels[i], this, i + 300);
                } else {
                    if (i > 4) {
                        col = i - 1;
                    }
                    this.buttonGroups[0][i] = this.addLabel(this.leftX, this.topY + col * this.rowHeight, Strings.buttonLabels[i], this, i + 300);
                }
                this.menuPanel.addItem(this.buttonGroups[0][i], 0);
            }
            this.buttonGroups[0][2].selected = true;
            // Entries 7 and 9 depend on the hero's rankIcon; update recomputes both every frame.
            this.buttonGroups[0][7].selected = Hero.getInstance().rankIcon < 5;
            this.buttonGroups[0][9].selected = Hero.getInstance().rankIcon <= 0;
            this.buttonGroups[1] = new Checkbox[Strings.toggleLabels.length];
            for (int i = 0; i < this.buttonGroups[1].length; ++i) {
                this.buttonGroups[1][i] = this.addLabel(this.leftX + (i > 0 ? 25 : 0), this.rowHeight * i + this.topY, Strings.toggleLabels[i], this, i + 201);
                if (i == 0) {
                    // Entry 0 mirrors slot 17. Entry 5 is forced pressed and on here, and update
                    // copies entry 0's state onto it each frame. The rest are on when settings[i +
                    // 20] is 0.
                    this.buttonGroups[1][i].setToggled(this.hasSlot17());
                } else if (i == 5) {
                    this.buttonGroups[1][i].setPressed(true);
                    this.buttonGroups[1][i].setToggled(true);
                } else {
                    this.buttonGroups[1][i].setToggled(this.settings[i + 20] == 0);
                }
                this.menuPanel.addItem(this.buttonGroups[1][i], 1);
            }
            (optionLists = new Definition[7])[0] = new Definition(400, new String[]{"5%", "10%", "15%", "20%", "25%", "30%", "35%", "40%", "45%", "50%", "55%", "60%", "65%", "70%", "75%", "80%", "85%", "90%", "95%"});
            optionLists[1] = new Definition(401, new String[]{"5%", "10%", "15%", "20%", "25%", "30%", "35%", "40%", "45%", "50%", "55%", "60%", "65%", "70%", "75%", "80%", "85%", "90%", "95%"});
            optionLists[2] = new Definition(402, Strings.optionsA);
            optionLists[3] = new Definition(403, Strings.optionsB);
            optionLists[4] = new Definition(404, Strings.optionsB);
            optionLists[5] = new Definition(405, Strings.optionsC);
            optionLists[6] = new Definition(406, Strings.optionsD);
            this.sliderBars = new DropDown[optionLists.length];
            for (int i = 0; i < this.sliderBars.length; ++i) {
                if (i == 0) {
                    this.sliderBars[i] = this.addSprite(this.width - 8 - 180, this.rowHeight + (this.topY + this.rowHeight * i - 1), 55, 5, optionLists[i], this, 0);
                } else if (i == 1) {
                    // Created at the top-right, then moved right away to the third row of the
                    // right column.
                    this.sliderBars[i] = this.addSprite(this.width - 8 - 63, this.topY - 1, 55, 5, optionLists[i], this, 0);
                    this.sliderBars[i].setPosition(this.width - 8 - 180, this.topY + this.rowHeight - 1 + this.rowHeight);
                } else if (i == 2) {
                    this.sliderBars[i] = this.addSprite(this.width - 8 - 180, this.topY + this.rowHeight * i - 1 - this.rowHeight * 2, 55, 5, optionLists[i], this, 0);
                } else if (i == 3) {
                    this.sliderBars[i] = this.addSprite(129, this.rowHeight + (this.topY - 1), 125, 5, optionLists[i], this, 0);
                } else if (i == 4) {
                    this.sliderBars[i] = this.addSprite(129, this.rowHeight + (this.topY + this.rowHeight - 1), 125, 5, optionLists[i], this, 0);
                } else if (i == 5) {
                    this.sliderBars[i] = this.addSprite(129, 181, 125, 5, optionLists[i], this, 1);
                } else if (i == 6) {
                    this.sliderBars[i] = this.addSprite(190, 181 - this.rowHeight, 64, 5, optionLists[i], this, 1);
                }
                // All seven drop-downs sit on tab 0.
                this.menuPanel.addItem(this.sliderBars[i], 0);
            }
            this.sliderBar = new DropDown[1];
            final Definition model = new Definition(500, Strings.dropdownLabels);
            (this.sliderBar[0] = this.addSprite(this.width - 8 - 145, this.topY + this.rowHeight - 2, 123, 5, model, this, 0)).setSelectedIndex((this.settings[30] > 0) ? this.settings[30] : 0);
            this.menuPanel.addItem(this.sliderBar[0], 1);
            this.toggleFirst = this.createOption(this.leftX, this.topY, Strings.menuLabel, 1001);
            // These three options read and write Platform booleans 1, 0 and 11 instead of the
            // settings record.
            this.toggleFirst.setToggled(Platform.getInstance().getBoolean(1));
            this.menuPanel.addItem(this.toggleFirst, 2);
            this.toggleSecond = this.createOption(this.leftX, this.topY + 20, Strings.musicLabel, 1002);
            this.toggleSecond.setToggled(Platform.getInstance().getBoolean(0));
            this.menuPanel.addItem(this.toggleSecond, 2);
            this.toggleEleventh = this.createOption(130, this.topY, Strings.levelLabel, 1004);
            this.toggleEleventh.setToggled(Platform.getInstance().getBoolean(11));
            this.menuPanel.addItem(this.toggleEleventh, 2);
            // Shifts the radio rows down 20 pixels when content is a GameScreen, leaving room for
            // the extra option row added below.
            final int extraOffset = (this.content instanceof GameScreen) ? 20 : 0;
            // Id 1000 radio group; its initial index is Platform int 9, and dispatchEvent writes
            // the scroll value back to it.
            this.valueOne = new ListBox(1000, Platform.getInstance().getInt(9));
            this.actionButton = this.addStyledItem(this.leftX, this.topY + 45 + extraOffset, Strings.graphicsLabel0, this, this.valueOne);
            this.menuPanel.addItem(this.actionButton, 2);
            this.actionButton = this.addStyledItem(this.leftX, this.topY + 70 + extraOffset, Strings.anchorLabel, this, this.valueOne);
            this.menuPanel.addItem(this.actionButton, 2);
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                this.actionButton = this.addStyledItem(this.leftX, this.topY + 95 + extraOffset, Strings.graphicsLabel2, this, this.valueOne);
                this.menuPanel.addItem(this.actionButton, 2);
            }
            if (this.content instanceof GameScreen) {
                this.toggleTenth = this.createOption(130, this.topY + 20, Strings.levelSelectorLabel, 1003);
                this.toggleTenth.setToggled(Platform.getInstance().getBoolean(10));
                this.menuPanel.addItem(this.toggleTenth, 2);
                this.actionButtonTwo = this.createOption(this.leftX, this.topY + 40, Strings.skillLabel, 1006);
                this.menuPanel.addItem(this.actionButtonTwo, 2);
                // Moves topY down for the flag radio pair; the key grid below does not use topY.
                this.topY += 20;
                // Platform boolean 12 becomes index 1 or 0; id 1005 turns the scroll value back
                // into the boolean.
                this.flagBox = new ListBox(1005, Platform.getInstance().getBoolean(12) ? 1 : 0);
                this.flagToggleOne = this.addStyledItem(130, this.topY + 45, Strings.option3Label, this, this.flagBox);
                this.menuPanel.addItem(this.flagToggleOne, 2);
                this.flagToggleTwo = this.addStyledItem(130, this.topY + 70, Strings.option4Label, this, this.flagBox);
                this.menuPanel.addItem(this.flagToggleTwo, 2);
            }
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                // The larger row height sets the grid's cell size and the key button height
                // (rowHeight - 4).
                this.rowHeight = 24;
                this.dialog = this.addMenuItem(-200, -200, 100, "", this, 1083, 0);
                this.dialog.maxLength = 1;
                this.dialog.setFocused(true);
                this.dialog.pressed = true;
                this.gridCells = new ScrollArea[Strings.gridLabels.length];
                this.grid = new ScrollArea((byte) 1, 9, this.getRowHeight() + 30, this.width - 10, this.rowHeight * 5, this.rowHeight, Strings.gridLabels.length);
                this.gridItems = new Button[this.grid.count];
                // rebuildKeyItems indexes this array once per grid row, so it needs at least
                // Strings.gridLabels.length entries.
                this.keyCodes = Canvas.readKeyCodes();
                this.rebuildKeyItems();
                // Area type 5000 is handled in onAreaSelected and restores the default bindings.
                this.backButton = this.addButton(this.width / 2 - 30, this.height - 30, Strings.resetDefaultsLabel, this, 5000, -8);
                this.menuPanel.addItem(this.backButton, 3);
            }
            // Runs after every control exists, then reopens the tab last stored by update in
            // GameScreen.lastCode.
            this.refreshControls();
            this.menuPanel.select(GameScreen.lastCode);
        } catch (Exception ex2) {
            Util.logError();
        }
    }

    public static void resetFlags() {
        SettingsScreen3.reward99bClaimed = false;
        SettingsScreen3.reward28Claimed = false;
        SettingsScreen3.reward99Claimed = false;
    }

    /**
     * Creates one button and one hit area for each grid row, at y = i * cellSize. Four codes get
     * an empty label, each with its own last argument from -19 to -22; all other codes show
     * Input.Keys.toString of the code, with -23. Each MirrorScrollArea is tied to the grid and is
     * placed later by buildAreas. The constructor and the reset action both call this method, and
     * it replaces every entry.
     */
    final void rebuildKeyItems() {
        for (int i = 0; i < this.grid.count; ++i) {
            switch (this.keyCodes[i]) {
                case 19: {
                    this.gridItems[i] = new Button(this.width - 30 - 80, i * this.grid.cellSize, "", this, 1000, -19);
                    break;
                }
                case 20: {
                    this.gridItems[i] = new Button(this.width - 30 - 80, i * this.grid.cellSize, "", this, 1000, -20);
                    break;
                }
                case 21: {
                    this.gridItems[i] = new Button(this.width - 30 - 80, i * this.grid.cellSize, "", this, 1000, -21);
                    break;
                }
                case 22: {
                    this.gridItems[i] = new Button(this.width - 30 - 80, i * this.grid.cellSize, "", this, 1000, -22);
                    break;
                }
                default: {
                    this.gridItems[i] = new Button(this.width - 30 - 80, i * this.grid.cellSize, Input.Keys.toString(this.keyCodes[i]), this, 1000, -23);
                    break;
                }
            }
            this.gridItems[i].setSize(30, this.rowHeight - 4);
            this.gridCells[i] = new MirrorScrollArea((byte) 1, 0, 0, this.gridItems[i].width, this.gridItems[i].height, this.gridItems[i].height, 1, this.grid);
        }
    }

    private void saveSettings() {
        // Uses the same key as loadSettings, so each hero id has its own record.
        Canvas.save("auto" + Hero.getInstance().id, this.settings);
    }

    /**
     * Writes nine shorts, key codes 0 to 8, in order, matching the nine-entry default list. It
     * then calls Canvas.readKeyCodes. Errors are logged, and the writer is closed in every case.
     */
    final void saveKeyCodes() {
        DataWriter out = null;
        try {
            out = new DataWriter();
            out.writeShort(this.keyCodes[0]);
            out.writeShort(this.keyCodes[1]);
            out.writeShort(this.keyCodes[2]);
            out.writeShort(this.keyCodes[3]);
            out.writeShort(this.keyCodes[4]);
            out.writeShort(this.keyCodes[5]);
            out.writeShort(this.keyCodes[6]);
            out.writeShort(this.keyCodes[7]);
            out.writeShort(this.keyCodes[8]);
            Canvas.save("arr_keys", out.toByteArray());
            Canvas.readKeyCodes();
        } catch (Exception ex2) {
            Util.logError();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * The next getInstance call builds a new screen, which reloads the record for the current
     * hero.
     */
    public static void clearInstance(final SettingsScreen3 s) {
        SettingsScreen3.instance = null;
    }

    /**
     * Creates the screen lazily and calls refreshControls on every call, so controls reflect the
     * record even after getters or setSlot17Flag changed it.
     */
    public static SettingsScreen3 getInstance() {
        if (SettingsScreen3.instance == null) {
            SettingsScreen3.instance = new SettingsScreen3();
        }
        SettingsScreen3.instance.refreshControls();
        return SettingsScreen3.instance;
    }

    public final boolean isPremiumSlotOpen() {
        // True when checkbox 9 is on (slot holds 0) and rankIcon is above 0.
        return this.settings[9] == 0 && Hero.getInstance().rankIcon > 0;
    }

    public final boolean isSecondFree() {
        return this.settings[8] == 0;
    }

    /**
     * Slot 16 is written both by id 200 and by drop-down 6 (id 406 maps to 6 + 10).
     */
    public final int getMode() {
        return this.settings[16];
    }

    @Override
    public final void update() {
        this.menuPanel.update();
        // Storing the open tab lets the next constructor reopen it.
        GameScreen.lastCode = this.menuPanel.model.flags;
        if (this.grid != null) {
            this.grid.updatePosition();
        }
        // When GameScreen mode is 0 and actionCode is 1, the app cursor points at the next control
        // to use. It goes to the top-right once both of the first two checkboxes are on. On tab 0
        // it goes to the first of those two that is still off, unless a drop-down is expanded. On
        // other tabs it goes to a fixed point near the tab bar.
        if (GameScreen.getInstance().mode == 0 && GameScreen.getInstance().actionCode == 1) {
            if (this.buttonGroups[0][0].isToggled() && this.buttonGroups[0][1].isToggled()) {
                GameApp.getInstance().cursor.setPosition(this.posX + this.width - 5, this.posY + 5);
                GameApp.getInstance().cursor.show();
            } else if (this.menuPanel.model.flags == 0) {
                if (this.stage == 0) {
                    this.stage = 1;
                }
                boolean expand = false;
                for (int i = 0; i < this.sliderBars.length; ++i) {
                    if (this.sliderBars[i].expanded) {
                        expand = true;
                        break;
                    }
                }
                if (!expand) {
                    if (!this.buttonGroups[0][0].isToggled()) {
                        GameApp.getInstance().cursor.setPosition(this.posX + 23, this.posY + 90);
                        GameApp.getInstance().cursor.show();
                    } else if (!this.buttonGroups[0][1].isToggled()) {
                        GameApp.getInstance().cursor.setPosition(this.posX + 23, this.posY + 110);
                        GameApp.getInstance().cursor.show();
                    }
                }
            } else {
                GameApp.getInstance().cursor.setPosition(this.posX + 60, this.posY + 42);
                GameApp.getInstance().cursor.show();
            }
        }
        // These run every frame, so rank changes and entry 0's state show up without reopening the
        // screen.
        this.buttonGroups[1][5].setToggled(this.buttonGroups[1][0].isToggled());
        this.buttonGroups[0][7].selected = Hero.getInstance().rankIcon < 5;
        this.buttonGroups[0][9].selected = Hero.getInstance().rankIcon <= 0;
        this.sliderBars[5].setPressed(Hero.getInstance().rankIcon < 5);
        this.sliderBars[6].setPressed(Hero.getInstance().rankIcon <= 0);
    }

    @Override
    public final void handleKey(final int key) {
    }

    public final void clearSlotSeven(int index, int value) {
        // Slot 7 set to -1 makes getLevelValue return 0 from now on.
        settings[7] = -1;
        saveSettings();
    }

    /**
     * Routes control events by id: 100 sends a packet and leaves, 200 sets the mode, 201..299 set
     * row 1 toggles, 300..399 set row 0 toggles, 400..499 set drop-down indices, 500..599 set the
     * extra drop-down, and 1000..1006 handle Platform-backed options. Exceptions are swallowed.
     */
    @Override
    public final void dispatchEvent(final int id, final Object param, final Panel2 layout) {
        System.out.println("id = [" + id + "], param = [" + param + "], layout = [" + layout + "]");
        try {
            if (id == 100) {
                try {
                    // Packet failures are ignored so the screen still closes; the early return
                    // skips saveSettings.
                    final Packet packet = new Packet((byte) (-15));
                    packet.writeInt((this.valueBoxes[2].findSelected() != 0) ? (this.valueBoxes[2].findSelected() + 1) : 0);
                    packet.send();
                } catch (Exception ex) {
                }
                this.returnToMenu();
                return;
            } else if (id == 200) {
                final ListBox earg = (ListBox) param;
                this.settings[16] = (byte) earg.scroll;
            } else if (id >= 201 && id < 300) {
                // Entry 0 maps to slot 17; others map to slot index + 20, so id 203 writes slot
                // 22, which hasSlot22 reads. Turning an entry on also copies the extra drop-down's
                // index into slot 30.
                final int index = id - 201;
                if (index == 0) {
                    this.settings[17] = (byte) (this.buttonGroups[1][0].isToggled() ? 0 : -1);
                } else {
                    this.settings[index + 20] = (byte) (this.buttonGroups[1][index].isToggled() ? 0 : -1);
                    if (this.buttonGroups[1][index].isToggled()) {
                        this.settings[30] = (byte) this.sliderBar[0].model.flags;
                    }
                }
                GameScreen.getInstance().clearPending();
            } else if (id >= 300 && id < 400) {
                final int index = id - 300;
                // For example, id 305 writes slot 5, which hasSlot5 reads as on when it is 0.
                this.settings[index] = (byte) (this.buttonGroups[0][index].isToggled() ? 0 : -1);
                if (index == 2) {
                    // Checkbox 2 switches auto mode on or off through setAutoEnabled.
                    this.setAutoEnabled(this.buttonGroups[0][index].isToggled());
                }
                if (index == 7 && this.buttonGroups[0][index].isToggled()) {
                    GameApp.getInstance().getScreenHost().showNotice(Strings.alertMsgA, -2560);
                }
                if (index == 9 && this.buttonGroups[0][index].isToggled()) {
                    GameApp.getInstance().getScreenHost().showNotice(Strings.alertMsgB, -2560);
                }
            } else if (id >= 400 && id < 500) {
                final int index = id - 400;
                // For example, id 403 stores drop-down 3's index in slot 13, which getValue13
                // reads.
                this.settings[index + 10] = (byte) this.sliderBars[index].model.flags;
            } else if (id >= 500 && id < 600) {
                final int index = id - 500;
                this.settings[index + 30] = (byte) this.sliderBar[index].model.flags;
                GameScreen.getInstance().clearPending();
            } else {
                switch (id) {
                    case 1000: {
                        Platform.getInstance().setInt(9, this.valueOne.scroll);
                        break;
                    }
                    case 1001: {
                        Shaker.getInstance().setSoundEnabled(this.toggleFirst.isToggled());
                        break;
                    }
                    case 1002: {
                        Shaker.getInstance().setMusicEnabled(this.toggleSecond.isToggled());
                        break;
                    }
                    case 1003: {
                        Platform.getInstance().setBoolean(10, this.toggleTenth.isToggled());
                        break;
                    }
                    case 1004: {
                        Platform.getInstance().setBoolean(11, this.toggleEleventh.isToggled());
                        break;
                    }
                    case 1005: {
                        // Index 1 means true; the camera is reset so the change shows at once.
                        Platform.getInstance().setBoolean(12, this.flagBox.scroll == 1);
                        GameScreen.getInstance().camera.reset();
                        break;
                    }
                    case 1006: {
                        this.returnToMenu();
                        break;
                    }
                }
            }
            // The record is saved only from tabs 0 and 1; tab 2 options are stored through
            // Platform.
            if (this.menuPanel.model.flags == 0 || this.menuPanel.model.flags == 1) {
                this.saveSettings();
            }
        } catch (Exception ex2) {
        }
    }

    @Override
    public final void paint(final CanvasRenderer b) {
        // The background is drawn first; while pending, only the background is shown.
        updateAndDraw(b ,this.posX, this.posY, this.width, this.height, Strings.backgroundName, (byte) 2, false);
        if (this.isPending()) {
            return;
        }
        this.menuPanel.paint(b);
        if (this.menuPanel.model.flags == 0) {
            FontSet.drawTextLevel(FontSet.first, b, Strings.buttonLabels[2], 16, 70, 0, -1, -16777216);
            return;
        }
        if (this.menuPanel.model.flags == 3) {
            // Tab 3 frames the grid, then draws only the rows whose top pixel is visible: the row
            // label, then its button.
            this.drawPanel(b, 30, this.getRowHeight() + 25, this.width - 8 - 60, this.height - 72, -22, 84, 5, 1, 1);
            this.renderTo(b, this.grid);
            final int ox = b.getOffsetX();
            final int oy = b.getOffsetY();
            for (int i = 0; i < this.grid.count; ++i) {
                if (this.grid.isPixelVisible(this.grid.cellSize * i)) {
                    FontSet.drawTextLevel(FontSet.first, b, Strings.gridLabels[i], 50, this.grid.cellSize * i + 10, 0, -1, -16777216);
                    // Moves the draw origin to the button's own position for painting, then
                    // restores it for the next row.
                    this.applyOffset(b, ox + this.gridItems[i].posX, oy + this.gridItems[i].posY);
                    this.gridItems[i].paint(b);
                    this.applyOffset(b, ox, oy);
                }
            }
            paintOrigin(b);
            this.grid.setDrawOffset(b, -57, -12);
        }
    }

    @Override
    public final void onAreaSelected(final Bounds e, final int x, final int y) {
        // Areas 4000..4999 are the key-binding cells
        if (e.type >= 4000 && e.type < 5000) {
            // Turns the area type into the grid row index before handing the bounds to
            // KeyBindListener, which receives the bounds with that row index.
            e.type -= 4000;
            this.dialog.setText("");
            this.dialog.setFocused(false);
            // Brings the hidden input up, centred and 122 pixels above the screen's bottom, as the
            // target for the next key press.
            this.dialog.setPosition((this.width - 8) / 2 - this.dialog.width / 2, GameApp.getInstance().screenHeight - 122);
            PixmapUtils.setupInput(this.dialog);
            PixmapUtils.dialog.suggester = new KeyBindListener(this, e);
            return;
        }
        switch (e.type) {
            case 2000: {
                if (e.owner.hoverIndex >= 0) {
                    this.menuPanel.select(e.owner.hoverIndex);
                    break;
                }
                break;
            }
            case 5000: {
                // Restore the default key bindings
                this.keyCodes = new short[]{45, 51, 33, 46, 19, 20, 21, 22, 48};
                this.rebuildKeyItems();
                GameInputProcessor.loadKeyCodes(this.keyCodes);
                this.saveKeyCodes();
                break;
            }
            case 3000: {
                // Each map entry needs hero level 10 or more. On success it turns auto mode off,
                // sets its own flag, enters the map and closes the screen; 3000 and 3002 enter the
                // same map but set different flags.
                if (Hero.getInstance().getLevel() < 10) {
                    GameApp.getInstance().getScreenHost().showMessage(Strings.notEnoughMsg, -2560);
                    break;
                }
                this.setAutoEnabled(false);
                SettingsScreen3.reward99Claimed = true;
                GameScreen.getInstance().enterMap(99);
                this.returnToMenu();
                break;
            }
            case 3001: {
                if (Hero.getInstance().getLevel() < 10) {
                    GameApp.getInstance().getScreenHost().showMessage(Strings.notEnoughMsg, -2560);
                    break;
                }
                this.setAutoEnabled(false);
                SettingsScreen3.reward28Claimed = true;
                GameScreen.getInstance().enterMap(28);
                this.returnToMenu();
                break;
            }
            case 3002: {
                if (Hero.getInstance().getLevel() < 10) {
                    GameApp.getInstance().getScreenHost().showMessage(Strings.notEnoughMsg, -2560);
                    break;
                }
                this.setAutoEnabled(false);
                SettingsScreen3.reward99bClaimed = true;
                GameScreen.getInstance().enterMap(99);
                this.returnToMenu();
                break;
            }
        }
    }

    /**
     * Always sets GameScreen gold to -1. Enabling captures scrollX2, saves the position and saves
     * the record. Disabling only resets savedIndex, leaving the save to the caller, such as
     * dispatchEvent.
     */
    public final void setAutoEnabled(boolean b) {
        GameScreen.getInstance().gold = -1;
        this.autoEnabled = b;
        if (this.autoEnabled) {
            this.savedIndex = GameScreen.getInstance().scrollX2;
            GameScreen.getInstance().savePosition();
            this.saveSettings();
        } else {
            this.savedIndex = -1;
        }
        SettingsScreen3.lastEnabledState = this.autoEnabled;
        GameScreen.getInstance().clearPending();
    }

    @Override
    public final Vector buildAreas() {
        final Vector v = super.buildAreas();
        v.addElement(this.menuPanel.getBounds());
        if (this.menuPanel.model.flags == 3) {
            for (int i = 0; i < this.gridItems.length; ++i) {
                final int px = this.grid.posX + this.gridItems[i].posX;
                // Subtracting the grid's scroll offset gives on-screen y; for example, row 2 with
                // cellSize 24 at offset 30 gives grid.posY + 18.
                final int py = this.grid.posY + this.gridItems[i].posY - this.grid.offset;
                // Only cells fully inside the scroll area are clickable
                if (Util.contains(this.grid.posX, this.grid.posY, this.grid.posX + this.grid.width, this.grid.posY + this.grid.height, px, py) && Util.contains(this.grid.posX, this.grid.posY, this.grid.posX + this.grid.width, this.grid.posY + this.grid.height, px + this.gridItems[i].width, py + this.gridItems[i].height)) {
                    this.gridCells[i].posX = (short) px;
                    this.gridCells[i].posY = (short) py;
                    v.addElement(new Bounds(i + 4000, this.gridCells[i].posX, this.gridCells[i].posY, this.gridCells[i].posX + this.gridCells[i].width, this.gridCells[i].posY + this.gridCells[i].height, this.gridCells[i], this));
                }
            }
            v.addElement(new Bounds(1002, this.grid.posX, this.grid.posY, this.grid.posX + this.grid.width, this.grid.posY + this.grid.height, this.grid, this));
        }
        return v;
    }

    public final void setSlot17Flag(final boolean value) {
        // true is stored as 0 and false as -1, so hasSlot17 and refreshControls read it back as on
        // or off.
        this.settings[17] = (byte) (value ? 0 : -1);
        this.saveSettings();
    }

    @Override
    public final void onStart() {
        try {
            // If the selected GameScreen entry has kind 43, value 92 is sent first; failures are
            // ignored so the screen still starts.
            if (GameScreen.getInstance().getSelectedEntry() != null && GameScreen.getInstance().getSelectedEntry().kind == 43) {
                GameScreen.getInstance().sendValue(92);
            }
        } catch (Exception ex) {
        }
        super.onStart();
    }

    /**
     * Copies the record into row 0 checkboxes (on unless -1), drop-downs (slots 10..16, with
     * negatives shown as 0) and row 1 entry 0 (slot 17).
     */
    public final void refreshControls() {
        for (int i = 0; i < this.buttonGroups[0].length; ++i) {
            this.buttonGroups[0][i].setToggled(this.settings[i] != -1);
        }
        for (int i = 0; i < this.sliderBars.length; ++i) {
            byte value = this.settings[i + 10];
            if (value < 0) {
                value = 0;
            }
            this.sliderBars[i].setSelectedIndex(value);
        }
        this.buttonGroups[1][0].setToggled(this.hasSlot17());
    }

    public final boolean isEnabled() {
        return this.autoEnabled;
    }

    public final int getPercentA() {
        if (this.settings[0] == -1) {
            return 0;
        }
        // An out-of-range index is reset to 0 in the record before use; this also holds in the
        // next two percent getters.
        if (this.settings[10] < 0 || this.settings[10] >= SettingsScreen3.optionLists[0].labels.length) {
            this.settings[10] = 0;
        }
        // Removes the percent sign and parses the label, so index 9 gives "50%" and returns 50.
        return Integer.parseInt(SettingsScreen3.optionLists[0].labels[this.settings[10]].replaceAll("%", ""));
    }

    public final int getPercentB() {
        if (this.settings[1] == -1) {
            return 0;
        }
        if (this.settings[11] < 0 || this.settings[11] >= SettingsScreen3.optionLists[1].labels.length) {
            this.settings[11] = 0;
        }
        return Integer.parseInt(SettingsScreen3.optionLists[1].labels[this.settings[11]].replaceAll("%", ""));
    }

    public final int getLevelValue() {
        if (this.settings[7] == -1) {
            return 0;
        }
        // Index 0 gives 1, so a turned-on slot always yields 1 or more.
        return this.settings[15] + 1;
    }

    public final int getPercentC() {
        if (!this.autoEnabled) {
            return 0;
        }
        if (this.settings[12] < 0 || this.settings[12] >= SettingsScreen3.optionLists[2].labels.length) {
            this.settings[12] = 0;
        }
        // The last optionsA entry returns 100000; the other labels must parse as integers once "%"
        // is removed.
        if (this.settings[12] == SettingsScreen3.optionLists[2].labels.length - 1) {
            return 100000;
        }
        return Integer.parseInt(SettingsScreen3.optionLists[2].labels[this.settings[12]].replaceAll("%", ""));
    }

    public final boolean isHomeScreen() {
        // True only when the host is a GameScreen and the skill option is checked.
        return GameApp.getInstance().getScreenHost() instanceof GameScreen && this.actionButtonTwo.isToggled();
    }

    public final boolean hasSlot3() {
        // Row 0 checkboxes store 0 when on and -1 when off, so anything but -1 counts as on.
        return this.settings[3] != -1;
    }

    public final boolean hasSlot4() {
        return this.settings[4] != -1;
    }

    public final boolean hasSlot5() {
        return this.settings[5] != -1;
    }

    public final boolean hasSlot6() {
        return this.settings[6] != -1;
    }

    public final int getValue13() {
        // Negative bytes read as 0, so unset slots give the first option.
        if (this.settings[13] < 0) {
            return 0;
        }
        return this.settings[13];
    }

    public final int getValue14() {
        if (this.settings[14] < 0) {
            return 0;
        }
        return this.settings[14];
    }

    public final int getValue30() {
        if (this.settings[30] < 0) {
            return 0;
        }
        return this.settings[30];
    }

    public final boolean hasSlot17() {
        // Row 1 toggles store 0 for on and -1 for off, so any non-negative value counts as on.
        return this.settings[17] >= 0;
    }

    public final boolean hasSlot21() {
        return this.settings[21] >= 0;
    }

    public final boolean hasSlot22() {
        return this.settings[22] >= 0;
    }

    public final boolean hasSlot23() {
        return this.settings[23] >= 0;
    }

    public final boolean hasSlot24() {
        return this.settings[24] >= 0;
    }

    public final void loadSettings() {
        this.settings = Canvas.loadRecord("auto" + Hero.getInstance().id);
        // Missing records and records shorter than 40 bytes are replaced with defaults.
        if (this.settings == null || this.settings.length < 40) {
            // No valid saved settings: build the defaults
            this.settings = new byte[40];
            for (int i = 0; i < this.settings.length; ++i) {
                this.settings[i] = -1;
                if (i == 3 || i == 6) {
                    this.settings[i] = 0;
                }
                if (i == 10 || i == 11) {
                    this.settings[i] = 9;
                } else if (i == 12) {
                    this.settings[i] = 3;
                } else if (i == 15) {
                    this.settings[i] = 0;
                } else if (i >= 10 && i <= 16) {
                    this.settings[i] = 0;
                } else if (i == 17) {
                    this.settings[i] = 0;
                } else if (i == 19) {
                    this.settings[i] = 0;
                } else if (i >= 21 && i <= 24) {
                    this.settings[i] = 0;
                } else if (i == 30) {
                    this.settings[i] = 0;
                }
            }
        }
    }
}
