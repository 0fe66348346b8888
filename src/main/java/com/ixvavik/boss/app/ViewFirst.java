package com.ixvavik.boss.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.ui.Interface;

/**
 * Title menu: exit plus new game, continue, high scores and achievements, with the plus-one button
 * placed over the drawn layout.
 */
public class ViewFirst extends ViewMenu
{
	//----------------------------------------------------------------
	// member data
	//----------------------------------------------------------------
	private ActivityFirst mActivityFirst;
	
	//----------------------------------------------------------------
	// display labels
	//----------------------------------------------------------------
	private final String[] mLabels = new String[6];
	
	//----------------------------------------------------------------
	// constructors
	//----------------------------------------------------------------
	public ViewFirst(Context context) 
	{
		//parent stuff
		super(context);
	}
	
	//-------------------------------------------------------------------------
	// constructor with attributes
	//-------------------------------------------------------------------------
	public ViewFirst(Context context, AttributeSet attrs) 
	{
		//parent stuff
		super(context, attrs);
	}

	
	//-------------------------------------------------------------------------
	// constructor with attributes and style definition
	//-------------------------------------------------------------------------
	public ViewFirst(Context context, AttributeSet attrs, int defStyle) 
	{
		//parent stuff
		super(context, attrs, defStyle);
	}
	
	//-------------------------------------------------------------------------
	// set our activity - must be called before rendering begins
	//-------------------------------------------------------------------------
	public void setActivity(ActivityFirst activityFirst) 
	{
		//set our menu activity
		super.setActivity(activityFirst);
		
		//set our first activity (local reference to child activity)
		mActivityFirst = activityFirst;
	}

	//-------------------------------------------------------------------------
	// actions to take once the view has been measured
	//-------------------------------------------------------------------------
	protected void onMeasured() 
	{
		// Get the plus one button
		View plusOne = mActivityFirst.findViewById(R.id.plus_one_button);
		
		// Update the layout params to align the button with screen position
		float scaleY = this.getViewHeight() / 240.0f;
		// Layout coordinates use a 240-high design space, and the cast requires the button's
		// parent to be a RelativeLayout. The top margin centres the button on design y 24, e.g. a
		// 720 px view with a 40 px button gives 72 - 20 = 52.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) plusOne.getLayoutParams();
		lp.setMargins(0, (int)(24 * scaleY - plusOne.getHeight()/2), lp.rightMargin, 0);
		plusOne.setLayoutParams(lp);
		
		//padding between buttons and height of each button
		int padding = 19;
		int height = 28;
		
		// Slot 0 is the exit button at a fixed position. Slots 1 to 4 are stacked in the middle.
		Rect[] buttons = new Rect[5];
		buttons[0] = new Rect(192,9,264,37);
		
		//calculate the amount of space needed to draw all buttons
		int spaceHeight = (buttons.length - 1)*height + (buttons.length - 2)*padding;
		
		//now use remaining space to find the top spot for the first button
		int top = (240 - spaceHeight) / 2 + 6;
		
		//set all other inputs
		for (int i = 1; i < buttons.length; i++)
		{
			// With 4 buttons of height 28 and 3 gaps of 19, spaceHeight is 169 and top is 71/2 + 6
			// = 41. The button tops therefore fall at 41, 88, 135 and 182.
			buttons[i] = new Rect(216, ((i - 1)*(28 + padding)) + top , 384, ((i - 1)*(28 + padding)) + top + height);
		}
		
		//tell used inputs
		setInputs(buttons);
		
		//set our labels
		mLabels[0] = getResources().getString(R.string.app_label_exit);
		mLabels[1] = getResources().getString(R.string.app_label_new_game);
		mLabels[2] = getResources().getString(R.string.app_label_continue_game);
		mLabels[3] = getResources().getString(R.string.app_label_highscores);
		mLabels[4] = getResources().getString(R.string.app_label_achievements);
		// This label is not a button. It replaces new game once the save count reaches 4.
		mLabels[5] = getResources().getString(R.string.app_label_limit);
	}
	
	//-------------------------------------------------------------------------
	// render the buttons 
	//-------------------------------------------------------------------------
	protected void drawContent(Canvas canvas) 
	{
		//render menu upper images
		super.drawContent(canvas);
		
		//get our controller icon (green when signed in)
		Bitmap controllerBitmap = this.getBitmap(mActivityFirst.isSignedIn() ? BITMAP_CONTROLLER_GREEN : BITMAP_CONTROLLER_WHITE);
		
		//set up text, and check whether we are playing a game
		PaintShop.TEXT_PAINT.setTextSize(8.0f);
		PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.LEFT);
		// -1 means no current game, as set when the last save is deleted.
		boolean playing = (SettingsBoss.getCurrentGame() != -1);
		
		//draw text
		for (int i = 0; i < mLabels.length - 1; i++)
		{
			//dont draw continue game if playing nothing
			if (!playing && i == 2)
				continue;
			
			//default
			int color = Color.WHITE;
			// A blank cursor keeps these labels aligned with the one marked ">".
			String cursor = " ";
			
			//if playing nothing, new game is the cursor position
			//playing, continue game is cursor
			if ( (!playing && i == 1) || (playing && i == 2) )
			{
				color = PaintShop.STANDARD_COLOR_GREEN;
				cursor = ">";
				
			}
			
			//if exit button, use red always
			if ( i == 0 )
			{
				color = PaintShop.STANDARD_COLOR_RED;
				// Exit overrides the cursor color and drops the prefix.
				cursor = "";
			}
			
			//get current label to display
			String label = mLabels[i];
			// Only the label and color change here. A hit on index 1 still calls launchNewGame.
			if ( i == 1 && mActivityFirst.getSaveCount() == SaveGame.SAVE_COUNT_MAX )
			{
				//set limit label and color
				label = mLabels[5];
				color = PaintShop.STANDARD_COLOR_RED;
			}
			
			//darker green on touch
			if ( mButtonDownIndex == i + BASE_INPUTS && mButtonOver )
				color = PaintShop.STANDARD_COLOR_BLUE;
			
			//draw the text
			PaintShop.TEXT_PAINT.setColor(color);
			// Label i draws in input i + BASE_INPUTS. The loop stops before mLabels[5], which has no input.
			Interface.drawShadowText(canvas, cursor + label, mInputs[i + BASE_INPUTS].left + 8, mInputs[i + BASE_INPUTS].bottom - 9, 1, PaintShop.TEXT_PAINT);
			
			//only highscores and achievements get the controller icon
			if ( i > 2 )
			{
				//draw the google game(s) logo
				canvas.drawBitmap(controllerBitmap, mInputs[i + BASE_INPUTS].left, mInputs[i + BASE_INPUTS].bottom - 17, null);
			}
		}
	}
	
	//-------------------------------------------------------------------------
	// when a button is hit
	//-------------------------------------------------------------------------
	protected int onButtonHit(int index, boolean longPress)
	{
		//let our parent class take care of their stuff
		index = super.onButtonHit(index, longPress);
		
		//finished with parent class, play with ours
		if (index != -1)	
		{
			// Local indices 0 to 4 match mLabels. Index 2 does nothing unless a game is current,
			// matching the hidden label.
			if ( index == 0 )
			{
				//finish the activity
				mActivityFirst.finish();
			}
			
			if ( index == 1 )
			{
				//start a new game
				mActivityFirst.launchNewGame();
			}
			else if ( index == 2 )
			{
				//if playing something
				if (SettingsBoss.getCurrentGame() != -1)
				{
					//start continue activity
					mActivityFirst.launchContinue(false);
				}
			}
			else if ( index == 3 )
			{
				//show highscores
				mActivityFirst.launchHighScores();
			}
			else if ( index == 4 )
			{
				//show achievements
				mActivityFirst.launchAchievements();
			}
		}
		
		//for button highlight effect - always return -1
		return -1;
	}
}
