/*
 * Draws nothing itself; each draw call only asks Util to refresh the display.
 */
package com.game.screen;

import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;

public final class LogoScreen extends Screen {
    @Override
    public final void draw(final CanvasRenderer g) {
        Util.refreshDisplay();
    }
}
