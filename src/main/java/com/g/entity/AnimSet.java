/*
 * Sequence of frame parts; Turret draws one part per frame and uses count as its depth.
 */
package com.g.entity;

public final class AnimSet
{

    public FramePart2 parts[];
    public byte count;
}
