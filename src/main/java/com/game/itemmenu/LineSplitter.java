/*
 * Runs on the thread that TextViewer starts. It splits the text into the owner's items, then
 * replaces the owner's list and scrollbar so their row count matches the new item count.
 */
package com.game.itemmenu;

import com.g.entity.ScrollArea;
import com.g.entity.Util;

final class LineSplitter implements Runnable {

	private String text;
	private TextViewer owner;

	LineSplitter(TextViewer owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	@Override
	public final void run() {
		try {
			// Only "\r\n" separates lines, so a lone "\n" stays inside a line.
			String[] parts = this.text.split("\r\n");
			this.owner.items.clear();

			for (int i = 0; i < parts.length; ++i) {
				this.owner.items.addElement(parts[i]);
			}

			// The list is rebuilt because a ScrollArea takes its row count at construction.
			this.owner.list = new ScrollArea((byte) 1, 5, 30, this.owner.width - 10, 120, 12, this.owner.items.size());
			this.owner.scrollbar = new ScrollArea((byte) 1, this.owner.button.posX, this.owner.button.posY, this.owner.button.width, this.owner.button.height, this.owner.button.height, 1);
		} catch (Exception e) {
			Util.logError();
		}
	}
}
