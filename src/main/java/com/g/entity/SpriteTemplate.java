/*
 * Per-type data that ActorSprite reads through getTemplate: size, frame lists, drawable parts,
 * labels and ids.
 */
package com.g.entity;

public final class SpriteTemplate {
    public short width;
    public short height;
    public byte[][] frames;
    public AnimSet[] parts;
    public short pivot;
    public String name;
    public String title;
    public int spriteId;
    public int iconId;
    public short scaleX, scaleY;

    public SpriteTemplate(int nid) {
    }
}
