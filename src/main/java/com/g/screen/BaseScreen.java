/*
 * Base for centered panels that sit on layer 3 of a ScreenHost. positionPage sizes and centers the
 * panel and places a top-right button whose command id -7 closes it. Factory helpers lay out
 * buttons and checkboxes, mostly along the bottom edge. handleEvent routes events from
 * PositionedSprite senders by command id, either to the content host, to the sender's parent, or
 * to app-level actions such as exit or the login menu. content must be set before any event that
 * forwards to it or closes the panel.
 */
package com.g.screen;

import com.app.GameApp;
import com.app.ui.Button;
import com.app.ui.Checkbox;
import com.game.screen.LoginMenu;
import com.g.entity.Bounds;
import com.g.entity.FollowScrollArea;

import java.util.Vector;

public abstract class BaseScreen extends Panel
{
	private Button page;
	public ScreenHost content;
	public FollowScrollArea background;
	public boolean ready = false;

	public BaseScreen()
	{
		layer = 3;
	}

	/**
	 * Repaints only the top-right page button, which stays null until positionPage runs.
	 */
	public final void recenterPage()
	{
		paint(page);
	}

	public final Button createPage()
	{
		// Placed 14 pixels left of the right edge and 7 above the top, with command id -7, which
		// handleEvent maps to returnToMenu.
		return addButton(width - 14, -7, "", this, -7, 6);
	}

	/**
	 * The texture is released and onStart runs before the layer is removed from content; after
	 * removal, the menu flag is cleared if the host's top panel is on layer 0.
	 */
	public final void returnToMenu()
	{
		releaseTexture();
		onStart();
		content.removeLevel(layer);

		if(GameApp.getInstance().getScreenHost().getTop().layer == 0)
			GameApp.getInstance().menuActive = false;
	}

	public final Button createLabel(String text, int id)
	{
		// Sits 37 left of center and 29 above the bottom, the same offset as getRowHeight.
		return addButton(width / 2 - 37, height - 29, text, this, id, 7);
	}

	public final Checkbox createOption(int x, int y, String text, int id)
	{
		return addLabel(x, y, text, this, id);
	}

	/** Override this to handle commands. */
	@Override
	public void handleCommand(int cmdId, Object param)
	{

	}

	/** Override this to handle Bounds clicks. */
	@Override
	public void onAreaSelected(Bounds area, int x, int y)
	{
	}

	/**
	 * Paired with createRightButton: the left button starts 65 left of center and the right one 5
	 * right of center, e.g. width 220 gives x = 45 and x = 115.
	 */
	public final Button createLeftButton(String text, int id)
	{
		return addButton(width / 2 - 65, height - 29, text, this, id, -8);
	}

	@Override
	public Vector buildAreas()
	{
		// Don't rebuild background every call

		if(background == null)
		{
			// A strip 28 pixels tall across the full width, created once and reused on later
			// calls.
			background = new FollowScrollArea((byte) 0, 0, 0, this.width, 28, 1, 1);
			background.setTarget(this);
		}

		Vector out = new Vector();
		// Returns a single area, of type -9999, covering the background strip.
		out.addElement(new Bounds(-9999, 0, 0, background.width, background.height, background, this));
		return out;
	}

	/**
	 * Centers the screen, e.g. screenWidth = 320 and w = 200 gives x = 60. The page button is created
	 * once and later only moved to the same top-right spot createPage uses.
	 */
	public final void positionPage(int w, int h)
	{
		this.setSize(w, h);
		this.setPosition(GameApp.getInstance().screenWidth / 2 - w / 2, GameApp.getInstance().screenHeight / 2 - h / 2);

		if(page == null)
			page = createPage();
		else
			page.setPosition(this.width - 14, -7);
	}

	@Override
	public final void handleEvent(int cmdId, Object param, Panel2 sender)
	{
		// Events from senders of any other type are ignored.
		if(!(sender instanceof PositionedSprite))
			return;

		PositionedSprite eventForm = (PositionedSprite) sender;
		switch(cmdId)
		{
		default:
		{
			// Without a param, the command becomes a zero-sized Bounds of type cmdId, handed to
			// the sender's parent as an area selection; with a param it is dispatched as an event.
			if(param == null)
			{
				eventForm.parent.onAreaSelected(new Bounds(cmdId, 0, 0, 0, 0, null, sender), 0, 0);
			}
			else
			{

				eventForm.parent.dispatchEvent(cmdId, param, sender);
			}

			return;
		}
			case -9:
			{
				// If the host is already the login menu the panel just closes; otherwise a new
				// login menu with delay 1000 replaces the screen.
				if(GameApp.getInstance().getScreenHost() instanceof LoginMenu)
				{
					returnToMenu();
				}
				else
				{
					ScreenHost page = LoginMenu.create();
					page.setDelay(1000);

					GameApp.getInstance().setScreen(page);
				}

				break;
			}
			// Ids -8, -1, -6 and -3 to -5 all pass unchanged to the content host.
			case -8:
				this.content.handleEvent(cmdId, param, sender);
				break;

			case -11:
			{
				this.focusNext();
				break;
			}

			case -10:
			{
				GameApp.getInstance();
				GameApp.exit();
				break;
			}

			case -1:
				this.content.handleEvent(cmdId, param, sender);
				break;
			case -7:
				this.returnToMenu();
				break;
			case -6:
				this.content.handleEvent(cmdId, param, sender);
				break;
			case -5:
			case -4:
			case -3:
				this.content.handleEvent(cmdId, param, sender);
				break;
		}
	}

	public final Button createRightButton(String text, int id)
	{
		return addButton(width / 2 + 5, height - 29, text, this, id, -8);
	}

	@Override
	public final void onTick()
	{
	}

	public void onStart()
	{
	}

	public int getRowHeight()
	{
		return 29;
	}
}
