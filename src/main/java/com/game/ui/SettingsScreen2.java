/*
 * Builds a settings page with a radio list of choices whose count and order depend on the app's
 * base scale, an effects checkbox and, on large screens, a music checkbox, all backed by values in
 * Platform storage. Clicks reach dispatchEvent by event id. The effects box is saved at once. A
 * new list choice or a music flip is first undone on screen and put to the user in a confirm menu.
 * The menu's answer comes back through onAreaSelected, which either saves the change and restarts
 * from a LogoScreen or restores the saved state.
 */
package com.game.ui;

import com.game.text.Canvas;
import com.game.text.FontSet;
import com.app.graphics.CanvasRenderer;
import com.app.ui.Checkbox;
import com.app.ui.RadioItem;
import com.g.entity.Bounds;
import com.g.entity.ListBox;
import com.g.entity.Platform;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.g.screen.SimpleScreen;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.game.screen.GameScreen;
import com.game.screen.LogoScreen;
import com.app.GameApp;

public final class SettingsScreen2 extends SimpleScreen
{
	private int selectedIndex;
	private ListBox selection;
	
	private Checkbox musicToggle;
	private Checkbox effectsToggle;
	
	private RadioItem[] optionButtons;

	public SettingsScreen2( ScreenHost owner )
	{
		super.content = owner;

		int offT = 0;
		// Only here is musicToggle created, with event id 102, and offT shifts later items down by
		// 12 to make room; on smaller screens musicToggle stays null.
		if( GameApp.getInstance().screen.getWidth() >= 1120 && GameApp.getInstance().screen.getHeight() >= 840 )
		{
			offT = 12;

			musicToggle = createOption( 25, 68, Strings.musicTexts[ 0 ], 102 );
			musicToggle.setToggled( Platform.getInstance().getBoolean( 15 ) );
		}

		// Page height grows with offT and with scale 3, which has four choices: a large screen at
		// scale 3 gives 12 + 224 = 236, and a small screen at scale 2 gives 210.
		super.positionPage( 230, GameApp.getInstance().baseScale == 3 ? offT + 224 : offT + 210 );

		{
			selection = new ListBox( 100 );
			// Stored int 2 is an index into optionButtons, whose order differs from the on-screen
			// order; at scale 2, index 2 is the top row at y 75.
			selectedIndex = Platform.getInstance().getInt( 2 );
			selection.scroll = selectedIndex;

			switch( GameApp.getInstance().baseScale )
			{
				case 1:
					optionButtons = new RadioItem[ 1 ];
					optionButtons[ 0 ] = addStyledItem( 25, 75 + offT, Strings.lowChoiceLabel, this, selection );
					break;

				case 2:
					optionButtons = new RadioItem[ 3 ];
					optionButtons[ 0 ] = addStyledItem( 25, 110 + offT, Strings.midChoiceLabel, this, selection );
					optionButtons[ 1 ] = addStyledItem( 25, 145 + offT, Strings.lowChoiceLabel, this, selection );
					optionButtons[ 2 ] = addStyledItem( 25, 75 + offT, Strings.highChoiceLabel, this, selection );
					break;

				case 3:
					optionButtons = new RadioItem[ 4 ];
					optionButtons[ 0 ] = addStyledItem( 25, 105 + offT, Strings.highChoiceLabel, this, selection );
					optionButtons[ 1 ] = addStyledItem( 25, 135 + offT, Strings.midChoiceLabel, this, selection );
					optionButtons[ 2 ] = addStyledItem( 25, 165 + offT, Strings.lowChoiceLabel, this, selection );
					optionButtons[ 3 ] = addStyledItem( 25, 75 + offT, Strings.topChoiceLabel, this, selection );
					break;

				case 4:
				case 5:
				case 6:
					optionButtons = new RadioItem[ 3 ];
					optionButtons[ 0 ] = addStyledItem( 25, 75 + offT, Strings.highChoiceLabel, this, selection );
					optionButtons[ 1 ] = addStyledItem( 25, 110 + offT, Strings.midChoiceLabel, this, selection );
					optionButtons[ 2 ] = addStyledItem( 25, 145 + offT, Strings.lowChoiceLabel, this, selection );
					break;
			}
			// An out-of-range stored index, such as 3 under a scale with three buttons, is reset
			// to 0 and written back; a stored 0 also takes this path and just reselects the first
			// button.
			if( selection.scroll <= 0 || selection.scroll >= optionButtons.length )
			{
				selection.scroll = selectedIndex = 0;
				Platform.getInstance().setInt( 2, selectedIndex );
				
				for( int i = 0; i < optionButtons.length; ++ i )
				{
					optionButtons[ i ].setSelected( false );
				}
				optionButtons[ selection.scroll ].setSelected( true );
			}
		}

		// Positioned from height, which is read after positionPage has run.
		effectsToggle = createOption( 25, height - 30, Strings.effectsLabel, 101 );
		effectsToggle.setToggled( Platform.getInstance().getBoolean( 8 ) );
	}

	@Override
	public final void update()
	{
	}

	@Override
	public final void handleKey( int v )
	{
	}

	@Override
	public final void dispatchEvent( int eventID, Object sender, Panel2 parent )
	{
		switch( eventID )
		{
			case 100:
			{
				// Acts only when the list's scroll has moved away from selectedIndex. The new
				// value is parked in selectedIndex while the buttons and scroll snap back. The
				// menu then answers with 2002 to accept or 2003 to cancel.
				if( selection.scroll != selectedIndex )
				{
					// Keep the stored choice shown until the user confirms the change.
					final int old = selectedIndex;
					selectedIndex = selection.scroll;
					
					for( int i = 0; i < optionButtons.length; ++ i )
					{
						optionButtons[ i ].setSelected( false );
					}
					optionButtons[ Platform.getInstance().getInt( 2 ) ].setSelected( true );
					selection.scroll = old;
					
					GameApp.getInstance().getScreenHost().showMenu( Strings.confirmChoiceMessage, 2002, 2003, this );
				}
			}
			break;

			case 101:
				// Effects are stored under key 8 straight away, with no confirmation step.
				Platform.getInstance().setBoolean( 8, effectsToggle.isToggled() );
				break;
			
			case 102:
				// The box is set back to the stored key 15 value, so nothing changes until 2004;
				// the prompt text is chosen from that stored state.
				musicToggle.setToggled( Platform.getInstance().getBoolean( 15 ) );
				
				if( musicToggle.isToggled() )
				{
					GameApp.getInstance().getScreenHost().showMenu( Strings.musicTexts[ 1 ], 2004, 2005, this );
				}
				else
				{
					GameApp.getInstance().getScreenHost().showMenu( Strings.musicTexts[ 2 ], 2004, 2005, this );
				}
			
				break;
		}
	}

	@Override
	public final void paint( CanvasRenderer crd )
	{
		drawLabeledPanel( crd, posX, posY, width, height, Strings.settingsTitle, (byte)2 );
		// While isPending is true only the titled frame is drawn, and the text that reads
		// optionButtons is skipped.
		if( isPending() )
		{
			return;
		}
		FontSet.drawTextLevel( FontSet.first, crd, Strings.introFirstLine, optionButtons[ 0 ].posX, 47, 0, -2560, -16777216 );
		FontSet.drawTextLevel( FontSet.first, crd, Strings.introSecondLine, optionButtons[ 0 ].posX, 60, 0, -2560, -16777216 );
		// Each description sits 18 right of and 21 below its button and follows array order, so at
		// scale 2 button 2, the top row, gets description 1.
		switch( GameApp.getInstance().baseScale )
		{
			case 1:
				FontSet.drawTextLevel( FontSet.first, crd, Strings.choiceDescriptions[ 0 ], optionButtons[ 0 ].posX + 18, optionButtons[ 0 ].posY + 21, 0, -6488, -10275328 );
				break;

			case 2:
				FontSet.drawTextLevel( FontSet.first, crd, Strings.choiceDescriptions[ 2 ], optionButtons[ 0 ].posX + 18, optionButtons[ 0 ].posY + 21, 0, -6488, -10275328 );
				FontSet.drawTextLevel( FontSet.first, crd, Strings.choiceDescriptions[ 3 ], optionButtons[ 1 ].posX + 18, optionButtons[ 1 ].posY + 21, 0, -6488, -10275328 );
				FontSet.drawTextLevel( FontSet.first, crd, Strings.choiceDescriptions[ 1 ], optionButtons[ 2 ].posX + 18, optionButtons[ 2 ].posY + 21, 0, -6488, -10275328 );
				break;

			case 3:
				FontSet.drawTextLevel( FontSet.first, crd, Strings.choiceDescriptions[ 3 ], optionButtons[ 0 ].posX + 18, optionButtons[ 0 ].posY + 21, 0, -6488, -10275328 );
				FontSet.drawTextLevel( FontSet.first, crd, Strings.choiceDescriptions[ 4 ], optionButtons[ 1 ].posX + 18, optionButtons[ 1 ].posY + 21, 0, -6488, -10275328 );
				FontSet.drawTextLevel( FontSet.first, crd, Strings.choiceDescriptions[ 5 ], optionButtons[ 2 ].posX + 18, optionButtons[ 2 ].posY + 21, 0, -6488, -10275328 );
				FontSet.drawTextLevel( FontSet.first, crd, Strings.choiceDescriptions[ 1 ], optionButtons[ 3 ].posX + 18, optionButtons[ 3 ].posY + 21, 0, -6488, -10275328 );
				break;

			case 4:
			case 5:
			case 6:
				FontSet.drawTextLevel( FontSet.first, crd, Strings.choiceDescriptions[ 5 ], optionButtons[ 0 ].posX + 18, optionButtons[ 0 ].posY + 21, 0, -6488, -10275328 );
				FontSet.drawTextLevel( FontSet.first, crd, Strings.choiceDescriptions[ 6 ], optionButtons[ 1 ].posX + 18, optionButtons[ 1 ].posY + 21, 0, -6488, -10275328 );
				FontSet.drawTextLevel( FontSet.first, crd, Strings.choiceDescriptions[ 7 ], optionButtons[ 2 ].posX + 18, optionButtons[ 2 ].posY + 21, 0, -6488, -10275328 );
				break;
		}
	}

	@Override
	public final void onAreaSelected( Bounds btn, int mouseX, int mouseY )
	{
		// Any exception while saving or switching screens is logged by Util.logError and not
		// rethrown.
		try
		{
			switch( btn.type )
			{
				
				case 2002:
					// Accepting saves selectedIndex, marks its button, then clears Canvas and
					// restarts from a LogoScreen.
					for( int i = 0; i < optionButtons.length; ++ i )
					{
						optionButtons[ i ].setSelected( false );
					}
					Platform.getInstance().setInt( 2, selectedIndex );
					optionButtons[ Platform.getInstance().getInt( 2 ) ].setSelected( true );
					
					Canvas.reset();
					GameApp.getInstance().setScreen( new LogoScreen() );
					break;

				case 2003:
					// On cancel, selection.scroll still holds the old index restored in
					// dispatchEvent, so this puts selectedIndex back in step with the saved
					// choice.
					selectedIndex = selection.scroll;
					break;
					
				case 2004:
					// Flips the box from its stored state and saves it under key 15, then restarts
					// as in 2002 and also resizes GameScreen to the current screen size.
					musicToggle.setToggled( ! musicToggle.isToggled() );
					Platform.getInstance().setBoolean( 15, musicToggle.isToggled() );
					
					Canvas.reset();
					GameApp.getInstance().setScreen( new LogoScreen() );
					GameScreen.getInstance().resize( GameApp.getInstance().screen.getWidth(), GameApp.getInstance().screen.getHeight() );
					break;

				case 2005:
					// Re-reads key 15 so the box matches the stored value again.
					musicToggle.setToggled( Platform.getInstance().getBoolean( 15 ) );
					break;
			}
		}
		
		catch( final Exception ex )
		{
			Util.logError();
		}
	}
}
