package com.g.entity;

/** A title the hero may wear; init takes a leading colour code ("c#red") off the text as its colour. */
public final class Choice {
	public String text;
	public int color = -1;

	public final void init() {
		for (int i = 0; i < WordMatch.colors.length; i++) {
			final WordMatch match = WordMatch.colors[i];
			if (this.text.startsWith(match.word)) {
				this.color = match.color;
				this.text = this.text.substring(match.word.length());
				return;
			}
		}
	}
}
