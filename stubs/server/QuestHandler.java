// Stand-in game server (not the real one): the main quest from the world data, the mission list,
// the rankings and the schedule, computed from the heroes the server holds.
package server;

import com.app.GameApp;
import com.g.entity.Attribute;
import com.g.entity.MainQuest;
import com.game.text.Packet;

import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

/**
 * Screens asked with C122 [int N]: 94 rankings (rows C-22 [byte tab, byte filter] -> S37), 54 the
 * match list (S54.54, heroes paired by rank), 88 the
 * mission list (S54.88; claims C-70 [short index] -> S50 and the list again), 56 the schedule
 * (S54.56). The main quest (GameApp.mainQuests, by HeroState.quest): talking to an NPC (C54
 * [short id]) whose type the quest names opens its dialogue (S-54); C10 takes the quest, C12 ends
 * a talk step, C11 hands the quest in; killing the step's monster type raises its progress (S24).
 */
public final class QuestHandler implements Handler {
	/** Step kinds of the data's quest steps. */
	static final int KILL = 1;
	static final int TALK = 5;

	public boolean handle(Client c, byte type, Packet msg) throws IOException {
		if (c.hero == null) {
			return false;
		}
		switch (type) {
			case 122: {
				int n = msg.readInt();
				if (n == 94 || n == 88 || n == 56 || n == 54) {
					if (n == 54) {
						sendMatches(c);
					} else if (n == 88) {
						sendMissions(c);
					} else if (n == 56) {
						sendSchedule(c);
					} else {
						Packet p = new Packet((byte) 54);
						p.writeByte(94);
						c.send(p);
					}
					return true;
				}
				return false;
			}
			case -22:
				sendRanking(c, msg.readByte(), msg.readByte());
				return true;
			case -70:
				claim(c, msg.readShort());
				return true;
			case 54:
				return talk(c, msg.readShort());
			case 10:
				takeQuest(c);
				return true;
			case 12:
				endTalk(c);
				return true;
			case 11:
				handIn(c);
				return true;
			default:
				return false;
		}
	}

	// ---------------------------------------------------------------- main quest

	static MainQuest quest(HeroState h) {
		MainQuest[] quests = GameApp.getInstance().mainQuests;
		return h.quest >= 0 && h.quest < quests.length ? quests[h.quest] : null;
	}

	static Attribute step(HeroState h) {
		MainQuest q = quest(h);
		return q != null && h.questStep >= 0 && h.questStep < q.steps.size() ? (Attribute) q.steps.elementAt(h.questStep) : null;
	}

	/** S24: short quest, byte step, int progress. */
	public static void sendState(Client c) throws IOException {
		Packet p = new Packet((byte) 24);
		p.writeShort(c.hero.quest);
		p.writeByte(c.hero.questStep);
		p.writeInt(c.hero.questProgress);
		c.send(p);
	}

	/** S-54: the dialogue of the quest (-1 its opening, -2 its end, else the step's). */
	private static void dialogue(Client c, int module) throws IOException {
		Packet p = new Packet((byte) -54);
		p.writeByte(module);
		c.send(p);
	}

	/** The NPC of that id (its place in the map state's list) on the hero's map: its type, or -1. */
	static int npcType(Client c, int id) {
		Vector npcs = c.world.npcsOf(c.hero.map);
		for (int i = 0; i < npcs.size(); i++) {
			short[] n = (short[]) npcs.elementAt(i);
			if (i == id) {
				return n[0];
			}
		}
		return -1;
	}

	/** C54: talking to the quest's NPC opens its dialogue; other NPCs are left to the world. */
	private static boolean talk(Client c, int id) throws IOException {
		HeroState h = c.hero;
		MainQuest q = quest(h);
		int type = npcType(c, id);
		if (q == null || type < 0) {
			return false;
		}
		Attribute s = step(h);
		if (h.questStep < 0 && type == q.npcId) {
			dialogue(c, -1);
			return true;
		}
		if (s != null && s.kind == TALK && s.baseCost == type) {
			dialogue(c, h.questStep);
			return true;
		}
		if (h.questStep >= q.steps.size() && type == q.npcId) {
			dialogue(c, -2);
			return true;
		}
		if (s != null && type == q.npcId) {
			dialogue(c, h.questStep);
			return true;
		}
		return false;
	}

	private static void takeQuest(Client c) throws IOException {
		HeroState h = c.hero;
		if (quest(h) != null && h.questStep < 0) {
			h.questStep = 0;
			h.questProgress = 0;
			sendState(c);
		}
	}

	/** C12 after a talk step's dialogue: the step is done. */
	private static void endTalk(Client c) throws IOException {
		Attribute s = step(c.hero);
		if (s != null && s.kind == TALK) {
			advance(c);
		}
	}

	private static void handIn(Client c) throws IOException {
		HeroState h = c.hero;
		MainQuest q = quest(h);
		if (q == null || h.questStep < q.steps.size()) {
			return;
		}
		h.exp += 100L * (h.quest + 1);
		h.quest++;
		h.questStep = -1;
		h.questProgress = 0;
		sendState(c);
		// S3: long exp, int hero id; the client's level follows the exp
		Packet p = new Packet((byte) 3);
		p.writeLong(h.exp);
		p.writeInt(h.id);
		c.send(p);
	}

	private static void advance(Client c) throws IOException {
		HeroState h = c.hero;
		h.questStep++;
		h.questProgress = 0;
		sendState(c);
	}

	/** A monster of that type died by the hero's hand: a kill step of that type counts it. */
	public static void onKill(Client c, int monsterType) throws IOException {
		Attribute s = step(c.hero);
		if (s == null || s.kind != KILL || s.baseCost != monsterType) {
			return;
		}
		c.hero.questProgress++;
		if (c.hero.questProgress >= s.capacity) {
			advance(c);
		} else {
			sendState(c);
		}
	}

	// ---------------------------------------------------------------- rankings

	/** The ranked value of a hero on a tab: 0 level, 1 power, 2 wealth. */
	static int value(World w, HeroState h, int tab) {
		switch (tab) {
			case 1:
				return h.maxHp + h.maxMp;
			case 2:
				return h.strength;
			default:
				return SocialHandler.level(w, h);
		}
	}

	/** The heroes of the server ranked on the tab, filtered by class (0 all, k = class row k). */
	public static Vector ranking(World w, int tab, int filter) {
		Vector heroes = new Vector();
		synchronized (w) {
			for (java.util.Enumeration e = w.accounts.elements(); e.hasMoreElements();) {
				Vector v = ((Account) e.nextElement()).heroes;
				for (int i = 0; i < v.size(); i++) {
					HeroState h = (HeroState) v.elementAt(i);
					if (filter <= 0 || h.classType == filter) {
						heroes.addElement(h);
					}
				}
			}
		}
		// highest first, ties by exp then by name
		for (int i = 1; i < heroes.size(); i++) {
			for (int j = i; j > 0; j--) {
				HeroState a = (HeroState) heroes.elementAt(j - 1);
				HeroState b = (HeroState) heroes.elementAt(j);
				long va = value(w, a, tab);
				long vb = value(w, b, tab);
				boolean swap = vb > va || vb == va && (b.exp > a.exp || b.exp == a.exp && b.name.compareTo(a.name) < 0);
				if (!swap) {
					break;
				}
				heroes.setElementAt(b, j - 1);
				heroes.setElementAt(a, j);
			}
		}
		return heroes;
	}

	/** S37: bool, u8 n, [byte, str name, short value, u16, byte class row, str guild]. */
	private static void sendRanking(Client c, int tab, int filter) throws IOException {
		Vector heroes = ranking(c.world, tab, filter);
		int n = Math.min(heroes.size(), 100);
		Packet p = new Packet((byte) 37);
		p.writeBoolean(false);
		p.writeByte(n);
		for (int i = 0; i < n; i++) {
			HeroState h = (HeroState) heroes.elementAt(i);
			p.writeByte(i);
			p.writeString(h.name);
			p.writeShort(Math.min(value(c.world, h, tab), Short.MAX_VALUE));
			p.writeShort(0);
			p.writeByte(h.classType);
			p.writeString("");
		}
		c.send(p);
	}

	/** S54.54: int seconds left, str title, byte n, [str, str, byte result]: the heroes paired by level rank. */
	private static void sendMatches(Client c) throws IOException {
		Vector heroes = ranking(c.world, 0, 0);
		int n = Math.min(heroes.size() / 2, 50);
		Packet p = new Packet((byte) 54);
		p.writeByte(54);
		p.writeInt(600);
		p.writeString("Đấu trường");
		p.writeByte(n);
		for (int i = 0; i < n; i++) {
			HeroState a = (HeroState) heroes.elementAt(2 * i);
			HeroState b = (HeroState) heroes.elementAt(2 * i + 1);
			p.writeString(a.name);
			p.writeString(b.name);
			p.writeByte(0); // not played yet: VS
		}
		c.send(p);
	}

	// ---------------------------------------------------------------- missions

	/** The missions: reach level 1, 2, 4 (group 0) and have 1, 3 friends (group 1); rewards are the data's first usable items. */
	static Vector missions(World w, HeroState h) {
		Vector v = new Vector();
		int[] levels = {1, 2, 4};
		int[] friends = {1, 3};
		int index = 0;
		for (int i = 0; i < levels.length; i++, index++) {
			v.addElement(new int[]{index, 0, levels[i], SocialHandler.level(w, h) >= levels[i] ? 1 : 0});
		}
		int friendCount = 0;
		for (java.util.Enumeration e = h.friends.elements(); e.hasMoreElements();) {
			if (((Byte) e.nextElement()).byteValue() == 0) {
				friendCount++;
			}
		}
		for (int i = 0; i < friends.length; i++, index++) {
			v.addElement(new int[]{index, 1, friends[i], friendCount >= friends[i] ? 1 : 0});
		}
		return v;
	}

	/** The reward item of mission k: the k-th usable item of the data. */
	static int rewardItem(World w, int k) {
		int found = -1;
		for (int i = 0; i < w.data.definitions.length; i++) {
			if (w.data.definitions[i] != null && w.data.definitions[i].name != null && w.data.definitions[i].enabled) {
				found = i;
				if (k-- <= 0) {
					break;
				}
			}
		}
		return found;
	}

	/** S54.88, in MissionScreen.loadState's order. */
	public static void sendMissions(Client c) throws IOException {
		HeroState h = c.hero;
		Vector v = missions(c.world, h);
		Packet p = new Packet((byte) 54);
		p.writeByte(88);
		p.writeInt((int) (System.currentTimeMillis() - h.enteredAt)); // online time (ms)
		p.writeByte(0); // progress count
		p.writeInt(SocialHandler.level(c.world, h)); // score
		for (int i = 0; i < 5; i++) {
			p.writeInt(0);
		}
		p.writeLong(0L);
		p.writeLong(0L);
		p.writeInt(0);
		p.writeBoolean(false);
		p.writeBoolean(false);
		p.writeInt(0);
		p.writeByte(0);
		p.writeBoolean(false); // wheel
		for (int i = 0; i < 5; i++) {
			p.writeLong(0L);
		}
		p.writeByte(0); // base rank
		p.writeByte(0);
		p.writeLong(0L);
		p.writeShort(v.size());
		for (int i = 0; i < v.size(); i++) {
			int[] m = (int[]) v.elementAt(i);
			p.writeShort(m[0]);
			p.writeString(m[1] == 0 ? "Đạt cấp " + m[2] : "Kết " + m[2] + " bạn");
			p.writeShort(m[1]);
			ItemState reward = new ItemState(rewardItem(c.world, m[0]), 1, 0);
			reward.write(p);
			p.writeBoolean(m[3] == 1 && !h.claimed.contains(Integer.valueOf(m[0])));
		}
		for (int i = 0; i < 4; i++) {
			p.writeLong(0L);
		}
		c.send(p);
	}

	/** C-70: the mission's reward goes into the inventory, once. */
	private static void claim(Client c, int index) throws IOException {
		HeroState h = c.hero;
		Vector v = missions(c.world, h);
		int[] m = index >= 0 && index < v.size() ? (int[]) v.elementAt(index) : null;
		if (m == null || m[3] == 0) {
			SocialHandler.refuse(c, "Chưa hoàn thành nhiệm vụ này.");
			return;
		}
		if (h.claimed.contains(Integer.valueOf(index))) {
			SocialHandler.refuse(c, "Đã nhận thưởng rồi.");
			return;
		}
		int slot = SocialHandler.freeSlot(h);
		if (slot < 0) {
			SocialHandler.refuse(c, "Hành trang đã đầy.");
			return;
		}
		h.claimed.addElement(Integer.valueOf(index));
		ItemState item = new ItemState(rewardItem(c.world, index), 1, slot);
		h.items.addElement(item);
		Packet p = new Packet((byte) 50);
		item.write(p);
		c.send(p);
		sendMissions(c);
	}

	// ---------------------------------------------------------------- schedule

	/** S54.56: str summary, u8 n, [str title, str body]: today, who is on, the main quests. */
	public static void sendSchedule(Client c) throws IOException {
		int online = 0;
		synchronized (c.world) {
			for (int i = 0; i < c.world.clients.size(); i++) {
				if (((Client) c.world.clients.elementAt(i)).hero != null) {
					online++;
				}
			}
		}
		Calendar now = Calendar.getInstance();
		MainQuest[] quests = GameApp.getInstance().mainQuests;
		Packet p = new Packet((byte) 54);
		p.writeByte(56);
		p.writeString("Hôm nay " + now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1)
				+ "\\nĐang trực tuyến: " + online + " người");
		p.writeByte(quests.length);
		for (int i = 0; i < quests.length; i++) {
			p.writeString(quests[i].title);
			p.writeString("Cấp yêu cầu: " + quests[i].requiredLevel + "\\n" + quests[i].steps.size() + " bước");
		}
		c.send(p);
	}
}
