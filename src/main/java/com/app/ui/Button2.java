package com.app.ui;

import com.app.GameApp;
import com.app.graphics.CanvasRenderer;
import com.elrarel.keyboard.PixmapUtils;
import com.g.entity.Bounds;
import com.g.entity.ScrollArea;
import com.g.screen.Panel;
import com.g.screen.PositionedSprite;
import com.game.text.FontSet;

import java.util.Vector;

/**
 * Single-line text field. The text is shown from textOffset() on, and cursorPos counts from there.
 * visible marks the field being edited: the focused widget gets the keys through dragState.
 */
public class Button2 extends PositionedSprite {
    public String text = "";
    public String initialText;
    public int actionCode;
    // 0 text, 1 password (shown as '*'), 2 digits only
    public byte kind;
    public int maxLength = 50;
    public int cursorPos;
    public boolean clearWhenFull;
    // the chat field: Enter and the keyboard's last key send it, native input sends it
    public boolean active;
    public int style;
    public ScrollArea scrollArea;
    private int visibleStart;
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;

    public Button2(int x, int y, int width, String hint, Panel parent, int command, int kind) {
        this.initialText = hint;
        this.parent = parent;
        this.actionCode = command;
        this.kind = (byte)kind;
        this.setPosition(x, y);
        this.setSize(width, 20);
        this.scrollArea = new ScrollArea((byte)0, 5, 2, width - 10, 16, width, 0);
    }

    @Override
    public void update() {
        this.scrollArea.updatePosition();
    }

    private String shown() {
        if (this.kind != 1) {
            return this.text;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.text.length(); ++i) {
            sb.append('*');
        }
        return sb.toString();
    }

    @Override
    public void paint(CanvasRenderer g) {
        if (this.visible) {
            g.setTint(-3089954);
        }
        if (this.style == 0) {
            this.drawPanel(g, 0, 0, this.width, this.height, -14, 84, 5, 1, 1);
        }
        g.resetColor();
        this.renderTo(g, this.scrollArea);
        String s = this.shown().substring(this.visibleStart);
        if (this.text.length() > 0) {
            FontSet.drawTextWithStyle(FontSet.first, g, s, 1, this.scrollArea.height / 2 - 1, 0, -1, -16777216);
        } else if (!this.visible) {
            FontSet.drawTextWithStyle(FontSet.first, g, this.initialText, 1, this.scrollArea.height / 2 - 1, 0, -11393019, 0);
        }
        // Blinking caret.
        if (this.visible && GameApp.getInstance().frameCount % 20 > 15) {
            g.setSolidColor(11382189);
            g.scissorFill(FontSet.pageCountFor(FontSet.first, s.substring(0, Math.min(this.cursorPos, s.length()))) + 2, this.scrollArea.height / 2 - 8, 1, 16);
        }
        this.paintOrigin(g);
    }

    @Override
    public Vector buildAreas() {
        Vector v = new Vector();
        v.addElement(new Bounds(-1001, 0, 0, this.width, this.height, this.scrollArea, this));
        return v;
    }

    @Override
    public void onAreaSelected(Bounds bounds, int x, int y) {
        if (bounds.type != -1001) {
            return;
        }
        // The cursor goes before the first character whose middle is right of the touch.
        String s = this.shown().substring(this.visibleStart);
        int i = 0;
        while (i < s.length() && FontSet.pageCountFor(FontSet.first, s.substring(0, i)) + FontSet.pageCountFor(FontSet.first, "" + s.charAt(i)) / 2 < x - 5) {
            ++i;
        }
        this.cursorPos = i;
        // An open keyboard already serves this field.
        if (PixmapUtils.dialog == null) {
            PixmapUtils.showTextInput(this, this.text, this.initialText, false);
        }
    }

    @Override
    public void onTick() {
        char typed = this.dragState.nextChar();
        int key = this.dragState.nextKey();
        // 10 from the field's own input, -16 from the Enter key (GameInputProcessor).
        if (key == 10 || key == -16) {
            this.parent.handleEvent(this.actionCode, null, this);
        } else {
            if (key == 8 || key == -8 || key == 204) {
                this.backspace();
                return;
            }
            // The keys a field doesn't use (directions) go on to its screen; their release reaches it
            // too (GameApp.View.onKeyUp). A field on screen keeps every character as text; one parked
            // off its screen (the world's chat, right of it or at -200,-200) hands a bound key on and
            // does not type it. Space (32, also the ' ' it types) stays text.
            if (key != 0 && key != Integer.MIN_VALUE && key != typed && (typed == '\u0000' || this.posX < 0 || this.posX >= this.parent.width)) {
                this.parent.dragState.keyPressed(key);
                typed = '\u0000';
            }
            if (typed != '\u0000' && this.text.length() < this.maxLength && (this.kind != 2 || (typed >= '0' && typed <= '9'))) {
                this.insertText("" + typed, this.cursorPos, this.cursorPos + 1);
            }
        }
        this.dragState.reset();
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
        this.visibleStart = 0;
        this.cursorPos = text.length();
        this.relayout();
    }

    /** Puts inserted in place of the text from start to the cursor; the cursor moves to newCursor. */
    public void insertText(String inserted, int start, int newCursor) {
        this.text = this.text.substring(0, this.textOffset() + start) + inserted + this.text.substring(this.textOffset() + this.cursorPos);
        this.cursorPos = newCursor;
        this.relayout();
    }

    /** Inserts picked text at the cursor if it fits maxLength. */
    public final void insertText(String inserted) {
        if (this.text.length() + inserted.length() <= this.maxLength) {
            this.insertText(inserted, this.cursorPos, this.cursorPos + inserted.length());
        }
    }

    public int textOffset() {
        return this.visibleStart;
    }

    /** Scrolls the shown text so that the cursor stays inside the box. */
    protected void relayout() {
        if (this.cursorPos < 0) {
            this.visibleStart = Math.max(0, this.visibleStart + this.cursorPos);
            this.cursorPos = 0;
        }
        String s = this.shown();
        while (this.cursorPos > 0 && FontSet.pageCountFor(FontSet.first, s.substring(this.visibleStart, this.visibleStart + this.cursorPos)) > this.scrollArea.width - 4) {
            ++this.visibleStart;
            --this.cursorPos;
        }
    }

    protected void backspace() {
        this.dragState.reset();
        int at = this.visibleStart + this.cursorPos;
        if (at <= 0) {
            return;
        }
        this.text = this.text.substring(0, at - 1) + this.text.substring(at);
        if (this.cursorPos > 0) {
            --this.cursorPos;
        } else {
            --this.visibleStart;
        }
        this.relayout();
    }

    /** The text as a number; 0 when it is not one. */
    public int getValue() {
        try {
            return Integer.parseInt(this.text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public void setValue(int value) {
        this.setText("" + value);
    }

    public int getMinValue() {
        return this.minValue;
    }

    public void setMinValue(int value) {
        this.minValue = value;
    }

    public int getMaxValue() {
        return this.maxValue;
    }
}
