package com.elrarel.keyboard;

import com.badlogic.gdx.Input;

/**
 * Platform hook for a native text dialog; the result is delivered to the listener.
 */
public interface TextInputHandler
{
    /**
     * Asks the user for text; the result goes to the given listener.
     * @param listener receives the entered text
     * @param title the title of the dialog
     * @param text the predefined text in the input field
     * @param hint the hint to be displayed in the input field */
    void showTextInput(Input.TextInputListener listener, String title, String text, String hint);
}
