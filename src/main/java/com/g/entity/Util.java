package com.g.entity;

import com.app.GameApp;
import com.app.graphics.CanvasRenderer;
import com.app.graphics.ImageBuffer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.Base64Coder;
import com.elrarel.keyboard.PixmapUtils;
import com.g.screen.Point;

import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

/**
 * Shared helpers: the error hook, server time, number and time texts, random numbers, geometry,
 * colours and files.
 */
public final class Util {
    // Server clock minus the local clock, set from the server's time message.
    public static long timeOffset;
    private static final Random rnd = new Random();

    // The error hook: callers pass nothing, so the place it was called from is logged.
    public static void logError() {
        log(true);
    }

    // Debug trace, seen only at debug log level.
    public static void logState() {
        log(false);
    }

    private static void log(boolean error) {
        StackTraceElement[] st = new Throwable().getStackTrace();
        String at = st.length > 2 ? st[2].toString() : "?";
        if (Gdx.app == null) {
            System.err.println(at);
        } else if (error) {
            Gdx.app.error("Game", "error at " + at);
        } else {
            Gdx.app.debug("Game", at);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Server time in ms.
    public static long now() {
        return System.currentTimeMillis() + timeOffset;
    }

    public static int currentSeconds() {
        return (int) (now() / 1000L);
    }

    private static Calendar calendar(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return c;
    }

    // 0 is Monday, 6 is Sunday.
    public static int currentDay() {
        return (calendar(now()).get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private static int secondOfDay() {
        Calendar c = calendar(now());
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    // Whether the time of day now lies between two seconds of the day.
    public static boolean checkRange(int from, int to) {
        int s = secondOfDay();
        return s >= from && s <= to;
    }

    // Seconds from now until a second of the day.
    public static int toCoins(int secondOfDay) {
        return secondOfDay - secondOfDay();
    }

    // 1234567 gives "1.234.567".
    public static String formatNumber(long n) {
        String s = String.valueOf(Math.abs(n));
        StringBuilder b = new StringBuilder(n < 0 ? "-" : "");
        for (int i = 0; i < s.length(); i++) {
            if (i > 0 && (s.length() - i) % 3 == 0) {
                b.append('.');
            }
            b.append(s.charAt(i));
        }
        return b.toString();
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : "" + n;
    }

    // A span in seconds: 3725 gives "1:02:05", 65 gives "01:05".
    public static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        String ms = two(seconds / 60 % 60) + ":" + two(seconds % 60);
        return seconds >= 3600 ? seconds / 3600 + ":" + ms : ms;
    }

    // A moment in ms as "HH:mm dd/MM/yyyy".
    public static String formatTime(long ms) {
        Calendar c = calendar(ms);
        return two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE)) + " " + two(c.get(Calendar.DAY_OF_MONTH))
                + "/" + two(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    // A second of the day as "HH:mm".
    public static String formatValue(int secondOfDay) {
        return two(secondOfDay / 3600 % 24) + ":" + two(secondOfDay / 60 % 60);
    }

    // 123 gives "1.2.3".
    public static String formatVersion(int version) {
        return version / 100 + "." + version / 10 % 10 + "." + version % 10;
    }

    // Puts the value where the text has "#".
    public static String format(String text, String value) {
        return text.replace("#", value);
    }

    public static String truncate(String text, int max) {
        return text.length() > max ? text.substring(0, Math.max(0, max - 2)) + ".." : text;
    }

    // Splits at each occurrence of the separator, taken literally.
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int i;
        while ((i = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, i));
            start = i + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    // Saved account names are kept in Base64.
    public static String encode(String s) {
        return Base64Coder.encodeString(s);
    }

    public static String decode(String s) {
        return Base64Coder.decodeString(s);
    }

    // 0 <= result < n.
    public static int randomInt(int n) {
        return n <= 0 ? 0 : rnd.nextInt(n);
    }

    // from <= result <= to.
    public static int randomInt(int from, int to) {
        return from + rnd.nextInt(to - from + 1);
    }

    public static boolean randomBoolean() {
        return rnd.nextBoolean();
    }

    public static int pickRandom(int[] values) {
        return values[rnd.nextInt(values.length)];
    }

    public static int abs(int n) {
        return n < 0 ? -n : n;
    }

    public static int delta(int a, int b) {
        return abs(a - b);
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        long dx = x2 - x1;
        long dy = y2 - y1;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    public static int distance(Point a, Point b) {
        return distance(a.posX, a.posY, b.posX, b.posY);
    }

    public static int ceilDiv(int a, int b) {
        return (a + b - 1) / b;
    }

    public static int clamp(int c) {
        return c < 0 ? 0 : c > 255 ? 255 : c;
    }

    // Whether point (x, y) lies in the rectangle from (left, top) to (right, bottom).
    public static boolean contains(int left, int top, int right, int bottom, int x, int y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    // Whether two rectangles given by their corners overlap.
    public static boolean intersects(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) {
        return l1 <= r2 && r1 >= l2 && t1 <= b2 && b1 >= t2;
    }

    // Crossing point of segments a1-a2 and b1-b2, or null.
    public static Point intersect(Point a1, Point a2, Point b1, Point b2) {
        long dxa = a2.posX - a1.posX, dya = a2.posY - a1.posY, dxb = b2.posX - b1.posX, dyb = b2.posY - b1.posY;
        long d = dxa * dyb - dya * dxb;
        if (d == 0) {
            return null;
        }
        long ex = b1.posX - a1.posX, ey = b1.posY - a1.posY;
        double t = (double) (ex * dyb - ey * dxb) / d;
        double u = (double) (ex * dya - ey * dxa) / d;
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return null;
        }
        return Point.create((int) Math.round(a1.posX + t * dxa), (int) Math.round(a1.posY + t * dya));
    }

    // The outline mirrored about x = 0.
    public static Point[] mirrorPoints(Point[] points) {
        Point[] out = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            out[i] = Point.create(-points[i].posX, points[i].posY);
        }
        return out;
    }

    // Draw angles: a negative angle flips the image, and -360 flips an unrotated one.
    public static short mirrorTransform(int angle) {
        return (short) (angle == 0 ? -360 : -angle);
    }

    public static short plainTransform(int angle) {
        return (short) angle;
    }

    // 0xAARRGGBB to a colour.
    public static Color toColor(long argb) {
        int c = (int) argb;
        return new Color((c >>> 16 & 0xFF) / 255f, (c >>> 8 & 0xFF) / 255f, (c & 0xFF) / 255f, (c >>> 24) / 255f);
    }

    // Text colour of an item grade, 1 (common) to 5.
    public static int colorFor(int grade) {
        switch (grade) {
            case 2: return 0xFF00FF00;
            case 3: return 0xFF00A8FF;
            case 4: return 0xFFD000FF;
            case 5: return 0xFFFF8C00;
            default: return 0xFFFFFFFF;
        }
    }

    // Colour tag put before an element's name.
    public static String typeIcon(int type) {
        String[] tags = {"c#yellow", "c#green", "c#blue", "c#red", "c#cyan"};
        return type >= 1 && type <= tags.length ? tags[type - 1] : "c#white";
    }

    // Hue, saturation and value in 0..1 (hue wraps) to 0xRRGGBB.
    public static int hsvToRgb(float h, float s, float v) {
        s = Math.max(0f, Math.min(1f, s));
        v = Math.max(0f, Math.min(1f, v));
        h = (h - (float) Math.floor(h)) * 6f;
        int i = (int) h % 6;
        float f = h - (int) h, p = v * (1 - s), q = v * (1 - s * f), t = v * (1 - s * (1 - f));
        float[][] rgb = {{v, t, p}, {q, v, p}, {p, v, t}, {p, q, v}, {t, p, v}, {v, p, q}};
        return (int) (rgb[i][0] * 255 + 0.5f) << 16 | (int) (rgb[i][1] * 255 + 0.5f) << 8 | (int) (rgb[i][2] * 255 + 0.5f);
    }

    public static float[] rgbToHsv(int r, int g, int b, float[] hsv) {
        if (hsv == null) {
            hsv = new float[3];
        }
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        float d = max - min, h = 0;
        if (d > 0) {
            h = max == r ? (g - b) / d : max == g ? 2 + (b - r) / d : 4 + (r - g) / d;
            h /= 6;
            if (h < 0) {
                h += 1;
            }
        }
        hsv[0] = h;
        hsv[1] = max == 0 ? 0 : d / max;
        hsv[2] = max / 255f;
        return hsv;
    }

    public static void drawFrame(CanvasRenderer g, int width, int height) {
        g.drawFrame(0, 0, width, height);
    }

    // An internal (shipped) file; a leading "/" is dropped.
    public static FileHandle getFileHandle(String name) {
        return Gdx.files.internal(name.startsWith("/") ? name.substring(1) : name);
    }

    public static boolean fileExists(String path) {
        return Gdx.files.local(path).exists();
    }

    // Writes an image as a PNG record; false if it could not be written.
    public static boolean saveImage(String name, ImageBuffer image) {
        try {
            PixmapIO.writePNG(Gdx.files.local(PixmapUtils.getBinPath(name)), image.getPixmap());
            return true;
        } catch (Exception e) {
            logError();
            return false;
        }
    }

    public static boolean isLowQuality() {
        return Platform.getInstance().getInt(9) == 0;
    }

    // Clears the screen.
    public static void refreshDisplay() {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    // While the app is in the background.
    public static boolean isPaused() {
        return GameApp.paused;
    }

    // States this client never enters: frame skipping, a hidden overlay or a synthetic button
    // trigger.
    public static boolean skipFrame() {
        return false;
    }

    public static boolean isOverlayHidden() {
        return false;
    }

    public static boolean isTriggered() {
        return false;
    }

    // The shipped images are plain PNG files; there is nothing to undo.
    public static void decodeBytes(byte[] data) {
    }
}
