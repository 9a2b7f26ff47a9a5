/*
 * Lists details of a Building: its hint, its events, its type, and then any non-zero entries of
 * stats. The lines are wrapped into a fixed 160 by 75 scrolling panel. The constructor builds the
 * text and then sends a packet of type 13 carrying the building id. At that point stats is still
 * all zero, so the first build has only three entries; calling buildInfo again after stats is
 * filled adds the stat lines. The panel closes itself after 5 seconds without a selection.
 */
package com.game.itemmenu;

import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel;
import com.g.screen.SpriteGroup;
import com.game.text.FontSet;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.g.entity.Bounds;
import com.g.entity.Building;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;

import java.util.Vector;

public final class InfoPanel2 extends SpriteGroup {

	private ScrollArea list;
	private TextLine[] lines;
	/**
	 * stats[0] is shown as a range. stats[1..14] map to statNames[2..15], skipping statNames[1].
	 * stats[15..20] map to bonusStatNames[0..5], stats[21..23] to bonusStatNames[7..9], and
	 * stats[24..25] pair a bonus name with a type name.
	 */
	public int[] stats = new int[26];
	private long lastTick;

	public InfoPanel2(int x, int y, Panel parent, Building b) {
		this.parent = parent;
		setPosition(x, y);
		lastTick = Util.now();
		// If building or sending the packet throws, the error is only logged and the panel stays
		// usable.
		buildInfo(b);
		try {
			Packet p = new Packet((byte) 13);
			p.writeByte(b.id);
			p.send();

		} catch (Exception e) {
			Util.logError();
		}
	}

	@Override
	public final void update() {
		list.updatePosition();
		if (Util.now() - lastTick >= 5000L) {
			parent.paintOrigin(this);
		}
	}

	@Override
	public final void paint(CanvasRenderer g) {
		drawBox(g, 0, 0, width, height, 314, -11657441, -9490898);
		TileCache.drawEffect(g, 366, 0, 19, 0, 36);
		renderTo(g, list);
		for (int i = 0; i < lines.length; i++) {
			// Kind 0 marks the wrapped lines of the hint, which are drawn with the second font.
			if (lines[i].kind == 0) {
				FontSet.drawTextCount(FontSet.second, g, lines[i].text, 6, list.cellSize * i + 5, 0, -1, -16777216);
			} else
				FontSet.drawTextCount(FontSet.first, g, lines[i].text, 6, list.cellSize * i + 5, 0, -1, -16777216);
		}
		paintOrigin(g);
	}

	@Override
	public final void onAreaSelected(Bounds bounds, int offsetX, int offsetY) {
		lastTick = Util.now();
	}

	@Override
	public final Vector buildAreas() {
		Vector areas = new Vector();
		// Area 1002 covers the list plus 5 px above and below. Any selection only restarts the
		// idle timer.
		areas.addElement(new Bounds(1001, list.posX, list.posY, list.posX + list.width, list.posY + list.height, list, this));
		areas.addElement(new Bounds(1002, list.posX, list.posY - 5, list.posX + list.width, list.posY + list.height + 5, list, this));
		return areas;
	}

	public final void buildInfo(Building b) {

		Vector infoLines = new Vector();
		infoLines.addElement("c#yellow" + b.getTemplate().hint);
		infoLines.addElement("c#white" + Strings.eventsLabel + " : " + b.events);
		// b.timeB is used as a 1-based index into typeNames, so it must be at least 1.
		infoLines.addElement("c#white" + Strings.typeLabel + " : " + Util.typeIcon(b.timeB) + Strings.typeNames[b.timeB - 1]);
		// Templates of mode 9 or 10 show no stat lines.
		if ((b.getTemplate().mode == 10) || (b.getTemplate().mode == 9))
			;
		else {
			if (stats[0] != 0)
				infoLines.addElement("c#white" + Strings.statNames[0] + ": " + stats[0] * 90 / 100 + " - " + stats[0]);
			if (stats[1] != 0)
				infoLines.addElement("c#white" + Strings.statNames[2] + ": " + stats[1]);
			if (stats[2] != 0)
				infoLines.addElement("c#white" + Strings.statNames[3] + ": " + stats[2]);
			if (stats[3] != 0)
				infoLines.addElement("c#white" + Strings.statNames[4] + ": " + stats[3]);
			if (stats[4] != 0)
				infoLines.addElement("c#white" + Strings.statNames[5] + ": " + stats[4] + "%");
			if (stats[5] != 0)
				infoLines.addElement("c#white" + Strings.statNames[6] + ": " + stats[5]);
			if (stats[6] != 0)
				infoLines.addElement("c#white" + Strings.statNames[7] + ": " + stats[6]);
			if (stats[7] != 0)
				infoLines.addElement("c#white" + Strings.statNames[8] + ": " + stats[7]);
			if (stats[8] != 0)
				infoLines.addElement("c#white" + Strings.statNames[9] + ": " + stats[8]);
			if (stats[9] != 0)
				infoLines.addElement("c#white" + Strings.statNames[10] + ": " + stats[9]);
			if (stats[10] != 0)
				infoLines.addElement("c#white" + Strings.statNames[11] + ": " + stats[10]);
			if (stats[11] != 0)
				infoLines.addElement("c#white" + Strings.statNames[12] + ": " + stats[11]);
			if (stats[12] != 0)
				infoLines.addElement("c#white" + Strings.statNames[13] + ": " + stats[12]);
			if (stats[13] != 0)
				infoLines.addElement("c#white" + Strings.statNames[14] + ": " + stats[13]);
			if (stats[14] != 0)
				infoLines.addElement("c#white" + Strings.statNames[15] + ": " + stats[14]);
			if (stats[15] != 0)
				infoLines.addElement("c#white" + Strings.bonusStatNames[0] + ": " + stats[15]);
			if (stats[16] != 0)
				infoLines.addElement("c#white" + Strings.bonusStatNames[1] + ": " + stats[16]);
			if (stats[17] != 0)
				infoLines.addElement("c#white" + Strings.bonusStatNames[2] + ": " + stats[17]);
			if (stats[18] != 0)
				infoLines.addElement("c#white" + Strings.bonusStatNames[3] + ": " + stats[18]);
			if (stats[19] != 0)
				infoLines.addElement("c#white" + Strings.bonusStatNames[4] + ": " + stats[19]);
			if (stats[20] != 0)
				infoLines.addElement("c#white" + Strings.bonusStatNames[5] + ": " + stats[20]);
			if (stats[21] != 0)
				infoLines.addElement("c#white" + Strings.bonusStatNames[7] + ": " + stats[21]);
			if (stats[22] != 0)
				infoLines.addElement("c#white" + Strings.bonusStatNames[8] + ": " + stats[22] + "%");
			if (stats[23] != 0)
				infoLines.addElement("c#white" + Strings.bonusStatNames[9] + ": " + stats[23] + "%");
			if (stats[24] != 0)
				infoLines.addElement("c#white" + Strings.bonusStatNames[10] + Strings.typeNames[(b.timeB == 1 ? 2 : b.timeB == 2 ? 3 : b.timeB == 3 ? 4 : b.timeB == 4 ? 5 : b.timeB == 5 ? 1 : 0) - 1] + ": " + stats[24]);
			if (stats[25] != 0)
				infoLines.addElement("c#white" + Strings.bonusStatNames[11] + Strings.typeNames[(b.timeB == 1 ? 5 : b.timeB == 2 ? 1 : b.timeB == 3 ? 2 : b.timeB == 4 ? 3 : b.timeB == 5 ? 4 : 0) - 1] + ": " + stats[25]);
		}
		// The size stays fixed however many lines there are; extra lines are reached by scrolling.
		setSize(160, 75);
		Vector textLines = new Vector();
		for (int i = 0; i < infoLines.size(); i++) {
			String text = String.valueOf(infoLines.elementAt(i));

			// Only the first entry, the hint, uses the second font. Every entry wraps to width -
			// 10 = 150 px.
			if (i == 0) {
				Vector lines = FontSet.wrapText(FontSet.second, text, width - 10);
				for (int j = 0; j < lines.size(); j++) {
					textLines.add(new TextLine(0, (String) lines.elementAt(j)));
				}

			} else {
				Vector lines = FontSet.wrapText(FontSet.first, text, width - 10);
				for (int j = 0; j < lines.size(); j++) {
					textLines.add(new TextLine(1, (String) lines.elementAt(j)));
				}
			}

		}
		lines = new TextLine[textLines.size()];
		for (int i = 0; i < textLines.size(); i++) {
			lines[i] = (TextLine) textLines.elementAt(i);
		}
		// 65 px of view with 13 px rows, one row per wrapped line.
		list = new ScrollArea((byte) 1, 0, 5, width, height - 10, 13, lines.length);

	}
}
