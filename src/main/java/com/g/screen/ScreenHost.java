/*
 * Keeps a stack of screens ordered by layer and sends all input to the screen at its end.
 * pushScreen, removeScreen and removeLevel change the stack and then call refreshTop, which
 * re-sorts by layer and caches the last screen as top; every input handler reads that cached
 * value. Press, drag and release are hit-tested against the top screen's widgets from the end of
 * its list, and the screen's own areas are used only when no widget answers. Key and character
 * input goes to a focused Button2 before the screen itself. The show and create methods build
 * AlertScreen variants and push them.
 */
package com.g.screen;

import com.game.itemmenu.MenuList;
import com.game.ui.IntroScreen;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.OptionListPanel;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.TextScroller;
import com.g.entity.TipPanel;
import com.g.entity.Util;
import com.app.graphics.ImageBuffer;
import com.game.text.FontSet;
import com.app.GameApp;
import com.app.ui.AlertScreen;
import com.app.ui.Button;
import com.app.ui.ChoiceDialog;
import com.app.ui.Dial;
import com.app.ui.DropDown;

import java.util.Vector;

public abstract class ScreenHost extends Panel {
	private Panel top;

	public Vector pending = new Vector();
	// Presses before this time are ignored, so the tap that opened the screen does not reach it.
	private long inputTime;
	/**
	 * Open screens; after each refreshTop they are sorted by ascending layer, and the last one is
	 * the top.
	 */
	public Vector stack = new Vector();

	/**
	 * Layer 0 is set before pushScreen, which removes same-layer screens only for non-zero layers;
	 * clearLayers and the handleEvent commands remove only layers 1 to 5. top is still null here,
	 * so the layer-5 check in pushScreen is skipped.
	 */
	public ScreenHost() {
		this.layer = 0;
		setPosition(0, 0);
		setSize(GameApp.getInstance().screenWidth, GameApp.getInstance().screenHeight);
		pushScreen(this);
	}

	private void removeScreen(Panel screen) {
		this.stack.removeElement(screen);
		this.refreshTop();
	}

	/**
	 * Static: the message goes to the OptionListPanel singleton, not to any screen on the stack.
	 */
	public static void showMessage(String message, int color) {
		OptionListPanel.getInstance()
				.addMessage(message, FontSet.first, color);
	}

	public final Panel getTop() {
		return this.top;
	}

	/**
	 * Removes layers 5 down to 1, each followed by a re-sort, leaving only layer-0 screens such as
	 * the host.
	 */
	public final void clearLayers() {
		this.removeLevel(5);
		this.removeLevel(4);
		this.removeLevel(3);
		this.removeLevel(2);
		this.removeLevel(1);
	}

	public final void refreshTop() {
		Vector screens;
		Panel lowest;
		
		screens=this.stack;
		

		try {
			int next;
			Panel candidate;
			// Swap sort by ascending layer, after which the last screen becomes top. Example:
			// layers [0, 2, 1] become [0, 1, 2], and the layer-2 screen is top. Equal layers can
			// change order: [A 1, B 1, C 0] becomes [C, B, A], so A, not B, ends up on top.
			for(int i = 0; i < screens.size() - 1; i = next) {
				lowest = (Panel)screens.elementAt(i);
				next = i + 1;

				for(int j = next; j < screens.size(); ++j) {
					candidate = (Panel)screens.elementAt(j);
					if(candidate.layer < lowest.layer) {
						screens.setElementAt(candidate, i);
						screens.setElementAt(lowest, j);
						lowest = candidate;
					}
				}
			}
		} catch (Exception e) {
			;
		}

		this.top = (Panel)this.stack.lastElement();
	}

	/**
	 * Only an IntroScreen on top is removed; any other top stays. showNotice and showBannerLevel
	 * call this before posting their text.
	 */
	public final void dismissTop() {
		Panel current = this.top;
		if(current instanceof IntroScreen) {
			
			this.removeScreen(current);
		}

	}

	public final void pushMenu() {
		this.pushScreen(new IntroScreen(this));
	}

	/**
	 * A visible Button2 on the top screen gets the character first, otherwise the top screen's
	 * drag state does; pressKey and releaseKey use the same fallback.
	 */
	public final void dispatchChar(char ch) {
		if(!this.top.typeChar(ch)) {
			this.top.dragState.keyTyped(ch);
		}

	}

	@Override
	public final void handleCommand(int command, Object argument) {
		this.handleKey(command);
	}

	public final void showPrompt(ImageBuffer image) {
		AlertScreen alert = new AlertScreen(Strings.imagePromptTitle, this, (byte)0);
		alert.image = image;
		// The alert's last default widget is removed before the OK and option buttons and an empty
		// Button2 limited to 4 characters are added.
		alert.widgets.removeElementAt(alert.widgets.size() - 1);
		alert.createLeftButton(Strings.okText, 10004);
		alert.createRightButton(Strings.imagePromptOptionText, 10005);
		alert.addMenuItem(74, 75, 50, "", alert, 0).maxLength = 4;
		this.pushScreen(alert);
	}

	public final void pushScreen(Panel screen) {
		// Before pushing, every Button among the host's own widgets is made inactive, its areas
		// index is set to -1, and any Dial is released.
		for(int i = 0; i < this.widgets.size(); ++i) {
			if(this.widgets.get(i) instanceof Button) {
				Button button = (Button)this.widgets.get(i);
				button.active = false;
				if(button.areas != null) {
					button.areas.index = -1;
				}

				if(this.widgets.get(i) instanceof Dial) {
					((Dial)this.widgets.get(i)).onRelease();
				}
			}
		}

		// A screen already on the stack is not added again, and the stack is not re-sorted.
		if(this.stack.contains(screen)) {
			
		} else {
			// A layer-5 top gets onStart, so it must be a BaseScreen or the cast throws, and all
			// layer-5 screens are removed before the new screen goes on.
			if(this.top != null && this.top.layer == 5) {
				((BaseScreen)this.top).onStart();
				this.removeLevel(5);
			}

			// A non-zero layer holds one pushed screen at a time: screens already on that layer
			// are removed first.
			if(screen.layer != 0) {
				this.removeLevel(screen.layer);
			}

			this.stack.addElement(screen);
			this.refreshTop();
		}
	}

	/**
	 * Builds an alert by kind: -123 makes a type-3 alert with style 5 and adds no buttons; -125
	 * adds accept and cancel (10002, 10006); -118 adds the alert action and cancel (10007, 10008);
	 * any other kind gets a single OK label with 10002. All layer-1 screens are removed first, and
	 * the alert must start with at least two widgets, since its last two are removed.
	 */
	public final void showAlert(String message, byte kind) {
		byte dismissLevel = 1;
		byte level;
		AlertScreen alert;
		if(kind == -123) {
			alert = new AlertScreen(message, this, (byte)3);
			level = dismissLevel;
			alert.style = 5;
		} else {
			alert = new AlertScreen(message, this, (byte)0);
			level = dismissLevel;
		}

		alert.kind = kind;
		this.removeLevel(level);
		alert.widgets.removeElementAt(alert.widgets.size() - 2);
		alert.widgets.removeElementAt(alert.widgets.size() - 1);
		if(kind == -125) {
			alert.createLeftButton(Strings.acceptText, 10002);
			alert.createRightButton(Strings.cancelText, 10006);
		} else if(kind == -118) {
			alert.createLeftButton(Strings.alertActionText, 10007);
			alert.createRightButton(Strings.cancelText, 10008);
		} else if(kind != -123) {
			alert.createLabel(Strings.okText, 10002);
		}

		this.pushScreen(alert);
	}

	public final void showNotice(String message, int color) {
		this.dismissTop();
		TextScroller.getInstance().addMessage(message, FontSet.fourth, color);
	}

	/**
	 * Unlike showChoice, all default widgets are cleared and both command ids come from the
	 * caller; callback is stored as the alert's command handler.
	 */
	public final void showMenu(String message, int acceptId, int cancelId, Panel2 callback) {
		byte type = 0;
		AlertScreen alert = new AlertScreen(message, this, (byte)type);
		alert.commandHandler = callback;
		alert.widgets.clear();
		alert.createLeftButton(Strings.acceptText, acceptId);
		alert.createRightButton(Strings.cancelText, cancelId);
		this.pushScreen(alert);
	}

	/**
	 * Removes only the last default widget and always uses 10003 for cancel.
	 */
	public final void showChoice(String message, int acceptId, Panel2 callback) {
		byte type = 0;
		AlertScreen alert = new AlertScreen(message, this, (byte)type);
		alert.commandHandler = callback;
		alert.widgets.removeElementAt(alert.widgets.size() - 1);
		alert.createLeftButton(Strings.acceptText, acceptId);
		alert.createRightButton(Strings.cancelText, 10003);
		this.pushScreen(alert);
	}

	/** showMenu with the alert titled. */
	public final void showConfirm(String message, String title, int acceptId, int cancelId, Panel2 callback) {
		AlertScreen alert = new AlertScreen(message, this, (byte)0);
		alert.title = title;
		alert.commandHandler = callback;
		alert.widgets.clear();
		alert.createLeftButton(Strings.acceptText, acceptId);
		alert.createRightButton(Strings.cancelText, cancelId);
		this.pushScreen(alert);
	}

	/**
	 * inputText is stored as the alert's title, and only the last default widget is removed.
	 */
	public final void showInput(String message, String inputText, int acceptId, int cancelId, Panel2 callback) {
		byte type = 0;
		AlertScreen alert = new AlertScreen(message, this, (byte)type);
		alert.title = inputText;
		alert.commandHandler = callback;
		alert.widgets.removeElementAt(alert.widgets.size() - 1);
		alert.createLeftButton(Strings.acceptText, acceptId);
		alert.createRightButton(Strings.cancelText, cancelId);
		this.pushScreen(alert);
	}

	@Override
	public Vector buildAreas() {
		return null;
	}

	/**
	 * Example: if Util.now() returns 5000 and ms is 300, handlePress ignores presses until 5300;
	 * drag and release are not gated.
	 */
	public final void setDelay(int ms) {
		this.inputTime = Util.now() + ms;
	}

	/**
	 * Every widget loses the focus flag, then the last widget in list order whose areas report a
	 * hit at widget-local coordinates gets it back through paintContent. The finally block also
	 * runs on that return: the selection and popup are dropped unless they are the hit widget, the
	 * gesture is reset, and popup, pressedItem and gesture are always nulled.
	 */
	public final void handlePress(int x, int y) {
		if(Util.now() < this.inputTime) {
			return;
		}
		Panel screen = this.top;

		if(screen.areas != null) {
			// The press point is stored on the screen's areas before any hit testing.
			screen.areas.dragPoint = Point.create(x, y);
		}

		PositionedSprite sprite = null;

		try {
			int index = screen.widgets.size() - 1;

			for(sprite = null; index >= 0; --index) {
				sprite = (PositionedSprite)screen.widgets.elementAt(index);
				sprite.visible = false;
			}

			for(index = screen.widgets.size() - 1; index >= 0; --index) {
				sprite = (PositionedSprite)screen.widgets.elementAt(index);
				if(sprite.areas != null && sprite.areas.hitTest(x - sprite.posX, y - sprite.posY) >= 0) {
					screen.paintContent(sprite);
					return;
				}
			}

			// No widget was hit, so no widget keeps its selection or popup, even when the screen's
			// own areas are hit.
			sprite = null;
			if(screen.areas == null || screen.areas.hitTest(x - screen.posX, y - screen.posY) < 0) {
				// nothing was hit, so the selection and the popup are always dropped
				sprite = null;
			}
		} catch (Exception e) {
			;
		} finally {
			if(screen.selected != null && (sprite == null || !screen.selected.equals(sprite))) {
				screen.paintOrigin(screen.selected);
			}

			if(screen.popup != null && (sprite == null || !screen.popup.equals(sprite))) {
				screen.dismissPopup();
			}

			if(screen.gesture != null) {
				screen.gesture.resetState();
			}

			screen.popup = null;
			screen.pressedItem = null;
			screen.gesture = null;
		}

	}

	@Override
	public final void handleEvent(int command, Object argument, Panel2 source) {
		int level1 = 1;

		try {
			byte level2 = 2;
			byte level3 = 3;
			byte level4 = 4;
			byte level5 = 5;
			byte target;
			switch(command) {
				case -11:
					this.focusNext();
					return;
				case -8:
					this.pushScreen(new ChoiceDialog((Definition)argument, this, (byte)0, true));
					return;
				case -7:
					this.removeScreen((Panel)argument);
					return;
				case -6:
					this.removeLevel(level1);
					return;
				case -5:
					target = level2;
					this.removeLevel(target);
					return;
				case -4:
					target = level3;
					this.removeLevel(target);
					return;
				case -3:
					target = level4;
					this.removeLevel(target);
					return;
				case -2:
					target = level5;
					this.removeLevel(target);
					return;
				case -1:
					this.clearLayers();
					return;
				default:
					this.dispatchEvent(command, argument, source);
			}

		} catch (Exception e) {
			;
		}
	}

	/**
	 * Only the topmost widget whose areas index is at least 0 handles the release, even when the
	 * point misses its bounds, and the widgets below it and the screen are then skipped. The
	 * screen's own areas are used only when no widget qualifies, and screen.onRelease runs only
	 * when neither has active areas.
	 */
	public final void handleRelease(int x, int y) {
		Panel screen = this.top;

		try {
			if(screen.areas != null) {
				screen.areas.releasePoint = Point.create(x, y);
			}

			screen.dragState.setPressed(false);
			int index = screen.widgets.size() - 1;
			while (true) {
				if (index < 0) {
					if (screen.areas != null && screen.areas.index >= 0) {
						Bounds bounds = screen.areas.findBounds(x - screen.posX, y - screen.posY);
						// A selection is applied only when bounds were found and their owner, if
						// any, does not return true from consumeChange.
						if (bounds != null && (bounds.owner == null || !bounds.owner.consumeChange())) {
							screen.onAreaSelected(bounds, x - screen.posX, y - screen.posY);
						}
						break;
					}
					screen.onRelease();
					break;
				}
				PositionedSprite sprite = (PositionedSprite) screen.widgets.elementAt(index);
				if (sprite.areas != null && sprite.areas.index >= 0) {
					Bounds bounds = sprite.areas.findBounds(x - sprite.posX, y - sprite.posY);
					// A MenuList's selection is handled by the screen with screen-relative
					// coordinates, and the MenuList gets no onRelease.
					if (sprite instanceof MenuList) {
						screen.onAreaSelected(bounds, x - screen.posX, y - screen.posY);
						break;
					}
					if (bounds != null && (bounds.owner == null || !bounds.owner.consumeChange())) {
						sprite.onAreaSelected(bounds, x - sprite.getOffsetX(), y - sprite.getOffsetY());
					}
					// An expanded DropDown is remembered as the popup, so the next press that
					// misses it collapses it.
					if (sprite instanceof DropDown) {
						if (((DropDown) sprite).expanded) {
							screen.popup = sprite;
						}
					}
					sprite.onRelease();
					break;
				}
				index--;
			}
		}catch (Exception e) {
			Util.logError();
		}finally{
			// Any drag capture ends here, whether or not the release was handled.
			if (screen.gesture != null) {
				screen.gesture.resetState();
			}
			screen.pressedItem = null;
			screen.gesture = null;
		}
	}

	/**
	 * While a widget holds the drag capture, each move goes straight to its areas with the stored
	 * gesture. Otherwise the topmost widget with active areas decides alone: it captures only if
	 * findAt returns bounds with an owner, and either way the search stops. The screen's own areas
	 * are tried only when no widget has active areas.
	 */
	public final void handleDrag(int x, int y) {
		Panel screen = this.top;

		try {
			Panel2 item;
			int index;
			ScrollArea gesture;
			Bounds bounds;
			if(screen.pressedItem != null) {
				item = screen.pressedItem;
				gesture = screen.gesture;
				item.areas.drag(gesture, x - item.posX, y - item.posY);
				return;
			}

			for(index = screen.widgets.size() - 1; index >= 0; --index) {
				item = (Panel2)screen.widgets.elementAt(index);
				if(item.areas != null && item.areas.index >= 0) {
					bounds = item.areas.findAt(x - item.posX, y - item.posY);
					if(bounds != null && bounds.owner != null) {
						screen.pressedItem = item;
						screen.gesture = bounds.owner;
						return;
					}

					return;
				}
			}

			if(screen.areas != null && screen.areas.index >= 0) {
				bounds = screen.areas.findAt(x - screen.posX, y - screen.posY);
				if(bounds != null && bounds.owner != null) {
					screen.pressedItem = screen;
					screen.gesture = bounds.owner;
					return;
				}

				return;
			}
		} catch (Exception e) {
			Util.logError();
		}

	}

	public final void showBannerLevel(String message, int color) {
		this.dismissTop();
		TipPanel.getInstance().addMessage(message, FontSet.first, color);
	}

	public abstract void refresh();

	/**
	 * Walks from the end so a removal does not shift entries not yet checked, and every screen on
	 * the level goes; an exception restarts the whole pass.
	 */
	public final void removeLevel(int level) {
		Vector screens = this.stack;

		while(true) {
			try {
				int index = screens.size() - 1;

				while(index >= 0) {
					Panel screen = (Panel)screens.elementAt(index);
					if(screen.layer == level) {
						screens.removeElementAt(index);
					}

					--index;
				}

				this.refreshTop();
				return;
			} catch (Exception e) {
				;
			}
		}
	}

	public final void pressKey(int key) {
		if(!this.top.dispatchKeyDown(key)) {
			this.top.dragState.keyPressed(key);
		}

	}

	public final void releaseKey(int key) {
		if(!this.top.dispatchKeyUp(key)) {
			this.top.dragState.keyReleased(key);
		}

	}

	/**
	 * The alert is pushed before it is returned, so the caller configures a screen that is already
	 * on the stack.
	 */
	public final AlertScreen createMenu(String message) {
		AlertScreen alert = new AlertScreen(message, this, (byte)0);
		this.pushScreen(alert);
		return alert;
	}
}
