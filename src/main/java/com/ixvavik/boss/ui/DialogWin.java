/*
 * Shows the end-of-level result dialog. Page text is filled in from the attached Level, and
 * drawing adds the level's stats. setLevel must be called before any show, because ready() calls
 * the overridden setMessage, which reads mLevel. After drawing the base dialog, the dialog adds
 * four component stat rows at the bottom right. It also adds a controller icon with the
 * leaderboard score, but only once scrolling has finished and the activity reports a signed-in,
 * connected client.
 */
package com.ixvavik.boss.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.DropComponent;
import com.ixvavik.boss.level.Level;

public class DialogWin extends Dialog {
    private Level mLevel;

    public DialogWin(Screen screen) {
        super(screen);
    }

    public void setLevel(Level level) {
        mLevel = level;
    }

    @Override
    public void setMessage(String text) {
        // The arguments are passed in the order points, health bonus, time bonus, total score, so
        // page strings must use that order. String.format ignores surplus arguments, so pages
        // without format specifiers pass through unchanged.
        super.setMessage(String.format(text, mLevel.getPoints(), mLevel.getHealthBonus(), mLevel.getTimeBonus(), mLevel.getTotalScore()));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        drawController(canvas);

        // The four component rows fill indices 0-3 of a block that is four lines tall.
        drawComponentStat(canvas, DropComponent.COMPONENT_ARMOR, 0, 4);
        drawComponentStat(canvas, DropComponent.COMPONENT_FUSION, 1, 4);
        drawComponentStat(canvas, DropComponent.COMPONENT_ELECTRONIC, 2, 4);
        drawComponentStat(canvas, DropComponent.COMPONENT_BALLISTIC, 3, 4);
    }

    /**
     * Positions here come from the canvas size, not from the fixed 430 by 240 layout. The icon
     * sits 144 in from the window's left edge with its bottom 7 above the window's bottom. A score
     * of -1 suppresses the number.
     */
    private void drawController(Canvas canvas) {
        if (isFinishedScrolling()) {
            WorldContainer worldContainer = mScreen.getWorldContainer();

            if (worldContainer.getActivity().isSignedIn() && worldContainer.getActivity().getApiClient().isConnected()) {
                Bitmap bitmap = mScreen.getWorldContainer().getBitmapManager().get(BitmapManager.UI_DIALOG_WINDOW);
                int layerOffsetLeft = (canvas.getWidth() - bitmap.getWidth()) / 2;
                int layerOffsetBottom = (canvas.getHeight() + bitmap.getHeight()) / 2;

                bitmap = worldContainer.getBitmapManager().get(BitmapManager.UI_CONTROLLER_GREEN);
                canvas.drawBitmap(bitmap, layerOffsetLeft + 144, layerOffsetBottom - 7 - bitmap.getHeight(), null);

                PaintShop.TEXT_PAINT.setColor(0xFF49CF00);
                int score = mLevel.getLeaderboardScore();
                if (score != -1) {
                    Interface.drawShadowText(canvas, "" + score, layerOffsetLeft + 165, layerOffsetBottom - 7, 1, PaintShop.TEXT_PAINT);
                }
            }
        }
    }

    /**
     * With lineHeight 12 and four lines, the block starts 51 above the window bottom (7 + 48 - 4).
     * Row i then has its text baseline 43 - 12i above the bottom, and its icon's bottom edge lines
     * up with that baseline. Along each row, the icon is 16 left of the window's right edge, the
     * grey X 24 left of it, and the count ends 40 left of it.
     */
    private void drawComponentStat(Canvas canvas, int componentType, int index, int lineCount) {
        Bitmap bitmap = mScreen.getWorldContainer().getBitmapManager().get(BitmapManager.UI_DIALOG_WINDOW);
        int layerRight = (canvas.getWidth() + bitmap.getWidth()) / 2;
        int layerOffsetBottom = (canvas.getHeight() + bitmap.getHeight()) / 2;

        int lineHeight = 12;

        int margin = 4;
        int fontSize = 8;

        int spaceRight = margin * 2;

        layerOffsetBottom = layerOffsetBottom - 7 - (lineHeight * lineCount);

        layerOffsetBottom += margin;

        bitmap = mScreen.getWorldContainer().getBitmapManager().get(DropComponent.getBitmapRes(componentType));
        canvas.drawBitmap(bitmap, layerRight - fontSize - spaceRight, (index * lineHeight) + layerOffsetBottom + (fontSize - bitmap.getHeight()), null);

        PaintShop.TEXT_PAINT.setColor(DropComponent.getColor(componentType));
        PaintShop.TEXT_PAINT.setTextSize(fontSize);
        PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.RIGHT);

        // Right alignment makes the count end at the same x however many digits it has.
        Interface.drawShadowText(canvas, mLevel.getStat(DropComponent.getStatKey(componentType)) + "", layerRight - fontSize - spaceRight - (fontSize * 3), (index * lineHeight) + layerOffsetBottom - margin + lineHeight, 1, PaintShop.TEXT_PAINT);

        PaintShop.TEXT_PAINT.setColor(0xFFAAAAAA);
        canvas.drawText("X", layerRight - fontSize - spaceRight - (fontSize), (index * lineHeight) + layerOffsetBottom - margin + lineHeight, PaintShop.TEXT_PAINT);
    }
}
