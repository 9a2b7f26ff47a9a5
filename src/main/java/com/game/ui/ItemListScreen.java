/*
 * A two-tab screen: tab 0 shows the hero's bag in a 9-column grid with a count, a back button and
 * a sort button, and tab 1 is the inherited inventory. The sort button opens a confirmation choice
 * whose accept event, type 2000, sends packet -82. The superclass handles the inventory tab and
 * this class handles tab 0, so type numbers such as 5001 and 5003 can mean different things on
 * each tab.
 */
package com.game.ui;

import com.app.ui.Button;
import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.GridScrollArea;
import com.g.entity.Hero;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.g.screen.ScreenHost;
import com.game.screen.GameScreen;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;

import java.util.Vector;

public final class ItemListScreen extends InventoryScreen
{
    private GridScrollArea grid;
    /**
     * These initializers run after the superclass constructor returns, so width and height are
     * already set when the buttons are placed.
     */
    private Button backButton=addButton(width-70, height-33, Strings.bagActionLabel, this, 0, -8),
            listButton=addButton(width-130, height-33, Strings.bagSortLabel, this, 5003, -8);

    public ItemListScreen(ScreenHost host){
        // One extra title makes the bag tab index 0 and the inventory tab index 1.
        super(host, new String[]{Strings.bagTabTitle});
        addItem(backButton, 0);
        addItem(listButton, 0);
        // The row count comes from the bag's length, with 9 columns.
        grid=new GridScrollArea((byte) 1, 7, getRowHeight()+3, 288, 128, 32, Util.ceilDiv(Hero.getInstance().bag.length,9), 9);
    }

    @Override
     public final void update(){
        super.update();
        if(getSelectedIndex()==0)
        grid.updatePosition();
     }

    @Override
     public final void handleKey(int key){
     }

    @Override
    public final void paint(CanvasRenderer g){
        super.paint(g);
        if(isPending()) return;

        if(getSelectedIndex()==0){
            renderTo(g, grid);
            int itemCount=0;
            for(int i=0; i<grid.count; i++){
                for(int j=0; j<grid.visibleColumns; j++){
                    // Cells past the end of the bag are skipped, since the last row may be partly
                    // filled.
                    if(grid.isIndexVisible(i) && grid.visibleColumns*i+j<Hero.getInstance().bag.length)
                    drawEntityFrame(g, grid.cellSize*j, grid.cellSize*i, Hero.getInstance().bag[grid.visibleColumns*i+j], (grid.visibleColumns*i+j)==grid.hoverIndex);
                }
            }
            paintOrigin(g);
            applyOffset(g, posX+4, posY+getRowHeight());
            for(int i=0; i<Hero.getInstance().bag.length; i++) if(Hero.getInstance().bag[i]!=null) itemCount++;
            FontSet.drawTextLevel(FontSet.first, g, Strings.bagTabTitle+" "+itemCount+"/"+Hero.getInstance().bag.length,
                    5, 140, 0, -1, -16777216 );
        }
     }

    @Override
     public final void onAreaSelected(Bounds area, int index, int event){
         // super acts only on the last tab, so only one of the two switches responds to a given
         // selection.
         super.onAreaSelected(area, index, event);
         if(getSelectedIndex()==0) {
             switch(area.type){
                 case 0:
                     GameScreen.getInstance();
                     // The back button sends request 1, where the inventory's own button sends 0.
                     GameScreen.sendIntRequest(1);
                     break;
                 case 2000:
                     try{
                        // A failed send is ignored.
                        new Packet((byte)-82).send();
                     }catch(Exception ee){
                     }
                     break;
                 case 5001:
                     if(area.owner.hoverIndex>=0 && area.owner.hoverIndex<Hero.getInstance().bag.length)
                         selected=placeCardFromCell(area, this, Hero.getInstance().bag[area.owner.hoverIndex]);
                     break;
                 case 5002:
                     selected=placeCardFromCell(area, this, null);
                     break;
                 case 5003:
                     // The choice reports back with event 2000, handled above.
                     GameApp.getInstance().getScreenHost().showChoice(Strings.bagActionPrompt, 2000, this);
                     break;
                default: break;
             }
         }
     }

    @Override
     public final Vector buildAreas(){
         Vector areas=super.buildAreas();
        if(getSelectedIndex()==0) {
         areas.addElement(grid.createEntry(5001, this));
      }
         return areas;
     }

    /**
     * 0 while the bag is shown, 1 for the inventory.
     */
    public final int getState(){
        return getSelectedIndex();
    }
}
