/*
 * Offer list window: one scroll list of rows, each opening a three-option name menu whose choice
 * acts on that row's name. The static helpers paintList, nameMenu and nameAction also serve Popup,
 * so both windows draw and act the same way. The row index travels from nameMenu to nameAction as
 * the Definition's kind.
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

import java.util.Vector;

/**
 * Offer list of the maps SlotMenu and FilteredSlotMenu do not serve. GameScreen fills offers from
 * the menu-option messages and calls refresh(); a row opens the name menu.
 */
public final class Sound extends SimpleScreen {
	/**
	 * Starts empty, so the list has no rows until refresh runs after offers is set.
	 */
	public Offer[] offers = new Offer[0];
	// comes with the offers; nothing reads it
	public boolean optionFlag;
	private ScrollArea list;

	public Sound(ScreenHost host) {
		this.content = host;
		positionPage(316, 213);
		ready = false;
		refresh();
	}

	/** Fixes the row count: call it after replacing offers. */
	public final void refresh() {
		// Row height 18 in a 144-pixel view gives 8 visible rows; call again whenever offers is
		// replaced.
		list = new ScrollArea((byte) 1, 4, getRowHeight() + 28, width - 8, 144, 18, offers.length);
	}

	@Override
	public final void update() {
		list.updatePosition();
	}

	@Override
	public final void handleKey(int key) {}

	@Override
	public final void dispatchEvent(int id, Object data, Panel2 sender) {
		nameAction(id, offers, data);
	}

	/** The row menu's actions (2002-2004) on the name of the row data.kind. */
	static void nameAction(int id, Offer[] offers, Object data) {
		// Any exception, such as data that is not a Definition or a kind past the end of the
		// current offers, leaves the action undone without notice.
		try {
			String name = offers[((Definition) data).kind].name;
			if (id == 2002) {
				GameScreen.sendText2(name);
			} else if (id == 2003) {
				GameScreen.sendRequest(name);
			} else if (id == 2004) {
				// The whisper option stores the name in Logger.selectedName before it opens the
				// whisper with a mode 6 DefaultSaveLoadScreen.
				Logger.selectedName = name;
				GameScreen.getInstance().startWhisper(name, new DefaultSaveLoadScreen(GameScreen.getInstance(), 6));
			}
		} catch (Exception ex) {}
	}

	@Override
	public final void paint(CanvasRenderer g) {
		paintList(this, g, list, offers);
	}

	/** Frame, column headers and one row per offer: number, name, level, description. */
	static void paintList(SimpleScreen s, CanvasRenderer g, ScrollArea list, Offer[] offers) {
		s.updateAndDraw(g, s.posX, s.posY, s.width, s.height, Strings.slotListTitle, (byte) 2, false);
		if (s.isPending()) {
			return;
		}
		s.drawBy(g, list);
		// The header band fills the 28 pixels above the list, which sits at getRowHeight() + 28;
		// the titles at x 20, 95, 170 and 245 line up with the row columns.
		s.drawPanelFrame(g, 0, -28, list.width, 28, -11, 55, 56);
		FontSet.drawTextLevel(FontSet.second, g, Strings.indexHeader, 20, -15, 2, 0xFFFFE6A8, 0xFF633600);
		FontSet.drawTextLevel(FontSet.second, g, Strings.nameHeader, 95, -15, 2, 0xFFFFE6A8, 0xFF633600);
		FontSet.drawTextLevel(FontSet.second, g, Strings.valueHeader, 170, -15, 2, 0xFFFFE6A8, 0xFF633600);
		FontSet.drawTextLevel(FontSet.second, g, Strings.infoHeader, 245, -15, 2, 0xFFFFE6A8, 0xFF633600);
		s.renderTo(g, list);
		// Only visible rows are drawn, and the hovered one gets a filled band first; row i sits at
		// cellSize * i + 8, so row 2 is at 44 and shows the number 3.
		for (int i = 0; i < list.count; i++) {
			if (!list.isIndexVisible(i)) {
				continue;
			}
			if (i == list.hoverIndex) {
				g.setSolidColor(0xC8722A);
				g.scissorFill(0, list.cellSize * i, list.width, list.cellSize);
			}
			Offer o = offers[i];
			FontSet.drawTextLevel(FontSet.first, g, i + 1 + "", 20, list.cellSize * i + 8, 2, 0xFFC8FF87, 0xff000000);
			FontSet.drawTextLevel(FontSet.first, g, o.name, 95, list.cellSize * i + 8, 2, 0xFFC8FF87, 0xff000000);
			FontSet.drawTextLevel(FontSet.first, g, Util.formatNumber(o.level), 170, list.cellSize * i + 8, 2, 0xFFC8FF87, 0xff000000);
			FontSet.drawTextLevel(FontSet.first, g, o.description, 245, list.cellSize * i + 8, 2, 0xFFC8FF87, 0xff000000);
		}
		s.paintOrigin(g);
	}

	@Override
	public final void onAreaSelected(Bounds area, int x, int y) {
		if (area.type == 1003 && area.owner.hoverIndex >= 0) {
			selected = nameMenu(this, area, x, y);
		}
	}

	static com.game.itemmenu.OptionListPanel nameMenu(SimpleScreen s, Bounds area, int x, int y) {
		// Option ids 2002 to 2004 pair with the three labels in order; the hovered row index
		// becomes the Definition's kind, which nameAction reads back.
		return placeIcon(s, x + 25, y, new Definition(area.owner.hoverIndex, new short[] {2002, 2003, 2004},
				new String[] {Strings.sendTextOption, Strings.sendRequestOption, Strings.whisperOption}));
	}

	@Override
	public final Vector buildAreas() {
		Vector areas = super.buildAreas();
		areas.addElement(list.createEntry(1003, this));
		return areas;
	}
}
