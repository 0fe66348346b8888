/*
 * Suit-only pickup that supercharges Gumball for DURATION ms (6000) and bursts 32 particles of
 * random bright colours from 3 px above its location.
 */
package com.ixvavik.boss.drops;

import android.graphics.Color;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleBasicMover;
import com.ixvavik.boss.item.WorldObject;

import java.util.List;

public class DropFungus extends Drop {
  public static final int DURATION = 6000;
  private static final int EXPLODE_PARTICLES = 32;
  
  public DropFungus(WorldContainer worldContainer, float locationX, float locationY) {
    super(worldContainer, WorldObject.TYPE_DROP_FUNGUS, locationX, locationY);
  }
  
  @Override protected int getBitmapRes() { return BitmapManager.ITEM_DROP_MUSHROOM; }
  @Override public boolean isSuitOnly() { return true; }

 
  @Override 
  protected void onPickup() {
    super.onPickup();
    mWorldContainer.getWorld().getGumball().supercharge(DURATION);
    List<WorldObject> spawnList = mWorldContainer.getWorld().getSpawnList();
    for (int counter = 0; counter < EXPLODE_PARTICLES; counter++) {
      float speedX = Util.randomPlusMinus(0.2f);
      // Math.random is in [0,1), so vertical speed is in (-0.2, 0]: particles go up or stay level,
      // while horizontal speed spreads both ways.
      float speedY = (float) -(Math.random()*0.20f);
      final ParticleBasicMover particle =
          new ParticleBasicMover(
              mWorldContainer, mLocationX, mLocationY - 3, 
              2400, getRandomColor(), speedX, speedY);
      spawnList.add(particle);
    }    
  }

  public static int getRandomColor() {
    // The hue is a whole degree from 0 to 359, with full saturation and value. The array is a
    // shared scratch buffer, so it is converted to a colour at once before any other caller reuses
    // it.
    PaintShop.SCRATCH_UPDATE_FLOAT_HSV[0] = (int) (Math.random() * 360);
    PaintShop.SCRATCH_UPDATE_FLOAT_HSV[1] = 1f;
    PaintShop.SCRATCH_UPDATE_FLOAT_HSV[2] = 1f;
    return Color.HSVToColor(PaintShop.SCRATCH_UPDATE_FLOAT_HSV);
  }
}
