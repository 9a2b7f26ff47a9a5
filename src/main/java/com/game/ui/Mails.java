package com.game.ui;

import com.g.screen.ScreenHost;

import java.util.Vector;

/**
 * One mail with its attached items; in mode 5 an attachment can be taken (opcode -90 with its
 * index in items).
 * Nothing builds it: the mailbox is ReplyScreen (HUD 1032, S109 read into GameScreen.slots2), whose
 * mail dialog takes a mail's gold and item whole (C95 with the mail id); no menu code or server
 * message opens a window of this kind.
 */
public final class Mails extends InventoryScreen {
	public Vector items = new Vector();
	public int mode;

	public Mails(ScreenHost host, String[] labels) {
		super(host, labels);
	}
}
