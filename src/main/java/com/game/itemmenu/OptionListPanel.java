/*
 * Popup menu built from a Definition whose labels are comma-separated: the first part is the
 * option name and the rest are sub-options. Choosing an option with sub-options swaps the list to
 * those sub-options and records the parent index in source.target. Choosing a leaf dispatches the
 * matching value to the parent and starts a countdown that closes the menu. source.target belongs
 * to the shared Definition and must be -1 for the menu to start at the top level.
 */
package com.game.itemmenu;

import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.ScrollArea;
import com.g.entity.Util;
import com.g.screen.Panel;
import com.g.screen.SpriteGroup;
import com.game.text.FontSet;

import java.util.Vector;

public final class OptionListPanel
extends SpriteGroup {
    private int autoCloseTimer;
    private Definition source;
    private ScrollArea optionList;
    private String[] optionNames;
    private String[][] subOptions;

    public OptionListPanel(int n, int n2, Panel panel, Definition cmd) {
        this.parent = panel;
        this.source = cmd;
        this.setPosition(n, n2);
        this.optionNames = new String[cmd.labels.length];
        this.subOptions = new String[cmd.labels.length][];
        int n3 = 0;
        while (n3 < cmd.labels.length) {
            // For example, "A,B,C" gives name A and sub-options [B, C]; a label without commas
            // leaves its subOptions entry null.
            String[] arrstring = Util.split(cmd.labels[n3], ",");
            this.optionNames[n3] = arrstring[0];
            if (arrstring.length > 1) {
                this.subOptions[n3] = new String[arrstring.length - 1];
                int n4 = 1;
                while (n4 < arrstring.length) {
                    this.subOptions[n3][n4 - 1] = arrstring[n4];
                    ++n4;
                }
            }
            ++n3;
        }
        this.layoutOptions();
    }

    private void layoutOptions() {
        // At most 7 rows of 18 px are visible, and longer lists scroll. Width starts at 110 and
        // grows to the FontSet.pageCountFor value of the widest name plus 20.
        int n = this.optionNames.length > 7 ? 7 : this.optionNames.length;
        int n2 = n * 18;
        this.setSize(110, n2 + 10);
        int n3 = 0;
        while (n3 < this.optionNames.length) {
            int n4 = FontSet.pageCountFor(FontSet.first, this.optionNames[n3]) + 20;
            if (n4 > this.width) {
                this.width = (short)n4;
            }
            ++n3;
        }
        // The list is rebuilt on every layout, so switching to sub-options also resets scrolling
        // and the row count.
        this.optionList = new ScrollArea((byte) 1, 5, 5, this.width - 10, n2, 18, this.optionNames.length);
    }

    @Override
    public final void update() {
        this.optionList.updatePosition();
        // The timer counts 4, 3, 2, 1, and on reaching 1 it closes the menu through the parent, so
        // the close happens on the fourth update after a choice.
        if (this.autoCloseTimer > 0) {
            if (this.autoCloseTimer == 1) {
                this.parent.paintOrigin(this);
                return;
            }
            --this.autoCloseTimer;
        }
    }

    @Override
    public final void paint(CanvasRenderer g) {
        // The graphics offset is saved here and restored at the end, so drawing this menu leaves
        // later drawing unshifted.
        int n = g.getOffsetX();
        int n2 = g.getOffsetY();
        this.drawPanel(g, 0, 0, this.width, this.height, -14, 84, 5, 1, 1);
        this.renderTo(g, this.optionList);
        int n3 = 0;
        while (n3 < this.optionList.count) {
            if (this.optionList.hoverIndex == n3) {
                g.setSolidColor(8798745);
                g.scissorFill(0, n3 * this.optionList.cellSize - 1, this.optionList.width, this.optionList.cellSize);
                FontSet.drawTextLevel(FontSet.second, g, this.optionNames[n3], 5, n3 * this.optionList.cellSize + 7, 0, -1, -16777216);
            } else if (this.optionList.touchIndex == n3) {
                FontSet.drawTextLevel(FontSet.first, g, this.optionNames[n3], 6, n3 * this.optionList.cellSize + 8, 0, -1, -16777216);
            } else {
                FontSet.drawTextLevel(FontSet.first, g, this.optionNames[n3], 5, n3 * this.optionList.cellSize + 7, 0, -1, -16777216);
            }
            ++n3;
        }
        this.paintOrigin(g);
        this.applyOffset(g, n, n2);
    }

    @Override
    public final void onAreaSelected(Bounds entity, int n, int n2) {
        if (entity.owner.hoverIndex < 0) return;
        // A first-level pick that has sub-options enters the submenu instead of dispatching.
        if (this.source.target == -1 && this.subOptions[entity.owner.hoverIndex] != null && this.subOptions[entity.owner.hoverIndex].length > 0) {
            this.source.target = entity.owner.hoverIndex;
            this.optionNames = this.subOptions[entity.owner.hoverIndex];
            entity.owner.hoverIndex = -1;
            this.layoutOptions();
            return;
        }
        // A top-level leaf dispatches its own value. In a submenu, the parent option's value is
        // dispatched and source.target is overwritten with the sub-option index; for example,
        // picking the second sub-option of option 0 sends values[0] and sets target to 1.
        if (this.source.target == -1) {
            entity.type = this.source.values[entity.owner.hoverIndex];
        } else {
            entity.type = this.source.values[this.source.target];
            this.source.target = entity.owner.hoverIndex;
        }
        this.parent.dispatchEvent(entity.type, this.source, this.parent);
        this.autoCloseTimer = 4;
    }

    @Override
    public final Vector buildAreas() {
        Vector<Bounds> vector = new Vector<Bounds>();
        vector.addElement(this.optionList.createEntry(this.source.kind, this.parent));
        return vector;
    }
}
