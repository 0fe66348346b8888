package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.Drop;

/**
 * Crate.  Spawns its drop when destroyed.
 */
public class ItemCrate extends DestroyableObject
{
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_BIG = 16;

	private static final int HEALTH_SMALL = 20;
	private static final int HEALTH_BIG = 120;

	private final Drop mDrop;
	private final boolean mSmall;

	/**
	 * Constructor
	 *
	 * @param worldContainer world reference
	 * @param locationX spawn X
	 * @param locationY spawn Y
	 * @param drop WorldObject to spawn when crate is destroyed
	 * @param small sets if the crate is the smaller version
	 */
	public ItemCrate( WorldContainer worldContainer, float locationX, float locationY, Drop drop,  boolean small )
	{
		// Size picks both health (20 or 120) and, later, the bitmap and draw offset. The flag is
		// fixed at construction.
		super( worldContainer, TYPE_ITEM_CRATE, locationX, locationY, small ? HEALTH_SMALL : HEALTH_BIG );
		mDrop = drop;
		mSmall = small;
		setDestructable( false );
		setDestroySound( SoundManager.FX_CRATE );
		setZIndex( Z_INDEX_BEHIND );
	}

	/**
	 * Returns crate size.
	 * @return size
	 */
	public int getSize()
	{
		return mSmall ? SIZE_SMALL : SIZE_BIG;
	}

	@Override
	public boolean isCollidable()
	{
		return false;
	}

	@Override
	public Bitmap getDestroyableBitmap()
	{
		return mWorldContainer.getBitmapManager().get( mSmall ? BitmapManager.ITEM_CRATE_SMALL : BitmapManager.ITEM_CRATE_BIG );
	}

	@Override
	protected void populateMatrix( Matrix matrix, Bitmap bitmap, boolean view )
	{
		matrix.reset();
		// Centres the bitmap on the location, then lifts it a further half crate size. A small
		// crate (8) is raised 4 px more, a big one (16) 8 px more.
		matrix.setTranslate( bitmap.getWidth() / -2, bitmap.getHeight() / -2 - getSize() / 2 );
		matrix.postTranslate( ( int ) mLocationX - ( view ? mWorldContainer.getWorld().getLevel().getXScroll() : 0 ), ( int ) mLocationY );
	}

	/**
	 * Destroys crate but spawns drop.
	 */
	@Override
	public void destroy()
	{
		// The drop spawns only while the crate is not already destroying, so a repeated destroy()
		// does not add the same Drop instance to the spawn list twice.
		if ( !isDestroying() )
			spawnDrop();

		super.destroy();
	}

	private void spawnDrop()
	{
		// A null drop gives an empty crate. The drop is moved to the crate's position before it is
		// queued.
		if ( mDrop != null )
		{
			mDrop.setLocationX( mLocationX );
			mDrop.setLocationY( mLocationY );
			mWorldContainer.getWorld().getSpawnList().add( mDrop );
		}
	}
}
