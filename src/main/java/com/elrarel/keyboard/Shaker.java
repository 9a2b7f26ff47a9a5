/*
 * Plays cached sound effects, loops one music track per map and vibrates, and checks a Platform
 * boolean setting on every call. setKey, enable, disable, setMusicEnabled and resume all go
 * through update, which pauses, loads or restarts the music. stop and release dispose what was
 * loaded, so a later update or play loads it again.
 */
package com.elrarel.keyboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.g.entity.Platform;
import com.g.entity.Util;

import java.util.Hashtable;

/**
 * Sound effects, the map's music and vibration. Effects are the files sound/NAME.ogg and music is
 * music/MAPID.ogg where present; missing files stay silent. Setting 1 turns sound on, setting 0
 * turns music and vibration on.
 */
public final class Shaker
{
    private static Shaker instance;
    private final Hashtable sounds = new Hashtable();
    private Music music;
    /**
     * The map id whose music is wanted; it is -1 until setKey is called, and update loads nothing
     * while it is negative.
     */
    private int key = -1;
    // Off while the hero stands where the map has no music.
    private boolean enabled = true;

    public static Shaker getInstance()
    {
        if (instance == null)
        {
            instance = new Shaker();
        }
        return instance;
    }

    private void play(String name, float volume)
    {
        if (!Platform.getInstance().getBoolean(1))
        {
            return;
        }
        try
        {
            // A cached String instead of a Sound marks a missing file, so each name is checked for
            // its file only once and later calls stay silent.
            Object s = sounds.get(name);
            if (s == null)
            {
                FileHandle f = Gdx.files.internal("sound/" + name + ".ogg");
                s = f.exists() ? (Object) Gdx.audio.newSound(f) : name;
                sounds.put(name, s);
            }
            if (s instanceof Sound)
            {
                ((Sound) s).play(volume);
            }
        }
        catch (Exception e)
        {
            Util.logError();
        }
    }

    public final void playClick()
    {
        play("click", 1f);
    }

    public final void playSkill(int skillId, boolean own)
    {
        play("skill" + skillId, own ? 1f : 0.5f);
    }

    public final void playWalk(float volume)
    {
        play("walk", volume);
    }

    public final void pulse()
    {
        play("heal", 1f);
    }

    public final void trigger()
    {
        play("drop", 1f);
    }

    public final void onSpawn()
    {
        play("spawn", 1f);
    }

    public final void shake()
    {
        if (Platform.getInstance().getBoolean(0))
        {
            Gdx.input.vibrate(40);
        }
    }

    public final void setKey(int mapId)
    {
        if (mapId != key)
        {
            key = mapId;
            // A new map disposes the old track so update loads the music for the new id; calling
            // again with the same id keeps the track playing.
            stop();
        }
        update();
    }

    public final void enable()
    {
        enabled = true;
        update();
    }

    public final void disable()
    {
        enabled = false;
        update();
    }

    // Starts or stops the music to match the settings, the map and the hero's place.
    public final void update()
    {
        try
        {
            if (!enabled || !Platform.getInstance().getBoolean(0))
            {
                if (music != null)
                {
                    // The music is paused, not disposed, so turning it back on continues from the
                    // same place.
                    music.pause();
                }
                return;
            }
            // The track is loaded once per key: after stop sets music to null, the next call loads
            // it again, and a missing file leaves music null.
            if (music == null && key >= 0)
            {
                FileHandle f = Gdx.files.internal("music/" + key + ".ogg");
                if (f.exists())
                {
                    music = Gdx.audio.newMusic(f);
                    music.setLooping(true);
                }
            }
            if (music != null && !music.isPlaying())
            {
                music.play();
            }
        }
        catch (Exception e)
        {
            Util.logError();
        }
    }

    public final void stop()
    {
        if (music != null)
        {
            music.dispose();
            music = null;
        }
    }

    public final void setSoundEnabled(boolean on)
    {
        // Only later play calls see this; sounds already playing go on.
        Platform.getInstance().setBoolean(1, on);
    }

    public final void setMusicEnabled(boolean on)
    {
        Platform.getInstance().setBoolean(0, on);
        update();
    }

    public final void pause()
    {
        // Unlike disable, this leaves enabled as it is, so resume restarts the music through
        // update if the settings still allow it.
        if (music != null)
        {
            music.pause();
        }
    }

    public final void resume()
    {
        update();
    }

    public final void release()
    {
        stop();
        // Skips the String markers of missing files; clearing the cache afterwards means a later
        // play loads each file again.
        for (java.util.Enumeration e = sounds.elements(); e.hasMoreElements();)
        {
            Object s = e.nextElement();
            if (s instanceof Sound)
            {
                ((Sound) s).dispose();
            }
        }
        sounds.clear();
    }
}
