/*
 * Plays a list of Dialog2 entries as a cutscene: a 50-pixel panel slides down at the top, a
 * 100-pixel panel slides up at the bottom, and each entry's lines are revealed one character at a
 * time. update drives the panel tweens and the reveal state (entryIndex, lineIndex, charIndex).
 * paint draws every revealed line plus a portrait for left or right entries, and taps on the
 * full-screen area either finish the current entry or move on to the next. When the entries run
 * out the panels slide away, and the screen returns to the menu once they stop. An endMode of -1
 * or -2 holds the last entry on screen and flags buttons instead; a non-negative endMode is a step
 * index that onStart checks.
 */
package com.game.ui;

import com.g.entity.MainQuest;
import com.g.entity.Attribute;
import com.g.entity.Bounds;
import com.g.screen.Panel2;
import com.g.entity.Dialog2;
import com.g.entity.Hero;
import com.g.entity.Strings;
import com.g.entity.Tweener;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.BaseScreen;
import com.g.screen.Entity;
import com.g.screen.ScreenHost;
import com.game.text.FontLevel;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.app.ui.Button;
import com.game.screen.GameScreen;
import com.game.screen.StageScreen;
import com.elrarel.keyboard.PixmapUtils;

import java.util.Vector;

public final class TextDialog
    extends BaseScreen {
    /**
     * True once the reveal has moved past the last line of the current entry, or after a tap
     * forces the rest of the entry to show; it gates the StageScreen cursor hint.
     */
    private boolean lineDone;

    /**
     * lineIndex is the line being revealed and charIndex the number of its characters shown;
     * earlier lines are drawn whole, and lineIndex equal to the line count means the whole entry
     * is visible.
     */
    private int lineIndex, charIndex;
    /**
     * -1 and -2 keep the dialog open on its final entry and flag buttons; values from 0 upward
     * index the selected region's steps in onStart.
     */
    private int endMode;
    // dialog entries
    private Vector entries;
    // entry currently displayed
    private int entryIndex;
    // navigation buttons
    private Button rightButton,
        middleButton, leftButton;
    // scrolling animation
    private Tweener[] scrollers =
        new Tweener[ 2];
    /**
     * panels[0] is the top strip and panels[1] the bottom one; each is moved by the Tweener at the
     * same index, and paint uses only their position and size.
     */
    private Entity[] panels =
        new Entity[ 2];

    public TextDialog(ScreenHost param0, Vector param2,
                      int param3) {
        // -1 means no entry has started; update sets it to 0 once at most one panel is still
        // moving.
        entryIndex = -1;
        // parent viewscreen
        content = param0;
        entries = param2;
        ready = false;
        endMode = param3;
        setSize(GameApp.getInstance().screenWidth,
            GameApp.getInstance().screenHeight);
        // scrolling panels
        panels[0] = new Entity();
        panels[0].setSize(width, 50);
        // The top panel starts with 20 pixels visible (y = 20 - 50 = -30), and its tween targets y
        // 0.
        panels[0].setPosition(0,
            -panels[0].height + 20);
        scrollers[0] = new Tweener(
            panels[0], (byte) 1, 0);
        // second panel
        panels[1] = new Entity();
        panels[1].setSize(width, 100);
        panels[1].setPosition(0, height);
        // The bottom panel starts just below the screen at y = height and is tweened toward height
        // - 100, so all 100 pixels show.
        scrollers[1] = new Tweener(
            panels[1], (byte) 1,
            height - panels[1].height);
        // navigation buttons
        leftButton = addButton(
            width / 2 - 33, height - 28,
            Strings.backText, this, 202, 15);
        middleButton = addButton(
            width / 2 - 30 - 25, height - 28,
            Strings.pauseText, this, 201, 15);
        rightButton = addButton(
            width / 2 + 30 - 25, height - 28,
            Strings.nextText, this, 200, 15);
        // adjust button sizes
        leftButton.setSize(66, leftButton.height);
        middleButton.setSize(50, middleButton.height);
        // rightButton takes its height from middleButton.
        rightButton.setSize(50, middleButton.height);
    }

    @Override
    public final void update() {
        // panels still moving
        int count = 0;
        // update scrolling panels
        for (int i = 0; i < panels.length; i++) {
            // Both tweens advance on every frame; count ends as the number still moving, 0 to 2.
            scrollers[i].advance();
            if (scrollers[i].isMoving()) {
                count++;
            }
        }
        // if no more entries exit
        if (entryIndex >= entries.size()
            && count == 0) {
            // Returns to the menu only when the entries are exhausted and both panels have
            // stopped, so the slide-out plays first; otherwise, while no entry has started, the
            // first entry begins once at most one panel is still moving.
            returnToMenu();
        } else if (count <= 1 && entryIndex < 0) {
            // start with the first entry
            entryIndex = 0;
        }
        // reveal the current line character by character
        if (entryIndex >= 0 &&
            entryIndex < entries.size()) {
            Dialog2 dialog = (Dialog2)
                entries.elementAt(entryIndex);
            if (lineIndex < dialog.lines.size()) {
                // One more character each frame. Example: with a 30-character line and charIndex
                // now 5, the search below looks at the first 15 characters (charIndex + 10, capped
                // at 30).
                ++charIndex;
                String line = dialog.lines.elementAt(lineIndex).toString();
                if (charIndex < line.length()) {
                    lineDone = false;
                    // level is used twice: first as the lookahead length, then as the search
                    // offset in the loop below.
                    int level = charIndex + 10;
                    level = level > line.length() ?
                        line.length() : level;
                    line = line.substring(0, level);
                    // find the last span in the visible part
                    int[] sb = null;
                    while (true) {
                        // Each search starts where the previous span ended (sb[0] + sb[1]), so sb
                        // ends as the last span nextSpan finds in the truncated text, or null if
                        // it finds none.
                        level = sb == null ? 0 : (sb[0] + sb[1]);
                        int[] next = FontLevel.nextSpan(
                            line, level);
                        if (next == null) {
                            break;
                        }
                        sb = next;
                    }
                    // If that span ends past the cursor, the cursor jumps to its end so the span
                    // never appears half-typed. Example: charIndex 4 with a span starting at 2 of
                    // length 6 sets charIndex to 8.
                    if (sb != null && sb[0] + sb[1] > charIndex) {
                        // show the whole span at once
                        charIndex = sb[0] + sb[1];
                    }
                } else {
                    // Line finished: charIndex resets and the next line starts; when that was the
                    // last line, lineIndex now equals the line count, lineDone turns true and the
                    // reveal stops.
                    charIndex = 0;
                    ++lineIndex;
                    lineDone = lineIndex == dialog.lines.size();
                }
            }
        }
        // count collapses to 0 or 1; below, only 0 matters, meaning both panels are at rest.
        count = count > 0 ? 1 : 0;
        Button b = leftButton;
        Button b0 = middleButton;
        Button b1 = rightButton;
        // enable them for now
        b1.focused = false;
        b0.focused = false;
        b.focused = false;
        // on the last line of the last entry some buttons get disabled
        if (count == 0 && entryIndex == entries.size() - 1) {
            Dialog2 dialog = (Dialog2)
                entries.elementAt(entryIndex);
            if (lineIndex == dialog.lines.size()) {
                // With endMode -1 the b/b1 reassignments end with rightButton and middleButton
                // both flagged; with -2 only leftButton is flagged; any other endMode leaves all
                // three cleared.
                if (endMode == -1) {
                    b = middleButton;
                    b1.focused = true;
                    b1 = b;
                    b1.focused = true;
                    b = b1;
                } else if (endMode == -2) {
                    b = leftButton;
                    b.focused = true;
                }
            }
        }
        // show a tooltip
        GameApp.getInstance().cursor.hide();
        if (content instanceof StageScreen) {
            StageScreen pm = (StageScreen) content;
            // The hint near the lower right shows for the first five entries, once the current
            // entry is fully revealed, and only while the stage's slots value is 0.
            if (pm.slots == 0 && entryIndex < 5 &&
                lineDone) {
                GameApp.getInstance().cursor.setPosition(
                    width - 100, height - 30);
                GameApp.getInstance().cursor.show();
            }
        } else if (content instanceof GameScreen) {
            // Only when this dialog is on top of the host stack and the game mode is 12 or lower,
            // or exactly 15, does the cursor point below whichever of the left or middle button is
            // flagged.
            if (content.stack.lastElement().equals(this) &&
                (GameScreen.getInstance().mode <= 12 ||
                 GameScreen.getInstance().mode == 15)) {
                // point at the disabled buttons
                if (leftButton.focused) {
                    GameApp.getInstance().cursor.setPosition(
                        width / 2, height - 15);
                    GameApp.getInstance().cursor.show();
                }
                if (middleButton.focused) {
                    GameApp.getInstance().cursor.setPosition(
                        width / 2 - 30, height - 15);
                    GameApp.getInstance().cursor.show();
                }
            }
        }
    }

    @Override
    public final void handleKey(int param) {
    }

    @Override
    public final void dispatchEvent(int param, Object value, Panel2 source) {
    }

    @Override
    public final void paint(CanvasRenderer param0) {
        // Both panels are drawn every frame, including while they slide, from their current
        // position and size.
        for (int i = 0; i < panels.length; i++) {
            PixmapUtils.drawScaledGlyph(
                param0, -6, 0,
                panels[i].posX, panels[i].posY,
                panels[i].width, panels[i].height);
        }
        // draw the current message
        if (entryIndex >= 0 && entries != null &&
            entries.size() > 0 &&
            entryIndex < entries.size()) {
            Dialog2 dialog = (Dialog2)
                entries.elementAt(entryIndex);
            // draw the talk based on its entry type
            int textWidth = height - 60;
            if (dialog.mode == 2) {
                // display centered
                int halfWidth = width / 2;
                for (int i = 0; i < dialog.lines.size(); i++) {
                    String line = dialog.lines.elementAt(i).toString();
                    // Earlier lines are drawn whole, the current one is cut at charIndex and later
                    // ones are skipped; when lineIndex equals the line count, every line is drawn
                    // whole.
                    if (i == lineIndex) {
                        line = line.substring(0, charIndex);
                    } else if (i >= lineIndex) {
                        // don't draw it
                        continue;
                    }
                    // draw the current line
                    FontSet.drawWrapped(param0, line, halfWidth,
                        textWidth + i * 12, 2,
                        -1);
                }
            }
            // left aligned
            else if (dialog.mode == 0) {
                // The portrait comes from dialog.items when present; otherwise each owner part is
                // placed at (posX + 30 - dx, height - 20 + dy).
                if (dialog.items != null) {
                    // just render it
                    Hero.getInstance().drawVisuals(
                        param0, posX + 30, height - 20,
                        dialog.items, 0, 0, false);
                } else if (dialog.owner != null) {
                    for (int i = 0; i < dialog.owner.parts.length; i++) {
                        TileCache.drawCharIcon(
                            param0, dialog.owner.parts[i].spriteId,
                            Util.plainTransform(dialog.owner.parts[i].rotation),
                            posX + 30 - dialog.owner.parts[i].dx,
                            height - 20 + dialog.owner.parts[i].dy,
                            33);
                    }
                }
                // Text starts 60 pixels right of posX, clear of the portrait anchored at posX +
                // 30.
                int max = posX + 10 + 50;
                for (int i = 0; i < dialog.lines.size(); i++) {
                    String line = dialog.lines.elementAt(i).toString();
                    if (i == lineIndex) {
                        line = line.substring(0, charIndex);
                    } else if (i >= lineIndex) {
                        continue;
                    }
                    // draw the current line
                    FontSet.drawWrapped(param0, line, max,
                        textWidth + i * 12, 0,
                        -1);
                }
            }
            // right aligned
            else if (dialog.mode == 1) {
                if (dialog.items != null) {
                    // just render it
                    Hero.getInstance().drawVisuals(
                        param0, width - 30, height - 20,
                        dialog.items, 0, 0, true);
                } else if (dialog.owner != null) {
                    // Mirrored counterpart of mode 0: parts use mirrorTransform and add dx to the
                    // anchor at width - 30.
                    for (int i = 0; i < dialog.owner.parts.length; i++) {
                        TileCache.drawCharIcon(
                            param0, dialog.owner.parts[i].spriteId,
                            Util.mirrorTransform(dialog.owner.parts[i].rotation),
                            width - 30 + dialog.owner.parts[i].dx,
                            height - 20 + dialog.owner.parts[i].dy,
                            33);
                    }
                }
                // put it right
                int max = width - 10 - 50;
                // Right-aligned text ends at width - 60, mirroring the left layout.
                for (int i = 0; i < dialog.lines.size(); i++) {
                    String line = dialog.lines.elementAt(i).toString();
                    if (i == lineIndex) {
                        line = line.substring(0, charIndex);
                    } else if (i >= lineIndex) {
                        continue;
                    }
                    // draw the current line
                    FontSet.drawWrapped(param0, line, max,
                        textWidth + i * 12, 1,
                        -1);
                }
            }
        }
    }

    @Override
    public final void onAreaSelected(Bounds param0, int param1,
                              int param2) {
        switch (param0.type) {
            // skip
            case 200:{
                    // Jumps past the last entry, so the check below always holds: both panels are
                    // sent off-screen and update returns to the menu once they stop.
                    entryIndex = entries.size();
                    lineIndex = 0;
                    charIndex = 0;
                    if (entryIndex >= entries.size()) {
                        // hide the dialog panels
                        scrollers[0] = new Tweener(
                            panels[0], (byte) 1, -panels[0].height);
                        scrollers[1] = new Tweener(
                            panels[1], (byte) 1, height);
                        return;
                    }
                    break;
                }
            case 201:{
                    // Pause and back both leave the dialog at once; they differ only in sending
                    // packet 11 or 10.
                    returnToMenu();
                    new Packet((byte) 11).send();
                    return;
                }
            case 202:{
                    returnToMenu();
                    new Packet((byte) 10).send();
                    return;
                }
            case 1000:{
                    // Taps before the first entry starts, or after the last one has ended, are
                    // ignored.
                    if (entryIndex < 0 || entryIndex >= entries.size()) {
                        return;
                    }
                    // next line or message
                    Dialog2 dialog = (Dialog2)
                        entries.elementAt(entryIndex);
                    boolean end = true;
                    // lines of the entry are still pending
                    if (lineIndex < dialog.lines.size() - 1) {
                        lineDone = true;
                        end = false;
                    }
                    // or the last line is still scrolling
                    else if (lineIndex == dialog.lines.size() - 1) {
                        String line = dialog.lines.elementAt(lineIndex).toString();
                        if (charIndex < line.length() - 1) {
                            lineDone = true;
                            end = false;
                        }
                    }
                    // the entry is fully shown
                    if (end) {
                        // With endMode -1 or -2, a tap on the final entry does nothing, so that
                        // entry stays on screen.
                        if (entryIndex >= entries.size() - 1 &&
                            (endMode == -1 || endMode == -2)) {
                            return;
                        }
                        entryIndex++;
                        lineIndex = 0;
                        charIndex = 0;
                        // Moving past the last entry starts the same slide-out as the skip button.
                        if (entryIndex >= entries.size()) {
                            // hide the dialog panels
                            scrollers[0] = new Tweener(
                                panels[0], (byte) 1, -panels[0].height);
                            scrollers[1] = new Tweener(
                                panels[1], (byte) 1, height);
                        }
                    } else {
                        // reveal all lines of the current entry
                        charIndex = 0;
                        // Setting lineIndex to the line count shows every line whole and stops the
                        // reveal in update.
                        lineIndex = dialog.lines.size();
                    }
                    break;
                }
        }
    }

    @Override
    public final Vector buildAreas() {
        // The inherited list is built and then dropped; the only area returned is the type-1000
        // catch-all covering the whole screen.
        super.buildAreas();
        Vector v = new Vector();
        // add a catch all delegate
        v.addElement(new Bounds(1000,
            0, 0, width, height,
            null, this));
        return v;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // get the selected region
        MainQuest reg = GameScreen.getInstance().getSelectedRegion();
        // Sends packet 12 when the dialog starts, only if endMode is a valid index into the
        // selected region's steps and that step's kind is 5; negative endMode values never pass
        // the check.
        if (reg != null && endMode >= 0 &&
            endMode < reg.steps.size() &&
            ((Attribute) reg.steps.elementAt(endMode)).kind == 5) {
            new Packet((byte) 12).send();
        }
    }
}
