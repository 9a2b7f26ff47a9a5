package com.game.itemmenu;

/**
 * Marks a panel whose StatusLabels show the plain field, without the amount line.
 */
public interface CompactPanel {
}
