/*
 * Draws a 150 by 16 bar near the bottom centre of the screen, labelled with the text and a
 * percentage. The bar fills as time runs toward duration. update turns time since construction
 * into elapsed, capped at duration, and paint converts that into a fill width. One area spans the
 * whole screen, so a click anywhere sends packet 7.
 */
package com.game.ui;

import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Util;
import com.g.screen.Panel;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.elrarel.keyboard.PixmapUtils;

import java.util.Vector;

public final class ProgressPanel extends SimpleScreen {
	public Panel parentScreen;
	
	private String label3;
	private int elapsed;
	private int duration;
	private long startTime;
	public int index;
	
	public ProgressPanel(ScreenHost host, int duration, String text, int index) {
		this.content = host;
		label3 = text;
		this.index = index;
		
		
		this.parentScreen = this.content.getTop();
		
		this.setSize(150, 16);
		this.setPosition(GameApp.getInstance().screenWidth / 2 - 75, GameApp.getInstance().screenHeight - 100);
		
		this.ready = false;
		
		this.duration = duration;
		this.startTime = Util.now();
	}
	
	@Override
	public final void update() {
		this.elapsed = (int) (Util.now() - startTime);
		
		// Capping keeps the percentage at 100 or below and the fill inside the frame.
		if (this.elapsed > this.duration) {
			this.elapsed = this.duration;
		}
	}
	
	@Override
	public final void handleKey(int key) {}
	
	@Override
	public final void dispatchEvent(int id, Object data, Panel2 sender) {}
	
	@Override
	public final void paint(CanvasRenderer g) {
		applyOffset(g, posX, posY);
		
		// With duration 3000 and elapsed 1500, progress is 50. For a 150-wide bar the fill is then
		// 50 * 148 / 100 = 74 pixels. Integer division rounds down.
		int progress = elapsed * 100 / duration;
		int progressWidth = progress * (width - 2) / 100;
		
		g.setSolidColor(0xff000000);
		g.scissorFill(2, 2, width - 2, height - 2);
		
		PixmapUtils.drawScaledGlyph(g, 93, 0, 2, 2, progressWidth, height - 2);
		
		FontSet.drawWrapped(g, label3 + ": " + progress + "%", width / 2, height / 2, 2, 0xFF93FA01);
		
		
		// Four corner pieces drawn from one effect at different angles, then four stretched edge
		// strips, frame the bar.
		TileCache.drawEffect(g, 376, 0, width, height, 0);
		TileCache.drawEffect(g, 376, -180, width, 0, 0);
		TileCache.drawEffect(g, 376, -360, 0, height, 0);
		TileCache.drawEffect(g, 376, 180, 0, 0, 0);
		
		PixmapUtils.drawScaledGlyph(g, 375, 90, 2, height, width - 2, 2);
		PixmapUtils.drawScaledGlyph(g, 375, -270, 2, 0, width - 2, 2);
		PixmapUtils.drawScaledGlyph(g, 375, 0, width, 2, 2, height - 2);
		PixmapUtils.drawScaledGlyph(g, 375, -360, 0, 2, 2, height - 2);
	}
	
	@Override
	public final void onAreaSelected(Bounds area, int localX, int localY) {
		// Any selection sends an empty packet 7. Build or send failures are ignored.
		try {
			Packet packet = new Packet((byte) 7);
			packet.send();
		} catch (Exception ex) {}
	}
	
	@Override
	public final Vector buildAreas() {
		// Coordinates are local to the panel. Starting at -posX, -posY reaches the screen's
		// top-left corner.
		Vector areas = new Vector();
		// one area covering the whole screen
		areas.add(new Bounds(1000, -posX, -posY, GameApp.getInstance().screenWidth - posX, GameApp.getInstance().screenHeight - posY, null, this));
		
		return areas;
	}
	
	@Override
	public final void releaseTexture() {}
}
