/*
 * Shows a wrapped message above a single input field and a close label whose action type is chosen
 * by the caller. Depending on that type, onAreaSelected sends the field's text or numeric value in
 * one of several packets. Types 100, 101 and 102 then return to the menu. Type 300 sends the text
 * plus selectedIndex and leaves the screen open.
 */
package com.game.ui;

import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;

public final class OptionListScreen extends SimpleScreen {

    private com.app.ui.Button2 optionButton;
    public int selectedIndex;
    private String[] lines;

    public OptionListScreen(ScreenHost host, String text, int mode, int closeAction) {
        super.layer = 2;
        super.content = host;
        super.ready = false;
        super.setSize(180, 120);
        optionButton = super.addMenuItem(20, 52, 120, "", this, 0, mode);
        super.paint(optionButton);
        // Text is split into lines that fit a width 20 pixels less than the panel width.
        this.lines = com.game.text.FontSet.wrapToArray(
                com.game.text.FontSet.first, text, super.width - 20);
        super.createLabel(com.g.entity.Strings.closeLabel, closeAction);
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
        drawPanelFrame(g, 0, 0, width, height, 80, 55, 56);

        // Lines are centred vertically around (height - 33) / 2 and spaced 12 pixels apart. With
        // height 120 and three lines, that midpoint is 43 and the lines land at 25, 37 and 49.
        for (int i = 0; i < lines.length; i++) {
            com.game.text.FontSet.drawTextCount(com.game.text.FontSet.first, g,
                    lines[i], (width - 8) / 2,
                    (height - 33) / 2 + i * 12 - lines.length * 6, 2, -1, -16777216);
        }
    }

    @Override
    public final void onAreaSelected(com.g.entity.Bounds area, int x, int y) {
        switch (area.type) {
            case 100:
                try {
                    com.game.text.Packet pkt = new com.game.text.Packet((byte) -93);
                    pkt.writeString(optionButton.getText());
                    pkt.send();
                    // returnToMenu runs only after send returns, so a send that throws leaves the
                    // screen open.
                    returnToMenu();
                } catch (Exception ignored) {
                }
                break;
            case 101:
                try {
                    com.game.text.Packet pkt = new com.game.text.Packet((byte) -92);
                    pkt.writeInt(optionButton.getValue());
                    pkt.send();
                    returnToMenu();
                } catch (Exception ignored) {
                }
                break;
            case 102:
                try {
                    // Uses the same code as the 101 case, but builds the packet with newPacketC
                    // and carries text instead of an int.
                    com.game.text.Packet pkt = com.game.text.Packet.newPacketC((byte) -92);
                    pkt.writeString(optionButton.getText());
                    pkt.send();
                    returnToMenu();
                } catch (Exception ignored) {
                }
                break;
            case 300:
                try {
                    com.game.text.Packet pkt = new com.game.text.Packet((byte) -33);
                    pkt.writeString(optionButton.getText());
                    pkt.writeByte(selectedIndex);
                    pkt.send();
                } catch (Exception ignored) {
                }
                break;
        }
    }

    @Override
    public final java.util.Vector buildAreas() {
        java.util.Vector areas = super.buildAreas();
        areas.addElement(new com.g.entity.Bounds(0, 0, 0, width, height,
                background, this));
        return areas;
    }
}
