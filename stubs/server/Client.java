// Stand-in game server (not the real one): one client connection, its frames both ways.
package server;

import com.game.text.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * One connection. The server speaks first: a key frame with a 1-byte key (so no byte shift either
 * way), the maps' tile images S-123/-108, then the version answer S-123/-116. Client frames are type, u16 length, body; a type of
 * -128 is an ordinary short frame too.
 */
public final class Client implements Runnable {
	public final GameServer server;
	public final World world;
	private final Socket socket;
	private final DataOutputStream out;
	/** The logged-in account, and the hero in the world (null until chosen). */
	public Account account;
	public HeroState hero;

	Client(GameServer server, Socket socket) throws IOException {
		this.server = server;
		this.world = server.world;
		this.socket = socket;
		socket.setTcpNoDelay(true);
		this.out = new DataOutputStream(socket.getOutputStream());
	}

	/** Sends the packet as the client reads frames (key length 1: no shift). */
	public synchronized void send(Packet p) {
		byte[] data = p.encode(" ");
		if (data == null) {
			return;
		}
		try {
			this.out.write(data);
			this.out.flush();
		} catch (IOException e) {
			close();
		}
	}

	public void close() {
		try {
			this.socket.close();
		} catch (IOException e) {
		}
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(this.socket.getInputStream());
			synchronized (this) {
				this.out.write(new byte[]{0, 0, 1, 0x6b});
				this.out.flush();
			}
			send(WorldHandler.trees());
			Packet version = new Packet((byte) -123);
			version.writeByte(-116);
			version.writeBoolean(false);
			send(version);
			while (true) {
				byte type = in.readByte();
				byte[] body = new byte[in.readUnsignedShort()];
				in.readFully(body);
				dispatch(type, body);
			}
		} catch (IOException e) {
			// end of the connection
		} finally {
			close();
			WorldHandler.left(this);
			this.world.removeClient(this);
		}
	}

	void dispatch(byte type, byte[] body) {
		for (int i = 0; i < this.server.handlers.size(); i++) {
			try {
				if (((Handler) this.server.handlers.elementAt(i)).handle(this, type, new Packet(type, body.clone()))) {
					return;
				}
			} catch (Exception e) {
				System.err.println("stand-in server: message " + type + ": " + e);
			}
		}
	}
}
