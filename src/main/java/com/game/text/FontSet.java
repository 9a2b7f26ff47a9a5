/*
 * Holds ten shared font slots and sends text measuring, wrapping and drawing to the FontLevel
 * bound to each slot. A static initializer builds one FontSet and one FontLevel per index, and
 * binds a slot to its level only when FontLevel.isAvailable is true; refreshLevels repeats that
 * check later. Every public helper that takes a slot checks isMissing first and returns 0, null or
 * -1, passes an argument back, or does nothing when the slot is unbound. Otherwise it calls
 * through currentLevel, except that several draw methods send slot 0 to drawWrapped.
 */
package com.game.text;

import com.app.GameApp;
import com.badlogic.gdx.graphics.Pixmap;
import com.g.entity.WordMatch;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.app.graphics.ImageBuffer;

import java.util.Vector;

public final class FontSet {
    /**
     * Order matters: writeString stores each character's index in this string, so inserting or
     * reordering characters changes saved data. indexOf returns the first match, so the second '*'
     * is never chosen.
     */
    public static String CHARSET = " 0123456789+-*='\"\\/_?.,ˋˊ~ˀ:;|<>[]{}!@#$%^&*()a" + "áàảãạâấầẩẫậăắằẳẵặ" + "bcdđe" + "éèẻẽẹêếềểễệ" + "fghi" + "íìỉĩị" + "jklmno" + "óòỏõọôốồổỗộơớờởỡợ" + "pqrstu" + "úùủũụưứừửữự" + "vxy" + "ýỳỷỹỵ" + "zw" + "A" + "ÁÀẢÃẠÂẤẦẨẪẬĂẮẰẲẴẶ" + "BCD" + "ĐE" + "ÉÈẺẼẸÊẾỀỂỄỆ" + "FGHI" + "ÍÌỈĨỊ" + "JKLMNO" + "ÓÒỎÕỌÔỐỒỔỖỘƠ" + "ỚỜỞỠỢ" + "PQRSTU" + "ÚÙỦŨỤƯỨ" + "ỪỬỮỰ" + "VXY" + "ÝỲỶỸỴ" + "ZW";
    /**
     * Indexed by slot number, in step with instances.
     */
    private static FontLevel[] levels = new FontLevel[10];
    public static FontSet[] instances = new FontSet[10];
    /**
     * Aliases for slots 0 to 4 and slot 9; slots 5 to 8 are reached only through instances.
     */
    public static FontSet fifth;
    public static FontSet fourth;
    public static FontSet third;
    public static FontSet second;
    public static FontSet first;
    public static FontSet last;
    /**
     * Index into levels, or -1 when the slot's font is unavailable; currentLevel treats any
     * out-of-range value as missing.
     */
    private byte level = -1;

    static {
        for (int i = 0; i < instances.length; i++) {
            instances[i] = new FontSet((byte) -1);
            if (i != 9) {
                switch (i) {
                    case 0:
                        first = instances[i];
                        break;
                    case 1:
                        second = instances[i];
                        break;
                    case 2:
                        third = instances[i];
                        break;
                    case 3:
                        fourth = instances[i];
                        break;
                    case 4:
                        fifth = instances[i];
                        break;
                }
            } else {
                last = instances[i];
            }
            levels[i] = new FontLevel(i);
            if (levels[i].isAvailable()) {
                instances[i].level = (byte) i;
            } else {
                instances[i].level = -1;
            }
        }
    }

    private FontSet(byte b) {
    }

    private FontLevel currentLevel() {
        return (this.level < 0 || this.level >= levels.length) ? null : levels[this.level];
    }

    /**
     * Floor division: a total width of 95 at scale 10 gives 9.
     */
    public static int pageCount(FontSet fontSet) {
        return isMissing(fontSet) ? 0 : fontSet.currentLevel().totalWidth() / GameApp.getInstance().scale;
    }

    private static boolean isMissing(FontSet fontSet) {
        return fontSet.currentLevel() == null;
    }

    public static int pageCountFor(FontSet fontSet, String str) {
        if (isMissing(fontSet)) {
            return 0;
        }
        int measureWidth = fontSet.currentLevel().measureWidth(str);
        // Ceiling division: width 25 at scale 10 gives 2, plus 1 for the remainder, so 3; width 20
        // gives exactly 2.
        return (measureWidth / GameApp.getInstance().scale) + (measureWidth % GameApp.getInstance().scale == 0 ? 0 : 1);
    }

    public static Vector wrapText(FontSet fontSet, String str, int i) {
        if (isMissing(fontSet)) {
            return null;
        }
        return fontSet.currentLevel().wrapLines(str, i);
    }

    public static int lineCount(FontSet fontSet, String str) {
        if (isMissing(fontSet)) {
            return 0;
        }
        int measureLines = fontSet.currentLevel().measureWidth(str);
        // Same rounding as pageCountFor, from the same measureWidth value.
        return (measureLines / GameApp.getInstance().scale) + (measureLines % GameApp.getInstance().scale == 0 ? 0 : 1);
    }

    public static String[] wrapToArray(FontSet fontSet, String str, int i) {
        if (isMissing(fontSet)) {
            return null;
        }
        Vector wrapLines = fontSet.currentLevel().wrapLines(str, i);
        String[] strArr = new String[wrapLines.size()];
        // Copies the wrapped lines into an array sized to their count.
        wrapLines.copyInto(strArr);
        return strArr;
    }

    public static Vector wrapLines(FontSet fontSet, String str, int i) {
        if (isMissing(fontSet)) {
            return null;
        }
        return fontSet.currentLevel().wrapLines(str, i);
    }

    /**
     * Returns the largest pageCountFor over the strings, or 0 for an empty array.
     */
    public static int maxPageCount(FontSet fontSet, String[] strArr) {
        if (isMissing(fontSet)) {
            return 0;
        }
        int i = 0;
        for (int i2 = 0; i2 < strArr.length; i2++) {
            int pageCountFor = pageCountFor(fontSet, strArr[i2]);
            if (pageCountFor > i) {
                i = pageCountFor;
            }
        }
        return i;
    }

    /**
     * Repeats the availability check from the static initializer, so slots can gain or lose their
     * font after start-up. An exception is swallowed and leaves the remaining slots as they were.
     */
    public static void refreshLevels() {
        try {
            for (byte b = 0; b < levels.length; b = (byte) (b + 1)) {
                if (levels[b].isAvailable()) {
                    instances[b].level = b;
                } else {
                    instances[b].level = -1;
                }
            }
        } catch (Exception e) {
        }
    }

    public static void drawPixmapText(FontSet fontSet, Pixmap pixmap, String str, int i, int i2, int i3, int i4, int i5) {
        if (isMissing(fontSet)) {
            return;
        }
        // Only str and i come from the caller; the colours and the next three values are fixed
        // here.
        fontSet.currentLevel().drawPixmapText(-3476028, -16777216, pixmap, str, i, 8, 2, true);
    }

    public static int renderPixmapText(FontSet fontSet, Pixmap pixmap, String str, int i, int i2, int i3, int i4, int i5) {
        // Returns -1 for an unbound slot, otherwise whatever drawPixmapText returns.
        return isMissing(fontSet) ? -1 : fontSet.currentLevel().drawPixmapText(-1, -10275328, pixmap, str, i, i2, 0, true);
    }

    public static String[] splitWords(String str, int i) {
        Vector vector = new Vector();
        String str2 = str;
        // At each space the text before it becomes a word and the rest, still starting with that
        // space, is kept. i2 is reset to 0, and the loop's increment then steps past the leading
        // space.
        for (int i2 = 0; i2 < str2.length(); i2++) {
            if (str2.charAt(i2) == ' ') {
                vector.addElement(str2.substring(0, i2).trim());
                str2 = str2.substring(i2);
                i2 = 0;
            }
        }
        vector.addElement(str2.trim());
        // Words are packed into two halves of vector.size()/2 words each, with any overflow going
        // to the second slot. "a b c d" gives "a b" and "c d " (the trailing space comes from the
        // overflow step), and "a b c" gives "a" and "b c ". A single word leaves "a " in slot 0
        // and null in slot 1, because a half size of 0 is never reached.
        String[] strArr = new String[2];
        int i3 = 0;
        int i4 = 0;
        for (int i5 = 0; i5 < vector.size(); i5++) {
            if (strArr[i3] == null) {
                strArr[i3] = "";
            }
            strArr[i3] = strArr[i3] + vector.elementAt(i5).toString() + " ";
            i4++;
            if (i4 == vector.size() / 2) {
                strArr[i3] = strArr[i3].trim();
                i3++;
                i4 = 0;
                if (i3 >= strArr.length) {
                    strArr[1] = strArr[1] + " ";
                    i3 = strArr.length - 1;
                }
            }
        }
        return strArr;
    }

    public static void drawWrapped(CanvasRenderer canvasRenderer, String str, int i, int i2, int i3, int i4) {
        if (str == null) {
            str = "";
        }
        // Newlines are removed before matching, so the text is drawn as a single line.
        String trim = str.replaceAll("\n", "").trim();
        CanvasRenderer.setFontColor(i4);
        int i5 = 0;
        String str2 = trim;
        Vector vector = new Vector();
        // Repeatedly asks FontLevel.match for a word and removes every occurrence of it in its
        // given, upper and lower case; replaceAll treats the word as a regular expression. Matches
        // of kind 0 are kept. The loop ends on null, on an exception, or after 501 rounds.
        while (true) {
            int i6 = i5;
            i5++;
            if (i6 > 500) {
                break;
            }
            try {
                WordMatch match = FontLevel.match(str2);
                if (match == null) {
                    break;
                }
                str2 = str2.replaceAll(match.word, "");
                str2 = str2.replaceAll(match.word.toUpperCase(), "");
                str2 = str2.replaceAll(match.word.toLowerCase(), "");
                if (match.kind == 0) {
                    vector.add(match);
                }
            } catch (Exception e) {
                break;
            }
        }
        // The kind-0 word that appears latest in the trimmed text sets the final colour,
        // overriding i4. The text drawn is str2, with every matched word removed.
        int i7 = -1;
        for (int i8 = 0; i8 < vector.size(); i8++) {
            if (trim.indexOf(((WordMatch) vector.get(i8)).word) > i7) {
                CanvasRenderer.setFontColor(((WordMatch) vector.get(i8)).color);
                i7 = trim.indexOf(((WordMatch) vector.get(i8)).word);
            }
        }
        canvasRenderer.drawText(str2, i, i2, i3);
    }

    public static void drawText(FontSet fontSet, CanvasRenderer canvasRenderer, String str, int i, int i2, int i3, int i4) {
        if (isMissing(fontSet)) {
            return;
        }
        // Slot 0 bypasses its FontLevel and draws through the canvas renderer.
        if (fontSet.level == 0) {
            drawWrapped(canvasRenderer, str, i, i2, i3, i4);
        } else {
            fontSet.currentLevel().drawLevel(i4, 0, canvasRenderer, str, i, i2, i3);
        }
    }

    public static int drawTextCount(FontSet fontSet, CanvasRenderer canvasRenderer, String str, int i, int i2, int i3, int i4, int i5) {
        // For an unbound slot this returns i4 unchanged, otherwise drawLevel's result.
        return isMissing(fontSet) ? i4 : fontSet.currentLevel().drawLevel(i4, i5, canvasRenderer, str, i, i2, i3);
    }

    public static void drawTextLevel(FontSet fontSet, CanvasRenderer canvasRenderer, String str, int i, int i2, int i3, int i4, int i5) {
        if (isMissing(fontSet)) {
            return;
        }
        if (fontSet.level == 0) {
            drawWrapped(canvasRenderer, str, i, i2, i3, i4);
        } else {
            fontSet.currentLevel().drawLevel(i4, i5, canvasRenderer, str, i, i2, i3);
        }
    }

    public static void drawTextAnimated(FontSet fontSet, CanvasRenderer canvasRenderer, String str, int i, int i2, int i3, int i4, int i5, int i6) {
        if (isMissing(fontSet)) {
            return;
        }
        // The offset steps through the string once every i5 frames: frame 37 with i5 of 4 and a
        // 5-character string gives 9 % 5 = 4. str must be non-empty and i5 non-zero, or the
        // arithmetic throws ArithmeticException.
        fontSet.currentLevel().drawAnimated(i4, (GameApp.getInstance().frameCount / i5) % str.length(), canvasRenderer, str, i, i2, i3, i6);
    }

    public static void drawTextPulsed(FontSet fontSet, CanvasRenderer canvasRenderer, String str, int i, int i2, int i3, int i4, int i5, int i6, int i7) {
        if (isMissing(fontSet)) {
            return;
        }
        // Alternates between colour i5 and -1. With i7 of 20, remainders 0 to 9 use i5 and 10 to
        // 19 use -1; i7 must be non-zero.
        if (Util.abs(GameApp.getInstance().frameCount % i7) < i7 / 2) {
            if (fontSet.level == 0) {
                drawWrapped(canvasRenderer, str, i, i2, 2, i5);
                return;
            } else {
                fontSet.currentLevel().drawLevel(i5, 0, canvasRenderer, str, i, i2, 2);
                return;
            }
        }
        if (fontSet.level == 0) {
            drawWrapped(canvasRenderer, str, i, i2, 2, -1);
        } else {
            fontSet.currentLevel().drawLevel(-1, 0, canvasRenderer, str, i, i2, 2);
        }
    }

    public static void drawTextOffset(FontSet fontSet, CanvasRenderer canvasRenderer, String str, int i, int i2, int i3, int i4, int i5, int i6, int i7) {
        if (isMissing(fontSet)) {
            return;
        }
        // Same as drawTextAnimated, except the frame divisor is i7.
        fontSet.currentLevel().drawAnimated(i4, (GameApp.getInstance().frameCount / i7) % str.length(), canvasRenderer, str, i, i2, i3, i6);
    }

    public static void drawTextRotated(FontSet fontSet, CanvasRenderer canvasRenderer, String str, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        if (isMissing(fontSet)) {
            return;
        }
        // Uses a fixed frame divisor of 4, colour i6, and the fixed values 2 and -1.
        fontSet.currentLevel().drawAnimated(i6, (GameApp.getInstance().frameCount / 4) % str.length(), canvasRenderer, str, i, i2, 2, -1);
    }

    public static void drawTextWithStyle(FontSet fontSet, CanvasRenderer canvasRenderer, String str, int i, int i2, int i3, int i4, int i5) {
        if (isMissing(fontSet)) {
            return;
        }
        fontSet.currentLevel().drawLevel(i4, i5, canvasRenderer, str, i, i2, i3);
    }

    public static void drawBatchText(FontSet fontSet, ImageBuffer imageBuffer, String str, int i, int i2, int i3, int i4, int i5) {
        if (isMissing(fontSet)) {
            return;
        }
        // Draws into the buffer's pixmap, using the caller's colours.
        fontSet.currentLevel().drawPixmapText(i4, i5, imageBuffer.getPixmap(), str, i, i2, i3, true);
    }
}
