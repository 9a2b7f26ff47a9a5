/*
 * Asks for a count and then sends one command for the given item stack that many times. The
 * constructor lays out a numeric field starting at 1, two step buttons tagged 1001 and 1002, and
 * OK and cancel labels. onAreaSelected reacts to those tags, and checks the count against the
 * stack quantity only when OK is pressed.
 */
package com.game.ui;

import com.app.ui.Button;
import com.app.ui.Button2;
import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Util;
import com.g.entity.ItemStack;
import com.g.entity.Strings;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.game.screen.GameScreen;
import com.game.text.FontSet;

import java.util.Vector;

/**
 * 数量输入对话框，按输入的数量多次对道具发送命令
 */
public final class CountDialog extends SimpleScreen {
    /**
     * Stack whose quantity caps the count and which is passed to every sendCommand call.
     */
    private ItemStack item;        // 要操作的道具
    private Button2 countInput;    // 数量输入框

    public CountDialog(ScreenHost host, ItemStack stack) {
        layer = 2;
        this.content = host;
        this.item = stack;
        ready = false;
        setSize(180, 120);
        countInput = addMenuItem(54, 43, 60, "", this, 2);
        countInput.kind = 2;
        // Starting at 1 means pressing OK without editing sends a single command.
        countInput.setText("1");
        paint(countInput);
        // Tags 1001 and 1002 are the decrement and increment cases in onAreaSelected.
        addButton(119, 46, "", this, 1001, 58);
        addButton(140, 46, "", this, 1002, 57);
        Button btnO = createLabel(Strings.okLabel, 1003);
        btnO.setType(-8);
        btnO.setPosition(btnO.posX - 27, btnO.posY);
        // Tag -7 matches no case in onAreaSelected, so it falls to the default branch there.
        Button btnC = createLabel(Strings.cancelLabel, -7);
        btnC.setType(-8);
        btnC.setPosition(btnC.posX + 40, btnC.posY);
    }

    @Override
    public final void update() {
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void handleCommand(int tag, Object data) {
    }

    @Override
    public final void dispatchEvent(int id, Object data, Panel2 comp) {
    }

    @Override
    public final void paint(CanvasRenderer g) {
        drawPanelFrame(g, 0, 0, width, height, 80, 55, 56);
        FontSet.drawTextLevel(FontSet.fourth, g, Strings.countTitle, 9, 20, 0, -1, -16777216);
        FontSet.drawTextLevel(FontSet.first, g, Strings.countLabel, 9, 55, 0, -10831436, -16777216);
    }

    @Override
    public final void onAreaSelected(Bounds entry, int x, int y) {
        switch (entry.type) {
            case 1001:
                // Decrement is clamped at 1: a value of 1 becomes 0 and is reset to 1, while 5
                // becomes 4.
                int c = countInput.getValue() - 1;
                if (c <= 0) c = 1;
                countInput.setValue(c);
                break;
            case 1002:
                // No upper bound is applied here; the quantity limit is checked only when OK is
                // pressed.
                countInput.setValue(countInput.getValue() + 1);
                break;
            case 1003:
                try {
                    // The accepted range is 0 to the stack quantity inclusive. With quantity 3, a
                    // value of 4 shows the error and keeps the dialog open, while 0 closes it and
                    // sends nothing.
                    if (countInput.getValue() < 0 || countInput.getValue() > this.item.getQuantity()) {
                        GameScreen.getInstance().showMessage(Strings.invalidCountMessage, -65536);
                        return;
                    }
                    // The dialog is closed before the loop, and getValue is read again on each
                    // iteration as the loop bound.
                    returnToMenu();

                    for (int i = 0; i < countInput.getValue(); ++i) {
                        GameScreen.getInstance();
                        GameScreen.sendCommand(this.item);
                    }
                }
                catch (Exception ex2) {
                    // An exception from the check or from a send is logged and stops any remaining
                    // sends.
                    Util.logError();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final Vector buildAreas() {
        super.buildAreas();
        Vector vec = new Vector();
        // The returned list holds a single bounds covering the whole dialog.
        vec.addElement(new Bounds(0, 0, 0, width, height, background, this));
        return vec;
    }

    @Override
    public final int getRowHeight() {
        return 5;
    }
}
