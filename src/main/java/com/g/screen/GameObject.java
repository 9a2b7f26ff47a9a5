/*
 * Base for objects placed on the game map. Subclasses supply bounds, drawing and names, while this
 * class derives centre points and facing from them. It also checks walkability against
 * GameScreen's map size and boundsGrid, and exposes DEPTH_ORDER for sorting objects. state3 values
 * 4, 5 and 6 mark a busy object that resetState will not interrupt.
 */
package com.g.screen;

import com.app.graphics.CanvasRenderer;
import com.g.entity.Hero;
import com.game.screen.GameScreen;
import com.game.ui.SettingsScreen3;

import java.util.Comparator;
import java.util.Vector;

public abstract class GameObject extends Entity {
    public int id;
    public int zOrder;
    public byte direction;
    /**
     * Values 4, 5 and 6 count as busy; resetState sets 1.
     */
    public byte state3;
    public byte frame;
    public byte layer;
    public Vector children = new Vector();
    public boolean alive;
    public boolean solid;

    public abstract int getLeft();

    public abstract void paint(CanvasRenderer renderer);

    public abstract int getRight();

    public abstract void draw2(CanvasRenderer renderer);

    public abstract int getTop();

    public abstract int getBottom();

    public abstract int getZ();

    public abstract String getName();

    public abstract String getLabel();

    public abstract String getTexturePath();

    public void faceTowards(GameObject object) {
        if (object == null) {
            return;
        }
        // Direction 2 when this object is left of the other; otherwise 3, including when both
        // share the same x.
        direction = posX < object.posX ? (byte) 2
                : (byte) 3;
    }

    /**
     * Whether the point lies inside the playable map area and is not blocked.
     */
    public final boolean isWalkable(int startPx, int startPy) {
        // Heroes that are not the local player skip every check below.
        if (this instanceof Hero && !((Hero) this).isLocalPlayer()) {
            return true;
        }
        if (this instanceof Hero && SettingsScreen3.getInstance().isEnabled()
                && GameScreen.getInstance().target != null) {
            return true;
        }
        // Keeps a margin of 10 on the left, right and bottom and 30 at the top.
        if (startPx < 10 || startPy < 30 || startPx > GameScreen.getInstance().mapWidth - 10) {
            return false;
        }
        if (startPy > GameScreen.getInstance().heightPx - 10) {
            return false;
        }
        // Also excludes two top corners: with mapWidth 800, (750, 50) fails because x > 700 and y
        // < 100, and (100, 60) fails the left box.
        if ((startPx < 125 && startPy < 70)
                || (startPx > GameScreen.getInstance().mapWidth - 100 && startPy < 100)) {
            return false;
        }
        return !GameScreen.getInstance().boundsGrid.isBlocked(startPx, startPy);
    }

    public final boolean isBusy() {
        return state3 == 4 || state3 == 5
                || state3 == 6;
    }

    public void tick() {
    }

    /**
     * Busy states 4 to 6 are left untouched; any other state restarts at state 1, frame 0.
     */
    public void resetState() {
        if (state3 != 4 && state3 != 5
                && state3 != 6) {
            frame = 0;
            state3 = 1;
        }
    }

    /**
     * Uses integer division, so left 10 and right 15 give 12.
     */
    public final int getCenterX() {
        return getLeft() + (getRight() - getLeft()) / 2;
    }

    public final int getCenterY() {
        return getTop() + (getBottom() - getTop()) / 2;
    }

    /**
     * A single shared comparator; it keeps no state of its own, so one instance serves every sort.
     */
    public static final Comparator DEPTH_ORDER = new DepthComparator();
}
