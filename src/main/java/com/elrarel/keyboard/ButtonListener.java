/*
 * Callbacks for reacting when a Button2 is pressed or released.
 */
package com.elrarel.keyboard;

import com.app.ui.Button2;

public interface ButtonListener
{
    public void onButtonReleased(Button2 button);
    public void onButtonPressed(Button2 button);
}
