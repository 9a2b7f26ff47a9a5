package com.game.screen;

import com.engine.event.InputListener;
import com.engine.widget.TextField;

final class ActionButton extends TextField {
    private LoginMenu owner;

    public ActionButton(LoginMenu owner, int x, int y, int width, String text,
                        InputListener panel, int cmdY, int cmdX) {
        this.owner = owner;
        super(x, y, 120, text, panel, -11, 0);
    }

    @Override
    public final void onClick() {
        String name = owner.userField.getText();
        owner.selectAccount(name);
    }
}
