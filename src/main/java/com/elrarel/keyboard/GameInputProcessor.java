/*
 * Turns libGDX input events into BaseScreen callbacks. Key codes pass through a static map to the
 * game's key codes. Touch positions are shifted by an offset and divided by baseScale, and only
 * the pointer that last touched down is followed for drags and releases. Only ENTER gets extra
 * handling in keyDown: it may close the keyboard dialog and submit the first active button of a
 * save/load or game panel instead of reaching the screen. The map is filled once in a static
 * initialiser, first with fixed entries and then with codes read through Canvas.
 */
package com.elrarel.keyboard;

import com.game.screen.GameScreen;
import com.game.ui.DefaultSaveLoadScreen;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.g.screen.Panel;
import com.g.screen.PositionedSprite;
import com.game.text.Canvas;
import com.app.GameApp;
import com.app.ui.Button2;

import java.util.Hashtable;

public final class GameInputProcessor implements InputProcessor
{
    private BaseScreen screen;
    private int offsetX;
    private int offsetY;
    /**
     * Maps platform key codes, boxed as Integer, to game key codes; a later put for the same key
     * overwrites an earlier one.
     */
    private static Hashtable keyMap = new Hashtable();
    /**
     * Pointer of the most recent touch down; drags and releases from other pointers return false
     * so the stage can take them.
     */
    private int touchPointer;

    static
    {
        keyMap.put(Input.Keys.TAB, -15);
        keyMap.put(Input.Keys.ENTER, -16);
        keyMap.put(Input.Keys.DEL, 8);
        keyMap.put(Input.Keys.SPACE, 32);

        // Runs after the fixed entries, so read codes win on a clash with TAB, ENTER, DEL or
        // SPACE.
        loadKeyCodes(Canvas.readKeyCodes());
    }

    /**
     * Constructor
     */
    public GameInputProcessor(BaseScreen screen, int offsetX, int offsetY)
    {
        this.screen = screen;
        this.offsetX = offsetX;
        this.offsetY = 0;
        Gdx.input.setCatchBackKey(true);
    }

    /**
     * E.g. x 500 with offset -132 and baseScale 4 gives (500 - 132) / 4 = 92.
     */
    private int toLogicalX(int x)
    {
        return (x + offsetX) / GameApp.getInstance().baseScale;
    }

    /**
     * Needs at least 9 entries: indexes 0 to 3 map to 15 to 18, 4 to 7 map to -1 to -4, and 8 maps
     * to 19. A shorter array throws ArrayIndexOutOfBoundsException after the earlier entries are
     * stored, and mappings from earlier calls are kept.
     */
    public static void loadKeyCodes(short[] keyCodes)
    {
        keyMap.put((int)keyCodes[0], 15);
        keyMap.put((int)keyCodes[1], 16);
        keyMap.put((int)keyCodes[2], 17);
        keyMap.put((int)keyCodes[3], 18);
        keyMap.put((int)keyCodes[4], -1);
        keyMap.put((int)keyCodes[5], -2);
        keyMap.put((int)keyCodes[6], -3);
        keyMap.put((int)keyCodes[7], -4);
        keyMap.put((int)keyCodes[8], 19);
    }

    /**
     * offsetY is always 0, so e.g. y 300 at baseScale 3 gives 100.
     */
    private int toLogicalY(int y)
    {
        return (y + offsetY) / GameApp.getInstance().baseScale;
    }

    /**
     * Maps a platform key code to the game's key code.
     * @param k platform key code
     * @return the game's key code, or Integer.MIN_VALUE if the key is not mapped
     */
    private static int lookupKey(int k)
    {
        // k is boxed to Integer, the key type used by every put, so lookups match.
        Object obj = keyMap.get(k);
        if (obj == null)
        {
            return Integer.MIN_VALUE;
        }
        else
        {
            return ((Integer) obj).intValue();
        }
    }

    @Override
    public final boolean keyDown(int keycode)
    {
        // BACK and ESCAPE pass this check but then fall through to onKeyDown like any other key.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ENTER || keycode == Input.Keys.ESCAPE)
            {
            // ENTER closes the keyboard and triggers the first active button
            if (keycode == Input.Keys.ENTER)
            {
                if (PixmapUtils.dialog != null)
                {
                    PixmapUtils.dialog.returnToMenu();
                }

                Panel current = GameApp.getInstance().getScreenHost().getTop();

                // Buttons are searched only when the top panel is a save/load screen or a game
                // screen.
                if (current != null && (current instanceof DefaultSaveLoadScreen || current instanceof GameScreen))
                {
                    for (int i = 0; i < current.widgets.size(); ++i)
                    {
                        PositionedSprite widget = (PositionedSprite) current.widgets.elementAt(i);

                        if (widget instanceof Button2)
                        {
                            Button2 b = (Button2) widget;
                            // On desktop, every Button2 reached up to and including the first
                            // active one is hidden, and the one equal to gameState is also moved
                            // off canvas and focused.
                            if (Gdx.app.getType() == Application.ApplicationType.Desktop)
                            {
                                b.visible = false;

                                if (GameScreen.getInstance().gameState != null
                                        && GameScreen.getInstance().gameState.equals(b))
                                {
                                    b.setPosition(-200, -200); // outside canvas
                                    b.setFocused(true);
                                }
                            }

                            // The first active button is submitted and ends the event, so
                            // onKeyDown is not called.
                            if (!b.active)
                                continue;

                            GameScreen.getInstance().submitChat(b);
                            GameScreen.onTextSubmit();
                            return true;
                        }
                    }
                }
            }
        }

        // Returning true stops the multiplexer, so the stage never receives key downs.
        screen.onKeyDown(lookupKey(keycode));

        return true;
    }

    @Override
    public final boolean keyTyped(char c)
    {
        // Returning false lets the stage see every typed character as well.
        if (c >= ' ' && c <= '~')
        {
            screen.onCharTyped(c);
            return false;
        }
        return false;
    }

    @Override
    public final boolean keyUp(int keycode)
    {
        // Returning false passes key ups on to the stage too.
        screen.onKeyUp(lookupKey(keycode));
        return false;
    }

    @Override
    public final boolean mouseMoved(int screenX, int screenY)
    {
        return false;
    }

    @Override
    public final boolean scrolled(float amountX, float amountY)
    {
        return false;
    }

    @Override
    public final boolean touchDown (int screenX, int screenY, int pointer, int button)
    {
        // Any pointer's touch down takes over tracking.
        touchPointer = pointer;
        screen.onTouchDown(toLogicalX(screenX), toLogicalY(screenY));
        return true;
    }

    @Override
    public final boolean touchDragged(int screenX, int screenY, int pointer)
    {
        if (touchPointer != pointer)
        {
            return false;
        }
        screen.onTouchDragged(toLogicalX(screenX), toLogicalY(screenY));
        return true;
    }

    @Override
    public final boolean touchUp(int screenX, int screenY, int pointer, int button)
    {
        if (touchPointer != pointer)
        {
            return false;
        }
        screen.onTouchUp(toLogicalX(screenX), toLogicalY(screenY));
        return true;
    }
}
