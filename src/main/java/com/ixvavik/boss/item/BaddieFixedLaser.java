/*
 * Indestructible vertical laser at ground height 184 that alternates between charging and a 420 ms
 * firing phase. A single mFireTimer drives both. When it drops below zero, onUpdate either starts
 * firing or reloads and releases a column of particles, then flips mFiring. While charging, draw
 * shows a thin guide line that fades in over the last 3000 ms. While firing, it draws a
 * full-height beam, and drawCollision paints the collision line only during this phase. Every
 * particle is added to the world's spawn list rather than drawn here.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleBasicMover;

public class BaddieFixedLaser extends AttackingObject {
	
	/**
	 * Overwritten by reload() in the constructor.
	 */
	private int mFireTimer = RELOAD_TIMER;
	private boolean mFiring = false;
	
	private int mParticleTimerBeam = PARTICLE_TIMER_BEAM;
	private int mParticleTimerGround = PARTICLE_TIMER_GROUND;
	
	/**
	 * When true, every charge lasts exactly RELOAD_TIMER. Otherwise it is shortened by a random
	 * amount.
	 */
	private boolean mFixedReload = false;
	
	private static final int DAMAGE = 60;
	private static final int PARTICLE_TIMER_BEAM = 40;
	private static final int PARTICLE_TIMER_GROUND = 600;
	
	private static final int FIRE_TIMER = 420;
	private static final int BEAM_EFFECT_WIDTH = 32;
	private static final int RELOAD_TIMER = 6000;
	private static final int NO_VIS_TIMER = 3000;
	
	/**
	 * Makes the charge-up sound play once per cycle; reload() clears it.
	 */
	private boolean mSoundPlayed = false;
	
	public BaddieFixedLaser(WorldContainer wc, float x) {
		// The y position is fixed at the ground line and health is 1.
		super(wc, TYPE_BADDIE_FIXED_LASER, x, 184, 1);
		setDestructable(false);
		reload();
	}
	
	/**
	 * Returns this for chaining, and reloads so the new mode applies to the current countdown.
	 */
	public BaddieFixedLaser setFixedReload(boolean f)
	{
		mFixedReload = f;
		reload();
		return this;
	}
	
	private void reload()
	{
		mSoundPlayed = false;
		if (mFixedReload)
		{
			mFireTimer = RELOAD_TIMER;
		}
		else
		{
			// Random charge between 4800 and 6000 ms: 6000 minus up to 0.4 * 3000.
			mFireTimer = RELOAD_TIMER - (int)(Math.random() * 0.4f * NO_VIS_TIMER);
		}
	}
	
	@Override
	public boolean isCollidable()
	{
		return true;
	}
	
	/**
	 * Empty on purpose, so incoming damage has no effect.
	 */
	@Override
	public void damage(int damage)
	{
		
	}
	
	@Override
	public void draw(Screen screen, Canvas canvas) 
	{
		if (mActive)
		{
			if (mFiring)
			{
				drawFire(screen, canvas);
			}
			else
			{
				drawPrep(screen, canvas);
			}
			// Marks the base: with integer division the bars run from drawX - 5 to drawX + 6, each
			// one pixel high.
			int drawX = ((int)mLocationX - mWorldContainer.getWorld().getLevel().getXScroll());
			
			PaintShop.STANDARD_PAINT.setColor(0x66FF0000);
			canvas.drawRect(drawX - BEAM_EFFECT_WIDTH / 6, 183, drawX + BEAM_EFFECT_WIDTH / 5, 184, PaintShop.STANDARD_PAINT);
			PaintShop.STANDARD_PAINT.setColor(0x22FF0000);
			canvas.drawRect(drawX - BEAM_EFFECT_WIDTH / 6, 182, drawX + BEAM_EFFECT_WIDTH / 5, 183, PaintShop.STANDARD_PAINT);
		}
	}
	
	private void drawPrep(Screen screen, Canvas canvas){
		if (mFireTimer <= NO_VIS_TIMER){
			PaintShop.STANDARD_PAINT.setColor(0x88FF0000);
			// Passes a fraction that rises from 0 at 3000 ms left to 1 at 0 ms left. With 1500 ms
			// left it passes 0.5.
			PaintShop.STANDARD_PAINT.setAlpha(Util.alpha(0x88, 1.0f - ((float)mFireTimer / NO_VIS_TIMER)));
			PaintShop.STANDARD_PAINT.setStrokeWidth(1);
			canvas.drawLine(mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), 0, mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), canvas.getHeight(), PaintShop.STANDARD_PAINT);
		}
	}
	
	private void drawFire(Screen screen, Canvas canvas){
		
		int drawX = ((int)mLocationX - mWorldContainer.getWorld().getLevel().getXScroll());
		
		PaintShop.STANDARD_PAINT.setColor(0xFFFF0000);
		// With f = timer / 420, alpha scales by f while the width grows as 32 * (1 - f). At 210 ms
		// left the beam is 16 wide at half alpha.
		PaintShop.STANDARD_PAINT.setAlpha(Util.alpha(0xAA, (float)mFireTimer / FIRE_TIMER));
		PaintShop.STANDARD_PAINT.setStrokeWidth((BEAM_EFFECT_WIDTH) * (1.0f - (float)mFireTimer / FIRE_TIMER));
		canvas.drawLine(drawX, 0, drawX, canvas.getHeight(), PaintShop.STANDARD_PAINT);
		
		PaintShop.STANDARD_PAINT.setColor(0x88FF0000);
		PaintShop.STANDARD_PAINT.setStrokeWidth(3);
		canvas.drawLine(drawX, 0, drawX, canvas.getHeight(), PaintShop.STANDARD_PAINT);
		
		PaintShop.STANDARD_PAINT.setColor(0xFFFFCCCC);
		PaintShop.STANDARD_PAINT.setStrokeWidth(1);
		canvas.drawLine(drawX, 0, drawX, canvas.getHeight(), PaintShop.STANDARD_PAINT);
	}
	
	@Override
	public void drawCollision(Canvas canvas) 
	{
		// The beam only collides while it is firing.
		if (!isActive() || !mFiring)
		{
			return;
		}
		
		// Puts mID into the colour's low bits.
		PaintShop.COLLISION_PAINT.setColor(0xFFFF0000 | mID);
		PaintShop.COLLISION_PAINT.setStrokeWidth(4);
		canvas.drawLine(mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), 0, mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), canvas.getHeight(), PaintShop.COLLISION_PAINT);
	}
	
	@Override
	public boolean onUpdate(int deltaTime)
	{
		if (!isActive())
		{
			// While inactive, no timers advance.
			return super.onUpdate(deltaTime);
		}
		
		mFireTimer -= deltaTime;
		if (mFireTimer < 0)
		{
			if (mFiring)
			{
				// The firing phase has ended, so the next charge starts and the burst of particles
				// is released.
				reload();
				doneFiring();
			}
			else
			{
				mFireTimer = FIRE_TIMER;
				// Zero makes the first firing update push the beam timer negative, so beam
				// particles appear at once.
				mParticleTimerBeam = 0;
			}
			mFiring = !mFiring;
		}
		// The sound starts during the last 800 ms of charging.
		if (!mFiring && mFireTimer < 800 && !mSoundPlayed)
		{
			mSoundPlayed = true;
			ProximitySoundManager.playSingle(this, SoundManager.FX_FIXED_LASER);
		}
		
		mParticleTimerBeam -= deltaTime;
		// Ground particles keep spawning in both phases, every 600 ms.
		mParticleTimerGround -= deltaTime;
		
		if (mFiring && mParticleTimerBeam < 0)
		{
			beamParticles();
			mParticleTimerBeam = PARTICLE_TIMER_BEAM;
		}
		if (mParticleTimerGround < 0)
		{
			groundFXParticles();
			mParticleTimerGround = PARTICLE_TIMER_GROUND;
		}
		
		return super.onUpdate(deltaTime);
	}
	
	private void groundFXParticles()
	{
		int milliseconds = 1400;
		int color = 0xFFFF2222;
		float xSpeed = Util.randomPlusMinus(0.03f);
		float ySpeed = -0.02f;
		
		mWorldContainer.getWorld().getSpawnList().add(new ParticleBasicMover(mWorldContainer, mLocationX, 184, milliseconds, color, xSpeed, ySpeed));
	}
	
	private void beamParticles()
	{
		int color = 0xFFFF0000;
		int milliseconds = 1200;
		// The int y advances by 48, so it takes the values 0, 48, 96 and 144. Each particle is
		// placed at a random height within its band, 2 to 5 px to a random side.
		for (int y = 0; y < 184; y += BEAM_EFFECT_WIDTH * 1.5)
		{
			boolean left = Math.random() > 0.5;
			float xSpeed = left ? -0.015f : 0.015f;
			float ySpeed = -0.03f;
			mWorldContainer.getWorld().getSpawnList().add(
					new ParticleBasicMover(mWorldContainer, 
							mLocationX + (left ? -3 : 3) * (float)Math.random() + (left ? -2 : 2), 
							y + BEAM_EFFECT_WIDTH * 1.5f * (float)Math.random(),
							milliseconds, color, xSpeed, ySpeed));
		}
	}
	
	private void doneFiring()
	{
		int color = 0xFFFF6666;
		int milliseconds = 1200;
		float xSpeed = 0.0f;
		float ySpeed = -0.05f;
		// Twelve particles, evenly spaced every 16 px from 0 to 176.
		for (int y = 0; y < 184; y += 16)
		{
			mWorldContainer.getWorld().getSpawnList().add(new ParticleBasicMover(mWorldContainer, mLocationX, y, milliseconds, color, xSpeed, ySpeed));
		}
	}

	@Override
	public Bitmap getDestroyableBitmap() 
	{
		// The laser has no bitmap: it draws everything with lines, so populateMatrix is empty.
		return null;
	}

	@Override
	protected void populateMatrix(Matrix m, Bitmap bmp, boolean applyScroll) 
	{
		
	}

	@Override
	public int getDamage() {
		return DAMAGE;
	}
	
	@Override
	public int getPlayerHitTimerMax()
	{
		return 2000;
	}
	
	@Override
	public boolean destroyOnPlayerHit()
	{
		return false;
	}
}
