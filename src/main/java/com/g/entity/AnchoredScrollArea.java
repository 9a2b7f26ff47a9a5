/*
 * Turns a drag into the position of a handle tied to a Dial. scrollBy moves the handle from its
 * stored anchor by the drag offset and clamps it against the screen edges. When the handle ends up
 * more than 33 pixels from the Dial's center, the code either pulls the handle back onto that
 * circle or moves the Dial after it. The Dial's frame and step serve as its drawn position, and
 * the public angle records where the handle sits around that center.
 */
package com.g.entity;

import com.g.screen.Point;
import com.app.GameApp;
import com.app.ui.Dial;
import com.elrarel.keyboard.Shaker;

/**
 * A handle dragged from its anchor. It is held 10 pixels inside the screen bounds and at most 33
 * pixels from the center of the target Dial.
 */
public final class AnchoredScrollArea extends ScrollArea
{
	/**
	 * Direction of the handle from the Dial's center, as returned by Homing.calculateAngle with y
	 * pointing up; refreshed at the end of every scrollBy.
	 */
	public int angle;
	private short anchorX;
	private short anchorY;
	private Dial target;

	public AnchoredScrollArea(final byte orientation, final int posX, final int posY, final int width, final int height, final int cellSize, final int count, final Dial target)
	{
		// The base gets orientation 0, cell size 1 and count 1 whatever is passed; the starting
		// position taken here becomes the anchor.
		super((byte)0, posX, posY, width, height, 1, 1);
		this.anchorX = (short) this.posX;
		this.anchorY = (short) this.posY;
		this.target = target;
	}

	@Override
	public final void beginDrag(final int x, final int y)
	{
		// The touch point, shifted back by half the Dial's size, is used as the offset from the
		// anchor.
		this.scrollBy(x - this.target.width / 2, y - this.target.height / 2);
	}

	@Override
	public final void scrollBy(final int dx, final int dy)
	{
		this.posX = (short) (this.anchorX + dx);
		this.posY = (short) (this.anchorY + dy);
		// Limits are relative to target.posX and target.posY, using GameApp's screenWidth and screenHeight.
		if (this.posX < 10 - this.target.posX) this.posX = (short) (10 - this.target.posX);
		if (this.posX > GameApp.getInstance().screenWidth - this.target.posX - 10) this.posX = (short) (GameApp.getInstance().screenWidth - this.target.posX - 10);
		if (this.posY < 10 - this.target.posY) this.posY = (short) (10 - this.target.posY);
		if (this.posY > GameApp.getInstance().screenHeight - this.target.posY - 10) this.posY = (short) (GameApp.getInstance().screenHeight - this.target.posY - 10);
		final Point center = Point.create(this.target.frame + this.target.width / 2, this.target.step + this.target.height / 2);
		final int relX = this.posX - center.posX;
		// relY is center minus posY, so a positive value means above the center, the convention
		// the quadrant branches below rely on.
		final int relY = center.posY - this.posY;
		// Keep the handle (or the target, if setting 12 is on) 33 pixels from the target's center
		if (Util.distance(this.posX, this.posY, center.posX, center.posY) > 33)
		{
			// Each branch folds the angle into 0..90 and reads sinTable at bAngle and at 90 -
			// bAngle as the two axis parts of a 33-pixel radius. Example: angle 300 gives bAngle
			// 60, so x uses sinTable[30] and y uses sinTable[60], which places the point right of
			// and below the center.
			final int angle = Homing.calculateAngle(relX, relY);
			if (angle > 270)
			{
				final int bAngle = 360 - angle;
				final int bdx = Homing.sinTable[90 - bAngle] * 33 / 1000;
				final int bdy = Homing.sinTable[bAngle] * 33 / 1000;
				// With setting 12 on, the handle keeps its clamped spot and the Dial moves so its
				// center lies 33 pixels back along the same line; otherwise the Dial stays put and
				// the handle is placed on the circle.
				if (Platform.getInstance().getBoolean(12))
				{
					this.target.frame = (short) (this.posX - bdx - this.target.width / 2);
					this.target.step = (short) (this.posY - bdy - this.target.height / 2);
				}
				else
				{
					this.posX = (short) (this.target.frame + bdx + this.target.width / 2);
					this.posY = (short) (this.target.step + bdy + this.target.height / 2);
				}
			}
			else if (angle > 180)
			{
				final int bAngle = 270 - angle;
				final int bdx = Homing.sinTable[bAngle] * 33 / 1000;
				final int bdy = Homing.sinTable[90 - bAngle] * 33 / 1000;
				if (Platform.getInstance().getBoolean(12))
				{
					this.target.frame = (short) (this.posX + bdx - this.target.width / 2);
					this.target.step = (short) (this.posY - bdy - this.target.height / 2);
				}
				else
				{
					this.posX = (short) (this.target.frame - bdx + this.target.width / 2);
					this.posY = (short) (this.target.step + bdy + this.target.height / 2);
				}
			}
			else if (angle > 90)
			{
				final int bAngle = 180 - angle;
				final int bdx = Homing.sinTable[90 - bAngle] * 33 / 1000;
				final int bdy = Homing.sinTable[bAngle] * 33 / 1000;
				if (Platform.getInstance().getBoolean(12))
				{
					this.target.frame = (short) (this.posX + bdx - this.target.width / 2);
					this.target.step = (short) (this.posY + bdy - this.target.height / 2);
				}
				else
				{
					this.posX = (short) (this.target.frame - bdx + this.target.width / 2);
					this.posY = (short) (this.target.step - bdy + this.target.height / 2);
				}
			}
			else
			{
				final int bAngle = 90 - angle;
				final int bdx = Homing.sinTable[bAngle] * 33 / 1000;
				final int bdy = Homing.sinTable[90 - bAngle] * 33 / 1000;
				if (Platform.getInstance().getBoolean(12))
				{
					this.target.frame = (short) (this.posX - bdx - this.target.width / 2);
					this.target.step = (short) (this.posY + bdy - this.target.height / 2);
				}
				else
				{
					this.posX = (short) (this.target.frame + bdx + this.target.width / 2);
					this.posY = (short) (this.target.step - bdy + this.target.height / 2);
				}
			}
			// Only reached when the radius limit applied, so the canvas is repositioned only then.
			this.target.canvas.setPosition(this.target.frame, this.target.step);
		}
		// The center is taken again because setting 12 may have just moved the Dial.
		final Point out = Point.create(this.target.frame + this.target.width / 2, this.target.step + this.target.height / 2);
		this.angle = Homing.calculateAngle(this.posX - out.posX, out.posY - this.posY);
	}

	@Override
	public final void updateHover(final int x, final int y)
	{
		// The base hover logic, including its shake, runs first. The checks below repeat it with a
		// bounds test added, so a pointer outside the area clears both hover and touch.
		super.updateHover(x, y);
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
		else if (this.orientation == 1 && this.cellSize != 0 && this.touchIndex < this.count && this.touchIndex == (this.offset + y) / this.cellSize	|| this.orientation == 0 && this.cellSize != 0 && this.touchIndex < this.count && this.touchIndex == (this.offset + x) / this.cellSize)
		{
			this.hoverIndex = this.touchIndex;
		}
		if (this.hoverIndex >= 0) Shaker.getInstance().shake();
	}

	public final void resetToAnchor()
	{
		// Only the handle is restored; the Dial's frame and step and the angle field keep their
		// last values.
		this.posX = this.anchorX;
		this.posY = this.anchorY;
	}
}
