/*
 * Holds one suburb house as a type, a draw scale, a ground baseline and a bitmask of extras that
 * is rolled once in the constructor. getWidth and draw both find the building and garage bitmaps
 * through LevelSuburb index helpers and BitmapManager, so the space reserved for a house matches
 * what draw places. draw paints the building, then the garage and trees, then the hedge and fences
 * through drawFront. drawFront picks a narrow or wide piece for each side from FENCE_LIST.
 */
package com.ixvavik.boss.level;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Util;

import java.util.Random;

/**
 * A single house in a suburb level. These aren't very important to gameplay, but add a lot of style
 * and visual flair.
 */
public class House {
	// TODO: Replace with an ENUM or handle directly? Or make an object?
	public static final int TYPE_REG_1 = 0;
	public static final int TYPE_REG_2 = 1;
	public static final int TYPE_WINGED = 2;
	public static final int TYPE_COLONIAL = 3;
	public static final int TYPE_ATTACHED = 4;
	/**
	 * Type values are used as row indexes into FENCE_LIST and YARD_LIST, so they must stay 0 to 4
	 * in this order.
	 */
	public static final int[] TYPE_LIST = new int[] { TYPE_REG_1, TYPE_REG_2, TYPE_WINGED, TYPE_COLONIAL, TYPE_ATTACHED };

	public static final int SIDE_NONE = -1;
	public static final int SIDE_NORMAL = 0;
	public static final int SIDE_WIDE = 1;
	/**
	 * One row per house type, holding the front piece style for the left side and then the right
	 * side; the attached type has no right piece.
	 */
	public static final int[][] FENCE_LIST = new int[][] {
		new int[] { SIDE_NORMAL, SIDE_NORMAL },
		new int[] { SIDE_NORMAL, SIDE_NORMAL },
		new int[] { SIDE_NORMAL, SIDE_WIDE },
		new int[] { SIDE_WIDE, SIDE_WIDE },
		new int[] { SIDE_NORMAL, SIDE_NONE } };
	/**
	 * One row per house type, saying whether a tree may stand on the left and on the right; the
	 * attached type has no right yard.
	 */
	public static final boolean[][] YARD_LIST = new boolean[][] {
		new boolean[] { true, true },
		new boolean[] { true, true },
		new boolean[] { true, true },
		new boolean[] { true, true },
		new boolean[] { true, false } };

	/**
	 * Each extra is its own bit, and every generator adds a given bit at most once, so summing
	 * them with += gives the same result as OR.
	 */
	public static final int EXTRA_TREE1_LEFT = 0x01;
	public static final int EXTRA_TREE1_RIGHT = 0x02;
	public static final int EXTRA_TREE2_LEFT = 0x04;
	public static final int EXTRA_TREE2_RIGHT = 0x08;
	public static final int EXTRA_HEDGE = 0x10;
	public static final int EXTRA_FENCE_WHITE = 0x20;
	public static final int EXTRA_FENCE_BLACK = 0x40;
	public static final int EXTRA_GARAGE = 0x80;

	private final int mType;
	private final float mScale;
	private final int mBaseY;
	private final int mExtras;

	public House(int type, Random rand, float scale) {
		mType = type;
		mScale = scale;
		// Bitmaps are drawn with their bottom edge on this baseline: 184 for full-scale houses and
		// 166 for any other scale.
		mBaseY = mScale == 1 ? 184 : 166;

		// Only houses at exactly scale 1 get extras. This keeps draw's unscaled garage, tree and
		// fence drawing away from scaled houses.
		mExtras = mScale == 1 ? generateExtras(mType, rand) : 0;
	}

	public int getType() {
		return mType;
	}

	public int getExtras() {
		return mExtras;
	}

	private static int generateExtras(int type, Random rand) {
		int extras = 0;
		if (typeHasGarage(type)) {
			extras += generateGarage(rand);
		}

		extras += generateTrees(type, rand);
		extras += generateFenceHedge(rand);

		return extras;
	}

	private static int generateFenceHedge(Random rand) {
		int extras = 0;

		// A fence appears about 40% of the time, white or black with even odds but never both; a
		// hedge appears about 60% of the time on its own.
		if (rand.nextFloat() > 0.6f) {
			extras += rand.nextFloat() > 0.5f ? EXTRA_FENCE_WHITE : EXTRA_FENCE_BLACK;
		}

		if (rand.nextFloat() > 0.4f) {
			extras += EXTRA_HEDGE;
		}

		return extras;
	}

	private static int generateGarage(Random rand) {
		// A garage appears about 20% of the time.
		return rand.nextFloat() < 0.8f ? 0 : EXTRA_GARAGE;
	}

	private static boolean typeHasGarage(int type) {
		return type == TYPE_REG_1 || type == TYPE_REG_2;
	}

	private static int generateTrees(int type, Random rand) {
		int extras = 0;

		// Each side gets a tree with chance 0.3 if its yard allows one, then tree 1 or tree 2 with
		// even odds. The extra roll is taken only when the first roll passes, so the sequence
		// drawn from rand depends on earlier outcomes.
		float trimPercent = 0.7f;

		// TODO: Cache a card of MxN packs to deal out and take from. Otherwise this is Monte Carlo
		if (rand.nextFloat() > trimPercent && YARD_LIST[type][0]) {
			extras += rand.nextFloat() > 0.5f ? EXTRA_TREE1_LEFT : EXTRA_TREE2_LEFT;
		}

		if (rand.nextFloat() > trimPercent && YARD_LIST[type][1]) {
			extras += rand.nextFloat() > 0.5f ? EXTRA_TREE1_RIGHT : EXTRA_TREE2_RIGHT;
		}

		return extras;
	}

	public int getWidth(BitmapManager bitmapManager) {
		Bitmap bitmapBuilding = bitmapManager.getLevel(LevelSuburb.getHouseBitmapIndex(this));

		// Width is the building plus 16 of padding, plus the garage and an 8 gap if there is one.
		// For example, a 100 building with a 40 garage gives 16+100+48=164.
		int ret = 16;
		ret += bitmapBuilding.getWidth();

		if (Util.masked(mExtras, House.EXTRA_GARAGE)) {
			Bitmap bitmapGarage = bitmapManager.getLevel(LevelSuburb.getGarageBitmapIndex(this));
			ret += bitmapGarage.getWidth() + 8;
		}

		return ret;
	}

	public void draw(Canvas canvas, BitmapManager bitmapManager, int x) {
		Bitmap bitmapBuilding = bitmapManager.getLevel(LevelSuburb.getHouseBitmapIndex(this));

		PaintShop.SCRATCH_DRAW_MATRIX.reset();
		// Shifting up by the height puts the bitmap's bottom-left at the origin, so scaling keeps
		// it on mBaseY. With height 80 and scale 0.5, the top lands at mBaseY-40.
		PaintShop.SCRATCH_DRAW_MATRIX.setTranslate(0, -bitmapBuilding.getHeight());
		PaintShop.SCRATCH_DRAW_MATRIX.postScale(mScale, mScale);
		PaintShop.SCRATCH_DRAW_MATRIX.postTranslate(x, mBaseY);
		canvas.drawBitmap(bitmapBuilding, PaintShop.SCRATCH_DRAW_MATRIX, PaintShop.BITMAP_PAINT);
		// Resets the shared paint to full opacity so alpha set earlier does not carry into later
		// draws.
		PaintShop.BITMAP_PAINT.setAlpha(255);

		if (Util.masked(mExtras, EXTRA_GARAGE)) {
			Bitmap bitmapGarage = bitmapManager.getLevel(LevelSuburb.getGarageBitmapIndex(this));
			// The 8 gap here matches the one added in getWidth.
			canvas.drawBitmap(
					bitmapGarage,
					x + 8 + bitmapBuilding.getWidth(),
					(float)(mBaseY - bitmapGarage.getHeight()),
					null);
		}

		if (Util.masked(mExtras, EXTRA_TREE1_LEFT) || Util.masked(mExtras, EXTRA_TREE2_LEFT)) {
			Bitmap bitmapTree = bitmapManager.getLevel(Util.masked(mExtras,
					EXTRA_TREE1_LEFT) ? LevelSuburb.ITEM_TREE1 : LevelSuburb.ITEM_TREE2);

			// The tree is centred 10 in from the building's left edge and sits 4 above the
			// baseline.
			canvas.drawBitmap(
					bitmapTree,
					x - (bitmapTree.getWidth() / 2) + 10,
					(float)(mBaseY - bitmapTree.getHeight() - 4),
					null);
		}

		if (Util.masked(mExtras, EXTRA_TREE1_RIGHT) || Util.masked(mExtras, EXTRA_TREE2_RIGHT)) {
			Bitmap bitmapTree = bitmapManager.getLevel(Util.masked(mExtras,
					EXTRA_TREE1_RIGHT) ? LevelSuburb.ITEM_TREE1 : LevelSuburb.ITEM_TREE2);

			canvas.drawBitmap(
					bitmapTree,
					x + bitmapBuilding.getWidth() - (bitmapTree.getWidth() / 2) - 10,
					(float)(mBaseY - bitmapTree.getHeight() - 4),
					null);
		}

		// Front pieces are drawn after the trees so they cover the tree bases.
		if (Util.masked(mExtras, EXTRA_HEDGE)) {
			drawFront(
					canvas,
					bitmapManager,
					EXTRA_HEDGE,
					x,
					x + bitmapBuilding.getWidth());
		}

		if (Util.masked(mExtras, EXTRA_FENCE_WHITE)) {
			drawFront(
					canvas,
					bitmapManager,
					EXTRA_FENCE_WHITE,
					x,
					x + bitmapBuilding.getWidth());
		}

		if (Util.masked(mExtras, EXTRA_FENCE_BLACK)) {
			drawFront(
					canvas,
					bitmapManager,
					EXTRA_FENCE_BLACK,
					x,
					x + bitmapBuilding.getWidth());
		}
	}

	// TODO: Sad that we have two tests of this.
	private void drawFront(Canvas canvas, BitmapManager bitmapManager, int which, int xLeft, int xRight) {
		// Long and stupid, but who cares - just what the values are.
		int itemLeft = LevelSuburb.ITEM_HEDGE;
		int itemRight = LevelSuburb.ITEM_HEDGE;
		switch (which) {
		case EXTRA_HEDGE:
			itemLeft = FENCE_LIST[mType][0] == SIDE_WIDE ? LevelSuburb.ITEM_HEDGE_WIDE
					: LevelSuburb.ITEM_HEDGE;
			itemRight = FENCE_LIST[mType][1] == SIDE_WIDE ? LevelSuburb.ITEM_HEDGE_WIDE
					: LevelSuburb.ITEM_HEDGE;
			break;

		case EXTRA_FENCE_WHITE:
			itemLeft = FENCE_LIST[mType][0] == SIDE_WIDE ? LevelSuburb.ITEM_FENCE_WHITE_WIDE
					: LevelSuburb.ITEM_FENCE_WHITE;
			itemRight = FENCE_LIST[mType][1] == SIDE_WIDE ? LevelSuburb.ITEM_FENCE_WHITE_WIDE
					: LevelSuburb.ITEM_FENCE_WHITE;
			break;

		case EXTRA_FENCE_BLACK:
			itemLeft = FENCE_LIST[mType][0] == SIDE_WIDE ? LevelSuburb.ITEM_FENCE_BLACK_WIDE
					: LevelSuburb.ITEM_FENCE_BLACK;
			itemRight = FENCE_LIST[mType][1] == SIDE_WIDE ? LevelSuburb.ITEM_FENCE_BLACK_WIDE
					: LevelSuburb.ITEM_FENCE_BLACK;
			break;

		default:
			return;
		}

		Bitmap leftSide = bitmapManager.getLevel(itemLeft);
		Bitmap rightSide = bitmapManager.getLevel(itemRight);

		// A SIDE_NONE side is skipped. The left piece starts 4 before the building, the right
		// piece ends 4 past it, and both sit 1 above the baseline.
		if (FENCE_LIST[mType][0] != SIDE_NONE) {
			canvas.drawBitmap(leftSide, xLeft - 4, mBaseY - leftSide.getHeight() - 1, null);
		}

		if (FENCE_LIST[mType][1] != SIDE_NONE) {
			canvas.drawBitmap(
					rightSide,
					xRight - rightSide.getWidth() + 4,
					mBaseY - rightSide.getHeight() - 1,
					null);
		}
	}
}
