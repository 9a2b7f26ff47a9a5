package server;

import com.g.entity.Bounds;
import com.g.entity.Hero;
import com.g.entity.ScrollArea;
import com.g.screen.BaseScreen;
import com.game.screen.GameScreen;
import com.game.screen.SaveScreen;
import com.game.text.Packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A second player for the job tests: a plain loopback socket speaking the client's own frames
 * (Packet.encode, 1-byte key so no shift), logged in and in the world with a hero the server made.
 * Also puts the game itself into the world with a given hero, through the character screen.
 */
public final class Peer {
	private final Socket socket;
	private final OutputStream out;
	private final LinkedBlockingQueue<Packet> frames = new LinkedBlockingQueue<>();
	public final HeroState hero;

	/** Logs in as account (made with one hero of that name if new) and enters the world. */
	public Peer(String account, String heroName) throws Exception {
		this.hero = heroOf(account, heroName);
		this.socket = new Socket("127.0.0.1", GameHarness.port);
		this.out = this.socket.getOutputStream();
		final DataInputStream in = new DataInputStream(this.socket.getInputStream());
		Thread reader = new Thread(() -> {
			try {
				boolean key = true;
				while (true) {
					byte type = in.readByte();
					byte[] body = new byte[in.readUnsignedShort()];
					in.readFully(body);
					if (!key) {
						this.frames.add(new Packet(type, body));
					}
					key = false;
				}
			} catch (IOException e) {
				// closed
			}
		}, "peer");
		reader.setDaemon(true);
		reader.start();
		Packet login = Packet.newPacketC((byte) -127);
		login.writeString(account);
		login.writeString("matkhau");
		login.writeInt(0);
		login.writeInt(0);
		send(login);
		Packet choose = Packet.newPacketD((byte) -127);
		choose.writeInt(0);
		send(choose);
		expect((byte) -104, 10000);
	}

	/** The server's account and its first hero, made if missing. */
	public static HeroState heroOf(String account, String heroName) {
		World w = GameHarness.server.world;
		Account a = w.openAccount(account, "matkhau");
		if (a.heroes.isEmpty()) {
			w.newHero(a, 0, heroName);
		}
		return (HeroState) a.heroes.elementAt(0);
	}

	public void send(Packet p) throws IOException {
		synchronized (this.out) {
			this.out.write(p.encode(" "));
			this.out.flush();
		}
	}

	/** The next frame of that type (earlier ones are dropped), or an error after the time. */
	public Packet expect(byte type, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			Packet p = this.frames.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			if (p == null) {
				throw new IllegalStateException("no message " + type);
			}
			if (p.type == type) {
				return p;
			}
		}
	}

	public void close() throws IOException {
		this.socket.close();
	}

	/** Logs the game in as account and enters the world with its first hero (made if missing). */
	public static void enterWorld(String account, String heroName) throws Exception {
		GameHarness.start();
		heroOf(account, heroName);
		GameHarness.login(account, "matkhau");
		if (!GameHarness.await(() -> GameHarness.root() instanceof SaveScreen, 20000)) {
			throw new IllegalStateException("no character screen");
		}
		GameHarness.onGameThread(() -> {
			// The middle cell of the character row is the first hero.
			ScrollArea cells = new ScrollArea((byte) 1, 0, 0, 30, 30, 30, 3);
			cells.hoverIndex = 1;
			((SaveScreen) GameHarness.root()).onAreaSelected(new Bounds(3000, 0, 0, 0, 0, cells, null), 0, 0);
		});
		if (!GameHarness.await(() -> GameHarness.root() instanceof GameScreen && Hero.getInstance().inventory != null
				&& heroName.equals(Hero.getInstance().name) && GameScreen.getInstance().isIdle(), 20000)) {
			throw new IllegalStateException("not in the world");
		}
		closeWindows();
	}

	/** Closes the world's open windows the game's own way. */
	public static void closeWindows() throws Exception {
		GameHarness.onGameThread(() -> {
			for (int i = 0; i < 10 && GameScreen.getInstance().getTop() instanceof BaseScreen; i++) {
				((BaseScreen) GameScreen.getInstance().getTop()).returnToMenu();
			}
		});
	}

	/** Closes the windows and goes back to the login menu, so a later test starts its own hero. */
	public static void leaveWorld() throws Exception {
		closeWindows();
		GameHarness.loginMenu();
	}
}
