/*
 * Shows a loading screen with a progress bar while tracking load progress. Text and bar are drawn
 * onto a fixed 430×240 bitmap cache, which is blitted scaled to the real canvas. The first draw
 * measures the canvas and fixes the scale used to map those fixed coordinates to screen pixels.
 */
package com.ixvavik.boss.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.ixvavik.boss.R;
import com.ixvavik.boss.ui.Interface;

public class Measure extends View implements LoadUpdateListener {

	private final static int LOAD_BAR_WIDTH = 120;

	private float mViewScale;
	private boolean mMeasured;

	private Bitmap mCache;
	private Canvas mCacheCanvas;
	private Rect mCacheSrc;
	private Rect mCacheDst;

	private int mLoadStep;
	private int mLoadTotal;

	public Measure(Context context) {
		super(context);
		mViewScale = 1;
		mMeasured = false;
		init();
	}

	public Measure(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mViewScale = 1;
		mMeasured = false;
		init();
	}

	public Measure(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewScale = 1;
		mMeasured = false;
		init();
	}

	private void init() {
		mCache = Bitmap.createBitmap(430, 240, Bitmap.Config.ARGB_8888);
		mCacheCanvas = new Canvas(mCache);
	}

	/**
	 * The scale comes from the shorter side, treated as the landscape height. For example, a
	 * 480×800 canvas is swapped to 800×480, which gives a scale of 2.0 and an 800×480 destination
	 * rectangle.
	 */
	private void realMeasure(Canvas c) {
		float w = c.getWidth();
		float h = c.getHeight();
		if (h > w) {
			// assume landscape is stretched across wider dimension
			w = c.getHeight();
			h = c.getWidth();
		}
		// used when mapping fake to real coords
		mViewScale = h / 240.0f;
		Log.v("boss", "viewScale = " + mViewScale);
		// draw on cache at max use
		mCacheSrc = new Rect(0, 0, 430, 240);
		// draw cache on canvas but scale to real size
		mCacheDst = new Rect(0, 0, (int) w, (int) h);
		mMeasured = true;
	}

	@Override
	public void draw(Canvas c) {
		super.draw(c);
		if (!mMeasured) {
			realMeasure(c);
		}
		PaintShop.TEXT_PAINT.setColor(Color.WHITE);
		PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.CENTER);
		Interface.drawShadowText(mCacheCanvas, getResources().getString(
				R.string.game_loading), 215, 124, 1, PaintShop.TEXT_PAINT);
		// blit cache onto screen
		c.drawBitmap(mCache, mCacheSrc, mCacheDst, PaintShop.BITMAP_PAINT);
		// draw loading bar
		PaintShop.STANDARD_PAINT.setColor(0xFF222222);
		// This dark rectangle lies one pixel outside the 120-pixel bar on every side, framing it.
		mCacheCanvas.drawRect(154, 139, 276, 145, PaintShop.STANDARD_PAINT);
		// The bar fills in proportion to progress. For example, 3 of 6 steps gives p = 0.5, a
		// 60-pixel fill, and a right edge at x = 215 in cache coordinates. mLoadTotal must be set
		// before the first draw.
		float p = (float) mLoadStep / (float) mLoadTotal;
		PaintShop.STANDARD_PAINT.setColor(Color.WHITE);
		mCacheCanvas.drawRect(155, 140, 155 + p * LOAD_BAR_WIDTH, 144,
				PaintShop.STANDARD_PAINT);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.INVISIBLE) {
			if (mMeasured) {
				// The cache bitmap is freed once the view is hidden. This only happens after a
				// measured draw.
				mCache.recycle();
			}
		}
	}

	public boolean isMeasured() {
		return mMeasured;
	}

	public float getViewScale() {
		return mViewScale;
	}

	@Override
	public void setLoadStepTotal(int steps) {
		mLoadTotal = steps;
	}

	@Override
	public void updateLoadStep(int step) {
		// The step is added to a running count, not stored as an absolute position. postInvalidate
		// lets progress be reported from a thread other than the UI thread.
		mLoadStep += step;
		postInvalidate();
	}

}
