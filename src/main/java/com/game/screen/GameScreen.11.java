package com.game.screen;

import com.game.text.Game2;
import com.game.text.Packet;
import com.g.entity.ActorSprite;
import com.g.entity.Badge;
import com.engine.entity.BonusInfo;
import com.g.entity.Bubble;
import com.g.entity.Building;
import com.engine.entity.Camera;
import com.g.entity.Cell;
import com.g.entity.ChatPanel;
import com.g.entity.Choice;
import com.g.entity.CollisionChecker;
import com.g.entity.Enemy;
import com.g.entity.FloatText;
import com.g.entity.Goods;
import com.g.entity.Hero;
import com.g.entity.Hud;
import com.g.entity.Inventory;
import com.g.entity.ItemStack;
import com.g.entity.Marker;
import com.g.entity.MovingSprite;
import com.g.entity.RegionList;
import com.g.entity.Strings;
import com.g.entity.Turret;
import com.g.entity.Unit2;
import com.g.entity.Util;
import com.engine.view.Actor;
import com.g.screen.Panel;
import com.g.screen.ScreenHost;
import com.game.itemmenu.Logger;
import com.game.core.StatusPanel;
import com.game.ui.BonusRoundWindow;
import com.game.ui.CommandMenu;
import com.game.ui.ContactListScreen;
import com.game.ui.MapScreen;
import com.game.ui.SaveLoadScreen;
import com.game.ui.SettingsScreen3;
import java.util.Arrays;
import java.util.Vector;

public final class GameScreen extends ScreenHost {

    /**
     * Static, so the last invite name is shared across instances until the next invite replaces
     * it.
     */
    public static String        targetName   = "";
    public static byte[]        buffer;
    public static long          lastTimestamp;
    public static int           frameCount;

    public StatusPanel          owner;
    public boolean              forceTarget;
    public Actor                focusTarget;
    public Cell[]               cells;
    public byte                 screenMode;
    public byte                 subMode;
    public byte                 displayMode;
    public int                  scoreA;
    public int                  scoreB;
    public boolean              followed;
    public SaveLoadScreen       saveScreen;
    public Camera               camera;
    public Hud                  hud;
    public ChatPanel            shop;
    public boolean              ready;
    public int                  tickCount;
    public long                 elapsed;
    public int                  animCount;
    public int                  attackCount;
    public int                  actionCount;
    public CollisionChecker     boundsGrid;
    private RegionList[]        effects;
    public int                  level;
    public short                chatId;
    public Vector               buildings;
    public Vector               dialogLines;
    public BonusInfo            camera2;
    public int                  gold;
    public Vector               players;
    public Vector               barracks;
    public Vector               messages;
    public Vector               friends;
    public Vector               pathList;

    /**
     * Reads an id and a team byte for each side, in that order. When the local hero is on either
     * side, it locks onto the other, shows a banner and forces focus to that hero.
     */
    public final void handleLinkStart(Packet pkt) {
        try {
            Hero char1 = findPlayerOrSelf(pkt.readInt());
            char1.team = pkt.readByte();
            Hero char2 = findPlayerOrSelf(pkt.readInt());
            char2.team = pkt.readByte();
            if (char1.playerId == Hero.getInstance().playerId) {
                char1.lockedTarget = char2.playerId;
                Game2.getGame().getScreen().showBanner(
                    char2.name + Strings.linkedNotice, 0xFFFFF600);
                focusTarget = char2;
                forceTarget = true;
            } else if (char2.playerId == Hero.getInstance().playerId) {
                char2.lockedTarget = char1.playerId;
                Game2.getGame().getScreen().showBanner(
                    char1.name + Strings.linkedNotice, 0xFFFFF600);
                focusTarget = char1;
                forceTarget = true;
            }
        } catch (Exception ex) { Util.logError(); }
    }

    /**
     * If the local hero sent the request, it locks onto the other hero. If the local hero received
     * it, the requester is hidden from view instead.
     */
    public final void handleLinkRequest(Packet pkt) {
        try {
            Hero char1 = findPlayerOrSelf(pkt.readInt());
            Hero char2 = findPlayerOrSelf(pkt.readInt());
            if (char1.playerId == Hero.getInstance().playerId) {
                char1.lockedTarget = char2.playerId;
                String msg = Strings.linkPrefix + char2.name + ".";
                Logger.log(7, Strings.chatTag, msg);
                Game2.getGame().getScreen().showBanner(msg, 0xFFFFF600);
                focusTarget = char2;
                forceTarget = true;
            } else if (char2.playerId == Hero.getInstance().playerId) {
                char1.isHidden = true;
                String msg = char1.name + Strings.unlinkSuffix;
                Logger.log(7, Strings.chatTag, msg);
                Game2.getGame().getScreen().showBanner(msg, 0xFFFFF600);
                focusTarget = char1;
                forceTarget = true;
            }
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleSync(Packet pkt) {
        try {
            Hero.getInstance().readTasks(pkt);
            getInstance().buildShortcutBar();
            Panel top = getTop();
            if (top instanceof MapScreen)
                ((MapScreen) top).mapItems = getInstance().menuItems;
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleCancel(Packet pkt) {
        try {
            Hero char1 = findPlayerOrSelf(pkt.readInt());
            boolean isGroup = pkt.readFlag();
            if (char1.playerId == Hero.getInstance().playerId) {
                // -1 clears the lock; handlePairing clears it the same way.
                char1.lockedTarget = -1;
                if (isGroup) {
                    String msg = Strings.cancelNotice;
                    Logger.log(7, Strings.chatTag, msg);
                    showBanner(msg, 0xFFFFF600);
                }
            } else {
                // A hero hidden by handleLinkRequest is shown again.
                char1.isHidden = false;
                if (isGroup) {
                    String msg = char1.name + Strings.unlinkNotice;
                    Logger.log(7, Strings.chatTag, msg);
                    showBanner(msg, 0xFFFFF600);
                }
            }
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handlePairing(Packet pkt) {
        try {
            byte command = pkt.readByte();
            Hero char1 = findPlayerOrSelf(pkt.readInt());
            Hero char2 = findPlayerOrSelf(pkt.readInt());
            String msg = "";
            if (command == 1) {
                char2.buffState = command;
                char1.buffState = command;
                if (char1 != null && char2 != null)
                    msg = char1.name + Strings.pairJoin
                        + char2.name + Strings.pairSuffix;
            } else if (command == 2) {
                char1.buffState = 2;
                char2.buffState = 3;
                // Commands 2 and 3 give the two heroes opposite states 2 and 3. The message always
                // names the hero holding state 2 first.
                if (char1 != null && char2 != null)
                    msg = char1.name + Strings.versusText
                        + char2.name + ".";
            } else if (command == 3) {
                char1.buffState = 3;
                char2.buffState = 2;
                if (char1 != null && char2 != null)
                    msg = char2.name + Strings.versusText
                        + char1.name + ".";
            }
            // Both heroes leave their teams and lose their locks, and lastHealTime is set 5 past
            // Util.currentTime(). The message is logged only when both exist; with any other
            // command it is still the empty string.
            if (char1 != null) {
                char1.lastHealTime = Util.currentTime() + 5;
                char1.team = 0;
                char1.lockedTarget = -1;
            }
            if (char2 != null) {
                char2.lastHealTime = Util.currentTime() + 5;
                char2.team = 0;
                char2.lockedTarget = -1;
            }
            if (char1 != null && char2 != null)
                Logger.log(0, Strings.chatTag, msg);
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleItems(Packet pkt) {
        try {
            Panel top = getTop();
            // The packet is read only when the contact list is on top; otherwise it is left
            // unread. Read errors here are dropped without logging.
            if (top instanceof ContactListScreen) {
                ContactListScreen sp = (ContactListScreen) top;
                sp.entries.clear();
                // A signed byte, so a negative count adds no entries. Each entry holds exactly one
                // Goods.
                int count = pkt.readByte();
                for (int i = 0; i < count; i++) {
                    Inventory vs = new Inventory();
                    vs.visible = pkt.readFlag();
                    vs.kind = pkt.readByte();
                    Goods card = new Goods();
                    card.slot = pkt.readByte();
                    card.setCount(pkt.readByte());
                    card.price = pkt.readShort();
                    card.name = pkt.readString();
                    vs.goods.addElement(card);
                    sp.entries.addElement(vs);
                }
                sp.refreshSlots();
            }
        } catch (Exception ex) {
        }
    }

    public final void handleInvite(Packet pkt) {
        try {
            targetName = pkt.readString();
            // A host with items replies straight away with packet 41 carrying the same name.
            // Otherwise the player is asked, and this screen receives the answer.
            if (getInstance().inventory != null
                    && getInstance().inventory.hasItems()
                    && getInstance().isHost) {
                Packet reply = new Packet((byte) 41);
                reply.writeString(targetName);
                reply.send();
            } else {
                Game2.getGame().getScreen().showInput(
                    targetName + Strings.requestSuffix, Strings.chatTag,
                    2995, 2994, this);
            }
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleSpawn(Packet pkt) {
        try {
            Hero ch = new Hero();
            ch.name = pkt.readString();
            ch.exp = pkt.readLong();
            ch.baseFrame = pkt.readByte();
            ch.levelNo = pkt.readByte();
            ch.actionType = pkt.readByte();
            ch.facing = pkt.readByte();
            ch.focus = pkt.readByte();
            Hero.readItemArray(pkt, ch.equipped);
            Hero.readItemArray(pkt, ch.secondaryEquip);
            Unit2[] virtuals = new Unit2[pkt.readShort()];
            for (int i = 0; i < virtuals.length; ++i) {
                short id = pkt.readShort();
                virtuals[i] = Game2.getGame().mapData[id].copy();
            }
            String title = pkt.readString();
            // The extra string and the tier byte follow only when the title is non-empty, so these
            // reads must stay inside this branch.
            if (title.length() > 0) {
                ch.titleBadge = new Badge();
                ch.titleBadge.text = title;
                // the following string is skipped
                pkt.readString();
                ch.titleBadge.tier = pkt.readByte();
            }
            // The array has one more slot than the sent count, because slot 0 is filled locally
            // and never read from the packet.
            Choice[] choices = new Choice[pkt.readByte() + 1];
            choices[0] = new Choice();
            choices[0].label = Strings.defaultName;
            for (int i = 1; i < choices.length; ++i) {
                choices[i] = new Choice();
                choices[i].label = pkt.readString();
                // the following int is skipped
                pkt.readInt();
                choices[i].build();
            }
            ch.dialogLines = choices;
            // Slot 0 is the local default label, so the sent step is shifted by one: a sent 0
            // selects choices[1], the first received label.
            ch.dialogStep = (byte) (pkt.readByte() + 1);
            ch.altWeapon = pkt.readFlag();
            ch.update();
            // The virtuals are sorted before MapScreen receives them.
            Arrays.sort(virtuals, Unit2.ascendingOrder);
            pushScreen(new MapScreen(this, ch, virtuals));
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleStatsUpdate(Packet pkt) {
        try {
            Hero ch = findPlayerOrSelf(pkt.readInt());
            ch.stance = pkt.readByte();
            ch.experience = pkt.readInt();
            // Integer division truncates: a sent 250 becomes 2, and 99 becomes 0.
            ch.size = (short) (pkt.readShort() / 100);
            ch.partyIndex = pkt.readByte();
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleStateSnapshot(Packet pkt) {
        try {
            Hero ch = Hero.getInstance();
            getInstance().scoreA = pkt.readShort();
            getInstance().scoreB = pkt.readShort();
            ch.strength = pkt.readByte();
            ch.agility = pkt.readByte();
            ch.vitality = pkt.readByte();
            ch.isMoving = pkt.readFlag();
            int timer = pkt.readInt();
            getInstance().viewHeight = timer;
            if (owner != null) owner.rebuildLines();
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleBuff(Packet pkt) {
        try {
            String fromChar = pkt.readString();
            String buff = pkt.readString();
            Hero char1 = null;
            Logger.log(0, fromChar, buff);
            // The sender is matched by name, with the local hero checked first. The text is logged
            // even when no hero matches, but a bubble is only attached to a match.
            if (!Hero.getInstance().name.equals(fromChar)) {
                for (int i = 0; i < players.size(); i++) {
                    Hero candidate = (Hero) players.elementAt(i);
                    if (candidate.name.equals(fromChar)) {
                        char1 = candidate;
                        break;
                    }
                }
            } else {
                char1 = Hero.getInstance();
            }
            if (char1 != null)
                char1.bubble = new Bubble(buff);
        } catch (Exception ex) { }
    }

    public final void handleResources(Packet pkt) {
        try {
            camera2.mode = pkt.readByte();
            camera2.stage = pkt.readByte();
            camera2.count = pkt.readByte();
            camera2.active = pkt.readFlag();
            Panel top = getInstance().getTop();
            // The bonus window is restarted only when it is the top panel; the fields are stored
            // either way.
            if (top instanceof BonusRoundWindow)
                ((BonusRoundWindow) top).start2(camera2.stage);
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleEquip(Packet pkt) {
        try {
            Hero char1 = findPlayerOrSelf(pkt.readInt());
            char1.mp = pkt.readInt();
            Unit2 vs = Game2.getGame().mapData[pkt.readShort()].copy();
            if (vs.typeIndex == 11)
                char1.waypoints.clear();
            Building target = findBranch(pkt.readShort());
            if (target != null)
                target.owner = char1;
            // Only other players start the action here. The local hero's waypoints and target are
            // left as they are, and target may still be null when passed on.
            if (char1.playerId != Hero.getInstance().playerId) {
                char1.nextTarget = char1.waypoints.size() > 0
                    ? (Marker) char1.waypoints.lastElement() : char1.target;
                char1.tryStartQuest(vs, target);
            }
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleAttach(Packet pkt) {
        try {
            Hero char1 = findPlayerOrSelf(pkt.readInt());
            char1.mp = pkt.readInt();
            Unit2 vs = Game2.getGame().mapData[pkt.readShort()].copy();
            Hero char2 = findPlayerOrSelf(pkt.readInt());
            if (char1.playerId != Hero.getInstance().playerId)
                char1.tryStartQuest(vs, char2);
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleTimer(Packet pkt) {
        try {
            findBranch(pkt.readShort()).hp = pkt.readInt();
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleDamage(Packet pkt) {
        try {
            Building target = findBranch(pkt.readShort());
            int defense = pkt.readInt();
            boolean str = false;
            // The trailing flag is read in its own try, so a packet without it still applies the
            // new value and falls back to the formatted text.
            try {
                str = pkt.readFlag();
            } catch (Exception ex) { Util.logError(); }
            if (target != null) {
                if (defense == target.hp) {
                    if (target.getDefinition().mode != 8)
                        FloatText.show("", target, target.height + 10, 2);
                } else if (str) {
                    FloatText.show(
                        "" + (target.hp - defense), target,
                        target.height + 10, 1);
                } else {
                    FloatText.show(
                        "" + Util.formatDelta(target.hp - defense), target,
                        target.height + 10, 0);
                }
                target.hp = defense;
                // Death fires only on exactly zero, and the current owner is passed to die().
                if (target.hp == 0) {
                    target.die(target.owner);
                }
            }
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleEffect(Packet pkt) {
        try {
            Building target = findBranch(pkt.readShort());
            MovingSprite anim = new MovingSprite();
            anim.timer = pkt.readInt();
            anim.speed = pkt.readShort();
            // Position and target start equal, so the sprite begins at rest.
            anim.posX = anim.targetX = pkt.readShort();
            anim.posY = anim.targetY = pkt.readShort();
            anim.owner = new ItemStack();
            anim.owner.read(pkt);
            target.animations.addElement(anim);
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleReset(Packet pkt) {
        try {
            // Pending queue entries are dropped and the stored grid position is applied again
            // before the new values are read.
            Building target = findBranch(pkt.readShort());
            target.queue.clear();
            target.setPosition(target.gridX, target.gridY);
            target.built = true;
            target.kind = pkt.readShort();
            target.stage = pkt.readByte();
            target.hp = pkt.readInt();
            target.maxHp = pkt.readInt();
            target.armor = pkt.readInt();
            target.variant = pkt.readByte();
            target.state = pkt.readByte();
            // State 0 switches the building to action 14 and adds a Turret event at its x and
            // centre y.
            if (target.state == 0) {
                target.action = 14;
                getInstance().events.addElement(
                    new Turret(
                        143, target.posX,
                        target.centerY()));
            }
        } catch (Exception ex) { Util.logError(); }
    }

    /**
     * Same fields as the tail of handleReset, without the queue, position or event side effects.
     */
    public final void handleUpdate(Packet pkt) {
        try {
            Building target = findBranch(pkt.readShort());
            target.hp = pkt.readInt();
            target.maxHp = pkt.readInt();
            target.armor = pkt.readInt();
            target.variant = pkt.readByte();
            target.state = pkt.readByte();
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleTransfer(Packet pkt) {
        try {
            findBranch(pkt.readShort())
                .attachTo(findPlayerOrSelf(pkt.readInt()));
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleNotifyAll(Packet pkt) {
        try {
            Hero hero = findPlayerOrSelf(pkt.readInt());
            Building building = findBranch(pkt.readShort());
            // Every effect entry with a bar is rebound to the building. Entries without a bar are
            // skipped.
            for (int i = 0; i < hero.effects.size(); i++) {
                Enemy enemy = (Enemy) hero.effects.get(i);
                if (enemy.bar != null)
                    enemy.bar.bindTo(building);
            }
        } catch (Exception ex) {
            Util.logError();
        }
    }

    public final void handleBroadcast(Packet pkt) {
        try {
            Hero char1 = findPlayerOrSelf(pkt.readInt());
            Hero char2 = findPlayerOrSelf(pkt.readInt());
            // Bars of the first hero's effects are rebound to the second hero.
            for (int i = 0; i < char1.effects.size(); i++) {
                Enemy creep = (Enemy) char1.effects.get(i);
                if (creep.bar != null) creep.bar.bindTo(char2);
            }
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleSwap(Packet pkt) {
        try {
            // The first building is attached to the second.
            findBranch(pkt.readShort())
                .attachTo(findBranch(pkt.readShort()));
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleHealth(Packet pkt) {
        try {
            Hero hero = findPlayerOrSelf(pkt.readInt());
            int defense = pkt.readInt();
            int hp = pkt.readInt();
            boolean str = pkt.readFlag();
            // Health text appears only when health stays the same or falls. Equal values show an
            // empty text in style 5, and a drop shows the amount lost in style 4 or 3, depending
            // on the flag.
            if (hp <= hero.hp) {
                if (hp == hero.hp) {
                    FloatText.show("", hero, hero.height + 10, 5);
                } else if (str) {
                    FloatText.show("" + (hero.hp - hp), hero,
                        hero.height + 10, 4);
                } else {
                    FloatText.show("" + (hero.hp - hp), hero,
                        hero.height + 10, 3);
                }
            }
            // Mana loss shows only when it is at least 1000: mp 5000 falling to 3500 shows
            // "-1500", while a drop to 4500 shows nothing. A negative value is clamped to 0 before
            // it is shown and stored.
            if (defense <= hero.mp - 1000) {
                if (defense < 0) defense = 0;
                FloatText.show("" + (defense - hero.mp), hero,
                    hero.height + 10, 13);
            }
            hero.hp = hp;
            hero.mp = defense;
            if (hero.hp <= 0) {
                hero.hp = 0;
                // The return point and dialog text are sent only when health has reached zero, so
                // these reads must stay inside this branch or the packet is misread.
                hero.returnX = pkt.readShort();
                hero.returnY = pkt.readShort();
                hero.startDialog(pkt.readString());
            } else {
                hero.resetState();
            }
        } catch (Exception ex) { Util.logError(); }
    }

    public final void handleCommand(Packet pkt) {
        try {
            short index = pkt.readShort();
            String[] items = Util.split(pkt.readString(), ";");
            pushScreen(new CommandMenu(this, Strings.menuTitle + " " + Hero.getInstance().name, items, index));
            // The menu is pushed first, then each claimed reward flag is checked against the creep
            // at index. A type mismatch clears that flag without sending; a match sends
            // sendPairRequest with 1 for type 99 and 0 for type 28.
            if (SettingsScreen3.reward99Claimed) {
                if (((ActorSprite) getInstance().creeps.get(index)).typeId != 99) {
                    SettingsScreen3.reward99Claimed = false;
                    return;
                }
                sendPairRequest(index, 1); return;
            }
            // The reward flags are refreshed only when reward99Claimed was not already set.
            SettingsScreen3.updateRewards();
            if (!SettingsScreen3.reward99bClaimed) {
                if (SettingsScreen3.reward28Claimed) {
                    if (((ActorSprite) getInstance().creeps.get(index)).typeId != 28) {
                        SettingsScreen3.reward28Claimed = false;
                        return;
                    }
                    sendPairRequest(index, 0);
                }
                return;
            }
            if (((ActorSprite) getInstance().creeps.get(index)).typeId != 99) {
                SettingsScreen3.reward99bClaimed = false;
                return;
            }
            sendPairRequest(index, 1);
        } catch (Exception ex) { Util.logError(); }
    }

}
