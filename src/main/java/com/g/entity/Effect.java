/*
 * Plays a layered visual effect whose parts come from a FrameDef looked up by typeId. Each step
 * advances a frame counter and spawns as Turret children the parts whose layer equals the current
 * frame, placed at the effect's position plus their offsets and mirrored when flipped. Existing
 * children animate and are dropped once hidden. The loop count starts at the given value, -1
 * repeats without end, and the effect is done at 0. followTarget tracks a game object and hands
 * children to the game screen's draw list, flush moves them into the screen's event list, and
 * update and renderAt keep and draw them locally.
 */
package com.g.entity;

import com.game.screen.GameScreen;
import com.g.screen.GameObject;
import com.app.graphics.CanvasRenderer;

import java.util.Vector;

public final class Effect extends GameObject
{
    /**
     * Index into GameApp's buttonCancel array, which supplies this effect's FrameDef.
     */
    public short typeId;
    public boolean flipped;
    /**
     * Remaining cycles: a positive count drops by one per completed cycle, -1 never changes, and 0
     * means done.
     */
    private byte loops;
    /**
     * Current frame. It starts at -1 so the first step moves it to 0.
     */
    public byte frame2;
    private Vector children2;
    /**
     * Length of one cycle, learned from the parts as they are built; it stays 0 until the first
     * step.
     */
    private int frameCount;
    
    /**
     * This form plays a single cycle, since loops is set to 1.
     */
    public Effect(final int n, final int n2, final int n3) {
        this.loops = -1;
        this.frame2 = -1;
        this.children2 = new Vector();
        this.frameCount = 0;
        this.init(n, n2, n3, 1);
    }
    
    public Effect(final int n, final int n2, final int n3, final int n4) {
        this.loops = -1;
        this.frame2 = -1;
        this.children2 = new Vector();
        this.frameCount = 0;
        this.init(n, n2, n3, n4);
    }
    
    /**
     * Stores the loop count and type, then places the effect at the given coordinates.
     */
    private void init(final int n, final int n2, final int n3, final int n4) {
        this.loops = (byte)n4;
        this.typeId = (short)n;
        this.setPosition(n2, n3);
    }
    
    @Override
    public final String getName() {
        return null;
    }
    
    @Override
    public final String getLabel() {
        return null;
    }
    
    private FrameDef getDef() {
        return com.app.GameApp.getInstance().buttonCancel[this.typeId];
    }
    
    @Override
    public final int getLeft() {
        // Bounds are centred on posX and posY, so an effect 20 wide at x 100 spans 90 to 110.
        return this.posX - this.width / 2;
    }
    
    @Override
    public final int getTop() {
        return this.posY - this.height / 2;
    }
    
    @Override
    public final int getRight() {
        return this.posX + this.width / 2;
    }
    
    @Override
    public final int getBottom() {
        return this.posY + this.height / 2;
    }
    
    public final boolean isDone() {
        return this.loops == 0;
    }
    
    @Override
    public final int getZ() {
        return 2;
    }
    
    @Override
    public final void paint(final CanvasRenderer canvasRenderer) {
    }
    
    @Override
    public final void draw2(final CanvasRenderer canvasRenderer) {
        // Draws nothing once done; otherwise each child draws itself.
        if (this.isDone()) {
            return;
        }
        for (int i = 0; i < this.children2.size(); ++i) {
            ((Turret)this.children2.elementAt(i)).draw2(canvasRenderer);
        }
    }
    
    @Override
    public final String getTexturePath() {
        return null;
    }
    
    // Keeps the effect attached to the target, moving already spawned parts by the same offset
    public final void followTarget(final GameObject gameObject) {
        final int n = gameObject.posX;
        int posY = gameObject.posY;
        // Types 112 and 113 sit above the target: they are raised by its height plus 14, and by 10
        // more when the target is an ActorSprite with a non-empty template name.
        if (this.typeId == 112 || this.typeId == 113) {
            posY = (short)(posY - (gameObject.height + 14));
            if (gameObject instanceof ActorSprite && ((ActorSprite)gameObject).getTemplate().name.length() > 0) {
                posY = (short)(posY - 10);
            }
        }
        // Type 109 is raised by the target's height.
        if (this.typeId == 109) {
            posY = (short)(posY - gameObject.height);
        }
        int n2 = n;
        // When state3 is 2, type 98 shifts by direction: 0 moves it down 4, 1 up 12, 2 right 12
        // and 3 left 12.
        if (this.typeId == 98 && gameObject.state3 == 2) {
            switch (gameObject.direction) {
                case 0: {
                    posY = (short)(posY + 4);
                    break;
                }
                case 1: {
                    posY = (short)(posY - 12);
                    break;
                }
                case 2: {
                    n2 = (short)(n2 + 12);
                    break;
                }
                case 3: {
                    n2 = (short)(n2 - 12);
                    break;
                }
            }
        }
        // The offsets must be taken before posX and posY are overwritten below; computed
        // afterwards they would be zero.
        final int n3 = n2 - this.posX;
        final int n4 = posY - this.posY;
        // For every type except these six, mirroring follows the target's alive flag.
        if (this.typeId != 72 && this.typeId != 112 && this.typeId != 113 && this.typeId != 182 && this.typeId != 133 && this.typeId != 134) {
            this.flipped = gameObject.alive;
        }
        this.posX = (short)n2;
        this.posY = (short)posY;
        ++this.frame2;
        // With endless loops the frame wraps to 0 at frameCount; otherwise it runs on to the
        // end-of-cycle check below.
        if (this.frameCount > 0 && this.loops == -1 && this.frame2 >= this.frameCount) {
            this.frame2 = 0;
        }
        // Walks backward so that removing a hidden child does not skip the next one.
        for (int i = this.children2.size() - 1; i >= 0; --i) {
            final Turret turret = (Turret)this.children2.elementAt(i);
            final Turret turret2 = turret;
            turret2.posX += n3;
            final Turret turret3 = turret;
            turret3.posY += n4;
            turret.advanceFrame();
            if (turret.isHidden()) {
                this.children2.removeElement(turret);
            }
        }
        // Spawn the parts whose start frame is reached and track the longest sequence
        for (int j = 0; j < this.getDef().parts.length; ++j) {
            // A Turret is built for every part on every step, even when it is not spawned, because
            // its animation length extends frameCount. For example, the part at index 2 whose
            // animation has 5 frames makes the cycle at least 7.
            Turret turret4;
            if (this.flipped) {
                turret4 = new Turret(this.getDef().parts[j].spriteId, this.posX - this.getDef().parts[j].offsetX, this.posY + this.getDef().parts[j].offsetY);
            }
            else {
                turret4 = new Turret(this.getDef().parts[j].spriteId, this.posX + this.getDef().parts[j].offsetX, this.posY + this.getDef().parts[j].offsetY);
            }
            turret4.mirrorX = this.flipped;
            // A part is added only on the frame equal to its layer, so a layer that frame2 never
            // reaches never spawns.
            if (this.frame2 == this.getDef().parts[j].layer) {
                this.children2.addElement(turret4);
            }
            if (turret4.currentAnim().parts.length + j > this.frameCount) {
                this.frameCount = turret4.currentAnim().parts.length + j;
            }
        }
        for (int k = this.children2.size() - 1; k >= 0; --k) {
            this.children2.elementAt(k);
            // Parts go to the draw list only while the target is not busy.
            if (!gameObject.isBusy()) {
                GameScreen.getInstance().addObject((GameObject)this.children2.elementAt(k));
            }
        }
        // At the end of a cycle the frame returns to -1, so the next step starts at 0, and a
        // positive loop count drops by one; reaching 0 makes isDone true.
        if (this.frame2 >= this.frameCount) {
            this.frame2 = -1;
            if (this.loops > 0) {
                --this.loops;
            }
        }
    }
    
    /**
     * Advances one frame and spawns that frame's parts without animating existing children. Unlike
     * the other steps, the wrap here applies for every loop count and lowers a positive count when
     * it wraps.
     */
    public final void flush() {
        ++this.frame2;
        if (this.frameCount > 0 && this.frame2 >= this.frameCount) {
            this.frame2 = 0;
            if (this.loops > 0) {
                --this.loops;
            }
        }
        for (int i = 0; i < this.getDef().parts.length; ++i) {
            Turret turret;
            if (this.flipped) {
                turret = new Turret(this.getDef().parts[i].spriteId, this.posX - this.getDef().parts[i].offsetX, this.posY + this.getDef().parts[i].offsetY);
            }
            else {
                turret = new Turret(this.getDef().parts[i].spriteId, this.posX + this.getDef().parts[i].offsetX, this.posY + this.getDef().parts[i].offsetY);
            }
            turret.mirrorX = this.flipped;
            if (this.frame2 == this.getDef().parts[i].layer) {
                this.children2.addElement(turret);
            }
            if (turret.currentAnim().parts.length + i > this.frameCount) {
                this.frameCount = turret.currentAnim().parts.length + i;
            }
        }
        // Children are handed over only while loops is not 0, but they are cleared either way, so
        // each flush starts with an empty list.
        if (this.loops != 0) {
            GameScreen.getInstance().events.addAll(this.children2);
        }
        this.children2.removeAllElements();
    }
    
    /**
     * Runs the same cycle as followTarget without a target, but spawns before animating, so new
     * parts already advance one frame on the step they appear.
     */
    public final void update() {
        ++this.frame2;
        if (this.frameCount > 0 && this.loops == -1 && this.frame2 >= this.frameCount) {
            this.frame2 = 0;
        }
        for (int i = 0; i < this.getDef().parts.length; ++i) {
            Turret turret;
            if (this.flipped) {
                turret = new Turret(this.getDef().parts[i].spriteId, this.posX - this.getDef().parts[i].offsetX, this.posY + this.getDef().parts[i].offsetY);
            }
            else {
                turret = new Turret(this.getDef().parts[i].spriteId, this.posX + this.getDef().parts[i].offsetX, this.posY + this.getDef().parts[i].offsetY);
            }
            turret.mirrorX = this.flipped;
            if (this.frame2 == this.getDef().parts[i].layer) {
                this.children2.addElement(turret);
            }
            if (turret.currentAnim().parts.length + i > this.frameCount) {
                this.frameCount = turret.currentAnim().parts.length + i;
            }
        }
        for (int j = this.children2.size() - 1; j >= 0; --j) {
            final Turret turret2 = (Turret)this.children2.elementAt(j);
            turret2.advanceFrame();
            if (turret2.isHidden()) {
                this.children2.removeElement(turret2);
            }
        }
        if (this.frame2 >= this.frameCount) {
            this.frame2 = -1;
            if (this.loops > 0) {
                --this.loops;
            }
        }
    }
    
    /**
     * Draws children through draw4 at the given coordinates instead of draw2, and nothing once
     * done.
     */
    public final void renderAt(final CanvasRenderer canvasRenderer, final int n, final int n2) {
        if (this.isDone()) {
            return;
        }
        for (int i = 0; i < this.children2.size(); ++i) {
            ((Turret)this.children2.elementAt(i)).draw4(canvasRenderer, n, n2);
        }
    }
}
