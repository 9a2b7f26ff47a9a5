// Stand-in game server (not the real one): the hero's items (use, equip and unequip, bind, sell,
// split, discard, tidy, the bag, ground items) answered from its state with the client's own messages.
package server;

import com.g.entity.ItemInfo;
import com.game.text.Packet;

import java.io.IOException;
import java.util.Vector;

public final class ItemHandler implements Handler {

	public boolean handle(Client c, byte type, Packet msg) throws IOException {
		HeroState h = c.hero;
		if (h == null) {
			return false;
		}
		synchronized (h) {
			switch (type) {
			case 116:
				use(c, h, msg.readShort());
				return true;
			case 113:
				unequip(c, h, msg.readInt());
				return true;
			case 36:
				bind(c, h, msg.readShort());
				return true;
			case 111:
				sell(c, h, msg.readShort());
				return true;
			case 118:
				split(c, h, msg.readInt(), msg.readInt());
				return true;
			case 119: {
				short slot = msg.readShort();
				if (msg.readFlag()) {
					// [slot, true] is the automatic pass, not a discard
					return false;
				}
				discard(c, h, slot);
				return true;
			}
			case 117:
				tidy(c, h, msg.readInt());
				return true;
			case -82:
				sortBag(c, h);
				return true;
			case 115:
				toBag(c, h, msg.readShort());
				return true;
			case 114:
				fromBag(c, h, msg.readShort());
				return true;
			case 59:
				pickUp(c, h, msg.readShort());
				return true;
			case 122:
				// C122 [int 50] asks for the bag, [int 72] the item screen (S54.72 [byte 0]: no tabs
				// before its inventory tab); other windows are other jobs'
				byte[] body = msg.readRemaining();
				int window = body.length == 4 ? new Packet(type, body).readInt() : -1;
				if (window == 72) {
					Packet p = new Packet((byte) 54);
					p.writeByte(72);
					p.writeByte(0);
					send(c, p);
					return true;
				}
				if (window != 50) {
					return false;
				}
				openBag(c, h);
				return true;
			case -123: {
				// the character screen's two settings, C-123/-109 and C-123/-58 [bool], echoed back
				byte sub = msg.readByte();
				if (sub != -109 && sub != -58) {
					return false;
				}
				boolean on = msg.readFlag();
				if (sub == -109) {
					h.slotList = on;
				} else {
					h.hideCostume = on;
				}
				Packet p = new Packet((byte) -123);
				p.writeByte(sub);
				p.writeBoolean(on);
				send(c, p);
				return true;
			}
			case -95: {
				// the character screen opens: its slot-list setting
				Packet p = new Packet((byte) -123);
				p.writeByte(-109);
				p.writeBoolean(h.slotList);
				send(c, p);
				return true;
			}
			case -56:
				// the count of occupied slots an inventory window reports: nothing to answer
				return true;
			default:
				return false;
			}
		}
	}

	private static ItemInfo def(Client c, int id) {
		return c.world.data.definitions[id];
	}

	/** The item in that slot of the list (inventory or bag), or null. */
	static ItemState at(Vector items, int slot) {
		for (int i = 0; i < items.size(); i++) {
			ItemState it = (ItemState) items.elementAt(i);
			if (it.slot == slot) {
				return it;
			}
		}
		return null;
	}

	/** The lowest free slot below capacity, or -1. */
	static short freeSlot(Vector items, int capacity) {
		for (short s = 0; s < capacity; s++) {
			if (at(items, s) == null) {
				return s;
			}
		}
		return -1;
	}

	private static void send(Client c, Packet p) {
		c.send(p);
	}

	/** C116: a piece of equipment is put on (S5, E-form), anything else is used up one at a time (S5 + S64, or S94 for mana). */
	private void use(Client c, HeroState h, short slot) throws IOException {
		ItemState it = at(h.items, slot);
		if (it == null) {
			return;
		}
		Packet p = new Packet((byte) 5);
		p.writeShort(slot);
		if (it.isEquipForm()) {
			int equipSlot = def(c, it.id).rarity;
			it.noted = true;
			h.items.removeElement(it);
			for (int i = 0; i < h.equipped.size(); i++) {
				ItemState old = (ItemState) h.equipped.elementAt(i);
				if (def(c, old.id).rarity == equipSlot) {
					h.equipped.removeElement(old);
					old.slot = slot;
					h.items.addElement(old);
					break;
				}
			}
			h.equipped.addElement(it);
			p.writeBoolean(it.noted);
			send(c, p);
			return;
		}
		ItemInfo d = def(c, it.id);
		it.amount--;
		p.writeBoolean(it.noted);
		p.writeInt(it.amount);
		if (it.amount > 0) {
			send(c, p);
		} else {
			// the last one: the slot is cleared (S5 with 0 would leave it showing 1)
			h.items.removeElement(it);
			Packet clear = new Packet((byte) 110);
			clear.writeShort(slot);
			send(c, clear);
		}
		if (d.category == 23) {
			// a mana potion (Bình năng lượng): S94 [int id, int mp, int hp, flag] sets both
			h.mp = Math.min(h.maxMp, h.mp + 30 * Math.max(1, (int) d.level));
			Packet mp = new Packet((byte) 94);
			mp.writeInt(h.id);
			mp.writeInt(h.mp);
			mp.writeInt(h.hp);
			mp.writeBoolean(false);
			send(c, mp);
			return;
		}
		h.hp = Math.min(h.maxHp, h.hp + 50 * Math.max(1, (int) d.level));
		Packet hp = new Packet((byte) 64);
		hp.writeInt(h.hp);
		send(c, hp);
	}

	/** C113 [int equip slot]: the piece goes to the first free inventory slot (S113). */
	private void unequip(Client c, HeroState h, int equipSlot) throws IOException {
		short free = freeSlot(h.items, h.inventoryCapacity);
		if (free < 0) {
			return;
		}
		for (int i = 0; i < h.equipped.size(); i++) {
			ItemState it = (ItemState) h.equipped.elementAt(i);
			if (def(c, it.id).rarity == equipSlot) {
				h.equipped.removeElement(it);
				it.slot = free;
				h.items.addElement(it);
				Packet p = new Packet((byte) 113);
				p.writeByte(equipSlot);
				p.writeShort(free);
				send(c, p);
				return;
			}
		}
	}

	/** C36: bound to the hero (S-4 with the item, noted). */
	private void bind(Client c, HeroState h, short slot) throws IOException {
		ItemState it = at(h.items, slot);
		if (it == null) {
			return;
		}
		it.noted = true;
		Packet p = new Packet((byte) -4);
		it.write(p);
		send(c, p);
	}

	/** C111: the stack is sold for its price each; the gold (strength) rises (S51). */
	private void sell(Client c, HeroState h, short slot) throws IOException {
		ItemState it = at(h.items, slot);
		if (it == null) {
			return;
		}
		h.items.removeElement(it);
		h.strength += def(c, it.id).price * (it.isEquipForm() ? 1 : Math.max(1, it.amount));
		Packet p = new Packet((byte) 51);
		p.writeInt(h.agility);
		p.writeInt(h.strength);
		p.writeShort(slot);
		send(c, p);
	}

	/** C118 [int slot, int qty]: qty moves to a new stack in the first free slot (S108). */
	private void split(Client c, HeroState h, int slot, int qty) throws IOException {
		ItemState it = at(h.items, slot);
		short free = freeSlot(h.items, h.inventoryCapacity);
		if (it == null || it.isEquipForm() || free < 0 || qty <= 0 || qty >= it.amount) {
			return;
		}
		it.amount -= qty;
		ItemState part = new ItemState(it.id, qty, free);
		part.noted = it.noted;
		part.millisLeft = it.millisLeft;
		h.items.addElement(part);
		Packet p = new Packet((byte) 108);
		p.writeShort(slot);
		p.writeInt(it.amount);
		p.writeShort(free);
		p.writeInt(qty);
		send(c, p);
	}

	/** C119 [short slot, false]: thrown away (S110). */
	private void discard(Client c, HeroState h, short slot) throws IOException {
		ItemState it = at(h.items, slot);
		if (it == null) {
			return;
		}
		h.items.removeElement(it);
		Packet p = new Packet((byte) 110);
		p.writeShort(slot);
		send(c, p);
	}

	/** C117 [int 0 inventory / 1 bag]: packed to the front and like stacks merged, as the client does (S105). */
	private void tidy(Client c, HeroState h, int which) throws IOException {
		Vector items = which == 1 ? h.bag : h.items;
		if (items == null) {
			return;
		}
		Vector sorted = new Vector();
		for (int s = 0; s < 1000 && sorted.size() < items.size(); s++) {
			ItemState it = at(items, s);
			if (it != null) {
				sorted.addElement(it);
			}
		}
		for (int i = 0; i < sorted.size(); i++) {
			ItemState base = (ItemState) sorted.elementAt(i);
			if (!def(c, base.id).stackable) {
				continue;
			}
			for (int j = sorted.size() - 1; j > i; j--) {
				ItemState other = (ItemState) sorted.elementAt(j);
				if (other.id == base.id && other.noted == base.noted && other.millisLeft == base.millisLeft) {
					base.amount += other.amount;
					sorted.removeElementAt(j);
				}
			}
		}
		items.removeAllElements();
		for (int i = 0; i < sorted.size(); i++) {
			((ItemState) sorted.elementAt(i)).slot = (short) i;
			items.addElement(sorted.elementAt(i));
		}
		Packet p = new Packet((byte) 105);
		p.writeByte(which);
		send(c, p);
	}

	/** C-82 (the bag tab's "Xếp loại"): the bag tidied as by C117 [1], then in item id order; the bag again (S54.50). */
	private void sortBag(Client c, HeroState h) throws IOException {
		tidy(c, h, 1);
		for (int i = 1; h.bag != null && i < h.bag.size(); i++) {
			for (int j = i; j > 0 && ((ItemState) h.bag.elementAt(j - 1)).id > ((ItemState) h.bag.elementAt(j)).id; j--) {
				h.bag.insertElementAt(h.bag.remove(j), j - 1);
			}
		}
		for (int i = 0; h.bag != null && i < h.bag.size(); i++) {
			((ItemState) h.bag.elementAt(i)).slot = (short) i;
		}
		openBag(c, h);
	}

	/** C122 [50]: the bag and its items (S54.50). */
	private void openBag(Client c, HeroState h) throws IOException {
		if (h.bag == null) {
			h.bag = new Vector();
		}
		Packet p = new Packet((byte) 54);
		p.writeByte(50);
		p.writeShort(h.bagSize);
		p.writeShort(h.bag.size());
		for (int i = 0; i < h.bag.size(); i++) {
			((ItemState) h.bag.elementAt(i)).write(p);
		}
		send(c, p);
	}

	/** C115 [short inventory slot]: into the bag, onto a like stack or a free slot (S39). */
	private void toBag(Client c, HeroState h, short slot) throws IOException {
		ItemState it = at(h.items, slot);
		if (it == null || h.bag == null) {
			return;
		}
		short dst = -1;
		for (int i = 0; i < h.bag.size() && !it.isEquipForm() && def(c, it.id).stackable; i++) {
			ItemState b = (ItemState) h.bag.elementAt(i);
			if (b.id == it.id && b.noted == it.noted) {
				dst = b.slot;
				b.amount += it.amount;
			}
		}
		if (dst < 0) {
			dst = freeSlot(h.bag, h.bagSize);
			if (dst < 0) {
				return;
			}
			it.slot = dst;
			h.bag.addElement(it);
		}
		h.items.removeElement(it);
		Packet p = new Packet((byte) 39);
		p.writeShort(slot);
		p.writeShort(dst);
		send(c, p);
	}

	/** C114 [short bag slot]: back into the first free inventory slot (S41). */
	private void fromBag(Client c, HeroState h, short bagSlot) throws IOException {
		ItemState it = h.bag == null ? null : at(h.bag, bagSlot);
		short dst = freeSlot(h.items, h.inventoryCapacity);
		if (it == null || dst < 0) {
			return;
		}
		h.bag.removeElement(it);
		it.slot = dst;
		h.items.addElement(it);
		Packet p = new Packet((byte) 41);
		p.writeShort(bagSlot);
		p.writeShort(dst);
		send(c, p);
	}

	/** An item lying on a map. */
	static final class Ground {
		short id;
		short x;
		short y;
		ItemState item;
	}

	/** The map's ground items; on a map's first entry a few of one kind are put down beside the hero, on the map's inner side. */
	static Vector groundOf(Client c) {
		synchronized (c.world) {
			Vector v = (Vector) c.world.groundItems.get(Integer.valueOf(c.hero.map));
			if (v == null) {
				v = new Vector();
				Ground g = new Ground();
				g.id = 1;
				g.x = (short) (c.hero.x < 400 ? c.hero.x + 60 : c.hero.x - 60); // towards the 800 px maps' middle, clear of their edges' gateways
				g.y = 299; // on the maps' floor (tools/MakeMaps.java), where the hero stands
				g.item = new ItemState(firstUsable(c), 3, 0);
				v.addElement(g);
				c.world.groundItems.put(Integer.valueOf(c.hero.map), v);
			}
			return v;
		}
	}

	/** A killed monster leaves one of the map's ground item kind where it fell; the map is told (S-123/-119). */
	public static void drop(Client c, short x, short y) throws IOException {
		Vector v = groundOf(c);
		synchronized (c.world) {
			Ground g = new Ground();
			g.x = x;
			g.y = 299; // fallen to the floor, in the hero's reach
			g.item = new ItemState(firstUsable(c), 1, 0);
			for (int i = 0; i < v.size(); i++) {
				g.id = (short) Math.max(g.id, ((Ground) v.elementAt(i)).id);
			}
			g.id++;
			v.addElement(g);
			// sent before the ground changes again, so the map hears of each change in its order
			Packet p = new Packet((byte) -123);
			p.writeByte(-119);
			writeGround(c, p);
			WorldHandler.toMap(c, p, true);
		}
	}

	/** The ground item kind: the first usable item of the data that is not worn. */
	private static int firstUsable(Client c) {
		ItemInfo[] defs = c.world.data.definitions;
		for (int i = 0; i < defs.length; i++) {
			if (defs[i] != null && defs[i].name != null && defs[i].enabled && !new ItemState(i, 1, 0).isEquipForm()) {
				return i;
			}
		}
		return 0;
	}

	/** The ground items of the hero's map, as GameScreen.readState and S-123/-119 read them. */
	public static void writeGround(Client c, Packet p) throws IOException {
		Vector v = groundOf(c);
		synchronized (c.world) {
			p.writeShort(v.size());
			for (int i = 0; i < v.size(); i++) {
				Ground g = (Ground) v.elementAt(i);
				p.writeInt(-1); // no owner: any hero may take it
				p.writeShort(g.id);
				p.writeShort(g.x);
				p.writeShort(g.y);
				g.item.write(p);
			}
		}
	}

	/**
	 * C59 [short ground id]: the item joins a like stack or a free slot (S117 with the item for
	 * this hero; the others on the map see it picked up).
	 */
	private void pickUp(Client c, HeroState h, short groundId) throws IOException {
		Vector v = groundOf(c);
		Ground g = null;
		synchronized (c.world) {
			for (int i = 0; i < v.size(); i++) {
				if (((Ground) v.elementAt(i)).id == groundId) {
					g = (Ground) v.elementAt(i);
				}
			}
			if (g == null) {
				return;
			}
			ItemState item = g.item;
			ItemState stack = null;
			for (int i = 0; i < h.items.size() && !item.isEquipForm() && def(c, item.id).stackable; i++) {
				ItemState it = (ItemState) h.items.elementAt(i);
				if (it.id == item.id && it.noted == item.noted && it.millisLeft == item.millisLeft) {
					stack = it;
				}
			}
			if (stack != null) {
				stack.amount += item.amount;
				item = stack;
			} else {
				short free = freeSlot(h.items, h.inventoryCapacity);
				if (free < 0) {
					return;
				}
				item.slot = free;
				h.items.addElement(item);
			}
			v.removeElement(g);
			Packet p = new Packet((byte) 117);
			p.writeShort(groundId);
			p.writeInt(h.id);
			item.write(p);
			send(c, p);
			// the others too before the ground changes again (see drop)
			Vector others = c.world.heroesOn(h.map, c);
			for (int i = 0; i < others.size(); i++) {
				p = new Packet((byte) 117);
				p.writeShort(groundId);
				p.writeInt(h.id);
				((Client) others.elementAt(i)).send(p);
			}
		}
	}
}
