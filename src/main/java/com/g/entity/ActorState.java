/*
 * Holds a small record of a state number, level, count and keyframe parts; copying duplicates the
 * numbers but reuses the same parts array.
 */
package com.g.entity;

public final class ActorState
{
    public int state;
    public int level;
    public int count;
    public Keyframe[] parts;
    
    public ActorState() {
        this.count = 0;
    }
    
    /**
     * Active means state is exactly 2; every other value counts as inactive.
     */
    public final boolean isActive() {
        return this.state == 2;
    }
    
    // Shallow copy: the parts array is shared
    public final ActorState copy() {
        final ActorState actorState = new ActorState();
        actorState.state = this.state;
        actorState.level = this.level;
        actorState.count = this.count;
        actorState.parts = this.parts;
        return actorState;
    }
    
    @Override
    public final Object clone() {
        // Returns the same shallow copy as copy, typed as Object, so callers must cast it back to
        // ActorState.
        return this.copy();
    }
}
