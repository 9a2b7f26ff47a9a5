// Stand-in game server (not the real one): account login, platform-token login and registration.
package server;

import com.game.text.Packet;

import java.io.IOException;

/**
 * C-123/-127 [str account, str password, i, i]: the first login of an account creates it; a known
 * account with another password is refused. C-123/-76 [str token, i, i]: the token names the
 * account. C-123/-124 [str name, str password, str code, i, i] (the login dialog): as a login, and
 * the client saves the account (S-123/-128). C-128 [str name, str password, b, str, i, i] (the
 * account form): registers a new account (S-123/-124, the client saves it).
 */
public final class LoginHandler implements Handler {
	public boolean handle(Client c, byte type, Packet msg) throws IOException {
		if (type == -128) {
			return register(c, msg);
		}
		if (type != -123) {
			return false;
		}
		switch (msg.readByte()) {
			case -127: {
				login(c, msg.readString(), msg.readString(), false);
				return true;
			}
			case -76: {
				String token = msg.readString();
				login(c, token, null, false);
				return true;
			}
			case -124: {
				String name = msg.readString();
				String password = msg.readString();
				login(c, name, password, true);
				return true;
			}
			default:
				return false;
		}
	}

	/** A null password (platform token) is not checked. */
	private static void login(Client c, String name, String password, boolean save) throws IOException {
		name = name.trim();
		if (name.length() == 0 || (password != null && password.length() == 0)) {
			refuse(c, "Tài khoản và mật khẩu không được để trống.");
			return;
		}
		Account a = c.world.findAccount(name);
		if (a != null && password != null && !a.password.equals(password)) {
			refuse(c, "Sai mật khẩu.");
			return;
		}
		a = c.world.openAccount(name, password == null ? name : password);
		c.account = a;
		c.hero = null;
		c.world.addClient(c);
		if (save) {
			Packet p = new Packet((byte) -123);
			p.writeByte(-128);
			c.send(p);
		}
		CharacterHandler.sendList(c);
	}

	private static boolean register(Client c, Packet msg) throws IOException {
		String name;
		String password;
		try {
			name = msg.readString().trim();
			password = msg.readString();
			msg.readByte();
			msg.readString();
			msg.readInt();
			msg.readInt();
		} catch (IOException e) {
			// not the account form's message
			return false;
		}
		// The form shows two spinners.
		for (int i = 0; i < 2; i++) {
			Packet p = new Packet((byte) -123);
			p.writeByte(-113);
			c.send(p);
		}
		if (name.length() == 0 || password.length() == 0) {
			message(c, "Tài khoản và mật khẩu không được để trống.");
		} else if (c.world.findAccount(name) != null) {
			message(c, "Tài khoản " + name + " đã có người dùng.");
		} else {
			c.world.openAccount(name, password);
			Packet p = new Packet((byte) -123);
			p.writeByte(-124);
			c.send(p);
			message(c, "Đã đăng ký tài khoản " + name + ".");
		}
		return true;
	}

	/** The client's own refusal: the spinner goes (S-123/-113), then a message (S-123/-123). */
	public static void refuse(Client c, String text) throws IOException {
		Packet p = new Packet((byte) -123);
		p.writeByte(-113);
		c.send(p);
		message(c, text);
	}

	public static void message(Client c, String text) throws IOException {
		Packet p = new Packet((byte) -123);
		p.writeByte(-123);
		p.writeString(text);
		c.send(p);
	}
}
