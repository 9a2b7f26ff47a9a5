package com.g.entity;

import com.g.screen.Point;
import java.util.Vector;

/**
 * The local hero's walk to a tapped spot: findPath queues the spot (moved off obstacles), with a
 * detour round the corner of an obstacle that blocks the straight way; step hands the hero one
 * point at a time when it has nothing else to walk to.
 */
public final class Messages {
	private static Vector pending = new Vector();

	public static void findPath(final CollisionChecker grid, final int x, final int y) {
		pending.removeAllElements();
		final Hero hero = Hero.getInstance();
		final Point dest = grid.findFreePoint(x, y);
		final Point from = Point.create(hero.posX, hero.posY);
		if (grid.obstacles != null) {
			for (int i = 0; i < grid.obstacles.length; i++) {
				final Path p = grid.obstacles[i];
				if (p.intersectSegments(from, dest).size() == 0) {
					continue;
				}
				Point best = null;
				int bestLength = Integer.MAX_VALUE;
				final int[] xs = {p.boundsLeft - 10, p.boundsRight + 10};
				final int[] ys = {p.boundsTop - 10, p.boundsBottom + 10};
				for (int a = 0; a < 2; a++) {
					for (int b = 0; b < 2; b++) {
						final Point c = Point.create(xs[a], ys[b]);
						final int length = Util.distance(from.posX, from.posY, c.posX, c.posY) + Util.distance(c.posX, c.posY, dest.posX, dest.posY);
						if (!grid.isBlocked(c.posX, c.posY) && length < bestLength) {
							best = c;
							bestLength = length;
						}
					}
				}
				if (best != null) {
					pending.addElement(best);
				}
				break;
			}
		}
		pending.addElement(dest);
	}

	public static void step() {
		final Hero hero = Hero.getInstance();
		if (pending.size() > 0 && hero.target == null && hero.waypoints.size() == 0) {
			final Point p = (Point) pending.elementAt(0);
			pending.removeElementAt(0);
			hero.target = new Marker(p.posX, p.posY, hero.size);
			hero.faceTarget(hero.target);
		}
	}

	public static boolean hasPath() {
		return pending.size() > 0;
	}

	public static boolean isBusy() {
		return pending.size() > 0;
	}

	public static Vector getPending() {
		return pending;
	}

	public static void clear() {
		pending.removeAllElements();
	}
}
