/*
 * A modal alert shown over a ScreenHost. The constructor resets drag state on the host and on its
 * top screen, wraps the message into lines and adds a close label. For the countdown style 3,
 * update rewrites those lines on each call. paint lays the lines out in one of four ways, chosen
 * by the image and the style. onAreaSelected maps area type codes to actions, and most of those
 * actions call returnToMenu, sometimes after or before sending a packet.
 */
package com.app.ui;

import com.game.screen.GuestMenu;
import com.game.screen.LoginMenu;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Network;
import com.game.text.Packet;
import com.g.entity.Bounds;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.app.graphics.ImageBuffer;
import com.g.screen.BaseScreen;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;

import java.util.Vector;

public final class AlertScreen extends BaseScreen {
    
	public AlertScreen(String text, ScreenHost host, int style) {
		host.dragState.reset();
		if (host.getTop() != null) {
			host.getTop().dragState.reset();
		}
		this.layer = 4;
		this.content = host;
		this.style2 = (byte) style;
		this.message = text;
		positionPage(200, 140);
		// style 3 is a countdown: the message's placeholder holds the remaining seconds
		if (style == 3) {
			// Start time in whole seconds; update subtracts it from the current second count to
			// get the elapsed time.
			this.startTime = (int) (Util.now() / 1000);
			text = Util.format(text, "" + timeout);
		}
		lines = FontSet.wrapToArray(FontSet.first, text, width - 30);
		createLabel(Strings.closeLabel, -7);
	}

	/**
	 * Sends the text of the first Button2 child and clears it, or an empty string if there is
	 * none. Send failures go to Util.logError instead of propagating.
	 */
	private void sendCommand(byte command) {
		try {
			String str = "";
			Button2 button2 = null;
			// Only the first Button2 among the widgets is used; any later ones are ignored.
			for (int j = 0; j < widgets.size(); j++) {
				if (!(widgets.get(j) instanceof Button2)) {
					continue;
				}
				button2 = (Button2) widgets.get(j);
				break;
			}
			if (button2 != null) {
				str = button2.getText();
				button2.setText("");
			}
			Packet packet = new Packet(command);
			packet.writeString(str);
			packet.send();
		} catch (Exception exception) {
			Util.logError();
		}
	}

	@Override
	public final void update() {
		if (this.style2 == 3) {
			// Example: with timeout 30 and startTime 1000, at second 1012 the remaining time is
			// 18. At second 1031 it would be -1, which is clamped to 0 so the text never shows a
			// negative count.
			int remaining = (this.timeout - ((int) ((Util.now() / 1000) - this.startTime)));
			int shown = remaining;
			if (remaining < 0) {
				shown = 0;
			}
			this.lines = FontSet.wrapToArray(FontSet.first, Util.format(this.message, "" + shown),
					this.width - 20);
		}
	}

	@Override
	public final void handleKey(int i) {
	}

	@Override
	public final void dispatchEvent(int i, Object data, Panel2 source) {
	}

	@Override
	public final void paint(CanvasRenderer g) {
		updateAndDraw(g, this.posX, this.posY, this.width, this.height, this.title, (byte) 2, false);
		drawPanelFrame(g, 6, 33, width - 12, height - 48, -11, 55, 56);
		applyOffset(g, this.posX + 4, this.posY + this.getRowHeight());
		if (this.image != null) {
			g.drawTextureSized(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), 0, this.width / 2, 23,
					3);
			// Each drawing loop ends paint by returning once every wrapped line is drawn.
			for (int i = 0;; i++) {
				if (i >= this.lines.length) {
					return;
				}
				// Rows are 12 pixels apart, and subtracting lines.length*6 centres the block on
				// its middle. Example: height 140 with 3 lines gives 53+25-18=60, then 72 and 84.
				// With an image, rows sit 29 pixels lower than in the other layouts, leaving room
				// for the image drawn at x width/2, y 23.
				FontSet.drawTextLevel(FontSet.first, g, this.lines[i], 10, (this.height - 33) / 2 + 25
						+ i * 12 - this.lines.length * 6, 0, -1, -16777216);
			}
		} else if (this.style2 == 1) {
			for (int i = 0;; i++) {
				if (i >= this.lines.length) {
					return;
				}
				FontSet.drawTextOffset(FontSet.first, g, this.lines[i], (this.width - 8) / 2,
						(this.height - 33) / 2 - 4 + i * 12 - this.lines.length * 6, 2,
						-7812062, -1, 0, 3);
			}
		} else if (this.style2 == 2) {
			for (int i = 0;; i++) {
				if (i >= this.lines.length) {
					return;
				}
				FontSet.drawTextLevel(FontSet.first, g, this.lines[i], 15, (this.height - 33) / 2 - 4 + i
						* 12 - this.lines.length * 6, 0, -1, -16777216);
			}
		} else {
			for (int i = 0;; i++) {
				if (i >= this.lines.length) {
					return;
				}
				FontSet.drawTextLevel(FontSet.first, g, this.lines[i], (this.width - 8) / 2,
						(this.height - 33) / 2 - 4 + i * 12 - this.lines.length * 6, 2, -1,
						-16777216);
			}
		}
	}

	@Override
	public final void onAreaSelected(Bounds area, int pointerX, int pointerY) {
		// Types 2000 to 3000, both included, close the alert and then go to commandHandler; all
		// other types are matched below.
		if (area.type < 2000 || area.type > 3000) {
			switch (area.type) {
			case 10000:
				returnToMenu();
				return;
			case 10001:
				returnToMenu();
				break;
			case 10002:
				try {
					// Sends a packet with no payload whose command byte is kind.
					new Packet(this.kind).send();
				} catch (Exception e) {
					Util.logError();
				}
				returnToMenu();
				return;
			case 10003:
				returnToMenu();
				// getTop() is read after returnToMenu, and the same area and pointer position are
				// forwarded to it if it is a SimpleScreen.
				if (this.content.getTop() instanceof SimpleScreen) {
					((SimpleScreen) this.content.getTop()).onAreaSelected(
							area, pointerX, pointerY);
					return;
				}
				break;
			case 10004:
				// Sends the first Button2's text, then clears that field; this case does not close
				// the alert.
				sendCommand((byte) -128);
				return;
			case 10005:
				sendCommand((byte) -127);
				return;
			case 10006:
				try {
					// Sends command -122, then starts a login if the app's current screen host is
					// a LoginMenu; a send failure skips the login but still closes.
					new Packet((byte) -122).send();
					if (GameApp.getInstance().getScreenHost() instanceof LoginMenu) {
						((LoginMenu) GameApp.getInstance().getScreenHost()).login();
					}
				} catch (Exception e) {
					Util.logError();
				}
				returnToMenu();
				return;
			case 10007:
				if (this.content instanceof LoginMenu) {
					((LoginMenu) this.content).login();
				} else if (this.content instanceof GuestMenu) {
					((GuestMenu) this.content).login();
				}
				returnToMenu();
				return;
			case 10008:
				returnToMenu();
				if (Network.getInstance().isConnected()) {
					// The flag is set before disconnecting; if not connected, the alert is only
					// closed.
					GameApp.getInstance().pendingReconnect = true;
					Network.getInstance().disconnect();
					return;
				}
				break;
			default:
				// Unknown types fall through to BaseScreen's handling.
				super.onAreaSelected(area, pointerX, pointerY);
				return;
			}
		} else {
			returnToMenu();
			this.commandHandler.onAreaSelected(area, pointerX, pointerY);
		}
	}

	/**
	 * Countdown length in seconds, used by style 3.
	 */
	public int timeout;
	public ImageBuffer image;
	public String title = Strings.alertTitle;
	private byte style2;
	private String message;
	private int startTime;
	private String[] lines;
	/**
	 * Command byte sent by area type 10002.
	 */
	public byte kind;
	/**
	 * Receives areas of type 2000 to 3000 after the alert closes.
	 */
	public Panel2 commandHandler;

	@Override
	public final Vector buildAreas() {
		return super.buildAreas();
	}
}
