// Stand-in game server (not the real one): shops, trade between heroes, the market and the deposit,
// answered from the world data's items and the heroes' in-memory state.
package server;

import com.app.GameApp;
import com.g.entity.ItemInfo;
import com.game.text.Packet;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Shop lists C122 [int v] -> S54.v (LIST-A), C122 [int v, int tab] -> S54.v (LIST-B); buying C121
 * -> S121. Trade C34 -> S32, C39 -> S54.59 to both, C82 -> S27, C81 -> S81, both confirmed -> S52 to
 * both, C83 cancels. Market C101 -> S31, C100 -> S33, C99 -> S99, C98 -> S121 + S31, C-19 -> S87 +
 * S121 + S33. Deposit C-123/-95 moves xu from the account's balance to the hero (S17).
 */
public final class ShopHandler implements Handler {
	/** The market's sale fees by fee index, and the offer's days. */
	static final int[] FEES = {1000, 2000, 3000, 6000, 10000};
	static final int[] DAYS = {1, 3, 7, 7, 7};
	/** A new account's balance, for the deposit. */
	static final int START_BALANCE = 10000;

	/** Open trades by Client. */
	private final Hashtable trades = new Hashtable();
	/** Market offers (Offer), oldest first. */
	private final Vector offers = new Vector();
	/** Account balances (Integer) by account name. */
	private final Hashtable balances = new Hashtable();

	static final class Trade {
		Client partner;
		int gold;
		short[] slots = new short[0];
		boolean ready;
		boolean confirmed;
	}

	static final class Offer {
		long id;
		HeroState seller;
		int price;
		ItemState item;
	}

	public boolean handle(Client c, byte type, Packet msg) throws IOException {
		if (c.hero == null) {
			return false;
		}
		switch (type) {
			case 122:
				return openList(c, msg.readRemaining());
			case 121:
				buy(c, msg.readInt(), msg.readInt());
				return true;
			case 34:
				askTrade(c, msg.readString());
				return true;
			case 39:
				startTrade(c, msg.readString());
				return true;
			case 38:
				return true;
			case 82:
				offer(c, msg);
				return true;
			case 81:
				confirm(c);
				return true;
			case 83:
				cancel(c);
				return true;
			case 101:
				msg.readByte();
				msg.readByte();
				c.send(marketPage(c, msg.readShort()));
				return true;
			case 100:
				c.send(ownOffers(c));
				return true;
			case 99:
				sell(c, msg.readShort(), msg.readByte(), msg.readInt());
				return true;
			case 98:
				buyOffer(c, msg.readLong());
				return true;
			case -19:
				cancelOffer(c, msg.readLong());
				return true;
			case -123:
				if (msg.readByte() != -95) {
					return false;
				}
				deposit(c, msg.readInt());
				return true;
			default:
				return false;
		}
	}

	// ---- items of a hero (shared with CraftHandler) ----

	static ItemInfo def(int id) {
		GameApp data = GameApp.getInstance();
		if (id < 0 || id >= data.definitions.length || data.definitions[id] == null || data.definitions[id].name == null
				|| data.definitions[id].name.length() == 0) {
			return null;
		}
		return data.definitions[id];
	}

	/** The inventory item in that slot, or null. */
	static ItemState itemAt(HeroState h, int slot) {
		for (int i = 0; i < h.items.size(); i++) {
			ItemState it = (ItemState) h.items.elementAt(i);
			if (it.slot == slot) {
				return it;
			}
		}
		return null;
	}

	/** The lowest free inventory slot, or -1 when the inventory is full. */
	static int freeSlot(HeroState h) {
		for (int s = 0; s < h.inventoryCapacity; s++) {
			if (itemAt(h, s) == null) {
				return s;
			}
		}
		return -1;
	}

	/** Puts the item into a free slot; false (nothing changed) when the inventory is full. */
	static boolean give(HeroState h, ItemState it) {
		int s = freeSlot(h);
		if (s < 0) {
			return false;
		}
		it.slot = (short) s;
		h.items.addElement(it);
		return true;
	}

	/** S121: the four currencies, then the changed items (an amount-0 / time-0 item clears its slot). */
	static Packet currencyItems(HeroState h, Vector items) throws IOException {
		Packet p = new Packet((byte) 121);
		p.writeInt(h.strength);
		p.writeInt(h.agility);
		p.writeInt(h.luck);
		p.writeInt(h.vitality);
		p.writeShort(items.size());
		for (int i = 0; i < items.size(); i++) {
			((ItemState) items.elementAt(i)).write(p);
		}
		return p;
	}

	/** S52 (after a trade, with a notice) or S83 (after a cancel): xu, then the whole inventory. */
	static Packet inventory(int type, HeroState h) throws IOException {
		Packet p = new Packet((byte) type);
		p.writeInt(h.strength);
		p.writeShort(h.items.size());
		for (int i = 0; i < h.items.size(); i++) {
			((ItemState) h.items.elementAt(i)).write(p);
		}
		return p;
	}

	static Client online(World w, String name) {
		synchronized (w) {
			for (int i = 0; i < w.clients.size(); i++) {
				Client o = (Client) w.clients.elementAt(i);
				if (o.hero != null && o.hero.name.equalsIgnoreCase(name.trim())) {
					return o;
				}
			}
		}
		return null;
	}

	// ---- shops ----

	/** The shop price of an item, in xu (Hero.strength, the LIST's defence field). */
	static int price(ItemInfo d) {
		return 10 * (d.level + 1) + 5 * d.minLevel;
	}

	private static boolean equipForm(int id) {
		return new ItemState(id, 1, 0).isEquipForm();
	}

	/** The items a list shows: sub 6 and even lists the non-equipment, 7 and odd lists the equipment. */
	private static Vector listItems(int sub) {
		boolean equipment = sub % 2 == 1;
		Vector v = new Vector();
		GameApp data = GameApp.getInstance();
		for (int id = 0; id < data.definitions.length; id++) {
			ItemInfo d = def(id);
			if (d != null && d.rarity != 32 && equipForm(id) == equipment) {
				v.addElement(Integer.valueOf(id));
			}
		}
		return v;
	}

	private boolean openList(Client c, byte[] body) throws IOException {
		Packet in = new Packet((byte) 122, body);
		int sub = in.readInt();
		Packet p = new Packet((byte) 54);
		p.writeByte(sub);
		if (body.length == 8) {
			int tab = in.readInt();
			if (!(sub >= 8 && sub <= 17 || sub >= 20 && sub <= 29 || sub >= 32 && sub <= 36)) {
				return false;
			}
			// LIST-B
			Vector ids = listItems(sub + tab);
			p.writeByte(tab);
			p.writeShort(ids.size());
			for (int i = 0; i < ids.size(); i++) {
				int id = ((Integer) ids.elementAt(i)).intValue();
				p.writeShort(id);
				p.writeShort(id);
				p.writeInt(-1);
				p.writeString("");
				writePrice(p, def(id));
				p.writeShort(0);
			}
			c.send(p);
			return true;
		}
		if (!(sub >= 0 && sub <= 7 || sub == 18 || sub == 19 || sub == 30 || sub == 37 || sub == 38 || sub == 39 || sub == 40)) {
			return false;
		}
		// LIST-A; the special (39) and sale (40) tabs have no offers here.
		Vector ids = sub == 39 || sub == 40 ? new Vector() : listItems(sub);
		p.writeShort(ids.size());
		for (int i = 0; i < ids.size(); i++) {
			int id = ((Integer) ids.elementAt(i)).intValue();
			p.writeShort(id);
			p.writeShort(id);
			p.writeBoolean(false);
			p.writeInt(-1);
			p.writeString("");
			writePrice(p, def(id));
		}
		if (sub == 40) {
			p.writeInt(-1);
			p.writeInt(-1);
		}
		c.send(p);
		return true;
	}

	/** magic, attack, strength, ranged, defence: the price in xu sits in defence. */
	private static void writePrice(Packet p, ItemInfo d) throws IOException {
		p.writeShort(0);
		p.writeShort(0);
		p.writeShort(0);
		p.writeShort(0);
		p.writeShort(price(d));
	}

	/** C121 [offer = item id, quantity]: refused (nothing changes) without the xu or a free slot. */
	private void buy(Client c, int itemId, int qty) throws IOException {
		HeroState h = c.hero;
		ItemInfo d = def(itemId);
		if (d == null || qty <= 0) {
			return;
		}
		Vector changed = new Vector();
		synchronized (c.world) {
			long cost = (long) price(d) * qty;
			if (h.strength < cost) {
				c.send(currencyItems(h, changed));
				return;
			}
			if (equipForm(itemId)) {
				if (h.inventoryCapacity - h.items.size() < qty) {
					c.send(currencyItems(h, changed));
					return;
				}
				for (int i = 0; i < qty; i++) {
					ItemState it = new ItemState(itemId, 1, 0);
					give(h, it);
					changed.addElement(it);
				}
			} else {
				ItemState stack = null;
				for (int i = 0; i < h.items.size(); i++) {
					ItemState it = (ItemState) h.items.elementAt(i);
					if (it.id == itemId && !it.noted) {
						stack = it;
						break;
					}
				}
				if (stack != null) {
					stack.amount += qty;
				} else {
					stack = new ItemState(itemId, qty, 0);
					if (!give(h, stack)) {
						c.send(currencyItems(h, changed));
						return;
					}
				}
				changed.addElement(stack);
			}
			h.strength -= (int) cost;
		}
		c.send(currencyItems(h, changed));
	}

	// ---- trade ----

	private void askTrade(Client c, String name) throws IOException {
		Client o = online(c.world, name);
		if (o == null || o == c) {
			return;
		}
		Packet p = new Packet((byte) 32);
		p.writeString(c.hero.name);
		o.hero.tradeAsker = c.hero.name;
		o.send(p);
	}

	private void startTrade(Client c, String requester) throws IOException {
		Client o = online(c.world, requester);
		if (o == null || o == c) {
			return;
		}
		synchronized (this.trades) {
			if (this.trades.containsKey(c) || this.trades.containsKey(o)) {
				return;
			}
			Trade mine = new Trade();
			mine.partner = o;
			Trade theirs = new Trade();
			theirs.partner = c;
			this.trades.put(c, mine);
			this.trades.put(o, theirs);
		}
		c.hero.tradeAsker = null;
		c.send(openDeck(o.hero.name));
		o.send(openDeck(c.hero.name));
	}

	private static Packet openDeck(String partner) throws IOException {
		Packet p = new Packet((byte) 54);
		p.writeByte(59);
		p.writeString(partner);
		return p;
	}

	/** C82 [int gold, byte n, n x short slot]: the offer, shown to the partner as S27. */
	private void offer(Client c, Packet msg) throws IOException {
		Trade t = (Trade) this.trades.get(c);
		if (t == null) {
			return;
		}
		t.gold = Math.max(0, Math.min(msg.readInt(), c.hero.strength));
		t.slots = new short[msg.readByte()];
		Packet p = new Packet((byte) 27);
		p.writeInt(t.gold);
		Vector items = new Vector();
		for (int i = 0; i < t.slots.length; i++) {
			t.slots[i] = msg.readShort();
			ItemState it = itemAt(c.hero, t.slots[i]);
			if (it != null) {
				items.addElement(it);
			}
		}
		t.ready = true;
		p.writeByte(items.size());
		for (int i = 0; i < items.size(); i++) {
			((ItemState) items.elementAt(i)).write(p);
		}
		t.partner.send(p);
	}

	/** C81: confirmed; once both sides are, the offers change hands and both get S52. */
	private void confirm(Client c) throws IOException {
		Trade t = (Trade) this.trades.get(c);
		if (t == null || !t.ready) {
			return;
		}
		t.confirmed = true;
		t.partner.send(new Packet((byte) 81));
		Client o = t.partner;
		Trade u = (Trade) this.trades.get(o);
		if (u == null || !u.confirmed) {
			return;
		}
		synchronized (this.trades) {
			this.trades.remove(c);
			this.trades.remove(o);
		}
		synchronized (c.world) {
			Vector mine = take(c.hero, t.slots);
			Vector theirs = take(o.hero, u.slots);
			int gold = Math.min(t.gold, c.hero.strength);
			int gold2 = Math.min(u.gold, o.hero.strength);
			if (c.hero.inventoryCapacity - c.hero.items.size() < theirs.size()
					|| o.hero.inventoryCapacity - o.hero.items.size() < mine.size()) {
				// No room: each side keeps its own.
				putBack(c.hero, mine);
				putBack(o.hero, theirs);
			} else {
				for (int i = 0; i < mine.size(); i++) {
					give(o.hero, (ItemState) mine.elementAt(i));
				}
				for (int i = 0; i < theirs.size(); i++) {
					give(c.hero, (ItemState) theirs.elementAt(i));
				}
				c.hero.strength += gold2 - gold;
				o.hero.strength += gold - gold2;
			}
		}
		c.send(inventory(52, c.hero));
		o.send(inventory(52, o.hero));
	}

	private static Vector take(HeroState h, short[] slots) {
		Vector v = new Vector();
		for (int i = 0; i < slots.length; i++) {
			ItemState it = itemAt(h, slots[i]);
			if (it != null && !it.noted) {
				h.items.removeElement(it);
				v.addElement(it);
			}
		}
		return v;
	}

	private static void putBack(HeroState h, Vector items) {
		for (int i = 0; i < items.size(); i++) {
			h.items.addElement(items.elementAt(i));
		}
	}

	/**
	 * C83: the window closed before the exchange; the trade ends for both sides. Each gets back its
	 * own xu and items (S83), and the partner's window gives way to a message (S-123/-123).
	 */
	private void cancel(Client c) throws IOException {
		Trade t;
		synchronized (this.trades) {
			t = (Trade) this.trades.remove(c);
			if (t != null) {
				this.trades.remove(t.partner);
			}
		}
		if (t == null) {
			return;
		}
		c.send(inventory(83, c.hero));
		t.partner.send(inventory(83, t.partner.hero));
		LoginHandler.message(t.partner, c.hero.name + " đã hủy giao dịch.");
	}

	// ---- market ----

	/** S31 [short page, short n, n x {long id, string seller, int price, int amount, ITEM}]: others' offers. */
	private Packet marketPage(Client c, int page) throws IOException {
		Vector v = new Vector();
		synchronized (this.offers) {
			for (int i = 0; i < this.offers.size(); i++) {
				Offer o = (Offer) this.offers.elementAt(i);
				if (o.seller != c.hero) {
					v.addElement(o);
				}
			}
		}
		Packet p = new Packet((byte) 31);
		p.writeShort(page);
		p.writeShort(v.size());
		for (int i = 0; i < v.size(); i++) {
			Offer o = (Offer) v.elementAt(i);
			p.writeLong(o.id);
			p.writeString(o.seller.name);
			p.writeInt(o.price);
			p.writeInt(o.item.amount);
			o.item.write(p);
		}
		return p;
	}

	/** S33 [short n, n x {long id, int price, int amount, ITEM}]: the hero's own offers. */
	private Packet ownOffers(Client c) throws IOException {
		Vector v = new Vector();
		synchronized (this.offers) {
			for (int i = 0; i < this.offers.size(); i++) {
				Offer o = (Offer) this.offers.elementAt(i);
				if (o.seller == c.hero) {
					v.addElement(o);
				}
			}
		}
		Packet p = new Packet((byte) 33);
		p.writeShort(v.size());
		for (int i = 0; i < v.size(); i++) {
			Offer o = (Offer) v.elementAt(i);
			p.writeLong(o.id);
			p.writeInt(o.price);
			p.writeInt(o.item.amount);
			o.item.write(p);
		}
		return p;
	}

	/** C99 [short slot, byte fee index, int price]: the fee (agility) is taken and the item is listed; S99. */
	private void sell(Client c, int slot, int feeIndex, int price) throws IOException {
		HeroState h = c.hero;
		if (feeIndex < 0 || feeIndex >= FEES.length || price <= 0) {
			return;
		}
		synchronized (c.world) {
			ItemState it = itemAt(h, slot);
			if (it == null || it.noted || h.agility < FEES[feeIndex]) {
				return;
			}
			h.agility -= FEES[feeIndex];
			h.items.removeElement(it);
			Offer o = new Offer();
			// The client shows the id as the offer's end time in seconds, and sends it back to buy.
			o.id = System.currentTimeMillis() / 1000L + DAYS[feeIndex] * 86400L;
			synchronized (this.offers) {
				while (find(o.id) != null) {
					o.id++;
				}
				o.seller = h;
				o.price = price;
				o.item = it;
				this.offers.addElement(o);
			}
		}
		Packet p = new Packet((byte) 99);
		p.writeInt(h.agility);
		p.writeShort(slot);
		c.send(p);
	}

	private Offer find(long id) {
		for (int i = 0; i < this.offers.size(); i++) {
			if (((Offer) this.offers.elementAt(i)).id == id) {
				return (Offer) this.offers.elementAt(i);
			}
		}
		return null;
	}

	/** C98 [long id]: the buyer pays the price in xu, the seller gets it; S121 and a fresh S31. */
	private void buyOffer(Client c, long id) throws IOException {
		HeroState h = c.hero;
		Offer o;
		Vector changed = new Vector();
		synchronized (c.world) {
			synchronized (this.offers) {
				o = find(id);
				if (o == null || o.seller == h || h.strength < o.price || freeSlot(h) < 0) {
					o = null;
				} else {
					this.offers.removeElement(o);
				}
			}
			if (o != null) {
				h.strength -= o.price;
				o.seller.strength += o.price;
				give(h, o.item);
				changed.addElement(o.item);
			}
		}
		c.send(currencyItems(h, changed));
		c.send(marketPage(c, 0));
		if (o != null) {
			Client s = online(c.world, o.seller.name);
			if (s != null) {
				Packet p = new Packet((byte) 112);
				p.writeInt(o.seller.strength);
				s.send(p);
			}
		}
	}

	/** C-19 [long id]: the own offer is taken back; S87, the item back with S121, then S33. */
	private void cancelOffer(Client c, long id) throws IOException {
		HeroState h = c.hero;
		Vector changed = new Vector();
		synchronized (c.world) {
			synchronized (this.offers) {
				Offer o = find(id);
				if (o != null && o.seller == h && freeSlot(h) >= 0) {
					this.offers.removeElement(o);
					give(h, o.item);
					changed.addElement(o.item);
				}
			}
		}
		Packet p = new Packet((byte) 87);
		p.writeInt(h.strength);
		p.writeInt(h.agility);
		p.writeShort(-1);
		c.send(p);
		c.send(currencyItems(h, changed));
		c.send(ownOffers(c));
	}

	// ---- deposit ----

	/** C-123/-95 [int amount]: xu move from the account's balance to the hero ("Nạp tiền"); S17, or a refusal (S-105). */
	private void deposit(Client c, int amount) throws IOException {
		String key = c.hero.accountName.toLowerCase();
		synchronized (this.balances) {
			Integer b = (Integer) this.balances.get(key);
			int balance = b == null ? START_BALANCE : b.intValue();
			if (amount <= 0 || amount > balance) {
				SocialHandler.refuse(c, "Nạp tiền không thành công: tài khoản còn " + balance + " xu.");
				return;
			}
			this.balances.put(key, Integer.valueOf(balance - amount));
			c.hero.strength += amount;
		}
		Packet p = new Packet((byte) 17);
		p.writeInt(c.hero.strength);
		p.writeBoolean(true);
		c.send(p);
	}
}
