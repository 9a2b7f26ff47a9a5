/*
 * Abstract libGDX screen that sizes a y-down orthographic camera to the display minus the
 * horizontal safe-area insets, picks a pixel scale, and routes input through a multiplexer where
 * GameInputProcessor sits before a scene2d Stage. Each render call runs renderFrame, which
 * advances the subclass through update2, draws through the shared CanvasRenderer, measures frames
 * per second, disposes queued textures and sleeps to pace the loop; the stage then acts and draws
 * on top. The constructor calls init, which creates the camera, renderer, viewport and stage that
 * every frame uses. When paused on platforms other than desktop and iOS, a PauseLoop thread keeps
 * calling renderFrame without drawing until resume clears the paused flag.
 */
package com.elrarel.keyboard;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.app.graphics.CanvasRenderer;
import com.g.entity.Platform;
import com.g.entity.Util;
import com.app.GameApp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Base screen: sets up camera, viewport and input, and runs the frame loop.
 */
public abstract class BaseScreen implements Screen
{
    /**
     * Called once per frame by renderFrame, after the camera update and before any drawing,
     * including frames run by PauseLoop with drawing off.
     */
    public abstract void update2();
    /**
     * Touch callbacks receive coordinates already shifted by the safe-area inset and divided by
     * baseScale in GameInputProcessor.
     */
    public abstract void onTouchUp(int x, int y);
    public abstract void onTouchDragged(int x, int y);
    /**
     * Called only when renderFrame draws, after the batch and shape renderer have begun, with the
     * offset reset and the clip set to the full screen.
     */
    public abstract void draw(CanvasRenderer g);

    /**
     * Key callbacks receive the game's key code from GameInputProcessor's map, or
     * Integer.MIN_VALUE for unmapped keys.
     */
    public abstract void onKeyUp(int keyCode);

    public abstract void onTouchDown(int x, int y);

    /**
     * Receives only printable ASCII characters from space to tilde.
     */
    public abstract void onCharTyped(char c);

    public abstract void onKeyDown(int keyCode);

    /**
     * When set, the next frame clears the flag and resets the renderer before updating.
     */
    public static boolean loadPending;
    /**
     * Textures queued here are disposed and removed at the end of the next frame, on whichever
     * thread runs renderFrame.
     */
    public static Vector texturesToDispose = new Vector();
    private static Vector frameCallbacks = new Vector();

    public OrthographicCamera camera;

    private CanvasRenderer renderer;
    private int width;
    private int height;
    private Viewport viewport;
    private InputMultiplexer inputMultiplexer;
    private Stage stage;
    /**
     * Minimum frame time in milliseconds, shared by all screens; it starts at 10 and grows by 4
     * each second while the rate stays at 60 or more, so it climbs 10, 14, 18, 22, 26, 30 and
     * never passes 30.
     */
    private static int frameDelayMs = 10;
    private long lastFpsTime;
    /**
     * Counts seconds below 60 fps while the delay is still 20 or less; once more than 10 are
     * counted, the next such second ends tuning.
     */
    private int lowFpsCount;
    /**
     * Once true, frameDelayMs is no longer changed; it is static, so it holds across screens.
     */
    public static boolean targetFpsReached;

    /**
     * Constructor
     */
    public BaseScreen()
    {
        try
        {
            // init runs during base construction, before subclass field initialisers have run.
            init();
        }
        catch (Exception e)
        {
            Util.logError();
        }
    }

    /**
     * Runs one frame: reset on a pending load, update, optionally draw, refresh fps once per
     * second, dispose queued textures, then sleep so the frame lasts at least frameDelayMs. redraw
     * is true from render and false from PauseLoop. Any exception is logged and the sleep still
     * happens.
     */
    void renderFrame(boolean redraw)
    {
        // Frame start time, used both for the per-second check and for the sleep length.
        long t = Util.now();
        try
        {
            if (loadPending)
            {
                loadPending = false;
                renderer.reset();
            }
            frameCallbacks.clear();
            // frameCount counts every frame; fpsCounter counts frames since the last per-second
            // reset.
            GameApp.getInstance().frameCount++;
            GameApp.getInstance().fpsCounter++;
            GameApp.getInstance().cursor.hide();
            camera.update();
            update2();
            Util.now();
            if (redraw)
            {
                // Clears to opaque black and enables blending before the batch starts.
                Gdx.gl.glClearColor(0, 0, 0, 1);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                Gdx.gl.glEnable(GL20.GL_BLEND);

                // Lines are as thick as one scaled pixel, e.g. 3 at scale 3.
                Gdx.gl20.glLineWidth(GameApp.getInstance().scale);

                renderer.updateProjection();
                // If starting the batch or shape renderer fails, the error is logged and drawing
                // still goes on.
                try
                {
                    renderer.getBatch().begin();
                    renderer.getBatch().enableBlending();
                    renderer.shapes.begin(ShapeRenderer.ShapeType.Line);
                }
                catch (Exception e)
                {
                    Util.logError();
                }

                // Each frame starts with no offset and a full-screen clip, so settings left by the
                // previous frame's draw do not carry over.
                renderer.resetOffset();
                renderer.setClip(0, 0, GameApp.getInstance().screenWidth, GameApp.getInstance().screenHeight);
                draw(renderer);
                // Drawn after the screen's content, so the cursor appears above it.
                GameApp.getInstance().cursor.draw(renderer);

                renderer.end2();

            }
            Util.now();

            // once per second: take the fps and adapt the frame delay
            if (t - lastFpsTime >= 1000)
            {
                // The frames counted over the last second become the reported fps.
                GameApp.getInstance().fps = GameApp.getInstance().fpsCounter;
                if (!targetFpsReached)
                {
                    // At 60 fps or more the delay grows by 4 ms; below 60, tuning stops if the
                    // delay is already above 20 or more than 10 low seconds were counted; from 30
                    // ms on, tuning stops. E.g. 10 ms with 62 fps becomes 14 ms for the next
                    // second.
                    if (frameDelayMs < 30)
                    {
                        if (GameApp.getInstance().fps >= 60)
                        {
                            frameDelayMs += 4;
                        }
                        else
                        {
                            if (frameDelayMs > 20 || lowFpsCount > 10)
                            {
                                targetFpsReached = true;
                            }
                            else
                            {
                                lowFpsCount++;
                            }
                        }
                    }
                    else
                    {
                        targetFpsReached = true;
                    }
                }
                GameApp.getInstance().fpsCounter = 0;
                // The next one-second window is measured from this frame's start time.
                lastFpsTime = t;
            }

            // Drains the queue from the front; each texture is disposed before it is removed.
            while (texturesToDispose.size() > 0)
            {
                try
                {
                    ((Texture) texturesToDispose.elementAt(0)).dispose();
                    texturesToDispose.remove(0);
                }
                catch (Exception e)
                {
                    Util.logError();
                }
            }
        }
        catch (Exception e)
        {
            Util.logError();
        }
        // E.g. a frame that took 4 ms with a 10 ms delay sleeps 6 ms, while a frame that already
        // took 10 ms or more still sleeps 1 ms.
        long delay = Util.now() - t;
        if (delay < frameDelayMs)
            Util.sleep(frameDelayMs - delay);
        else // always yield a little
            Util.sleep(1);
    }

    /**
     * On iOS, reflectively calls a static no-argument getSafeAreaInsets on the launcher class and
     * returns its Vector2, whose x is the inset on each side; elsewhere, or when reflection fails,
     * it returns a zero vector.
     */
    private static Vector2 getSafeAreaInsets()
    {
        if (Gdx.app.getType() == Application.ApplicationType.iOS)
        {
            try
            {
                @SuppressWarnings("rawtypes")
                Class c = Class.forName("com.ferracestudio.ninjavillage.IOSLauncher");
                Method method = c.getDeclaredMethod("getSafeAreaInsets");
                return (Vector2) method.invoke(null);
            }
            catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e)
            {
                Util.logError();
            }
        }
        return new Vector2();
    }

    /**
     * Initialize
     */
    public final void init()
    {
        try
        {
            // Sizes come from the back buffer, and the horizontal inset is removed from both
            // sides, e.g. 2436 wide with a 132 inset gives 2172.
            width = Gdx.graphics.getWidth();
            height = Gdx.graphics.getHeight();

            Vector2 insets = getSafeAreaInsets();
            int safeAreaHorizontalInset = (int) insets.x;
            float safeAreaVerticalInset = insets.y; // not used

            width -= (safeAreaHorizontalInset << 1);

            camera = new OrthographicCamera(width, height);
            // yDown puts the origin at the top left, matching the touch coordinates passed to the
            // subclass.
            camera.setToOrtho(true, width, height);

            renderer = new CanvasRenderer(this);
            // configureScale reads width and height, so it must run after the inset has been taken
            // off.
            configureScale();
            CanvasRenderer.loadFont();

            @SuppressWarnings("UnnecessaryLocalVariable")
                    int safeWidth = width;
            // World size is size * scale / baseScale minus size % baseScale, e.g. width 1920 at
            // scale 3 and baseScale 5 gives 1152 - 0 = 1152, and width 1000 with both scales 3
            // gives 1000 - 1 = 999.
            viewport = new ScalingViewport(Scaling.fill,
                    ((safeWidth * GameApp.getInstance().scale)/ GameApp.getInstance().baseScale - safeWidth % GameApp.getInstance().baseScale),
                    ((height * GameApp.getInstance().scale)/ GameApp.getInstance().baseScale - height % GameApp.getInstance().baseScale),
                    camera);

            ((ScalingViewport) viewport).setFixedWidth(safeAreaHorizontalInset);

            // The stage shares the renderer's batch.
            stage = new Stage(viewport, renderer.getBatch());

            inputMultiplexer = new InputMultiplexer();
            // Added first, so it sees every event before the stage, and the multiplexer stops at
            // the first processor that returns true; key downs and touches of the tracked pointer
            // therefore never reach the stage. The negative inset lines touches up with the
            // narrowed area.
            inputMultiplexer.addProcessor(new GameInputProcessor(this, -safeAreaHorizontalInset, 0));
            inputMultiplexer.addProcessor(stage);
            Gdx.input.setInputProcessor(inputMultiplexer);
            // Back and menu keys are caught so the OS does not act on them and they reach keyDown.
            Gdx.input.setCatchBackKey(true);
            Gdx.input.setCatchMenuKey(true);
        }
        catch (Exception e)
        {
            Util.logError();
        }
    }

    /**
     * Picks an integer scale from the screen size, subtracts one when platform setting 15 is set,
     * stores that as baseScale, then may lower scale from option 2 and caps it at 4. baseScale
     * keeps the uncapped value used for input and viewport sizing.
     */
    public final void configureScale()
    {
        // pixel scale from the screen size
        if (Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.iOS)
        {
            // Both sides must reach a threshold, e.g. 2400x1080 fails the 1440 and 1200 heights
            // but passes 1280x960, giving scale 4.
            if ((width >= 2560)&&(height >= 1440))
            {
                GameApp.getInstance().scale = 6;
            }
            else if ((width >= 1920)&&(height >= 1200))
            {
                GameApp.getInstance().scale = 5;
            }
            else if ((width >= 1280)&&(height >= 960))
            {
                GameApp.getInstance().scale = 4;
            }
            else if ((width >= 960)&&(height >= 720))
            {
                GameApp.getInstance().scale = 3;
            }
            else if ((width >= 640)&&(height >= 480))
            {
                GameApp.getInstance().scale = 2;
            }
            else
            {
                GameApp.getInstance().scale = 1;
            }
        }
        else // desktop
        {
            // Desktop only ever gets scale 1 or 2 here.
            if ((width >= 640)&&(height >= 480))
            {
                GameApp.getInstance().scale = 2;
            }
            else
            {
                GameApp.getInstance().scale = 1;
            }
        }

        if (Platform.getInstance().getBoolean(15) && GameApp.getInstance().scale > 1)
        {
            GameApp.getInstance().scale--;
        }
        GameApp.getInstance().baseScale = GameApp.getInstance().scale;

        // lower the drawing scale depending on the graphic option
        if ((GameApp.getInstance().baseScale == 3) && (Platform.getInstance().getInt(2) == 0 || Platform.getInstance().getInt(2) == 3))
        {
            GameApp.getInstance().scale = 2;
        }
        else if (GameApp.getInstance().baseScale == 4 || GameApp.getInstance().baseScale == 5 || GameApp.getInstance().baseScale == 6)
        {
            if (Platform.getInstance().getInt(2) == 0)
            {
                GameApp.getInstance().scale = 3;
            }
        }

        if (GameApp.getInstance().scale > 4)
        {
            GameApp.getInstance().scale = 4;
        }
    }

    /** @return width of the screen in pixels	 */
    public final int getWidth()
    {
        return width;
    }

    @Override
    public void dispose()
    {
        Shaker.getInstance().release();
    }

    /** @return height of the screen in pixels	 */
    public final int getHeight()
    {
        return height;
    }

    /**
     * Both branches divide by baseScale, since the else branch runs only when scale equals it;
     * e.g. 1920 at baseScale 5 gives 384.
     */
    public final int getScaledWidth()
    {
        int result;
        if (GameApp.getInstance().scale != GameApp.getInstance().baseScale)
            result = width / GameApp.getInstance().baseScale;
        else
            result = width / GameApp.getInstance().scale;
        return result;
    }

    public final int getScaledHeight()
    {
        int result;
        if (GameApp.getInstance().scale != GameApp.getInstance().baseScale)
            result = height / GameApp.getInstance().baseScale;
        else
            result = height / GameApp.getInstance().scale;
        return result;
    }

    @Override
    public void hide() {}

    /**
     * Read by the PauseLoop thread, whose loop ends once resume clears it.
     */
    boolean paused = false;

    /**
     * Desktop and iOS return right after setting the flag, so only other platforms start a
     * PauseLoop, and each pause starts a new one.
     */
    @Override
    public void pause()
    {
        Shaker.getInstance().pause();

        paused = true;

        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            return;
        }

        if (Gdx.app.getType() == Application.ApplicationType.iOS)
            return;

        // keep the frame loop running while paused
        new Thread(new PauseLoop(this)).start();
    }

    @Override
    public void render(float delta)
    {
        renderFrame(true);

        // The stage steps at most 1/30 s, so a 0.2 s frame advances actions by only about 0.033 s;
        // it draws after renderFrame, so its actors appear over the screen's drawing.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1/30f));
        stage.draw();
    }

    @Override
    public void resize(int width, int height)
    {
        // Uses the size captured in init rather than the arguments, and centres the camera.
        stage.getViewport().update(this.width, this.height, true);
    }

    @Override
    public void resume()
    {
        // Clearing the flag ends the PauseLoop loop after its current frame.
        paused = false;
        Shaker.getInstance().resume();
    }

    @Override
    public void show() {}
}
