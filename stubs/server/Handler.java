// Stand-in game server (not the real one): one job's share of the client's messages.
package server;

import com.game.text.Packet;

import java.io.IOException;

/**
 * Answers the client messages of one job. type is the frame type; for the wrapped types
 * (-125, -123, -122, ...) the handler reads the sub-byte from msg itself. Each handler gets its own
 * reader over the body. Returns true when the message was handled.
 */
public interface Handler {
	boolean handle(Client c, byte type, Packet msg) throws IOException;
}
