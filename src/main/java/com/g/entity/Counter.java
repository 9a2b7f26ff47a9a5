/*
 * Holds one integer value that callers read and change directly.
 */
package com.g.entity;

public final class Counter {
    public int value;
}
