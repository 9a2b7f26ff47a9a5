/*
 * Adds a staging tab (tab 0) to the slot screen: a 16-cell grid of four rows by four columns,
 * whose items are sent in one packet on confirm. paint draws the grid and a title and cost chosen
 * by kind. It also totals the bonus power and four effect flags of the staged items.
 * onAreaSelected places a card into a grid cell (area 5001). On confirm (5002) it writes a packet
 * whose header depends on kind, followed by a count and each staged item's tradeLimit and sortKey.
 * refreshItems puts staged items back into the Hero arrays that their tradeLimit and sortKey point
 * to, and empties the grid.
 */
package com.game.ui;

import com.app.ui.Button;
import com.app.ui.DropDown;
import com.app.graphics.CanvasRenderer;
import com.g.screen.ScreenHost;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.GridScrollArea;
import com.g.entity.ItemStack;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.g.entity.Hero;
import com.app.ui.Button2;

import java.util.Vector;

public final class UnitGridScreen extends SlotScreen {

	public ItemStack[] slots = new ItemStack[16];

	/**
	 * Selects the title, the packet header, and whether the option dropdown is created (kinds
	 * 68–71).
	 */
	public byte kind;
	
	private Button submitButton;
	
	private GridScrollArea grid;
	private DropDown infoButton;
	
	public UnitGridScreen(ScreenHost content, String[] contexts, byte kind) {
		super(content, contexts);
		
		this.kind = kind;
		
		submitButton = addButton(width/2 - 35, height - 33, Strings.confirmButtonText, this, 5002, -8);
		addItem(submitButton, 0);
		
		// A 128×128 px area with 32 px cells gives four columns and ceilDiv(16, 4) = 4 rows.
		grid = new GridScrollArea((byte) 1, 7, getRowHeight() + 3, 128, 128, 32, Util.ceilDiv(slots.length, 4), 4);
				
		// For other kinds infoButton stays null, and confirm then omits the options byte.
		if(kind == 68 || kind == 69 ||
				kind == 70 || kind == 71)
			addItem((infoButton = addSprite(142, 72, 100, 5, new Definition(5003, Strings.optionListLabel), this, 0)), 0);
	}
	
	@Override
	public void update() {
		super.update();

		if(getSelectedIndex() == 0)
			grid.updatePosition();
	}
	
	@Override
	public void handleKey(int a) {
		
		

	}

	@Override
	public void paint(CanvasRenderer g) {
		super.paint(g);
		
		if(isPending())
			return;
		
		if(getSelectedIndex() == 0) {

			renderTo(g, grid);
			
			// Cell (row a, column b) shows slot visibleColumns*a+b, so row 2, column 1 shows slot
			// 9. Rows that are scrolled out of view are skipped.
			for(int a = 0; a < grid.count; ++a) {
				for(int b = 0; b < grid.visibleColumns; ++b) {
					if(grid.isIndexVisible(a))
						drawEntityFrame(g, grid.cellSize * b, grid.cellSize * a, slots[grid.visibleColumns * a + b], grid.visibleColumns * a + b == grid.index);
				}
					
			}

			paintOrigin(g);
			applyOffset(g, posX + 4, posY + getRowHeight());
			
			int total_power = 0;
			
			int defence = 0;
			int attack = 0;
			int critical = 0;
			int hitchance = 0;
			
			// Each staged item that has an effect adds 400 to that total, so two items with the
			// defence effect give 800.
			for(int b = 0; b < slots.length; ++b) {
				if(slots[b] != null) {
					total_power += slots[b].getBonusPower();
					
					if(slots[b].hasEffect165())
						defence += 400;
					if(slots[b].hasEffect159())
						attack += 400;
					if(slots[b].hasEffect163())
						critical += 400;
					if(slots[b].hasEffect164())
						hitchance += 400;
				}
			}
			
			if(kind == 78) {
				FontSet.drawTextLevel(FontSet.first, g, Strings.kind78Title, grid.width + 10, 10, 0, -1, -16777216);				
			}
			else if(kind == 61) {
				FontSet.drawTextLevel(FontSet.first, g, Strings.kind61Title, grid.width + 10, 10, 0, -1, -16777216);				
			}
			else if(kind == 60) {
				FontSet.drawTextLevel(FontSet.first, g, Strings.kind60Title, grid.width + 10, 10, 0, -1, -16777216);				
			}
			else if(kind == 62) {
				FontSet.drawTextLevel(FontSet.first, g, Strings.kind62Title, grid.width + 10, 10, 0, -1, -16777216);				
			}
			else if(kind == 63)
				FontSet.drawTextLevel(FontSet.first, g, Strings.kind63Title, grid.width + 10, 10, 0, -1, -16777216);
			else if(kind == 68 || kind == 69 ||
					kind == 70 || kind == 71) {
				String a = Strings.kind69Title;
				// Kinds 69–71 cost 200 and kind 68 costs 350. The initial title already covers
				// kind 69.
				String cost = "200";

				if(kind == 69)
					a = Strings.kind69Title;
				else if(kind == 71)
					a = Strings.kind71Title;
				else if(kind == 70)
					a = Strings.kind70Title;
				else if(kind == 68) {
					a = Strings.kind68Title;
					cost = "350";
				}
								
				FontSet.drawTextLevel(FontSet.first, g, a, grid.width + 10, 10, 0, -1, -16777216);
				
				a = Util.format(Strings.costFormat, cost);
				FontSet.drawTextLevel(FontSet.first, g, a, grid.width + 10, 10 + 12, 0, -1, -16777216);
				
				FontSet.drawTextLevel(FontSet.first, g, Strings.groupNote, grid.width + 10, 34, 0, -1, -16777216);
			}
			
			// Bonus lines appear only when total power is positive. The defence line is fixed at y
			// 55, and each later shown line sits 15 px below the previous one, starting below 40
			// when defence is absent.
			if(total_power > 0) {
				FontSet.drawTextLevel(FontSet.first, g, Strings.bonusHeader, grid.width + 10, 25, 0, -1, -16777216);
				FontSet.drawTextLevel(FontSet.first, g, "- " + Util.formatNumber(total_power) + " ", 
									grid.width + 10, 40, 0, -1, -16777216);
				
				drawTitle(g, grid.width + 10, 40, "- " + Util.formatNumber(total_power) + " ", (byte) 5);

				int y = 40;
				
				if(defence > 0) {
					FontSet.drawTextLevel(FontSet.first, g, "- " + Util.formatNumber(defence) + " " + GameApp.getInstance().definitions[353].name + " " + Strings.effectSuffix, grid.width + 10, 55, 0, -1, -16777216);
					
					y = 55;
				}
				
				if(attack > 0)
					FontSet.drawTextLevel(FontSet.first, g, "- " + Util.formatNumber(attack) + " " + GameApp.getInstance().definitions[565].name + " " + Strings.effectSuffix, grid.width + 10, y += 15, 0, -1, -16777216);
				
				if(critical > 0)
					FontSet.drawTextLevel(FontSet.first, g, "- " + Util.formatNumber(critical) + " " + GameApp.getInstance().definitions[563].name + " " + Strings.effectSuffix, grid.width + 10, y += 15, 0, -1, -16777216);

				if(hitchance > 0)
					FontSet.drawTextLevel(FontSet.first, g, "- " + Util.formatNumber(hitchance) + " " + GameApp.getInstance().definitions[567].name + " " + Strings.effectSuffix, grid.width + 10, y += 15, 0, -1, -16777216);
			}
		}
		
	}

	@Override
	public void onAreaSelected(Bounds a, int b, int state) {
		// On the last tab, selecting area type 0 returns the staged items before the inherited
		// handler runs.
		if(getSelectedIndex() == getLastIndex()) {
			if(a.type == 0)
				refreshItems();
		}
		
		super.onAreaSelected(a, b, state);
		
		if(getSelectedIndex() == 0) {
			
			switch(a.type) {
				case 5001 : {
					selected = placeCardFromCell(a, this, slots[a.owner.index]);
					
				} break;
				case 5002 : {
					Packet d = null;
					
					try {
						// For any kind outside these three groups, d stays null and the first
						// write throws, which the catch logs, so nothing is sent.
						if(kind == 78)
							d = new Packet((byte) -20);
						else if(kind == 61 || kind == 60 || kind == 62 || kind == 63) {
							d = new Packet((byte) -34);
							d.writeByte(((int) kind));
						}
						else if(kind == 68 || kind == 69 || kind == 70 || kind == 71) {
							d = new Packet((byte) -39);
							d.writeByte(((int) kind));
						}
						
						// The count of filled slots is written first, then one tradeLimit/sortKey
						// pair per filled slot in grid order, skipping empty cells.
						int length = 0;
						
						for(int x = 0; x < slots.length; ++x)
							if(slots[x] != null)
								++length;
						
						d.writeByte((int) length);
						
						for(int y = 0; y < slots.length; ++y)
							if(slots[y] != null) {
								d.writeByte(slots[y].tradeLimit);
								d.writeShort(slots[y].sortKey);
							}
							
						if(infoButton != null)
							d.writeByte(infoButton.model.flags);
					
						d.send();
							
					}
					catch(Exception x) {
						Util.logError();
					}
					
				} break;
			}	
		}
		
	}
	
	@Override
	public Vector buildAreas() {
		Vector a = super.buildAreas();
		
		if(getSelectedIndex() == 0) {
			a.addElement(grid.createEntry(5001, this));
		}
		
		return a;
	}
	
	@Override
	public void refreshItems() {
		super.refreshItems();
		
		// InventoryScreen's constructor calls this before slots is set: nothing is staged yet then.
		for(int a = 0; slots != null && a < slots.length; ++a)
			if(slots[a] != null) {
				// tradeLimit chooses the Hero array and sortKey the position in it. The cell is
				// then cleared, so a second call does not put the item back again.
				Hero.getInstance().getEquipSlots(slots[a].tradeLimit)[slots[a].sortKey] = slots[a];
								
				slots[a] = null;
			}
	}

}
