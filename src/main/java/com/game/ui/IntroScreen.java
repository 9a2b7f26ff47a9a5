/*
 * Shows a dimmed full-screen overlay with a centred effect that turns in 45-degree steps. It
 * dismisses itself from the host ten seconds after construction. update drives both the timer and
 * the angle, while paint holds back full drawing for its first calls.
 */
package com.game.ui;

import com.app.graphics.CanvasRenderer;
import com.g.entity.Util;
import com.g.screen.BaseScreen;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.TileCache;

public final class IntroScreen extends BaseScreen {
	public static Packet packet;
	
	private int frames;
	
	private int angle;
	private long startTime;
	
	public IntroScreen(ScreenHost host) {
		host.paintOrigin(host.selected);
		if (host.getTop() != null) {
			host.getTop().paintOrigin(host.getTop().selected);
		}
		
		this.layer = 4;
		this.content = host;
		
		positionPage(100, 100);
		recenterPage();
		
		angle = 0;
		// Marks the start of the ten-second lifetime that update checks.
		startTime = Util.now();
	}
	
	@Override
	public final void update() {
		// closes itself after ten seconds
		if (Util.now() - startTime > 10000) {
			content.dismissTop();
			return;
		}
		
		// Cycles through 0, 45, … 315 and wraps to 0, one step per update call.
		angle += 45;
		
		if (angle >= 360) {
			angle = 0;
		}
	}
	
	@Override
	public final void handleKey(int key) {}
	
	@Override
	public final void dispatchEvent(int id, Object data, Panel2 sender) {}
	
	@Override
	public final void paint(CanvasRenderer g) {
		// The first 10 paint calls draw nothing. The next 5 draw the overlay with the effect
		// unrotated. From the 16th call on, the effect is drawn at the current angle.
		if (frames < 10) {
			frames++;
			return;
		}
		if (frames < 15) {
			frames++;
			
			g.resetOffset();
			
			g.setAlpha(65);
			g.setSolidColor(0);
			g.scissorFill(0, 0, GameApp.getInstance().screenWidth, GameApp.getInstance().screenHeight);
			
			TileCache.drawEffect(g, 459, 0, GameApp.getInstance().screenWidth / 2, GameApp.getInstance().screenHeight / 2, 3);
			
			g.resetAlpha();
			return;
		}
		g.resetOffset();
		
		g.setAlpha(65);
		g.setSolidColor(0);
		g.scissorFill(0, 0, GameApp.getInstance().screenWidth, GameApp.getInstance().screenHeight);
		
		g.resetAlpha();
		
		g.setDirect(true);
		TileCache.drawEffect(g, 459, this.angle, GameApp.getInstance().screenWidth / 2, GameApp.getInstance().screenHeight / 2, 3);
		g.setDirect(false);
	}
}
