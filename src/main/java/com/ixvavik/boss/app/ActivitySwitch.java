package com.ixvavik.boss.app;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.google.GoogleGames;
import com.google.android.gms.games.Games;

/**
 * Lists every save from the database, reloaded on each resume, and lets the player pick the
 * current game or delete checked saves.
 */
public class ActivitySwitch extends ActivityBoss 
{
	//----------------------------------------------------------------
	// member data
	//----------------------------------------------------------------
	private SaveGame[] mSaves;
	
	//----------------------------------------------------------------
	// getters
	//----------------------------------------------------------------
	public SaveGame[] getSaves() { return mSaves; }
	
	//----------------------------------------------------------------
	// switch our current game
	//----------------------------------------------------------------
	public void switchTo(int selected)
	{
		// Indices past the last save are ignored: the current game is unchanged and the activity
		// stays open.
		if (selected <= mSaves.length-1)
		{
			SettingsBoss.setCurrentGame(mSaves[selected].getSaveID());
			
			for (int i = 0; i < mSaves.length; i++)
			{
				// An action of type 1 is queued for every save, not only for the chosen one.
				GoogleGames.queueAction(this, new GoogleGames.Action(GoogleGames.ACTION_SAVE_UPLOAD, mSaves[i]));
			}
			
			// Closes only after the new current game has been stored.
			this.finish();
		}
	}

	//----------------------------------------------------------------
	// delete all checked saves
	//----------------------------------------------------------------
	public void deleteSelected(boolean[] checkBoxes)
	{
		//delete saves queued for deletion (locally and through Google Games)
		for (int i = 0; i < checkBoxes.length && i != mSaves.length; i++)
		{
			// The loop stops at the shorter of the check box array and the save list, so extra
			// entries on either side are ignored.
			if ( checkBoxes[i] )
			{
				mDatabase.deleteGame(mSaves[i]);
				// The save is removed locally first. The queued action carries only the save ID,
				// with null in place of the save.
				GoogleGames.queueAction(this, new GoogleGames.Action(GoogleGames.ACTION_SAVE_DELETE, null, mSaves[i].getSaveID()));
				
			}
		}

		//reload all saves now that old ones have been deleted
		mSaves = mDatabase.loadGames();
		
		//if we now have saves, make sure we still have a current save
		if (mSaves.length != 0)
		{
			// The stored current game may have just been deleted. If no remaining save matches it,
			// the first save becomes current.
			boolean setNewDefault = true;
			for (int i = 0; i < mSaves.length; i++)
			{
				if ( mSaves[i].getSaveID() == SettingsBoss.getCurrentGame() )
				{
					setNewDefault = false;
					break;
				}
			}
			
			if ( setNewDefault )
			{
				//set a new default game
				SettingsBoss.setCurrentGame(mSaves[0].getSaveID());
			}			
		}
		
		//if we have no saves left, then remove default game, and finish()
		else
		{
			// -1 marks that no game is current. ViewFirst hides Continue Game when it sees this
			// value.
			SettingsBoss.setCurrentGame(-1);
			
			//close this activity
			this.finish();
		}
	}

	//----------------------------------------------------------------
	// create
	//----------------------------------------------------------------
	protected void onCreate(Bundle savedInstanceState) 
	{
		//let our parent do its thing
		super.onCreate(savedInstanceState);
		
		//create the GUI
		setContentView(R.layout.activity_switch);
		
		//link GUI to our activity control
		ViewSwitch view = (ViewSwitch)findViewById(R.id.root_view);
		// The view needs the activity before it starts rendering.
		view.setActivity(this);
	}
	
	//----------------------------------------------------------------
	// resume
	//----------------------------------------------------------------
	protected void onResume() 
	{
		//let our parent do its thing
		super.onResume();
		
		//load our saved games
		mSaves = mDatabase.loadGames();
	}

	//----------------------------------------------------------------
	// get the ID of the music track that should play
	//----------------------------------------------------------------
	public int getMusicTrackID() { return AppBoss.MUSIC_MENU; }
	
	//----------------------------------------------------------------
	// go back to the previous activity
	//----------------------------------------------------------------
	public void launchBack() 
	{
		Log.v("boss", "launchBack");
		
		//finish/close this activity
		this.finish();
	}

	/**
	 * Called when sign-in fails.
	 */
	public void onSignInFailed() 
	{
		//notify our parent
		super.onSignInFailed();

		// Update the canvas
		View root = findViewById(R.id.root_view);
		root.postInvalidate();
	}

	/**
	 * Called when sign-in succeeds.
	 */
	public void onSignInSucceeded() 
	{
		//notify our parent
		super.onSignInSucceeded();

		// Show popups in this view and update the canvas
		View root = findViewById(R.id.root_view);
		Games.setViewForPopups(getApiClient(), root);
		root.postInvalidate();
	}

	public void onPlayInstallSuccess() 
	{
		Log.v("boss", "onPlayInstallSuccess");
	}

	public void onPlayInstallFail() 
	{
		Log.v("boss", "onPlayInstallFail");
	}
}
