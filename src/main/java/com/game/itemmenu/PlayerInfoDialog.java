/*
 * Message dialog showing captions, subject, sender and a scrollable wrapped description, with
 * reply, secondary and close buttons. When isDetailed() is true it also lists each positive value
 * with its number and title, shows the attached item icon, and adds a take button that sends
 * packet 95. Button touches arrive in onAreaSelected by code. The secondary button asks for
 * confirmation, and the confirmed choice (2002) comes back to the same method. That method then
 * passes the Bar to ReplyScreen.sendSelected, but detailed messages only get a banner.
 */
package com.game.itemmenu;

import com.app.ui.Button;
import com.g.entity.Bar;
import com.g.entity.Bounds;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel;
import com.g.screen.SpriteGroup;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.ui.ReplyScreen;

import java.util.Vector;

public final class PlayerInfoDialog
extends SpriteGroup {
    private ScrollArea[] buttonAreas;
    private Bar stats;
    private Button[] buttons;
    private String[] labels;
    private ScrollArea icon;
    private ScrollArea itemList;

    public PlayerInfoDialog(int n, int n2, int n3, Panel panel, Bar obj) {
        int n4;
        this.parent = panel;
        this.stats = obj;
        this.setPosition(n, n2);
        // Detailed height is 160 plus 15 per positive value, with at least one row. For example,
        // valueA and valueC positive give 160 + 30 = 190, and no positive value gives 175. Other
        // messages use 165.
        if (obj.isDetailed()) {
            int n5;
            n4 = 0;
            if (obj.valueA > 0) {
                n4 = 15;
            }
            if (obj.valueB > 0) {
                n4 += 15;
            }
            if (obj.valueC > 0) {
                n4 += 15;
            }
            if (obj.valueD > 0) {
                n4 += 15;
            }
            if (obj.valueE > 0L) {
                n4 += 15;
            }
            if ((n5 = n4) < 15) {
                n5 = 15;
            }
            n4 = 160 + n5;
        } else {
            n4 = 165;
        }
        this.setSize(230, n4);
        // The slots are 0 reply (1000), 1 close (1001, top right, no text), 2 secondary (1002) and
        // 3 detail action (1003, only when detailed, otherwise null). These codes are what
        // onAreaSelected switches on.
        this.buttons = new Button[4];
        this.buttons[0] = new Button(this.width - 53, this.height - 26, Strings.replyText, panel, 1000, 7);
        this.buttons[0].setSize(49, 22);
        this.buttons[1] = new Button(this.width - 17, 3, "", panel, 1001, 52);
        this.buttons[2] = new Button(this.width - 104, this.height - 26, Strings.secondaryText, panel, 1002, 7);
        this.buttons[2].setSize(49, 22);
        if (obj.isDetailed()) {
            this.buttons[3] = new Button(8, 148, Strings.detailActionText, panel, 1003, 7);
            this.buttons[3].setSize(41, 18);
        }
        // createTabs builds one area per slot; buildAreas adds only slots whose button and area
        // are both non-null.
        this.buttonAreas = this.createTabs(this.buttons);
        this.labels = FontSet.wrapToArray(FontSet.first, obj.description, this.width - 18);
        // Description rows are 14 px high in an 84 px window starting at y 40. The 28x28 icon area
        // matches the item frame drawn in paint.
        this.itemList = new ScrollArea((byte)1, 2, 40, this.width - 4, 84, 14, this.labels.length);
        this.icon = new ScrollArea((byte)1, 54, 137, 28, 28, 28, 1);
    }

    /**
     * Detailed messages are refused with a banner. Otherwise, bl true asks for confirmation with
     * code 2002 aimed at this dialog, and bl false sends this Bar as a one-element selection.
     * Errors are dropped.
     */
    private void showNextStep(boolean bl) {
        try {
            if (this.stats.isDetailed()) {
                GameApp.getInstance().getScreenHost().showBannerLevel(Strings.blockedNotice, -65536);
                return;
            }
            if (bl) {
                GameApp.getInstance().getScreenHost().showChoice(Strings.confirmPrompt, 2002, this);
                return;
            }
            Vector vector = new Vector();
            vector.add(this.stats);
            ReplyScreen.sendSelected(vector);
        }
        catch (Exception localException) {
            return;
        }
    }

    @Override
    public final void update() {
        this.itemList.updatePosition();
        this.icon.updatePosition();
        if (!this.stats.isDetailed()) {
            this.buttons[3] = null;
        }
        // syncSelection pairs each button with its area; slot 3 is null for messages that are not
        // detailed.
        this.syncSelection(this.buttons, this.buttonAreas);
    }

    @Override
    public final void paint(CanvasRenderer g) {
        // The offset is saved so the buttons can be drawn in the outer coordinates after
        // paintOrigin.
        int n = g.getOffsetX();
        int n2 = g.getOffsetY();
        this.drawPanelFrame(g, 0, 0, this.width, this.height, -11, 55, 56);
        FontSet.drawTextWithStyle(FontSet.first, g, Strings.titleCaption, 50, 12, 1, -6488, -10275328);
        FontSet.drawTextWithStyle(FontSet.first, g, this.stats.subject, 55, 12, 0, -1, -10275328);
        FontSet.drawTextWithStyle(FontSet.first, g, Strings.subtitleCaption, 50, 26, 1, -6488, -10275328);
        FontSet.drawTextWithStyle(FontSet.first, g, this.stats.sender, 55, 26, 0, -22360, -10275328);
        if (this.stats.isDetailed()) {
            FontSet.drawTextWithStyle(FontSet.first, g, Strings.valuesCaption, 8, 140, 0, -10831436, 0);
            // Each present value takes the next 15 px row. Starting n4 at 125 puts the first
            // present value at 140 even when valueA is 0; for example, only valueB and valueD give
            // rows at 140 and 155.
            int n4 = 125;
            if (this.stats.valueA > 0) {
                n4 = 140;
                FontSet.drawTextWithStyle(FontSet.first, g, Util.formatNumber(this.stats.valueA), 90, 140, 0, -1, 0);
                this.drawTitle(g, 90, 138, Util.formatNumber(this.stats.valueA), (byte) 0);
            }
            if (this.stats.valueB > 0) {
                FontSet.drawTextWithStyle(FontSet.first, g, Util.formatNumber(this.stats.valueB), 90, n4 += 15, 0, -1, 0);
                this.drawTitle(g, 90, n4 - 2, Util.formatNumber(this.stats.valueB), (byte) 1);
            }
            if (this.stats.valueC > 0) {
                FontSet.drawTextWithStyle(FontSet.first, g, Util.formatNumber(this.stats.valueC), 90, n4 += 15, 0, -1, 0);
                this.drawTitle(g, 90, n4 - 2, Util.formatNumber(this.stats.valueC), (byte) 2);
            }
            if (this.stats.valueD > 0) {
                FontSet.drawTextWithStyle(FontSet.first, g, Util.formatNumber(this.stats.valueD), 90, n4 += 15, 0, -1, 0);
                this.drawTitle(g, 90, n4 - 2, Util.formatNumber(this.stats.valueD), (byte) 3);
            }
            if (this.stats.valueE > 0L) {
                FontSet.drawTextWithStyle(FontSet.first, g, Util.formatNumber(this.stats.valueE), 90, n4 += 15, 0, -1, 0);
                this.drawTitle(g, 90, n4 - 2, Util.formatNumber(this.stats.valueE), (byte) 6);
            }
            this.drawEntityFrame(g, this.icon.posX, this.icon.posY, this.stats.item, false);
        }
        this.drawPanelFrame(g, 2, this.itemList.posY - 5, this.width - 4, this.itemList.height + 10, 3, 55, 56);
        this.renderTo(g, this.itemList);
        int n5 = 0;
        while (n5 < this.labels.length) {
            // Only description rows inside the scroll window are drawn.
            if (this.itemList.isIndexVisible(n5)) {
                FontSet.drawTextWithStyle(FontSet.first, g, this.labels[n5], 10, n5 * this.itemList.cellSize + 7, 0, -16777216, 0);
            }
            ++n5;
        }
        this.paintOrigin(g);
        this.applyOffset(g, n, n2);
        this.drawAll(g, this.buttons, n, n2);
    }

    @Override
    public final void onAreaSelected(Bounds entity, int n, int n2) {
        switch (entity.type) {
            case 1001: {
                this.close();
                return;
            }
            case 1000: {
                // The parent must be a ReplyScreen for this cast to succeed.
                this.close();
                ((ReplyScreen)this.parent).startReply(this.stats);
                return;
            }
            case 1002: {
                // The dialog is closed before the confirmation shows, and the choice still reports
                // back to this object with code 2002.
                this.close();
                this.showNextStep(true);
                return;
            }
            case 1003: {
                this.close();
                try {
                    // The take-attachments request (packet 95 carrying the mail id) is sent only for
                    // mails with money or an item. Send errors are dropped.
                    if (!this.stats.isDetailed()) {
                        return;
                    }
                    Packet packet = new Packet((byte)95);
                    packet.writeLong(this.stats.id);
                    packet.send();
                    return;
                }
                catch (Exception localException) {
                    return;
                }
            }
            case 1011: {
                // A touch on the item icon places a 28 px card 68 px above the icon and stores it
                // as the parent's selection.
                this.parent.selected = this.placeCard(this.parent, entity.owner.posX, entity.owner.posY - 68, 28, this.stats.item);
                return;
            }
            case 2002: {
                this.showNextStep(false);
                return;
            }
            default: {
                return;
            }
        }
    }

    public final void close() {
        this.parent.paintOrigin(this);
    }

    @Override
    public final Vector buildAreas() {
        Vector vector=new Vector();
        for(int i=0;i<this.buttonAreas.length;++i)if(this.buttonAreas[i]!=null&&this.buttons[i]!=null)vector.addElement(this.buttonAreas[i].createEntry(this.buttons[i].code, this));
        vector.addElement(this.itemList.createEntry(1010, this));
        vector.addElement(this.icon.createEntry(1011, this));
        // The whole-dialog area with code 1500 is added last and has no case in onAreaSelected, so
        // it does nothing here.
        vector.addElement(new Bounds(1500, 0, 0, this.width, this.height, null, this));
        return vector;
    }
}
