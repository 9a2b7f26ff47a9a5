/*
 * Draws a horizontal loading bar with a percentage label and advances its own progress counter.
 * update adds one every third frame up to 100, adds a tenth of maxProgress per call while
 * animating, and clamps to maxProgress. Reaching the maximum clears the help panel of a GameScreen
 * host. advance is a single-step path that stops at 99% of the maximum. An owner screen can call
 * drawBar at any position, while paint first draws a background image.
 */
package com.game.ui;

import com.g.entity.Bounds;
import com.g.entity.Strings;
import com.app.graphics.CanvasRenderer;
import com.g.screen.BaseScreen;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.game.screen.GameScreen;
import com.game.text.FontSet;
import com.game.text.TileCache;
import com.app.GameApp;
import com.elrarel.keyboard.PixmapUtils;

import java.util.Vector;

public final class ProgressBar extends BaseScreen {
    /**
     * Runs from 0 to maxProgress. getPercent divides by maxProgress, so maxProgress must stay
     * non-zero.
     */
    public int progress;
    public int maxProgress;
    public boolean animating;
    
    public ProgressBar(ScreenHost screens) {
        this.content = screens;
        // Uses the same size and position formula as LoadingScreen, with the top edge 30 px above
        // the screen's bottom.
        this.setSize((GameApp.getInstance().screenWidth - 240) / 14 * 14 + 192, 26);
        this.setPosition(GameApp.getInstance().screenWidth / 2 - this.width / 2, GameApp.getInstance().screenHeight - 30);
        this.progress = 0;
        this.maxProgress = 120;
    }
    
    private int scaleToBar(int n) {
        try {
            // Scales progress to n pixels, never above n and never below 0. For example, progress
            // 60 of 120 with n = 354 gives 177. A zero maxProgress throws inside the try, and the
            // result is 0.
            int n2 = this.progress * n / this.maxProgress;
            if (n2 <= n) {
                n = n2;
            }
        } catch (Exception ignored) {
            n = 0;
        }
        if (n < 0) {
            n = 0;
        }
        return n;
    }
    
    @Override
    public final void update() {
        // The self tick stops at progress 100 whatever maxProgress is, so with a maximum of 200 it
        // halts at 50% unless animating is set or other code moves progress.
        if (this.progress < 100 && GameApp.getInstance().frameCount % 3 == 0) {
            ++this.progress;
        }
        if (this.progress >= this.maxProgress) {
            // The help panel is cleared only when the host is a GameScreen.
            if (this.content instanceof GameScreen) {
                ((GameScreen) this.content).helpPanel = null;
            }
        } else {
            if (this.animating) {
                // With maxProgress 200, each animating update adds 20; the clamp below keeps
                // progress at the maximum.
                this.progress += this.maxProgress / 10;
            }
            if (this.progress > this.maxProgress) {
                this.progress = this.maxProgress;
            }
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
        // Offsets are reset so the background is placed at the screen centre, sized to the app's
        // draw width and height.
        g.resetOffset();
        if (GameScreen.appState != null) {
            g.drawTextureRotated(GameScreen.appState, 0, 0, GameScreen.appState.getWidth(), GameScreen.appState.getHeight(), 0, GameApp.getInstance().screenWidth / 2, GameApp.getInstance().screenHeight / 2, GameApp.getInstance().drawWidth, GameApp.getInstance().drawHeight, 3);
        }
        this.drawBar(g, this.posX, this.posY);
    }
    
    public final void drawBar(CanvasRenderer g, int px, int py) {
        g.resetOffset();
        // All bar coordinates below are relative to (px, py).
        this.applyOffset(g, px, py);
        g.setSolidColor(-16777216);
        // The black track is inset 38 px on each side. The fill width is scaled by GameApp's scale,
        // like the textures.
        g.scissorFill(38, 13, this.width - 76, TileCache.tileHeight(GameApp.serverInfoSecondary));
        // At 50% on a 354 px track, the fill is 177 px before the scale is applied.
        PixmapUtils.drawTexture(g, GameApp.serverInfoSecondary, 0, 0, TileCache.tileWidth(GameApp.serverInfoSecondary), TileCache.tileHeight(GameApp.serverInfoSecondary), 0, 38, 13, this.scaleToBar(this.width - 76) * GameApp.getInstance().scale, GameApp.serverInfoSecondary.getHeight(), 20);
        // Stretch the frame's last column across the middle of the bar
        PixmapUtils.drawTexture(g, GameApp.serverInfoTertiary, TileCache.tileWidth(GameApp.serverInfoTertiary) - 1, 0, 1, TileCache.tileHeight(GameApp.serverInfoTertiary), 0, TileCache.tileWidth(GameApp.serverInfoTertiary), 0, (this.width - (TileCache.tileWidth(GameApp.serverInfoTertiary) << 1)) * GameApp.getInstance().scale, GameApp.serverInfoTertiary.getHeight(), 20);
        // Draw bar frame
        g.drawTextureSized(GameApp.serverInfoTertiary, 0, 0, GameApp.serverInfoTertiary.getWidth(), GameApp.serverInfoTertiary.getHeight(), 0, 0, 0, 20);
        g.drawTextureSized(GameApp.serverInfoTertiary, 0, 0, GameApp.serverInfoTertiary.getWidth(), GameApp.serverInfoTertiary.getHeight(), -360, this.width, 0, 24);
        // Progress text
        if (this.getPercent() == 100) {
            FontSet.drawTextOffset(FontSet.first, g, Strings.loadingDone, this.width / 2, 18, 2, -16711681, -1, 0, 2);
        } else {
            FontSet.drawTextOffset(FontSet.first, g, Strings.loadingPrefix + this.getPercent() + "%", this.width / 2, 18, 2, -16711681, -1, 0, 2);
        }
    }
    
    @Override
    public final void onAreaSelected(Bounds rect, int px, int py) {
    }
    
    public final void advance() {
        ++this.progress;
        // Caps at 99% of the maximum using integer math: a maximum of 120 caps at 118, which
        // getPercent reports as 98, so advance alone never shows the done text.
        if (this.progress > this.maxProgress * 99 / 100) {
            this.progress = this.maxProgress * 99 / 100;
        }
    }
    
    public final int getPercent() {
        // Integer division truncates: progress 59 of 120 gives 49.
        return this.progress * 100 / this.maxProgress;
    }
    
    @Override
    public final Vector buildAreas() {
        // No touch areas are registered.
        return new Vector();
    }
}
