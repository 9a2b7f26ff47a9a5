package com.belvonix.lalang;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.TextInputListener;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import com.app.GameApp;
import com.elrarel.keyboard.TextInputHandler;

/**
 * The desktop start: runs the game in a window of a phone's landscape size. The game's files come
 * from the class path (assets/), records and preferences go to the working folder.
 */
public final class DesktopLauncher implements TextInputHandler {
    @Override
    public final void showTextInput(TextInputListener textInputListener, String title, String text, String hint) {
        Gdx.input.getTextInput(textInputListener, title, text, hint);
    }

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(800, 480);
        config.setPreferencesConfig(".prefs/", FileType.Local);

        android.support.c.a.g.a((TextInputHandler) new DesktopLauncher());
        new Lwjgl3Application(GameApp.getInstance(), config);
        // The window is gone: the game's own threads (render, game loop, network) end with the JVM.
        System.exit(0);
    }
}
