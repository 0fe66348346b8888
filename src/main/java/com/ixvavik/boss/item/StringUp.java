/*
 * Floating text label that moves 24 pixels up or down from where it was created and fades out as
 * it goes. It is drawn in world coordinates that scroll with the level unless it is marked as UI.
 */
package com.ixvavik.boss.item;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.ui.Interface;

public class StringUp extends WorldObject {
	public static final float SPEED = 0.030f;
	public static final int DISTANCE = 24;

	private final String mString;
	private final int mColor;
	private boolean mUI;
	private float mEndY;
	private boolean mUp;

	public StringUp(WorldContainer worldContainer, String string, int color, float locationX, float locationY) {
		super(worldContainer, WorldObject.TYPE_ITEM_UI, locationX, locationY);
		mUI = false;
		mString = string;
		mColor = color;

		setUp(true);
	}

	public StringUp setUI(boolean ui) {
		mUI = ui;
		return this;
	}

	public StringUp setUp(boolean up) {
		mUp = up;
		// The end point is measured from the current location, so call this before the label has
		// moved. The constructor already sets upward motion.
		mEndY = mLocationY + (up ? -DISTANCE : DISTANCE);
		return this;
	}

	public boolean isCollidable() {
		return false;
	}

	public StringUp(WorldContainer worldContainer, float amount, int color, float x, float y) {
		// Numbers are shown with one decimal, so 3.14 appears as "3.1".
		this(worldContainer, String.format("%.1f", amount), color, x, y);
	}

	public StringUp(WorldObject target, float amount, int color, float offsetY) {
		this(target.mWorldContainer, amount, color, target.getLocationX(), target.getLocationY() + offsetY);
	}

	public StringUp(WorldObject target, String string, int color, float offsetY) {
		this(target.mWorldContainer, string, color, target.getLocationX(), target.getLocationY() + offsetY);
	}

	@Override
	public void draw(Screen screen, Canvas canvas) {
		PaintShop.TEXT_PAINT.setAntiAlias(false);
		PaintShop.TEXT_PAINT.setTextSize(8.0f);
		PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.CENTER);
		PaintShop.TEXT_PAINT.setColor(mColor);
		// The fade fraction is 1 at the start and 0 at the end point.
		PaintShop.TEXT_PAINT.setAlpha(Util.alpha(Color.alpha(mColor), Math.abs(mLocationY - mEndY) / (float) DISTANCE));

		Interface.drawShadowText(canvas, mString, (int) (mLocationX - (mUI ? 0 : mWorldContainer.getWorld().getLevel().getXScroll())),
				(int) (mLocationY), 1, PaintShop.TEXT_PAINT);
	}

	@Override
	public boolean onUpdate(int delta) {
		if (!mUp) {
			// At 0.03 pixels per ms, the 24-pixel trip takes 800 ms. The method returns false once
			// the end point is reached or passed.
			mLocationY += delta * SPEED;
			return mLocationY < mEndY;
		} else {
			mLocationY -= delta * SPEED;
			return mLocationY > mEndY;
		}
	}
}
