/*
 * Turns event indexes into fresh ActorState copies with count reset to 0, appended in reverse
 * order.
 */
package com.g.entity;

import java.util.Vector;

public final class FrameSequence
{
    public short[] data;
    
    public final void appendTo(final Vector vector, final int n) {
        // Any exception, such as an index out of range, ends appending silently and keeps the
        // states already added.
        try {
            for (int i = this.data.length - 1; i >= 0; --i) {
                final ActorState actorState = com.app.GameApp.getInstance().events[this.data[i]].copy();
                actorState.count = 0;
                vector.addElement(actorState);
            }
        }
        catch (Exception ex) {}
    }
}
