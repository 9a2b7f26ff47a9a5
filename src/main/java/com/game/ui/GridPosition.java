/*
 * Holds one mutable pair of integer coordinates; the MissionScreen argument is accepted but never
 * stored.
 */
package com.game.ui;

final class GridPosition {
    public int posX;
    public int posY;

    public GridPosition(MissionScreen missionScreen, int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }
}
