package server;

import com.game.text.Packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A second player for the job tests: a plain loopback socket to the stand-in server speaking the
 * client's own messages through the client's Packet class (Packet.encode, 1-byte key so no shift),
 * logged in and in the world with a hero the server made. Received messages queue up in order.
 */
public final class Peer {
	private final Socket socket;
	private final OutputStream out;
	private final LinkedBlockingQueue<Packet> received = new LinkedBlockingQueue<>();
	public final HeroState hero;

	/** Logs in as account (made with one hero of that name if new) and enters the world with it. */
	public Peer(String account, String heroName) throws Exception {
		this.hero = GameHarness.heroOf(account, heroName);
		this.socket = new Socket("127.0.0.1", GameHarness.port);
		this.out = this.socket.getOutputStream();
		final DataInputStream in = new DataInputStream(this.socket.getInputStream());
		// the key frame: 1 byte, so nothing is shifted
		in.readByte();
		in.readFully(new byte[in.readUnsignedShort()]);
		Thread t = new Thread(() -> {
			try {
				while (true) {
					byte type = in.readByte();
					int length;
					if (type == -128) {
						type = in.readByte();
						length = in.readInt();
					} else {
						length = in.readUnsignedShort();
					}
					byte[] body = new byte[length];
					in.readFully(body);
					this.received.add(new Packet(type, body));
				}
			} catch (IOException e) {
				// closed
			}
		}, "peer");
		t.setDaemon(true);
		t.start();
		Packet login = Packet.newPacketC((byte) -127);
		login.writeString(account);
		login.writeString("matkhau");
		login.writeInt(0);
		login.writeInt(0);
		send(login);
		next((byte) -122, 5000);
		Packet choose = Packet.newPacketD((byte) -127);
		choose.writeInt(0);
		send(choose);
		if (next((byte) -104, 10000) == null) {
			throw new IllegalStateException(heroName + " not in the world");
		}
	}

	public synchronized void send(Packet p) throws IOException {
		this.out.write(p.encode(" "));
		this.out.flush();
	}

	/** The next received message of that type (earlier ones of other types are dropped), or null after the time. */
	public Packet next(byte type, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			Packet p = this.received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			if (p == null || p.type == type) {
				return p;
			}
		}
	}

	public void close() throws IOException {
		this.socket.close();
	}
}
