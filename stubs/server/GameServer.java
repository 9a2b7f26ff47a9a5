// Stand-in game server (not the real one): listens on loopback and answers the client's own messages
// from in-memory state, so the client can be run and tested on this machine.
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Listens on 127.0.0.1 (default port 14444, the client's default server-list entry; a port
 * argument overrides it, 0 picks a free one), a thread per connection. Each client message goes
 * to the handlers in order until one handles it.
 */
public final class GameServer implements Runnable {
	public final World world;
	public final Vector handlers = new Vector();
	private final ServerSocket listener;

	public GameServer(int port) throws IOException {
		this.world = new World();
		this.listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		// One registration line per handler.
		this.handlers.addElement(new LoginHandler());
		this.handlers.addElement(new CharacterHandler());
		this.handlers.addElement(new SocialHandler(this.world));
		this.handlers.addElement(new QuestHandler());
		this.handlers.addElement(new MiscHandler());
		this.handlers.addElement(new WorldHandler());
		this.handlers.addElement(new ItemHandler());
		this.handlers.addElement(new ShopHandler());
		this.handlers.addElement(new CraftHandler());
	}

	/** Starts a server on port (0: a free port) with its accept loop on a daemon thread. */
	public static GameServer start(int port) throws IOException {
		GameServer server = new GameServer(port);
		Thread t = new Thread(server, "game-server");
		t.setDaemon(true);
		t.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 14444);
		System.out.println("Stand-in game server on 127.0.0.1:" + server.getPort());
		server.run();
	}

	public int getPort() {
		return this.listener.getLocalPort();
	}

	public void stop() {
		try {
			this.listener.close();
		} catch (IOException e) {
		}
	}

	public void run() {
		while (!this.listener.isClosed()) {
			try {
				Socket s = this.listener.accept();
				Client c = new Client(this, s);
				Thread t = new Thread(c, "game-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}
}
