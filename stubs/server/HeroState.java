// Stand-in game server (not the real one): a hero's state, written in the client's own records.
package server;

import com.game.text.Packet;

import java.io.IOException;
import java.util.Vector;

public final class HeroState {
	public int id;
	public String accountName;
	public String name;
	/** The class row (1..9, the pick at creation plus 1); also the hero's base frame (portrait). */
	public byte classType;
	public byte gender;
	public short map;
	public short x;
	public short y;
	/** Walking step (sent times 100). */
	public short speed = 6;
	public byte state;
	public int hp = 200;
	public int maxHp = 200;
	public int mp = 100;
	public int maxMp = 100;
	public long exp;
	/** The four currencies, in the client's order. */
	public int strength;
	public int agility;
	public int luck;
	public int vitality;
	/** Inventory size, a multiple of 9, and its items (ItemState). */
	public short inventoryCapacity = 18;
	public Vector items = new Vector();
	/** Worn items (ItemState), each in its definition's slot. */
	public Vector equipped = new Vector();
	/** Skill template ids, and the selected skill's type index. */
	public short[] skills = new short[0];
	public short selectedSkill;
	/** Social (SocialHandler): friends by name (Byte kind: 0 friend, 2 asking), enemies' names, the
	 * mailbox (SocialHandler.Mail), the party (members, leader first; shared) and pending asks. */
	public java.util.Hashtable friends = new java.util.Hashtable();
	public Vector enemies = new Vector();
	public Vector mail = new Vector();
	public Vector party;
	public String invitedBy;
	public String joinRequest;
	/** Quest (QuestHandler): the main quest, its step (-1: not taken) and the step's progress; the
	 * missions whose reward was taken (Integer). */
	public short quest;
	public byte questStep = -1;
	public int questProgress;
	public Vector claimed = new Vector();
	/** The bag (ItemState; null until first opened), its size a multiple of 9; the character screen's two settings. */
	public Vector bag;
	public short bagSize = 18;
	public boolean slotList;
	public boolean hideCostume;
	/** Rank (Hero.rankIcon): 5 opens the upgrade menu, as every hero here may use it. */
	public byte rank = 5;
	/** Wheel (MiscHandler): spins left, the last prize (segment 1-5) and its count, 0 ready / 1 won / 2 done. */
	public int wheelCredits = 3;
	public int wheelPrize;
	public int wheelCount;
	public int wheelState;
	/** Bonus round (MiscHandler): points, the bet (0-2), round (-1 none), lit cell, kind, finished. */
	public int bonusPoints = 100;
	public int bonusBet;
	public int bonusRound = -1;
	public int bonusCell = -1;
	public int bonusKind = -1;
	public boolean bonusFinished;
	/** When the hero last entered the world (ms): the score list's time column. */
	public long enteredAt;
	/** The map's slot (channel) the hero is in (MiscHandler, world map grid). */
	public int mapSlot;
	/** The hero whose trade request (S32) this hero was shown last: its C39 with that name accepts the trade (ShopHandler). */
	public String tradeAsker;

	/** HERO, as Hero.readState reads it. */
	public void writeState(Packet p) throws IOException {
		p.writeByte(this.state);
		p.writeString(this.name);
		p.writeByte(this.classType);
		p.writeByte(this.gender);
		p.writeByte(0); // costume
		p.writeByte(0); // team
		p.writeByte(0); // stance
		p.writeShort(this.speed * 100);
		p.writeInt(this.hp);
		p.writeInt(this.maxHp);
		p.writeInt(this.mp);
		p.writeInt(this.maxMp);
		p.writeLong(this.exp);
		p.writeShort(this.x);
		p.writeShort(this.y);
		p.writeByte(-1); // party
		writeEquipment(p);
		p.writeByte(0); // effects
		p.writeByte(0); // titles
		p.writeByte(-1); // title index: the default
		p.writeByte(this.rank); // rank icon
		p.writeBoolean(this.hideCostume); // alternative weapon: the hidden costume
	}

	/** FULL, in Hero.readFullState's order. */
	public void writeFull(Packet p) throws IOException {
		p.writeString(this.accountName);
		p.writeInt(this.id);
		p.writeString(this.name);
		p.writeByte(this.gender);
		p.writeByte(this.classType); // base frame
		p.writeByte(this.classType);
		p.writeByte(0); // costume
		p.writeByte(0); // team
		p.writeByte(0); // stance
		p.writeInt(0); // rating
		p.writeShort(this.speed * 100);
		p.writeByte(0); // grade
		p.writeInt(this.hp);
		p.writeInt(this.maxHp);
		p.writeInt(this.mp);
		p.writeInt(this.maxMp);
		p.writeLong(this.exp);
		p.writeInt(this.strength);
		p.writeInt(this.agility);
		p.writeInt(this.luck);
		p.writeInt(this.vitality);
		p.writeShort(this.map); // region id
		p.writeByte(0); // region type
		p.writeShort(0); // server time
		p.writeInt(0); // points
		p.writeInt(0); // bonus points
		p.writeShort(this.inventoryCapacity);
		p.writeByte(0); // rings
		writeEquipment(p);
		p.writeByte(0); // second equipment set
		p.writeShort(this.items.size());
		for (int i = 0; i < this.items.size(); i++) {
			((ItemState) this.items.elementAt(i)).write(p);
		}
		p.writeByte(0); // effects
		SocialHandler.writeMailbox(this, p);
		SocialHandler.writeFriends(this, p);
		SocialHandler.writeEnemies(this, p);
		p.writeShort(this.selectedSkill);
		p.writeShort(this.skills.length);
		for (int i = 0; i < this.skills.length; i++) {
			p.writeShort(this.skills[i]);
		}
		p.writeByte(0); // titles
		p.writeByte(-1); // title index: the default
		p.writeByte(this.rank); // rank icon
		p.writeBoolean(this.hideCostume); // alternative weapon: the hidden costume
	}

	/** EQ, as Hero.readItemArray reads it. */
	public void writeEquipment(Packet p) throws IOException {
		p.writeByte(this.equipped.size());
		for (int i = 0; i < this.equipped.size(); i++) {
			((ItemState) this.equipped.elementAt(i)).writeEquipped(p);
		}
	}
}
