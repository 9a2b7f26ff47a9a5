// Stand-in game server (not the real one): an account kept in memory.
package server;

import java.util.Vector;

public final class Account {
	public String name;
	public String password;
	/** The account's heroes (HeroState), in the order the character list shows them. */
	public Vector heroes = new Vector();

	public Account(String name, String password) {
		this.name = name;
		this.password = password;
	}
}
