// Stand-in game server (not the real one): everything the server keeps, in memory, and the world
// data it reads through the client's own loader (GameApp.loadData), so ids agree.
package server;

import com.app.GameApp;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Files;

import java.util.Hashtable;
import java.util.Vector;

public final class World {
	/** Accounts by lower-case name. */
	public final Hashtable accounts = new Hashtable();
	/** Connections (Client) that are open. */
	public final Vector clients = new Vector();
	/** Monsters (MonsterState) by map id (Integer), made when a map is first entered. */
	public final Hashtable monsters = new Hashtable();
	public final GameApp data;
	private int nextHeroId = 1;
	/** Ground items (ItemHandler.Ground) by map id (Integer), put when a map is first entered. */
	public final Hashtable groundItems = new Hashtable();
	/** NPC menus (S26, answered by MiscHandler): the NPC types that have one, each one's rows and the window (S54) of each row. */
	public static final int[] MENU_NPCS = {100, 98, 102};
	public static final String[][] MENU_ROWS = {{"Bảng điểm"}, {"Nhiệm vụ ngày"}, {"Cửa hàng"}};
	public static final int[][] MENU_WINDOWS = {{57}, {88}, {6}};

	public World() {
		// In its own process the server has no libGDX application: the desktop file access reads
		// the data asset from the class path.
		if (Gdx.files == null) {
			Gdx.files = newFiles();
		}
		GameApp.loadData();
		this.data = GameApp.getInstance();
	}

	private static Files newFiles() {
		String[] names = {"com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files", "com.badlogic.gdx.backends.headless.HeadlessFiles"};
		for (int i = 0; i < names.length; i++) {
			try {
				return (Files) Class.forName(names[i]).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
			}
		}
		return null;
	}

	public synchronized void addClient(Client c) {
		if (!this.clients.contains(c)) {
			this.clients.addElement(c);
		}
	}

	public synchronized void removeClient(Client c) {
		this.clients.removeElement(c);
	}

	public synchronized Account findAccount(String name) {
		return (Account) this.accounts.get(name.toLowerCase());
	}

	/** The account of that name, made with this password if it is new. */
	public synchronized Account openAccount(String name, String password) {
		Account a = findAccount(name);
		if (a == null) {
			a = new Account(name, password);
			this.accounts.put(name.toLowerCase(), a);
		}
		return a;
	}

	public synchronized boolean heroNameTaken(String name) {
		for (java.util.Enumeration e = this.accounts.elements(); e.hasMoreElements();) {
			Vector heroes = ((Account) e.nextElement()).heroes;
			for (int i = 0; i < heroes.size(); i++) {
				if (((HeroState) heroes.elementAt(i)).name.equalsIgnoreCase(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The map a new hero starts on: the first end of the first gateway, else the first map. */
	public short startMap() {
		if (this.data.gateways.length > 0) {
			return this.data.gateways[0][0];
		}
		for (int i = 0; i < this.data.maps.length; i++) {
			if (this.data.maps[i] != null && this.data.maps[i].name != null) {
				return (short) i;
			}
		}
		return 0;
	}

	/** A new hero of the picked class (0..8: class row 1..9), with starting items and every skill. */
	public synchronized HeroState newHero(Account a, int classType, String name) {
		HeroState h = new HeroState();
		h.id = this.nextHeroId++;
		h.accountName = a.name;
		h.name = name;
		h.classType = (byte) (classType + 1);
		h.map = startMap();
		h.x = 200;
		h.y = 200;
		h.maxHp = h.hp = 200 + 20 * classType;
		h.hp = h.maxHp / 2; // a new hero comes in hurt, so a potion shows what it heals
		h.maxMp = h.mp = 100 + 10 * classType;
		h.strength = 1000;
		h.agility = 5000; // the market's sale fees (1000 to 10000) are paid with it
		h.luck = 100;
		h.vitality = 10;
		// A weapon, an armour piece, healing potions and a material (ids of the data file).
		int[][] starter = {{10, 1}, {11, 1}, {160, 5}, {12, 3}};
		for (int i = 0; i < starter.length; i++) {
			if (starter[i][0] < this.data.definitions.length && this.data.definitions[starter[i][0]] != null) {
				h.items.addElement(new ItemState(starter[i][0], starter[i][1], h.items.size()));
			}
		}
		// To try each crafting window: a forge box (forges 2 hides), a weapon at stage 6 with a reforge
		// code (stone 406's effect at tier 1: reforge, fusion base, transfer source, salvage into gems), a
		// transfer charm, two stones 406 (fuse that effect to tier 2), two gems to compose, a workbench blank.
		int[][] crafting = {{14, 1, 1}, {10, 1, 6}, {15, 1, 0}, {406, 2, 0}, {1, 1, 0}, {1, 1, 0}, {16, 1, 0}};
		String[] effects = {"14,2", "199,1,-1,1", "", "", "", "", ""};
		for (int i = 0; i < crafting.length; i++) {
			ItemState it = new ItemState(crafting[i][0], crafting[i][1], h.items.size());
			it.charges = (byte) crafting[i][2];
			it.effects = effects[i];
			h.items.addElement(it);
		}
		// For the smith's combining window (S54.91): two pieces whose first effect is at its maximum.
		int[][] maxed = {{11, 0}, {48, 0}};
		String[] maxedEffects = {"1,5,5", "2,10,10"};
		for (int i = 0; i < maxed.length; i++) {
			ItemState it = new ItemState(maxed[i][0], 1, h.items.size());
			it.effects = maxedEffects[i];
			h.items.addElement(it);
		}
		h.skills = new short[this.data.skillTemplates.length];
		for (int i = 0; i < h.skills.length; i++) {
			h.skills[i] = (short) i;
		}
		if (h.skills.length > 0) {
			h.selectedSkill = this.data.skillTemplates[0].typeIndex;
		}
		a.heroes.addElement(h);
		return h;
	}

	/** Heroes in the world on that map, but not the given one. */
	public synchronized Vector heroesOn(short map, Client except) {
		Vector v = new Vector();
		for (int i = 0; i < this.clients.size(); i++) {
			Client c = (Client) this.clients.elementAt(i);
			if (c != except && c.hero != null && c.hero.map == map) {
				v.addElement(c);
			}
		}
		return v;
	}

	/** The map's monsters: two of each monster type the data has, placed around the start point, standing on the maps' floor (y 300, tools/MakeMaps.java), where S75 brings them back. */
	public synchronized Vector monstersOf(short map) {
		Vector v = (Vector) this.monsters.get(Integer.valueOf(map));
		if (v == null) {
			v = new Vector();
			for (int t = 0; t < this.data.levels.length; t++) {
				if (this.data.levels[t] == null || this.data.levels[t].width <= 0) {
					continue;
				}
				for (int k = 0; k < 2; k++) {
					v.addElement(new MonsterState(v.size(), t, 320 + 80 * k + 40 * t, 300, 100 + 50 * t));
				}
			}
			this.monsters.put(Integer.valueOf(map), v);
		}
		return v;
	}

	/** The map's NPCs as {type, x, y}: the named NPC types of the data, on the start map, 116 apart so each name and title reads on its own,
	 * beside the block at x 500-560, and the last one short of the right-edge gateway's reach (MiscHandler.travel). */
	public Vector npcsOf(short map) {
		Vector v = new Vector();
		if (map != startMap()) {
			return v;
		}
		for (int t = 0; t < this.data.templates.length; t++) {
			if (this.data.templates[t] != null && this.data.templates[t].name != null && this.data.templates[t].name.length() > 0) {
				v.addElement(new short[]{(short) t, (short) (110 + 116 * v.size()), 120});
			}
		}
		return v;
	}
}
