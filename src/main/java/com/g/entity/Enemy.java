/*
 * Runs a timed unit tied to a target object, with its type record taken by index from the app-wide
 * unit type table. Its icon comes from that record and its health, and a four-segment border
 * drains as the time since spawning nears its limit. updateBar is meant to run once per update;
 * for two type indices it keeps a companion Building beside the owning Hero and hands it to the
 * game screen inside a new Bullet on each call. drawUnit and remainingTime share the same clock
 * arithmetic from spawnTime and maxHealth.
 */
package com.g.entity;

import com.app.graphics.CanvasRenderer;
import com.g.screen.GameObject;
import com.g.screen.Point;
import com.app.GameApp;
import com.game.text.TileCache;
import com.game.screen.GameScreen;

public final class Enemy extends Point
{

    /**
     * ttl is stored in maxHealth as a lifetime in the units of Util.now(), and -1 disables the
     * border. An Effect is placed at the target's position only when the type has a positive
     * range; otherwise healthBar stays null and updateBar skips it.
     */
    public Enemy(int typeId2, int health2, long timestamp, int ttl,
            GameObject target)
    {
        this.typeIndex = typeId2;
        this.health = health2;
        this.spawnTime = timestamp;
        this.maxHealth = ttl;
        if(this.getType().range > 0)
        {
            this.healthBar = new Effect(this.getType().range, target.posX,
                    target.posY, -1);
        }
    }

    public final void drawUnit(CanvasRenderer renderer, int x, int y)
    {
        try
        {
            int frameId = this.getType().damage;
            // Level 42 types pick their frame by health: 120 gives 564, 80 gives 563, and 50 keeps
            // the type's damage value. Level 47 switches only at 300 or more.
            if(this.getType().level == 42)
            {
                if(this.health >= 100)
                    frameId = 564;
                else if(this.health >= 75)
                    frameId = 563;
            } else if(this.getType().level == 47 && this.health >= 300)
                frameId = 566;
            TileCache.drawEffect(renderer, (short) frameId, 0, x, y, 20);
            // Same formula as remainingTime; it goes negative once the lifetime has passed, and
            // then every branch below draws nothing.
            int timeRemaining = this.maxHealth
                    - (int) (Util.now() - this.spawnTime);
            // A quarter of the lifetime, because the border has four 14-pixel segments of sprite
            // 315 and one vanishes per quarter. Example: lifetime 4000 gives 1000, and 3500 left
            // lands in the first branch, where 14*500/1000 = 7 pixels of the rotation-90 segment
            // are shown.
            int oneSixteenth = this.maxHealth / 4;
            // -1 marks an untimed unit, so only the icon is drawn. This check follows the
            // division, which with -1 just yields 0.
            if(this.maxHealth == -1)
            {
                return;
            }
            if(timeRemaining > oneSixteenth * 3)
            {
                int health2 = 14
                        * (timeRemaining - oneSixteenth * 3)
                        / oneSixteenth;
                // Clamp for a remaining time above the full lifetime, where the ratio would pass
                // one segment length.
                if(health2 > 14)
                {
                    health2 = 14;
                }
                TileCache.drawEffect(renderer, 315, 0, x, y, 20);
                if(health2 > 0)
                {
                    // Clipped draw of the shrinking segment, shifted by 14 - health2 so it
                    // shortens from one end. The destination size is multiplied by the app scale
                    // while the source rectangle is not.
                    TileCache.drawClientImage(renderer, 315, 90, x
                            + (14 - health2), y, health2
                            * GameApp.getInstance().scale, 1
                            * GameApp.getInstance().scale, 0, 0, 1, health2, 20);
                }
                TileCache.drawEffect(renderer, 315, -270, x, y + 13, 20);
                TileCache.drawEffect(renderer, 315, -360, x + 13, y, 20);
                return;
            }
            if(timeRemaining > oneSixteenth * 2)
            {
                int health2 = 14
                        * (timeRemaining - oneSixteenth * 2)
                        / oneSixteenth;
                if(health2 > 14)
                {
                    health2 = 14;
                }

                TileCache.drawEffect(renderer, 315, 0, x, y, 20);
                TileCache.drawEffect(renderer, 315, -270, x, y + 13, 20);
                if(health2 > 0)
                {
                    // Shifts both the start and the source offset down by the missing length, so
                    // the remaining part stays anchored at its lower end.
                    int oy = 14 - health2;
                    TileCache.drawClientImage(renderer, 315, -360, x + 13, y
                            + oy, 1 * GameApp.getInstance().scale, health2
                            * GameApp.getInstance().scale, 0, oy, 1, health2, 20);
                }
                return;
            }
            if(timeRemaining > oneSixteenth)
            {
                int health2 = 14 * (timeRemaining - oneSixteenth)
                        / oneSixteenth;
                if(health2 > 14)
                {
                    health2 = 14;
                }
                TileCache.drawEffect(renderer, 315, 0, x, y, 20);
                if(health2 > 0)
                {
                    TileCache.drawClientImage(renderer, 315, -270, x, y + 13,
                            health2 * GameApp.getInstance().scale, 1
                            * GameApp.getInstance().scale, 0, 14 - health2, 1,
                            health2, 20);
                }
                return;
            }
            // Last quarter: only the rotation-0 segment is left, and nothing is drawn once its
            // length reaches 0.
            int health2 = timeRemaining * 14 / oneSixteenth;
            if(health2 > 14)
            {
                health2 = 14;
            }
            if(health2 > 0)
            {
                TileCache.drawClientImage(renderer, 315, 0, x, y, 1
                        * GameApp.getInstance().scale, health2
                        * GameApp.getInstance().scale, 0, 0, 1, health2, 20);
            }
            return;
        }
        catch(Exception e)
        {
            // Any exception while drawing is only logged, so a bad frame id or type index leaves
            // this unit partly drawn for that frame.
            Util.logError();
        }
    }

    /**
     * Call on each update with the unit's owner. For type indices 57 and 62 the target must be a
     * Hero, because it is cast without a check.
     */
    public final void updateBar(GameObject target)
    {
        if(this.healthBar != null)
        {
            this.healthBar.followTarget(target);
        }
        if(this.typeIndex == 57 || this.typeIndex == 62)
        {
            Hero player = (Hero) target;
            // The companion Building is created on the first call and reused after that. It is
            // placed 35 pixels to the side the player faces: +35 when facingSide is 3, otherwise
            // -35.
            if(this.bar == null)
            {
                this.bar = new Building();
                switch(this.typeIndex)
                {
                    case 62:
                        this.bar.typeId = 219;
                        break;
                    case 64:
                        this.bar.typeId = 220;
                        break;
                    case 57:
                        this.bar.typeId = 217;
                        break;
                }
                this.bar.mode = 1;

                this.bar.placeAt(this.posX, this.posY);
                this.bar.animSpeed = this.bar.getTemplate().delay;
                this.bar.direction = player.facingSide;

                this.bar.posX = (short) (player.posX + (player.facingSide == 3 ? 35 : -35));
                this.bar.posY = this.posY;

                this.bar.zOrder = 14;
            }

            // Keeps the x from before stepping so the facing follows the actual movement: moving
            // left gives direction 3, anything else gives 2.
            short oldPosX = this.bar.posX;
            this.bar.step();
            this.bar.targetX = (short) target.getCenterX();
            this.bar.targetY = (short) target.getCenterY();
            this.bar.direction = (byte) (oldPosX > this.bar.posX ? 3 : 2);
            // A ghosted player gives state 1 when local and 2 when remote; otherwise the state is
            // 0.
            if(player.ghost)
            {
                if(player.isLocalPlayer())
                {
                    this.bar.state = 1;
                } else
                {
                    this.bar.state = 2;
                }
            } else
            {
                this.bar.state = 0;
            }
            // A new Bullet carrying the Building as its sprite is added to the screen on every
            // call, at the Building's current position.
            Bullet b = new Bullet(0);
            // Mode-4 templates are snapped back beside the player on every call, overriding the
            // step and facing set above.
            if(this.bar.getTemplate().mode == 4)
            {
                this.bar.direction = player.facingSide;

                this.bar.posX = (short) (player.posX + (player.facingSide == 3 ? 35 : -35));
            }
            b.setPosition(this.bar.posX, this.bar.posY);
            b.sprite = this.bar;

            GameScreen.getInstance().addObject(b);
        }
    }

    /**
     * Flying is decided by a fixed set of eight type indices, not by type data.
     */
    public final boolean isFlying()
    {
        return this.typeIndex == 8 || this.typeIndex == 9
                || this.typeIndex == 10 || this.typeIndex == 11
                || this.typeIndex == 12 || this.typeIndex == 35
                || this.typeIndex == 36 || this.typeIndex == 38;
    }

    /**
     * Type 67 shows health through Util.formatValue; every other type uses the plain decimal
     * number.
     */
    public final String getLabel()
    {
        return Util.format(this.getType().description,
                this.typeIndex == 67 ? Util.formatValue(this.health) : "" + this.health);
    }

    /**
     * Lifetime left as of now. It goes negative after expiry, and for untimed units it is -1 minus
     * the elapsed time.
     */
    public final int remainingTime()
    {
        return this.maxHealth
                - (int) (Util.now() - this.spawnTime);
    }

    public final int maxTime()
    {
        return this.maxHealth;
    }

    /**
     * typeIndex must be a valid index into GameApp's unitTypes; every type-dependent method reads
     * through here.
     */
    public final UnitType2 getType()
    {
        return GameApp.getInstance().unitTypes[this.typeIndex];
    }

    public int typeIndex;
    /**
     * maxHealth holds the lifetime passed to the constructor, not a health cap. health picks icon
     * frames and is shown by getLabel.
     */
    private int health, maxHealth;
    private long spawnTime;
    public Enemy next;
    private Effect healthBar;
    public Building bar;
}
