/*
 * Applies text typed into a button as the new key for the settings row named by binding.type. On
 * release, non-blank text whose first letter is A to Z becomes a libGDX key code. That code is
 * shown on the row, loaded into the input processor and saved. Any other first character shows an
 * error tip instead.
 */
package com.game.ui;

import com.app.ui.Button2;
import com.badlogic.gdx.Input.Keys;
import com.g.entity.Bounds;
import com.g.entity.Strings;
import com.g.entity.TipPanel;
import com.game.text.FontSet;
import com.elrarel.keyboard.ButtonListener;
import com.elrarel.keyboard.GameInputProcessor;

final class KeyBindListener implements ButtonListener {
	private Bounds binding;
	private SettingsScreen3 owner;
	
	KeyBindListener(SettingsScreen3 owner, Bounds area) {
		this.owner = owner;
		this.binding = area;
	}
	
	@Override
	public final void onButtonPressed(Button2 button) {}
	
	@Override
	public final void onButtonReleased(Button2 button) {
		if (!button.getText().trim().equals("")) {
			char ch = button.getText().toUpperCase().charAt(0);
			// only letters A-Z may be bound
			if (ch >= 'A' && ch <= 'Z') {
				// The whole uppercase text is looked up by Keys.valueOf, not just its first
				// character.
				this.owner.keyCodes[binding.type] = (short) Keys.valueOf(button.getText().toUpperCase());
				this.owner.gridItems[binding.type].label = button.getText().toUpperCase();
				
				// The owner's arrays are updated first, so the rebuilt items, the loaded codes and
				// the saved codes all see the new binding.
				this.owner.rebuildKeyItems();
				
				GameInputProcessor.loadKeyCodes(this.owner.keyCodes);
				
				this.owner.saveKeyCodes();
			} else {
				TipPanel.getInstance().addMessage(Strings.invalidKeyMessage, FontSet.first, 0xFFFFF600);
			}
		}
	}
}
