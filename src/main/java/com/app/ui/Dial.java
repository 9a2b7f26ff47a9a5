/*
 * Button whose knob glyph is drawn at the position of an anchored scroll area that starts at the
 * centre of the control. The single input area hands drags to that scroll area, and on release
 * reset snaps the knob back to the anchor.
 */
package com.app.ui;

import com.elrarel.keyboard.PixmapUtils;
import com.g.entity.AnchoredScrollArea;
import com.g.entity.Bounds;
import com.g.entity.Platform;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Entity;
import com.g.screen.Panel;

import java.util.Vector;

public final class Dial extends Button {
    public Entity canvas;
    public AnchoredScrollArea scroller;
    public short frame, step;
    private short kind;

    public Dial(int x, int y, int w, int h, String str, Panel parent, int t, int sz, int k) {
        super(x, y, str, parent, t, sz);

        kind = (short) k;
        scroller = new AnchoredScrollArea((byte) 0, width / 2, height / 2, width, height, 1, 1, this);
        canvas = new Entity();
        canvas.setSize(width, height);
    }

    @Override
    public final void update() {
        super.update();
    }

    @Override
    public final void paint(CanvasRenderer canvas) {
        short con = type;
        int sz = 30, px = imageId;
        short cp = kind;

        if (isExpired(0)) {
            canvas.setBatchColor(sz);
        }

        if (Platform.getInstance().getBoolean(12) || isExpired(0)) {
            // The paint parameter hides the canvas field, so the entity is reached as this.canvas.
            PixmapUtils.drawScaledGlyph(canvas, con, px, this.canvas.posX, this.canvas.posY, this.canvas.width, this.canvas.height);
        }

        // The knob is 30 pixels square, or 40 when flag 15 is set; centring subtracts half, so at
        // 40 it starts 20 pixels left of and above the scroll position.
        if (Platform.getInstance().getBoolean(15)) {
            sz += 10;
        }

        PixmapUtils.drawScaledGlyph(canvas, cp, px, scroller.posX - sz / 2, scroller.posY - sz / 2, sz, sz);
        canvas.flushBatch();

        if (layer > 0) {
            canvas.resetAlpha();
        }
    }

    @Override
    public final Vector buildAreas() {
        Vector list = new Vector();
        list.addElement(new Bounds(code, 0, 0, width, height, scroller, this));
        return list;
    }

    @Override
    public final void onRelease() {
        super.onRelease();

        reset();
    }

    /**
     * Also called from onRelease after the Button handling; scroller is checked for null before
     * use.
     */
    public final void reset() {
        frame = step = 0;
        this.canvas.setPosition(0, 0);

        if (scroller != null) {
            this.scroller.resetToAnchor();
        }
    }
}
