/*
 * Tests points against obstacle paths and searches around them: isBlocked drives findFreePoint's
 * outward ring search, while findNearestBlockEdge casts a vertical segment from a point and picks
 * the closest crossing among obstacles and the game screen's dialog lines.
 */
package com.g.entity;

public final class CollisionChecker {

	public com.g.entity.Path[] obstacles;

	public CollisionChecker( com.g.entity.Path[] obstacles ) { this.obstacles = obstacles; }

	/**
	 * A null obstacle array blocks nothing; otherwise the first path containing the point returns
	 * true.
	 */
	public final boolean isBlocked(final int x, final int y) {
		if ( obstacles != null ) {
			for (int i=0; i < obstacles.length; ++i) 
			{
				if ( obstacles[i].containsPoint( x, y ) ) { return true; }
			}		
		}
		return false;
	}
	
	public final com.g.screen.Point findFreePoint(int x, final int y) {
		if ( !isBlocked( x, y ) ) { return com.g.screen.Point.create(x,y); }
		// Each ring tries x+step, y+step, x-step, y-step, then the four diagonals, so with (10,10)
		// blocked and (11,10) free the result is (11,10); the search gives up after distance 999.
		for (int step = 1; step < 1000; ++step) //try free space
		{
			if ( !isBlocked(x+step,y)) { return com.g.screen.Point.create(x+step,y); }
			if ( !isBlocked(x,y+step)) { return com.g.screen.Point.create(x,y+step); }
			if ( !isBlocked(x-step,y)) { return com.g.screen.Point.create(x-step,y); }
			if ( !isBlocked(x,y-step)) { return com.g.screen.Point.create(x,y-step); }
			if ( !isBlocked(x+step,y+step)) { return com.g.screen.Point.create(x+step,y+step); }
			if ( !isBlocked(x-step,y+step)) { return com.g.screen.Point.create(x-step,y+step); }
			if ( !isBlocked(x+step,y-step)) { return com.g.screen.Point.create(x+step,y-step); }
			if ( !isBlocked(x-step,y-step)) { return com.g.screen.Point.create(x-step,y-step); }
		}
		return com.g.screen.Point.create(x,y); //nothing found return given
	}
	
	public final com.g.screen.Point findNearestBlockEdge(final int x,final int y) {
		// Any exception during the search yields null, the same as finding no crossing.
		try {
		final com.g.screen.Point start = com.g.screen.Point.create(x, y);
		// The segment keeps the start's x and ends 10 past the screen height, so crossings lie on
		// that vertical line.
		final com.g.screen.Point notFound = com.g.screen.Point.create(start.posX, com.game.screen.GameScreen.getInstance().heightPx+10);
		final java.util.Vector foundPoints = new java.util.Vector();
		
		if ( obstacles != null ) {
			for (int i=0; i < obstacles.length; ++i) { foundPoints.addAll( obstacles[i].intersectSegments(start, notFound) ); }
		}
		
		 //find intersections on dialog lines
		for ( int i=0; i < com.game.screen.GameScreen.getInstance().dialogLines.size(); ++i) {
		  for ( int j=0; j < ((com.g.entity.Path) com.game.screen.GameScreen.getInstance().dialogLines.get(i)).points.length-1; ++j ) {
		    final com.g.screen.Point found = com.g.entity.Util.intersect(start, notFound, ((com.g.entity.Path) com.game.screen.GameScreen.getInstance().dialogLines.get(i)).points[j], ((com.g.entity.Path) com.game.screen.GameScreen.getInstance().dialogLines.get(i)).points[j+1]);
		    if ( found != null ) { foundPoints.add( found ); }
		  }
		}
			
		if ( foundPoints.size() > 0 ) {
		  com.g.screen.Point nearest = null;
		  int diff = 0;
		  for ( int i=0; i < foundPoints.size(); ++i ) {
			final com.g.screen.Point p = (com.g.screen.Point) foundPoints.get(i); 
		    // The first candidate always seeds diff; later ones win only when strictly closer in
		    // y, so ties keep the earlier point.
		    if ( i == 0 || com.g.entity.Util.abs( p.posY - start.posY) < diff ) {
		      diff = com.g.entity.Util.abs( p.posY - start.posY);
		      nearest = p;
		    }
		  }

		  return nearest;		  
		} else { return null; }
		} catch(final Exception e) { return null; }
	}

}
