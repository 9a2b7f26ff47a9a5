/*
 * Attribute record whose value comes either from its text or from a stored fallback. isNumeric()
 * accepts kinds 1, 2, 10, 12 and 29.
 */
package com.g.entity;

public final class Attribute {
    public int baseCost;
    public int kind;
    public String caption;
    private int fallback;
    public int capacity;
    public int weight;
    public int sellPrice;
    public int maxCost;
    public String label;
    public String valueText;
    public int level;
    public int mapId;
    public int x;
    public int y;

    public final void setFallback(int value) {
        this.fallback = value;
    }

    public final boolean isNumeric() {
        return this.kind == 1 || this.kind == 29
                || this.kind == 2 || this.kind == 12
                || this.kind == 10;
    }

    /**
     * Kinds 10 and 12 parse valueText, and any other kind returns the fallback. A parse failure
     * such as "abc" is logged and also returns the fallback.
     */
    public final int getValue() {
        try {
            if (this.kind == 12 || this.kind == 10) {
                return Integer.parseInt(this.valueText);
            }
        } catch (Exception ex) {
            Util.logError();
        }
        return this.fallback;
    }
}
