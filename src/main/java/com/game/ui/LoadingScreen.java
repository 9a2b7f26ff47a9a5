/*
 * Shows the startup loading bar and, once loading counts as complete, replaces the current screen
 * with the login menu root. It owns a ProgressBar of the same size and position, raises its
 * maximum to 200, and drives it from update. Each update first advances the bar. It then runs the
 * finish steps if an earlier update marked the load finished, or else checks for completion and
 * for a stalled percentage. A stall calls finishLoading, which makes the bar jump ahead so
 * completion can follow.
 */
package com.game.ui;

import com.app.GameApp;
import com.g.entity.Bounds;
import com.g.entity.Platform;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.BaseScreen;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.game.screen.LoginMenu;
import com.game.text.TileCache;

import java.util.Vector;

public final class LoadingScreen extends BaseScreen {
    public ProgressBar progressBar;
    /**
     * Set once progress reaches its maximum and targetFpsReached is true; the finish block runs on
     * the following update.
     */
    private boolean finished;
    /**
     * Static flag that, if set at finish time, skips login callback registration once and is then
     * cleared.
     */
    public static boolean skipRequested;
    /**
     * Last percent seen, and the Util.now() time when it last changed, both used for stall
     * detection.
     */
    private int lastPercent;
    private long lastChangeTime;
    
    public LoadingScreen(ScreenHost screens) {
        this.content = screens;
        // The space over 240 is rounded down to a multiple of 14. For example, screenWidth = 480 gives
        // 240 / 14 * 14 + 192 = 430. ProgressBar uses the same formula, so both match in size and
        // position.
        this.setSize((GameApp.getInstance().screenWidth - 240) / 14 * 14 + 192, 26);
        this.setPosition(GameApp.getInstance().screenWidth / 2 - this.width / 2, GameApp.getInstance().screenHeight - 30);
        this.progressBar = new ProgressBar(this.content);
        this.progressBar.setSize(this.width, this.height);
        // The bar's own per-frame tick stops at progress 100, which with this maximum is 50%.
        this.progressBar.maxProgress = 200;
        // Stall tracking starts from the bar's current percent, which is 0 for a new bar.
        this.lastPercent = this.progressBar.getPercent();
        this.lastChangeTime = Util.now();
    }
    
    @Override
    public final void update() {
        // The bar advances before the finished check, so it still updates on the call that
        // switches screens.
        this.progressBar.update();
        if (this.finished) {
            // All loading complete, switch to ScreenRoot and show login menu
            GameApp.assetsReady = true;
            TileCache.reloadCaches();
            TileCache.releasePending();
            
            // The login root becomes the app screen before the settings screen is pushed onto it,
            // so the settings screen ends up on top.
            ScreenHost root = LoginMenu.create();
            GameApp.getInstance().setScreen(root);
            
            // Show the settings screen unless feature 8 is enabled
            if (!Platform.getInstance().getBoolean(8)) {
                root.pushScreen(new SettingsScreen2(root));
            }
            
            if (skipRequested) {
                skipRequested = false;
                return;
            }
            
            // Both branches register the login callback; a pending last message is also cleared.
            if (GameApp.getInstance().getLastMessage() != null) {
                GameApp.getInstance().registerLoginCallback();
                GameApp.getInstance().clearMessage((String) null);
            } else {
                GameApp.getInstance().registerLoginCallback();
            }
            return;
        }
        
        // Completion needs both a full bar and targetFpsReached. The screen switch then happens on
        // the next update, not this one.
        if (this.progressBar.progress >= this.progressBar.maxProgress && com.elrarel.keyboard.BaseScreen.targetFpsReached) {
            this.finished = true;
        }
        
        // Stall detection: if progress stops for 60s, speed up the bar
        int pct = this.progressBar.getPercent();
        if (pct != this.lastPercent) {
            this.lastPercent = pct;
            this.lastChangeTime = Util.now();
        }
        // Stalls count only between 1% and 99%, and only once GameApp.retryCount is above 1.
        if (this.lastPercent > 0 && this.lastPercent < 100 && Util.now() - this.lastChangeTime > 60000L && GameApp.retryCount > 1) {
            // Sets the bar's animating flag, so each later update adds a tenth of its maximum, 20
            // here, until the bar is full.
            this.finishLoading(true);
        }
    }
    
    @Override
    public final void handleKey(int keyCode) {
    }
    
    @Override
    public final void dispatchEvent(int evt, Object targetHost, Panel2 targetGroup) {
    }
    
    @Override
    public final void paint(CanvasRenderer g) {
        // Only the bar is drawn, at this screen's position; ProgressBar.paint and its background
        // image are not used here.
        this.progressBar.drawBar(g, this.posX, this.posY);
    }
    
    @Override
    public final void onAreaSelected(Bounds rect, int px, int py) {
    }
    
    public final void finishLoading(boolean animate) {
        this.progressBar.animating = true;
    }
    
    @Override
    public final Vector buildAreas() {
        // An empty list registers no touch areas for this screen.
        return new Vector();
    }
}
