/*
 * Popup card describing an enemy: its type name, two time labels (skipped for typeIndex 37 and
 * 67), its label and the label of obj.next. The constructor wraps these into TextLine rows tagged
 * with a kind. paint uses the kind to pick the font and to append live maxTime or remainingTime
 * values. The card closes itself through parent.paintOrigin(this) once 5000 has passed on Util.now
 * without a touch, and each touch restarts that count.
 */
package com.game.itemmenu;

import com.g.entity.Bounds;
import com.g.entity.Enemy;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel;
import com.g.screen.SpriteGroup;
import com.game.text.FontSet;
import com.game.text.TileCache;

import java.util.Vector;

public final class InfoPanel
extends SpriteGroup {
    private ScrollArea list;
    private long lastTick;
    private Enemy enemy;
    private TextLine[] lines;

    public InfoPanel(int n, int n2, Panel panel, Enemy obj) {
        this.parent = panel;
        this.enemy = obj;
        this.setPosition(n, n2);
        this.lastTick = Util.now();
        Vector<String> vector = new Vector<String>();
        // Entry 0 is the heading; its colour prefix stays in the text handed to the font.
        vector.addElement("c#yellow" + obj.getType().name);
        if (obj.typeIndex != 37 && obj.typeIndex != 67) {
            vector.addElement("c#white" + Strings.timeLabels[0]);
            vector.addElement("c#white" + Strings.timeLabels[1]);
        }
        vector.addElement("c#white" + obj.getLabel());
        if (obj.next != null) {
            vector.addElement("c#white" + obj.next.getLabel());
        }
        this.setSize(150, 62);
        Vector vector2 = new Vector();
        int n3 = 0;
        while (n3 < vector.size()) {
            int n4;
            String string = String.valueOf(vector.elementAt(n3));
            if (n3 == 0) {
                Vector vector3 = FontSet.wrapText(FontSet.second, string, this.width - 10);
                n4 = 0;
                while (n4 < vector3.size()) {
                    vector2.add(new TextLine(0, (String)vector3.elementAt(n4)));
                    ++n4;
                }
            } else {
                // Kinds 2 and 3 mark the two time-label entries so paint can append the max and
                // remaining time. For typeIndex 37 and 67, where those entries are absent, every
                // non-heading line is kind 1.
                n4 = obj.typeIndex != 37 && obj.typeIndex != 67 ? n3 == 1 ? 2 : (n3 == 2 ? 3 : 1) : 1;
                Vector vector4 = FontSet.wrapText(FontSet.first, string, this.width - 10);
                int n5 = 0;
                while (n5 < vector4.size()) {
                    vector2.add(new TextLine(n4, (String)vector4.elementAt(n5)));
                    ++n5;
                }
            }
            ++n3;
        }
        this.lines = new TextLine[vector2.size()];
        n3 = 0;
        while (n3 < vector2.size()) {
            this.lines[n3] = (TextLine)vector2.elementAt(n3);
            ++n3;
        }
        // Fewer than 4 wrapped lines shrink the card from 62 to 49 px high. The scroll area below
        // is sized from that final height with 13 px rows.
        if (this.lines.length < 4) {
            this.setSize(150, 49);
        }
        this.list = new ScrollArea((byte)1, 0, 5, this.width, this.height - 10, 13, this.lines.length);
    }

    @Override
    public final void update() {
        this.list.updatePosition();
        // The check repeats on every update, so the close call is made again on each later update
        // until the parent drops the card.
        if (Util.now() - this.lastTick >= 5000) {
            this.parent.paintOrigin(this);
        }
    }

    @Override
    public final void paint(CanvasRenderer g) {
        this.drawBox(g, 0, 0, this.width, this.height, 314, -11657441, -9490898);
        TileCache.drawEffect(g, 366, 0, 3, 0, 36);
        this.renderTo(g, this.list);
        int n = 0;
        while (n < this.lines.length) {
            if (this.lines[n].kind == 0) {
                FontSet.drawTextCount(FontSet.second, g, this.lines[n].text, 6, n * this.list.cellSize + 5, 0, -1, -16777216);
            } else if (this.lines[n].kind == 2) {
                // Times are divided by 1000 before formatting and are read on every paint, so the
                // shown values stay current without rebuilding the lines.
                FontSet.drawTextCount(FontSet.first, g, this.lines[n].text + " " + Util.formatTime(this.enemy.maxTime() / 1000), 6, n * this.list.cellSize + 5, 0, -1, -16777216);
            } else if (this.lines[n].kind == 3) {
                FontSet.drawTextCount(FontSet.first, g, this.lines[n].text + " " + Util.formatTime(this.enemy.remainingTime() / 1000), 6, n * this.list.cellSize + 5, 0, -1, -16777216);
            } else {
                FontSet.drawTextCount(FontSet.first, g, this.lines[n].text, 6, n * this.list.cellSize + 5, 0, -1, -16777216);
            }
            ++n;
        }
        this.paintOrigin(g);
    }

    @Override
    public final void onAreaSelected(Bounds entity, int n, int n2) {
        this.lastTick = Util.now();
    }

    @Override
    public final Vector buildAreas() {
        Vector<Bounds> vector = new Vector<Bounds>();
        // A single area with code 1001 covers the scroll area, so touches on the text reach
        // onAreaSelected and reset the timer.
        vector.addElement(new Bounds(1001, this.list.posX, this.list.posY, this.list.posX + this.list.width, this.list.posY + this.list.height, this.list, this));
        return vector;
    }
}
