package com.g.entity;

/**
 * State of the bonus round: round (-1 when none is running), the cell the light must stop on
 * (selectedIndex), the prize kind, and whether it has finished.
 */
public final class Map {
	public int round = -1;
	public int selectedIndex = -1;
	public int kind = -1;
	public boolean finished;
}
