/*
 * Holds one hero shown on SaveScreen together with an optional spawn view. update advances the
 * hero on one frame in three and the view on every frame. initView creates the view at the hero's
 * current position and plays the spawn cue; SaveScreen uses the drawn flag so this happens once
 * per layout.
 */
package com.game.screen;

import com.g.entity.Hero;
import com.g.entity.Turret;
import com.app.GameApp;
import com.elrarel.keyboard.Shaker;

class SaveSlot {
    Hero data;
    Turret view;
    boolean drawn;

    SaveSlot(final SaveScreen screen) {
    }

    /**
     * The index only sets the phase. Slot 4 refreshes when frameCount % 3 is 1, and the preview
     * (index 3) when it is 0; the hero's render list is rebuilt after it advances.
     */
    final void update(final int index) {
        // the hero is refreshed on one frame in three, staggered by slot index
        if (this.data != null && GameApp.getInstance().frameCount % 3 == index % 3) {
            this.data.actionType = 0;
            this.data.advanceFrame();
            this.data.renderList.clear();
            this.data.renderList.addAll(this.data.getRenderList());
        }
        if (this.view != null) {
            this.view.advanceFrame();
        }
    }

    /**
     * Uses the hero's position at call time, so SaveScreen places the hero before calling this.
     */
    final void initView() {
        this.view = new Turret(206, this.data.posX, this.data.posY, 1);
        Shaker.getInstance().onSpawn();
    }
}
