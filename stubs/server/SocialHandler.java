// Stand-in game server (not the real one): friends, enemies, parties, mailboxes and the chat
// channels beyond the map, world and whisper lines, kept per hero in memory.
package server;

import com.game.text.Packet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Friends C79/C76 (S16, S13, S-49, S82), enemies C-123/-54 and C-18 (S-12, S80), the party
 * C41..C47/C30/C31/C39 (S-50, S44, S43, S-52, S-53), mail C87/C96/C88/C95 (S109, S-51, S17, S28,
 * S-123/-112) and the chat channels C23..C27 each on its own view (S21, S-30, S25, S20, S15;
 * WorldHandler relays the map, world and whisper lines). A name that no hero has is refused with
 * the red banner S-105.
 */
public final class SocialHandler implements Handler {
	/** One mail in a hero's mailbox: the BAR record's fields. */
	public static final class Mail {
		public long id;
		public String subject;
		public String sender;
		public String body;
		public long expireSec;
		public boolean read;
		public int gold;
		public ItemState item;
	}

	private static long nextMailId = 1;
	/** The mail form's fee ("Chi phí 1.000"), in agility; 1% of the gold sent is taken in xu besides. */
	static final int MAIL_FEE = 1000;
	/** The server's world, for FULL (HeroState.writeFull has no world of its own). */
	static World world;

	public SocialHandler(World world) {
		SocialHandler.world = world;
	}

	public boolean handle(Client c, byte type, Packet msg) throws IOException {
		if (c.hero == null) {
			return false;
		}
		switch (type) {
			case 79:
				addFriend(c, msg.readString().trim());
				return true;
			case 76:
				removeFriend(c, msg.readString().trim());
				return true;
			case -18:
				removeEnemy(c, msg.readString().trim());
				return true;
			case -123: {
				if (msg.readByte() != -54) {
					return false;
				}
				addEnemy(c, msg.readString().trim());
				return true;
			}
			case 41:
			{
				byte[] rest = msg.readRemaining();
				invite(c, rest.length == 0 ? null : new Packet(type, rest).readString().trim());
				return true;
			}
			case 31:
				acceptInvite(c, msg.readString());
				return true;
			case 30:
				declineInvite(c, msg.readString());
				return true;
			case 39: {
				String name = msg.readString();
				// C39 also answers a trade request: with the asker's name it is ShopHandler's.
				if (name.equals(c.hero.tradeAsker)) {
					return false;
				}
				askToJoin(c, name);
				return true;
			}
			case 40:
				refuseJoin(c, msg.readString());
				return true;
			case 43:
				sendParty(c.hero, c.world);
				return true;
			case 44:
				leaveParty(c.world, c.hero);
				return true;
			case 45:
				sendPartyList(c);
				return true;
			case 46:
				kick(c, msg.readString());
				return true;
			case 47:
				promote(c, msg.readString());
				return true;
			case 87:
				sendMail(c, msg);
				return true;
			case 96:
				readMail(c, msg.readInt());
				return true;
			case 88:
				deleteMail(c, msg);
				return true;
			case 95:
				takeAttachments(c, msg.readLong());
				return true;
			case 23:
				chat(c, 2, msg.readString());
				return true;
			case 24:
				chat(c, 3, msg.readString());
				return true;
			case 25:
				chat(c, 4, msg.readString());
				return true;
			case 26:
				chat(c, 5, msg.readString());
				return true;
			case 27:
				chat(c, 7, msg.readString());
				return true;
			default:
				return false;
		}
	}

	// ---------------------------------------------------------------- lookups

	/** The hero of that name on any account, or null. */
	public static HeroState findHero(World w, String name) {
		synchronized (w) {
			for (Enumeration e = w.accounts.elements(); e.hasMoreElements();) {
				Vector heroes = ((Account) e.nextElement()).heroes;
				for (int i = 0; i < heroes.size(); i++) {
					HeroState h = (HeroState) heroes.elementAt(i);
					if (h.name.equalsIgnoreCase(name)) {
						return h;
					}
				}
			}
		}
		return null;
	}

	/** The connection whose hero is h, or null when h is not in the world. */
	public static Client clientOf(World w, HeroState h) {
		synchronized (w) {
			for (int i = 0; i < w.clients.size(); i++) {
				Client c = (Client) w.clients.elementAt(i);
				if (c.hero == h) {
					return c;
				}
			}
		}
		return null;
	}

	/** The level Hero.getLevel gives for the exp, from the data's table. */
	public static int level(World w, HeroState h) {
		long remaining = h.exp;
		int level = 0;
		long[] table = w.data.expTable;
		while (level < table.length && remaining >= table[level]) {
			remaining -= table[level];
			level++;
		}
		return level;
	}

	private static void banner(Client c, int type, String text) throws IOException {
		Packet p = new Packet((byte) type);
		p.writeString(text);
		c.send(p);
	}

	/** The client's own refusal: the red banner (S-105). */
	public static void refuse(Client c, String text) throws IOException {
		banner(c, -105, text);
	}

	// ---------------------------------------------------------------- friends and enemies

	private static void addFriend(Client c, String name) throws IOException {
		HeroState me = c.hero;
		HeroState other = findHero(c.world, name);
		if (other == null || other == me) {
			refuse(c, "Không tìm thấy nhân vật " + name + ".");
			return;
		}
		Client oc = clientOf(c.world, other);
		Byte kind = (Byte) me.friends.get(other.name);
		if (kind != null && kind.byteValue() == 0) {
			banner(c, -106, other.name + " đã là bạn của bạn.");
			return;
		}
		me.friends.put(other.name, Byte.valueOf((byte) 0));
		if (kind == null) {
			Packet p = new Packet((byte) 16);
			p.writeString(other.name);
			p.writeByte(0);
			p.writeBoolean(oc != null);
			c.send(p);
		} else {
			// accepting the other's request
			Packet p = new Packet((byte) 13);
			p.writeString(other.name);
			p.writeByte(0);
			p.writeBoolean(oc != null);
			c.send(p);
		}
		Byte back = (Byte) other.friends.get(me.name);
		if (back == null) {
			// The other hero sees the request (kind 2) with a notice.
			other.friends.put(me.name, Byte.valueOf((byte) 2));
			if (oc != null) {
				Packet p = new Packet((byte) -49);
				p.writeString(me.name);
				p.writeByte(2);
				oc.send(p);
			}
		}
	}

	private static void removeFriend(Client c, String name) throws IOException {
		HeroState me = c.hero;
		Object key = null;
		for (Enumeration e = me.friends.keys(); e.hasMoreElements();) {
			String n = (String) e.nextElement();
			if (n.equalsIgnoreCase(name)) {
				key = n;
			}
		}
		if (key == null) {
			refuse(c, "Không tìm thấy nhân vật " + name + ".");
			return;
		}
		me.friends.remove(key);
		Packet p = new Packet((byte) 82);
		p.writeString((String) key);
		c.send(p);
	}

	private static void addEnemy(Client c, String name) throws IOException {
		HeroState other = findHero(c.world, name);
		if (other == null || other == c.hero) {
			refuse(c, "Không tìm thấy nhân vật " + name + ".");
			return;
		}
		if (!c.hero.enemies.contains(other.name)) {
			c.hero.enemies.addElement(other.name);
			Packet p = new Packet((byte) -12);
			p.writeString(other.name);
			p.writeBoolean(clientOf(c.world, other) != null);
			c.send(p);
		}
	}

	private static void removeEnemy(Client c, String name) throws IOException {
		for (int i = 0; i < c.hero.enemies.size(); i++) {
			String n = (String) c.hero.enemies.elementAt(i);
			if (n.equalsIgnoreCase(name)) {
				c.hero.enemies.removeElementAt(i);
				Packet p = new Packet((byte) 80);
				p.writeString(n);
				c.send(p);
				return;
			}
		}
		refuse(c, "Không tìm thấy nhân vật " + name + ".");
	}

	/** The friends part of FULL: short n, [str name, byte kind, bool online]. */
	public static void writeFriends(HeroState h, Packet p) throws IOException {
		Vector names = new Vector();
		for (Enumeration e = h.friends.keys(); e.hasMoreElements();) {
			names.addElement(e.nextElement());
		}
		p.writeShort(names.size());
		for (int i = 0; i < names.size(); i++) {
			String n = (String) names.elementAt(i);
			HeroState f = findHero(world, n);
			p.writeString(n);
			p.writeByte(((Byte) h.friends.get(n)).byteValue());
			p.writeBoolean(f != null && clientOf(world, f) != null);
		}
	}

	/** The enemies part of FULL: short n, [str name, bool online]. */
	public static void writeEnemies(HeroState h, Packet p) throws IOException {
		p.writeShort(h.enemies.size());
		for (int i = 0; i < h.enemies.size(); i++) {
			String n = (String) h.enemies.elementAt(i);
			HeroState f = findHero(world, n);
			p.writeString(n);
			p.writeBoolean(f != null && clientOf(world, f) != null);
		}
	}

	// ---------------------------------------------------------------- party

	/** C41 without a name makes a party; with a name it invites, or takes in one who asked. */
	private static void invite(Client c, String name) throws IOException {
		HeroState me = c.hero;
		if (me.party == null) {
			me.party = new Vector();
			me.party.addElement(me);
			if (name == null) {
				sendParty(me, c.world);
			}
		}
		if (name == null) {
			return;
		}
		HeroState other = findHero(c.world, name);
		Client oc = other == null ? null : clientOf(c.world, other);
		if (oc == null || other == me) {
			refuse(c, "Không tìm thấy nhân vật " + name + ".");
			return;
		}
		if (other.party != null) {
			refuse(c, other.name + " đã có tổ đội.");
			return;
		}
		if (me.party.size() >= com.g.entity.Inventory.MAX_MEMBERS) {
			refuse(c, "Tổ đội đã đủ người.");
			return;
		}
		if (me.name.equals(other.joinRequest) && me.party.elementAt(0) == me) {
			join(c.world, me.party, other);
			return;
		}
		other.invitedBy = me.name;
		Packet p = new Packet((byte) -53);
		p.writeString(me.name);
		oc.send(p);
	}

	private static void acceptInvite(Client c, String name) throws IOException {
		HeroState me = c.hero;
		HeroState leader = findHero(c.world, name);
		if (leader == null || !leader.name.equals(me.invitedBy) || leader.party == null || me.party != null) {
			refuse(c, "Lời mời không còn hiệu lực.");
			return;
		}
		if (leader.party.size() >= com.g.entity.Inventory.MAX_MEMBERS) {
			refuse(c, "Tổ đội đã đủ người.");
			return;
		}
		me.invitedBy = null;
		join(c.world, leader.party, me);
	}

	private static void declineInvite(Client c, String name) throws IOException {
		HeroState leader = findHero(c.world, name);
		c.hero.invitedBy = null;
		Client lc = leader == null ? null : clientOf(c.world, leader);
		if (lc != null) {
			banner(lc, -106, c.hero.name + " từ chối lời mời tổ đội.");
		}
	}

	/** C39 name: asks the leader of name's party to take this hero in (S-52 to the leader). */
	private static void askToJoin(Client c, String name) throws IOException {
		HeroState other = findHero(c.world, name);
		if (other == null || other.party == null || c.hero.party != null) {
			refuse(c, "Không tìm thấy tổ đội của " + name + ".");
			return;
		}
		HeroState leader = (HeroState) other.party.elementAt(0);
		Client lc = clientOf(c.world, leader);
		if (lc == null) {
			refuse(c, "Không tìm thấy tổ đội của " + name + ".");
			return;
		}
		c.hero.joinRequest = leader.name;
		Packet p = new Packet((byte) -52);
		p.writeString(c.hero.name);
		lc.send(p);
	}

	private static void refuseJoin(Client c, String name) throws IOException {
		HeroState other = findHero(c.world, name);
		if (other != null && c.hero.name.equals(other.joinRequest)) {
			other.joinRequest = null;
			Client oc = clientOf(c.world, other);
			if (oc != null) {
				banner(oc, -106, c.hero.name + " từ chối cho vào tổ đội.");
			}
		}
	}

	private static void join(World w, Vector party, HeroState h) throws IOException {
		h.joinRequest = null;
		h.invitedBy = null;
		party.addElement(h);
		h.party = party;
		for (int i = 0; i < party.size(); i++) {
			sendParty((HeroState) party.elementAt(i), w);
		}
	}

	/** S-50 (the party, leader first) to h, or S44 when h has none. */
	public static void sendParty(HeroState h, World w) throws IOException {
		Client c = clientOf(w, h);
		if (c == null) {
			return;
		}
		if (h.party == null) {
			c.send(new Packet((byte) 44));
			return;
		}
		Packet p = new Packet((byte) -50);
		p.writeByte(h.party.size());
		p.writeShort(h.party.size());
		for (int i = 0; i < h.party.size(); i++) {
			HeroState m = (HeroState) h.party.elementAt(i);
			p.writeByte(m.classType); // avatar: the base frame
			p.writeByte(m.classType);
			p.writeShort(level(w, m));
			p.writeString(m.name);
		}
		c.send(p);
	}

	public static void leaveParty(World w, HeroState h) throws IOException {
		Vector party = h.party;
		if (party == null) {
			sendParty(h, w);
			return;
		}
		party.removeElement(h);
		h.party = null;
		sendParty(h, w);
		if (party.size() == 1) {
			// a party of one is no party
			HeroState last = (HeroState) party.elementAt(0);
			last.party = null;
			sendParty(last, w);
			return;
		}
		for (int i = 0; i < party.size(); i++) {
			sendParty((HeroState) party.elementAt(i), w);
		}
	}

	private static void kick(Client c, String name) throws IOException {
		HeroState me = c.hero;
		HeroState other = findHero(c.world, name);
		if (me.party == null || me.party.elementAt(0) != me || other == null || other.party != me.party || other == me) {
			refuse(c, "Chỉ đội trưởng mới làm được việc này.");
			return;
		}
		leaveParty(c.world, other);
	}

	private static void promote(Client c, String name) throws IOException {
		HeroState me = c.hero;
		HeroState other = findHero(c.world, name);
		if (me.party == null || me.party.elementAt(0) != me || other == null || other.party != me.party) {
			refuse(c, "Chỉ đội trưởng mới làm được việc này.");
			return;
		}
		me.party.removeElement(other);
		me.party.insertElementAt(other, 0);
		for (int i = 0; i < me.party.size(); i++) {
			sendParty((HeroState) me.party.elementAt(i), c.world);
		}
	}

	/** S43: the parties of the heroes in the world, by their leaders. */
	private static void sendPartyList(Client c) throws IOException {
		Vector parties = new Vector();
		synchronized (c.world) {
			for (int i = 0; i < c.world.clients.size(); i++) {
				HeroState h = ((Client) c.world.clients.elementAt(i)).hero;
				if (h != null && h.party != null && !parties.contains(h.party)) {
					parties.addElement(h.party);
				}
			}
		}
		Packet p = new Packet((byte) 43);
		p.writeByte(parties.size());
		for (int i = 0; i < parties.size(); i++) {
			Vector party = (Vector) parties.elementAt(i);
			HeroState leader = (HeroState) party.elementAt(0);
			p.writeBoolean(party == c.hero.party);
			p.writeByte(party.size());
			p.writeByte(leader.classType);
			p.writeByte(leader.classType);
			p.writeShort(level(c.world, leader));
			p.writeString(leader.name);
		}
		c.send(p);
	}

	// ---------------------------------------------------------------- mail

	/** C87: str subject, str recipient, str body, int gold, int inventory slot (-1: none). */
	private static void sendMail(Client c, Packet msg) throws IOException {
		String subject = msg.readString().trim();
		String to = msg.readString().trim();
		String body = msg.readString().trim();
		int gold = msg.readInt();
		int slot = msg.readInt();
		HeroState me = c.hero;
		HeroState other = findHero(c.world, to);
		if (other == null) {
			refuse(c, "Không tìm thấy nhân vật " + to + ".");
			return;
		}
		if (gold < 0 || gold + gold / 100 > me.strength || me.agility < MAIL_FEE) {
			refuse(c, "Không đủ tiền để gửi.");
			return;
		}
		ItemState item = null;
		if (slot >= 0) {
			for (int i = 0; i < me.items.size(); i++) {
				if (((ItemState) me.items.elementAt(i)).slot == slot) {
					item = (ItemState) me.items.elementAt(i);
				}
			}
			if (item == null) {
				refuse(c, "Không có vật phẩm này.");
				return;
			}
			me.items.removeElement(item);
			// S-123/-70: the slot is now empty
			Packet p = new Packet((byte) -123);
			p.writeByte(-70);
			p.writeByte(1);
			p.writeShort(slot);
			c.send(p);
		}
		me.strength -= gold + gold / 100;
		me.agility -= MAIL_FEE;
		// S28: luck, xu, agility
		Packet paid = new Packet((byte) 28);
		paid.writeInt(me.luck);
		paid.writeInt(me.strength);
		paid.writeInt(me.agility);
		c.send(paid);
		Mail m = new Mail();
		synchronized (SocialHandler.class) {
			m.id = nextMailId++;
		}
		m.subject = subject;
		m.sender = me.name;
		m.body = body;
		m.expireSec = System.currentTimeMillis() / 1000L + 30L * 24 * 3600;
		m.gold = gold;
		m.item = item;
		synchronized (other.mail) {
			other.mail.insertElementAt(m, 0);
		}
		Packet clear = new Packet((byte) -123);
		clear.writeByte(-112);
		c.send(clear);
		banner(c, -106, "Đã gửi thư cho " + other.name + ".");
		Client oc = clientOf(c.world, other);
		if (oc != null) {
			sendMailbox(oc);
			banner(oc, -106, "Bạn có thư mới từ " + me.name + ".");
		}
	}

	/** S17: the hero's gold. */
	public static void sendGold(Client c) throws IOException {
		Packet p = new Packet((byte) 17);
		p.writeInt(c.hero.strength);
		p.writeBoolean(false);
		c.send(p);
	}

	/** S109: short n, [BAR]. */
	public static void sendMailbox(Client c) throws IOException {
		Packet p = new Packet((byte) 109);
		writeMailbox(c.hero, p);
		c.send(p);
	}

	/** The mailbox as S109 and FULL carry it: short n, [BAR]. */
	public static void writeMailbox(HeroState h, Packet p) throws IOException {
		synchronized (h.mail) {
			p.writeShort(h.mail.size());
			for (int i = 0; i < h.mail.size(); i++) {
				Mail m = (Mail) h.mail.elementAt(i);
				p.writeLong(m.id);
				p.writeString(m.subject);
				p.writeString(m.sender);
				p.writeString(m.body);
				p.writeLong(m.expireSec);
				p.writeBoolean(m.read);
				p.writeBoolean(false); // locked
				p.writeInt(m.gold);
				p.writeInt(0);
				p.writeInt(0);
				p.writeInt(0);
				p.writeLong(0L);
				p.writeBoolean(m.item != null);
				if (m.item != null) {
					m.item.write(p);
				}
			}
		}
	}

	private static Mail findMail(HeroState h, long id) {
		synchronized (h.mail) {
			for (int i = 0; i < h.mail.size(); i++) {
				Mail m = (Mail) h.mail.elementAt(i);
				if (m.id == id) {
					return m;
				}
			}
		}
		return null;
	}

	private static void readMail(Client c, int id) throws IOException {
		Mail m = findMail(c.hero, id);
		if (m != null && !m.read) {
			m.read = true;
			sendMailbox(c);
		}
	}

	/** C88: int n, n x int id: those mails go. */
	private static void deleteMail(Client c, Packet msg) throws IOException {
		int n = msg.readInt();
		for (int i = 0; i < n; i++) {
			Mail m = findMail(c.hero, msg.readInt());
			if (m != null) {
				synchronized (c.hero.mail) {
					c.hero.mail.removeElement(m);
				}
			}
		}
		sendMailbox(c);
	}

	/** C95: the mail's gold and item go to the hero; S-51 empties the mail on the client. */
	private static void takeAttachments(Client c, long id) throws IOException {
		HeroState me = c.hero;
		Mail m = findMail(me, id);
		if (m == null || (m.gold == 0 && m.item == null)) {
			refuse(c, "Thư không có gì để nhận.");
			return;
		}
		if (m.item != null) {
			int slot = freeSlot(me);
			if (slot < 0) {
				refuse(c, "Hành trang đã đầy.");
				return;
			}
			m.item.slot = (short) slot;
			me.items.addElement(m.item);
			Packet p = new Packet((byte) 50);
			m.item.write(p);
			c.send(p);
			m.item = null;
		}
		if (m.gold > 0) {
			me.strength += m.gold;
			m.gold = 0;
			sendGold(c);
		}
		Packet p = new Packet((byte) -51);
		p.writeShort((int) m.id);
		c.send(p);
	}

	/** The first inventory slot no item holds, or -1. */
	public static int freeSlot(HeroState h) {
		for (int s = 0; s < h.inventoryCapacity; s++) {
			boolean used = false;
			for (int i = 0; i < h.items.size(); i++) {
				if (((ItemState) h.items.elementAt(i)).slot == s) {
					used = true;
				}
			}
			if (!used) {
				return s;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- chat

	/**
	 * Channel 2 (S21) reaches every hero in the world, 3 (S-30) the heroes on the speaker's map,
	 * 4 (S25) the speaker alone (no guilds here), 5 (S20) the party, 7 (S15) everyone.
	 */
	private static void chat(Client c, int channel, String text) throws IOException {
		Packet p;
		switch (channel) {
			case 2:
				p = new Packet((byte) 21);
				break;
			case 3:
				p = new Packet((byte) -30);
				break;
			case 4:
				p = new Packet((byte) 25);
				break;
			case 5:
				p = new Packet((byte) 20);
				break;
			default:
				p = new Packet((byte) 15);
				break;
		}
		p.writeString(c.hero.name);
		p.writeString(text);
		Vector to = new Vector();
		synchronized (c.world) {
			for (int i = 0; i < c.world.clients.size(); i++) {
				Client o = (Client) c.world.clients.elementAt(i);
				if (o.hero == null) {
					continue;
				}
				boolean reach;
				switch (channel) {
					case 3:
						reach = o.hero.map == c.hero.map;
						break;
					case 4:
						reach = o == c;
						break;
					case 5:
						reach = o == c || (c.hero.party != null && c.hero.party.contains(o.hero));
						break;
					default:
						reach = true;
						break;
				}
				if (reach) {
					to.addElement(o);
				}
			}
		}
		for (int i = 0; i < to.size(); i++) {
			((Client) to.elementAt(i)).send(p);
		}
	}
}
