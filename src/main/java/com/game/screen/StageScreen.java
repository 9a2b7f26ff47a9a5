package com.game.screen;

/**
 * A root screen that plays a staged scene; slots counts the steps done, and the story dialog
 * points at its next button while it is 0.
 */
public abstract class StageScreen extends Screen {
    public int slots;
}
