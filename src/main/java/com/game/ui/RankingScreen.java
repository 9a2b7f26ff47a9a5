/*
 * Shows a ranking list under a tab bar and a filter drop-down. Picking a tab clears the entries,
 * rebuilds the list and requests page data with packet -22, which carries the tab and filter
 * flags. Picking a row opens a three-option menu whose ids 2002–2004 are the same codes handled in
 * dispatchEvent, where they look up entries by the Definition's kind. entries and scroll must stay
 * in step: paint reads entries[n] for every n below scroll.count, so whoever replaces entries must
 * then call rebuildList.
 */
package com.game.ui;

import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.SimpleScreen;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.app.ui.DropDown;
import com.game.itemmenu.Logger;
import com.game.screen.GameScreen;

import java.util.Vector;

public final class RankingScreen extends SimpleScreen {

    private ScrollArea scroll; private DropDown dropDown; 
    public Offer[] entries = new Offer[0];
    private TabBar htableTable;

    public RankingScreen(final ScreenHost host) {
        this.content = host;
        this.positionPage(316, 213);
        this.ready= false;
        // The tab bar must exist before the drop-down and the list, since both are placed from its
        // bottom edge and sendRequest reads its flags.
        this.htableTable = GameScreen.getInstance().regionType== 16
      				?new TabBar(new Definition(1001, Strings.specialRankingTabs), 3, this.getRowHeight(), width- 8+ 2, 23, 60, this)
      				:new TabBar(new Definition(1001, Strings.rankingTabs), 3, this.getRowHeight(), width- 8+ 2, 23, 60, this);
        dropDown= addSprite(173, htableTable.getBottom()+ 4, 80, 6, new Definition(1002, Strings.rankingFilter), this, 0);
        rebuildList();
        // loadPage(0) sends the first request, which reads dropDown, so this call must come after
        // addSprite.
        loadPage(0);
    }

    /**
     * The entries are emptied and the list rebuilt with zero rows before the request is sent, so
     * paint never shows the previous page's rows.
     */
    private void loadPage(final int i) {
    	this.entries = new Offer[0];
        rebuildList();
        htableTable.select(i);
        dropDown.pressed = i == 0;
        dropDown.pressed = false;
        int start= 0;
        sendRequest();
        // later tabs scroll the tab strip past the option list
        if (i > 3) {
            // For tab 4 or above, the strip scrolls to index values.length, and for tabs 0 to 3 it
            // stays at 0.
            start = htableTable.model.values.length;
        }
        htableTable.scrollArea.setIndex(start);
    }

    private void sendRequest() {
        try {
            final Packet st = new Packet((byte) -22);
            // The request carries two bytes: the tab bar's flags first, then the filter's flags.
            st.writeByte(htableTable.model.flags);
            st.writeByte(dropDown.model.flags);
            st.send();
        } catch (Exception e) { Util.logError(); }
    }
    
    @Override
    public final void update() {
        htableTable.update();
        scroll.updatePosition();
    }
    
    @Override
    public final void handleKey(int s) { }

    @Override
    public final void dispatchEvent(int i, final Object item, Panel2 go) {
        Definition lk= null;
        switch (i) {
            case 1002:  // load page
                sendRequest();
                break;
            case 2002:
                lk= (Definition) item;
                try {
                    // kind is used as an index into entries, and an out-of-range index or null
                    // entry is swallowed by the catch.
                    final Offer entHide= entries[lk.kind];
                    GameScreen.sendText2(entHide.name);
                } catch (Exception e) { }
                break;
            case 2003:
                lk= (Definition) item;
                try {

                    Offer ent= entries[lk.kind];
                    GameScreen.sendRequest(ent.name);
                } catch (Exception e) { }
                break;
            case 2004:
                lk= (Definition) item;
                try {
                    final Offer EntHide= this.entries[((Definition) item).kind];
                    Logger.selectedName= EntHide.name;
                    // selectedName is set before the screen is built, and the new screen is passed
                    // to startWhisper with the entry's name.
                    final DefaultSaveLoadScreen thisGag= new DefaultSaveLoadScreen(GameScreen.getInstance(), 6);
                    GameScreen.getInstance().startWhisper(EntHide.name, thisGag);
                } catch (Exception e) { }
                break;
            default:
                break;
        }
    }
    
    @Override
    public final void paint(final CanvasRenderer g) {
        updateAndDraw(g, posX, posY, width, height, Strings.rankingTitle, (byte) 2, false);
        if (isPending()) return;
        htableTable.paint(g);
        renderTo(g, scroll);
        // The header frame sits 28 px above the list origin, so the column titles at y -15 appear
        // just over the first row.
        drawPanelFrame(g, 0, -28,  scroll.width, 28, -11, 55, 56);
        FontSet.drawTextLevel(FontSet.second, g, Strings.rankHeader, 20, -15, 2, -6488, 0xFF633600);
        // Flag 5 switches the column headers and, in the row loop, the fields they label.
        if (this.htableTable.model.flags == 5) {
            FontSet.drawTextLevel(FontSet.second, g, Strings.groupHeader, 70, -15, 2, -6488, 0xFF633600);
            FontSet.drawTextLevel(FontSet.second, g, Strings.pointsHeader, 130, -15, 2, -6488, 0xFF633600);
            FontSet.drawTextLevel(FontSet.second, g, Strings.ratioHeader, 204, -15, 2, -6488, 0xFF633600);
            FontSet.drawTextLevel(FontSet.second, g, Strings.playerHeader, 274, -15, 2, -6488, 0xFF633600);
        } else {
            FontSet.drawTextLevel(FontSet.second, g, Strings.nameHeader, 70, -15, 2, -6488, 0xFF633600);
            FontSet.drawTextLevel(FontSet.second, g, Strings.valueHeader, 130, -15, 2, -6488, 0xFF633600);
            FontSet.drawTextLevel(FontSet.second, g, Strings.classHeader, 204, -15, 2, -6488, 0xFF633600);
            FontSet.drawTextLevel(FontSet.second, g, Strings.guildHeader, 274, -15, 2, -6488, 0xFF633600);
        }
        renderTo(g, scroll);
        for(int n= 0; n< this.scroll.count; n++) {
            if (scroll.isIndexVisible(n)) {
                if (n== scroll.hoverIndex){
                    g.setSolidColor(0xC8722A);
                    g.scissorFill(0, n*scroll.cellSize, scroll.width, scroll.cellSize);
                }
                // Each row's text is placed at n * cellSize + 8, so with 18 px rows, row 2's text
                // sits at 44.
                final Offer EntHide= this.entries[n];
                FontSet.drawTextLevel(FontSet.first, g, (n + 1) +"", 20, n* this.scroll.cellSize+ 8, 2, 0xFFC8FF87, 0xFF000000);
                if (this.htableTable.model.flags == 5) {
                    FontSet.drawTextLevel(FontSet.first, g, EntHide.description, 70, n* this.scroll.cellSize+ 8, 2, 0xFFC8FF87, 0xFF000000);
                    FontSet.drawTextLevel(FontSet.first, g, EntHide.cost+ "", 130, n* this.scroll.cellSize+ 8, 2, 0xFFC8FF87, 0xFF000000);

                    FontSet.drawTextLevel(FontSet.first, g, EntHide.level+ "/"+ EntHide.quantity, 208, n* this.scroll.cellSize+ 8, 2, 0xFFC8FF87, 0xFF000000);
                    FontSet.drawTextLevel(FontSet.first, g, EntHide.name, 274, n* this.scroll.cellSize+ 8, 2, 0xFFC8FF87, 0xFF000000);
                } else {
                    FontSet.drawTextLevel(FontSet.first, g, EntHide.name, 70, n* this.scroll.cellSize+ 8, 2, 0xFFC8FF87, 0xFF000000);
                    FontSet.drawTextLevel(FontSet.first, g, Util.formatNumber(EntHide.level), 130, n* this.scroll.cellSize+ 8, 2, 0xFFC8FF87, 0xFF000000);
                    // The class name comes from indexing the app's classes array with quantity.
                    FontSet.drawTextLevel(FontSet.first, g, GameApp.getInstance().classes[EntHide.quantity].name, 208, n* this.scroll.cellSize+ 8, 2, 0xFFC8FF87, 0xFF000000);
                    FontSet.drawTextLevel(FontSet.first, g, EntHide.description, 274, n* this.scroll.cellSize+ 8, 2, 0xFFC8FF87, 0xFF000000);
                }
            }
        }
        paintOrigin(g);
    }

    @Override
    public void onAreaSelected(final Bounds ar, final int x, final int y) {
        switch(ar.type){
        case 1001:// tab page
            if (ar.owner.hoverIndex >= 0) loadPage(ar.owner.hoverIndex);
            break;
        case 1003:// entries
            if (ar.owner.hoverIndex >= 0) {
                final int idx = ar.owner.hoverIndex;
                final Vector mi = new Vector();
                mi.addElement(new MenuOption(2002, Strings.sendOption));
                mi.addElement(new MenuOption(2003, Strings.findOption));
                mi.addElement(new MenuOption(2004, Strings.infoOption));
                if (mi.size() > 0) {
                    final String[] cx = new String[mi.size()];
                    final short[] cy = new short[mi.size()];
                    for (int tih = 0; tih < mi.size(); tih++) {
                        final MenuOption mu = (MenuOption) mi.elementAt(tih);
                        cx[tih]= mu.label; cy[tih]= (short) mu.id;
                    }
                    // The pop-up is anchored 25 px right of the click, and the built menu is
                    // stored in selected.
                    selected = placeIcon(this, x+ 25, y, new Definition(idx, cy, cx));
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public final Vector buildAreas(){
        final Vector areas= super.buildAreas();
        // tab bar
        areas.addElement(this.htableTable.getBounds());
        // tab entries
        areas.addElement(this.scroll.createEntry(1003, this));
        return areas;
    }

    public final void rebuildList() {
        // The list is rebuilt from scratch: 126 px tall with 18 px rows, and its count is fixed at
        // entries.length at the moment of the call.
        this.scroll= new ScrollArea((byte) 1, 4, htableTable.getBottom()+ 28, width- 8, 126, 18, entries.length);
    }
}
