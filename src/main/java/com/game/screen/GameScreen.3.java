package com.game.screen;

import com.g.entity.ActorSprite;
import com.g.entity.Arena;
import com.g.entity.Cell;
import com.g.entity.CollisionChecker;
import com.g.entity.Enemy;
import com.g.entity.FlaggedPath;
import com.g.entity.FloatText;
import com.g.entity.Hero;
import com.g.entity.Inventory;
import com.g.entity.ItemStack;
import com.engine.entity.MenuOption;
import com.g.entity.Path;
import com.g.entity.RegionList;
import com.g.entity.Strings;
import com.g.entity.TextLabel;
import com.g.entity.Unit2;
import com.g.entity.Util;
import com.game.text.Canvas;
import com.game.text.Game2;
import com.game.text.Packet;
import com.g.screen.GameObject;
import com.g.screen.Panel;
import com.g.screen.Point;
import com.g.screen.ScreenHost;
import com.game.itemmenu.Logger;
import com.game.ui.BagScreen;
import com.game.ui.CommandMenu;
import com.game.ui.DialogScreen;
import com.game.ui.MapScreen;
import com.game.ui.SaveLoadScreen;
import com.game.ui.SettingsScreen3;
import com.game.ui.UnitGridScreen;
import java.util.Collections;
import java.util.Vector;

public final class GameScreen extends ScreenHost {

    private static int matchIndex;
    public boolean forceTarget;
    public GameObject focus;
    public Cell[] slots;
    public boolean closing;
    public byte flagA;
    public SaveLoadScreen autoTask;
    public int mode;
    public int actionCode;
    public Arena camera2;
    public long lastTick;
    public short flags;
    public short mode2;
    public CollisionChecker boundsGrid;
    private RegionList[] effects;
    private int stunTimer;
    public int level;
    public short scrollX2;
    public short heightPx;
    public short chatId;
    public Vector buildings;
    public Vector dialogLines;
    private Vector listeners;
    public Inventory inventory;
    public Vector drops;
    public Vector messages;
    public Vector friends;
    public static boolean busy;
    public static byte[] buffer;
    private static String lastError = "";
    private static boolean autoWalking;

    public static void setMapForEntity(Arena entry) {
        for (int i = 0; i < getInstance().creeps.size(); i++) {
            ActorSprite entity = (ActorSprite) getInstance().creeps.elementAt(i);
            if (entity.typeId == entry.id) {
                entry.mapRef = getInstance().scrollX2;
                return;
            }
        }
    }

    public static void sendText(String text) {
        try {
            Packet c = new Packet((byte) 21);
            c.writeString(text);
            c.send();
        } catch (Exception e) {
            // A failed send is reported and not rethrown to the caller.
            Util.reportError();
        }
    }

    // Reuses the stored minimap records when both are present, otherwise renders and stores them again.
    private void cacheMapImages(Vector vector) {
        byte[] b = Canvas.loadRecord("mapsmall_" + scrollX2 + "_#" + Game2.getInstance().flagR);
        buffer = Canvas.loadRecord("mapsmall_" + scrollX2 + "_@" + Game2.getInstance().flagR);
        // The cache counts only when both records exist and each holds at least 10000 bytes.
        // Otherwise every record for this scrollX2 is deleted, whatever its flagR suffix, and both
        // are rendered again.
        if (b != null && b.length >= 10000 && buffer != null && buffer.length >= 10000) {
            autoWalking = true;
            return;
        }

        Canvas.deleteRecords("mapsmall_" + scrollX2 + "_");
        // The vector is sorted by depthOrder before rendering.
        Collections.sort(vector, Point.depthOrder);
        renderMinimap(chatId, "mapsmall_" + scrollX2 + "_#" + Game2.getInstance().flagR, true);
        renderMinimap(8, "mapsmall_" + scrollX2 + "_@" + Game2.getInstance().flagR, false);

        // Only the "@" record is reloaded into buffer. autoWalking is set on both paths.
        buffer = Canvas.loadRecord("mapsmall_" + scrollX2 + "_@" + Game2.getInstance().flagR);
        autoWalking = true;
    }

    // Replaces the tail of the route with a shorter one whenever such a route is found.
    private void expandPaths(Vector displayList, Vector edges, int pathLen) {
        Vector segPool = new Vector();
        // Starts at the third element from the end. After a replacement, i is set to size - 2, and
        // the loop's decrement turns that into size - 3 of the new list, so scanning restarts at
        // the new tail.
        for (int i = displayList.size() - 3; i >= 0; i--) {
            TextLabel piece = (TextLabel) displayList.elementAt(i);
            segPool.clear();
            // The pool is refilled from edges before every search, so each search starts with all
            // edges.
            segPool.addAll(edges);
            Vector extended = findRoute(segPool, piece.lineWidth, pathLen, false);
            // Only a strictly shorter route replaces the tail. For example, with 10 elements and i
            // = 4, the tail from index 4 has 6 elements, so a route of 5 replaces indices 4 to 9,
            // including the piece itself.
            if (extended.size() > 0 && extended.size() < displayList.size() - i) {
                for (int s = displayList.size() - 1; s >= i; s--) {
                    displayList.removeElementAt(s);
                }
                displayList.addAll(extended);
                i = displayList.size() - 2;
            }
        }
    }

    // Follows connected segments from the last point of the current chain and stores every finished chain.
    private void collectPaths(Vector segments, Vector current, Vector result) {
        // A chain needs at least two points, because the last pair gives the direction of travel.
        if (current.size() <= 1) {
            return;
        }
        Point tail = (Point) current.get(current.size() - 2);
        Point head = (Point) current.get(current.size() - 1);
        Vector branches = new Vector();

        for (int i = 0; i < segments.size(); i++) {
            Point a = ((Point[]) segments.get(i))[0];
            Point b = ((Point[]) segments.get(i))[1];
            // Only the segment just walked is skipped, in either direction. Earlier segments of
            // the chain can still be offered as branches.
            if ((a.equals(tail) && b.equals(head)) || (b.equals(tail) && a.equals(head))) {
                continue;
            }
            if (a.equals(head) || b.equals(head)) {
                if (b.equals(head)) {
                    branches.add(a);
                } else {
                    branches.add(b);
                }
            }
        }

        // A head with no way on ends the chain, and it is stored as a Path. Each branch recurses
        // on its own copy of the chain.
        if (branches.size() == 0) {
            Path pp = new Path();
            pp.points = new Point[current.size()];
            for (int i = 0; i < current.size(); i++) {
                pp.points[i] = (Point) current.get(i);
            }
            result.add(pp);
            return;
        }

        try {
            for (int i = 0; i < branches.size(); i++) {
                Vector nextPath = new Vector();
                nextPath.addAll(current);
                nextPath.add(branches.get(i));
                collectPaths(segments, nextPath, result);
            }
        } catch (Exception ex) {
        }
    }

    // Packs the slots to the front and merges stackable items of the same kind.
    private static void mergeStacks(ItemStack[] slots) {
        try {
            Vector consolidated = new Vector();
            // Every slot is cleared while the items are gathered in slot order, so the array is
            // refilled from index 0 with no gaps.
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) {
                    consolidated.add(slots[i]);
                }
                slots[i] = null;
            }

            for (int i = 0; i < consolidated.size(); i++) {
                ItemStack base = (ItemStack) consolidated.get(i);
                // Only kinds whose template has values set are merged. A match needs the same
                // itemId, noted flag and millisLeft.
                if (!base.getTemplate().values) {
                    continue;
                }
                // The inner loop runs backwards, so remove(j) never shifts an index still to be
                // visited.
                for (int j = consolidated.size() - 1; j > i; j--) {
                    ItemStack candidate = (ItemStack) consolidated.get(j);
                    if (candidate.itemId == base.itemId && candidate.noted == base.noted && candidate.millisLeft == base.millisLeft) {
                        base.setAmount(base.getQuantity() + candidate.getQuantity());
                        consolidated.remove(j);
                    }
                }
            }

            short idx = 0;
            while (idx < consolidated.size()) {
                slots[idx] = (ItemStack) consolidated.get(idx);
                // sortKey is set to the new slot index.
                slots[idx].sortKey = idx;
                idx = (short) (idx + 1);
            }
        } catch (Exception ex) {
        }
    }

    private void buildPathSegments(FlaggedPath[] paths) {
        Vector allSegments = new Vector();
        for (int p = 0; p < paths.length; p++) {
            int i = 0;
            // Consecutive points form segments, so n points give n - 1 segments and a one-point
            // path gives none. The pre-increment reads the next point and advances i in one step.
            while (i < paths[p].points.length - 1) {
                Point a = paths[p].points[i];
                Point b = paths[p].points[++i];
                allSegments.add(new Point[] { a, b });
            }
        }

        buildings.clear();
        for (int i = 0; i < allSegments.size(); i++) {
            addBoundaryEdge(((Point[]) allSegments.get(i))[0], ((Point[]) allSegments.get(i))[1], allSegments, buildings);
        }

        // Drops shapes that consist of the same set of points.
        Vector seenKeys = new Vector();

        // The loop walks backwards, so removing index p never shifts a shape still to be checked.
        // Of equal shapes, the one with the highest index is kept.
        for (int p = buildings.size() - 1; p >= 0; p--) {
            Path shape = (Path) buildings.get(p);
            Vector pts = new Vector();
            for (int i = 0; i < shape.points.length; i++) {
                pts.add(shape.points[i]);
            }
            // Sorting by yxOrder and cutting coordinates to int makes the key depend only on the
            // set of points, not on their order or direction. For example, points (5,4) and (3,4)
            // give "3,4;5,4;".
            Collections.sort(pts, Point.yxOrder);
            String key = "";
            for (int i = 0; i < pts.size(); i++) {
                Point pt = (Point) pts.get(i);
                key = key + (int) pt.posX + "," + (int) pt.posY + ";";
            }

            if (!seenKeys.contains(key)) {
                seenKeys.add(key);
            } else {
                buildings.remove(p);
            }
        }

        listeners.clear();
        // listeners is rebuilt only from the shapes that survive deduplication, one entry per pair
        // of consecutive points.
        for (int p = buildings.size() - 1; p >= 0; p--) {
            Path shape = (Path) buildings.get(p);
            int i = 0;
            while (i < shape.points.length - 1) {
                Point a = shape.points[i];
                Point b = shape.points[++i];
                listeners.add(new Point[] { a, b });
            }
        }
    }

    // Depth-first search over the links; the found steps are put in front of the result.
    private boolean tryPath(int startW, int goalW, Vector pool, Vector result) {
        // Depth-first search over link records. Index 0 and 5 are the two endpoint ids. Going from
        // 0 to 5 uses indices 1 to 4 as arguments; going back from 5 to 0 uses 6 to 9. When start
        // equals goal it returns true and adds nothing.
        if (startW == goalW) {
            return true;
        }
        for (int i = 0; i < pool.size(); i++) {
            short[] seg = (short[]) pool.elementAt(i);
            short fromA = -1, fromB = -1, fromCX = -1, fromCY = -1, fromX = -1, fromY = -1;

            if (seg[0] == startW) {
                // Each branch works on a copy of the pool without the link just taken, so no link
                // is used twice on one route, and sibling branches still see the full pool.
                Vector remaining = new Vector();
                remaining.addAll(pool);
                remaining.remove(i);
                if (tryPath(seg[5], goalW, remaining, result)) {
                    // This assignment runs on the way back out of the recursion, so when it ends
                    // matchIndex holds the outermost call's pool index: the first link of the
                    // route.
                    matchIndex = i;
                    fromA = seg[0]; fromB = seg[5];
                    fromCX = seg[1]; fromCY = seg[2];
                    fromX = seg[3]; fromY = seg[4];
                } else {
                    continue;
                }
            } else if (seg[5] == startW) {
                Vector remaining = new Vector();
                remaining.addAll(pool);
                remaining.remove(i);
                if (tryPath(seg[0], goalW, remaining, result)) {
                    matchIndex = i;
                    fromA = seg[5]; fromB = seg[0];
                    fromCX = seg[6]; fromCY = seg[7];
                    fromX = seg[8]; fromY = seg[9];
                } else {
                    continue;
                }
            } else {
                continue;
            }

            // Steps are inserted only after the deeper call has succeeded, so failed branches
            // leave result untouched. Inserting at index 0 leaves the steps in start-to-goal
            // order.
            TextLabel matched = new TextLabel(0, 0);
            matched.setPosition(fromA, fromB, fromCX, fromCY, fromX, fromY);
            result.insertElementAt(matched, 0);
            return true;
        }
        return false;
    }

    private boolean canReach(Point target) {
        if (!getInstance().canAttack()) {
            return false;
        }
        if (target == null) {
            return false;
        }

        Point offset = new Point();
        offset.setPosition(target.posX, target.posY - 2);
        // The target point is raised by 2 on y. The result is true only when findIntersection
        // returns a point.
        Point cross = this.findIntersection(Hero.getInstance(), offset);
        return cross != null;
    }

    public static void handleTriggerEvent(Packet c) {
        try {
            short w = c.readShort();
            for (int i = 0; i < getInstance().items.size(); i++) {
                Unit2 h = (Unit2) getInstance().items.elementAt(i);
                // Only the first unit whose hitWidth matches the id read is reset.
                if (h.hitWidth == w) {
                    h.resetCooldown();
                    break;
                }
            }
        } catch (Exception e) {
            Util.reportError();
        }
    }

    public static void handleEvent2(Packet c) {
        try {
            // Each of these handlers reads two strings in order. A malformed packet is dropped
            // without calling Util.reportError.
            Logger.addMessage(2, c.readString(), c.readString());
        } catch (Exception e) {
        }
    }

    public static void handleEvent3(Packet c) {
        try {
            Logger.addMessage(3, c.readString(), c.readString());
        } catch (Exception e) {
        }
    }

    public static void handleEvent4(Packet c) {
        try {
            Logger.addMessage(4, c.readString(), c.readString());
        } catch (Exception e) {
        }
    }

    public static void handleEvent5(Packet c) {
        try {
            Logger.addMessage(5, c.readString(), c.readString());
        } catch (Exception e) {
        }
    }

    public static void handleEvent7(Packet c) {
        try {
            Logger.addMessage(7, c.readString(), c.readString());
        } catch (Exception e) {
        }
    }

    public static void handleChatMessage(Packet c) {
        try {
            String ch = c.readString();
            String tx = c.readString();
            String xtra = "";
            try {
                xtra = c.readString();
            } catch (Exception x) {
                lastError = "";
                Logger.replyTarget = "";
            }
            // The reply target is set only when the optional third string is present, lastError is
            // non-empty, and either the third string or the channel equals it. A missing third
            // string clears both.
            if (xtra.length() > 0 && lastError.length() > 0 && (xtra.equals(lastError) || ch.equals(lastError))) {
                Logger.replyTarget = lastError;
            }
            Logger.addMessage(6, ch, tx, xtra);
        } catch (Exception x) {
        }
    }

    private void stopMoving() {
        this.moveToTarget(false);
    }

    private void startDialog() {
        this.pushScreen(new DialogScreen(this));
    }

    public static void handleNpcPacket(Packet c) {
        try {
            Panel p = getInstance().getTop();
            if (p instanceof MapScreen) {
                ((MapScreen) p).onNpcPacket(c);
            }
        } catch (Exception e) {
            Util.reportError();
        }
    }

    private void resetState() {
        this.dismissTop();
        busy = false;
        closing = false;
    }

    public static void handleNpcReply(Packet c) {
        try {
            Panel p = getInstance().getTop();
            if (p instanceof MapScreen) {
                ((MapScreen) p).onNpcReply(c);
            }
        } catch (Exception e) {
            Util.reportError();
        }
    }

    private boolean isOnOwnMap() {
        if (focus != null && focus instanceof Hero) {
            Hero mate = (Hero) focus;
            // True only when focus is a Hero whose id equals the locked target and who is found by
            // findPlayerById.
            if (mate.id == Hero.getInstance().lockedTarget && findPlayerById(mate.id) != null) {
                return true;
            }
        }
        return false;
    }

    // Uses the first usable item of kind 265 or 285 unless effect 47 is active.
    private void autoUseItem() {
        // Guards run in this order: a running stunTimer, a dead hero, effect 47 on the hero, then
        // the auto-use setting.
        if (this.stunTimer > 0) {
            return;
        }
        if (Hero.getInstance().isDead()) {
            return;
        }
        Hero fairy = Hero.getInstance();
        boolean hasFairy = false;
        for (int i = 0; i < fairy.effects.size(); i++) {
            Enemy buff = (Enemy) fairy.effects.elementAt(i);
            if (buff.typeIndex == 47) {
                hasFairy = true;
                break;
            }
        }
        if (hasFairy) {
            return;
        }

        if (!SettingsScreen3.getInstance().isAutoUseEnabled()) {
            return;
        }

        Vector d = new Vector();
        for (int i = 0; i < Hero.getInstance().inventory.length; i++) {
            if (Hero.getInstance().inventory[i] != null) {
                ItemStack slot = Hero.getInstance().inventory[i];
                boolean waterOrJuice = (slot.itemId == 265 || slot.itemId == 285);
                if (waterOrJuice) {
                    d.add(Hero.getInstance().inventory[i]);
                }
            }
        }
        // The candidates are sorted by ItemStack.comparator, and the first one whose requiredLevel
        // does not exceed the hero's level is used. At most one item is sent per call.
        Collections.sort(d, ItemStack.comparator);
        for (int i = 0; i < d.size(); i++) {
            ItemStack drink = (ItemStack) d.elementAt(i);
            if (drink.getTemplate().requiredLevel <= Hero.getInstance().getLevel()) {
                // Setting stunTimer to 50 makes later calls return at once while it stays above
                // zero.
                stunTimer = 50;
                this.sendCommand(drink);
                return;
            }
        }
    }

    public static void handleRemoveItems(Packet c) {
        try {
            Panel m = getInstance().getTop();
            if (m instanceof BagScreen) {
                ((BagScreen) m).refresh();
            } else if (m instanceof UnitGridScreen) {
                ((UnitGridScreen) m).refresh();
            }
            // The count is a signed byte, so the loop runs only for counts from 1 to 127. The open
            // bag or grid is refreshed before the slots are cleared.
            byte n = c.readByte();
            for (int i = 0; i < n; i++) {
                Hero.getInstance().inventory[c.readShort()] = null;
            }
        } catch (Exception e) {
            Util.reportError();
        }
    }

    public static void enterMap(int mapId) {
        Arena entry = new Arena(mapId, -1, -1, -1, 0, 0);
        if (entry.id >= 0) {
            for (int i = 0; i < getInstance().creeps.size(); i++) {
                ActorSprite g = (ActorSprite) getInstance().creeps.elementAt(i);
                if (g.typeId == entry.id) {
                    entry.mapRef = getInstance().scrollX2;
                    break;
                }
            }
            // loadArena runs only when no creep of this type set mapRef. camera2 is set even when
            // the id is negative.
            if (entry.mapRef < 0) {
                GameScreen.getInstance();
                loadArena(entry);
            }
        }
        getInstance().camera2 = entry;
    }

    public static void updateMonsterHp(Packet c, Hero mate) {
        int flash = 3;
        try {
            if (mate == null) {
                // With no mate given, the packet starts with the player id and no flash is used.
                // Field order is [id], hp, then returnX, returnY and a string, but only when hp is
                // at or below 0.
                mate = getInstance().findPlayerById(c.readInt());
                flash = 0;
            }
            int newHp = c.readInt();
            // Damage text appears only when hp falls.
            if (newHp < mate.hp) {
                FloatText.show("" + (mate.hp - newHp), mate, mate.bodyHeight + 28, flash);
            }
            mate.hp = newHp;
            if (mate.hp <= 0) {
                mate.returnX = c.readShort();
                mate.returnY = c.readShort();
                mate.startDialog(c.readString());
            }
        } catch (Exception e) {
            Util.reportError();
        }
    }

    private void showActionMenu(Hero mate) {
        Vector opts = new Vector();
        if (inventory != null && !inventory.isEmpty()) {
            // Code 50 means invite when a party exists with room and without this player, and
            // create when there is no party. A full party gets no code 50 option.
            if (inventory.hasRoom() && !inventory.contains(mate.name)) {
                MenuOption c = new MenuOption(50, Strings.partyInviteLabel);
                opts.addElement(c);
            }
        } else {
            MenuOption c = new MenuOption(50, Strings.partyCreateLabel);
            opts.addElement(c);
        }
        if (!this.hasFriend(mate.name)) {
            opts.addElement(new MenuOption(51, Strings.addFriendLabel));
        }

        opts.addElement(new MenuOption(54, Strings.chatLabel));
        opts.addElement(new MenuOption(53, Strings.infoLabel));
        opts.addElement(new MenuOption(55, Strings.tradeLabel));
        opts.addElement(new MenuOption(59, Strings.mailLabel));

        // Duel needs both players in team 0, no locked target, and a target that is not hidden.
        // Fight only needs the hero outside team 1 with the same target checks.
        if (Hero.getInstance().team == 0) {
            if (mate.team == 0) {
                if (Hero.getInstance().lockedTarget == -1) {
                    if (!mate.isHidden) {
                        opts.addElement(new MenuOption(52, Strings.duelLabel));
                    }
                }
            }
        }
        if (Hero.getInstance().team != 1) {
            if (Hero.getInstance().lockedTarget == -1) {
                if (!mate.isHidden) {
                    opts.addElement(new MenuOption(58, Strings.fightLabel));
                }
            }
        }
        // Joining and inviting to a guild exclude each other: one side needs a badge of rank 3 or
        // more and the other no badge.
        if (Hero.getInstance().titleBadge == null && mate.titleBadge != null && mate.titleBadge.rank >= 3) {
            opts.addElement(new MenuOption(60, Strings.joinGuildLabel));
        }
        if (Hero.getInstance().titleBadge != null && Hero.getInstance().titleBadge.rank >= 3 && mate.titleBadge == null) {
            opts.addElement(new MenuOption(61, Strings.guildInviteLabel));
        }
        opts.addElement(new MenuOption(62, Strings.blockLabel));

        // labels and codes are parallel arrays, kept in the order the options were added.
        String[] labels = new String[opts.size()];
        int[] codes = new int[opts.size()];
        for (int i = 0; i < opts.size(); i++) {
            MenuOption opt = (MenuOption) opts.elementAt(i);
            labels[i] = opt.label;
            codes[i] = opt.code;
        }

        this.pushScreen(new CommandMenu(this, mate.name + Strings.menuTitleSuffix, labels, codes, mate));
    }

    public static void handleWealthUpdate(Packet c) {
        try {
            int prev = Hero.getInstance().rating;
            Hero.getInstance().rating = c.readInt();
            // Only a rise in rating is announced. A fall is stored silently.
            if (prev < Hero.getInstance().rating) {
                String summary = Strings.gainPrefix + " " + Util.formatNumber(Hero.getInstance().rating - prev) + " " + Strings.currencyName;
                Logger.addMessage(7, Strings.systemLabel, summary);
                Game2.getInstance().getChatBox().addLine(summary, -1);
                FloatText.show("+" + Util.formatNumber(Hero.getInstance().rating - prev), Hero.getInstance(), Hero.getInstance().labelY, 12);
            }
        } catch (Exception e) {
            Util.reportError();
        }
    }
}
