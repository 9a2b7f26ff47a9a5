/*
 * Lists Offer entries in a scrollable table under a tab bar and opens a three-choice menu for a
 * row. Picking a tab stores it in a static field, so a new instance reselects it. It also sends
 * packet -22 with the tab flags and a zero. slotList is sized from slots at each rebuild, while
 * paint and the row actions index slots directly by row. So after slots changes, event 1002 must
 * rebuild the list. Actions 2002 to 2004 send text, send a request, or open a whisper with a
 * save/load screen, each for the row's name.
 */
package com.game.ui;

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

public final class SlotMenu extends SimpleScreen {
	/**
	 * Static, so the last chosen tab outlives the menu and the constructor reapplies it.
	 */
	private static int selectedSlot;
	
	private ScrollArea slotList;
	private TabBar actionButton;
	
	/**
	 * Replacing this array leaves the visible row count unchanged until rebuildSlotList runs.
	 */
	public Offer[] slots = new Offer[0];
	
	public SlotMenu(ScreenHost host) {
		this.content = host;
		
		positionPage(316, 213);
		ready = false;
		
		actionButton = new TabBar(new Definition(1001, Strings.modeLabel), 4, getRowHeight(), width - 8, 23, 76, this);
		
		// slotList is created before the first update or paint, both of which dereference it.
		rebuildSlotList();
		sendSlotChoice(selectedSlot);
	}
	
	/**
	 * Selects the tab locally, then tells the server. The second int sent is always zero here.
	 * Build or send failures are only logged.
	 */
	private void sendSlotChoice(int index) {
		actionButton.select(index);
		
		try {
			Packet request = new Packet((byte) -22);
			request.writeInt(actionButton.model.flags);
			request.writeInt(0);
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
		// itemInfo.kind is used as an index into slots. A stale or out-of-range value raises an
		// exception that the empty catch swallows, so the action is skipped.
		switch (id) {
			case 1002:
				rebuildSlotList();
				break;
			case 2002:
				Definition itemInfo = (Definition) data;
				
				try {
					GameScreen.getInstance();
					GameScreen.sendText2(slots[itemInfo.kind].name);
				} catch (Exception ex) {}
				
				break;
			case 2003:
				itemInfo = (Definition) data;
				
				try {
					GameScreen.getInstance();
					GameScreen.sendRequest(slots[itemInfo.kind].name);
				} catch (Exception ex) {}
				
				break;
			case 2004:
				itemInfo = (Definition) data;
				
				try {
					// Set before the save/load screen is built, which happens before the whisper
					// starts.
					Logger.selectedName = slots[itemInfo.kind].name;
					DefaultSaveLoadScreen saveLoadMenu = new DefaultSaveLoadScreen(GameScreen.getInstance(), 6);
					
					GameScreen.getInstance().startWhisper(slots[itemInfo.kind].name, saveLoadMenu);
				} catch (Exception ex) {}
				
				break;
		}
	}
	
	@Override
	public final void paint(CanvasRenderer g) {
		updateAndDraw(g, posX, posY, width, height, Strings.slotListTitle, (byte) 2, false);
		if (isPending()) {
			return;
		}
		
		actionButton.paint(g);
		
		drawBy(g, slotList);
		
		drawPanelFrame(g, 0, -28, slotList.width, 28, -11, 55, 56);
		
		FontSet.drawTextLevel(FontSet.second, g, Strings.indexHeader, 20, -15, 2, 0xFFFFE6A8, 0xFF633600);
		FontSet.drawTextLevel(FontSet.second, g, Strings.nameHeader, 95, -15, 2, 0xFFFFE6A8, 0xFF633600);
		// Header columns sit at x = 20, 95, 170 and 245, the same x used for each row's text
		// below.
		FontSet.drawTextLevel(FontSet.second, g, Strings.valueHeader, 170, -15, 2, 0xFFFFE6A8, 0xFF633600);
		FontSet.drawTextLevel(FontSet.second, g, Strings.infoHeader, 245, -15, 2, 0xFFFFE6A8, 0xFF633600);
		
		renderTo(g, slotList);
		
		// Loops to slotList.count, not slots.length. The two match only if the list was rebuilt
		// after slots was last set.
		for (int i = 0; i < slotList.count; i++) {
			if (!slotList.isIndexVisible(i)) {
				continue;
			}
			
			// The hovered row gets a filled background across the list's width before its text is
			// drawn over it.
			if (i == slotList.hoverIndex) {
				g.setSolidColor(0xC8722A);
				g.scissorFill(0, slotList.cellSize * i, slotList.width, slotList.cellSize);
			}
			
			Offer menu = this.slots[i];
			
			// Row numbers are one-based, so the first row reads 1.
			FontSet.drawTextLevel(FontSet.first, g, i + 1 + "", 20, slotList.cellSize * i + 8, 2, 0xFFC8FF87, 0xff000000);
			FontSet.drawTextLevel(FontSet.first, g, menu.name, 95, slotList.cellSize * i + 8, 2, 0xFFC8FF87, 0xff000000);
			FontSet.drawTextLevel(FontSet.first, g, Util.formatNumber(menu.level), 170, slotList.cellSize * i + 8, 2, 0xFFC8FF87, 0xff000000);
			FontSet.drawTextLevel(FontSet.first, g, menu.description, 245, slotList.cellSize * i + 8, 2, 0xFFC8FF87, 0xff000000);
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
					selectedSlot = area.owner.hoverIndex;
					
					sendSlotChoice(area.owner.hoverIndex);
				}
				
				break;
			case 1003:
				if (area.owner.hoverIndex >= 0) {
					int index = area.owner.hoverIndex;
					// Labels and ids are copied into parallel arrays in insertion order. Position
					// 0 therefore holds id 2002 and its label.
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
		
		// First the tab bar area, then the list area of type 1003, which onAreaSelected answers
		// with the row menu.
		areas.addElement(actionButton.getBounds());
		areas.addElement(slotList.createEntry(1003, this));
		
		return areas;
	}
	
	public final void rebuildSlotList() {
		// The row count is fixed at slots.length at this moment. The list sits 28 pixels under the
		// tab bar.
		slotList = new ScrollArea((byte) 1, 4, this.actionButton.getBottom() + 28, width - 8, 126, 18, slots.length);
	}
}
