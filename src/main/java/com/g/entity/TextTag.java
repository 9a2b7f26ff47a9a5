/*
 * Holds one text string; the constructor stores nothing, so text starts as null.
 */
package com.g.entity;

public final class TextTag
{
	public String text;

	public TextTag(final int posY)
	{
	}
}
