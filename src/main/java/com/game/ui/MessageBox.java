/*
 * Modal notice box. show sets it up over a parent screen by splitting the message into lines and
 * adding two buttons, and paint centres those lines in the box. The left button (1001) restarts
 * the app when the current host is a BootScreen and otherwise switches to a new login menu. The
 * right button (1002) exits the app.
 */
package com.game.ui;

import com.g.screen.PositionedSprite;
import com.app.GameApp;
import com.g.entity.Strings;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.BaseScreen;
import com.g.entity.Bounds;
import com.game.text.FontSet;
import com.game.screen.BootScreen;
import com.game.screen.LoginMenu;

public final class MessageBox extends BaseScreen {
    private String title = Strings.noticeTitle;
    private String[] lines;

    @Override
    public final void update() {
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void dispatchEvent(int destScreen, Object data, Panel2 source) {
    }

    @Override
    public final void paint(CanvasRenderer g) {
        updateAndDraw(g, this.posX, this.posY, this.width, this.height, this.title, (byte) 2, false);
        drawPanel(g, 6, 33, this.width - 12, this.height - 48, -11, 84, 5, 1, 1);
        applyOffset(g, this.posX + 4, this.posY + getRowHeight());
        for (int i = 0; i < this.lines.length; i++) {
            // Lines are 12 pixels apart and the block is shifted up by lines.length * 6. With
            // three lines, the first is drawn 24 pixels above (height - 33) / 2.
            FontSet.drawWrapped(g, this.lines[i], (this.width - 8) / 2, (this.height - 33) / 2 - 6 + i * 12 - this.lines.length * 6, 2, -1);
        }
    }

    @Override
    public final void onAreaSelected(Bounds bounds, int x, int y) {
        switch (bounds.type) {
            case 1001:
                returnToMenu();
                if (GameApp.getInstance().getScreenHost() instanceof BootScreen) {
                    GameApp.restart();
                } else {
                    BootScreen.fadeRequested = BootScreen.saveScreenShown;
                    GameApp.getInstance().setScreen(LoginMenu.create());
                }
                break;
            case 1002:
                returnToMenu();
                GameApp.getInstance();
                GameApp.exit();
        }
    }

    public final void show(String message, ScreenHost parent) {
        parent.paintOrigin((PositionedSprite) parent.popup);
        if (parent.getTop() != null) {
            parent.getTop().paintOrigin((PositionedSprite) parent.getTop().popup);
        }
        // show must run before paint, because lines is only set here.
        parent.clearLayers();
        this.layer = 4;
        this.content = parent;
        this.setSize(200, 140);
        // Old widgets are removed so that a reused box does not keep buttons from an earlier show.
        this.widgets.clear();
        this.lines = message.split("\n");
        this.createLeftButton(Strings.returnLabel, 1001);
        this.createRightButton(Strings.exitLabel, 1002);
    }
}
