/*
 * Shows an on-screen Vietnamese keyboard panel that docks at the bottom of the screen and takes
 * over a Button2 text field as its child while it is open. The constructor reparents the field and
 * scrolls the other panels so the field stays visible, and onStart undoes both and hands the field
 * back to its old parent. A tap arrives in onAreaSelected, which turns the key into pendingChar.
 * On the next frame update applies it: control codes go to the field, and characters are inserted,
 * with tone keys placing the Vietnamese tone mark on the right vowel. paint draws the keys
 * directly until a background KeyboardPainter fills the cached bitmap, then blits that bitmap and
 * draws pressed keys over it.
 */
package com.elrarel.keyboard;

import com.badlogic.gdx.Gdx;
import com.g.entity.Bounds;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.GameApp;
import com.game.text.FontSet;
import com.game.text.TileCache;
import com.app.graphics.CanvasRenderer;
import com.app.graphics.ImageBuffer;
import com.g.screen.BaseScreen;
import com.g.screen.Panel;
import com.g.screen.Panel2;
import com.g.screen.PositionedSprite;
import com.g.screen.ScreenHost;
import com.app.ui.Button;
import com.app.ui.Button2;
import com.game.itemmenu.TileGrid;
import com.game.screen.GameScreen;
import com.game.ui.SettingsScreen3;

import java.util.Vector;

/**
 * Key buttons report ids 1000 + index through onAreaSelected and handleCommand, and the background
 * area from buildAreas reports 5000.
 */
public final class VietnameseKeyboard extends BaseScreen {
    /**
     * Cached image of the whole keyboard, screenWidth×scale wide and keyboard height×scale tall,
     * or 1×1 when hidden; onStart disposes it and sets it to null.
     */
    ImageBuffer bitmap;
    /**
     * Cache state as paint reads it: 0 asks for a new background render, 1 means one has started,
     * 2 means the pixmap waits to be uploaded to the texture, 3 means the texture is current.
     * Every change to the labels (shift, layout toggle, auto-capitals) sets it back to 0.
     */
    int renderState;
    /**
     * Time of the last delete-repeat check in handleCommand; 0 means the next call only records
     * the time.
     */
    private long lastKeyTime;
    /**
     * Set when handleCommand has already sent a repeat backspace, so the tap that follows in
     * onAreaSelected deletes nothing more.
     */
    private boolean deleteHeld;
    /**
     * Uppercases typed letters and key labels; key 31 toggles it, and a space after a period sets
     * it for one character.
     */
    boolean capitalizeNext;
    /**
     * True after a space follows a period, until the next non-space key clears it along with
     * capitalizeNext.
     */
    private boolean afterSentenceEnd;
    /**
     * Start of the word before the cursor, counted like cursorPos from the field's textOffset().
     */
    private int wordStart;
    /**
     * The 46 key buttons; index i has command id 1000 + i and takes its character from
     * keyChars[layoutMode][i].
     */
    Button[] keys;
    private int keyGap;
    private int startX;
    private int startY;
    /**
     * Key waiting for update: −1 none, −2 send chat on close, below 32 a control code such as 8
     * for backspace, otherwise a character to insert.
     */
    private int pendingChar = -1;
    /**
     * Index of the last key tapped (button id minus 1000), or the raw 5000 or 1045 for the closing
     * taps; update uses it to tell tone key 8 from the period on key 44.
     */
    private int lastKeyIndex = -1;
    /**
     * 0 selects the letter layout and 1 the digit and symbol layout; numeric fields start in 1 and
     * stay there, because their key 40 maps to a space and is filtered out as a non-digit.
     */
    int layoutMode = 0;
    private int keyWidth = 0;
    private int keyHeight = 0;
    private String currentWord = "";
    /**
     * Character table per layout, indexed by key. In row 0 keys 4 to 8 are the five tone keys and
     * 9 is đ; row 1 holds digits and symbols. Keys 31, 39, 40 and 45 (shift, delete, layout, done)
     * are handled before their blank is read, while key 42 is the real space bar.
     */
    char[][] keyChars = new char[2][];
    /**
     * Tone table: row 0 holds 24 plain vowels and rows 1 to 5 the same vowels with acute, hook,
     * tilde, grave and dot-below marks. Column n is the same base vowel in every row, so retoning
     * a vowel only changes the row.
     */
    private char[][] toneChars = new char[6][];
    /**
     * Native-keyboard mode: the constructor sets it false. When it is true the panel skips
     * drawing, uses a 1×1 bitmap and asks Gdx to show or hide the system on-screen keyboard.
     */
    private boolean hidden;
    /**
     * True when screenWidth is above 400; it selects the 145-pixel panel with 25-pixel keys and
     * FontSet.third, instead of 120 pixels, 20-pixel keys and FontSet.second.
     */
    private boolean largeScreen;
    Button2 textField;
    /**
     * True for fields of kind 2: only keys 0–9 are accepted, and the other labels are drawn in a
     * second colour.
     */
    boolean numeric;
    FontSet font;
    /**
     * Vertical shift applied to the other panels so the field stays above the keyboard; it is zero
     * or negative, and onStart undoes it.
     */
    private int scrollOffset;
    /**
     * Field position and screen offsets captured before reparenting; fieldWidth and fieldHeight
     * hold getOffsetX and getOffsetY, not a size.
     */
    private short savedX;
    private short savedY;
    private short fieldWidth;
    private short fieldHeight;
    /**
     * The field's parent before the keyboard took it over; onStart restores it.
     */
    private Panel previousListener;
    /**
     * Set when the old parent is a ButtonListener. It receives onButtonPressed on open and
     * onButtonReleased on close, and when it is set onStart skips its own min/max clamping.
     */
    public ButtonListener suggester;

    /**
     * b2 decides whether the other panels are scrolled to keep the field visible; any exception
     * during setup is caught and logged.
     */
    public VietnameseKeyboard(final ScreenHost content, final Button2 textField, final boolean b, final boolean b2) {
        super();
        try {
            this.hidden = false;
            super.ready = false;
            super.layer = 5;
            super.content = content;
            this.largeScreen = (GameApp.getInstance().screenWidth > 400);
            this.textField = textField;
            // buildLayout must run before the scroll check because it sets super.posY, the
            // keyboard top the field is compared with.
            this.buildLayout();
            this.numeric = (textField.kind == 2);
            this.layoutMode = (this.numeric ? 1 : 0);
            this.font = (this.largeScreen ? FontSet.third : FontSet.second);
            // When the field's bottom edge passes the keyboard top, the shift puts it one pixel
            // above: with top 335, field y 320 and height 30, the offset is 335 − 320 − 30 − 1 =
            // −16.
            if (textField.getOffsetY() + textField.height > super.posY) {
                this.scrollOffset = super.posY - textField.getOffsetY() - textField.height - 1;
            }
            if (!b2) {
                this.scrollOffset = 0;
            }
            // Every panel in the host stack moves by this amount except keyboards and the
            // GameScreen.
            shiftViews(this.scrollOffset);
            this.savedX = textField.posX;
            this.savedY = textField.posY;
            this.fieldWidth = (short)textField.getOffsetX();
            this.fieldHeight = (short)textField.getOffsetY();
            this.previousListener = textField.parent;
            // The field is detached from its old parent before the keyboard becomes its parent;
            // onStart hands it back with paintOrigin on the keyboard and paint on the old parent.
            this.previousListener.paintOrigin(textField);
            (this.textField = textField).parent = this;
            // startX cancels out, leaving the old screen x offset; the keyboard sits at x 0, so
            // the field keeps its horizontal place.
            textField.posX = (short)(this.startX + this.fieldWidth - this.startX);
            // The field is now a child of the keyboard, so its position is keyboard-relative. A
            // field that would be covered sits right above the keyboard at −height. Otherwise,
            // since the keyboard top is screenHeight − height, the value fieldHeight − top keeps the old
            // screen y; e.g. 50 − 200 = −150.
            if (this.savedY + textField.height > super.posY) {
                textField.posY = (short)(-textField.height);
            }
            else {
                textField.posY = (short)(-(GameApp.getInstance().screenHeight - this.height - this.fieldHeight));
            }
            this.paint(textField);
            // A parent that is a ButtonListener is told the field was pressed and becomes the
            // suggester for the close in onStart.
            if (this.previousListener instanceof ButtonListener) {
                this.suggester = (ButtonListener)this.previousListener;
                this.suggester.onButtonPressed(textField);
            }
            textField.parent.transition = null;
        } catch (Exception e) {
            Util.logError();
        }
    }

    /**
     * Moves panels in the host stack vertically by n; the constructor passes scrollOffset and
     * onStart passes its negation, so the two calls cancel.
     */
    private void shiftViews(final int n) {
        for (int i = 0; i < super.content.stack.size(); ++i) {
            final Panel panel = ((Panel)super.content.stack.elementAt(i));
            if (!(panel instanceof VietnameseKeyboard) && !(panel instanceof GameScreen)) {
                panel.setPosition(panel.posX, panel.posY + n);
            }
        }
    }

    /**
     * Returns s with the char at index replaced by c; index must lie between 0 and length − 1, or
     * substring throws.
     */
    private static String replaceAt(final String s, final int index, final char c) {
        return s.substring(0, index) + c + s.substring(index + 1);
    }

    /**
     * Sizes the panel, places it at the bottom of the screen, creates the key buttons and fills
     * both character tables. It also runs on every layout toggle, rebuilding the 46 keys while
     * keeping any existing bitmap.
     */
    private void buildLayout() {
        if (this.largeScreen) {
            this.setSize(GameApp.getInstance().screenWidth, 145);
            this.setPosition(0, GameApp.getInstance().screenHeight - super.height);
            this.keyHeight = 25;
            // The cache covers the whole keyboard, scaled by GameApp scale. Hidden mode gets a
            // 1×1 buffer. An existing bitmap is kept when the layout is rebuilt.
            if (this.bitmap == null) {
                ImageBuffer create;
                if (!this.hidden) {
                    create = ImageBuffer.create(GameApp.getInstance().screenWidth * GameApp.getInstance().scale, GameApp.getInstance().scale * 145);
                }
                else {
                    create = ImageBuffer.create(1, 1);
                }
                this.bitmap = create;
            }
        }
        else {
            this.setSize(GameApp.getInstance().screenWidth, 120);
            this.setPosition(0, GameApp.getInstance().screenHeight - super.height);
            this.keyHeight = 20;
            if (this.bitmap == null) {
                ImageBuffer create2;
                if (!this.hidden) {
                    create2 = ImageBuffer.create(GameApp.getInstance().screenWidth * GameApp.getInstance().scale, GameApp.getInstance().scale * 120);
                }
                else {
                    create2 = ImageBuffer.create(1, 1);
                }
                this.bitmap = create2;
            }
        }
        // Eleven keys share the screen less 32 pixels: at width 480, keyWidth = 448 / 11 = 40, and
        // with keyGap 2, startX = 240 − 42·6 + 21 = 9.
        this.keyWidth = (GameApp.getInstance().screenWidth - 32) / 11;
        // keyGap is assigned inside this expression; Java evaluates left to right, so it is
        // already 2 when the later (keyWidth + keyGap) reads it.
        this.startX = GameApp.getInstance().screenWidth / 2 - (this.keyWidth + (this.keyGap = 2)) * 6 + (this.keyWidth + this.keyGap) / 2;
        this.startY = 5;
        // Rows from the top: keys 0–9 offset by half a key, 10–20, 21–30 offset by half a key,
        // then wide 31, 32–38 and wide 39, and finally 40–45. Each row is keyHeight + keyGap
        // lower, so the large layout ends at 5 + 4·27 + 25 = 138 of its 145 pixels.
        this.keys = new Button[46];
        for (int i = 0; i < 10; ++i) {
            (this.keys[i] = this.addButton((this.keyWidth + this.keyGap) * i + (this.startX + (this.keyWidth + this.keyGap) / 2), this.startY, "", this, 1000 + i, -1)).setSize(this.keyWidth, this.keyHeight);
        }
        for (int j = 0; j < 11; ++j) {
            (this.keys[j + 10] = this.addButton((this.keyWidth + this.keyGap) * j + this.startX, this.startY + this.keyHeight + this.keyGap, "", this, 1010 + j, -1)).setSize(this.keyWidth, this.keyHeight);
        }
        for (int k = 0; k < 10; ++k) {
            (this.keys[k + 21] = this.addButton((this.keyWidth + this.keyGap) * k + (this.startX + (this.keyWidth + this.keyGap) / 2), this.startY + (this.keyHeight + this.keyGap) * 2, "", this, 1021 + k, -1)).setSize(this.keyWidth, this.keyHeight);
        }
        (this.keys[31] = this.addButton(this.startX, this.startY + (this.keyHeight + this.keyGap) * 3, "", this, 1031, -1)).setSize(this.keys[22].posX + this.keys[22].width / 2 - this.startX - this.keyGap, this.keyHeight);
        // Key 31 ends where key 22's centre falls, less one gap: with the numbers above, 72 + 20 −
        // 9 − 2 = 81 pixels. Keys 32 to 38 follow it.
        for (int l = 0; l < 7; ++l) {
            (this.keys[l + 32] = this.addButton(this.startX + this.keys[31].width + this.keyGap + (this.keyWidth + this.keyGap) * l, this.startY + (this.keyHeight + this.keyGap) * 3, "", this, 1032 + l, -1)).setSize(this.keyWidth, this.keyHeight);
        }
        (this.keys[39] = this.addButton(this.keys[38].posX + this.keys[38].width + this.keyGap, this.startY + (this.keyHeight + this.keyGap) * 3, "", this, 1039, -1)).setSize(this.keys[22].posX + this.keys[22].width / 2 - this.startX, this.keyHeight);
        (this.keys[40] = this.addButton(this.startX, this.startY + (this.keyHeight + this.keyGap) * 4, "", this, 1040, -1)).setSize(this.keys[22].posX + this.keys[22].width / 2 - this.startX - this.keyGap, this.keyHeight);
        (this.keys[41] = this.addButton(this.keys[40].posX + this.keys[40].width + this.keyGap, this.startY + (this.keyHeight + this.keyGap) * 4, "", this, 1041, -1)).setSize(this.keyWidth, this.keyHeight);
        (this.keys[42] = this.addButton(this.keys[41].posX + this.keys[41].width + this.keyGap, this.startY + (this.keyHeight + this.keyGap) * 4, "", this, 1042, -1)).setSize(this.keys[36].posX + this.keys[36].width + this.keyWidth + this.keyGap - this.keys[34].posX, this.keyHeight);
        (this.keys[43] = this.addButton(this.keys[42].posX + this.keys[42].width + this.keyGap, this.startY + (this.keyHeight + this.keyGap) * 4, "", this, 1043, -1)).setSize(this.keyWidth, this.keyHeight);
        (this.keys[44] = this.addButton(this.keys[43].posX + this.keys[43].width + this.keyGap, this.startY + (this.keyHeight + this.keyGap) * 4, "", this, 1044, -1)).setSize(this.keyWidth, this.keyHeight);
        (this.keys[45] = this.addButton(this.keys[44].posX + this.keys[44].width + this.keyGap, this.startY + (this.keyHeight + this.keyGap) * 4, "", this, 1045, -1)).setSize(this.keys[22].posX + this.keys[22].width / 2 - this.startX, this.keyHeight);
        this.keyChars[0] = new char[] { 'ă', 'â', 'ê', 'ô', 'ˋ', 'ˊ', '~', 'ˀ', '.', 'đ', 'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p', 'ư', 'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'ơ', ' ', 'z', 'x', 'c', 'v', 'b', 'n', 'm', ' ', ' ', '@', ' ', ',', '.', ' ' };
        this.keyChars[1] = new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '@', '#', '$', '%', '&', '-', '+', '(', ')', '_', '*', '\"', '\'', ':', ';', '!', '?', '\\', '/', '{', '}', ' ', '~', '[', ']', '=', '<', '>', '|', ' ', ' ', '_', ' ', ',', '.', ' ' };
        this.toneChars[0] = new char[] { 'a', 'ă', 'â', 'o', 'ơ', 'ô', 'ê', 'e', 'ư', 'u', 'i', 'y', 'A', 'Ă', 'Â', 'O', 'Ơ', 'Ô', 'Ê', 'E', 'Ư', 'U', 'I', 'Y' };
        this.toneChars[1] = new char[] { 'á', 'ắ', 'ấ', 'ó', 'ớ', 'ố', 'ế', 'é', 'ứ', 'ú', 'í', 'ý', 'Á', 'Ắ', 'Ấ', 'Ó', 'Ớ', 'Ố', 'Ế', 'É', 'Ứ', 'Ú', 'Í', 'Ý' };
        this.toneChars[2] = new char[] { 'ả', 'ẳ', 'ẩ', 'ỏ', 'ở', 'ổ', 'ể', 'ẻ', 'ử', 'ủ', 'ỉ', 'ỷ', 'Ả', 'Ẳ', 'Ẩ', 'Ỏ', 'Ở', 'Ổ', 'Ể', 'Ẻ', 'Ử', 'Ủ', 'Ỉ', 'Ỷ' };
        this.toneChars[3] = new char[] { 'ã', 'ẵ', 'ẫ', 'õ', 'ỡ', 'ỗ', 'ễ', 'ẽ', 'ữ', 'ũ', 'ĩ', 'ỹ', 'Ã', 'Ẵ', 'Ẫ', 'Õ', 'Ỡ', 'Ỗ', 'Ễ', 'Ẽ', 'Ữ', 'Ũ', 'Ĩ', 'Ỹ' };
        this.toneChars[4] = new char[] { 'à', 'ằ', 'ầ', 'ò', 'ờ', 'ồ', 'ề', 'è', 'ừ', 'ù', 'ì', 'ỳ', 'À', 'Ằ', 'Ầ', 'Ò', 'Ờ', 'Ồ', 'Ề', 'È', 'Ừ', 'Ù', 'Ì', 'Ỳ' };
        this.toneChars[5] = new char[] { 'ạ', 'ặ', 'ậ', 'ọ', 'ợ', 'ộ', 'ệ', 'ẹ', 'ự', 'ụ', 'ị', 'ỵ', 'Ạ', 'Ặ', 'Ậ', 'Ọ', 'Ợ', 'Ộ', 'Ệ', 'Ẹ', 'Ự', 'Ụ', 'Ị', 'Ỵ' };
    }

    /**
     * Consumes pendingChar once per frame. Control codes go to the field's dragState and
     * characters are inserted at the cursor, but in the letter layout a tone key rewrites the word
     * before the cursor instead of being typed.
     */
    @Override
    public final void update() {
        String substring = this.textField.getText();
        // While the field is at maxLength nothing is inserted (delete, below 32, still works). The
        // exception is clearWhenFull with a key waiting: then the field is emptied and the key goes into it.
        if (substring.length() >= this.textField.maxLength && this.pendingChar >= 32) {
            if (this.textField.clearWhenFull && this.pendingChar != -1) {
                this.textField.setText("");
                substring = "";
            }
            else {
                // pendingChar is left set, so the key is tried again on each update until the text
                // is shorter.
                return;
            }
        }
        if (this.pendingChar >= 0) {
            if (this.pendingChar < 32) {
                // Codes below 32, such as the 8 that delete sends, are handed to the field's
                // dragState and not inserted as text.
                this.textField.dragState.keyPressed(this.pendingChar);
            }
            else {
                final Button2 textField = this.textField;
                if (this.pendingChar >= 0) {
                    this.currentWord = "";
                    this.wordStart = 0;
                    // Scan left from the character before the cursor to the nearest space. cursor
                    // and wordStart are both relative to textOffset(), so visibleStart is
                    // added back when indexing the full text. With no space, wordStart stays 0,
                    // the visible start.
                    if (substring.length() > 0) {
                        final int visibleStart = textField.textOffset();
                        // Example: text "xin chao", textOffset 0, cursor 8. i starts at 7 and
                        // stops at the space at 3, so wordStart is 4 and currentWord is "chao".
                        int i = textField.cursorPos + visibleStart - 1;
                        while (i >= 0) {
                            if (substring.charAt(i) == ' ') {
                                this.wordStart = i + 1 - visibleStart;
                                break;
                            }
                            --i;
                        }
                        this.currentWord = substring.substring(this.wordStart + visibleStart, visibleStart + textField.cursorPos);
                    }
                    if (this.layoutMode == 0 && this.currentWord.length() > 0) {
                        // One pass over the word. vowelCount counts chars found anywhere in
                        // toneChars, lastVowel keeps the index of the last one, toneRow the row of
                        // the last vowel that already has a tone, and hasY whether y or Y is among
                        // them.
                        int vowelCount = 0;
                        int toneRow = 0;
                        int lastVowel = -1;
                        boolean hasY = false;
                        for (int j = 0; j < this.currentWord.length(); ++j) {
                            for (int k = 0; k < this.toneChars.length; ++k) {
                                for (int l = 0; l < this.toneChars[k].length; ++l) {
                                    if (this.currentWord.charAt(j) == this.toneChars[k][l]) {
                                        ++vowelCount;
                                        if (this.toneChars[k][l] == 'y' || this.toneChars[k][l] == 'Y') {
                                            hasY = true;
                                        }
                                        if (k > 0) {
                                            toneRow = k;
                                        }
                                        lastVowel = j;
                                    }
                                }
                            }
                        }
                        // Keys 4 to 8 are tone keys. The period on key 44 equals keyChars[0][8] as
                        // well, so lastKeyIndex is checked to keep it a plain period.
                        if (this.layoutMode == 0 && (this.pendingChar == this.keyChars[0][4] || this.pendingChar == this.keyChars[0][5] || this.pendingChar == this.keyChars[0][6] || this.pendingChar == this.keyChars[0][7] || (this.lastKeyIndex != 44 && this.pendingChar == this.keyChars[0][8]))) {
                            // A tone key: put the tone mark on the vowel that carries it
                            boolean vowelFound = false;
                            // One vowel, or two where the last ends the word, puts the tone on the
                            // first vowel (else branch): "mua" + grave gives "mùa". Otherwise the
                            // tone goes on the second of two vowels followed by a consonant
                            // ("toan" → "toán"), the second of three without y, or the third of
                            // three with y ("khuyên" → "khuyến"). With no vowel, or four or more,
                            // vowelFound stays false and the key is dropped.
                            if (vowelCount != 1 && (vowelCount != 2 || lastVowel != this.currentWord.length() - 1)) {
                                int vowelsSeen = 0;
                                search:
                                for (int n8 = 0; n8 < this.currentWord.length(); ++n8) {
                                    for (int n9 = 0; n9 < this.toneChars.length; ++n9) {
                                        for (int n10 = 0; n10 < this.toneChars[n9].length; ++n10) {
                                            if (this.currentWord.charAt(n8) == this.toneChars[n9][n10]) {
                                                if ((vowelCount == 2 && vowelsSeen > vowelCount - 2 && lastVowel == n8)
                                                        || (vowelCount == 3 && vowelsSeen > 0 && !hasY)
                                                        || (vowelCount == 3 && vowelsSeen > 1 && hasY)) {
                                                    vowelFound = true;
                                                    // Key-to-row mapping: grave uses row 4, acute row 1,
                                                    // tilde row 3, hook row 2 and dot below row 5, each
                                                    // at the vowel's own column.
                                                    if (this.pendingChar == this.keyChars[0][4]) {
                                                        this.currentWord = replaceAt(this.currentWord, n8, this.toneChars[4][n10]);
                                                    }
                                                    else if (this.pendingChar == this.keyChars[0][5]) {
                                                        this.currentWord = replaceAt(this.currentWord, n8, this.toneChars[1][n10]);
                                                    }
                                                    else if (this.pendingChar == this.keyChars[0][6]) {
                                                        this.currentWord = replaceAt(this.currentWord, n8, this.toneChars[3][n10]);
                                                    }
                                                    else if (this.pendingChar == this.keyChars[0][7]) {
                                                        this.currentWord = replaceAt(this.currentWord, n8, this.toneChars[2][n10]);
                                                    }
                                                    else if (this.pendingChar == this.keyChars[0][8]) {
                                                        this.currentWord = replaceAt(this.currentWord, n8, this.toneChars[5][n10]);
                                                    }
                                                    break search;
                                                }
                                                ++vowelsSeen;
                                            }
                                        }
                                    }
                                }
                            }
                            else {
                                search:
                                for (int n11 = 0; n11 < this.currentWord.length(); ++n11) {
                                    for (int n12 = 0; n12 < this.toneChars.length; ++n12) {
                                        for (int n13 = 0; n13 < this.toneChars[n12].length; ++n13) {
                                            if (this.currentWord.charAt(n11) == this.toneChars[n12][n13]) {
                                                vowelFound = true;
                                                // Because the column is kept, a vowel that already
                                                // has a tone takes the new one instead: "tá" + grave
                                                // becomes "tà".
                                                if (this.pendingChar == this.keyChars[0][4]) {
                                                    this.currentWord = replaceAt(this.currentWord, n11, this.toneChars[4][n13]);
                                                }
                                                else if (this.pendingChar == this.keyChars[0][5]) {
                                                    this.currentWord = replaceAt(this.currentWord, n11, this.toneChars[1][n13]);
                                                }
                                                else if (this.pendingChar == this.keyChars[0][6]) {
                                                    this.currentWord = replaceAt(this.currentWord, n11, this.toneChars[3][n13]);
                                                }
                                                else if (this.pendingChar == this.keyChars[0][7]) {
                                                    this.currentWord = replaceAt(this.currentWord, n11, this.toneChars[2][n13]);
                                                }
                                                else if (this.pendingChar == this.keyChars[0][8]) {
                                                    this.currentWord = replaceAt(this.currentWord, n11, this.toneChars[5][n13]);
                                                }
                                                break search;
                                            }
                                        }
                                    }
                                }
                            }
                            if (vowelFound) {
                                // insertText gets the rewritten word with wordStart and the cursor
                                // as its range; the tone character itself is never inserted.
                                textField.insertText(this.currentWord, this.wordStart, textField.cursorPos);
                                this.pendingChar = -1;
                            }
                        }
                        else {
                            // A letter typed after a toned word: move the tone mark onto the last vowel
                            boolean toneMoved = false;
                            // A letter typed after a word of two or more vowels that already has a
                            // tone moves the tone to the last vowel and strips it from the earlier
                            // ones: "múa" + n becomes "muán". Space, period and comma skip this,
                            // so a finished word keeps its mark.
                            if (vowelCount >= 2 && this.pendingChar != 32 && this.pendingChar != 46 && this.pendingChar != 44 && toneRow > 0) {
                                search:
                                for (int n4 = 0; n4 < this.currentWord.length(); ++n4) {
                                    for (int n6 = 0; n6 < this.toneChars.length; ++n6) {
                                        for (int n7 = 0; n7 < this.toneChars[n6].length; ++n7) {
                                            if (this.currentWord.charAt(n4) == this.toneChars[n6][n7]) {
                                                if (n4 == lastVowel) {
                                                    this.currentWord = replaceAt(this.currentWord, n4, this.toneChars[toneRow][n7]);
                                                    break search;
                                                }
                                                this.currentWord = replaceAt(this.currentWord, n4, this.toneChars[0][n7]);
                                                toneMoved = true;
                                            }
                                        }
                                    }
                                }
                            }
                            if (toneMoved) {
                                // Here the new character is appended to the word, so the word and
                                // the key reach the field in a single insertText call.
                                textField.insertText(this.currentWord + (char)this.pendingChar, this.wordStart, textField.cursorPos + 1);
                            }
                            else {
                                // A space after text ending in "." turns on auto-capitals for the
                                // next character, and the first non-space key turns them off
                                // again. renderState 0 makes the cached labels redraw in the new
                                // case.
                                if (this.pendingChar == 32 && !this.afterSentenceEnd && substring.endsWith(".")) {
                                    this.afterSentenceEnd = true;
                                    this.capitalizeNext = true;
                                    this.renderState = 0;
                                }
                                else if (this.afterSentenceEnd && this.pendingChar != 32) {
                                    this.capitalizeNext = false;
                                    this.renderState = 0;
                                    this.afterSentenceEnd = false;
                                }
                                this.currentWord += (char)this.pendingChar;
                                textField.insertText("" + (char)this.pendingChar, textField.cursorPos, textField.cursorPos + 1);
                            }
                            this.pendingChar = -1;
                        }
                    }
                    else {
                        // With no word before the cursor, tone keys 4 to 8 in the letter layout
                        // are ignored; every other key, and every key in layout 1, is inserted at
                        // the cursor.
                        if ((this.layoutMode == 0 && (this.lastKeyIndex < 4 || this.lastKeyIndex > 8)) || this.layoutMode == 1) {
                            if (this.pendingChar == 32 && !this.afterSentenceEnd && substring.endsWith(".")) {
                                this.afterSentenceEnd = true;
                                this.capitalizeNext = true;
                                this.renderState = 0;
                            }
                            else if (this.afterSentenceEnd && this.pendingChar != 32) {
                                this.capitalizeNext = false;
                                this.renderState = 0;
                                this.afterSentenceEnd = false;
                            }
                            textField.insertText("" + (char)this.pendingChar, textField.cursorPos, textField.cursorPos + 1);
                        }
                        this.pendingChar = -1;
                    }
                }
            }
            // Cleared on every path, including a tone key that found no vowel.
            this.pendingChar = -1;
        }
        this.textField.visible = true;
        // In hidden mode the system keyboard is requested again on every update.
        if (this.hidden) {
            Gdx.input.setOnscreenKeyboardVisible(true);
        }
    }

    @Override
    public final void handleKey(final int n) {
    }

    /**
     * Repeats delete while it is held. The int parameter is compared with 1039, the delete key's
     * id. The first call only records the time; a later call more than 100 ms after it sends one
     * backspace and resets the clock. With calls every 50 ms that is one backspace about every 200
     * ms. Other ids only reset the clock.
     */
    @Override
    public final void handleCommand(final int lastKeyTime, final Object o) {
        final long now = Util.now();
        if (this.lastKeyTime == 0L) {
            this.lastKeyTime = now;
            return;
        }
        if (now - this.lastKeyTime > 100L) {
            if (lastKeyTime != 1039) {
                this.lastKeyTime = 0L;
                return;
            }
            this.deleteHeld = true;
            this.lastKeyTime = 0L;
            this.textField.dragState.keyPressed(8);
        }
    }

    /**
     * Receives the choice from the TileGrid that key 41 opens: event 8001 inserts the chosen
     * object's text into the field and repaints it, while other events, and every event in hidden
     * mode, are ignored.
     */
    @Override
    public final void dispatchEvent(final int n, final Object o, final Panel2 panel2) {
        if (this.hidden) {
            return;
        }
        if (n == 8001) {
            this.textField.insertText(o.toString());
            this.paintContent(this.textField);
        }
    }

    /**
     * Draws child widgets other than TileGrid first, then the keyboard, then pressed keys, and any
     * open popup last so it sits on top.
     */
    @Override
    public final void paint(final CanvasRenderer canvasRenderer) {
        int i = 0;

        try {
            while (i < super.widgets.size()) {
                final PositionedSprite positionedSprite = (PositionedSprite)super.widgets.elementAt(i);
                if (!(positionedSprite instanceof TileGrid)) {
                    positionedSprite.paintContent(canvasRenderer);
                }
                ++i;
            }
            if (this.hidden) {
                return;
            }

            // The first frame after a reset starts one KeyboardPainter thread; until the cache is
            // ready the keys are drawn directly on every frame with the same labels.
            if (this.renderState == 0) {
                this.renderState = 1;
                new Thread(new KeyboardPainter(this)).start();
            }
            if (this.renderState == 3) {
                canvasRenderer.drawTexture(this.bitmap, 0, 0);
            } else {
                canvasRenderer.setSolidColor(2238502);
                canvasRenderer.scissorFill(0, 0, this.width, this.height);
                for (int j = 0; j < this.keys.length; ++j) {
                    canvasRenderer.setSolidColor(921358);
                    canvasRenderer.scissorFill(this.keys[j].posX, this.keys[j].posY, this.keys[j].width, this.keys[j].height);
                    canvasRenderer.setSolidColor(4408131);
                    canvasRenderer.drawFrame(this.keys[j].posX, this.keys[j].posY, this.keys[j].width, this.keys[j].height);
                    // The label defaults to the key's character, and the special keys override it
                    // below.
                    String s2 = String.valueOf(this.keyChars[this.layoutMode][j]);
                    // Keys 31 and 39 show TileCache effects 98 and 99 instead of text. Key 41
                    // shows effect 38 while a chat field is in the letter layout.
                    if (j == 31) {
                        TileCache.drawEffect(canvasRenderer, 98, 0, this.keys[j].posX + this.keys[j].width / 2, this.keys[j].posY + this.keys[j].height / 2, 3);
                        continue;
                    }
                    if (j == 39) {
                        TileCache.drawEffect(canvasRenderer, 99, 0, this.keys[j].posX + this.keys[j].width / 2, this.keys[j].posY + this.keys[j].height / 2, 3);
                        continue;
                    }
                    if (j == 40) {
                        if (this.layoutMode == 0) {
                            s2 = "?123";
                        } else {
                            s2 = "ABC";
                        }
                    } else if (j == 41) {
                        if (this.textField.active && this.layoutMode == 0) {
                            TileCache.drawEffect(canvasRenderer, 38, 0, this.keys[j].posX + this.keys[j].width / 2 + 1, this.keys[j].posY + this.keys[j].height / 2, 3);
                            continue;
                        }
                        s2 = ".com";
                    } else if (j == 45) {
                        if (this.textField.active) {
                            s2 = Strings.keyLabelAlternate;
                        } else {
                            s2 = Strings.keyLabelDefault;
                        }
                    }
                    // Labels follow capitalizeNext so that shift and auto-capitals show on the
                    // keys.
                    if (this.capitalizeNext) {
                        s2 = s2.toUpperCase();
                    }
                    // In numeric mode keys from 10 upward, except done (45), are drawn in a second
                    // colour, since onAreaSelected accepts only digits.
                    if (this.numeric) {
                        if (j >= 10 && j != 45) {
                            FontSet.drawTextWithStyle(this.font, canvasRenderer, s2, this.keys[j].posX + this.keys[j].width / 2, this.keys[j].posY + this.keys[j].height / 2 + 1, 2, -11184811, 0);
                            continue;
                        }
                        FontSet.drawTextWithStyle(this.font, canvasRenderer, s2, this.keys[j].posX + this.keys[j].width / 2, this.keys[j].posY + this.keys[j].height / 2 + 1, 2, -1, 0);
                    } else {
                        FontSet.drawTextWithStyle(this.font, canvasRenderer, s2, this.keys[j].posX + this.keys[j].width / 2, this.keys[j].posY + this.keys[j].height / 2 + 1, 2, -1, 0);
                    }
                }
            }
            // The pixmap is uploaded into the texture here, on the paint thread, and from the next
            // frame the cached bitmap is drawn instead.
            if (this.renderState == 2) {
                this.bitmap.getTexture().draw(this.bitmap.getPixmap(), 0, 0);
                this.renderState = 3;
            }
            // Keys whose isExpired(0) is true are drawn again in a pressed style, shifted one
            // pixel right and down, over either the bitmap or the direct drawing.
            for (int k = 0; k < this.keys.length; ++k) {
                if (this.keys[k].isExpired(0)) {
                    canvasRenderer.setSolidColor(2434341);
                    canvasRenderer.scissorFill(this.keys[k].posX + 1, this.keys[k].posY + 1, this.keys[k].width - 1, this.keys[k].height - 1);
                    String s3 = String.valueOf(this.keyChars[this.layoutMode][k]);
                    if (k == 31) {
                        TileCache.drawEffect(canvasRenderer, 98, 0, this.keys[k].posX + this.keys[k].width / 2 + 1, this.keys[k].posY + this.keys[k].height / 2 + 1, 3);
                        continue;
                    }
                    if (k == 39) {
                        TileCache.drawEffect(canvasRenderer, 99, 0, this.keys[k].posX + this.keys[k].width / 2 + 1, this.keys[k].posY + this.keys[k].height / 2 + 1, 3);
                        continue;
                    }
                    if (k == 40) {
                        if (this.layoutMode == 0) {
                            s3 = "?123";
                        } else {
                            s3 = "ABC";
                        }
                    } else if (k == 41) {
                        if (this.textField.active && this.layoutMode == 0) {
                            TileCache.drawEffect(canvasRenderer, 38, 0, this.keys[k].posX + this.keys[k].width / 2 + 1, this.keys[k].posY + this.keys[k].height / 2 + 1, 3);
                            continue;
                        }
                        s3 = ".com";
                    } else if (k == 45) {
                        if (this.textField.active) {
                            s3 = Strings.keyLabelAlternate;
                        } else {
                            s3 = Strings.keyLabelDefault;
                        }
                    }
                    if (this.capitalizeNext) {
                        s3 = s3.toUpperCase();
                    }
                    if (this.numeric) {
                        if (k >= 10 && k != 45) {
                            FontSet.drawTextWithStyle(this.font, canvasRenderer, s3, this.keys[k].posX + this.keys[k].width / 2, this.keys[k].posY + this.keys[k].height / 2 + 1 + 1, 2, -11184811, 0);
                        } else {
                            FontSet.drawTextWithStyle(this.font, canvasRenderer, s3, this.keys[k].posX + this.keys[k].width / 2, this.keys[k].posY + this.keys[k].height / 2 + 1 + 1, 2, -1, 0);
                        }
                    } else {
                        FontSet.drawTextWithStyle(this.font, canvasRenderer, s3, this.keys[k].posX + this.keys[k].width / 2, this.keys[k].posY + this.keys[k].height / 2 + 1 + 1, 2, -1, 0);
                    }
                    // Preview bubble above the pressed key
                    if (this.keys[k].isExpired(0) && ((!this.numeric && k != 40 && k != 42 && k != 45) || (this.numeric && k < 10))) {
                        // There is no bubble for the layout, space and done keys, and in numeric
                        // mode only the digit row gets one. It sits one key height plus 2 pixels
                        // above the key and uses FontSet.third.
                        canvasRenderer.setSolidColor(-11184811);
                        canvasRenderer.scissorFill(this.keys[k].posX, this.keys[k].posY - this.keys[k].height - 2, this.keys[k].width, this.keys[k].height);
                        canvasRenderer.setSolidColor(1651003);
                        canvasRenderer.drawFrame(this.keys[k].posX, this.keys[k].posY - this.keys[k].height - 2, this.keys[k].width, this.keys[k].height);
                        FontSet.drawTextWithStyle(FontSet.third, canvasRenderer, s3, this.keys[k].posX + this.keys[k].width / 2, this.keys[k].posY + this.keys[k].height / 2 - this.keys[k].height - 2, 2, -1, 0);
                    }
                }
            }
            // An open TileGrid is kept in selected and drawn last at its own offset.
            if (super.selected != null) {
                this.applyOffset(canvasRenderer, super.selected.getOffsetX(), super.selected.getOffsetY());
                super.selected.paint(canvasRenderer);
            }
        } catch (Exception e) {
            // Any drawing error is logged and the rest of the frame is skipped.
            Util.logError();
        }
    }

    /**
     * Maps a tap to a key. Ids 1000–1044 become key indexes; 5000 (the area from buildAreas) and
     * 1045 (done) close the keyboard. Most keys only set pendingChar for update, while shift,
     * layout toggle, delete and key 41 act here.
     */
    @Override
    public final void onAreaSelected(final Bounds bounds, final int n, final int n2) {
        this.lastKeyIndex = bounds.type;
        if (this.lastKeyIndex != 5000 && this.lastKeyIndex != 1045) {
            if (this.hidden) {
                this.returnToMenu();
                return;
            }
            this.lastKeyIndex -= 1000;
            if (this.lastKeyIndex == 39) {
                // When handleCommand already sent backspaces for a held delete, this tap adds
                // none.
                if (!this.deleteHeld) {
                    this.pendingChar = 8;
                }
                this.deleteHeld = false;
                return;
            }
            this.pendingChar = this.keyChars[this.layoutMode][this.lastKeyIndex];
            // Numeric fields take only '0'–'9' (48–57); every other key, including shift and
            // layout, is dropped here.
            if (this.numeric && (this.pendingChar < 48 || this.pendingChar > 57)) {
                this.pendingChar = -1;
                return;
            }
            if (this.layoutMode == 0 && this.capitalizeNext) {
                // The char goes through String uppercasing, so letters such as đ or ư also get
                // their capitals.
                this.pendingChar = String.valueOf(this.keyChars[0][this.lastKeyIndex]).toUpperCase().charAt(0);
            }
            if (this.lastKeyIndex == 31) {
                if (this.layoutMode == 0) {
                    // Shift works only in the letter layout; in layout 1 the key does nothing.
                    this.capitalizeNext = !this.capitalizeNext;
                    this.renderState = 0;
                }
                this.pendingChar = -1;
                return;
            }
            if (this.lastKeyIndex == 40 && !this.numeric) {
                this.layoutMode = ((this.layoutMode != 0) ? 0 : 1);
                this.renderState = 0;
                // Rebuilding re-creates the key buttons, and renderState 0 makes the cache redraw
                // from the other table.
                this.buildLayout();
                this.pendingChar = -1;
                return;
            }
            if (this.lastKeyIndex == 41) {
                if (this.textField.active && this.layoutMode == 0) {
                    // A chat field in the letter layout opens a TileGrid 44 px left of and
                    // 88 px above the key. Its choice comes back through dispatchEvent 8001.
                    // Otherwise ".com" is appended only if the result fits maxLength.
                    super.selected = new TileGrid(bounds.shape.posX - 44, bounds.shape.posY - 88, 8001, this);
                    this.paint(super.selected);
                }
                else {
                    final String string = this.textField.getText() + ".com";
                    if (string.length() <= this.textField.maxLength) {
                        this.textField.setText(string);
                    }
                }
                this.pendingChar = -1;
            }
        }
        else {
            this.pendingChar = -1;
            if (this.lastKeyIndex == 1045 && this.textField.active) {
                // −2 tells onStart to send the field as chat after closing.
                this.pendingChar = -2;
            }
            this.returnToMenu();
        }
    }

    /**
     * Returns one area of type 5000, which onAreaSelected treats as close. In hidden mode it
     * starts one screen height above the keyboard and spans two screen heights; otherwise its top
     * is −posY, the screen top in keyboard coordinates.
     */
    @Override
    public final Vector buildAreas() {
        final Vector vector = new Vector();
        vector.add(this.hidden ? new Bounds(5000, 0, -GameApp.getInstance().screenHeight, GameApp.getInstance().screenWidth, GameApp.getInstance().screenHeight << 1, null, this) : new Bounds(5000, 0, -super.posY, GameApp.getInstance().screenWidth, GameApp.getInstance().screenHeight - GameApp.getInstance().screenHeight, null, this));
        return vector;
    }

    @Override
    public final void onStart() {
        // Done was pressed on an active field, so the field is sent as chat before it is given
        // back.
        if (this.pendingChar == -2) {
            GameScreen.getInstance().submitChat(this.textField);
        }
        // Restores everything the constructor changed: the panel scroll, the field's parent and
        // its x and y.
        this.shiftViews(-this.scrollOffset);
        this.textField.parent = this.previousListener;
        this.textField.posX = this.savedX;
        this.textField.posY = this.savedY;
        if (this.textField.kind == 2) {
            // Kind 2 fields are rewritten from getValue(), which turns the typed text into a
            // number string.
            this.textField.setText(String.valueOf(this.textField.getValue()));
        }
        this.paintOrigin(this.textField);
        this.previousListener.paint(this.textField);
        if (this.suggester != null) {
            this.suggester.onButtonReleased(this.textField);
        }
        else {
            // Without a suggester the value is clamped; Integer.MIN_VALUE and MAX_VALUE mean no
            // bound. For example, with max 99 a typed 150 becomes "99".
            if (this.textField.getMinValue() != Integer.MIN_VALUE && this.textField.getValue() < this.textField.getMinValue()) {
                this.textField.setText("" + this.textField.getMinValue());
            }
            if (this.textField.getMaxValue() != Integer.MAX_VALUE && this.textField.getValue() > this.textField.getMaxValue()) {
                this.textField.setText("" + this.textField.getMaxValue());
            }
        }
        if (this.bitmap != null) {
            // Freed here, so the next buildLayout that finds bitmap null creates a new cache.
            this.bitmap.dispose();
            this.bitmap = null;
        }
        this.textField.visible = false;
        final Button2 textField = this.textField;
        // If the field is the game screen's gameState or the settings dialog, it is moved off
        // screen to (−200, −200) but stays focused.
        if (GameScreen.getInstance().gameState != null && GameScreen.getInstance().gameState.equals(textField)) {
            textField.setPosition(-200, -200);
            textField.setFocused(true);
        }
        if (SettingsScreen3.getInstance().dialog != null && SettingsScreen3.getInstance().dialog.equals(textField)) {
            textField.setPosition(-200, -200);
            textField.setFocused(true);
        }
        PixmapUtils.dialog = null;
        if (this.hidden) {
            // In hidden mode the system keyboard that update kept showing is hidden again.
            Gdx.input.setOnscreenKeyboardVisible(false);
        }
    }
}
