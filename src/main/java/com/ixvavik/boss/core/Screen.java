/*
 * Game view that renders everything into a fixed 430 by 240 bitmap and stretches it over the view,
 * and routes touch and generic motion input. init must run once the view has a size; until then
 * draw and onUpdate do nothing. postInvalidate sets mDrawing, and draw then paints the world when
 * no mini game is active, then the interface, blits the bitmap and clears the flag. The world
 * layer is the background, a locked copy of the world's objects and the foreground, all shifted by
 * the shake offset. onUpdate drives the input handler, the interface and the decaying shake, and
 * touches reach the interface before the mini game or input handler.
 */
package com.ixvavik.boss.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.mini.MiniGame;
import com.ixvavik.boss.ui.InputHandlerController;
import com.ixvavik.boss.ui.InputHandlerShared;
import com.ixvavik.boss.ui.InputHandlerTouch;
import com.ixvavik.boss.ui.Interface;
import com.ixvavik.boss.ui.Tutorial;

import java.util.ArrayList;
import java.util.List;

public class Screen extends View {
    /**
     * Landscape size of the view in pixels; after init the width is the larger side.
     */
    private float mViewWidth;
	private float mViewHeight;

	private WorldContainer mWorldContainer;
	private Interface mInterface;
	
	private InputHandlerShared mInputHandlerSwipe;
	private InputHandlerShared mInputHandlerController;
	
	/**
	 * Fixed 430 × 240 backbuffer that all drawing targets; mCacheDst stretches it over the view.
	 */
	private Bitmap mCache;
	private Canvas mCacheCanvas;
	private Rect mCacheSrc;
	private Rect mCacheDst;
	
	/**
	 * Reused every frame as a snapshot of the world's object list.
	 */
	private ArrayList<WorldObject> mDrawObjects;
	
	/**
	 * Set by postInvalidate and cleared by draw, so repeated requests before a draw merge into
	 * one.
	 */
	private boolean mDrawing = false;
	private boolean mMeasured = false;

    private Tutorial mActiveTutorial = null;
    private boolean mWaiting = false;
    private boolean mManualActionLock = false;
    private boolean mClip = true;
	
	/**
	 * Update units between picks of a new shake offset.
	 */
	private static final int SHAKE_TIMER = 30;
	private int mShakeTimerSwap = 0;
	private float mShakeAmount = 0;
	private float mShakeFade = 0;
	/**
	 * Vertical offset in cache pixels, applied to world drawing and to cache pixel access.
	 */
	private float mShakeY = 0;
	
	public static final int Z_INDEX_MIN = -9999;
	public static final int Z_INDEX_MAX = 9999;

	private long mDrawTotal = 0;
	private int mDrawCount = 0;
	
	public Screen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public Screen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Screen(Context context) {
		super(context);
	}
	
	public Interface getInterface() {
		return mInterface;
	}
	
	/**
	 * Chosen from the setting on every call, so toggling the controller option switches handlers
	 * at once; both are null before init.
	 */
	public InputHandlerShared getInputHandler() {
        if(SettingsBoss.isOptionController())
            return mInputHandlerController;
        else
            return mInputHandlerSwipe;
    }
	
	/**
	 * Must run after layout because it reads getWidth and getHeight; a 1080 × 1920 portrait view
	 * is taken as 1920 × 1080.
	 */
	public void init(float density) {
        Log.v("boss", "screen init " + getWidth() + " x " + getHeight());
		mViewWidth = getWidth();
		mViewHeight = getHeight();
		
		// always treat the view as landscape
		if(mViewHeight > mViewWidth) {
			mViewWidth = getHeight();
			mViewHeight = getWidth();
		}
		
		mCacheSrc = new Rect(0, 0, 430, 240);
		mCacheDst = new Rect(0, 0, (int) mViewWidth, (int) mViewHeight);
		mCache = Bitmap.createBitmap(mCacheSrc.width(), mCacheSrc.height(), Bitmap.Config.ARGB_8888);
		mCacheCanvas = new Canvas(mCache);
		
		mDrawObjects = new ArrayList<WorldObject>();
		
		mInputHandlerSwipe = new InputHandlerTouch(this);

        mInputHandlerController = new InputHandlerController(this);

        mInterface = new Interface(this);
		
		mMeasured = true;
	}
	
	public void setWorldContainer(WorldContainer value) {
		mWorldContainer = value;
	}
	
	public WorldContainer getWorldContainer() { return mWorldContainer; }
	
	public boolean isWaiting() { return mWaiting; }
	public void setActiveTutorial(Tutorial active) { mActiveTutorial = active; }
	public Tutorial getActiveTutorial() { return mActiveTutorial; }
	public boolean isActiveTutorial() { return mActiveTutorial != null; }

    public void setClip(boolean clip) { mClip = clip; }
	
	public void shake(float amount, float fade) {
		mShakeAmount = amount;
		mShakeFade = fade;
	}
	
	/**
	 * Adds the shake offset so the read hits what is on screen; the int += truncates, so y 10 with
	 * offset 2.7 reads row 12, and out-of-range coordinates clamp to the edge.
	 */
	public int getCachePixel(int x, int y) {
		y += mShakeY;
		return mCache.getPixel(limitCachePixelX(x), limitCachePixelY(y));
	}
	
	/**
	 * Writes that land outside the cache after the shake offset are dropped instead of clamped.
	 */
	public void setCachePixel(int x, int y, int color) {
		y += mShakeY;
		if(x != limitCachePixelX(x) || y != limitCachePixelY(y))
			return;
		mCache.setPixel(x, y, color);
	}
	
	public int limitCachePixelX(int x) {
		if(x < 0) x = 0;
		else if(x > mCache.getWidth() - 1) x = mCache.getWidth() - 1;
		return x;
	}
	
	public int limitCachePixelY(int y) {
		if(y < 0) y = 0;
		else if(y > mCache.getHeight() - 1) y = mCache.getHeight() - 1;
		return y;
	}
	
	public boolean isMeasured() {
		return mMeasured;
	}
	
	public float getViewWidth() {
		return mViewWidth;
	}
	
	public float getViewHeight() {
		return mViewHeight;
	}
	
	/**
	 * Maps a view coordinate to cache space: on a 1920-wide view, x 960 gives 215.
	 */
	public int reverseX(float x) {
		return (int) ((x / mViewWidth) * 430.0F);
	}
	
	public int reverseY(float y) {
		return (int) ((y / mViewHeight) * 240.0F);
	}

    /**
     * Returns false without dispatching while a mini game is active.
     */
    public boolean onGenericMotionEventCompat(MotionEvent ev) {
        MiniGame miniGame = mWorldContainer.getWorld().getLevel().getActiveMiniGame();
        if(miniGame != null) {
            // mini games take no generic motion input
        } else {
            return getInputHandler().onGenericMotionEvent(ev);
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent e) {
        // The interface gets first pick, and only touches it leaves unhandled reach the mini game
        // or the input handler; every event is reported as consumed.
        boolean result = mInterface.onTouchEvent(e);
		if(!result) {
            MiniGame miniGame = mWorldContainer.getWorld().getLevel().getActiveMiniGame();
			if(miniGame != null) {
                // mini game
                miniGame.onTouchEvent(e);
            } else {
                getInputHandler().onTouchEvent(e);
            }
		}
		
		return true;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Skips painting unless postInvalidate has set mDrawing.
		if(!mDrawing)
			return;
		
		if(!mMeasured) {
			// drawn before init(); skip until measured
			mDrawing = false;
			return;
		}

        // mini game?
        MiniGame miniGame = mWorldContainer.getWorld().getLevel().getActiveMiniGame();
        // With a mini game active the world layer is skipped and the mini game is passed to the
        // interface draw.
        if(miniGame == null) {
            drawWorld();
        }
        mInterface.draw(mCacheCanvas, getInputHandler(), miniGame);
		
		canvas.drawBitmap(mCache, mCacheSrc, mCacheDst, PaintShop.BITMAP_PAINT);
		
		mDrawing = false;
	}

	private void drawWorld() {
        // shake
        mCacheCanvas.save(Canvas.MATRIX_SAVE_FLAG);
        mCacheCanvas.translate(0, mShakeY);

        // background
        mCacheCanvas.save(Canvas.CLIP_SAVE_FLAG);
        // Background and foreground are clipped to cache rows 24 to 208.
        mCacheCanvas.clipRect(0, 24, mCacheCanvas.getWidth(), 208);
        mWorldContainer.getWorld().getLevel().drawBackground(this, mCacheCanvas);
        mCacheCanvas.restore();

        // draw world objects
        mCacheCanvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG);
        // Objects use the same band but stop at row 184 unless setClip(false) was called.
        mCacheCanvas.clipRect(0, 24, mCacheCanvas.getWidth(), mClip ? 184 : 208);

        // copy the shared object list while holding its lock
        List<WorldObject> gameObjects = mWorldContainer.getWorld().getObjects();
        // The list's lock is held only while copying, so object drawing runs on the snapshot
        // without it.
        synchronized (gameObjects) {
            mDrawObjects.clear();
            int total = gameObjects.size();
            for(int i = 0; i < total; i++)
                mDrawObjects.add(gameObjects.get(i));
        }
		
		// draw world objects, dohickeys, etc
		drawObjects(mCacheCanvas);

        // clean up on the way out, please!
        mCacheCanvas.restore();

        // foreground
        mCacheCanvas.save(Canvas.CLIP_SAVE_FLAG);
        mCacheCanvas.clipRect(0, 24, mCacheCanvas.getWidth(), 208);
        mWorldContainer.getWorld().getLevel().drawForeground(this, mCacheCanvas);
        mCacheCanvas.restore();
		
		mCacheCanvas.restore();
	}
	
	private void drawObjects(Canvas canvas) {
		int total = mDrawObjects.size();
		WorldObject o;
		for(int i = 0; i < total; i++) {
			o = mDrawObjects.get(i);
			o.draw(this, canvas);
		}
	}

	public void onUpdate(int amount) {
		if(!mMeasured)
			return;

		getInputHandler().onUpdate(amount);
				
		mInterface.onUpdate(amount);
		
		// Each time the countdown drops below zero the amount is scaled by fade and a new offset
		// is picked. With amount 8 and fade 0.5 it runs 4, 2, 1, 0.5, 0.25, 0.125, 0.0625, then
		// stops and the offset returns to 0. A fade of 1 or more never drops below the threshold.
		if(mShakeAmount > 0.1f) {
			mShakeTimerSwap -= amount;
			if(mShakeTimerSwap < 0) {
				mShakeAmount *= mShakeFade;  
				mShakeY = Util.randomPlusMinus(mShakeAmount);
				mShakeTimerSwap = SHAKE_TIMER;
			}
		} else {
			mShakeY = 0;
		}
	}
	
	public void setManualActionLock(boolean value) { mManualActionLock = value; }
	
	/**
	 * True when locked by hand, when the level has failed, or when the world is paused.
	 */
	public boolean isActionLocked() {
        return (
                mManualActionLock ||
                mWorldContainer.getWorld().getLevel().isFail() ||
                mWorldContainer.getWorld().isWorldPaused()
        );
	}
	
	@Override
	public void postInvalidate() {
		if(!mDrawing) {
			mDrawing = true;
			super.postInvalidate();
		}
	}

	public boolean isDrawing() { return mDrawing; }
}
