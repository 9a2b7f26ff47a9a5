/*
 * Runs a boot screen with two drawing phases, chosen each frame by two flags. Until
 * BaseScreen.targetFpsReached and GameApp.screenBridge are both set, draw fills the screen with a
 * solid colour and draws the logo image. After that, draw releases the logo, delegates to the
 * superclass and, while the network is downloading, shows progress and version text. Other code
 * drives the screen through static fields: update consumes fadeRequested to start the fader, and
 * counts exitDelay down to a call to GameApp.proceed. onPause disposes the logo, and the next
 * splash frame loads it again.
 */
package com.game.screen;

import com.app.GameApp;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.app.graphics.ImageBuffer;
import com.game.text.FontSet;
import com.game.text.Network;
import com.game.effect.Fader;
import com.elrarel.keyboard.BaseScreen;
import com.elrarel.keyboard.PixmapUtils;

public final class BootScreen extends Screen {
    /**
     * SaveScreen sets this on exit; update clears it before calling fadeIn, so each request starts
     * the fader once.
     */
    public static boolean fadeRequested;
    public static boolean saveScreenShown;
    private ImageBuffer logoImage;
    private String versionText;
    private Fader fader;
    private boolean timedOut;
    /**
     * Frames left before update calls proceed; a value of zero or below means no countdown is
     * running.
     */
    public static int exitDelay;
    /**
     * Static, so the count carries over to any later BootScreen instance, while timedOut is kept
     * per instance.
     */
    private static int idleFrames;

    public BootScreen() {
        this.logoImage = PixmapUtils.loadImage("a", this);
        this.fader = new Fader(this);
        this.versionText = Util.formatVersion(GameApp.getInstance().version);
        // Clears the byte counter so the progress text for this screen starts from zero.
        Network.getInstance().downloadedBytes = 0;
    }

    @Override
    public final void update() {
        super.update();
        if (BootScreen.fadeRequested) {
            BootScreen.fadeRequested = false;
            this.fadeIn();
        }
        this.fader.update();
        // Decrements only while positive. From 2, one frame leaves 1 and the next reaches 0 and
        // calls proceed; a zero value is never decremented.
        if (BootScreen.exitDelay > 0 && --BootScreen.exitDelay == 0) {
            GameApp.getInstance().proceed();
        }
    }

    @Override
    public final void draw(final CanvasRenderer g) {
        if (BaseScreen.targetFpsReached && GameApp.screenBridge) {
            // The logo is disposed on the first frame of the normal phase; the null check skips
            // this on later frames.
            if (this.logoImage != null) {
                this.logoImage.dispose();
                this.logoImage = null;
            }
            super.draw(g);
            if (Network.getInstance().isDownloading()) {
                final FontSet second = FontSet.second;
                final String label = Strings.downloadingLabel;
                // Whole megabytes are kilobytes / 1024 and the decimal digit is (kilobytes % 1024)
                // / 102. For 3,500,000 bytes: 3417 KB gives 3 and 345 / 102 = 3, so the text is
                // "3.3MB".
                final int kilobytes = Network.getInstance().downloadedBytes / 1024;
                FontSet.drawTextLevel(second, g, label + (kilobytes / 1024 + "." + kilobytes % 1024 / 102 + "MB"), 8, 8,
                        0, -1, -16777216);
                // Drawn at x = width - 8 with alignment argument 1, while the download label uses
                // 0 at x = 8.
                FontSet.drawTextLevel(FontSet.second, g, Strings.versionLabel + this.versionText, this.width - 8, 8, 1,
                        -1, -16777216);
            } else if (!this.timedOut && !Network.getInstance().isReady()) {
                // With no download running and the network not ready, this waits 300 draw calls,
                // then calls proceed; timedOut prevents a second call.
                if (BootScreen.idleFrames < 300) {
                    ++BootScreen.idleFrames;
                } else {
                    this.timedOut = true;
                    GameApp.getInstance().proceed();
                }
            }
        } else {
            g.setSolidColor(-1);
            g.scissorFill(0, 0, GameApp.getInstance().screenWidth, GameApp.getInstance().screenHeight);
            // Released in onPause: loaded again after a resume.
            if (this.logoImage == null) {
                this.logoImage = PixmapUtils.loadImage("a", this);
            }
            if (this.logoImage != null) {
                // The whole image is the source; half the screen width and height and the app's
                // drawWidth and drawHeight are passed for placement.
                g.drawTextureRotated(this.logoImage, 0, 0, this.logoImage.getWidth(),
                        this.logoImage.getHeight(), 0, GameApp.getInstance().screenWidth / 2,
                        GameApp.getInstance().screenHeight / 2, GameApp.getInstance().drawWidth,
                        GameApp.getInstance().drawHeight, 3);
            }
        }
        // The fader is drawn in both phases, but only when the app has a current screen with a
        // camera.
        if (GameApp.getInstance().screen != null && GameApp.getInstance().screen.camera != null) {
            this.fader.draw(g);
        }
    }

    @Override
    public final void onPause() {
        if (this.logoImage != null) {
            this.logoImage.dispose();
            this.logoImage = null;
        }
    }

    public final void fadeIn() {
        this.fader.setActive(true);
    }

    /**
     * Delegates to dismissTop.
     */
    public final void release() {
        this.dismissTop();
    }
}
