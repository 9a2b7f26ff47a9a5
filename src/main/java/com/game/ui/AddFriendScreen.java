package com.game.ui;

import com.app.graphics.CanvasRenderer;
import com.app.ui.Button2;
import com.g.entity.Bounds;
import com.g.entity.Strings;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.game.screen.GameScreen;
import com.game.text.FontSet;

/**
 * Name field over the friends screen it was opened from. OK sends a friend request for the name
 * and closes.
 */
public final class AddFriendScreen extends SimpleScreen {
	public FriendsScreen friendsScreen;
	private Button2 nameField;

	public AddFriendScreen(ScreenHost host, FriendsScreen friendsScreen) {
		this.content = host;
		this.friendsScreen = friendsScreen;
		// A dialog over the friends window, as the other name dialogs: on layer 1 it would replace that
		// window without its onStart, which leaves it registered as the chat window (GameScreen.autoTask).
		this.layer = 2;
		this.positionPage(210, 120);
		this.nameField = this.addMenuItem(88, 44, 100, "", this, 0);
		this.nameField.maxLength = 30;
		this.createLabel(Strings.okLabel, 1001);
	}

	/** Called by GameScreen when the friend list changes. */
	public final void refresh() {
		this.rebuildAreas();
	}

	@Override
	public final void update() {
	}

	@Override
	public final void handleKey(int key) {
	}

	@Override
	public final void dispatchEvent(int type, Object data, Panel2 source) {
	}

	@Override
	public final void paint(CanvasRenderer g) {
		this.updateAndDraw(g, this.posX, this.posY, this.width, this.height, Strings.addFriendLabel, (byte) 2, false);
		if (this.isPending())
			return;
		FontSet.drawText(FontSet.first, g, Strings.namePrompt, 15, 55, 0, -1);
	}

	@Override
	public final void onAreaSelected(Bounds area, int x, int y) {
		super.onAreaSelected(area, x, y);
		if (area.type == 1001 && this.nameField.getText().length() > 0) {
			GameScreen.sendRequest(this.nameField.getText());
			this.returnToMenu();
		}
	}
}
