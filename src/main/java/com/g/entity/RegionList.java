/*
 * Wraps a public array of Bullet objects under the name regions.
 */
package com.g.entity;

public final class RegionList {

		 public Bullet[] regions;

}
