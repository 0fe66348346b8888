/*
 * Collectible component of one of four types. The type picks its bitmap, the level stat it
 * increments and the colour of the floating "+1" text shown on pickup. The static lookups work
 * without an instance, so other code can map a type to its bitmap, stat key or colour.
 */
package com.ixvavik.boss.drops;

import android.graphics.Color;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.StringUp;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.level.Level;

public class DropComponent extends Drop {
  /**
   * RANDOM and NONE match no case in the lookups below, so they give bitmap -1, a null stat key
   * and white.
   */
  public static final int COMPONENT_RANDOM = -1;
  public static final int COMPONENT_NONE = 0;
  public static final int COMPONENT_ARMOR = 1;
  public static final int COMPONENT_FUSION = 2;
  public static final int COMPONENT_BALLISTIC = 3;
  public static final int COMPONENT_ELECTRONIC = 4;

  private final int mComponentType;

  public DropComponent(WorldContainer worldContainer, float locationX, float locationY, 
      final int componentType) {
    super(worldContainer, WorldObject.TYPE_DROP_COMPONENT, locationX, locationY);
    mComponentType = componentType;
  }
  
  @Override protected int getBitmapRes() { return getBitmapRes(mComponentType); }
  
  /**
   * Returns -1 for any value outside the four component types, and DropComponent uses this for its
   * own bitmap.
   */
  public static int getBitmapRes(final int componentType) {
    switch (componentType) {
    case COMPONENT_ARMOR:
      return BitmapManager.ITEM_COMPONENT_ARMOR;
    case COMPONENT_FUSION:
      return BitmapManager.ITEM_COMPONENT_FUSION;
    case COMPONENT_BALLISTIC:
      return BitmapManager.ITEM_COMPONENT_BALLISTIC;
    case COMPONENT_ELECTRONIC:
      return BitmapManager.ITEM_COMPONENT_ELECTRONIC;
    default:
      return -1;
    }    
  }
  
  /**
   * Keys are the ones passed to the level's incrementStat on pickup, so each type counts
   * separately.
   */
  public static String getStatKey(final int componentType) {
    switch (componentType) {
    case COMPONENT_ARMOR:
      return Level.STAT_KEY_COMPONENT_ARMOR;
    case COMPONENT_FUSION:
      return Level.STAT_KEY_COMPONENT_FUSION;
    case COMPONENT_BALLISTIC:
      return Level.STAT_KEY_COMPONENT_BALLISTIC;
    case COMPONENT_ELECTRONIC:
      return Level.STAT_KEY_COMPONENT_ELECTRONIC;
    default:
      return null;
    }
  }

  /**
   * The colours are opaque ARGB values, and white is the fallback for unknown types.
   */
  public static int getColor(final int componentType) {
    switch (componentType) {
    case COMPONENT_ARMOR:
      return 0xFF464646;
    case COMPONENT_FUSION:
      return 0xFF0096FF;
    case COMPONENT_BALLISTIC:
      return 0xFF8F0000;
    case COMPONENT_ELECTRONIC:
      return 0xFF42BB00;
    default:
      return Color.WHITE;
    }
  }

  @Override 
  protected void onPickup() {
    super.onPickup();
    // The base sound and listener run first, then this type's stat rises by one and a "+1"
    // StringUp in the type's colour is spawned.
    mWorldContainer.getWorld().getLevel().incrementStat(getStatKey(mComponentType), 1);
    mWorldContainer.getWorld().getSpawnList().add(new StringUp(
        this, "+1", getColor(mComponentType), -6f));
  }
}
