/*
 * Shows a scrollable table of Offer entries under a tab bar and a drop-down filter, and opens a
 * three-choice menu for a picked row. The public slots array holds the full data.
 * rebuildFilteredList copies a subset of it into filteredSlots and recreates slotList at that
 * length. Paint and the row actions read only filteredSlots, by row position. Choosing a tab
 * stores it in a static field, so a new instance reselects it, and sends packet -53 with the tab
 * and filter flags.
 */
package com.game.ui;

import com.app.ui.DropDown;
import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.game.itemmenu.Logger;
import com.game.screen.GameScreen;
import com.game.text.FontSet;
import com.game.text.Packet;

import java.util.Vector;

public final class FilteredSlotMenu extends SimpleScreen {
	/**
	 * Static, so the last chosen tab outlives the menu and the next constructor reapplies it.
	 */
	private static int selectedMode;
	
	private ScrollArea slotList;
	private TabBar actionButton;
	private DropDown filterButton;
	
	/**
	 * The full list. After replacing it, rebuildFilteredList must run (event 1002 does this), or
	 * paint and the handlers keep using the old filtered array and row count.
	 */
	public Offer[] slots = new Offer[0];
	/**
	 * Holds either the very same array as slots (filter 0) or a fresh array of matching entries.
	 * Row positions refer to this array, not to slots.
	 */
	private Offer[] filteredSlots = new Offer[0];
	
	public FilteredSlotMenu(ScreenHost host) {
		this.content = host;
		
		positionPage(316, 213);
		ready = false;
		
		actionButton = new TabBar(new Definition(1001, Strings.modeLabel), 4, getRowHeight(), width - 8, 23, 76, this);
		// Sits 4 pixels under the tab bar. Its flags choose the subset that rebuildFilteredList
		// keeps.
		filterButton = addSprite(225, actionButton.getBottom() + 4, 80, 3, new Definition(1002, Strings.filterLabel), this, 0);
		
		// slotList must exist before setFilterMode runs and before any update or paint, because
		// both dereference it.
		rebuildFilteredList();
		setFilterMode(selectedMode);
	}
	
	/**
	 * Selects the tab, sets the filter's pressed state, then sends both flags to the server in one
	 * packet. A failure to build or send the packet is only logged.
	 */
	private void setFilterMode(int mode) {
		actionButton.select(mode);
		
		// The filter is disabled for every mode other than 0.
		filterButton.pressed = mode != 0;
		
		try {
			Packet request = new Packet((byte) -53);
			request.writeInt(actionButton.model.flags);
			request.writeInt(filterButton.model.flags);
			
			
			request.send();
		} catch (Exception ex) {
			Util.logError();
		}
	}
	
	@Override
	public final void update() {
		actionButton.update();
		slotList.updatePosition();
	}
	
	@Override
	public final void handleKey(int key) {}
	
	@Override
	public final void dispatchEvent(int id, Object data, Panel2 sender) {
		// itemInfo.kind is used as a position in filteredSlots, so it must refer to the list as
		// filtered when the row menu opened. Any exception, including an out-of-range index, is
		// swallowed and the action is dropped.
		switch (id) {
			case 1002:
				rebuildFilteredList();
				break;
			case 2002:
				Definition itemInfo = (Definition) data;
				
				try {
					GameScreen.getInstance();
					GameScreen.sendText2(filteredSlots[itemInfo.kind].name);
				} catch (Exception ex) {}
				
				break;
			case 2003:
				itemInfo = (Definition) data;
				
				try {
					GameScreen.getInstance();
					GameScreen.sendRequest(filteredSlots[itemInfo.kind].name);
				} catch (Exception ex) {}
				
				break;
			case 2004:
				itemInfo = (Definition) data;
				
				try {
					// The name is stored before the save/load screen is built, and that happens
					// before the whisper starts with the same name.
					Logger.selectedName = filteredSlots[itemInfo.kind].name;
					DefaultSaveLoadScreen saveLoadMenu = new DefaultSaveLoadScreen(GameScreen.getInstance(), 6);
					
					GameScreen.getInstance().startWhisper(filteredSlots[itemInfo.kind].name, saveLoadMenu);
				} catch (Exception ex) {}
				
				break;
		}
	}
	
	@Override
	public final void paint(CanvasRenderer g) {
		updateAndDraw(g, posX, posY, width, height, Strings.slotListTitle, (byte) 2, false);
		// While isPending reports true, only what updateAndDraw drew appears.
		if (isPending()) {
			return;
		}
		
		actionButton.paint(g);
		
		drawBy(g, slotList);
		
		drawPanelFrame(g, 0, -28, slotList.width, 28, -11, 55, 56);
		
		FontSet.drawTextLevel(FontSet.second, g, Strings.indexHeader, 20, -15, 2, 0xFFFFE6A8, 0xFF633600);
		FontSet.drawTextLevel(FontSet.second, g, Strings.filteredNameHeader, 70, -15, 2, 0xFFFFE6A8, 0xFF633600);
		// The value column appears only in tab 0, both in this header and in each row below.
		if (actionButton.model.flags == 0) {
			FontSet.drawTextLevel(FontSet.second, g, Strings.filteredValueHeader, 130, -15, 2, 0xFFFFE6A8, 0xFF633600);
		}
		FontSet.drawTextLevel(FontSet.second, g, Strings.infoHeader, 190, -15, 2, 0xFFFFE6A8, 0xFF633600);
		
		renderTo(g, slotList);
		
		// Rows outside the visible scroll range are skipped. Each row's text sits 8 pixels below
		// its cell top, so the row at i = 2 is drawn at 2 * cellSize + 8.
		for (int i = 0; i < slotList.count; i++) {
			if (!slotList.isIndexVisible(i)) {
				continue;
			}
			
			if (i == slotList.hoverIndex) {
				g.setSolidColor(0xC8722A);
				g.scissorFill(0, slotList.cellSize * i, slotList.width, slotList.cellSize);
			}
			
			Offer menu = this.filteredSlots[i];
			
			FontSet.drawTextLevel(FontSet.first, g, i + 1 + "", 20, slotList.cellSize * i + 8, 2, 0xFFC8FF87, 0xff000000);
			FontSet.drawTextLevel(FontSet.first, g, menu.name, 70, slotList.cellSize * i + 8, 2, 0xFFC8FF87, 0xff000000);
			if (actionButton.model.flags == 0) {
				FontSet.drawTextLevel(FontSet.first, g, Util.formatNumber(menu.level), 130, slotList.cellSize * i + 8, 2, 0xFFC8FF87, 0xff000000);
			}
			FontSet.drawTextLevel(FontSet.first, g, menu.description, 190, slotList.cellSize * i + 8, 2, 0xFFC8FF87, 0xff000000);
			
			String slotName = null;
			
			// Only kinds 6 and 7 get a label in the last column. Any other value moves on to the
			// next row with that column left blank.
			switch (menu.quantity) {
				case 6:
					slotName = Strings.kind6Label;
					break;
				case 7:
					slotName = Strings.kind7Label;
					break;
				default:
					continue;
			}
			
			FontSet.drawTextLevel(FontSet.first, g, slotName, 255, slotList.cellSize * i + 8, 2, 0xFFC8FF87, 0xff000000);
		}
		
		
		paintOrigin(g);
	}
	
	@Override
	public final void onAreaSelected(Bounds area, int localX, int localY) {
		switch (area.type) {
			case 1001:
				// A negative hoverIndex means no tab was hit, so neither the stored tab nor the
				// server is updated.
				if (area.owner.hoverIndex >= 0) {
					selectedMode = area.owner.hoverIndex;
					
					setFilterMode(area.owner.hoverIndex);
				}
				
				break;
			case 1003:
				if (area.owner.hoverIndex >= 0) {
					int index = area.owner.hoverIndex;
					// Labels and ids are copied into parallel arrays in insertion order, so
					// items[i] and ids[i] describe the same choice. The row index travels with
					// them in the Definition.
					Vector options = new Vector();
					options.addElement(new MenuOption(2002, Strings.sendTextOption));
					options.addElement(new MenuOption(2003, Strings.sendRequestOption));
					options.addElement(new MenuOption(2004, Strings.whisperOption));
					
					if (options.size() > 0) {
						String[] items = new String[options.size()];
						short[] ids = new short[options.size()];
						
						for (int i = 0; i < options.size(); i++) {
							MenuOption button = (MenuOption) options.elementAt(i);
							items[i] = button.label;
							ids[i] = (short) button.id;
						}
						
						selected = placeIcon(this, localX + 25, localY, new Definition(index, ids, items));
					}
				}
				
				break;
		}
	}
	
	@Override
	public final Vector buildAreas() {
		Vector areas = super.buildAreas();
		
		// These areas come after the base ones: first the tab bar, then the list as type 1003,
		// which onAreaSelected answers with the row menu.
		areas.addElement(actionButton.getBounds());
		areas.addElement(slotList.createEntry(1003, this));
		
		return areas;
	}
	
	/**
	 * A flag other than 0, 1 or 2 keeps the previous filteredSlots, but slotList is still
	 * recreated at its length.
	 */
	public final void rebuildFilteredList() {
		// filter 0 shows all entries, 1 only kind 6, 2 only kind 7
		if (filterButton.model.flags == 0) {
			filteredSlots = slots;
		} else if (filterButton.model.flags == 1) {
			Vector filtered = new Vector();
			// Matching entries keep their original order. With no matches the result is an empty
			// array and the list has zero rows.
			for (int i = 0; i < slots.length; i++) {
				if (slots[i].quantity == 6) {
					filtered.add(slots[i]);
				}
			}
			
			filteredSlots = new Offer[filtered.size()];
			for (int i = 0; i < filteredSlots.length; i++) {
				filteredSlots[i] = (Offer) filtered.get(i);
			}
		} else if (filterButton.model.flags == 2) {
			Vector filtered = new Vector();
			for (int i = 0; i < slots.length; i++) {
				if (slots[i].quantity == 7) {
					filtered.add(slots[i]);
				}
			}
			
			filteredSlots = new Offer[filtered.size()];
			for (int i = 0; i < filteredSlots.length; i++) {
				filteredSlots[i] = (Offer) filtered.get(i);
			}
		}
		
		// A new ScrollArea replaces the old one on every rebuild. Its row count is the filtered
		// length, which paint relies on when it indexes filteredSlots.
		slotList = new ScrollArea((byte) 1, 4, this.actionButton.getBottom() + 28, width - 8, 126, 18, filteredSlots.length);
	}
}
