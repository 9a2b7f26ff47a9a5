/*
 * Draws sprites through a shader that blends every pixel toward one effect colour. The colour
 * lives in the effect field, is sent to the shader at each begin, and is changed mid-batch only
 * after a flush.
 */
package com.app.graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.g.entity.Util;

/**
 * A sprite batch that can paint what it draws in one colour: the colour's alpha says how far each
 * pixel moves to it (ff gives a flat silhouette), and the image's own alpha is kept.
 */
public final class ColorBatch extends SpriteBatch {
    private static final String VERTEX = "attribute vec4 a_position;\nattribute vec4 a_color;\nattribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans;\nvarying vec4 v_color;\nvarying vec2 v_texCoords;\n"
            + "void main() {\n v_color = a_color;\n v_color.a = v_color.a * (255.0/254.0);\n v_texCoords = a_texCoord0;\n"
            + " gl_Position = u_projTrans * a_position;\n}\n";
    /**
     * mix moves the colour toward u_effect by its alpha: 0 (Color.CLEAR) leaves it as is, 0.5 goes
     * halfway.
     */
    private static final String FRAGMENT = "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
            + "varying vec4 v_color;\nvarying vec2 v_texCoords;\nuniform sampler2D u_texture;\nuniform vec4 u_effect;\n"
            + "void main() {\n vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
            + " gl_FragColor = vec4(mix(c.rgb, u_effect.rgb, u_effect.a), c.a);\n}\n";
    private final Color effect = new Color(0, 0, 0, 0);
    private final ShaderProgram colorShader;

    public ColorBatch(int size) {
        super(size, new ShaderProgram(VERTEX, FRAGMENT));
        colorShader = getShader();
    }

    @Override
    public void dispose() {
        super.dispose();
        // A shader handed to the SpriteBatch constructor is not disposed by the batch, so it is
        // disposed here.
        colorShader.dispose();
    }

    @Override
    public void begin() {
        super.begin();
        // super.begin binds the shader, so the uniform can only be set after it.
        getShader().setUniformf("u_effect", effect);
    }

    public final void applyColorEffect(int argb) {
        setEffect(Util.toColor(argb));
    }

    public final void clearColorEffect() {
        setEffect(Color.CLEAR);
    }

    private void setEffect(Color c) {
        if (isDrawing()) {
            // Sprites queued under the old colour are drawn first, so the change reaches only
            // later draws.
            flush();
            effect.set(c);
            getShader().setUniformf("u_effect", effect);
        } else {
            // The next begin sends it to the shader.
            effect.set(c);
        }
    }
}
