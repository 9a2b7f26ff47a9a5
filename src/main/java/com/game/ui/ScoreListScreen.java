/*
 * Lists ranked entries read from a packet in a scrolling area, with column headers and three
 * buttons on one row below. loadEntries fills the list, sets which of two buttons is active from a
 * flag, and rebuilds scrollList sized to the entry count. update and buildAreas both depend on it
 * having run, and the constructor calls it after the buttons exist. Buttons 100 and 101 open
 * further screens, and 102 sends a request packet.
 */
package com.game.ui;

import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;

public final class ScoreListScreen extends SimpleScreen {

    private com.g.entity.ScrollArea scrollList;
    private java.util.Vector entries = new java.util.Vector();
    private com.app.ui.Button secondToggle;
    private com.app.ui.Button firstToggle;

    public ScoreListScreen(ScreenHost host, com.game.text.Packet pkt) {
        super.layer = 1;
        super.content = host;
        super.ready = false;
        super.positionPage(300, 220);

        // All three buttons share one y, 27 pixels above rowHeight + height - 33, and their x
        // values are 8, 71 and width - 74.
        firstToggle = super.addButton(8, getRowHeight() + (this.height - 33) - 27,
                com.g.entity.Strings.tradeLabel, this, 100, 15);
        firstToggle.setSize(60, firstToggle.height);
        com.app.ui.Button b2 = super.addButton(71, getRowHeight() + (this.height - 33) - 27,
                com.g.entity.Strings.nameLabel, this, 101, 15);
        b2.setSize(60, b2.height);
        secondToggle = super.addButton(super.width - 8 + 4 - 70,
                getRowHeight() + (this.height - 33) - 27,
                com.g.entity.Strings.exportLabel, this, 102, 15);
        // The third button takes b2's height rather than its own.
        secondToggle.setSize(64, b2.height);

        loadEntries(pkt);
    }

    @Override
    public final void update() {
        scrollList.updatePosition();
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void dispatchEvent(int type, Object data, com.g.screen.Panel2 source) {
    }

    @Override
    public final void paint(com.app.graphics.CanvasRenderer g) {
        super.updateAndDraw(g, super.posX, super.posY, super.width, super.height,
                com.g.entity.Strings.scoreTitle, (byte) 2, false);

        if (isPending()) return;

        // Each header's x sits 5 to 25 pixels left of the matching column values drawn below it.
        drawPanelFrame(g, 4, getRowHeight(), width - 8, 28, 4, 55, 56);

        com.game.text.FontSet.drawTextLevel(com.game.text.FontSet.second, g,
                com.g.entity.Strings.rankHeader, 19, getRowHeight() + 13, 0, -10831436, -16777216);
        com.game.text.FontSet.drawTextLevel(com.game.text.FontSet.second, g,
                com.g.entity.Strings.nameHeader, 59, getRowHeight() + 13, 0, -10831436, -16777216);
        com.game.text.FontSet.drawTextLevel(com.game.text.FontSet.second, g,
                com.g.entity.Strings.scoreHeader, 129, getRowHeight() + 13, 0, -10831436, -16777216);
        com.game.text.FontSet.drawTextLevel(com.game.text.FontSet.second, g,
                com.g.entity.Strings.timeHeader, 209, getRowHeight() + 13, 0, -10831436, -16777216);

        // After renderTo, entry rows are drawn at i * 18 + 7, using the same 18 that is passed
        // when scrollList is built. The rank shown is the 1-based list position, not a value from
        // the packet.
        renderTo(g, scrollList);

        for (int i = 0; i < entries.size(); i++) {
            com.g.entity.ScoreEntry entry = (com.g.entity.ScoreEntry) entries.get(i);
            com.game.text.FontSet.drawTextCount(com.game.text.FontSet.first, g,
                    "" + (i + 1), 24, i * 18 + 7, 2, -1, -16777216);
            com.game.text.FontSet.drawTextCount(com.game.text.FontSet.first, g,
                    entry.name, 74, i * 18 + 7, 2, -1, -16777216);
            com.game.text.FontSet.drawTextCount(com.game.text.FontSet.first, g,
                    com.g.entity.Util.formatNumber(entry.score),
                    154, i * 18 + 7, 2, -1, -16777216);
            com.game.text.FontSet.drawTextCount(com.game.text.FontSet.first, g,
                    com.g.entity.Util.formatNumber(entry.bonus) + com.g.entity.Strings.scoreUnit,
                    229, i * 18 + 7, 2, -1, -16777216);
        }

        super.paintOrigin(g);
    }

    public final void loadEntries(com.game.text.Packet pkt) {
        try {
            entries.clear();
            // The flag chooses which button is enabled: true enables firstToggle and disables
            // secondToggle, and false does the reverse.
            boolean toggle = pkt.readFlag();
            firstToggle.active = toggle;
            secondToggle.active = !toggle;
            // readByte is signed, so a count above 127 arrives negative and the loop reads no
            // entries.
            byte count = pkt.readByte();
            for (int i = 0; i < count; i++) {
                com.g.entity.ScoreEntry entry = new com.g.entity.ScoreEntry();
                entry.name = pkt.readString();
                entry.score = pkt.readInt();
                entry.bonus = pkt.readInt();
                // the last value of each entry is not shown
                pkt.readInt();
                entries.add(entry);
            }
        } catch (Exception e) {
        }
        // This runs after the catch, so a read error keeps the entries read so far and the scroll
        // area is still rebuilt for that count.
        scrollList = new com.g.entity.ScrollArea((byte) 1, 4, getRowHeight() + 30,
                width - 8, 126, 18, entries.size());
    }

    @Override
    public final void onAreaSelected(com.g.entity.Bounds area, int x, int y) {
        switch (area.type) {
            case 100:
                // Each choice hands pushScreen a new screen built with the same host.
                super.content.pushScreen(new TradeScreen2(super.content));
                break;
            case 101:
                super.content.pushScreen(new NameDialog(super.content));
                break;
            case 102:
                try {
                    com.game.text.Packet pkt = com.game.text.Packet.newPacketC((byte) -87);
                    pkt.send();
                } catch (Exception ignored) {
                }
                break;
        }
    }

    @Override
    public final java.util.Vector buildAreas() {
        super.buildAreas();
        java.util.Vector areas = new java.util.Vector();
        // The returned list holds only the scroll area's entry, of type 1003.
        areas.addElement(this.scrollList.createEntry(1003, this));
        return areas;
    }
}
