/*
 * Holds the image id that Goods.getIcon reads for an avatar slot.
 */
package com.g.entity;

public final class Avatar {
	public short imageId;
}
