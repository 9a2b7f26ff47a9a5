/*
 * Paints a VietnameseKeyboard's on-screen keys into its bitmap's pixmap: a background fill, then
 * for each key a dark body, a one-pixel border scaled by GameApp scale, and either a TileCache
 * icon or a centred text label from the current layout. Key positions and sizes are logical and
 * are multiplied by scale for pixmap calls, while FontSet is given unscaled coordinates. Success
 * sets the owner's renderState to 2; any exception posts a task to the render thread that resets
 * the field, shows the text input dialog and closes the keyboard.
 */
package com.elrarel.keyboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.TileCache;
import com.app.ui.Button2;

final class KeyboardPainter implements Runnable {
	
	private VietnameseKeyboard owner; 
	KeyboardPainter(VietnameseKeyboard owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			Pixmap data = owner.bitmap.getPixmap();
			data.setColor(new Color(0, 0, 0, 0));
			data.fill();
			data.setColor(Util.toColor(0xff222826));
			data.fill();
			
			for (int i = 0; i < owner.keys.length; ++i) { 
				new StringBuilder("step6 - i: ").append(i);
				// key background and border
				data.setColor(Util.toColor(0xff0e0f0e));
				data.fillRectangle(owner.keys[i].posX * GameApp.getInstance().scale,
						owner.keys[i].posY * GameApp.getInstance().scale,
						owner.keys[i].width * GameApp.getInstance().scale,
						owner.keys[i].height * GameApp.getInstance().scale);

				// Top and left lines run to width + 1 and height + 1 so they meet at the corners;
				// e.g. a 30x15 key at (10, 20) at scale 2 gets a top line at x 20, y 40 that is 62
				// wide and 2 high.
				data.setColor(Util.toColor(0xff434343));
				data.fillRectangle(owner.keys[i].posX * GameApp.getInstance().scale,
						owner.keys[i].posY * GameApp.getInstance().scale,
						(owner.keys[i].width + 1) * GameApp.getInstance().scale,
						1 * GameApp.getInstance().scale);
				data.fillRectangle(owner.keys[i].posX * GameApp.getInstance().scale,
						owner.keys[i].posY * GameApp.getInstance().scale,
						1 * GameApp.getInstance().scale,
						(owner.keys[i].height + 1) * GameApp.getInstance().scale);
				data.fillRectangle(owner.keys[i].posX * GameApp.getInstance().scale,
						(owner.keys[i].posY + owner.keys[i].height) * GameApp.getInstance().scale,
						(owner.keys[i].width + 1) * GameApp.getInstance().scale,
						1 * GameApp.getInstance().scale);
				data.fillRectangle((owner.keys[i].posX + owner.keys[i].width) * GameApp.getInstance().scale,
						owner.keys[i].posY * GameApp.getInstance().scale,
						1 * GameApp.getInstance().scale,
						owner.keys[i].height * GameApp.getInstance().scale);
				
				// The default label is this key's character in the active layout row.
				String t = String.valueOf(owner.keyChars[owner.layoutMode][i]);
				
				Pixmap img = null;
				
				int sourceX = 0;
				int sourceY = 0;
				// Icons sit at the key centre minus fixed offsets, then scaled; e.g. key 31 at
				// posX 100, width 20, scale 2 gets x (100 + 10 - 5) * 2 = 210.
				if (i == 31) {
					img = TileCache.getClientImage(98).getPixmap();
					sourceX = (owner.keys[i].posX + owner.keys[i].width / 2 - 5) * GameApp.getInstance().scale;
					sourceY = (owner.keys[i].posY + owner.keys[i].height / 2 - 6) * GameApp.getInstance().scale;
				} else if (i == 39) {
					img = TileCache.getClientImage(99).getPixmap();
					sourceX = (owner.keys[i].posX + owner.keys[i].width / 2 - 8) * GameApp.getInstance().scale;
					sourceY = (owner.keys[i].posY + owner.keys[i].height / 2 - 5) * GameApp.getInstance().scale;
				} else if (i == 40) {
					if (owner.layoutMode == 0)
						t = "?123";
					else
						t = "ABC";
				} else if (i == 41) {
					if (owner.textField.active && owner.layoutMode == 0) {
						img = TileCache.getClientImage(38).getPixmap();
						sourceX = (owner.keys[i].posX + owner.keys[i].width / 2 + 1 - 8) * GameApp.getInstance().scale;
						sourceY = (owner.keys[i].posY + owner.keys[i].height / 2 - 8) * GameApp.getInstance().scale;
					} else
						t = ".com";
				} else if (i == 45)
				{
					if (owner.textField.active)
					{
						t = Strings.keyLabelAlternate;
					}
					else
					{
						t = Strings.keyLabelDefault;
					}
				}
				// Applies to every label, including fixed ones such as .com.
				if (owner.capitalizeNext)
					t = t.toUpperCase();

				if (img != null)
					PixmapUtils.drawWhole(data, img, sourceX, sourceY, Pixmap.Blending.SourceOver);
				else {
					// -1 equals 0xffffffff, so in numeric mode keys under 10 and key 45 are as
					// white as in letter mode while the rest are grey.
					if (owner.numeric) {
						if (i < 10 || i == 45) {
							FontSet.drawBatchText(owner.font, owner.bitmap, t,
									owner.keys[i].posX + owner.keys[i].width / 2,
									owner.keys[i].posY + owner.keys[i].height / 2
											+ 1, 2, -1, 0);
						} else
							
							FontSet.drawBatchText(owner.font, owner.bitmap,
									t, owner.keys[i].posX + owner.keys[i].width / 2,
									owner.keys[i].posY + owner.keys[i].height / 2
											+ 1, 2, 0xff555555, 0); 
					}
					else
						FontSet.drawBatchText(owner.font, owner.bitmap, t, owner.keys[i].posX
							+ owner.keys[i].width / 2, owner.keys[i].posY
							+ owner.keys[i].height / 2 + 1, 2, 0xffffffff, 0);
				}
				
			}

			// Set only after all keys are drawn; an exception leaves it unchanged.
			owner.renderState = 2;
			
		} catch (Exception e) {
			// drawing failed: fall back to the text input dialog, on the render thread, which
			// owns the field and the screen stack
			Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
			// The field's current text becomes the dialog title and its initialText the prefilled
			// content, both read before reset.
			Button2 textField = owner.textField;
			String title = owner.textField.getText();
			String content = owner.textField.initialText;
			owner.textField.reset();
			int caret = owner.textField.cursorPos;
			
			PixmapUtils.showTextInput(textField, title, content, true);
			
			owner.returnToMenu();
			}
			});
		}
	}

}
