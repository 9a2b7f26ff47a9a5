/*
 * Runs one action animation for a hero and spawns the effects that its frames call for. The
 * constructor picks the FrameSet from the app's frameSets by the unit's typeIndex and chooses
 * animation row 1 when the hero stands on a monster, else row 0. It also announces the skill use
 * for the local hero. advance() is called once per tick: during the sequence it writes each
 * frame's pose into the hero and adds projectile Effects to buffList2 and Homing objects to drops.
 * Past the last frame it clears hero.task, resets the hero, optionally adds a delayed end Effect
 * and nudges a Building entity.
 */
package com.g.entity;

import com.game.screen.GameScreen;
import com.app.GameApp;
import com.g.screen.GameObject;

public final class ActionRunner {
    public FrameSet template;
    public GameObject entity;
    /**
     * Starts at -1 so the first advance() call shows frame 0.
     */
    public int frameIndex = -1;
    /**
     * Set once a Homing is launched; it blocks the end-of-sequence Effect, because the Homing
     * already carries the same delay and kind.
     */
    public boolean finished;
    public Hero target;
    public int animIndex;

    public ActionRunner(Unit2 unit, Hero hero, GameObject bld) {
        this.template = (FrameSet) GameApp.getInstance().frameSets.get(unit.typeIndex);
        this.target = hero;
        this.entity = bld;
        // Row of template.frames to play: 1 when findMonsterAt() finds something, otherwise 0.
        this.animIndex = (hero.findMonsterAt() != null) ? 1 : 0;
        try {
            // Only the singleton hero sends the skill use, and a failure while sending does not
            // stop construction.
            if (hero.equals(Hero.getInstance())) {
                hero.sendSkillUse(bld, unit);
            }
        } catch (Exception ex) {}
    }

    public final void advance() {
        try {
            this.frameIndex = this.frameIndex + 1;
            // With a 4-frame row, calls 1 to 4 show frames 0 to 3 and the 5th call runs the
            // completion branch.
            if (this.frameIndex >= this.template.frames[this.animIndex].length) {
                // Sequence complete
                this.target.task = null;
                // The local player advances through tick(), while any other hero only gets state3
                // set back to 0.
                if (this.target.isLocalPlayer()) {
                    this.target.tick();
                } else {
                    this.target.state3 = 0;
                }

                // The end Effect sits at the entity's position, or at its centre when kind is 1.
                if (!this.finished && this.entity != null && this.template.delay > 0) {
                    Effect ef1 = new Effect(this.template.delay, this.entity.posX, this.entity.posY);
                    if (this.template.kind == 1) {
                        ef1 = new Effect(this.template.delay, this.entity.getCenterX(), this.entity.getCenterY());
                    }
                    GameScreen.getInstance().buffList2.add(ef1);
                }

                // Facing adjustments
                if (this.entity != null && this.entity instanceof Building) {
                    // Pushes the building 2 units away from the hero on each axis, for example
                    // posX 10 with the hero at 20 becomes 8, and equal coordinates move +2.
                    this.entity.faceTowards(this.target);
                    if (this.entity.posX < this.target.posX) {
                        this.entity.posX -= 2;
                    } else {
                        this.entity.posX += 2;
                    }
                    if (this.entity.posY < this.target.posY) {
                        this.entity.posY -= 2;
                    } else {
                        this.entity.posY += 2;
                    }
                    // resetState() is skipped when the building's state3 is 3.
                    if (this.entity.state3 != 3) {
                        this.entity.resetState();
                    }
                }
            } else {
                // Mid-animation frame data
                this.target.frame3 = this.template.frames[this.animIndex][this.frameIndex].pose;

                // Projectile spawning
                if (this.template.frames[this.animIndex][this.frameIndex].projectileId > 0) {
                    Effect proj;
                    // Facing side 3 mirrors the X offset and flips the sprite, for example posX
                    // 100 and projectileDx 12 give 88 flipped, otherwise 112.
                    if (this.target.facingSide == 3) {
                        proj = new Effect(this.template.frames[this.animIndex][this.frameIndex].projectileId,
                                this.target.posX - this.template.frames[this.animIndex][this.frameIndex].projectileDx,
                                this.target.posY + this.template.frames[this.animIndex][this.frameIndex].projectileDy);
                        proj.flipped = true;
                    } else {
                        proj = new Effect(this.template.frames[this.animIndex][this.frameIndex].projectileId,
                                this.target.posX + this.template.frames[this.animIndex][this.frameIndex].projectileDx,
                                this.target.posY + this.template.frames[this.animIndex][this.frameIndex].projectileDy);
                    }
                    GameScreen.getInstance().buffList2.add(proj);
                }

                // Homing effect spawning
                if (this.template.frames[this.animIndex][this.frameIndex].effectId > 0) {
                    // A Homing needs the entity as its destination, so without one nothing is
                    // spawned and finished stays false.
                    if (this.entity != null) {
                        this.finished = true;
                        int spawnX;
                        int spawnY;
                        // The mirroring here is the reverse of the projectile case: facing side 3
                        // adds effectDx.
                        if (this.target.facingSide == 3) {
                            spawnX = this.target.posX + this.template.frames[this.animIndex][this.frameIndex].effectDx;
                            spawnY = this.target.posY + this.template.frames[this.animIndex][this.frameIndex].effectDy;
                        } else {
                            spawnX = this.target.posX - this.template.frames[this.animIndex][this.frameIndex].effectDx;
                            spawnY = this.target.posY + this.template.frames[this.animIndex][this.frameIndex].effectDy;
                        }
                        int autoPlay = GameApp.getInstance().screenWidth;
                        Homing homing = new Homing(
                                this.template.frames[this.animIndex][this.frameIndex].effectId,
                                spawnX, spawnY, this.entity, this.template.delay, this.template.kind);
                        GameScreen.getInstance().drops.add(homing);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception ends the action at once: the task is cleared and tick() runs even for
            // a non-local hero.
            this.target.task = null;
            this.target.tick();
        }
    }
}
