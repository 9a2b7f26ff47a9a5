/*
 * Shows a small dialog with one text field. Selecting the confirm area sends the field's text to
 * the server, and the body shows the hero's vitality with a unit suffix. The update, key and event
 * handlers are empty, so input comes only through the field and area selection.
 */
package com.game.ui;

import com.game.itemmenu.StatusLabel;
import com.g.entity.Bounds;
import com.g.entity.Util;
import com.g.entity.Hero;
import com.g.entity.Strings;
import com.game.text.FontSet;
import com.game.text.Packet;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;

import java.util.Vector;

/**
 * Dialog that sends the number of lượng the user enters to trade for points, and shows the hero's lượng (vitality).
 */
public final class NameDialog extends SimpleScreen {
	private StatusLabel nameInput;
	
	public NameDialog(final ScreenHost host) {
		super();
        this.layer = 2;
		this.content = host;
		this.ready = false;
		this.positionPage(220, 140);
		// Text field at (110, 45), 100 wide and empty at first; its text is read only on confirm.
		this.nameInput = new StatusLabel(110, 45, 100, "", this, 0, 2, 2);
		this.paint(this.nameInput);
		// The confirm label carries id 100, the case that onAreaSelected handles.
		this.createLabel(Strings.confirmLabel, 100);
	}
	
	@Override
	public final void update() {
	}
	
	@Override
	public final void handleKey(final int key) {
	}
	
	@Override
	public final void dispatchEvent(final int event, final Object data, final Panel2 src) {
	}
	
	@Override
	public final void paint(final CanvasRenderer g) {
		this.drawPanelFrame(g, 0, 0, this.width, this.height, 80, 55, 56);
		FontSet.drawTextCount(FontSet.first, g, Strings.nameDialogTitle, 9, this.getRowHeight() + 3, 0, -1, -16777216);
		FontSet.drawTextCount(FontSet.first, g, Strings.nameDialogPrompt, 104, this.getRowHeight() + 25, 1, -1, -16777216);
		FontSet.drawTextCount(FontSet.first, g, Strings.nameDialogCostLabel, 104, this.getRowHeight() + 65, 1, -1, -16777216);
		// Vitality is formatted with Util.formatNumber and drawn just right of the cost label.
		FontSet.drawTextCount(FontSet.first, g, new StringBuffer().append(Util.formatNumber(Hero.getInstance().vitality)).append(Strings.unitSuffix).toString(), 109, this.getRowHeight() + 65, 0, -1, -16777216);
	}
	
	@Override
	public final void onAreaSelected(final Bounds bounds, final int px, final int py) {
		switch (bounds.type) {
		case 100: {
			try {
				// Sends packet -88 with the field text as a string; errors are dropped and the
				// dialog stays open.
				final Packet packet = Packet.newPacketC((byte)-88);
				packet.writeString(this.nameInput.getText());
				packet.send();
			}
			catch (final Exception ex) {}
		}
		}
	}
	
	@Override
	public final Vector buildAreas() {
		super.buildAreas();
		// The returned list is built fresh and holds one area covering the whole dialog, with type
		// 0 and the background.
		final Vector areas = new Vector();
		areas.addElement(new Bounds(0, 0, 0, this.width, this.height, this.background, this));
		return areas;
	}
}
