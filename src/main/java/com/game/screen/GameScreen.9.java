package com.game.screen;

import com.game.ui.ProgressBar;
import com.game.ui.SaveLoadScreen;
import com.game.ui.SettingsScreen3;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.g.entity.FloatText;
import com.g.entity.Arena;
import com.g.entity.Unit2;
import com.g.entity.Bullet;
import com.g.entity.Cell;
import com.g.entity.Util;
import com.g.entity.Platform;
import com.g.entity.Turret;
import com.engine.entity.Loot;
import com.g.entity.Map;
import com.g.entity.SpriteInfo;
import com.g.entity.Strings;
import com.g.entity.Hero;
import com.app.GameApp;
import com.app.ui.Button;
import com.app.ui.Dial;
import com.app.ui.ItemGroup;
import com.app.graphics.CanvasRenderer;
import com.app.graphics.ImageBuffer;
import com.g.screen.ScreenHost;
import com.g.screen.GameObject;
import com.game.text.Game2;
import com.game.text.TileCache;
import com.game.text.Canvas;
import com.game.text.FontSet;
import com.game.itemmenu.GridPanel;
import com.game.itemmenu.InfoPanel;
import com.game.itemmenu.TaskHintPanel;
import com.elrarel.keyboard.PixmapUtils;
import com.elrarel.keyboard.VietnameseKeyboard;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * Main in-game screen. Painting frees cached images on the first frame and on flagged frames,
 * draws the world under the camera offset, then overlays a HUD that is baked once into a cached
 * layer.
 */
public final class GameScreen extends ScreenHost {

	private static Hashtable savedCache;

	public static ImageBuffer appState;
	private static boolean initialized = false;
	private static boolean autoWalking = false;

	public boolean dialogOpen = false;

	private Vector dialogLines = new Vector(); public boolean finished;
	private long startTime;
	public Vector buildings;
	public Vector alerts;
	public boolean followed;
	public long levelIndex; public boolean levelDefs; public int level;
	public Vector npcs;
	public Vector candidates;
	public Vector messages;
	public Vector barracks;
	public Vector items;
	public Vector friends;
	public Vector monsters;
	public TaskHintPanel owner; private boolean assetsLoaded;
	private Vector chatHistory; public SaveLoadScreen autoTask;
	public Map aimState;
	public Loot lootRef;

	public Cell[] slots;
	public Arena camera2;
	public Button helpButton;
	public Dial camera;
	public GridPanel gridPanel;
	public InfoPanel infoPanel;
	private short mapWidthUnused;
	public short scrollX2;  private Button helpButton2, anchorButton;
	public int viewHeight;
	public short mapWidth;

	private ItemGroup buttonRow, buttonTertiary, buttonShop, buttonMenu, buttonChat, background, buttonPrimary;
	private Button leftLabel, closeButton, lockIcon, slotRectM, lockButton, coinIcon;
	public ProgressBar helpPanel;
	public static boolean busy = false;
	public static String lastMessage = "";
	public short chatId;

	@Override
	public final void paint(final CanvasRenderer c) {
		try {
			// While screenMode is positive, each frame counts it down and drawing goes on. The
			// frame that reaches zero resumes Game2 and draws nothing.
			if (GameApp.getInstance().screenMode > 0) {
				GameApp.getInstance().screenMode--;
				if (GameApp.getInstance().screenMode == 0)
					{
					Game2.getInstance().resume();
					return;
					}
			}

			// One-time cleanup on the first normal frame. Every client image not in protectedKeys
			// is unloaded. Protected ones get getTexture() so they stay resident.
			if (!assetsLoaded) {
				assetsLoaded = true;
				if (GameApp.appPath != null)
					{
					GameApp.appPath.dispose(); GameApp.appPath = null;
					}
				Canvas.unload(GameApp.serverInfoSecondary);
				Canvas.unload(GameApp.serverInfoTertiary);

				// Images that stay loaded; every other client image is unloaded
				short[] keepIds = { 1, 2, 5, 14, 17, 20, 34, 36, 38, 49, 55, 56, 59, 67, 68, 69, 70, 71,
						72, 73, 75, 76, 77, 78, 81, 82, 84, 87, 88, 89, 90, 94, 98, 99,
						305, 375, 376, 553, 554, 643, 644, 645, 646, 504, 505, 506, 647, 648,
						660, 687, 705, 706, 751, 752,
						460,
						329, 330, 331, 332, 333, 334, 335, 336, 337, 338, 339, 340, 341, 342, 343, 344, 345,
						346, 347, 348, 349, 350, 351, 352, 353, 354, 355, 356, 357, 358, 359,
						TileCache.toClientKey(496), TileCache.toClientKey(497), TileCache.toClientKey(498), TileCache.toClientKey(499), 
						TileCache.toClientKey(500), TileCache.toClientKey(501), TileCache.toClientKey(502), TileCache.toClientKey(503) };
				Vector protectedKeys = new Vector();
				for (int tx = 0; tx < keepIds.length; tx++)
					protectedKeys.add(Short.valueOf(keepIds[tx]));
				// The raw ids 461..503 are kept as well as the client-keyed forms of 496..503
				// listed above, so both forms are in the set.
				for (int tx = 461; tx <= 503; tx++) protectedKeys.add(Short.valueOf((short)tx));
				// Every avatar image stays loaded because the HUD portrait draws one of them,
				// chosen by Hero.baseFrame.
				for (int tx = 0; tx < Game2.getInstance().avatars.length; tx++)
					protectedKeys.add(Short.valueOf(TileCache.toClientKey((int) Game2.getInstance().avatars[tx].imageId)));
				for (Short id : (Set<Short>) TileCache.clientImages.keySet()) {
					short key = id;
					ImageBuffer texture = (ImageBuffer)TileCache.clientImages.get(key);
					// Vector.contains compares boxed Shorts with equals, so values match even when
					// the Short objects differ.
					if (!protectedKeys.contains(key))
						Canvas.unload(texture);
					else
						texture.getTexture();
				}
				for (Object id : TileCache.charImages.keySet())
					Canvas.unload((ImageBuffer)TileCache.charImages.get((Short)id));

				// Sprites whose refCount is at most 1 are dropped from clientImages and disposed.
				// The loop below repeats this on every frame.
				for (Object id : Game2.getInstance().spriteInfos.keySet()) {
					if (((SpriteInfo)Game2.getInstance().spriteInfos.
							get((Short)id)).refCount <= 1) {
						ImageBuffer tex = (ImageBuffer)TileCache.clientImages.remove((Short)id);
						if (tex != null) tex.dispose();
					}
				}

				System.gc();
			} // assetsLoaded

			// Release sprites that are no longer referenced
			for (Object id : Game2.getInstance().spriteInfos.keySet()) {
				if (((SpriteInfo)Game2.getInstance().spriteInfos.get((Short)id)).
						refCount <= 1) {
					ImageBuffer texture =
							(ImageBuffer)TileCache.clientImages.remove((Short)id);
					if (texture != null) texture.dispose();
				}
			}

			// A non-empty savedCache is released, and the garbage collector is asked to run, on
			// each frame where it holds entries.
			if (savedCache != null && savedCache.size() > 0) {
				savedCache.size();
				PixmapUtils.releaseCache(savedCache);
				System.gc();
			}

			// autoWalking is a static one-shot request. Released character images and all tree
			// images are freed once, then the flag is cleared.
			if (autoWalking) {
				for (int i = 0; i < Game2.getInstance().releasedCharIds.size(); i++)
					{
					short nX = ((Short)Game2.getInstance().releasedCharIds.elementAt(i)).shortValue();
					if (TileCache.charImages.get(nX) != null)
						Canvas.free((ImageBuffer)TileCache.charImages.remove(
								Short.valueOf(nX)));
					}

				for (Short id : (Set<Short>) TileCache.treeImages.keySet()) {
					short key = id;
					Canvas.unload((ImageBuffer)TileCache.treeImages.get(Short.valueOf(key)));
				}

				for (int tx = 0; tx < dialogLines.size(); tx++) {
					Bullet bullet = (Bullet)dialogLines.elementAt(tx);
					// Only bullets whose data count is above zero free their tree image. A missing
					// entry makes remove return null, and the exception from that is swallowed so
					// the loop continues.
					if (bullet.getData().count > 0)
					try {
					((ImageBuffer)TileCache.treeImages.remove(
							Short.valueOf(bullet.spriteId))).disposeAll(); }
					catch (Exception e) {}
				} // /for
				autoWalking = false;
				System.gc();
			} // autoWalking

			// Main Render
			this.setOrigin(c, 0, 0);
			// While the waiting panel is shown, nothing else is drawn. A ping goes out once 10 s
			// have passed since startTime if canAttack, otherwise after 30 s.
			if (this.helpPanel != null) { // Draw the waiting panel; ping again after a timeout
				this.helpPanel.paint(c);
				int timeout = GameScreen.getInstance().canAttack()? 10000 : 30000;
				long elapsed = Util.now() - startTime;
				if (elapsed >= timeout) sendPing();
				return;
			}
			else if (isIdle()) helpPanel = null;
			else if (busy) {
				initialized = false;
				if (appState != null) {
					c.drawTextureRotated(appState, 0, 0, appState.getWidth(), appState.getHeight(), 0,
							Game2.getInstance().screenWidth / 2, Game2.getInstance().screenHeight / 2,
							Game2.getInstance().scaledWidth, Game2.getInstance().scaledHeight, 3);
				}
				return;
			}
			if (!initialized)
				{
				initialized = true;
				runInBackground();
				}

			// World drawing from here on is in map coordinates shifted by the camera.
			setOrigin(c, -(Game2.getInstance().cameraX), -(Game2.getInstance().cameraY));

			// Normal stuff rendering
			for (int tx = 0; tx < chatHistory.size(); tx++) {
				GameObject actor = (GameObject)chatHistory.elementAt(tx);
				if (actor instanceof Turret) { Turret tower = (Turret)actor;
					if (!Util.isLowQuality()) tower.draw2(c); }
				else if (actor.solid)
					actor.paint(c);
				else actor.draw2(c);
			} // /for draw entity
			for (int tx = 0; tx < chatHistory.size(); tx++) {
				((GameObject)chatHistory.elementAt(tx)).paint(c);
			}
			FloatText.paintAll(c);

			// The HUD is baked into uiLayer only once, and only when this screen is on top and no
			// entities are pending. It is cleared to transparent first because the pixmap is
			// reused.
			if (!Game2.getInstance().uiCached && stack.lastElement().equals(this)
					&& pendingEntities.size() == 0
					)
				{ // Draw UI into the cached layer
				Game2.getInstance().uiCached = true;
				Pixmap screen = Game2.getInstance().uiLayer.getPixmap();
				screen.setColor(new Color(0.00f, 0.00f, 0.00f, 0));
				screen.fill();

				int screenWidth = Game2.getInstance().screenWidth;
				PixmapUtils.drawClipped(screen, TileCache.getClientImage(17).getPixmap(),
						0, 0, Game2.getInstance().scale*44, Game2.getInstance().scale*44,
						closeButton.x *Game2.getInstance().scale, closeButton.y*Game2.getInstance().scale, closeButton.width*Game2.getInstance().scale, closeButton.height*Game2.getInstance().scale, Pixmap.Blending.None);

				// The frame spans from 3 px above infoPanel to height+6 below that. The fill is
				// inset 1 px on each side. Example: panel at (10,20), size 100x50, scale 2 gives a
				// fill at (22,36), size 196x108.
				short startX = infoPanel.x;
				int startY = infoPanel.y - 3;

				// Panel background
				screen.setColor(Util.color(-1278446549L));
				screen.setBlending(Pixmap.Blending.SourceOver);
				screen.fillRectangle((startX+1)*Game2.getInstance().scale, (startY+1)*Game2.getInstance().scale,
						(infoPanel.width-2)*Game2.getInstance().scale, (infoPanel.height+6-2)*Game2.getInstance().scale);

				ImageBuffer hero = TileCache.getClientImage(84);
				PixmapUtils.drawWhole(screen, hero.getPixmap(), Game2.getInstance().scale*startX, Game2.getInstance().scale*startY, Pixmap.Blending.SourceOver);

				ImageBuffer corner = ImageBuffer.
						rotate(hero, 0, 0, hero.getWidth(), hero.getHeight(), -360);

				// Corner image 84 goes at each of the four corners, rotated. The right corners sit
				// 6 px in from the right edge, and the bottom corners sit at startY+height.
				PixmapUtils.drawWhole(screen, corner.getPixmap(), (startX+ infoPanel.width-6)*Game2.getInstance().scale, Game2.getInstance().scale*startY, Pixmap.Blending.SourceOver);
				corner.dispose();

				corner = ImageBuffer.rotate(hero, 0, 0,
						hero.getWidth(), hero.getHeight(), -180);

				PixmapUtils.drawWhole(screen, corner.getPixmap(), startX*Game2.getInstance().scale, (startY+infoPanel.height+6-6)*Game2.getInstance().scale, Pixmap.Blending.SourceOver);
				corner.dispose();

				corner = ImageBuffer.rotate(hero, 0, 0,
						hero.getWidth(), hero.getHeight(), -270);

				PixmapUtils.drawWhole(screen, corner.getPixmap(), (startX+ infoPanel.width-6)*Game2.getInstance().scale, (startY+infoPanel.height+6-6)*Game2.getInstance().scale, Pixmap.Blending.SourceOver);
				corner.dispose();

				// Side
				ImageBuffer hitLine = TileCache.getClientImage(5);
				// Edges tile image 5 between the corners, leaving 6 px at each end for them.
				PixmapUtils.tilePixmap(screen, hitLine.getPixmap(), (startX+6)*Game2.getInstance().scale, startY*Game2.getInstance().scale, (infoPanel.width-12)*Game2.getInstance().scale, 0, Pixmap.Blending.SourceOver);

				corner = ImageBuffer.rotate(hitLine, 0, 0,
						hitLine.getWidth(), hitLine.getHeight(), 180);
				PixmapUtils.tilePixmap(screen, corner.getPixmap(), (startX+6)*Game2.getInstance().scale, (startY + infoPanel.height + 6 - 20)*Game2.getInstance().scale, (infoPanel.width-12)*Game2.getInstance().scale, 0, Pixmap.Blending.SourceOver);
				corner.dispose();

				corner = ImageBuffer.rotate(hitLine, 0, 0,
						hitLine.getWidth(), hitLine.getHeight(), 270);
				PixmapUtils.tilePixmap(screen, corner.getPixmap(), (startX)*Game2.getInstance().scale, (startY+6)*Game2.getInstance().scale, 0, (infoPanel.height + 6 - 12)*Game2.getInstance().scale, Pixmap.Blending.SourceOver);
				corner.dispose();

				corner = ImageBuffer.rotate(hitLine, 0, 0,
						hitLine.getWidth(), hitLine.getHeight(), 90);
				PixmapUtils.tilePixmap(screen, corner.getPixmap(), (startX + infoPanel.width -20)*Game2.getInstance().scale, (startY+6)*Game2.getInstance().scale, 0, (infoPanel.height + 6 - 12)*Game2.getInstance().scale, Pixmap.Blending.SourceOver);
				corner.dispose();

				ImageBuffer imgBack = TileCache.getClientImage(73);
				PixmapUtils.drawWhole(screen, imgBack.getPixmap(), coinIcon.x *Game2.getInstance().scale, coinIcon.y *Game2.getInstance().scale, Pixmap.Blending.SourceOver);

				PixmapUtils.drawWhole(screen, TileCache.getClientImage(59).getPixmap(), 0*Game2.getInstance().scale, (owner.y+46)*Game2.getInstance().scale, Pixmap.Blending.SourceOver);

				// The camera dial background is skipped when the platform reports feature 12.
				if (!Platform.getInstance().hasFeature(12)) PixmapUtils.drawClipped(screen, TileCache.getClientImage(20).getPixmap(),
						0, 0, Game2.getInstance().scale*60, Game2.getInstance().scale*60,
						camera.x *Game2.getInstance().scale, camera.y*Game2.getInstance().scale, camera.width*Game2.getInstance().scale, camera.height*Game2.getInstance().scale, Pixmap.Blending.None);

					PixmapUtils.drawClipped(screen, TileCache.getClientImage(554).getPixmap(), 0, 0, Game2.getInstance().scale*25, Game2.getInstance().scale*25,
						helpButton.x *Game2.getInstance().scale, helpButton.y*Game2.getInstance().scale, helpButton.width*Game2.getInstance().scale, helpButton.height*Game2.getInstance().scale, Pixmap.Blending.None);

					// Button slot
					PixmapUtils.drawClipped(screen, TileCache.getClientImage(554).getPixmap(), 0, 0, Game2.getInstance().scale*25, Game2.getInstance().scale*25,
						this.slotRectM.x *Game2.getInstance().scale, this.slotRectM.y*Game2.getInstance().scale, this.slotRectM.width*Game2.getInstance().scale, this.slotRectM.height*Game2.getInstance().scale, Pixmap.Blending.None);

					// Button slot
					PixmapUtils.drawClipped(screen, TileCache.getClientImage(554).getPixmap(), 0, 0, Game2.getInstance().scale*25, Game2.getInstance().scale*25,
						this.lockButton.x *Game2.getInstance().scale, this.lockButton.y*Game2.getInstance().scale, this.lockButton.width*Game2.getInstance().scale, this.lockButton.height*Game2.getInstance().scale, Pixmap.Blending.None);

					PixmapUtils.drawClipped(screen, TileCache.getClientImage(554).getPixmap(), 0, 0, Game2.getInstance().scale*25, Game2.getInstance().scale*25,
						helpButton2.x *Game2.getInstance().scale, helpButton2.y*Game2.getInstance().scale, helpButton2.width*Game2.getInstance().scale, helpButton2.height*Game2.getInstance().scale, Pixmap.Blending.None);

					// Button slot
					PixmapUtils.drawClipped(screen, TileCache.getClientImage(554).getPixmap(), 0, 0, Game2.getInstance().scale*25, Game2.getInstance().scale*25,
						anchorButton.x *Game2.getInstance().scale, anchorButton.y*Game2.getInstance().scale, anchorButton.width*Game2.getInstance().scale, anchorButton.height*Game2.getInstance().scale, Pixmap.Blending.None);

					// Button image
					PixmapUtils.drawWhole(screen, TileCache.getClientImage(553).getPixmap(), (helpButton2.x + helpButton2.width/2-5)*Game2.getInstance().scale, (helpButton2.y+helpButton2.height/2-8)*Game2.getInstance().scale,
								Pixmap.Blending.SourceOver);

					// Button image
					PixmapUtils.drawWhole(screen, TileCache.getClientImage(751).getPixmap(), (anchorButton.x + anchorButton.width/2 - 8)*Game2.getInstance().scale, (anchorButton.y+anchorButton.height/2-8)*Game2.getInstance().scale,
								Pixmap.Blending.SourceOver);

					// Four item slots, 31 px apart, 62 px above the bottom. Slots without an item
					// show image 460. Example: screenWidth 320 puts them at x 101, 132, 163 and
					// 194.
					int slotY =  Game2.getInstance().screenHeight  - 62;

					for (int tx = 0; tx < 4; tx++) { short image = 460;
						if (tx < GameScreen.getInstance().items.size())
							image = ((Unit2)GameScreen.getInstance().
							items.elementAt(tx)).getType().iconId;
						PixmapUtils.
							drawWhole(screen, TileCache.getClientImage(image).
							getPixmap(), (Game2.getInstance().screenWidth / 2 - 59 + tx*31)*Game2.getInstance().scale,
							slotY*Game2.getInstance().scale, Pixmap.Blending.None);
						}

					// Hero skin
					PixmapUtils.drawWhole(screen, TileCache.getClientImage(34).getPixmap(), 0*Game2.getInstance().scale, 0*Game2.getInstance().scale, Pixmap.Blending.SourceOver);
					PixmapUtils.drawWhole(screen, TileCache.getClientImage((int) Game2.getInstance().avatars[Hero.getInstance().baseFrame].imageId).getPixmap(), 3*Game2.getInstance().scale, 7*Game2.getInstance().scale, Pixmap.Blending.SourceOver);

					// Experience bar frame, in ten segments
					int LEN = 10;
					for (int tx = 0; tx < LEN; tx++) {
						int xx = width / LEN * tx, xW;
						if (tx == LEN-1) xW = width - xx; else xW = width / LEN;
						int yY = height-4;

						// Segment background
						screen.setColor(Util.color(-16777216L));
						screen.setBlending(Pixmap.Blending.SourceOver);
						screen.fillRectangle((xx+1)*Game2.getInstance().scale, (yY + 1)*Game2.getInstance().scale, (xW-2)*Game2.getInstance().scale, 2*Game2.getInstance().scale);

						ImageBuffer border = TileCache.getClientImage(705);
						PixmapUtils.drawWhole(screen, border.
                                getPixmap(), xx*Game2.getInstance().scale, yY*Game2.getInstance().scale, Pixmap.Blending.SourceOver);

						ImageBuffer cornerBar = ImageBuffer.rotate(border, 0, 0,
								border.getWidth(), border.getHeight(), -360);

						PixmapUtils.drawWhole(screen, cornerBar.
							getPixmap(), (xW+xx-2)*Game2.getInstance().scale, yY*Game2.getInstance().scale, Pixmap.Blending.SourceOver);

						cornerBar.dispose();

						// Middle
						border = TileCache.getClientImage(706);
						// The middle tile is drawn once per pixel column between the 2-px end
						// caps.
						for (int xi = 2; xi < xW - 2; xi++)
							PixmapUtils.drawWhole(screen, border.
														getPixmap(), (xx+xi)*Game2.getInstance().scale, yY*Game2.getInstance().scale, Pixmap.Blending.SourceOver);

						}

					screen.setColor(Util.color(-347593959L));
					// Title box in the top-right corner, 86 wide and 16 tall. The menu title is
					// centred at screenWidth-43, y 8.
					screen.fillRectangle((Game2.getInstance().screenWidth - 86)*Game2.getInstance().scale, 0*Game2.getInstance().scale, 86*Game2.getInstance().scale, 16*Game2.getInstance().scale);

					FontSet.drawPixmapText(FontSet.last, screen, GameScreen.getInstance().getActiveMenu().title, (Game2.getInstance().screenWidth -86 + 86/2), 8, 2, -3476028, -16777216);

					ImageBuffer sideBar = TileCache.getClientImage(375);
					ImageBuffer cornerBar = ImageBuffer.rotate(sideBar, 0, 0,
							sideBar.getWidth(), sideBar.getHeight(), -360);

					PixmapUtils.
						tilePixmap(screen, cornerBar.getPixmap(), (Game2.getInstance().screenWidth - 86)*Game2.getInstance().scale, 0*Game2.getInstance().scale,
								   0, 66*Game2.getInstance().scale, Pixmap.Blending.SourceOver);
					cornerBar.dispose();

					cornerBar = ImageBuffer.rotate(sideBar, 0, 0,
							sideBar.getWidth(), sideBar.getHeight(), 90);

					PixmapUtils.tilePixmap(screen, cornerBar.getPixmap(), (Game2.getInstance().screenWidth - 86)*Game2.getInstance().scale, 66*Game2.getInstance().scale,
														86*Game2.getInstance().scale, 0, Pixmap.Blending.SourceOver);
					cornerBar.dispose();

					cornerBar = TileCache.getClientImage(376);
					cornerBar = ImageBuffer.rotate(cornerBar, 0, 0,
							cornerBar.getWidth(), cornerBar.getHeight(), -360);

					PixmapUtils.drawWhole(screen, cornerBar.getPixmap(), (Game2.getInstance().screenWidth - 86)*Game2.getInstance().scale, 66*Game2.getInstance().scale, Pixmap.Blending.SourceOver);
					cornerBar.dispose();

					// Upload the finished pixmap to the texture. Later frames reuse it until
					// uiCached is cleared.
					Game2.getInstance().uiLayer.getTexture().draw(screen, 0,0);
			}

			// The HUD is also drawn when the only screen above this one is the on-screen keyboard.
			if ((stack.size() > 0 && stack.lastElement().equals(this)) ||
					(stack.size() == 2 && stack.lastElement() instanceof VietnameseKeyboard)) {
				// The HUD is drawn in screen space. The camera offset is restored before the
				// button groups are painted.
				int tmpX = c.getOffsetX(), tmpY = c.getOffsetY();
				setOrigin(c, 0, 0);
				c.drawTexture(Game2.getInstance().uiLayer, 0, 0);

				// Only one hint shows, in this order: followed, then loot for the local player,
				// then auto mode.
				if (followed) {
					FontSet.drawTextRotated(FontSet.fifth, c, Strings.followHint, Game2.getInstance().screenWidth / 2, 
							Game2.getInstance().screenHeight - 74, 2, 96, 0, -32576, 0, 4);
					}
				else if (Hero.getInstance().isLocalPlayer()  &&
						GameScreen.getInstance().lootRef != null)  
					FontSet.drawTextRotated(FontSet.fifth, c, Strings.lootHint, Game2.getInstance().screenWidth / 2, 
							Game2.getInstance().screenHeight - 74, 2, 96, 0, -1, 0, 4);
				else if (SettingsScreen3.getInstance().isEnabled())
					FontSet.drawTextRotated(FontSet.fifth, c, Strings.autoModeHint, Game2.getInstance().screenWidth / 2, 
							Game2.getInstance().screenHeight - 74, 2, 96, 0, -16711808, 0, 4);

				// Level bar
				long n = Hero.getInstance().exp;
				// Subtract each level's threshold while exp covers it. t ends as the current level
				// index and n as the progress within it. Example: table {100,200,400} and exp 250
				// give t=1, n=150, 75%.
				int LEN = 10, t = 0;
				while(t < Game2.getInstance().expTable.length && n >= Game2.getInstance().expTable[t])
					{ n -= Game2.getInstance().expTable[t]; t++; }
				try {
					// At the last level t equals expTable.length, and the index error, like a zero
					// threshold, is caught below, so no bar is drawn.
					int percent = (int)(n * 100 / Game2.getInstance().expTable[t]);
					for (int tx = 0; tx < LEN; tx++) {
						int xx = width / LEN * tx, xW;
						if (tx == LEN-1) xW = width - xx; else xW = width / LEN;
						int yY = height-3;
						// Each segment stands for 10%. Full ones fill xW-2. The partial one gets
						// percent*xW/10-2, for example 5% of 32 gives 14.
						if (percent <= 0) break; int dx = 10;

						if (percent >= dx)
							PixmapUtils.drawScaledGlyph(c, 707, 0, xx+ 1,
								yY, xW-2, 2);
						else
							PixmapUtils.drawScaledGlyph(c, 707, 0, xx+ 1,
								yY, (int)(percent * dx * xW/100)-2, 2);
						percent -= dx;
					}
				} catch (Exception e) {}
  
				drawCooldown(c);

				leftLabel.setActive(Game2.alertPending);
				// The lock icon shows while the hero's rank is zero or below.
				lockIcon.setActive(Hero.getInstance().rank <= 0);
				setOrigin(c, tmpX, tmpY);	
				buttonRow.paint(c);	
				buttonMenu.paint(c);
				buttonPrimary.paint(c);
				buttonTertiary.paint(c);
				buttonChat.paint(c);
				background.paint(c);
				buttonShop.paint(c);
			}
		} catch (Exception e) { Util.logError(); }
	}
}
