/*
 * Shows a fixed-size dialog whose wrapped text scrolls, with a level number read from the packet
 * passed to the constructor, and sends packet -83 when button 1000 is pressed. The constructor
 * must run first, because update, paint and buildAreas all use the menu and labels it builds.
 */
package com.game.ui;

import com.g.entity.Bounds;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.SimpleScreen;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.game.text.FontSet;
import com.game.text.Packet;

import java.util.Vector;

public final class MainMenuScreen extends SimpleScreen {

    private String[] labels; private ScrollArea menu;

    public MainMenuScreen(final ScreenHost screenHost, Packet st) {
        try {
            layer = 2;
            this.content = screenHost;
            setSize(280, 160);
            createLabel(Strings.levelDialogButton, 1000);
            // level's field initializer runs before this constructor body, so the value read here
            // is not reset to 0.
            level = st.readInt();
            // The text is wrapped to width - 35 = 245 px, and the scroll area gets one 14 px row
            // per wrapped line.
            labels = FontSet.wrapToArray(FontSet.first, Strings.levelDialogText, this.width- 35);
            menu= new ScrollArea((byte) 1, 15, 14, this.width- 35, 112, 14, labels.length);
        } catch (Exception e) { }
       
    }

    private int level= 0;
    @Override
    public void update() { menu.updatePosition(); }
    @Override
    public void handleKey(int s) { }
    @Override
    public void dispatchEvent(int i, final Object item, Panel2 go) { }

    @Override
    public void paint(final CanvasRenderer g) {
        drawPanelFrame(g, 0,0, width, height, 80, 55, 56);
        renderTo(g, menu);
        for(int i= 0; i< labels.length; i++){
            if (menu.isIndexVisible(i)) {
                // the first line carries the formatted level
                if (i== 0 ) {
                    // Only the first wrapped line is formatted with the level, so any placeholder
                    // must sit in that line.
                    FontSet.drawText(FontSet.first, g, Util.format(labels[i], Util.formatNumber(level)), 0, i* 14+ 5, 0, 0xFFFFFFFF);
                } else  FontSet.drawText(FontSet.first, g, labels[i], 0, i* 14+ 5, 0, 0xFFFFFFFF);
            }
        }
        paintOrigin(g);
    }

    @Override
    public void onAreaSelected(Bounds ar, int x, int y) {
        super.onAreaSelected(ar, x, y);
        try {
            switch(ar.type) {
                case 1000:
                    Packet up= new Packet((byte) -83);
                    up.send();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {  Util.logError(); }
    }

    @Override
    public final Vector buildAreas(){
        final Vector areas= new Vector();
        // Only the scroll area, with type 1010, is returned, and the parent's areas are not added.
        areas.addElement(menu.createEntry(1010, this));
       
        return areas;
    }
}
