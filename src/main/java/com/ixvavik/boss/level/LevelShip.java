/*
 * Supplies a scrolling spaceship theme for levels: shared sprite and background IDs, their
 * drawables, a layered background, a ceiling band and a helper that lays rows of ramp pieces.
 * Subclasses supply createInteractives, createObjects, createTriggers and getWidth. create() first
 * builds four repeating bitmap shaders and then calls those three hooks in that order. The draw
 * methods position the shaders through one shared scratch matrix offset by mXScroll, so the tiles
 * move with the camera. onUpdate advances the glow phase that drawBackground turns into an overlay
 * alpha.
 */
package com.ixvavik.boss.level;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;

import com.ixvavik.boss.R;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.ItemBlockingBasic;
import com.ixvavik.boss.item.WorldObject;

import java.util.List;

public abstract class LevelShip extends Level {
   
   /** The height of the ceiling above the main floor. */
   protected static final int CEILING_HEIGHT = 40;
   
   /** The rate that the background glow fades in and out. */
   private static final float GLOW_SPEED = 0.0005f;
   
   /** Item resource IDs. */
   private static int nextConstant = 0;
   /**
    * The counter gives IDs 0 to 17 to the item and boss sprites in declaration order, which is
    * also the order of the drawables in RES. Each ID therefore equals its drawable's position in
    * that array, so adding or reordering a constant needs the same change in RES.
    */
   public static final int ITEM_BOX_SMALL             = nextConstant++;
   public static final int ITEM_BOX_MEDIUM            = nextConstant++;
   public static final int ITEM_BOX_LARGE             = nextConstant++;
   public static final int ITEM_RAMP_UP               = nextConstant++;
   public static final int ITEM_RAMP_DOWN             = nextConstant++;
   public static final int ITEM_RAMP                  = nextConstant++;
   public static final int ITEM_KEYPAD_LOCKED         = nextConstant++;
   public static final int ITEM_KEYPAD_OPEN           = nextConstant++;
   public static final int ITEM_GATE_FORCE            = nextConstant++;
   public static final int ITEM_GATE_BLAST_BASE       = nextConstant++;
   public static final int ITEM_GATE_BLAST_TOP        = nextConstant++;
   public static final int ITEM_GATE_BLAST_BOTTOM     = nextConstant++;
   public static final int BOSS_SMALL_BASE            = nextConstant++;
   public static final int BOSS_SMALL_SHIELD          = nextConstant++;
   public static final int BOSS_SMALL_CORE            = nextConstant++;
   public static final int BOSS_BIG_BASE              = nextConstant++;
   public static final int BOSS_BIG_SHIELD            = nextConstant++;
   public static final int BOSS_BIG_CORE              = nextConstant++;
   
   /** Background IDs. */
   public static final int BG_FLOOR = nextConstant++;
   /**
    * BG_FLOOR takes 18, so these continue at 19 through 23 (BG_PLANET), matching the last six RES
    * entries.
    */
   public static final int BG_WALL = nextConstant++;
   public static final int BG_WALL_GLOW = nextConstant++;
   public static final int BG_CEILING = nextConstant++;
   public static final int BG_SPACE = nextConstant++;
   public static final int BG_PLANET = nextConstant++;
   
   /** Resources. */
   private static final int[] RES = new int[] {
      R.drawable.level_ship_box_small,
      R.drawable.level_ship_box_medium,
      R.drawable.level_ship_box_large,
      R.drawable.level_ship_ramp_up,
      R.drawable.level_ship_ramp_down,
      R.drawable.level_ship_ramp,
      R.drawable.level_ship_keypad_locked,
      R.drawable.level_ship_keypad_open,
      R.drawable.level_ship_gate_force,
      R.drawable.level_ship_gate_blast_base,
      R.drawable.level_ship_gate_blast_top,
      R.drawable.level_ship_gate_blast_bottom,
      R.drawable.boss_core_small_base,
      R.drawable.boss_core_small_shield,
      R.drawable.boss_core_small_core,
      R.drawable.boss_core_big_base,
      R.drawable.boss_core_big_shield,
      R.drawable.boss_core_big_core,
      R.drawable.level_ship_floor,
      R.drawable.level_ship_wall,
      R.drawable.level_ship_wall_glow,
      R.drawable.level_ship_ceiling,
      R.drawable.level_ship_background,
      R.drawable.level_ship_background_planet,
   };
   
   /* Traits. */
   private BitmapShader mWallShader;
   private BitmapShader mGlowShader;
   private BitmapShader mFloorShader;
   private BitmapShader mCeilingShader;
   /**
    * Glow phase, kept in [0, 2) by onUpdate. drawBackground maps it to a triangle wave that peaks
    * at 1.
    */
   private float mGlowAmount = 0f;
   
   public LevelShip(WorldContainer worldContainer, int levelID, int nextLevelID) {
      super(worldContainer, levelID, nextLevelID);
   }

   @Override
   public int[] getLevelResources() {
      return RES;
   }
   
   @Override
   public int getLevelMusic() {
      return AppBoss.MUSIC_LEVEL_D;
   }
   
   @Override
   public int getBackgroundWidth() {
      // The same 430 appears in drawBackground's planet offset, so at the largest scroll the
      // planet's right edge lands at x 430.
      return 430;
   }

   @Override
   public void create(boolean reset) {
      // REPEAT in both axes tiles each texture across any rectangle drawn with it, so the fill
      // rectangles below need not match the bitmap sizes.
      mFloorShader = new BitmapShader(mWorldContainer.getBitmapManager().getLevel(BG_FLOOR),
            Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
      mWallShader = new BitmapShader(mWorldContainer.getBitmapManager().getLevel(BG_WALL),
            Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
      mGlowShader = new BitmapShader(mWorldContainer.getBitmapManager().getLevel(BG_WALL_GLOW),
            Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
      mCeilingShader = new BitmapShader(mWorldContainer.getBitmapManager().getLevel(BG_CEILING),
            Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
      
      // The order matters to subclasses: LevelShip_0 keeps a gate from createInteractives that its
      // createObjects later uses.
      createInteractives(reset);
      createObjects(reset);
      createTriggers(reset);
   }
   
   @Override
   public void drawBackground(Screen screen, Canvas c) {
      Bitmap bg = mWorldContainer.getBitmapManager().getLevel(BG_SPACE);
      
      // draw space
      c.drawBitmap(bg, 0, 0, null);
      
      // draw planet
      bg = mWorldContainer.getBitmapManager().getLevel(BG_PLANET);
      // A pixel offset. It runs from 0 at scroll 0 up to (planet width -
      // 430) when the scroll reaches getWidth() - 430. For a 2048 px level and a 630 px planet,
      // scroll 809 gives 809 * 200 / 1618 = 100.
      float planetOffset = (float)(mXScroll * (bg.getWidth() - 430)) / (getWidth() - 430);
      // The planet is bottom-aligned, and it shifts by only a fraction of the scroll: (planet
      // width - 430) / (getWidth() - 430).
      c.drawBitmap(bg, -planetOffset, c.getHeight() - bg.getHeight(), null);
      
      // shader position
      PaintShop.SCRATCH_DRAW_MATRIX.reset();
      // One matrix serves three shaders. Shifting by -mXScroll pins the tiles to world x, and
      // shifting by 184 aligns tile rows with y 184, the wall/floor boundary.
      PaintShop.SCRATCH_DRAW_MATRIX.postTranslate(-mXScroll, 184);
      mFloorShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
      mWallShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
      mGlowShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);

      // wall texture
      PaintShop.LEVEL_PAINT.setShader(mWallShader);
      c.drawRect(0, 0, c.getWidth(), 184, PaintShop.LEVEL_PAINT);
      
      // wall glow
      float wallPercent = (mGlowAmount > 1f) ? (2f - mGlowAmount) : mGlowAmount;
      // Triangle wave: a phase of 0.4 gives alpha 102, and 1.5 gives 2 - 1.5 = 0.5 and alpha 127
      // (the cast truncates 127.5), so the fade has no jump when the phase wraps from 2 to 0.
      PaintShop.LEVEL_PAINT.setAlpha((int)(255f * wallPercent));
      PaintShop.LEVEL_PAINT.setShader(mGlowShader);
      c.drawRect(0, 0, c.getWidth(), 184, PaintShop.LEVEL_PAINT);
      // LEVEL_PAINT is a shared static paint, so its alpha is restored before the floor and any
      // other draw that uses it.
      PaintShop.LEVEL_PAINT.setAlpha(255);
      
      // draw floor
      PaintShop.LEVEL_PAINT.setShader(mFloorShader);
      c.drawRect(0, 184, c.getWidth(), c.getHeight(), PaintShop.LEVEL_PAINT);
      // Clearing the shader keeps the floor texture out of later draws that reuse LEVEL_PAINT.
      PaintShop.LEVEL_PAINT.setShader(null);
   }

   @Override
   public void drawForeground(Screen screen, Canvas c) {
      
      // ceiling
      PaintShop.SCRATCH_DRAW_MATRIX.reset();
      PaintShop.SCRATCH_DRAW_MATRIX.postTranslate(-mXScroll, 0f);
      mCeilingShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
      PaintShop.LEVEL_PAINT.setShader(mCeilingShader);
      // Only x follows the scroll; the 47 px ceiling band stays anchored at the canvas top.
      c.drawRect(0f, 0f, c.getWidth(), 47f, PaintShop.LEVEL_PAINT);
      PaintShop.LEVEL_PAINT.setShader(null);
   }
   
   @Override
   public void onUpdate(int ellapsedMS) {
      super.onUpdate(ellapsedMS);
      
      // update the fading animation
      mGlowAmount += (float)ellapsedMS * GLOW_SPEED;
      // At 0.0005 per elapsed millisecond, 2000 ms take the phase from 0 to full glow at 1, and
      // 4000 ms complete a cycle. The modulo wraps the phase, so 1.9 plus 0.2 becomes about 0.1.
      mGlowAmount %= 2f;
   }
   
   /**
    * Helper method to create a ramp of ground elements.
    * 
    * @param left - the left side of the first element.
    * @param top - the vertical position of the ramp elements.
    * @param up - true will cause a up ramp to be created.
    * @param down - true will cause a down ramp to be created.
    * @param elevatedCount - the amount of elevated elements.
    */
   protected void createRamp(int left, int top, boolean up, boolean down, int elevatedCount) {
      // Pieces go straight into the world's spawn list. Each gets its centre as x and the given
      // top as y.
      List<WorldObject> spawnList = mWorldContainer.getWorld().getSpawnList();
      Bitmap ramp;
      
      // up ramp
      if (up) {
         // Each piece is centred at left plus half its width, then left advances by the full
         // width, so the pieces abut. For example, with a 50 px up ramp and 40 px elevated pieces,
         // createRamp(0, y, true, true, 2) centres them at 25, 70 and 110, and the down ramp
         // starts at 130.
         ramp = mWorldContainer.getBitmapManager().getLevel(ITEM_RAMP_UP);
         spawnList.add(new ItemBlockingBasic(
               mWorldContainer, left + (ramp.getWidth() / 2), top, ramp));
         
         left += ramp.getWidth();
      }
      
      // elevated
      ramp = mWorldContainer.getBitmapManager().getLevel(ITEM_RAMP);
      // An elevatedCount of zero or less adds no middle pieces, leaving only the chosen ramps side
      // by side.
      for (int i = 0; i < elevatedCount; i++) {
         spawnList.add(new ItemBlockingBasic(
               mWorldContainer, left + (ramp.getWidth() / 2), top, ramp));
         left += ramp.getWidth();
      }
      
      // down ramp
      if (down) {
         // left is not advanced after the down ramp, since nothing follows it.
         ramp = mWorldContainer.getBitmapManager().getLevel(ITEM_RAMP_DOWN);
         spawnList.add(new ItemBlockingBasic(
               mWorldContainer, left + (ramp.getWidth() / 2), top, ramp));
      }
   }
}
