package com.g.entity;

import java.util.Vector;

/** A main quest: its giver npc and place, the level it needs, and its steps (Attribute). */
public final class MainQuest {
	public String title;
	public int npcId;
	public int mapId;
	public int x;
	public int y;
	public int requiredLevel;
	public Vector steps = new Vector();
	/** Dialog texts shown before the first step and after the last (GameScreen.showMessages -1 / -2). */
	public String mainText, endText;
}
