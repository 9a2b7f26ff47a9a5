/*
 * Asks for an amount of at most 9 characters and applies it on OK (area 1001) after two checks,
 * while cancel (1002) just closes. The amount must be positive and no larger than the hero's
 * strength. Otherwise a banner is shown and the screen stays open. The account passed in is
 * written directly, so the caller's DeckScreen holds the new enemyCount as soon as OK succeeds.
 */
package com.game.ui;

import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;

/**
 * Moves an amount from the hero's strength to the account's enemyCount locally. No packet is
 * sent.
 */
public final class DepositScreen extends SimpleScreen {

    /**
     * Receives the credited amount, so it must be non-null for OK to succeed.
     */
    private DeckScreen account;
    private com.game.itemmenu.StatusLabel amountField;

    public DepositScreen(ScreenHost host, DeckScreen acc) {
        super.layer = 2;
        super.content = host;
        this.account = acc;
        super.ready = false;
        super.setSize(180, 137);
        amountField = new com.game.itemmenu.StatusLabel(10, 45, 100, "", this, 0, 2, 0);
        amountField.maxLength = 9;
        super.paint(amountField);
        // The button types 1001 and 1002 are the cases handled in onAreaSelected. Both buttons sit
        // 35 pixels above the bottom edge.
        super.addButton(26, super.height - 35, com.g.entity.Strings.okLabel, this, 1001, -8);
        super.addButton(super.width - 86, super.height - 35, com.g.entity.Strings.cancelLabel, this, 1002, -8);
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
        com.game.text.FontSet.drawTextLevel(com.game.text.FontSet.first, g,
                com.g.entity.Strings.amountPrompt, 10, 30, 0, -1, -16777216);
    }

    @Override
    public final void onAreaSelected(com.g.entity.Bounds area, int x, int y) {
        switch (area.type) {
            case 1001:
                // The checks run in order: zero or negative first, then against strength. With
                // strength 150, entering 0 shows the invalid banner, 200 shows the insufficient
                // banner, and 150 moves everything and leaves strength at 0.
                int amount = amountField.getValue();
                boolean success = false;

                if (amount <= 0) {
                    com.app.GameApp.getInstance().getScreenHost()
                            .showBannerLevel(com.g.entity.Strings.invalidAmountMsg, -65536);
                    success = false;
                } else if (amountField.getValue()
                        <= com.g.entity.Hero.getInstance().strength) {
                    // The hero is debited before the account is credited, so the total is kept.
                    // 500 with 200 entered leaves the hero at 300 and adds 200 to enemyCount.
                    com.g.entity.Hero.getInstance().strength -= amountField.getValue();
                    account.enemyCount += amountField.getValue();
                    success = true;
                } else {
                    com.app.GameApp.getInstance().getScreenHost()
                            .showBannerLevel(com.g.entity.Strings.insufficientMsg, -65536);
                    success = false;
                }
                if (!success) {
                    break;
                }
                // a successful transfer closes the screen like cancel does
            case 1002:
                returnToMenu();
                break;
        }
    }

    @Override
    public final java.util.Vector buildAreas() {
        super.buildAreas();
        java.util.Vector areas = new java.util.Vector();
        // The screen reports only one area, covering the full panel.
        areas.addElement(new com.g.entity.Bounds(0, 0, 0, width, height,
                background, this));
        return areas;
    }
}
