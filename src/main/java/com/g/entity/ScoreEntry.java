/*
 * Plain record of one player's score row; byRank sorts rows by ascending score.
 */
package com.g.entity;

import java.util.Comparator;

public final class ScoreEntry {
    public static Comparator byRank = new ScoreComparator();
    public int index;
    public int score;
    public String name;
    public int level;
    public int kills;
    public int deaths;
    public int bonus;
}
