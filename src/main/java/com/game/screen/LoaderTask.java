/*
 * Runs one step of loading a shared image. It first disposes the old GameScreen.appState. In debug
 * mode it loads one fixed image and stops. Otherwise it loads the image picked by the owner's
 * cycle counter and advances that counter, and on the seventh step it sets the owner's state to 0.
 */
package com.game.screen;

import com.g.screen.ScreenHost;
import com.app.GameApp;
import com.elrarel.keyboard.PixmapUtils;

final class LoaderTask implements Runnable {
    private GameScreen owner;

    LoaderTask(GameScreen gs) {
        this.owner = gs;
    }

    @Override
    public final void run() {
        if (GameScreen.appState != null) {
            GameScreen.appState.dispose();
        }
        if (GameApp.debugMode) {
            GameScreen.appState = PixmapUtils.loadImage("e", (ScreenHost) null);
            return;
        }
        String[] files = new String[]{"f", "g", "h", "i", "j", "k", "l"};
        // cycle must be 0 to 6 here, because it indexes the seven-entry array.
        GameScreen.appState = PixmapUtils.loadImage(files[this.owner.cycle], (ScreenHost) null);
        this.owner.cycle++;
        // all resources loaded
        if (this.owner.cycle >= 7) {
            this.owner.state = 0;
        }
    }
}
