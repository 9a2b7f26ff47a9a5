/*
 * Holds a skill as integers parsed from comma-separated text: index 0 is an item type id, 1 a
 * value, 2 an optional maximum and 3 an optional tier. The describe methods fill the item type's
 * description with these numbers, and serialize writes them back in the same comma form. getTypeId
 * and getSlotCode map the codes 406 to 413 onto types 199 to 206 and back.
 */
package com.g.entity;

public final class Skill
{
    public int[] data;
    
    /**
     * "199,5,-1,0" gives data [199, 5, -1, 0]; a non-numeric field throws NumberFormatException.
     */
    public Skill(final String text) {
        final String[] split = Util.split(text, ",");
        this.data = new int[split.length];
        for (int i = 0; i < split.length; ++i) {
            this.data[i] = Integer.parseInt(split[i]);
        }
    }
    
    /**
     * Looks up the ItemType at index data[0] in GameApp's itemTypes array.
     */
    public final ItemType getType() {
        return com.app.GameApp.getInstance().itemTypes[this.data[0]];
    }
    
    /**
     * Maps 406 through 413 onto 199 through 206 in order, so 409 gives 202; any other code gives
     * -1.
     */
    public static int getTypeId(final int n) {
        switch (n) {
            case 406: {
                return 199;
            }
            case 407: {
                return 200;
            }
            case 408: {
                return 201;
            }
            case 409: {
                return 202;
            }
            case 410: {
                return 203;
            }
            case 411: {
                return 204;
            }
            case 412: {
                return 205;
            }
            case 413: {
                return 206;
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * Stat 54 formats the value with Util.formatNumber. Stat 52 also replaces "@" with the label
     * from the statLabels entry whose level equals n and whose stat equals the type's used field,
     * and returns null when none matches. Type id 98 shows the value divided by 100, so 250 prints
     * 2.5; any other type shows the raw value.
     */
    public final String describe(final int n) {
        if (this.getType().stat == 54) {
            return Util.format(com.app.GameApp.getInstance().itemTypes[this.data[0]].desc, Util.formatNumber(this.data[1]));
        }
        if (this.getType().stat == 52) {
            final String format = Util.format(com.app.GameApp.getInstance().itemTypes[this.data[0]].desc, "" + this.data[1]);
            for (int i = 0; i < com.app.GameApp.getInstance().statLabels.length; ++i) {
                if (com.app.GameApp.getInstance().statLabels[i].level == n && com.app.GameApp.getInstance().statLabels[i].stat == this.getType().used) {
                    return format.replaceAll("@", com.app.GameApp.getInstance().statLabels[i].label);
                }
            }
            return null;
        }
        if (this.getType().id == 98) {
            return Util.format(com.app.GameApp.getInstance().itemTypes[this.data[0]].desc, "" + this.data[1] / 100.0f);
        }
        return Util.format(com.app.GameApp.getInstance().itemTypes[this.data[0]].desc, "" + this.data[1]);
    }
    
    /**
     * When the value and the maximum are both non-negative and differ, the text shows a range such
     * as (3-8). Otherwise it shows the value if that is non-negative, else the maximum, and
     * returns an empty string when both are negative.
     */
    public final String describeRange() {
        String format;
        if (this.data[1] < 0 || this.getMax() < 0 || this.data[1] == this.getMax()) {
            if (this.data[1] >= 0) {
                format = Util.format(com.app.GameApp.getInstance().itemTypes[this.data[0]].desc, "" + this.data[1]);
            }
            else {
                if (this.getMax() < 0) {
                    return "";
                }
                format = Util.format(com.app.GameApp.getInstance().itemTypes[this.data[0]].desc, "" + this.getMax());
            }
        }
        else {
            format = Util.format(com.app.GameApp.getInstance().itemTypes[this.data[0]].desc, "(" + this.data[1] + "-" + this.getMax() + ")");
        }
        return format;
    }
    
    /**
     * Adds the tier from data[3] to n when present, then raises the value by a tenth of that sum,
     * capped at the maximum. Value 4, tier 6 and n 14 give 4 + 20/10 = 6, and "@" becomes the
     * maximum.
     */
    public final String describeAt(final int n) {
        int n2 = n;
        if (this.data.length > 3) {
            n2 += this.data[3];
        }
        int n3 = this.data[1] + n2 / 10;
        if (n3 > this.getMax()) {
            n3 = this.getMax();
        }
        return Util.format(com.app.GameApp.getInstance().itemTypes[this.data[0]].desc, "" + n3).replaceAll("@", "" + this.getMax());
    }
    
    public final String describeMax() {
        return Util.format(com.app.GameApp.getInstance().itemTypes[this.data[0]].desc, "" + this.data[1]).replaceAll("@", "" + this.getMax());
    }
    
    /**
     * Adds n to the stored value and returns the new total.
     */
    public final int addValue(final int n) {
        return this.data[1] += n;
    }
    
    public final int getIndex() {
        return this.data[0];
    }
    
    /**
     * Throws ArrayIndexOutOfBoundsException when data has fewer than three entries; otherwise
     * returns n.
     */
    public final int setMax(final int n) {
        this.data[2] = n;
        return n;
    }
    
    /**
     * Returns -1 when there is no third entry, so a skill parsed from two fields reports no
     * maximum.
     */
    public final int getMax() {
        if (this.data.length < 3) {
            return -1;
        }
        return this.data[2];
    }
    
    /**
     * Writes data back as text such as "199,5,-1,0", with no trailing comma, in the form the
     * constructor parses.
     */
    public final String serialize() {
        String string = "";
        for (int i = 0; i < this.data.length; ++i) {
            string = string + this.data[i];
            if (i < this.data.length - 1) {
                string += ",";
            }
        }
        return string;
    }
    
    /**
     * Builds a new skill for a slot code with value 0, maximum -1 and tier 0; an unknown code
     * gives type id -1.
     */
    public final static Skill forType(final int n) {
        return new Skill(getTypeId(n) + ",0,-1,0");
    }
    
    /**
     * Inverse of getTypeId: type 202 gives 409, and any other type outside 199 to 206 gives -1.
     */
    public final int getSlotCode() {
        switch (this.data[0]) {
            case 199: {
                return 406;
            }
            case 200: {
                return 407;
            }
            case 201: {
                return 408;
            }
            case 202: {
                return 409;
            }
            case 203: {
                return 410;
            }
            case 204: {
                return 411;
            }
            case 205: {
                return 412;
            }
            case 206: {
                return 413;
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * A tier of 16 or above counts as advanced; a skill without a fourth entry does not.
     */
    public final boolean isAdvanced() {
        try {
            return this.data[3] >= 16;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Returns 0 when data has no fourth entry.
     */
    public final int getTier() {
        try {
            return this.data[3];
        }
        catch (Exception ex) {
            return 0;
        }
    }
}
