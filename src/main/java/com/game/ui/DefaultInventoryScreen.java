/*
 * An inventory screen that opens with only the inventory tab, because it passes no extra tab
 * titles.
 */
package com.game.ui;

import com.g.screen.ScreenHost;

public final class DefaultInventoryScreen extends InventoryScreen
{
    public DefaultInventoryScreen(ScreenHost host){
        super(host, null);
    }
}
