/*
 * Shows a small popup with an amount row, a fixed 1% row and a hint line, plus a numeric input
 * field and an OK label. The value passed to the constructor is only displayed. What the player
 * types into the field is read as an int and sent in packet -94 when the type-100 area is
 * selected, and a failure shows a notice.
 */
package com.game.ui;

import com.g.entity.Bounds;
import com.g.screen.Panel2;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.itemmenu.StatusLabel;

import java.util.Vector;

public final class ProgressPopup
    extends SimpleScreen {
    private int percent;
    // quantity field
    private StatusLabel amountField;

    public ProgressPopup(ScreenHost s, int unit) {
        // Kept for display only; paint formats it with Util.formatNumber and appends the unit
        // label.
        percent = unit;
        layer = 2;
        content = s;
        ready = false;
        positionPage(220, 125);
        // create the input box
        amountField = new StatusLabel(95, 50, 100,
            "", this, 0, 2, 0);
        // Input is capped at 12 characters.
        amountField.maxLength = 12;
        paint(amountField);
        // Type 100 given here is the only case that onAreaSelected handles.
        createLabel(Strings.okLabel, 100);
    }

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
        // panel background
        drawPanelFrame(g, 0, 0, width, height, 80, 55, 56);

        int lineH = 18;
        // Rows start at y 20 and step by 18, giving 20, 38 and 56; each caption is drawn at x 90
        // with alignment argument 1 and its value at x 95 with argument 0.
        int ay = 25 - 5;
        FontSet.drawTextLevel(FontSet.first, g,
            Strings.amountTitle, 100 - 10, ay,
            1, 0xffffffff, 0xff000000);
        FontSet.drawTextLevel(FontSet.first, g,
            Util.formatNumber(percent) + Strings.unitLabel, 100 - 5, ay,
            0, 0xffffffff, 0xff000000);
        ay += lineH;
        FontSet.drawTextLevel(FontSet.first, g,
            Strings.percentLabel, 100 - 10, ay,
            1, 0xffffffff, 0xff000000);
        FontSet.drawTextLevel(FontSet.first, g,
            "1%", 100 - 5, ay,
            0, 0xffd0d9de, 0xff000000);
        drawTitle(g, 100 - 5, ay, "1%", (byte) 0);
        ay += lineH;
        FontSet.drawTextLevel(FontSet.first, g,
            Strings.hintText, 100 - 10, ay,
            1, 0xffffffff, 0xff000000);
    }

    @Override
    public final void onAreaSelected(Bounds cd, int x, int y) {
        try {
            switch (cd.type) {
                case 100:{
                        try {
                            Packet p = new Packet((byte) -94);
                            // The field value is read at send time; any exception while reading,
                            // building or sending leads to the fail notice, and the outer catch
                            // swallows anything else.
                            p.writeInt(amountField.getValue());
                            p.send();
                        } catch (Exception e) {
                            GameApp.getInstance().getScreenHost().showNotice(
                                Strings.failNotice, -1);
                        }
                    }
            }
        } catch (Exception e) {}
    }

    @Override
    public final Vector buildAreas() {
        super.buildAreas();
        // a single event covering the whole popup
        Vector v = new Vector();
        // The list built by super.buildAreas is discarded; the popup returns one type-0 area
        // covering its full width and height.
        v.addElement(new Bounds(0, 0, 0,
            width, height,
            background, this));
        return v;
    }
}
