/*
 * Skill slot that indexes GameApp's skillTypes (and frameSets via ActionRunner) by typeIndex and
 * tracks a cooldown as an absolute readyTime on the Util.now() clock. checkTarget and canTarget
 * allow use when the cooldown has expired and the hero's mp covers range. For the local player
 * they show a red low-mp banner when maxMp can never cover the cost. They also show it once when
 * mp is short while SettingsScreen3.lastEnabledState is set, clearing that flag. The two
 * comparators sort slots by their type's sortOrder.
 */
package com.g.entity;

import com.app.GameApp;
import com.game.ui.SettingsScreen3;
import java.util.Comparator;

public final class Unit2 implements Cloneable {
    public short typeIndex;
    public String sequenceNames;
    public int cooldownTicks;
    /**
     * Time after which the slot is usable, set by resetCooldown().
     */
    private long readyTime;
    public short hitWidth;
    public boolean visible;
    public byte level;
    public byte priority;
    public short speed;
    public short attackRange;
    public short range;
    public short healthBonus;
    /**
     * Cycles 0, 1, 0 on failed checkTarget calls and returns to 0 on success.
     */
    private int checkCounter = 0;

    public static final Comparator ascendingOrder = new UnitAscComparator();
    public static final Comparator descendingOrder = new UnitDescComparator();



    /**
     * Same splitting as LevelInfo: null or empty gives null, otherwise one Skill per
     * semicolon-separated part.
     */
    public final Skill[] getSequences() {
        if (this.sequenceNames != null && this.sequenceNames.length() > 0) {
            String[] parts = Util.split(this.sequenceNames, ";");
            Skill[] skills = new Skill[parts.length];
            int i;
            for (i = 0; i < parts.length; ++i) {
                skills[i] = new Skill(parts[i]);
            }
            return skills;
        }
        return null;
    }

    /**
     * Object.clone gives a shallow copy, and on failure the error is logged and null returned.
     */
    public final Unit2 copy() {
        try {
            return (Unit2) super.clone();
        } catch (Exception e) {
            Util.logError();
        }
        return null;
    }

    public final boolean checkTarget(Hero hero) {
        // Requires readyTime strictly earlier than now, so a slot is not usable on the exact
        // expiry instant.
        if (this.readyTime < Util.now()) {
            if (hero.mp >= this.range) {
                this.checkCounter = 0;
                return true;
            }
        }
        ++this.checkCounter;
        if (this.checkCounter >= 2) {
            this.checkCounter = 0;
        }
        // A maxMp below the cost means the skill can never be used, so the banner shows on every
        // call.
        if (hero.maxMp < this.range && hero.isLocalPlayer()) {
            GameApp.getInstance().getScreenHost().showBannerLevel(Strings.lowMpMessage + " " + this.getType().name, 0xFFFF0000);
            return false;
        }
        // A cooldown that is still running with enough mp fails silently, and the banner shows for
        // a shortage only while the flag is set.
        if (!SettingsScreen3.lastEnabledState || hero.mp >= this.range || !hero.isLocalPlayer()) {
            return false;
        }
        SettingsScreen3.lastEnabledState = false;
        GameApp.getInstance().getScreenHost().showBannerLevel(Strings.lowMpMessage + " " + this.getType().name, 0xFFFF0000);
        return false;
    }

    public final UnitType getType() {
        return GameApp.getInstance().skillTypes[this.typeIndex];
    }

    /**
     * Same rules as checkTarget but without touching checkCounter.
     */
    public final boolean canTarget(Hero hero) {
        if (this.readyTime < Util.now()) {
            if (hero.mp >= this.range) {
                return true;
            }
        }
        if (hero.maxMp < this.range && hero.isLocalPlayer()) {
            GameApp.getInstance().getScreenHost().showBannerLevel(Strings.lowMpMessage + " " + this.getType().name, 0xFFFF0000);
            return false;
        }
        if (!SettingsScreen3.lastEnabledState || hero.mp >= this.range || !hero.isLocalPlayer()) {
            return false;
        }
        SettingsScreen3.lastEnabledState = false;
        GameApp.getInstance().getScreenHost().showBannerLevel(Strings.lowMpMessage + " " + this.getType().name, 0xFFFF0000);
        return false;
    }

    /**
     * True for type states below 5 and for state 6.
     */
    public final boolean isMoving() {
        return this.getType().state < 5 || this.getType().state == 6;
    }

    @Override
    public final Object clone() {
        return this.copy();
    }

    public final boolean isFlying() {
        return this.getType().state == 1;
    }

    public final void resetCooldown() {
        this.readyTime = Util.now() + this.cooldownTicks;
    }

    public final float getCooldownLeft() {
        // Becomes negative once the cooldown has expired.
        return this.readyTime - Util.now();
    }

    public final int getProgress() {
        int remaining = (int) (this.readyTime - Util.now());
        // Splits the cooldown into 25 steps, for example 1000 gives step 40, so 500 remaining
        // returns 12. A cooldown under 25 gives step 0, which returns 26 instead of dividing by
        // zero.
        int step = this.cooldownTicks / 25;
        if (remaining <= 0 || step == 0) {
            // 26 means ready, one above the 25 reached just after resetCooldown().
            return 26;
        }
        return remaining / step;
    }
}
