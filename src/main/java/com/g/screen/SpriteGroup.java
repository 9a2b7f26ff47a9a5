/*
 * Static helpers treat an array of buttons as a group, pairing each button with a ScrollArea at
 * the same index; null buttons are skipped in every helper.
 */
package com.g.screen;

import com.app.ui.Button;
import com.app.graphics.CanvasRenderer;
import com.g.entity.ScrollArea;

public abstract class SpriteGroup extends PositionedSprite
{
	/*
	 * this class manage a set of items
	 */

	public static void syncSelection(Button[] buttons, ScrollArea[] areas)
	{
		// The loop runs over areas, so buttons must be at least as long; a button is active
		// exactly while its area reports a touch index other than -1.
		for(int i = 0; i < areas.length; ++i)
		{
			if(buttons[i] != null)
			{
				areas[i].updatePosition();
				if(areas[i].touchIndex != -1)
					buttons[i].active = true;
				else
					buttons[i].active = false;
			}
		}
	}

	public static ScrollArea[] createTabs(Button[] buttons)
	{
		ScrollArea[] areas = new ScrollArea[buttons.length];

		for(int i = 0; i < areas.length; ++i)
		{
			if(buttons[i] != null)
			{
				// Each area copies its button's position and size, with cell size equal to the
				// button height and one cell.
				areas[i] = new ScrollArea((byte) 1, buttons[i].posX, buttons[i].posY, buttons[i].width, buttons[i].height, buttons[i].height, 1);
			}
		}

		return areas;
	}

	public final void drawAll(CanvasRenderer g, Button[] buttons, int posX, int posY)
	{
		for(int i = 0; i < buttons.length; ++i)
			if(buttons[i] != null)
			{
				// The offset is applied for each button before that button's own translation.
				applyOffset(g, posX, posY);
				g.translate(buttons[i].posX, buttons[i].posY);
				buttons[i].paint(g);
			}
	}
}
