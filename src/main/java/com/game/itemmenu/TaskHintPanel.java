/*
 * Builds and draws a small hint box that shows either the hero's current main quest step or one
 * task summary. It also moves a shared guide cursor every frame and turns taps into queued
 * navigation. rebuildLines gathers colour-marked strings, either from the main quest table or
 * through the three task helpers, and records one Arena target for each line that holds a task
 * marker. It then wraps those strings into TextLine rows, resizes the panel and clears cacheBuilt
 * so that the next paint redraws the framed image. update reads GameScreen's mode, actionCode and
 * actionState to place or hide the cursor, and keeps actionReady from one frame to the next.
 * buildAreas exposes tap regions whose ids onAreaSelected handles, while toggle and setEnabled
 * flip the persisted view flag 13 and rebuild the text.
 */
package com.game.itemmenu;

import com.badlogic.gdx.graphics.Pixmap;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.TileCache;
import com.app.graphics.CanvasRenderer;
import com.app.graphics.ImageBuffer;
import com.g.entity.Arena;
import com.g.entity.Attribute;
import com.g.entity.Bounds;
import com.g.entity.Hero;
import com.g.entity.MainQuest;
import com.g.entity.Platform;
import com.g.entity.ScrollArea;
import com.g.entity.SpriteTemplate;
import com.g.entity.Strings;
import com.g.entity.TipPanel;
import com.g.entity.Util;
import com.g.screen.Panel;
import com.g.screen.PositionedSprite;
import com.g.screen.ScreenHost;
import com.game.ui.SettingsScreen3;
import com.game.screen.GameScreen;
import com.elrarel.keyboard.PixmapUtils;
import com.elrarel.keyboard.Shaker;
import com.elrarel.keyboard.VietnameseKeyboard;

import java.util.Vector;

/**
 * Task hint panel.
 *
 * Shows either the current main quest step or the task list (main, sub and
 * level task), places the guide cursor for the current quest step and
 * navigates to the task target when tapped.
 */
public final class TaskHintPanel extends PositionedSprite {

    /**
     * Static, so every panel instance shares one search order. Any value other than 0, 1 or 2
     * makes the task list view add no lines at all, not even the no-task label.
     */
    public  static int          mode;              // Task list search order: 0 = main first, 1 = sub first, 2 = level first

    /**
     * Filled only by rebuildLines and its helpers, in the same order as the lines that hold the
     * task marker. onAreaSelected reads only element 0, and buildAreas uses its emptiness to
     * decide whether the whole panel is tappable.
     */
    private Vector              targets            = new Vector(); // Navigation targets (task goals)
    /**
     * Null only until the constructor's rebuildLines call; paint indexes it directly.
     */
    private TextLine[]          lines;             // Wrapped text lines (color-coded)
    /**
     * Set by rebuildLines before the helpers run, because they prefix it to their first line;
     * paint also measures it for the underline width.
     */
    private String              header             = "";          // Current section header label
    /**
     * Holds the frame, background and text at GameApp scale. paint disposes the old buffer before
     * creating a new one.
     */
    private ImageBuffer           cachedImage;       // Cached rendered text background
    /**
     * Cleared at the end of rebuildLines and set by paint before drawing, so each text change
     * causes one redraw of cachedImage.
     */
    private boolean             cacheBuilt;        // Has cachedImage been built?
    /**
     * Holds the last wrapped row that contains the red marker, or -1. A non-negative value makes
     * paint blink that row, and when there are no targets it lets buildAreas add the 4002 area.
     */
    private int                 highlightIndex     = -1;          // Line index containing "c#red" action markers
    /**
     * Kept across frames: any update branch that does not assign it leaves the previous frame's
     * value in force when the final hide check runs.
     */
    private boolean             actionReady;       // Set once the current step's target is reached; hides the cursor
    /**
     * Its posX, posY, width and cellSize drive text placement and wrapping.
     */
    private ScrollArea scrollBar;         // Scrollable area within the panel

    // ================================================================
    // Constructor
    // ================================================================

    /**
     * Creates the task hint panel at x = 0 and the given y.
     * The panel is initially sized 90x31 px and rebuilds its text lines.
     *
     * @param x      unused (panel is placed at x = 0)
     * @param y      Y position
     * @param width  unused (panel width fixed at 90)
     * @param height unused (panel height fixed at 31)
     * @param parent owning Panel
     */
    public TaskHintPanel(int x, int y, int width, int height, Panel parent) {
        setPosition(0, y);
        // Provisional size only; rebuildLines replaces it with a size measured from the text,
        // which is never less than 33 px tall.
        setSize(90, 31);
        this.parent = parent;
        // Must be created before rebuildLines, because wrapping reads its width and the last step
        // of a rebuild calls its setLayout.
        scrollBar      = new ScrollArea((byte) 1, 0, 0, 90, 54, 9, 0);
        rebuildLines();
    }

    // ================================================================
    // Task search helpers — return true if a task was found and
    // its hints/navigation have been queued.
    // ================================================================

    /**
     * Adds the main task lines: the remaining count out of 10, then either
     * the NPC that gives or takes back the task, or the current task goal.
     * Returns false when no count is left.
     */
    private boolean addMainTask(Vector vector) {
        // A strength below 1 means no main task count remains, so the calling chain moves on to
        // the next helper.
        if (Hero.getInstance().strength < 1) return false;

        // The counter shows 10 minus strength: a strength of 3 gives 7/10.
        vector.addElement("c#yellow" + header + "c#white" + Strings.mainTaskCountLabel
                + (10 - Hero.getInstance().strength) + "/10");

        // With no active main task the line points to template 102 to receive one. The Arena has
        // no target, type or map, so the tap handler fills in the map from the NPC.
        if (GameScreen.getInstance().mainTask == null) {
            vector.addElement("c#white" + Strings.visitPrefix + "c#task"
                    + GameApp.getInstance().templates[102].name + "c#white" + Strings.receiveSuffix);
            targets.addElement(new Arena(102, -1, -1, -1, 0, 0));
        } else {
            String label = GameScreen.getInstance().mainTask.name;
            // Progress is appended only for multi-part goals, for example progress 2 of total 5
            // gives " 2/5". Kind 12 also appends the map name, looked up in GameApp.maps by mapId.
            if (GameScreen.getInstance().mainTask.total > 1) {
                label = label + " " + GameScreen.getInstance().mainTask.progress
                        + "/" + GameScreen.getInstance().mainTask.total;
                if (GameScreen.getInstance().mainTask.kind == 12) {
                    label = label + "c#white ("
                            + GameApp.getInstance().maps[GameScreen.getInstance().mainTask.mapId].name
                            + ")";
                }
            }

            // A finished goal sends the player back to template 102 to hand it in, instead of to
            // the goal's own position.
            if (GameScreen.getInstance().mainTask.isDone()) {
                vector.addElement("c#white" + Strings.visitPrefix + "c#task"
                        + GameApp.getInstance().templates[102].name + "c#white" + Strings.returnSuffix);
                targets.addElement(new Arena(102, -1, -1, -1, 0, 0));
            } else {
                vector.addElement("c#blue  - c#task" + label);
                // Copies the task's own NPC, target, type, map and coordinates, so a tap on this
                // line heads for the goal itself.
                targets.addElement(new Arena(
                        GameScreen.getInstance().mainTask.npcId,
                        GameScreen.getInstance().mainTask.targetId,
                        GameScreen.getInstance().mainTask.targetType,
                        GameScreen.getInstance().mainTask.mapId,
                        GameScreen.getInstance().mainTask.x,
                        GameScreen.getInstance().mainTask.y));
            }
        }
        return true;
    }

    /**
     * Adds the sub task lines: the remaining count, then either the NPC
     * that gives or takes back the task, or the current task goal.
     * Returns false when no count is left.
     */
    private boolean addSubTask(Vector vector) {
        // Without agility the sub task section is skipped, and the caller tries its next helper.
        if (Hero.getInstance().agility < 1) return false;

        // The counter is vitality minus agility over vitality: a vitality of 5 and an agility of 2
        // read 3/5.
        vector.addElement("c#yellow" + header + "c#white" + Strings.subTaskCountLabel
                + (Hero.getInstance().vitality - Hero.getInstance().agility)
                + "/" + Hero.getInstance().vitality);

        // Same receive and return pattern as the main task, but with template 98.
        if (GameScreen.getInstance().subTask == null) {
            vector.addElement("c#white" + Strings.visitPrefix + "c#task"
                    + GameApp.getInstance().templates[98].name + "c#white" + Strings.receiveSuffix);
            targets.addElement(new Arena(98, -1, -1, -1, 0, 0));
        } else {
            String label = GameScreen.getInstance().subTask.name;
            if (GameScreen.getInstance().subTask.isDone()) {
                vector.addElement("c#white" + Strings.visitPrefix + "c#task"
                        + GameApp.getInstance().templates[98].name + "c#white" + Strings.returnSuffix);
                targets.addElement(new Arena(98, -1, -1, -1, 0, 0));
            } else {
                // Sub task goals never show a progress counter, unlike main and level tasks.
                vector.addElement("c#blue- c#task" + label);
                targets.addElement(new Arena(
                        GameScreen.getInstance().subTask.npcId,
                        GameScreen.getInstance().subTask.targetId,
                        GameScreen.getInstance().subTask.targetType,
                        GameScreen.getInstance().subTask.mapId,
                        GameScreen.getInstance().subTask.x,
                        GameScreen.getInstance().subTask.y));
            }
        }
        return true;
    }

    /**
     * Adds the level task lines for heroes of level 20 or more with
     * level task turns left. A closed level task adds nothing but still
     * counts as found.
     */
    private boolean addLevelTask(Vector vector) {
        // A level of at least 20 and a positive levelTaskCount are both needed; otherwise the
        // caller tries the next helper.
        if (Hero.getInstance().getLevel() < 20) return false;
        if (Hero.getInstance().levelTaskCount <= 0) return false;

        if (GameScreen.getInstance().levelTask == null) {
            // Here the header line is added inside each branch, so a closed task produces no
            // header at all.
            vector.addElement("c#yellow" + header + "c#white" + Strings.levelTaskLabel);
            vector.addElement("c#white" + Strings.visitPrefix + "c#task"
                    + GameApp.getInstance().templates[100].name + "c#white" + Strings.receiveSuffix);
            targets.addElement(new Arena(100, -1, -1, -1, 0, 0));
        } else {
            // A closed level task returns true with nothing added. That stops the caller's chain
            // and also suppresses the no-task label, so the view can end up with no lines.
            if (GameScreen.getInstance().levelTask.closed) return true;

            vector.addElement("c#yellow" + header + "c#white" + Strings.levelTaskLabel);
            String label = GameScreen.getInstance().levelTask.name;
            if (GameScreen.getInstance().levelTask.total > 1) {
                label = label + " "
                        + GameScreen.getInstance().levelTask.progress + "/"
                        + GameScreen.getInstance().levelTask.total;
            }
            // A finished level task points back to template 100, just as the other task types
            // point back to their own NPC.
            if (GameScreen.getInstance().levelTask.isDone()) {
                vector.addElement("c#white" + Strings.visitPrefix + "c#task"
                        + GameApp.getInstance().templates[100].name + "c#white" + Strings.returnSuffix);
                targets.addElement(new Arena(100, -1, -1, -1, 0, 0));
            } else {
                vector.addElement("c#green  - c#task" + label);
                // The goal target has npcId -1, so the tap handler skips NPC and map resolution
                // and queues it as built, with map -2 passed through unchanged.
                targets.addElement(new Arena(-1, -1, -1, -2, 0, 0));
            }
        }
        return true;
    }

    // ================================================================
    // Main update
    // ================================================================

    @Override
    public final void update() {
        // The scroll position advances every frame, even when the rest of update returns early.
        if (scrollBar != null) scrollBar.updatePosition();

        // The cast requires the parent to be a ScreenHost; any other Panel makes this line throw
        // ClassCastException.
        ScreenHost host = (ScreenHost) parent;
        // Runs only while GameScreen is on top of the host stack, or while the stack has exactly two
        // entries with the keyboard on top. Otherwise the cursor is left as it is.
        if ((host.stack.size() <= 0 || !host.stack.lastElement().equals(GameScreen.getInstance()))
                && (host.stack.size() != 2
                        || !(host.stack.lastElement()
                                instanceof VietnameseKeyboard))) {
            return;
        }

        // Modes 13 and above 14 return here and leave the cursor as earlier frames set it. Modes
        // up to 12, and mode 14, start from the default spot at offset (60, 15) from the panel.
        if (GameScreen.getInstance().mode <= 12 || GameScreen.getInstance().mode == 14) {
            GameApp.getInstance().cursor.setPosition(
                    posX + 60, posY + 15);
            GameApp.getInstance().cursor.show();
        } else {
            return;
        }

        // attr is the step whose x and y are compared with the hero's position, and hint supplies
        // requiredLevel for the level gates below.
        Attribute attr = GameScreen.getInstance().getSelectedEntry();
        MainQuest hint = GameScreen.getInstance().getSelectedRegion();

        // Place the guide cursor for the current quest step; actionReady is set
        // when the hero stands on the step's target or has made progress on it.
        switch (GameScreen.getInstance().mode) {
        // The default cursor is hidden first, so action codes other than -1, 2 and 3 leave it
        // hidden and leave actionReady untouched.
        case 0:
            GameApp.getInstance().cursor.hide();
            switch (GameScreen.getInstance().actionCode) {
            case -1:
                GameApp.getInstance().cursor.setPosition(posX + 60, posY + 15);
                GameApp.getInstance().cursor.show();
                break;
            case 2:
                GameApp.getInstance().cursor.setPosition(posX + 60, posY + 15);
                GameApp.getInstance().cursor.show();
                // actionReady becomes true when the hero stands exactly on the step's x and y, or
                // when actionState shows any progress. When attr is null, only actionState counts.
                actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                      || GameScreen.getInstance().actionState > 0;
                break;
            case 3:
                actionReady = false;
                GameApp.getInstance().cursor.setPosition(posX + 60, posY + 15);
                GameApp.getInstance().cursor.show();
                break;
            }
            break;

        // Follows mode 0's pattern but without the initial hide. Code 0 points at offset 50, and
        // code 2 only clears actionReady, so the default cursor stays visible.
        case 1:
            switch (GameScreen.getInstance().actionCode) {
            case -1:
                GameApp.getInstance().cursor.setPosition(posX + 60, posY + 15);
                GameApp.getInstance().cursor.show();
                break;
            case 0:
                GameApp.getInstance().cursor.setPosition(posX + 50, posY + 15);
                GameApp.getInstance().cursor.show();
                actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                      || GameScreen.getInstance().actionState > 0;
                break;
            case 1:
                actionReady = false;
                GameApp.getInstance().cursor.setPosition(posX + 60, posY + 15);
                GameApp.getInstance().cursor.show();
                actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                      || GameScreen.getInstance().actionState > 0;
                break;
            case 2:
                actionReady = false;
                break;
            }
            break;

        case 2:
            if (GameScreen.getInstance().mode == 8) {
                GameApp.getInstance().cursor.setPosition(posX + 50, posY + 55);
                GameApp.getInstance().cursor.show();
            }
            // Code 0 requires the hero to reach hint.requiredLevel, and below it the cursor hides.
            // At or above that level, actionReady can only be set to true here, never cleared.
            if (GameScreen.getInstance().actionCode == 0) {
                if (Hero.getInstance().getLevel() >= hint.requiredLevel) {
                    if ((attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                            || GameScreen.getInstance().actionState > 0) {
                        actionReady = true;
                    }
                } else {
                    GameApp.getInstance().cursor.hide();
                }
            } else if (GameScreen.getInstance().actionCode == 1) {
                GameApp.getInstance().cursor.setPosition(posX + 50, posY + 40);
                GameApp.getInstance().cursor.show();
                // Code 1 marks the step ready once GameScreen reports isRunning.
                if (GameScreen.getInstance().isRunning) {
                    actionReady = true;
                }
            } else {
                actionReady = false;
            }
            break;

        // Code 0 recomputes actionReady regardless of level, then hides the cursor when the hero
        // is below requiredLevel. Codes other than 0, 1 and 3 keep the default cursor.
        case 3:
            switch (GameScreen.getInstance().actionCode) {
            case 0:
                actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                      || GameScreen.getInstance().actionState > 0;
                if (Hero.getInstance().getLevel() < GameScreen.getInstance().getSelectedRegion().requiredLevel) {
                    GameApp.getInstance().cursor.hide();
                }
                break;
            case 1:
                GameApp.getInstance().cursor.hide();
                break;
            case 3:
                GameApp.getInstance().cursor.setPosition(posX + 50, posY + 15);
                GameApp.getInstance().cursor.show();
                actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                      || GameScreen.getInstance().actionState > 0;
                break;
            }
            break;

        // Both handled codes only move the already shown cursor to offset 30. Code 0 hides it
        // again when the level is too low.
        case 4:
            if (GameScreen.getInstance().actionCode == 0) {
                GameApp.getInstance().cursor.setPosition(posX + 30, posY + 15);
                if (Hero.getInstance().getLevel() >= hint.requiredLevel) {
                    actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                          || GameScreen.getInstance().actionState > 0;
                } else {
                    GameApp.getInstance().cursor.hide();
                }
            } else if (GameScreen.getInstance().actionCode == 1) {
                GameApp.getInstance().cursor.setPosition(posX + 30, posY + 15);
                if (GameScreen.getInstance().isRunning) {
                    actionReady = true;
                }
            } else {
                actionReady = false;
            }
            break;

        // Unlike mode 4, actionReady is computed even when the level is too low. Code 3 hides the
        // cursor and leaves actionReady as it was.
        case 5:
            if (GameScreen.getInstance().actionCode == 0) {
                if (Hero.getInstance().getLevel() < hint.requiredLevel) {
                    GameApp.getInstance().cursor.hide();
                }
                actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                      || GameScreen.getInstance().actionState > 0;
            } else if (GameScreen.getInstance().actionCode == 3) {
                GameApp.getInstance().cursor.hide();
            } else {
                actionReady = false;
            }
            break;

        // Modes 6 and 7 share one rule for every non-negative action code. A negative code keeps
        // the default cursor and the previous actionReady.
        case 6:
        case 7:
            if (GameScreen.getInstance().actionCode >= 0) {
                GameApp.getInstance().cursor.setPosition(posX + 40, posY + 15);
                if (Hero.getInstance().getLevel() >= hint.requiredLevel) {
                    actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                          || GameScreen.getInstance().actionState > 0;
                } else {
                    GameApp.getInstance().cursor.hide();
                }
            }
            break;

        // Codes 0 and 1 are level-gated, code 2 only moves the cursor to offset 80, and codes 9
        // and 10 hide it; any other code keeps the default.
        case 8:
            switch (GameScreen.getInstance().actionCode) {
            case 0:
            case 1:
                if (Hero.getInstance().getLevel() >= hint.requiredLevel) {
                    actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                          || GameScreen.getInstance().actionState > 0;
                } else {
                    GameApp.getInstance().cursor.hide();
                }
                break;
            case 2:
                GameApp.getInstance().cursor.setPosition(posX + 80, posY + 15);
                break;
            case 9:
            case 10:
                GameApp.getInstance().cursor.hide();
                break;
            }
            break;

        // Codes 0, 1, 2 and 4 use the level-gated check at offset 50. Any other code clears
        // actionReady while the cursor stays shown.
        case 9:
            GameApp.getInstance().cursor.setPosition(posX + 50, posY + 15);
            GameApp.getInstance().cursor.show();
            if (GameScreen.getInstance().actionCode == 0 || GameScreen.getInstance().actionCode == 1
                    || GameScreen.getInstance().actionCode == 2
                    || GameScreen.getInstance().actionCode == 4) {
                if (Hero.getInstance().getLevel() >= hint.requiredLevel) {
                    actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                          || GameScreen.getInstance().actionState > 0;
                } else {
                    GameApp.getInstance().cursor.hide();
                }
            } else {
                actionReady = false;
            }
            break;

        // Ready only when actionCode is 4 and actionState is positive; the hero's position is not
        // consulted here.
        case 10:
            GameApp.getInstance().cursor.setPosition(posX + 42, posY + 25);
            GameApp.getInstance().cursor.show();
            actionReady = (GameScreen.getInstance().actionCode == 4 && GameScreen.getInstance().actionState > 0);
            break;

        // Codes 0 to 2 set actionReady to exactly the position-or-progress result, so it can drop
        // back to false. Other codes leave it unchanged and move the cursor to offset 40.
        case 11:
            switch (GameScreen.getInstance().actionCode) {
            case 0:
            case 1:
            case 2:
                GameApp.getInstance().cursor.setPosition(posX + 35, posY + 15);
                if ((attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                        || GameScreen.getInstance().actionState > 0) {
                    actionReady = true;
                } else {
                    actionReady = false;
                }
                GameApp.getInstance().cursor.show();
                break;
            default:
                GameApp.getInstance().cursor.setPosition(posX + 40, posY + 15);
                GameApp.getInstance().cursor.show();
                break;
            }
            break;

        // Mode 12 never assigns actionReady, so a value left over from an earlier mode can still
        // hide the cursor at the end.
        case 12:
            switch (GameScreen.getInstance().actionCode) {
            case -1:
                GameApp.getInstance().cursor.setPosition(posX + 35, posY + 15);
                GameApp.getInstance().cursor.show();
                break;
            case 1:
                GameApp.getInstance().cursor.hide();
                GameApp.getInstance().cursor.show();
                break;
            default:
                GameApp.getInstance().cursor.setPosition(posX + 40, posY + 15);
                GameApp.getInstance().cursor.show();
                break;
            }
            break;

        // No branch here touches actionReady. Codes -1 and 0 place the cursor at offset 50, code 1
        // at offset 25, and code 2 hides it.
        case 14:
            switch (GameScreen.getInstance().actionCode) {
            case -1:
            case 0:
                GameApp.getInstance().cursor.setPosition(posX + 50, posY + 15);
                GameApp.getInstance().cursor.show();
                break;
            case 1:
                GameApp.getInstance().cursor.setPosition(posX + 25, posY + 15);
                GameApp.getInstance().cursor.show();
                break;
            case 2:
                GameApp.getInstance().cursor.hide();
                break;
            }
            break;

        default:
            break;
        }

        // Budget mode points the cursor elsewhere; a reached target hides it
        if (GameScreen.getInstance().budget == 1) {
            // This check comes last, so it overrides every placement above and any readiness, and
            // it even re-shows a cursor hidden by a level gate.
            GameApp.getInstance().cursor.setPosition(posX + 30, posY + 10);
            GameApp.getInstance().cursor.show();
        } else if (actionReady) {
            GameApp.getInstance().cursor.hide();
        }
    }

    // ================================================================
    // Paint
    // ================================================================

    @Override
    public final void paint(CanvasRenderer canvas) {
        try {
            // The framed image is redrawn only after rebuildLines clears cacheBuilt; on other
            // frames paint just draws the stored buffer.
            if (!cacheBuilt) {
                // The previous buffer is disposed before it is replaced, so rebuilds do not keep
                // old buffers alive.
                if (cachedImage != null) cachedImage.dispose();

                // Sized in device pixels: a 90 by 33 panel at scale 2 gives a 180 by 66 buffer,
                // and every layout offset below is multiplied by the same scale.
                cachedImage = ImageBuffer.create(
                        width * GameApp.getInstance().scale,
                        height * GameApp.getInstance().scale);
                // Set before drawing, so if any step below throws, the partly drawn image is kept
                // and is not retried until the next rebuild.
                cacheBuilt = true;

                // -- Build background --
                Pixmap pixmap = cachedImage.getPixmap();
                // Fills the interior one unit in from each edge, leaving the outer unit for the
                // frame sprites.
                pixmap.setColor(Util.toColor(-1278446549L));
                pixmap.setBlending(Pixmap.Blending.SourceOver);
                pixmap.fillRectangle(
                        GameApp.getInstance().scale * 1,
                        GameApp.getInstance().scale * 1,
                        GameApp.getInstance().scale * (width - 2),
                        GameApp.getInstance().scale * (height - 2));

                // Corner sprites
                ImageBuffer cornerSrc = TileCache.getClientImage(84);
                Pixmap    cornerPx = cornerSrc.getPixmap();
                // The unrotated corner image 84 goes at the top-left. The other three corners are
                // rotated copies placed 6 units in from the right or bottom edge, and each copy is
                // disposed right after drawing.
                PixmapUtils.drawWhole(
                        pixmap, cornerPx,
                        GameApp.getInstance().scale * 0,
                        GameApp.getInstance().scale * 0,
                        Pixmap.Blending.SourceOver);

                // Top-right corner
                ImageBuffer flippedTR = ImageBuffer.rotate(cornerSrc, 0, 0,
                        cornerSrc.getWidth(), cornerSrc.getHeight(), -360);
                PixmapUtils.drawWhole(
                        pixmap, flippedTR.getPixmap(),
                        GameApp.getInstance().scale * (width + 0 - 6),
                        GameApp.getInstance().scale * 0,
                        Pixmap.Blending.SourceOver);
                flippedTR.dispose();

                // Bottom-left corner
                ImageBuffer flippedBL = ImageBuffer.rotate(cornerSrc, 0, 0,
                        cornerSrc.getWidth(), cornerSrc.getHeight(), -180);
                PixmapUtils.drawWhole(
                        pixmap, flippedBL.getPixmap(),
                        GameApp.getInstance().scale * 0,
                        GameApp.getInstance().scale * (height + 0 - 6),
                        Pixmap.Blending.SourceOver);
                flippedBL.dispose();

                // Bottom-right corner
                ImageBuffer flippedBR = ImageBuffer.rotate(cornerSrc, 0, 0,
                        cornerSrc.getWidth(), cornerSrc.getHeight(), -270);
                PixmapUtils.drawWhole(
                        pixmap, flippedBR.getPixmap(),
                        GameApp.getInstance().scale * (width + 0 - 6),
                        GameApp.getInstance().scale * (height + 0 - 6),
                        Pixmap.Blending.SourceOver);
                flippedBR.dispose();

                // Horizontal edges (top/bottom) and vertical edges (left/right)
                ImageBuffer edge = TileCache.getClientImage(5);
                Pixmap edgePx = edge.getPixmap();
                // Edge image 5 is tiled along the top, starting 6 units in and spanning width
                // minus 12 units, so it stays between the corner sprites.
                PixmapUtils.tilePixmap(
                        pixmap, edgePx,
                        GameApp.getInstance().scale * 6,
                        GameApp.getInstance().scale * 0,
                        GameApp.getInstance().scale * (width - 12), 0,
                        Pixmap.Blending.SourceOver);

                // Rotated copies of the edge are tiled for the bottom, left and right sides. The
                // bottom and right rows start 20 units from their far edge, and each copy is
                // disposed after use.
                ImageBuffer flippedH = ImageBuffer.rotate(edge, 0, 0,
                        edge.getWidth(), edge.getHeight(), 180);
                Pixmap flippedHPX = flippedH.getPixmap();
                PixmapUtils.tilePixmap(
                        pixmap, flippedHPX,
                        GameApp.getInstance().scale * 6,
                        GameApp.getInstance().scale * (height + 0 - 20),
                        GameApp.getInstance().scale * (width - 12), 0,
                        Pixmap.Blending.SourceOver);
                flippedH.dispose();

                ImageBuffer flippedV = ImageBuffer.rotate(edge, 0, 0,
                        edge.getWidth(), edge.getHeight(), 270);
                Pixmap flippedVPX = flippedV.getPixmap();
                PixmapUtils.tilePixmap(
                        pixmap, flippedVPX,
                        GameApp.getInstance().scale * 0,
                        GameApp.getInstance().scale * 6,
                        0, GameApp.getInstance().scale * (height - 12),
                        Pixmap.Blending.SourceOver);
                flippedV.dispose();

                ImageBuffer flippedVR = ImageBuffer.rotate(edge, 0, 0,
                        edge.getWidth(), edge.getHeight(), 90);
                Pixmap flippedVRPX = flippedVR.getPixmap();
                PixmapUtils.tilePixmap(
                        pixmap, flippedVRPX,
                        GameApp.getInstance().scale * (width + 0 - 20),
                        GameApp.getInstance().scale * 6,
                        0, GameApp.getInstance().scale * (height - 12),
                        Pixmap.Blending.SourceOver);
                flippedVR.dispose();

                // Paint text lines from scroll area
                for (int i = 0; i < lines.length; i++) {
                    // Text is drawn into the cached pixmap one row per cell. With a cell size of 9
                    // and a scroll posY of 0, row 1 is centred at 2 + 9 + 4 = 15.
                    FontSet.renderPixmapText(
                            FontSet.last, pixmap,
                            lines[i].text,
                            scrollBar.posX + 6,
                            scrollBar.posY + 2 + i * scrollBar.cellSize
                                    + scrollBar.cellSize / 2,
                            0, -1, -10275328);
                }

                // Underline the header
                if (!Platform.getInstance().getBoolean(13)) {
                    // The underline colour follows view flag 13, the same flag rebuildLines uses
                    // to choose the header.
                    pixmap.setColor(Util.toColor(-16711681L));
                } else {
                    pixmap.setColor(Util.toColor(-2560L));
                }
                // The underline sits 9 units down, is one unit thick, and is as wide as
                // pageCountFor reports for the header, minus one.
                pixmap.fillRectangle(
                        GameApp.getInstance().scale * 6,
                        GameApp.getInstance().scale * 9,
                        (FontSet.pageCountFor(
                                FontSet.last, header) - 1)
                                * GameApp.getInstance().scale,
                        GameApp.getInstance().scale);
            }

            // The cached image is drawn at the panel origin on every frame, whether or not it was
            // just rebuilt.
            canvas.drawTexture(cachedImage, 0, 0);

            // Blink the red-highlighted line
            if (highlightIndex >= 0 && GameApp.getInstance().frameCount % 20 > 12) {
                // The highlighted row is redrawn straight onto the canvas, with its red markers
                // stripped, during frames 13 to 19 of every 20. For the rest of the cycle only the
                // cached copy shows.
                String text = lines[highlightIndex].text.replaceAll("c#red", "");
                FontSet.drawTextCount(
                        FontSet.last, canvas, text,
                        scrollBar.posX + 6,
                        scrollBar.posY + 2
                                + highlightIndex * scrollBar.cellSize
                                + scrollBar.cellSize / 2,
                        0, -1, -10275328);
            }
        } catch (Exception ex) {
            // Paint errors are ignored
        }
    }

    // ================================================================
    // Area event handler
    // ================================================================

    /**
     * Called when a clickable area within this panel is tapped.
     * Area IDs:
     *   4000 — navigate to the first task target
     *   4001 — toggle between main quest view and task list view
     *   4002 — ask whether to switch to the side quest view
     */
    @Override
    public final void onAreaSelected(Bounds area, int param1, int param2) {
        // Dispatches on the area ids that buildAreas creates; param1 and param2 are not used.
        switch (area.type) {
        case 4000:
            // Auto mode is switched off before navigating, even if the lookup below fails.
            SettingsScreen3.getInstance().setAutoEnabled(false);
            try {
                // Only the first target is used, whichever row was tapped. It is the same object
                // stored in targets, so the map written below persists until the next rebuild.
                Arena target =
                        (Arena) targets.elementAt(0);

                // Targets with a negative npcId, such as the level task goal, skip resolution and
                // are queued exactly as built.
                if (target.npcId >= 0) {
                    // When GameScreen resolves npcId, its scrollX2 replaces the map. Only a map that
                    // is still negative after that is filled in by pickBestSkill.
                    if (GameScreen.getInstance().findItemById(target.npcId) != null) {
                        target.mapId = GameScreen.getInstance().scrollX2;
                    }
                    if (target.mapId < 0) {
                        GameScreen.pickBestSkill(target);
                    }
                }
                // Any exception in the lookup or in queueing is logged, and the handler still goes
                // on to the tip check below.
                GameScreen.getInstance().queueAction(target.toAction());
            } catch (Exception ex) {
                Util.logError();
            }

            // Mode 22 adds a tip message for action codes 0 and 1 after the navigation attempt.
            if (GameScreen.getInstance().mode == 22) {
                if (GameScreen.getInstance().actionCode == 0) {
                    TipPanel.getInstance().addMessage(Strings.questTipFirst, FontSet.first, -2560);
                } else if (GameScreen.getInstance().actionCode == 1) {
                    TipPanel.getInstance().addMessage(Strings.questTipSecond, FontSet.first, -2560);
                }
            }
            break;

        case 4001:
            toggle();
            break;

        case 4002:
            // Opens a two-choice prompt with id 2100, handled by GameScreen. This area exists only
            // when there are no targets but there is a red row, which rebuildLines produces when
            // the hero is below requiredLevel.
            GameApp.getInstance().getScreenHost().showChoice(
                    "Hiện tại bạn chưa đủ cấp để làm tiếp nhiệm vụ chính tuyến, bạn có muốn chuyển sang giao diện phụ tuyến để tiếp tục làm nhiệm vụ khác không?",
                    2100, GameScreen.getInstance());
            break;
        }
    }

    // ================================================================
    // Public control methods
    // ================================================================

    /**
     * Switches to the task list view (true) or the main quest view (false)
     * and rebuilds the text.
     */
    public final void setEnabled(boolean enabled) {
        // The flag must be written before rebuildLines, because rebuildLines and paint read flag
        // 13 to choose the view.
        Platform.getInstance().setBoolean(13, enabled);
        Shaker.getInstance().stop();
        rebuildLines();
    }

    /**
     * Clickable areas: the header toggle, plus the whole panel when there is
     * a target to navigate to or a highlighted line.
     */
    @Override
    public final Vector buildAreas() {
        Vector vector = new Vector();
        // The header toggle covers a fixed 24 by 11 area at the top-left and is always present.
        vector.addElement(new Bounds(4001, 0, 0, 24, 11, null, this));
        Bounds area;
        // Targets take priority. With any target the whole panel navigates, area 4002 is offered
        // only when there are no targets but a red row exists, and otherwise only the toggle is
        // returned.
        if (targets.size() != 0) {
            area = new Bounds(4000, 0, 0, width, height, scrollBar, this);
        } else {
            if (highlightIndex < 0) {
                return vector;
            }
            area = new Bounds(4002, 0, 0, width, height, scrollBar, this);
        }
        vector.addElement(area);
        return vector;
    }

    /**
     * Toggle between the main quest view and the task list view.
     * Triggers a text rebuild.
     */
    public final void toggle() {
        // Inverts the persisted view flag, so repeated taps alternate between the main quest view
        // and the task list view.
        Platform.getInstance().setBoolean(13, !Platform.getInstance().getBoolean(13));
        Shaker.getInstance().stop();
        rebuildLines();
    }

    // ================================================================
    // Layout / text building
    // ================================================================

    /**
     * Rebuild all display lines based on the current view flag. In the task
     * list view each task-type helper is tried in the order given by mode;
     * the first success provides the content. Lines are then word-wrapped.
     *
     * Navigation targets are rebuilt alongside each line that contains
     * a task reference ("c#task" marker).
     */
    public final void rebuildLines() {
        // Both are reset first because the helpers and the wrap loop append to them; entries left
        // over would shift targets out of line with the rows.
        targets.clear();
        highlightIndex = -1;

        // ---- Build source text lines ----
        Vector vector = new Vector();

        if (!Platform.getInstance().getBoolean(13)) {
            // ---- Main quest view ----
            header = Strings.mainQuestHeader;
            // A mode index past the end of mainQuests shows the all-done label, with no target.
            if (GameScreen.getInstance().mode < GameApp.getInstance().mainQuests.length) {
                MainQuest hint = GameApp.getInstance().mainQuests[GameScreen.getInstance().mode];

                vector.addElement("c#cyan" + header + "c#white" + hint.title);
                // The quest NPC's template supplies the name shown in the visit lines.
                SpriteTemplate skill = GameApp.getInstance().templates[hint.npcId];

                // An actionCode below 0 means the quest has not started; otherwise it indexes the
                // quest's steps.
                if (GameScreen.getInstance().actionCode >= 0) {
                    if (Hero.getInstance().getLevel() < hint.requiredLevel) {
                        // Level too low to proceed
                        vector.addElement("c#red" + Strings.requiredLevelLabel
                                + hint.requiredLevel);
                    } else if (GameScreen.getInstance().actionCode >= hint.steps.size()) {
                        // Past the last step: point back to the quest NPC
                        vector.addElement("c#white" + Strings.visitPrefix
                                + "c#task" + skill.name + "c#white"
                                + Strings.returnSuffix);
                        targets.addElement(new Arena(
                                hint.npcId, -1, -1, hint.mapId, hint.x, hint.y));
                    } else {
                        // Show the current step
                        Attribute attr =
                                (Attribute) hint.steps.elementAt(GameScreen.getInstance().actionCode);
                        // Step targets take the NPC from baseCost and the target id from getValue,
                        // filling the same Arena slots the task helpers fill.
                        targets.addElement(new Arena(
                                attr.baseCost, attr.getValue(),
                                attr.kind, attr.mapId,
                                attr.x, attr.y));

                        // The counter appears only for steps that need more than one unit:
                        // capacity 5 with actionState 2 reads " 2/5".
                        if (attr.capacity <= 1) {
                            vector.addElement("c#blue" + "- c#task"
                                    + attr.caption);
                        } else {
                            vector.addElement("c#blue" + "- c#task"
                                    + attr.caption + " "
                                    + GameScreen.getInstance().actionState + "/"
                                    + attr.capacity);
                        }
                    }
                } else {
                    // Quest not started yet — point to the quest NPC
                    vector.addElement("c#white" + Strings.visitPrefix + "c#task"
                            + skill.name + "c#white" + Strings.receiveSuffix);
                    targets.addElement(new Arena(
                            hint.npcId, -1, -1, hint.mapId, hint.x, hint.y));
                }
            } else {
                vector.addElement("c#cyan" + header + "c#white" + Strings.allQuestsDoneLabel);
            }
        } else {
            // ---- Task list view ----
            header = Strings.taskHeader;

            // The first helper that returns true stops the chain, so only one task type is shown.
            // If all of them fail, a single no-task line is added without a target.
            if (mode == 0) {
                // main → sub → level
                if (!addMainTask(vector)
                        && !addSubTask(vector)
                        && !addLevelTask(vector)) {
                    vector.addElement("c#yellow" + header + "c#white" + Strings.noTaskLabel);
                }
            } else if (mode == 1) {
                // sub → main → level
                if (!addSubTask(vector)
                        && !addMainTask(vector)
                        && !addLevelTask(vector)) {
                    vector.addElement("c#yellow" + header + "c#white" + Strings.noTaskLabel);
                }
            } else if (mode == 2) {
                // level → main → sub
                if (!addLevelTask(vector)
                        && !addMainTask(vector)
                        && !addSubTask(vector)) {
                    vector.addElement("c#yellow" + header + "c#white" + Strings.noTaskLabel);
                }
            }
        }

        // ---- Wrap text into display lines ----
        Vector wrapped = new Vector();
        // Starts at -1 so that the first raw line with the marker makes it 0, which is the index
        // of that line's target.
        int targetStartCount = -1; // index in targets Vector for current task section

        for (int k = 0; k < vector.size(); k++) {
            String rawLine = String.valueOf(vector.elementAt(k));

            // Each raw line with the marker owns one target, added in the same order by the code
            // above.
            if (rawLine.contains("c#task")) {
                targetStartCount++;
            }

            // The wrap width is the scroll area's width less 8, and each returned segment becomes
            // a row.
            Vector parts = FontSet.wrapText(FontSet.last,
                    rawLine, scrollBar.width - 8);
            int taskRefs = 0;
            for (int m = 0; m < parts.size(); m++) {
                String segment = (String) parts.elementAt(m);
                if (segment.contains("c#task")) {
                    taskRefs++;
                }
                wrapped.add(new TextLine(1, segment));
            }

            // If several wrapped lines carry the task marker, repeat the
            // target so that every such line maps to a target.
            if (taskRefs > 1) {
                // Worked case: targets are [A], the index is 0, and the line wraps into two marked
                // rows. A is inserted at 0, giving [A, A], and the index moves to 1, so later
                // lines' targets keep their order. The inserted entry is the same Arena reference,
                // not a copy.
                Arena existing =
                        (Arena) targets.elementAt(targetStartCount);
                for (int j = 1; j < taskRefs; j++) {
                    targets.insertElementAt(existing, targetStartCount);
                    targetStartCount++;
                }
            }
        }

        // ---- Finalise line array and compute widest line ----
        lines = new TextLine[wrapped.size()];
        int maxWidth = 0;
        for (int i = 0; i < wrapped.size(); i++) {
            lines[i] = (TextLine) wrapped.elementAt(i);

            // If several rows carry the red marker, the last one is kept.
            if (lines[i].text.contains("c#red")) {
                highlightIndex = i;
            }

            // The widest row measure, plus 10 for the border, becomes the panel width.
            int lineWidth = FontSet.lineCount(FontSet.last, lines[i].text);
            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
        }

        int lineCount = lines.length;
        // Height is 11 per row with a floor of 3 rows: two rows with a widest measure of 70 give
        // an 80 by 33 panel.
        if (lineCount < 3) {
            lineCount = 3;
        }
        setSize(maxWidth + 10, lineCount * 11);

        // Sync scroll area layout
        scrollBar.setLayout(
                scrollBar.leadPad,
                scrollBar.cellSize,
                lines.length);

        // Clearing the flag last makes the next paint redraw cachedImage with the new rows and
        // size.
        cacheBuilt = false;
    }

    /**
     * Clears the selection index.
     */
    @Override
    public final void onRelease() {
        super.onRelease();
        // Clears the scroll area's hover row after the base release handling.
        scrollBar.hoverIndex = -1;
    }
}
