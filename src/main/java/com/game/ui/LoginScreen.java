/*
 * Shows a fixed-size login dialog with a name field, a token field and a code field, and sends a
 * login request when its confirm label is chosen. The constructor records itself as the shared
 * instance and lays out the fields, and paint draws the frame and then the field captions.
 * Choosing area 1002 dismisses the top two screens from the host and copies the name and code text
 * into fields. buildRequest then writes those fields, the token text and two version numbers into
 * a packet, which is sent and closed.
 */
package com.game.ui;

import com.app.ui.Button2;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.g.entity.Bounds;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.game.screen.LoginMenu;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;

public final class LoginScreen extends SimpleScreen {

	/**
	 * Set by each constructor call, so getInstance returns the most recently built screen, or null
	 * before any is built.
	 */
	private static LoginScreen instance;
	
	public String nameText, codeText;
	
	public Button2 tokenField, codeField, nameField;
	
	private int baseY;
	
	public static LoginScreen getInstance() {
		return instance;
	}
	
	public LoginScreen(ScreenHost screenhost) {
		content = screenhost;
		instance = this;

		setSize(210, 147);
		
		// Caption rows are drawn at baseY+10, +35 and +60, so a value of 35 puts them at 45, 70
		// and 95, one beside each field.
		baseY = 35;
		
		nameField = addMenuItem(74, 34, 124, "", this, 0);
		nameField.maxLength = 16;
		
		tokenField = addMenuItem(74, 60, 124, "", this, 1);
		codeField = addMenuItem(74, 86, 124, "", this, 1);
		
		createLabel(Strings.loginButtonText, 1002);
	}
	
	/**
	 * Returns null if creating the packet throws; if a later write throws, the error is logged and
	 * the partly written packet is still returned.
	 */
	private Packet buildRequest() {
		Packet a = null;
		
		try {
			a = Packet.newPacketC((byte) -124);
			
			a.writeString(nameText);
			a.writeString(tokenField.getText());
			a.writeString(codeText);
			
			a.writeInt(GameApp.getInstance().clientVersion);
			a.writeInt(GameApp.getInstance().version);
		}
		catch(Exception b) {
			Util.logError();
		}	
		
		return a;
	}
	
	@Override
	public void update() {
				
		
		
	}

	@Override
	public void handleKey(int a) {
		
		
		
	}

	@Override
	public void dispatchEvent(int a, Object b, Panel2 c) {
		
		
		
	}
	
	@Override
	public void paint(CanvasRenderer g) {
		updateAndDraw(g, posX, posY, width, height, Strings.loginTitle, (byte) 2, true);
		
		// While pending, only the frame is drawn and the captions are skipped.
		if(isPending())
			return;
		
		FontSet.drawText(FontSet.first, g, Strings.loginFieldLabels[0], 15, baseY + 10, 0, -1);
		FontSet.drawText(FontSet.first, g, Strings.tokenFieldLabel, 15, baseY + 25 + 10, 0, -1);
		FontSet.drawText(FontSet.first, g, Strings.codeFieldLabel, 15, baseY + 50 + 10, 0, -1);
			
	}

	@Override
	public void onAreaSelected(Bounds a, int buttonindex, int mousestate) {
		
		switch(a.type) {
			case 1002 : {
				content.dismissTop();
				content.dismissTop();
				
				// These must be copied before buildRequest runs, because it reads nameText and
				// codeText rather than the fields; the token is read straight from its field.
				nameText = nameField.getText();
				codeText = codeField.getText();
				
				LoginMenu.waitForSync();

				Packet request = null;
				
				try {
					// Two separate packets are built. The copy kept in IntroScreen.packet is not
					// released here; only the sent one is released in finally.
					IntroScreen.packet = buildRequest();
					
					request = buildRequest();
					
					request.send();	
				}
				catch(Exception x) {
					Util.logError();
				}
				finally {
					// request stays null when buildRequest returns null, so the close is guarded.
					if(request != null)
						request.close();
				}
				
			} break;
		}		
	}

}
