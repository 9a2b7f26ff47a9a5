/*
 * Draws a clickable sprite and reports its presses to a parent Panel. setType picks the size from
 * a numeric type, paint picks the artwork from that same type, and buildAreas exposes the hit
 * rectangle. onAreaSelected forwards taps to parent.handleEvent and plays a click sound. onTick
 * sends parent.handleCommand on every tick the button is active, repeats events while some types
 * are held, and clears the hold timers on release. The first paint call runs a second pass through
 * the phase field, so isActive and the drawing offset depend on how far painting has progressed.
 */
package com.app.ui;

import com.g.entity.AnchoredScrollArea;
import com.g.entity.Bounds;
import com.g.entity.Hero;
import com.g.entity.Platform;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel;
import com.g.screen.PositionedSprite;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.TileCache;
import com.game.screen.GameScreen;
import com.game.ui.CourseScheduleScreen;
import com.game.ui.SettingsScreen3;
import com.elrarel.keyboard.PixmapUtils;
import com.elrarel.keyboard.Shaker;

import java.util.Vector;

/**
 * The button's look and hit size are chosen by type. Its identity toward the parent is code, which
 * is passed as the event id, the command id and the hit-area id.
 */
public class Button extends PositionedSprite {
    
    /**
     * Stored narrowed to short and read back by paint and onAreaSelected. setType's switch runs on
     * the int argument, not on this stored copy.
     */
    public short type;
    
    /**
     * Passed through unchanged as the frame or image argument to every glyph and effect draw call
     * in paint.
     */
    public int imageId;
    /**
     * One of the inputs to isActive. The 722/728/734 drawing branch reads this flag directly, so
     * its text offset ignores pressed, focused and the paint phase.
     */
    public boolean active;
    /**
     * Paint progress. 0 means never painted, 1 means inside the second pass drawn at -5000,-5000,
     * and 2 means both passes are done. While it is 1, isActive reports true regardless of the
     * active flag.
     */
    private byte phase = (byte)0;
    /**
     * Time the current hold began for the repeat logic of types 57 and 58; 0 means no hold has
     * started.
     */
    private long timerStart;
    /**
     * Becomes true once a 57/58 hold has lasted more than 400 ms. From then on timerStart marks
     * the last repeat instead of the press.
     */
    private boolean timerExpired;
    // 0 hides the default icon, a positive value is applied as alpha while drawing it
    public int layer;
    /**
     * Start of the hold that update measures for code 1020; Long.MIN_VALUE means no hold is being
     * timed.
     */
    private long startTime;
    /**
     * Text shown by most types. Type 79 expects two words separated by a space, and several types
     * draw no label at all.
     */
    public String label;
    /**
     * Sent to the parent from onAreaSelected, onTick and buildAreas.
     */
    public int code;

    /**
     * parent and code are set before setType, and setType may query Platform for the larger size
     * variant.
     */
    public Button(int x, int y, String label, Panel parent, int code, int type) {
        // -1 keeps paint's default branch drawing the icon at full opacity with no alpha change.
        this.layer = -1;
        // Marks the 1020 hold timer as idle until update sees a qualifying update.
        this.startTime = Long.MIN_VALUE;
        this.label = label;
        this.parent = parent;
        this.code = code;
        this.setPosition(x, y);
        // Type values setType does not list keep whatever size the sprite already had.
        this.setType(type);
    }

    @Override
    public void update() {
        // Holding button 1020 for 500 ms enables the setting and clears the selection
        if (this.code == 1020 && this.isActive() && this.parent instanceof GameScreen && !SettingsScreen3.getInstance().isEnabled()) {
            // Long.MIN_VALUE means the hold has not started. The first qualifying update only
            // records the time and returns, so 500 ms are always measured from a later update.
            // Only reset() restores this marker; onTick calls it when the press ends.
            if (this.startTime == Long.MIN_VALUE) {
                this.startTime = Util.now();
                return;
            }
            // startTime is not reset here, so after 500 ms this block runs on each update for as
            // long as the outer condition still holds.
            if (Util.now() - this.startTime >= 500L) {
                SettingsScreen3.unlockFlag = true;
                SettingsScreen3.getInstance().setAutoEnabled(true);
                GameScreen.getInstance().focus = null;
            }
        }
    }
    
    /**
     * Only sets width and height; the drawing for each type is chosen separately in paint.
     * Unlisted values fall to the default case and leave the size untouched.
     */
    public final void setType(int type) {
        // The cast keeps the low 16 bits, and the switch below uses the full int, so both agree
        // for every listed case.
        this.type = (short)type;
        switch (type) {
            case -23:
            case -22:
            case -21:
            case -20:
            case -19:
            case -18:
                this.setSize(20, 20);
                return;
            case -17: {
                this.setSize(68, 18);
                return;
            }
            case -16: {
                this.setSize(16, 14);
                return;
            }
            case -15:
            case -14:
            case -13:
            case -12:
            case 554: {
                // Platform flag 15 picks the larger variant: 33x33 instead of 25x25 here, 60x60
                // instead of 44x44 for type 17, and 80x80 instead of 60x60 for type 20.
                if (Platform.getInstance().getBoolean(15)) {
                    this.setSize(33, 33);
                    return;
                }
                this.setSize(25, 25);
                return;
            }
            case -11:
            case 59: {
                this.setSize(22, 30);
                return;
            }
            case -10: {
                this.setSize(102, 20);
                return;
            }
            case -9:
            case -6:
            case -5:
            case -4:
            case -3: {
                this.setSize(44, 20);
                return;
            }
            case -8: {
                this.setSize(60, 23);
                return;
            }
            case -7: {
                this.setSize(50, 20);
                return;
            }
            case -2: {
                this.setSize(20, 20);
                return;
            }
            case 6: {
                this.setSize(22, 22);
                return;
            }
            case 7:
            case 9: {
                this.setSize(74, 23);
                return;
            }
            case 12: {
                this.setSize(16, 16);
                return;
            }
            case 13: {
                this.setSize(100, 24);
                return;
            }
            case 14: {
                this.setSize(20, 20);
                return;
            }
            case 15: {
                this.setSize(70, 22);
                return;
            }
            case 16: {
                this.setSize(28, 28);
                return;
            }
            case 17: {
                if (Platform.getInstance().getBoolean(15)) {
                    this.setSize(60, 60);
                    return;
                }
                this.setSize(44, 44);
                return;
            }
            case 18:
            case 19: {
                this.setSize(30, 30);
                return;
            }
            case 20: {
                if (Platform.getInstance().getBoolean(15)) {
                    this.setSize(80, 80);
                    return;
                }
                this.setSize(60, 60);
                return;
            }
            case 21: {
                this.setSize(74, 15);
                return;
            }
            case 23:
            case 33:
            case 38:
            case 39: {
                this.setSize(16, 16);
                return;
            }
            case 25: {
                this.setSize(28, 20);
                return;
            }
            case 36:
            case 49:
            case 455:
            case 522:
            case 660:
            case 687: {
                this.setSize(20, 20);
                return;
            }
            case 42: {
                this.setSize(30, 30);
                return;
            }
            case 43: {
                this.setSize(18, 18);
                return;
            }
            case 52: {
                this.setSize(14, 14);
                return;
            }
            case 57:
            case 58: {
                this.setSize(16, 16);
                return;
            }
            case 61: {
                this.setSize(30, 30);
                return;
            }
            case 65:
            case 66: {
                this.setSize(18, 18);
                return;
            }
            case 67: {
                this.setSize(20, 20);
                return;
            }
            case 73: {
                this.setSize(20, 17);
                return;
            }
            case 74: {
                this.setSize(18, 18);
                return;
            }
            case 75:
            case 76:
            case 77:
            case 78: {
                this.setSize(20, 20);
                return;
            }
            case 79: {
                this.setSize(73, 83);
                return;
            }
            case 81:
            case 82: {
                this.setSize(20, 20);
                return;
            }
            case 84:
            case 85: {
                this.setSize(20, 20);
                return;
            }
            case 86: {
                this.setSize(18, 18);
                return;
            }
            case 286:
            case 287: {
                this.setSize(15, 12);
                return;
            }
            case 288: {
                this.setSize(15, 14);
                return;
            }
            case 373: {
                this.setSize(50, 16);
                return;
            }
            case 374: {
                this.setSize(16, 16);
                return;
            }
            case 382: {
                this.setSize(16, 16);
                return;
            }
            case 398: {
                this.setSize(18, 16);
                return;
            }
            case 457: {
                this.setSize(52, 18);
                return;
            }
            case 460: {
                this.setSize(25, 25);
                return;
            }
            case 647:
            case 648: {
                this.setSize(20, 20);
                return;
            }
            case 672: {
                this.setSize(67, 32);
                return;
            }
            case 709: {
                this.setSize(60, 60);
                return;
            }
            case 715: {
                this.setSize(14, 14);
                return;
            }
            case 716: {
                this.setSize(30, 30);
                return;
            }
            case 722:
            case 728:
            case 734: {
                this.setSize(16, 14);
                return;
            }
            // Unknown types keep their previous size, which can be zero if nothing has set one
            // yet.
            default: {
                return;
            }
        }
    }
    
    /**
     * The first call paints twice through the finally block, once at the current offset and once
     * shifted to -5000,-5000 with isActive forced true. After that, phase is 2 and every call
     * paints once. Drawing errors are logged and never leave this method.
     */
    @Override
    public void paint(CanvasRenderer vp) {
        int translateX = vp.getOffsetX();
        int translateY = vp.getOffsetY();
        // The outer finally runs even when the focused check returns early, so the phase still
        // advances and the offset is still restored on a focused first paint.
        try {
            if (this.focused) {
                return;
            }
            // In the second pass the content is drawn shifted to -5000,-5000; the saved translation is restored afterwards
            if (this.phase == 1) {
                translateX = vp.getOffsetX();
                translateY = vp.getOffsetY();
                this.applyOffset(vp, -5000, -5000);
            }
            short kind = this.type;
            // When TileCache has no image 7, a solid outline is drawn first, so the button still
            // shows a visible edge without its background glyph.
            if (TileCache.getClientImage(7) == null) {
                vp.setSolidColor(7682054);
                vp.drawFrame(0, 0, this.width, this.height);
                Util.drawFrame(vp, this.width, this.height);
            }
            // The batch colour set here is paired with the flushBatch in the inner finally, and
            // both are guarded by isActive.
            if (this.isActive()) {
                vp.setBatchColor(30);
            }
            try {
                boolean showLabel = true;
                // Types 460 and 329 to 359 skip the per-type artwork. They draw their own effect
                // only while active, and showLabel stays true, so type 340, for example, shows
                // just its label when inactive.
                if (kind != 460 && (kind < 329 || kind > 359)) {
                    // Set by types -8, 7 and 15, which share the background-glyph handling after
                    // the switch; their label is then drawn by the common label code.
                    boolean framed = false;
                    switch (kind) {
                        case -23: {
                            TileCache.drawBar(vp, 14, 67, 0, 1, this.width, 20);
                            FontSet.drawTextLevel(FontSet.first, vp, this.label, this.width / 2, this.height / 2, 2, -1, -16777216);
                            showLabel = false;
                            break;
                        }
                        case -22: {
                            TileCache.drawBar(vp, 14, 67, 0, 1, this.width, 20);
                            TileCache.drawEffect(vp, 98, 270, this.width / 2, this.height / 2, 3);
                            showLabel = false;
                            break;
                        }
                        case -21: {
                            TileCache.drawBar(vp, 14, 67, 0, 1, this.width, 20);
                            TileCache.drawEffect(vp, 98, 90, this.width / 2, this.height / 2, 3);
                            showLabel = false;
                            break;
                        }
                        case -20: {
                            TileCache.drawBar(vp, 14, 67, 0, 1, this.width, 20);
                            TileCache.drawEffect(vp, 98, 180, this.width / 2, this.height / 2, 3);
                            showLabel = false;
                            break;
                        }
                        case -19: {
                            TileCache.drawBar(vp, 14, 67, 0, 1, this.width, 20);
                            TileCache.drawEffect(vp, 98, 0, this.width / 2, this.height / 2, 3);
                            showLabel = false;
                            break;
                        }
                        case -18: {
                            PixmapUtils.drawScaledGlyph(vp, -10, this.imageId, 0, 0, this.width, this.height);
                            break;
                        }
                        case -17: {
                            vp.flushBatch();
                            if (this.isActive()) {
                                vp.setSolidColor(-1);
                                vp.scissorFill(0, 16, this.width, 1);
                                FontSet.drawTextLevel(FontSet.first, vp, this.label, this.width / 2 + 1, this.height / 2 + 1, 2, -1, -15191233);
                            }
                            else {
                                vp.setSolidColor(-1);
                                vp.scissorFill(0, 15, this.width, 1);
                                FontSet.drawTextLevel(FontSet.first, vp, this.label, this.width / 2, this.height / 2, 2, -1, -16777216);
                            }
                            showLabel = false;
                            break;
                        }
                        case -16: {
                            // The hero's team picks the effect id: team 0 gives 734, team 2 gives
                            // 722 and team 3 gives 728, the same ids that have their own branch
                            // further down.
                            byte team = Hero.getInstance().team;
                            int buffId;
                            if (team == 0) {
                                buffId = 734;
                            }
                            else if (team == 2) {
                                buffId = 722;
                            }
                            else if (team == 3) {
                                buffId = 728;
                            }
                            else {
                                // Any other team draws nothing here, but showLabel is still true,
                                // so only the label appears.
                                break;
                            }
                            TileCache.drawEffect(vp, buffId, this.imageId, 0, 0, 20);
                            break;
                        }
                        case -15: {
                            int n4;
                            if (SettingsScreen3.getInstance().isEnabled()) {
                                n4 = 711;
                            }
                            else {
                                n4 = 712;
                            }
                            PixmapUtils.drawScaledGlyph(vp, n4, this.imageId, 0, 0, this.width, this.height);
                            if (this.isActive()) {
                                PixmapUtils.drawScaledGlyph(vp, 554, this.imageId, 0, 0, this.width, this.height);
                            }
                            break;
                        }
                        case -14: {
                            if (this.isActive()) {
                                PixmapUtils.drawScaledGlyph(vp, 554, this.imageId, 0, 0, this.width, this.height);
                            }
                            GameScreen.getInstance();
                            // A skill id of -1 falls back to effect 236. actionCount is drawn as
                            // text 7 pixels below the icon centre.
                            int z = GameScreen.getActiveSkillId();
                            if (z == -1) {
                                z = 236;
                            }
                            TileCache.drawEffect(vp, z, this.imageId, this.width / 2, this.height / 2, 3);
                            FontSet.drawTextLevel(FontSet.last, vp, "" + GameScreen.getInstance().actionCount, this.width / 2, this.height / 2 + 7, 2, -1, -16777216);
                            break;
                        }
                        case -13: {
                            if (this.isActive()) {
                                PixmapUtils.drawScaledGlyph(vp, 554, this.imageId, 0, 0, this.width, this.height);
                            }
                            GameScreen.getInstance();
                            // A buff id of -1 falls back to effect 409. The same layout as type
                            // -14 is used, showing damageTotal under the icon.
                            int y = GameScreen.getActiveBuffId();
                            if (y == -1) {
                                y = 409;
                            }
                            TileCache.drawEffect(vp, y, this.imageId, this.width / 2, this.height / 2, 3);
                            FontSet.drawTextLevel(FontSet.last, vp, "" + GameScreen.getInstance().damageTotal, this.width / 2, this.height / 2 + 7, 2, -1, -16777216);
                            break;
                        }
                        case -12: {
                            if (this.isActive()) {
                                PixmapUtils.drawScaledGlyph(vp, 554, this.imageId, 0, 0, this.width, this.height);
                            }
                            break;
                        }
                        case -11: {
                            if (this.isActive()) {
                                TileCache.drawEffect(vp, 59, this.imageId, 0, 0, 20);
                            }
                            if (GameScreen.getInstance().hasEffect) {
                                TileCache.drawEffect(vp, 713, 0, 3, this.height / 2 - 4, 3);
                            }
                            break;
                        }
                        case -10: {
                            TileCache.drawBar(vp, 14, 67, 0, 1, this.width, 20);
                            FontSet.drawTextLevel(FontSet.first, vp, this.label, 7, this.height / 2, 0, -1, -16777216);
                            showLabel = false;
                            break;
                        }
                        case -3: 
                        case -4: 
                        case -5: 
                        case -6: 
                        case -9: {
                            // A pressed button shows glyph 370 with Strings.disabledText instead
                            // of its direction marker.
                            if (this.pressed) {
                                PixmapUtils.drawScaledGlyph(vp, 370, this.imageId, 0, 0, this.width, this.height);
                                FontSet.drawTextLevel(FontSet.first, vp, Strings.disabledText, this.width / 2, this.height / 2, 2, -3089954, 0);
                                showLabel = false;
                                break;
                            }
                            PixmapUtils.drawScaledGlyph(vp, 7, this.imageId, 0, 0, this.width, this.height);
                            vp.flushBatch();
                            // The marker starts 13 pixels left of centre; with the width of 44
                            // from setType that is x = 9. Type -3 gives direction 2, -4 gives 3,
                            // -6 gives 1, -5 gives 0, and -9 gives 4 with x moved 3 right.
                            int x = this.width / 2 - 13;
                            int direction;
                            if (kind == -3) {
                                direction = 2;
                            }
                            else if (kind == -4) {
                                direction = 3;
                            }
                            else if (kind == -6) {
                                direction = 1;
                            }
                            else if (kind == -9) {
                                x += 3;
                                direction = 4;
                            }
                            else {
                                direction = 0;
                            }
                            int y;
                            // Directions 0 and 1 sit one pixel higher than 2, 3 and 4. Being
                            // active moves the marker one pixel right, and for 2 to 4 also one
                            // down. With height 20, an active -9 lands at x = 9 + 3 + 1 = 13 and y
                            // = 10 + 1 = 11.
                            if (direction != 0 && direction != 1) {
                                if (this.isActive()) {
                                    x++;
                                    y = this.height / 2 + 1;
                                }
                                else {
                                    y = this.height / 2;
                                }
                            }
                            else if (this.isActive()) {
                                x++;
                                y = this.height / 2;
                            }
                            else {
                                y = this.height / 2 - 1;
                            }
                            drawTitle(vp, x, y, "", (byte)direction);
                            break;
                        }
                        // These types draw no artwork here; their background is chosen after the
                        // switch from pressed.
                        case -8:
                        case 7:
                        case 15: {
                            framed = true;
                            break;
                        }
                        case -7: {
                            PixmapUtils.drawScaledGlyph(vp, 15, this.imageId, 0, 0, this.width, this.height);
                            vp.flushBatch();
                            if (this.isActive()) {
                                FontSet.drawTextLevel(FontSet.first, vp, this.label, this.width / 2 + 1, this.height / 2 + 1, 2, -6908266, -15191233);
                            }
                            else {
                                FontSet.drawTextLevel(FontSet.first, vp, this.label, this.width / 2, this.height / 2, 2, -6908266, -16777216);
                            }
                            showLabel = false;
                            break;
                        }
                        case -2: {
                            if (this.isActive()) {
                                FontSet.drawTextLevel(FontSet.first, vp, this.label, this.width / 2 + 1, this.height / 2 + 1, 2, -2560, -15191233);
                            }
                            else {
                                FontSet.drawTextLevel(FontSet.first, vp, this.label, this.width / 2, this.height / 2, 2, -2560, -16777216);
                            }
                            // While active, the pending batch is flushed before the solid
                            // underline and batch colour 30 is set again after it. The inner
                            // finally's flush then still has a batch to close.
                            if (this.isActive()) {
                                vp.flushBatch();
                            }
                            vp.setSolidColor(-2560);
                            vp.scissorFill(0, 15, this.width, 1);
                            if (this.isActive()) {
                                vp.setBatchColor(30);
                            }
                            showLabel = false;
                            break;
                        }
                        case 13: {
                            PixmapUtils.drawScaledGlyph(vp, kind, this.imageId, 0, 0, this.width, this.height);
                            if (this.isActive()) {
                                FontSet.drawTextLevel(FontSet.second, vp, this.label, this.width / 2 + 1, this.height / 2, 2, -1, -16742145);
                            }
                            else {
                                FontSet.drawTextLevel(FontSet.second, vp, this.label, this.width / 2, this.height / 2 - 1, 2, -1, -16742145);
                            }
                            showLabel = false;
                            break;
                        }
                        case 14:
                        case 73:
                        case 78:
                        case 82:
                        case 522:
                        case 647:
                        case 648: {
                            if (this.isActive()) {
                                TileCache.drawEffect(vp, kind, this.imageId, 0, 0, 20);
                            }
                            break;
                        }
                        case 79: {
                            // The label must contain a space. Without one, split[1] throws, the
                            // inner catch logs the error, and no label is drawn for that frame.
                            final String[] split = this.label.split(" ");
                            if (this.isActive()) {
                                PixmapUtils.drawGlyph(vp, 79, 0, -2, -2, 105);
                                FontSet.drawTextLevel(FontSet.last, vp, split[0], this.width / 2 + 1, this.height / 2 + 1 - 3, 2, -1, -16742145);
                                FontSet.drawTextLevel(FontSet.last, vp, split[1], this.width / 2 + 1, this.height / 2 + 1 + 10, 2, -1, -16742145);
                            }
                            else {
                                TileCache.drawEffect(vp, kind, this.imageId, 0, 0, 20);
                                FontSet.drawTextLevel(FontSet.last, vp, split[0], this.width / 2, this.height / 2 - 3, 2, -1, 0);
                                FontSet.drawTextLevel(FontSet.last, vp, split[1], this.width / 2, this.height / 2 + 10, 2, -1, 0);
                            }
                            showLabel = false;
                            break;
                        }
                        case 81: {
                            if (this.isActive()) {
                                TileCache.drawEffect(vp, kind, this.imageId, 0, 0, 20);
                            }
                            GameScreen.getInstance();
                            // The overlay blinks on frameCount % 25 values 13 to 24, which is 12
                            // of every 25 frames, and only while countSpecialItems is above zero.
                            // Types 36, 49 and 687 blink the same way with moduli 20, 22 and 18,
                            // visible for 7, 9 and 5 frames respectively.
                            if (GameScreen.countSpecialItems() > 0 && GameApp.getInstance().frameCount % 25 > 12) {
                                TileCache.drawEffect(vp, 756, this.imageId, 0, 0, 20);
                            }
                            break;
                        }
                        case 286:
                        case 287:
                        case 288: {
                            if (this.isActive()) {
                                TileCache.drawEffect(vp, kind, this.imageId, 1, 1, 20);
                                break;
                            }
                            TileCache.drawEffect(vp, kind, this.imageId, 0, 0, 20);
                            break;
                        }
                        case 373: {
                            if (this.isActive()) {
                                FontSet.drawTextLevel(FontSet.last, vp, this.label, this.width / 2 + 1, this.height / 2 + 1, 2, -3476028, -16777216);
                            }
                            else {
                                FontSet.drawTextLevel(FontSet.last, vp, this.label, this.width / 2, this.height / 2, 2, -3476028, -16777216);
                            }
                            showLabel = false;
                            break;
                        }
                        case 374: {
                            if (this.isActive()) {
                                TileCache.drawEffect(vp, kind, this.imageId, 0, 0, 20);
                            }
                            showLabel = false;
                            break;
                        }
                        case 9: {
                            if (this.pressed) {
                                PixmapUtils.drawScaledGlyph(vp, 370, this.imageId, 0, 0, this.width, this.height);
                                // The icon and text are centred as a unit. If FontSet.pageCountFor
                                // returned 40 for a 74-wide button, x = (74 - 40) / 2 - 9 = 8,
                                // with the icon at 8 and the text at 24. Nothing is drawn unless
                                // the button is pressed.
                                int x = (this.width - FontSet.pageCountFor(FontSet.first, this.label)) / 2 - 9;
                                TileCache.drawEffect(vp, 9, 0, x, this.height / 2, 6);
                                FontSet.drawTextLevel(FontSet.first, vp, this.label, x + 16, this.height / 2, 0, -3089954, 0);
                            }
                            showLabel = false;
                            break;
                        }
                        case 17: {
                            if (this.isActive()) {
                                PixmapUtils.drawScaledGlyph(vp, kind, this.imageId, 0, 0, this.width, this.height);
                            }
                            break;
                        }
                        case 25: {
                            PixmapUtils.drawScaledGlyph(vp, 7, this.imageId, 1, 1, this.width - 2, this.height - 2);
                            TileCache.drawEffect(vp, 7, this.imageId, 14, 10, 3);
                            vp.flushBatch();
                            break;
                        }
                        case 33:
                        case 38: {
                            TileCache.drawEffect(vp, kind, this.imageId, 0, 0, 20);
                            break;
                        }
                        case 36: {
                            if (this.isActive()) {
                                TileCache.drawEffect(vp, kind, this.imageId, 0, 0, 20);
                            }
                            if (GameScreen.getInstance().finished && GameApp.getInstance().frameCount % 20 > 12) {
                                TileCache.drawEffect(vp, 77, 0, 0, 0, 0);
                            }
                            break;
                        }
                        case 42: {
                            TileCache.drawEffect(vp, kind, this.imageId, 0, 0, 20);
                            FontSet font;
                            if (this.isActive()) {
                                font = FontSet.second;
                            }
                            else {
                                font = FontSet.third;
                            }
                            FontSet.drawTextLevel(font, vp, this.label, this.width / 2, this.height / 2, 2, -1, -65536);
                            showLabel = false;
                            break;
                        }
                        case 49: {
                            if (this.isActive()) {
                                TileCache.drawEffect(vp, kind, this.imageId, 0, 0, 20);
                            }
                            if (GameApp.getInstance().frameCount % 22 > 12 && GameScreen.getInstance().levelDefs) {
                                TileCache.drawEffect(vp, 75, this.imageId, 0, 0, 20);
                            }
                            break;
                        }
                        case 398: {
                            if (this.isActive()) {
                                TileCache.drawEffect(vp, kind, this.imageId, -1, 1, 20);
                            }
                            else {
                                TileCache.drawEffect(vp, kind, this.imageId, 0, 0, 20);
                            }
                            showLabel = false;
                            break;
                        }
                        case 554: {
                            if (this.isActive()) {
                                PixmapUtils.drawScaledGlyph(vp, kind, this.imageId, 0, 0, this.width, this.height);
                            }
                            // animFrame is checked against the templates array before indexing, so
                            // a value of -1 or one past the end skips both the icon and the
                            // arrivalTick text.
                            if (GameScreen.getInstance().animFrame >= 0 && GameScreen.getInstance().animFrame < GameApp.getInstance().templates.length) {
                                TileCache.drawEffect(vp, GameApp.getInstance().templates[GameScreen.getInstance().animFrame].iconId, this.imageId, this.width / 2, this.height / 2, 3);
                                FontSet.drawTextLevel(FontSet.last, vp, "" + GameScreen.getInstance().arrivalTick, this.width / 2, this.height / 2 + 7, 2, -1, -16777216);
                            }
                            break;
                        }
                        case 660: {
                            if (this.isActive()) {
                                TileCache.drawEffect(vp, kind, this.imageId, 0, 0, 20);
                            }
                            break;
                        }
                        case 687: {
                            if (this.isActive()) {
                                TileCache.drawEffect(vp, kind, this.imageId, 0, 0, 20);
                            }
                            // Blinks effect 688 only while an enrolled session exists and
                            // GameScreen reports connected.
                            if (CourseScheduleScreen.getEnrolledSession() != null && GameApp.getInstance().frameCount % 18 > 12 && GameScreen.getInstance().connected) {
                                TileCache.drawEffect(vp, 688, 0, 0, 0, 0);
                            }
                            break;
                        }
                        case 716: {
                            // Cycles through effects 716 to 721, holding each for 3 frames: at
                            // frameCount 10 the offset is 10 / 3 = 3, then 3 % 6 = 3, giving 719.
                            TileCache.drawEffect(vp, kind + GameApp.getInstance().frameCount / 3 % 6, this.imageId, 0, 0, 20);
                            break;
                        }
                        case 722:
                        case 728:
                        case 734: {
                            TileCache.drawEffect(vp, kind, this.imageId, 0, 0, 20);
                            // Text sits at the bottom edge when the flag is set and one pixel
                            // higher otherwise, centred 5 pixels left of middle.
                            if (this.active) {
                                FontSet.drawTextLevel(FontSet.last, vp, this.label, this.width / 2 - 5, this.height, 2, -1, -16777216);
                            }
                            else {
                                FontSet.drawTextLevel(FontSet.last, vp, this.label, this.width / 2 - 5, this.height - 1, 2, -1, -16777216);
                            }
                            showLabel = false;
                            break;
                        }
                        default: {
                            // layer 0 hides both the icon and the label. A positive layer is
                            // applied as alpha around the icon draw and reset straight after, so
                            // later draws are unaffected.
                            if (this.layer == 0) {
                                showLabel = false;
                                break;
                            }
                            if (this.layer > 0) {
                                vp.setAlpha(this.layer);
                            }
                            TileCache.drawEffect(vp, kind, this.imageId, 0, 0, 20);
                            if (this.layer > 0) {
                                vp.resetAlpha();
                            }
                            break;
                        }
                    }
                    // Pressed framed buttons draw their label here in the disabled colour and
                    // clear showLabel. Unpressed ones get glyph 7 and fall through to the common
                    // label code below.
                    if (framed) {
                        if (this.pressed) {
                            PixmapUtils.drawScaledGlyph(vp, 370, this.imageId, 0, 0, this.width, this.height);
                            FontSet.drawTextLevel(FontSet.first, vp, this.label, this.width / 2, this.height / 2, 2, -3089954, 0);
                            showLabel = false;
                        }
                        else {
                            PixmapUtils.drawScaledGlyph(vp, 7, this.imageId, 0, 0, this.width, this.height);
                        }
                    }
                }
                else if (this.isActive()) {
                    TileCache.drawEffect(vp, kind, this.imageId, 0, 0, 20);
                }
                // The common label draw for every path that left showLabel true. Pressed buttons
                // use a separate colour, type 457 uses its own text colour, and active buttons
                // shift the text one pixel right and down.
                if (showLabel) {
                    if (this.pressed) {
                        FontSet.drawTextLevel(FontSet.first, vp, this.label, this.width / 2, this.height / 2, 2, -11184811, 0);
                    }
                    else {
                        int textColor;
                        if (kind == 457) {
                            textColor = -2565413;
                        }
                        else {
                            textColor = -1;
                        }
                        if (this.isActive()) {
                            FontSet.drawTextLevel(FontSet.first, vp, this.label, this.width / 2 + 1, this.height / 2 + 1, 2, textColor, -16777216);
                        }
                        else {
                            FontSet.drawTextLevel(FontSet.first, vp, this.label, this.width / 2, this.height / 2, 2, textColor, -16777216);
                        }
                    }
                }
            }
            catch (Exception ex) {
                // The error is only logged, so the finally still flushes the active batch and the
                // outer finally still advances the phase.
                Util.logError();
            }
            finally {
                // isActive is evaluated again here. During the second pass it is true because
                // phase is 1, which matches the setBatchColor call made above in that same pass.
                if (this.isActive()) {
                    vp.flushBatch();
                }
            }
        }
        catch (Exception ex) {
            Util.logError();
        }
        finally {
            // Going from 0 to 1 and recursing makes the second pass happen exactly once per
            // instance. The recursive call's own finally then moves the phase to 2 and restores
            // the offset saved at entry.
            if (this.phase == 0) {
                this.phase = 1;
                this.paint(vp);
            }
            else if (this.phase == 1) {
                // Undoes the -5000,-5000 shift using the offsets read at the start of this pass.
                this.phase = 2;
                this.applyOffset(vp, translateX, translateY);
            }
        }
    }
    
    /**
     * Ignored while pressed or focused, and for regions owned by an AnchoredScrollArea. Otherwise
     * region.type goes to the parent before any sound plays.
     */
    @Override
    public final void onAreaSelected(Bounds region, int x, int y) {
        if (!this.pressed) {
            if (this.focused) {
                return;
            }
            if (region.owner == null || !(region.owner instanceof AnchoredScrollArea)) {
                this.parent.handleEvent(region.type, null, this);
                // Region types 1020 to 1029 return right after the event and get no click sound.
                if (region.type >= 1020 && region.type < 1030) {
                    return;
                }
                // Only types 17, -13 and -12 stay silent; every other type, including the
                // explicitly listed 6, 59 and -11, plays the click.
                switch (this.type) {
                    case 6: {
                        Shaker.getInstance().playClick();
                        return;
                    }
                    case 59:
                    case -11: {
                        Shaker.getInstance().playClick();
                        return;
                    }
                    case 17: {
                        return;
                    }
                    case -13:
                    case -12: {
                        return;
                    }
                    default: {
                        Shaker.getInstance().playClick();
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Returns an empty list while pressed or focused, so the button offers no hit target then.
     * Otherwise one rectangle covering the whole button is returned, tagged with code and this
     * button.
     */
    @Override
    public Vector buildAreas() {
        final Vector<Bounds> vector = new Vector<Bounds>();
        if (!this.pressed && !this.focused) {
            vector.addElement(new Bounds(this.code, 0, 0, this.width, this.height, null, this));
        }
        return vector;
    }
    
    /**
     * Called once per tick. While active, handleCommand fires on every call. The Util.isTriggered
     * check at the end runs whether or not the button is active.
     */
    @Override
    public final void onTick() {
        if (this.isActive()) {
            // Buttons 57 and 58 repeat their event while held: after 400 ms, then every 60 ms
            if (this.type == 57 || this.type == 58) {
                // For 57/58 the first active tick only records the start. Once 400 ms have passed,
                // timerExpired is set, and because timerStart still holds the press time, the next
                // tick is already over 60 ms and fires at once. Each later repeat waits another 60
                // ms.
                if (this.timerStart == 0L) {
                    this.timerStart = Util.now();
                }
                else if (!this.timerExpired) {
                    if (Util.now() - this.timerStart > 400L) {
                        this.timerExpired = true;
                    }
                }
                else if (Util.now() - this.timerStart > 60L) {
                    // Restarting the timer here is what spaces the repeats 60 ms apart instead of
                    // firing on every tick.
                    this.timerStart = Util.now();
                    this.parent.handleEvent(this.code, null, this);
                }
            }
            // Sent on each active tick for every type, in addition to any repeat event above.
            this.parent.handleCommand(this.code, null);
        }
        else {
            // Releasing the button clears both hold fields, so the next press waits the full 400
            // ms again, and restarts the 1020 hold timer.
            this.timerStart = 0L;
            this.timerExpired = false;
            this.reset();
        }
        // Sends the same event as a tap, independent of the active state and of the hold timers.
        if (Util.isTriggered()) {
            this.parent.handleEvent(this.code, null, this);
        }
    }
    
    /**
     * pressed and focused always win and make this false. During the second paint pass it is true,
     * so that pass draws the active look.
     */
    public final boolean isActive() {
        if (this.pressed) {
            return false;
        }
        if (this.focused) {
            return false;
        }
        if (this.phase == 1) {
            return true;
        }
        // Otherwise the button counts as active when the active flag is set or isExpired(0)
        // reports a touch.
        return this.active ? true : this.isExpired(0);
    }
    
    /**
     * Besides the base reset, returns the 1020 hold timer to its idle marker so the next hold is
     * measured from scratch.
     */
    @Override
    public void reset() {
        super.reset();
        this.startTime = Long.MIN_VALUE;
    }
}
