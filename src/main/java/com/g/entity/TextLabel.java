/*
 * Places and draws a map-name sign in the game world. setText centres it on a rectangle's bottom
 * edge, looks up the name in GameApp's maps, and keeps it as one line or two. draw2 drops the sign
 * onto the tile found at its position and writes the lines above it. getLeft through getBottom
 * bound only the text band, and getZ places it on layer 4.
 */
package com.g.entity;

import com.app.graphics.CanvasRenderer;
import com.g.screen.GameObject;
import com.g.screen.Point;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.TileCache;

/**
 * Sign showing the name of GameApp map `index`. draw2 needs setText to have filled lines first.
 */
public final class TextLabel extends GameObject {
    public short lineWidth;
    public short index;
    private String[] lines = null;
    public int startX = 0;
    public int startY = 0;

    public TextLabel(int i, int i2) {
        setPosition(0, 0);
    }

    public static void reset() {
    }

    @Override
    public final void draw2(CanvasRenderer g) {
        // Each draw sets the sign's Y to that of the tile found at its position, if there is one.
        Point tile = Hero.getTileAt(posX, posY);
        if (tile != null) {
            posY = tile.posY;
        }

        // Text sits beside the sign; near the left edge the sign is mirrored
        int x = posX - 5;
        if (posX < 300) {
            x = posX + 5;
            TileCache.drawEffect(g, 29, -360, posX, posY, 33);
        } else {
            TileCache.drawEffect(g, 29, 0, posX, posY, 33);
        }

        // Two lines sit 57 and 49 above the base, 8 apart; a single line sits between them at 54.
        if (lines.length > 1) {
            FontSet.drawTextLevel(FontSet.last, g, lines[0], x, posY - 57, 2, -2560, -11184811);
            FontSet.drawTextLevel(FontSet.last, g, lines[1], x, posY - 49, 2, -2560, -11184811);
        } else {
            FontSet.drawTextLevel(FontSet.last, g, lines[0], x, posY - 54, 2, -2560, -11184811);
        }
    }

    @Override
    public final int getLeft() {
        // Bounds form a 56 by 15 box from 61 to 46 above the base, around the text band.
        return posX - 28;
    }

    @Override
    public final int getTop() {
        return posY - 61;
    }

    @Override
    public final int getRight() {
        return posX + 28;
    }

    @Override
    public final int getBottom() {
        return posY - 46;
    }

    @Override
    public final String getTexturePath() {
        return null;
    }

    @Override
    public final String getLabel() {
        return null;
    }

    @Override
    public final String getName() {
        return null;
    }

    @Override
    public final void paint(CanvasRenderer g) {
    }

    public final void setText(short lineWidth, short index, short left, short top, short right, short bottom, short startX, short startY) {
        this.lineWidth = lineWidth;
        this.index = index;
        setPosition(left + (right - left) / 2, bottom);
        String b = GameApp.getInstance().maps[index].name;
        // 20 - 7 is 13, so names of up to 13 characters stay on one line and longer ones are split
        // into two by word.
        if (b.length() <= 20 - 7) {
            lines = new String[]{b};
        } else {
            lines = FontSet.splitWords(b, 2);
        }
        this.startX = startX;
        this.startY = startY;
    }

    @Override
    public final int getZ() {
        return 4;
    }

    /**
     * Centres the sign on the rectangle rather than on its bottom edge, and leaves lines as they
     * were.
     */
    public final void setPosition(short lineWidth, short index, short left, short top, short right, short bottom) {
        this.lineWidth = lineWidth;
        this.index = index;
        setPosition(left + (right - left) / 2, top + (bottom - top) / 2);
    }
}
