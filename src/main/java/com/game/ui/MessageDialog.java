/*
 * Shows a message wrapped to the dialog width, with a single OK label. Pressing it sends packet
 * -89, closes the dialog and clears the game's chat text.
 */
package com.game.ui;

import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Strings;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.game.screen.GameScreen;
import com.game.text.FontSet;
import com.game.text.Packet;

/**
 * 消息提示对话框，以多行文本展示信息，点击确定后发送确认包并返回
 */
public final class MessageDialog extends SimpleScreen {

    private String[] message;   // 消息文本按行分割存储

    public MessageDialog(String text, ScreenHost host) {
        this.content = host;
        setSize(240, 150);
        ready = false;
        createLabel(Strings.okLabel, 100);
        recenterPage();
        // Wrapped to width - 40, which is 200 for this 240-wide dialog.
        message = FontSet.wrapToArray(FontSet.first, text, width - 40);
    }

    @Override
    public final void update() {
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void dispatchEvent(int id, Object data, Panel2 comp) {
    }

    @Override
    public final void paint(CanvasRenderer g) {
        updateAndDraw(g, posX, posY, width, height, Strings.messageTitle, (byte) 2, false);
        if (isPending()) return;
        drawPanelFrame(g, 6, 33, width - 12, height - 48, -11, 55, 56);
        for (int i = 0; i < message.length; ++i) {
            // Lines are centred vertically: with height 150 and 3 lines, the first y is 58 + 12 -
            // 18 = 52, then 64 and 76.
            FontSet.drawTextCount(FontSet.first, g, message[i], 10 , (height - 33) / 2 + 12 + i * 12 - message.length * 6, 0, -1, -16777216);
        }
    }

    @Override
    public final void onAreaSelected(Bounds entry, int x, int y) {
        if (entry.type == 100) {
            // The acknowledgement is sent before the dialog returns to the menu.
            new Packet((byte) -89).send();
            returnToMenu();
            GameScreen.getInstance().chatText = "";
        }
    }
}
