package com.ixvavik.boss.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.ui.Interface;

/**
 * Continue menu for the current save: back, switch, play and upgrades, with the save entry drawn
 * inside the play button.
 */
public class ViewContinue extends ViewMenu
{
	//----------------------------------------------------------------
	// member data
	//----------------------------------------------------------------
	private ActivityContinue mActivityContinue;
	
	//----------------------------------------------------------------
	// display labels
	//----------------------------------------------------------------
	private final String[] mLabels = new String[4];
	
	//----------------------------------------------------------------
	// constructors
	//----------------------------------------------------------------
	public ViewContinue(Context context) 
	{
		//parent stuff
		super(context);
	}
	
	//-------------------------------------------------------------------------
	// constructor with attributes
	//-------------------------------------------------------------------------
	public ViewContinue(Context context, AttributeSet attrs) 
	{
		//parent stuff
		super(context, attrs);
	}

	
	//-------------------------------------------------------------------------
	// constructor with attributes and style definition
	//-------------------------------------------------------------------------
	public ViewContinue(Context context, AttributeSet attrs, int defStyle) 
	{
		//parent stuff
		super(context, attrs, defStyle);
	}
	
	//-------------------------------------------------------------------------
	// set our activity - must be called before rendering begins
	//-------------------------------------------------------------------------
	public void setActivity(ActivityContinue activityContinue) 
	{
		//set our menu activity
		super.setActivity(activityContinue);
		
		//set our continue activity (local reference to child activity)
		mActivityContinue = activityContinue;
	}

	//-------------------------------------------------------------------------
	// actions to take once the view has been measured
	//-------------------------------------------------------------------------
	protected void onMeasured() 
	{
		//make our top button list
		Rect[] buttons = new Rect[]{
				new Rect(192,9,264,37),
				new Rect(344,9,424,37),
				new Rect(216,48,416,156),
				new Rect(216,176,384,204)};
		
		//tell used inputs
		setInputs(buttons);
		
		//set our labels
		mLabels[0] = getResources().getString(R.string.app_label_back);
		mLabels[1] = getResources().getString(R.string.app_label_switch);
		mLabels[2] = getResources().getString(R.string.app_label_play);
		mLabels[3] = getResources().getString(R.string.app_label_upgrades);
	}
	
	//-------------------------------------------------------------------------
	// render the buttons 
	//-------------------------------------------------------------------------
	protected void drawContent(Canvas canvas) 
	{
		//render menu upper images
		super.drawContent(canvas);
		
		//draw our buttons (input indices start after the parent's inputs)
		drawButton(canvas, mLabels[0], PaintShop.STANDARD_COLOR_RED, BASE_INPUTS, 0, 0);
		// Inputs 6 to 9 are this view's four rects, in the order given to setInputs. onButtonHit
		// sees them as 0 to 3.
		drawButton(canvas, mLabels[1], Color.WHITE, 1 + BASE_INPUTS, 0, 0);
		// The play rect spans y 48 to 156. Text anchors at bottom minus 9, so -80 puts the label
		// at y 67, above the save entry drawn at y 104.
		drawButton(canvas, " " + mLabels[2], Color.WHITE, 2 + BASE_INPUTS, 0, -80);
		drawButton(canvas, " " + mLabels[3], Color.WHITE, 3 + BASE_INPUTS, 0, 0);
		// The save entry follows the pressed state of the play button, input 8.
		drawGameEntry(canvas, mActivityContinue.getSave(), 216, 104, (mButtonDownIndex == 2 + BASE_INPUTS && mButtonOver ? PaintShop.STANDARD_COLOR_BLUE : PaintShop.STANDARD_COLOR_GREEN));
	}
	
	//-------------------------------------------------------------------------
	// draw one of the buttons
	//-------------------------------------------------------------------------
	private void drawButton(Canvas canvas, String text, int color, int index, int offsetX, int offsetY)
	{
		//if touching this button - darker color
		color = (mButtonDownIndex == index && mButtonOver ? PaintShop.STANDARD_COLOR_BLUE : color);
		// The pressed color overrides the given color only while the touch stays over this button.
		PaintShop.TEXT_PAINT.setColor(color);
		
		//draw text w/ shadow
		Interface.drawShadowText(canvas, text, mInputs[index].left + 8 + offsetX, mInputs[index].bottom - 9 + offsetY, 1, PaintShop.TEXT_PAINT);	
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
			// The parent has already shifted the index: 0 back, 1 switch, 2 play, 3 upgrades.
			if ( index == 0 )
			{
				//go back
				mActivityContinue.launchBack();
			}
			else if ( index == 1 )
			{
				//select other saves to play
				mActivityContinue.launchSwitch();
			}
			
			//start the game
			else if ( index == 2 )
			{
				mActivityContinue.launchGame();
			}
			else if ( index == 3 )
			{
				//show all upgrades
				mActivityContinue.launchUpgrades();
			}
		}
		
		//for button highlight effect - always return -1
		return -1;
	}
}
