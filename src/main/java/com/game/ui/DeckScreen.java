/*
 * Runs a two-sided exchange screen: on the first tab, a left 4-column grid shows the twelve
 * offered slots and a right grid shows the twelve reserve entries, with bars below them showing
 * enemyCount and myCount. Clicks reach onAreaSelected, which sends the offer as packet 82 and then
 * a confirmation as packet 81, and onStart sends packet 83. The tab and pl counters decide what
 * update and paint show. This class only moves tab forward, from 0 to 1 on sending and from 1 to 2
 * on confirming, while pl and reserve are never assigned here.
 */
package com.game.ui;

import com.g.entity.Bounds;
import com.g.entity.GridScrollArea;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.ScreenHost;
import com.game.text.FontSet;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.app.ui.Button;
import com.elrarel.keyboard.PixmapUtils;

import java.util.Vector;

public final class DeckScreen extends InventoryScreen {

    /**
     * cellSize sets every grid dimension: each grid is four cells, 32 << 2 = 128 px, wide and
     * tall, and every glyph and frame is placed by multiples of it.
     */
    private Button castleHeader, item; private int cellSize= 32;

    /**
     * Both arrays hold 12 entries that paint reads at row * 4 + column, and a null entry is drawn
     * as an empty cell.
     */
    public ItemStack[] slots= new ItemStack[12], reserve= new ItemStack[12];

    private String title= "";
    private GridScrollArea myItems;

    private GridScrollArea inventory;
    /**
     * The deadline starts six seconds after construction. update counts down to it, and the 1001
     * branch needs it to be less than a second away before it confirms.
     */
    public long deadline= Util.now()+ 6000;

    private Button magicCastle;
    /**
     * Set to 1 when a left-grid cell is picked and to 2 when a right-grid cell is picked.
     */
    public int selectedGrid;
    /**
     * tab is this side's step: 0 before sending, 1 after sending and 2 after confirming. pl is
     * read in the same range beside it but is written only from outside this class.
     */
    public int tab= 0, pl= 0, enemyCount= 0, myCount= 0;

    public DeckScreen(final ScreenHost s, final String title) {
        super(s, new String[] {Strings.deckTabTitle});
        this.title=title;
        item= addButton(width / 2 - 29, this.height - 31, Strings.readyLabel, this, 1001, -8);
        magicCastle= addButton(width - 70, this.height - 33, Strings.depositLabel, this, 1002, -8);
        // Each grid gets Util.ceilDiv(12, 4) = 3 rows. myItems sits at x 7 and inventory at 32 * 5
        // + 7 = 167, which leaves one cell of space between them.
        myItems= new GridScrollArea((byte) 1, 7, this.getRowHeight()+ cellSize/ 2, cellSize<< 2, cellSize<< 2, cellSize, Util.ceilDiv(slots.length, 4), 4);
        inventory= new GridScrollArea((byte) 1, cellSize*  5+ 7, this.getRowHeight()+ cellSize/ 2, cellSize<< 2, cellSize<< 2, cellSize, Util.ceilDiv(reserve.length, 4), 4);
        // castleHeader reuses id 1002, so a click on it on the first tab runs the same 1002 branch
        // as the deposit button id.
        this.castleHeader= addButton(112, 145,"",  this, 1002, 288);
        addItem(this.castleHeader, 0);
        addItem(item, 0);
        // magicCastle is placed on the last tab, where its id 1002 opens DepositScreen instead of
        // moving enemyCount.
        addItem(magicCastle, getLastIndex());
        selectTab(0);
    }

    @Override
    public final void update() {
        super.update();
        if (getSelectedIndex() == 0) {
        	if (tab> 0) {
        		paintOrigin(castleHeader);
        		paintOrigin(magicCastle);
        	}
            myItems.updatePosition();
            inventory.updatePosition();
        }
      // The countdown label is computed from the gap: with deadline - cur = 4500 it reads 4. Once
      // the deadline is within one second, the label switches to OK and the button is deactivated.
      if (tab> 0 && pl> 0){
           final long cur= Util.now();
           if (deadline<=  cur+ 1000) {
            	item.label= Strings.okLabel; item.active = false;
            } else {
            	item.label= Util.format(Strings.countdownFormat, (deadline- cur)/ 1000+ "");
            	item.active = true;
            }
        } else if (tab> 0){
        	item.active = true;
        }
      // After confirming (tab 2 or more), the ready button stays drawn as pressed on every update.
      if (tab>= 2) {
    	  item.pressed = true;
      }
    }

    @Override
    public final void handleKey(int s) { }

    @Override
    public final void paint(final CanvasRenderer g) {
        super.paint(g);
        if (isPending()) return;
        if (getSelectedIndex()== 0){
            renderTo(g, myItems);
            // Cells are numbered y * visibleColumns + x, so row 1, column 2 is slot 6. The same
            // index is compared with hoverIndex to highlight the hovered cell.
            for(int y= 0; y< myItems.count; y++) {
                for(int x= 0; x< myItems.visibleColumns; x++) {
                    drawEntityFrame(g, x*myItems.cellSize, y*myItems.cellSize, slots[y*myItems.visibleColumns+ x], y*myItems.visibleColumns+ x== myItems.hoverIndex);
                    // The left grid gets its overlay glyph once tab is past 0, while the right
                    // grid's overlay depends on pl.
                    if ((tab> 0)) {
                    	PixmapUtils.drawScaledGlyph(g, -13, 0, x* myItems.cellSize+ 2, y* myItems.cellSize+ 2, 25, 25);
                    }
                }
            }
            renderTo(g, inventory);
            for(int y= 0; y< inventory.count; y++) {
                for(int x= 0; x< inventory.visibleColumns; x++) {
                    drawEntityFrame(g, x*inventory.cellSize, y*inventory.cellSize, reserve[y*inventory.visibleColumns+ x], y*inventory.visibleColumns+ x== inventory.hoverIndex);
                    if (pl> 0) {
                    	PixmapUtils.drawScaledGlyph(g, -13, 0, x* inventory.cellSize+ 2, y* inventory.cellSize+ 2, 25, 25);
                    }
                }
            }
            // The grids' clip is lifted first, so the names, gold bars and buttons outside them show.
            paintOrigin(g);
            applyOffset(g, posX+ 4, posY+ this.getRowHeight());
            // Each side has three markers, 30 px apart. Effect 11 lights marker i when tab (left)
            // or pl (right) is at least i, so tab 0 lights one marker and tab 2 lights all three.
            for(int i= 0; i< 3; i++) {
                int  offset= i* 30;
                TileCache.drawEffect(g, 10, 0, 23+ offset+ 4, this.getRowHeight()+ (height- 33)- 64, 6);
                TileCache.drawEffect(g, 10, 0, offset+ 188, this.getRowHeight()+ (height- 33)- 64, 6);

                if (tab>= i) {
                	TileCache.drawEffect(g, 11, 0, offset+ 31, this.getRowHeight()+ (height- 33)- 64, 6);
                }
                if (pl>= i) TileCache.drawEffect(g, 11, 0, offset+ 192, this.getRowHeight()+ (height- 33)- 64, 6);
            }
            TileCache.drawBar(g, 26, 27, 3, 112, 125, 21);
            drawTitle(g, 3, 122, "", (byte) 0);
            FontSet.drawTextLevel(FontSet.first, g, Util.formatNumber(enemyCount), 30, 122, 20, 0xFFD0D9DE, 0xFF000000);
            TileCache.drawBar(g, 26, 27, 163, 112, 125, 21);
            drawTitle(g, 163, 122, "", (byte) 0);
            FontSet.drawTextLevel(FontSet.first, g, Util.formatNumber(myCount), 190, 122, 20, 0xFFD0D9DE, 0xFF000000);
            // The hero's name is drawn over the left quarter of the width, and the title over the
            // right three quarters, shifted by half a cell.
            FontSet.drawTextLevel(FontSet.first, g, Hero.getInstance().name, (width- 8)/ 4-   5, 7, 2, 0xFFFFFFFF, 0xFF000000);
            FontSet.drawTextLevel(FontSet.first, g, title, (width- 8)* 3/ 4- 10+ cellSize/ 2, 7, 2, 0xFFFFFFFF, 0xFF000000);
        }
    }

    @Override
    public final void onAreaSelected(final Bounds ar, int x, int y) {
        super.onAreaSelected(ar, x, y);
        if (getSelectedIndex()== 0){
            switch(ar.type) {
            case 5001:
                selectedGrid= 1;
                // The hover index is checked against the array length before the cell is read, so
                // a hover past the last slot places nothing.
                if (ar.owner.hoverIndex< slots.length)
                    selected= placeCardFromCell(ar, this, slots[ar.owner.hoverIndex]);
                break;
            case 5002:
                selectedGrid= 2;
                if (ar.owner.hoverIndex< reserve.length)
                    selected= placeCardFromCell(ar, this, reserve[ar.owner.hoverIndex]);
                break;
            case 1001:
                try {
                    // The packet carries enemyCount as an int, then the number of offered items as
                    // a byte (at most 12), then each item's sortKey as a short, in slot order with
                    // nulls skipped.
                    if ( tab== 0){
                        final Vector vector= new Vector();

						for (int i = 0; i < slots.length; i++) {
							if (slots[i] != null) {
								vector.add(slots[i]);
							}
						}

                    	final Packet send= new Packet((byte) 82);
                        send.writeInt(this.enemyCount);
                        // send items
                        send.writeByte(vector.size());
                        for(int i= 0; i < vector.size(); i++) {
                            send.writeShort(((ItemStack) vector.elementAt(i)).sortKey);
                        }
                        send.send();
                        tab= 1;
                        // If pl already equals the new tab value, the deadline restarts about six
                        // seconds from now, which starts the countdown shown by update.
                        if (this.tab== this.pl)
                       	 deadline= Util.now()+5999;
                    } else if (tab== 1 && pl> 0){
                        // A confirmation is sent only within the last second before the deadline.
                        // Moving tab to 2 makes update keep the button pressed.
                        if (deadline< Util.now()+ 999) {
                        	tab= 2;
                        	final Packet send= new Packet((byte) 81);
                        	send.send();
                        }
                    }
                } catch (Exception e) { 
                	// Any exception is logged. If it happens before tab is assigned, the step
                	// stays where it was and a later click can retry.
                	Util.logError();
                }
                break;
            case 1002:
                // Before the items are sent, 1002 moves enemyCount into the hero's strength
                // and resets it to zero.
                if (tab== 0 && enemyCount> 0){
                	Hero.getInstance().strength+= enemyCount;
                	enemyCount= 0;
                }
                break;
            default:
                break;
            }
        } else if (getSelectedIndex() == getLastIndex()) {
        	switch(ar.type) {
        	case 1002:
        		// On the last tab, 1002 pushes DepositScreen over this screen and passes this
        		// screen in.
        		content.pushScreen(new DepositScreen(content, this));
        		break;
        		default:
        			break;
        	}
        }
    }

    @Override
    public final Vector buildAreas(){
        // Grid areas are added only on the first tab, with types 5001 and 5002, which
        // onAreaSelected matches to pick a grid.
        final Vector areas= super.buildAreas();
        if (getSelectedIndex() == 0){
            areas.addElement(myItems.createEntry(5001, this));
            areas.addElement(inventory.createEntry(5002, this));
        }
        return areas;
    }

    @Override
    public final void selectTab(final int e) {
        super.selectTab(e);
        paintOrigin(magicCastle);
        if (e == getLastIndex()) {
        	// The deposit button is repainted only while nothing has been sent (tab 0).
        	if (tab== 0) paint(magicCastle);
        	paintOrigin(closeButton);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Both sides confirmed: the trade is done (S52 rebuilt the inventory), nothing to cancel.
        if (tab >= 2 && pl >= 2) {
            return;
        }

        // return the offered items to the hero's inventory
        for(int i= 0; i< slots.length; i++) {
            if (slots[i] != null) {
                    Hero.getInstance().inventory[slots[i].sortKey]= slots[i];
                    slots[i]= null;
            }
        }

        try {
            // Packet 83 is sent only after the items are back in the inventory, and a failure to
            // send is logged rather than thrown.
            Packet request = new Packet((byte) 83);
            request.send();
        } catch (Exception e) {  Util.logError(); }
    }

    public final int createGrids() {
    	// Returns the selected tab index unchanged.
    	return getSelectedIndex();
    }
}
