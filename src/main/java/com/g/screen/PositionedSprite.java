package com.g.screen;

import com.app.ui.ItemGroup;
import com.app.graphics.CanvasRenderer;
import com.g.entity.ScrollArea;

/**
 * A panel drawn at an offset from its parent; it remembers the renderer's
 * view state from the last render so it can restore it when painting.
 */
public abstract class PositionedSprite extends Panel2 {
    public Panel parent;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    private int maxWidth;
    private int maxHeight;

    public boolean visible;

    public ItemGroup skin;

    public boolean focused;
    public boolean pressed;

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void onTick() {
    }

    // Drops the widget's pending key and touch input.
    public void reset() {
        dragState.reset();
    }

    /**
     * Saves the renderer's offset, clip and size for paintOrigin. It then draws the area clamped
     * to the renderer size: a 500-wide area on a 480-wide renderer draws 480 wide.
     */
    @Override
    public final void renderTo(CanvasRenderer renderer, ScrollArea area) {
        try {
            viewX = renderer.getOffsetX();
            viewY = renderer.getOffsetY();
            viewWidth = renderer.getClipX();
            viewHeight = renderer.getClipY();
            maxWidth = renderer.getWidth();
            maxHeight = renderer.getHeight();
            int width = area.width;
            int height = area.height;
            if (width > maxWidth) {
                width = maxWidth;
            }
            if (height > maxHeight) {
                height = maxHeight;
            }
            area.draw3(renderer, getOffsetX(), getOffsetY(), width, height);
        } catch (Exception e) {
        }
    }

    /**
     * Restores the view state saved by renderTo and moves to this sprite's
     * position.
     */
    @Override
    public final void paintOrigin(final CanvasRenderer renderer) {
        // Only meaningful after renderTo has run. Before that, all saved values are zero.
        applyOffset(renderer, viewX, viewY);
        renderer.setClip(viewWidth, viewHeight, maxWidth, maxHeight);
        renderer.translate(getOffsetX(), getOffsetY());
    }

    /**
     * parent must be set. The position is the parent's position plus this sprite's own.
     */
    @Override
    public final int getOffsetX() {
        return parent.posX + posX;
    }

    @Override
    public final int getOffsetY() {
        return parent.posY + posY;
    }
}
