package com.game.ui;

import com.app.GameApp;
import com.g.entity.Bounds;
import com.g.entity.Platform;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.app.screen.BaseScreen;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.game.screen.LoginMenu;
import com.game.screen.ScreenRoot;
import com.game.text.Game2;
import com.game.text.TileCache;
import com.graphics.Display;

import java.util.Vector;

public final class LoadingScreen extends BaseScreen {
    public ProgressBar progressBar;
    private boolean finished;
    public static boolean skipRequested;
    private int lastPercent;
    private long lastChangeTime;
    
    public LoadingScreen(ScreenHost screens) {
        this.content = screens;
        // The space over 240 is rounded down to a multiple of 14. For example, level2 = 480 gives
        // 240 / 14 * 14 + 192 = 430. ProgressBar uses the same formula, so both match in size and
        // position.
        this.setSize((Game2.getInstance().level2 - 240) / 14 * 14 + 192, 26);
        this.setPosition(Game2.getInstance().level2 / 2 - this.width / 2, Game2.getInstance().level3 - 30);
        this.progressBar = new ProgressBar(this.content);
        this.progressBar.setSize(this.width, this.height);
        // ProgressBar.update counts up by itself only to 100. With 200 as the maximum, the bar
        // fills only through finishLoading or outside writes to progress.
        this.progressBar.maxProgress = 200;
        this.lastPercent = this.progressBar.getPercent();
        this.lastChangeTime = Util.currentTimeMillis();
    }
    
    @Override
    public final void update() {
        this.progressBar.update();
        if (this.finished) {
            // All loading complete, switch to ScreenRoot and show login menu
            Game2.assetsReady = true;
            TileCache.reloadCaches();
            TileCache.releasePending();
            
            ScreenRoot root = LoginMenu.create();
            Game2.getInstance().setRootScreen(root);
            
            // Show the settings screen unless feature 8 is enabled
            if (!Platform.getInstance().isFeatureEnabled(8)) {
                root.pushScreen(new SettingsScreen2(root));
            }
            
            // The skip request is used up once and stops the callback registration below.
            if (skipRequested) {
                skipRequested = false;
                return;
            }
            
            if (GameApp.getInstance().getLastMessage() != null) {
                GameApp.getInstance().registerLoginCallback();
                GameApp.getInstance().clearMessage((String) null);
            } else {
                GameApp.getInstance().registerChatCallback();
            }
            return;
        }
        
        // The finished branch runs on the next update, and only after the bar is full and the
        // display reached its target frame rate.
        if (this.progressBar.progress >= this.progressBar.maxProgress && Display.targetFpsReached) {
            this.finished = true;
        }
        
        // Stall detection: if progress stops for 60s, speed up the bar
        int pct = this.progressBar.getPercent();
        if (pct != this.lastPercent) {
            this.lastPercent = pct;
            this.lastChangeTime = Util.currentTimeMillis();
        }
        // Stalls count only between 1% and 99%, and only once Game2.retryCount is above 1.
        if (this.lastPercent > 0 && this.lastPercent < 100 && Util.currentTimeMillis() - this.lastChangeTime > 60000L && Game2.retryCount > 1) {
            this.finishLoading(true);
        }
    }
    
    @Override
    public final void handleKey(int keyCode) {
    }
    
    @Override
    public final void handleEvent(int evt, Object targetHost, Panel2 targetGroup) {
    }
    
    @Override
    public final void paint(CanvasRenderer g) {
        this.progressBar.drawBar(g, this.posX, this.posY);
    }
    
    @Override
    public final void onAreaSelected(Bounds rect, int px, int py) {
    }
    
    /**
     * The argument is not read; this only sets animating, so each update then adds a tenth of
     * maxProgress.
     */
    public final void finishLoading(boolean animate) {
        this.progressBar.animating = true;
    }
    
    @Override
    public final Vector buildAreas() {
        return new Vector();
    }
}
