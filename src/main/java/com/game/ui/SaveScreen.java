/*
 * Collects an account name, a token and a number, and on the register tap sends them with client
 * data from GameApp as packet -128. The constructor registers itself as the static instance and
 * creates the three fields, the agreement box and the register label; paint draws the field
 * captions. Registering needs the agreement box ticked. It then copies the field texts into the
 * public accountName and accountToken and builds the request twice: one copy is kept in
 * IntroScreen.packet and the other is sent and closed.
 */
package com.game.ui;

import com.g.entity.Bounds;
import com.g.screen.Panel2;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.SimpleScreen;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.app.ui.Button2;
import com.app.ui.Checkbox;
import com.game.screen.LoginMenu;
import com.g.screen.ScreenHost;

public final class SaveScreen extends SimpleScreen {
    public String accountName;
    public String accountToken;
    /**
     * Set by each constructor call, so getInstance returns the most recently built screen, or null
     * before any has been built.
     */
    private static SaveScreen instance;
    private Button2 nameField, tokenField, valueField;
    private Checkbox agreeBox;

    public static SaveScreen getInstance(){
        return instance;
    }

    /** The account form: name, password and a number, the agreement box, and the register button. */
    public SaveScreen(ScreenHost host) {
        content = host;
        instance = this;
        positionPage(210, 172);
        nameField = addMenuItem(74, 34, 124, "", this, 0);
        // Only the name field gets a length cap, 16 characters.
        nameField.maxLength = 16;
        tokenField = addMenuItem(74, 60, 124, "", this, 1);
        valueField = addMenuItem(74, 86, 124, "", this, 2);
        agreeBox = createOption(15, 112, Strings.acceptText, 1004);
        createLabel(Strings.registerLabel, 1002);
    }

    private Packet buildRequest() {
        // Write order is name, token, one byte from valueField, players, encoded flags,
        // clientVersion, then version; if any step throws, the error is logged and the partly
        // written packet is returned, or null if the Packet constructor itself failed.
        Packet p = null;
        try {
            p = new Packet((byte) -128);
            p.writeString(accountName);
            p.writeString(accountToken);
            p.writeByte(valueField.getValue());
            p.writeString(GameApp.getInstance().players);
            boolean m = GameApp.getInstance().monsters;
            p.encode(GameApp.getInstance().flags);
            p.writeInt(GameApp.getInstance().clientVersion);
            p.writeInt(GameApp.getInstance().version);
            return p;
        } catch (Exception e) {
            Util.logError();
            return p;
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final void handleKey(int param) {
    }

    @Override
    public final void dispatchEvent(int param, Object value, Panel2 source) {
    }

    @Override
    public final void paint(CanvasRenderer g) {
        // draw the frame
        updateAndDraw(g, posX, posY, width, height,
            Strings.registerLabel, (byte) 2, true);
        if (isPending()) {
            return;
        }
        // Caption rows at y 45, 70 and 95 sit beside the fields created at y 34, 60 and 86.
        int ay = 45;
        FontSet.drawText(FontSet.first, g, Strings.loginFieldLabels[0],
            15, ay, 0, -1);
        ay = 70;
        FontSet.drawText(FontSet.first, g, Strings.tokenFieldLabel,
            15, ay, 0, -1);
        ay = 95;
        FontSet.drawText(FontSet.first, g, Strings.codeFieldLabel,
            15, ay, 0, -1);
    }

    @Override
    public final void onAreaSelected(Bounds cd, int x, int y) {
        switch (cd.type) {
            case 1002:{
                    Packet p = null;
                    if (!agreeBox.isToggled()) {
                        GameApp.getInstance().getScreenHost().showNotice(
                            Strings.noticeText, -1);
                        return;
                    }
                    content.pushMenu();
                    content.pushMenu();
                    // These assignments must come before buildRequest, which reads accountName and
                    // accountToken rather than the fields.
                    accountName = nameField.getText();
                    accountToken = tokenField.getText();
                    LoginMenu.waitForSync();
                    try {
                        // keep a copy of the request
                        IntroScreen.packet = buildRequest();
                        // send the request to server
                        p = buildRequest();
                        // Only this second packet is sent and closed; each buildRequest call
                        // creates a new Packet, so the one stored in IntroScreen.packet is a
                        // separate object.
                        p.send();
                    } catch (Exception e) {
                        Util.logError();
                    } finally {
                        // packet may be null
                        if (p != null) {
                            p.close();
                        }
                    }
                    return;
                }
            case 1003:{
                    // The prompt box is placed 100 left of and 75 above the screen centre.
                    selected = placeText(
                        Strings.promptTitle, Strings.promptText, this,
                        width / 2 - 100, height / 2 - 75);
                    return;
                }
            default:
                return;
        }
    }
}
