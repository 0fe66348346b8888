package com.ixvavik.boss.gfx;

/******************************************************************************
 * 
 * Manages timings for animation frames.
 * 
 *****************************************************************************/

public class Animation
{
	private final int[] mFrames;
	private final int mFrameTime;
	private boolean mRepeat;

	private int mCurrentFrameTimer = 0;
	private int mCurrentFrame = 0;
	
	/**
	 * frames must be non-empty: onUpdate takes the modulo of its length, and getCurrentFrame
	 * indexes it.
	 */
	public Animation(int[] frames, int frameTime, boolean repeat)
	{
		mFrames = frames;
		mFrameTime = frameTime;
		mRepeat = repeat;
		
		reset();
	}
	
	public void reset()
	{
		mCurrentFrame = 0;
		mCurrentFrameTimer = mFrameTime;
	}
	
	/**
	 * Updates to the next frame if it's time.
	 * 
	 * @param pMilliseconds elapsed time
	 * @return False if a non-repeating animation has ended.
	 */
	public boolean onUpdate(int pMilliseconds)
	{
		// Advances at most one frame per call, however much time passed. It only advances once the
		// timer drops below zero, so each frame shows slightly longer than mFrameTime.
		mCurrentFrameTimer -= pMilliseconds;
		if (mCurrentFrameTimer < 0)
		{
			mCurrentFrame = (mCurrentFrame+1) % mFrames.length;
			mCurrentFrameTimer = mFrameTime;
			
			// Wrapping to index 0 ends a cycle. A non-repeating animation returns false while
			// already showing the first frame.
			if (mCurrentFrame == 0)
			{
				if (!mRepeat)
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	public int getCurrentFrame()
	{
		return mFrames[mCurrentFrame];
	}
	
	public int getCurrentFrameIndex()
	{
		return mCurrentFrame;
	}
}
