package com.g.entity;

/**
 * A list entry with a label, detail text, two numeric values, an availability
 * flag and two optional strings.
 */
public final class ItemEntry
{
	public short kind;
	/** Primary label shown for the row. */
	public String label;
	public String detail;
	public short level;
	public short rank;
	public boolean available;
	/**
	 * Short qualifier rendered in parentheses after the primary label as
	 * {@code label + " (" + qualifier + ")"}. Defaults to empty.
	 */
	public String qualifier = "";
	public String extra = "";

	/**
	 * Returns a copy of this entry; {@link #available} is not copied.
	 */
	public final ItemEntry copy()
	{
		final ItemEntry c = new ItemEntry();
		c.kind = this.kind;
		c.label = this.label;
		c.detail = this.detail;
		c.level = this.level;
		c.rank = this.rank;
		// Strings are immutable, so sharing them keeps the copy independent.
		c.qualifier = this.qualifier;
		c.extra = this.extra;
		return c;
	}

	@Override
	public final Object clone()
	{
		// Returns copy() without calling Object.clone, so Cloneable is not needed.
		return this.copy();
	}

	/**
	 * Returns the trimmed label, followed by the qualifier in parentheses
	 * when one is set.
	 */
	public final String displayLabel()
	{
		// label must be non-null. Only the label is trimmed; the qualifier is used as is.
		final String name = this.label.trim();
		return this.qualifier.length() > 0 ? name + " (" + this.qualifier + ")" : name;
	}
}
