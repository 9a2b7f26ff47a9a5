/*
 * Builds a tabbed panel: with a title there are two tabs, and without one there is only the
 * settings tab. The tab at getLastIndex() holds a five-slot TabBar, each slot backed by a Logger
 * view, along with a text field sent as chat, a level frame control, buttons that open a tile
 * picker and ChannelScreen, and two checkboxes. Most handlers act only while that tab is selected.
 * refreshSlots is the hub: it resets the chosen Logger, copies every Logger's value into the tab
 * bar, and sets the frame index. The static lastSlot carries the selected slot over to the next
 * instance.
 */
package com.game.ui;

import com.game.text.TileCache;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.Util;
import com.g.entity.Platform;
import com.g.entity.Strings;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.TabScreen;
import com.app.ui.Button2;
import com.app.ui.Checkbox;
import com.game.itemmenu.GridPanel;
import com.game.itemmenu.Logger;
import com.game.itemmenu.TileGrid;
import com.game.screen.GameScreen;

import java.util.Vector;

public class SaveLoadScreen extends TabScreen {
    private static int lastSlot;
    public TabBar slotSelector;
    public Button2 nameField;
    public GridPanel levelToggle;
    private Checkbox soundToggle;
    public Checkbox musicToggle;
    private Logger[] slots;
    
    public SaveLoadScreen(ScreenHost host, int initialValue, String title) {
        super(host);
        // Stays registered as GameScreen's autoTask until onStart clears it.
        GameScreen.getInstance().autoTask = this;
        this.ready = false;

        this.positionPage(300, 220);
        Definition definition = new Definition(5000);
        if (title != null) {
            definition.labels = new String[]{title, Strings.settingsLabel};
        } else {
            definition.labels = new String[]{Strings.settingsLabel};
        }

        this.setModel(definition, 88, 3);
        // Area id 5005 is what onAreaSelected uses to switch slots.
        this.slotSelector = new TabBar(new Definition(5005, Strings.slotSelectorLabel), 4, this.height - 49, this.width - 8, 23, 50, this);
        // Id 5002 is shared with the send button, whose area submits this field as chat.
        this.nameField = this.addMenuItem(25, this.height - 25, this.width - 111, "", this, 5002, 0);
        this.nameField.maxLength = 80;
        this.nameField.height = 20;
        this.nameField.setFocused(true);
        this.nameField.pressed = true;
        this.addItem(this.nameField, this.getLastIndex());
        // Its flags start at initialValue; event 6001 copies values 0 to 2 into GameScreen.flagA,
        // but only when slot 0 is selected.
        this.levelToggle = this.createProgressBar(5, this.height - 24, 8, this, 6001);
        this.levelToggle.model.flags = initialValue;
        this.paint(this.levelToggle);
        this.addItem(this.levelToggle, this.getLastIndex());
        // The ids 5002, 5003 and 5004 send the text, open the tile picker and open ChannelScreen.
        this.addItem(this.addButton(this.width - 23, this.height - 23, "", this, 5002, 33), this.getLastIndex());
        this.addItem(this.addButton(this.width - 43, this.height - 23, "", this, 5003, 38), this.getLastIndex());
        this.addItem(this.addButton(this.width - 23, this.height - 45, "", this, 5004, 39), this.getLastIndex());
        // Mirrors platform boolean 14, and event 6009 writes it back.
        this.soundToggle = this.addLabel(this.width - 83, this.height - 23, "", this, 6009);
        this.soundToggle.setToggled(Platform.getInstance().getBoolean(14));
        this.addItem(this.soundToggle, this.getLastIndex());
        // Mirrors GameScreen.chatOpen; event 6002 writes both that field and platform boolean 6.
        this.musicToggle = this.addLabel(this.width - 43, this.height - 45, "", this, 6002);
        this.musicToggle.setToggled(GameScreen.getInstance().chatOpen);
        this.addItem(this.musicToggle, this.getLastIndex());
        // All five Logger views share one rectangle below the tab row; the slot bar picks which
        // one is active.
        this.slots = new Logger[5];
        this.slots[0] = new Logger(4, this.getRowHeight() + 6, this.width - 8, 128, this, (byte)0, 5006, 16);
        this.slots[1] = new Logger(4, this.getRowHeight() + 6, this.width - 8, 128, this, (byte)1, 5006, 16);
        this.slots[2] = new Logger(4, this.getRowHeight() + 6, this.width - 8, 128, this, (byte)2, 5006, 16);
        this.slots[3] = new Logger(4, this.getRowHeight() + 6, this.width - 8, 128, this, (byte)3, 5006, 16);
        this.slots[4] = new Logger(4, this.getRowHeight() + 6, this.width - 8, 128, this, (byte)4, 5006, 16);

        for(int i = 0; i < this.slots.length; ++i) {
            this.paint(this.slots[i]);
        }

        // Without a title, tab 0 is also the last index, so the override restores lastSlot right
        // away.
        this.selectTab(0);
    }

    private void refreshSlots() {
        this.slots[this.slotSelector.model.flags].reset();
        // Sized to the label count, which must not exceed the five Loggers, or slots[i] throws.
        this.slotSelector.model.values = new short[this.slotSelector.model.labels.length];

        for(int i = 0; i < this.slotSelector.model.labels.length; ++i) {
            this.slotSelector.model.values[i] = this.slots[i].getValue();
        }

        // The current Logger is selected only while musicToggle is checked.
        if (this.musicToggle.isToggled()) {
            this.slots[this.slotSelector.model.flags].select();
        }

        // Slot 0 uses GameScreen.flagA, and slots 1 to 4 map to frames 6, 4, 5 and 3; slot 2, for
        // example, shows frame 4.
        if (this.slotSelector.model.flags == 0) {
            this.levelToggle.setFrameIndex(GameScreen.getInstance().flagA);
        } else if (this.slotSelector.model.flags == 1) {
            this.levelToggle.setFrameIndex((byte)6);
        } else if (this.slotSelector.model.flags == 2) {
            this.levelToggle.setFrameIndex((byte)4);
        } else if (this.slotSelector.model.flags == 3) {
            this.levelToggle.setFrameIndex((byte)5);
        } else if (this.slotSelector.model.flags == 4) {
            this.levelToggle.setFrameIndex((byte)3);
        }

        lastSlot = this.slotSelector.model.flags;
    }

    @Override
    public void update() {
        super.update();
        // Each Logger runs its update with inactive set to true; only the selected one is left
        // false afterwards, and only on the settings tab.
        for(int i = 0; i < this.slots.length; ++i) {
            this.slots[i].inactive = true;
            this.slots[i].update();
        }
        if (this.getSelectedIndex() == this.getLastIndex()) {
            this.slotSelector.update();
            this.slots[this.slotSelector.model.flags].inactive = false;
        }
    }

    @Override
    public void handleKey(int key) {
    }

    @Override
    public void dispatchEvent(int id, Object value, Panel2 panel) {
        if (this.getSelectedIndex() == this.getLastIndex()) {
            // The name field is reset for every event except the two checkboxes.
            if (id != 6002 && id != 6009) {
                this.nameField.reset();
            }

            switch (id) {
                case 6001:
                    // Only values 0, 1 or 2 on slot 0 reach flagA; any other slot or value is
                    // ignored.
                    if (this.slotSelector.model.flags == 0 && (this.levelToggle.model.flags == 1 || this.levelToggle.model.flags == 0 || this.levelToggle.model.flags == 2)) {
                        GameScreen.getInstance().flagA = (byte)this.levelToggle.model.flags;
                    }
                    break;
                case 6002:
                    Platform.getInstance().setBoolean(6, this.musicToggle.isToggled());
                    this.content.showBannerLevel(this.musicToggle.isToggled() ? Strings.toggleOnMessage : Strings.toggleOffMessage, -1);
                    GameScreen.getInstance().chatOpen = this.musicToggle.isToggled();
                    break;
                case 6003:
                    // The value comes from the TileGrid opened with id 6003 in onAreaSelected.
                    this.nameField.setText(value.toString());
                    break;
                case 6004:
                    // Cases 6004 to 6008 pass Logger.current.name to a GameScreen call; any
                    // exception, including current being null, is only logged.
                    try {
                        GameScreen.sendRequest(Logger.current.name);
                    } catch (Exception e) {
                        Util.logError();
                    }
                    break;
                case 6005:
                    try {
                        GameScreen.sendChat(Logger.current.name);
                    } catch (Exception e) {
                        Util.logError();
                    }
                    break;
                case 6006:
                    try {
                        GameScreen.getInstance().startWhisper(Logger.current.name, this);
                    } catch (Exception e) {
                        Util.logError();
                    }
                    break;
                case 6007:
                    try {
                        GameScreen.sendText2(Logger.current.name);
                    } catch (Exception e) {
                        Util.logError();
                    }
                    break;
                case 6008:
                    try {
                        GameScreen.sendPing(Logger.current.name);
                    } catch (Exception e) {
                        Util.logError();
                    }
                    break;
                case 6009:
                    // The banner appears only when the box is turned on, and turning it off shows
                    // nothing.
                    Platform.getInstance().setBoolean(14, this.soundToggle.isToggled());
                    if (this.soundToggle.isToggled()) {
                        this.content.showBannerLevel(Strings.soundOnMessage, -3407617);
                    }
            }
        }

    }

    @Override
    public void paint(CanvasRenderer g) {
        // With one tab, a plain titled panel replaces TabScreen's tab drawing.
        if (this.getLastIndex() <= 0) {
            this.updateAndDraw(g, this.posX, this.posY, this.width, this.height, Strings.settingsLabel, (byte)2, false);
        } else {
            super.paint(g);
        }

        // Nothing else is drawn while the screen is pending.
        if (this.isPending()) {
            return;
        }
        if (this.getSelectedIndex() == this.getLastIndex()) {
            this.slotSelector.paint(g);
            // The effect sits 20 px to the right of the soundToggle checkbox.
            TileCache.drawEffect(g, 752, 0, this.soundToggle.posX + 20, this.soundToggle.posY, 20);
        }
    }

    @Override
    public void onAreaSelected(Bounds area, int x, int y) {
        super.onAreaSelected(area, x, y);

        if (this.getSelectedIndex() == this.getLastIndex()) {
            int sel = area.type;
            switch (sel) {
                case 5000:
                case 5001:
                    break;
                case 5002:
                    GameScreen.getInstance().submitChat(this.nameField);
                    break;
                case 5003:
                    // The picker opens 86 px left of and 88 px above the button and reports back
                    // through event 6003.
                    selected = new TileGrid(area.shape.posX - 86, area.shape.posY - 88, 6003, this);
                    this.paint(selected);
                    return;
                case 5004:
                    this.content.pushScreen(new ChannelScreen(this.content));
                    return;
                case 5005:
                    // A negative hoverIndex means no tab was under the pointer, so nothing
                    // changes.
                    if (area.owner.hoverIndex >= 0) {
                        this.slotSelector.select(area.owner.hoverIndex);
                        this.refreshSlots();
                        // Slot 1 is selected even when musicToggle is unchecked, unlike the check
                        // in refreshSlots.
                        if (this.slotSelector.model.flags == 1) {
                            this.slots[this.slotSelector.model.flags].select();
                        }
                    }
                    return;
            }
        }

    }

    @Override
    public Vector buildAreas() {
        Vector areas = super.buildAreas();
        // With one tab, the first area that super returns is dropped.
        if (this.getLastIndex() <= 0) {
            areas.removeElementAt(0);
        }

        if (this.getSelectedIndex() == this.getLastIndex()) {
            areas.addElement(this.slotSelector.getBounds());
        }

        return areas;
    }

    @Override
    public void selectTab(int tab) {
        super.selectTab(tab);
        if (this.getSelectedIndex() == this.getLastIndex()) {
            // Returning to the settings tab restores the slot chosen last time, even from an
            // earlier instance.
            this.slotSelector.select(lastSlot);
            this.refreshSlots();
        }
    }

    @Override
    public void onStart() {
        GameScreen.getInstance().autoTask = null;
    }
    
    public final void syncSelection() {
        // Reselects the current slot, so refreshSlots pulls fresh values from the Loggers.
        this.slotSelector.select(this.slotSelector.model.flags);
        this.refreshSlots();
    }
    
    public final void clearSelection() {
        this.background = null;
        // Clears the background and the slot bar's scroll state.
        this.slotSelector.scrollArea.resetState();
    }
}
