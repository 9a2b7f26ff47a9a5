/*
 * Draws a fixed menu panel of text labels and three underlined yellow link texts, then turns taps
 * into actions. paint lays all text out at hard-coded coordinates, and buildAreas adds tap
 * rectangles over the link texts. onAreaSelected switches on the Bounds type: 1001 opens a text
 * box, 1002 calls content.pushMenu and builds packet -114, 1003 pushes a DisplaySettingsPanel, and
 * 1004 sends value 58 through GameScreen. The cursor fields are scratch positions that every paint
 * call rewrites before use.
 */
package com.game.ui;

import com.g.entity.Bounds;
import com.g.screen.Panel2;
import com.g.entity.Strings;
import com.app.graphics.CanvasRenderer;
import com.g.screen.SimpleScreen;
import com.game.text.FontSet;
import com.game.text.Packet;
import com.app.ui.Button2;
import com.app.ui.DropDown;
import com.game.screen.GameScreen;

import java.util.Vector;

/**
 * Menu screen that paints four labels and three underlined link texts, and routes taps by the
 * Bounds type from buildAreas.
 */
public final class MenuScreen extends SimpleScreen{
    // text cursor used while painting
    private int cursorX;
    private int cursorY;

    @Override
    public final void update() {
    }

    @Override
    public final void handleKey(int param) {
    }

    @Override
    public final void dispatchEvent(int param, Object value, Panel2 source) {
    }

    @Override
    public final void paint(CanvasRenderer g) {
        updateAndDraw(g, posX, posY, width, height, Strings.titleText,
            (byte) 2, false);
        // Stops after the frame while isPending reports true, so none of the labels or links are
        // drawn in that state.
        if(isPending()) return;
        cursorX = 68;
        cursorY = 35;

        // draw menu items
        FontSet.drawText(FontSet.first, g, Strings.menuLabels[0],
            15, cursorY + 10, 0, -1);
        // Labels are drawn in index order 0, 4, 1, 2 at y 45, 75, 100 and 125, which is cursorY 35
        // plus 10, 40, 65 and 90; index 3 is used as the first link text instead.
        FontSet.drawText(FontSet.first, g, Strings.menuLabels[4],
            15, cursorY + 40, 0, -1);
        FontSet.drawText(FontSet.first, g, Strings.menuLabels[1],
            15, cursorY + 65, 0, -1);
        FontSet.drawText(FontSet.first, g,
            Strings.menuLabels[2], 15, cursorY + 90, 0, -1);

        // draw the link texts, each with an underline
        cursorX = 10;
        cursorY = 130;
        // cursorY += 14 changes cursorY to 144 inside the call, so this text sits at (17, 144) and
        // the next one at 144 + 14 = 158; the underline offsets below depend on that updated
        // value.
        FontSet.drawTextWithStyle(FontSet.last, g,
            Strings.menuLabels[3], cursorX + 7, cursorY += 14, 0, 0xfffff600, 0xff000000);
        FontSet.drawTextWithStyle(FontSet.last, g,
            Strings.valueLabel, cursorX + 7, cursorY + 14, 0, 0xfffff600, 0xff000000);
        g.setSolidColor(0xfffff600);
        // The value from pageCountFor is used as the underline length in pixels, so each line
        // spans the measured text starting at x 17.
        int len = FontSet.pageCountFor(FontSet.last, Strings.menuLabels[3]);
        // Underlines sit 4 below the text y: 148 for the first link and 162 for the second, inside
        // the tap rows 140 to 150 and 154 to 164 set up in buildAreas.
        g.drawLine(cursorX + 7, cursorY + 4, (cursorX + 7) + len, cursorY + 4);
        len = FontSet.pageCountFor(FontSet.last, Strings.valueLabel);
        g.drawLine(cursorX + 7, cursorY + 18, (cursorX + 7) + len, cursorY + 18);

        // The close link starts 38 in from the right edge. Its tap area in buildAreas starts at the
        // same width - 38.
        cursorX = width - 38;
        cursorY = 130;
        // The same += step applies here: the close text is drawn at (width - 31, 144) and
        // underlined at y 148.
        FontSet.drawTextWithStyle(FontSet.last, g,
            Strings.closeLabel, cursorX + 7, cursorY += 14, 0, 0xfffff600, 0xff000000);
        g.setSolidColor(0xfffff600);
        len = FontSet.pageCountFor(FontSet.last, Strings.closeLabel);
        g.drawLine(cursorX + 7, cursorY + 4, (cursorX + 7) + len, cursorY + 4);
    }

    @Override
    public final void onAreaSelected(Bounds cd, int x, int y) {
        switch (cd.type) {
            case 1001:{
                    // open dialog
                    selected = placeText(
                        Strings.dialogTitle, Strings.dialogMessage, this,
                        width / 2 - 100, height / 2 - 75);
                    return;
                }
            case 1002:{
                    // send
                    content.pushMenu();
                    // p starts as null so the finally block only closes a packet that was actually
                    // constructed; any exception while writing or sending is swallowed.
                    Packet p = null;
                    try {
                        p = new Packet((byte) -114);
                        p.writeByte(((int[]) null)[((DropDown) null).model.kind]);
                        p.writeByte(((Button2) null).getValue());
                        p.writeByte(((Button2) null).getValue());
                        p.send();
                    } catch (Exception e) {} finally {
                        if (p != null) {
                            p.close();
                        }
                    }
                    return;
                }
            case 1003:{
                    // Area 1003 lies over the close text at the right edge, and selecting it
                    // pushes a DisplaySettingsPanel onto the host.
                    content.pushScreen(new DisplaySettingsPanel(content));
                    return;
                }
            case 1004:{
                    // The returned instance is not used; the value goes out through the static
                    // sendValue.
                    GameScreen.getInstance();
                    GameScreen.sendValue(58);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final Vector buildAreas() {
        // Starts from the inherited area list; removing its last element needs that list to be
        // non-empty, since Vector.remove(-1) throws.
        Vector v = super.buildAreas();
        // drop the last inherited event
        v.remove(v.size() - 1);
        // 1001 covers x 10 to 60, y 140 to 150 around the first link drawn at y 144; 1004 covers y
        // 154 to 164 around the second link at y 158.
        v.addElement(new Bounds(1001, 10, 140, 60, 150, null, this));
        v.addElement(new Bounds(1004, 10, 154, 60, 164, null, this));
        v.addElement(new Bounds(1003, width - 38,
            140, width - 10, 150, null, this));
        return v;
    }
}
