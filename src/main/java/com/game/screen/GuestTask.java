/*
 * Runs on its own thread, started by GuestMenu.login: stores one built login packet in
 * IntroScreen.packet, builds a second and sends it, logging any failure and closing the sent
 * packet.
 */
package com.game.screen;

import com.game.ui.IntroScreen;
import com.game.text.Packet;
import com.g.entity.Util;

final class GuestTask implements Runnable {
    private GuestMenu owner;

    GuestTask(GuestMenu owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Packet packet = null;
        try {
            IntroScreen.packet = GuestMenu.buildPacket();
            packet = GuestMenu.buildPacket();
            packet.send();
        } catch (Exception e) {
            Util.logError();
        } finally {
            if (packet != null) {
                packet.close();
            }
        }
    }
}
