package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleGround;

import java.util.ArrayList;
import java.util.List;

public class BossTentacle extends WorldObject {

	// tentacle spawner, generates and houses tentacle blocks
	// used by Boss

	private static final int ATTACK_TIMER = 4000;
	private static final int WAIT_TIMER = 8000;

	private static final float RISE_SPEED = 0.10F;
	
	private static final int CHILDREN_COUNT = 18;

	private static final int ALIVE_COUNT_MIN = 5;

	public static final int BASE_COUNT = 3;
	
	private static final int GROUND_PARTICLE_TIMER = 30;
	
	private final ArrayList<BossTentacleChild> mChildren = new ArrayList<BossTentacleChild>();

	private int mAttackTimer = 0;

	private boolean mAttacking = false;
	
	protected boolean mActive = false;
	
	private int mGroundParticleTimer = 0;
	
	/**
	 * constructor
	 * @param worldContainer
	 * @param locationX - center x value of item
	 * @param locationY - center y value of item (starts below the floor, goes up)
	 */
	public BossTentacle(WorldContainer worldContainer, float locationX, float locationY, boolean skip) {		
		super(worldContainer, TYPE_BOSS_TENTACLES, locationX, locationY);
		
		// When skip is set, the first wait is the full 8000 ms; otherwise it is 4000 ms.
		mAttackTimer = (int)(WAIT_TIMER * (skip ? 1.00F : 0.50F));
	}

	public void createChildren(Bitmap bodyBitmap, Bitmap baseBitmap, Bitmap tailBitmap) {
		List<WorldObject> spawnList = mWorldContainer.getWorld().getSpawnList();

		// add to spawn list beginning with tail
		for (int i = CHILDREN_COUNT - 1; i >= 0; i--) {
			Bitmap bitmap = bodyBitmap;
			
			if (i == CHILDREN_COUNT - 1)
				bitmap = tailBitmap;
			
			if (i < BASE_COUNT)
				bitmap =  baseBitmap;
			
			BossTentacleChild newChild = new BossTentacleChild(mWorldContainer, this, null, mLocationX, mLocationY - i * 8, bitmap, i);

			if (i < CHILDREN_COUNT - 1) {
				// Each new piece becomes the parent of the piece added just before it, which is
				// the one nearer the tail.
				BossTentacleChild lastChild = mChildren.get(mChildren.size() - 1);

				lastChild.setParent(newChild);
				newChild.setChild(lastChild);
			}

			mChildren.add(newChild);
			spawnList.add(newChild);
		}

		// first value will be the last child (tail)
		updateTargetNode();
	}

	public void setChildrenLocation() {
		// This stops one short of the last index because the base is positioned directly in
		// onUpdate. Each piece then follows its already-placed parent.
		for (int i = CHILDREN_COUNT - 2; i >= 0; i--) {
			if (mChildren.get(i).isAlive())
				mChildren.get(i).setLocation();
		}
	}

	public void updateTargetNode() {
		BossTentacleChild target = mChildren.get(0);

		// set target node to the last node of the alive run starting at the base
		for (int i = CHILDREN_COUNT - 1; i >= 0; i--) {
			if (!mChildren.get(i).isAlive())
				break;

			target = mChildren.get(i);
		}

		// Clearing the target's child makes the alive run end at the target.
		target.setChild(null);

		// set all children of the alive run to this target
		for (int i = CHILDREN_COUNT - 1; i >= 0; i--) {
			if (!mChildren.get(i).isAlive())
				break;

			mChildren.get(i).setTargetNode(target);
		}
	}

	@Override
	public boolean isCollidable() {
		return false;
	}

	public void setActive(boolean active) {
		mActive = active;
		
		mWorldContainer.getSoundManager().playSound(SoundManager.FX_QUAKE);
	}
	
	public boolean isActive() {
		return mActive;
	}
	
	public boolean isArriving() {
		return mLocationY > 184.0F;
	}
	
	@Override
	public void draw(Screen gameScreen, Canvas canvas) {
	}

	@Override
	public boolean onUpdate(int time) {
		if (!mActive)
			return true;

		// do the warping effect
		if (mLocationY > 184.0F) {
			// It rises at 0.1 px per ms while below the floor, shaking the screen.
			mWorldContainer.getScreen().shake(6, 0.94F);
			
			mLocationY -= RISE_SPEED * time;

			if (mLocationY < 184.0F)
				mLocationY = 184.0F;

			mChildren.get(mChildren.size() - 1).setLocationY(mLocationY);

			setChildrenLocation();

			mGroundParticleTimer -= time;
			
			if (mGroundParticleTimer < 0) {
				// The spread widens as it nears the floor. At y 276 the amount is 6; at y 184 it
				// is 12.
				float amount = 12 * (1.00F - (mLocationY - 184.0F) / 184.0F);
				
				for (int i = 0; i < 3; i++) {
					mWorldContainer.getWorld().getSpawnList().add(new ParticleGround(mWorldContainer, mLocationX + amount, 184.0F, 0.40F, Util.randomPlusMinus(0.1F)));
					mWorldContainer.getWorld().getSpawnList().add(new ParticleGround(mWorldContainer, mLocationX, 184.0F, 0.60F, Util.randomPlusMinus(0.1F)));
					mWorldContainer.getWorld().getSpawnList().add(new ParticleGround(mWorldContainer, mLocationX - amount, 184.0F, 0.40F, Util.randomPlusMinus(0.1F)));
				}
				
				mGroundParticleTimer = GROUND_PARTICLE_TIMER;
			}
			
			return true;
		}

		// constantly update the target node since anyone can die
		updateTargetNode();

		// see if we have dropped below minimum count
		int countAlive = 0;

		for (int i = 0; i < CHILDREN_COUNT; i++) {
			if (mChildren.get(i).isAlive())
				countAlive++;
		}

		// Below 5 alive pieces, all remaining pieces are destroyed and the count becomes 0.
		if (countAlive < ALIVE_COUNT_MIN) {
			for (int i = 0; i < CHILDREN_COUNT; i++)
				if (mChildren.get(i).isAlive())
					mChildren.get(i).destroy();

			countAlive = 0;
		}

		// used to determine when they will rise up after sinking
		mAttackTimer -= time;

		// Attack (4000 ms) and wait (8000 ms) alternate.
		if (mAttackTimer < 0) {
			mAttacking = !mAttacking;
			mAttackTimer = mAttacking ? ATTACK_TIMER : WAIT_TIMER;
		}

		// Returns false once no piece is alive.
		return countAlive > 0;
	}

	public boolean isAttacking() {
		return mAttacking;
	}
}
