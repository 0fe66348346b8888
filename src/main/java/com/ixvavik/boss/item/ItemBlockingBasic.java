/*
 * A collidable item with no interaction behaviour. draw shows its bitmap through the bitmap paint,
 * and drawCollision paints the same bitmap with this item's collision filter. Both anchor the
 * bitmap at the bottom centre.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.level.LevelEventInteractive;

public class ItemBlockingBasic extends ItemInteractive {
    private final Bitmap mBitmap;

    public ItemBlockingBasic(WorldContainer container, float x, float y, Bitmap bitmap) {
        super(container, x, y);

        mBitmap = bitmap;
    }

    @Override
    public boolean isCollidable() {
        return true;
    }

    @Override
    public void onInteract() {
    }

    @Override
    public void onInteract(LevelEventInteractive event) {
    }

    @Override
    public void draw(Screen screen, Canvas canvas) {
        // Locks the bitmap during drawing, so it waits for any other code that synchronizes on the
        // same bitmap.
        synchronized (mBitmap) {
            canvas.drawBitmap(mBitmap, (int) mLocationX - mWorldContainer.getWorld().getLevel().getXScroll() - mBitmap.getWidth() / 2, mLocationY - mBitmap.getHeight(), PaintShop.BITMAP_PAINT);
        }
    }

    @Override
    public void drawCollision(Canvas canvas) {
        // The collision paint is shared, so the filter is set just for this draw.
        PaintShop.COLLISION_PAINT.setColorFilter(mCollisionFilter);
        synchronized (mBitmap) {
            canvas.drawBitmap(mBitmap, (int) mLocationX - mWorldContainer.getWorld().getLevel().getXScroll() - mBitmap.getWidth() / 2, mLocationY - mBitmap.getHeight(), PaintShop.COLLISION_PAINT);
        }
        // Clearing the filter keeps this item's tint off whatever draws next with the shared
        // paint.
        PaintShop.COLLISION_PAINT.setColorFilter(null);
    }

    @Override
    public boolean onUpdate(int period) {
        return true;
    }
}
