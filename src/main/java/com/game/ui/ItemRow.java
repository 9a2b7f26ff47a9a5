/*
 * A purchase dialog for one item. It shows the unit price, a quantity spinner with minus and plus
 * buttons, the total and the hero's balance in the currency chosen by the first positive bonus
 * field. The check order is attack, strength, defence, ranged, then magic, and the constructor,
 * update and paint all test the fields in that same order. update recomputes the total and
 * affordability every frame. The buy area, type 1003, sends packet 121 only when the total is
 * positive and affordable; otherwise it starts a warning blink.
 */
package com.game.ui;

import com.app.ui.Button;
import com.app.ui.Button2;
import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.GridScrollArea;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.game.screen.GameScreen;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;

import java.util.Vector;

public final class ItemRow extends SimpleScreen
{
    private Button2 quantitySpinner;
    /**
     * Quantity times the item's bonus value, recomputed in update.
     */
    private int price;
    private GridScrollArea cursor;
    private ItemStack item;
    private boolean affordable=true;
    private String costText="";
    /**
     * Icon kind for drawTitle; if no bonus is positive it keeps the default 0.
     */
    private byte costKind;
    /**
     * Set to 50 by a failed purchase and counted down once per update.
     */
    private int flashTimer=0;
    /**
     * Stored for callers; this class does not read it.
     */
    public byte rank;
    
    public ItemRow(ScreenHost host, ItemStack item, byte rank){
        this.rank=rank;
        layer=2;
        this.content=host;
        this.item=item;
        ready=false;
        // currency kind follows the first positive requirement
        if(item.attackBonus>0) costKind=2;
        else if(item.strengthBonus>0) costKind=3;
        else if(item.defenceBonus>0) costKind=0;
        else if(item.rangedBonus>0) costKind=1;
        else if(item.magicBonus>0) costKind=4;
        setSize(220, 155);
        // The spinner cannot go below 1, so the starting price is one unit.
        quantitySpinner=addMenuItem(54, 43, 60, "", this, 2);
        quantitySpinner.setMinValue(1);
        quantitySpinner.setText("1");
        paint(quantitySpinner);
        // Minus (1001) and plus (1002) buttons next to the spinner.
        addButton(119, 46, "", this, 1001, 58);
        addButton(140, 46, "", this, 1002, 57);
        // The buy label is shifted 26 pixels left and the cancel label 40 pixels right.
        Button temp=createLabel(Strings.buyLabel, 1003);
        temp.setType(-8);
        temp.setPosition(temp.posX-26, temp.posY);
        temp=createLabel(Strings.cancelLabel, -7);
        temp.setType(-8);
        temp.setPosition(temp.posX+40, temp.posY);
        // A single 30-pixel cell at (9, 9) serves both as the icon's draw position and as the type
        // 1000 hit area.
        cursor=new GridScrollArea((byte)1, 9, 9, 30, 30, 30, 1, 1);
    }

    @Override
     public final void update(){
         affordable=true;
         // e.g. quantity 3 at bonus value 40 gives price 120; for an attack item with vitality 100
         // this is unaffordable.
         price=quantitySpinner.getValue()*item.getBonusValue();
         if(item.attackBonus>0){
             costText=""+Hero.getInstance().vitality;
             if(Hero.getInstance().vitality<price)
                 affordable=false;
         }else if(item.strengthBonus>0){
             costText=""+Hero.getInstance().luck;
             if(Hero.getInstance().luck<price)
                 affordable=false;
         } else if(item.defenceBonus>0){
             costText=""+Hero.getInstance().strength;
             if(Hero.getInstance().strength<price)
                 affordable=false;
         } else if(item.rangedBonus>0){
             costText=""+Hero.getInstance().agility;
             if(Hero.getInstance().agility<price)
                 affordable=false;
         } else if(item.magicBonus>0){
             // Magic items are paid from the game screen's attack count rather than a hero stat.
             costText=""+GameScreen.getInstance().attackCount;
             if(GameScreen.getInstance().attackCount<price)
                 affordable=false;
         }
         if(flashTimer>0) flashTimer--;
         // In game mode 3 with action code 0, the guide cursor points near the plus button until
         // the price reaches 3, then moves down to the lower row.
         if(GameScreen.getInstance().mode==3 && GameScreen.getInstance().actionCode==0) {
             if(price>=3) GameApp.getInstance().cursor.setPosition(posX+75, posY+140);
             else GameApp.getInstance().cursor.setPosition(posX+150, posY+48);
             GameApp.getInstance().cursor.show();
         }
     }

    @Override
     public final void handleKey(int key){
     }

    @Override
     public final void handleCommand(int commandId, Object info) {
    }

    @Override
     public final void dispatchEvent(int eventId, Object src, Panel2 target){
    }

    @Override
     public final void paint(CanvasRenderer g){
        drawPanelFrame(g, 0, 0, width, height, 80, 55, 56);
        drawEntityFrame(g, cursor.posX, cursor.posY, item, false);
        FontSet.drawTextLevel(FontSet.first, g, item.getDefinition().name, 44, 15, 0, -1, -16777216);
        FontSet.drawTextLevel(FontSet.first, g, Strings.unitPriceLabel, 44, 30, 0, -10831436, -16777216);
        FontSet.drawTextLevel(FontSet.first, g, ""+item.getBonusValue(), 64, 30, 0, -1, -16777216);
        drawTitle(g, 64, 30, ""+item.getBonusValue(), costKind);
        FontSet.drawTextLevel(FontSet.first, g, Strings.quantityLabel, 9, 55, 0, -10831436, -16777216);
        FontSet.drawTextLevel(FontSet.first, g, Strings.totalPriceLabel, 9, 75, 0, -10831436, -16777216);
        FontSet.drawTextLevel(FontSet.first, g, ""+price, 54, 75, 0, -1, -16777216);
        drawTitle(g, 54, 75, ""+price, costKind);
        FontSet.drawTextLevel(FontSet.first, g, Strings.balanceLabel, 9, 95, 0, -10831436, -16777216);
        FontSet.drawTextLevel(FontSet.first, g, costText, 54, 95, 0, -2560, -16777216);
        drawTitle(g, 54, 95, costText, costKind);

        // The warning is steady while flashTimer is 0. After a failed buy it blinks: remainders 6
        // to 9 of each ten ticks are shown and 0 to 5 hidden, until the timer runs out.
        if(!affordable && (flashTimer==0 || flashTimer%10>5))
            FontSet.drawTextLevel(FontSet.first, g, Strings.notEnoughLabel+" "+(item.attackBonus>0?Strings.currencyNames[0]:item.strengthBonus>0?Strings.currencyNames[1]:item.defenceBonus>0?Strings.currencyNames[2]:item.rangedBonus>0?Strings.currencyNames[3]:item.magicBonus>0?Strings.currencyNames[4]:""),
                        9, 113, 0, -65536, -16777216);
     }

    @Override
     public final void onAreaSelected(Bounds area, int index, int event){
         switch(area.type){
             case 1000:
                 selected = placeCard(this, 39, 10, 30, item);
                 break;
             case 1001:
                 // Going below the minimum resets to it, so pressing minus at 1 leaves 1. Plus has
                 // no upper limit here.
                 quantitySpinner.setValue(quantitySpinner.getValue()-1);
                 if(quantitySpinner.getValue()<quantitySpinner.getMinValue()){
                     quantitySpinner.setValue(quantitySpinner.getMinValue());
                     break;
                 }
                 break;
             case 1002:
                 quantitySpinner.setValue(quantitySpinner.getValue()+1);
                 break;
             case 1003:
                 // A total of 0 or less, e.g. a bonus value of 0, sends nothing.
                 if(price<=0){
                     break;
                 }
                 if(!affordable){
                     flashTimer=50;
                     break;
                 }
                 try {
                     Packet p=new Packet((byte)121);
                     // Sends the item's slotCount and the chosen quantity; a failure is logged.
                     p.writeInt(item.slotCount);
                     p.writeInt(quantitySpinner.getValue());
                     p.send();
                 } catch (Exception ee) {
                     Util.logError();
                 }
                 break;
         }
     }

    @Override
     public final Vector buildAreas(){
         // The superclass list is discarded; only the icon area and a full-panel background area
         // are registered.
         super.buildAreas();
         Vector areas=new Vector();
         areas.addElement(cursor.createEntry(1000, this));
         areas.addElement(new Bounds(0, 0, 0, width, height, this.background, this));
         return areas;
     }

    @Override
    public final int getRowHeight(){
        return 5;
    }
    
}
