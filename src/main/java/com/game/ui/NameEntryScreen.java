/*
 * Shows a small dialog with a text field limited to 200 characters and an OK label with id 100.
 * Choosing 100 sends packet -93 carrying the field's text.
 */
package com.game.ui;

import com.g.entity.Bounds;
import com.g.entity.Strings;
import com.app.graphics.CanvasRenderer;
import com.g.screen.SimpleScreen;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.app.ui.MultiLineTextField;

import java.util.Vector;

public final class NameEntryScreen extends SimpleScreen {
    private MultiLineTextField nameField;

    public NameEntryScreen(final ScreenHost host) {
        this.layer = 2;
        this.content = host;
        ready= false;
        setSize(220, 125);
        nameField = addCheckBox(10, 40, 170, "", this, 3);
        nameField.maxLength= 200;
        createLabel(Strings.okLabel, 100);
    }

    @Override
    public final void update(){ }
    @Override
    public final void handleKey(int s) { }
    @Override
    public final void dispatchEvent(int i, final Object obj, Panel2 go) { }

    @Override
    public final void paint(final CanvasRenderer g) {
        drawPanelFrame(g, 0,0, width, height, 80, 55, 56);
        FontSet.drawTextLevel(FontSet.first, g, Strings.enterNamePrompt, 10, 28, 0, -1, 0xFF000000);
    }

    @Override
    public final void onAreaSelected(final Bounds ar, int x, int y) {
        try {
            switch (ar.type) {
                case 100:// confirm & change name
                    try {
                        final Packet send = new Packet((byte) -93);
                        send.writeString(nameField.getText());
                        send.send();
                    } catch (Exception e) { GameApp.getInstance().getScreenHost().showBannerLevel(Strings.nameChangeFailed, -1); }
                    break;
                default:
                    break;
            }
        } catch (Exception e) { }
    }


    @Override
    public final Vector buildAreas(){
        // The parent's areas are built but discarded, and only the single area spanning the whole
        // panel is returned.
        super.buildAreas();
        final Vector areas= new Vector();
        areas.addElement(new Bounds(0,0,0, width, height, (background), this));
        return areas;
    }
}
