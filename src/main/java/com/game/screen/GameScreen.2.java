package com.game.screen;

import com.badlogic.gdx.graphics.Color;
import com.g.screen.GameObject;
import com.g.screen.Point;
import com.g.screen.ScreenHost;
import com.game.entity.Action;
import com.g.entity.ActorSprite;
import com.g.entity.Arena;
import com.g.entity.Building;
import com.g.entity.Bullet;
import com.game.entity.Cell;
import com.g.entity.CollisionChecker;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.MovingSprite;
import com.g.entity.Path;
import com.g.entity.RegionList;
import com.g.entity.ScoreEntry;
import com.g.entity.Strings;
import com.g.entity.TextLabel;
import com.g.entity.Util;
import com.app.graphics.ImageBuffer;
import com.game.text.Canvas;
import com.game.text.FontSet;
import com.game.text.Game2;
import com.game.text.Packet;
import com.game.text.PacketReader;
import com.game.text.TileCache;
import com.game.ui.SettingsScreen3;
import com.elrarel.keyboard.PixmapUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

public final class GameScreen extends ScreenHost {

    public GameObject selectedObject;
    public Arena camera2;
    public boolean autoAttack;
    public int cooldownA;
    public Vector pathList;
    public int actionCount;
    public short flags;
    public Vector friends;
    public boolean dialogOpen;
    public short heightPx;
    public short mapWidth;
    public int counter;
    private Vector ignored;
    private Vector entities = new Vector<>();
    private int commandDelay;
    private RegionList[] effects;
    private Action pendingAction;
    private Vector pending2 = new Vector<>();
    public Vector buildings;
    public Vector dialogLines;
    public Cell[] slots;
    public CollisionChecker boundsGrid;

    /**
     * Draws the map into an image scaled by scale / xScale and saves it to fileName. For example,
     * mapWidth 1200, scale 2 and xScale 4 give an image 600 pixels wide. Any exception while
     * drawing is swallowed, so a partly drawn image is still saved.
     */
    private void renderMinimap(int xScale, String fileName, boolean showNames) {
        final ImageBuffer fullSize = Canvas.create(mapWidth * Game2.getInstance().scale / xScale, heightPx * Game2.getInstance().scale / xScale);
        fullSize.getPixmap().setColor(Color.BLACK);
        fullSize.getPixmap().fill();

        try {
            final ImageBuffer[] Tcanvas2 = new ImageBuffer[pending2.size()];

            for (int i = 0; i < pending2.size(); i++) {
                final short tid = (Short) pending2.elementAt(i);

                Tcanvas2[i] = TileCache.loadTile(tid, slots[tid].width * Game2.getInstance().scale / xScale, slots[tid].height * Game2.getInstance().scale / xScale);
            }

            for (int i = 0; i < entities.size(); i++) {
                try {
                    final Bullet bel = (Bullet) entities.elementAt(i);
                    if (bel.cell == null) {
                        // A tile id missing from pending2 gives index -1. The inner catch then
                        // skips only this entity.
                        int Tid = pending2.indexOf(bel.tileId);
                        final ImageBuffer tile = Tcanvas2[Tid];
                        final int tW = Tcanvas2[Tid].getWidth();
                        final int tH = Tcanvas2[Tid].getHeight();
                        final int x1 = bel.startX * Game2.getInstance().scale / xScale;
                        final int y1 = bel.startY * Game2.getInstance().scale / xScale;
                        final int mW = Tcanvas2[Tid].getWidth();
                        final int mH = Tcanvas2[Tid].getHeight();
                        try {
                            PixmapUtils.drawCentered(fullSize, tile, 0, 0, tW, tH, x1, y1, mW, mH, 33);
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception esg) {
                }
            }

            // Tile images are released here, once every entity that uses them has been drawn.
            for (int i = 0; i < Tcanvas2.length; i++) {
                try {
                    Tcanvas2[i].dispose();

                } catch (Exception qo) {
                }
            }


            for (int i = 0; i < GameScreen.getInstance().creeps.size(); i++) {
                final ActorSprite unit = (ActorSprite) GameScreen.getInstance().creeps.elementAt(i);
                unit.fixPosition();
                int x = unit.posX / xScale;
                int y = unit.posY / xScale;
                // Markers are 4 * scale pixels square, centred on the scaled position. None are
                // drawn while the menu is in state 9, or for units of kind 6.
                if (getActiveMenu().state != 9 && unit.kind != 6) {
                    fullSize.getPixmap().setColor(Color.YELLOW);
                    fullSize.getPixmap().fillRectangle((x - 2) * Game2.getInstance().scale, (y - 2) * Game2.getInstance().scale, Game2.getInstance().scale * 4, Game2.getInstance().scale * 4);
                }

            }

            if (showNames) {
                final Vector values = new Vector<>();
                for (int i = 0; i < GameScreen.getInstance().creeps.size(); i++) {
                    final ActorSprite unit = (ActorSprite) GameScreen.getInstance().creeps.elementAt(i);
                    // ScoreEntry is reused as a label box: score is x, level is y, kills is the
                    // name width, and deaths is the line height.
                    ScoreEntry se = new ScoreEntry();
                    se.score = unit.posX / xScale;
                    se.level = unit.posY / xScale;
                    se.name = unit.getTemplate().name;
                    se.index = unit.typeId;
                    se.kills = FontSet.pageCountFor(FontSet.last, se.name);
                    se.deaths = FontSet.pageCount(FontSet.last) - 1;
                    values.add(se);
                }


                // Sorting first decides which label stays put. Only labels later in the list are
                // moved up.
                Collections.sort(values, ScoreEntry.byRank);

                // Move overlapping labels up so they do not cover each other
                for (int i = 0; i < values.size(); i++) {
                    final ScoreEntry se1 = (ScoreEntry) values.elementAt(i);
                    for (int j = i + 1; j < values.size() - 1; j++) {
                        final ScoreEntry se2 = (ScoreEntry) values.elementAt(j);
                        // Axis-aligned overlap test, using half the width on each side of x and
                        // the height below y. A colliding later label is placed 6 above the
                        // earlier one.
                        if (se1.score - se1.kills / 2 < se2.score + se2.kills / 2 && se1.score + se1.kills / 2 > se2.score - se2.kills / 2 && se1.level < se2.level + se2.deaths && se1.deaths + se1.level > se2.level) {
                            se2.level = se1.level - 6;
                        }
                    }
                }

                for (int i = 0; i < values.size(); i++) {
                    final ScoreEntry se = (ScoreEntry) values.elementAt(i);
                    final int sw = FontSet.pageCountFor(FontSet.last, se.name);
                    // Keeps each name at least 3 pixels inside both map edges. For example, width
                    // 20 at x 5 is moved to x 13.
                    if (se.score - sw / 2 < 3) {
                        se.score = sw / 2 + 3;
                    }
                    if (se.score + sw / 2 + 3 > mapWidth / xScale) {
                        se.score = mapWidth / xScale - 3 - sw / 2;
                    }

                    if (!Game2.hideNames && getActiveMenu().state != 9) {
                        FontSet.drawBatchText(FontSet.last, fullSize, se.name, se.score, se.level - 7, 2, -2560, -16777216);
                    }

                }
            }
            fullSize.getPixmap().setColor(Color.ORANGE);
            for (int i = 0; i < GameScreen.getInstance().buffList.size(); i++) {
                final Building building = (Building) GameScreen.getInstance().buffList.elementAt(i);
                // tick() runs before active is checked, so the flag read here is the current one.
                building.tick();
                if (building.active) {
                    int x = building.posX / xScale;
                    int y = building.posY / xScale;
                    fullSize.getPixmap().fillRectangle((x - 2) * Game2.getInstance().scale, (y - 2) * Game2.getInstance().scale, Game2.getInstance().scale * 4, Game2.getInstance().scale * 4);
                    if (showNames) {
                        // Type 3 buildings get a different label colour from all others.
                        if (building.getInfo().type == 3) {
                            FontSet.drawBatchText(FontSet.last, fullSize, building.getInfo().name, x, y - 7, 2, -16712436, -16777216);
                        }
                        else
                            FontSet.drawBatchText(FontSet.last, fullSize, building.getInfo().name, x, y - 7, 2, -48128, -16777216);
                    }
                }
            }
            if (showNames && !dialogOpen && getActiveMenu().state != 5 && getActiveMenu().state != 6) {
                for (int i = 0; i < GameScreen.getInstance().messages.size(); i++) {
                    final TextLabel tl = (TextLabel) GameScreen.getInstance().messages.elementAt(i);
                    int x = tl.posX / xScale;
                    int y = tl.posY / xScale;
                    // Message labels are kept 4 pixels above the bottom edge and 2 pixels inside
                    // each side.
                    if (y > GameScreen.getInstance().heightPx / xScale - 4) {
                        y = GameScreen.getInstance().heightPx / xScale - 4;
                    }
                    final String text = Game2.getInstance().names[tl.index].text;
                    if (x - FontSet.pageCountFor(FontSet.last, text) / 2 < 2) {
                        x = FontSet.pageCountFor(FontSet.last, text) / 2 + 2;
                    }
                    if (x > GameScreen.getInstance().mapWidth / xScale - FontSet.pageCountFor(FontSet.last, text) / 2 - 2) {
                        x = GameScreen.getInstance().mapWidth / xScale - FontSet.pageCountFor(FontSet.last, text) / 2 - 2;
                    }
                    // Labels at or left of x 0, or at or above y 0, are never drawn.
                    if (tl.posX > 0 && tl.posY > 0) {
                        FontSet.drawBatchText(FontSet.last, fullSize, text, x, y, 2, -16711681, -16777216);
                    }
                }
            }
        } catch (Exception e1) {
        }


        // Saving happens after the catch, so any failure inside still produces a file.
        Util.saveMinimap(fileName, fullSize);
        fullSize.dispose();
    }

    /**
     * Adds the edge a-b to result. The same edge already present in obstacles, in either
     * direction, is skipped. If other obstacles touch both endpoints, nothing is added. If only
     * one endpoint is touched, the pair is ordered so that endpoint comes last. If neither is
     * touched, a standalone two-point path is added.
     */
    private void addBoundaryEdge(Point a, Point b, Vector obstacles, Vector result) {
        boolean ok = false;
        boolean ok2 = false;
        for (int i = 0; i < obstacles.size(); i++) {
            final Point p1 = ((Point[]) obstacles.get(i))[0];
            final Point p2 = ((Point[]) obstacles.get(i))[1];
            if (p1.equals(a) && p2.equals(b) || p2.equals(a) && p1.equals(b)) {
                continue;
            } else {
                if (p1.equals(a) || p2.equals(a)) {
                    ok = true;
                }
                if (p1.equals(b) || p2.equals(b)) {
                    ok2 = true;
                }
                // ok and ok2 can be set by different obstacles, so two edges each touching one
                // endpoint are enough to return.
                if (ok && ok2) return;
            }
        }
        final Vector points = new Vector<>();
        if (ok) {
            points.add(b);
            points.add(a);
        } else if (ok2) {
            points.add(a);
            points.add(b);
        } else {
            final Path obs = new Path();
            obs.points = new Point[2];
            obs.points[0] = a;
            obs.points[1] = b;
            result.add(obs);
        }
        collectPaths(obstacles, points, result);
    }

    /**
     * With no hero given, the packet starts with a player id before maxHp and hp. If no player is
     * found, the failure is only logged.
     */
    public static void applyUpdate(Packet is, Hero hero) {
        try {
            if (hero == null) {
                int id = is.readInt();
                hero = getInstance().findPlayerById(id);
            }

            hero.maxHp = is.readInt();
            hero.hp = is.readInt();

        } catch (Exception e) {
            Util.logError();
        }
    }

    private void loadMapData(PacketReader is) throws IOException {
        // Map format read in this order: cell count, then per cell width, height, kind and depth,
        // then groups of outlines. Each outline starts with a signed byte coordinate count halved
        // into points, so 8 gives 4 points and an odd 7 gives 3. A count byte above 127 reads
        // negative, and the array allocation then throws.
        slots = new Cell[is.readUnsignedShort()];
        Vector values1 = new Vector();
        // values1 is reused and cleared for every cell, so each cell's shape holds only its own
        // outlines.
        for (short i = 0; i < slots.length; i++) {
            values1.removeAllElements();
            slots[i] = new Cell();

            slots[i].width = is.readShort();

            slots[i].height = is.readShort();

            slots[i].kind = is.readByte();
            slots[i].depth = is.readShort();
            int len2 = is.readUnsignedByte();
            for (int q = 0; q < len2; q++) {
                short valueL = is.readUnsignedByte();
                for (int w = 0; w < valueL; w++) {
                    Path obs = new Path();
                    obs.points = new Point[is.readByte() / 2];
                    for (int e = 0; e < obs.points.length; e++) {
                        obs.points[e] = new Point();
                        obs.points[e].setPosition(is.readShort(), is.readShort());
                        if (e == 0) {
                            obs.boundsLeft = obs.points[e].posX;
                            obs.boundsRight = obs.points[e].posX;
                            obs.boundsTop = obs.points[e].posY;
                            obs.boundsBottom = obs.points[e].posY;
                        } else {
                            if (obs.points[e].posX < obs.boundsLeft) obs.boundsLeft = obs.points[e].posX;
                            if (obs.points[e].posX > obs.boundsRight) obs.boundsRight = obs.points[e].posX;
                            if (obs.points[e].posY < obs.boundsTop) obs.boundsTop = obs.points[e].posY;
                            if (obs.points[e].posY > obs.boundsBottom) obs.boundsBottom = obs.points[e].posY;
                        }
                    }
                    values1.addElement(obs);
                }
            }
            // A cell with no outlines keeps a null shape, which region loading checks before
            // copying.
            if (values1.size() > 0) {
                final Path[] allPaths = new Path[values1.size()];
                for (int t = 0; t < values1.size(); t++) {
                    allPaths[t] = (Path) values1.elementAt(t);
                }
                slots[i].shape = new CollisionChecker(allPaths);
            }
        }
        // Regions are read after all cells because each region looks up its cell by tile id to
        // copy that cell's outlines.
        effects = new RegionList[is.readUnsignedShort()];
        for (int i = 0; i < effects.length; i++) {
            values1.removeAllElements();
            effects[i] = new RegionList();
            // These two shorts are read only to keep the stream aligned; their values are not
            // used.
            is.readShort();
            is.readShort();
            effects[i].regions = new Bullet[is.readUnsignedByte()];
            for (int j = 0; j < effects[i].regions.length; j++) {
                effects[i].regions[j] = new Bullet(is.readShort());
                effects[i].regions[j].posX = is.readShort();
                effects[i].regions[j].startX = effects[i].regions[j].posX;
                effects[i].regions[j].posY = is.readShort();
                effects[i].regions[j].startY = effects[i].regions[j].posY;
                effects[i].regions[j].kind = is.readByte();
                if (effects[i].regions[j].getCell().shape != null) {
                    for (int k = 0; k < effects[i].regions[j].getCell().shape.obstacles.length; k++) {
                        Path obs = effects[i].regions[j].getCell().shape.obstacles[k].copy();
                        // Kind 7 regions mirror the cell outline before it is moved into place.
                        if (effects[i].regions[j].kind == 7) {
                            obs.points = Util.mirrorPoints(obs.points);
                        }
                        // Moves each cell-local point by the region position and recomputes the
                        // bounds in map coordinates. For example, a point at (4, 6) in a region at
                        // (100, 50) becomes (104, 56).
                        for (int e = 0; e < obs.points.length; e++) {
                            obs.points[e].posX += effects[i].regions[j].posX;
                            obs.points[e].posY += effects[i].regions[j].posY;
                            if (e == 0) {
                                obs.boundsLeft = obs.points[e].posX;
                                obs.boundsRight = obs.points[e].posX;
                                obs.boundsTop = obs.points[e].posY;
                                obs.boundsBottom = obs.points[e].posY;
                            } else {
                                if (obs.points[e].posX < obs.boundsLeft) obs.boundsLeft = obs.points[e].posX;
                                if (obs.points[e].posX > obs.boundsRight) obs.boundsRight = obs.points[e].posX;
                                if (obs.points[e].posY < obs.boundsTop) obs.boundsTop = obs.points[e].posY;
                                if (obs.points[e].posY > obs.boundsBottom) obs.boundsBottom = obs.points[e].posY;
                            }
                        }

                        values1.addElement(obs);
                    }
                }
            }
            int len = is.readUnsignedByte();
            for (int w = 0; w < len; w++) {
                short valueL = is.readUnsignedByte();
                for (int v = 0; v < valueL; v++) {
                    Path obs = new Path();
                    obs.points = new Point[is.readByte() / 2];
                    for (int x = 0; x < obs.points.length; x++) {
                        obs.points[x] = new Point();
                        obs.points[x].setPosition(is.readShort(), is.readShort());
                        if (x == 0) {
                            obs.boundsLeft = obs.points[x].posX;
                            obs.boundsRight = obs.points[x].posX;
                            obs.boundsTop = obs.points[x].posY;
                            obs.boundsBottom = obs.points[x].posY;
                        } else {
                            if (obs.points[x].posX < obs.boundsLeft) obs.boundsLeft = obs.points[x].posX;
                            if (obs.points[x].posX > obs.boundsRight) obs.boundsRight = obs.points[x].posX;
                            if (obs.points[x].posY < obs.boundsTop) obs.boundsTop = obs.points[x].posY;
                            if (obs.points[x].posY > obs.boundsBottom) obs.boundsBottom = obs.points[x].posY;
                        }
                    }
                    values1.addElement(obs);
                }
            }
            if (values1.size() > 0) {
                final Path[] allPaths = new Path[values1.size()];
                for (int t = 0; t < values1.size(); t++) {
                    allPaths[t] = (Path) values1.elementAt(t);
                }
                new CollisionChecker(allPaths);
            }
        }
    }

    /**
     * Packet 116 carries only the item's sortKey. Send failures are logged, not thrown.
     */
    public static void sendCommand(ItemStack item) {
        try {
            final Packet m = new Packet((byte) 116);
            m.write(item.sortKey);
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /**
     * Packet 119 carries the item's sortKey followed by the on/off flag.
     */
    public static void sendToggle(ItemStack item, boolean on) {
        try {
            final Packet m = new Packet((byte) 119);
            m.write(item.sortKey);
            m.writeBoolean(on);
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /**
     * Each sprite is added to ignored before the other checks. A sprite rejected by a later test
     * is never offered again.
     */
    private void sendAutoAttack(MovingSprite bul) {
        // Sends are blocked while commandDelay is below 1000.
        if (commandDelay < 1000) return;
        if (bul == null || ignored.contains(bul)) return;
        ignored.add(bul);
        if (bul.owner.itemId == 244) return;
        if (Hero.getInstance().canUse(bul)) return;
        // Only sprites owned by the hero, or by no one (-1), are taken.
        if (bul.ownerId != Hero.getInstance().id && bul.ownerId != -1) return;
        // The pickup is sent only if at least one of these conditions holds: a listed id,
        // tradeable and permanent, bonus power, or one of the enabled settings slots.
        if (!containsId(bul.owner.itemId)
                && !(bul.owner.getDefinition().tradeable && bul.owner.millisLeft == -1 && !bul.owner.isSpecialName())
                && !(bul.owner.getBonusPower() > 0)
                && !(SettingsScreen3.getInstance().hasSlot21() && bul.owner.isTypeTwentyOne() && (SettingsScreen3.getInstance().getValue30() == 0 || bul.owner.itemId >= SettingsScreen3.getInstance().getValue30()))
                && !(SettingsScreen3.getInstance().hasSlot22() && bul.owner.isStackable())
                && !(SettingsScreen3.getInstance().hasSlot23() && bul.owner.isSpecialName())
                && !(SettingsScreen3.getInstance().hasSlot24() && !bul.owner.isTypeTwentyOne() && !bul.owner.isStackable()))
            return;
        // Picking item 223 sets commandDelay to 999, which stops further sends until the delay
        // rises back to 1000.
        if (bul.owner.itemId == 223) commandDelay = 999;


        // Only IOException is ignored here; other exceptions reach the caller.
        try {
            Hero.getInstance().setCursorActive();
            final Packet m = new Packet((byte) 59);
            m.write(bul.id);
            m.send();
        } catch (IOException ignored1) {
        }
    }

    private static void sendDrop(Building itemStack) {
        try {
            final Packet m = new Packet((byte) -8);
            m.write(itemStack.id);
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    public static void sendUse(ActorSprite item) {
        try {
            Hero.getInstance().setCursorActive();
            final Packet m = new Packet((byte) 54);
            m.write(item.id);
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /**
     * camera2 is cleared on every call, including the early returns.
     */
    private void handleAction(Action action, boolean attack) {
        camera2 = null;
        // A busy hero is sent to town instead of acting.
        if (Hero.getInstance().isBusy()) {
            Hero.getInstance().goToTown();
            return;
        }
        autoAttack = false;
        Hero hero = Hero.getInstance();
        // While the hero has a task and the default quest is at stage 11, actions are ignored.
        boolean running = hero.task != null && hero.defaultQuest.stage == 11;
        if (running) return;
        // With no action, the current target is still approached with auto-attack on and a null
        // pending action.
        if (action == null) {
            if (selectedObject != null) {
                autoAttack = true;
                pendingAction = action;
                moveToTarget(false);
            }
            return;
        }
        // Flying actions drop the current task and waypoints before the quest is started.
        if (action.isFlying()) {
            Hero.getInstance().task = null;
            Hero.getInstance().clearWaypoints();
            Hero.getInstance().tryStartQuest(action, null);
            return;
        }
        if (action.getType().code == 6) {
            handlePress(Strings.blockedText, -1);
            return;
        }
        if (selectedObject != null) {
            autoAttack = true;
            pendingAction = action;
            // Type index 11 clears the current route before moving to the target.
            if (action.typeIndex == 11) {
                Hero.getInstance().task = null;
                Hero.getInstance().clearWaypoints();
            }
            moveToTarget(attack);
        } else {
            findNextTarget(false);
        }
    }

}
