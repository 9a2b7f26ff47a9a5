/*
 * Shows eight checkboxes, one per chat-channel slot in Logger.slots, plus a label that restores
 * the defaults. A checked box stores that slot's channel id from Logger.CHANNELS, and an unchecked
 * box stores -1. Each change is saved under the record "chanels". The fields are static, so
 * loadSettings can run before any screen exists; it resets the defaults first and then applies the
 * stored bytes on top.
 */
package com.game.ui;

import com.game.text.Canvas;
import com.game.text.FontSet;
import com.g.entity.Bounds;
import com.g.entity.Util;
import com.g.entity.Strings;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.app.ui.Button;
import com.app.ui.Checkbox;
import com.game.itemmenu.Logger;

import java.util.Vector;

public final class ChannelScreen extends SimpleScreen {
	private static byte[] channelIds;
	private static Checkbox[] channelButtons; // index = slot in Logger.slots
	public ChannelScreen(ScreenHost timeB) {
		this.layer = 2;
		this.ready = false;
		
		this.positionPage(230, 150);
		this.content = timeB;

		// Area type 2001 is the value onAreaSelected matches to reset the defaults.
		Button label = this.createLabel(Strings.resetDefaultsLabel,
				2001);
		label.setPosition(label.posX, label.posY - 5);

		
		channelButtons = new Checkbox[8];
		// Four rows of two columns: the left column is at x=27 and the right at x=117, with row y
		// = 35 + i*18 (row 2 sits at y=71). In the last row the columns swap slots, so slot 7 goes
		// left and slot 3 goes right. Each option's event id equals its slot index, and
		// dispatchEvent indexes with it.
		for (int i = 0; i < 4; i++) {
			if (i == 3) {
				channelButtons[7] = this.createOption(27, 35 + i
						* 18, Strings.channelNames[7], 7);
				channelButtons[3] = this.createOption(117, 35 + i
						* 18, Strings.channelNames[3], 3);
			} else {
				channelButtons[i] = this.createOption(27, 35 + i
						* 18, Strings.channelNames[i], i);
				channelButtons[i + 4] = this.createOption(117,
						35 + i * 18, Strings.channelNames[i + 4], i + 4);
			}
		}
		// Runs after every button exists, so applyToButtons can toggle them.
		loadSettings();
	}

	public static void loadSettings() {
		try {
			resetDefaults();
			byte[] data = Canvas.loadRecord("chanels");
			// A null record, or one whose length differs from the slot count, leaves the defaults
			// in place.
			if (data != null && data.length == Logger.slots.length) {
				for (int i = 0; i < data.length; i++) {
					Logger.slots[i] = data[i];
				}
			}
		} catch (Exception ex) {
			// Any failure still falls through to applyToButtons, so the boxes match whatever the
			// slots now hold.
			Util.logError();
		}
		applyToButtons();
	}

	private static void resetDefaults() {
		// channelIds is the CHANNELS array itself; dispatchEvent reads ids from it to turn a slot
		// back on.
		channelIds = Logger.CHANNELS;
		// Every channel is on by default, as the chat log starts. -1 marks a channel as off.
		Logger.slots = (byte[]) channelIds.clone();
		applyToButtons();
	}

	private static void applyToButtons() {
		try {
			// channelButtons stays null until the first screen is constructed.
			if (channelButtons != null) {
				for (int i = 0; i < Logger.slots.length; i++) {
					if (channelButtons[i] != null) {
						channelButtons[i].setToggled(Logger.slots[i] >= 0);
					}
				}
			}
		} catch (Exception ex) {
			Util.logError();
		}
	}

	private static void saveSettings() {
		Canvas.save("chanels", Logger.slots);
	}

	@Override
	public final void update() {
	}

	@Override
	public final void handleKey(int key) {
	}

	@Override
	public final void dispatchEvent(int type, Object event, Panel2 panel) {

		// type is the slot index, taken from the option's event id; the new state is saved at
		// once.
		Logger.slots[type] = (channelButtons[type].isToggled() ? channelIds[type] : -1);

		applyToButtons();
		saveSettings();
	}

	@Override
	public final void paint(CanvasRenderer g) {
		drawPanelFrame(g, 0, 0, this.width,
				this.height, 80, 55, 56);

		FontSet.drawText(FontSet.first, g, Strings.channelsTitle, 20, 15, 0, -1);
	}

	@Override
	public final void onAreaSelected(Bounds Bounds, int x, int y) {
		int sel = Bounds.type;
		if (sel == 2001) {
			resetDefaults();
			saveSettings();
		}
	}

	@Override
	public final Vector buildAreas() {
		super.buildAreas();
		Vector areas = new Vector();
		// One area of type 0 covers the whole panel.
		areas.addElement(new Bounds(0, 0, 0,
				this.width, this.height, this.background, this));

		return areas;
	}
}
