// Stand-in game server (not the real one): the wheel, the bonus round, the world map's slot grid and
// travel through a gateway to the map at its other end, computed from the hero and the world data.
package server;

import com.game.text.Packet;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Wheel: C54 [s npc] on the festival NPC opens it (S54.79); C-10 (open) answers S-10 [b credits,
 * b prize, b count, b state]; C-11 (spin) picks a segment 1-5 at random, pays its prize to the
 * hero (count x 100 of the first currency, S17) and
 * answers S-11 [b credits, b prize, b count, b state, b segment]. Bonus round: C122 [i 86] answers
 * S54.86 [bool hasState, (b bet, b round, b cell, b kind, bool finished), s points]; C72 [i bet 0-2]
 * starts a round (S19), C74 [i 0] goes on to the next round (S19, or a loss), C74 [i 1] takes the
 * win (S18), C74 [] after the end clears the round (S74, then S54.86 with the new points); C-24
 * [i option] changes 10 points into currency. World map: C-6 answers S-6 [s cells, s slot, s slots,
 * s n, n x (s cell, s heroes)] for the hero's map; C-7 [b slot] moves the hero to that slot (S-6,
 * S-103). A position (C123/C124/C125) inside a gateway's box puts the hero beside the box of the
 * other end, on the other map (the old map sees it leave, the new one is entered as on world entry:
 * S-103, S-104, S120); a position that travels nothing goes on to the other handlers.
 * NPC menus (World.MENU_NPCS): C54 on
 * such an NPC answers S26 [s name, s rows]; its row C53 [i -4, b row] opens the row's window (any but
 * the score list as C122 [i window] would), the score list S54.57 [bool listed, b n, n x (s name, i points, i minutes in the world, i 0)] of the heroes
 * in the world by bonus-round points; C-123/-87 takes the hero off that list or puts it back (S54.57
 * again); C-89 and C-123/-88 buy points (buyPoints); an empty C-89 is a notice's OK, taken without an answer.
 */
public final class MiscHandler implements Handler {
	private static final int[] BET_COSTS = {2, 10, 50};
	private static final int SLOTS = 9;
	/** The NPC type whose talk opens the wheel. */
	private static final int FESTIVAL_NPC = 28;
	/** How far outside a gateway's box a sent position still counts (the client sends every 60 px). */
	private static final int GATE_MARGIN = 64;
	private final Random random = new Random();
	/** The NPC menu (Integer, index in World.MENU_NPCS) each hero (HeroState) has open. */
	private final Hashtable menus = new Hashtable();
	/** The heroes taken off the score list. */
	private final Vector unlisted = new Vector();

	public boolean handle(Client c, byte type, Packet msg) throws IOException {
		HeroState h = c.hero;
		if (h == null) {
			return false;
		}
		switch (type) {
			case 54: {
				int id = msg.readShort();
				return openWheel(c, id) || openMenu(c, id);
			}
			case 53:
				return menuRow(c, msg.readInt(), msg.readByte());
			case -123: {
				byte sub = msg.readByte();
				if (sub == -88) {
					String n = msg.readString().trim();
					buyPoints(c, n.matches("[0-9]{1,9}") ? Integer.parseInt(n) : 0, 1, 0, true);
					return true;
				}
				if (sub != -87) {
					return false;
				}
				if (!this.unlisted.removeElement(h)) {
					this.unlisted.addElement(h);
				}
				sendScores(c);
				return true;
			}
			case -89: {
				// an empty C-89 is a notice's OK (MessageDialog): taken, nothing to answer
				byte[] body = msg.readRemaining();
				if (body.length == 0) {
					return true;
				}
				msg = new Packet(type, body);
				int amount = msg.readInt();
				int unit = msg.readInt();
				buyPoints(c, amount, unit, unit / 2, false);
				return true;
			}
			case -10:
				sendWheel(c, (byte) -10, -1);
				return true;
			case -11:
				spin(c);
				return true;
			case 122:
				if (msg.readInt() != 86) {
					return false;
				}
				sendBonus(c);
				return true;
			case 72:
				startRound(c, msg.readInt());
				return true;
			case 74:
				playRound(c, msg.readRemaining());
				return true;
			case -24:
				convert(c, msg.readInt());
				return true;
			case -6:
				sendSlots(c);
				return true;
			case -7:
				chooseSlot(c, msg.readByte());
				return true;
			case 123:
				return travel(c, msg.readShort(), msg.readShort());
			case 125:
				return travel(c, msg.readShort(), h.y);
			case 124:
				return travel(c, h.x, msg.readShort());
			default:
				return false;
		}
	}

	/** C54 [s npc]: talking to the festival NPC (type 28, "Lễ hội") opens the wheel (S54.79). */
	private static boolean openWheel(Client c, int id) throws IOException {
		Vector npcs = c.world.npcsOf(c.hero.map);
		if (id < 0 || id >= npcs.size() || ((short[]) npcs.elementAt(id))[0] != FESTIVAL_NPC) {
			return false;
		}
		Packet p = new Packet((byte) 54);
		p.writeByte(79);
		c.send(p);
		return true;
	}

	/** C54 [s npc]: an NPC with a menu (World.MENU_NPCS) shows it, S26 [its name, its rows]. */
	private boolean openMenu(Client c, int id) throws IOException {
		int type = QuestHandler.npcType(c, id);
		for (int m = 0; type >= 0 && m < World.MENU_NPCS.length; m++) {
			if (World.MENU_NPCS[m] == type) {
				this.menus.put(c.hero, Integer.valueOf(m));
				Packet p = new Packet((byte) 26);
				p.writeString(c.world.data.templates[type].name);
				p.writeString(String.join(";", World.MENU_ROWS[m]));
				c.send(p);
				return true;
			}
		}
		return false;
	}

	/** C53 [i -4, b row]: the row of the hero's open NPC menu opens its window (S54). */
	private boolean menuRow(Client c, int code, int row) throws IOException {
		Integer m = (Integer) this.menus.get(c.hero);
		if (code != -4 || m == null || row < 0 || row >= World.MENU_WINDOWS[m.intValue()].length) {
			return false;
		}
		int window = World.MENU_WINDOWS[m.intValue()][row];
		if (window == 57) {
			sendScores(c);
		} else {
			// asked as the client asks it, C122 [int window], of the handler that answers it
			c.dispatch((byte) 122, new byte[] {0, 0, 0, (byte) window});
		}
		return true;
	}

	/**
	 * The score list's side windows: "Quy đổi" (C-89 [i amount, i unit]) pays amount x unit agility and
	 * the fee in xu for half of that cost in points (its 50% rate); "Tên" (C-123/-88 [s n]) pays n
	 * vitality for n points. S121 gives the balances, then the list again; what the hero can't pay is
	 * refused (S-105).
	 */
	private void buyPoints(Client c, int amount, int unit, int fee, boolean vitality) throws IOException {
		HeroState h = c.hero;
		long cost = (long) amount * unit;
		if (amount <= 0 || unit <= 0 || cost > (vitality ? h.vitality : h.agility) || fee > h.strength) {
			SocialHandler.refuse(c, "Không đủ để quy đổi.");
			return;
		}
		if (vitality) {
			h.vitality -= (int) cost;
			h.bonusPoints += (int) cost;
		} else {
			h.agility -= (int) cost;
			h.strength -= fee;
			h.bonusPoints += (int) (cost / 2);
		}
		c.send(ShopHandler.currencyItems(h, new Vector()));
		sendScores(c);
	}

	/** S54.57: whether the hero is listed, then the listed heroes in the world, most bonus-round points first. */
	private void sendScores(Client c) throws IOException {
		Vector heroes = new Vector();
		synchronized (c.world) {
			for (int i = 0; i < c.world.clients.size(); i++) {
				HeroState o = ((Client) c.world.clients.elementAt(i)).hero;
				if (o != null && !this.unlisted.contains(o)) {
					int at = 0;
					while (at < heroes.size() && ((HeroState) heroes.elementAt(at)).bonusPoints >= o.bonusPoints) {
						at++;
					}
					heroes.insertElementAt(o, at);
				}
			}
		}
		Packet p = new Packet((byte) 54);
		p.writeByte(57);
		p.writeBoolean(!this.unlisted.contains(c.hero));
		p.writeByte(heroes.size());
		for (int i = 0; i < heroes.size(); i++) {
			HeroState o = (HeroState) heroes.elementAt(i);
			p.writeString(o.name);
			p.writeInt(o.bonusPoints);
			p.writeInt((int) ((System.currentTimeMillis() - o.enteredAt) / 60000L));
			p.writeInt(0);
		}
		c.send(p);
	}

	/** S-10 (segment -1) or S-11 with the segment the wheel stops on. */
	private static void sendWheel(Client c, byte type, int segment) throws IOException {
		HeroState h = c.hero;
		Packet p = new Packet(type);
		p.writeByte(h.wheelCredits);
		p.writeByte(h.wheelPrize);
		p.writeByte(h.wheelCount);
		p.writeByte(h.wheelState);
		if (segment >= 0) {
			p.writeByte(segment);
		}
		c.send(p);
	}

	private void spin(Client c) throws IOException {
		HeroState h = c.hero;
		if (h.wheelState >= 2 || h.wheelCredits <= 0) {
			sendWheel(c, (byte) -11, 0);
			return;
		}
		int segment = 1 + this.random.nextInt(5);
		h.wheelCredits--;
		// The prize names a sprite template (the wheel shows its name): the segment's own row when
		// the data has it, else the first named row.
		h.wheelPrize = namedTemplate(c, segment);
		h.wheelCount = 6 - segment;
		h.wheelState = h.wheelCredits > 0 ? 1 : 2;
		h.strength += 100 * h.wheelCount;
		sendWheel(c, (byte) -11, segment);
		sendStrength(c, true);
	}

	private static int namedTemplate(Client c, int row) {
		Object[] t = c.world.data.templates;
		if (row < t.length && t[row] != null && c.world.data.templates[row].name != null) {
			return row;
		}
		for (int i = 0; i < t.length; i++) {
			if (t[i] != null && c.world.data.templates[i].name != null) {
				return i;
			}
		}
		return 0;
	}

	/** S17 [i strength, bool banner]: the first currency. */
	private static void sendStrength(Client c, boolean banner) throws IOException {
		Packet p = new Packet((byte) 17);
		p.writeInt(c.hero.strength);
		p.writeBoolean(banner);
		c.send(p);
	}

	private static void sendBonus(Client c) throws IOException {
		HeroState h = c.hero;
		Packet p = new Packet((byte) 54);
		p.writeByte(86);
		boolean hasState = h.bonusRound >= 0 || h.bonusFinished;
		p.writeBoolean(hasState);
		if (hasState) {
			p.writeByte(h.bonusBet);
			p.writeByte(h.bonusRound);
			p.writeByte(h.bonusCell);
			p.writeByte(h.bonusKind);
			p.writeBoolean(h.bonusFinished);
		}
		p.writeShort(h.bonusPoints);
		c.send(p);
	}

	/** S19 [b round, b cell, b kind, bool finished], or S18 with no items after it. */
	private static void sendRound(Client c, byte type) throws IOException {
		HeroState h = c.hero;
		Packet p = new Packet(type);
		p.writeByte(h.bonusRound);
		p.writeByte(h.bonusCell);
		p.writeByte(h.bonusKind);
		p.writeBoolean(h.bonusFinished);
		if (type == 18) {
			p.writeShort(0);
		}
		c.send(p);
	}

	private void startRound(Client c, int bet) throws IOException {
		HeroState h = c.hero;
		if (h.bonusRound >= 0 || h.bonusFinished || bet < 0 || bet >= BET_COSTS.length) {
			return;
		}
		if (h.bonusPoints < BET_COSTS[bet]) {
			LoginHandler.message(c, "Không đủ điểm để đặt cược.");
			return;
		}
		h.bonusPoints -= BET_COSTS[bet];
		h.bonusBet = bet;
		h.bonusRound = 0;
		light(h);
		sendRound(c, (byte) 19);
	}

	/** A cell of the 22 and its kind (0-3) at random. */
	private void light(HeroState h) {
		h.bonusCell = this.random.nextInt(22);
		h.bonusKind = this.random.nextInt(4);
	}

	/** C74's body: an int choice, or nothing once the round is finished. */
	private void playRound(Client c, byte[] body) throws IOException {
		HeroState h = c.hero;
		if (body.length < 4) {
			// C74 with no body: the finished round is cleared, the points shown again.
			if (h.bonusFinished) {
				h.bonusRound = h.bonusCell = h.bonusKind = -1;
				h.bonusFinished = false;
				c.send(new Packet((byte) 74));
				sendBonus(c);
			}
			return;
		}
		Packet choice = new Packet((byte) 74, body);
		if (h.bonusRound < 0 || h.bonusFinished) {
			return;
		}
		if (choice.readInt() == 0 && h.bonusRound < 6) {
			// On to the next round: kind 0 loses what the rounds so far had won.
			h.bonusRound++;
			light(h);
			if (h.bonusKind == 0) {
				h.bonusFinished = true;
			}
			sendRound(c, (byte) 19);
			return;
		}
		// Taking the win: the bet times the data's value for the kind and round (round + 1 without it).
		int value = h.bonusRound + 1;
		int[][] table = c.world.data.inventory;
		if (table != null && h.bonusKind < table.length && table[h.bonusKind] != null && h.bonusRound < table[h.bonusKind].length) {
			value = table[h.bonusKind][h.bonusRound];
		}
		h.bonusPoints += BET_COSTS[h.bonusBet] * value;
		h.bonusFinished = true;
		sendRound(c, (byte) 18);
	}

	/** 10 points into 100 of the first currency (option 0); the other options are not offered here. */
	private static void convert(Client c, int option) throws IOException {
		HeroState h = c.hero;
		if (option != 0) {
			LoginHandler.message(c, "Chưa thể quy đổi mục này.");
			return;
		}
		if (h.bonusPoints < 10) {
			LoginHandler.message(c, "Không đủ điểm để quy đổi.");
			return;
		}
		h.bonusPoints -= 10;
		h.strength += 100;
		sendStrength(c, true);
		sendBonus(c);
	}

	/** S-6: the slots of the hero's map, each with the heroes in it. */
	private static void sendSlots(Client c) throws IOException {
		HeroState h = c.hero;
		int[] counts = new int[SLOTS];
		counts[h.mapSlot]++;
		Vector others = c.world.heroesOn(h.map, c);
		for (int i = 0; i < others.size(); i++) {
			HeroState o = ((Client) others.elementAt(i)).hero;
			if (o.mapSlot >= 0 && o.mapSlot < SLOTS) {
				counts[o.mapSlot]++;
			}
		}
		int n = 0;
		for (int i = 0; i < SLOTS; i++) {
			if (counts[i] > 0) {
				n++;
			}
		}
		Packet p = new Packet((byte) -6);
		p.writeShort(SLOTS);
		p.writeShort(h.mapSlot);
		p.writeShort(SLOTS);
		p.writeShort(n);
		for (int i = 0; i < SLOTS; i++) {
			if (counts[i] > 0) {
				p.writeShort(i);
				p.writeShort(counts[i]);
			}
		}
		c.send(p);
	}

	private static void chooseSlot(Client c, int slot) throws IOException {
		if (slot >= 0 && slot < SLOTS) {
			c.hero.mapSlot = slot;
		}
		sendSlots(c);
		// The map state again: the client waits for it (busy) after asking.
		c.send(CharacterHandler.mapState(c));
	}

	/**
	 * A position inside a gateway's box on the hero's map (the box of either end) moves the hero to
	 * the other end, on that map, beside its box just past GATE_MARGIN on the map's inner side: its
	 * first position there travels nothing, and walking into that box (as the world map's route does)
	 * travels back. Returns true when the hero travelled (the position belongs to the old map).
	 */
	private static boolean travel(Client c, int x, int y) throws IOException {
		HeroState h = c.hero;
		short[][] gates = c.world.data.gateways;
		int inside = -1;
		int to = 0;
		for (int k = 0; k < gates.length && inside < 0; k++) {
			short[] g = gates[k];
			if (g == null || g.length < 10) {
				continue;
			}
			if (g[0] == h.map && near(g, 1, x, y)) {
				inside = k;
				to = 5;
			} else if (g[5] == h.map && near(g, 6, x, y)) {
				inside = k;
				to = 0;
			}
		}
		if (inside < 0) {
			return false;
		}
		short[] g = gates[inside];
		// The old map sees the hero leave; the new one is entered as on world entry.
		WorldHandler.left(c);
		h.map = g[to];
		int left = Math.min(g[to + 1], g[to + 3]);
		int right = Math.max(g[to + 1], g[to + 3]);
		h.x = (short) (left < GATE_MARGIN ? right + GATE_MARGIN + 1 : left - GATE_MARGIN - 1);
		h.y = (short) ((g[to + 2] + g[to + 4]) / 2);
		c.send(CharacterHandler.mapState(c));
		c.send(new Packet((byte) -104));
		WorldHandler.entered(c);
		return true;
	}

	private static boolean near(short[] g, int at, int x, int y) {
		return x >= Math.min(g[at], g[at + 2]) - GATE_MARGIN && x <= Math.max(g[at], g[at + 2]) + GATE_MARGIN
				&& y >= Math.min(g[at + 1], g[at + 3]) - GATE_MARGIN && y <= Math.max(g[at + 1], g[at + 3]) + GATE_MARGIN;
	}
}
