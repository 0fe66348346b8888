/*
 * New-game setup. onCreate defaults the result to RESULT_CANCELED, asks the database for a free
 * save ID and builds a SaveGame that the view's buttons change through the cycle and toggle
 * methods. launchGame writes the save to the database, queues an upload, marks it current and
 * starts ActivityGame. When the game returns, this screen passes on RESULT_CODE_UPGRADES or
 * RESULT_OK and finishes, which ActivityFirst turns into a move to ActivityContinue.
 */
package com.ixvavik.boss.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.google.GoogleGames;
import com.google.android.gms.games.Games;

public class ActivityStart extends ActivityBoss
{
	private SaveGame mSave;

	public SaveGame getSave()
	{
		return mSave;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// super
		super.onCreate(savedInstanceState);
		// content view
		setContentView(R.layout.activity_start);
		// set activity references
		ViewStart root = (ViewStart) findViewById(R.id.root_view);
		root.setActivity(this);
		// set default result
		setResult(RESULT_CANCELED);
		// locate available save ID
		int newID = mDatabase.getNewSaveID();
		// An ID of -1 means no free save slot, and the screen finishes with the RESULT_CANCELED
		// set above.
		if (newID == -1) finish();
		// instance SaveGame object
		mSave = new SaveGame();
		mSave.newSave(newID, (byte) 0, (byte) 0, (byte) 0);
	}

	@Override
	public int getMusicTrackID()
	{
		return AppBoss.MUSIC_MENU;
	}

	public void launchBack()
	{
		Log.v("boss", "launchBack");
		finish();
	}

	public void launchGame()
	{
		Log.v("boss", "launchGame");
		// The save must be in the database before ActivityGame starts, because ActivityGame loads
		// it by SettingsBoss.getCurrentGame.
		mSave.create(mDatabase, true);
		// The upload waits in the GoogleGames queue, which ActivityBoss.onSignInSucceeded checks.
		GoogleGames.queueAction(this, new GoogleGames.Action(GoogleGames.ACTION_SAVE_UPLOAD, mSave));
		SettingsBoss.setCurrentGame(mSave.getSaveID());
		// create Intent and play
		Intent intent = new Intent(this, ActivityGame.class);
		startActivityForResult(intent, ActivityGame.REQUEST_CODE_PLAY);
		// no animation
		overridePendingTransition(0, 0);
	}

	public void cycleCharacter()
	{
		Log.v("boss", "cycleCharacter");
		mSave.cyclePlayerType();
	}

	public void cycleDifficulty()
	{
		Log.v("boss", "cycleDifficulty");
		mSave.cycleDifficulty();
	}

	public void toggleTutorial()
	{
		Log.v("boss", "toggleTutorial");
		// Flips between 127 and -1, and any other starting value becomes 127. For example: 0 to
		// 127, then to -1, then back to 127.
		mSave.setMarkTutorial(mSave.getMarkTutorial() == 127 ? (byte) -1 : (byte) 127);
	}

	public void toggleDialog()
	{
		Log.v("boss", "toggleDialog");
		// Same flip for the short mark, between 32767 and -1.
		mSave.setMarkDialog(mSave.getMarkDialog() == 32767 ? (short) -1 : (short) 32767);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == ActivityGame.REQUEST_CODE_PLAY)
		{
			// Any code other than upgrades, including a cancelled game, becomes RESULT_OK, so
			// ActivityFirst still opens ActivityContinue.
			setResult(resultCode == ActivityGame.RESULT_CODE_UPGRADES ? ActivityGame.RESULT_CODE_UPGRADES : RESULT_OK);
			// Finishing is posted through a Handler, so it runs after onActivityResult has
			// returned.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					finish();
				}
			}, 1);
		}
		else super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSignInFailed()
	{
		// super
		super.onSignInFailed();
		// update view
		View root = findViewById(R.id.root_view);
		root.postInvalidate();
	}

	@Override
	public void onSignInSucceeded()
	{
		// super: does async queue checks
		super.onSignInSucceeded();
		// update view
		View root = findViewById(R.id.root_view);
		Games.setViewForPopups(getApiClient(), root);
		root.postInvalidate();
	}

	@Override
	public void onPlayInstallSuccess()
	{
		Log.v("boss", "onPlayInstallSuccess");
	}

	@Override
	public void onPlayInstallFail()
	{
		Log.v("boss", "onPlayInstallFail");
	}
}
