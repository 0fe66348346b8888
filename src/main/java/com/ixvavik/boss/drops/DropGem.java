/*
 * Gem pickup that replaces the base fall-and-bounce with its own motion in onUpdate. It sinks at a
 * fixed speed until y reaches 164 or it is marked transported, then bobs between 0 and 12 px below
 * its location. Every 100 ms it emits an aqua-to-blue fire particle placed by the same bob offset.
 */
package com.ixvavik.boss.drops;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleFire;
import com.ixvavik.boss.item.WorldObject;

/** A gem that sinks until it rests or is transported, then bobs in place. */
public class DropGem extends Drop {
  private static final float FALL_SPEED = 0.03f;
  private static final float BOB_SPEED = 0.005f;
  private static final int BOB_LIMIT = 12;
  private static final int GROUND_BUFFER = 20;
  private static final int PARTICLE_TIMER = 100;

  private float mBobAmount = 0;
  private boolean mBobUp = false;
  private int mParticleTimer = 0;
  private boolean mTransported = false;

  public DropGem(WorldContainer worldContainer, float locationX, float locationY) {
    super(worldContainer, WorldObject.TYPE_DROP_GEM, locationX, locationY);
  }

  public void setTransported(final boolean transported) {
    mTransported = transported;
  }

  @Override protected int getBitmapRes() { return BitmapManager.ITEM_DROP_GEM; }
  @Override public boolean isSuitOnly() { return true; }

  @Override
  public boolean onUpdate(int deltaMs) {
    // The timer starts at 0, so the first update spawns a particle at once, then again about every
    // PARTICLE_TIMER ms.
    mParticleTimer -= deltaMs;
    if (mParticleTimer < 0) {
      mParticleTimer = PARTICLE_TIMER;
      createParticle();
    }
    // Transport stops the sinking at any height and starts bobbing in place.
    if (mLocationY < 164 && !mTransported) {
      mLocationY += FALL_SPEED*deltaMs;
    } else {
      updateBob(deltaMs);
    }
    return true;
  }

  private void updateBob(int deltaMs) {
    // At 0.005 px per ms, one sweep from 0 to 12 takes 2400 ms; clamping at each end reverses
    // direction.
    mBobAmount += BOB_SPEED*deltaMs*(mBobUp ? -1 : 1);
    if (mBobAmount > BOB_LIMIT) {
      mBobAmount = BOB_LIMIT;
      mBobUp = !mBobUp;
    }
    if (mBobAmount < 0) {
      mBobAmount = 0;
      mBobUp = !mBobUp;
    }
  }

  private void createParticle() {
    final float xOffset = Util.randomPlusMinus(5);
    final ParticleFire fire = new ParticleFire(
        mWorldContainer,
        mLocationX + xOffset,
        mLocationY - 10 + Math.abs(xOffset) + mBobAmount,
        600,
        0xFF00FFFF, // aqua
        0xFF0000FF); // blue
    mWorldContainer.getWorld().getSpawnList().add(fire);
  }
  
  @Override 
  protected void populateMatrix(Matrix matrix, Bitmap bitmap, boolean drawing) {
    matrix.reset();
    matrix.setTranslate(bitmap.getWidth()/-2, bitmap.getHeight()/-2);
    matrix.postTranslate(
        (int)mLocationX - (drawing ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), 
        (int)mLocationY 
          - getDestroyableBitmap().getHeight()/2 
          + 1
          + mBobAmount);
  }
}
