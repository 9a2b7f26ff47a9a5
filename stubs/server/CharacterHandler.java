// Stand-in game server (not the real one): the character list, creation, and entering the world.
package server;

import com.game.text.Packet;

import java.io.IOException;
import java.util.Vector;

/**
 * C-122/-128 [i class 0..8, str name] creates a hero (a taken name is refused) and re-sends the
 * list S-122/-128. C-122/-127 [i index] puts that hero into its map: S-122/-127 (FULL), S-103
 * (the map's ground items, other heroes, monsters, NPCs), S-104.
 */
public final class CharacterHandler implements Handler {
	public boolean handle(Client c, byte type, Packet msg) throws IOException {
		if (type != -122 || c.account == null) {
			return false;
		}
		switch (msg.readByte()) {
			case -128: {
				int classType = msg.readInt();
				String name = msg.readString().trim();
				if (name.length() == 0 || name.length() > 12) {
					LoginHandler.refuse(c, "Tên nhân vật không hợp lệ.");
				} else if (classType < 0 || classType > 8) {
					LoginHandler.refuse(c, "Lớp nhân vật không hợp lệ.");
				} else if (c.world.heroNameTaken(name)) {
					LoginHandler.refuse(c, "Tên " + name + " đã có người dùng.");
				} else {
					c.world.newHero(c.account, classType, name);
					sendList(c);
				}
				return true;
			}
			case -127: {
				int index = msg.readInt();
				if (index < 0 || index >= c.account.heroes.size()) {
					LoginHandler.refuse(c, "Không có nhân vật này.");
				} else {
					enterWorld(c, (HeroState) c.account.heroes.elementAt(index));
				}
				return true;
			}
			default:
				return false;
		}
	}

	/** S-122/-128: the account's heroes, each as [i id, HERO]. */
	public static void sendList(Client c) throws IOException {
		Vector heroes = c.account.heroes;
		Packet p = new Packet((byte) -122);
		p.writeByte(-128);
		p.writeByte(heroes.size());
		for (int i = 0; i < heroes.size(); i++) {
			HeroState h = (HeroState) heroes.elementAt(i);
			p.writeInt(h.id);
			h.writeState(p);
		}
		c.send(p);
	}

	/** FULL, then the map state, then the end of world entry. */
	public static void enterWorld(Client c, HeroState h) throws IOException {
		c.hero = h;
		h.enteredAt = System.currentTimeMillis();
		Packet full = new Packet((byte) -122);
		full.writeByte(-127);
		h.writeFull(full);
		c.send(full);
		c.send(mapState(c));
		c.send(new Packet((byte) -104));
		WorldHandler.entered(c);
		QuestHandler.sendState(c);
	}

	/** S-103, as GameScreen.readState reads it. The hero itself is not in the player list. */
	public static Packet mapState(Client c) throws IOException {
		HeroState h = c.hero;
		Packet p = new Packet((byte) -103);
		p.writeShort(h.map); // stage
		p.writeShort(h.map);
		p.writeShort(h.x);
		p.writeShort(h.y);
		ItemHandler.writeGround(c, p); // ground items
		Vector others = c.world.heroesOn(h.map, c);
		p.writeByte(others.size());
		for (int i = 0; i < others.size(); i++) {
			HeroState o = ((Client) others.elementAt(i)).hero;
			p.writeInt(o.id);
			o.writeState(p);
		}
		Vector monsters = c.world.monstersOf(h.map);
		synchronized (c.world) {
			p.writeShort(monsters.size());
			for (int i = 0; i < monsters.size(); i++) {
				((MonsterState) monsters.elementAt(i)).write(p);
			}
		}
		Vector npcs = c.world.npcsOf(h.map);
		p.writeShort(npcs.size());
		for (int i = 0; i < npcs.size(); i++) {
			short[] n = (short[]) npcs.elementAt(i);
			p.writeByte(0); // state
			p.writeShort(n[0]);
			p.writeShort(n[1]);
			p.writeShort(n[2]);
		}
		p.writeByte(0); // team
		p.writeLong(0L); // elapsed
		p.writeInt(0); // animation count
		p.writeBoolean(false); // fast mode
		p.writeBoolean(false); // dialog open
		return p;
	}
}
