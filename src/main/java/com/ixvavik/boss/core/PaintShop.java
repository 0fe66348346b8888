/*
 * Holds shared, static drawing state: configured Paint objects, the game font, reusable scratch
 * matrices, points and rectangles, and a table of tint filters. init must run before the font or
 * the filters are used. Until then FONT is null and every filter slot is empty.
 */
package com.ixvavik.boss.core;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;

public class PaintShop {

	public static final int STANDARD_COLOR_BLUE = 0xFF004ECF;
	public static final int STANDARD_COLOR_GREEN = 0xFF49CF00;
	public static final int STANDARD_COLOR_RED = 0xFFCF0000;

	public static final int COLOR_FILTER_INDEX_DARK = 360;
	public static final int COLOR_FILTER_INDEX_NEUTRAL = 361;
	public static final int COLOR_FILTER_INDEX_LIGHT = 362;

	public static final Paint LEVEL_PAINT = new Paint();
	public static final Paint STANDARD_PAINT = new Paint();
	public static final Paint TEXT_PAINT = new Paint();
	public static final Paint BITMAP_PAINT = new Paint();
	public static final Paint COLLISION_PAINT = new Paint();

	public static final Matrix SCRATCH_DRAW_MATRIX = new Matrix();
	public static final Matrix SCRATCH_UPDATE_MATRIX = new Matrix();
	/**
	 * The scratch objects are shared mutable singletons. Each use overwrites whatever the last
	 * caller left in them.
	 */
	public static final float[] SCRATCH_DRAW_FLOAT_POINT = new float[2];
	public static final float[] SCRATCH_UPDATE_FLOAT_POINT = new float[2];
	public static final float[] SCRATCH_DRAW_FLOAT_HSV = new float[3];
	public static final float[] SCRATCH_UPDATE_FLOAT_HSV = new float[3];
	public static final Rect SCRATCH_DRAW_RECT_SRC = new Rect();
	public static final Rect SCRATCH_DRAW_RECT_DST = new Rect();
	public static final Rect SCRATCH_UPDATE_RECT_SRC = new Rect();
	public static final Rect SCRATCH_UPDATE_RECT_DST = new Rect();

	public static final String FONT_FILE = "fonts/PressStart2P.ttf";
	public static Typeface FONT;

	// 0 -> 359 S=1 V=1 -- first free index is 360
	private static final ColorFilter[] COLOR_FILTERS = new ColorFilter[363];

	public static void init(AssetManager assetManager) {
		LEVEL_PAINT.setAntiAlias(false);
		LEVEL_PAINT.setFilterBitmap(false);
		BITMAP_PAINT.setAntiAlias(false);
		BITMAP_PAINT.setFilterBitmap(false);
		STANDARD_PAINT.setAntiAlias(false);
		COLLISION_PAINT.setAntiAlias(false);
		COLLISION_PAINT.setFilterBitmap(false);
		// The font is loaded from the app's assets. init needs the AssetManager for this step.
		FONT = Typeface.createFromAsset(assetManager, FONT_FILE);
		TEXT_PAINT.setAntiAlias(false);
		TEXT_PAINT.setColor(Color.WHITE);
		TEXT_PAINT.setTextAlign(Paint.Align.CENTER);
		TEXT_PAINT.setTypeface(FONT);
		TEXT_PAINT.setTextSize(8);
		createColorFilters();
	}

	private static void createColorFilters() {
		int hue = 0;
		float[] hsv = new float[3];
		hsv[1] = 1;
		hsv[2] = 1;
		while (hue < COLOR_FILTER_INDEX_DARK) {
			// SRC_IN keeps each pixel's alpha and replaces its colour with the filter colour, so a
			// sprite is tinted to a flat shade of this hue.
			COLOR_FILTERS[hue] = new PorterDuffColorFilter(Color.HSVToColor(hsv),
					PorterDuff.Mode.SRC_IN);
			hsv[0] += 1;
			hue += 1;
		}
		// dark grey
		hsv[1] = 0;
		hsv[2] = 0.4f;
		COLOR_FILTERS[COLOR_FILTER_INDEX_DARK] = new PorterDuffColorFilter(
				Color.HSVToColor(hsv), PorterDuff.Mode.SRC_IN);
		// grey
		hsv[2] = 0.6f;
		COLOR_FILTERS[COLOR_FILTER_INDEX_NEUTRAL] = new PorterDuffColorFilter(
				Color.HSVToColor(hsv), PorterDuff.Mode.SRC_IN);
		// near white
		hsv[2] = 0.95f;
		COLOR_FILTERS[COLOR_FILTER_INDEX_LIGHT] = new PorterDuffColorFilter(
				Color.HSVToColor(hsv), PorterDuff.Mode.SRC_IN);
	}

	public static ColorFilter getRandomColorFilter() {
		// Math.random is in [0, 1), so the index runs from 0 to 362 and the three grey filters can
		// also be chosen.
		return COLOR_FILTERS[(int) (Math.random() * COLOR_FILTERS.length)];
	}

	public static ColorFilter getColorFilterByHue(int hue) {
		// Valid hues are 0 to 362, with the grey indices included. Anything else throws
		// ArrayIndexOutOfBoundsException.
		return COLOR_FILTERS[hue];
	}

}
