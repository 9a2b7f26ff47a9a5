package com.game.screen;

import com.elrarel.keyboard.Shaker;
import com.game.text.FontSet;
import com.game.text.Game2;
import com.game.text.Packet;
import com.g.entity.ActorSprite;
import com.g.entity.Arena;
import com.g.entity.Attribute;
import com.g.entity.Building;
import com.g.entity.Bullet;
import com.g.entity.Cell;
import com.g.entity.CollisionChecker;
import com.g.entity.Effect;
import com.g.entity.Enemy;
import com.g.entity.FloatText;
import com.g.entity.Hero;
import com.g.entity.Hint;
import com.g.entity.Homing;
import com.g.entity.Inventory;
import com.g.entity.ItemStack;
import com.engine.entity.Layout;
import com.g.entity.Messages;
import com.g.entity.MovingSprite;
import com.g.entity.MovingSprite2;
import com.g.entity.PositionSync;
import com.g.entity.RegionList;
import com.engine.entity.Shadow;
import com.g.entity.Skill;
import com.g.entity.Strings;
import com.engine.entity.Task;
import com.g.entity.TextLabel;
import com.g.entity.TipPanel;
import com.g.entity.Turret;
import com.g.entity.Unit2;
import com.g.entity.Util;
import com.g.screen.BaseScreen;
import com.g.screen.GameObject;
import com.g.screen.Point;
import com.g.screen.ScreenHost;
import com.app.ui.Button;
import com.app.ui.ItemGroup;
import com.engine.ui.Label;
import com.game.itemmenu.TaskHintPanel;
import com.game.itemmenu.WeatherMenu;
import com.g.entity.Hud;
import com.game.ui.MessageDialog;
import com.game.ui.ProgressBar;
import com.game.ui.ProgressPanel;
import com.game.ui.SettingsScreen3;
import java.util.Collections;
import java.util.Vector;

public final class GameScreen extends ScreenHost {
   public static String lastMessage = "";
   private static boolean dirty;
   public ProgressBar helpPanel;
   public int gold;
   public Button dialogBox;
   public Label infoLabel;
   public TaskHintPanel taskHint;
   public WeatherMenu weatherMenu;
   public boolean isRunning;
   public boolean forceTarget;
   public boolean followed;
   public boolean finished;
   public GameObject selectedObject;
   public Unit2[] tiles;
   public int frameCounter;
   public boolean closing;
   public boolean canInteract;
   public boolean autoAttack;
   public Hud hotbar;
   public int mode;
   public int actionState;
   public int actionCode;
   public Arena camera2;
   public CollisionChecker boundsGrid;
   public int animFrame;
   public int damageTotal;
   public int attackCount;
   public int actionCount;
   public int arrivalTick;
   public boolean dialogOpen;
   public Inventory blockMap;
   private ItemGroup buttonRow;
   private ItemGroup buttonTertiary;
   private ItemGroup buttonShop;
   private ItemGroup background;
   private RegionList[] regions;
   private long startTime;
   private ItemGroup buttonPrimary;
   private boolean loading;
   private int cooldown;
   private int autoActionTimer;
   private int stunTimer;
   private int lastSaveSecond;
   private int cooldown2;
   private boolean busy2;
   private MovingSprite2[] effects2;
   private Button autoButton;
   private long lastActionTime;
   public Cell[] slots;
   public long elapsedTime;
   public int levelIndex;
   public int viewHeight;
   public short scrollX2;
   public short mapWidth;
   public short heightPx;
   public short zoneId;
   private Vector entities = new Vector<>();
   public Vector alerts;
   public Vector friends;
   public Vector dialogLines;
   private int attackRange;
   public Turret cursor;
   private Turret connection;
   private int hintStep;
   private int commandDelay;
   public int trackedItemId;
   private int idleTicks;
   public String chatText;
   public int activeBuildingType;
   public Layout layout;
   public Vector npcs;
   public Vector players;
   private Vector buffList;
   public Vector creeps;
   public Vector barracks;
   public Vector drops;
   public Vector buffList2;
   public Vector events;
   public Vector messages;
   private Vector chatHistory;
   private Vector menuStack;
   public Vector slots2;
   public Vector buffList3;
   public Vector notices;
   private Vector removedList;

   @Override
   public final void tick() {
      // canInteract is true on non-idle ticks. Below, it gates a single Shaker update per tick and
      // is reset once used.
      if (this.isIdle()) {
         this.canInteract = false;
      } else {
         this.canInteract = true;
      }

      // The closing flag clears itself after more than 50 consecutive closing ticks. On tick 51
      // the hero's target is also cleared. Any tick without closing resets the count.
      if (getInstance().closing) {
         ++this.idleTicks;
         if (this.idleTicks > 50) {
            getInstance().closing = false;
            Hero.getInstance().clearTarget();
         }
      } else {
         this.idleTicks = 0;
      }

      if (this.autoButton != null) {
         // The auto button shows when auto play is on or viewHeight is positive.
         if (!Game2.autoPlay && this.viewHeight <= 0) {
            this.autoButton.setVisible(false);
         } else {
            this.autoButton.setVisible(true);
         }
      }

      // last step reached, reported when the update fails
      int step = 0;
      // The labelled block sets what runs after it. A `break frame` or an exception from the try
      // falls through to finishUpdate. The returns for the help panel, leaving the map and hiding
      // the pointer skip finishUpdate.
      frame: {
         try {
            // This sends one packet every 300 seconds of wall time. For example, with
            // lastSaveSecond at 1000 and the clock at 1301 seconds, the gap is 301, so the packet
            // goes out and 1301 is stored.
            if (Util.currentTime() / 1000L - (long)this.lastSaveSecond > 300L) {
               this.lastSaveSecond = (int)(Util.currentTime() / 1000L);
               new Packet((byte)-87).send();
            }

            // The value 1000 means idle: the countdown runs only while commandDelay is below it.
            // Going negative resets it to 1000, which stops it again. For example, setting it to 3
            // elsewhere gives 2, 1, 0, -1 and then 1000 over four ticks.
            if (this.commandDelay < 1000) {
               --this.commandDelay;
               if (this.commandDelay < 0) {
                  this.commandDelay = 1000;
               }
            }

            this.attackCount = 0;
            this.arrivalTick = 0;
            this.actionCount = 0;
            this.damageTotal = 0;

            try {
               // This is worked out once, before the loop. Setting lastActionTime inside the loop
               // does not stop later items in the same pass from being auto-used, so several items
               // can fire on one tick once a second has gone by.
               boolean autoUseDue = System.currentTimeMillis() - this.lastActionTime > 1000L;

               for (int i = 0; i < Hero.getInstance().inventory.length; ++i) {
                  ItemStack item = Hero.getInstance().inventory[i];
                  if (item != null) {
                     if (item.getTemplate().category == 22) {
                        this.damageTotal += item.getCount();
                     } else if (item.getTemplate().category == 23) {
                        this.actionCount += item.getCount();
                     }

                     // If trackedItemId equals 160, that item counts only toward arrivalTick, not
                     // attackCount.
                     if (item.itemId == this.trackedItemId) {
                        this.arrivalTick += item.getCount();
                     } else if (item.itemId == 160) {
                        this.attackCount += item.getCount();
                     }

                     if (autoUseDue && SettingsScreen3.getInstance().isAutoUseEnabled() && item.isAutoUse() && item.lockState == 0 && item.getCooldown() == 0) {
                        Skill[] skills = item.getSkills();
                        int skillCount = skills != null ? skills.length : 0;
                        int limit = SettingsScreen3.getInstance().getAutoUseLimit();
                        // A limit of zero or less means no limit. Otherwise an item is auto-used
                        // only if it has no more skills than the limit, and null skills count as
                        // 0.
                        if (limit <= 0 || skillCount <= limit) {
                           this.useItem(item, true);
                           this.lastActionTime = System.currentTimeMillis();
                        }
                     }
                  }
               }
            } catch (Exception e) {
            }

            // While the help panel exists, its progress advances every other frame until it
            // reaches 90. The rest of the frame runs only if loading is set.
            if (this.helpPanel != null) {
               this.refreshPanels();

               try {
                  this.helpPanel.update();
                  if (Game2.getInstance().frameCount % 2 == 0 && this.helpPanel.progress < 90) {
                     this.helpPanel.advance();
                  }
               } catch (Exception e) {
               }

               if (!this.loading) {
                  return;
               }
            }

            // This refreshes the panels once, on the tick cooldown2 reaches 0.
            if (this.cooldown2 > 0) {
               --this.cooldown2;
               if (this.cooldown2 == 0) {
                  this.refreshPanels();
               }
            }

            step = 1;
            // These lists are rebuilt every tick. chatHistory collects what is in view and is
            // sorted by depth at the end. removedList collects on-screen objects that can stay
            // selected, and the target check reads it.
            this.chatHistory.removeAllElements();
            this.removedList.removeAllElements();
            this.menuStack.removeAllElements();
            // The selection is dropped if it is an inactive Building or a type-224 MovingSprite.
            // It is also dropped if it is in none of the four lists that are updated below.
            if (this.selectedObject != null && (this.selectedObject instanceof Building && !((Building)this.selectedObject).isActive() || this.selectedObject instanceof MovingSprite && ((MovingSprite)this.selectedObject).info.type == 224 || !this.barracks.contains(this.selectedObject) && !this.players.contains(this.selectedObject) && !this.creeps.contains(this.selectedObject) && !this.buffList.contains(this.selectedObject))) {
               this.selectedObject = null;
            }

            step = 3;
            if (!this.dialogOpen) {
               for (int i = 0; i < getInstance().messages.size(); ++i) {
                  TextLabel label = (TextLabel)getInstance().messages.elementAt(i);
                  if (label != null) {
                     TextLabel.prepare();
                     // Labels get a 60 px margin so they are kept slightly before they enter the
                     // view.
                     if (Util.overlaps(label.getLeft() - 60, label.getTop() - 60, label.getRight() + 60, label.getBottom() + 60, Game2.getInstance().viewLeft, Game2.getInstance().viewTop, Game2.getInstance().viewRight, Game2.getInstance().viewBottom)) {
                        this.chatHistory.addElement(label);
                     }
                  }
               }
            }

            for (int i = 0; i < getInstance().entities.size(); ++i) {
               Bullet bullet = (Bullet)getInstance().entities.elementAt(i);
               if (bullet != null) {
                  try {
                     // Effect ids 152, 162–169 and 268 get a Building sprite. Every other id gets
                     // an Effect.
                     if (bullet.getInfo().effectId != 152 && bullet.getInfo().effectId != 162 && bullet.getInfo().effectId != 163 && bullet.getInfo().effectId != 164 && bullet.getInfo().effectId != 165 && bullet.getInfo().effectId != 166 && bullet.getInfo().effectId != 167 && bullet.getInfo().effectId != 168 && bullet.getInfo().effectId != 169 && bullet.getInfo().effectId != 268) {
                        // A negative effect id creates nothing. A finished effect is set to null
                        // further down, so any id other than 181 gets a new Effect on the next
                        // tick and loops.
                        if (bullet.getInfo().effectId >= 0 && bullet.effect == null) {
                           if (bullet.getInfo().effectId == 181) {
                              // Effect 181 is created only on ticks where Util.random(100) returns
                              // 0. Its position is jittered from the bullet by up to ±100 in x and
                              // ±10 in y, then clamped.
                              if (Util.random(100) == 0) {
                                 int x = Util.randomBetween(-100, 100) + bullet.posX;
                                 int y = bullet.posY + Util.randomBetween(-10, 10);
                                 // The clamps keep x within [10, mapWidth - 10] and y within [720,
                                 // heightPx - 5]. For example, posX 5 with a jitter of -50 gives
                                 // -45, which becomes 10.
                                 if (x < 10) {
                                    x = 10;
                                 }

                                 if (x > getInstance().mapWidth - 10) {
                                    x = getInstance().mapWidth - 10;
                                 }

                                 if (y < 720) {
                                    y = 720;
                                 }

                                 if (y > getInstance().heightPx - 5) {
                                    y = getInstance().heightPx - 5;
                                 }

                                 bullet.effect = new Effect(bullet.getInfo().effectId, x, y, 1);
                                 bullet.effect.flipped = bullet.type == 7;
                              }
                           } else {
                              bullet.effect = new Effect(bullet.getInfo().effectId, bullet.posX, bullet.posY, -1);
                              bullet.effect.flipped = bullet.type == 7;
                           }
                        }
                     } else if (bullet.sprite == null) {
                        bullet.sprite = new Building();
                        switch (bullet.getInfo().effectId) {
                           case 152:
                              bullet.sprite.typeId = 204;
                              break;
                           case 162:
                              bullet.sprite.typeId = 206;
                              break;
                           case 163:
                              bullet.sprite.typeId = 205;
                              break;
                           case 164:
                              bullet.sprite.typeId = 209;
                              break;
                           case 165:
                              bullet.sprite.typeId = 207;
                              break;
                           case 166:
                              bullet.sprite.typeId = 212;
                              break;
                           case 167:
                              bullet.sprite.typeId = 208;
                              break;
                           case 168:
                              bullet.sprite.typeId = 210;
                              break;
                           case 169:
                              bullet.sprite.typeId = 211;
                              break;
                           case 190:
                              bullet.sprite.typeId = 247;
                              break;
                           case 268:
                              bullet.sprite.typeId = 272;
                              break;
                           default:
                              break;
                        }

                        bullet.sprite.displayMode = 1;
                        bullet.sprite.placeAt(bullet.posX, bullet.posY);
                        bullet.setSize(bullet.sprite.getTemplate().width, bullet.sprite.getTemplate().height);
                        bullet.sprite.frameLength = bullet.sprite.getTemplate().frameLength;
                        // The building sprite gets a random direction of 2 or 3.
                        bullet.sprite.direction = Util.randomBoolean() ? (byte)2 : (byte)3;
                     }

                     if (bullet.sprite != null) {
                        bullet.sprite.step();
                        bullet.width = bullet.sprite.width;
                        bullet.height = bullet.sprite.height;
                        bullet.setPosition(bullet.sprite.posX, bullet.sprite.posY);
                     } else if (bullet.effect != null) {
                        bullet.effect.update();
                        bullet.width = bullet.effect.width;
                        bullet.height = bullet.effect.height;
                        // An effect-181 bullet keeps its own position. Other effects drag the
                        // bullet to the effect's position every tick.
                        if (bullet.getInfo().effectId != 181) {
                           bullet.setPosition(bullet.effect.posX, bullet.effect.posY);
                        }

                        if (bullet.effect.isFinished()) {
                           bullet.effect = null;
                        }
                     }
                  } catch (Exception e) {
                     // A failure here still lets the bullet go through the view test below with
                     // whatever size and position it had.
                     Util.markError();
                  }

                  if (Util.overlaps(bullet.getLeft(), bullet.getTop(), bullet.getRight(), bullet.getBottom(), Game2.getInstance().viewLeft, Game2.getInstance().viewTop, Game2.getInstance().viewRight, Game2.getInstance().viewBottom)) {
                     this.chatHistory.addElement(bullet);
                  }
               }
            }

            step = 5;
            Hero hero = Hero.getInstance();
            // All navigation toward camera2 and the hero's own step run only on idle ticks.
            if (this.isIdle()) {
               if (this.camera2 != null) {
                  // This branch runs when the hero is already on the destination map.
                  if (this.scrollX2 == this.camera2.mapId) {
                     if (this.camera2.npcId >= 0) {
                        step = 51;

                        for (int i = 0; i < getInstance().creeps.size(); ++i) {
                           ActorSprite creep = (ActorSprite)getInstance().creeps.elementAt(i);
                           // The first creep with a matching npcId refreshes the target position.
                           // The loop breaks on it whether or not it is in range.
                           if (creep.npcId == this.camera2.npcId) {
                              this.camera2.targetX = creep.posX;
                              this.camera2.targetY = creep.posY;
                              // The creep is in range when it is within attackRange and the hero's
                              // y is between creep.posY - 5 and creep.posY.
                              if (Util.distance(Hero.getInstance().posX, Hero.getInstance().posY, creep.posX, creep.posY) <= this.attackRange && Hero.getInstance().posY >= creep.posY - 5 && Hero.getInstance().posY <= creep.posY) {
                                 if (creep.state != 6) {
                                    this.selectedObject = creep;
                                    Hero.getInstance().clearTarget();
                                    // This keeps at least 20 px of horizontal gap. For example, a
                                    // creep at x 100 and a hero at 110 differ by 10, so the hero
                                    // is moved to 120.
                                    if (Util.difference(Hero.getInstance().posX, creep.posX) < 20) {
                                       if (creep.posX >= Hero.getInstance().posX) {
                                          Hero.getInstance().posX = (short)(creep.posX - 20);
                                       } else {
                                          Hero.getInstance().posX = (short)(creep.posX + 20);
                                       }
                                    }

                                    this.faceTarget();
                                    // For npc 101 and npc 45 each listed option maps to request
                                    // index 0–4. Options that are not listed send nothing.
                                    if (this.camera2.npcId == 101) {
                                       if (this.camera2.option == 13) {
                                          sendPairRequest(this.selectedObject.id, 0);
                                       } else if (this.camera2.option == 16) {
                                          sendPairRequest(this.selectedObject.id, 1);
                                       } else if (this.camera2.option == 24) {
                                          sendPairRequest(this.selectedObject.id, 2);
                                       } else if (this.camera2.option == 28) {
                                          sendPairRequest(this.selectedObject.id, 3);
                                       } else if (this.camera2.option == 34) {
                                          sendPairRequest(this.selectedObject.id, 4);
                                       }
                                    } else if (this.camera2.npcId == 45) {
                                       if (this.camera2.option == 11) {
                                          sendPairRequest(this.selectedObject.id, 0);
                                       } else if (this.camera2.option == 35) {
                                          sendPairRequest(this.selectedObject.id, 1);
                                       } else if (this.camera2.option == 25) {
                                          sendPairRequest(this.selectedObject.id, 2);
                                       } else if (this.camera2.option == 21) {
                                          sendPairRequest(this.selectedObject.id, 3);
                                       } else if (this.camera2.option == 38) {
                                          sendPairRequest(this.selectedObject.id, 4);
                                       }
                                    }
                                 } else {
                                    // A creep in state 6 gets a request only when the selected
                                    // entry is kind 5 for this npc and the creep is less than 100
                                    // away.
                                    Attribute entry = getInstance().getSelectedEntry();
                                    if (entry != null && entry.kind == 5 && entry.npcId == creep.npcId && Util.distanceBetween(creep, Hero.getInstance()) < 100) {
                                       getInstance();
                                       sendPairRequest(creep.id, 0);
                                    }
                                 }

                                 // Navigation ends once the hero is in range, whether or not a
                                 // request was sent.
                                 this.camera2 = null;
                              }
                              break;
                           }
                        }
                     }

                     if (this.camera2 != null) {
                        step = 53;
                        // A target of (0, 0) counts as no target and ends navigation at once.
                        // Otherwise the hero must stand exactly on the target.
                        if (this.camera2.targetX == 0 && this.camera2.targetY == 0 || Hero.getInstance().posX == this.camera2.targetX && Hero.getInstance().posY == this.camera2.targetY) {
                           if (this.camera2.buildingType >= 0) {
                              for (int i = 0; i < this.buffList.size(); ++i) {
                                 Building building = (Building)this.buffList.get(i);
                                 if (building.typeId == this.camera2.buildingType) {
                                    this.activeBuildingType = building.typeId;
                                    this.selectedObject = null;
                                    // Buildings of category 9–11 only become the active building.
                                    // Auto-attack is not switched on for them.
                                    if (building.getTemplate().category >= 9 && building.getTemplate().category <= 11) {
                                       break;
                                    }

                                    if (this.camera2.skillIndex >= 0) {
                                       SettingsScreen3.getInstance().setAutoSkill(true);
                                    }

                                    SettingsScreen3.getInstance().setAutoAttack(true);
                                    break;
                                 }
                              }
                           }

                           step = 54;
                           this.camera2 = null;
                        } else if (!Hero.getInstance().isMoving()) {
                           step = 55;
                           // A move is issued only when the hero is stopped with no target, no
                           // waypoints and no pending messages, so it is not repeated every tick
                           // while walking.
                           if (Hero.getInstance().target == null && Hero.getInstance().waypoints.size() == 0 && Messages.getPending().size() == 0) {
                              step = 56;
                              Hero.getInstance().moveTo(this.camera2.targetX, this.camera2.targetY);
                           }
                        }
                     }
                  } else {
                     step = 57;
                     // This branch runs when the hero is on a different map from the destination.
                     if (this.canAttack()) {
                        this.camera2 = null;
                     } else {
                        // The route is computed once and cached on camera2. An empty route ends
                        // navigation.
                        if (this.camera2.route == null) {
                           step = 58;
                           this.camera2.route = this.findRoute(Game2.getMap(), this.scrollX2, this.camera2.mapId, true);
                           if (this.camera2.route.size() == 0) {
                              step = 59;
                              this.camera2.route = null;
                              this.camera2 = null;
                           }
                        }

                        step = 591;
                        if (this.camera2 != null && this.camera2.route != null) {
                           step = 592;
                           if (!Hero.getInstance().isMoving() && !Messages.isBusy()) {
                              step = 593;

                              // When stopped, the hero walks to the first route point on the
                              // current map.
                              for (int i = 0; i < this.camera2.route.size(); ++i) {
                                 TextLabel label = (TextLabel)this.camera2.route.elementAt(i);
                                 if (label.mapId == this.scrollX2) {
                                    Hero.getInstance().moveTo(label.posX, label.posY);
                                    break;
                                 }
                              }
                           } else {
                              for (int i = 0; i < this.camera2.route.size(); ++i) {
                                 TextLabel label = (TextLabel)this.camera2.route.elementAt(i);
                                 // While moving, the edge check fires only once the hero stands
                                 // exactly on that route point.
                                 if (label.mapId == this.scrollX2 && Hero.getInstance().posX == label.posX && Hero.getInstance().posY == label.posY) {
                                    this.checkEdgeScroll(label.posX);
                                    break;
                                 }
                              }
                           }
                        }
                     }
                  }
               }

               step = 595;
               hero.step();
            }

            this.chatHistory.addElement(hero);
            // A shadow is drawn only when the state is not 6 and hideTimer is 0.
            if (hero.state != 6 && hero.hideTimer == 0) {
               Hero.isDebug();
               this.chatHistory.addElement(new Shadow(hero.facingRight, hero.shadowX, hero.shadowY, hero));
            }

            step = 596;

            for (int i = 0; i < hero.hints.size(); ++i) {
               Hint hint = (Hint)hero.hints.elementAt(i);
               hint.update();
               this.chatHistory.addElement(hint);
            }

            step = 597;
            int visible = 0;

            for (int i = 0; i < this.players.size(); ++i) {
               Hero player = (Hero)this.players.elementAt(i);
               player.step();
               if (Util.overlaps(player.getLeft(), player.getTop(), player.getRight(), player.getBottom(), Game2.getInstance().viewLeft, Game2.getInstance().viewTop, Game2.getInstance().viewRight, Game2.getInstance().viewBottom)) {
                  player.culled = false;
                  ++visible;
                  // Once more than 30 players are on screen, the 31st and later are flagged
                  // culled. The selected object and the local hero are never culled. Culled
                  // players are still added to the draw list and the target list.
                  if (visible > 30 && !player.equals(this.selectedObject) && !player.equals(Hero.getInstance())) {
                     player.culled = true;
                  }

                  this.chatHistory.addElement(player);
                  if (player.state != 6 && player.hideTimer == 0) {
                     Hero.isDebug();
                     this.chatHistory.addElement(new Shadow(player.facingRight, player.shadowX, player.shadowY, player));
                  }

                  this.removedList.add(player);
               }

               // Hints update even for players who are off screen.
               for (int j = 0; j < player.hints.size(); ++j) {
                  Hint hint = (Hint)player.hints.elementAt(j);
                  hint.update();
                  this.chatHistory.addElement(hint);
               }
            }

            step = 598;

            // This walks backwards because entries are removed by index. An npc with no target and
            // no waypoints is dropped from players as well. Because the players loop has already
            // run, that npc is still drawn and targetable this tick.
            for (int i = this.npcs.size() - 1; i >= 0; --i) {
               Hero npc = (Hero)this.npcs.elementAt(i);
               if (!this.players.contains(npc)) {
                  this.npcs.removeElementAt(i);
               } else if (npc.target == null && npc.waypoints.size() == 0) {
                  this.npcs.removeElementAt(i);
                  this.players.remove(npc);
               }
            }

            step = 6;
            this.autoAttack = false;

            for (int i = 0; i < this.buffList.size(); ++i) {
               Building building = (Building)this.buffList.elementAt(i);
               building.step();
               boolean following;
               // In mode 4, any building owned by the local player keeps a living hero within 15
               // px. The hero stands on the +15 side when the building's direction is 3 and on the
               // -15 side otherwise.
               if (getInstance().mode == 4 && building.ownerName.equals(Hero.getInstance().playerName) && !Hero.getInstance().isDead()) {
                  if (building.direction == 3 && Util.distanceBetween(Hero.getInstance(), building) > 15) {
                     Hero.getInstance().walkTo(building.posX + 15, building.posY, building.direction);
                  } else if (building.direction != 3 && Util.distanceBetween(Hero.getInstance(), building) > 15) {
                     Hero.getInstance().walkTo(building.posX - 15, building.posY, building.direction);
                  } else if (Util.distanceBetween(Hero.getInstance(), building) > 15) {
                     Hero.getInstance().walkTo(building.posX, building.posY, building.direction);
                  }

                  following = true;
               } else {
                  following = false;
               }

               if (following) {
                  this.autoAttack = true;
               }

               // Buildings are tested against the view by their base bottom.
               if (Util.overlaps(building.getLeft(), building.getTop(), building.getRight(), building.getBaseBottom(), Game2.getInstance().viewLeft, Game2.getInstance().viewTop, Game2.getInstance().viewRight, Game2.getInstance().viewBottom)) {
                  this.chatHistory.addElement(building);
                  if (building.state != 4 && building.state != 6) {
                     this.chatHistory.addElement(new Shadow(building.facingRight, building.shadowX, building.shadowY, building));
                  }

                  // In states 4, 5 and 6 a building stays drawn but cannot stay selected. The
                  // continue also skips that building's hint updates this tick.
                  if (building.state == 4 || building.state == 6 || building.state == 5) {
                     continue;
                  }

                  this.removedList.add(building);
               }

               for (int j = 0; j < building.hints.size(); ++j) {
                  Hint hint = (Hint)building.hints.elementAt(j);
                  hint.update();
                  this.chatHistory.addElement(hint);
               }
            }

            step = 7;

            for (int i = 0; i < this.creeps.size(); ++i) {
               ActorSprite creep = (ActorSprite)this.creeps.elementAt(i);

               try {
                  // A non-positive scale is written back into the template as 100.
                  if (creep.getTemplate().scaleX <= 0) {
                     creep.getTemplate().scaleX = 100;
                  }

                  if (creep.getTemplate().scaleY <= 0) {
                     creep.getTemplate().scaleY = 100;
                  }

                  if (creep.state != 6) {
                     if (creep.bubble != null && creep.bubble.update(creep.getCenterX(), creep.posY - creep.height + 2)) {
                        creep.bubble = null;
                     }

                     ++creep.frameIndex;
                     // The frame index wraps against the animation length of the current state. A
                     // switch to a shorter animation therefore restarts it at 0.
                     if (creep.frameIndex >= creep.getTemplate().animations[creep.state].length) {
                        creep.frameIndex = 0;
                     }

                     creep.frame = creep.getTemplate().animations[creep.state][creep.frameIndex];

                     for (int j = creep.effects.size() - 1; j >= 0; --j) {
                        Effect effect = (Effect)creep.effects.elementAt(j);
                        effect.follow(creep);
                        if (effect.isFinished()) {
                           creep.effects.removeElement(effect);
                        }
                     }

                     // Only creeps with npcId above 2 take their facing from direction, where 2
                     // means right.
                     if (creep.npcId > 2) {
                        if (creep.direction == 2) {
                           creep.facingRight = true;
                        } else {
                           creep.facingRight = false;
                        }
                     }
                  }
               } catch (Exception e) {
               }

               // Creep bounds end at posY + height.
               if (Util.overlaps(creep.getLeft(), creep.getTop(), creep.getRight(), creep.posY + creep.height, Game2.getInstance().viewLeft, Game2.getInstance().viewTop, Game2.getInstance().viewRight, Game2.getInstance().viewBottom)) {
                  this.chatHistory.addElement(creep);
                  if (creep.state != 6) {
                     this.chatHistory.addElement(new Shadow(creep.facingRight, creep.posX, creep.posY, creep));
                  }

                  if (creep.state != 4 && creep.state != 6 && creep.state != 5) {
                     this.removedList.add(creep);
                  }
               }
            }

            step = 8;

            // Walking backwards keeps removal during iteration from skipping entries.
            for (int i = this.barracks.size() - 1; i >= 0; --i) {
               MovingSprite sprite = (MovingSprite)this.barracks.elementAt(i);
               sprite.update();
               if (Util.overlaps(sprite.getLeft(), sprite.getTop(), sprite.getRight(), sprite.getBottom(), Game2.getInstance().viewLeft, Game2.getInstance().viewTop, Game2.getInstance().viewRight, Game2.getInstance().viewBottom)) {
                  this.chatHistory.addElement(sprite);
                  if (sprite.info.type != 224) {
                     this.removedList.add(sprite);
                  }
               }
            }

            step = 9;

            for (int i = this.drops.size() - 1; i >= 0; --i) {
               Homing drop = (Homing)this.drops.elementAt(i);
               drop.step();
               if (drop.isExpired()) {
                  this.drops.removeElement(drop);
               } else if (Util.overlaps(drop.getLeft(), drop.getTop(), drop.getRight(), drop.getBottom(), Game2.getInstance().viewLeft, Game2.getInstance().viewTop, Game2.getInstance().viewRight, Game2.getInstance().viewBottom)) {
                  this.chatHistory.addElement(drop);
               }
            }

            step = 10;

            for (int i = this.events.size() - 1; i >= 0; --i) {
               Effect effect = (Effect)this.events.elementAt(i);
               if (effect != null) {
                  effect.update();
                  if (effect.isFinished()) {
                     // Effects, turrets and effects2 use a 50 px view margin.
                     this.events.removeElement(effect);
                  } else if (Util.overlaps(effect.getLeft() - 50, effect.getTop() - 50, effect.getRight() + 50, effect.getBottom() + 50, Game2.getInstance().viewLeft, Game2.getInstance().viewTop, Game2.getInstance().viewRight, Game2.getInstance().viewBottom)) {
                     this.chatHistory.addElement(effect);
                  }
               }
            }

            step = 11;

            for (int i = this.buffList2.size() - 1; i >= 0; --i) {
               Turret turret = (Turret)this.buffList2.elementAt(i);
               turret.step();
               if (turret.isExpired()) {
                  this.buffList2.removeElement(turret);
               } else if (Util.overlaps(turret.getLeft() - 50, turret.getTop() - 50, turret.getRight() + 50, turret.getBottom() + 50, Game2.getInstance().viewLeft, Game2.getInstance().viewTop, Game2.getInstance().viewRight, Game2.getInstance().viewBottom)) {
                  this.chatHistory.addElement(turret);
               }
            }

            step = 12;
            // The connection is stepped every tick but drawn only while not expired. The cursor is
            // stepped and never drawn here.
            if (!this.connection.isExpired()) {
               this.chatHistory.addElement(this.connection);
            }

            this.cursor.step();
            this.connection.step();
            // These timers count down to 0 and stop there.
            if (this.cooldown > 0) {
               --this.cooldown;
            }

            if (this.autoActionTimer > 0) {
               --this.autoActionTimer;
            }

            if (this.animFrame > 0) {
               --this.animFrame;
            }

            if (this.stunTimer > 0) {
               --this.stunTimer;
            }

            Hero.getInstance();
            Hero.refreshGame();
            if (this.effects2 != null) {
               for (int i = 0; i < this.effects2.length; ++i) {
                  if (this.effects2[i] != null) {
                     this.effects2[i].update();
                     if (this.effects2[i] != null && Util.overlaps(this.effects2[i].getLeft() - 50, this.effects2[i].getTop() - 50, this.effects2[i].getRight() + 50, this.effects2[i].getBottom() + 50, Game2.getInstance().viewLeft, Game2.getInstance().viewTop, Game2.getInstance().viewRight, Game2.getInstance().viewBottom)) {
                        this.chatHistory.add(this.effects2[i]);
                     }
                  }
               }
            }

            try {
               // If the depth sort fails, this frame is drawn unsorted.
               Collections.sort(this.chatHistory, Point.depthOrder);
            } catch (Exception e) {
               Util.markError();
            }

            if (this.background != null) {
               this.background.update();
               this.buttonShop.update();
               this.buttonPrimary.update();
               this.buttonRow.update();
               this.buttonTertiary.update();
               step = 13;
            }

            FloatText.updateAll();
            if (this.followed && this.selectedObject != null) {
               this.faceTarget();
            } else if (this.selectedObject != null) {
               // When this whole condition is false the selection is cleared. An unreachable
               // target survives only through the per-type checks below.
               if (!this.canReach((Point)this.selectedObject) && (!(this.selectedObject instanceof MovingSprite) || ((MovingSprite)this.selectedObject).info.type != 224) && (!SettingsScreen3.getInstance().isExtendedRange() || !(this.selectedObject instanceof ActorSprite) && (!(this.selectedObject instanceof Building) || ((Building)this.selectedObject).typeId != 30))) {
                  if (this.selectedObject instanceof Hero) {
                     Hero targetHero = (Hero)this.selectedObject;
                     if (!targetHero.isProtected) {
                        // In menu states 5, 6 and 10, an unprotected hero stays selected only
                        // while alive and without buff id 46. A protected hero is always dropped.
                        if (this.getActiveMenu().state == 6 || this.getActiveMenu().state == 5 || this.getActiveMenu().state == 10) {
                           if (!targetHero.isDead()) {
                              for (int i = 0; i < targetHero.buffs.size(); ++i) {
                                 if (((Enemy)targetHero.buffs.elementAt(i)).id == 46) {
                                    this.selectedObject = null;
                                    break;
                                 }
                              }
                           } else {
                              this.selectedObject = null;
                           }
                        }
                     } else {
                        this.selectedObject = null;
                     }
                  } else if ((this.removedList.indexOf(this.selectedObject) >= 0 || this.forceTarget) && (!(this.selectedObject instanceof Building) || !this.selectedObject.isDead())) {
                     int distance = Util.distance(Hero.getInstance().posX, Hero.getInstance().posY, this.selectedObject.posX, this.selectedObject.posY);
                     int range = Game2.getInstance().targetRange;
                     // The limit is the larger of targetRange and the settings range, but the
                     // settings range counts only when extended range is on. For example, with
                     // targetRange 200 and settings range 300 the limit is 300. With settings
                     // range 150 it stays 200.
                     if (distance > (SettingsScreen3.getInstance().isExtendedRange() && SettingsScreen3.getInstance().getRange() > range ? SettingsScreen3.getInstance().getRange() : range)) {
                        this.selectedObject = null;
                     }
                  } else {
                     this.selectedObject = null;
                  }
               } else {
                  this.selectedObject = null;
               }
            } else {
               // With nothing selected, a new target is looked for every tick.
               this.findNextTarget(false);
            }

            this.isRunning = false;

            // isRunning stays true while any task in slots2 is incomplete.
            for (int i = 0; i < this.slots2.size(); ++i) {
               if (!((Task)this.slots2.elementAt(i)).completed) {
                  this.isRunning = true;
                  break;
               }
            }

            // The dialog opens only when this screen is alone on the stack. Once it is pushed, the
            // stack holds two entries, so it does not open again.
            if (this.chatText.length() > 0 && this.stack.size() == 1 && Game2.getInstance().messagesEnabled) {
               this.pushScreen(new MessageDialog(this.chatText, this));
            }

            // Reaching either map edge while closing sends the position and leaves the map without
            // finishUpdate.
            if (this.closing && (Hero.getInstance().posX >= getInstance().mapWidth || Hero.getInstance().posX <= 0)) {
               PositionSync.sendPosition(true);
               this.leaveMap();
               return;
            }

            if (this.canInteract) {
               this.canInteract = false;
               Shaker.getInstance().update();
            }

            // The tutorial pointer is shown only on paths that reach pointer.show. Paths that
            // break out early leave it as it was. The hide path returns without finishUpdate.
            if (!(this.stack.lastElement() instanceof ProgressPanel) && this.helpPanel == null && !(this.stack.lastElement() instanceof BaseScreen)) {
               if ((this.mode == 0 && this.actionState == 1 || this.mode == 14 && this.actionState == 0) && this.stack.lastElement().equals(this)) {
                  Game2.getInstance().pointer.moveTo(5, this.height / 2 + 20);
               } else if ((this.mode == 0 && this.actionState == 2 && this.actionCode == 0 || this.mode == 1 && this.actionState == 0 && this.actionCode == 0) && this.selectedObject != null && this.selectedObject instanceof Building && this.stack.lastElement().equals(this)) {
                  Attribute entry = this.getSelectedEntry();
                  if (entry != null && Hero.getInstance().posX == entry.x) {
                     Hero.getInstance();
                  }

                  if (this.actionCode != 0 || !(this.selectedObject instanceof Building) || this.getSelectedEntry() == null || ((Building)this.selectedObject).typeId != this.getSelectedEntry().buildingType) {
                     break frame;
                  }

                  Game2.getInstance().pointer.moveTo(this.width - 20, this.height - 20);
               } else if ((this.mode != 0 && this.mode != 1 || this.actionState != 1) && (this.mode != 2 || this.actionState != 0) && (this.mode != 3 || this.actionState != 0 && this.actionState != 2) && (this.mode != 7 && this.mode != 8 || this.actionState != 0 && this.actionState != 2) || this.selectedObject == null || !(this.selectedObject instanceof Building) || !this.stack.lastElement().equals(this)) {
                  if (this.mode == 3 && this.actionState == 1 || this.mode == 0 && this.actionState == 0 || this.mode == 8 && (this.actionState == 9 || this.actionState == 10 || this.actionState == 11)) {
                     Game2.getInstance().pointer.moveTo(20, 20);
                  } else if (this.mode == 6 && this.actionState >= 0 || this.mode == 9 && (this.actionState == 1 || this.actionState == 2)) {
                     Attribute entry = this.getSelectedEntry();
                     if (entry == null || Hero.getInstance().posX != entry.x || Hero.getInstance().posY != entry.y) {
                        break frame;
                     }

                     Game2.getInstance().pointer.moveTo(20, 20);
                  } else if (this.mode == 10) {
                     if (this.actionState == 2) {
                        // With no players nearby the tip is shown once, and busy2 latches so it is
                        // not shown again.
                        if (!this.busy2 && this.players.size() == 0) {
                           TipPanel.getInstance().show(Strings.noPlayersNearby, FontSet.first, -2560);
                           this.busy2 = true;
                           break frame;
                        }

                        if (this.camera2 == null && this.players.size() > 0) {
                           // This sorts the players list itself by depth order and uses its first
                           // entry.
                           Collections.sort(this.players, GameObject.DEPTH_ORDER);
                           Hero nearest = (Hero)this.players.elementAt(0);
                           int distance1 = Util.roughDistance(Hero.getInstance().posX, Hero.getInstance().posY, nearest.posX, nearest.posY);
                           int distance2 = Util.roughDistance(Hero.getInstance().posX, Hero.getInstance().posY, nearest.posX, nearest.posY);
                           // The skill is used only when the nearest player is within rough
                           // distance 10 and this screen is on top.
                           if (distance1 < 10 && distance2 < 10 && this.stack.lastElement().equals(this)) {
                              this.selectedObject = nearest;
                              this.useSkill(Hero.getInstance().skillSlot, false);
                           }

                           // Whenever no navigation is active, a new one is started toward that
                           // player.
                           this.camera2 = new Arena(this.scrollX2, nearest.posX, nearest.posY);
                        }

                        break frame;
                     }

                     if (this.actionState != 4 || this.actionCode != 0 || !(this.selectedObject instanceof Building) || this.getSelectedEntry() == null || ((Building)this.selectedObject).typeId != this.getSelectedEntry().buildingType) {
                        break frame;
                     }

                     Game2.getInstance().pointer.moveTo(this.width - 20, this.height - 20);
                  } else {
                     if (this.mode != 11) {
                        break frame;
                     }

                     Attribute entry = this.getSelectedEntry();
                     if (entry == null || Hero.getInstance().posX != entry.x || Hero.getInstance().posY != entry.y) {
                        break frame;
                     }

                     Game2.getInstance().pointer.moveTo(20, 20);
                  }
               } else {
                  // hintStep moves from -1 to 0 the first time the hero stands on the selected
                  // entry's coordinates.
                  if (this.mode == 1 && this.actionState == 1 && this.actionCode == 0 && this.hintStep == -1) {
                     Attribute entry = this.getSelectedEntry();
                     if (entry != null && Hero.getInstance().posX == entry.x && Hero.getInstance().posY == entry.y) {
                        this.hintStep = 0;
                     }
                  }

                  if (this.actionCode != 0 || !(this.selectedObject instanceof Building) || this.getSelectedEntry() == null || ((Building)this.selectedObject).typeId != this.getSelectedEntry().buildingType) {
                     break frame;
                  }

                  Game2.getInstance().pointer.moveTo(this.width - 20, this.height - 20);
               }

               Game2.getInstance().pointer.show();
               break frame;
            }

            Game2.getInstance().pointer.hide();
            return;
         } catch (Exception e) {
         }

         // Only an exception escaping the outer try reaches this point. The value of step then
         // shows which stage of the frame was running.
         Util.markError();
         new StringBuilder("steeep: ").append(step).append(",").append(getInstance().entities).append(",").append(this.chatHistory);
         Util.flushLog();
      }

      this.finishUpdate();
   }
}
