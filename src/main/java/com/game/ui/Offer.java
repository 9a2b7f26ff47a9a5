package com.game.ui;

/** One row of an offer or ranking list, as GameScreen reads it from the server. */
public final class Offer {
	public String name;
	public int level;
	public int cost;
	public int quantity;
	public String description;
	public String percentText;
}
