/*
 * Scrolls on two axes using one-pixel cells. The base index and offset drive x, while index2 and
 * pixelPos drive y, and updatePosition eases both the same way. Orientation picks which axes are
 * active: 1 is vertical, 0 horizontal and 2 both. beginDrag saves both axes, scrollBy moves them,
 * and consumeChange reports whether either one changed.
 */
package com.g.entity;

import com.app.graphics.CanvasRenderer;
import com.elrarel.keyboard.Shaker;

public final class SteppedScrollArea extends ScrollArea
{
	/**
	 * Second-axis counterparts of the base fields: pixelPos matches offset, targetPos position,
	 * index2 index, hoverSecondary touchIndex and startIndex lastIndex.
	 */
	private int velocity2;
	private int fraction2;
	private int targetPos;
	public int pixelPos;
	private int minPos;
	private int maxPos;
	public int index2;
	private int cellSize2;
	private int count2;
	private int hoverIndex2;
	private int hoverSecondary;
	private int startIndex;

	public SteppedScrollArea(final byte orientation, final int posX, final int posY, final int width, final int height, final int cellSize, final int count)
	{
		super(orientation, posX, posY, width, height, cellSize, count);
		this.hoverIndex2 = -1;
		this.hoverSecondary = -1;
		this.startIndex = -1;
		// The base constructor already called this class's setLayout with padding 1; this call
		// works out both axes again with no padding.
		this.setLayout(0, cellSize, count);
	}

	private void initSecondary(final int cellSize, final int count)
	{
		this.cellSize2 = cellSize;
		this.count2 = count;
		if (this.height < count * cellSize)
		{
			this.minPos = -(this.leadPad * cellSize);
			this.maxPos = count * cellSize - this.height;
			if (this.maxPos % cellSize != 0) this.maxPos = this.maxPos / cellSize * cellSize + cellSize;
			this.maxPos += cellSize * this.leadPad;
		}
		else
		{
			this.minPos = 0;
			this.maxPos = count * cellSize - this.height;
		}
		if (this.maxPos < 0) this.maxPos = 0;
	}

	@Override
	public final void updatePosition()
	{
		try
		{
			// The base update catches its own errors, so the second axis still eases when the
			// first axis has cell size 0. A zero cellSize2 throws here, and that is skipped
			// silently.
			super.updatePosition();
			if (this.index2 < this.minPos / this.cellSize2) this.index2 = this.minPos / this.cellSize2;
			if (this.index2 > this.maxPos / this.cellSize2) this.index2 = this.maxPos / this.cellSize2;
			this.targetPos = this.index2 * this.cellSize2;
			if (this.targetPos < this.minPos) this.targetPos = this.minPos;
			if (this.targetPos > this.maxPos) this.targetPos = this.maxPos;
			if (this.pixelPos != this.targetPos)
			{
				this.velocity2 = this.targetPos - this.pixelPos << 2;
				this.fraction2 += this.velocity2;
				this.pixelPos += this.fraction2 >> 4;
				this.fraction2 &= 0xF;
			}
		}
		catch (Exception ex) {}
	}

	@Override
	public final void beginDrag(final int x, final int y)
	{
		this.hoverIndex2 = -1;
		this.hoverIndex = -1;
		this.clampIndex();
		this.lastIndex = this.index;
		this.startIndex = this.index2;
		if (this.cellSize != 0)
		{
			this.touchIndex = (this.offset + x) / this.cellSize;
		}
		if (this.cellSize2 != 0)
		{
			this.hoverSecondary = (this.pixelPos + y) / this.cellSize2;
		}
	}

	@Override
	public final void setLayout(final int leadPad, final int cellSize, final int count)
	{
		this.leadPad = leadPad;
		if (this.orientation == 1)
		{
			// Both axes use one-pixel cells. The cellSize argument becomes the horizontal extent
			// in pixels and count the vertical one; an axis that is not used gets zero size and a
			// range of 0.
			this.setCellLayout(0, 0);
			this.initSecondary(1, count);
		}
		else if (this.orientation == 0)
		{
			this.setCellLayout(1, cellSize);
			this.initSecondary(0, 0);
		}
		else if (this.orientation == 2)
		{
			this.setCellLayout(1, cellSize);
			this.initSecondary(1, count);
		}
	}

	@Override
	public final void draw3(final CanvasRenderer g, final int dx, final int dy, final int clipW, final int clipH)
	{
		super.draw3(g, dx, dy, clipW, clipH);
		if (this.orientation == 2)
		{
			// The base translates only for orientations 0 and 1, so the two-axis case shifts both
			// axes here.
			g.translate(-this.offset, -this.pixelPos);
		}
	}

	@Override
	public final void scrollBy(final int dx, final int dy)
	{
		// There is no gain scaling here, so with one-pixel cells the index follows the drag pixel
		// for pixel. Example: lastIndex 40 and dx 15 give index 25.
		if (this.cellSize != 0)
		{
			this.index = this.lastIndex - dx / this.cellSize;
		}
		if (this.cellSize2 != 0)
		{
			this.index2 = this.startIndex - dy / this.cellSize2;
		}
	}

	@Override
	public final boolean consumeChange()
	{
		if (this.lastIndex != this.index || this.startIndex != this.index2)
		{
			this.touchIndex = -1;
			this.lastIndex = -1;
			this.hoverSecondary = -1;
			this.startIndex = -1;
			return true;
		}
		this.touchIndex = -1;
		this.lastIndex = -1;
		this.hoverSecondary = -1;
		this.startIndex = -1;
		return false;
	}

	@Override
	public final void updateHover(final int x, final int y)
	{
		this.clampIndex();
		if (!Util.contains(0, 0, this.width, this.height, x, y))
		{
			this.touchIndex = -1;
			this.hoverIndex = -1;
			this.hoverSecondary = -1;
			this.hoverIndex2 = -1;
		}
		else if (this.lastIndex != this.index || this.startIndex != this.index2)
		{
			this.hoverIndex2 = -1;
			this.hoverIndex = -1;
		}
		else if (this.cellSize != 0 && this.touchIndex < this.count && this.touchIndex == (this.offset + x) / this.cellSize || this.cellSize2 != 0 && this.hoverSecondary < this.count2 && this.hoverSecondary == (this.pixelPos + y) / this.cellSize2)
		{
			this.hoverIndex = this.touchIndex;
			this.hoverIndex2 = this.hoverSecondary;
		}
		if (this.hoverIndex >= 0 && this.hoverIndex2 >= 0) Shaker.getInstance().shake();
	}

	@Override
	public final void clampIndex()
	{
		try
		{
			// The base caps index one cell short of its range. index2 may reach maxPos / cellSize2
			// itself, with the floor applied first and the cap last. Example: maxPos 50 with
			// one-pixel cells allows 0 to 50.
			super.clampIndex();
			if (this.index2 < 0) this.index2 = 0;
			if (this.index2 > this.maxPos / this.cellSize2) this.index2 = this.maxPos / this.cellSize2;
		}
		catch (Exception ex) {}
	}
}
