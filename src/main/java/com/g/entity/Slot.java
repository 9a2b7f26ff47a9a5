/*
 * Describes one adjustable setting: a type id, a title, an integer range with text forms, optional
 * option strings and a display size. The constructor fixes the id, title and range, and only
 * options can be set afterwards. byOrder provides a DepthComparator for sorting slots.
 */
package com.g.entity;

import java.util.Comparator;

public final class Slot {
    public static Comparator byOrder = new DepthComparator();
    private int typeId;
    private String title;
    private int minValue;
    private int maxValue;
    private String[] options;
    public int width;
    public int height;

    /**
     * Leaves the id and range at 0, the title and options null, and the size at 0.
     */
    public Slot() {
    }

    public Slot(int typeId, String title, int minValue, int maxValue, int width, int height) {
        this.typeId = typeId;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.title = title;
        this.width = width;
        this.height = height;
    }

    public final int getTypeId() {
        return this.typeId;
    }

    /**
     * Keeps the given array itself, so later changes to it show through getOptions.
     */
    public final void setOptions(String[] options) {
        this.options = options;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Text forms of the range come from Util.formatValue, and hasRange hands its test to
     * Util.checkRange.
     */
    public final String getMinText() {
        return Util.formatValue(this.minValue);
    }

    public final String getMaxText() {
        return Util.formatValue(this.maxValue);
    }

    public final int getMinValue() {
        return this.minValue;
    }

    public final int getMaxValue() {
        return this.maxValue;
    }

    public final String[] getOptions() {
        return this.options;
    }

    public final boolean hasRange() {
        return Util.checkRange(this.minValue, this.maxValue);
    }
}
