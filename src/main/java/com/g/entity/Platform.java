package com.g.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The settings store: numbered values kept across runs in the libGDX preferences "settings". A
 * flag is a value other than 0.
 */
public final class Platform {
    private static Platform instance;
    // Set when the server has accepted the login.
    public static boolean loggedIn;
    private final int[] values = new int[20];
    private Preferences prefs;

    public static Platform getInstance() {
        if (instance == null) {
            instance = new Platform();
        }
        return instance;
    }

    private Platform() {
        // Music (0, 6, 15), sound (1, 14) and effects (8) start on; text input (9) starts at 1, the
        // platform's dialog (the settings' "Phím hệ thống").
        values[0] = values[1] = values[6] = values[8] = values[9] = values[14] = values[15] = 1;
        // On the desktop (the only start offering it) text input starts at 2: the game's own fields
        // take the typed keys, as the platform dialog does not exist there.
        if (Gdx.app != null && Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Desktop) {
            values[9] = 2;
        }
        try {
            this.prefs = Gdx.app.getPreferences("settings");
            for (int i = 0; i < values.length; i++) {
                values[i] = this.prefs.getInteger("s" + i, values[i]);
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final int getInt(int key) {
        return values[key];
    }

    public final void setInt(int key, int value) {
        values[key] = value;
        if (this.prefs != null) {
            this.prefs.putInteger("s" + key, value);
            this.prefs.flush();
        }
    }

    public final boolean getBoolean(int key) {
        return values[key] != 0;
    }

    public final void setBoolean(int key, boolean on) {
        setInt(key, on ? 1 : 0);
    }
}
