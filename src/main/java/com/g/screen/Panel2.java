/*
 * Abstract screen entity whose subclasses supply hit areas, painting and tick logic. rebuildAreas
 * fills a HitAreaSet from buildAreas, and a PositionedSprite shifts those areas by its parent's
 * position. The paint helpers move the canvas to the entity's offset, draw, and then restore the
 * caller's translation. isExpired checks the area set's state and how long ago an area's time was
 * set.
 */
package com.g.screen;

import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Util;
import com.g.entity.ScrollArea;
import com.game.text.DragTracker;
import com.app.GameApp;
import com.game.text.HitAreaSet;

import java.util.Vector;

public abstract class Panel2 extends Entity {
	// Copies the areas from buildAreas(); a PositionedSprite shifts them by its parent's position
	public final void rebuildAreas() {
		try {
			// The set is created on first use, so later code can read areas.bounds after any
			// rebuild.
			if ( areas == null )
				areas = new HitAreaSet();

			final Vector vector = buildAreas();
			int i = 0;
			// A null list gives an empty array, not a null one, so loops and isExpired see length
			// zero.
			if ( vector == null ) {
				areas.bounds = new Bounds[0];
				return;
			}
			areas.bounds = new Bounds[vector.size()];
			if ( !( this instanceof PositionedSprite ) ) {				
				for ( i = 0; i < vector.size(); i++ )
					areas.bounds[i] = (Bounds) vector.elementAt( i );

				return;
			}

			final PositionedSprite sprite = ( ( PositionedSprite ) this );
			while ( i < vector.size() ) {
				areas.bounds[i] = (Bounds) vector.elementAt( i );

				// The Bounds objects from the list are changed in place: left 10 with parent posX
				// 50 becomes 60.
				areas.bounds[i].left += sprite.parent.posX;
				areas.bounds[i].right += sprite.parent.posX;
				areas.bounds[i].top += sprite.parent.posY;
				areas.bounds[i].bottom += sprite.parent.posY;
				i++;
			}
		} catch ( Exception e ) {
			// An error, such as a list element that is not a Bounds, is only logged and can leave
			// the array partly filled.
			Util.logError();
		}
	}
	
	public abstract void update();

	public abstract void paint( CanvasRenderer canvas );

	public void renderTo( CanvasRenderer canvas, ScrollArea scroll ) {
		scroll.draw3( canvas, getOffsetX(), getOffsetY(), scroll.width, scroll.height );
	}

	public abstract void onAreaSelected( Bounds area, int x, int y );

	public abstract Vector buildAreas();

	public void paintOrigin( CanvasRenderer canvas ) {
		applyOffset( canvas, 0, 0 );
		// The clip covers the whole screen, so any earlier clip no longer limits drawing.
		canvas.setClip( 0, 0, GameApp.getInstance().screenWidth, GameApp.getInstance().screenHeight );
		canvas.translate( getOffsetX(), getOffsetY() );
	}

	// Resets the canvas translation and moves it to (x, y)
	@Override
	public final void applyOffset( CanvasRenderer canvas, int x, int y ) {
		canvas.translate( -canvas.getOffsetX(), -canvas.getOffsetY() );
		canvas.translate( x, y );
	}

	public final void drawBy( CanvasRenderer canvas, ScrollArea scroll ) {
		scroll.drawAt( canvas, getOffsetX(), getOffsetY() );
	}

	public final void paintContent( CanvasRenderer canvas ) {
		// The caller's translation is saved so that paint draws relative to the entity's offset
		// and the caller's offset comes back afterwards.
		final int offsetX = canvas.getOffsetX();
		final int offsetY = canvas.getOffsetY();
		applyOffset( canvas, getOffsetX(), getOffsetY() );
		paint( canvas );
		applyOffset( canvas, offsetX, offsetY );
	}

	public abstract void onTick();

	public final void paintHitAreas( CanvasRenderer canvas ) {
		final int offsetX = canvas.getOffsetX();
		final int offsetY = canvas.getOffsetY();
		// This uses posX and posY directly, so an overridden getOffsetX or getOffsetY does not
		// move the outlines.
		applyOffset( canvas, posX, posY );
		canvas.setSolidColor( -65536 );
		if ( areas != null ) {
			for ( int i = 0; i < areas.bounds.length; i++ )
				if ( areas.bounds[i] != null )
					canvas.drawFrame( areas.bounds[i].left, areas.bounds[i].top, areas.bounds[i].right - areas.bounds[i].left, areas.bounds[i].bottom - areas.bounds[i].top );
		}
		applyOffset( canvas, offsetX, offsetY );
	}

	public DragTracker dragState = new DragTracker();

	public void onRelease() {
	}

	public int getOffsetX() {
		return posX;
	}

	public int getOffsetY() {
		return posY;
	}

	public HitAreaSet areas;
	
	// True when the state is zero and the indexed area's time is at least 100 ms old
	public final boolean isExpired(int index) {
		if ( areas == null )
			return false;
		final HitAreaSet current = areas;
		if ( index < 0 || index >= current.bounds.length )
			return false;
		// For an area with time 1000, a clock of 1099 gives false and 1100 gives true.
		if ( current.state != 0 || Util.now() - current.bounds[index].time < 100L )
			return false;
		return true;
	}
}
