/*
 * Places panels on layer 1 instead of BaseScreen's layer 3.
 */
package com.g.screen;

public abstract class SimpleScreen extends BaseScreen
{
	public SimpleScreen()
	{
		layer = 1;
	}

}
