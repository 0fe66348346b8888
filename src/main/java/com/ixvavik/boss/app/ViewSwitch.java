/*
 * Shows the save-slot screen: a back button, a delete button and four slot rows, all laid out in
 * onMeasured. Taps come through onButtonHit, which leaves the screen, turns delete mode on or off,
 * or passes a slot index to handleSelect. In normal mode a slot tap switches to that save. In
 * delete mode taps mark slots in mSelected, and the delete button, now labelled confirm, hands
 * that array to the activity. drawContent reads mDeleteMode and mSelected to swap the button
 * labels and colour the rows.
 */
package com.ixvavik.boss.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.ui.Interface;

import java.util.Arrays;

public class ViewSwitch extends ViewMenu {
    private static final int INPUT_DELETE   = 1;
    private static final int INPUT_LIST     = 2;

    private final String[] mLabels          = new String[4];
    /**
     * One flag per slot row, set only while in delete mode and cleared whenever delete mode ends
     * through the back branch.
     */
    private final boolean[] mSelected       = new boolean[4];

    private boolean mDeleteMode             = false;

    private ActivitySwitch mActivitySwitch;

    public ViewSwitch(Context context) {
        super(context);
    }
    
    public ViewSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ViewSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActivity(ActivitySwitch activitySwitch) {
    	super.setActivity(activitySwitch);
    	mActivitySwitch = activitySwitch;
    }

    @Override
    protected void onMeasured() {
        // Six rectangles: back, delete, then the four slots starting at INPUT_LIST.
        Rect[] inputs = new Rect[INPUT_LIST + 4];
        inputs[0] = new Rect( 192, 9,  264, 37); //back
        inputs[INPUT_DELETE] =  new Rect( 344, 9,  424, 37); //delete
        final int firstRowY = 35 + 8;
        final int gameRowHeight = 37;
        for (int index = 0; index < mSelected.length; index++) {
            // Each slot is 37 high with a 7 gap, so slot 3 starts at 43 + 44 * 3 = 175.
            final int topY = firstRowY + (gameRowHeight + 7) * index;
            inputs[INPUT_LIST + index] = new Rect( 216,  topY, 384,  topY + gameRowHeight); //save slot
        }
        setInputs(inputs);

        mLabels[0] = getResources().getString(R.string.app_label_back);
        mLabels[INPUT_DELETE] = getResources().getString(R.string.app_label_delete);
        // Slots 2 and 3 hold the labels that replace back and delete while delete mode is on.
        mLabels[2] = getResources().getString(R.string.app_label_cancel);
        mLabels[3] = getResources().getString(R.string.app_label_confirm);
    }

    @Override
    protected void drawContent(Canvas canvas) {
    	super.drawContent(canvas);
        drawButton(canvas, mLabels[(mDeleteMode) ? 2 : 0], 0xffcf0000, BASE_INPUTS, 0, 0); //back
        drawButton(canvas, mLabels[(mDeleteMode) ? 3 : 1], Color.WHITE,  INPUT_DELETE + BASE_INPUTS, 0, 0); //delete
        
        int color;
        final SaveGame[] saves = mActivitySwitch.getSaves();
        for (int index = 0; index < saves.length; index++) {
            // The save being played is drawn green. A slot marked for deletion turns red instead,
            // and a pressed slot turns blue over both.
            color = (saves[index].getSaveID() == SettingsBoss.getCurrentGame()) ? 0xff49cf00 : Color.WHITE;
            if (mSelected[index]) {
                color = 0xffcf0000; //selected for delete
            }
            drawGameEntry(canvas, saves[index],
                    mInputs[INPUT_LIST + index + BASE_INPUTS].left,
                    mInputs[INPUT_LIST + index + BASE_INPUTS].top,
                    (mButtonDownIndex == INPUT_LIST + index + BASE_INPUTS && mButtonOver) ? 0xff004ecf : color
            );
        }
    }

    private void drawButton(Canvas canvas, String text, int color, int inputIndex, int offsetX, int offsetY) {
        // Turns blue only while this button is held and the pointer is still over it.
        color = (mButtonDownIndex == inputIndex && mButtonOver) ? 0xff004ecf : color;
        PaintShop.TEXT_PAINT.setColor(color);
        Interface.drawShadowText(canvas, text,
                mInputs[inputIndex].left   + 8 + offsetX,
                mInputs[inputIndex].bottom - 9 + offsetY,
                1, PaintShop.TEXT_PAINT);
    }

    @Override
    protected int onButtonHit(int inputIndex, boolean longPress) {
        inputIndex = super.onButtonHit(inputIndex, longPress);
        if (inputIndex == -1) {
            return -1;
        }
        // The index from the superclass is compared with the local constants, while drawing adds
        // BASE_INPUTS.
        if (inputIndex == 0) { //back
            if (mDeleteMode) {
                mDeleteMode = false;
                Arrays.fill(mSelected, false);
                postInvalidate();
            } else {
            	mActivitySwitch.launchBack();
            }
        } else if (inputIndex == INPUT_DELETE) {
            if (mDeleteMode) {
                mActivitySwitch.deleteSelected(mSelected);
                // Passes the back button's full index, the same offset used for drawing, so the
                // call goes through the superclass like a tap on back. That ends delete mode and
                // clears the marks.
                onButtonHit(BASE_INPUTS, false);
            } else {
                mDeleteMode = true;
                postInvalidate();
            }
        } else if (inputIndex > INPUT_DELETE) {
        	// Slot taps map to 0 to 3 by removing the two top buttons.
        	handleSelect(inputIndex - INPUT_LIST);
        }
        return -1;
    }

    private void handleSelect(int index) {
        // Taps on rows with no save behind them are ignored.
        if (index <= mActivitySwitch.getSaves().length - 1) {
            if (!mDeleteMode) {
                mActivitySwitch.switchTo(index);
            } else {
                mSelected[index] = !mSelected[index]; //toggle
            }
        }
    }
}
