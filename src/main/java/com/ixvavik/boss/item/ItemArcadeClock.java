/*
 * A static clock prop that draws hour and minute hands from the device's current time over its
 * bitmap on every frame.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.format.Time;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.WorldContainer;

public class ItemArcadeClock extends ItemStatic {
    private final Time mTime = new Time();

    private static final int ARM_LENGTH_HOUR = 3;
    private static final int ARM_LENGTH_MINUTE = 5;

    public ItemArcadeClock(WorldContainer world, float x, float y, Bitmap bitmap) {
        super(world, x, y, bitmap);
    }

    @Override
    public void draw(Screen screen, Canvas canvas) {
        super.draw(screen, canvas);

        mTime.setToNow();

        // The hour hand ignores minutes, so it jumps once per hour rather than sweeping.
        drawHour(canvas, mTime.hour % 12);
        drawMinute(canvas, mTime.minute);
    }

    private void drawHour(Canvas canvas, int hour) {
        // Angles are a fraction of a full turn measured clockwise from twelve, so hour 3 gives PI
        // / 2.
        float angle = 2 * (float) Math.PI * (hour / 12f);
        drawHand(canvas, angle, ARM_LENGTH_HOUR);
    }

    private void drawMinute(Canvas canvas, int minute) {
        float angle = 2 * (float) Math.PI * (minute / 60f);
        drawHand(canvas, angle, ARM_LENGTH_MINUTE);
    }

    private void drawHand(Canvas canvas, float angle, int length) {
        // Hands start one pixel above the bitmap's centre.
        float x = mLocationX + mBitmap.getWidth() / 2;
        float y = mLocationY + mBitmap.getHeight() / 2 - 1;

        // For minute 15 the angle is PI / 2, which gives moveX = 5 and moveY = 0, a hand pointing
        // right at three o'clock. Minute 0 gives moveY = -5, pointing up.
        float moveX = (float) Math.sin(angle * -1) * length * -1;
        float moveY = (float) Math.cos(angle * -1) * length * -1;

        // Sets the shared standard paint to black before drawing, because other code also uses it.
        PaintShop.STANDARD_PAINT.setColor(Color.BLACK);
        canvas.drawLine(x, y, x + moveX, y + moveY, PaintShop.STANDARD_PAINT);
    }
}
