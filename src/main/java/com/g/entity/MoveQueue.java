/*
 * Slides a list of entities into place one after another. Each constructor creates count entities,
 * puts the queue itself at (0,0) and calls layout, which sets every item back by distance along
 * the chosen direction and restarts the run. update moves only the current item, with a step that
 * grows by speed every frame, snaps it to its resting place and moves on to the next. moving turns
 * false after the last item lands, or after 100 frames, when all items are snapped at once.
 * Callers read positions through getItemX and getItemY.
 */
package com.g.entity;

import com.g.screen.Entity;
import com.g.screen.Point;
import java.util.Vector;

public final class MoveQueue extends Point {
    /**
     * Distance the current item moves this frame; it grows by speed each frame and returns to 0
     * when an item lands, so motion speeds up.
     */
    private int offset;
    /**
     * Index of the item now moving; items before it have landed, and it equals the item count once
     * the run is over.
     */
    private int currentIndex;
    private int frameCounter;
    /**
     * Gap in pixels between neighbouring items in a column, row or chain.
     */
    private int spacing;
    public Vector items;
    private int distance;
    /**
     * Direction code: 0 and 1 are columns entering from the left and from the right, 7 and 8 are
     * rows entering from above and from below, and 2 to 5 are single-line chains.
     */
    private int direction;
    private int speed;
    /**
     * True while items are still sliding; ListPanel reads it to choose its scrolled drawing path.
     */
    public boolean moving;

    public MoveQueue(int i, int y, int distance, int speed, byte direction, int count) {
        this.spacing = 5;
        this.items = new Vector();

        for (int i1 = 0; i1 < count; ++i1) {
            // Items keep Entity's default size here; the other constructor gives each one a square
            // of side itemSize.
            this.items.addElement(new Entity());
        }

        setPosition(0, 0);
        this.distance = distance;
        this.direction = direction;
        this.speed = speed;
        this.layout();
    }

    public MoveQueue(int x, int y, int distance, int speed, byte direction, int count, int itemSize) {
        this.spacing = 5;
        this.items = new Vector();

        for (int i = 0; i < count; ++i) {
            Entity item = new Entity();
            item.setSize(itemSize, itemSize);
            this.items.addElement(item);
        }

        setPosition(0, 0);
        this.distance = distance;
        this.direction = direction;
        this.speed = speed;
        this.layout();
    }

    /**
     * Resets progress and sets moving, so any call restarts the whole run from the first item.
     */
    private void layout() {
        offset = 0;
        currentIndex = 0;
        moving = true;
        frameCounter = 0;

        for (int index = 0; index < items.size(); index++) {
            Entity item = (Entity) items.elementAt(index);
            int itemX;
            int itemY;

            // Columns (0, 1) stack by item height plus spacing, rows (7, 8) line up by width plus
            // spacing, and codes 2 to 5 put every item at the same start point. Any other code
            // places no item.
            switch (direction) {
                case 0: {
                    itemX = posX - distance;
                    itemY = posY + (item.height + spacing) * index;
                    item.setPosition(itemX, itemY);
                    break;
                }
                case 1: {
                    itemX = posX + distance;
                    itemY = posY + (item.height + spacing) * index;
                    item.setPosition(itemX, itemY);
                    break;
                }
                case 2:
                case 4: {
                    itemX = posX - distance;
                    itemY = posY;
                    item.setPosition(itemX, itemY);
                    break;
                }
                case 3:
                case 5: {
                    itemX = posX + distance;
                    itemY = posY;
                    item.setPosition(itemX, itemY);
                    break;
                }
                case 7: {
                    itemX = posX + (item.width + spacing) * index;
                    itemY = posY - distance;
                    item.setPosition(itemX, itemY);
                    break;
                }
                case 8: {
                    itemX = posX + (item.width + spacing) * index;
                    itemY = posY + distance;
                    item.setPosition(itemX, itemY);
                    break;
                }
            }
        }
    }

    public final int getItemY(int index) {
        return ((Entity) this.items.elementAt(index)).posY;
    }

    /**
     * Current position, which changes on each update while the item slides.
     */
    public final int getItemX(int index) {
        return ((Entity) this.items.elementAt(index)).posX;
    }

    public final void update() {
        if (!this.moving) {
            return;
        }

        // Example with direction 0, distance 100 and speed 16: the item goes -100, -84, -52, -4,
        // then 60, which passes 0, so it snaps there on the fourth frame.
        offset += speed;
        ++frameCounter;

        // Give up after 100 frames and snap every item into place: the axis it slides on takes the
        // value it would land on, and the other axis keeps its column or row.
        if (frameCounter > 100) {
            for (int index = 0; index < items.size(); index++) {
                Entity item = (Entity) items.elementAt(index);
                Entity previous = index > 0 ? (Entity) items.elementAt(index - 1) : null;
                switch (direction) {
                    case 0:
                    case 1:
                        item.posX = (short) posX;
                        break;
                    case 2:
                    case 5:
                        item.posX = (short) (previous == null ? posX : previous.posX - previous.width - spacing);
                        break;
                    case 3:
                    case 4:
                        item.posX = (short) (previous == null ? posX : previous.posX + previous.width + spacing);
                        break;
                    case 7:
                    case 8:
                        item.posY = (short) posY;
                        break;
                }
            }

            // currentIndex is set past the end so that no further item is looked up.
            offset = 0;
            currentIndex = items.size();
            moving = false;
            return;
        }

        // While moving at least one item must exist, since the current item is read without a
        // bounds check; all new positions are narrowed to short.
        switch (direction) {
            case 0: {
                Entity item = (Entity) items.elementAt(currentIndex);
                item.posX = (short) (item.posX + offset);

                if (item.posX >= posX) {
                    item.posX = (short) posX;
                    offset = 0;
                    ++currentIndex;
                    if (currentIndex >= items.size()) {
                        moving = false;
                    }
                }
                return;
            }
            case 1: {
                Entity item = (Entity) this.items.elementAt(currentIndex);
                item.posX = (short) (item.posX - offset);

                if (item.posX <= posX) {
                    item.posX = (short) posX;
                    offset = 0;
                    ++currentIndex;
                    if (currentIndex >= items.size()) {
                        moving = false;
                    }
                }
                return;
            }
            case 2:
            case 5: {
                Entity item = (Entity) items.elementAt(currentIndex);
                // The first item rests at posX, and each later one rests left of the previous one
                // by that item's width plus spacing, approached from the left.
                int destination = posX;

                if (currentIndex > 0) {
                    Entity previous = (Entity) items.elementAt(currentIndex - 1);
                    destination = previous.posX - previous.width - spacing;
                }

                item.posX = (short) (item.posX + offset);

                if (item.posX >= destination) {
                    item.posX = (short) destination;
                    offset = 0;
                    ++currentIndex;
                    if (currentIndex >= items.size()) {
                        moving = false;
                    }
                }
                return;
            }
            case 3:
            case 4: {
                Entity item = (Entity) items.elementAt(currentIndex);
                // The first item rests at posX, and each later one rests right of the previous one
                // by its width plus spacing, approached from the right.
                int limit = posX;

                if (currentIndex > 0) {
                    Entity previous = (Entity) items.elementAt(currentIndex - 1);
                    limit = previous.posX + previous.width + spacing;
                }

                item.posX = (short) (item.posX - offset);

                if (item.posX <= limit) {
                    item.posX = (short) limit;
                    offset = 0;
                    ++currentIndex;
                    if (currentIndex >= items.size()) {
                        moving = false;
                    }
                }
                return;
            }
            case 7: {
                Entity item = (Entity) items.elementAt(currentIndex);
                item.posY = (short) (item.posY + offset);

                if (item.posY >= posY) {
                    item.posY = (short) posY;
                    offset = 0;
                    ++currentIndex;
                    if (currentIndex >= items.size()) {
                        moving = false;
                    }
                }
                return;
            }
            case 8: {
                Entity item = (Entity) items.elementAt(currentIndex);
                item.posY = (short) (item.posY - offset);

                if (item.posY <= posY) {
                    item.posY = (short) posY;
                    offset = 0;
                    ++currentIndex;
                    if (currentIndex >= items.size()) {
                        moving = false;
                    }
                }
            }
        }
    }
}
