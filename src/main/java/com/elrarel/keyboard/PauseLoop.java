/*
 * Thread body that keeps calling BaseScreen.renderFrame without drawing while the screen is
 * paused, so updates and frame pacing continue in the background.
 */
package com.elrarel.keyboard;

import com.g.entity.Util;

final class PauseLoop implements Runnable
{
    private BaseScreen screen;

    PauseLoop(BaseScreen screen)
    {
        super();
        this.screen = screen;
    }

    @Override
    public final void run()
    {
        try
        {
            while (screen.paused)
            {
                screen.renderFrame(false);
            }
        }
        catch (Exception e)
        {
            Util.logError();
            e.printStackTrace();
        }
    }
}
