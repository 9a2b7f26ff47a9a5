// Stand-in game server (not the real one): an item the server keeps for a hero.
package server;

import com.g.entity.ItemStack;
import com.game.text.Packet;

import java.io.IOException;

public final class ItemState {
	public short id;
	public boolean noted;
	public long millisLeft = -1L;
	public byte typeId = 1;
	public byte charges;
	public String effects = "";
	public int amount = 1;
	/** Inventory slot (the ITEM record's sort key). */
	public short slot;

	public ItemState(int id, int amount, int slot) {
		this.id = (short) id;
		this.amount = amount;
		this.slot = (short) slot;
	}

	/** The client's own test: equipment form when the definition's rarity is a scene rarity. */
	public boolean isEquipForm() {
		ItemStack s = new ItemStack();
		s.itemId = this.id;
		return s.isStackable();
	}

	/** ITEM, as ItemStack.read reads it. */
	public void write(Packet p) throws IOException {
		p.writeShort(this.id);
		p.writeBoolean(this.noted);
		p.writeLong(this.millisLeft);
		if (isEquipForm()) {
			p.writeByte(this.typeId);
			p.writeByte(this.charges);
			p.writeString(this.effects);
		} else {
			p.writeInt(this.amount);
		}
		ItemStack s = new ItemStack();
		s.itemId = this.id;
		if (s.getDefinition().rarity == 99) {
			p.writeString(this.effects);
		}
		p.writeShort(this.slot);
	}

	/** One entry of EQ, as Hero.readItemArray reads it (the slot is the definition's rarity). */
	public void writeEquipped(Packet p) throws IOException {
		p.writeShort(this.id);
		p.writeBoolean(this.noted);
		p.writeLong(this.millisLeft);
		p.writeByte(this.typeId);
		p.writeByte(this.charges);
		p.writeString(this.effects);
	}
}
