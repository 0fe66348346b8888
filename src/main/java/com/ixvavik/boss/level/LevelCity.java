/*
 * Abstract base for city levels: it gives each level bitmap a sequential id that matches its
 * position in RES, lays out a random row of street buildings, draws a layered background and moves
 * lightning and a train over time. create must run before any drawing, because it builds the
 * tiling shaders and, on a non-reset start, the building lists that drawBuildings reads.
 * drawBackground paints back to front: sky, lightning, far city, train and tracks, buildings, then
 * ground. onUpdate counts down the lightning timer and moves the train, and drawLightning and
 * drawTrain read those fields on the next frame.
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
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;

import java.util.ArrayList;
import java.util.Collections;

public abstract class LevelCity extends Level
{
  /**
   * Static initializers run in source order, so each constant below takes the next value starting
   * at 0. TRAIN_HEIGHT sits between them but takes no id, which is why TILE_TRAIN_TRACKS still
   * follows ITEM_TRAIN directly.
   */
  private static int nextId = 0;
  public static final int TILE_SIDEWALK     = nextId++;
  public static final int TILE_DIRT         = nextId++;
  public static final int TILE_DIRT_ALIEN   = nextId++;

  public static final int BG_CITY           = nextId++;
  public static final int BG_GRADIENT_CITY  = nextId++;
  public static final int BG_LIGHTNING      = nextId++;

  public static final int BG_ALIEN_TILE     = nextId++;
  public static final int BG_ALIEN_HILLS    = nextId++;
  public static final int BG_ALIEN_SKY      = nextId++;

  public static final int BG_BUILDING_SHOP1 = nextId++;
  public static final int BG_BUILDING_SHOP2 = nextId++;
  public static final int BG_BUILDING_SHOP3 = nextId++;
  public static final int BG_BUILDING_SHOP4 = nextId++;
  public static final int BG_BUILDING_SHOP5 = nextId++;
  public static final int BG_BUILDING_LOT1  = nextId++;
  public static final int BG_BUILDING_LOT2  = nextId++;
  public static final int BG_BUILDING_MISC1  = nextId++;
  public static final int BG_BUILDING_MISC2  = nextId++;
  public static final int BG_BUILDING_FACTORY1  = nextId++;
  public static final int BG_BUILDING_WAREHOUSE1  = nextId++;


  public static final int ITEM_LIGHTPOST    = nextId++;
  public static final int ITEM_LIGHTPOST_OFF= nextId++;
  public static final int ITEM_TRAIN        = nextId++;

  private static final float TRAIN_HEIGHT   = 24.0f;
  public static final int TILE_TRAIN_TRACKS = nextId++;

  public static final int ITEM_CAR_SMASHED  = nextId++;

  public static final int ITEM_CAR_1  = nextId++;
  public static final int ITEM_CAR_4  = nextId++;
  public static final int ITEM_CAR_5  = nextId++;
  public static final int ITEM_CAR_10  = nextId++;
  public static final int ITEM_CAR_11  = nextId++;
  public static final int ITEM_VAN_CUBE  = nextId++;
  public static final int ITEM_VAN_DELIVERY  = nextId++;

  public static final int ITEM_GATE_BASE = nextId++;
  public static final int ITEM_GATE_DOOR    = nextId++;
  public static final int ITEM_KEYPAD_LOCKED= nextId++;
  public static final int ITEM_KEYPAD_OPEN  = nextId++;

  public static final int END_DRONE_BASE    = nextId++;
  public static final int END_DRONE_BEAM    = nextId++;
  public static final int END_DRONE_SHIELD  = nextId++;

  public static final int BOSS_FSM_0        = nextId++;
  public static final int BOSS_FSM_1        = nextId++;
  public static final int BOSS_FSM_2        = nextId++;
  public static final int BOSS_FSM_3        = nextId++;
  public static final int BOSS_FSM_4        = nextId++;
  public static final int BOSS_FSM_5        = nextId++;
  public static final int BOSS_FSM_6        = nextId++;
  public static final int BOSS_FSM_7        = nextId++;
  public static final int BOSS_FSM_8        = nextId++;
  public static final int BOSS_FSM_9        = nextId++;

  public static final int BOSS_FSM_10       = nextId++;
  public static final int BOSS_FSM_11       = nextId++;
  public static final int BOSS_FSM_12       = nextId++;
  public static final int BOSS_FSM_13       = nextId++;
  public static final int BOSS_FSM_14       = nextId++;
  public static final int BOSS_FSM_15       = nextId++;
  public static final int BOSS_FSM_16       = nextId++;
  public static final int BOSS_FSM_17       = nextId++;
  public static final int BOSS_FSM_18       = nextId++;
  public static final int BOSS_FSM_19       = nextId++;

  public static final int BOSS_FSM_20       = nextId++;
  public static final int BOSS_FSM_21       = nextId++;
  public static final int BOSS_FSM_22       = nextId++;
  public static final int BOSS_FSM_23       = nextId++;
  public static final int BOSS_FSM_24       = nextId++;

  /**
   * Entry n is the drawable for the constant whose id is n, so adding or reordering a constant
   * needs the same change here, or every later id gets the wrong bitmap.
   */
  private static final int[] RES = new int[]
  { R.drawable.level_tile_sidewalk
  , R.drawable.level_tile_city_under
  , R.drawable.level_alien_ground
  , R.drawable.level_bg_city
  , R.drawable.level_bg_grad_city
  , R.drawable.level_bg_lightning
  , R.drawable.level_alien_tile
  , R.drawable.level_alien_mountains
  , R.drawable.level_alien_sky
  , R.drawable.level_building_shop1
  , R.drawable.level_building_shop2
  , R.drawable.level_building_shop3
  , R.drawable.level_building_shop4
  , R.drawable.level_building_shop5
  , R.drawable.level_building_lot1
  , R.drawable.level_building_lot2
  , R.drawable.level_building_misc1
  , R.drawable.level_building_misc2
  , R.drawable.level_building_factory1
  , R.drawable.level_building_warehouse1
  , R.drawable.level_item_lightpost
  , R.drawable.level_item_lightpost_off
  , R.drawable.level_city_train
  , R.drawable.level_city_train_tracks
  , R.drawable.level_car11_smashed
  , R.drawable.level_car1
  , R.drawable.level_car4
  , R.drawable.level_car5
  , R.drawable.level_car10
  , R.drawable.level_car11
  , R.drawable.level_van_cube
  , R.drawable.level_van_delivery
  , R.drawable.level_gate_housing
  , R.drawable.level_gate_door
  , R.drawable.level_keypad_locked
  , R.drawable.level_keypad_open
  , R.drawable.item_end_drone
  , R.drawable.item_end_drone_beam
  , R.drawable.item_end_drone_shield
  , R.drawable.boss_fsm_00
  , R.drawable.boss_fsm_01
  , R.drawable.boss_fsm_02
  , R.drawable.boss_fsm_03
  , R.drawable.boss_fsm_04
  , R.drawable.boss_fsm_05
  , R.drawable.boss_fsm_06
  , R.drawable.boss_fsm_07
  , R.drawable.boss_fsm_08
  , R.drawable.boss_fsm_09
  , R.drawable.boss_fsm_10
  , R.drawable.boss_fsm_11
  , R.drawable.boss_fsm_12
  , R.drawable.boss_fsm_13
  , R.drawable.boss_fsm_14
  , R.drawable.boss_fsm_15
  , R.drawable.boss_fsm_16
  , R.drawable.boss_fsm_17
  , R.drawable.boss_fsm_18
  , R.drawable.boss_fsm_19
  , R.drawable.boss_fsm_20
  , R.drawable.boss_fsm_21
  , R.drawable.boss_fsm_22
  , R.drawable.boss_fsm_23
  , R.drawable.boss_fsm_24
  };
  /**
   * mBuildings stores positions in this array (0 to 10), not the ids themselves.
   */
  private static final int[] BUILDINGS = new int[]
  { BG_BUILDING_SHOP1
  , BG_BUILDING_SHOP2
  , BG_BUILDING_SHOP3
  , BG_BUILDING_SHOP4
  , BG_BUILDING_SHOP5
  , BG_BUILDING_LOT1
  , BG_BUILDING_LOT2
  , BG_BUILDING_MISC1
  , BG_BUILDING_MISC2
  , BG_BUILDING_FACTORY1
  , BG_BUILDING_WAREHOUSE1
  };
  /**
   * Rows follow BUILDINGS order. A one-element row gives that side a fixed gap, and a two-element
   * row is a min/max pair that getRandomPadding adds to the neighbour's pair.
   */
  private static final int[][] BUILDING_PADDING_RANGE = new int[][]
  { new int[]  { 0,8 }   // shop1
  , new int[]  { -7,3 }  // shop2
  , new int[]  { 0,8 }   // shop3
  , new int[]  { 0,8 }   // shop4
  , new int[]  { 0,8 }   // shop5
  , new int[]  { 0 }     // lot1
  , new int[]  { 0 }     // lot2
  , new int[]  { 0,8 }   // misc1
  , new int[]  { 0 }     // misc2
  , new int[]  { 0,8 }   // factory1
  , new int[]  { 0,8 }   // warehouse1
  };

  protected static final int[] CARS = new int[] { ITEM_CAR_1, ITEM_CAR_4, ITEM_CAR_5, ITEM_CAR_10, ITEM_CAR_11 };

  private BitmapShader mSideWalkShader;
  private BitmapShader mDirtShader;
  private BitmapShader mTrainTracksShader;
  /**
   * Counts down in milliseconds. The flash is visible from 0 down to minus LIGHTNING_DURATION.
   */
  private int mLightningTimer = LIGHTNING_TIMER;
  private static final int LIGHTNING_DURATION = 400;
  private static final int LIGHTNING_TIMER = 8000;
  private int mLightningX;
  /**
   * Train x in the track layer's own space, before the parallax offset is applied. It decreases,
   * so the train moves left.
   */
  private float mTrainPosition = 256;
  private static final float TRAIN_SPEED = 0.04f;
  /**
   * mBuildings and mBuildingOffsets are parallel lists: index i holds a BUILDINGS position and the
   * x where that building starts, in level pixels.
   */
  private final ArrayList<Integer> mBuildings = new ArrayList<Integer>();
  private final ArrayList<Integer> mBuildingOffsets = new ArrayList<Integer>();

  public LevelCity(WorldContainer worldContainer, int id, int nextLevelId)
  {
    super(worldContainer, id, nextLevelId);
  }

  @Override
  public int getBackgroundWidth()
  {
    return 640;
  }

  @Override
  public int[] getLevelResources()
  {
    return RES;
  }

  @Override
  public int getLevelMusic()
  {
    return AppBoss.MUSIC_LEVEL_E;
  }

  @Override
  public void create(boolean reset)
  {
    // The shaders are rebuilt on every create, reset or not, while the building layout is kept
    // across resets.
    mSideWalkShader = new BitmapShader(mWorldContainer.getBitmapManager().getLevel(TILE_SIDEWALK), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    mDirtShader = new BitmapShader(mWorldContainer.getBitmapManager().getLevel(TILE_DIRT), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    mTrainTracksShader = new BitmapShader(mWorldContainer.getBitmapManager().getLevel(TILE_TRAIN_TRACKS), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    // Runs only on a fresh start, so a reset keeps the same street layout that was rolled before.
    if (!reset)
    {
      createBuildingsList();
    }
    createLightPosts(mWorldContainer.getBitmapManager().getLevel(ITEM_LIGHTPOST), mWorldContainer.getBitmapManager().getLevel(ITEM_LIGHTPOST_OFF));
    createRain();
    resetLightning();
    createInteractives(reset);
    createObjects(reset);
    createTriggers(reset);
  }
  
  /**
   * Appends buildings until the running x reaches getWidth(), so the last one may stick out past
   * the level edge.
   */
  private void createBuildingsList()
  {
    ArrayList<Integer> buildingOrder = new ArrayList<Integer>();
    for (int i = 0; i < BUILDINGS.length; i++)
    {
      buildingOrder.add(i);
    }
    int lastBuilding = -1;
    int offset = 0;
    // Starting at size forces a shuffle on the first pass.
    int orderIndex = buildingOrder.size();
    while (offset < getWidth())
    {
      int building;
      if (orderIndex == buildingOrder.size())
      {
        Collections.shuffle(buildingOrder, mRandom);
        orderIndex = 0;
        // Within one shuffle every building is distinct, so a repeat can only happen across the
        // boundary between two shuffles. If the old deck ended with 4 and the new one starts with
        // 4, index 0 is skipped and that 4 is left out of this round.
        if (buildingOrder.get(0) == lastBuilding)
        {
          orderIndex++;
        }
      }
      building = buildingOrder.get(orderIndex);
      mBuildings.add(building);
      orderIndex++;
      
      Bitmap b = mWorldContainer.getBitmapManager().getLevel(BUILDINGS[building]);
      int padding = 0;
      // The first building gets no gap and starts at x = 0.
      if (lastBuilding != -1)
      {
        padding = getRandomPadding(lastBuilding, building);
      }
      offset += padding;
      mBuildingOffsets.add(offset);
      // The next building starts right after this one's width, plus the padding added on the next
      // pass.
      offset += b.getWidth();
      lastBuilding = building;
    }

  }

  @Override
  public void drawBackground(Screen screen, Canvas canvas)
  {
    drawSky(canvas, BG_GRADIENT_CITY);

    Bitmap b = mWorldContainer.getBitmapManager().getLevel(BG_CITY);
    // Maps scroll 0 to (getWidth() - 430) onto 0 to (bitmap width - 430). With a level width of
    // 2000 and a bitmap width of 1000, a scroll of 1570 gives an offset of 570, the farthest the
    // bitmap can shift.
    float offset = ((float)(mXScroll * (b.getWidth() - 430))) / (float)(getWidth() - 430);
    // Levels narrower than 1024 keep the far layer fixed.
    if (getWidth() < 1024)
    {
      offset = 0;
    }

    // The order of these calls is the paint order, so the lightning appears behind the far city
    // and each later layer covers the earlier ones.
    drawLightning(canvas, offset);
    drawFarBuildings(canvas, offset);
    drawTrain(canvas);
    drawBuildings(canvas);
    drawGround(canvas);
  }

  @Override
  public void drawForeground(Screen screen, Canvas canvas)
  {
  }
  

  // Building BG
  protected void drawFarBuildings(Canvas canvas, float offset)
  {
    canvas.drawBitmap(mWorldContainer.getBitmapManager().getLevel(BG_CITY), (0 - offset), 0, null);
  }

  // Background Lightning
  protected void drawLightning(Canvas canvas, float offset)
  {
    if (mLightningTimer <= 0)
    {
      Bitmap lightning = mWorldContainer.getBitmapManager().getLevel(BG_LIGHTNING);

      // Fades from full alpha at timer 0 to none at minus 400. For example, a timer of -100 gives
      // 1 - 0.25, so 0.75 of 255.
      PaintShop.BITMAP_PAINT.setAlpha(Util.alpha(255, 1.0f - ((float) -mLightningTimer / (float) LIGHTNING_DURATION)));

      // Centres the bitmap on x = 0, mirrors it when mLightningX is odd, and then moves it to
      // mLightningX minus the far-city offset, so the bolt scrolls with that layer.
      PaintShop.SCRATCH_DRAW_MATRIX.setTranslate((0 - lightning.getWidth()) / 2, 0);
      PaintShop.SCRATCH_DRAW_MATRIX.postScale((mLightningX % 2 == 1 ? -1 : 1), 1);
      PaintShop.SCRATCH_DRAW_MATRIX.postTranslate(mLightningX - offset, 0);
      canvas.drawBitmap(lightning, PaintShop.SCRATCH_DRAW_MATRIX, PaintShop.BITMAP_PAINT);

      // BITMAP_PAINT is shared, so its alpha goes back to opaque for later draws.
      PaintShop.BITMAP_PAINT.setAlpha(255);
    }
  }

  // Background Sky
  protected void drawSky(Canvas canvas, int resourceId)
  {
    Bitmap sky = mWorldContainer.getBitmapManager().getLevel(resourceId);
    // The whole sky bitmap is stretched to the canvas and never scrolls.
    PaintShop.SCRATCH_DRAW_RECT_SRC.set(0, 0, sky.getWidth(), sky.getHeight());
    PaintShop.SCRATCH_DRAW_RECT_DST.set(0, 0, canvas.getWidth(), canvas.getHeight());
    canvas.drawBitmap(sky, PaintShop.SCRATCH_DRAW_RECT_SRC, PaintShop.SCRATCH_DRAW_RECT_DST, null);
  }

  protected void drawGround(Canvas canvas)
  {
    // Draw Level Bottom
    PaintShop.SCRATCH_DRAW_MATRIX.reset();
    // The sidewalk texture scrolls 1:1 with mXScroll, and its tile grid is anchored at y = 184.
    PaintShop.SCRATCH_DRAW_MATRIX.setTranslate(0 - mXScroll, 184);
    mSideWalkShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
    // The dirt grid is shifted 4 px lower so its tiles line up with the top of its rect at 188,
    // just under the 4 px sidewalk strip.
    PaintShop.SCRATCH_DRAW_MATRIX.postTranslate(0, 4);
    mDirtShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
    PaintShop.LEVEL_PAINT.setShader(mDirtShader);
    canvas.drawRect(0, 188, canvas.getWidth(), canvas.getHeight(), PaintShop.LEVEL_PAINT);
    PaintShop.LEVEL_PAINT.setShader(mSideWalkShader);
    canvas.drawRect(0, 184, canvas.getWidth(), 188, PaintShop.LEVEL_PAINT);
    // Clears the shader so the shared LEVEL_PAINT is not left textured for other callers.
    PaintShop.LEVEL_PAINT.setShader(null);
  }

  protected void drawTrain(Canvas canvas)
  {
    // Scroll fraction times 0.7 of the level width. With a width of 2000 and a scroll of 785, that
    // is 0.5 × 2000 × 0.7 = 700 px.
    float offset = ((float)mXScroll / (getWidth() - 430)) * getWidth() * 0.7f;
    if (getWidth() < 1024)
    {
      offset = 0;
    }

    // Train Tracks
    PaintShop.SCRATCH_DRAW_MATRIX.reset();
    PaintShop.SCRATCH_DRAW_MATRIX.setTranslate(0 - offset, 160);
    mTrainTracksShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);

    PaintShop.LEVEL_PAINT.setShader(mTrainTracksShader);
    // The track strip covers y 160 to 179, and each train car sits with its bottom on y = 160.
    canvas.drawRect(0, 160, canvas.getWidth(), 179, PaintShop.LEVEL_PAINT);

    // Train
    Bitmap train = mWorldContainer.getBitmapManager().getLevel(ITEM_TRAIN);
    // Three copies drawn end to end, each overlapping the previous one by 1 px (the -1 and -2
    // terms), so no gap shows between cars.
    canvas.drawBitmap(train, 0 - offset + mTrainPosition, 160 - train.getHeight(), null);
    canvas.drawBitmap(train, 0 - offset + mTrainPosition + train.getWidth() - 1, 160 - train.getHeight(), null);
    canvas.drawBitmap(train, 0 - offset + mTrainPosition + (train.getWidth() * 2) - 2, 160 - train.getHeight(), null);
  }

  // Buildings
  protected void drawBuildings(Canvas canvas)
  {
    int size = mBuildings.size();
    // The scroll is read from the world's current level rather than mXScroll, and the buildings
    // move 1:1 with it.
    int xOffset = mWorldContainer.getWorld().getLevel().getXScroll();
    for (int i = 0; i < size; i++)
    {
      Bitmap b = mWorldContainer.getBitmapManager().getLevel(BUILDINGS[mBuildings.get(i)]);
      // Bottoms sit on y = 184, the top of the sidewalk strip.
      canvas.drawBitmap(b, mBuildingOffsets.get(i) - xOffset, 184 - b.getHeight(), null);
    }
  }

  /**
   * When both rows are fixed the gap is 0. When only one side has a range, that side's minimum is
   * used. When both have ranges, the minimums and maximums are summed. For shop1 then shop2 that
   * gives -7 and 11, and nextInt(18) - 7 yields -7 to 10, where negative values overlap the
   * buildings.
   */
  private int getRandomPadding(int lastBuilding, int building)
  {
    int padding = 0;
    if ((BUILDING_PADDING_RANGE[lastBuilding].length == 1) && (BUILDING_PADDING_RANGE[building].length == 1))
    {
      // Do Nothing, padding is 0
    }
    else if ((BUILDING_PADDING_RANGE[lastBuilding].length == 1) && (BUILDING_PADDING_RANGE[building].length == 2))
    {
      padding = BUILDING_PADDING_RANGE[building][0];
    }
    else if ((BUILDING_PADDING_RANGE[lastBuilding].length == 2) && (BUILDING_PADDING_RANGE[building].length == 1))
    {
      padding = BUILDING_PADDING_RANGE[lastBuilding][0];
    }
    else
    {
      int paddingMin = BUILDING_PADDING_RANGE[lastBuilding][0] + BUILDING_PADDING_RANGE[building][0];
      int paddingMax = BUILDING_PADDING_RANGE[lastBuilding][1] + BUILDING_PADDING_RANGE[building][1];
      // nextInt needs a positive bound, and every two-element row in the table has max above min,
      // so the summed bound is always at least 2.
      padding = mRandom.nextInt(paddingMax - paddingMin) + paddingMin;
    }

    return padding;
  }

  @Override
  public void onUpdate(int deltaTime)
  {
    super.onUpdate(deltaTime);
    // The timer goes below zero while the flash shows, and it restarts once it passes minus
    // LIGHTNING_DURATION.
    mLightningTimer -= deltaTime;
    if (mLightningTimer < (0 - LIGHTNING_DURATION))
    {
      resetLightning();
    }
    // 0.04 px per ms is 40 px per second. Past -1024 the train wraps to getWidth() + TRAIN_HEIGHT
    // + 8, for example 2032 on a level 2000 wide.
    mTrainPosition -= deltaTime * TRAIN_SPEED;
    if (mTrainPosition < -1024)
    {
      mTrainPosition = getWidth() + (int) TRAIN_HEIGHT + 8;
    }
  }

  private void resetLightning()
  {
    Bitmap city = mWorldContainer.getBitmapManager().getLevel(BG_CITY);
    // Uses Math.random, not mRandom, so the bolt position is not tied to the level's random
    // source. It falls in [0, far-city width), and its parity picks the mirroring in
    // drawLightning.
    mLightningX = (int) (Math.random() * city.getWidth());
    mLightningTimer = LIGHTNING_TIMER;
  }

}
