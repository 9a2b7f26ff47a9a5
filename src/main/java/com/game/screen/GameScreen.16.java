package com.game.screen;

import com.g.entity.ActorSprite;
import com.g.entity.Bullet;
import com.g.entity.Building;
import com.g.entity.Cell;
import com.g.entity.CollisionChecker;
import com.g.entity.FlaggedPath;
import com.g.entity.MovingSprite2;
import com.g.entity.Path;
import com.g.entity.RawMessage;
import com.g.entity.RegionList;
import com.app.entity.Settings;
import com.g.entity.Strings;
import com.g.entity.Turret;
import com.g.entity.Util;
import com.app.graphics.Image;
import com.g.screen.Entity;
import com.g.screen.Point;
import com.g.screen.ScreenHost;
import com.app.ui.Button;
import com.app.ui.Button2;
import com.app.ui.Dial;
import com.app.ui.ItemGroup;
import com.game.itemmenu.GridPanel;
import com.game.itemmenu.Logger;
import com.game.itemmenu.MiniMapPanel;
import com.game.itemmenu.TaskHintPanel;
import com.game.text.Canvas;
import com.game.text.Game2;
import com.game.text.Packet;
import com.game.text.PacketReader;
import com.game.text.TileCache;
import com.game.ui.ProgressBar;
import com.elrarel.keyboard.Shaker;
import java.util.Hashtable;
import java.util.Vector;

public final class GameScreen extends ScreenHost {
    private static Hashtable cache = null; // tree images of the previously loaded map
    public ProgressBar helpPanel; // shown when the mini map panel reports missing map data
    public Dial camera;
    public Button2 gameState;
    public GridPanel helpButton;
    public Logger confirmButton;
    public TaskHintPanel owner;
    public boolean finished;
    public Cell[] slots;
    public boolean hintShown;
    public int attackCount;
    public long lastTick;
    public short flags;
    public CollisionChecker boundsGrid; // path collision checking grid
    private ItemGroup buttonRow;
    private ItemGroup buttonTertiary;
    private ItemGroup buttonShop;
    private ItemGroup background;
    private Button statusLabel;
    private Button hiddenLabel;
    private Button anchorButton;
    private MiniMapPanel levelSelector;
    private RegionList[] slotArray;
    private long startTime; // time the last map load started
    private ItemGroup buttonPrimary;
    private boolean loading; // true once the map data has been parsed
    private boolean busy2;
    private MovingSprite2[] effects2; // ambient sprites of the loaded map
    private Button leftLabel;
    private Button coinIcon;
    private Button lockIcon;
    public int level;
    public short scrollX2; // map id of the loaded map
    public short mapWidth; // loaded map size
    public short heightPx; // loaded map size
    public short chatId; // 4, or 8 on large maps
    private Vector pending2 = new Vector();
    private Vector entities = new Vector();
    public Vector buildings;
    public Vector dialogLines; // segments of the closed paths
    private Button[] menuIcons;
    private Button[] infoLabels;
    public Vector items;
    public Turret cursor;
    private int retryCount; // retries of the download of missing or mismatched tree images
    private Vector buffList;
    public Vector creeps;
    public Vector friends;
    public Vector pathList;

    // Loads a map: tree images, obstacle polygons, paths, map objects and
    // ambient sprites, then rebuilds the screen's buttons
    public final void loadMap() {
        PacketReader reader = null;

        // startTime is taken before any checks, so it marks the attempt even when loading stops
        // early.
        startTime = Util.now();

        try {
            int treeIndex = 0;

            // busy stays true on every early exit. loading becomes true only after the map objects
            // are parsed.
            busy = true;
            loading = false;
            Shaker.getInstance().stop();
            // With no stored file for this map id, the method returns with busy still true and
            // nothing requested.
            reader = Canvas.openReader("arr_map_" + (int) scrollX2);

            if (reader == null) {
                return;
            }

            short treeCount = reader.readShort();
            Vector cachedTrees = new Vector();
            int missingTrees = 0;

            // Every header entry is read even when its file is missing, so the reader stays
            // aligned with the data that follows.
            while (treeIndex < treeCount) {
                short treeCode = reader.readShort();
                int expectedLength = reader.readInt();
                byte[] treeRaw = Canvas.loadBytes("tree_" + (int) treeCode);

                if (treeRaw != null) {
                    cachedTrees.add(new RawMessage(treeCode, treeRaw));
                }

                // A missing file always requests the tree. A length mismatch requests it only when
                // Game2.skipSizeCheck is false. Mismatched bytes are still kept in cachedTrees and
                // are turned into images below.
                if (treeRaw == null || treeRaw.length != expectedLength && !Game2.skipSizeCheck) {
                    TileCache.sendCommand(treeCode, (byte) 1);
                    missingTrees = 1;
                }

                treeIndex++;
            }

            // Only one retry per run of failures. The first time trees are missing, retryCount
            // goes from 0 to 1, packet 4 is sent and loading stops. On the next call retryCount is
            // 1, so the map loads with whatever trees were found and retryCount drops back to 0.
            if (missingTrees != 0 && retryCount <= 0) {
                retryCount++;
                Packet.create((byte) 4).send();
                return;
            }

            retryCount = 0;
            // loadMapData reads from the stream at this point, and the map size is read from
            // wherever it stops, so the two must agree on the layout.
            loadMapData(reader);
            this.pending2.clear();
            new Vector();
            this.mapWidth = reader.readShort();
            this.heightPx = reader.readShort();

            // the last four polygons are walls around the map border
            Path[] pathData = new Path[reader.readUnsignedByte() + 4];
            // Each wall is 15 thick inside the map edge and reaches 50 outside it. For a 1000 by
            // 800 map the bottom wall spans y 785 to 850 and the right wall x 985 to 1050. The
            // read polygon count is an unsigned byte, so at most 255 come from the file.
            pathData[pathData.length - 4] = makeBounds(-50, -50, this.mapWidth + 50, 15);
            pathData[pathData.length - 3] = makeBounds(-50, -50, 15, this.heightPx + 50);
            pathData[pathData.length - 2] = makeBounds(-50, this.heightPx - 15, this.mapWidth + 50, this.heightPx + 50);
            pathData[pathData.length - 1] = makeBounds(this.mapWidth - 15, -50, this.mapWidth + 50, this.heightPx + 50);

            int pathIndex;
            for (pathIndex = 0; pathIndex < pathData.length - 4; pathIndex++) {
                pathData[pathIndex] = new Path();
                // The point count is an unsigned byte, 0 to 255. A polygon with no points never
                // has its bounds set here.
                pathData[pathIndex].points = new Point[reader.readUnsignedByte()];

                for (int pointIndex = 0; pointIndex < pathData[pathIndex].points.length; pointIndex++) {
                    pathData[pathIndex].points[pointIndex] = new Point();
                    pathData[pathIndex].points[pointIndex].setPosition(reader.readShort(), reader.readShort());

                    // The first point seeds all four bounds and later points only widen them.
                    // Points (10,40) and (30,5) give left 10, right 30, top 5, bottom 40.
                    if (pointIndex == 0) {
                        pathData[pathIndex].boundsLeft = pathData[pathIndex].boundsRight = pathData[pathIndex].points[pointIndex].posX;
                        pathData[pathIndex].boundsTop = pathData[pathIndex].boundsBottom = pathData[pathIndex].points[pointIndex].posY;
                    } else {
                        if (pathData[pathIndex].points[pointIndex].posX < pathData[pathIndex].boundsLeft) {
                            pathData[pathIndex].boundsLeft = pathData[pathIndex].points[pointIndex].posX;
                        }

                        if (pathData[pathIndex].points[pointIndex].posX > pathData[pathIndex].boundsRight) {
                            pathData[pathIndex].boundsRight = pathData[pathIndex].points[pointIndex].posX;
                        }

                        if (pathData[pathIndex].points[pointIndex].posY < pathData[pathIndex].boundsTop) {
                            pathData[pathIndex].boundsTop = pathData[pathIndex].points[pointIndex].posY;
                        }

                        if (pathData[pathIndex].points[pointIndex].posY > pathData[pathIndex].boundsBottom) {
                            pathData[pathIndex].boundsBottom = pathData[pathIndex].points[pointIndex].posY;
                        }
                    }
                }
            }

            // The grid includes the four border walls. It must be in place before the closed-path
            // pass queries boundsGrid.
            this.boundsGrid = new CollisionChecker(pathData);
            // Path and point counts are signed shorts. A negative count throws, and the outer
            // handler sends packet 4.
            FlaggedPath[] waypointPaths = new FlaggedPath[reader.readShort()];
            Vector openPaths = new Vector();
            Vector closedPaths = new Vector();

            for (pathIndex = 0; pathIndex < waypointPaths.length; pathIndex++) {
                waypointPaths[pathIndex] = new FlaggedPath();
                waypointPaths[pathIndex].closed = reader.readBoolean();

                if (waypointPaths[pathIndex].closed) {
                    closedPaths.add(waypointPaths[pathIndex]);
                } else {
                    openPaths.add(waypointPaths[pathIndex]);
                }

                waypointPaths[pathIndex].points = new Point[reader.readShort()];

                for (int pointIndex = 0; pointIndex < waypointPaths[pathIndex].points.length; pointIndex++) {
                    waypointPaths[pathIndex].points[pointIndex] = new Point();
                    waypointPaths[pathIndex].points[pointIndex].setPosition(reader.readShort(), reader.readShort());
                }
            }

            // points of open paths closer than 10 to an earlier point share that point
            Vector connectedPoints = new Vector();
            FlaggedPath[] connectedPaths = new FlaggedPath[openPaths.size()];

            for (int pathIndex2 = 0; pathIndex2 < openPaths.size(); pathIndex2++) {
                connectedPaths[pathIndex2] = (FlaggedPath) openPaths.get(pathIndex2);

                for (int pointIndex = 0; pointIndex < connectedPaths[pathIndex2].points.length; pointIndex++) {
                    if (connectedPoints.size() == 0) {
                        connectedPoints.add(connectedPaths[pathIndex2].points[pointIndex]);
                    } else {
                        int replacementIndex = 0;

                        while (replacementIndex < connectedPoints.size()) {
                            // Every earlier point is checked, so when several lie within 10 the
                            // last one in connectedPoints wins. The shared instance is then added
                            // again. Moving one such point therefore moves it in every open path
                            // that shares it.
                            if (Util.distance((Point) connectedPoints.get(replacementIndex), connectedPaths[pathIndex2].points[pointIndex]) < 10) {
                                connectedPaths[pathIndex2].points[pointIndex] = (Point) connectedPoints.get(replacementIndex);
                            }

                            replacementIndex++;
                        }

                        connectedPoints.add(connectedPaths[pathIndex2].points[pointIndex]);
                    }
                }
            }

            // Closed paths are not passed here; they only end up as segments in dialogLines.
            buildPathSegments(connectedPaths);
            pathIndex = 0;

            // move points of closed paths out of obstacles
            while (pathIndex < closedPaths.size()) {
                FlaggedPath closedPath = (FlaggedPath) closedPaths.get(pathIndex);
                int pointIndex = 0;

                while (true) {
                    if (pointIndex < closedPath.points.length) {
                        Point point = closedPath.points[pointIndex];

                        // Points are moved in place, keeping the same Point objects, so the
                        // segments built below see the corrected positions. Closed-path points
                        // never take part in the merging above, so moving them leaves open paths
                        // untouched.
                        if (getInstance().boundsGrid.isBlocked(point.posX, point.posY)) {
                            Point freePoint = getInstance().boundsGrid.findFreePoint(point.posX, point.posY);
                            closedPath.points[pointIndex].posX = freePoint.posX;
                            closedPath.points[pointIndex].posY = freePoint.posY;
                        }

                        pointIndex++;
                        continue;
                    }

                    pathIndex++;
                    break;
                }
            }

            this.dialogLines.clear();

            for (int pathIndex2 = 0; pathIndex2 < closedPaths.size(); pathIndex2++) {
                FlaggedPath closedPath = (FlaggedPath) closedPaths.get(pathIndex2);

                // Each pair of consecutive points becomes one two-point segment that shares the
                // path's Point objects. A path of 4 points gives 3 segments, and the last point is
                // not joined back to the first. A path with fewer than 2 points adds none.
                for (int pointIndex = 0; pointIndex < closedPath.points.length - 1; pointIndex++) {
                    Path segmentPath = new Path();
                    segmentPath.points = new Point[2];
                    segmentPath.points[0] = closedPath.points[pointIndex];
                    segmentPath.points[1] = closedPath.points[pointIndex + 1];
                    this.dialogLines.add(segmentPath);
                }
            }

            short flagRegionCount = reader.readShort();
            int flagRegionIndex = 0;

            // The region entries are read only to skip past them.
            while (flagRegionIndex < flagRegionCount) {
                reader.readShort();
                flagRegionIndex++;
            }

            this.entities.removeAllElements();
            short bulletCount = reader.readShort();
            Vector extraEffectIds = new Vector();
            int pendingBulletCount = 0;
            Short pendingBulletType = null;

            // objects come in runs: a type id and a count, then the objects of that type
            for (int bulletIndex = 0; bulletIndex < bulletCount; bulletIndex++) {
                // A run count of 5 yields five objects before the next header is read. A count of
                // 0 still yields one object. A negative count is never decremented, so every
                // remaining object takes that type.
                if (pendingBulletCount == 0) {
                    pendingBulletType = new Short(reader.readShort());
                    // pending2 gets one entry per run, so a type split across two runs appears
                    // twice.
                    this.pending2.addElement(pendingBulletType);
                    pendingBulletCount = reader.readShort();
                }

                Bullet bullet = new Bullet(pendingBulletType.shortValue());
                // The starting position is also recorded as the origin.
                bullet.posX = bullet.originX = reader.readShort();
                bullet.posY = bullet.originY = reader.readShort();
                bullet.variant = reader.readByte();

                // Objects of type 303 are not kept as entities. Only how many there are is used,
                // to add ambient sprites below.
                if (bullet.typeId == 303) {
                    extraEffectIds.add(Short.valueOf(bullet.typeId));
                } else {
                    this.entities.addElement(bullet);
                }

                if (pendingBulletCount > 0) {
                    pendingBulletCount--;
                }
            }

            this.loading = true;
            this.chatId = 4;

            // Either side over 2000 is enough; exactly 2000 keeps 4. A 2400 by 1200 map gives 8.
            if (this.mapWidth > 2000 || this.heightPx > 2000) {
                this.chatId = 8;
            }

            // The old table stays reachable through cache. The new one is filled only with trees
            // whose bytes were found, so trees still missing after the retry have no image.
            cache = TileCache.treeImages;
            TileCache.treeImages = new Hashtable();

            // Walking backwards makes each remove take the last element. The raw bytes are dropped
            // once the image exists.
            for (int treeIndex2 = cachedTrees.size() - 1; treeIndex2 >= 0; treeIndex2--) {
                RawMessage msg = (RawMessage) cachedTrees.remove(treeIndex2);
                short msgCode = msg.code;
                Image img = Canvas.createImage(msg.payload);
                TileCache.treeImages.put(new Short(msgCode), img);
                msg.payload = null;
            }

            // If building the cached map images fails, the stored mapsmall files of this map are
            // deleted and the build is tried once more. A second failure reaches the outer
            // handler.
            try {
                cacheMapImages(this.entities);
            } catch (Exception e) {
                Canvas.deleteByPrefix("mapsmall_" + (int) this.scrollX2 + "_");
                cacheMapImages(this.entities);
            }

            int buildingIndex = 0;

            // Every building in buffList gets onMapLoaded first. The rest of the setup runs in the
            // exit branch, which always ends with return.
            while (true) {
                if (buildingIndex >= this.buffList.size()) {
                    int creepIndex = 0;

                    while (creepIndex < this.creeps.size()) {
                        ((ActorSprite) this.creeps.get(creepIndex)).refresh();
                        creepIndex++;
                    }

                    // Map ids without a case below get no ambient sprites unless type 303 objects
                    // were loaded.
                    this.effects2 = null;

                    if (this.scrollX2 == 69) {
                        this.effects2 = new MovingSprite2[15];

                        for (int effectIndex = 0; effectIndex < this.effects2.length; effectIndex++) {
                            this.effects2[effectIndex] = new MovingSprite2(1, 3, 0, 0, effectIndex, this.effects2.length, this.mapWidth, this.heightPx);
                        }
                    } else if (this.scrollX2 == 75) {
                        this.effects2 = new MovingSprite2[25];

                        for (int effectIndex2 = 0; effectIndex2 < this.effects2.length; effectIndex2++) {
                            int effectId = 180;
                            // Multiples of 4 are tested first, so index 20 gets 182, 5 gets 180
                            // and 6 gets 181. The initial 180 is always overwritten.
                            if (effectIndex2 % 4 == 0) {
                                effectId = 182;
                            } else if (effectIndex2 % 5 == 0) {
                                effectId = 180;
                            } else {
                                effectId = 181;
                            }

                            this.effects2[effectIndex2] = new MovingSprite2(effectId, 4, 4, 2, effectIndex2, this.effects2.length, this.mapWidth, this.heightPx);
                        }
                    } else if (this.scrollX2 == 59) {
                        this.effects2 = new MovingSprite2[30];

                        for (int effectIndex3 = 0; effectIndex3 < this.effects2.length; effectIndex3++) {
                            int effectId = 184;
                            // Same pattern as above: index 20 gets 186, 5 gets 184 and 6 gets 185.
                            if (effectIndex3 % 4 == 0) {
                                effectId = 186;
                            } else if (effectIndex3 % 5 == 0) {
                                effectId = 184;
                            } else {
                                effectId = 185;
                            }

                            this.effects2[effectIndex3] = new MovingSprite2(effectId, 5, 5, 2, effectIndex3, this.effects2.length, this.mapWidth, this.heightPx);
                        }
                    } else if (this.scrollX2 == 60) {
                        this.effects2 = new MovingSprite2[20];

                        for (int effectIndex4 = 0; effectIndex4 < this.effects2.length; effectIndex4++) {
                            this.effects2[effectIndex4] = new MovingSprite2(2, 1, 0, 1, effectIndex4, this.effects2.length, this.mapWidth, this.heightPx);
                        }
                    } else if (this.scrollX2 == 68) {
                        this.effects2 = new MovingSprite2[60];

                        // Four columns of 15. Sprites 0 to 14 start at x 280. Each later sprite
                        // copies the position of the sprite with the same index in the first
                        // column, shifted right 32 per column, so sprite 37 sits 64 right of
                        // sprite 7. This relies on the earlier sprite being built first, so the
                        // fill must run in ascending order.
                        for (int effectIndex5 = 0; effectIndex5 < this.effects2.length; effectIndex5++) {
                            if (effectIndex5 >= 45) {
                                this.effects2[effectIndex5] = new MovingSprite2(242, 0, 2, 4, effectIndex5 - 45, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex5].setX(this.effects2[effectIndex5 - 45].body.posX + 96);
                                this.effects2[effectIndex5].setY(this.effects2[effectIndex5 - 45].body.posY);
                            } else if (effectIndex5 >= 30) {
                                this.effects2[effectIndex5] = new MovingSprite2(242, 0, 2, 4, effectIndex5 - 30, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex5].setX(this.effects2[effectIndex5 - 30].body.posX + 64);
                                this.effects2[effectIndex5].setY(this.effects2[effectIndex5 - 30].body.posY);
                            } else if (effectIndex5 >= 15) {
                                this.effects2[effectIndex5] = new MovingSprite2(242, 0, 2, 4, effectIndex5 - 15, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex5].setX(this.effects2[effectIndex5 - 15].body.posX + 32);
                                this.effects2[effectIndex5].setY(this.effects2[effectIndex5 - 15].body.posY);
                            } else {
                                this.effects2[effectIndex5] = new MovingSprite2(242, 0, 2, 4, effectIndex5, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex5].setX(280);
                            }
                        }
                    } else if (this.scrollX2 == 83) {
                        // Sprites 0 to 14 start at x 562. Each later group copies an earlier
                        // sprite's position shifted right by 32 per group, up to 160 for sprites
                        // 75 and above.
                        this.effects2 = new MovingSprite2[105];

                        for (int effectIndex6 = 0; effectIndex6 < this.effects2.length; effectIndex6++) {
                            if (effectIndex6 >= 75) {
                                this.effects2[effectIndex6] = new MovingSprite2(242, 0, 2, 4, effectIndex6 - 45, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex6].setX(this.effects2[effectIndex6 - 75].body.posX + 160);
                                this.effects2[effectIndex6].setY(this.effects2[effectIndex6 - 75].body.posY);
                            } else if (effectIndex6 >= 60) {
                                this.effects2[effectIndex6] = new MovingSprite2(242, 0, 2, 4, effectIndex6 - 45, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex6].setX(this.effects2[effectIndex6 - 60].body.posX + 128);
                                this.effects2[effectIndex6].setY(this.effects2[effectIndex6 - 60].body.posY);
                            } else if (effectIndex6 >= 45) {
                                this.effects2[effectIndex6] = new MovingSprite2(242, 0, 2, 4, effectIndex6 - 45, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex6].setX(this.effects2[effectIndex6 - 45].body.posX + 96);
                                this.effects2[effectIndex6].setY(this.effects2[effectIndex6 - 45].body.posY);
                            } else if (effectIndex6 >= 30) {
                                this.effects2[effectIndex6] = new MovingSprite2(242, 0, 2, 4, effectIndex6 - 30, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex6].setX(this.effects2[effectIndex6 - 30].body.posX + 64);
                                this.effects2[effectIndex6].setY(this.effects2[effectIndex6 - 30].body.posY);
                            } else if (effectIndex6 >= 15) {
                                this.effects2[effectIndex6] = new MovingSprite2(242, 0, 2, 4, effectIndex6 - 15, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex6].setX(this.effects2[effectIndex6 - 15].body.posX + 32);
                                this.effects2[effectIndex6].setY(this.effects2[effectIndex6 - 15].body.posY);
                            } else {
                                this.effects2[effectIndex6] = new MovingSprite2(242, 0, 2, 4, effectIndex6, 15, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex6].setX(562);
                            }

                            this.effects2[effectIndex6].setClip(546, 212, 224, 520);
                        }
                    } else if (this.scrollX2 == 85) {
                        this.effects2 = new MovingSprite2[120];

                        for (int effectIndex7 = 0; effectIndex7 < this.effects2.length; effectIndex7++) {
                            if (effectIndex7 < 25) {
                                this.effects2[effectIndex7] = new MovingSprite2(229, 2, 0, 1, effectIndex7, 25, this.mapWidth, this.heightPx);
                            } else {
                                int effectId = 187;
                                if (effectIndex7 % 2 == 0) {
                                    effectId = 188;
                                } else if (effectIndex7 % 3 == 189) {
                                    effectId = 184;
                                } else {
                                    effectId = 187;
                                }

                                this.effects2[effectIndex7] = new MovingSprite2(effectId, 2, 7, 3, effectIndex7, 95, this.mapWidth, this.heightPx);
                            }
                        }
                    } else if (this.scrollX2 == 86) {
                        this.effects2 = new MovingSprite2[60];

                        for (int effectIndex8 = 0; effectIndex8 < this.effects2.length; effectIndex8++) {
                            if (effectIndex8 >= 50) {
                                this.effects2[effectIndex8] = new MovingSprite2(242, 0, 1, 4, effectIndex8 - 50, 10, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex8].setX(this.effects2[effectIndex8 - 50].body.posX + 128);
                                this.effects2[effectIndex8].setY(this.effects2[effectIndex8 - 50].body.posY);
                            }

                            if (effectIndex8 >= 40) {
                                this.effects2[effectIndex8] = new MovingSprite2(242, 0, 1, 4, effectIndex8 - 40, 10, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex8].setX(this.effects2[effectIndex8 - 40].body.posX + 96);
                                this.effects2[effectIndex8].setY(this.effects2[effectIndex8 - 40].body.posY);
                            }

                            if (effectIndex8 >= 30) {
                                this.effects2[effectIndex8] = new MovingSprite2(242, 0, 1, 4, effectIndex8 - 30, 10, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex8].setX(this.effects2[effectIndex8 - 30].body.posX + 64);
                                this.effects2[effectIndex8].setY(this.effects2[effectIndex8 - 30].body.posY);
                            }

                            if (effectIndex8 >= 20) {
                                this.effects2[effectIndex8] = new MovingSprite2(242, 0, 1, 4, effectIndex8 - 20, 10, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex8].setX(this.effects2[effectIndex8 - 20].body.posX + 64);
                                this.effects2[effectIndex8].setY(this.effects2[effectIndex8 - 20].body.posY);
                            } else if (effectIndex8 < 10) {
                                this.effects2[effectIndex8] = new MovingSprite2(242, 0, 1, 4, effectIndex8, 10, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex8].setX(1230);
                            } else {
                                this.effects2[effectIndex8] = new MovingSprite2(242, 0, 1, 4, effectIndex8 - 10, 10, this.mapWidth, this.heightPx);
                                this.effects2[effectIndex8].setX(this.effects2[effectIndex8 - 10].body.posX + 32);
                                this.effects2[effectIndex8].setY(this.effects2[effectIndex8 - 10].body.posY);
                            }

                            this.effects2[effectIndex8].setClip(1200, 453, 220, 400);
                        }
                    }

                    // Type 303 sprites go after any map sprites. With none, they get first
                    // argument 1 and a count of 0. Otherwise they get first argument 3 and the
                    // existing length as count. Map 69 with two such objects gives 17 sprites, the
                    // new ones at 15 and 16 with indices 0 and 1.
                    if (extraEffectIds.size() > 0) {
                        if (this.effects2 == null) {
                            this.effects2 = new MovingSprite2[extraEffectIds.size()];

                            for (int effectIndex9 = 0; effectIndex9 < extraEffectIds.size(); effectIndex9++) {
                                this.effects2[effectIndex9] = new MovingSprite2(1, 3, 0, 0, effectIndex9, 0, this.mapWidth, this.heightPx);
                            }
                        } else {
                            MovingSprite2[] resizedEffects = new MovingSprite2[extraEffectIds.size() + this.effects2.length];

                            for (int effectIndex10 = 0; effectIndex10 < this.effects2.length; effectIndex10++) {
                                resizedEffects[effectIndex10] = this.effects2[effectIndex10];
                            }

                            for (int effectIndex11 = 0; effectIndex11 < extraEffectIds.size(); effectIndex11++) {
                                resizedEffects[this.effects2.length + effectIndex11] = new MovingSprite2(3, 3, 0, 0, effectIndex11, this.effects2.length, this.mapWidth, this.heightPx);
                            }

                            this.effects2 = resizedEffects;
                        }
                    }

                    // Any failure while rebuilding the widgets is only reported. Loading carries
                    // on, and busy2 is cleared anyway.
                    try {
                        // The groups outlive a single load, so their members are cleared before
                        // being added again.
                        this.buttonPrimary.members.removeAllElements();
                        this.buttonRow.members.removeAllElements();
                        this.buttonTertiary.members.removeAllElements();
                        this.background.members.removeAllElements();
                        this.buttonShop.members.removeAllElements();
                        this.components.removeAllElements();
                        this.clearLayers();
                        this.owner = new TaskHintPanel(0, Game2.getInstance().level3 / 2 - 40, 90, 31, this);
                        this.addWidget(this.owner);
                        this.buttonPrimary.addItem(this.createButton(this.owner.posX, this.owner.posY - 14, "", this, 1101, 715));
                        this.buttonPrimary.addItem(this.owner);
                        this.addTopItem(this.buttonPrimary.getTopItem());
                        this.buttonRow.addItem(this.createButton(0, this.owner.posY + 46, "", this, 1012, -11));
                        int dialY = this.height - 80;
                        this.camera = new Dial(25, dialY, 0, 0, "", this, 1011, 20, 19);
                        this.addWidget(this.camera);
                        // With setting flag 15 the dial sits 5 further right and 25 instead of 20
                        // above the bottom. For screen height 320 and dial height 40 that is y 255
                        // instead of 260.
                        if (Settings.getInstance().isFlagSet(15)) {
                            this.camera.setPosition(this.camera.posX + 5, this.height - this.camera.height - 25);
                        } else {
                            this.camera.setPosition(this.camera.posX, this.height - this.camera.height - 20);
                        }

                        this.camera.reset();
                        this.buttonRow.addItem(this.camera);
                        this.addTopItem(this.buttonRow.getTopItem());
                        this.buildShortcutBar();
                        this.gameState = this.createWideButton(-200, -200, 100, "", this, 1083, 0);
                        this.gameState.limit = 80;
                        this.gameState.setActive(true);
                        this.gameState.hidden = true;
                        this.gameState.locked = true;
                        // Shop buttons form two rows at y 5 and 30, with columns every 25 to the
                        // left. With level2 at 480, buttonX is 394 and the columns sit at 369,
                        // 344, 319 and 294.
                        int buttonX = Game2.getInstance().level2 - 86;
                        Button shopButton = this.createButton(buttonX - 14, 54, "", this, 1100, 715);
                        this.buttonShop.addItem(shopButton);
                        shopButton.rotation = 180;
                        this.buttonShop.addItem(this.createButton(buttonX - 25, 5, "", this, 1063, 687));
                        this.buttonShop.addItem(this.createButton(buttonX - 25, 30, "", this, 1034, 82));
                        this.buttonShop.addItem(this.createButton(buttonX - 25 - 25, 5, "", this, 1032, 36));
                        this.buttonShop.addItem(this.createButton(buttonX - 25 - 25, 30, "", this, 1035, 648));
                        this.buttonShop.addItem(this.createButton(buttonX - 25 - 25 - 25, 5, "", this, 1033, 49));
                        this.buttonShop.addItem(this.createButton(buttonX - 25 - 25 - 25, 30, "", this, 1036, 647));
                        this.buttonShop.addItem(this.leftLabel = this.createButton(buttonX - 25 - 25 - 25 - 25, 5, "", this, 1067, 81));
                        this.buttonShop.addItem(this.lockIcon = this.createButton(buttonX - 25 - 25 - 25 - 25, 30, "", this, 1037, 660));
                        this.statusLabel = this.createButton(0, this.height - 186, "", this, 1040, 712);
                        this.hiddenLabel = this.createButton(0, 0, "", this, 7000, -16);
                        this.infoLabels[0] = this.createButton(0, 0, Strings.infoTitles[0], this, 7001, 734);
                        this.infoLabels[1] = this.createButton(0, 0, Strings.infoTitles[1], this, 7002, 722);
                        this.infoLabels[2] = this.createButton(0, 0, Strings.infoTitles[2], this, 7003, 728);
                        this.statusLabel.rotation = -270;
                        this.menuIcons[0] = this.createButton(18, this.height - 186, "", this, 1049, 373);
                        this.menuIcons[1] = this.createButton(70, this.height - 186, "", this, 1050, 374);
                        this.menuIcons[2] = this.createButton(82, this.height - 186 + 84, "", this, 1043, 38);
                        this.menuIcons[3] = this.createButton(101, this.height - 186 + 84, "", this, 1042, 33);

                        // confirmButton and levelSelector are built only on the first load and
                        // reused afterwards.
                        if (this.confirmButton == null) {
                            // centred at the bottom, kept between the dial and the anchor button
                            Entity tempGuide = new Entity();
                            tempGuide.setSize(220, 24);
                            // On a 480 by 320 screen the box starts at x 125, y 288. It is then
                            // pushed right of the dial and narrowed so its right edge stays 18
                            // left of anchorButton, which must already be set.
                            tempGuide.setPosition(width / 2 - tempGuide.width / 2 - 5, height - tempGuide.height - 8);

                            if (tempGuide.posX < this.camera.posX + this.camera.width + 5) {
                                tempGuide.posX = (short) (this.camera.posX + this.camera.width + 5);
                            }

                            if (tempGuide.posX + tempGuide.width + 18 > this.anchorButton.posX) {
                                tempGuide.width = (short) (this.anchorButton.posX - tempGuide.posX - 18);
                            }

                            this.confirmButton = new Logger(tempGuide.posX, tempGuide.posY, tempGuide.width, tempGuide.height, this, (byte) 0, 1048, 12);
                        }

                        if (this.levelSelector == null) {
                            this.levelSelector = new MiniMapPanel(0, this.height - 184 + 16, 84, 50, this);
                        }

                        // The coin icon sits at the right end of the confirm box, 9 above its
                        // vertical centre. With the box at 125, 288 and 220 by 24, that is 339,
                        // 291.
                        this.buttonPrimary.addItem(this.coinIcon = this.createButton(this.confirmButton.posX + this.confirmButton.width - 6, this.confirmButton.posY + this.confirmButton.height / 2 - 9, "", this, 1083, 73));
                        this.addWidget(this.confirmButton);
                        this.buttonRow.addItem(this.confirmButton);
                        this.helpButton = this.createGrid(2, this.height - 184 + 80, 4, this, 1047);
                        this.refreshLayout();
                        this.refreshStatus();
                        Settings.getInstance().setFlag(4);
                        this.refreshLayout();
                        Settings.getInstance().isFlagSet(5);

                        // hintShown follows setting flag 6 on every load.
                        if (Settings.getInstance().isFlagSet(6)) {
                            this.hintShown = true;
                        } else {
                            this.hintShown = false;
                        }

                        this.background.setExpanded(this.background.isExpanded());
                    } catch (Exception e) {
                        Util.reportError();
                    }

                    this.busy2 = false;

                    // busy is cleared here only when prepareMap returns true; otherwise it stays
                    // true. If the widget block failed before levelSelector existed, this call
                    // throws and the outer handler sends packet 4.
                    if (this.levelSelector.prepareMap(this.scrollX2)) {
                        if (this.helpPanel == null) {
                            this.helpPanel = new ProgressBar(this);
                        }

                        this.helpPanel.animating = true;
                        this.busy = false;
                    }

                    return;
                }

                ((Building) this.buffList.get(buildingIndex)).onMapLoaded();
                buildingIndex++;
            }
        } catch (Exception e) {
            try {
                Packet.create((byte) 4).send();
            } catch (Exception ignored) {
            }
        } finally {
            // The reader is closed on every exit, including the early return after the tree
            // request.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

}
