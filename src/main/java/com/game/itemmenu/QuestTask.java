package com.game.itemmenu;

/**
 * A task shown by TaskHintPanel (GameScreen's main, sub and level task): its goal, where it is done
 * and how far it has come.
 */
public final class QuestTask {
	public String name;
	public int kind;
	public int total;
	public int progress;
	public int npcId;
	public int targetId;
	public int targetType;
	public int mapId;
	public int x;
	public int y;
	/** A closed level task is listed with nothing to do. */
	public boolean closed;

	public final boolean isDone() {
		return progress >= total;
	}
}
