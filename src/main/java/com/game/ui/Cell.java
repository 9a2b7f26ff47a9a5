/*
 * Holds one board cell's grid column and row for the bonus-round window.
 */
package com.game.ui;

final class Cell {

        public int col;
        public int row;

        public Cell(BonusRoundWindow slotGame, int i, int j)
        {
            this.col = i;
            this.row = j;
        }
}
