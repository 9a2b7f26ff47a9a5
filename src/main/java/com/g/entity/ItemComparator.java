/*
 * Orders item stacks by definition maxStack from highest to lowest. On equal maxStack, noted
 * stacks come first, then lower sortKey. Both arguments must be ItemStack, or the casts throw
 * ClassCastException.
 */
package com.g.entity;

import java.util.Comparator;

final class ItemComparator implements Comparator {

    @Override
    public final int compare(Object first, Object second) {

        ItemStack a = (ItemStack) first;

        ItemStack b = (ItemStack) second;

        if (b.getDefinition().maxStack == a.getDefinition().maxStack) {

            if (b.noted == a.noted) {

                return a.sortKey - b.sortKey;

            }

            if (a.noted) {

                return -1;

            } else {

                return 1;

            }

        }

        return b.getDefinition().maxStack - a.getDefinition().maxStack;

    }
}
