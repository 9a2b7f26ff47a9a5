/*
 * Takes two text entries, the first up to 12 characters and the second up to 3 with kind 2. Both
 * strings are sent in order in one packet when the label of type 100 is chosen. Nothing else on
 * the screen triggers a send, and errors are swallowed.
 */
package com.game.ui;

import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;

public final class PairInputScreen extends SimpleScreen {

    private com.app.ui.Button2 secondField;
    private com.app.ui.Button2 firstField;

    public PairInputScreen(ScreenHost host) {
        super.layer = 2;
        super.content = host;
        super.ready = false;
        super.setSize(200, 120);
        firstField = super.addMenuItem(60, 40, 100, "", this, 0, 0);
        firstField.maxLength = 12;
        secondField = super.addMenuItem(60, 65, 100, "", this, 0, 0);
        secondField.maxLength = 3;
        secondField.kind = 2;
        super.createLabel(com.g.entity.Strings.closeLabel, 100);
    }

    @Override
    public final void update() {
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void dispatchEvent(int type, Object data, com.g.screen.Panel2 source) {
    }

    @Override
    public final void paint(com.app.graphics.CanvasRenderer g) {
        super.updateAndDraw(g, super.posX, super.posY, super.width, super.height,
                com.g.entity.Strings.pairTitle, (byte) 2, true);

        if (isPending()) {
            return;
        }

        // The hint's y follows getRowHeight, so it moves with the base layout.
        int promptY = getRowHeight() + 20;
        com.game.text.FontSet.drawTextCount(com.game.text.FontSet.first, g,
                com.g.entity.Strings.pairHint, 10, promptY, 0, -1, -16777216);
    }

    @Override
    public final void onAreaSelected(com.g.entity.Bounds area, int x, int y) {
        try {
            if (area.type != 100) {
                return;
            }
            com.game.text.Packet pkt = com.game.text.Packet.newPacketC((byte) -106);
            // The first field is written before the second, so swapping these calls changes the
            // packet layout.
            pkt.writeString(firstField.getText());
            pkt.writeString(secondField.getText());
            pkt.send();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final java.util.Vector buildAreas() {
        super.buildAreas();
        java.util.Vector areas = new java.util.Vector();
        // The screen reports one area, covering the full panel.
        areas.addElement(new com.g.entity.Bounds(0, 0, 0, width, height,
                background, this));
        return areas;
    }
}
