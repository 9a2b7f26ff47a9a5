package com.app.ui;

import com.g.entity.Bounds;
import com.g.entity.ScrollArea;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel;
import com.game.text.FontSet;
import com.app.GameApp;
import com.elrarel.keyboard.PixmapUtils;

public final class MultiLineTextField
extends Button2 {
    private String[] lines;
    private int lineHeight;
    private int currentLine;

    public MultiLineTextField(int x, int y, int fieldWidth, String hint, Panel parent, int unused, int rows) {
        super(x, y, fieldWidth, hint, parent, -11, 0);
        this.initialText = hint;
        this.parent = parent;
        this.actionCode = -11;
        this.lineHeight = rows == 1 ? 18 : 14;
        this.setPosition(x, y);
        this.setSize(fieldWidth, this.lineHeight * rows + 4);
        this.scrollArea = new ScrollArea((byte)1, 0, 2, this.width, this.lineHeight * rows, this.lineHeight, rows);
        this.lines = FontSet.wrapToArray(FontSet.first, hint, this.width - 10);
        this.setText("");
    }

    @Override
    public final void update() {
        this.scrollArea.updatePosition();
    }

    @Override
    public final void paint(CanvasRenderer g) {
        String line;
        int n;
        if (this.visible) {
            g.setTint(-3089954);
        }
        this.drawPanel(g, 0, 0, this.width, this.height, -14, 84, 5, 1, 1);
        g.resetColor();
        this.renderTo(g, this.scrollArea);
        if (!this.text.equals("")) {
            n = 0;
            while (n < this.lines.length) {
                if (this.scrollArea.isIndexVisible(n)) {
                    FontSet.drawTextWithStyle(FontSet.first, g, this.lines[n], 6, this.lineHeight / 2 + this.lineHeight * n - 1, 0, -1, -16777216);
                }
                ++n;
            }
        } else {
            n = 0;
            if (!this.visible) {
                // Empty field: show the hint text.
                while (n < this.lines.length) {
                    if (this.scrollArea.isIndexVisible(n)) {
                        FontSet.drawTextWithStyle(FontSet.first, g, this.lines[n], 6, this.lineHeight / 2 + this.lineHeight * n - 1, 0, -11393019, 0);
                    }
                    ++n;
                }
            }
        }
        // Blinking caret.
        if (this.visible && GameApp.getInstance().frameCount % 20 > 15) {
            try {
                g.setSolidColor(11382189);
                line = this.lines[this.currentLine];
                n = FontSet.pageCountFor(FontSet.first, line.substring(0, this.cursorPos));
                if (n < 0) {
                    n = 0;
                }
                g.scissorFill(n + 1 + 5, this.currentLine * this.lineHeight + this.lineHeight / 2 - 7 - 1, 1, 16);
            }
            catch (Exception ignored) {
            }
        }
        this.paintOrigin(g);
    }

    @Override
    public final void onAreaSelected(Bounds bounds, int x, int y) {
        x -= 5;
        try {
            String line;
            int boundary;
            int previous;
            int index;
            switch (bounds.type) {
                case -1001: {
                    if (this.text.equals("")) {
                        PixmapUtils.showTextInput(this, this.text, this.initialText, false);
                        return;
                    }
                    if (bounds.owner.hoverIndex < 0) return;
                    this.currentLine = bounds.owner.hoverIndex;
                    line = this.lines[this.currentLine];
                    previous = 0;
                    index = 0;
                    // Place the cursor at the character nearest to the touch point.
                    while (index < line.length()) {
                        boundary = FontSet.pageCountFor(FontSet.first, line.substring(0, index)) + FontSet.pageCountFor(FontSet.first, "" + line.charAt(index)) / 2;
                        if (previous <= x && x <= boundary) {
                            this.cursorPos = index;
                            break;
                        }
                        if (index == line.length() - 1) {
                            this.cursorPos = line.length();
                        }
                        previous = boundary;
                        ++index;
                    }
                    PixmapUtils.showTextInput(this, this.text, this.initialText, false);
                    return;
                }
                default: {
                    return;
                }
            }
        }
        catch (Exception e) {
            Util.logError();
            return;
        }
    }

    @Override
    public final void setText(String text) {
        if (text.equals("")) {
            this.cursorPos = 0;
            this.currentLine = 0;
            this.text = "";
            this.lines = FontSet.wrapToArray(FontSet.first, this.initialText, this.width - 10);
            this.scrollArea.index = 0;
        } else {
            this.text = text;
            if (!text.equals("")) {
                this.lines = FontSet.wrapToArray(FontSet.first, text, this.width - 10);
                this.scrollArea.index = this.currentLine;
                this.relayout();
            } else {
                this.lines = FontSet.wrapToArray(FontSet.first, this.initialText, this.width - 10);
                this.scrollArea.index = 0;
            }
        }
        this.scrollArea.clampIndex();
    }

    @Override
    public final void insertText(String inserted, int start, int newCursor) {
        if (inserted.equals("")) {
            this.cursorPos = 0;
            this.currentLine = 0;
            this.text = "";
            this.lines = FontSet.wrapToArray(FontSet.first, this.initialText, this.width - 10);
            this.scrollArea.index = 0;
        } else {
            this.text = this.text.substring(0, this.textOffset() + start) + inserted + this.text.substring(this.textOffset() + this.cursorPos, this.text.length());
            if (!this.text.equals("")) {
                this.lines = FontSet.wrapToArray(FontSet.first, this.text, this.width - 10);
                this.cursorPos = newCursor;
                if (this.cursorPos > this.lines[this.currentLine].length()) {
                    this.cursorPos = this.cursorPos - this.lines[this.currentLine].length() - 1;
                    ++this.currentLine;
                }
                this.scrollArea.index = this.currentLine;
                this.relayout();
            } else {
                this.lines = FontSet.wrapToArray(FontSet.first, this.initialText, this.width - 10);
                this.scrollArea.index = 0;
            }
        }
        this.scrollArea.clampIndex();
    }

    @Override
    public final void onTick() {
        char typed = this.dragState.nextChar();
        int key = this.dragState.nextKey();
        if (key == 10) {
            this.parent.handleEvent(this.actionCode, null, this);
        } else {
            if (key == 8 || key == -8 || key == 204) {
                this.backspace();
                return;
            }
            if (typed == '\u0000') {
                return;
            }
            if (this.text.length() < this.maxLength) {
                this.insertText("" + typed, this.cursorPos, this.cursorPos);
                ++this.cursorPos;
                if (this.cursorPos > this.lines[this.currentLine].length()) {
                    this.cursorPos = this.cursorPos - this.lines[this.currentLine].length() - 1;
                    ++this.currentLine;
                }
            }
        }
        this.dragState.reset();
    }

    @Override
    public final int textOffset() {
        int offset = 0;
        int i = 0;
        while (i < this.currentLine) {
            offset += this.lines[i].length() + 1;
            ++i;
        }
        return offset;
    }

    @Override
    protected final void relayout() {
        this.scrollArea.setLayout(this.scrollArea.leadPad, this.lineHeight, this.lines.length);
    }

    @Override
    protected final void backspace() {
        try {
            if (this.text.equals("")) return;
            this.dragState.reset();
            if (this.cursorPos == 0 && this.currentLine > 0) {
                --this.currentLine;
                this.cursorPos = this.lines[this.currentLine].length();
            }
            if (this.cursorPos <= 0 || this.text.length() <= 0) return;
            this.lines[this.currentLine] = this.lines[this.currentLine].substring(0, this.cursorPos - 1) + this.lines[this.currentLine].substring(this.cursorPos, this.lines[this.currentLine].length());
            --this.cursorPos;
            this.text = "";
            int n = this.lines[this.currentLine].indexOf(32);
            if (n == -1) {
                n = this.lines[this.currentLine].length();
            }
            String firstWord = this.lines[this.currentLine].substring(0, n);
            // Pull the first word back onto the previous line when it fits there.
            if (this.currentLine > 0 && FontSet.pageCountFor(FontSet.first, this.lines[this.currentLine - 1]) + FontSet.pageCountFor(FontSet.first, firstWord + " ") < this.width - 10) {
                --this.currentLine;
                this.cursorPos = this.lines[this.currentLine].length() + (n == this.cursorPos ? firstWord : this.lines[this.currentLine + 1].substring(0, this.cursorPos)).length() + 1;
            }
            int i = 0;
            while (i < this.lines.length) {
                if (i == this.lines.length - 1) {
                    this.text = this.text + this.lines[i];
                } else {
                    this.text = this.text + this.lines[i] + " ";
                }
                ++i;
            }
            this.setText(this.text);
            return;
        }
        catch (Exception ignored) {
            return;
        }
    }
}
