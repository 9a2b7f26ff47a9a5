package com.game.itemmenu;

/**
 * One wrapped row of popup text: kind tells the painter how to draw it (0 title, other kinds per
 * panel), or color and background give its colours.
 */
public final class TextLine {
	public int kind;
	public String text;
	public int color;
	public int background;

	public TextLine(int kind, String text) {
		this.kind = kind;
		this.text = text;
	}

	public TextLine(String text, int color, int background) {
		this.text = text;
		this.color = color;
		this.background = background;
	}
}
