package com.ixvavik.boss.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.SettingsBoss;
import com.google.android.gms.games.Games;

/**
 * This is the second Activity of the app, after the title screen. The Activity organizes saved games into a view.
 * 
 * 
 */
public class ActivityContinue extends ActivityBoss
{
	/**
	 * Reloaded on every resume from the current game setting; left as it was when no game is
	 * selected.
	 */
	private SaveGame mSave;

	public SaveGame getSave()
	{
		return mSave;
	}

	public int getSavesCount()
	{
		return mDatabase.getSavesCount();
	}

	/**
	 * Expects the launch intent to carry EXTRA_UPGRADES extras, as ActivityFirst.launchContinue
	 * always sets; true opens upgrades at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// super
		super.onCreate(savedInstanceState);
		// content view
		setContentView(R.layout.activity_continue);
		// set activity references
		((ViewContinue) findViewById(R.id.root_view)).setActivity(this);
		// check for launch upgrades
		if (getIntent().getExtras().getBoolean(ActivityGame.EXTRA_UPGRADES)) launchUpgrades();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// no current game: leave this screen
		if (SettingsBoss.getCurrentGame() == -1)
		{
			// Finish is posted rather than called so it runs after onResume returns.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					finish();
				}
			}, 1);
		}
		else
		{
			// get and set SaveGame object
			mSave = mDatabase.loadGame(SettingsBoss.getCurrentGame());
		}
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

	public void launchSwitch()
	{
		Log.v("boss", "launchSwitch");
		// start activity
		Intent intent = new Intent(this, ActivitySwitch.class);
		startActivityForResult(intent, ActivityGame.REQUEST_CODE_PLAY);
		// no animation
		overridePendingTransition(0, 0);
	}

	public void launchGame()
	{
		Log.v("boss", "launchGame");
		// Demo version; send to full version store/play
		if (AppBoss.isFreeVersion() && mSave.getCurrentLevel() >= ActivityBoss.DEMO_LEVEL_LIMIT)
		{
			// Free version with the save at DEMO_LEVEL_LIMIT or beyond, e.g. level 3 with a limit
			// of 3, gets the store prompt instead of playing.
			launchFullVersionStore(true, null);
		}
		else
		{
			// start activity
			Intent intent = new Intent(this, ActivityGame.class);
			startActivityForResult(intent, ActivityGame.REQUEST_CODE_PLAY);
			// no animation
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Play results are handled here and never passed to the base class; other request codes
		// still are.
		if (requestCode == ActivityGame.REQUEST_CODE_PLAY)
		{
			if (resultCode == ActivityGame.RESULT_CODE_UPGRADES) launchUpgrades();
		}
		else super.onActivityResult(requestCode, resultCode, data);
	}

	public void launchUpgrades()
	{
		Log.v("boss", "launchUpgrades");
		// start activity
		Intent intent = new Intent(this, ActivityUpgrades.class);
		startActivity(intent);
		// no animation
		overridePendingTransition(0, 0);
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
