package com.game.ui;

import com.g.screen.ScreenHost;
import com.g.screen.TabScreen;

/**
 * A tab screen of the game world: TabScreen keeps its chosen tab in GameScreen.flagsB.
 */
public abstract class GameTabScreen extends TabScreen {
    public GameTabScreen(ScreenHost host) {
        super(host);
    }
}
