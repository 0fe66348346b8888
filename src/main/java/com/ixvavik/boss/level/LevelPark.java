/*
 * Serves as the shared base for park levels: it supplies the drawable list that the index
 * constants point into, picks controller variants of tutorial images, and draws the parallax
 * background and the grass strip in the foreground. create builds three repeating bitmap shaders
 * from loaded level bitmaps and then calls createInteractives, createObjects and createTriggers,
 * in that order, for the subclass to fill in. drawBackground and drawForeground both use the
 * shared PaintShop scratch matrix and LEVEL_PAINT, so each draw resets the matrix, and the
 * foreground pass removes the paint's shader at the end.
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
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.ItemBlockingBasic;

public abstract class LevelPark extends Level
{
	/**
	 * Counter used only while the constants below are initialised: each constant takes the next
	 * value from 0, so TILE_GRASS is 0, BG_MOUNTAINS is 3 and TUTORIAL_12_CONTROLLER is 46. The
	 * constants are therefore positions in RES, and the two lists must stay in the same order and
	 * length (47 each).
	 */
	private static int index = 0;
	public static final int TILE_GRASS = index++;
	public static final int TILE_DIRT = index++;
	public static final int TILE_TREES = index++;
	public static final int BG_MOUNTAINS = index++;
	public static final int ITEM_LOG = index++;
	public static final int ITEM_SIGN1 = index++;
	public static final int ITEM_SIGN2 = index++;
	public static final int ITEM_SIGN3 = index++;
	public static final int ITEM_SIGN4 = index++;
	public static final int ITEM_SIGN5 = index++;
	public static final int ITEM_GATE_POST = index++;
	public static final int ITEM_GATE_DOOR = index++;
	public static final int ITEM_GATE_POST_CHAINLINK = index++;
	public static final int ITEM_GATE_DOOR_CHAINLINK = index++;
	public static final int ITEM_GATE_HOUSING_CONCRETE = index++;
	public static final int ITEM_GATE_DOOR_CONCRETE = index++;
	public static final int ITEM_KEYPAD_LOCKED = index++;
	public static final int ITEM_KEYPAD_OPEN = index++;
	public static final int ITEM_BUILDING1 = index++;
	public static final int ITEM_BUILDING2 = index++;
	public static final int ITEM_BOSS_BASE = index++;
	public static final int ITEM_BOSS_BELT = index++;
	public static final int ITEM_BOSS_WHEEL = index++;
	public static final int TUTORIAL_0 = index++;
	public static final int TUTORIAL_1 = index++;
	public static final int TUTORIAL_2 = index++;
	public static final int TUTORIAL_3 = index++;
	public static final int TUTORIAL_4 = index++;
	public static final int TUTORIAL_5 = index++;
	public static final int TUTORIAL_6 = index++;
	public static final int TUTORIAL_7 = index++;
	public static final int TUTORIAL_8 = index++;
	public static final int TUTORIAL_9 = index++;
	public static final int TUTORIAL_10 = index++;
	public static final int TUTORIAL_11 = index++;
	public static final int TUTORIAL_12 = index++;
	public static final int TUTORIAL_1_CONTROLLER = index++;
	public static final int TUTORIAL_2_CONTROLLER = index++;
	public static final int TUTORIAL_3_CONTROLLER = index++;
	public static final int TUTORIAL_5_CONTROLLER = index++;
	public static final int TUTORIAL_6_CONTROLLER = index++;
	public static final int TUTORIAL_7_CONTROLLER = index++;
	public static final int TUTORIAL_8_CONTROLLER = index++;
	public static final int TUTORIAL_9_CONTROLLER = index++;
	public static final int TUTORIAL_10_CONTROLLER = index++;
	public static final int TUTORIAL_11_CONTROLLER = index++;
	public static final int TUTORIAL_12_CONTROLLER = index++;
	/**
	 * Position N here must hold the drawable for the constant whose value is N; inserting an entry
	 * without a matching constant at the same place shifts every image after it. getLevelResources
	 * hands out this same array instance.
	 */
	private static final int[] RES = new int[] {
		R.drawable.level_tile_grass,
		R.drawable.level_tile_dirt,
		R.drawable.level_bg_trees,
		R.drawable.level_bg_mountains,
		R.drawable.level_item_log,
		R.drawable.level_park_sign1,
		R.drawable.level_park_sign2,
		R.drawable.level_park_sign3,
		R.drawable.level_park_sign4,
		R.drawable.level_park_sign5,
		R.drawable.level_park_gate_post,
		R.drawable.level_park_gate_door,
		R.drawable.level_gate_chainlink_post,
		R.drawable.level_gate_chainlink_door,
		R.drawable.level_gate_housing2,
		R.drawable.level_gate_door2,
		R.drawable.level_keypad_locked,
		R.drawable.level_keypad_open,
		R.drawable.level_park_building1,
		R.drawable.level_park_building2,
		R.drawable.boss_saw_base,
		R.drawable.boss_saw_belt,
		R.drawable.boss_saw_wheel,
		R.drawable.ui_tutorial_top,
		R.drawable.ui_tutorial_movement_human,
		R.drawable.ui_tutorial_jump_human,
		R.drawable.ui_tutorial_tap_human,
		R.drawable.ui_tutorial_minigame,
		R.drawable.ui_tutorial_mount,
		R.drawable.ui_tutorial_tap_suit,
		R.drawable.ui_tutorial_weapon_switch,
		R.drawable.ui_tutorial_guard,
		R.drawable.ui_tutorial_smash,
		R.drawable.ui_tutorial_dismount,
		R.drawable.ui_tutorial_fly,
		R.drawable.ui_tutorial_descend,
		R.drawable.ui_tutorial_movement_human_controller,
		R.drawable.ui_tutorial_jump_human_controller,
		R.drawable.ui_tutorial_tap_human_controller,
		R.drawable.ui_tutorial_mount_controller,
		R.drawable.ui_tutorial_tap_suit_controller,
		R.drawable.ui_tutorial_weapon_switch_controller,
		R.drawable.ui_tutorial_guard_controller,
		R.drawable.ui_tutorial_smash_controller,
		R.drawable.ui_tutorial_dismount_controller,
		R.drawable.ui_tutorial_fly_controller,
		R.drawable.ui_tutorial_descend_controller
	};
	
	/**
	 * These stay null until create runs, so the draw methods depend on create having been called
	 * first.
	 */
	private BitmapShader mTopShader;
	private BitmapShader mDirtShader;
	private BitmapShader mTreeShader;
	
	public LevelPark(WorldContainer wc, int levelID, int nextLevelID)
	{
		super(wc, levelID, nextLevelID);
	}
	
	@Override
	public int[] getLevelResources()
	{
		return RES;
	}
	
	/**
	 * Returns a RES index. The swap happens when the controller option is on or hardware is true.
	 * Example: TUTORIAL_1 (24) becomes TUTORIAL_1_CONTROLLER (36). TUTORIAL_0, TUTORIAL_4 and any
	 * other value come back unchanged, because they have no controller image.
	 */
	public static int getTutorialRes(int tutorialRes, boolean hardware)
	{
		if (SettingsBoss.isOptionController() || hardware)
		{
			// Swap in the controller variant of the tutorial image, if one exists
			if (tutorialRes == TUTORIAL_1)
			{
				tutorialRes = TUTORIAL_1_CONTROLLER;
			}
			else if (tutorialRes == TUTORIAL_2)
			{
				tutorialRes = TUTORIAL_2_CONTROLLER;
			}
			else if (tutorialRes == TUTORIAL_3)
			{
				tutorialRes = TUTORIAL_3_CONTROLLER;
			}
			else if (tutorialRes == TUTORIAL_5)
			{
				tutorialRes = TUTORIAL_5_CONTROLLER;
			}
			else if (tutorialRes == TUTORIAL_6)
			{
				tutorialRes = TUTORIAL_6_CONTROLLER;
			}
			else if (tutorialRes == TUTORIAL_7)
			{
				tutorialRes = TUTORIAL_7_CONTROLLER;
			}
			else if (tutorialRes == TUTORIAL_8)
			{
				tutorialRes = TUTORIAL_8_CONTROLLER;
			}
			else if (tutorialRes == TUTORIAL_9)
			{
				tutorialRes = TUTORIAL_9_CONTROLLER;
			}
			else if (tutorialRes == TUTORIAL_10)
			{
				tutorialRes = TUTORIAL_10_CONTROLLER;
			}
			else if (tutorialRes == TUTORIAL_11)
			{
				tutorialRes = TUTORIAL_11_CONTROLLER;
			}
			else if (tutorialRes == TUTORIAL_12)
			{
				tutorialRes = TUTORIAL_12_CONTROLLER;
			}
		}
		return tutorialRes;
	}

	@Override
	public int getLevelMusic()
	{
		return AppBoss.MUSIC_LEVEL_C;
	}
	
	@Override
	public int getBackgroundWidth()
	{
		return 640;
	}

	@Override
	public void create(boolean reset)
	{
		// REPEAT on both axes lets a rect larger than the bitmap tile the image instead of
		// stretching its edge pixels.
		mTopShader = new BitmapShader(mWorldContainer.getBitmapManager().getLevel(TILE_GRASS), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mDirtShader = new BitmapShader(mWorldContainer.getBitmapManager().getLevel(TILE_DIRT), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mTreeShader = new BitmapShader(mWorldContainer.getBitmapManager().getLevel(TILE_TREES), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		// Subclasses can rely on the shaders already being set when these three hooks run.
		createInteractives(reset);
		createObjects(reset);
		createTriggers(reset);
	}
	
	/**
	 * Logs go only into the spawn list, not into mInteractives, so they are plain blocking
	 * scenery.
	 */
	protected void createLog(int x, int y)
	{
		ItemBlockingBasic log = new ItemBlockingBasic(mWorldContainer, x, y, mWorldContainer.getBitmapManager().getLevel(ITEM_LOG));
		mWorldContainer.getWorld().getSpawnList().add(log);
	}
	
	@Override
	public void drawBackground(Screen screen, Canvas canvas)
	{
		// Mountain scroll lags behind the main screen scroll
		Bitmap b = mWorldContainer.getBitmapManager().getLevel(BG_MOUNTAINS);
		// Mountain offset grows linearly with scroll: it is 0 at mXScroll 0 and reaches
		// b.getWidth() - 430 when mXScroll reaches getWidth() - 430. Example: a level 2048 wide
		// with an 830-wide bitmap at scroll 809 gives 809 * 400 / 1618 = 200. The cast applies to
		// the product, so the division is done in float.
		float offset = (float) (mXScroll * (b.getWidth() - 430)) / (getWidth() - 430);
		canvas.drawBitmap(b, -offset, 0, null);
		
		// Trees draw offset from bottom, continued in fill rect
		b = mWorldContainer.getBitmapManager().getLevel(TILE_TREES);
		// Example: a tree bitmap 100 high gives treesY = 184 - 110 = 74. The half-scale far band
		// then covers 74..124, and the full-size near band covers 84..184.
		int treesY = (int)(184 - b.getHeight() * 1.1f);
		PaintShop.SCRATCH_DRAW_MATRIX.reset();
		PaintShop.SCRATCH_DRAW_MATRIX.setScale(0.5f, 0.5f);
		// Far trees move at 0.6 of the scroll, near trees at 0.8 and dirt at the full scroll,
		// which gives the layers their depth.
		PaintShop.SCRATCH_DRAW_MATRIX.postTranslate(-mXScroll * 0.6f, treesY);
		mTreeShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
		// LEVEL_PAINT keeps this shader across the next draws until another one is set. The tree
		// shader is switched only through its local matrix, so the second band reuses the same
		// paint.
		PaintShop.LEVEL_PAINT.setShader(mTreeShader);
		// Trees are scaled 50%, so the rect is half the bitmap height
		canvas.drawRect(0, treesY, canvas.getWidth(), treesY + b.getHeight() / 2, PaintShop.LEVEL_PAINT);
		// The reset drops the 0.5 scale, so the near band draws the trees at full size.
		PaintShop.SCRATCH_DRAW_MATRIX.reset();
		PaintShop.SCRATCH_DRAW_MATRIX.postTranslate(-mXScroll * 0.8f, 184 - b.getHeight());
		mTreeShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
		canvas.drawRect(0, 184 - b.getHeight(), canvas.getWidth(), 184, PaintShop.LEVEL_PAINT);
		
		// Ground fill
		PaintShop.SCRATCH_DRAW_MATRIX.reset();
		// The tile pattern is anchored at y 184 while the rect starts at 188. Rows 181..188 are
		// covered by the grass strip drawn in drawForeground.
		PaintShop.SCRATCH_DRAW_MATRIX.postTranslate(-mXScroll, 184);
		mDirtShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
		PaintShop.LEVEL_PAINT.setShader(mDirtShader);
		canvas.drawRect(0, 188, canvas.getWidth(), canvas.getHeight(), PaintShop.LEVEL_PAINT);
	}

	@Override
	public void drawForeground(Screen screen, Canvas canvas)
	{
		// Grass top drawn over the top of dirt
		PaintShop.SCRATCH_DRAW_MATRIX.reset();
		// The grass moves at the full scroll, like the dirt, so the two stay aligned.
		PaintShop.SCRATCH_DRAW_MATRIX.postTranslate(-mXScroll, 181);
		mTopShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
		PaintShop.LEVEL_PAINT.setShader(mTopShader);
		canvas.drawRect(0, 181, canvas.getWidth(), 188, PaintShop.LEVEL_PAINT);
		// Clearing the shader keeps later users of the shared LEVEL_PAINT from drawing with the
		// grass tile.
		PaintShop.LEVEL_PAINT.setShader(null);
	}
}
