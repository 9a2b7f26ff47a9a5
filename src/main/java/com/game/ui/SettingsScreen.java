/*
 * Offers two styled items bound to one list box that reflects stored boolean setting 9. Whenever
 * dispatchEvent receives type 1000, it stores true for setting 9 when the list box's scroll is 0
 * and false otherwise.
 */
package com.game.ui;

import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;

public final class SettingsScreen extends SimpleScreen {

    private com.g.entity.ListBox settingItem;

    public SettingsScreen(ScreenHost host) {
        super.content = host;
        super.positionPage(180, 100);
        // The id 1000 must match the type checked in dispatchEvent. The initial state comes from
        // the stored setting: option 0 while it is true, as dispatchEvent stores it.
        settingItem = new com.g.entity.ListBox(1000,
                com.g.entity.Platform.getInstance().getBoolean(9) ? 0 : 1);
        // Both items are given the same settingItem, so dispatchEvent reads one scroll value
        // whichever item is used.
        super.addStyledItem(15, 40, com.g.entity.Strings.optionOneLabel, this, settingItem);
        super.addStyledItem(15, 65, com.g.entity.Strings.optionTwoLabel, this, settingItem);
    }

    @Override
    public final void update() {
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void dispatchEvent(int type, Object data, com.g.screen.Panel2 source) {
        if (type == 1000) {
            com.g.entity.Platform.getInstance()
                    .setBoolean(9, settingItem.scroll == 0);
        }
    }

    @Override
    public final void paint(com.app.graphics.CanvasRenderer g) {
        super.updateAndDraw(g, super.posX, super.posY, super.width, super.height,
                com.g.entity.Strings.settingsTitles[1], (byte) 2, false);
    }

    @Override
    public final void onAreaSelected(com.g.entity.Bounds area, int x, int y) {
    }
}
