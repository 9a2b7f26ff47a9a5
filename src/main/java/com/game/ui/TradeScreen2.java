/*
 * An exchange dialog with a quantity slider and a multiplier drop-down built from
 * Strings.multiplierOptions. paint derives the cost as quantity × (flags + 1) × 100 and the fee as
 * (flags + 1) × 50 from the drop-down model's flags value, and shows agility as the balance.
 * Confirming (type 100) sends packet -89 with the quantity and (flags + 1) × 100. For example,
 * quantity 3 with flags 1 shows cost 600 and fee 100 and sends 3 and 200.
 */
package com.game.ui;

import com.app.ui.DropDown;
import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.Hero;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.game.itemmenu.StatusLabel;
import com.game.text.FontSet;
import com.game.text.Packet;

import java.util.Vector;

public final class TradeScreen2 extends SimpleScreen
{
    /**
     * Supplies the quantity read by paint and by the confirm handler.
     */
    private StatusLabel quantitySlider;
    /**
     * Its model's flags value picks the multiplier.
     */
    private DropDown quantityBar;
    
    public TradeScreen2(ScreenHost host){
        layer=2;
        this.content=host;
        ready=false;
        positionPage(260, 200);
        String labels[]=Strings.multiplierOptions;
        Definition def=new Definition(0, labels);
        quantitySlider=new StatusLabel(90, 25, 100, "", this, 0, 2, 1);
        paint(quantitySlider);
        quantityBar=addSprite(90, 70, 100, 5, def, this, 0);
        // The confirm label has type 100, handled in onAreaSelected.
        createLabel(Strings.confirmLabel, 100);
    }
    
    /**
     * There is no per-frame state; paint reads the slider and drop-down directly.
     */
    @Override
    public final void update(){
    }
    
    @Override
     public final void handleKey(int key){
    }
     
    @Override
     public final void dispatchEvent(int eventId, Object src, Panel2 target){
    }
    
    @Override
     public final void paint(CanvasRenderer g){
        drawPanelFrame(g, 0, 0, width, height, 80, 55, 56);
        FontSet.drawTextCount(FontSet.first, g, Strings.exchangeTitle, 9, getRowHeight()-15, 0, -1, -16777216);
        
        FontSet.drawTextCount(FontSet.first, g, Strings.exchangeAmountLabel, 84, getRowHeight()+5, 1, -1, -16777216);
        FontSet.drawTextCount(FontSet.first, g, Strings.exchangeMultiplierLabel, 84, getRowHeight()+50, 1, -1, -16777216);
        FontSet.drawTextCount(FontSet.first, g, Strings.exchangeRateLabel, 84, getRowHeight()+70, 1, -1, -16777216);
        // The rate is fixed text, and the fee below is half the per-unit amount: 50 against 100
        // for each multiplier step.
        FontSet.drawTextCount(FontSet.first, g, "50%", 94, getRowHeight()+70, 0, -1, -16777216);
        FontSet.drawTextCount(FontSet.first, g, Strings.exchangeBalanceLabel, 84, getRowHeight()+90, 1, -1, -16777216);
        FontSet.drawTextCount(FontSet.first, g, Util.formatNumber(Hero.getInstance().agility)+Strings.currencySuffix, 94, getRowHeight()+90, 0, -1, -16777216);
        FontSet.drawTextCount(FontSet.first, g, Strings.exchangeCostLabel, 84, getRowHeight()+110, 1, -1, -16777216);
        FontSet.drawTextCount(FontSet.first, g, Strings.exchangeCostPrefix+Util.formatNumber(quantitySlider.getValue()*((quantityBar.model.flags+1)*100))+Strings.currencySuffix, 94, getRowHeight()+110, 0, -1, -16777216);
        FontSet.drawTextCount(FontSet.first, g, Strings.exchangeFeePrefix+Util.formatNumber((quantityBar.model.flags+1)*50)+Strings.exchangeFeeSuffix, 94, getRowHeight()+125, 0, -1, -16777216);
     }
     
    @Override
     public final void onAreaSelected(Bounds area, int index, int event){
         switch(area.type){
             case 100:
                 try {
                     Packet p=new Packet((byte)-89);
                     p.writeInt(quantitySlider.getValue());
                     p.writeInt((quantityBar.model.flags+1)*100);
                     p.send();
                 } catch (Exception ee) {
                 }
                 break;
         }
     }
     
    @Override
    public final Vector buildAreas(){
        // The superclass list is discarded; only a full-panel background area is registered.
        super.buildAreas();
        Vector areas=new Vector();
        areas.addElement(new Bounds(0, 0, 0, width, height, this.background, this));
        return areas;
     }
}
