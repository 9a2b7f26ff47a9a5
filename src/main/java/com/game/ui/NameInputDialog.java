/*
 * Shows a 220 by 125 dialog with a target name, a fixed 1% fee and a numeric entry field. When the
 * area of type 100 is selected, it sends the name and the entered value in a packet. The
 * constructor builds the field and the confirm label, paint draws the fixed texts around them, and
 * onAreaSelected does the sending.
 */
package com.game.ui;

import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Strings;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.game.itemmenu.StatusLabel;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;

import java.util.Vector;

public final class NameInputDialog extends SimpleScreen {
    private StatusLabel textField;
    private String name;

    public NameInputDialog(ScreenHost host, String name) {
        this.name = name;
        layer = 2;
        this.content = host;
        ready = false;
        setSize(220, 125);
        // The field sits at x 85, the same column paint uses for the name and fee values, and
        // accepts at most 12 characters.
        textField = new StatusLabel(83 + 2, 50, 100, "", this, 0, 2, 0);
        textField.maxLength = 12;
        paint(textField);
        // 100 is the area type that onAreaSelected waits for.
        createLabel(Strings.confirmButtonText, 100);
    }

    @Override
    public final void update() {
    }

    @Override
    public final void handleKey(int keyCode) {
    }

    @Override
    public final void dispatchEvent(int eventId, Object data, Panel2 source) {
    }

    @Override
    public final void paint(CanvasRenderer renderer) {
        // Labels are drawn at x 80 and values at x 85, on rows 20, 38 and 56; the amount row has
        // no drawn value because the entry field at y 50 fills it.
        drawPanelFrame(renderer, 0, 0, width, height, 80, 55, 56);
        FontSet.drawTextLevel(FontSet.first, renderer, Strings.targetNameLabel, 80, 20, 1, -1, -16777216);
        FontSet.drawTextLevel(FontSet.first, renderer, name, 83 + 2, 20, 0, -1, -16777216);
        FontSet.drawTextLevel(FontSet.first, renderer, Strings.feeLabel, 80, 38, 1, -1, -16777216);
        FontSet.drawTextLevel(FontSet.first, renderer, "1%", 83 + 2, 38, 0, -3089954, -16777216);
        drawTitle(renderer, 83 + 2, 38, "1%", (byte) 0);
        FontSet.drawTextLevel(FontSet.first, renderer, Strings.amountLabel, 80, 56, 1, -1, -16777216);
    }

    @Override
    public final void onAreaSelected(Bounds bounds, int x, int y) {
        try {
            // Any other area type is ignored.
            if (bounds.type != 100) {
                return;
            }
            try {
                // The packet carries the encoded name followed by the field value as an int. If
                // building or sending throws, a failure banner is shown, and the outer catch
                // swallows anything that the banner call throws.
                Packet packet;
                (packet = Packet.newPacketC((byte) -98)).encode(name);
                packet.writeInt(textField.getValue());
                packet.send();
            } catch (Exception e) {
                GameApp.getInstance().getScreenHost().showBannerLevel(Strings.requestFailedText, -1);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final Vector buildAreas() {
        super.buildAreas();
        // The returned list holds one Bounds covering the whole dialog, typed with background.
        Vector areas = new Vector();
        areas.addElement(new Bounds(0, 0, 0, width, height, background, this));
        return areas;
    }
}
