package com.g.entity;

/** A code inside chat text: kind 0 (colors) colours the text, kind 1 (entries) is an emoticon drawn with effect icon; the first 35 are the picker's. */
public final class WordMatch {
	public String word;
	public byte kind;
	public int color;
	public int icon;
	public static WordMatch[] entries;
	public static WordMatch[] colors;

	public WordMatch(final String word, final int kind, final int color, final int icon) {
		this.word = word;
		this.kind = (byte) kind;
		this.color = color;
		this.icon = icon;
	}

	static {
		final String[] names = {"white", "yellow", "red", "green", "blue", "cyan", "task"};
		final int[] values = {-1, -2560, -65536, -16711936, -16744193, -16711681, -37888};
		entries = new WordMatch[37];
		colors = new WordMatch[names.length];
		for (int i = 0; i < 35; i++) {
			entries[i] = new WordMatch(":-" + (i < 10 ? "0" : "") + i, 1, -1, i);
		}
		entries[35] = new WordMatch(":-loa", 1, -1, 35);
		// CommandMenu puts it before each row that has no code of its own.
		entries[36] = new WordMatch(":-chat", 1, -1, 36);
		for (int i = 0; i < names.length; i++) {
			colors[i] = new WordMatch("c#" + names[i], 0, values[i], -1);
		}
	}
}
