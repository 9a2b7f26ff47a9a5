/*
 * Scrolls a row or column of equal-size cells, vertically when orientation is 1 and horizontally
 * when it is 0. index is the logical cell and offset the drawn pixel position; updatePosition
 * eases offset toward index times cellSize, within minBound and maxBound. A drag calls beginDrag
 * to save lastIndex and the touched cell, then scrollBy to set index from that saved value. Next
 * come updateHover to mark the touched item and consumeChange to report and clear the drag. draw3
 * clips and shifts the canvas by offset.
 */
package com.g.entity;

import com.g.screen.Entity;
import com.g.screen.Panel2;
import com.app.graphics.CanvasRenderer;
import com.elrarel.keyboard.Shaker;

public class ScrollArea extends Entity
{
	/** Currently hovered item index (-1 if none) */
	public int hoverIndex = -1;
	/** Index of item currently being touched */
	public int touchIndex = -1;
	/** Snapshot of {@link #index} at drag start */
	public int lastIndex = -1;

	public byte orientation;
	/**
	 * velocity and fraction hold the easing step in fixed point, with four fractional bits.
	 */
	private int velocity;
	private int fraction;
	private int drawX;
	private int drawY;
	/**
	 * Length of the scrollbar track: height minus 20.
	 */
	private int viewLength;
	public int index;
	public int minBound;
	/**
	 * Pixel range for position; minBound goes below zero by leadPad cells when the content
	 * overflows.
	 */
	public int maxBound;
	public int cellSize;
	public int count;
	public int leadPad;
	public int offset;
	public int position;
	public boolean active;

	public ScrollArea(final byte orientation, final int posX, final int posY, final int width, final int height, final int cellSize, final int count)
	{
		this.orientation = orientation;
		this.setPosition(posX, posY);
		this.setSize(width, height);
		// Position and size come first because setLayout reads height or width; the constructor
		// always asks for one cell of padding.
		this.setLayout(1, cellSize, count);
		this.viewLength = height - 20;
	}

	public final Bounds createEntry(final int uniqueId, final int relativeX, final int relativeY, final Panel2 panel)
	{
		return new Bounds(uniqueId, this.posX + relativeX, this.posY + relativeY, this.posX + relativeX + this.width, this.posY + relativeY + this.height, this, panel);
	}

	public final Bounds createEntry(final int uniqueId, final Panel2 panel)
	{
		return new Bounds(uniqueId, this.posX, this.posY, this.posX + this.width, this.posY + this.height, this, panel);
	}

	/** Snaps the index into range and eases the offset toward its cell position. */
	public void updatePosition()
	{
		try
		{
			// A zero cellSize makes these divisions throw. The catch reports it through
			// Util.logError and skips the remaining steps.
			if (this.index < this.minBound / this.cellSize) this.index = this.minBound / this.cellSize;
			if (this.index > this.maxBound / this.cellSize) this.index = this.maxBound / this.cellSize;
			this.position = this.index * this.cellSize;
			if (this.position < this.minBound) this.position = this.minBound;
			if (this.position > this.maxBound) this.position = this.maxBound;
			if (this.offset != this.position)
			{
				// Each call moves offset by about a quarter of the remaining gap and keeps the
				// sub-pixel rest in fraction. Example: offset 0 and position 120 give velocity
				// 480, so offset becomes 30 and fraction 0; the next call gives 360, so offset
				// becomes 52 and fraction 8.
				this.velocity = this.position - this.offset << 2;
				this.fraction += this.velocity;
				this.offset += this.fraction >> 4;
				this.fraction &= 0xF;
			}
		}
		catch (Exception e)
		{
			Util.logError();
		}
	}

	public final void setIndex(final int index)
	{
		try
		{
			this.index = index;
			this.clampIndex();
		}
		catch (Exception e)
		{
			Util.logError();
		}
	}

	public void beginDrag(final int x, final int y)
	{
		this.hoverIndex = -1;
		this.clampIndex();
		this.lastIndex = this.index;
		if (this.orientation == 1 && this.cellSize != 0)
		{
			// touchIndex is the content cell under the pointer. Example: offset 60, cellSize 30
			// and y 45 give cell 3. With any other orientation, or a cellSize of zero, it keeps
			// its old value.
			this.touchIndex = (this.offset + y) / this.cellSize;
		}
		else if (this.orientation == 0 && this.cellSize != 0)
		{
			this.touchIndex = (this.offset + x) / this.cellSize;
		}
	}

	public void setLayout(final int leadPad, final int cellSize, final int count)
	{
		this.leadPad = leadPad;
		if (this.orientation == 1)
		{
			this.cellSize = cellSize;
			this.count = count;
			if (this.height < count * cellSize)
			{
				// Example: height 100, count 10, cellSize 30 and leadPad 1 give an overflow of
				// 200. That is rounded up to 210 and raised by 30, so maxBound is 240 and minBound
				// is -30.
				this.minBound = -(this.leadPad * cellSize);
				this.maxBound = count * cellSize - this.height;
				if (this.maxBound % cellSize != 0) this.maxBound = this.maxBound / cellSize * cellSize + cellSize;
				this.maxBound += cellSize * this.leadPad;
			}
			else
			{
				this.minBound = 0;
				this.maxBound = count * cellSize - this.height;
			}
			if (this.maxBound < 0) this.maxBound = 0;
		}
		else if (this.orientation == 0)
		{
			this.setCellLayout(cellSize, count);
		}
	}

	public final void drawSelection(final CanvasRenderer g)
	{
		if (this.orientation == 1 && this.count * this.cellSize > this.height)
		{
			// The thumb position comes from offset over maxBound less one cell, capped so the
			// cellSize-long thumb ends inside viewLength. Example: offset 105, maxBound 240,
			// cellSize 30 and height 100 give pct 0.5, under the cap of 0.625, so the thumb sits
			// 40 pixels down the track.
			float pct = (float)this.offset / (this.maxBound - this.cellSize);
			if (pct < 0.0f) pct = 0.0f;
			if (pct > 1.0f - (float)this.cellSize / this.viewLength) pct = 1.0f - (float)this.cellSize / this.viewLength;
			int trackY = (int)(this.posY + pct * this.viewLength);
			if (trackY < 4) trackY = 4;
			g.setSolidColor(1345395720);
			// The track sits 10 pixels to the right of the area and starts 20 pixels below its
			// top, shifted by the offset stored in setDrawOffset.
			g.scissorFill(this.posX + this.width + 10 + this.drawX, this.posY + 20 + this.drawY, 2, this.viewLength);
			g.setSolidColor(1358542432);
			trackY += 20;
			g.scissorFill(this.posX + this.width + 10 + this.drawX, trackY + this.drawY, 2, this.cellSize);
		}
	}

	public final void drawAt(final CanvasRenderer g, final int dx, final int dy)
	{
		this.applyOffset(g, dx + this.posX, dy + this.posY);
	}

	public void draw3(final CanvasRenderer g, final int dx, final int dy, final int clipW, final int clipH)
	{
		this.applyOffset(g, dx + this.posX, dy + this.posY);
		g.setClip(0, 0, clipW, clipH);
		if (this.orientation == 1)
		{
			g.translate(0, -this.offset);
		}
		else if (this.orientation == 0)
		{
			g.translate(-this.offset, 0);
		}
	}

	public void scrollBy(final int scrollX, final int scrollY)
	{
		int sx = scrollX;
		int sy = scrollY;
		// Large cells scale the drag up so fewer pixels are needed per cell. Example: cellSize 50
		// gives adj 50 and div 20, so a 40-pixel drag counts as 100, which is two cells.
		if (this.cellSize > 30)
		{
			final int adj = this.cellSize <= 55 ? this.cellSize : 55;
			int div = 30 - (adj - 30) / 2;
			if (div <= 0) div = 1;
			sx = scrollX * adj / div;
			sy = scrollY * adj / div;
		}
		if (this.orientation == 1 && this.cellSize != 0)
		{
			// index is worked out from the value saved at drag start, so beginDrag must run first.
			// Dragging down or right lowers the index, and because integer division truncates, a
			// partial cell does not count.
			this.index = this.lastIndex - sy / this.cellSize;
		}
		else if (this.orientation == 0 && this.cellSize != 0)
		{
			this.index = this.lastIndex - sx / this.cellSize;
		}
	}

	public boolean consumeChange()
	{
		// The saved drag state is cleared in both cases, so later hover checks see lastIndex -1
		// and mark nothing.
		if (this.lastIndex != this.index)
		{
			this.touchIndex = -1;
			this.lastIndex = -1;
			return true;
		}
		this.touchIndex = -1;
		this.lastIndex = -1;
		return false;
	}

	public final boolean isIndexVisible(final int i)
	{
		// Needs a nonzero cellSize. Example: index 4, height 100 and cellSize 30 put 3 cells in
		// view, so indices 3 to 8 count as visible.
		final int view = this.orientation == 1 ? this.height / this.cellSize : this.width / this.cellSize;
		return this.index - 1 <= i && i <= this.index + 1 + view;
	}

	public final void resetState()
	{
		this.clampIndex();
		this.hoverIndex = -1;
		this.touchIndex = -1;
	}

	/**
	 * Stores the scrollbar draw offset and draws the scrollbar.
	 */
	public final void setDrawOffset(final CanvasRenderer g, final int x, final int y)
	{
		this.drawX = x;
		this.drawY = y;
		this.drawSelection(g);
	}

	public final boolean isPixelVisible(final int pos)
	{
		// Example: offset 60, cellSize 30 and height 100 accept pixels 30 to 190.
		return this.offset - this.cellSize <= pos && pos <= this.offset + this.cellSize + (this.orientation == 1 ? this.height : this.width);
	}

	public void updateHover(final int x, final int y)
	{
		this.clampIndex();
		// There is no bounds test here. If the index is unchanged but the pointer has left the
		// touched cell, hoverIndex keeps its previous value.
		if (this.lastIndex != this.index)
		{
			this.hoverIndex = -1;
		}
		else if (this.orientation == 1 && this.cellSize != 0 && this.touchIndex < this.count && this.touchIndex == (this.offset + y) / this.cellSize || this.orientation == 0 && this.cellSize != 0 && this.touchIndex < this.count && this.touchIndex == (this.offset + x) / this.cellSize)
		{
			this.hoverIndex = this.touchIndex;
		}
		if (this.hoverIndex >= 0) Shaker.getInstance().shake();
	}

	public void clampIndex()
	{
		try
		{
			// Caps one cell lower than updatePosition does. Example: maxBound 240 and cellSize 30
			// cap index at 7, while updatePosition allows 8. The floor of 0 comes last, so content
			// that fits (maxBound 0) keeps index 0 rather than -1.
			if (this.index > this.maxBound / this.cellSize - 1) this.index = this.maxBound / this.cellSize - 1;
			if (this.index < 0) this.index = 0;
		}
		catch (Exception e)
		{
			Util.logError();
		}
	}

	public final void setCellLayout(final int cellSize, final int count)
	{
		this.cellSize = cellSize;
		this.count = count;
		if (this.width < count * cellSize)
		{
			this.minBound = -(this.leadPad * cellSize);
			this.maxBound = count * cellSize - this.width;
			if (this.maxBound % cellSize != 0) this.maxBound = this.maxBound / cellSize * cellSize + cellSize;
			this.maxBound += cellSize * this.leadPad;
		}
		else
		{
			this.minBound = 0;
			this.maxBound = count * cellSize - this.width;
		}
		if (this.maxBound < 0) this.maxBound = 0;
	}
}
