/*
 * An arcade cabinet that fires its level event when the player interacts with it. It is drawn
 * behind other objects, does not collide, and does not change on update.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.level.LevelEvent;
import com.ixvavik.boss.level.LevelEventInteractive;

public class ItemArcadeGame extends ItemInteractive {
    protected final Bitmap mBitmap;

    private final LevelEvent mEvent;

    public ItemArcadeGame(WorldContainer container, float x, float y, Bitmap bitmap, LevelEvent event) {
        super(container, x, y);

        setZIndex(Z_INDEX_BEHIND);

        mBitmap = bitmap;
        mEvent = event;
    }

    @Override
    public int getInteractWidth() {
        // Half the bitmap width is the reach that Human.getInteracted widens by 8 on each side.
        return mBitmap.getWidth() / 2;
    }

    @Override
    public void onInteract() {
        // The event receives the world container, so its effect depends on the LevelEvent it was
        // given.
        mEvent.fire(mWorldContainer);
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
        // The location is the bitmap's bottom centre, shifted by the level scroll.
        canvas.drawBitmap(mBitmap, (int) mLocationX - mWorldContainer.getWorld().getLevel().getXScroll() - mBitmap.getWidth() / 2, mLocationY - mBitmap.getHeight(), null);
    }

    @Override
    public boolean onUpdate(int period) {
        return true;
    }
}
