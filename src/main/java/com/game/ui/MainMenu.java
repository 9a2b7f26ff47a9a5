/*
 * Fixed-size menu with three buttons (commands 100, 101 and 102) and a status line that shows
 * GameScreen.lastMessage when it is non-empty. 100 only closes the menu. 101 closes it, sends
 * packet 48 and disables auto mode. 102 opens a confirmation, whose answer arrives as command
 * 2003, which disables auto mode and sends packet 49.
 */
package com.game.ui;

import com.g.entity.Strings;
import com.g.entity.Bounds;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.FontSet;
import com.game.screen.GameScreen;

public final class MainMenu extends SimpleScreen {

    public MainMenu(ScreenHost root) {
        this.content = root;
        this.setSize(240, 170);
        this.ready = false;
        this.paint(this.addButton(width / 2 - 37, 70, Strings.menuOptions[0], this, 100, 7));
        // The middle label is chosen from canAttack once, at construction, so it does not change
        // while the menu stays open.
        this.paint(this.addButton(width / 2 - 37, 100,
                (GameScreen.getInstance().canAttack()) ? Strings.menuOptions[2] : Strings.menuOptions[1], this, 101, 7));
        this.paint(this.addButton(width / 2 - 37, 130, Strings.menuOptions[3], this, 102, 7));
    }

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
        updateAndDraw(g, this.posX, this.posY, this.width, this.height, Strings.menuTitle, (byte) 2, false);
        if (this.isPending()) {
            return;
        }
        // lastMessage must be non-null, and an empty string selects the fallback text.
        if (GameScreen.lastMessage.length() > 0) {
            FontSet.drawTextLevel(FontSet.first, g, Strings.messagePrefix + GameScreen.lastMessage + Strings.messageSuffix, this.width / 2, 44, 2, -2560, -16777216);
        } else {
            FontSet.drawTextLevel(FontSet.first, g, Strings.noMessageText, this.width / 2, 44, 2, -2560, -16777216);
        }
        FontSet.drawTextLevel(FontSet.first, g, Strings.menuFooter, this.width / 2, 57, 2, -2560, -16777216);
    }

    @Override
    public final void onAreaSelected(Bounds bounds, int x, int y) {
        switch (bounds.type) {
            case 100:
                returnToMenu();
                break;
            case 101:
                returnToMenu();
                new Packet((byte) 48).send();
                SettingsScreen3.getInstance().setAutoEnabled(false);
                break;
            case 102:
                // showChoice sends the confirmed answer back to this screen as command 2003.
                GameApp.getInstance().getScreenHost().showChoice(Strings.menuConfirmMessage, 2003, this);
                break;
            case 2003:
                SettingsScreen3.getInstance().setAutoEnabled(false);
                new Packet((byte) 49).send();
        }
    }
}
