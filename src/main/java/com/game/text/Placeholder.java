/*
 * Declares an empty final class with no members.
 */
package com.game.text;

public final class Placeholder {
}
