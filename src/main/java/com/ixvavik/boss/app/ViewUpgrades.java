/*
 * Shows the upgrade screen, where points gained per row are shared between that row's two upgrades
 * before being applied. onMeasured lays out 15 touch areas: back and help, then four rows of three
 * cells (left bar, middle counter, right bar), then apply. It also clears mAllocated, the pending
 * points, two entries per row. Taps go through onButtonHit to handleUpgrade, which decodes row and
 * cell and updates mAllocated. drawContent then draws each bar from the saved upgrade counts plus
 * the pending points. The help overlay, while shown, takes every touch and the back key, and
 * closes on release.
 */
package com.ixvavik.boss.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.ui.Interface;

import java.util.Arrays;

public class ViewUpgrades extends ViewMenu {
    private static final int INPUT_UPGRADE_CELL_CAPACITY = 3;

    /**
     * Last of the 15 rectangles, after 2 buttons and 12 row cells.
     */
    private static final int INPUT_APPLY = 14;

    /**
     * Indices 2 to 9 hold the two upgrade names of each row in order, so row r uses 2r + 2 and 2r
     * + 3, and 10 is apply.
     */
    private final String[] mLabels      = new String[11];
    /**
     * Points given but not yet applied: entry 2r is row r's left upgrade and 2r + 1 its right one.
     */
    private final int[] mAllocated      = new int[8];
    private boolean mShowHelp           = false;

    private ActivityUpgrades mActivityUpgrades;

    public ViewUpgrades(Context context) {
        super(context);
    }
    
    public ViewUpgrades(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ViewUpgrades(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActivity(ActivityUpgrades activityUpgrades) {
        super.setActivity(activityUpgrades);
        mActivityUpgrades = activityUpgrades;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mShowHelp && keyCode == KeyEvent.KEYCODE_BACK) {
            mShowHelp = false;
            postInvalidate();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onMeasured() {
        // Pending points are discarded whenever the view is measured again.
        Arrays.fill(mAllocated, 0);
        Rect[] inputs = new Rect[2 + (INPUT_UPGRADE_CELL_CAPACITY * 4) + 1];
        inputs[0] = new Rect(192, 9,  264, 37); //back
        inputs[1] = new Rect(344, 9,  424, 37); //help
        final int rowHeight = 28;
        final int firstRowY = 34 + 12;
        for (int rowIndex = 0; rowIndex < 4; rowIndex++) {
            // Rows are 28 high with an 8 gap, so row 2 starts at 46 + 36 * 2 = 118.
            final int rowY = firstRowY + (rowHeight + 8) * rowIndex;
            inputs[ 2 + rowIndex * INPUT_UPGRADE_CELL_CAPACITY] = new Rect( 204, rowY, 296, rowY + rowHeight);
            inputs[ 3 + rowIndex * INPUT_UPGRADE_CELL_CAPACITY] = new Rect( 300, rowY, 324, rowY + rowHeight);
            inputs[ 4 + rowIndex * INPUT_UPGRADE_CELL_CAPACITY] = new Rect( 328, rowY, 420, rowY + rowHeight);
        }

        inputs[INPUT_APPLY] = new Rect( 276, 188, 348, 213);
        setInputs(inputs);

        mLabels[0] = getResources().getString(R.string.app_label_back);
        mLabels[1] = getResources().getString(R.string.app_label_help);
        mLabels[2] = getResources().getString(R.string.app_label_health);
        mLabels[3] = getResources().getString(R.string.app_label_guard);
        mLabels[4] = getResources().getString(R.string.app_label_speed);
        mLabels[5] = getResources().getString(R.string.app_label_hover);
        mLabels[6] = getResources().getString(R.string.app_label_plasma);
        mLabels[7] = getResources().getString(R.string.app_label_missile);
        mLabels[8] = getResources().getString(R.string.app_label_gatling);
        mLabels[9] = getResources().getString(R.string.app_label_grenade);
        mLabels[10] = getResources().getString(R.string.app_label_apply);
    }

    @Override
    protected void drawContent(Canvas canvas) {
    	super.drawContent(canvas);
        drawButton(canvas, mLabels[0], 0xffcf0000, BASE_INPUTS, 0, 0); //back
        drawButton(canvas, mLabels[1], Color.WHITE,  7, 32, 0); //help
        PaintShop.TEXT_PAINT.setColor(Color.WHITE);
        for (int i = 0; i < 4; i++) {
            drawUpgradeRow(canvas, i);
        }
        // The apply label is centred on its rectangle and drawn 8 above its bottom edge.
        canvas.drawBitmap(getBitmap(BITMAP_BUTTON_SLIM),  mInputs[BASE_INPUTS + INPUT_APPLY].left, mInputs[BASE_INPUTS + INPUT_APPLY].top, null);
        PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.CENTER);
        PaintShop.TEXT_PAINT.setColor( (mButtonDownIndex == BASE_INPUTS + INPUT_APPLY && mButtonOver) ? 0xff004ecf : Color.WHITE );
        Interface.drawShadowText(canvas,
                mLabels[10],
                mInputs[BASE_INPUTS + INPUT_APPLY].centerX(),
                mInputs[BASE_INPUTS + INPUT_APPLY].bottom  - 8,
                1,
                PaintShop.TEXT_PAINT);
        // Drawn last so the help image covers the whole screen.
        if (mShowHelp) {
            canvas.drawBitmap(getBitmap(BITMAP_UPGRADE_HELP), 0, 0, null);
        }
    }

    private void drawUpgradeRow(Canvas canvas, int rowIndex) {
        PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.LEFT);
        PaintShop.TEXT_PAINT.setColor( (mButtonDownIndex == 2 + rowIndex * INPUT_UPGRADE_CELL_CAPACITY + BASE_INPUTS && mButtonOver) ? 0xff004ecf : Color.WHITE );
        Interface.drawShadowText(canvas,
                mLabels[rowIndex * 2 + 2],
                mInputs[2 + rowIndex * INPUT_UPGRADE_CELL_CAPACITY + BASE_INPUTS].left,
                mInputs[2 + rowIndex * INPUT_UPGRADE_CELL_CAPACITY + BASE_INPUTS].top  + 10,
                1,
                PaintShop.TEXT_PAINT);
        drawBar(canvas, mInputs[2 + rowIndex * INPUT_UPGRADE_CELL_CAPACITY + BASE_INPUTS].left,
                mInputs[2 + rowIndex * INPUT_UPGRADE_CELL_CAPACITY + BASE_INPUTS].top + 12,
                mActivityUpgrades.getSave().getUpgradeCounts()[rowIndex * 2],
                mAllocated[rowIndex * 2],
                true);

        PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.CENTER);
        PaintShop.TEXT_PAINT.setColor((mButtonDownIndex == 3 + rowIndex * INPUT_UPGRADE_CELL_CAPACITY + BASE_INPUTS && mButtonOver) ? 0xff004ecf : Color.WHITE);
        // The middle cell shows the row's icon and, beneath it, how many of the row's points are
        // still unspent.
        canvas.drawBitmap(getBitmap(BITMAP_UPGRADE_ARMOR + rowIndex),
                mInputs[3 + rowIndex * INPUT_UPGRADE_CELL_CAPACITY + BASE_INPUTS].left + 2,
                mInputs[3 + rowIndex * INPUT_UPGRADE_CELL_CAPACITY + BASE_INPUTS].top + 4,
                null);


        // Points for the row minus those pending on both sides. With 5 points, 2 on the left and 1
        // on the right, it shows 2.
        int dropLeft = mActivityUpgrades.getSave().getDropCounts()[rowIndex] - mAllocated[rowIndex * 2] - mAllocated[rowIndex * 2 + 1];
        Interface.drawShadowText(canvas,
                dropLeft + "",
                mInputs[3 + rowIndex * INPUT_UPGRADE_CELL_CAPACITY + BASE_INPUTS].centerX(),
                mInputs[3 + rowIndex * INPUT_UPGRADE_CELL_CAPACITY + BASE_INPUTS].top  + 18,
                1,
                PaintShop.TEXT_PAINT);

        PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.RIGHT);
        PaintShop.TEXT_PAINT.setColor((mButtonDownIndex == 4 + rowIndex * INPUT_UPGRADE_CELL_CAPACITY + BASE_INPUTS && mButtonOver) ? 0xff004ecf : Color.WHITE);
        Interface.drawShadowText(canvas,
                mLabels[rowIndex * 2 + 3],
                mInputs[4 + rowIndex * INPUT_UPGRADE_CELL_CAPACITY + BASE_INPUTS].right,
                mInputs[4 + rowIndex * INPUT_UPGRADE_CELL_CAPACITY + BASE_INPUTS].top + 10,
                1,
                PaintShop.TEXT_PAINT);

        drawBar(canvas, mInputs[4 + rowIndex * INPUT_UPGRADE_CELL_CAPACITY + BASE_INPUTS].left,
                mInputs[4 + rowIndex * INPUT_UPGRADE_CELL_CAPACITY + BASE_INPUTS].top + 12,
                mActivityUpgrades.getSave().getUpgradeCounts()[rowIndex * 2 + 1],
                mAllocated[rowIndex * 2 + 1],
                false);
    }

    /**
     * Draws 18 segments: the first untouched are drawn applied, the next allocated are drawn on,
     * and the rest off. With 5 untouched and 2 allocated, segments 0 to 4 are applied, 5 and 6 are
     * on, and 7 to 17 are off. When fillRight is set the order is mirrored, so segment 0 sits in
     * slot 17 and the left bar fills from its inner edge. The right bar is shifted 3 pixels.
     */
    private void drawBar(Canvas canvas, int left, int top, int untouched, int allocated, boolean fillRight) {
        final int spacing = 1;
        for (int i = 0; i < 18; i++) {
            int bitmapId = BITMAP_UPGRADE_OFF;
            if (untouched > i) {
                bitmapId = BITMAP_UPGRADE_APPLIED;
            } else if (untouched + allocated > i) {
                bitmapId = BITMAP_UPGRADE_ON;
            }
            Bitmap bmp = getBitmap(bitmapId);
            int index = (fillRight) ? ((18 - 1) - i) : i;
            canvas.drawBitmap(bmp, left + (bmp.getWidth() + spacing) * index + ((fillRight) ? 0 : 3), top, null);
        }
    }

    private void drawButton(Canvas canvas, String text, int color, int inputIndex, int offsetX, int offsetY) {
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
        // Branches use the index as returned by the superclass, without BASE_INPUTS.
        if (inputIndex == 0) { //back
            mActivityUpgrades.launchBack();
        } else if (inputIndex == 1) { //help
            mShowHelp = true;
            postInvalidate();
        } else if (inputIndex == INPUT_APPLY) { //apply
            // The pending array is handed to the activity, then the view is redrawn to show the
            // result.
            mActivityUpgrades.launchApply(mAllocated);
            postInvalidate();
        } else {
            handleUpgrade(inputIndex);
        }

        return -1;
    }

    private void handleUpgrade(int inputIndex) {
        Log.v("boss", "handleUpgrade(" + inputIndex + ")");
        // Skips the two top buttons and splits the rest into row and cell. Index 9 gives 7, so row
        // 2, cell 1, which clears row 2.
        inputIndex -= 2;
        final int rowIndex = inputIndex / INPUT_UPGRADE_CELL_CAPACITY;
        final int offset = inputIndex % INPUT_UPGRADE_CELL_CAPACITY;

        if (offset == 0) { //left bar
            allocateUpgrade(rowIndex, rowIndex * 2, rowIndex * 2 + 1);
        } else if (offset == 1) { //middle cell resets the row
            resetAllocated(rowIndex);
        } else if (offset == 2) { //right bar
            allocateUpgrade(rowIndex, rowIndex * 2 + 1, rowIndex * 2);
        }
        postInvalidate();
    }

    /**
     * cellIndex1 is the side being raised and cellIndex2 the other side of the same row. Nothing
     * changes once a bar shows 18 segments.
     */
    private void allocateUpgrade(int rowIndex, int cellIndex1, int cellIndex2) {
        Log.v("boss", "allocateUpgrade(" + cellIndex1 + ")");
        int totalAllocatedAndUntouched = mActivityUpgrades.getSave().getUpgradeCounts()[cellIndex1] + mAllocated[cellIndex1];
        if (totalAllocatedAndUntouched != 18) {
            int remainingPoints = mActivityUpgrades.getSave().getDropCounts()[rowIndex] - mAllocated[cellIndex1] - mAllocated[cellIndex2];
            // When the row's points are all pending, a tap moves one from the other side instead
            // of adding one. With 3 points and 2 left, 1 right, tapping left gives 3 and 0; a
            // further tap does nothing.
            if (remainingPoints == 0 && mAllocated[cellIndex2] == 0) { //no points, so do nothing
            } else if (remainingPoints == 0 && mAllocated[cellIndex2] > 0) {
                mAllocated[cellIndex1] += 1;
                mAllocated[cellIndex2] += -1;
            } else {
                mAllocated[cellIndex1] += 1;
            }
        }
    }

    private void resetAllocated(int rowIndex) {
        Log.v("boss", "resetAllocated(" + rowIndex + ")");
        mAllocated[rowIndex * 2    ] = 0;
        mAllocated[rowIndex * 2 + 1] = 0;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While help is shown every touch is consumed so no button reacts, and the overlay closes
        // on ACTION_UP.
        if (mShowHelp) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mShowHelp = false;
                postInvalidate();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
