package com.game.ui;

import com.g.screen.ScreenHost;

import java.util.Vector;

/**
 * One mail with its attached items; in mode 5 an attachment can be taken (opcode -90 with its
 * index in items).
 */
public final class Mails extends InventoryScreen {
	public Vector items = new Vector();
	public int mode;

	public Mails(ScreenHost host, String[] labels) {
		super(host, labels);
	}
}
