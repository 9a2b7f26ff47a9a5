/*
 * A Path that also carries a public closed flag for callers.
 */
package com.g.entity;

public final class FlaggedPath extends Path {

    public boolean closed;
}
