/*
 * Runs the mail inbox on page 0: it lists the messages held in GameScreen's slots2 vector, each
 * with a checkbox, lets the player delete checked or read messages through a server packet, opens
 * a popup for a tapped message, and switches to the compose page. initItems sizes the checkbox and
 * row-area arrays from slots2, and update, paint, buildAreas and both confirm methods index those
 * arrays in step with slots2. buildAreas emits a touch area of type 8000+j for each fully visible
 * row checkbox and type 1005 for the list, and onAreaSelected dispatches on those types. The
 * delete buttons first ask for confirmation with ids 2001 or 2002, and those same ids run the send
 * path without asking again.
 */
package com.game.ui;

import com.g.entity.Bar;
import com.g.entity.Bounds;
import com.g.entity.MirrorScrollArea;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel2;
import com.g.screen.PositionedSprite;
import com.g.screen.ScreenHost;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.app.ui.Button;
import com.app.ui.Checkbox;
import com.game.itemmenu.PlayerInfoDialog;
import com.game.screen.GameScreen;

import java.util.Vector;

/**
 * Mail inbox screen. On page 0 it lists the received messages with a checkbox
 * per row plus select-all, delete and compose controls. Once the compose page
 * is shown (replyMode == true) the base class draws the screen.
 */
public final class ReplyScreen extends OfferDialog {

	/** Checkbox row i corresponds 1:1 with slots2 element i of GameScreen. */
	private Checkbox[] checkboxes;
	/**
	 * Kept in step by onAreaSelected: toggled on exactly when every row checkbox is checked.
	 */
	private Checkbox selectAllBox;
	/**
	 * Its cellSize sets each row's y position, and its hoverIndex and touchIndex pick the
	 * highlighted row when painting.
	 */
	private ScrollArea list;
	/** Per-row touch areas that follow the checkboxes inside the list. */
	private ScrollArea[] rows;

	/** Set once the compose page is shown; the base class then draws the screen. */
	private boolean replyMode;

	/**
	 * positionPage must run before initItems, because the list width is derived from the page
	 * width. The ids 1000 to 1003 given to the controls are the ones onAreaSelected switches on,
	 * and selectTab(0) opens on the inbox page.
	 */
	public ReplyScreen(ScreenHost content) {
		super(content, new String[] { Strings.mailTitle });
		this.content = content;
		positionPage(320, 222);
		ready = false;

		int rowH = getRowHeight();

		selectAllBox = createOption(5, rowH + 5, Strings.selectAll, 1000);
		addItem(selectAllBox, 0);

		// The three buttons start at x 68, 133 and 198; each is 60 wide, which leaves a 5-pixel
		// gap between them.
		Button boxCancel = addButton(68, rowH + 2, Strings.deleteSelected, this, 1001, 7);
		boxCancel.setSize(60, 20);
		addItem(boxCancel, 0);

		Button btnOk = addButton(68 + 65, rowH + 2, Strings.deleteRead, this, 1002, 7);
		btnOk.setSize(60, 20);
		addItem(btnOk, 0);

		Button btnDelete = addButton(68 + 65 * 2, rowH + 2, Strings.writeMail, this, 1003, 7);
		btnDelete.setSize(60, 20);
		addItem(btnDelete, 0);

		initItems();
		selectTab(0);
	}

	/**
	 * Writes packet 88 as a count followed by each message id cast to int; for messages with ids 7
	 * and 9 it writes 2, 7, 9. Any exception is only logged, so the packet may not go out.
	 */
	public static void sendSelected(Vector offers) {
		try {
			Packet net = new Packet((byte) 88);
			net.writeInt(offers.size());
			for (int j = 0; j < offers.size(); j++) {
				Bar offer = (Bar) offers.elementAt(j);
				net.writeInt((int) offer.id);
			}
			net.send();
		} catch (Exception ex) {
			Util.logError();
		}
	}

	/**
	 * Assumes slots2 has not grown since initItems, since checkboxes is indexed with the same j.
	 * Checked locked messages are counted rather than collected. A single one blocks the whole
	 * action with a banner, even when unlocked messages are also checked.
	 */
	private void confirmSelected(boolean dialog) {
		Vector selected = new Vector();
		int poolMessages = 0;
		for (int j = 0; j < GameScreen.getInstance().slots2.size(); j++) {
			Bar offer = (Bar) GameScreen.getInstance().slots2.elementAt(j);
			if (checkboxes[j].isToggled()) {
				if (!offer.isLocked()) {
					selected.add(offer);
				} else {
					poolMessages++;
				}
			}
		}
		if (poolMessages > 0) {
			GameApp.getInstance().getScreenHost().showBannerLevel(Strings.lockedSelected, -65536);
		} else if (selected.size() <= 0) {
			GameApp.getInstance().getScreenHost().showBannerLevel(Strings.nothingSelected, -65536);
		} else if (dialog) {
			GameApp.getInstance().getScreenHost().showChoice(Strings.confirmAction, 2001, this);
		} else {
			sendSelected(selected);
		}
	}

	/**
	 * Ignores the checkboxes and gathers every message already marked read that is not locked;
	 * locked read messages are skipped without a banner.
	 */
	private void confirmUnread(boolean dialog) {
		Vector selected = new Vector();
		for (int j = 0; j < GameScreen.getInstance().slots2.size(); j++) {
			Bar offer = (Bar) GameScreen.getInstance().slots2.elementAt(j);
			if (offer.read && !offer.isLocked()) {
				selected.add(offer);
			}
		}
		if (selected.size() <= 0) {
			GameApp.getInstance().getScreenHost().showBannerLevel(Strings.nothingSelected, -65536);
		} else if (dialog) {
			GameApp.getInstance().getScreenHost().showChoice(Strings.confirmAction, 2002, this);
		} else {
			sendSelected(selected);
		}
	}

	/**
	 * On the inbox page, a row's touchIndex of -1 means it is not being touched; any other value
	 * sets that row checkbox's selected flag for the pressed look.
	 */
	@Override
	public final void update() {
		try {
			super.update();
			if (getSelectedIndex() == 0) {
				list.updatePosition();
				for (int j = 0; j < checkboxes.length; j++) {
					checkboxes[j].update();
					rows[j].updatePosition();
					if (rows[j].touchIndex != -1) {
						checkboxes[j].selected = true;
					} else {
						checkboxes[j].selected = false;
					}
				}
			}
		} catch (Exception ex) {
			Util.logError();
		}
	}

	@Override
	public final void handleKey(int keyCode) {
	}

	@Override
	public final void dispatchEvent(int eventId, Object data, Panel2 sender) {
		// If any row is unchecked, all rows get checked; if all are already checked, all get
		// unchecked. With 3 rows and 2 checked, toggle is true and all 3 become checked. With no
		// rows, 0 equals 0, so nothing changes.
		if (getSelectedIndex() == 0 && eventId == 1000) {
			int checkedRows = 0;
			for (int j = 0; j < checkboxes.length; j++) {
				if (checkboxes[j].isToggled()) {
					checkedRows++;
				}
			}
			boolean toggle = checkedRows != checkboxes.length;
			for (int j = 0; j < checkboxes.length; j++) {
				checkboxes[j].setToggled(toggle);
			}
		}
	}

	@Override
	public final void paint(CanvasRenderer g) {
		try {
			int cursorX = g.getOffsetX();
			int cursorY = g.getOffsetY();
			if (replyMode) {
				super.paint(g);
				if (isPending()) {
					return;
				}
			} else {
				updateAndDraw(g, posX, posY, width, height, "", (byte) 2, false);
				if (isPending()) {
					return;
				}
				applyOffset(g, posX, posY);
				FontSet.drawTextWithStyle(FontSet.third, g, Strings.mailTitle, width / 2, 15, 2, -2560, 0);
				applyOffset(g, cursorX, cursorY);
			}

			if (getSelectedIndex() == 0) {
				renderTo(g, list);
				for (int j = 0; j < checkboxes.length; j++) {
					// An exception in one row is caught and ignored so the remaining rows still
					// draw.
					try {
						Bar offer = (Bar) GameScreen.getInstance().slots2.elementAt(j);
						int yOffset = list.cellSize * j;
						// Only visible rows are drawn, each at cellSize * j; with a cellSize of
						// 30, row 2 starts at y 60.
						if (list.isIndexVisible(j)) {
							drawPanel(g, 20, yOffset, list.width - 20, list.cellSize - 1, -13, 84, 5, 1, 1);
							// A hovered row gets a filled highlight. A touched row instead shifts
							// its subject one pixel right and down.
							if (j == list.hoverIndex) {
								g.setSolidColor(-3640790);
								g.scissorFill(22, list.cellSize * j + 2, list.width - 24, list.cellSize - 5);
								FontSet.drawTextWithStyle(FontSet.first, g, offer.subject, 60, list.cellSize * j + 7, 0, -1, -10275328);
							} else if (j == list.touchIndex) {
								FontSet.drawTextWithStyle(FontSet.first, g, offer.subject, 61, list.cellSize * j + 8, 0, -1, -10275328);
							} else {
								FontSet.drawTextWithStyle(FontSet.first, g, offer.subject, 60, list.cellSize * j + 7, 0, -1, -10275328);
							}

							// The icon is chosen by the read flag and centred vertically in the
							// row: with a cellSize of 30, row 2 puts it at 60 + 15 - 1 = 74.
							if (offer.read) {
								TileCache.drawEffect(g, 418, 0, 40, (list.cellSize * j) + list.cellSize / 2 - 1, 3);
							} else {
								TileCache.drawEffect(g, 83, 0, 40, (list.cellSize * j) + list.cellSize / 2 - 1, 3);
							}
							FontSet.drawTextWithStyle(FontSet.first, g, offer.sender, 60, list.cellSize * j + 20, 0, -22360, -10275328);
							// Division binds first, so Util.now() is turned into seconds before it
							// is subtracted from expireTime.
							FontSet.drawTextWithStyle(FontSet.last,
									g,
									Strings.expiresIn + Util.formatTime((int) (offer.expireTime - Util.now() / 1000L)),
									list.width - 6,
									list.cellSize * j + 20,
									1,
									-6488,
									-10275328);
							if (offer.isLocked()) {
								FontSet.drawTextLevel(FontSet.first,
										g,
										Strings.lockedLabel,
										list.width - 8,
										list.cellSize * j + 8,
										1,
										-2560,
										-10275328);
							}

							// The checkbox paints at its own origin, so the offset is shifted by
							// its position and then restored for the next row.
							int tmpX = g.getOffsetX();
							int tmpY = g.getOffsetY();
							applyOffset(g, tmpX + checkboxes[j].posX, tmpY + checkboxes[j].posY);
							checkboxes[j].paint(g);
							applyOffset(g, tmpX, tmpY);
						}
					} catch (Exception itemEx) {
					}
				}

				paintOrigin(g);

				FontSet.drawText(FontSet.first,
						g,
						Strings.mailCountPrefix + GameScreen.getInstance().slots2.size() + " " + Strings.mailCountSuffix,
						12,
						height - 11,
						0,
						-1);

				list.setDrawOffset(g, -8, -10);
			}
		} catch (Exception fatal) {
			Util.logError();
		}
	}

	/**
	 * Switches to the compose page. When replying to a message, fills in the
	 * sender's name and, unless already present, a "Re: " subject.
	 */
	public final void startReply(Bar offer) {
		// Set before the tab switch so that paint and buildAreas take the base-class path from
		// then on.
		replyMode = true;
		// The compose page is the one before the close index (OfferDialog adds its fields at getLastIndex() - 1).
		selectTab(getLastIndex() - 1);

		if (offer != null) {
			nameField.setText(offer.sender);
			// A subject that contains "Re: " anywhere is left out, and the subject field is then
			// not written.
			if (!offer.subject.contains("Re: ")) {
				priceField.setText("Re: " + offer.subject);
			}
		}
	}

	@Override
	public final void onAreaSelected(Bounds entry, int mouseX, int mouseY) {
		super.onAreaSelected(entry, mouseX, mouseY);
		if (getSelectedIndex() == 0) {
			// Types 8000 to 8999 are the row areas made in buildAreas, so 8003 toggles row 3.
			// Select-all is then recomputed to show whether every row is checked.
			if (entry.type >= 8000 && entry.type < 9000) {
				int idx = entry.type - 8000;
				checkboxes[idx].setToggled(!checkboxes[idx].isToggled());

				int checkedRows = 0;
				for (int j = 0; j < checkboxes.length; j++) {
					if (checkboxes[j].isToggled()) {
						checkedRows++;
					}
				}
				if (checkedRows == checkboxes.length) {
					selectAllBox.setToggled(true);
				} else {
					selectAllBox.setToggled(false);
				}
			}

			switch (entry.type) {
			case 1000:
				break;
			case 1001: {
				confirmSelected(true);
			} break;
			case 2001: {
				confirmSelected(false);
			} break;
			case 1002: {
				confirmUnread(true);
			} break;
			case 2002: {
				confirmUnread(false);
			} break;
			case 1003: {
				startReply(null);
			} break;
			case 1005: {
				// The list's hoverIndex gives the tapped row; a negative value means no row was
				// hit.
				int id = entry.owner.hoverIndex;
				if (id >= 0) {
					try {
						Bar menu = (Bar) GameScreen.getInstance().slots2.elementAt(id);
						PlayerInfoDialog pi = new PlayerInfoDialog(posX + 30, posY, 0, this, menu);
						// Keeps the popup inside the screen, with positions relative to this
						// dialog. With screenWidth 320, popup width 100 and posX 50, pi.posX is capped
						// at 170. Y is clamped only at the bottom.
						if (pi.posX > GameApp.getInstance().screenWidth - pi.width - posX) {
							pi.posX = (short) (GameApp.getInstance().screenWidth - pi.width - posX);
						}
						if (pi.posX < -posX) {
							pi.posX = (short) -posX;
						}
						if (pi.posY > GameApp.getInstance().screenHeight - pi.height - posY) {
							pi.posY = (short) (GameApp.getInstance().screenHeight - pi.height - posY);
						}

						// Detach any stale PlayerInfoDialog before mounting a fresh one.
						for (int i = widgets.size() - 1; i >= 0; i--) {
							PositionedSprite dlg = (PositionedSprite) widgets.get(i);
							if (dlg instanceof PlayerInfoDialog) {
								paintOrigin(dlg);
							}
						}
						paint(pi);
						selected = pi;
						// Only the first opening of a message marks it read locally and sends
						// packet 96 with its id.
						if (!menu.read) {
							menu.read = true;
							Packet net1 = new Packet((byte) 96);
							net1.writeInt((int) menu.id);
							net1.send();
						}
					} catch (Exception exc) {
						Util.logError();
					}
				}
			} break;
			}
		}
	}

	@Override
	public final Vector buildAreas() {
		Vector before = super.buildAreas();
		try {
			if (!replyMode) {
				before.removeElementAt(0); // The inbox page leaves out the first base-class area.
			}

			if (getSelectedIndex() == 0) {
				// rowY subtracts the scroll offset. With list.posY 50, a checkbox posY of 67 and
				// an offset of 40, rowY is 77. A row area is added only when both its top-left and
				// bottom-right corners lie inside the list, so half-scrolled checkboxes cannot be
				// tapped.
				for (int j = 0; j < rows.length; j++) {
					int rowX = list.posX + checkboxes[j].posX;
					int rowY = list.posY + checkboxes[j].posY - list.offset;
					if (Util.contains(list.posX,
								list.posY,
								list.posX + list.width,
								list.posY + list.height,
								rowX,
								rowY)) {
						if (Util.contains(list.posX,
								list.posY,
								list.posX + list.width,
								list.posY + list.height,
								rowX + checkboxes[j].width,
								rowY + checkboxes[j].height)) {
							rows[j].posX = (short) rowX;
							rows[j].posY = (short) rowY;
							before.addElement(rows[j].createEntry(j + 8000, this));
						}
					}
				}

				// The list area with type 1005 is added after the row areas.
				before.addElement(list.createEntry(1005, this));
			}
		} catch (Exception ex) {
			Util.logError();
		}
		return before;
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	/**
	 * Reads the slots2 size once and sizes the list, checkboxes and rows from it, so later changes
	 * to slots2 need initItems to run again.
	 */
	public final void initItems() {
		list =
			new ScrollArea((byte) 1,
				4,
				getRowHeight() + 25,
				width - 8 - 5,
				150,
				30,
				GameScreen.getInstance().slots2.size());
		checkboxes = new Checkbox[GameScreen.getInstance().slots2.size()];
		rows = new ScrollArea[GameScreen.getInstance().slots2.size()];

		for (int j = 0; j < GameScreen.getInstance().slots2.size(); j++) {
			// Checkboxes sit at x 1 and y cellSize * j + 7 within the list, so row 0 is at 7 and
			// row 1 at cellSize + 7.
			checkboxes[j] = new Checkbox(1, list.cellSize * j + 7, "", this, 0);
			// Each row's touch area is a MirrorScrollArea tied to list and sized to its checkbox;
			// buildAreas moves it to the checkbox's on-screen spot.
			rows[j] =
				new MirrorScrollArea(
						(byte) 1,
						0,
						0,
						checkboxes[j].width,
						checkboxes[j].height,
						checkboxes[j].height,
						1,
						list);
		}
	}
}
