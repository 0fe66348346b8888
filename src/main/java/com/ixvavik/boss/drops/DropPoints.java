/*
 * Pickup worth POINTS (5) that adds them to the level unless it has failed, and always shows an
 * orange "+5" floating text.
 */
package com.ixvavik.boss.drops;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.StringUp;
import com.ixvavik.boss.item.WorldObject;

public class DropPoints extends Drop {
  public static final int POINTS = 5;
  
  public DropPoints(WorldContainer worldContainer, float locationX, float locationY) {
    super(worldContainer, WorldObject.TYPE_DROP_POINTS, locationX, locationY);
  }
  
  @Override protected int getBitmapRes() { return BitmapManager.ITEM_DROP_POINTS; }

  @Override 
  protected void onPickup() {
    super.onPickup();
    // On a failed level the text still appears even though no points are added.
    if (!mWorldContainer.getWorld().getLevel().isFail()) {
      mWorldContainer.getWorld().getLevel().addPoints(POINTS);
    }
    mWorldContainer.getWorld().getSpawnList().add(new StringUp(
        this, "+"+POINTS, 0xFFFF9C00, -6f));
  }
}
