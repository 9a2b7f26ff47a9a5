/*
 * Builds a SaveLoadScreen with no title, which gives it only the settings tab.
 */
package com.game.ui;

import com.g.screen.ScreenHost;

public final class DefaultSaveLoadScreen extends SaveLoadScreen {
    public DefaultSaveLoadScreen(ScreenHost timeB, int initialValue) {
        super(timeB, initialValue, (String)null);
    }
}
