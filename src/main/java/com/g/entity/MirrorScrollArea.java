/*
 * Passes drags on to a second ScrollArea so the two scroll together. Hover updates restart the
 * drag on both areas instead of marking an item.
 */
package com.g.entity;

public final class MirrorScrollArea extends ScrollArea
{
	private ScrollArea delegate;

	public MirrorScrollArea(final byte orientation, final int posX, final int posY, final int width, final int height, final int cellSize, final int count, final ScrollArea delegate)
	{
		// Always vertical with a count of 1, whatever orientation and count are passed.
		super((byte)1, posX, posY, width, height, cellSize, 1);
		this.delegate = delegate;
	}

	@Override
	public final void updatePosition()
	{
		super.updatePosition();
	}

	@Override
	public final void beginDrag(final int x, final int y)
	{
		super.beginDrag(x, y);
		this.delegate.beginDrag(x, y);
	}

	@Override
	public final void scrollBy(final int dx, final int dy)
	{
		super.scrollBy(dx, dy);
		this.delegate.scrollBy(dx, dy);
		this.touchIndex = -1;
	}

	@Override
	public final void updateHover(final int x, final int y)
	{
		super.beginDrag(x, y);
		this.delegate.beginDrag(x, y);
		this.touchIndex = -1;
	}
}
