/*
 * Orders ScoreEntry objects by ascending score, so lower scores come first.
 */
package com.g.entity;

import java.util.Comparator;

final class ScoreComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return ((ScoreEntry) a).score - ((ScoreEntry) b).score;
    }
}
