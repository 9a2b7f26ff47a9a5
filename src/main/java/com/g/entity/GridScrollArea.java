/*
 * Adds a grid cell number to the list scrolling of ScrollArea. beginDrag records which cell was
 * pressed. updateHover reports a hover only while the pointer stays on that same cell; once the
 * pointer leaves, no hover shows until the next beginDrag.
 */
package com.g.entity;

import com.elrarel.keyboard.Shaker;

public final class GridScrollArea extends ScrollArea
{
	/**
	 * The cell pressed at drag start, numbered row by row; -1 when there is none.
	 */
	public int cellIndex = -1;
	public int visibleColumns;

	public GridScrollArea(final byte orientation, final int posX, final int posY, final int width, final int height, final int cellSize, final int count, final int visibleColumns)
	{
		super(orientation, posX, posY, width, height, cellSize, count);
		this.visibleColumns = visibleColumns;
	}

	@Override
	public final void beginDrag(final int x, final int y)
	{
		this.hoverIndex = -1;
		this.clampIndex();
		this.lastIndex = this.index;
		if (this.orientation == 1 && this.cellSize != 0)
		{
			this.touchIndex = (this.offset + y) / this.cellSize;
			// The column plus the content row times the cells per row. Example: cellSize 40, width
			// 200, offset 80, x 90 and y 50 give column 2 and row 3 with 5 cells per row, so cell
			// 17.
			this.cellIndex = x / this.cellSize + (y + this.offset) / this.cellSize * (this.width / this.cellSize);
		}
		else if (this.orientation == 0 && this.cellSize != 0)
		{
			this.touchIndex = (this.offset + x) / this.cellSize;
			// In the horizontal layout the scrolled column comes first, and the row taken from y
			// is multiplied by count.
			this.cellIndex = this.touchIndex + y / this.cellSize * this.count;
		}
	}

	@Override
	public final void updateHover(final int x, final int y)
	{
		this.clampIndex();
		if (!Util.contains(0, 0, this.width, this.height, x, y))
		{
			this.hoverIndex = -1;
			this.touchIndex = -1;
		}
		else if (this.lastIndex != this.index)
		{
			this.hoverIndex = -1;
		}
		else if (this.orientation == 1 && this.cellSize != 0 && this.touchIndex < this.count && this.touchIndex == (this.offset + y) / this.cellSize || this.orientation == 0 && this.cellSize != 0 && this.touchIndex < this.count && this.touchIndex == (this.offset + x) / this.cellSize)
		{
			this.hoverIndex = this.touchIndex;
		}
		// Whatever the branches above chose, hoverIndex becomes the cell saved at drag start and
		// is kept only if the pointer's current cell matches it.
		this.hoverIndex = this.cellIndex;
		if (this.orientation == 1 && this.cellSize != 0)
		{
			this.cellIndex = x / this.cellSize + (y + this.offset) / this.cellSize * (this.width / this.cellSize);
		}
		else if (this.orientation == 0 && this.cellSize != 0)
		{
			this.cellIndex = (this.offset + x) / this.cellSize + y / this.cellSize * this.count;
		}
		else
		{
			this.cellIndex = -1;
		}
		if (this.cellIndex != this.hoverIndex)
		{
			this.hoverIndex = -1;
			// Once cellIndex is -1, later calls copy -1 into hoverIndex, so no hover shows until
			// beginDrag runs again.
			this.cellIndex = -1;
		}
		if (this.hoverIndex >= 0) Shaker.getInstance().shake();
	}

	@Override
	public final void clampIndex()
	{
		try
		{
			// Here the floor runs before the cap, so content that fits (maxBound 0) leaves index
			// at -1. Vertical grids with no visible columns are then forced to 0. A zero cellSize
			// throws at the cap; the error is logged and the last check is skipped.
			if (this.index < 0) this.index = 0;
			if (this.index > this.maxBound / this.cellSize - 1) this.index = this.maxBound / this.cellSize - 1;
			if (this.orientation == 1 && this.cellSize != 0 && this.visibleColumns <= 0) this.index = 0;
		}
		catch (Exception e)
		{
			Util.logError();
		}
	}
}
