/*
 * Minimap that shows the map image decoded by loadMap inside a SteppedScrollArea, which update
 * keeps centred on the hero. Map coordinates are world positions divided by 8. paint crops the
 * visible part of the image, then marks each inventory entry whose name matches another map hero
 * with a 4x4 square and its name. It also marks the own hero with a blinking square. loadMap must
 * succeed before the image is drawn; on failure it deletes cached files for that map and calls
 * sendPing.
 */
package com.game.itemmenu;

import com.app.graphics.CanvasRenderer;
import com.app.graphics.ImageBuffer;
import com.g.entity.Bounds;
import com.g.entity.Goods;
import com.g.entity.Hero;
import com.g.entity.SteppedScrollArea;
import com.g.screen.PositionedSprite;
import com.g.screen.Panel;
import com.game.screen.GameScreen;
import com.game.text.Canvas;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.TileCache;

import java.util.Vector;

public final class MiniMapPanel extends PositionedSprite {
	private ImageBuffer mapImage;
	private SteppedScrollArea miniMap;

	public MiniMapPanel(int n2, int n3, int n4, int n5, Panel panel) {
		// The panel always sits at x 0, at y n3, with a fixed 84x50 size.
		this.setPosition(0, n3);
		this.setSize(84, 50);
		this.parent = panel;
	}

	@Override
	public final void update() {
		if (this.miniMap != null) {
			// Centre the view on the hero; for example, posX 800 gives 800 / 8 - 84 / 2 = 58.
			this.miniMap.index = Hero.getInstance().posX / 8 - this.miniMap.width / 2;
			this.miniMap.index2 = Hero.getInstance().posY / 8 - this.miniMap.height / 2;
			this.miniMap.updatePosition();
		}
	}

	@Override
	public final void paint(CanvasRenderer g) {
		if (this.mapImage != null) {
			this.mapImage.uploadTexture();
			this.applyOffset(g, this.posX + this.miniMap.posX, this.posY + this.miniMap.posY);
			int n3 = this.miniMap.offset;
			int n4 = this.miniMap.pixelPos;
			// Clamp the source rectangle inside the image. Negative starts become 0, and a far
			// edge past the tile width is pulled back: tile width 120, view 84 and offset 50 give
			// end 134, which is clamped to 120 with start 36.
			if (n3 < 0) {
				n3 = 0;
			}
			if (n4 < 0) {
				n4 = 0;
			}
			int n5 = this.miniMap.width + n3;
			int n6 = this.miniMap.height + n4;
			if (n5 > TileCache.tileWidth(this.mapImage)) {
				n5 = TileCache.tileWidth(this.mapImage);
				n3 = n5 - this.miniMap.width;
			}
			if (n6 > TileCache.tileHeight(this.mapImage)) {
				n6 = TileCache.tileHeight(this.mapImage);
				n4 = n6 - this.miniMap.height;
			}
			int n7 = (n5 - n3) * GameApp.getInstance().scale;
			int n8 = (n6 - n4) * GameApp.getInstance().scale;
			// When the scaled view is wider or taller than the image, the whole image dimension is
			// drawn from 0 instead.
			if (this.miniMap.width * GameApp.getInstance().scale > this.mapImage.getWidth()) {
				n7 = this.mapImage.getWidth();
				n3 = 0;
			}
			if (this.miniMap.height * GameApp.getInstance().scale > this.mapImage.getHeight()) {
				n8 = this.mapImage.getHeight();
				n4 = 0;
			}
			g.drawTextureSized(this.mapImage, n3, n4, n7, n8, 0, 0, 0, 0);
			this.applyOffset(g, this.posX, this.posY);
		}
		this.applyOffset(g, this.getOffsetX(), this.getOffsetY());
		this.renderTo(g, this.miniMap);
		if (GameScreen.getInstance().inventory != null) {
			for (int i = 0; i < GameScreen.getInstance().inventory.slots.size(); ++i) {
				Goods goods = (Goods) GameScreen.getInstance().inventory.slots.elementAt(i);
				Hero hero = GameScreen.getInstance().findMapByName(goods.name);
				// Entries with no matching hero on the map, or naming the own hero, get no marker.
				if (hero == null || hero.name.equals(Hero.getInstance().name)) {
					continue;
				}
				int dx = hero.posX / 8;
				int dy = hero.posY / 8;
				g.setSolidColor(-16711681);
				g.scissorFill(dx - 2, dy - 2, 4, 4);
				FontSet.drawTextLevel(FontSet.last, g, hero.name, dx, dy - 7, 2, -16711681, -13553359);
			}
		}
		int x = Hero.getInstance().posX / 8;
		int y = Hero.getInstance().posY / 8;
		// The own marker uses the first colour for 10 of every 30 frames and the second colour
		// otherwise.
		g.setSolidColor(GameApp.getInstance().frameCount % 30 < 10 ? -1 : -16742145);
		int blinkX  = x - 2;
		int blinkY  = y - 2;
		g.scissorFill(blinkX, blinkY, 4, 4);
		this.paintOrigin(g);
	}

	@Override
	public final void onAreaSelected(Bounds entity, int n, int n2) {
	}

	public final boolean loadMap(int n) {
		try {
			if (this.mapImage != null) {
				this.mapImage.dispose();
				this.mapImage = null;
			}
			// GameScreen.buffer is consumed once: it is cleared whether or not decoding succeeds,
			// and the old image has already been disposed.
			this.mapImage = ImageBuffer.fromBytes(GameScreen.buffer);
			GameScreen.buffer = null;
			if (this.mapImage != null) {
				this.miniMap = new SteppedScrollArea((byte) 2, 0, 0, this.width, this.height,
						TileCache.tileWidth(this.mapImage), TileCache.tileHeight(this.mapImage));
				return true;
			}
		} catch (Exception localException) {
		}
		// This is reached on a null image or on any exception. Cached files named mapsmall_<n>_
		// are deleted and a ping is sent before false is returned.
		Canvas.deleteFilesWithPrefix(new StringBuilder().append("mapsmall_").append(n).append("_").toString());
		GameScreen.getInstance().sendPing();
		return false;
	}

	@Override
	public final Vector buildAreas() {
		return null;
	}
}
