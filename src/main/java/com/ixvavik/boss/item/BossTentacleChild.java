/*
 * Builds one segment of a boss tentacle chain. Each node links to a parent, a child and the owning
 * BossTentacle, and its rotation adds to every ancestor's. While idle, each node sways within
 * ±ANGLE_MAX and hangs at a fixed offset from its parent. While attacking, the tip aims at the
 * player and the other nodes hill-climb their angle to bring their target node closer. A destroyed
 * node falls and dissolves, and then destroys its child, so the chain below breaks apart in turn.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;

public class BossTentacleChild extends AttackingObject
{
	private static final int POINTS = 2;
	private static final int HEALTH = 3000;
	private static final int DAMAGE = 200;
	private static final float ANGLE_SPEED = 0.01f;
	private static final float ANGLE_SPEED_ATTACK = 0.02f;
	private static final float ANGLE_MAX = 10f;
	private static final float ANGLE_MAX_ATTACK = 30f;
	private static final float FALL_SPEED = 0.05f;
	private static final float SCALE_FACTOR = 0.04f;

	/**
	 * Node whose distance to the player updateAttack tries to shrink; it must be set before an
	 * attack reaches a node that has a child.
	 */
	private BossTentacleChild mTargetNode;
	private BossTentacleChild mParent;
	private BossTentacleChild mChild;
	private final BossTentacle mBoss;
	private float mAngle = 0;
	private boolean mAngleDirection = false;
	private final Bitmap mBitmap;
	/**
	 * Depth along the chain; it shrinks scale, health and damage.
	 */
	private final int mLevel;

	public BossTentacleChild(WorldContainer worldContainer, BossTentacle boss, BossTentacleChild parent, float locationX, float locationY, Bitmap bitmap, int level)
	{
		// Health falls with depth: level 0 gets 3000 and level 2 gets 1000.
		super(worldContainer, WorldObject.TYPE_BOSS_TENTACLES, locationX, locationY, BossTentacleChild.HEALTH / (level + 1));
		mAngleDirection = Math.random() > 0.5;
		mBoss = boss;
		mParent = parent;
		mBitmap = bitmap;
		mLevel = level;
		setDestroySound(SoundManager.FX_DESTROY_MEDIUM);
	}

	public void setTargetNode(BossTentacleChild targetNode)
	{
		this.mTargetNode = targetNode;
	}

	public void setParent(BossTentacleChild parent)
	{
		mParent = parent;
	}

	public void setChild(BossTentacleChild child)
	{
		mChild = child;
	}

	public float getAngle()
	{
		// Recursive sum up the parent chain, so a node's on-screen rotation is its own sway plus
		// every ancestor's; a parent at 5 and a node at -3 give 2.
		return mAngle + (mParent == null ? 0 : mParent.getAngle());
	}

	@Override
	public int getDamage()
	{
		return DAMAGE / (mLevel + 1);
	}

	@Override
	public int getPoints()
	{
		return POINTS;
	}

	@Override
	public int getPlayerHitTimerMax()
	{
		return 1500;
	}

	@Override
	public boolean destroyOnPlayerHit()
	{
		return false;
	}

	@Override
	public Bitmap getDestroyableBitmap()
	{
		return mBitmap;
	}

	@Override
	public void drawCollision(Canvas c)
	{
		if (isActive())
		{
			PaintShop.COLLISION_PAINT.setColor(0xFF000000 | 0xFF0000 | mID);
			// The radius shrinks 4% per level: 11 at level 0 and 8.8 at level 5.
			c.drawCircle((int) mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), (int) mLocationY, 11 * (1f - BossTentacleChild.SCALE_FACTOR * mLevel), PaintShop.COLLISION_PAINT);
		}
	}

	@Override
	protected void populateMatrix(Matrix m, Bitmap b, boolean view)
	{
		m.reset();
		// Centres the bitmap on the origin, scales it by depth (0.8 at level 5) and rotates it by
		// the summed angle. Screen scroll is subtracted only when view is true, so a false view
		// yields world coordinates for particle spawning.
		m.setTranslate(b.getWidth() / -2, b.getHeight() / -2);
		m.postScale(1f - (mLevel * SCALE_FACTOR), 1f - (mLevel * SCALE_FACTOR));
		m.postRotate(getAngle());
		m.postTranslate((int) mLocationX - (view ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), (int) mLocationY);
	}

	@Override
	public boolean isActive()
	{
		if (mParent == null) return mBoss.isActive();
		return mParent.isActive();
	}

	private boolean isAttacking()
	{
		if (mParent == null) return mBoss.isAttacking();
		// A destroying node reports no attack, and its descendants ask it, so the whole chain
		// below it stops attacking too.
		if (isDestroying()) return false;
		return mParent.isAttacking();
	}

	@Override
	public boolean onUpdate(int delta)
	{
		boolean stillAlive = true;

		// Does nothing while the boss is inactive or arriving; it then returns true.
		if (isActive() && !mBoss.isArriving())
		{
			if (isDestroying())
			{
				mLocationY += delta * BossTentacleChild.FALL_SPEED;
				// Once the node has fallen past 184 minus its collision radius, it destroys its
				// child. Repeat calls are harmless because destroy(int) is guarded by the
				// destroying flag.
				if (mLocationY > 184f - 11 * (1f - BossTentacleChild.SCALE_FACTOR * mLevel))
				{
					if (mChild != null) mChild.destroy();
				}

				stillAlive = super.onUpdate(delta);
				if (!stillAlive)
				{
					if (mChild != null) mChild.destroy();
				}
			}
			else
			{
				if (isAttacking())
				{
					updateAttack(delta, true);
					stillAlive = super.onUpdate(delta);
				}
				else
				{
					// Sway speed is 0.01 degrees per delta unit, so a delta of 16 turns the node
					// 0.16. Direction flips once the angle passes ±10.
					mAngle += (mAngleDirection ? 1 : -1) * BossTentacleChild.ANGLE_SPEED * delta;

					if (mAngleDirection)
					{
						if (mAngle > BossTentacleChild.ANGLE_MAX) mAngleDirection = !mAngleDirection;
					}
					if (!mAngleDirection)
					{
						if (mAngle < -BossTentacleChild.ANGLE_MAX) mAngleDirection = !mAngleDirection;
					}

					if (mParent == null)
					{
						stillAlive = super.onUpdate(delta);
					}
					else
					{
						// Non-root nodes are re-hung from their parent every frame; the root keeps
						// its own location.
						setLocation();
						stillAlive = super.onUpdate(delta);
					}
				}
			}
		}

		return stillAlive;
	}

	private void updateAttack(int delta, boolean firstTry)
	{
		// The tip has no child and points straight at the player's target point.
		if (mChild == null) mAngle = Util.angle(mLocationX, mLocationY, mWorldContainer.getWorld().getPlayer().getTargetLocationX(), mWorldContainer.getWorld().getPlayer().getTargetLocationY());

		// Beyond ±30 degrees the node stops adjusting this frame.
		if (Math.abs(mAngle) > BossTentacleChild.ANGLE_MAX_ATTACK) return;
		if (mChild == null) return;

		float startDistance = getTargetDistance();

		// Trial step of 0.02 per delta unit (0.4 degrees for a delta of 20). The boss then
		// repositions the chain so the distance can be remeasured.
		mAngle += (firstTry ? 1 : -1) * BossTentacleChild.ANGLE_SPEED_ATTACK * delta;
		mBoss.setChildrenLocation();

		float newDistance = getTargetDistance();
		if (newDistance > startDistance)
		{
			// If the step made things worse, it is undone and the opposite direction is tried
			// once. If both are worse, the angle stays where it was.
			mAngle -= (firstTry ? 1 : -1) * BossTentacleChild.ANGLE_SPEED_ATTACK * delta;
			if (firstTry) updateAttack(delta, false);
		}
	}

	private float getTargetDistance()
	{
		return Util.distance(mTargetNode.getLocationX(), mTargetNode.getLocationY(), mWorldContainer.getWorld().getPlayer().getTargetLocationX(), mWorldContainer.getWorld().getPlayer().getTargetLocationY());
	}

	public void setLocation()
	{
		PaintShop.SCRATCH_UPDATE_MATRIX.reset();

		// The offset is 14 scaled by the parent's level (level-1); level 3 gives 14 × 0.92 = 12.88
		// above the parent. It is rotated by the parent's summed angle and added to the parent's
		// position. Requires a non-null parent and overwrites the shared scratch matrix and point.
		PaintShop.SCRATCH_UPDATE_MATRIX.postTranslate(0, -14 * (1f - (SCALE_FACTOR * (mLevel - 1))));
		PaintShop.SCRATCH_UPDATE_MATRIX.postRotate(mParent.getAngle());

		PaintShop.SCRATCH_UPDATE_FLOAT_POINT[0] = 0;
		PaintShop.SCRATCH_UPDATE_FLOAT_POINT[1] = 0;
		PaintShop.SCRATCH_UPDATE_MATRIX.mapPoints(PaintShop.SCRATCH_UPDATE_FLOAT_POINT);

		mLocationX = mParent.getLocationX() + PaintShop.SCRATCH_UPDATE_FLOAT_POINT[0];
		mLocationY = mParent.getLocationY() + PaintShop.SCRATCH_UPDATE_FLOAT_POINT[1];
	}

	@Override
	public void destroy()
	{
		super.destroy();
	}

	@Override
	public void damage(int damage)
	{
		// Only nodes from level 3 up take damage; the three base nodes ignore it.
		if (mLevel >= 3) super.damage(damage);
	}
}
