/*
 * Holds text wrapped into lines with the first font set at the screen width minus 120, together
 * with either an owning anim set or a vector of items and a mode.
 */
package com.g.entity;

import java.util.Vector;

public final class Dialog2
{
    public byte mode;
    public Vector lines;
    public AnimSet owner;
    public Vector items;
    
    /**
     * This form leaves mode at 0 and items null. Text wraps to screenWidth minus 120.
     */
    public Dialog2(final AnimSet owner, final String s, final byte b) {
        this.owner = owner;
        this.lines = com.game.text.FontSet.wrapText(com.game.text.FontSet.first, s, com.app.GameApp.getInstance().screenWidth - 120);
        this.mode = 0;
    }
    
    /**
     * This form takes mode from the byte and leaves owner null.
     */
    public Dialog2(final Vector items, final String s, final byte b) {
        this.items = items;
        this.lines = com.game.text.FontSet.wrapText(com.game.text.FontSet.first, s, com.app.GameApp.getInstance().screenWidth - 120);
        this.mode = b;
    }
}
