package com.g.screen;

import com.game.screen.GameScreen;
import com.g.entity.Building;
import com.g.entity.Hero;
import com.g.entity.Util;

import java.util.Comparator;

/**
 * Buildings whose typeId equals the screen's gold value come first; the rest
 * are ordered by distance from the hero.
 */
final class DepthComparator implements Comparator {

    @Override
    public final int compare(final Object a, final Object b) {
        GameObject first = (GameObject) a;
        GameObject second = (GameObject) b;
        // Buildings whose typeId matches gold sort before everything else. When both match, the
        // order falls through to distance.
        if (first instanceof Building
                && ((Building) first).typeId == GameScreen.getInstance().gold
                && !(second instanceof Building && ((Building) second).typeId == GameScreen.getInstance().gold)) {
            return -1;
        }
        if (second instanceof Building
                && ((Building) second).typeId == GameScreen.getInstance().gold
                && !(first instanceof Building && ((Building) first).typeId == GameScreen.getInstance().gold)) {
            return 1;
        }

        // Nearer objects sort first. The hero's position is read on every call, so the order is
        // only consistent if the hero does not move during a sort.
        int firstDistance = Util.distance(Hero.getInstance().posX, Hero.getInstance().posY, first.posX, first.posY);
        int secondDistance = Util.distance(Hero.getInstance().posX, Hero.getInstance().posY, second.posX, second.posY);
        return firstDistance - secondDistance;
    }
}
