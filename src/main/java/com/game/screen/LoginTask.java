/*
 * Runs on its own thread, started by LoginMenu.login: stores one packet from buildLoginPacket in
 * IntroScreen.packet, builds a second and sends it, logging any failure and closing the sent
 * packet.
 */
package com.game.screen;

import com.game.ui.IntroScreen;
import com.game.text.Packet;
import com.g.entity.Util;

final class LoginTask implements Runnable {
    private LoginMenu owner;

    LoginTask(LoginMenu owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Packet packet = null;
        try {
            IntroScreen.packet = owner.buildLoginPacket();
            packet = owner.buildLoginPacket();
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
