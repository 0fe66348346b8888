/*
 * A fan prop whose blades hang under the base bitmap. A phase from 0 to 1 squeezes them
 * horizontally to suggest spinning.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.WorldContainer;

public class ItemArcadeFan extends ItemStatic {
    /**
     * The phase gains 0.0004 per period unit, so one full cycle takes 2500 units.
     */
    private static final float BLADE_SPEED = 0.0004f;
    private final Bitmap mBitmapBlades;

    private float mBladeAnimate = 0;

    public ItemArcadeFan(WorldContainer world, float x, float y, Bitmap base, Bitmap blades) {
        super(world, x, y, base);
        mBitmapBlades = blades;
        // A random start phase keeps several fans from turning in step.
        mBladeAnimate = (float) Math.random();
    }

    @Override
    public void draw(Screen screen, Canvas canvas) {
        super.draw(screen, canvas);

        // The shared scratch matrix is reset first so no earlier transform carries over.
        Matrix matrix = PaintShop.SCRATCH_DRAW_MATRIX;
        matrix.reset();

        matrix.setTranslate(-mBitmapBlades.getWidth() / 2, 0);
        // The width scale runs 1 down to 0 and back up to 1 across the phase, for example 1 at 0,
        // 0.5 at 0.25 and 0 at 0.5.
        matrix.postScale(Math.abs(mBladeAnimate - 0.5f) * 2, 1);
        // Centres the blades under the base, 2 pixels above its bottom edge, in screen space.
        matrix.postTranslate(mLocationX - mWorldContainer.getWorld().getLevel().getXScroll() + mBitmap.getWidth() / 2, mLocationY + mBitmap.getHeight() - 2);

        canvas.drawBitmap(mBitmapBlades, matrix, null);
    }

    @Override
    public boolean onUpdate(int period) {
        mBladeAnimate += BLADE_SPEED * period;
        if (mBladeAnimate >= 1) {
            mBladeAnimate -= 1;
        }
        return true;
    }
}
