package com.ixvavik.boss.app;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.google.Achievements;
import com.ixvavik.boss.google.GoogleGames;
import com.google.android.gms.games.Games;

/**
 * Shows the current save's upgrades and applies the points the player has allocated. The save is
 * reloaded from the current game ID on each resume.
 */
public class ActivityUpgrades extends ActivityBoss 
{
	//----------------------------------------------------------------
	// member data
	//----------------------------------------------------------------
	private SaveGame mSave;
	
	//----------------------------------------------------------------
	// getters
	//----------------------------------------------------------------
	public SaveGame getSave() { return mSave; }
	
	//----------------------------------------------------------------
	// create
	// create our XML view and link it to this activity
	//----------------------------------------------------------------
	protected void onCreate(Bundle savedInstanceState) 
	{
		//let our parent do its thing
		super.onCreate(savedInstanceState);
		
		//create the XML layout
		setContentView(R.layout.activity_upgrades);

		//grab our view & initialize it with this activity
		ViewUpgrades root = (ViewUpgrades)findViewById(R.id.root_view);
		// The view needs the activity before it starts rendering.
		root.setActivity(this);
	}
	
	//----------------------------------------------------------------
	// lets this activity know that it has come to the foreground, so
	// load the data that it needs.
	//----------------------------------------------------------------
	protected void onResume() 
	{
		//let our parent do its thing
		super.onResume();
		
		//load our save game (settings has the current ID)
		mSave = mDatabase.loadGame(SettingsBoss.getCurrentGame());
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
	
	//----------------------------------------------------------------
	// apply our upgrades
	//----------------------------------------------------------------
	public void launchApply(int[] upgradesNew) 
	{
		Log.v("boss", "launchApply");		

		//whether any upgrade was allocated
		boolean nonZeroExists = false;
		
		//get our current upgrades and current remaining drops
		byte[] dropsRemaining = mSave.getDropCounts();
		// The loop below writes into these arrays in place before the save is committed.
		byte[] upgradesOld = mSave.getUpgradeCounts();
		
		//apply the allocated upgrades
		for (int i = 0; i < upgradesNew.length; i++)
		{
			//if there are new upgrades
			if (upgradesNew[i] > 0)
			{
				// Only a positive entry counts as a choice. Without one, nothing is committed,
				// queued or tracked.
				nonZeroExists = true;
			}
			
			//apply upgrades
			upgradesOld[i] += upgradesNew[i];
			// Two upgrade slots share one drop count, e.g. slots 4 and 5 both draw from
			// dropsRemaining[2]. Compound assignment narrows to byte, so results outside -128..127
			// wrap.
			dropsRemaining[i / 2] -= upgradesNew[i];
			
			//reset for next use
			upgradesNew[i] = 0;
			
			//achievement check
			if (upgradesOld[i] == 18)
			{
				// This is checked for every slot. It fires whenever any slot sits at exactly 18
				// after the apply, even if that slot already held 18 before.
				Achievements.unlock(this, R.string.achievement_over_9000);
			}
		}

		//upgrade(s) have been chosen
		if (nonZeroExists)
		{
			//play an upgrade noise
			AppBoss.getSoundManagerUI().playSound(SoundManager.UI_UPGRADE);
			
			//commit upgrade changes to save game
			mSave.commit(mDatabase, true);
			
			//let google games know as well
			GoogleGames.queueAction(this, new GoogleGames.Action(GoogleGames.ACTION_SAVE_UPLOAD, mSave));
			
			//track in analytics
			AppBoss.onUpgrade(this, upgradesOld);
		}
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
		// Sign-in popups are shown inside this activity's root view.
		Games.setViewForPopups(getApiClient(), root);
		root.postInvalidate();
	}

	/**
	 * Both Play install callbacks only log.
	 */
	public void onPlayInstallSuccess() 
	{
		Log.v("boss", "onPlayInstallSuccess");
	}

	public void onPlayInstallFail() 
	{
		Log.v("boss", "onPlayInstallFail");
	}
}
