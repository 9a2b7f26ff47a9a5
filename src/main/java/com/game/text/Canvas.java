package com.game.text;

import com.app.GameApp;
import com.app.graphics.ImageBuffer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.elrarel.keyboard.PixmapUtils;
import com.g.entity.ItemEntry;
import com.g.entity.ItemGroup;
import com.g.entity.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Records (byte files in local storage, one per name), named flags and numbers, downloaded assets
 * and the image caches as a whole.
 */
public final class Canvas {
    // Folder of the records: record NAME is the local file basePath + NAME + ".bin".
    public static String basePath = "rms/";
    private static Preferences prefs;

    private static FileHandle file(String name) {
        return Gdx.files.local(PixmapUtils.getBinPath(name));
    }

    public static void save(String name, byte[] data) {
        try {
            file(name).writeBytes(data, false);
        } catch (Exception e) {
            Util.logError();
        }
    }

    // The record's bytes, or null when there is none.
    public static byte[] loadRecord(String name) {
        try {
            FileHandle f = file(name);
            return f.exists() ? f.readBytes() : null;
        } catch (Exception e) {
            Util.logError();
            return null;
        }
    }

    // A record, else the shipped asset of that name (the maps "arr_map_<id>").
    public static PacketReader openReader(String name) {
        byte[] data = loadRecord(name);
        if (data == null && Util.getFileHandle(name).exists()) {
            data = Util.getFileHandle(name).readBytes();
        }
        return data == null ? null : new PacketReader(data);
    }

    public static String loadString(String name) {
        byte[] data = loadRecord(name);
        return data == null ? "" : new String(data, java.nio.charset.Charset.forName("UTF-8"));
    }

    // A recorded image, else the shipped asset of that name.
    public static ImageBuffer loadImage(String name) {
        byte[] data = loadRecord(name);
        if (data == null) {
            FileHandle asset = Util.getFileHandle(name);
            if (!asset.exists()) {
                return null;
            }
            data = asset.readBytes();
        }
        return ImageBuffer.fromBytes(data);
    }

    public static void deleteFilesWithPrefix(String prefix) {
        FileHandle dir = Gdx.files.local(basePath);
        if (dir.isDirectory()) {
            for (FileHandle f : dir.list()) {
                if (f.name().startsWith(prefix)) {
                    f.delete();
                }
            }
        }
    }

    public static void release(ImageBuffer image) {
        if (image != null) {
            image.dispose();
        }
    }

    // Drops every cached image so they load again.
    public static void reset() {
        TileCache.clearCaches();
        TileCache.clearTreeAndChar();
        TileCache.clearTreeCaches();
    }

    public static void exitApp() {
        Gdx.app.exit();
    }

    private static Preferences prefs() {
        if (prefs == null) {
            prefs = Gdx.app.getPreferences("records");
        }
        return prefs;
    }

    public static boolean getFlag(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void setFlag(String key, boolean on) {
        prefs().putBoolean(key, on).flush();
    }

    public static int getIntSetting(String key) {
        return prefs().getInteger(key, 0);
    }

    public static void setIntSetting(String key, int value) {
        prefs().putInteger(key, value).flush();
    }

    // The server list setting: one server a line as "tab|name|host|port".
    private static final String SERVERS = "Máy chủ|Máy chủ 1|127.0.0.1|14444";

    // Stores the built-in server list as the setting when there is none yet.
    public static void prepareServerList() {
        if (!prefs().contains("servers")) {
            prefs().putString("servers", SERVERS).flush();
        }
    }

    // Fills the app's server tabs from the setting; a server's detail is its host, its level the port.
    public static void loadServerList() {
        java.util.Vector groups = new java.util.Vector();
        String[] lines = Util.split(prefs().getString("servers", SERVERS), "\n");
        for (int i = 0; i < lines.length; i++) {
            String[] f = Util.split(lines[i].trim(), "|");
            if (f.length < 4) {
                continue;
            }
            ItemGroup g = null;
            for (int j = 0; j < groups.size(); j++) {
                if (((ItemGroup) groups.elementAt(j)).key.equals(f[0])) {
                    g = (ItemGroup) groups.elementAt(j);
                }
            }
            if (g == null) {
                g = new ItemGroup();
                g.key = f[0];
                g.items = new ItemEntry[0];
                groups.addElement(g);
            }
            ItemEntry e = new ItemEntry();
            e.label = f[1];
            e.detail = f[2];
            e.level = (short) Integer.parseInt(f[3].trim());
            e.available = true;
            ItemEntry[] items = new ItemEntry[g.items.length + 1];
            System.arraycopy(g.items, 0, items, 0, g.items.length);
            items[g.items.length] = e;
            g.items = items;
        }
        GameApp.getInstance().serverGroups = new ItemGroup[groups.size()];
        groups.copyInto(GameApp.getInstance().serverGroups);
    }

    // The window size saved under "arr_sc", else the current one.
    public static short[] getScreenSize() {
        short[] size = {(short) Gdx.graphics.getWidth(), (short) Gdx.graphics.getHeight()};
        PacketReader in = openReader("arr_sc");
        try {
            if (in != null) {
                size[0] = in.readShort();
                size[1] = in.readShort();
            }
        } catch (Exception e) {
            Util.logError();
        }
        return size;
    }

    // The nine bound keys saved under "arr_keys", in GameInputProcessor.loadKeyCodes' order: four
    // actions, up, down, left, right and fire (the defaults are SettingsScreen3's restore set).
    public static short[] readKeyCodes() {
        short[] keys = {Keys.Q, Keys.W, Keys.E, Keys.R, Keys.UP, Keys.DOWN, Keys.LEFT, Keys.RIGHT, Keys.T};
        PacketReader in = openReader("arr_keys");
        try {
            for (int i = 0; in != null && i < keys.length; i++) {
                keys[i] = in.readShort();
            }
        } catch (Exception e) {
            Util.logError();
        }
        return keys;
    }

    // Downloads a file; the bytes read are counted by Network while it runs.
    public static byte[] openAsset(String url) {
        Network net = Network.getInstance();
        net.downloading = true;
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                net.downloadedBytes += n;
            }
            return out.toByteArray();
        } catch (Exception e) {
            Util.logError();
            return null;
        } finally {
            net.downloading = false;
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Util.logError();
                }
            }
        }
    }

    // Saves each image of a downloaded icon archive as record "tree_" + its number.
    public static void unzipAsset(byte[] zip) {
        if (zip == null) {
            return;
        }
        try {
            ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip));
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                String name = entry.getName();
                name = name.substring(name.lastIndexOf('/') + 1);
                if (!entry.isDirectory() && name.endsWith(".png")) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    save("tree_" + name.substring(0, name.length() - 4), out.toByteArray());
                }
            }
            in.close();
        } catch (Exception e) {
            Util.logError();
        }
    }
}
