/*
 * Models a player character, both the local player and the other players shown on the map.
 * getInstance returns the shared local hero, and isLocalPlayer compares against it to decide
 * whether to send packets, play sounds or react to settings. readFullState and readState fill
 * stats, equipment arrays, effects and title lines from a Packet in a fixed field order. Input
 * methods such as tryMoveTo, tryWalkBack, tryAdvance and handleClick set target, waypoints or a
 * path. update runs every frame: it rebuilds status flags from the effect list, steps the state
 * machine held in state3 (consuming those moves through moveTowardTarget) and reports the position
 * through PositionSync. paint and draw2 then draw the body from renderList and the overhead name,
 * title, status text and effect icons.
 */
package com.g.entity;

import com.app.graphics.CanvasRenderer;
import com.g.screen.GameObject;
import com.g.screen.Point;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.game.itemmenu.Logger;
import com.game.screen.GameScreen;
import com.game.screen.SaveScreen;
import com.game.ui.BonusRoundWindow;
import com.game.ui.ItemShopPanel;
import com.game.ui.MainMenu;
import com.game.ui.MainMenuScreen;
import com.game.ui.ReplyScreen;
import com.game.ui.SettingsScreen3;
import com.elrarel.keyboard.Shaker;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

/**
 * Reads and writes the posX, posY, state3, direction, frame, width, height and id fields inherited
 * from GameObject directly. The state3 values handled in update are 0 idle, 2 walking toward
 * target, 3 running a task, 4 pinned at deathX/deathY, 5 the rise-and-fall slide, 6 holding still,
 * and 7 the return or drop toward resetX/resetY.
 */
public final class Hero extends GameObject {

	/**
	 * Created on the first getInstance call; isLocalPlayer compares against it, so every other
	 * Hero object is handled as a remote player.
	 */
	private static Hero instance;
	public int spareInt1;
	public int spareInt2;
	public int spareInt3;
	public boolean spareFlag;
	/**
	 * moveTowardTarget steps toward target every frame, and reaching it clears the field and pulls
	 * the next Marker from waypoints. nextTarget is a queued target that the state-3 branch of
	 * update moves into target before taking one step.
	 */
	public Marker target;
	public Marker nextTarget;
	public int hp;
	public int mp;
	public int maxHp;
	public int maxMp;
	public int strength;
	public int agility;
	public int vitality;
	public int luck;
	public int rating;
	public byte gender;
	public byte costume;
	public byte classType;
	public byte rankIcon;
	public byte focus;
	public long exp;
	public String name;
	/**
	 * Row of GameApp.animFrames played by advanceFrame; update and moveTowardTarget pick it from
	 * the state and from whether the hero stands on an edge, and advanceFrame forces row 0 while a
	 * blocking effect is set.
	 */
	public byte actionType;
	/**
	 * Mode of the state-7 motion: 1 makes the next update call startReturnTo with resetX/resetY, 2
	 * is the accelerating drop toward resetY, and 0 is none. tryAdvance, tryMoveTo and tryWalkBack
	 * check it before acting.
	 */
	public int autoMode;
	/**
	 * These five flags are cleared and rebuilt from the effect list on every update, so only
	 * effects present in the current frame count; paint reads them to choose tint, alpha and
	 * afterimages.
	 */
	private boolean shielded;
	private boolean poisoned;
	private boolean burning;
	private boolean confused;
	private boolean showAfterimages;
	/**
	 * stepY is the per-frame vertical speed of the slide and of the state-7 drop, growing by one
	 * each frame once a fall starts; stepX is only used while the slide is rising.
	 */
	private int stepY;
	private int stepX;
	/**
	 * 0 while the state-5 slide rises toward the peak above deathY and 1 while it drops back;
	 * startDialog resets it to 0.
	 */
	private int slideState;
	/**
	 * Destination of the state-7 motion, written by beginReturn and startReturnTo; the drop ends
	 * only when posX and posY both equal these values.
	 */
	private short resetX;
	private short resetY;
	/**
	 * Frames spent in state 5. update resets it whenever the state is anything else, and once it
	 * passes 10 the slide switches from rising to falling even if the peak was not reached.
	 */
	private int slideTicks;
	/**
	 * Width of name measured by measureName; draw2 places the team icon at the label x plus half
	 * this width.
	 */
	private int nameWidth;
	/**
	 * Paint frames left in which the hurt frame 15 replaces the live frame; onHurt sets it to 6 on
	 * one call in five, and it counts down only while paint runs.
	 */
	private int hurtFlash;
	/**
	 * Set to 100 by skill type 28 and counted down by update. While it is positive and no
	 * afterimage was drawn, paint adds copies 40 pixels to each side, the first once it drops
	 * below 95 and the second below 90.
	 */
	private int flashTimer;
	/**
	 * Set by update to the type-59 effect found either directly or as the next link of a paired
	 * effect. While it is non-null, footstep sounds stay silent, advanceFrame forces row 0,
	 * autoAdvance does nothing and tryAdvance pushes the hero downward.
	 */
	private Enemy blockingEffect;
	/**
	 * Copies of the position that most update branches refresh after moving; in state 5 screenY
	 * instead trails 50 pixels below posY, capped at deathY.
	 */
	public short screenX;
	public short screenY;
	public int labelY;
	/**
	 * Spot recorded by beginRespawn; state 4 pins the hero to it and state 5 slides back onto it.
	 */
	public short deathX;
	public short deathY;
	/**
	 * Indexed by sortKey from readItemsWithIndex and sized by readFullState. readState sets it to
	 * null for remote heroes, so findItemByCode, isInventoryFull and the other inventory scans
	 * need readFullState to have run on this object first.
	 */
	public ItemStack[] inventory;
	public ItemStack[] bag;
	/**
	 * While non-null, tick and update keep state3 at 3 and the state-3 branch advances it once per
	 * frame; tryAdvance, tryMoveTo and tryWalkBack then refuse to move.
	 */
	public ActionRunner task;
	/**
	 * Delayed skill created by tryStartQuest for skill type 11. update counts its countdown down,
	 * and at zero it teleports the hero beside the Pursuit target and starts the skill. paint
	 * hides the hero for the last ten counts and draws a single icon up to fifteen.
	 */
	public Pursuit escort;
	public Unit2 defaultQuest;
	public Badge titleBadge;
	public Bubble bubble;
	/**
	 * Companion Building kept while the definition of equipped slot 10 has a positive extraId:
	 * recreated when missing and dropped otherwise. update steps it and adds a Bullet pointing at
	 * it to the screen each frame.
	 */
	public Building pet;
	public boolean altWeapon;
	/**
	 * update sets it to -1 on every frame without effect 38 and copies frame3 into it when it is
	 * -1 and effect 38 is present; paint draws this frame instead of the live one while confused.
	 */
	private byte savedState;
	public String accountName;
	public byte baseFrame;
	public byte frame3;
	public byte subFrame;
	public byte stance;
	public byte team;
	public byte buffState;
	public byte partyIndex;
	public short size;
	public boolean marked;
	public boolean ghost;
	/** Set by GameScreen when more than 30 players are on screen (this one beyond them). */
	public boolean culled;
	/**
	 * Compared with Util.currentSeconds in update; once it lies in the past buffState drops to 0,
	 * which ends the buff text in drawStatusIcon.
	 */
	public int lastHealTime;
	/**
	 * Counted down to zero by update; the slide sets it to 10 on landing, and draw2 draws the
	 * overhead labels 8 pixels lower only in state 4 with it at zero.
	 */
	public int cooldown;
	public int points;
	public int score;
	/** Level-task turns left (TaskHintPanel). */
	public int levelTaskCount;
	public int grade;
	public int selectedIndex = -1;
	/**
	 * -1 means not charging. moveTowardTarget counts it up while slot 10 is equipped, stopping at
	 * 51, and readFullState starts it at 50 for such an item; startDialog and a started skill
	 * reset it to -1.
	 */
	public byte chargeTimer = -1;
	/**
	 * 0 shows the equipped slot-12 item name in drawLabel, and a value from 1 up to the last index
	 * of dialogLines shows that line instead.
	 */
	public byte titleIndex = -1;
	/**
	 * Equipment by slot, filled by readItemArray, where each item's definition rarity picks its
	 * index; buildRenderList reads slots 1, 2, 10, 12 and 14.
	 */
	public ItemStack[] equipped = new ItemStack[16];
	public ItemStack[] secondaryEquip = new ItemStack[16];
	public ItemStack[] rings = new ItemStack[3];
	public ItemStack[] extraSlots = new ItemStack[6];
	/**
	 * Effect 83 instance that updateEvents strips out of events before stepping the rest.
	 */
	private Effect pendingEvent = new Effect(83, posX, posY, -1);
	/**
	 * Holds Enemy objects used as status effects and keyed by typeIndex; addEffect links paired
	 * types instead of adding them twice, and update scans the list every frame to set the status
	 * flags.
	 */
	public Vector effects = new Vector<>();
	/**
	 * Up to three Hero clones recorded by update every fourth frame; paint draws each clone whose
	 * position differs from the hero's when effect 51 is active.
	 */
	private Vector afterimages = new Vector<>();
	/**
	 * Queue of Marker points; moveTowardTarget takes the first one whenever target becomes null,
	 * and immobilizing effects empty it.
	 */
	public Vector waypoints = new Vector<>();
	/**
	 * Parts handed to drawVisuals; rebuilt from the equipment on every update and copied into each
	 * afterimage clone.
	 */
	public Vector renderList = new Vector<>();
	/**
	 * Effects that follow the hero; updateEvents moves each onto the hero and drops finished ones,
	 * and drawStatusIcon looks here for types 84 and 85.
	 */
	public Vector events = new Vector<>();
	/**
	 * Entry 0 holds Strings.defaultTitle and later entries come from the server; drawLabel shows
	 * the one selected by titleIndex.
	 */
	public Choice[] dialogLines = new Choice[0];
	/**
	 * Consecutive autoAdvance calls spent with no edge under the hero before a drop is forced.
	 */
	private int stuckCounter = 0;
	/**
	 * Timestamps from Util.now used to space footstep sounds; they advance for every hero, even
	 * though only the local one plays sound.
	 */
	private long lastWalkSound = 0L;
	private long lastRunSound = 0L;
	public int weaponIndex = -1;
	/**
	 * 2 or 3 as set by faceTarget, faceTowards and tryMoveTo; 3 makes paint draw mirrored and
	 * places the pet 35 pixels to the right, while any other value places it 35 pixels to the
	 * left.
	 */
	public byte facingSide;

	/**
	 * Starts facing 3, the mirrored side; the id constructor below leaves facingSide at 0, so such
	 * a hero draws unmirrored until it first turns.
	 */
	public Hero() {
		this.setSize(30, 48);
		this.facingSide = 3;
	}

	public Hero(final int id) {
		this.setSize(30, 48);
		this.id = id;
	}

	/**
	 * False while the top screen is one of the four listed overlays; the stat report methods use
	 * it to decide whether to write to Logger.
	 */
	public static boolean isNormalMode() {
		return !(GameScreen.getInstance().getTop() instanceof ReplyScreen)
				&& !(GameScreen.getInstance().getTop() instanceof MainMenuScreen)
				&& !(GameScreen.getInstance().getTop() instanceof BonusRoundWindow)
				&& !(GameScreen.getInstance().getTop() instanceof ItemShopPanel);
	}

	/**
	 * Runs the three GameScreen automation hooks in a fixed order: attack, then target refresh,
	 * then item use.
	 */
	public static void refreshGame() {
		GameScreen.getInstance().autoAttack();
		GameScreen.getInstance().updateTarget();
		GameScreen.getInstance().tryAutoUse();
	}

	/**
	 * Derives a style class from the slot-12 item: id 535 gives 11, any other id gives id minus
	 * 123, so id 130 gives 7, and an empty slot gives 0. drawLabel uses it to pick colour,
	 * animation and returned height.
	 */
	private int getWeaponClass() {
		if (this.equipped[12] != null) {
			if (this.equipped[12].itemId == 535) {
				return 11;
			}
			return this.equipped[12].itemId - 123;
		}
		return 0;
	}

	/**
	 * Removes pendingEvent first, then walks the list backwards so that removing a finished entry
	 * does not skip the next one.
	 */
	private void updateEvents() {
		this.events.removeElement(this.pendingEvent);
		for (int i = this.events.size() - 1; i >= 0; i--) {
			final Effect effect = (Effect) this.events.elementAt(i);
			effect.followTarget(this);
			if (effect.isDone()) {
				this.events.removeElement(effect);
			}
		}
	}

	/**
	 * Enters state 7 with autoMode 1 anchored at the current spot; the next update turns this into
	 * startReturnTo, which switches autoMode to 2.
	 */
	private void beginReturn() {
		this.state3 = 7;
		this.resetX = this.posX;
		this.resetY = this.posY;
		this.autoMode = 1;
	}

	/**
	 * Moves the hero one step toward target and picks the walk row, returning true only for the
	 * report described below. Any exception, such as a division by zero from a zero step size, is
	 * caught, and the call then returns false.
	 */
	private boolean moveTowardTarget() {
		try {
			// Charge counts up by one per step while slot 10 is equipped, so it never goes past
			// 51.
			if (this.equipped[10] != null && this.chargeTimer <= 50) {
				this.chargeTimer++;
			}
			int dx;
			int dy;
			boolean diagonal;
			if (this.target != null) {
				if (getTileAt(this.target.posX, this.target.posY) != null) {
					// When the target point is off any edge and above the hero, the hero starts a
					// return instead of walking (unless already dropping in autoMode 2); otherwise
					// reaching such a target switches to autoMode 2.
					if (this.autoMode != 2 && this.target.posY < this.posY) {
						this.beginReturn();
						return true;
					}
					this.autoMode = 2;
				}
				this.faceTarget(this.target);
				// Step size per axis: a Marker with a nonzero kind steps kind plus the number of
				// queued waypoints, so a longer queue walks faster; otherwise the step is the
				// marker's width and height.
				if (this.target.kind != 0) {
					dx = this.target.kind + this.waypoints.size();
					dy = this.target.kind + this.waypoints.size();
				} else {
					dx = this.target.width;
					dy = this.target.height;
				}
				// Diagonal case: each step is clamped to the remaining gap, and the shorter axis
				// is scaled by the ratio of the gaps. With the hero at (0,0), a target at (100,50)
				// and steps of 10, distX is 100 and distY is 50, so dy becomes 50/(100/10)=5 and
				// the hero moves by (10,5).
				if (this.posX != this.target.posX && this.posY != this.target.posY) {
					final int distX = Util.delta(this.posX, this.target.posX);
					final int distY = Util.delta(this.posY, this.target.posY);
					if (distX < dx) {
						dx = distX;
					}
					if (distY < dy) {
						dy = distY;
					}
					if (distX > distY) {
						dy = distY / (distX / dx);
					} else if (distY > distX) {
						dx = distX / (distY / dy);
					}
					if (this.target.posX < this.posX) {
						dx = -dx;
					}
					if (this.target.posY < this.posY) {
						dy = -dy;
					}
					diagonal = true;
				} else {
					// Straight case: moving down keeps dy and zeroes dx, moving up negates dy, and
					// on the same row dx is negated when the target lies left, kept when it lies
					// right, and zeroed when equal. The near and far branches make the same
					// choice.
					if (Util.distance(this.posX, this.posY, this.target.posX, this.target.posY) < 20) {
						if (this.posY < this.target.posY) {
							dx = 0;
						} else if (this.posY <= this.target.posY) {
							if (this.posX >= this.target.posX) {
								if (this.posX > this.target.posX) {
									dx = -dx;
								} else {
									dx = 0;
								}
							}
							dy = 0;
						} else {
							dy = -dy;
							dx = 0;
						}
					} else if (this.posY < this.target.posY) {
						dx = 0;
					} else if (this.posY <= this.target.posY) {
						if (this.posX >= this.target.posX) {
							if (this.posX > this.target.posX) {
								dx = -dx;
							} else {
								dx = 0;
							}
						}
						dy = 0;
					} else {
						dy = -dy;
						dx = 0;
					}
					final int distX = Util.delta(this.posX, this.target.posX);
					final int distY = Util.delta(this.posY, this.target.posY);
					// Clamps each axis to the remaining gap with its sign kept, so the last step
					// lands exactly on the target instead of overshooting it.
					if (distX < Util.abs(dx)) {
						dx = dx <= 0 ? -distX : distX;
					}
					if (distY < Util.abs(dy)) {
						if (dy > 0) {
							dy = distY;
						} else {
							dy = -distY;
						}
					}
					diagonal = false;
				}
			} else {
				dx = 0;
				dy = 0;
				diagonal = false;
			}
			this.posX += dx;
			this.posY += dy;
			this.screenX = this.posX;
			this.screenY = this.posY;
			// Pure vertical motion picks row 2 (up) or 4 (down); otherwise row 3 with the run
			// sound when no edge is under the new spot, else row 1 with the walk sound.
			if (dy < 0 && dx == 0) {
				this.actionType = 2;
			} else if (dy > 0 && dx == 0) {
				this.actionType = 4;
			} else if (this.findMonsterAt() != null) {
				this.actionType = 3;
				this.playRunSound();
			} else {
				this.actionType = 1;
				this.playWalkSound();
			}
			// Arrival, or having nothing at all to do, calls tick, which returns to idle or to
			// state 3 when a task exists.
			if ((this.target != null && this.posX == this.target.posX && this.posY == this.target.posY)
					|| (this.target == null && this.waypoints.size() == 0)) {
				this.target = null;
				this.tick();
			}
			// Pulls the next queued waypoint in as the new target and turns toward it, so
			// consecutive waypoints chain without an idle frame.
			if (this.target == null && this.waypoints.size() > 0) {
				this.target = (Marker) this.waypoints.firstElement();
				this.waypoints.removeElement(this.target);
				this.faceTarget(this.target);
			}
			// Every twentieth step a Hint child is added while the burning flag is set.
			this.layer++;
			if (this.layer >= 20) {
				this.layer = 0;
				if (this.burning) {
					final Hint hint = new Hint(this);
					this.children.addElement(hint);
				}
			}
			// The move is reported to the caller only for straight moves of the local player while
			// both coordinates differ from the last synced ones. The caller passes this result on
			// to PositionSync.sendPosition.
			if (!diagonal && this.isLocalPlayer() && this.posX != PositionSync.lastX && this.posY != PositionSync.lastY) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Only the local hero flags GameScreen for a refresh when its state changes to waiting or
	 * task.
	 */
	private void markGameFlag() {
		if (this.isLocalPlayer()) {
			GameScreen.getInstance().pendingRefresh = true;
		}
	}

	/**
	 * Plays at most once per 400 ms and never while a blocking effect is set; the timestamp
	 * advances for remote heroes too, but only the local one plays sound.
	 */
	private void playWalkSound() {
		if (Util.now() - this.lastWalkSound > 400L && !this.hasBlockingEffect()) {
			this.lastWalkSound = Util.now();
			if (this.isLocalPlayer()) {
				Shaker.getInstance().playWalk(0.7f);
			}
		}
	}

	/**
	 * Same as playWalkSound with an 850 ms spacing, used for run steps and the state-7 motion.
	 */
	private void playRunSound() {
		if (Util.now() - this.lastRunSound > 850L && !this.hasBlockingEffect()) {
			this.lastRunSound = Util.now();
			if (this.isLocalPlayer()) {
				Shaker.getInstance().playWalk(0.7f);
			}
		}
	}

	/**
	 * When no move is pending and nothing blocks, checks for an edge under the hero and schedules
	 * a drop onto it. Every path except a counted frame resets stuckCounter.
	 */
	private void autoAdvance() {
		try {
			if (!this.hasPendingMove()) {
				boolean blocked = false;
				for (int i = 0; i < this.effects.size(); i++) {
					final int type = ((Enemy) this.effects.elementAt(i)).typeIndex;
					// Effect types 12, 38, 35 and 36 suppress the automatic drop.
					if (type == 12 || type == 38 || type == 35 || type == 36) {
						blocked = true;
						break;
					}
				}
				// Also skipped in states 7, 4 and 5, with a task, escort or blocking effect, and
				// for the local hero while noClip is on or SettingsScreen3 is enabled.
				if (!blocked && this.state3 != 7 && this.state3 != 4 && this.state3 != 5 && this.task == null
						&& this.escort == null && !this.hasBlockingEffect()
						&& (!this.isLocalPlayer() || !GameScreen.getInstance().noClip && !SettingsScreen3.getInstance().isEnabled())) {
					final Point ground = this.findMonsterAt();
					if (ground != null) {
						this.stuckCounter++;
						// The drop starts at once when the edge is within 40 pixels vertically,
						// otherwise after more than 10 counted calls; it targets one pixel above
						// the edge at the current x.
						if (this.stuckCounter > 10 || Util.abs(this.posY - ground.posY) < 40) {
							this.stuckCounter = 0;
							this.startReturnTo(this.posX, ground.posY - 1);
						}
						return;
					}
					// Standing on an edge clears any leftover return mode.
					this.autoMode = 0;
				}
			}
			this.stuckCounter = 0;
		} catch (Exception ex) {
		}
	}

	/**
	 * Enters state 4 at the current spot. For the local hero, goToTown is called when
	 * SettingsScreen3 slot 4 is off, or when vitality and luck are both 0 or less; state 4 in
	 * update covers the opposite case by sending packet 49.
	 */
	private void beginRespawn() {
		this.state3 = 4;
		this.deathX = this.posX;
		this.deathY = this.posY;
		this.screenX = this.deathX;
		this.screenY = this.deathY;
		if (this.isLocalPlayer() && (!SettingsScreen3.getInstance().hasSlot4()
				|| getInstance().vitality <= 0 && getInstance().luck <= 0)) {
			goToTown();
		}
	}

	/**
	 * True when the base isBusy says so, when GameScreen.busy is set for the local hero, or when
	 * any effect has type 12, 36 or 38; it gates facing, skills, clicks and movement.
	 */
	private boolean isBusy2() {
		if (!this.isBusy()) {
			if (GameScreen.busy && this.isLocalPlayer()) {
				return true;
			}
			for (int i = 0; i < this.effects.size(); i++) {
				final int type = ((Enemy) this.effects.elementAt(i)).typeIndex;
				if (type == 12 || type == 36 || type == 38) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Refreshes nameWidth after the name or title changes.
	 */
	private void measureName() {
		this.nameWidth = FontSet.pageCountFor(FontSet.first, this.name);
	}

	/**
	 * Clears the array, then reads a count byte and per item a short id, a flag, a long, a type
	 * byte, a charges byte and a string. The slot comes from the definition's rarity rather than
	 * the stream, so a later item with the same rarity overwrites an earlier one, and a rarity
	 * outside the array throws to the caller.
	 */
	public static void readItemArray(final Packet packet, final ItemStack[] array) throws IOException {
		for (int i = 0; i < array.length; i++) {
			array[i] = null;
		}
		final byte count = packet.readByte();
		for (int j = 0; j < count; j++) {
			final ItemStack item = new ItemStack();
			item.itemId = packet.readShort();
			item.noted = packet.readFlag();
			item.millisLeft = packet.readLong();
			item.typeId = packet.readByte();
			item.charges = packet.readByte();
			item.sortKey = item.getDefinition().rarity;
			item.effectsData = packet.readString();
			array[item.sortKey] = item;
		}
	}

	/**
	 * Adds a part using the hero's own frame choice, without forcing frame 9.
	 */
	private void addVisual(final Vector vector, final int n, final int n2) {
		this.addVisualEffect(vector, n, n2, false);
	}

	/**
	 * Picks a frame column of part table n, shifted by the upgrade level n2, and appends the
	 * matching render set to vector. Any exception only skips the part.
	 */
	private void addVisualEffect(final Vector vector, final int n, final int n2, final boolean forceBase) {
		try {
			final byte gender = this.gender;
			final byte costume = this.costume;
			int frame = this.baseFrame;
			// A costume overrides baseFrame: for gender 1 the column is costume minus 1, for other
			// genders costume plus 4, so costume 2 gives column 1 or 6; forceBase then overrides
			// both with 9.
			if (costume != 0) {
				if (gender == 1) {
					frame = costume - 1;
				} else {
					frame = costume + 4;
				}
			}
			if (forceBase) {
				frame = 9;
			}
			// higher upgrade levels use shifted frame sets
			int tierFrame;
			if (n2 >= 17) {
				tierFrame = frame + 50;
			} else if (n2 >= 16) {
				tierFrame = frame + 40;
			} else if (n2 >= 14) {
				tierFrame = frame + 30;
			} else if (n2 >= 12) {
				tierFrame = frame + 20;
			} else if (n2 >= 8) {
				tierFrame = frame + 10;
			} else {
				tierFrame = frame;
			}
			// Falls back to the unshifted column when the shifted one is beyond the table: with
			// column 6, n2 of 13 asks for 26, and a row of 20 entries uses 6 instead.
			final int index = GameApp.getInstance().partTables[n].frames[0].length <= tierFrame ? frame : tierFrame;
			final short setId = GameApp.getInstance().partTables[n].frames[0][index];
			GameApp.getInstance().renderSets[setId].appendTo(vector, 0);
		} catch (Exception ex) {
		}
	}

	/**
	 * Keeps marker when nothing intersects it. Otherwise it tries the marker's x on the hero's
	 * row, then the marker's y in the hero's column, and returns the first free one as a new
	 * Marker.
	 */
	private Marker findFreeSpot(final Marker marker) {
		final Point obstacle = GameScreen.getInstance().findIntersection(marker, this);
		if (obstacle != null) {
			final Marker sameRow = new Marker(marker.posX, this.posY, marker.kind);
			if (GameScreen.getInstance().findIntersection(sameRow, this) == null) {
				return sameRow;
			}
			final Marker sameColumn = new Marker(this.posX, marker.posY, marker.kind);
			if (GameScreen.getInstance().findIntersection(sameColumn, this) == null) {
				return sameColumn;
			}
			// As a last resort the intersecting point is moved in place to the nearest walkable
			// spot and copied into marker, which is then returned; if no spot is found, the point
			// is unchanged.
			this.findFreeSpotAround(obstacle, 1, false);
			marker.setPosition(obstacle.posX, obstacle.posY);
		}
		return marker;
	}

	/**
	 * Clears the array, then reads a short count and lets each ItemStack read itself; an item
	 * whose sortKey falls outside the array is logged and dropped while the rest still load.
	 */
	public static void readItemsWithIndex(final Packet packet, final ItemStack[] array) throws IOException {
		for (int i = 0; i < array.length; i++) {
			array[i] = null;
		}
		final short count = packet.readShort();
		for (int j = 0; j < count; j++) {
			final ItemStack item = new ItemStack();
			item.read(packet);
			try {
				array[item.sortKey] = item;
			} catch (Exception ex) {
				Util.logError();
			}
		}
	}

	/**
	 * Draws the badge text 10 pixels above y with a prefix for tiers 5, 4 and 3, and returns the
	 * height used (10 with a badge, 0 without) so the caller can stack the next line above it.
	 */
	private int drawTitle(final CanvasRenderer canvasRenderer, final int n, final int n2) {
		if (this.titleBadge != null) {
			String prefix = "";
			if (this.titleBadge.tier == 5) {
				prefix = "TT-";
			} else if (this.titleBadge.tier == 4) {
				prefix = "TP-";
			} else if (this.titleBadge.tier == 3) {
				prefix = "TL-";
			}
			FontSet.drawTextLevel(FontSet.first, canvasRenderer, prefix + this.titleBadge.text, n, n2 - 10, 2, -2560, -16777216);
			return 10;
		}
		return 0;
	}

	/**
	 * Returns the nearest block edge from boundsGrid only when it lies more than one pixel above
	 * or below y. It returns null when there is no edge, when the point is within a pixel of it,
	 * or when the lookup throws, so null means the point rests on an edge.
	 */
	public static Point getTileAt(final int n, final int n2) {
		try {
			final Point ground = GameScreen.getInstance().boundsGrid.findNearestBlockEdge(n, n2);
			if (ground != null && Util.abs(n2 - ground.posY) > 1) {
				return ground;
			}
		} catch (Exception ex) {
		}
		return null;
	}

	private int drawLabel(final CanvasRenderer canvasRenderer, final int n, final int n2) {
		if (this.titleIndex == 0) {
			if (this.equipped[12] != null) {
				final String label = this.equipped[12].getDefinition().name.replaceAll(Strings.itemNameStrip, "").trim()
						.replaceAll(Strings.itemNameSuffix, "").trim();
				// Classes 1 to 4 share a style, 10 and 11 add bracket marks, and any other value,
				// including 0 and negatives, uses the default style.
				switch (this.getWeaponClass()) {
					case 1:
					case 2:
					case 3:
					case 4:
						FontSet.drawTextAnimated(FontSet.second, canvasRenderer, label, n, n2 - 10, 2, -16609665, 5, 30);
						break;
					case 5:
						FontSet.drawTextAnimated(FontSet.second, canvasRenderer, label, n, n2 - 10, 2, -37888, 4, 0);
						break;
					case 6:
						FontSet.drawTextAnimated(FontSet.second, canvasRenderer, label, n, n2 - 10, 2, -1506443, 4, 0);
						break;
					case 7:
						FontSet.drawTextAnimated(FontSet.second, canvasRenderer, label, n, n2 - 10, 2, -65536, 4, 0);
						break;
					case 8:
						FontSet.drawTextAnimated(FontSet.second, canvasRenderer, label, n, n2 - 10, 2, -16733953, 3, 0);
						break;
					case 9:
						FontSet.drawTextAnimated(FontSet.second, canvasRenderer, label, n, n2 - 10, 2, -16711774, 3, 0);
						break;
					case 10:
						FontSet.drawTextAnimated(FontSet.second, canvasRenderer, "<<" + label + ">>", n, n2 - 10, 2, -590080, 3, 0);
						break;
					case 11:
						FontSet.drawTextAnimated(FontSet.second, canvasRenderer, ">>" + label + "<<", n, n2 - 10, 2, -2161936, 2, 0);
						break;
					default:
						FontSet.drawTextAnimated(FontSet.second, canvasRenderer, label, n, n2 - 10, 2, -6487297, 2, 0);
						break;
				}
				// Only a positive weapon class reports the raised y; a label drawn for class 0 or
				// below still returns y plus 2, as when nothing is drawn.
				if (this.getWeaponClass() > 0) {
					return n2 - 10;
				}
			}
		} else if (this.titleIndex < this.dialogLines.length) {
			final int top = n2 - 10;
			FontSet.drawTextAnimated(FontSet.second, canvasRenderer, this.dialogLines[this.titleIndex].text, n, top, 2,
					this.dialogLines[this.titleIndex].color, 3, 0);
			return top;
		}
		return n2 + 2;
	}

	/**
	 * Starts the state-7 drop toward the given point with stepY 0. The fall then covers 0, 1, 2, 3
	 * pixels on successive frames, a total of 0, 1, 3, 6, and is clamped at the target y.
	 */
	private void startReturnTo(final int n, final int n2) {
		this.resetX = (short) n;
		this.resetY = (short) n2;
		this.autoMode = 2;
		this.stepY = 0;
		this.state3 = 7;
	}

	/**
	 * Draws one status text above y and always returns y minus 13, whatever was drawn.
	 */
	private int drawStatusIcon(final CanvasRenderer canvasRenderer, final int n, final int n2) {
		Effect labelEffect = null;
		Effect levelEffect = null;
		// Stops at the first event of type 84 or 85, so only the earlier of the two in the list is
		// considered.
		for (int i = 0; i < this.events.size(); i++) {
			final Effect effect = (Effect) this.events.elementAt(i);
			if (effect.typeId == 84) {
				levelEffect = effect;
				break;
			}
			if (effect.typeId == 85) {
				labelEffect = effect;
				break;
			}
		}
		// Effect texts rise as the effect's frame2 counts: above 24 they sit 15 pixels up, above
		// 19 10 up, above 14 5 up, and at 14 or less nothing is drawn.
		if (labelEffect != null) {
			if (labelEffect.frame2 > 24) {
				FontSet.drawTextPulsed(FontSet.second, canvasRenderer, Strings.effectLabel, n, n2 - 15, 2, -1, -6817632, 0, 8);
			} else if (labelEffect.frame2 > 19) {
				FontSet.drawTextPulsed(FontSet.second, canvasRenderer, Strings.effectLabel, n, n2 - 10, 2, -1, -6817632, 0, 8);
			} else if (labelEffect.frame2 > 14) {
				FontSet.drawTextPulsed(FontSet.second, canvasRenderer, Strings.effectLabel, n, n2 - 5, 2, -1, -6817632, 0, 8);
			}
		} else if (levelEffect == null) {
			// Without an effect, the buff text has priority, then the marked text, then team 1,
			// then party membership.
			if (this.buffState != 0) {
				if (this.buffState == 1) {
					FontSet.drawTextPulsed(FontSet.second, canvasRenderer, Strings.buffLabel1, n, n2 - 14, 2, -1, -2560, 0, 20);
				} else if (this.buffState == 2) {
					FontSet.drawTextPulsed(FontSet.second, canvasRenderer, Strings.buffLabel2, n, n2 - 14, 2, -1, -2560, 0, 20);
				} else if (this.buffState == 3) {
					FontSet.drawTextPulsed(FontSet.second, canvasRenderer, Strings.buffLabel3, n, n2 - 5, 2, -1, -2560, 0, 20);
				}
			} else if (this.marked) {
				FontSet.drawTextRotated(FontSet.second, canvasRenderer, Strings.markedLabel, n, n2 - 13, 2, 96, 0, -52295, 0, 4);
			} else if (this.team == 1) {
				FontSet.drawTextRotated(FontSet.second, canvasRenderer, Strings.teamLabel, n, n2 - 13, 2, 96, 0, -52225, 0, 4);
			} else if (this.partyIndex > 0) {
				FontSet.drawTextRotated(FontSet.second, canvasRenderer, Strings.partyLabel, n, n2 - 13, 2, 96, 0, -1, 0, 4);
			}
		} else if (levelEffect.frame2 > 24) {
			FontSet.drawTextPulsed(FontSet.second, canvasRenderer, Strings.levelLabel + " " + this.getLevel(), n, n2 - 15, 2, -1, -16711681, 0, 8);
		} else if (levelEffect.frame2 > 19) {
			FontSet.drawTextPulsed(FontSet.second, canvasRenderer, Strings.levelLabel + " " + this.getLevel(), n, n2 - 10, 2, -1, -16711681, 0, 8);
		} else if (levelEffect.frame2 > 14) {
			FontSet.drawTextPulsed(FontSet.second, canvasRenderer, Strings.levelLabel + " " + this.getLevel(), n, n2 - 5, 2, -1, -16711681, 0, 8);
		}
		return n2 - 13;
	}

	/**
	 * Creates the local hero on first use; every later call returns the same object.
	 */
	public static Hero getInstance() {
		if (instance == null) {
			instance = new Hero();
		}
		return instance;
	}

	public static boolean isDebug() {
		return false;
	}

	/**
	 * Opens MainMenu only when GameScreen itself is on top and the active menu code is not 10.
	 */
	public static void goToTown() {
		if (GameScreen.getInstance().getTop() instanceof GameScreen && GameScreen.getInstance().getActiveMenu().code != 10) {
			GameScreen.getInstance().pushScreen(new MainMenu(GameScreen.getInstance()));
		}
	}

	/**
	 * Handles a downward request: clears the pending action and follow mode, sends a busy local
	 * hero to goToTown, and otherwise sets a target below the hero. It returns true when a move
	 * was started.
	 */
	public final boolean tryAdvance() {
		GameScreen.getInstance().pendingAction = null;
		GameScreen.getInstance().followed = false;
		this.direction = 0;
		if (getInstance().isBusy()) {
			getInstance();
			goToTown();
			return false;
		}
		if (this.task == null && !this.isBusy2() && this.autoMode != 1) {
			if (this.escort != null) {
				return false;
			}
			getInstance().tick();
			if (this.direction != 0) {
				this.direction = 0;
				return true;
			}
			// A blocking effect sinks the hero by its size: with size 20 at (100,200) the target
			// becomes (100,220).
			if (this.hasBlockingEffect()) {
				this.state3 = 2;
				SettingsScreen3.getInstance().setAutoEnabled(false);
				this.target = new Marker(this.posX, (short) (this.posY + this.size), this.size, this.size);
				return true;
			}
			// Off an edge, the hero moves down by size when that spot is walkable, and otherwise
			// straight to the edge found under it.
			final Point ground = this.findMonsterAt();
			if (ground != null) {
				this.state3 = 2;
				SettingsScreen3.getInstance().setAutoEnabled(false);
				final Marker below = new Marker(this.posX, (short) (this.posY + this.size), this.size, this.size);
				this.target = !this.isWalkable((int) below.posX, (int) below.posY)
						? new Marker(ground.posX, ground.posY, this.size) : below;
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the local hero clears target, waypoints and the Messages state; for others the call
	 * does nothing.
	 */
	public final void clearTarget() {
		if (this.isLocalPlayer()) {
			this.target = null;
			this.waypoints.clear();
			this.tick();
			Messages.clear();
		}
	}

	public final void resetCursor() {
		GameScreen.getInstance().selectedObject = null;
		GameScreen.getInstance().followed = false;
		this.clearTarget();
	}

	public final Point findMonsterAt() {
		return getTileAt(this.posX, this.posY);
	}

	/**
	 * Forces a position send for the local hero; update calls it in states 0 and 3.
	 */
	public final void syncPosition() {
		if (this.isLocalPlayer()) {
			PositionSync.sendPosition(true);
		}
	}

	/**
	 * Returns to idle, flags a refresh for the local hero, and attaches effect 142 at the hero's
	 * centre.
	 */
	public final void startWaiting() {
		this.state3 = 0;
		this.markGameFlag();
		this.events.addElement(new Effect(142, this.getCenterX(), this.getCenterY(), 4));
	}

	/**
	 * Counts queued waypoints, the current target and any path held by Messages as a pending move.
	 */
	public final boolean hasPendingMove() {
		return this.waypoints.size() != 0 || this.target != null || Messages.hasPath();
	}

	public final Vector getRenderList() {
		return this.buildRenderList(this.equipped);
	}

	public final boolean hasBlockingEffect() {
		return this.blockingEffect != null;
	}

	@Override
	public final int getLeft() {
		return this.posX - this.width / 2;
	}

	/**
	 * Scales hp into 0..n as hp*n/maxHp, so hp 50 of 200 with n 28 gives 7. The result is capped
	 * at n when hp exceeds maxHp and floored at 0, and maxHp 0 is logged and gives 0.
	 */
	public final int scaledHp(int n) {
		try {
			final int scaled = this.hp * n / this.maxHp;
			if (scaled <= n) {
				n = scaled;
			}
		} catch (Exception ex) {
			Util.logError();
			n = 0;
		}
		return n < 0 ? 0 : n;
	}

	/**
	 * Sums the quantity of every unnoted inventory stack with item id 160.
	 */
	public final int countSpecial(final int n, final boolean b) {
		int total = 0;
		for (int i = 0; i < this.inventory.length; i++) {
			if (this.inventory[i] != null && this.inventory[i].itemId == 160 && !this.inventory[i].noted) {
				total += this.inventory[i].getQuantity();
			}
		}
		return total;
	}

	/**
	 * Draws the name 3 pixels above y and returns that y for the next line.
	 */
	public final int drawNameLabel(final CanvasRenderer canvasRenderer, final int n, final int n2, final int n3) {
		final int top = n2 - 3;
		FontSet.drawTextLevel(FontSet.first, canvasRenderer, this.name, n, top, 2, -1, -16777216);
		return top;
	}

	// searches outward in eight directions for a walkable spot
	public final Point findFreeSpotAround(final Point point, final int sign, final boolean snapToGround) {
		try {
			// Searches offsets of 1 to 499 times sign, trying +x, -x, +y, -y and then the four
			// diagonals at each distance, and moves the given point in place to the first walkable
			// one. It returns null when none is found or a check throws.
			for (int step = 1; step < 500; step++) {
				final int offset = step * sign;
				if (this.isWalkable(point.posX + offset, point.posY)) {
					point.setPosition(point.posX + offset, point.posY);
					return point;
				}
				if (this.isWalkable(point.posX - offset, point.posY)) {
					point.setPosition(point.posX - offset, point.posY);
					return point;
				}
				if (this.isWalkable(point.posX, point.posY + offset)) {
					point.setPosition(point.posX, point.posY + offset);
					return point;
				}
				if (this.isWalkable(point.posX, point.posY - offset)) {
					point.setPosition(point.posX, point.posY - offset);
					return point;
				}
				if (this.isWalkable(point.posX + offset, point.posY - offset)) {
					point.setPosition(point.posX + offset, point.posY - offset);
					return point;
				}
				if (this.isWalkable(point.posX + offset, point.posY + offset)) {
					point.setPosition(point.posX + offset, point.posY + offset);
					return point;
				}
				if (this.isWalkable(point.posX - offset, point.posY - offset)) {
					point.setPosition(point.posX - offset, point.posY - offset);
					return point;
				}
				if (this.isWalkable(point.posX - offset, point.posY + offset)) {
					point.setPosition(point.posX - offset, point.posY + offset);
					return point;
				}
			}
			return null;
		} catch (Exception ex) {
			return null;
		} finally {
			// The finally block runs on every exit, so with snapToGround the point is also moved
			// one pixel above any edge found there when the search returned null.
			if (snapToGround) {
				final Point ground = getTileAt(point.posX, point.posY);
				if (ground != null) {
					point.setPosition(ground.posX, ground.posY - 1);
				}
			}
		}
	}

	/**
	 * Builds the part list in a fixed order: slot-14 extra, then body (slot 14 unless altWeapon,
	 * else slot 2, else part 0), slot 10, weapon (weaponIndex override or slot 1), and slot 12.
	 * drawVisuals re-sorts it by depth.
	 */
	public final Vector buildRenderList(final ItemStack[] items) {
		final Vector vector = new Vector<>();
		if (items[14] != null && items[14].getDefinition().extraId > 0) {
			this.addVisual(vector, items[14].getDefinition().extraId, 0);
		}
		if (!this.altWeapon && items[14] != null && items[14].getDefinition().renderId > 0) {
			this.addVisual(vector, items[14].getDefinition().renderId, 0);
		} else if (items[2] == null) {
			this.addVisual(vector, 0, 0);
		} else {
			this.addVisual(vector, items[2].getDefinition().renderId, 0);
		}
		if (items[10] != null && items[10].getDefinition().renderId > 0) {
			this.addVisual(vector, items[10].getDefinition().renderId, 0);
		}
		if (this.weaponIndex >= 0 && GameApp.getInstance().definitions[this.weaponIndex].renderId > 0) {
			this.addVisual(vector, GameApp.getInstance().definitions[this.weaponIndex].renderId, 0);
		} else if (items[1] != null) {
			if (items[14] != null && items[14].getDefinition().renderId > 0 && !this.altWeapon) {
				// With a slot-14 render part active, the slot-1 part is drawn from forced frame 9
				// while still using its charges as the upgrade level.
				this.addVisualEffect(vector, items[1].getDefinition().renderId, items[1].charges, true);
			} else {
				this.addVisual(vector, items[1].getDefinition().renderId, items[1].charges);
			}
		}
		if (items[12] != null) {
			this.addVisual(vector, items[12].getDefinition().renderId, 0);
		}
		return vector;
	}

	/**
	 * Compares newStat with the local hero's strength, whatever object it is called on, and
	 * reports the gain or loss to Logger, the notice line and floating text as requested. Going
	 * from 10 to 13 shows "+3", while equal values report nothing; the new value is stored in
	 * every case.
	 */
	public final void reportStrengthDelta(final int newStat, final boolean showInfoText, final boolean showFloatingText) {
		if (newStat - getInstance().strength > 0) {
			final String str = Strings.gainLabel + " " + Util.formatNumber(newStat - getInstance().strength) + " " + Strings.statLabels[2];
			if (isNormalMode()) {
				Logger.log(7, Strings.logCategory, str);
			}
			if (showInfoText) {
				GameApp.getInstance().getScreenHost().showNotice(str, -1);
			}
			if (showFloatingText) {
				FloatText.show("+" + (newStat - getInstance().strength), getInstance(), getInstance().labelY, 7);
			}
		} else if (newStat - getInstance().strength < 0) {
			final String str = Strings.lossLabel + " " + Util.formatNumber(-(newStat - getInstance().strength)) + " " + Strings.statLabels[2];
			if (isNormalMode()) {
				Logger.log(7, Strings.logCategory, str);
			}
			if (showInfoText) {
				GameApp.getInstance().getScreenHost().showNotice(str, -1);
			}
			if (showFloatingText) {
				FloatText.show("" + (newStat - getInstance().strength), getInstance(), getInstance().labelY, 7);
			}
		}
		getInstance().strength = newStat;
	}

	@Override
	public final void paint(final CanvasRenderer canvasRenderer) {
		try {
			if (this.escort != null && this.escort.countdown <= 10 || Util.skipFrame()) {
				return;
			}
			// Remote heroes are drawn only when the host is not GameScreen, platform flag 10 is
			// off, they are selected, or menu code 10 is active and they have a team.
			if (this.isLocalPlayer() || !(GameApp.getInstance().getScreenHost() instanceof GameScreen)
					|| !Platform.getInstance().getBoolean(10)
					|| GameScreen.getInstance().selectedObject != null && GameScreen.getInstance().selectedObject.equals(this)
					|| GameScreen.getInstance().getActiveMenu().code == 10 && this.team != 0) {
				byte frame = this.frame3;
				// The confused frame wins over the hurt flash, and the flash counts down only on
				// frames where it is shown.
				if (this.confused) {
					frame = this.savedState;
				} else if (this.hurtFlash > 0) {
					this.hurtFlash--;
					frame = 15;
				}
				int drawnClones;
				// Clones standing on the hero's own spot are skipped; drawing any clone zeroes
				// flashTimer, which removes the side copies.
				if (this.showAfterimages) {
					drawnClones = 0;
					for (int i = 0; i < this.afterimages.size(); i++) {
						final Hero clone = (Hero) this.afterimages.get(i);
						if (clone.posX != this.posX || clone.posY != this.posY) {
							drawnClones++;
							canvasRenderer.setAlpha(80);
							clone.drawVisuals(canvasRenderer, clone.posX, clone.posY, this.renderList, this.frame3, clone.subFrame, this.facingSide == 3);
							canvasRenderer.resetAlpha();
						}
					}
					if (drawnClones > 0) {
						this.flashTimer = 0;
					}
				} else {
					drawnClones = 0;
				}
				// Tints are exclusive: shielded first, then poisoned, then burning or confused,
				// with a different tint for costume 5.
				if (this.shielded) {
					canvasRenderer.setTint(-1090781674);
				} else if (this.poisoned) {
					canvasRenderer.setTint(-419606318);
				} else if (this.burning || this.confused) {
					if (this.costume == 5) {
						canvasRenderer.setTint(-12338434);
					} else {
						canvasRenderer.setTint(-263996674);
					}
				}
				if (this.escort != null) {
					if (this.escort.countdown <= 15) {
						TileCache.drawCharIcon(canvasRenderer, 4336, this.facingSide == 3 ? -360 : 0, this.posX, this.posY, 33);
						return;
					}
					frame = 2;
				}
				// Remote ghosts are not drawn at all, while the local ghost is drawn at alpha 40.
				if (this.ghost) {
					if (!this.isLocalPlayer()) {
						return;
					}
					canvasRenderer.setAlpha(40);
				}
				this.drawVisuals(canvasRenderer, this.posX, this.posY, this.renderList, frame, this.subFrame, this.facingSide == 3);
				if (drawnClones == 0 && this.flashTimer > 0) {
					if (this.facingSide == 2) {
						if (this.flashTimer < 95) {
							this.drawVisuals(canvasRenderer, this.posX + 40, this.posY, this.renderList, frame, this.subFrame, this.facingSide == 3);
						}
						if (this.flashTimer < 90) {
							this.drawVisuals(canvasRenderer, this.posX - 40, this.posY, this.renderList, frame, this.subFrame, this.facingSide == 3);
						}
					} else {
						if (this.flashTimer < 95) {
							this.drawVisuals(canvasRenderer, this.posX - 40, this.posY, this.renderList, frame, this.subFrame, this.facingSide == 3);
						}
						if (this.flashTimer < 90) {
							this.drawVisuals(canvasRenderer, this.posX + 40, this.posY, this.renderList, frame, this.subFrame, this.facingSide == 3);
						}
					}
				}
				canvasRenderer.resetAlpha();
				canvasRenderer.flushBatch();
			}
		} catch (Exception ex) {
			Util.logError();
		}
	}

	/**
	 * Stacks the name, badge title, label and status text at a fixed point, feeding each returned
	 * y into the next call.
	 */
	public final void drawBadgeInfo(final CanvasRenderer canvasRenderer, final int x, final int y) {
		try {
			final int top = this.drawNameLabel(canvasRenderer, 190, 68, 2);
			this.drawStatusIcon(canvasRenderer, 190, this.drawLabel(canvasRenderer, 190, top - this.drawTitle(canvasRenderer, 190, top)));
		} catch (Exception ex) {
			Util.logError();
		}
	}

	public final void drawVisuals(final CanvasRenderer canvasRenderer, final int n, final int n2, final Vector vector,
			final int n3, final int n4, final boolean mirrored) {
		try {
			// order parts by depth, then vertical and horizontal offset
			for (int i = 0; i < vector.size() - 1; i++) {
				ActorState part = (ActorState) vector.elementAt(i);
				for (int j = i + 1; j < vector.size(); j++) {
					final ActorState other = (ActorState) vector.elementAt(j);
					if (part.parts[n3].layer > other.parts[n3].layer || part.parts[n3].layer == other.parts[n3].layer
							&& (part.parts[n3].offsetY < other.parts[n3].offsetY || part.parts[n3].offsetY == other.parts[n3].offsetY
									&& part.parts[n3].offsetX < other.parts[n3].offsetX)) {
						vector.setElementAt(other, i);
						vector.setElementAt(part, j);
						part = other;
					}
				}
			}
		} catch (Exception ex) {
		}
		// The first part in state 3 or 4 sets a clip height (35 or 22, or 34 for costume 3 with
		// gender 1); the clip is applied only to active parts drawn after that choice.
		int clipOffset = Integer.MIN_VALUE;
		for (int k = 0; k < vector.size(); k++) {
			final ActorState part = (ActorState) vector.elementAt(k);
			if (part.state == 3) {
				if (this.costume != 3 || this.gender != 1) {
					clipOffset = 35;
				} else {
					clipOffset = 34;
				}
				break;
			}
			if (part.state == 4) {
				if (this.costume != 3 || this.gender != 1) {
					clipOffset = 22;
				} else {
					clipOffset = 34;
				}
				break;
			}
		}
		for (int l = 0; l < vector.size(); l++) {
			final ActorState part = (ActorState) vector.elementAt(l);
			// Parts in state 1 use the secondary frame n4, and every other part uses n3.
			final int partFrame = part.state == 1 ? n4 : n3;
			canvasRenderer.setBatchColor(part.level);
			final int translateX = canvasRenderer.getOffsetX();
			final int translateY = canvasRenderer.getOffsetY();
			// Clips an active part to a box 100 wide, starting at x minus 50 and a clip height
			// above the part's offset; after drawing, the translation is removed, the clip reset
			// to the full screen, and the saved translation restored.
			if (part.isActive() && clipOffset != Integer.MIN_VALUE) {
				canvasRenderer.setClip(n - 50, n2 + part.parts[partFrame].offsetY - clipOffset, 100, 200);
			}
			if (mirrored) {
				TileCache.drawCharIcon(canvasRenderer, part.parts[partFrame].spriteId, Util.mirrorTransform(part.parts[partFrame].spriteIndex),
						n - part.parts[partFrame].offsetX, n2 + part.parts[partFrame].offsetY, 33);
			} else {
				TileCache.drawCharIcon(canvasRenderer, part.parts[partFrame].spriteId, Util.plainTransform(part.parts[partFrame].spriteIndex),
						n + part.parts[partFrame].offsetX, n2 + part.parts[partFrame].offsetY, 33);
			}
			if (part.isActive() && clipOffset != Integer.MIN_VALUE) {
				canvasRenderer.translate(-canvasRenderer.getOffsetX(), -canvasRenderer.getOffsetY());
				canvasRenderer.translate(0, 0);
				canvasRenderer.setClip(0, 0, GameApp.getInstance().screenWidth, GameApp.getInstance().screenHeight);
				canvasRenderer.translate(translateX, translateY);
			}
			canvasRenderer.flushBatch();
		}
	}

	/**
	 * Ignored while isBusy2 holds; otherwise the side chosen by the base class is copied into
	 * facingSide.
	 */
	@Override
	public final void faceTowards(final GameObject obj) {
		if (!this.isBusy2()) {
			super.faceTowards(obj);
			this.facingSide = this.direction;
		}
	}

	/**
	 * Sends a position update first so the server sees the current spot. A Hero target uses packet
	 * 20 with the skill type and an int id; any other case uses packet 61 with the skill type and,
	 * only when a target exists, a short id. Nothing is sent for remote heroes.
	 */
	public final void sendSkillUse(final GameObject obj, final Unit2 skill) {
		try {
			if (this.isLocalPlayer()) {
				this.syncPosition();
				if (obj != null && obj instanceof Hero) {
					final Packet packet = new Packet((byte) 20);
					packet.writeShort(skill.typeIndex);
					packet.writeInt(obj.id);
					packet.send();
					return;
				}
				final Packet packet = new Packet((byte) 61);
				packet.writeShort(skill.typeIndex);
				if (obj != null) {
					packet.writeShort(obj.id);
				}
				packet.send();
			}
		} catch (Exception ex) {
			Util.logError();
		}
	}

	/**
	 * Reads the shorter state sent for any hero and replaces its effects, equipment and title
	 * lines.
	 */
	public final void readState(final Packet packet) throws IOException {
		this.effects.clear();
		// The local hero's inventory and bag come only in the full state, so they are kept here.
		this.inventory = this.isLocalPlayer() ? this.inventory : null;
		this.bag = this.isLocalPlayer() ? this.bag : null;
		// Equipment arrays are replaced with fresh ones, so references taken earlier keep the old
		// contents.
		this.equipped = new ItemStack[16];
		this.secondaryEquip = new ItemStack[16];
		this.rings = new ItemStack[3];
		this.state3 = packet.readByte();
		this.name = packet.readString();
		this.baseFrame = packet.readByte();
		this.gender = packet.readByte();
		this.costume = packet.readByte();
		this.team = packet.readByte();
		this.stance = packet.readByte();
		// Size arrives scaled by 100 and is truncated, so 2550 becomes 25; it sets the walk step
		// and the marker sizes.
		this.size = (short) (packet.readShort() / 100);
		this.hp = packet.readInt();
		this.maxHp = packet.readInt();
		this.mp = packet.readInt();
		this.maxMp = packet.readInt();
		this.exp = packet.readLong();
		this.posX = this.screenX = packet.readShort();
		this.posY = this.screenY = packet.readShort();
		this.partyIndex = packet.readByte();
		readItemArray(packet, this.equipped);
		// Entering state 4 records the spot before effects are read, so the respawn checks see the
		// previous stats.
		if (this.state3 == 4) {
			this.beginRespawn();
		}
		final byte effectCount = packet.readByte();
		for (int i = 0; i < effectCount; i++) {
			this.addEffect(new Enemy(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), this));
		}
		// The count byte excludes the default entry, so a count of 2 builds three lines; each
		// server line is a string followed by an int that is read and discarded.
		this.dialogLines = new Choice[packet.readByte() + 1];
		this.dialogLines[0] = new Choice();
		this.dialogLines[0].text = Strings.defaultTitle;
		for (int j = 1; j < this.dialogLines.length; j++) {
			this.dialogLines[j] = new Choice();
			this.dialogLines[j].text = packet.readString();
			packet.readInt();
			this.dialogLines[j].init();
		}
		// Stored one higher than sent, so a value of -1 selects entry 0, the weapon label in
		// drawLabel.
		this.titleIndex = (byte) (packet.readByte() + 1);
		this.rankIcon = packet.readByte();
		this.altWeapon = packet.readFlag();
		this.measureName();
	}

	/**
	 * An equal x leaves both direction and facingSide unchanged.
	 */
	public final void faceTarget(final Marker marker) {
		if (this.posX < marker.posX) {
			this.direction = 2;
			this.facingSide = 2;
			return;
		}
		if (this.posX > marker.posX) {
			this.direction = 3;
			this.facingSide = 3;
		}
	}

	/**
	 * Starts skill use: checks readiness and target, then either creates an escort (type 11) or a
	 * task and enters state 3. Any exception is logged.
	 */
	public final void tryStartQuest(final Unit2 skill, final GameObject obj) {
		try {
			// A remote hero drops its current target before the skill starts.
			if (!this.isLocalPlayer() && this.target != null) {
				this.waypoints.indexOf(this.target, 0);
				this.target = null;
			}
			if (!this.isBusy2() && (this.state3 != 3 || skill != null && skill.visible)) {
				if (skill != null) {
					// ready is cleared before canTarget, so a refused skill is not retried
					// automatically.
					skill.visible = false;
					if (skill.canTarget(this)) {
						this.tick();
						this.faceTowards(obj);
						// Type 11 needs a target object and no escort running; it only schedules
						// the Pursuit, so the task starts later from update.
						if (skill.typeIndex == 11 && this.escort == null) {
							if (obj == null) {
								return;
							}
							this.escort = new Pursuit(skill, obj);
							return;
						}
						// Types 28, 5, 10, 23 and 29 show the skill name for the local hero, and
						// type 28 also starts the side-copy flash.
						this.task = new ActionRunner(skill, this, obj);
						if (this.isLocalPlayer() && (skill.typeIndex == 28 || skill.typeIndex == 5 || skill.typeIndex == 10
								|| skill.typeIndex == 23 || skill.typeIndex == 29)) {
							GameScreen.showMessage(skill.getType().name, -1);
						}
						if (skill.typeIndex == 28) {
							this.flashTimer = 100;
						}
						this.state3 = 3;
						this.markGameFlag();
						skill.resetCooldown();
						this.chargeTimer = -1;
						if (this.isLocalPlayer()) {
							// Sound plays for the local hero, or for a remote one whose bounds
							// intersect the view rectangle.
							Shaker.getInstance().playSkill(skill.typeIndex, this.isLocalPlayer());
						} else if (Util.intersects(this.getLeft(), this.getTop(), this.getRight(), this.posY,
								GameApp.getInstance().viewX, GameApp.getInstance().viewY, GameApp.getInstance().viewRight,
								GameApp.getInstance().viewBottom)) {
							Shaker.getInstance().playSkill(skill.typeIndex, this.isLocalPlayer());
						}
						if (!this.isLocalPlayer() && !this.isLocalPlayer() && Util.intersects(this.getLeft(), this.getTop(),
								this.getRight(), this.posY, GameApp.getInstance().viewX, GameApp.getInstance().viewY,
								GameApp.getInstance().viewRight, GameApp.getInstance().viewBottom)) {
							return;
						}
					}
				} else if (this.isLocalPlayer()) {
					GameApp.getInstance().getScreenHost().showNotice(Strings.skillUnavailableLabel, -2560);
				}
			}
		} catch (Exception ex) {
			Util.logError();
		}
	}

	public final void addEffect(final Enemy effect) {
		// effects of the same pair replace each other through a link
		final int[][] pairs = { { 51, 52 }, { 53, 54 }, { 55, 56 }, { 57, 58 }, { 59, 60 }, { 34, 61 }, { 62, 63 }, { 64, 65 } };
		// Matches on the effect definition's level. When an effect of the same pair is already
		// listed, the new one is stored in its next link, replacing any earlier link, and is not
		// added; a level-52 effect arriving over a level-51 one becomes its next.
		for (int n = 0; n < 8; n++) {
			if (effect.getType().level == pairs[n][0] || effect.getType().level == pairs[n][1]) {
				for (int i = 0; i < this.effects.size(); i++) {
					final Enemy existing = (Enemy) this.effects.get(i);
					if (existing.getType().level == pairs[n][0] || existing.getType().level == pairs[n][1]) {
						existing.next = effect;
						return;
					}
				}
			}
		}
		this.effects.add(effect);
	}

	/**
	 * Enters the state-5 slide toward the deathX/deathY already recorded, clears movement and
	 * charge, and keeps the message for the local hero in GameScreen.deathMessage.
	 */
	public final void startDialog(final String message) {
		GameScreen.getInstance().followed = false;
		if (this.isLocalPlayer()) {
			GameScreen.deathMessage = message;
		}
		this.state3 = 5;
		this.frame3 = 0;
		this.slideState = 0;
		this.target = null;
		this.waypoints.clear();
		this.chargeTimer = -1;
	}

	/**
	 * Clears queued moves and the target through tick before placing the hero; the local hero also
	 * loses selection and follow mode.
	 */
	public final void teleportTo(final short x, final short y) {
		this.waypoints.clear();
		this.tick();
		if (this.isLocalPlayer()) {
			this.resetCursor();
		}
		this.posX = x;
		this.posY = y;
	}

	/**
	 * Handles a walk request toward (x, y) in direction; it returns true when the request was
	 * taken, either as a move or as a turn.
	 */
	public final boolean tryMoveTo(final int x, final int y, final byte direction) {
		// Within 15 pixels of either map edge while the edge is locked, a TextLabel whose y range
		// spans from 50 pixels above to 5 below the hero, within 300 pixels horizontally, triggers
		// checkEdgeScroll and refuses the move.
		if (!GameScreen.getInstance().edgeUnlocked && (x <= 15 || x >= GameScreen.getInstance().mapWidth - 15)) {
			for (int i = 0; i < GameScreen.getInstance().messages.size(); i++) {
				final TextLabel portal = (TextLabel) GameScreen.getInstance().messages.elementAt(i);
				if (portal != null && portal.posY - 50 <= this.posY && this.posY <= portal.posY + 5
						&& Util.delta(portal.posX, x) < 300) {
					GameScreen.getInstance().checkEdgeScroll(this.posX);
					return false;
				}
			}
		}
		GameScreen.getInstance().pendingAction = null;
		GameScreen.getInstance().followed = false;
		if (getInstance().isBusy()) {
			getInstance();
			goToTown();
			return false;
		}
		if (this.task == null && !this.isBusy2() && this.autoMode != 1) {
			if (this.escort != null) {
				return false;
			}
			getInstance().tick();
			// A sideways request against the current facing only turns the hero: facing 3 and
			// asking for 2 sets facingSide to 2 without moving, and the next request moves.
			if (direction != 3 && direction != 2 || this.facingSide == direction) {
				this.direction = direction;
				this.state3 = 2;
				SettingsScreen3.getInstance().setAutoEnabled(false);
				this.target = this.findFreeSpot(new Marker((short) x, (short) y, this.size, this.size));
				return true;
			}
			this.facingSide = direction;
			return true;
		}
		return false;
	}

	/**
	 * Not full when any slot is empty, or when drop matches a stackable item with the same id and
	 * millisLeft.
	 */
	public final boolean isInventoryFull(final MovingSprite drop) {
		for (int i = 0; i < this.inventory.length; i++) {
			final ItemStack item = this.inventory[i];
			if (item == null) {
				return false;
			}
			if (drop != null && drop.owner.itemId == item.itemId && item.getDefinition().stackable
					&& item.millisLeft == drop.owner.millisLeft) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final int getRight() {
		return this.posX + this.width / 2;
	}

	/**
	 * Same scaling as scaledHp, applied to mp and maxMp.
	 */
	public final int scaledMp(int n) {
		try {
			final int scaled = this.mp * n / this.maxMp;
			if (scaled <= n) {
				n = scaled;
			}
		} catch (Exception ex) {
			Util.logError();
			n = 0;
		}
		return n < 0 ? 0 : n;
	}

	/**
	 * Asks Messages for a path to the clicked point, unless the hero is busy or escorting.
	 */
	public final void handleClick(final int n, final int n2) {
		if (GameScreen.getInstance().getActiveMenu().code == 10) {
			final Path path = new Path();
			path.points = new Point[5];
			path.points[0] = new Point();
			path.points[0].setPosition(481, 674);
			path.points[1] = new Point();
			path.points[1].setPosition(1029, 395);
			path.points[2] = new Point();
			path.points[2].setPosition(1029, 446);
			path.points[3] = new Point();
			path.points[3].setPosition(489, 705);
			path.points[4] = new Point();
			path.points[4].setPosition(481, 674);
			// On menu code 10, clicks inside the closed five-point polygon are ignored.
			if (path.containsPoint(n, n2)) {
				return;
			}
		}
		if (!this.isBusy2()) {
			if (this.escort != null) {
				return;
			}
			this.tick();
			Messages.findPath(GameScreen.getInstance().boundsGrid, n, n2);
		}
	}

	public final void reportAgilityDelta(final int newStat, final boolean showInfoText, final boolean showFloatingText) {
		if (newStat - getInstance().agility > 0) {
			final String str = Strings.gainLabel + " " + Util.formatNumber(newStat - getInstance().agility) + " " + Strings.statLabels[3];
			if (isNormalMode()) {
				Logger.log(7, Strings.logCategory, str);
			}
			if (showInfoText) {
				GameApp.getInstance().getScreenHost().showNotice(str, -1);
			}
			if (showFloatingText) {
				FloatText.show("+" + (newStat - getInstance().agility), getInstance(), getInstance().labelY, 8);
			}
		} else if (newStat - getInstance().agility < 0) {
			final String str = Strings.lossLabel + " " + Util.formatNumber(-(newStat - getInstance().agility)) + " " + Strings.statLabels[3];
			if (isNormalMode()) {
				Logger.log(7, Strings.logCategory, str);
			}
			if (showInfoText) {
				GameApp.getInstance().getScreenHost().showNotice(str, -1);
			}
			if (showFloatingText) {
				FloatText.show("" + (newStat - getInstance().agility), getInstance(), getInstance().labelY, 8);
			}
		}
		getInstance().agility = newStat;
	}

	/**
	 * Draws the overhead block: health bar for remote heroes, name, team icon, badge title, rank
	 * icon, label, status text, damage effect icons, selection cursor and bubble.
	 */
	@Override
	public final void draw2(final CanvasRenderer canvasRenderer) {
		try {
			if (!this.isLocalPlayer() && this.ghost) {
				return;
			}
			final short x = this.posX;
			int offset = -12;
			if (this.state3 == 4 && this.cooldown == 0) {
				offset = -20;
			}
			int nameY;
			if (this.isLocalPlayer()) {
				nameY = this.posY - offset - 65;
			} else {
				// Remote heroes get a 30-pixel backing bar and a fill of scaledHp(28) pixels,
				// coloured by party membership, team and achievement.
				canvasRenderer.setSolidColor(-16777216);
				canvasRenderer.scissorFill(x - 15, this.posY - offset - 68, 30, 4);
				if (GameScreen.getInstance().isPartyMember(this)) {
					canvasRenderer.setSolidColor(-3407617);
				} else if (this.team == 2) {
					if (!GameScreen.getInstance().hasAchievement(this.name)) {
						canvasRenderer.setSolidColor(-9942667);
					} else {
						canvasRenderer.setSolidColor(-16711681);
					}
				} else if (this.team != 3 && getInstance().team != 3) {
					canvasRenderer.setSolidColor(-65536);
				} else if (!GameScreen.getInstance().hasAchievement(this.name)) {
					canvasRenderer.setSolidColor(-9942667);
				} else {
					canvasRenderer.setSolidColor(-16711681);
				}
				canvasRenderer.scissorFill(x - 14, this.posY - offset - 67, this.scaledHp(28), 2);
				nameY = this.posY - offset - 70;
			}
			final int top = this.drawNameLabel(canvasRenderer, x, nameY, 2);
			if (this.team == 2) {
				// frameCount/3%6 cycles six icon ids every three frames: frameCount 25 gives
				// 8%6=2, so 724 for team 2.
				TileCache.drawEffect(canvasRenderer, GameApp.getInstance().frameCount / 3 % 6 + 722, 0, this.nameWidth / 2 + x + 2, top, 6);
			} else if (this.team == 3) {
				TileCache.drawEffect(canvasRenderer, GameApp.getInstance().frameCount / 3 % 6 + 728, 0, this.nameWidth / 2 + x + 2, top, 6);
			}
			int labelTop = top - this.drawTitle(canvasRenderer, x, top);
			if (this.rankIcon > 0 && this.rankIcon <= 10) {
				// Rank 1 to 10 maps to icons 661 to 670, so rank 3 draws 663, and raises the next
				// line by 9 pixels.
				final int icon = (new int[] { 661, 662, 663, 664, 665, 666, 667, 668, 669, 670 })[this.rankIcon - 1];
				labelTop -= 9;
				TileCache.drawEffect(canvasRenderer, icon, 0, x, labelTop, 3);
			}
			int iconY = this.drawStatusIcon(canvasRenderer, x, this.drawLabel(canvasRenderer, x, labelTop));
			final Vector visible = new Vector<>();
			for (int i = 0; i < this.effects.size(); i++) {
				final Enemy effect = (Enemy) this.effects.elementAt(i);
				if (effect.getType().damage > 0) {
					visible.add(effect);
				}
			}
			if (visible.size() > 0) {
				// Icons are spaced 17 pixels apart and centred on posX: three icons give a start
				// of -17 and draw at posX-24, posX-7 and posX+10.
				final int start = -(visible.size() - 1) * 17 / 2;
				for (int i = 0; i < visible.size(); i++) {
					((Enemy) visible.elementAt(i)).drawUnit(canvasRenderer, this.posX + start - 7 + i * 17, iconY - 7);
				}
				iconY -= 16;
			}
			if (GameScreen.getInstance().selectedObject != null && GameScreen.getInstance().selectedObject.equals(this)) {
				GameScreen.getInstance().cursor.setPosition(this.posX, iconY + 4);
				GameScreen.getInstance().cursor.draw2(canvasRenderer);
			}
			if (this.bubble != null) {
				this.bubble.render(canvasRenderer);
			}
		} catch (Exception ex) {
			Util.logError();
		}
	}

	/**
	 * Reads the local hero's full state, including stats, inventory and GameScreen lists, in a
	 * fixed order; gender comes before baseFrame here, the reverse of readState.
	 */
	public final void readFullState(final Packet packet) throws IOException {
		this.effects.clear();
		this.accountName = packet.readString();
		this.id = packet.readInt();
		this.name = packet.readString();
		this.gender = packet.readByte();
		this.baseFrame = packet.readByte();
		this.classType = packet.readByte();
		this.costume = packet.readByte();
		this.team = packet.readByte();
		this.stance = packet.readByte();
		this.rating = packet.readInt();
		this.size = (short) (packet.readShort() / 100);
		this.grade = packet.readByte();
		this.hp = packet.readInt();
		this.maxHp = packet.readInt();
		this.mp = packet.readInt();
		this.maxMp = packet.readInt();
		this.exp = packet.readLong();
		this.strength = packet.readInt();
		this.agility = packet.readInt();
		this.luck = packet.readInt();
		this.vitality = packet.readInt();
		GameScreen.getInstance().regionId = packet.readShort();
		GameScreen.getInstance().regionType = packet.readByte();
		GameScreen.getInstance().serverTime = packet.readUnsignedShort();
		this.points = packet.readInt();
		GameScreen.getInstance().bonusPoints = packet.readInt();
		GameScreen.getInstance().refreshTopScreen();
		// Inventory capacity comes from the stream, and rings is cleared in place so the same
		// array stays referenced; each ring record is an id, a flag and a slot byte, and a slot
		// outside 0 to 2 throws to the caller.
		this.inventory = new ItemStack[packet.readShort()];
		final ItemStack[] rings = this.rings;
		for (int i = 0; i < rings.length; i++) {
			rings[i] = null;
		}
		final byte ringCount = packet.readByte();
		for (int i = 0; i < ringCount; i++) {
			final ItemStack item = new ItemStack();
			item.itemId = packet.readShort();
			item.noted = packet.readFlag();
			item.sortKey = packet.readByte();
			rings[item.sortKey] = item;
		}
		readItemArray(packet, this.equipped);
		readItemArray(packet, this.secondaryEquip);
		readItemsWithIndex(packet, this.inventory);
		// A slot-10 item starts chargeTimer at 50, one below the 51 that moveTowardTarget stops
		// at.
		if (this.equipped[10] != null) {
			this.chargeTimer = 50;
		}
		final byte effectCount = packet.readByte();
		for (int i = 0; i < effectCount; i++) {
			this.addEffect(new Enemy(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), this));
		}
		GameScreen.getInstance().slots2.clear();
		final short barCount = packet.readShort();
		for (int i = 0; i < barCount; i++) {
			final Bar bar = new Bar();
			bar.read(packet);
			GameScreen.getInstance().slots2.add(bar);
		}
		GameScreen.getInstance().friends.clear();
		final short achievementCount = packet.readShort();
		for (int i = 0; i < achievementCount; i++) {
			final Achievement achievement = new Achievement();
			achievement.name = packet.readString();
			achievement.kind = packet.readByte();
			achievement.progress = packet.readFlag();
			GameScreen.getInstance().friends.add(achievement);
		}
		GameScreen.getInstance().sortAchievements();
		GameScreen.getInstance().alerts.clear();
		final short rewardCount = packet.readShort();
		for (int i = 0; i < rewardCount; i++) {
			final Reward reward = new Reward();
			reward.name = packet.readString();
			reward.value = packet.readFlag();
			GameScreen.getInstance().alerts.add(reward);
		}
		this.readTasks(packet);
		this.dialogLines = new Choice[packet.readByte() + 1];
		this.dialogLines[0] = new Choice();
		this.dialogLines[0].text = Strings.defaultTitle;
		for (int i = 1; i < this.dialogLines.length; i++) {
			this.dialogLines[i] = new Choice();
			this.dialogLines[i].text = packet.readString();
			packet.readInt();
			this.dialogLines[i].init();
		}
		this.titleIndex = (byte) (packet.readByte() + 1);
		this.rankIcon = packet.readByte();
		this.altWeapon = packet.readFlag();
		// Transient lists are emptied last, so the next update starts from the received position
		// with no queued moves or afterimages.
		this.events.clear();
		this.afterimages.clear();
		this.waypoints.clear();
		this.renderList.clear();
		this.measureName();
	}

	/**
	 * Reports the top 5 pixels higher while busy.
	 */
	@Override
	public final int getTop() {
		if (this.isBusy()) {
			return this.posY - this.height - 5;
		}
		return this.posY - this.height;
	}

	public final void reportLuckDelta(final int newStat, final boolean showInfoText, final boolean showFloatingText) {
		if (newStat - getInstance().luck > 0) {
			final String str = Strings.gainLabel + " " + Util.formatNumber(newStat - getInstance().luck) + " " + Strings.statLabels[0];
			if (isNormalMode()) {
				Logger.log(7, Strings.logCategory, str);
			}
			if (showInfoText) {
				GameApp.getInstance().getScreenHost().showNotice(str, -1);
			}
			if (showFloatingText) {
				FloatText.show("+" + (newStat - getInstance().luck), getInstance(), getInstance().labelY, 9);
			}
		} else if (newStat - getInstance().luck < 0) {
			final String str = Strings.lossLabel + " " + Util.formatNumber(-(newStat - getInstance().luck)) + " " + Strings.statLabels[0];
			if (isNormalMode()) {
				Logger.log(7, Strings.logCategory, str);
			}
			if (showInfoText) {
				GameApp.getInstance().getScreenHost().showNotice(str, -1);
			}
			if (showFloatingText) {
				FloatText.show("" + (newStat - getInstance().luck), getInstance(), getInstance().labelY, 9);
			}
		}
		getInstance().luck = newStat;
	}

	/**
	 * defaultQuest starts as a copy of template 1 and is replaced by the menu entry whose
	 * typeIndex equals the selected id; sorting menuItems afterwards does not change which object
	 * it refers to.
	 */
	public final void readTasks(final Packet packet) throws IOException {
		this.defaultQuest = GameApp.getInstance().skillTemplates[1].copy();
		final short selectedId = packet.readShort();
		GameScreen.getInstance().menuItems = new Unit2[packet.readShort()];
		for (int i = 0; i < GameScreen.getInstance().menuItems.length; i++) {
			final short templateId = packet.readShort();
			final Unit2 skill = GameApp.getInstance().skillTemplates[templateId].copy();
			GameScreen.getInstance().menuItems[i] = skill;
			if (selectedId == skill.typeIndex) {
				this.defaultQuest = skill;
			}
		}
		Arrays.sort(GameScreen.getInstance().menuItems, Unit2.ascendingOrder);
	}

	/**
	 * Maps the first slot holding itemId to pixel offsets in a 9-column grid of 32-pixel cells:
	 * slot 11 gives column 2, row 1, so {64, 32}.
	 */
	public final int[] findSlotPos(final int itemId) {
		for (int i = 0; i < getInstance().inventory.length; i++) {
			if (this.inventory[i] != null && this.inventory[i].itemId == itemId) {
				return new int[] { i % 9 << 5, i / 9 << 5 };
			}
		}
		return null;
	}

	@Override
	public final int getBottom() {
		return this.posY;
	}

	public final ItemStack findItemByCode(final int itemId) {
		for (int i = 0; i < this.inventory.length; i++) {
			final ItemStack item = this.inventory[i];
			if (item != null && item.itemId == itemId) {
				return item;
			}
		}
		return null;
	}

	/**
	 * An empty text clears the badge; otherwise the text, a skipped second string and a tier byte
	 * are read. An exception is swallowed and can leave a badge without its tier.
	 */
	public final void readTitle(final Packet packet) {
		try {
			final String text = packet.readString();
			if (text.length() > 0) {
				this.titleBadge = new Badge();
				this.titleBadge.text = text;
				packet.readString();
				this.titleBadge.tier = packet.readByte();
			} else {
				this.titleBadge = null;
			}
			this.measureName();
		} catch (Exception ex) {
		}
	}

	@Override
	public final int getZ() {
		return 3;
	}

	/**
	 * Counts noted stacks as well, unlike countSpecial.
	 */
	public final int sumItemsOf(final int itemId) {
		int total = 0;
		for (int i = 0; i < this.inventory.length; i++) {
			if (this.inventory[i] != null && this.inventory[i].itemId == itemId) {
				total += this.inventory[i].getQuantity();
			}
		}
		return total;
	}

	/**
	 * Appends the computed level, giving text such as "name (Lv 12)".
	 */
	@Override
	public final String getName() {
		return this.name + " (Lv " + this.getLevel() + ")";
	}

	/**
	 * Matches the definition's cost field rather than typeIndex; update passes 6, 7 and 0 to gate
	 * automatic item use.
	 */
	public final boolean hasEffect(final int n) {
		for (int i = 0; i < this.effects.size(); i++) {
			if (((Enemy) this.effects.elementAt(i)).getType().cost == n) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Containers 0 to 4 are inventory, bag, equipped, secondaryEquip and rings; any other value
	 * gives null.
	 */
	public final ItemStack[] getEquipSlots(final int i) {
		switch (i) {
			case 0:
				return this.inventory;
			case 1:
				return this.bag;
			case 2:
				return this.equipped;
			case 3:
				return this.secondaryEquip;
			case 4:
				return this.rings;
			default:
				return null;
		}
	}

	/**
	 * Reports hp and maxHp as text, while getTexturePath below does the same for mp.
	 */
	@Override
	public final String getLabel() {
		return this.hp + "/" + this.maxHp;
	}

	@Override
	public final String getTexturePath() {
		return this.mp + "/" + this.maxMp;
	}

	public final void onHurt() {
		if (Util.randomInt(5) == 0) {
			this.hurtFlash = 6;
		}
	}

	/**
	 * With a task it only reasserts state 3; otherwise it returns to idle and drops target while
	 * leaving waypoints queued.
	 */
	@Override
	public final void tick() {
		if (this.task != null) {
			this.state3 = 3;
			this.markGameFlag();
			return;
		}
		this.state3 = 0;
		this.target = null;
	}

	public final void clearWaypoints() {
		this.waypoints.removeAllElements();
		getInstance().tick();
	}

	/**
	 * Creates the shared instance if none exists yet, as getInstance does.
	 */
	public final boolean isLocalPlayer() {
		if (getInstance().equals(this)) {
			return true;
		}
		return false;
	}

	/**
	 * Treats expTable entries as the cost of each level and subtracts them in turn. With a table
	 * of {100, 200, 400} and exp 350, 100 and 200 are paid, 50 is left, and the level is 2; the
	 * maximum is the table length.
	 */
	public final int getLevel() {
		long remaining = this.exp;
		int level = 0;
		while (level < GameApp.getInstance().expTable.length && remaining >= GameApp.getInstance().expTable[level]) {
			remaining -= GameApp.getInstance().expTable[level];
			level++;
		}
		return level;
	}

	/**
	 * Per-frame step run for every hero: afterimages, pet, state choice, automatic item use,
	 * effect flags, animation, the state3 switch, position sync, escort completion and
	 * un-sticking.
	 */
	public final void update() {
		// Every fourth frame a clone of the current pose is recorded, keeping the newest three.
		if (GameApp.getInstance().frameCount % 4 == 0) {
			if (this.afterimages.size() >= 3) {
				this.afterimages.remove(0);
			}
			final Hero clone = new Hero();
			clone.setPosition(this.posX, this.posY);
			clone.state3 = this.state3;
			clone.direction = this.direction;
			clone.facingSide = this.facingSide;
			clone.frame3 = this.frame3;
			clone.renderList.addAll(this.renderList);
			this.afterimages.add(clone);
		}
		if (this.flashTimer > 0) {
			this.flashTimer--;
		}
		if (this.equipped[10] != null && this.equipped[10].getDefinition().extraId > 0) {
			if (this.pet == null) {
				this.pet = new Building();
				this.pet.typeId = this.equipped[10].getDefinition().extraId;
				this.pet.mode = 1;
				this.pet.placeAt(this.posX, this.posY);
				this.pet.frame = this.pet.getTemplate().stage;
				this.pet.direction = this.facingSide;
				this.pet.posX = (short) (this.posX + (this.facingSide == 3 ? 35 : -35));
				this.pet.posY = this.posY;
			}
			this.pet.step();
			this.pet.targetX = (short) this.getCenterX();
			this.pet.targetY = (short) this.getCenterY();
			if (this.pet.getTemplate().mode == 4) {
				this.pet.posX = (short) (this.posX + (this.facingSide == 3 ? 35 : -35));
				this.pet.direction = this.facingSide;
			}
			final Bullet entry = new Bullet(0);
			entry.setPosition(this.pet.posX, this.pet.posY);
			entry.sprite = this.pet;
			GameScreen.getInstance().addObject(entry);
		} else {
			this.pet = null;
		}
		// labelY is where floating stat text is placed, four pixels beyond the height.
		this.labelY = this.height + 4;
		if (this.bubble != null && this.bubble.moveTo(this.getCenterX(), this.posY - this.height - 6)) {
			this.bubble = null;
		}
		final int now = Util.currentSeconds();
		if (this.lastHealTime < now) {
			this.buffState = 0;
		}
		// Priority: hp at 0 or below outside states 4 and 5 starts respawn, a task forces state 3,
		// and a target turns idle into walking.
		if (this.hp <= 0 && this.state3 != 4 && this.state3 != 5) {
			this.beginRespawn();
		} else if (this.task != null) {
			this.state3 = 3;
			this.markGameFlag();
		} else if (this.target != null && (this.state3 == 0 || this.state3 == 2)) {
			this.state3 = 2;
		}
		if (this.isLocalPlayer()) {
			// The thresholds are percentages of the maximum: maxHp 1000 at 30 percent triggers
			// below 300, unless effect 6 (or 7 for mp) is active.
			if (SettingsScreen3.getInstance().getPercentA() > 0
					&& this.hp < (int) (this.maxHp * (SettingsScreen3.getInstance().getPercentA() / 100.0f)) && !this.hasEffect(6)) {
				GameScreen.getInstance().autoUseItem(false);
			}
			if (SettingsScreen3.getInstance().getPercentB() > 0
					&& this.mp < (int) (this.maxMp * (SettingsScreen3.getInstance().getPercentB() / 100.0f)) && !this.hasEffect(7)) {
				GameScreen.getInstance().tryAutoAction(false);
			}
			// Picks rarity-24 inventory items in comparator order and sends the first whose
			// minLevel the hero has reached, then blocks repeats for 50 counts of cooldownA.
			if (SettingsScreen3.getInstance().hasSlot3() && !this.hasEffect(0)) {
				final GameScreen screen = GameScreen.getInstance();
				if (screen.cooldownA <= 0 && !getInstance().isBusy() && !getInstance().hasEffect(0)) {
					final Vector candidates = new Vector<>();
					for (int i = 0; i < getInstance().inventory.length; i++) {
						if (getInstance().inventory[i] != null && getInstance().inventory[i].getDefinition().rarity == 24) {
							candidates.add(getInstance().inventory[i]);
						}
					}
					Collections.sort(candidates, ItemStack.comparator);
					for (int i = 0; i < candidates.size(); i++) {
						final ItemStack item = (ItemStack) candidates.elementAt(i);
						if (item.getDefinition().minLevel <= getInstance().getLevel()) {
							screen.cooldownA = 50;
							GameScreen.sendCommand(item);
							break;
						}
					}
				}
			}
		}
		// Flags are cleared before the scan so that expired effects stop showing this frame.
		this.ghost = false;
		this.showAfterimages = false;
		this.confused = false;
		this.burning = false;
		this.poisoned = false;
		this.shielded = false;
		this.blockingEffect = null;
		boolean immobilized = false;
		for (int i = 0; i < this.effects.size(); i++) {
			final Enemy effect = (Enemy) this.effects.elementAt(i);
			// Effect 51 directly or as a link enables afterimages; effect 59 becomes the blocking
			// effect, and the last one found wins.
			if (effect.next != null && effect.next.typeIndex == 51 || effect.typeIndex == 51) {
				this.showAfterimages = true;
			}
			if (effect.next != null && effect.next.typeIndex == 59) {
				this.blockingEffect = effect.next;
			}
			if (effect.typeIndex == 59) {
				this.blockingEffect = effect;
			}
			switch (effect.typeIndex) {
				case 53:
					this.ghost = true;
					break;
				case 8:
					this.shielded = true;
					break;
				case 9:
					this.poisoned = true;
					break;
				case 10:
					this.burning = true;
					break;
				case 38:
					this.confused = true;
					if (this.savedState == -1) {
						this.savedState = this.frame3;
					}
					immobilized = true;
					break;
				case 12:
				case 35:
				case 36:
					immobilized = true;
					break;
				default:
					break;
			}
		}
		for (int i = 0; i < this.effects.size(); i++) {
			((Enemy) this.effects.elementAt(i)).updateBar(this);
		}
		if (!this.confused) {
			this.savedState = -1;
		}
		// Immobilizing effects (types 38, 12, 35 and 36) drop the target and all waypoints every
		// frame they are present.
		if (immobilized) {
			this.target = null;
			this.waypoints.clear();
		}
		// Walking uses row 1 on an edge, and off an edge row 2 for direction 1, row 4 for
		// direction 0, else row 3. States 1 and 4 use rows 5 and 6. Idle or immobilized uses row 0
		// on an edge and row 2 off it.
		if (this.state3 != 0 && !immobilized) {
			if (this.state3 != 2) {
				if (this.state3 == 1) {
					this.actionType = 5;
					this.advanceFrame();
				} else if (this.state3 == 4) {
					this.actionType = 6;
					this.advanceFrame();
				}
			} else {
				if (this.findMonsterAt() == null) {
					this.actionType = 1;
				} else if (this.direction != 1) {
					if (this.direction == 0) {
						this.actionType = 4;
					} else {
						this.actionType = 3;
					}
				} else {
					this.actionType = 2;
				}
				this.advanceFrame();
			}
		} else {
			if (this.findMonsterAt() == null) {
				this.actionType = 0;
			} else {
				this.actionType = 2;
			}
			this.advanceFrame();
		}
		// autoAdvance runs after the animation choice, so a drop it schedules takes effect in the
		// switch below.
		this.autoAdvance();
		if (this.cooldown > 0) {
			this.cooldown--;
		}
		this.renderList.clear();
		this.renderList.addAll(this.getRenderList());
		// Effect 64 adds render set 383 only when no slot-14 render part is in use.
		if (this.altWeapon || this.equipped[14] == null || this.equipped[14].getDefinition().renderId == 0) {
			for (int i = 0; i < this.effects.size(); i++) {
				if (((Enemy) this.effects.elementAt(i)).typeIndex == 64) {
					GameApp.getInstance().renderSets[383].appendTo(this.renderList, 0);
				}
			}
		}
		if (this.hasBlockingEffect() && this.blockingEffect.typeIndex == 59) {
			this.addVisual(this.renderList, 46, 0);
		}
		// While the host screen is a SaveScreen, tick freezes the hero; remote heroes with queued
		// waypoints outside states 2 and 7 take an extra step here.
		if (GameApp.getInstance().getScreenHost() instanceof SaveScreen) {
			this.tick();
		} else if (!this.isLocalPlayer() && this.waypoints.size() > 0 && this.state3 != 2 && this.state3 != 7) {
			this.moveTowardTarget();
		}
		boolean moved;
		switch (this.state3) {
			// Idle: forces a position send, holds row 0 and aligns screenX/screenY.
			case 0:
				this.syncPosition();
				this.actionType = 0;
				this.screenX = this.posX;
				this.screenY = this.posY;
				moved = false;
				break;
			// Walking returns moveTowardTarget's report, which decides whether PositionSync treats
			// this frame as a move; an immobilized hero goes idle instead.
			case 2:
				if (!immobilized) {
					moved = this.moveTowardTarget();
					break;
				}
				this.tick();
				moved = false;
				break;
			// Task: a queued nextTarget takes priority and gets one step; otherwise the task
			// advances and the frame counter steps through animFrames, updating only subFrame and
			// leaving frame3.
			case 3:
				this.syncPosition();
				if (this.nextTarget != null) {
					this.target = this.nextTarget;
					this.nextTarget = null;
					this.moveTowardTarget();
					this.screenX = this.posX;
					this.screenY = this.posY;
					moved = false;
					break;
				}
				if (this.task != null) {
					this.task.advance();
				} else {
					this.tick();
				}
				this.frame++;
				if (this.hasBlockingEffect()) {
					this.actionType = 0;
				}
				if (this.frame >= GameApp.getInstance().animFrames[this.actionType].length) {
					this.frame = 0;
				}
				this.subFrame = GameApp.getInstance().animFrames[this.actionType][this.frame];
				this.screenX = this.posX;
				this.screenY = this.posY;
				moved = false;
				break;
			// Pinned at the recorded spot; if that spot is off an edge, the spot moves onto the
			// edge found.
			case 4: {
				this.posX = this.deathX;
				this.posY = this.deathY;
				if (this.isLocalPlayer()) {
					GameScreen.getInstance().pendingAction = null;
				}
				final Point ground = this.findMonsterAt();
				if (ground != null) {
					this.posX = this.deathX = ground.posX;
					this.posY = this.deathY = ground.posY;
					this.screenX = this.posX;
					this.screenY = this.posY;
					moved = false;
					break;
				}
				// Standing on an edge, the local hero sends packet 49 on every frame while slot 4
				// is on, the menu code is not 10 and vitality or luck is positive.
				if (this.isLocalPlayer() && SettingsScreen3.getInstance().hasSlot4()
						&& GameScreen.getInstance().getActiveMenu().code != 10 && (getInstance().vitality > 0 || getInstance().luck > 0)) {
					new Packet((byte) 49).send();
				}
				this.screenX = this.posX;
				this.screenY = this.posY;
				moved = false;
				break;
			}
			case 5:
				// rise above the death spot, then fall back onto it
				this.slideTicks++;
				// Each rising tick moves a quarter of the remaining gap (at least one pixel), so a
				// 40-pixel gap shrinks 30, 23, 18, 14, 11, 9, 7, 6, 5, 4; the tick limit then
				// starts the fall before the peak is reached.
				if (this.slideState == 0) {
					final int peakY = this.deathY - 60;
					final int distX = Util.abs(this.deathX - this.posX);
					final int distY = Util.abs(peakY - this.posY);
					this.stepX = distX / 4;
					this.stepY = distY / 4;
					if (this.stepX <= 0) {
						this.stepX = 1;
					}
					if (this.stepY <= 0) {
						this.stepY = 1;
					}
					if (this.posX > this.deathX) {
						this.posX = (short) (this.posX - this.stepX);
					} else if (this.posX < this.deathX) {
						this.posX = (short) (this.posX + this.stepX);
					}
					if (this.posY > peakY) {
						this.posY = (short) (this.posY - this.stepY);
					} else if (this.posY < peakY) {
						this.posY = (short) (this.posY + this.stepY);
					}
					if (this.posX == this.deathX && this.posY == peakY || this.slideTicks > 10) {
						this.slideState = 1;
						this.stepY = 0;
					}
				} else {
					// The fall accelerates by one pixel per frame and is clamped at deathY;
					// landing sets cooldown, re-enters state 4 and adds a Turret of type 206 at
					// the landing point.
					this.posY += this.stepY;
					this.stepY++;
					this.posX = this.deathX;
					if (this.posY > this.deathY) {
						this.posY = this.deathY;
					}
					if (this.posY == this.deathY) {
						this.cooldown = 10;
						this.beginRespawn();
						GameScreen.getInstance().events.addElement(new Turret(206, this.getCenterX(), this.posY));
					}
				}
				if (this.deathX == this.posX) {
					this.screenX = this.posX;
				}
				// The drawn y trails 50 pixels below the real one, so the hero appears to start
				// the fall already near the spot.
				this.screenY = (short) (this.posY + 50);
				if (this.screenY > this.deathY) {
					this.screenY = this.deathY;
				}
				moved = false;
				break;
			case 6:
				this.screenX = this.posX;
				this.screenY = this.posY;
				moved = false;
				break;
			// Return: autoMode 1 converts to a drop via startReturnTo, and a pending target or
			// waypoint switches to walking instead.
			case 7:
				this.playRunSound();
				if (this.autoMode == 1) {
					this.startReturnTo(this.resetX, this.resetY);
					if (this.target != null || this.waypoints.size() > 0) {
						this.state3 = 2;
					}
					this.actionType = 2;
				} else if (this.autoMode == 2) {
					// Drop: same accelerating fall as the slide; reaching resetX/resetY adds
					// effect 131, plays a step, clears autoMode and returns to idle.
					this.posY += this.stepY;
					this.stepY++;
					if (this.posY > this.resetY) {
						this.posY = this.resetY;
					}
					this.actionType = 4;
					if (this.posX == this.resetX && this.posY == this.resetY) {
						GameScreen.getInstance().buffList2.add(new Effect(131, this.posX, this.posY));
						this.playWalkSound();
						this.autoMode = 0;
						this.tick();
						this.markGameFlag();
					}
				}
				this.advanceFrame();
				moved = false;
				break;
			default:
				moved = false;
				break;
		}
		if (this.state3 != 5) {
			this.slideTicks = 0;
		}
		Messages.step();
		if (this.isLocalPlayer()) {
			// The local hero reports every frame, with moved true only when the walking step
			// returned true.
			PositionSync.sendPosition(moved);
		}
		// alive is set exactly when direction is 2.
		if (this.direction == 2) {
			this.alive = true;
		} else {
			this.alive = false;
		}
		this.updateEvents();
		// For the local hero, when more than 5 seconds passed since lastTick and GameScreen's
		// flags/mode2 pair is nonzero and equals the current position, that point becomes the
		// target and the pair is zeroed.
		if (this.isLocalPlayer() && Util.now() - GameScreen.getInstance().lastTick > 5000L
				&& GameScreen.getInstance().flags != 0 && GameScreen.getInstance().mode2 != 0
				&& GameScreen.getInstance().flags == this.posX && GameScreen.getInstance().mode2 == this.posY) {
			this.target = new Marker(GameScreen.getInstance().flags, GameScreen.getInstance().mode2, this.size);
			final GameScreen screen = GameScreen.getInstance();
			GameScreen.getInstance().mode2 = 0;
			screen.flags = 0;
		}
		// On menu code 7, an idle remote hero of team 0 that is not on one of the seven fixed
		// spots is moved to the first of them.
		if (!this.isLocalPlayer() && GameScreen.getInstance().getActiveMenu().code == 7 && this.team == 0
				&& this.waypoints.size() == 0 && this.target == null) {
			final short[][] spots = { { 528, 668 }, { 604, 631 }, { 696, 585 }, { 783, 542 }, { 869, 499 }, { 943, 462 }, { 994, 437 } };
			boolean onSpot = false;
			for (int i = 0; i < 7; i++) {
				if (spots[i][0] == this.posX && spots[i][1] == this.posY) {
					onSpot = true;
					break;
				}
			}
			if (!onSpot) {
				final short[] first = spots[0];
				this.tick();
				this.posX = this.screenX = first[0];
				this.posY = this.screenY = first[1];
			}
		}
		if (this.escort != null) {
			this.escort.countdown--;
			if (this.escort.countdown <= 0) {
				// Destination is 35 pixels beside the Pursuit target and one pixel above it: on
				// the hero's own side when farther than 50 pixels, on the opposite side when
				// closer, and at the target's x when that spot is not walkable.
				int destX = this.escort.target.posX + 35;
				if (Util.distance(this.escort.target.posX, this.escort.target.posY, this.posX, this.posY) <= 50) {
					destX = this.escort.target.posX - 35;
				}
				final int destY = this.escort.target.posY - 1;
				if (this.posX < this.escort.target.posX) {
					if (Util.distance(this.escort.target.posX, this.escort.target.posY, this.posX, this.posY) <= 50) {
						destX = this.escort.target.posX + 35;
					} else {
						destX = this.escort.target.posX - 35;
					}
				}
				this.teleportTo((short) (!this.isWalkable(destX, destY) ? (int) this.escort.target.posX : destX), (short) destY);
				this.tryStartQuest(this.escort.skill, this.escort.target);
				if (this.isLocalPlayer()) {
					GameScreen.getInstance().forceTarget = true;
					GameScreen.getInstance().selectedObject = this.escort.target;
				}
				this.escort = null;
			}
		}
		// A hero standing on an unwalkable spot is moved to the nearest walkable one unless noClip
		// is on; when none is found it stays put.
		if (!this.isWalkable((int) this.posX, (int) this.posY) && !GameScreen.getInstance().noClip) {
			final Marker marker = new Marker(this.posX, this.posY, this.size);
			this.findFreeSpotAround(marker, 1, false);
			this.posX = marker.posX;
			this.posY = marker.posY;
		}
	}

	/**
	 * Returns the rarity-1 equipped item with the highest slot index.
	 */
	public final ItemStack getTopItem() {
		for (int i = getInstance().equipped.length - 1; i >= 0; i--) {
			if (this.equipped[i] != null && this.equipped[i].getDefinition().rarity == 1) {
				return this.equipped[i];
			}
		}
		return null;
	}

	/**
	 * Steps through the current animFrames row, wrapping to 0, and writes the frame to both frame3
	 * and subFrame.
	 */
	public final void advanceFrame() {
		this.frame++;
		if (this.hasBlockingEffect()) {
			this.actionType = 0;
		}
		if (this.frame >= GameApp.getInstance().animFrames[this.actionType].length) {
			this.frame = 0;
		}
		this.frame3 = this.subFrame = GameApp.getInstance().animFrames[this.actionType][this.frame];
	}

	/**
	 * Walks one size-length step left (direction 3), and tryWalkRight below one step right
	 * (direction 2), both through tryMoveTo.
	 */
	public final boolean tryWalkLeft() {
		return this.tryMoveTo(this.posX - this.size, this.posY, (byte) 3);
	}

	public final boolean tryWalkRight() {
		return this.tryMoveTo(this.posX + this.size, this.posY, (byte) 2);
	}

	/**
	 * Handles an upward request, setting direction to 1 and returning true when a return or an
	 * upward move was started.
	 */
	public final boolean tryWalkBack() {
		GameScreen.getInstance().pendingAction = null;
		GameScreen.getInstance().followed = false;
		this.direction = 1;
		if (getInstance().isBusy()) {
			getInstance();
			goToTown();
			return false;
		}
		if (this.task == null && !this.isBusy2()) {
			if (this.escort != null) {
				return false;
			}
			// autoMode 0 starts a return at the current spot, autoMode 2 walks up by one size to a
			// free spot, and autoMode 1 refuses the request.
			if (this.autoMode == 0) {
				this.beginReturn();
				return true;
			}
			if (this.autoMode == 2) {
				this.state3 = 2;
				SettingsScreen3.getInstance().setAutoEnabled(false);
				this.target = this.findFreeSpot(new Marker(this.posX, (short) (this.posY - this.size), this.size, this.size));
				return true;
			}
		}
		return false;
	}
}
