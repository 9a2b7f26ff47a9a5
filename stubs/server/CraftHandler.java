// Stand-in game server (not the real one): the crafting windows (forge, upgrade, salvage, reforge,
// fusion, transfer, compose, enchant, workbench, and the smith's material windows), answered from the hero's items
// and the world data's cost tables.
package server;

import com.app.GameApp;
import com.g.entity.ItemStack;
import com.g.entity.Skill;
import com.g.entity.Strings;
import com.game.text.Packet;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * C122 [81..95] opens the window (S54.x). Forge C-52 -> S-123/-61 preview, C-51 -> S77; upgrade
 * C107 -> S57; salvage C105 -> S59; reforge C-47 -> S61; fusion C-46 -> S55, C-123/-69 -> S34;
 * transfer C104 -> S58; compose C108 -> S98; enchant C-20/C-34/C-39 -> S-123/-70 (S-21, S17); workbench
 * C-123/83 -> S60. Items given on the side (gems, split effects, forge outputs) come with S121.
 * Tapping the smith (NPC type 3) opens, one per tap in turn, the windows only the server opens:
 * S54.65/66/67 (confirm C-123/65..67 -> S100), S54.76 (C-123/76 -> S60), S54.91 (C-123/91 -> S56)
 * and the enchant windows S54.78, 60-63 and 68-71.
 */
public final class CraftHandler implements Handler {
	/** The windows of the upgrade menu. */
	private static final int[] WINDOWS = {81, 82, 83, 84, 85, 87, 90, 95};
	private final Random random = new Random();
	/** Fusion window level (Integer) by hero. */
	private final Hashtable fusionLevels = new Hashtable();
	/** The smith's windows, opened in turn, and the next one (Integer index) by hero. */
	private static final int[] SMITH_WINDOWS = {65, 66, 67, 76, 91, 78, 60, 61, 62, 63, 68, 69, 70, 71};
	/** By enchant kind - 60: the rarities of the worn piece its gems go into, as ItemStack.isWeapon and the others class them. */
	private static final int[][] ENCHANT_PIECES = {{1}, {2, 7, 8}, {5, 6, 9}, {0, 3, 4}, {}, {}, {}, {}, {1}, {2, 7, 8}, {0, 3, 4}, {5, 6, 9}};
	private static final int SMITH = 3;
	private final Hashtable smithTurns = new Hashtable();

	public boolean handle(Client c, byte type, Packet msg) throws IOException {
		if (c.hero == null) {
			return false;
		}
		HeroState h = c.hero;
		switch (type) {
			case 122: {
				byte[] body = msg.readRemaining();
				if (body.length != 4) {
					return false;
				}
				int v = new Packet(type, body).readInt();
				for (int i = 0; i < WINDOWS.length; i++) {
					if (WINDOWS[i] == v) {
						Packet p = new Packet((byte) 54);
						p.writeByte(v);
						if (v == 87) {
							p.writeByte(fusionLevel(h));
						}
						c.send(p);
						return true;
					}
				}
				return false;
			}
			case -52:
				forgePreview(c, msg.readInt(), msg.readInt());
				return true;
			case -51:
				forge(c, msg.readInt(), msg.readInt());
				return true;
			case 107:
				upgrade(c, msg);
				return true;
			case 105:
				salvage(c, msg.readInt(), msg.readInt());
				return true;
			case -47:
				reforge(c, msg.readInt(), msg.readInt());
				return true;
			case -46:
				fuse(c, msg);
				return true;
			case 104:
				transfer(c, msg);
				return true;
			case 108:
				compose(c, msg);
				return true;
			case -20:
			case -34:
			case -39:
				enchant(c, type, msg);
				return true;
			case 54:
				return openSmithWindow(c, msg.readShort());
			case -123: {
				byte sub = msg.readByte();
				if (sub == 65 || sub == 66 || sub == 67 || sub == 76) {
					materialWindow(c, sub, msg);
					return true;
				}
				if (sub == 91) {
					combine(c, msg);
					return true;
				}
				if (sub == -69) {
					raiseFusionLevel(c);
					return true;
				}
				if (sub == 83) {
					workbench(c, msg);
					return true;
				}
				return false;
			}
			default:
				return false;
		}
	}

	// ---- the hero's items in the client's containers (0 inventory, 2 equipped) ----

	private static ItemState find(HeroState h, int container, int slot) {
		if (container == 0) {
			return ShopHandler.itemAt(h, slot);
		}
		if (container == 2) {
			for (int i = 0; i < h.equipped.size(); i++) {
				ItemState it = (ItemState) h.equipped.elementAt(i);
				if (ShopHandler.def(it.id) != null && ShopHandler.def(it.id).rarity == slot) {
					return it;
				}
			}
		}
		return null;
	}

	/** The client's own item object for the state, to use its stage and effect rules. */
	private static ItemStack stack(ItemState it) {
		ItemStack s = new ItemStack();
		s.itemId = it.id;
		s.noted = it.noted;
		s.millisLeft = it.millisLeft;
		s.typeId = it.typeId;
		s.charges = it.charges;
		s.effectsData = it.effects;
		return s;
	}

	private static void setStage(ItemState it, int stage) {
		ItemStack s = stack(it);
		try {
			s.setStage(stage);
			it.effects = s.effectsData;
		} catch (Exception e) {
			// no effects to step
		}
		it.charges = (byte) stage;
	}

	private static void writeSlots(Packet p, Vector slots) throws IOException {
		p.writeByte(slots.size());
		for (int i = 0; i < slots.size(); i++) {
			p.writeShort(((Integer) slots.elementAt(i)).intValue());
		}
	}

	/** Reads [byte n, n x short slot], as writeSlots writes it. */
	private static Vector readSlots(Packet msg) throws IOException {
		Vector slots = new Vector();
		for (int n = msg.readByte(); n > 0; n--) {
			slots.addElement(Integer.valueOf(msg.readShort()));
		}
		return slots;
	}

	/** Removes one inventory item per slot (noted items too), giving back the slots removed. */
	private static Vector consume(HeroState h, Vector slots) {
		Vector done = new Vector();
		for (int i = 0; i < slots.size(); i++) {
			ItemState it = ShopHandler.itemAt(h, ((Integer) slots.elementAt(i)).intValue());
			if (it != null) {
				h.items.removeElement(it);
				done.addElement(Integer.valueOf(it.slot));
			}
		}
		return done;
	}

	/** The items in those bag slots, each of a stack counted. */
	private static int amountOf(HeroState h, Vector slots) {
		int n = 0;
		for (int i = 0; i < slots.size(); i++) {
			ItemState it = ShopHandler.itemAt(h, ((Integer) slots.elementAt(i)).intValue());
			n += it == null ? 0 : it.amount;
		}
		return n;
	}

	/** Items (ItemState) into free slots, told with S121; those without room are dropped. */
	private static void giveAll(Client c, Vector items) throws IOException {
		Vector given = new Vector();
		for (int i = 0; i < items.size(); i++) {
			if (ShopHandler.give(c.hero, (ItemState) items.elementAt(i))) {
				given.addElement(items.elementAt(i));
			}
		}
		if (given.size() > 0) {
			c.send(ShopHandler.currencyItems(c.hero, given));
		}
	}

	/** Takes the cost from agility first, the rest from xu; false when both together fall short. */
	private static boolean pay(HeroState h, int cost) {
		if ((long) h.agility + h.strength < cost) {
			return false;
		}
		int fromAgility = Math.min(h.agility, cost);
		h.agility -= fromAgility;
		h.strength -= cost - fromAgility;
		return true;
	}

	private static int[] costTable(ItemState it, boolean amounts) {
		GameApp d = GameApp.getInstance();
		ItemStack s = stack(it);
		if (s.isTypeOne()) {
			return amounts ? d.layerRef : d.messages;
		}
		if (s.isEvenTypes()) {
			return amounts ? d.rank : d.scrollPos;
		}
		if (s.isOddTypes()) {
			return amounts ? d.chunkIndex : d.startTime;
		}
		return new int[0];
	}

	private static int at(int[] table, int i) {
		return i >= 0 && i < table.length ? table[i] : 0;
	}

	// ---- forge ----

	/** Forge outputs: for each effect whose type names an item, that item (the effect's value as amount). */
	private static Vector forgeOutputs(ItemState it) {
		Vector v = new Vector();
		GameApp d = GameApp.getInstance();
		Skill[] effects = stack(it).parseEffects();
		for (int i = 0; effects != null && i < effects.length; i++) {
			int t = effects[i].data[0];
			if (t < 0 || t >= d.itemTypes.length || d.itemTypes[t] == null) {
				continue;
			}
			for (int id = 0; id < d.definitions.length; id++) {
				if (ShopHandler.def(id) != null && ShopHandler.def(id).name.equals(d.itemTypes[t].desc)) {
					v.addElement(new ItemState(id, Math.max(1, effects[i].data.length > 1 ? effects[i].data[1] : 1), 0));
					break;
				}
			}
		}
		return v;
	}

	private void forgePreview(Client c, int container, int slot) throws IOException {
		ItemState it = find(c.hero, container, slot);
		Vector out = it == null ? new Vector() : forgeOutputs(it);
		Packet p = Packet.newPacketC((byte) -61);
		p.writeByte(Math.min(out.size(), 16));
		for (int i = 0; i < out.size() && i < 16; i++) {
			((ItemState) out.elementAt(i)).write(p);
		}
		c.send(p);
	}

	/**
	 * C-51: one charge of the item is spent, its outputs go to the inventory; S77 shows the item in the
	 * window (and clears its inventory slot there), S83 then gives the inventory as held here, the item too.
	 */
	private void forge(Client c, int container, int slot) throws IOException {
		HeroState h = c.hero;
		ItemState it = find(h, container, slot);
		if (it == null || it.charges <= 0) {
			return;
		}
		giveAll(c, forgeOutputs(it));
		it.charges--;
		Packet p = new Packet((byte) 77);
		p.writeByte(container);
		p.writeShort(slot);
		it.write(p);
		c.send(p);
		c.send(ShopHandler.inventory(83, h));
	}

	// ---- upgrade ----

	/** C107 [byte c, short s, short charm slot or -1, byte n, n x short material slot]. */
	private void upgrade(Client c, Packet msg) throws IOException {
		HeroState h = c.hero;
		int container = msg.readByte();
		int slot = msg.readShort();
		int charm = msg.readShort();
		Vector materials = readSlots(msg);
		GameApp d = GameApp.getInstance();
		boolean success;
		boolean kept = true;
		Vector used;
		int extra = -1;
		ItemState it;
		synchronized (c.world) {
			it = find(h, container, slot);
			if (it == null) {
				return;
			}
			int stage = Math.min(it.charges + 1, 17);
			int cost = at(costTable(it, false), stage);
			int required = at(costTable(it, true), stage);
			int total = 0;
			for (int i = 0; i < materials.size(); i++) {
				ItemState m = ShopHandler.itemAt(h, ((Integer) materials.elementAt(i)).intValue());
				if (m != null) {
					total += at(d.itemValues, m.id);
				}
			}
			// The rate the client shows: the materials' worth against the stage's requirement.
			int rate = required > 0 ? 100 * total / required : 0;
			if (rate < 10 || !pay(h, cost)) {
				return;
			}
			used = consume(h, materials);
			if (charm >= 0 && ShopHandler.itemAt(h, charm) != null) {
				h.items.removeElement(ShopHandler.itemAt(h, charm));
				extra = charm;
			}
			success = this.random.nextInt(100) < rate;
			if (success) {
				setStage(it, stage);
			}
		}
		Packet p = new Packet((byte) 57);
		p.writeBoolean(success);
		p.writeBoolean(kept);
		p.writeInt(h.strength);
		p.writeInt(h.agility);
		writeSlots(p, used);
		p.writeShort(extra);
		it.write(p);
		p.writeByte(container);
		c.send(p);
	}

	// ---- salvage ----

	/** C105: the item goes back to stage 0, a third of its worth comes back as gems and of its cost as agility (S121); S59. */
	private void salvage(Client c, int container, int slot) throws IOException {
		HeroState h = c.hero;
		GameApp d = GameApp.getInstance();
		ItemState it = find(h, container, slot);
		if (it == null || it.charges <= 0) {
			return;
		}
		long worth = 0;
		long paid = 0;
		int[] table = costTable(it, true);
		for (int i = it.charges; i > 0; i--) {
			worth += at(table, i);
			paid += at(costTable(it, false), i);
		}
		// Paid out like the client's preview: largest gem first.
		long left = worth / 3;
		Vector gems = new Vector();
		for (int t = d.tiers.length - 1; t >= 0 && gems.size() < 16; t--) {
			while (d.tiers[t] > 0 && left >= d.tiers[t] && gems.size() < 16) {
				left -= d.tiers[t];
				ItemState g = new ItemState(t, 1, 0);
				g.noted = true;
				gems.addElement(g);
			}
		}
		// A third of the stages' cost comes back too, the value the client shows ("Thu được").
		h.agility += (int) (paid / 3);
		setStage(it, 0);
		giveAll(c, gems);
		if (gems.size() == 0) {
			c.send(ShopHandler.currencyItems(h, gems));
		}
		Packet p = new Packet((byte) 59);
		it.write(p);
		p.writeByte(container);
		c.send(p);
	}

	// ---- reforge ----

	/** C-47: the slot-code effects (199-206) split off into their stones 406-413 (S121), as many as their tiers took (lives), for as much; S61. */
	private void reforge(Client c, int container, int slot) throws IOException {
		HeroState h = c.hero;
		GameApp d = GameApp.getInstance();
		ItemState it = find(h, container, slot);
		if (it == null) {
			return;
		}
		Skill[] effects = stack(it).parseEffects();
		Vector keep = new Vector();
		Vector out = new Vector();
		int cost = 0;
		for (int i = 0; effects != null && i < effects.length; i++) {
			int code = effects[i].getSlotCode();
			if (code >= 0) {
				// The stones its tiers took (lives[0..tier]), at least one, as the window shows them.
				int stones = 0;
				for (int t = 0; t <= effects[i].getTier(); t++) {
					stones += at(d.lives, t);
				}
				stones = Math.max(stones, 1);
				cost += stones;
				ItemState o = new ItemState(code, stones, 0);
				o.noted = true;
				out.addElement(o);
			} else {
				keep.addElement(effects[i]);
			}
		}
		if (out.size() == 0 || !pay(h, cost)) {
			return;
		}
		it.effects = ItemStack.encodeEffects(keep);
		giveAll(c, out);
		Packet p = new Packet((byte) 61);
		it.write(p);
		p.writeByte(container);
		c.send(p);
	}

	// ---- fusion ----

	private int fusionLevel(HeroState h) {
		Integer l = (Integer) this.fusionLevels.get(h);
		return l == null ? 0 : l.intValue();
	}

	/** C-123/-69: the window level rises (500, then 1000 xu), at most to 2; S34. */
	private void raiseFusionLevel(Client c) throws IOException {
		HeroState h = c.hero;
		int level = fusionLevel(h);
		if (level < 2 && h.strength >= (level == 0 ? 500 : 1000)) {
			h.strength -= level == 0 ? 500 : 1000;
			level++;
			this.fusionLevels.put(h, Integer.valueOf(level));
			SocialHandler.sendGold(c);
		}
		Packet p = new Packet((byte) 34);
		p.writeByte(level);
		c.send(p);
	}

	/**
	 * C-46 [byte c, short s, byte n, n x short material slot]: the stones (406-413, all of one id) raise
	 * their effect (199-206) on the item tier by tier, each tier taking lives[tier] stones, as the
	 * window's preview computes it (ItemStack.upgradeEffect); all the stones sent are used; S55.
	 */
	private void fuse(Client c, Packet msg) throws IOException {
		HeroState h = c.hero;
		int container = msg.readByte();
		int slot = msg.readShort();
		Vector materials = readSlots(msg);
		ItemState it = find(h, container, slot);
		if (it == null || materials.size() == 0) {
			return;
		}
		int stone = -1;
		int count = 0;
		for (int i = 0; i < materials.size(); i++) {
			ItemState m = ShopHandler.itemAt(h, ((Integer) materials.elementAt(i)).intValue());
			if (m == null || (stone != -1 && m.id != stone)) {
				return;
			}
			stone = m.id;
			count += m.amount;
		}
		ItemStack s = stack(it);
		Vector effects = new Vector();
		Skill existing = s.collectEffect(effects, stone);
		if (existing == null) {
			if (Skill.getTypeId(stone) < 0 || effects.size() >= s.getTierLevel() + fusionLevel(h)) {
				return;
			}
			Vector all = new Vector();
			Skill[] base = s.parseEffects();
			for (int i = 0; base != null && i < base.length; i++) {
				all.addElement(base[i]);
			}
			if (s.hasCombatEffect()) {
				all.insertElementAt(Skill.forType(stone), all.size() - 1);
			} else {
				all.addElement(Skill.forType(stone));
			}
			s.effectsData = ItemStack.encodeEffects(all);
		} else if (existing.isAdvanced()) {
			return;
		}
		int[] result = s.upgradeEffect(count, stone);
		if (result == null || result[1] == result[2]) {
			return;
		}
		it.effects = s.effectsData;
		Vector used = consume(h, materials);
		Packet p = new Packet((byte) 55);
		writeSlots(p, used);
		it.write(p);
		p.writeByte(container);
		c.send(p);
	}

	// ---- transfer ----

	/** C104 [byte c0, short s0, byte c1, short s1, short s2]: the first item's stage moves to the second; S58. */
	private void transfer(Client c, Packet msg) throws IOException {
		HeroState h = c.hero;
		int c0 = msg.readByte();
		int s0 = msg.readShort();
		int c1 = msg.readByte();
		int s1 = msg.readShort();
		int s2 = msg.readShort();
		ItemState from = find(h, c0, s0);
		ItemState to = find(h, c1, s1);
		if (from == null || to == null || from == to) {
			return;
		}
		int stage = from.charges;
		setStage(from, 0);
		setStage(to, stage);
		if (s2 >= 0 && ShopHandler.itemAt(h, s2) != null) {
			h.items.removeElement(ShopHandler.itemAt(h, s2));
		}
		Packet p = new Packet((byte) 58);
		from.write(p);
		p.writeByte(c0);
		to.write(p);
		p.writeByte(c1);
		p.writeShort(s2);
		c.send(p);
	}

	// ---- compose ----

	/** C108 [bool noted mode, byte n, n x short slot]: the stones make one of the next tier, for its requirement in agility; S98. */
	private void compose(Client c, Packet msg) throws IOException {
		HeroState h = c.hero;
		GameApp d = GameApp.getInstance();
		boolean noted = msg.readFlag();
		Vector slots = readSlots(msg);
		if (slots.size() == 0) {
			return;
		}
		ItemState first = ShopHandler.itemAt(h, ((Integer) slots.elementAt(0)).intValue());
		if (first == null) {
			return;
		}
		// The tier the client shows: the highest whose threshold the stones' total worth passes.
		long worth = 0;
		for (int i = 0; i < slots.size(); i++) {
			ItemState m = ShopHandler.itemAt(h, ((Integer) slots.elementAt(i)).intValue());
			worth += m == null ? 0 : at(d.tierValues, m.id);
		}
		int tier = d.tierValues.length - 1;
		while (tier >= 0 && worth <= d.tierValues[tier]) {
			tier--;
		}
		int cost = at(d.tierRequirements, tier + 1);
		int next = -1;
		// The result is the stone of the level the client shows as the next one (tier + 2).
		for (int id = 0; id < d.definitions.length; id++) {
			if (ShopHandler.def(id) != null && ShopHandler.def(id).level == tier + 2 && ShopHandler.def(id).rarity == ShopHandler.def(first.id).rarity) {
				next = id;
				break;
			}
		}
		if (next < 0 || h.agility < cost) {
			return;
		}
		h.agility -= cost;
		Vector used = consume(h, slots);
		ItemState made = new ItemState(next, 1, 0);
		made.noted = noted;
		ShopHandler.give(h, made);
		Packet p = new Packet((byte) 98);
		p.writeInt(h.strength);
		p.writeInt(h.agility);
		writeSlots(p, used);
		made.write(p);
		c.send(p);
	}

	// ---- enchant ----

	/**
	 * C-20 [n, n x (c, s)], C-34 [kind, n, ...], C-39 [kind, n, ..., option]: the items are used
	 * (S-123/-70 lists them). For kinds 60-63 and 68-71 they are gems set into the worn piece of the
	 * window's kind (ENCHANT_PIECES), a stage per gem (S-21); 68-71 take the fee the window shows
	 * (350 xu for 68, 200 for the others; S17).
	 */
	private void enchant(Client c, byte type, Packet msg) throws IOException {
		HeroState h = c.hero;
		int kind = type == -20 ? 78 : msg.readByte();
		Vector slots = new Vector();
		for (int n = msg.readByte(); n > 0; n--) {
			int container = msg.readByte();
			int slot = msg.readShort();
			if (container == 0) {
				slots.addElement(Integer.valueOf(slot));
			}
		}
		ItemState worn = null;
		for (int i = 0; kind != 78 && i < h.equipped.size(); i++) {
			ItemState it = (ItemState) h.equipped.elementAt(i);
			for (int r = 0; r < ENCHANT_PIECES[kind - 60].length; r++) {
				if (ENCHANT_PIECES[kind - 60][r] == ShopHandler.def(it.id).rarity) {
					worn = it;
				}
			}
		}
		int fee = kind == 68 ? 350 : kind > 68 ? 200 : 0;
		if (kind != 78 && (worn == null || h.strength < fee)) {
			LoginHandler.message(c, worn == null ? "Hãy mặc trang bị để phù phép." : "Không đủ xu.");
			return;
		}
		// a cell holds a whole stack: each gem in it is a stage
		int gems = amountOf(h, slots);
		Vector used = consume(h, slots);
		Packet p = Packet.newPacketC((byte) -70);
		writeSlots(p, used);
		c.send(p);
		if (worn != null && gems > 0) {
			setStage(worn, Math.min(worn.charges + gems, 17));
			p = new Packet((byte) -21);
			worn.write(p);
			c.send(p);
			h.strength -= fee;
			SocialHandler.sendGold(c);
		}
	}

	// ---- workbench ----

	/** C-123/83 [byte n, n x (byte c, short s)], main item first: each material adds an attack effect; S60. */
	private void workbench(Client c, Packet msg) throws IOException {
		HeroState h = c.hero;
		int n = msg.readByte();
		if (n <= 0) {
			return;
		}
		int container = msg.readByte();
		ItemState it = find(h, container, msg.readShort());
		Vector slots = new Vector();
		for (int i = 1; i < n; i++) {
			msg.readByte();
			slots.addElement(Integer.valueOf(msg.readShort()));
		}
		if (it == null) {
			return;
		}
		Vector used = consume(h, slots);
		for (int i = 0; i < used.size(); i++) {
			it.effects = it.effects.length() == 0 ? "0,5" : it.effects + ";0,5";
		}
		Packet p = new Packet((byte) 60);
		it.write(p);
		p.writeByte(container);
		writeSlots(p, used);
		c.send(p);
	}

	// ---- the smith's windows ----

	/** C54 on the smith: S54 of the hero's next window in turn (91 carries its tab labels). */
	private boolean openSmithWindow(Client c, int id) throws IOException {
		Vector npcs = c.world.npcsOf(c.hero.map);
		if (id < 0 || id >= npcs.size() || ((short[]) npcs.elementAt(id))[0] != SMITH) {
			return false;
		}
		Integer turn = (Integer) this.smithTurns.get(c.hero);
		int t = turn == null ? 0 : turn.intValue();
		this.smithTurns.put(c.hero, Integer.valueOf((t + 1) % SMITH_WINDOWS.length));
		Packet p = new Packet((byte) 54);
		p.writeByte(SMITH_WINDOWS[t]);
		if (SMITH_WINDOWS[t] == 91) {
			p.writeByte(2);
			p.writeString("Ghép");
			p.writeString(Strings.itemLabel);
		}
		c.send(p);
		return true;
	}

	/**
	 * C-123/65..67, 76 [byte c, short s, byte n, n x short slot]: each material item used (each of a
	 * stacked cell) raises the item a stage; S100 (76: S60), then the fee the window shows (200 xu,
	 * 76: 100) is taken (S17).
	 */
	private void materialWindow(Client c, byte window, Packet msg) throws IOException {
		HeroState h = c.hero;
		int container = msg.readByte();
		int slot = msg.readShort();
		Vector materials = readSlots(msg);
		ItemState it = find(h, container, slot);
		int fee = window == 76 ? 100 : 200;
		if (it == null || materials.size() == 0) {
			return;
		}
		if (h.strength < fee) {
			LoginHandler.message(c, "Không đủ xu.");
			return;
		}
		int stages = amountOf(h, materials);
		Vector used = consume(h, materials);
		setStage(it, Math.min(it.charges + stages, 17));
		Packet p = new Packet((byte) (window == 76 ? 60 : 100));
		it.write(p);
		p.writeByte(container);
		writeSlots(p, used);
		c.send(p);
		h.strength -= fee;
		SocialHandler.sendGold(c);
	}

	/** C-123/91 [byte n, n x (byte c, short s)]: the first item takes the first effect of each other one, which is used; S56. */
	private void combine(Client c, Packet msg) throws IOException {
		HeroState h = c.hero;
		Vector items = new Vector();
		Vector containers = new Vector();
		for (int n = msg.readByte(); n > 0; n--) {
			int container = msg.readByte();
			ItemState it = find(h, container, msg.readShort());
			if (it != null && !items.contains(it)) {
				items.addElement(it);
				containers.addElement(Integer.valueOf(container));
			}
		}
		if (items.size() == 0) {
			return;
		}
		ItemState result = (ItemState) items.elementAt(0);
		for (int i = 1; i < items.size(); i++) {
			ItemState m = (ItemState) items.elementAt(i);
			Skill[] effects = stack(m).parseEffects();
			if (effects != null && effects.length > 0) {
				result.effects = result.effects.length() == 0 ? effects[0].serialize() : result.effects + ";" + effects[0].serialize();
			}
			h.items.removeElement(m);
			h.equipped.removeElement(m);
		}
		Packet p = new Packet((byte) 56);
		p.writeByte(items.size());
		p.writeByte(((Integer) containers.elementAt(0)).intValue());
		result.write(p);
		for (int i = 1; i < items.size(); i++) {
			ItemState m = (ItemState) items.elementAt(i);
			int container = ((Integer) containers.elementAt(i)).intValue();
			p.writeByte(container);
			p.writeShort(container == 0 ? m.slot : ShopHandler.def(m.id).rarity);
		}
		c.send(p);
	}
}
