/*
 * Holds one item stack: its id, flags, timer, charges and a semicolon-joined effect string that is
 * decoded into Skill objects on demand. Most queries look up the shared definition through
 * GameApp.getInstance().definitions[itemId], so itemId must index that table. Effect edits
 * re-parse effectsData into fresh Skill objects, change them, then write them back with
 * joinEffects. read fills a stack from a Packet in a fixed field order. draw derives charges, an
 * overlay frame and a Turret sprite each frame before painting.
 */
package com.g.entity;

import com.app.GameApp;
import com.elrarel.keyboard.PixmapUtils;

import java.io.IOException;
import java.util.Comparator;
import java.util.Vector;

public final class ItemStack implements Cloneable {

    /**
     * A shared comparator instance. It ignores its type parameter, so callers pass raw Objects
     * that must be ItemStack.
     */
    public static final Comparator comparator = new ItemComparator();
    public int itemId;
    /**
     * Starts at -1. This class never assigns it after that.
     */
    public int index = -1;
    public byte typeId;
    public int attackBonus;
    public int magicBonus;
    public int defenceBonus;
    public int strengthBonus;
    public int rangedBonus;
    public int useCount;
    public int slotCount;
    public boolean noted;
    public int tradeLimit;
    /**
     * -1 is the value that getBonusPower, canUseNow and isActivatedCharge test for. getBonusPower
     * subtracts Util.now() from it, and getTimeText divides it directly.
     */
    public long millisLeft = -1;
    /**
     * Entries are separated by ';', the same separator that parseEffects splits on and joinEffects
     * writes.
     */
    public String effectsData = "";
    public byte charges;
    /**
     * Base frame index for the animated overlay; draw adds animFrame (0..5) to it, and -1 or 0
     * means none is drawn.
     */
    private int overlayFrame = -1;
    public int maxCharges;
    /**
     * Scratch array reused by each countMatchingSet call, reassigned before it is read.
     */
    private int[] targetTypes;
    /**
     * Created lazily in draw and set back to null when charges is 0 or below.
     */
    private Turret sprite;
    /**
     * 0 means unset; getQuantity then reports 1.
     */
    private int amount;
    /**
     * Start frame is randomized here; draw later cycles it and wraps anything above 5 back to 0.
     */
    private int animFrame;
    /**
     * Read from the packet last; together with itemId it identifies a stack in isOnSale and breaks
     * ties in the comparator.
     */
    public int sortKey;


    public ItemStack() {
        animFrame = Util.randomInt(6);
    }

    public ItemStack(int id) {
        itemId = id;
        animFrame = Util.randomInt(6);
    }

    public ItemStack(int id, boolean note) {
        // The (short) cast keeps only the low 16 bits, so an id of 40000 becomes -25536.
        // getDefinition then returns null for it.
        itemId = (short) id;
        noted = note;
        animFrame = Util.randomInt(6);
    }

    public ItemStack(int id, boolean note, int qty) {
        itemId = (short) id;
        noted = note;
        amount = qty;
        animFrame = Util.randomInt(6);
    }

    private boolean hasEffect148() {
        // Each call re-parses effectsData, so repeated checks cost one split per call.
        Skill[] effects = parseEffects();
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i].data[0] == 148) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String encodeEffects(Vector effectList) {
        // Every element must be a Skill, or the cast throws.
        Skill[] effects = new Skill[effectList.size()];
        for (int i = 0; i < effects.length; i++) {
            effects[i] = (Skill) effectList.get(i);
        }
        return joinEffects(effects);
    }

    private static String joinEffects(Skill[] effects) {
        // Two effects serialized as A and B produce "A;B". A null or empty array yields "".
        String result = "";
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                result = result + effects[i].serialize();
                if (i < effects.length - 1) {
                    result = result + ";";
                }
            }
        }
        return result;
    }

    public static void touch() {
    }

    public final boolean isWeapon() {
        boolean weaponClass = getDefinition().rarity == 1
                && getDefinition().maxStack >= 50 && hasEffect148();
        return weaponClass || itemId == 353;
    }

    public final boolean isBodyArmour() {
        boolean armourClass = getDefinition().rarity == 2
                || getDefinition().rarity == 8
                || getDefinition().rarity == 7;
        // && binds tighter than ||, so itemId 565 alone is enough. The same precedence applies to
        // the two similar checks below.
        return armourClass && getDefinition().maxStack >= 50 && hasEffect148()
                || itemId == 565;
    }

    public final boolean isShieldLike() {
        boolean shieldClass = getDefinition().rarity == 6
                || getDefinition().rarity == 5
                || getDefinition().rarity == 9;
        return shieldClass && getDefinition().maxStack >= 50 && hasEffect148()
                || itemId == 563;
    }

    public final boolean isHelmetLike() {
        boolean helmClass = getDefinition().rarity == 0
                || getDefinition().rarity == 4
                || getDefinition().rarity == 3;
        return helmClass && getDefinition().maxStack >= 50 && hasEffect148()
                || itemId == 567;
    }

    public final Skill[] parseEffects() {
        // Returns null, not an empty array, for a null or empty string; callers test for null
        // before looping.
        if (effectsData != null && effectsData.length() > 0) {
            String[] tokens = Util.split(effectsData, ";");
            Skill[] effects = new Skill[tokens.length];
            for (int i = 0; i < tokens.length; i++) {
                // Each call builds new Skill objects, so changes to them leave effectsData
                // untouched until they are joined back.
                effects[i] = new Skill(tokens[i]);
            }
            return effects;
        }
        return null;
    }

    public final int getQuantity() {
        if (amount > 0) {
            return amount;
        }
        return 1;
    }

    /**
     * Returns a human-readable time label for the item's remaining duration.
     * Picks the largest fitting unit (months → weeks → days → hours → minutes → seconds).
     */
    public final String getTimeText() {
        String unit;
        long duration;
        // Example: millisLeft 90,000,000 fails the two larger thresholds, passes 86,400,000 and
        // gives "1 " plus timeUnits[2]. Values under 1000, including -1, give duration 0 with the
        // last unit.
        if (millisLeft >= 2592000000L) {
            unit = Strings.timeUnits[0];
            duration = millisLeft / 2592000000L;
        } else if (millisLeft >= 604800000L) {
            unit = Strings.timeUnits[1];
            duration = millisLeft / 604800000L;
        } else if (millisLeft >= 86400000L) {
            unit = Strings.timeUnits[2];
            duration = millisLeft / 86400000L;
        } else if (millisLeft >= 3600000L) {
            unit = Strings.timeUnits[3];
            duration = millisLeft / 3600000L;
        } else if (millisLeft >= 60000L) {
            unit = Strings.timeUnits[4];
            duration = millisLeft / 60000L;
        } else {
            unit = Strings.timeUnits[5];
            duration = millisLeft / 1000L;
        }
        return duration + " " + unit;
    }

    public final String getFormattedTime() {
        return Util.formatTime(millisLeft);
    }


    public final boolean hasEffect159() {
        Skill[] effects = parseEffects();
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i].data[0] == 159) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasEffect165() {
        Skill[] effects = parseEffects();
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i].data[0] == 165) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasEffect163() {
        Skill[] effects = parseEffects();
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i].data[0] == 163) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasEffect164() {
        Skill[] effects = parseEffects();
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i].data[0] == 164) {
                    return true;
                }
            }
        }
        return false;
    }

    public final int getBonusPower() {
        // Ids 124..133 each map to a fixed token maximum; the timed value below applies only while
        // fewer than 30 days remain.
        if (itemId >= 124 && itemId <= 133) {
            int maxTokens = 0;
            switch (itemId) {
                case 124:
                    maxTokens = 60;
                    break;
                case 125:
                    maxTokens = 120;
                    break;
                case 126:
                    maxTokens = 240;
                    break;
                case 127:
                    maxTokens = 360;
                    break;
                case 128:
                    maxTokens = 480;
                    break;
                case 129:
                    maxTokens = 600;
                    break;
                case 130:
                    maxTokens = 720;
                    break;
                case 131:
                    maxTokens = 800;
                    break;
                case 132:
                    maxTokens = 1000;
                    break;
                case 133:
                    maxTokens = 1200;
                    break;
            }
            // Decay token value over time
            long daysLeft = (millisLeft - Util.now()) / 86400000L;
            if (daysLeft > 0) {
                // The cast applies to (30L - daysLeft) only. Example: id 126 (240), daysLeft 10
                // gives (20*240)/30 = 160 and returns 240-160 = 80. A daysLeft of 30 or more makes
                // remaining 0 or less and falls through.
                int remaining = (int) (30L - daysLeft) * maxTokens / 30;
                if (remaining > 0 && remaining < maxTokens) {
                    return maxTokens - remaining;
                }
            }
        }
        if (getDefinition().rarity == 10 && millisLeft == -1) {
            try {
                // A non-numeric description is caught and yields 0.
                return Integer.parseInt(getDefinition().description);
            } catch (Exception e) {
                return 0;
            }
        }
        Skill[] effects = parseEffects();
        if (effects == null) {
            return 0;
        }
        int triggerCount = 0;
        int countRequired = 2;
        int attackCount = 0;
        int gearCount = 0;
        float statMultiplier = 1.0F;
        // Effects whose stat is 0 or below add to triggerCount, stat 2 adds to attackCount and
        // stat 3..7 adds to gearCount. The multiplier comes from the last effect that is id 148
        // (1.2) or stat 9 (1.4).
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].getType().stat <= 0) {
                triggerCount++;
            } else if (effects[i].getType().stat == 2) {
                attackCount++;
            } else if (effects[i].getType().stat > 2 && effects[i].getType().stat <= 7) {
                gearCount++;
            }
            if (effects[i].getType().id == 148) {
                statMultiplier = 1.2F;
            } else if (effects[i].getType().stat == 9) {
                statMultiplier = 1.4F;
            }
        }
        if (triggerCount < 2 || attackCount < 2) {
            return 0;
        }
        // The gear count needed is 5, 4 or 3 for maxStack of at least 50, 40 or 30, 1 for 10..19,
        // and stays 2 for maxStack below 10 or in 20..29.
        if (getDefinition().maxStack >= 50) {
            countRequired = 5;
        } else if (getDefinition().maxStack >= 40) {
            countRequired = 4;
        } else if (getDefinition().maxStack >= 30) {
            countRequired = 3;
        } else if (getDefinition().maxStack < 20 && getDefinition().maxStack >= 10) {
            countRequired = 1;
        }
        if (gearCount < countRequired) {
            return 0;
        }
        if (getDefinition().maxStack < 20) {
            // Truncation makes this 1 for all three multipliers. The next return gives 3, 3 (3.6)
            // or 4 (4.2).
            return (int) (statMultiplier * 1.0F);
        }
        if (getDefinition().maxStack < 30) {
            return (int) (statMultiplier * 3.0F);
        }
        // Example: counts 2, 2 and 5 with multiplier 1.2 give (int)(9*1.2) = (int)10.8 = 10.
        return (int) ((triggerCount + attackCount + gearCount) * statMultiplier);
    }

    public final boolean isTradeable() {
        // Four rarities and two specific ids are excluded; everything else counts as tradeable.
        return getDefinition().rarity != 21
                && getDefinition().rarity != 32
                && getDefinition().rarity != 98
                && getDefinition().rarity != 25
                && itemId != 162
                && itemId != 176;
    }

    public final boolean hasSpecialEffect() {
        Skill[] effects = parseEffects();
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i].data[0] == 165 || effects[i].data[0] == 164
                        || effects[i].data[0] == 163 || effects[i].data[0] == 159) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasCombatEffect() {
        Skill[] effects = parseEffects();
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i].data[0] == 148 || effects[i].data[0] == 165
                        || effects[i].data[0] == 164 || effects[i].data[0] == 163
                        || effects[i].data[0] == 159) {
                    return true;
                }
            }
        }
        return false;
    }

    public final int getTierLevel() {
        // Uses the same maxStack thresholds (50/40/30) as getBonusPower and isUpgradeable.
        if (getDefinition().maxStack >= 50) {
            return 4;
        }
        if (getDefinition().maxStack >= 40) {
            return 3;
        }
        if (getDefinition().maxStack >= 30) {
            return 2;
        }
        return 1;
    }

    /**
     * Returns 3 when a rarity 1 or 15 item matches its linked slot. For other rarities it returns
     * the count, 0..2, of paired rarities whose first holder in the chosen array shares this
     * typeId. checkType 0 searches hero.equipped and any other value searches hero.secondaryEquip.
     */
    public final int countMatchingSet(int checkType, Hero hero) {
        int totalMatches = 0;
        if (getDefinition().rarity == 1) {
            if (hero.classType == typeId) {
                return 3;
            }
            // For rarity 1, matching typeId in slot 15 also counts, but only when checking the
            // primary equipment.
            if (hero.equipped[15] != null && hero.equipped[15].typeId == typeId && checkType == 0) {
                return 3;
            }
            return 0;
        }
        if (getDefinition().rarity == 15) {
            if (hero.equipped[1] != null && hero.equipped[1].typeId == typeId) {
                return 3;
            }
            return 0;
        }
        switch (getDefinition().rarity) {
            case 0:
                // Each listed rarity is paired with two partner rarities. For example, rarity 0
                // looks for rarities 3 and 4, and rarity 3 looks for 0 and 4.
                targetTypes = new int[]{3, 4};
                break;
            case 1:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            default:
                targetTypes = null;
                break;
            case 2:
                targetTypes = new int[]{7, 8};
                break;
            case 3:
                targetTypes = new int[]{0, 4};
                break;
            case 4:
                targetTypes = new int[]{0, 3};
                break;
            case 5:
                targetTypes = new int[]{6, 9};
                break;
            case 6:
                targetTypes = new int[]{5, 9};
                break;
            case 7:
                targetTypes = new int[]{2, 8};
                break;
            case 8:
                targetTypes = new int[]{2, 7};
                break;
            case 9:
                targetTypes = new int[]{6, 5};
                break;
        }
        if (targetTypes != null) {
            for (int pairIdx = 0; pairIdx < targetTypes.length; pairIdx++) {
                int lookFor = targetTypes[pairIdx];
                ItemStack found = null;
                if (checkType == 0) {
                    for (int i = 0; i < hero.equipped.length; i++) {
                        // Only the first item with the wanted rarity is compared. A later item of
                        // that rarity with a matching typeId is not considered.
                        if (hero.equipped[i] != null && hero.equipped[i].getDefinition().rarity == lookFor) {
                            found = hero.equipped[i];
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < hero.secondaryEquip.length; i++) {
                        if (hero.secondaryEquip[i] != null && hero.secondaryEquip[i].getDefinition().rarity == lookFor) {
                            found = hero.secondaryEquip[i];
                            break;
                        }
                    }
                }
                if (found != null && found.typeId == typeId) {
                    totalMatches++;
                }
            }
            return totalMatches;
        }
        return 0;
    }

    public final ItemStack copy() {
        ItemStack clone;
        try {
            // Object.clone is shallow, so the copy shares the sprite and targetTypes references
            // with this stack.
            clone = (ItemStack) super.clone();
        } catch (Exception ex) {
            // A failed clone is logged and yields null, so callers of copy and clone must handle
            // null.
            Util.logError();
            clone = null;
        }
        return clone;
    }

    /**
     * Appends every stat-8 effect to collector and returns the last one whose data[0] equals the
     * normalized id, or null. The returned Skill is a fresh parse, so editing it does not change
     * effectsData.
     */
    public final Skill collectEffect(Vector collector, int targetId) {
        int normalizedId = Skill.getTypeId(targetId);
        Skill result = null;
        Skill[] effects = parseEffects();
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i].getType().stat == 8) {
                    collector.add(effects[i]);
                    if (effects[i].data[0] == normalizedId) {
                        result = effects[i];
                    }
                }
            }
        }
        return result;
    }

    /**
     * Moves the non-stat-8 effect values from the current charges level to newStage by applying
     * each intermediate step's cost, then stores the new stage and re-serializes. With no effects,
     * effectsData becomes "".
     */
    public final void setStage(int newStage) {
        Skill[] effects = parseEffects();
        if (effects != null) {
            if (newStage >= charges) {
                // The pre-increment visits s = charges+1..newStage. Example: going from 2 to 4
                // adds costs[2] then costs[3]. Steps beyond the cost table length are skipped.
                for (int s = charges; ++s <= newStage; ) {
                    for (int i = 0; i < effects.length; i++) {
                        if (effects[i].getType().stat != 8) {
                            int[] costs = effects[i].getType().getItems();
                            if (s <= costs.length) {
                                effects[i].addValue(costs[s - 1]);
                            }
                        }
                    }
                }
            } else {
                // Going down undoes steps charges..newStage+1 in reverse. Example: going from 4 to
                // 2 subtracts costs[3] then costs[2].
                for (int s = charges; s > newStage; s--) {
                    for (int i = 0; i < effects.length; i++) {
                        if (effects[i].getType().stat != 8) {
                            int[] costs = effects[i].getType().getItems();
                            if (s <= costs.length) {
                                effects[i].addValue(-costs[s - 1]);
                            }
                        }
                    }
                }
            }
        }
        // The byte cast wraps stages above 127.
        charges = (byte) newStage;
        effectsData = joinEffects(effects);
    }

    public final void draw(com.app.graphics.CanvasRenderer g) {
        if (getDefinition() != null) {
            Skill[] ingredients;
            // charges is recomputed from the definition on every draw, overwriting whatever read
            // or setStage stored for these rarities.
            if (getDefinition().rarity == 12) {
                switch (itemId) {
                    case 124:
                        charges = 1;
                        break;
                    case 125:
                        charges = 2;
                        break;
                    case 126:
                    case 127:
                        charges = 3;
                        break;
                    case 128:
                        charges = 5;
                        break;
                    case 129:
                        charges = 8;
                        break;
                    case 130:
                        charges = 10;
                        break;
                    case 131:
                        charges = 12;
                        break;
                    case 132:
                        charges = 14;
                        break;
                    case 133:
                        charges = 16;
                        break;
                    case 535:
                        charges = 17;
                        break;
                    default:
                        break;
                }
            } else if (getDefinition().rarity == 13) {
                ingredients = parseEffects();
                int rarePieces = 0;
                if (ingredients != null) {
                    for (int i = 0; i < ingredients.length; i++) {
                        rarePieces += ingredients[i].data[1];
                    }
                }
                // Sums data[1] over all effects. Example: totals of 450 give charges 2.
                charges = (byte) (rarePieces / 200);
            } else if (getDefinition().typeId == 570) {
                charges = 4;
            }
        }
        // The overlay advances one frame every third app frame and wraps from 5 back to 0.
        if (GameApp.getInstance().frameCount % 3 == 0) {
            if (++animFrame > 5) {
                animFrame = 0;
            }
        }
        PixmapUtils.drawScaledGlyph(g, -5, 0, -12, -13, 25, 25);
        // For charges of 17 and above, the overlay is painted before the item graphic, using
        // overlayFrame as left by the previous draw or by updateOverlay. The block below updates
        // it for the next frame.
        if (overlayFrame > 0 && isStackable() && charges >= 17) {
            com.game.text.TileCache.drawCharIcon(g, overlayFrame + animFrame, 0, -14, -15, 0);
        }
        if (getDefinition() != null) {
            // Item 48 with charges of 8 or more draws effect 100 instead of its definition price.
            com.game.text.TileCache.drawEffect(g, itemId == 48 && charges >= 8 ? 100 : (int) getDefinition().price, 0, 0, 0, 3);
        }
        if (sprite == null) {
            sprite = new Turret(0, 0, 0, -1);
        }
        // For charges 1..3, overlayFrame is set but sprite.typeId is left unchanged from the
        // previous call. Charges of 0 or below drop both the sprite and the overlay.
        if (charges > 0 && charges <= 3) {
            overlayFrame = 3375;
        } else if (charges >= 4 && charges <= 7) {
            sprite.typeId = 224;
            overlayFrame = 3554;
        } else if (charges >= 8 && charges <= 11) {
            sprite.typeId = 223;
            overlayFrame = 3560;
        } else if (charges >= 12 && charges <= 13) {
            sprite.typeId = 222;
            overlayFrame = 3566;
        } else if (charges >= 14 && charges <= 15) {
            sprite.typeId = 221;
            overlayFrame = 3578;
        } else if (charges == 16) {
            sprite.typeId = 220;
            overlayFrame = 3572;
        } else if (charges >= 17) {
            sprite.typeId = 252;
            overlayFrame = 7021;
        } else {
            sprite = null;
            overlayFrame = -1;
        }
        if (overlayFrame > 0 && isStackable() && charges < 17) {
            com.game.text.TileCache.drawCharIcon(g, overlayFrame + animFrame, 0, -14, -15, 0);
        }
        if (sprite != null) {
            sprite.advanceFrame();
            // Charges 8 and 9 tint the sprite, and the colour is reset right after so later
            // drawing is unaffected.
            if (charges < 10 && charges >= 8) {
                g.setTint(-93738);
            }
            sprite.draw2(g);
            if (charges < 10 && charges >= 8) {
                g.resetColor();
            }
        }
    }

    public final void read(com.game.text.Packet input) throws IOException {
        // A negative id ends the read and leaves every other field as it was. The remaining fields
        // must be read in exactly the order the stream carries them.
        itemId = input.readShort();
        if (itemId < 0) {
            return;
        }
        noted = input.readFlag();
        millisLeft = input.readLong();
        // isStackable depends on the definition for the just-read itemId, so the id must be set
        // before this branch.
        if (isStackable()) {
            typeId = input.readByte();
            charges = input.readByte();
            effectsData = input.readString();
        } else {
            // setAmount turns a zero or negative count into 1.
            setAmount(input.readInt());
        }
        if (getDefinition().rarity == 99) {
            // Rarity 99 carries an extra effect string that replaces any string read above.
            effectsData = input.readString();
        }
        sortKey = input.readShort();
    }


    /**
     * Buys tiers for the stat-8 effect matching targetId, spending budget at GameApp lives[tier]
     * per tier. Tiers are capped at 17 with a special effect, otherwise 16. The result holds
     * targetId, the starting tier, the last tier bought and the total spent, or null if nothing
     * matches.
     */
    public final int[] upgradeEffect(int budget, int targetId) {
        Skill[] effects = parseEffects();
        if (effects == null) {
            return null;
        }
        int normalizedId = Skill.getTypeId(targetId);
        int[] result = null;
        boolean canAmplify = hasSpecialEffect();
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].getType().stat == 8 && effects[i].data[0] == normalizedId) {
                int currentTier = effects[i].getTier();
                result = new int[4];
                result[0] = targetId;
                result[1] = currentTier;
                result[2] = currentTier;
                int[] costs = effects[i].getType().getItems();
                for (int tier = currentTier + 1; tier <= costs.length; tier++) {
                    // The loop keeps scanning after a tier it cannot afford, so a later tier is
                    // bought whenever its price fits the remaining budget.
                    if (budget >= GameApp.getInstance().lives[tier] && (canAmplify ? tier <= 17 : tier <= 16)) {
                        result[1] = currentTier;
                        result[2] = tier;
                        result[3] += GameApp.getInstance().lives[tier];
                        budget -= GameApp.getInstance().lives[tier];
                        effects[i].addValue(costs[tier - 1]);
                        effects[i].data[3] = tier;
                    }
                }
            }
        }
        // Written back even when no effect matched.
        effectsData = joinEffects(effects);
        return result;
    }


    public final String getName() {
        // The name comes from itemTypes indexed by typeId, not by itemId.
        return GameApp.getInstance().itemTypes[typeId].name;
    }


    public final void setAmount(int qty) {
        if (qty <= 0) {
            amount = 1;
        } else {
            amount = qty;
        }
    }

    public final void updateOverlay() {
        // Only typeIds 1..5 get an overlay frame. Any other value clears it to -1.
        switch (typeId) {
            case 1:
                overlayFrame = 3572;
                break;
            case 2:
                overlayFrame = 3578;
                break;
            case 3:
                overlayFrame = 3566;
                break;
            case 4:
                overlayFrame = 3560;
                break;
            case 5:
                overlayFrame = 3554;
                break;
            default:
                overlayFrame = -1;
                break;
        }
    }

    @Override
    public final Object clone() {
        return copy();
    }

    public final int getBonusValue() {
        // The bonuses are checked in the order attack, strength, defence, ranged, magic, and the
        // first positive one wins. getBonusIndex and getBonusText follow the same order, so all
        // three refer to the same bonus.
        if (attackBonus > 0) {
            return attackBonus;
        }
        if (strengthBonus > 0) {
            return strengthBonus;
        }
        if (defenceBonus > 0) {
            return defenceBonus;
        }
        if (rangedBonus > 0) {
            return rangedBonus;
        }
        if (magicBonus > 0) {
            return magicBonus;
        }
        return 0;
    }

    public final int getBonusIndex() {
        if (attackBonus > 0) {
            return -3;
        }
        if (strengthBonus > 0) {
            return -4;
        }
        if (defenceBonus > 0) {
            return -5;
        }
        if (rangedBonus > 0) {
            return -6;
        }
        if (magicBonus > 0) {
            return -9;
        }
        return 0;
    }

    public final String getBonusText() {
        if (attackBonus > 0) {
            return Util.formatNumber((int) attackBonus) + " " + Strings.bonusLabels[0];
        }
        if (strengthBonus > 0) {
            return Util.formatNumber((int) strengthBonus) + " " + Strings.bonusLabels[1];
        }
        if (defenceBonus > 0) {
            return Util.formatNumber((int) defenceBonus) + " " + Strings.bonusLabels[2];
        }
        if (rangedBonus > 0) {
            return Util.formatNumber((int) rangedBonus) + " " + Strings.bonusLabels[3];
        }
        if (magicBonus > 0) {
            return Util.formatNumber((int) magicBonus) + " " + Strings.bonusLabels[4];
        }
        return "";
    }

    public final String getQuantityText() {
        Skill[] effects;
        int quantity;
        effects = parseEffects();
        quantity = 0;
        // For stackable items the figure is the number of parsed effects, not amount. Rarity 34
        // always shows 50000.
        if (isStackable() && effects != null) {
            quantity += effects.length;
        }
        if (getDefinition().rarity == 34) {
            quantity = 50000;
        }
        // The suffix depends only on the noted flag.
        return noted ? Util.formatNumber(quantity) + Strings.notedSuffix : Util.formatNumber(quantity) + Strings.unnotedSuffix;
    }


    public final ItemInfo getDefinition() {
        try {
            if (itemId >= 0) {
                // An index past the table end throws; the exception is logged and null is
                // returned. Callers that dereference the result directly then throw a
                // NullPointerException.
                return GameApp.getInstance().definitions[itemId];
            }
        } catch (Exception e) {
            Util.logError();
        }
        return null;
    }

    public final boolean isStackable() {
        // An item counts as stackable when any sceneList entry has the same rarity as its
        // definition.
        for (int i = 0; i < GameApp.getInstance().sceneList.length; i++) {
            if (GameApp.getInstance().sceneList[i].rarity == getDefinition().rarity) {
                return true;
            }
        }
        return false;
    }

    public final boolean isSpecialName() {
        // The description is lower-cased before comparing, so the match ignores case only if
        // Strings.specialName is itself lower case.
        return !Util.isEmpty(getDefinition().description)
                && getDefinition().description.toLowerCase().equals(Strings.specialName);
    }


    public final boolean isTypeOne() {
        return getDefinition().rarity == 1;
    }

    public final boolean isEvenTypes() {
        return getDefinition().rarity == 0
                || getDefinition().rarity == 2
                || getDefinition().rarity == 4
                || getDefinition().rarity == 6
                || getDefinition().rarity == 8;
    }

    public final boolean isOddTypes() {
        return getDefinition().rarity == 3
                || getDefinition().rarity == 5
                || getDefinition().rarity == 7
                || getDefinition().rarity == 9;
    }


    public final boolean isMaxedCharge() {
        try {
            Skill[] effects = parseEffects();
            // Any failure, including no effects, is caught and reported as false. Only the first
            // effect is checked.
            return effects[0].data[1] == effects[0].getMax();
        } catch (Exception e) {
            return false;
        }
    }


    public final boolean isTypeTwentyOne() {
        return getDefinition().rarity == 21;
    }

    public final boolean canUseNow() {
        // Requires rarity 14, no timer, zero charges and a definition maxStack no greater than the
        // hero's level.
        return getDefinition().rarity == 14 && millisLeft == -1 && charges == 0 && getDefinition().maxStack <= Hero.getInstance().getLevel();
    }

    public final boolean isActivatedCharge() {
        return getDefinition().rarity == 14 && millisLeft == -1 && charges > 0;
    }


    public final boolean isSpecialUsable() {
        return isTypeTwentyOne() || isUpgradeable() || itemId == 162;
    }


    public final boolean isUpgradeable() {
        // Only rarities 0..9 can be upgraded, and the special-effect check below applies only at
        // maxStack of 50 or more.
        if (getDefinition().rarity < 0 || getDefinition().rarity > 9) {
            return false;
        }
        boolean upgradeable = false;
        if (getDefinition().maxStack >= 50) {
            Skill[] effects = parseEffects();
            if (effects != null) {
                for (int i = 0; i < effects.length; i++) {
                    if (effects[i].data[0] == 159 || effects[i].data[0] == 163
                            || effects[i].data[0] == 164 || effects[i].data[0] == 165) {
                        upgradeable = true;
                        break;
                    }
                }
            }
        }
        // Returns false only when every cap for the item's maxStack band is met. Example: maxStack
        // 35 with no special effect is capped at charges 12, while charges 11 still returns true.
        // A special effect raises the cap to 17.
        if ((!upgradeable || charges >= 17)
                && (getDefinition().maxStack < 50 || charges >= 16)
                && (getDefinition().maxStack < 40 || charges >= 14)
                && (getDefinition().maxStack < 30 || charges >= 12)
                && (getDefinition().maxStack < 20 || charges >= 8)
                && charges >= 4) {
            return false;
        }
        return true;
    }

    public final boolean isBasicType() {
        return isEvenTypes() || isOddTypes() || isTypeOne();
    }

    public final boolean isCombined() {
        return getDefinition().rarity == 32 || isBasicType();
    }

    public final boolean isCharged() {
        return getDefinition().rarity >= 0 && getDefinition().rarity <= 9 && charges > 0;
    }


    public final boolean hasUpgradeEffect() {
        Skill[] effects = parseEffects();
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i].getType().stat == 8) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isEquipable() {
        // Rarities 0..9 plus 25 are equipable; only 0..9 count for isCharged and isUpgradeable.
        return getDefinition().rarity >= 0 && getDefinition().rarity <= 9 || getDefinition().rarity == 25;
    }

    public final boolean isAmmo() {
        return getDefinition().rarity == 13 || itemId == 160;
    }

    // tradeLimit names the hero array that holds the stack (Hero.getEquipSlots).
    public final boolean isEquipped() {
        return tradeLimit == 2 || tradeLimit == 3;
    }

    public final boolean isInStorage() {
        return tradeLimit == 1;
    }

    /** Listed among the hero's own market offers (GameScreen.mapSlots). */
    public final boolean isOnSale() {
        Notice[] offers = com.game.screen.GameScreen.getInstance().mapSlots;
        for (int i = 0; i < offers.length; i++) {
            // Matching on sortKey as well as itemId tells apart two stacks of the same item.
            if (offers[i].owner != null && offers[i].owner.itemId == itemId && offers[i].owner.sortKey == sortKey) {
                return true;
            }
        }
        return false;
    }
}
