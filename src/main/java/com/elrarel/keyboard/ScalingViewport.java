package com.elrarel.keyboard;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.Viewport;

public final class ScalingViewport extends Viewport {
    // When positive, used as the screen X instead of the centred position.
    private int fixedWidth;
    private Scaling scaling;

    public ScalingViewport(Scaling scaling, float width, float height, Camera camera) {
        this.scaling = scaling;
        setWorldSize(width, height);
        setCamera(camera);
    }

    public final void setFixedWidth(int width) {
        this.fixedWidth = width;
    }

    @Override
    public final void setScreenBounds(int x, int y, int w, int h) {
        super.setScreenBounds(x, y, w, h);
    }

    @Override
    public final void update(int screenWidth, int screenHeight, boolean centerCamera) {
        Vector2 apply = scaling.apply(getWorldWidth(), getWorldHeight(), screenWidth, screenHeight);
        int viewportWidth = Math.round(apply.x);
        int viewportHeight = Math.round(apply.y);

        // The screen X is the centring offset. For example, a scaled width of 480
        // on an 800-wide screen gives X 160.
        int viewportX = (screenWidth - viewportWidth) / 2;
        int viewportY = (screenHeight - viewportHeight) / 2;

        // A positive fixedWidth replaces only the X position. Y stays centred, and the size always
        // comes from the scaling result.
        super.setScreenBounds(fixedWidth > 0 ? fixedWidth : viewportX, viewportY, viewportWidth, viewportHeight);
        apply(centerCamera);
    }
}
