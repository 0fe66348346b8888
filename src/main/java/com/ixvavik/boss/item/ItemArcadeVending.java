/*
 * A vending machine prop. Interacting floats a "+1" in a random colour from its palette above the
 * machine and plays the vending sound. It is drawn behind other objects, does not collide, and is
 * anchored at its bottom centre.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.level.LevelEventInteractive;

public class ItemArcadeVending extends ItemInteractive {
    /**
     * Palette for the floating text; it must not be empty, because the index is picked from 0 to
     * length - 1.
     */
    protected final int mColors[];
    protected final Bitmap mBitmap;

    public ItemArcadeVending(WorldContainer container, float x, float y, Bitmap bitmap, int colors[]) {
        super(container, x, y);

        setZIndex(Z_INDEX_BEHIND);

        mBitmap = bitmap;
        mColors = colors;
    }

    @Override
    public int getInteractWidth() {
        return mBitmap.getWidth() / 2;
    }

    @Override
    public void onInteract() {
        // Math.random() is below 1, so with 3 colours the index is 0, 1 or 2.
        int color = (int) (Math.random() * mColors.length);
        // The text starts half the bitmap height above the location, which is the machine's
        // middle.
        mWorldContainer.getWorld().getSpawnList().add(new StringUp(this, "+1", mColors[color], -mBitmap.getHeight() / 2));
        mWorldContainer.getSoundManager().playSound(SoundManager.FX_VENDING);
    }

    @Override
    public void onInteract(LevelEventInteractive event) {
    }

    @Override
    public boolean isCollidable() {
        return false;
    }

    @Override
    public void draw(Screen screen, Canvas canvas) {
        canvas.drawBitmap(mBitmap, (int) mLocationX - mWorldContainer.getWorld().getLevel().getXScroll() - mBitmap.getWidth() / 2, mLocationY - mBitmap.getHeight(), null);
    }

    @Override
    public boolean onUpdate(int period) {
        return true;
    }
}
