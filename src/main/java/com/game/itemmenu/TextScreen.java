/*
 * Builds a framed text panel from one of a fixed set of string pairs chosen by a numeric value,
 * wraps that text into lines, and hands the line count to a scroll area. The constructor must run
 * first because it fills lines and layout, which update, paint and buildAreas all read. Each
 * frame, update moves the scroll area and paint draws the frame, the scroll area and every wrapped
 * line. buildAreas exposes the scroll area and the whole panel as touch regions, and
 * onAreaSelected reacts to them by entry type.
 */
package com.game.itemmenu;

import com.g.entity.Bounds;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel;
import com.g.screen.SpriteGroup;
import com.game.text.FontSet;

import java.util.Vector;

public final class TextScreen extends SpriteGroup {
    private String[] lines;
    private ScrollArea layout;

    public TextScreen(int x, int y, int width, Panel parent, int value) {
        this.parent = parent;
        setPosition(x, y);
        StringBuilder builder = new StringBuilder();
        String suffix;
        // Value 220 takes the intro text; values 289 to 300 take their own prefix followed by
        // suffix A, B or C in turn, so 289, 292, 295 and 298 all end with suffixA; any other value
        // appends nothing.
        if (value != 220) {
            switch (value) {
                case 289 -> {
                    builder.append(Strings.prefix289);
                    builder.append(Strings.suffixA);
                }
                case 290 -> {
                    builder.append(Strings.prefix290);
                    builder.append(Strings.suffixB);
                }
                case 291 -> {
                    builder.append(Strings.prefix291);
                    builder.append(Strings.suffixC);
                }
                case 292 -> {
                    builder.append(Strings.prefix292);
                    builder.append(Strings.suffixA);
                }
                case 293 -> {
                    builder.append(Strings.prefix293);
                    builder.append(Strings.suffixB);
                }
                case 294 -> {
                    builder.append(Strings.prefix294);
                    builder.append(Strings.suffixC);
                }
                case 295 -> {
                    builder.append(Strings.prefix295);
                    builder.append(Strings.suffixA);
                }
                case 296 -> {
                    builder.append(Strings.prefix296);
                    builder.append(Strings.suffixB);
                }
                case 297 -> {
                    builder.append(Strings.prefix297);
                    builder.append(Strings.suffixC);
                }
                case 298 -> {
                    builder.append(Strings.prefix298);
                    builder.append(Strings.suffixA);
                }
                case 299 -> {
                    builder.append(Strings.prefix299);
                    builder.append(Strings.suffixB);
                }
                case 300 -> {
                    builder.append(Strings.prefix300);
                    builder.append(Strings.suffixC);
                }
            }
        } else {
            builder.append(Strings.introPrefix);
            suffix = Strings.introSuffix;
            builder.append(suffix);
        }

        // The wrap width leaves 20 pixels of margin, so a width of 200 wraps at 180.
        lines = FontSet.wrapToArray(FontSet.first, builder.toString(), width - 20);
        setSize(width, 80);
        // The scroll area is sized from the wrapped line count, so it must be built after
        // wrapping.
        layout = new ScrollArea((byte) 1, 0, 5, width, 65, 13, lines.length);
    }

    @Override
    public final void update() {
        layout.updatePosition();
    }

    @Override
    public final void paint(CanvasRenderer g) {
        drawPanelFrame(g, 0, 0, width, height, -11, 55, 56);
        renderTo(g, layout);

        for (int i = 0; i < lines.length; ++i) {
            FontSet scaledFont;
            String output;
            // Only the first wrapped line uses FontSet.fourth; every other line uses the same font
            // it was wrapped with.
            if (i == 0) {
                scaledFont = FontSet.fourth;
                output = lines[i];
            } else {
                scaledFont = FontSet.first;
                output = lines[i];
            }

            FontSet.drawTextLevel(scaledFont, g, output, 8, i * layout.cellSize + 5, 0, -1, 0xFF000000);
        }

        paintOrigin(g);
    }

    @Override
    public final void onAreaSelected(Bounds entry, int flags, int action) {
        // Type 2000 is ignored, and type 2001 asks the parent to paint this screen.
        switch (entry.type) {
            case 2000 -> {
            }
            case 2001 -> parent.paintOrigin(this);
        }
    }

    @Override
    public final Vector buildAreas() {
        Vector vector = new Vector<>();
        // The scroll area's entry is added before a 1011 bounds that covers the whole panel.
        vector.add(layout.createEntry(2000, this));
        vector.addElement(new Bounds(1011, 0, 0, width, height, layout, this));
        return vector;
    }
}
