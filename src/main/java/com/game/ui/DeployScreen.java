/*
 * Lets the player move up to 16 qualifying inventory items into deployment slots and submit them
 * to the server under one of two modes. Items placed by createGrids are removed from the Hero
 * inventory and live only in slots until onStart writes each one back at its sortKey index. On
 * page 0, update sums a per-item value from tierValues into totalCost and finds the tier it
 * exceeds. paint then shows progress toward the next tier, and sendSelection checks the count,
 * tier and mode before writing packet 108. Other pages use the InventoryScreen behaviour, with
 * items rebuilt by refreshItems.
 */
package com.game.ui;

import com.app.ui.Button;
import com.app.ui.DropDown;
import com.app.ui.RadioItem;
import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.Effect;
import com.g.entity.Util;
import com.g.entity.GridScrollArea;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.ListBox;
import com.g.entity.Platform;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.TileCache;

import java.util.Vector;

/**
 * 部署界面 - 从背包中选择道具放入栏位，并按所选模式提交到服务器
 */
public final class DeployScreen extends InventoryScreen {

    /**
     * Sum of tierValues[itemId] over the filled slots, rebuilt from zero on each page-0 update.
     */
    private long totalCost;                        // 已选道具的总成本
    /**
     * Filled-slot count from the last page-0 update; both submitting and the progress text need at
     * least 2.
     */
    private int itemCount;                         // 已选道具数量
    /**
     * Set to 50 when a submit is refused at the top tier and decremented once per update, which
     * drives the blinking text in paint.
     */
    private int cooldown;                          // 最高等级提示的闪烁计时
    /**
     * Item shown in the preview cell; autofill and switching to tab 1 hand it back through
     * setSelected(sortKey) and clear it.
     */
    public ItemStack selected5;                    // 当前选中的道具

    /**
     * The grid in paint reads these as row * visibleColumns + column. While an item is here, its
     * Hero inventory entry at sortKey is null until onStart restores it.
     */
    public ItemStack[] slots;                      // 部署栏位（玩家选择的道具）

    /** 提示效果 */
    public Effect tooltip;
    /**
     * Index of the highest tierValues entry that totalCost strictly exceeds. It is -1 when
     * totalCost exceeds none of them and stays 0 when nothing is selected.
     */
    private int tier;                              // 当前等级阶段索引

    /** 模式单选按钮 */
    private RadioItem[] modeButtons;


    private Button closeButton7;
    private DropDown slider;

    /**
     * Index 0 is the one-cell preview and index 1 is the slot grid; buildAreas tags their hit
     * areas 1001 and 1002.
     */
    private GridScrollArea[] cells;
    /**
     * Shared by the two mode radio buttons. A scroll of 0 selects the first mode, which wants
     * items whose noted flag is false; any other value selects the second mode, which wants noted
     * items.
     */
    private ListBox mode4;
    private Button confirmButton;

    public DeployScreen(ScreenHost ctx) {
        super(ctx, new String[] {
                Strings.deployTitles[0]
        });
        // Sixteen matches the move cap in createGrids, and it keeps the item count in the submit
        // packet within a byte.
        slots = new ItemStack[16];     // 最多 16 个栏位
        itemCount = 0;
        totalCost = 0L;
        tier = 0;
        modeButtons = new RadioItem[2];
        cooldown = 0;
        cells = new GridScrollArea[2];

        // 选中道具预览区域
        cells[0] = new GridScrollArea((byte) 1, 193, getRowHeight() + 20, 30, 30, 30, 1, 1);
        // 道具网格区域
        cells[1] = new GridScrollArea((byte) 1, 14, getRowHeight() + 20, 128, 128, 32, 4, 4);
        // 提交按钮
        closeButton7 = addButton(width - 70, height - 33, Strings.submitLabel, this, 0, -8);
        // The submit button carries tag 0, which onAreaSelected routes to sendSelection(true) on
        // page 0.
        addItem(closeButton7, 0);
        // Tag 2002 routes to createGrids in onAreaSelected.
        confirmButton = addButton(109, height - 33, Strings.autoFillLabel, this, 2002, -8);
        addItem(confirmButton, 0);

        // 类型筛选下拉框（screenHeight 不超过 240 时少显示 3 项）
        Definition def = new Definition(2000, Strings.filterLabels);
        int index = def.labels.length;
        // On screens 240 high or less the dropdown is given three fewer entries; with ten labels
        // it would show seven.
        if (GameApp.getInstance().screenHeight <= 240) {
            index -= 3;
        }
        slider = addSprite(14, height - 32, 90, index, def, this, 1);
        // Restores the filter saved under Platform key 7, the same key dispatchEvent writes when
        // the dropdown (tag 2000) changes.
        slider.setSelectedIndex(Platform.getInstance().getInt(7));
        addItem(slider, 0);

        mode4 = new ListBox(0, 1);
        modeButtons[0] = addStyledItem(149, getRowHeight() + 58, Strings.firstModeLabel, this, mode4);
        modeButtons[1] = addStyledItem(149, getRowHeight() + 78, Strings.secondModeLabel, this, mode4);

        addItem(modeButtons[0], 0);
        addItem( modeButtons[1], 0);

        // 标志已设置时清除它并自动填充栏位
        if (SettingsScreen3.reward28Claimed) {
            SettingsScreen3.reward28Claimed = false;
            createGrids();
        }
    }

    /**
     * 清除所有列表的悬停索引，仅将指定列表的悬停索引设为 selectedIndex
     * 实现单选效果
     */
    private void selectCell(ScrollArea list, int selectedIndex) {
        // Clearing both cells first leaves at most one highlighted cell across the preview and the
        // grid.
        for (int i = 0; i < cells.length; i++) {
            cells[i].hoverIndex = -1;
        }
        list.hoverIndex = selectedIndex;
    }

    /**
     * 发送当前栏位中的道具到服务器
     * @param mode true 表示提交前检查道具是否与当前模式一致
     */
    private void sendSelection(boolean mode) {
        try {
            // 至少需要选择 2 件道具才能提交
            if (itemCount < 2) {
                // With fewer than two filled slots nothing is sent.
                GameApp.getInstance().getScreenHost().showMessage(Strings.tooFewItemsMessage, -65536);
                return;
            }

            // 已达到最高等级：开始闪烁提示
            if (tier + 1 >= GameApp.getInstance().tierValues.length) {
                cooldown = 50;
                return;
            }

            // 检查是否有道具的 noted 标志与当前模式不一致
            boolean mismatch = false;
            // Mode 0 treats any noted item as a mismatch; the other mode treats any item without
            // the flag as one.
            if (mode4.scroll == 0) {
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] != null && slots[i].noted) {
                        mismatch = true;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] != null && !slots[i].noted) {
                        mismatch = true;
                        break;
                    }
                }
            }
            // Only the submit button path passes true. The confirmation answers with tag 2001,
            // which calls back here with false and skips this check.
            if (mode && mismatch) {
                // 存在不一致的道具，先请求确认
                GameApp.getInstance().getScreenHost().showChoice(Strings.mismatchConfirmMessage, 2001, this);
                return;
            }

            // 构建发送数据包：[108][模式][数量][道具序号列表]
            Packet packet = new Packet((byte) 108);
            packet.writeBoolean(mode4.scroll != 0);
            // Counted again instead of using itemCount, so the count byte always equals the number
            // of shorts written below; it is at most 16, so it fits in a byte.
            int count = 0;
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) count++;
            }
            packet.writeByte(count);
            for (int i = 0; i < slots.length; i++) {
                // Keys are written in slot order, and empty slots are skipped.
                if (slots[i] != null) packet.writeShort(slots[i].sortKey);
            }
            packet.send();
        }
        catch (Exception ex) {
            Util.logError();
        }
    }

    // ========== 核心方法 ==========

    /**
     * 自动填充栏位：将背包中符合当前模式和筛选条件的道具移入部署栏位
     * 同时归还之前选中的道具
     */
    private void createGrids() {
        // 归还之前选中的道具
        if (selected5 != null) {
            setSelected(selected5.sortKey);
        }
        selected5 = null;
        // The dropdown's model flags act as a level ceiling: only items whose definition level is
        // at most this value are moved.
        int maxKind = slider.model.flags;
        boolean wantNoted = mode4.scroll != 0;

        int moved = 0;
        int index = 0;
        // The scan ends at the end of the inventory or after 16 matching items, which are counted
        // whether or not a free slot was found.
        while (index < Hero.getInstance().inventory.length && moved < 16) {
            if (Hero.getInstance().inventory[index] != null && Hero.getInstance().inventory[index].noted == wantNoted) {
                if (Hero.getInstance().inventory[index].isTypeTwentyOne()) {
                    if (Hero.getInstance().inventory[index].getDefinition().level <= maxKind) {
                        ItemStack item = Hero.getInstance().inventory[index];
                        try {
                            // Fills the first empty slot, so slots already filled keep their items
                            // and running autofill again only adds to them.
                            for (int j = 0; j < this.slots.length; ++j) {
                                if (this.slots[j] == null) {
                                    this.slots[j] = item;
                                    // sortKey doubles as the inventory index, and release() puts
                                    // the item back at that same index. An item with no free slot
                                    // stays in the inventory.
                                    Hero.getInstance().inventory[item.sortKey] = null;
                                    break;
                                }
                            }
                        }
                        catch (Exception ex) {
                            Util.logError();
                        }
                        ++moved;
                    }
                }
            }
            ++index;
        }
        // Recomputes the totals and the tier immediately from the new slot contents.
        update();
    }

    /** 每帧更新：计算已选成本/等级，更新网格 */
    @Override
    public final void update() {
        try {
            // 更新 InventoryScreen 的通用逻辑
            super.update();

            if (getSelectedIndex() == 0) {
                // 遍历部署栏位累加总成本和数量
                totalCost = 0L;
                itemCount = 0;
                tier = 0;

                    for (int i = 0; i < slots.length; i++) {
                        if (slots[ i] != null) {
                            itemCount++;
                            // tierValues serves both as the per-item value (indexed by itemId) and
                            // as the tier thresholds. Example: with tierValues {10, 30, 60} and
                            // items with itemId 0 and 1, the total is 40. The downward scan stops
                            // at index 1 because 40 > 30, so tier is 1, the next tier shown is 3
                            // and progress is 40 * 100 / 60 = 66%.
                            totalCost += GameApp.getInstance().tierValues[slots[ i].itemId];
                        }
                    }

                // With an empty selection the scan is skipped and tier stays 0; a total not above
                // tierValues[0] ends the loop at -1.
                if (totalCost > 0L) {
                    // 找出总成本超过的最高等级阶段，都未超过时为 -1
                    for (tier = GameApp.getInstance().tierValues.length - 1; tier >= 0; tier--) {
                        if (totalCost > GameApp.getInstance().tierValues[tier]) {
                            break;
                        }
                    }
                }
                // 更新两个网格区域
                for (int j = 0; j < cells.length; j++) {
                    // Grid positions are refreshed every frame, but only while page 0 is shown.
                    cells[j].updatePosition();
                }
            }
            else {
                // 其他页面时刷新背包物品列表
                refreshItems();
            }
            // 提示效果更新
            if (this.tooltip != null) {
                this.tooltip.update();
                // The tooltip is dropped once finished, so paint stops drawing it.
                if (this.tooltip.isDone()) {
                    this.tooltip = null;
                }
            }
            // 冷却计时器递减
            if (cooldown > 0) {
                --cooldown;
            }
        }
        catch (Exception ex) {
            Util.logError();
        }
    }

    /** 处理子组件事件：保存类型筛选下拉框的选择 */
    @Override
    public final void dispatchEvent(int i, Object o, Panel2 panel) {
        // Only the filter dropdown, created with tag 2000, is handled.
        if (i != 2000){
            return;
        }
        Platform.getInstance().setInt(7, slider.model.flags);
    }

    /** 绘制部署界面：面板 → 选中道具预览 → 成本信息 → 道具网格 → 提示效果 */
    @Override
    public final void paint(CanvasRenderer surface) {
        try {
            // With no later pages the screen draws its own frame with the default title; otherwise
            // InventoryScreen paints it.
            if (getLastIndex() <= 0) {
                a:
                updateAndDraw(surface, this.posX, posY, width, height, Strings.defaultTitle, (byte) 2, false);
            }
            else {
                // 委托给 InventoryScreen 绘制主面板和背包
                super.paint(surface);
            }
            // Nothing else is drawn while isPending is true.
            if (isPending()) return;

            // 只有在第 0 页才绘制部署界面的各项内容
            if (getSelectedIndex() == 0) {
                // "选中"标签
                FontSet.drawTextLevel(FontSet.first, surface, Strings.selectedLabel, 14, getRowHeight() + 9, 0, -10831436, -16777216);
                // 绘制选中的道具（如果有）
                drawEntityLabel(surface, cells[0].posX, cells[0].posY, selected5, cells[0].hoverIndex >= 0, Strings.emptySlotLabel);
                // 预览区域的动画效果
                TileCache.drawEffect(surface, 95, 0, 158-(GameApp.getInstance().frameCount / 3 % 3), getRowHeight() + 25, 20);
                // 如果已选了多个道具，绘制成本信息
                if (totalCost > 0L && itemCount > 1) {
                    if (tier + 1 >= GameApp.getInstance().tierValues.length) {
                        // 已达到最高等级：闪烁提示文字
                        if (cooldown == 0 || cooldown % 10 > 5) {
                            FontSet.drawTextLevel(FontSet.first, surface, Strings.maxLevelMessage, 149, getRowHeight() + 108, 0, -30976, -16777216);
                        }
                    }
                    else {
                        // 显示下一等级 / 成本百分比 / 当前模式对应的数值
                        FontSet.drawTextLevel(FontSet.first, surface, Strings.nextLevelLabel + " " + (tier + 2), 149, getRowHeight() + 108, 0, -30976, -16777216);
                        // Integer percent toward the next threshold, computed in long so large
                        // totals do not overflow; 40 * 100 / 60 shows 66%. With tier -1 this
                        // divides by tierValues[0].
                        FontSet.drawTextLevel(FontSet.first, surface, Strings.progressLabel + " " + totalCost * 100L / GameApp.getInstance().tierValues[tier + 1] + "%", 149, getRowHeight() + 124, 0, -30976, -16777216);
                        // tierRequirements is indexed by the next tier, the same way as tierValues.
                        FontSet.drawTextLevel(FontSet.first, surface, new StringBuilder().append(mode4.scroll == 0 ? Strings.firstModeValueLabel : Strings.secondModeValueLabel).append(" ").append(Util.formatNumber(GameApp.getInstance().tierRequirements[tier+1])).toString(), 149, getRowHeight() + 140, 0, -30976, -16777216);
                    }
                }
                // 绘制道具网格
                renderTo(surface, cells[1]);
                // Slot index is row * visibleColumns + col, and each cell is drawn at col and row
                // times cellSize; with 4 columns, row 1 col 2 is slot 6, drawn at (2 * cellSize,
                // cellSize).
                for (int row = 0; row < cells[1].count; row++) {
                    for (int col = 0; col < cells[1].visibleColumns; col++) {
                        if (col % 2 == 0) {
                            drawEntityLabel(surface, col * cells[1].cellSize, row * cells[1].cellSize, this.slots[row * cells[1].visibleColumns + col], row * cells[1].count + col == cells[1].hoverIndex, "");
                        }
                        else if (col % 2 == 1) {
                            drawEntityLabel(surface, col * cells[1].cellSize, row * cells[1].cellSize, this.slots[row * cells[1].visibleColumns + col], row * cells[1].count + col == cells[1].hoverIndex, "");
                        }
                        else {
                            drawEntityFrame(surface, col * cells[1].cellSize, row * cells[1].cellSize, this.slots[row * cells[1].visibleColumns + col], row * cells[1].count + col == cells[1].hoverIndex);
                        }
                    }
                }
                paintOrigin(surface);
                // 提示效果动画
                if (this.tooltip != null) {
                    // The tooltip is centred on the preview cell.
                    this.tooltip.renderAt(surface, cells[0].posX + cells[0].cellSize / 2, cells[0].posY + cells[0].cellSize / 2);
                }
            }
        }
        catch (Exception ex) {
            Util.logError();
        }
    }

    /**
     * 点击区域处理
     * 0：提交按钮 → 检查模式后提交
     * 1001：点击预览区域 → 弹出选中道具的菜单
     * 1002：点击栏位 → 弹出该栏位道具的菜单
     * 2001 / 2002：确认后直接提交 / 自动填充栏位
     */
    @Override
    public final void onAreaSelected(Bounds entry, int x, int y) {
        // 在最后一页点击关闭时归还栏位中的道具
        if (getSelectedIndex() == getLastIndex() && entry.type == 0) {
            onStart();
        }
        // 父类处理
        super.onAreaSelected(entry, x, y);
        if (getSelectedIndex() == 0) {
            switch (entry.type) {
                // 提交按钮 → 检查模式后提交
                case 0:
                    sendSelection(true);
                    break;
                // 1001：点击预览区域
                case 1001:
                    // Highlights the tapped preview cell, then opens the menu for selected5
                    // through placeCardFromCell.
                    selectCell(entry.owner, entry.owner.hoverIndex);
                    selected = placeCardFromCell(entry, this, selected5);
                    // With no item in the preview, the screen switches to tab 1 and shows a hint.
                    if (selected5 == null) {
                        selectTab(1);
                        GameApp.getInstance().getScreenHost().showMessage(Strings.noSelectionMessage, -1);
                    }
                    break;
                case 1002:
                        selectCell(entry.owner, entry.owner.hoverIndex);
                        // The grid's hover index is used directly as the slot index, so it must
                        // stay within the 16 slots.
                        selected = placeCardFromCell(entry, this, slots[entry.owner.hoverIndex]);
                    break;
                // 2001：确认后跳过模式检查直接提交
                case 2001:
                    sendSelection(false);
                    break;
                // 2002：自动填充栏位
                case 2002:
                    createGrids();
                    break;
            }
        }
    }

    /**
     * 构建点击区域列表
     * 基类区域 + 两个网格区域
     */
    @Override
    public final Vector buildAreas() {
        Vector vec = super.buildAreas();
        if (getSelectedIndex() == 0) {
            // 将两个网格区域加入热区列表
            for (int i = 0; i < cells.length; i++) {
                // 1001 + i gives 1001 for the preview and 1002 for the grid, the cases handled in
                // onAreaSelected.
                vec.addElement(cells[i].createEntry(1001 + i, this));
            }
        }
        return vec;
    }

    /**
     * 切换页面：切到第 1 页时归还选中的道具
     */
    @Override
    public final void selectTab(int dir) {
        super.selectTab(dir);
        // Moving to tab 1 hands selected5 back and clears it, after the parent has switched.
        if (dir == 1) {
            if (selected5 != null) {
                setSelected(selected5.sortKey);
            }
            selected5 = null;
        }
    }

    /**
     * 释放界面：先调用父类释放方法，再将所有栏位中的道具归还背包
     */
    @Override
    public final void onStart() {
        super.onStart();
        // Writes each slot item back at its sortKey, the same index createGrids cleared, then
        // empties the slot, so a second call finds nothing to restore.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                Hero.getInstance().inventory[slots[i].sortKey] = slots[i];
                slots[i] = null;
            }
        }
    }

    /** 将背包中 isTypeTwentyOne 的道具放入 items 数组（其他页面显示用） */
    @Override
    public final void refreshItems() {
        // Sized to the whole inventory and filled from the front with items passing
        // isTypeTwentyOne, leaving nulls after them. An inventory [A, null, B, C] in which A and C
        // pass gives [A, C, null, null].
        items = new ItemStack[Hero.getInstance().inventory.length];
        int index = 0;
        for (int i = 0; i < Hero.getInstance().inventory.length; ++i) {
            if (Hero.getInstance().inventory[i] != null && Hero.getInstance().inventory[i].isTypeTwentyOne()) {
                this.items[index++] = Hero.getInstance().inventory[i];
            }
        }
    }
}
