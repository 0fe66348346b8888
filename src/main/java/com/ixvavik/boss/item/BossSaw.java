/*
 * A conveyor belt for the boss area: it draws a row of spinning wheels, a belt and a base, creates
 * three stacked stationary saws and two invisible blocks, and each update pushes qualifying
 * objects on the belt to the right. Its y is fixed at 184, and vertical offsets are measured from
 * it. The belt itself is not collidable, and createObjects is not called by the belt; the caller
 * keeps the returned saws.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.level.LevelPark;

import java.util.ArrayList;
import java.util.List;

public class BossSaw extends WorldObject {

	// spawner for big saw
	// generates the stationary saws and invisible blocks for it

	private static final float ROTATE_SPEED = 0.15F;
	/**
	 * Rightward push per time unit; a 16 unit update moves an object 0.48 px.
	 */
	private static final float CONVEYOR_SPEED = 0.03F;

	private float mRotate = 0.00F;

	/**
	 * constructor
	 * @param worldContainer
	 * @param locationX - center x value of item
	 */
	public BossSaw(WorldContainer worldContainer, float locationX) {		
		super(worldContainer, TYPE_BOSS_SAW, locationX, 184.00F);
	}

	public ArrayList<BossSawStationary> createObjects(List<WorldObject> spawnList) {
		ArrayList<BossSawStationary> saws = new ArrayList<BossSawStationary>();

		// All three saws share x + 394 and stack 28 px apart at y 150, 122 and 94.
		BossSawStationary bss = new BossSawStationary(mWorldContainer, mLocationX + 32 + 362, 184 - 34);

		saws.add(bss);
		spawnList.add(bss);

		bss = new BossSawStationary(mWorldContainer, mLocationX + 32 + 362, 184 - 34 - 28);

		saws.add(bss);
		spawnList.add(bss);

		bss = new BossSawStationary(mWorldContainer, mLocationX + 32 + 362, 184 - 34 - 28 - 28);

		saws.add(bss);
		spawnList.add(bss);

		// Its 390 width matches the 390 px belt length used by dragCloser.
		ItemBlockingInvisible bi = new ItemBlockingInvisible(mWorldContainer, mLocationX + 195, 184, 390, 18);

		spawnList.add(bi);

		// A narrow 11 by 96 block at the same x offset as the saw column.
		bi = new ItemBlockingInvisible(mWorldContainer, mLocationX + 33 + 361, 184, 11, 96);

		spawnList.add(bi);

		return saws;
	}

	@Override
	public boolean isCollidable() {
		return false;
	}

	@Override
	public void draw(Screen gameScreen, Canvas canvas) {
		// The first wheel is at 5 px, then nine more 36 px apart from 50 to 338; the base is drawn
		// last at 361, over the belt.
		int x = (int)mLocationX - mWorldContainer.getWorld().getLevel().getXScroll();

		drawWheel(canvas, x + 5);

		for (int i = 0; i < 9; i++)
			drawWheel(canvas, x + 50 + (i * 36));

		Bitmap bb = mWorldContainer.getBitmapManager().getLevel(LevelPark.ITEM_BOSS_BELT);

		canvas.drawBitmap(bb, x, mLocationY - bb.getHeight(), null);
		
		bb = mWorldContainer.getBitmapManager().getLevel(LevelPark.ITEM_BOSS_BASE);
		
		canvas.drawBitmap(bb, x + 361, mLocationY - bb.getHeight(), null);
	}

	private void drawWheel(Canvas canvas, float x) {
		Bitmap bitmap = mWorldContainer.getBitmapManager().getLevel(LevelPark.ITEM_BOSS_WHEEL);
		
		// The shared scratch matrix is reset on every wheel, so no rotation carries over between
		// calls.
		PaintShop.SCRATCH_DRAW_MATRIX.reset();
		PaintShop.SCRATCH_DRAW_MATRIX.setTranslate(bitmap.getWidth() / -2, bitmap.getHeight() / -2);
		PaintShop.SCRATCH_DRAW_MATRIX.postRotate(mRotate);
		PaintShop.SCRATCH_DRAW_MATRIX.postTranslate(x, mLocationY - 13);
		canvas.drawBitmap(bitmap, PaintShop.SCRATCH_DRAW_MATRIX, null);
	}

	@Override
	public boolean onUpdate(int time) {

		dragCloser(time);
		
		// The modulo keeps the angle below 360 degrees as it grows.
		mRotate = (mRotate + ROTATE_SPEED * time) % 360;
		
		return true;
	}

	private void dragCloser(int time) {
		// drag any objects on the conveyor closer
		List<WorldObject> objects = mWorldContainer.getWorld().getObjects();
		int s = objects.size();

		// bounds check, slightly beyond conveyor belt itself
		for (int i = 0; i < s; i++) {
			WorldObject o = objects.get(i);

			// players count as on the belt once their base reaches it
			int w = 1;

			// The cast relies on every human or gumball object being a Player; its base width lets
			// the player count as on the belt once the base touches either end.
			if (o.getType() == WorldObject.TYPE_HUMAN || o.getType() == WorldObject.TYPE_GUMBALL)
				w = ((Player) o).getBaseWidth();

			if (o.getLocationX() + w < mLocationX)
				continue;

			// Objects past the right end of the 390 px belt are skipped too.
			if (o.getLocationX() - w > mLocationX + 390)
				continue;

			// don't move upwards
			if (o.getLocationY() < 164.0F)
				continue;

			// Only objects that overlap the belt's span, have y of at least 164 and are of a
			// conveyor type get pushed.
			if (!isConveyorType(o))
				continue;

			o.setLocationX(o.getLocationX() + time * CONVEYOR_SPEED);
		}
	}

	private static boolean isConveyorType(WorldObject o) {
		return o.getTypeUnmasked() == WorldObject.TYPE_GUMBALL || o.getTypeUnmasked() == WorldObject.TYPE_HUMAN
				|| o.getTypeUnmasked() == WorldObject.TYPE_DROP_POINTS || o.getTypeUnmasked() == WorldObject.TYPE_DROP_COMPONENT;
	}
}
