package com.game.screen;

import com.g.screen.GameObject;
import com.g.screen.Point;
import com.app.core.Screen;
import com.g.screen.ScreenHost;
import com.g.entity.ActorSprite;
import com.g.entity.Attribute;
import com.g.entity.Bounds;
import com.g.entity.Building;
import com.g.entity.Cell;
import com.g.entity.CollisionChecker;
import com.g.entity.Dialog2;
import com.app.entity.DialogInfo;
import com.g.entity.Enemy;
import com.app.entity.Geometry;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.MovingSprite;
import com.g.entity.Path;
import com.g.entity.PositionSync;
import com.g.entity.RegionList;
import com.g.entity.Strings;
import com.g.entity.TextLabel;
import com.g.entity.UnitType2;
import com.game.text.Game2;
import com.game.text.Packet;
import com.app.ui.Button;
import com.app.ui.Dial;
import com.app.ui.ItemGroup;
import com.game.itemmenu.InfoPanel2;
import com.game.ui.BonusRoundWindow;
import com.game.ui.CommandMenu;
import com.game.ui.ProgressPanel;
import com.game.ui.TextDialog;

import java.io.IOException;
import java.util.Vector;

public final class GameScreen extends ScreenHost {
    private static boolean initialized;
    public int budget;
    public Dial camera;
    public GameObject anchor;
    public Cell[] cells;
    public int actionCount;
    public int cooldownA;
    public long elapsed;
    public int animCount;
    public int arrivalTick;
    public int sendSkip;
    public boolean fastMode;
    public boolean dialogOpen;
    public long lastTick;
    public short flags;
    public int actionCode;
    public CollisionChecker boundsGrid;
    private ItemGroup background;
    private RegionList[] regionLists;
    private int cooldown;
    private int autoActionTimer;
    private byte exitReason;
    private Button autoButton;
    public int viewWidth;
    public int viewHeight;
    public short scrollX2;
    public short stageId;
    public Vector candidates;
    public Vector friends;
    public Vector notices;
    private int commandDelay;
    public int animFrame;
    public Vector players;
    private Vector buffList;
    public Vector creeps;
    public Vector barracks;
    public Vector markers;
    public Vector messages;
    public Vector extras;
    private Vector ignored;

    /**
     * Closes an open command menu and opens a new one with a title and
     * ';'-separated options read from the packet.
     */
    public final void showDialog(final Packet p) {
        try {
            Screen top = getInstance().getTop();
            // Any command menu on top is dismissed first, so a new one never stacks on an old one.
            if (top instanceof CommandMenu) {
                ((CommandMenu) top).dismiss();
            }
            String title = p.close();
            String buffer1 = p.close();
            // An empty options string gives a menu with no options instead of being split.
            String[] options = new String[0];
            if (buffer1.length() > 0) {
                options = Geometry.split(buffer1, ";");
            }
            pushScreen(new CommandMenu(this, title, options, -4));
        } catch (final Exception e) {
            Geometry.reportError();
        }
    }

    /**
     * Closes an open command menu and opens a new one with a title and
     * ';'-separated lines read from the packet.
     */
    public final void showTextPanel(final Packet p) {
        try {
            Screen top = getInstance().getTop();
            if (top instanceof CommandMenu) {
                ((CommandMenu) top).dismiss();
            }
            String title = p.close();
            String description = p.close();
            // Unlike showDialog, the text is split even when it is empty.
            String[] lines = Geometry.split(description, ";");
            pushScreen(new CommandMenu(this, title, lines, -2));
        } catch (final Exception e) {
            Geometry.reportError();
        }
    }

    /**
     * Replaces the effect of the same cost group on a player with a new one.
     * @param p a packet object read from an input stream
     */
    public final void replaceUnit(final Packet p) {
        try {
            Hero hero = findPlayerOrSelf(p.readInt()); //< the hero that gets the new unit
            Enemy unit;
            short type = p.readShort();
            UnitType2 unitType = Game2.getInstance().unitTypes[type];
            // Only the first effect of the same cost group is removed, and the loop stops right
            // after removing so it never reads past the shifted elements. Reads must follow the
            // order int, short, int, long, int.
            for (int i = 0; i < hero.effects.size(); i++) {
                unit = (Enemy) hero.effects.elementAt(i);
                if (unit.getType().cost == unitType.cost) {
                    hero.effects.remove(i);
                    break;
                }
            }
            int count = p.readInt();
            long power = p.readLong();
            int itemIndex = p.readInt();
            unit = new Enemy(type, count, power, itemIndex, hero);
            hero.addEffect(unit);

            // A new effect in cost group 6, 7 or 0 restarts the matching timer.
            if (unit.getType().cost == 6) {
                cooldown = 0;
            }
            if (unit.getType().cost == 7) {
                autoActionTimer = 0;
            }
            if (unit.getType().cost == 0) {
                cooldownA = 0;
            }
            // Unit type 59 moves the hero up by 20.
            if (unit.typeIndex == 59) {
                hero.y -= 20;
            }
        } catch (final Exception e) {
            Geometry.reportError();
        }
    }

    /**
     * Removes a unit marked by its type index from a hero.
     * @param p a packet object read from an input stream
     */
    public final void removeUnit(final Packet p) {
        try {
            Hero hero = findPlayerOrSelf(p.readInt()); //< hero involved with this unit
            short code = p.readShort(); //< unit code
            // Only the first effect with this type index is removed; nothing happens if none
            // matches.
            for (int i = 0; i < hero.effects.size(); i++) {
                if (((Enemy) hero.effects.elementAt(i)).typeIndex == code) {
                    hero.effects.remove(i);
                    break;
                }
            }
        } catch (final Exception e) {
            Geometry.reportError();
        }
    }

    /**
     * Replaces the unit of the same cost group on a building with a new one.
     * @param p a packet object read from an input stream
     */
    public final void addUnitToBase(final Packet p) {
        try {
            Building base = findBranch(p.readShort());
            short code = p.readShort(); //< unit code
            UnitType2 unitType = Game2.getInstance().unitTypes[code];
            // Same replacement rule as replaceUnit, but the unit is added straight to the
            // building's list and no timer is reset.
            for (int i = 0; i < base.effects.size(); i++) {
                if (((Enemy) base.effects.elementAt(i)).getType().cost == unitType.cost) {
                    base.effects.remove(i);
                    break;
                }
            }
            int count = p.readInt();
            long power = p.readLong();
            int itemIndex = p.readInt();
            final Enemy unit = new Enemy(code, count, power, itemIndex, base);
            base.effects.add(unit);
        } catch (final Exception e) {
            Geometry.reportError();
        }
    }

    /**
     * Fills the open info panel's values from the packet and shows the given building in it.
     * @param p a packet object read from an input stream
     */
    public final void assignTargets(final Packet p) {
        try {
            // The building id is always consumed. When no info panel is open, the stat shorts that
            // follow are left unread.
            Building base = findBranch(p.readShort());
            if (getInstance().activePanel != null && getInstance().activePanel instanceof InfoPanel2) {
                InfoPanel2 panel2 = (InfoPanel2) getInstance().activePanel;
                // The packet must carry exactly one short per stat slot of the open panel.
                for (int i = 0; i < panel2.stats.length; i++) {
                    panel2.stats[i] = p.readShort();
                }
                panel2.buildInfo(base);
            }
        } catch (final Exception e) {
            Geometry.reportError();
        }
    }

    /**
     * Sets a building's state to 4.
     * @param p a packet object read from an input stream
     */
    public final void markBaseDone(final Packet p) {
        try {
            Building base = findBranch(p.readShort());
            base.state = 4;
        } catch (final Exception e) {
            Geometry.reportError();
        }
    }

    /**
     * Builds the lines of a dialog text, fills in the placeholders and opens them in a text dialog.
     * @param p a packet object read from an input stream
     */
    public final void showMessages(final Packet p) {
        try {
            byte moduleId = p.readByte();
            DialogInfo info = getSelectedRegion();

            Vector dialogs = new Vector();
            String messagesrc;
            if (moduleId == -1) {
                messagesrc = info.mainText;
            } else if (moduleId == -2) {
                messagesrc = info.endText;
            } else {
                messagesrc = ((Attribute) info.entries.elementAt(moduleId)).label;
            }
            String[] messageLines = Geometry.split(messagesrc, "\\n");

            // index into the '_' replacements, carried over from one line to the next
            int replacementIndex = 0;
            for (int i = 0; i < messageLines.length; i++) {
                String[] speakerNode = messageLines[i].split("@");
                // The '@' split decides the line type: no '@' makes a narration line drawn with
                // the local hero's render list (type 1); otherwise only the text between the first
                // and second '@' is kept and the part before it names the speaker (type 0).
                int nextReplacementIndex = 1;
                if (speakerNode.length == 1) {
                    // replaceAll takes a regular expression, so '$', '*', '^', '%', '~' and '_'
                    // are escaped. The hero's facing selects the replacement for most markers.
                    messageLines[i] = messageLines[i].replaceAll("#", Hero.getInstance().name);
                    messageLines[i] = messageLines[i].replaceAll("\\$", Game2.getInstance().jobs[Hero.getInstance().actionType].name);
                    messageLines[i] = messageLines[i].replaceAll("\\*", Strings.starReplacements[Hero.getInstance().facing]);
                    messageLines[i] = messageLines[i].replaceAll("\\&", Strings.ampersandReplacements[Hero.getInstance().facing]);
                    messageLines[i] = messageLines[i].replaceAll("\\^", Strings.caretReplacements[Hero.getInstance().facing]);
                    messageLines[i] = messageLines[i].replaceAll("\\%", Strings.percentReplacements[Hero.getInstance().facing]);
                    messageLines[i] = messageLines[i].replaceAll("\\~", Strings.tildeReplacements[Hero.getInstance().facing]);
                    messageLines[i] = messageLines[i].replaceAll("\\_", Strings.underscoreReplacements[replacementIndex]);
                    dialogs.addElement(new Dialog2(Hero.getInstance().renderList, messageLines[i], (byte) 1));
                } else {
                    messageLines[i] = speakerNode[1].replaceAll("#", Hero.getInstance().name);
                    messageLines[i] = messageLines[i].replaceAll("\\$", Game2.getInstance().jobs[Hero.getInstance().actionType].name);
                    messageLines[i] = messageLines[i].replaceAll("\\*", Strings.starReplacements[Hero.getInstance().facing]);
                    messageLines[i] = messageLines[i].replaceAll("\\&", Strings.ampersandReplacements[Hero.getInstance().facing]);
                    messageLines[i] = messageLines[i].replaceAll("\\^", Strings.caretReplacements[Hero.getInstance().facing]);
                    messageLines[i] = messageLines[i].replaceAll("\\%", Strings.percentReplacements[Hero.getInstance().facing]);
                    messageLines[i] = messageLines[i].replaceAll("\\~", Strings.tildeReplacements[Hero.getInstance().facing]);
                    messageLines[i] = messageLines[i].replaceAll("\\_", Strings.underscoreReplacements[replacementIndex]);
                    int speaker;
                    if (speakerNode[0].equals("%")) {
                        switch (Hero.getInstance().actionType) {
                            case 1:
                                speaker = 4;
                                break;
                            case 2:
                                speaker = 7;
                                break;
                            case 3:
                                speaker = 6;
                                nextReplacementIndex = 0;
                                break;
                            case 4:
                                speaker = 8;
                                break;
                            case 5:
                                speaker = 5;
                                break;
                            default:
                                // Unknown action types and numeric speakers keep the current '_'
                                // index. Speaker "%" moves it to 1, or to 0 for action type 3.
                                // Example: with action type 2, lines "%@a_" then "%@b_" use
                                // replacement 0, then 1. Narration lines never move it.
                                nextReplacementIndex = replacementIndex;
                                speaker = -1;
                                break;
                        }
                    } else {
                        // A speaker prefix that is neither "%" nor a number throws here, and the
                        // catch below drops the whole dialog, not just this line.
                        speaker = Integer.parseInt(speakerNode[0]);
                        nextReplacementIndex = replacementIndex;
                    }
                    ActorSprite actor; //< sprite of the speaker
                    actor = findItemById(speaker);
                    dialogs.addElement(new Dialog2(actor.getTemplate().icons[0], messageLines[i], (byte) 0));
                    replacementIndex = nextReplacementIndex;
                }
            }
            TextDialog npcPanel = new TextDialog(this, dialogs, moduleId);
            pushScreen(npcPanel);
        } catch (final Exception e) {
            Geometry.reportError();
        }
    }

    /**
     * Ends the turn of a player; for the local player, closes the open progress panels.
     * @param p a packet object read from an input stream
     */
    public final void endTurn(final Packet p) {
        try {
            Hero hero = findPlayerOrSelf(p.readInt());
            // Any player's weapon index is cleared, but only the local player's progress panels
            // are closed.
            hero.weaponIndex = -1;
            commandDelay = 1000;
            if (hero.isLocalPlayer()) {
                GameScreen activity = getInstance();
                for (int i = activity.stack.size() - 1; i >= 0; i--) {
                    Screen sc = (Screen) activity.stack.get(i);
                    if (sc instanceof ProgressPanel) {
                        ProgressPanel wnd = (ProgressPanel) sc;
                        wnd.dismiss();
                        // A progress panel with index 4 opened from a bonus round window reopens
                        // that window with a refreshed list. The busy flag is cleared before the
                        // refresh.
                        if (wnd.index == 4) {
                            if (wnd.parentScreen instanceof BonusRoundWindow) {
                                BonusRoundWindow br = (BonusRoundWindow) wnd.parentScreen;
                                Game2.getInstance().busy = false;
                                br.refreshList();
                                pushScreen(wnd.parentScreen);
                            }
                        }
                    }
                }
                getInstance().refreshTop();
                // The busy flag is cleared for the local player even when no progress panel was
                // open.
                Game2.getInstance().busy = false;
            }
        } catch (final Exception e) {
            Geometry.reportError();
        }
    }

    /**
     * Returns the first point where the segment from start to end crosses an obstacle, or null.
     */
    public final Point findIntersection(final Point start, final Point end) {
        int i = 0;
        int j;
        Point hit = null;
        Path poly;
        Point pt1, pt2;
        Point pt;
        while (i < boundsGrid.obstacles.length) {
            poly = boundsGrid.obstacles[i];
            j = 0;
            // Only consecutive points are joined; no edge runs from the last point back to the
            // first. A path with fewer than two points is never hit.
            while (j < poly.points.length - 1) {
                pt1 = poly.points[j];
                pt2 = poly.points[j + 1];
                pt = Geometry.intersect(start, end, pt1, pt2);
                j++;
                if (pt != null) {
                    hit = pt;
                    break;
                }
            }
            if (hit != null) {
                break;
            }
            i++;
        }
        return hit;
    }

    /**
     * Finds a player by name.
     * @param memberName the name of the player
     * @return the player with the given name, if any; null otherwise
     */
    public final Hero findMapByName(final String memberName) {
        Hero localVehicle = null;
        Hero vehicle = null;
        // Returns the first player whose name matches.
        for (int i = 0; i < players.size(); i++) {
            vehicle = (Hero) players.elementAt(i);
            if (vehicle.name.equals(memberName)) {
                localVehicle = vehicle;
                break;
            }
        }
        return localVehicle;
    }

    @Override
    public final Vector buildAreas() {
        Vector areas = new Vector();
        try {
            // Area ids group the targets: 1001 for the two top-left boxes, 1002 for the anchor
            // boxes, 4500 for stage entities, 6000 plus index for the local hero's effects, 9003
            // for the auto button, 9002 for the background strip, and 9000 for the whole screen,
            // added last.
            areas.addElement(new Bounds(1001, 0, 0, 40, 40, null, this));
            areas.addElement(new Bounds(1001, 40, 0, 40 + 70, 34, null, this));
            if (anchor != null) {
                // The anchor boxes are added only for an anchor that is neither a moving sprite
                // nor a building of kind 10.
                if (!(anchor instanceof MovingSprite)) {
                    boolean ok = true;
                    if (anchor instanceof Building) {
                        if (((Building) anchor).getInfo().kind == 10) {
                            ok = false;
                        }
                    }
                    if (ok) {
                        areas.addElement(new Bounds(1002, 130, 10, 130 + 29, 10 + 27, null, this));
                        areas.addElement(new Bounds(1002, 159, 11, 159 + 59, 11 + 24, null, this));
                    }
                }
            }
            int minX, minY, maxX, maxY;
            for (int i = 0; i < players.size(); i++) {
                final Hero player = (Hero) players.elementAt(i);
                // Entity bounds are in world coordinates; subtracting the camera offset turns them
                // into screen coordinates.
                minX = player.getLeft() - Game2.getInstance().cameraX;
                minY = player.getTop() - Game2.getInstance().cameraY;
                maxX = player.getRight() - Game2.getInstance().cameraX;
                maxY = player.getBottom() - Game2.getInstance().cameraY;
                areas.addElement(new Bounds(4500, minX, minY, maxX, maxY, null, this, player));
            }
            for (int i = 0; i < creeps.size(); i++) {
                final ActorSprite def = (ActorSprite) creeps.elementAt(i);
                if (!def.isHidden()) {
                    minX = def.getLeft() - Game2.getInstance().cameraX;
                    minY = def.getTop() - Game2.getInstance().cameraY;
                    maxX = def.getRight() - Game2.getInstance().cameraX;
                    maxY = def.getBottom() - Game2.getInstance().cameraY;
                    areas.addElement(new Bounds(4500, minX, minY, maxX, maxY, null, this, def));
                }
            }
            for (int i = 0; i < buffList.size(); i++) {
                final Building building = (Building) buffList.elementAt(i);
                if (!building.isHidden()) {
                    minX = building.getLeft() - Game2.getInstance().cameraX;
                    minY = building.getTop() - Game2.getInstance().cameraY;
                    maxX = building.getRight() - Game2.getInstance().cameraX;
                    maxY = building.getBottom() - Game2.getInstance().cameraY;
                    areas.addElement(new Bounds(4500, minX, minY, maxX, maxY, null, this, building));
                }
            }
            for (int i = 0; i < barracks.size(); i++) {
                final MovingSprite mobile = (MovingSprite) barracks.elementAt(i);
                // Sprites whose owner item id is 224 get no area. The others' box is shifted down
                // by half their height.
                if (mobile.owner.itemId != 224) {
                    minX = mobile.getLeft() - Game2.getInstance().cameraX;
                    minY = mobile.getTop() - Game2.getInstance().cameraY + mobile.height / 2;
                    maxX = mobile.getRight() - Game2.getInstance().cameraX;
                    maxY = mobile.getBottom() - Game2.getInstance().cameraY + mobile.height / 2;
                    areas.addElement(new Bounds(4500, minX, minY, maxX, maxY, null, this, mobile));
                }
            }
            for (int i = 0; i < messages.size(); i++) {
                final TextLabel row = (TextLabel) messages.elementAt(i);
                minX = row.getLeft() - Game2.getInstance().cameraX;
                minY = row.getTop() - Game2.getInstance().cameraY;
                maxX = row.getRight() - Game2.getInstance().cameraX;
                maxY = row.getBottom() - Game2.getInstance().cameraY;
                areas.addElement(new Bounds(4500, minX, minY, maxX, maxY, null, this, row));
            }
            Enemy effect;
            for (int i = 0; i < Hero.getInstance().effects.size(); i++) {
                effect = (Enemy) Hero.getInstance().effects.elementAt(i);
                // The id follows the effect's position in the list, so ids shift when an earlier
                // effect is removed. Each box spans from 2 before to 15 past the effect's x and y,
                // which is 17 in each direction.
                areas.addElement(new Bounds(6000 + i, effect.x - 2, effect.y - 2,
                        effect.x + 15, effect.y + 15, null, this));
            }
            if (!this.autoButton.hidden) {
                areas.addElement(new Bounds(9003, this.autoButton.x, this.autoButton.y,
                        this.autoButton.x + this.autoButton.width, this.autoButton.y + this.autoButton.height, null, this));
            }
            areas.addElement(new Bounds(9002, width - background.width, 0, width, background.height, null, this));
            areas.addElement(new Bounds(9000, 0, 0, Game2.getInstance().screenWidth, Game2.getInstance().screenHeight, null, this));
        } catch (Exception e) {
            // the areas built so far are returned
        }
        return areas;
    }

    /**
     * Reads the state of the current stage: position, sprites, players, buildings,
     * actors and the region links of this stage.
     * @param p a packet object read from an input stream
     * @throws IOException
     */
    public final void readState(final Packet p) throws IOException {
        // The position is stored both on the hero and as the last synced position.
        Hero.getInstance().resetCursor();
        Hero.getInstance().lockedTarget = -1;
        stageId = p.readShort();
        scrollX2 = p.readShort();
        Hero.getInstance().x = PositionSync.lastX = p.readShort();
        Hero.getInstance().y = PositionSync.lastY = p.readShort();

        short count;
        short i; //< loop index
        // All entity lists are emptied before refilling so nothing from the previous stage
        // survives. ignored is cleared but not refilled here.
        barracks.clear();
        players.clear();
        buffList.clear();
        creeps.clear();
        messages.clear();
        ignored.clear();

        // The fields must be read in exactly the order the packet was written. Every count except
        // the player count is a signed short, and a negative count skips its loop.
        count = p.readShort();
        for (i = 0; i < count; i++) {
            final MovingSprite mobile = new MovingSprite();
            mobile.tick = p.readInt();
            mobile.type = p.readShort();
            // Target equals position, so a freshly read sprite stays put until it gets a new
            // target.
            mobile.x = mobile.targetX = p.readShort();
            mobile.y = mobile.targetY = p.readShort();
            mobile.owner = new ItemStack();
            mobile.owner.read(p);
            barracks.addElement(mobile);
        }

        // players
        count = p.readUnsignedByte();
        for (i = 0; i < count; i++) {
            updatePlayer(p);
        }

        // buildings
        count = p.readShort();
        for (i = 0; i < count; i++) {
            Building building = new Building();
            building.read(p);
            buffList.addElement(building);
        }

        count = p.readShort();
        for (i = 0; i < count; i++) {
            final ActorSprite def = new ActorSprite(p.readByte(), p.readShort(), p.readShort(), p.readShort());
            // A creep's index is its position in this packet's list.
            def.index = i;
            creeps.addElement(def);
        }

        // region links that touch this stage, seen from either end
        short at1, at2;
        TextLabel row;
        // Each gateway row links two stages: column 0 with box 1-4 and values 10-11 on one side,
        // column 5 with box 6-9 and values 12-13 on the other. A row is read from whichever end
        // matches scrollX2, so at1 is always this stage. A row whose both ends match yields one
        // label, built from the first side.
        for (int k = 0; k < Game2.getInstance().gateways.length; k++) {
            row = null;
            if (Game2.getInstance().gateways[k][0] == scrollX2) {
                row = new TextLabel(0, 0);
                at1 = Game2.getInstance().gateways[k][0];
                at2 = Game2.getInstance().gateways[k][5];
                short minX = Game2.getInstance().gateways[k][1];
                short minY = Game2.getInstance().gateways[k][2];
                short maxX = Game2.getInstance().gateways[k][3];
                short maxY = Game2.getInstance().gateways[k][4];
                final short capacity = Game2.getInstance().gateways[k][10];
                final short displayGroup = Game2.getInstance().gateways[k][11];
                row.setText(at1, at2, minX, minY, maxX, maxY, capacity, displayGroup);
                messages.addElement(row);
            } else if (Game2.getInstance().gateways[k][5] == scrollX2) {
                row = new TextLabel(0, 0);
                at1 = Game2.getInstance().gateways[k][5];
                at2 = Game2.getInstance().gateways[k][0];
                short minX = Game2.getInstance().gateways[k][6];
                short minY = Game2.getInstance().gateways[k][7];
                short maxX = Game2.getInstance().gateways[k][8];
                short maxY = Game2.getInstance().gateways[k][9];
                final short capacity = Game2.getInstance().gateways[k][12];
                final short displayGroup = Game2.getInstance().gateways[k][13];
                row.setText(at1, at2, minX, minY, maxX, maxY, capacity, displayGroup);
                messages.addElement(row);
            }
        }

        // These run before team, elapsed time, animation count and the two flags are read below,
        // so they still see the previous values of those fields.
        loadMap();
        updateQueueState();
        resetState();

        Hero.getInstance().team = p.readByte();
        elapsed = p.readLong();
        animCount = p.readInt();
        fastMode = p.readBoolean();
        dialogOpen = p.readBoolean();

        // A non-zero exitReason sets both facing fields; otherwise both default to 2.
        if (exitReason != 0) {
            Hero.getInstance().facingSide = Hero.getInstance().direction = exitReason;
        } else {
            Hero.getInstance().facingSide = Hero.getInstance().direction = 2;
        }
    }
}
