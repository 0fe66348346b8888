/*
 * Draws the game start menu over the shared ViewMenu frame and routes taps to an ActivityStart.
 * onMeasured registers seven rects after the six base inputs and loads their labels. drawContent
 * paints buttons, the player portrait, the difficulty and two checkboxes from the activity's
 * current save game. onButtonHit first lets the base class handle the shared inputs, then maps the
 * remaining indices to activity actions and requests a redraw after changes.
 */
package com.ixvavik.boss.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.ui.Interface;

public class ViewStart extends ViewMenu {

    /**
     * Labels loaded in onMeasured, used by drawContent.
     */
    private final String[] mLabels = new String[5];

    private ActivityStart mActivityStart;

    public ViewStart(Context context) {
        super(context);
    }

    public ViewStart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewStart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActivity(ActivityStart activityStart) {
        // Keeps the reference in the base class for shared actions and also stores the typed
        // activity for start-screen calls.
        super.setActivity(activityStart);
        mActivityStart = activityStart;
    }

    @Override
    protected void onMeasured() {
        // Subclass input indices 0 to 6 in cache coordinates: back, start, options, character,
        // difficulty, tutorial and dialog. They become mInputs 6 to 12.
        Rect[] selectionRects = new Rect[]{
                new Rect(192, 9, 264, 37),
                new Rect(344, 9, 424, 37),
                new Rect(216, 49, 384, 77),
                new Rect(240, 81, 240+37, 81+37),
                new Rect(325, 81, 325+43, 81+37),
                new Rect(216, 137, 384, 165),
                new Rect(216, 175, 384, 203),
        };
        setInputs(selectionRects);
        mLabels[0] = getResources().getString(R.string.app_label_back);
        mLabels[1] = getResources().getString(R.string.app_label_start);
        mLabels[2] = getResources().getString(R.string.app_label_options);
        mLabels[3] = getResources().getString(R.string.app_label_show_tutorial);
        mLabels[4] = getResources().getString(R.string.app_label_show_dialog);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);

        SaveGame g = mActivityStart.getSave();

        // drawButton takes the absolute mInputs index, so BASE_INPUTS is added to each subclass
        // index.
        drawButton(canvas, mLabels[0], 0xFFCF0000, BASE_INPUTS, 0, 0);
        drawButton(canvas, mLabels[1], 0xFF49CF00, 1 + BASE_INPUTS, 0, 0);

        PaintShop.TEXT_PAINT.setColor(0xFFFFFFFF);
        Interface.drawShadowText(canvas, mLabels[2],
                mInputs[2 + BASE_INPUTS].left + 8, mInputs[2 + BASE_INPUTS].bottom - 9,
                1, PaintShop.TEXT_PAINT);

        // Adds the player type to BITMAP_PLAYER_0, which depends on the three player bitmaps being
        // consecutive.
        Bitmap b = getBitmap(BITMAP_PLAYER_0 + g.getPlayerType());
        PaintShop.STANDARD_PAINT.setColor(0xFF49CF00);
        canvas.drawRect(mInputs[3 + BASE_INPUTS], PaintShop.STANDARD_PAINT);
        PaintShop.SCRATCH_DRAW_RECT_SRC.set(0, 0, b.getWidth(), b.getHeight());
        // Insets the portrait by one pixel so the green rect shows as a border.
        PaintShop.SCRATCH_DRAW_RECT_DST.set(
                mInputs[3 + BASE_INPUTS].left + 1, mInputs[3 + BASE_INPUTS].top + 1,
                mInputs[3 + BASE_INPUTS].right - 1, mInputs[3 + BASE_INPUTS].bottom - 1);
        canvas.drawBitmap(b, PaintShop.SCRATCH_DRAW_RECT_SRC, PaintShop.SCRATCH_DRAW_RECT_DST, null);

        b = getBitmap(BITMAP_DIFFICULTY_NORMAL + g.getDifficulty());
        canvas.drawBitmap(b, mInputs[4 + BASE_INPUTS].left, mInputs[4 + BASE_INPUTS].top,
                null);

        // A tutorial mark equal to 127 shows an unchecked box, and any other value shows a checked
        // one.
        b = getBitmap(g.getMarkTutorial() == 127 ? BITMAP_CHECK_OFF : BITMAP_CHECK_ON);
        canvas.drawBitmap(b, mInputs[5 + BASE_INPUTS].left,
                mInputs[5 + BASE_INPUTS].centerY() - b.getHeight() / 2 + 1, null);
        // The checkbox sits at the rect's left edge, and the label starts 8 pixels in after a
        // leading space.
        drawButton(canvas, " " + mLabels[3], 0xFFFFFFFF, 5 + BASE_INPUTS, 0, 0);

        // A dialog mark equal to 32767 shows an unchecked box.
        b = getBitmap(g.getMarkDialog() == 32767 ? BITMAP_CHECK_OFF : BITMAP_CHECK_ON);
        canvas.drawBitmap(b, mInputs[6 + BASE_INPUTS].left,
                mInputs[6 + BASE_INPUTS].centerY() - b.getHeight() / 2 + 1, null);
        drawButton(canvas, " " + mLabels[4], 0xFFFFFFFF, 6 + BASE_INPUTS, 0, 0);
    }

    private void drawButton(Canvas canvas, String label, int color, int inputIndex,
                            int offsetX, int offsetY) {
        // While this rect is pressed and the pointer is over it, the given colour is replaced by
        // blue.
        color = ((mButtonDownIndex == inputIndex) && mButtonOver) ? 0xFF004ECF : color;
        PaintShop.TEXT_PAINT.setColor(color);
        Interface.drawShadowText(canvas, label,
                mInputs[inputIndex].left + 8 + offsetX, mInputs[inputIndex].bottom - 9 + offsetY,
                1, PaintShop.TEXT_PAINT);
    }

    @Override
    protected int onButtonHit(int index, boolean longPress) {
        // The base class returns -1 for the shared inputs, or the index relative to the
        // start-screen rects.
        index = super.onButtonHit(index, longPress);

        if (index == -1) return -1;

        if (index == 0) {
            mActivityStart.launchBack();
        } else if (index == 1) {
            mActivityStart.launchGame();
        } else if (index == 3) {
            // Holding the character rect past the long-press time calls setPirate on the save. A
            // normal tap calls cycleCharacter.
            if (longPress) {
                mActivityStart.getSave().setPirate();
            } else {
                mActivityStart.cycleCharacter();
            }
            postInvalidate();
        } else if (index == 4) {
            mActivityStart.cycleDifficulty();
            postInvalidate();
        } else if (index == 5) {
            mActivityStart.toggleTutorial();
            postInvalidate();
        } else if (index == 6) {
            mActivityStart.toggleDialog();
            postInvalidate();
        }

        // Returns -1 whichever branch ran.
        return -1;
    }

}
