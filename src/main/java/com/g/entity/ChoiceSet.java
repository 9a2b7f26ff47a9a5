/*
 * Bundles a label, an array of item stack options and an enabled flag, keeping the given array
 * itself.
 */
package com.g.entity;

public final class ChoiceSet
{
    public String label;
    public ItemStack[] options;
    public boolean enabled;
    
    public ChoiceSet(final String label, final ItemStack[] options, final boolean enabled) {
        this.label = label;
        this.options = options;
        this.enabled = enabled;
    }
}
