package com.game.screen;

import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;

import java.util.Vector;

/**
 * A root screen that only draws (boot, logo): its stacked screens get the input, and draw paints
 * its own background under them.
 */
public abstract class Screen extends ScreenHost {
    @Override
    public void update() {
    }

    @Override
    public final void paint(CanvasRenderer g) {
        draw(g);
    }

    public void draw(CanvasRenderer g) {
    }

    /** The app goes to the background. */
    public void onPause() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void handleKey(int key) {
    }

    @Override
    public void dispatchEvent(int command, Object argument, Panel2 source) {
    }

    @Override
    public void onAreaSelected(Bounds area, int x, int y) {
    }

    @Override
    public void onTick() {
    }

    /** Starts the list a subclass adds its areas to. */
    @Override
    public Vector buildAreas() {
        return new Vector();
    }
}
