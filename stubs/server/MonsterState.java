// Stand-in game server (not the real one): a monster of a map, with its hit points.
package server;

import com.game.text.Packet;

import java.io.IOException;

public final class MonsterState {
	public short id;
	/** Row of the data's monster types (GameApp.levels). */
	public short typeId;
	public short x;
	public short y;
	public short spawnX;
	public short spawnY;
	public int hp;
	public int maxHp;
	/** 0 alive, 4 dead (as the client's monster states). */
	public byte state;

	public MonsterState(int id, int typeId, int x, int y, int maxHp) {
		this.id = (short) id;
		this.typeId = (short) typeId;
		this.x = this.spawnX = (short) x;
		this.y = this.spawnY = (short) y;
		this.hp = this.maxHp = maxHp;
	}

	/** MON, as Building.read reads it. */
	public void write(Packet p) throws IOException {
		p.writeShort(this.id);
		p.writeShort(this.typeId);
		p.writeShort(this.x);
		p.writeShort(this.y);
		p.writeInt(this.hp);
		p.writeInt(this.maxHp);
		p.writeByte(this.state);
		p.writeShort(0); // kind
		p.writeByte(0); // time
		p.writeByte(1); // tier: 1 "Thường" (Strings.pa), the data gives monsters no grade
		p.writeInt(0); // events
		p.writeString(""); // owner
	}
}
