/*
 * Presents a small layer-2 panel that shows the hero's current strength as a formatted balance,
 * plus a fixed line, and takes a numeric amount. Choosing the area of type 100, which is the label
 * created in the constructor, writes the field's value into a packet and sends it. If that fails,
 * a banner is shown instead. Nothing is changed locally, so the shown balance moves only when
 * strength changes elsewhere.
 */
package com.game.ui;

import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;

/**
 * Shows the hero's strength and an amount field of up to 12 characters. The label with action
 * 100 sends the amount.
 */
public final class BalanceScreen extends SimpleScreen {

    private com.game.itemmenu.StatusLabel amountField;

    public BalanceScreen(ScreenHost host) {
        super.layer = 2;
        super.content = host;
        super.ready = false;
        super.positionPage(220, 125);
        amountField = new com.game.itemmenu.StatusLabel(85, 40, 100, "", this, 0, 2, 0);
        amountField.maxLength = 12;
        super.paint(amountField);
        super.createLabel(com.g.entity.Strings.depositLabel, 100);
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

        // Rebuilt on every paint, so the shown balance follows changes to strength.
        String balanceText = com.g.entity.Strings.balancePrefix
                + com.g.entity.Util.formatNumber(com.g.entity.Hero.getInstance().strength)
                + com.g.entity.Strings.balanceSuffix;

        com.game.text.FontSet.drawTextLevel(com.game.text.FontSet.first, g,
                balanceText, 10, 28, 0, -1, -16777216);
        com.game.text.FontSet.drawTextLevel(com.game.text.FontSet.first, g,
                com.g.entity.Strings.balanceLine, 10, 50, 0, -1, -16777216);
    }

    @Override
    public final void onAreaSelected(com.g.entity.Bounds area, int x, int y) {
        try {
            switch (area.type) {
                case 100:
                    try {
                        com.game.text.Packet pkt = com.game.text.Packet.newPacketC((byte) -95);
                        // Any exception while building or sending the packet is reported with the
                        // deposit-failed banner. The outer catch only swallows errors raised
                        // outside this inner block.
                        pkt.writeInt(amountField.getValue());
                        pkt.send();
                    } catch (Exception e) {
                        com.app.GameApp.getInstance().getScreenHost()
                                .showBannerLevel(com.g.entity.Strings.depositFailed, -1);
                    }
                    break;
                default:
                    return;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final java.util.Vector buildAreas() {
        super.buildAreas();
        java.util.Vector areas = new java.util.Vector();
        // The screen reports a fresh list holding one area that spans the whole panel and uses the
        // panel's background.
        areas.addElement(new com.g.entity.Bounds(0, 0, 0, width, height,
                background, this));
        return areas;
    }
}
