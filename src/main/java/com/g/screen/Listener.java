/*
 * Callbacks for entering, leaving, ticking and receiving packets.
 */
package com.g.screen;

import com.game.text.Packet;

public interface Listener {
   void onEnter();

   void onExit();

   void onTick();

   void onEvent(Packet packet);
}
