/*
 * Holds a text string, and the constructor ignores its int argument.
 */
package com.g.entity;

public final class Tag {
    public String text;

    public Tag(int i) {}
}
