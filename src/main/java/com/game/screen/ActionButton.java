package com.game.screen;

import com.g.screen.Panel;
import com.app.ui.Button2;

final class ActionButton extends Button2 {
    private LoginMenu owner;

    public ActionButton(LoginMenu owner, int x, int y, int width, String text,
                        Panel panel, int cmdY, int cmdX) {
        super(x, y, 120, text, panel, -11, 0);
        this.owner = owner;
    }

    // Any change of the typed name fills the saved password of that account.
    @Override
    protected final void relayout() {
        super.relayout();
        String name = owner.userField.getText();
        owner.selectAccount(name);
    }
}
