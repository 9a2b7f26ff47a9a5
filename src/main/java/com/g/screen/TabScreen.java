/*
 * Tabbed panel built on SimpleScreen. setModel must run before painting, updating or selecting,
 * because it creates the tab bar and the per-tab arrays sized to the model's label count. Each tab
 * owns a Vector of sprites; selectTab swaps the panel's widgets so only the chosen tab's items are
 * present, and stores the selected index in the model's flags field. Clicks on the tab bar arrive
 * as areas of type -9997 and select the hovered tab.
 */
package com.g.screen;

import com.game.screen.GameScreen;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.TileCache;
import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.FollowScrollArea;
import com.g.entity.ScrollArea;
import com.elrarel.keyboard.PixmapUtils;

import java.util.Vector;

public abstract class TabScreen extends SimpleScreen
{
	private Definition tabModel;

	private ScrollArea tabBar;

	/* the items shown on each tab */
	private Vector[] tabItems;

	/* tabs flagged here are not drawn */
	private boolean hidden[];

	public boolean[] marked;

	public int padding = 10;

	public TabScreen(ScreenHost page)
	{
		// content is set first, since BaseScreen's event routing forwards to it.
		this.content = page;
		// Each side loses 10 pixels, e.g. screenWidth = 240 gives width 220 at x = 10.
		positionPage(GameApp.getInstance().screenWidth - 20, GameApp.getInstance().screenHeight - 20);

	}

	/**
	 * The tab glyph is padding pixels narrower than its cell; an active label is drawn one pixel
	 * right and one pixel lower than an inactive one.
	 */
	private void drawTab(CanvasRenderer g, int tabX, int tabWidth, int tabY, String label, boolean active)
	{
		PixmapUtils.drawScaledGlyph(g, tabY, 0, tabX, 3, tabWidth - padding, 19);

		if(active)
			FontSet.drawTextWithStyle(FontSet.second, g, label, tabX + (tabWidth - padding) / 2 + 1, 12, 2, -2560, 0);
		else
			FontSet.drawTextWithStyle(FontSet.second, g, label, tabX + (tabWidth - padding) / 2, 11, 2, -2560, 0);
	}

	@Override
	public void update()
	{
		this.tabBar.updatePosition();
	}

	@Override
	public void paint(CanvasRenderer g)
	{
		// draw background and different panels
		updateAndDraw(g, posX, posY, width, height, "", (byte) 20, false);

		// draw tab button and customized area

		if(this.isPending())
			return;

		// Reached only when not pending; tabs are drawn at multiples of the tab bar's cell size.
		renderTo(g, tabBar);

		for(int i = 0; i < tabModel.labels.length; i++)
		{
			if(!hidden[i])
			{
				// The selected tab passes 78 as drawTab's tabY argument, the others 76.
				if(i == tabModel.flags)
					drawTab(g, i * tabBar.cellSize, tabBar.cellSize, 78, tabModel.labels[i], i == this.tabBar.touchIndex ? true : false);
				else
					drawTab(g, i * tabBar.cellSize, tabBar.cellSize, 76, tabModel.labels[i], i == this.tabBar.touchIndex ? true : false);

				// A marked tab gets an effect near its cell's right edge, e.g. cellSize 60 and
				// padding 10 give x = 2*60-10-4 = 106 for tab 1.
				if(marked[i])
					TileCache.drawEffect(g, 713, 0, (i + 1) * tabBar.cellSize - padding - 4, 2, 0);
			}
		}

		paintOrigin(g);

	}

	public final void addItem(PositionedSprite component, int contentIndex)
	{
		tabItems[contentIndex].addElement(component);
	}

	@Override
	public void onAreaSelected(Bounds area, int x, int y)
	{
		try
		{
			// Areas other than the tab bar go to the base handler, and any exception in this
			// method is swallowed.
			if(area.type != -9997)
			{
				super.onAreaSelected(area, x, y);
				return;
			}

			// A negative hover index or reselecting the current tab does nothing.
			if(area.owner.hoverIndex >= 0 && tabModel.flags != area.owner.hoverIndex)
			{
				if((this instanceof com.game.ui.GameTabScreen))
				{
					GameScreen.getInstance().flagsB = (byte) area.owner.hoverIndex;
				}
				selectTab(area.owner.hoverIndex);
			}

		}
		catch(Exception e)
		{
		}
	}

	public final void setModel(Definition modelP, int elementWidth, int visibleCount)
	{
		this.tabModel = modelP;

		// Caps the visible cells at the tab count, e.g. 5 labels with visibleCount 8 give a bar 5
		// * elementWidth wide.
		if(modelP.labels.length <= visibleCount)
			visibleCount = modelP.labels.length;

		// The bar starts at x 20, y 3, is 25 high and has one cell per label.
		this.tabBar = new ScrollArea((byte) 0, 20, 3, elementWidth * visibleCount, 25, elementWidth, modelP.labels.length);

		tabItems = new Vector[modelP.labels.length];

		marked = new boolean[modelP.labels.length];

		hidden = new boolean[modelP.labels.length];

		for(int i = 0; i < tabItems.length; i++)
			tabItems[i] = new Vector();
	}

	@Override
	public Vector buildAreas()
	{

		Vector list = new Vector();
		// The tab bar area is listed first, ahead of the background area.
		list.addElement(this.tabBar.createEntry(-9997, this));

		if(background == null)
		{
			background = new FollowScrollArea((byte) 0, 0, 0, this.width, 28, 1, 1);
			background.setTarget(this);
		}

		list.addElement(new Bounds(-9999, 0, 0, background.width, background.height, background, this));
		return list;
	}

	public void selectTab(int contentIndex)
	{
		tabModel.flags = contentIndex;

		// Items of every tab are removed, not only the previous tab's, before the new tab's items
		// are added in order; contentIndex must be below the label count.
		for(int i = 0; i < tabItems.length; i++)

			for(int k = 0; k < tabItems[i].size(); k++)
				this.widgets.removeElement(tabItems[i].elementAt(k));
		for(int i = 0; i < tabItems[tabModel.flags].size(); i++)
			this.widgets.addElement(tabItems[tabModel.flags].elementAt(i));
	}

	public final Vector getItems(int tabIndex)
	{
		return tabItems[tabIndex];
	}

	public final int getLastIndex()
	{
		// Gives -1 when the model has no labels.
		return tabModel.labels.length - 1;
	}

	public final int getSelectedIndex()
	{
		return tabModel.flags;
	}
}
