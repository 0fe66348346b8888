/*
 * Base for pickups that fall under gravity, bounce and settle on the ground, and are collected
 * when they overlap the player. Each update runs the fall step until the drop rests, then checks
 * pickup; on pickup onPickup runs, which subclasses extend, and then destroy. The bitmap comes
 * from the subclass's resource id through the bitmap manager, and drawing centres it on the x
 * location with its bottom edge just below mLocationY.
 */
package com.ixvavik.boss.drops;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.World;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.DestroyableObject;
import com.ixvavik.boss.item.Player;
import com.ixvavik.boss.item.WorldObject;

/** This is an item that Gumball can pick up, with straightforward properties. */
public abstract class Drop extends DestroyableObject {
  public interface DropListener { void onPickup(); }
  private DropListener mListener;
  /**
   * Vertical speed in px per ms; positive is downward, since gravity adds to it and y grows down.
   */
  private float mSpeedY;
  private boolean mDoneFalling;

  // DropListener may be set after object creation.
  public void setListener(final DropListener listener) { mListener = listener; }

  public Drop(WorldContainer worldContainer, int type, float locationX, float locationY) {
    super(worldContainer, type, locationX, locationY, 1);
    mSpeedY = 0;
    mDoneFalling = false;
    mListener = null;
    setDeathUp(true);
  }

  protected abstract int getBitmapRes();

  /** Override in child class to change response to pickup. */
  protected void onPickup() {
    if (mListener != null) { mListener.onPickup(); }
    mWorldContainer.getSoundManager().playSound(SoundManager.FX_PICKUP);
  }

  @Override public boolean isCollidable() { return false; }
  public boolean isSuitOnly() { return false; }

  @Override
  public boolean onUpdate(int msSinceLastUpdate) {
    // While destroying, only the base update runs, with no falling and no further pickup checks.
    if (isDestroying()) { return super.onUpdate(msSinceLastUpdate); }
    if (!mDoneFalling) {
      fallAndBounce(msSinceLastUpdate);
    }
    final Player player = mWorldContainer.getWorld().getPlayer();
    // Suit-only drops still fall but are ignored while the player's unmasked type is TYPE_HUMAN.
    if (isSuitOnly() && player.getTypeUnmasked() == WorldObject.TYPE_HUMAN) {
      return super.onUpdate(msSinceLastUpdate);
    }

    // The y test accepts anything within one player-bitmap height above the player's y, inclusive
    // at the player's y. For example, with player y 100 and height 30, a drop at y 70 is out and
    // one at y 100 is in.
    boolean nearX = Util.distanceX(mLocationX, player.getLocationX()) < player.getPickupDistance();
    boolean nearY = mLocationY <= player.getLocationY()
        && mLocationY > player.getLocationY() - player.getDestroyableBitmap().getHeight();
    if (nearX && nearY) {
      onPickup();
      destroy();
    } 
    return super.onUpdate(msSinceLastUpdate);
  }
  
  private void fallAndBounce(int msSinceLastUpdate) {
    // Speed gains gravity first and position then uses the new speed, both scaled by elapsed ms.
    mSpeedY += World.ACCELERATION_GRAVITY*msSinceLastUpdate;
    mLocationY += mSpeedY*msSinceLastUpdate;
    Bitmap bitmap = getDestroyableBitmap();
    int blockingY = 
        mWorldContainer.getWorld().getBlockingHeightDown(
            (int) mLocationX - bitmap.getWidth()/2,
            (int) mLocationY);
    // Check a second point at the right edge and use the higher ground.
    int blockingY2 = 
        mWorldContainer.getWorld().getBlockingHeightDown(
            (int) mLocationX + bitmap.getWidth()/2,
            (int) mLocationY);
    // Smaller y is higher up, so taking the minimum keeps the drop on the higher of the two edges.
    if (blockingY2 < blockingY) { blockingY = blockingY2; }
    
    if (mLocationY > blockingY) {
      mLocationY = blockingY;
      // A landing at 0.05 rebounds at -0.03. Speeds at or below 0.03 stop it for good, and the
      // fall step is never run again.
      if (mSpeedY > 0.03f) {
        mSpeedY *= -0.6f; // Bounce back up at 60% of the landing speed.
      } else {
        mSpeedY = 0;
        mDoneFalling = true;
      }
      // The impact sound plays on every touchdown, including the final one.
      ProximitySoundManager.playSingle(this, SoundManager.FX_EXPLODE_IMPACT);
    }
  }

  @Override
  public Bitmap getDestroyableBitmap() {
    return mWorldContainer.getBitmapManager().get(getBitmapRes());
  }

  @Override 
  protected void populateMatrix(Matrix matrix, Bitmap bitmap, boolean drawing) {
    matrix.reset();
    matrix.setTranslate(bitmap.getWidth()/-2, bitmap.getHeight()/-2);
    matrix.postTranslate(
        (int)mLocationX - (drawing ? mWorldContainer.getWorld().getLevel().getXScroll() : 0),
        (int)mLocationY - getDestroyableBitmap().getHeight()/2 + 1);
  }
}
