package com.game.itemmenu;

import com.badlogic.gdx.graphics.Pixmap;
import com.game.text.FontSet;
import com.engine.core.GameContext;
import com.engine.core.ImageCache;
import com.app.graphics.CanvasRenderer;
import com.engine.graphics.GameImage;
import com.g.entity.Arena;
import com.g.entity.Attribute;
import com.g.entity.Bounds;
import com.g.entity.Hero;
import com.engine.model.MainQuest;
import com.g.entity.Platform;
import com.g.entity.ScrollArea;
import com.g.entity.SpriteTemplate;
import com.g.entity.Strings;
import com.engine.model.TextLine;
import com.g.entity.TipPanel;
import com.g.entity.Util;
import com.g.screen.Panel;
import com.g.screen.PositionedSprite;
import com.g.screen.ScreenHost;
import com.game.auto.AutoHuntManager;
import com.game.task.Task;
import com.support.PixmapUtil;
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
     * Static, so it is shared by every panel. It is read only in the task list view, and a value
     * other than 0, 1 or 2 builds no lines.
     */
    public  static int          mode;              // Task list search order: 0 = main first, 1 = sub first, 2 = level first

    private Vector              targets            = new Vector(); // Navigation targets (task goals)
    private TextLine[]          lines;             // Wrapped text lines (color-coded)
    private String              header             = "";          // Current section header label
    private GameImage           cachedImage;       // Cached rendered text background
    private boolean             cacheBuilt;        // Has cachedImage been built?
    private int                 highlightIndex     = -1;          // Line index containing "c#red" action markers
    private boolean             actionReady;       // Set once the current step's target is reached; hides the cursor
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
        setSize(90, 31);
        this.parent = parent;
        scrollBar      = new ScrollArea((byte) 1, 0, 0, 90, 54, 9, 0);
        // scrollBar must exist before this call, because rebuildLines reads its width and sets its
        // layout. The rebuild also replaces the 90x31 size set above.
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
        // A strength of 0 or less means no main task line at all, and the next helper in the
        // search order is tried. The count shows 10 - strength, so a strength of 3 shows "7/10".
        if (Hero.getInstance().strength < 1) return false;

        vector.addElement("c#yellow" + header + "c#white" + Strings.mainTaskCountLabel
                + (10 - Hero.getInstance().strength) + "/10");

        if (Task.getInstance().mainTask == null) {
            vector.addElement("c#white" + Strings.visitPrefix + "c#task"
                    + GameContext.getInstance().templates[102].name + "c#white" + Strings.receiveSuffix);
            targets.addElement(new Arena(102, -1, -1, -1, 0, 0));
        } else {
            String label = Task.getInstance().mainTask.name;
            if (Task.getInstance().mainTask.total > 1) {
                label = label + " " + Task.getInstance().mainTask.progress
                        + "/" + Task.getInstance().mainTask.total;
                // The map name is added only for kind 12, and only when the task has more than one
                // unit to do.
                if (Task.getInstance().mainTask.kind == 12) {
                    label = label + "c#white ("
                            + GameContext.getInstance().maps[Task.getInstance().mainTask.mapId].name
                            + ")";
                }
            }

            if (Task.getInstance().mainTask.isDone()) {
                vector.addElement("c#white" + Strings.visitPrefix + "c#task"
                        + GameContext.getInstance().templates[102].name + "c#white" + Strings.returnSuffix);
                targets.addElement(new Arena(102, -1, -1, -1, 0, 0));
            } else {
                vector.addElement("c#blue  - c#task" + label);
                targets.addElement(new Arena(
                        Task.getInstance().mainTask.npcId,
                        Task.getInstance().mainTask.targetId,
                        Task.getInstance().mainTask.targetType,
                        Task.getInstance().mainTask.mapId,
                        Task.getInstance().mainTask.x,
                        Task.getInstance().mainTask.y));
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
        // An agility of 0 or less adds no sub task line.
        if (Hero.getInstance().agility < 1) return false;

        // Shows vitality - agility out of vitality. For example, vitality 5 and agility 2 show
        // "3/5".
        vector.addElement("c#yellow" + header + "c#white" + Strings.subTaskCountLabel
                + (Hero.getInstance().vitality - Hero.getInstance().agility)
                + "/" + Hero.getInstance().vitality);

        if (Task.getInstance().subTask == null) {
            vector.addElement("c#white" + Strings.visitPrefix + "c#task"
                    + GameContext.getInstance().templates[98].name + "c#white" + Strings.receiveSuffix);
            targets.addElement(new Arena(98, -1, -1, -1, 0, 0));
        } else {
            String label = Task.getInstance().subTask.name;
            if (Task.getInstance().subTask.isDone()) {
                vector.addElement("c#white" + Strings.visitPrefix + "c#task"
                        + GameContext.getInstance().templates[98].name + "c#white" + Strings.returnSuffix);
                targets.addElement(new Arena(98, -1, -1, -1, 0, 0));
            } else {
                vector.addElement("c#blue- c#task" + label);
                targets.addElement(new Arena(
                        Task.getInstance().subTask.npcId,
                        Task.getInstance().subTask.targetId,
                        Task.getInstance().subTask.targetType,
                        Task.getInstance().subTask.mapId,
                        Task.getInstance().subTask.x,
                        Task.getInstance().subTask.y));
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
        // Level tasks need hero level 20 or more and at least one level task turn left.
        if (Hero.getInstance().getLevel() < 20) return false;
        if (Hero.getInstance().levelTaskCount <= 0) return false;

        if (Task.getInstance().levelTask == null) {
            vector.addElement("c#yellow" + header + "c#white" + Strings.levelTaskLabel);
            vector.addElement("c#white" + Strings.visitPrefix + "c#task"
                    + GameContext.getInstance().templates[100].name + "c#white" + Strings.receiveSuffix);
            targets.addElement(new Arena(100, -1, -1, -1, 0, 0));
        } else {
            // A closed level task counts as found but adds nothing. The later fallbacks and the
            // "no task" line are therefore skipped, and in mode 2 the list can stay empty.
            if (Task.getInstance().levelTask.closed) return true;

            vector.addElement("c#yellow" + header + "c#white" + Strings.levelTaskLabel);
            String label = Task.getInstance().levelTask.getCurrent().name;
            if (Task.getInstance().levelTask.getCurrent().required > 1) {
                label = label + " "
                        + Task.getInstance().levelTask.progress + "/"
                        + Task.getInstance().levelTask.getCurrent().required;
            }
            if (Task.getInstance().levelTask.isComplete()) {
                vector.addElement("c#white" + Strings.visitPrefix + "c#task"
                        + GameContext.getInstance().templates[100].name + "c#white" + Strings.returnSuffix);
                targets.addElement(new Arena(100, -1, -1, -1, 0, 0));
            } else {
                vector.addElement("c#green  - c#task" + label);
                // npcId -1 makes the tap handler skip the NPC lookup, and mapId -2 is passed
                // through unchanged to the queued action.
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
        if (scrollBar != null) scrollBar.update();

        ScreenHost host = (ScreenHost) parent;
        // Runs only while Task is on top of the host stack, or while the stack has exactly two
        // entries with the keyboard on top. Otherwise the cursor is left as it is.
        if ((host.stack.size() <= 0 || !host.stack.lastElement().equals(Task.getInstance()))
                && (host.stack.size() != 2
                        || !(host.stack.lastElement()
                                instanceof VietnameseKeyboard))) {
            return;
        }

        // Modes up to 12, and mode 14, start from the default cursor spot at (+60, +15). Any other
        // mode returns here, so neither actionReady nor the cursor is touched.
        if (Task.getInstance().mode <= 12 || Task.getInstance().mode == 14) {
            GameContext.getInstance().cursor.moveTo(
                    posX + 60, posY + 15);
            GameContext.getInstance().cursor.show();
        } else {
            return;
        }

        Attribute attr = Task.getInstance().getCurrentStep();
        MainQuest hint = Task.getInstance().getCurrentQuest();

        // Place the guide cursor for the current quest step; actionReady is set
        // when the hero stands on the step's target or has made progress on it.
        switch (Task.getInstance().mode) {
        case 0:
            GameContext.getInstance().cursor.hide();
            switch (Task.getInstance().step) {
            case -1:
                GameContext.getInstance().cursor.moveTo(posX + 60, posY + 15);
                GameContext.getInstance().cursor.show();
                break;
            case 2:
                GameContext.getInstance().cursor.moveTo(posX + 60, posY + 15);
                GameContext.getInstance().cursor.show();
                // The step counts as reached when the hero stands exactly on the step's x/y or has
                // made some progress on it. A null step leaves progress as the only test.
                actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                      || Task.getInstance().stepProgress > 0;
                break;
            case 3:
                actionReady = false;
                GameContext.getInstance().cursor.moveTo(posX + 60, posY + 15);
                GameContext.getInstance().cursor.show();
                break;
            }
            break;

        case 1:
            switch (Task.getInstance().step) {
            case -1:
                GameContext.getInstance().cursor.moveTo(posX + 60, posY + 15);
                GameContext.getInstance().cursor.show();
                break;
            case 0:
                GameContext.getInstance().cursor.moveTo(posX + 50, posY + 15);
                GameContext.getInstance().cursor.show();
                actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                      || Task.getInstance().stepProgress > 0;
                break;
            case 1:
                actionReady = false;
                GameContext.getInstance().cursor.moveTo(posX + 60, posY + 15);
                GameContext.getInstance().cursor.show();
                actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                      || Task.getInstance().stepProgress > 0;
                break;
            case 2:
                actionReady = false;
                break;
            }
            break;

        case 2:
            if (Task.getInstance().mode == 8) {
                GameContext.getInstance().cursor.moveTo(posX + 50, posY + 55);
                GameContext.getInstance().cursor.show();
            }
            if (Task.getInstance().step == 0) {
                if (Hero.getInstance().getLevel() >= hint.requiredLevel) {
                    if ((attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                            || Task.getInstance().stepProgress > 0) {
                        actionReady = true;
                    }
                } else {
                    GameContext.getInstance().cursor.hide();
                }
            } else if (Task.getInstance().step == 1 && Task.getInstance().mode == 4) {
                GameContext.getInstance().cursor.moveTo(posX + 50, posY + 40);
                GameContext.getInstance().cursor.show();
                if (Task.getInstance().isRunning) {
                    actionReady = true;
                }
            } else {
                actionReady = false;
            }
            break;

        case 3:
            switch (Task.getInstance().step) {
            case 0:
                actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                      || Task.getInstance().stepProgress > 0;
                if (Hero.getInstance().getLevel() < Task.getInstance().getCurrentQuest().requiredLevel) {
                    GameContext.getInstance().cursor.hide();
                }
                break;
            case 1:
                GameContext.getInstance().cursor.hide();
                break;
            case 3:
                GameContext.getInstance().cursor.moveTo(posX + 50, posY + 15);
                GameContext.getInstance().cursor.show();
                actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                      || Task.getInstance().stepProgress > 0;
                break;
            }
            break;

        case 4:
            if (Task.getInstance().step == 0) {
                GameContext.getInstance().cursor.moveTo(posX + 30, posY + 15);
                if (Hero.getInstance().getLevel() >= hint.requiredLevel) {
                    actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                          || Task.getInstance().stepProgress > 0;
                } else {
                    GameContext.getInstance().cursor.hide();
                }
            } else if (Task.getInstance().step == 1) {
                GameContext.getInstance().cursor.moveTo(posX + 30, posY + 15);
                if (Task.getInstance().isRunning) {
                    actionReady = true;
                }
            } else {
                actionReady = false;
            }
            break;

        case 5:
            if (Task.getInstance().step == 0) {
                if (Hero.getInstance().getLevel() < hint.requiredLevel) {
                    GameContext.getInstance().cursor.hide();
                }
                actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                      || Task.getInstance().stepProgress > 0;
            } else if (Task.getInstance().step == 3) {
                GameContext.getInstance().cursor.hide();
            } else {
                actionReady = false;
            }
            break;

        case 6:
        case 7:
            if (Task.getInstance().step >= 0) {
                GameContext.getInstance().cursor.moveTo(posX + 40, posY + 15);
                if (Hero.getInstance().getLevel() >= hint.requiredLevel) {
                    actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                          || Task.getInstance().stepProgress > 0;
                } else {
                    GameContext.getInstance().cursor.hide();
                }
            }
            break;

        case 8:
            switch (Task.getInstance().step) {
            case 0:
            case 1:
                if (Hero.getInstance().getLevel() >= hint.requiredLevel) {
                    actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                          || Task.getInstance().stepProgress > 0;
                } else {
                    GameContext.getInstance().cursor.hide();
                }
                break;
            case 2:
                GameContext.getInstance().cursor.moveTo(posX + 80, posY + 15);
                break;
            case 9:
            case 10:
                GameContext.getInstance().cursor.hide();
                break;
            }
            break;

        case 9:
            GameContext.getInstance().cursor.moveTo(posX + 50, posY + 15);
            GameContext.getInstance().cursor.show();
            if (Task.getInstance().step == 0 || Task.getInstance().step == 1
                    || Task.getInstance().step == 2
                    || Task.getInstance().step == 4) {
                if (Hero.getInstance().getLevel() >= hint.requiredLevel) {
                    actionReady = (attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                          || Task.getInstance().stepProgress > 0;
                } else {
                    GameContext.getInstance().cursor.hide();
                }
            } else {
                actionReady = false;
            }
            break;

        case 10:
            GameContext.getInstance().cursor.moveTo(posX + 42, posY + 25);
            GameContext.getInstance().cursor.show();
            // Here only step 4 with some progress counts. Position is ignored.
            actionReady = (Task.getInstance().step == 4 && Task.getInstance().stepProgress > 0);
            break;

        case 11:
            switch (Task.getInstance().step) {
            case 0:
            case 1:
            case 2:
                GameContext.getInstance().cursor.moveTo(posX + 35, posY + 15);
                if ((attr != null && Hero.getInstance().posX == attr.x && Hero.getInstance().posY == attr.y)
                        || Task.getInstance().stepProgress > 0) {
                    actionReady = true;
                } else {
                    actionReady = false;
                }
                GameContext.getInstance().cursor.show();
                break;
            default:
                GameContext.getInstance().cursor.moveTo(posX + 40, posY + 15);
                GameContext.getInstance().cursor.show();
                break;
            }
            break;

        case 12:
            switch (Task.getInstance().step) {
            case -1:
                GameContext.getInstance().cursor.moveTo(posX + 35, posY + 15);
                GameContext.getInstance().cursor.show();
                break;
            case 1:
                GameContext.getInstance().cursor.hide();
                GameContext.getInstance().cursor.show();
                break;
            default:
                GameContext.getInstance().cursor.moveTo(posX + 40, posY + 15);
                GameContext.getInstance().cursor.show();
                break;
            }
            break;

        case 14:
            switch (Task.getInstance().step) {
            case -1:
            case 0:
                GameContext.getInstance().cursor.moveTo(posX + 50, posY + 15);
                GameContext.getInstance().cursor.show();
                break;
            case 1:
                GameContext.getInstance().cursor.moveTo(posX + 25, posY + 15);
                GameContext.getInstance().cursor.show();
                break;
            case 2:
                GameContext.getInstance().cursor.hide();
                break;
            }
            break;

        default:
            break;
        }

        // Budget mode points the cursor elsewhere; a reached target hides it
        if (Task.getInstance().budget == 1) {
            GameContext.getInstance().cursor.moveTo(posX + 30, posY + 10);
            GameContext.getInstance().cursor.show();
        } else if (actionReady) {
            GameContext.getInstance().cursor.hide();
        }
    }

    // ================================================================
    // Paint
    // ================================================================

    @Override
    public final void paint(CanvasRenderer canvas) {
        try {
            if (!cacheBuilt) {
                // The old image is released before a new one of the current size replaces it.
                if (cachedImage != null) cachedImage.dispose();

                // The cache is drawn in device pixels, so every layout value below is multiplied
                // by scale.
                cachedImage = GameImage.create(
                        width * GameContext.getInstance().scale,
                        height * GameContext.getInstance().scale);
                // The flag is set before drawing. If drawing throws, the exception is swallowed
                // below and the partly drawn image is kept until rebuildLines clears the flag
                // again.
                cacheBuilt = true;

                // -- Build background --
                Pixmap pixmap = cachedImage.getPixmap();
                pixmap.setColor(Util.color(-1278446549L));
                pixmap.setBlending(Pixmap.Blending.SourceOver);
                pixmap.fillRectangle(
                        GameContext.getInstance().scale * 1,
                        GameContext.getInstance().scale * 1,
                        GameContext.getInstance().scale * (width - 2),
                        GameContext.getInstance().scale * (height - 2));

                // Corner sprites
                GameImage cornerSrc = ImageCache.get(84);
                Pixmap    cornerPx = cornerSrc.getPixmap();
                // The corner image is drawn once as-is and three more times rotated, at the
                // panel's 6 px corner insets.
                PixmapUtil.draw(
                        pixmap, cornerPx,
                        GameContext.getInstance().scale * 0,
                        GameContext.getInstance().scale * 0,
                        Pixmap.Blending.SourceOver);

                // Top-right corner
                GameImage flippedTR = GameImage.createRotated(cornerSrc, 0, 0,
                        cornerSrc.getWidth(), cornerSrc.getHeight(), -360);
                PixmapUtil.draw(
                        pixmap, flippedTR.getPixmap(),
                        GameContext.getInstance().scale * (width + 0 - 6),
                        GameContext.getInstance().scale * 0,
                        Pixmap.Blending.SourceOver);
                // Each rotated copy is only needed for this one draw, so it is disposed right
                // after.
                flippedTR.dispose();

                // Bottom-left corner
                GameImage flippedBL = GameImage.createRotated(cornerSrc, 0, 0,
                        cornerSrc.getWidth(), cornerSrc.getHeight(), -180);
                PixmapUtil.draw(
                        pixmap, flippedBL.getPixmap(),
                        GameContext.getInstance().scale * 0,
                        GameContext.getInstance().scale * (height + 0 - 6),
                        Pixmap.Blending.SourceOver);
                flippedBL.dispose();

                // Bottom-right corner
                GameImage flippedBR = GameImage.createRotated(cornerSrc, 0, 0,
                        cornerSrc.getWidth(), cornerSrc.getHeight(), -270);
                PixmapUtil.draw(
                        pixmap, flippedBR.getPixmap(),
                        GameContext.getInstance().scale * (width + 0 - 6),
                        GameContext.getInstance().scale * (height + 0 - 6),
                        Pixmap.Blending.SourceOver);
                flippedBR.dispose();

                // Horizontal edges (top/bottom) and vertical edges (left/right)
                GameImage edge = ImageCache.get(5);
                Pixmap edgePx = edge.getPixmap();
                // A height of 0 tiles along x only. The vertical edges below pass a width of 0 to
                // tile along y only.
                PixmapUtil.drawTiled(
                        pixmap, edgePx,
                        GameContext.getInstance().scale * 6,
                        GameContext.getInstance().scale * 0,
                        GameContext.getInstance().scale * (width - 12), 0,
                        Pixmap.Blending.SourceOver);

                GameImage flippedH = GameImage.createRotated(edge, 0, 0,
                        edge.getWidth(), edge.getHeight(), 180);
                Pixmap flippedHPX = flippedH.getPixmap();
                PixmapUtil.drawTiled(
                        pixmap, flippedHPX,
                        GameContext.getInstance().scale * 6,
                        GameContext.getInstance().scale * (height + 0 - 20),
                        GameContext.getInstance().scale * (width - 12), 0,
                        Pixmap.Blending.SourceOver);
                flippedH.dispose();

                GameImage flippedV = GameImage.createRotated(edge, 0, 0,
                        edge.getWidth(), edge.getHeight(), 270);
                Pixmap flippedVPX = flippedV.getPixmap();
                PixmapUtil.drawTiled(
                        pixmap, flippedVPX,
                        GameContext.getInstance().scale * 0,
                        GameContext.getInstance().scale * 6,
                        0, GameContext.getInstance().scale * (height - 12),
                        Pixmap.Blending.SourceOver);
                flippedV.dispose();

                GameImage flippedVR = GameImage.createRotated(edge, 0, 0,
                        edge.getWidth(), edge.getHeight(), 90);
                Pixmap flippedVRPX = flippedVR.getPixmap();
                PixmapUtil.drawTiled(
                        pixmap, flippedVRPX,
                        GameContext.getInstance().scale * (width + 0 - 20),
                        GameContext.getInstance().scale * 6,
                        0, GameContext.getInstance().scale * (height - 12),
                        Pixmap.Blending.SourceOver);
                flippedVR.dispose();

                // Paint text lines from scroll area
                for (int i = 0; i < lines.length; i++) {
                    FontSet.renderPixmapText(
                            FontSet.last, pixmap,
                            lines[i].text,
                            scrollBar.posX + 6,
                            scrollBar.posY + 2 + i * scrollBar.cellSize
                                    + scrollBar.cellSize / 2,
                            0, -1, -10275328);
                }

                // Underline the header
                if (!Platform.getInstance().flag(13)) {
                    pixmap.setColor(Util.color(-16711681L));
                } else {
                    pixmap.setColor(Util.color(-2560L));
                }
                // Drawn at y 9 px and as long as the header's measure minus 1 px, in logical
                // units.
                pixmap.fillRectangle(
                        GameContext.getInstance().scale * 6,
                        GameContext.getInstance().scale * 9,
                        (FontSet.pageCountFor(
                                FontSet.last, header) - 1)
                                * GameContext.getInstance().scale,
                        GameContext.getInstance().scale);
            }

            // The cached image is drawn at the panel origin on every frame. Only the blink overlay
            // is drawn fresh each time.
            canvas.drawImage(cachedImage, 0, 0);

            // Blink the red-highlighted line
            if (highlightIndex >= 0 && GameContext.getInstance().frame % 20 > 12) {
                // Redraws the red line with its markers stripped over the cached text. This
                // happens on 7 of every 20 frames, when frame % 20 is 13 to 19, which makes the
                // line blink.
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
        switch (area.id) {
        case 4000:
            // Auto hunting is turned off before navigating, even when building the target fails.
            AutoHuntManager.getInstance().setAutoEnabled(false);
            try {
                // Only the first target is used. With no targets, elementAt throws, and the catch
                // below reports it.
                Arena target =
                        (Arena) targets.elementAt(0);

                if (target.npcId >= 0) {
                    // When the Task resolves npcId, its scrollX2 replaces the map. Only a map that
                    // is still negative after that is filled in by pickBestSkill.
                    if (Task.getInstance().findItemById(target.npcId) != null) {
                        target.mapId = Task.getInstance().scrollX2;
                    }
                    if (target.mapId < 0) {
                        Task.getInstance().pickBestSkill(target);
                    }
                }
                Task.getInstance().queueAction(target.toAction());
            } catch (Exception ex) {
                Util.report();
            }

            // The tip is shown whether or not the navigation above succeeded.
            if (Task.getInstance().mode == 22) {
                if (Task.getInstance().step == 0) {
                    TipPanel.getInstance().addMessage(Strings.questTipFirst, FontSet.first, -2560);
                } else if (Task.getInstance().step == 1) {
                    TipPanel.getInstance().addMessage(Strings.questTipSecond, FontSet.first, -2560);
                }
            }
            break;

        case 4001:
            toggle();
            break;

        case 4002:
            GameContext.getInstance().screenHost().showChoice(
                    "Hiện tại bạn chưa đủ cấp để làm tiếp nhiệm vụ chính tuyến, bạn có muốn chuyển sang giao diện phụ tuyến để tiếp tục làm nhiệm vụ khác không?",
                    2100, Task.getInstance());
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
        // Flag 13 on means the task list view and off means the main quest view. paint also reads
        // it for the underline colour.
        Platform.getInstance().setFlag(13, enabled);
        Shaker.getInstance().reset();
        rebuildLines();
    }

    /**
     * Clickable areas: the header toggle, plus the whole panel when there is
     * a target to navigate to or a highlighted line.
     */
    @Override
    public final Vector getAreas() {
        Vector vector = new Vector();
        // The header toggle area is added first, so it comes before the whole-panel area in the
        // list.
        vector.addElement(new Bounds(4001, 0, 0, 24, 11, null, this));
        Bounds area;
        // The whole panel navigates when any target exists. Without targets it offers the switch
        // question only when a red line is shown, and otherwise only the header can be tapped.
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
        // Same effect as setEnabled with the inverted flag.
        Platform.getInstance().setFlag(13, !Platform.getInstance().flag(13));
        Shaker.getInstance().reset();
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
        // Targets and the highlight are cleared first, because the helpers below append to them
        // and stale entries would shift target indexes.
        targets.clear();
        highlightIndex = -1;

        // ---- Build source text lines ----
        Vector vector = new Vector();

        if (!Platform.getInstance().flag(13)) {
            // ---- Main quest view ----
            header = Strings.mainQuestHeader;
            // A mode past the end of mainQuests means every main quest is done. Only the header
            // and the done label are shown.
            if (Task.getInstance().mode < GameContext.getInstance().mainQuests.length) {
                MainQuest hint = GameContext.getInstance().mainQuests[Task.getInstance().mode];

                vector.addElement("c#cyan" + header + "c#white" + hint.title);
                SpriteTemplate skill = GameContext.getInstance().templates[hint.npcId];

                // A negative step means the quest has not been taken yet, which is handled in the
                // else branch.
                if (Task.getInstance().step >= 0) {
                    if (Hero.getInstance().getLevel() < hint.requiredLevel) {
                        // Level too low to proceed
                        vector.addElement("c#red" + Strings.requiredLevelLabel
                                + hint.requiredLevel);
                    } else if (Task.getInstance().step >= hint.steps.size()) {
                        // Past the last step: point back to the quest NPC
                        vector.addElement("c#white" + Strings.visitPrefix
                                + "c#task" + skill.name + "c#white"
                                + Strings.returnSuffix);
                        targets.addElement(new Arena(
                                hint.npcId, -1, -1, hint.mapId, hint.x, hint.y));
                    } else {
                        // Show the current step
                        Attribute attr =
                                (Attribute) hint.steps.elementAt(Task.getInstance().step);
                        targets.addElement(new Arena(
                                attr.npcId, attr.getTargetId(),
                                attr.targetType, attr.mapId,
                                attr.x, attr.y));

                        // Progress is shown only for steps that need more than one unit. For
                        // example, count 5 with progress 2 shows "2/5".
                        if (attr.count <= 1) {
                            vector.addElement("c#blue" + "- c#task"
                                    + attr.name);
                        } else {
                            vector.addElement("c#blue" + "- c#task"
                                    + attr.name + " "
                                    + Task.getInstance().stepProgress + "/"
                                    + attr.count);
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
        // Counts raw lines that carry "c#task". Each helper adds exactly one target for each such
        // line, in the same order, so this index always points at that line's target in targets.
        int targetStartCount = -1; // index in targets Vector for current task section

        for (int k = 0; k < vector.size(); k++) {
            String rawLine = String.valueOf(vector.elementAt(k));

            // The counter moves once per raw line, not once per wrapped line. A raw line without
            // the marker must not add a target, or every later index shifts.
            if (rawLine.contains("c#task")) {
                targetStartCount++;
            }

            // Wraps to the scroll area width minus 8 px, which leaves room for the 6 px text
            // inset.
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
                Arena existing =
                        (Arena) targets.elementAt(targetStartCount);
                for (int j = 1; j < taskRefs; j++) {
                    // Every line of one wrapped raw line that carries "c#task" needs its own
                    // target, so the same Arena is inserted again at the section's index and the
                    // index moves past it. For example, targets [A] and a raw line wrapping into
                    // two marked lines gives [A, A], and targetStartCount goes from 0 to 1.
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

            if (lines[i].text.contains("c#red")) {
                // The last line with "c#red" wins. Only the main quest view's level-too-low line
                // carries it, and that branch adds no target, which is what makes getAreas offer
                // area 4002.
                highlightIndex = i;
            }

            int lineWidth = FontSet.lineCount(FontSet.last, lines[i].text);
            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
        }

        int lineCount = lines.length;
        if (lineCount < 3) {
            lineCount = 3;
        }
        // Height never drops below three rows of 11 px, and width is the widest line plus 10. For
        // example, two lines with the widest at 70 give 80x33. With mode outside 0..2 there are no
        // lines at all, so the panel is 10x33.
        setSize(maxWidth + 10, lineCount * 11);

        // Sync scroll area layout
        scrollBar.setLayout(
                scrollBar.leadPad,
                scrollBar.cellSize,
                lines.length);

        // Makes the next paint dispose and redraw the cached image at the new size and with the
        // new lines.
        cacheBuilt = false;
    }

    /**
     * Clears the selection index.
     */
    @Override
    public final void onRelease() {
        super.onRelease();
        // Clears the selection so that no area stays marked after release.
        selection.index = -1;
    }
}
