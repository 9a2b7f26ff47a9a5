/*
 * Adds an equipment tab (tab 1) to the inventory screen, where a list selector switches between
 * two slot sets, Hero's equipped and secondaryEquip arrays. Each set is drawn as five grid areas:
 * a left column, a right column, a bottom row of four and two single cells, which map to slots
 * 0/2/4/6/8, 1/3/5/7/9, 10–13, 14 and 15. buildAreas registers the areas as types 1010 to 1014 in
 * that order. onAreaSelected turns the type and cell index back into a slot for placeCardFromCell,
 * and drawSlots paints the same mapping. assignSlots picks the array an item goes to and tags the
 * item with a code for that array.
 */
package com.game.ui;

import com.app.graphics.CanvasRenderer;
import com.g.screen.ScreenHost;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.GridScrollArea;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.ListPanel;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.GameApp;

import java.util.Vector;

public class SlotScreen extends InventoryScreen {

	/**
	 * The first index is the selector entry and the second is the area. Only rows 0 and 1 are
	 * filled, so any further rows sized from equipCategories stay null, and selectCell skips them.
	 */
	private GridScrollArea[][] cells;
	/**
	 * Pixel size of one cell. All of the slot layout offsets are multiples of it.
	 */
	private int cellSize = 32;
	private ListPanel selector;

	public SlotScreen(ScreenHost content, String[] contexts) {
		super(content, contexts);

		Definition e = new Definition(500);
		e.labels = Strings.equipCategoryLabel;

		selector = new ListPanel(e, width, 1, getRowHeight() - 3, 87, height - 33 + 6, 33, this);

		cells = new GridScrollArea[Strings.equipCategories.length][];

		cells[0] = new GridScrollArea[5];
		// Left column of five cells starts 8 px right of the selector. The right column is 160 px
		// further right, and the bottom row of four starts one cell in and 128 px (cellSize << 2)
		// down. The two single cells sit 96 px down, at x offsets 32 and 128.
		cells[0][0] = new GridScrollArea((byte) 1, selector.getRight() + 8, getRowHeight() + 11, cellSize, cellSize * cells[0].length, cellSize, cells[0].length, 1);
		cells[0][1] = new GridScrollArea((byte) 1, selector.getRight() + 8 + 160, getRowHeight() + 11, cellSize, cellSize * cells[0].length, cellSize, cells[0].length, 1);
		cells[0][2] = new GridScrollArea((byte) 1, selector.getRight() + 8 + cellSize, getRowHeight() + 11 + (cellSize << 2), cellSize * 4, cellSize, cellSize, 1, 4);
		cells[0][3] = new GridScrollArea((byte) 1, selector.getRight() + 8 + cellSize, getRowHeight() + 11 + cellSize * 3, cellSize, cellSize, cellSize, 1, 1);
		cells[0][4] = new GridScrollArea((byte) 1, selector.getRight() + 8 + (cellSize << 2), getRowHeight() + 11 + cellSize * 3, cellSize, cellSize, cellSize, 1, 1);

		cells[1] = new GridScrollArea[5];
		cells[1][0] = new GridScrollArea((byte) 1, selector.getRight() + 8, getRowHeight() + 11, cellSize, cellSize * cells[1].length, cellSize, cells[1].length, 1);
		cells[1][1] = new GridScrollArea((byte) 1, selector.getRight() + 8 + 160, getRowHeight() + 11, cellSize, cellSize * cells[0].length, cellSize, cells[0].length, 1);
		cells[1][2] = new GridScrollArea((byte) 1, selector.getRight() + 8 + cellSize, getRowHeight() + 11 + (cellSize << 2), cellSize * 4, cellSize, cellSize, 1, 4);
		cells[1][3] = new GridScrollArea((byte) 1, selector.getRight() + 8 + cellSize, getRowHeight() + 11 + cellSize * 3, cellSize, cellSize, cellSize, 1, 1);
		cells[1][4] = new GridScrollArea((byte) 1, selector.getRight() + 8 + (cellSize << 2), getRowHeight() + 11 + cellSize * 3, cellSize, cellSize, cellSize, 1, 1);
	}	
	
    /**
     * Walks the five areas of the selected set and draws each cell with the slot that the fixed
     * mapping assigns to it. A cell is highlighted when its position equals that area's index,
     * which selectCell keeps at -1 for every unselected area.
     */
    private void drawSlots(CanvasRenderer g, ItemStack[] slots) {
    	ItemStack a = null;
    	
    	try {
			for (int n = 0; n < cells[selector.getSelected()][0].count ; n++) {
                 
            	 switch (n) {
                 case 0:a = slots[0];
                     break;
                 case 1:a = slots[2];
                     break;
                 case 2:a = slots[4];
                     break;
                 case 3:a = slots[6];
                     break;
                 case 4:a = slots[8];
                     break;                    
            	 }
                 
                 drawEntityLabel(g, cells[selector.getSelected()][0].posX, cells[selector.getSelected()][0].posY + cells[selector.getSelected()][0].cellSize * n, a, n == cells[selector.getSelected()][0].index, Strings.leftSlotLabels[n]);
             }

             for (int n = 0; n < cells[selector.getSelected()][1].count; n++) {
                 
            	 switch (n) {
                 case 0:a = slots[1];
                     break;
                 case 1:a = slots[3];
                     break;
                 case 2:a = slots[5];
                     break;
                 case 3:a = slots[7];
                     break;
                 case 4:a = slots[9];
                     break;   
            	 }         
                 
                 drawEntityLabel(g, cells[selector.getSelected()][1].posX, cells[selector.getSelected()][1].posY + cells[selector.getSelected()][1].cellSize * n, a, n == cells[selector.getSelected()][1].index, Strings.rightSlotLabels[n]);
             }  
             
             for (int n = 0; n < cells[selector.getSelected()][2].visibleColumns; n++) {
                 
            	 switch (n) {
                 case 0:a = slots[10];
                     break;
                 case 1:a = slots[11];
                     break;
                 case 2:a = slots[12];
                     break;
                 case 3:a = slots[13];
                     break;
             	}                    
            	 
            	drawEntityLabel(g, cells[selector.getSelected()][2].posX + this.cellSize * n, cells[this.selector.getSelected()][2].posY, a, n == cells[selector.getSelected()][2].index, Strings.bottomSlotLabels[n]);                
            }   
             
            drawEntityLabel(g, cells[selector.getSelected()][3].posX, cells[selector.getSelected()][3].posY, slots[14], 0 == cells[selector.getSelected()][3].index, Strings.extraSlotLabels[0]);
                
            drawEntityLabel(g, cells[selector.getSelected()][4].posX, cells[selector.getSelected()][4].posY, slots[15], 0 == cells[selector.getSelected()][4].index, Strings.extraSlotLabels[1]);
             
            //mini-char model
    		Hero.getInstance().drawVisuals(g, 190, 120, Hero.getInstance().buildRenderList(slots), (GameApp.getInstance().frameCount/8) % 2, Hero.getInstance().frame, false);
    		Hero.getInstance().drawNameLabel(g, 190, 68, 2);   		
		}
		catch (Exception b) {
			Util.logError();
		}
    	
    	
    }
    
    /**
     * Clears the index of every area in both sets before setting the chosen one, so at most one
     * cell on the screen is highlighted.
     */
    private void selectCell(ScrollArea cell, int n) {

        for (int i = 0; i < cells.length; i++) {
            if (cells[i] != null) {
            	
                for (int j = 0; j < cells[i].length; j++)
                    if (cells[i][j] != null)
                        cells[i][j].index = -1;
            }
        }

        cell.index = n;
    }
    @Override
	public void paint(CanvasRenderer g) {
		try {
			super.paint(g);
			
			// Slot drawing only happens on the equipment tab, index 1, after the inherited
			// inventory paint.
			if(getSelectedIndex() == 1) {
				selector.drawList(g, 61);
				selector.applyOffset(g, posX, posY);
				
				switch (selector.getSelected()) {
				case 0: {
					drawSlots(g, Hero.getInstance().equipped);
				} break;
				case 1: {
					drawSlots(g, Hero.getInstance().secondaryEquip);
				} break;
				}
			}
		}
		catch(Exception a) {
			Util.logError();
		}
	}
	
    @Override
	public void onAreaSelected(Bounds a, int b, int state) {
		try {
			// The inherited handler runs first for every area, and then the equipment handling
			// below is added on top.
			super.onAreaSelected(a, b, state);
			
			if(getSelectedIndex() == 1) {
				// Selector entry 1 uses secondaryEquip; every other entry uses equipped, matching
				// the arrays that paint draws.
				ItemStack[] slots = Hero.getInstance().equipped;
				
				if(selector.getSelected() == 1)
					slots = Hero.getInstance().secondaryEquip;
				
				switch(a.type) {
					case 500 : {
						// A negative owner index means no list entry is under the pointer, and it
						// is ignored.
						b = a.owner.index;
						
						if(b >= 0)
							selector.select(b);
						
					} break;
					case 1010 : {
						b = a.owner.index;
						
						selectCell(a.owner, a.owner.index);
						
						// Left column position b maps to slot 2*b, so b=3 gives slots[6]. The
						// right column below maps to 2*b+1, and the bottom row maps to 10+b.
						switch(b) {
							case 0: {
					       		selected = placeCardFromCell(a, this, slots[0]);
							} break;
							case 1: {
					       		selected = placeCardFromCell(a, this, slots[2]);
							} break;
							case 2: {
					       		selected = placeCardFromCell(a, this, slots[4]);
							} break;
							case 3: {
					       		selected = placeCardFromCell(a, this, slots[6]);
							} break;
							case 4: {
					       		selected = placeCardFromCell(a, this, slots[8]);
							} break;
							default:  {
							} break;
						}
					} break;
					case 1011 : {
						b = a.owner.index;
						
						selectCell(a.owner, a.owner.index);
						
						switch(b) {
							case 0: {
					       		selected = placeCardFromCell(a, this, slots[1]);
							} break;
							case 1: {
					       		selected = placeCardFromCell(a, this, slots[3]);
							} break;
							case 2: {
					       		selected = placeCardFromCell(a, this, slots[5]);
							} break;
							case 3: {
					       		selected = placeCardFromCell(a, this, slots[7]);
							} break;
							case 4: {
					       		selected = placeCardFromCell(a, this, slots[9]);
							} break;
							default:  {
							} break;
						}
					} break;
						
					case 1012 : {
						b = a.owner.index;
						
						selectCell(a.owner, a.owner.index);
						
						switch(b) {
							case 0: {
					       		selected = placeCardFromCell(a, this, slots[10]);
							} break;
							case 1: {
					       		selected = placeCardFromCell(a, this, slots[11]);
							} break;
							case 2: {
					       		selected = placeCardFromCell(a, this, slots[12]);
							} break;
							case 3: {
					       		selected = placeCardFromCell(a, this, slots[13]);
							} break;
							default:  {
							} break;
						}
					} break;
					
					case 1013 : {
            			selectCell(a.owner, a.owner.index);
            			                 
            			selected = placeCardFromCell(a, this, slots[14]);
                    } break;
					
					case 1014 : {
            			selectCell(a.owner, a.owner.index);
                        
            			selected = placeCardFromCell(a, this, slots[15]);
                    } break;
				
				}
			}
		}
		catch(Exception x) {
			Util.logError();
		}
    }
    
    /**
     * On the equipment tab, returns the array for the selected set and tags the item with
     * tradeLimit 2 (equipped) or 3 (secondaryEquip). It also sets each filled slot's sortKey to
     * its definition's rarity. On the last tab it sets tradeLimit to 0 and returns the inventory;
     * on other tabs it returns the inventory and leaves the item untouched. The item is
     * dereferenced in the first two cases, so it must be non-null there.
     */
    public final ItemStack[] assignSlots(ItemStack a) {
        ItemStack[] slots = Hero.getInstance().inventory;
              
        if (getSelectedIndex() == 1) {
            byte slot = 0;
            
            if (selector.getSelected() == 0) {
                slots = Hero.getInstance().equipped;
                slot = 0x2;
            } else {
                slots = Hero.getInstance().secondaryEquip;
                slot = 0x3;
            }

            a.tradeLimit = slot;

            for (int i = 0; i < slots.length; i++)
                if (slots[i] != null)
                    slots[i].sortKey = slots[i].getDefinition().rarity;
        } else {
            if (getSelectedIndex() == getLastIndex())
                a.tradeLimit = 0;
        }
        

        return slots;
    }
    
    @Override
	public Vector buildAreas() {
		Vector a = super.buildAreas();
		
		if(getSelectedIndex() == 1) {
			
			a.addElement(selector.getBounds());	
			
			switch(selector.getSelected()) {
				case 0 :
				case 1 : {	
					// Area n is registered as type n+1010, which gives the 1010–1014 cases that
					// onAreaSelected handles.
					for(int n = 0; n < cells[selector.getSelected()].length; ++n)
						a.addElement(cells[selector.getSelected()][n].createEntry(n + 1010, this));
				} break;
			}
		}
		
		return a;
    }

    @Override
	public final int getMode() {
    	// The equipment tab reports mode 0; every other tab uses the inherited mode.
    	if(getSelectedIndex() == 1)
    		return 0;
    	
		return super.getMode();
	}
    
}
