package com.game.text;

import com.g.entity.Bounds;
import com.g.entity.ScrollArea;
import com.g.entity.Util;
import com.g.screen.Point;

/**
 * Touch areas of a panel, in its local coordinates. index is the area hit by the last press (-1:
 * none); state is 0 while that press lasts.
 */
public final class HitAreaSet {
	public Bounds[] bounds;
	public int index = -1;
	public int state = 1;
	public Point dragPoint;
	public Point releasePoint;
	private int pressX;
	private int pressY;

	// The first area in the list wins: panels add their catch-all areas (whole panel or screen) last.
	private int find(int x, int y) {
		for (int i = 0; i < this.bounds.length; ++i) {
			Bounds b = this.bounds[i];
			if (b != null && x >= b.left && x < b.right && y >= b.top && y < b.bottom) {
				return i;
			}
		}
		return -1;
	}

	public final int hitTest(int x, int y) {
		this.index = this.bounds == null ? -1 : find(x, y);
		if (this.index >= 0) {
			Bounds b = this.bounds[this.index];
			this.state = 0;
			b.time = Util.now();
			this.pressX = x;
			this.pressY = y;
			if (b.owner != null) {
				b.owner.beginDrag(x - b.left, y - b.top);
			}
		}
		return this.index;
	}

	/** The area under the release point, if it is the one pressed; ends the press. */
	public final Bounds findBounds(int x, int y) {
		int i = find(x, y);
		Bounds b = i >= 0 && i == this.index ? this.bounds[i] : null;
		this.index = -1;
		this.state = 1;
		if (b != null && b.owner != null) {
			b.owner.updateHover(x - b.left, y - b.top);
		}
		return b;
	}

	public final Bounds findAt(int x, int y) {
		int i = find(x, y);
		return i >= 0 ? this.bounds[i] : null;
	}

	/** Scrolls the captured area by the distance from the press point. */
	public final void drag(ScrollArea gesture, int x, int y) {
		if (this.index >= 0) {
			gesture.scrollBy(x - this.pressX, y - this.pressY);
		}
	}
}
