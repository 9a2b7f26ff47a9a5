/*
 * Collects a name of up to 30 characters and sends it as a string packet when the centred OK
 * button (type 1001) is chosen. The screen does not close itself after sending, and a failed send
 * is ignored.
 */
package com.game.ui;

import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;

public final class NameInputScreen extends SimpleScreen {

    private com.app.ui.Button2 nameField;
    private int textY;

    public NameInputScreen(ScreenHost host) {
        super.content = host;
        super.setSize(210, 120);
        nameField = super.addMenuItem(88, 44, 100, "", this, 0);
        nameField.maxLength = 30;
        nameField.setText("");
        super.addButton(super.width / 2 - 35, super.height - 28,
                com.g.entity.Strings.okLabel, this, 1001, 15);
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
                com.g.entity.Strings.nameTitle, (byte) 2, false);

        if (isPending()) {
            return;
        }

        // textY is reset on each paint, so the prompt is always drawn at y 55 in panel
        // coordinates.
        textY = 35;
        com.game.text.FontSet.drawText(com.game.text.FontSet.first, g,
                com.g.entity.Strings.namePrompt, 15, textY + 20, 0, -1);
    }

    @Override
    public final void onAreaSelected(com.g.entity.Bounds area, int x, int y) {
        // Every other area type is ignored, so only the OK button sends.
        if (area.type != 1001) {
            return;
        }
        try {
            com.game.text.Packet pkt = com.game.text.Packet.newPacketC((byte) -110);
            pkt.writeString(nameField.getText());
            pkt.send();
        } catch (Exception ignored) {
        }
    }
}
