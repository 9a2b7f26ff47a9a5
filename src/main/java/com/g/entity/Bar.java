/*
 * A mail record decoded in a fixed field order by read; isLocked and isDetailed answer from the
 * decoded fields.
 */
package com.g.entity;

import com.game.text.Packet;
import java.io.IOException;

/** A mail: subject, sender, body text, expiry (seconds), read and locked flags, and what it carries. */
public final class Bar {
	public long id;
	public String subject;
	public String sender;
	public String description;
	public long expireTime;
	public boolean read;
	public boolean locked;
	public int valueA;
	public int valueB;
	public int valueC;
	public int valueD;
	public long valueE;
	public ItemStack item;

	/**
	 * The fields must be read in exactly this order to stay aligned with the packet; a wrong type
	 * or order shifts every later field.
	 */
	public final void read(final Packet p) throws IOException {
		this.id = p.readLong();
		this.subject = p.readString();
		this.sender = p.readString();
		this.description = p.readString();
		this.expireTime = p.readLong();
		this.read = p.readFlag();
		this.locked = p.readFlag();
		this.valueA = p.readInt();
		this.valueB = p.readInt();
		this.valueC = p.readInt();
		this.valueD = p.readInt();
		this.valueE = p.readLong();
		// The item follows only when this flag is set; otherwise no item bytes are read and item
		// is left as it was.
		if (p.readFlag()) {
			this.item = new ItemStack();
			this.item.read(p);
		}
	}

	public final boolean isLocked() {
		return this.locked;
	}

	/** Carries money or an item. */
	public final boolean isDetailed() {
		// One positive value or an item is enough, e.g. valueE 5 with all else zero; negative
		// values do not count.
		return this.valueA > 0 || this.valueB > 0 || this.valueC > 0 || this.valueD > 0 || this.valueE > 0L || this.item != null;
	}
}
