// Stand-in game server (not the real one): the world around a hero that has entered it: moves,
// heroes entering and leaving, attacks on the map's monsters, skills' MP, chat and banners.
package server;

import com.app.GameApp;
import com.badlogic.gdx.Gdx;
import com.g.entity.Unit2;
import com.game.text.Packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * On connecting, the client is told the maps' tile images (S-123/-108, see trees).
 * C123 [s x, s y], C124 [s y], C125 [s x] move the hero and go on to the other heroes of the map
 * as S123 [i id, s x, s y]. C127 is answered with S127. C61 [s skill type, s monster] costs the
 * skill's MP (S90 to the map) and lowers the monster's HP by an amount from the hero's level and
 * the skill (S7; at 0 S116, and S75 brings it back at its spawn point later). C21..C28 are chat
 * lines: S22 to the heroes the channel reaches, S1 to both ends of a whisper.
 */
public final class WorldHandler implements Handler {
	/** Milliseconds before a killed monster comes back. */
	static final long RESPAWN_MS = 5000L;
	private static final Timer timer = new Timer("respawn", true);

	public boolean handle(Client c, byte type, Packet msg) throws IOException {
		HeroState h = c.hero;
		if (h == null) {
			return false;
		}
		switch (type) {
			case 123:
				h.x = msg.readShort();
				h.y = msg.readShort();
				sendMove(c);
				return true;
			case 124:
				h.y = msg.readShort();
				sendMove(c);
				return true;
			case 125:
				h.x = msg.readShort();
				sendMove(c);
				return true;
			case 127:
				c.send(new Packet((byte) 127));
				return true;
			case 61:
				attack(c, msg.readShort(), msg.readShort());
				return true;
			case 21:
				chat(c, 0, msg.readString());
				return true;
			case 22:
				msg.readInt(); // the client's setting 14
				chat(c, 1, msg.readString());
				return true;
			case 23:
			case 24:
			case 25:
			case 26:
				chat(c, type - 21, msg.readString());
				return true;
			case 27:
				chat(c, 7, msg.readString());
				return true;
			case 28:
				whisper(c, msg.readString());
				return true;
			default:
				return false;
		}
	}

	/** The hero is in the world: the others of its map see it come (S120), it gets a banner. */
	public static void entered(Client c) throws IOException {
		HeroState h = c.hero;
		Packet p = new Packet((byte) 120);
		p.writeInt(h.id);
		h.writeState(p);
		toMap(c, p, false);
		Packet banner = new Packet((byte) -107);
		banner.writeString("Chào mừng " + h.name + " đến với thế giới!");
		c.send(banner);
	}

	/** The connection is gone: the others of the hero's map see it leave (S-101). */
	public static void left(Client c) {
		if (c.hero == null) {
			return;
		}
		try {
			Packet p = new Packet((byte) -101);
			p.writeInt(c.hero.id);
			toMap(c, p, false);
		} catch (IOException e) {
		}
	}

	/**
	 * S-123/-108 [str folder, i n, n x s tile]: the tiles the maps draw (the codes in each map's
	 * header), whose images the client unzips from folder/iconTree.zip into its tree_ records. The
	 * folder is where this server finds that asset (a file URL on this machine).
	 */
	static Packet trees() throws IOException {
		Vector codes = new Vector();
		for (int m = 0; m < GameApp.getInstance().maps.length; m++) {
			DataInputStream in = new DataInputStream(Gdx.files.internal("arr_map_" + m).read());
			for (int n = in.readShort(); n > 0; n--) {
				Short code = Short.valueOf(in.readShort());
				in.readInt();
				if (!codes.contains(code)) {
					codes.addElement(code);
				}
			}
			in.close();
		}
		String zip = WorldHandler.class.getClassLoader().getResource("iconTree.zip").toString();
		Packet p = new Packet((byte) -123);
		p.writeByte(-108);
		p.writeString(zip.substring(0, zip.lastIndexOf('/')));
		p.writeInt(codes.size());
		for (int i = 0; i < codes.size(); i++) {
			p.writeShort(((Short) codes.elementAt(i)).shortValue());
		}
		return p;
	}

	/** Sends p to every hero on c's map, c itself too when self is set. */
	static void toMap(Client c, Packet p, boolean self) {
		Vector v = c.world.heroesOn(c.hero.map, self ? null : c);
		for (int i = 0; i < v.size(); i++) {
			((Client) v.elementAt(i)).send(p);
		}
	}

	private static void sendMove(Client c) throws IOException {
		Packet p = new Packet((byte) 123);
		p.writeInt(c.hero.id);
		p.writeShort(c.hero.x);
		p.writeShort(c.hero.y);
		toMap(c, p, false);
	}

	/** The hero's level: the rows of the experience table its experience has passed. */
	static int level(HeroState h) {
		long[] table = GameApp.getInstance().expTable;
		int level = 0;
		while (level < table.length && h.exp >= table[level]) {
			level++;
		}
		return level;
	}

	private static void attack(Client c, short skillType, short monsterId) throws IOException {
		HeroState h = c.hero;
		Unit2[] templates = GameApp.getInstance().skillTemplates;
		// The hero's own skill of that type: its template id goes back in S90.
		int tpl = -1;
		for (int i = 0; i < h.skills.length; i++) {
			if (h.skills[i] >= 0 && h.skills[i] < templates.length && templates[h.skills[i]] != null
					&& templates[h.skills[i]].typeIndex == skillType) {
				tpl = h.skills[i];
				break;
			}
		}
		if (tpl < 0) {
			return;
		}
		Unit2 skill = templates[tpl];
		if (h.mp < skill.range) {
			return;
		}
		MonsterState target = null;
		Vector monsters = c.world.monstersOf(h.map);
		synchronized (c.world) {
			for (int i = 0; i < monsters.size(); i++) {
				MonsterState m = (MonsterState) monsters.elementAt(i);
				if (m.id == monsterId && m.state != 4) {
					target = m;
				}
			}
		}
		h.mp -= skill.range;
		Packet cast = new Packet((byte) 90);
		cast.writeInt(h.id);
		cast.writeInt(h.mp);
		cast.writeShort(tpl);
		cast.writeShort(monsterId);
		toMap(c, cast, true);
		if (target == null) {
			return;
		}
		int damage = 20 + 5 * level(h) + 10 * skill.level + h.classType;
		final MonsterState m = target;
		synchronized (c.world) {
			m.hp = Math.max(0, m.hp - damage);
			if (m.hp == 0) {
				m.state = 4;
			}
		}
		Packet hit = new Packet((byte) 7);
		hit.writeShort(m.id);
		hit.writeInt(m.hp);
		hit.writeBoolean(false); // the damage shows as a number
		toMap(c, hit, true);
		if (m.hp == 0) {
			Packet dead = new Packet((byte) 116);
			dead.writeShort(m.id);
			toMap(c, dead, true);
			QuestHandler.onKill(c, m.typeId);
			ItemHandler.drop(c, m.x, m.y);
			final Client killer = c;
			final short map = h.map;
			timer.schedule(new TimerTask() {
				public void run() {
					respawn(killer, map, m);
				}
			}, RESPAWN_MS);
		}
	}

	/** Back at full HP at its spawn point (S75), for the heroes then on its map. */
	static void respawn(Client c, short map, MonsterState m) {
		try {
			synchronized (c.world) {
				m.hp = m.maxHp;
				m.state = 0;
				m.x = m.spawnX;
				m.y = m.spawnY;
			}
			Packet p = new Packet((byte) 75);
			p.writeShort(m.id);
			p.writeShort(0); // kind
			p.writeByte(0); // stage
			p.writeInt(m.hp);
			p.writeInt(m.maxHp);
			p.writeInt(0); // armour
			p.writeByte(0); // variant
			p.writeByte(m.state);
			Vector v = c.world.heroesOn(map, null);
			for (int i = 0; i < v.size(); i++) {
				((Client) v.elementAt(i)).send(p);
			}
		} catch (IOException e) {
		}
	}

	/** S22 [b channel, str sender, str text]: channel 0 reaches the map, the others everyone. */
	private static void chat(Client c, int channel, String text) throws IOException {
		Packet p = new Packet((byte) 22);
		p.writeByte(channel);
		p.writeString(c.hero.name);
		p.writeString(text);
		if (channel == 0) {
			toMap(c, p, true);
			return;
		}
		Vector all = allInWorld(c);
		for (int i = 0; i < all.size(); i++) {
			((Client) all.elementAt(i)).send(p);
		}
	}

	/** "/name: text" goes as S1 [str from, str text, str to] to the named hero and back to the sender. */
	private static void whisper(Client c, String full) throws IOException {
		int colon = full.indexOf(": ");
		String to = (colon < 0 ? full : full.substring(0, colon)).replace("/", "").trim();
		String text = colon < 0 ? "" : full.substring(colon + 2);
		Client target = null;
		Vector all = allInWorld(c);
		for (int i = 0; i < all.size(); i++) {
			Client o = (Client) all.elementAt(i);
			if (o.hero.name.equalsIgnoreCase(to)) {
				target = o;
			}
		}
		if (target == null) {
			Packet p = new Packet((byte) -107);
			p.writeString(to + " không trực tuyến.");
			c.send(p);
			return;
		}
		Packet p = new Packet((byte) 1);
		p.writeString(c.hero.name);
		p.writeString(text);
		p.writeString(target.hero.name);
		target.send(p);
		if (target != c) {
			c.send(p);
		}
	}

	private static Vector allInWorld(Client c) {
		Vector v = new Vector();
		synchronized (c.world) {
			for (int i = 0; i < c.world.clients.size(); i++) {
				Client o = (Client) c.world.clients.elementAt(i);
				if (o.hero != null) {
					v.addElement(o);
				}
			}
		}
		return v;
	}
}
