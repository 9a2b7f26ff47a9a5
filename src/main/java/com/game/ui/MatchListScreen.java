/*
 * Shows a timed list of rows read from a server packet, each row with two name columns and a
 * result marker, and offers actions on a tapped name. applyPacket parses a time limit, an opponent
 * name and the rows, then rebuilds the header and the scroll list. A tap on a row records its x
 * position and opens a four-option menu. dispatchEvent later uses that stored x to pick which of
 * the row's two names the chosen action applies to.
 */
package com.game.ui;

import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.Entry;
import com.g.entity.Util;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.game.itemmenu.Logger;
import com.game.screen.GameScreen;
import com.game.text.FontSet;
import com.game.text.Packet;

import java.util.Vector;

/** 匹配列表界面，分行显示两栏名称，并为选中的名称提供操作菜单 */
public final class MatchListScreen extends SimpleScreen {
	private String opponentName;
	/**
	 * Seconds remaining as of startTime; paint subtracts the elapsed whole seconds to get the
	 * countdown.
	 */
	private int timeLimit;
	private long startTime;
	private TabBar header;
	private ScrollArea list;
	/**
	 * Entry objects in packet order; list row i draws rows.get(i).
	 */
	private Vector rows = new Vector();
	/**
	 * x of the last row tap, read again by dispatchEvent to choose between title and key.
	 */
	private int touchX;

    public MatchListScreen(ScreenHost ctx, Packet packet) {
        content = ctx;
        positionPage(316, 213);
        ready = false;
        applyPacket(packet);
    }

    /** Reads the list; GameScreen also sends a refresh of an open one here. */
    public final void applyPacket(Packet packet) {
        try {
            // Clearing first makes each packet replace the rows rather than extend them.
            rows.clear();
            // The countdown restarts from each packet's time limit.
            startTime = Util.now();
            timeLimit = packet.readInt();
            opponentName = packet.readString();
            // The count is a signed byte, so a value above 127 reads as negative and no rows are
            // read.
            byte count = packet.readByte();
            for (int j = 0; j < count; ++j) {
                Entry e = new Entry();
                e.title = packet.readString();
                e.key = packet.readString();
                // Result code for the row: 1 and 2 pick the two result labels in paint, and any
                // other value shows VS.
                e.count = packet.readByte();
                rows.add(e);
            }
            header = new TabBar(new Definition(1001, new String[] { opponentName }), 4, getRowHeight(), width - 8, 23, 76, this);
            // Row count comes from rows.size(), so list indices line up with rows.
            list = new ScrollArea((byte) 1, 4, header.getBottom() + 28, width - 8, 108, 18, rows.size());
            header.select(0);
        }
        catch (Exception ex) {}
    }

    @Override
    public final void update() {
        header.update();
        list.updatePosition();
    }
    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void dispatchEvent(int type, Object data,  Panel2  comp) {
        switch (type) {
            case 2002: {
                // def.kind carries the row index that onAreaSelected put into the menu's
                // Definition.
                Definition def = (Definition) data;
                try {
					Entry entry = (Entry) rows.get(def.kind);
                    String play = "";
                    // The stored tap x picks the column: 70 to 150 gives the title, 180 to 260
                    // gives the key, and anything else gives an empty string; x = 200 selects the
                    // key.
                    if (touchX >= 70 && touchX <= 150) {
                    	play = entry.title;
                    }
                    else if (touchX >= 180 && touchX <= 260) {
                    	play = entry.key;
                    }
                    GameScreen.getInstance();
                    GameScreen.sendText2(play);
                }
                catch (Exception ex) {}
                break;
            }
            case 2003: {
                Definition def = (Definition) data;
                try {
					Entry entry = (Entry) rows.get(def.kind);
                    String play = "";
                    if (touchX >= 70 && touchX <= 150) {
                    	play = entry.title;
                    }
                    else if (touchX >= 180 && touchX <= 260) {
                    	play = entry.key;
                    }
                    GameScreen.getInstance();
                    GameScreen.sendRequest(play);
                }
                catch (Exception ex) {}
                break;
            }
            case 2004: {
                Definition def = (Definition) data;
                try {
					Entry entry = (Entry) rows.get(def.kind);
                    String play = "";
                    if (touchX >= 70 && touchX <= 150) {
                    	play = entry.title;
                    }
                    else if (touchX >= 180 && touchX <= 260) {
                    	play = entry.key;
                    }
                    // Logger.net is set to the name before the whisper screen is created.
                    Logger.net = play;
                    DefaultSaveLoadScreen screen = new DefaultSaveLoadScreen(GameScreen.getInstance(), 6);
                    GameScreen.getInstance().startWhisper(play, screen);
                }
                catch (Exception ex) {}
                break;
            }
            case 2005: {
                Definition def = (Definition) data;
                // Here the row index itself is sent, and nothing happens when it equals the
                // current stageId.
                final int play = (int) def.kind;
                try {
                    if (play == GameScreen.getInstance().stageId) {
                        break;
                    }
                    // busy is raised before sending packet -7, which carries the index as a byte.
                    GameScreen.busy = true;
                    Packet packet = new Packet((byte) -7);
                    packet.writeByte(play);
                    packet.send();
                }
                catch (Exception ex2) {
                    Util.logError();
                }
                break;
            }
        }
    }

    @Override
    public final void paint(CanvasRenderer g) {
        updateAndDraw(g, posX, posY, width, height, Strings.matchListTitle, (byte) 2, false);
        if (isPending()) return;
        header.paint(g);
        renderTo(g, list);
        // The column header strip sits 28 above the list origin that renderTo established.
        drawPanelFrame(g, 0, -28, list.width, 28, 4, 55, 56);
        FontSet.drawTextLevel(FontSet.second, g, Strings.indexHeader, 40, -15, 2, -10831436, -16777216);
        FontSet.drawTextLevel(FontSet.second, g, Strings.nameHeader, 110, -15, 2, -10831436, -16777216);
        FontSet.drawTextLevel(FontSet.second, g, Strings.nameHeader, 210, -15, 2, -10831436, -16777216);
        renderTo(g, list);
        // Only visible rows are drawn, and the hovered one sits over a filled highlight.
        for(int i = 0; i < list.count; i++) {
            if(list.isIndexVisible(i)) {
                Entry entry = (Entry)rows.get(i);
                if(i == list.hoverIndex) {
                    g.setSolidColor(13136426);
                    g.scissorFill(0, list.cellSize * i, list.width, list.cellSize);
                }
                // Numbering is one-based.
                FontSet.drawTextLevel(FontSet.first, g, "" + (i + 1), 40, list.cellSize * i + 8, 2, -3604601, -16777216);
                FontSet.drawTextLevel(FontSet.first, g, entry.title, 110, list.cellSize * i + 8, 2, -3604601, -16777216);
                FontSet.drawTextLevel(FontSet.first, g, entry.key, 210, list.cellSize * i + 8, 2, -3604601, -16777216);
                if(entry.count == 1) {
                    FontSet.drawTextLevel(FontSet.first, g, Strings.firstResultLabel, 160, list.cellSize * i + 8, 2, -3604601, -16777216);
                }
                else if(entry.count == 2) {
                    FontSet.drawTextLevel(FontSet.first, g, Strings.secondResultLabel, 160, list.cellSize * i + 8, 2, -3604601, -16777216);
                }
                else {
                    FontSet.drawTextLevel(FontSet.first, g, "VS", 160, list.cellSize * i + 8, 2, -3604601, -16777216);
                }
            }
        }
        paintOrigin(g);
        // Remaining seconds: with timeLimit 60 and 15.5 s elapsed, 15 whole seconds are
        // subtracted, giving 45. After the limit the value goes negative.
        int tt = this.timeLimit - (int) ((Util.now() - this.startTime) / 1000L);
        FontSet.drawTextLevel(FontSet.first, g, Strings.timerPrefix + this.opponentName + Strings.timerInfix + Util.formatTime(tt), width / 2, height - 18, 2, -1, -16777216);
    }

    @Override
    public final void onAreaSelected(Bounds entry, int x, int y) {
        switch (entry.type) {
            case 1003: {
                // Taps that hit no row leave hoverIndex negative and are ignored.
                if(entry.owner.hoverIndex >= 0){
                    int rowIdx = entry.owner.hoverIndex;
					touchX = x;
                    // Only the two name bands open the menu; taps at x 151 to 179 or outside both
                    // bands only record touchX.
                    if (x >= 70 && x <= 150 || x >= 180 && x <= 260) {
                        Vector items = new Vector();
                        items.addElement(new MenuOption(2002, Strings.sendTextOption));
                        items.addElement(new MenuOption(2003, Strings.requestOption));
                        items.addElement(new MenuOption(2004, Strings.whisperOption));
                        items.addElement(new MenuOption(2005, Strings.joinOption));
                        if (items.size() > 0) {
                            String[] labels = new String[items.size()];
                            short[] booty = new short[items.size()];
                            for (int i = 0; i < items.size(); ++i) {
                                MenuOption item = (MenuOption)items.elementAt(i);
                                labels[i] = item.label;
                                // Each option id becomes the event type that dispatchEvent
                                // switches on.
                                booty[i] = (short)item.id;
                            }
                            // The row index goes in as the Definition's first argument, and
                            // dispatchEvent reads it back as def.kind.
                            Definition def = new Definition(rowIdx, booty, labels);
                            // The menu opens 25 to the right of the tap.
                            selected = placeIcon(this,x + 25, y, def);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public final Vector buildAreas() {
        Vector vec = super.buildAreas();
        vec.addElement(header.getBounds());
        // The list's area is tagged 1003, the only case onAreaSelected handles.
        vec.addElement(list.createEntry(1003, this));
        return vec;
    }
}
