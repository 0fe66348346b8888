/*
 * Title screen. Each resume resets the current save to -1 when the database holds none, and
 * otherwise loads the current one. Buttons open ActivityStart for a new game, ActivityContinue for
 * the current one, or the Play Games leaderboard and achievement screens. A game started from here
 * reports back through onActivityResult under REQUEST_CODE_PLAY, and RESULT_OK or
 * RESULT_CODE_UPGRADES moves on to ActivityContinue, the latter telling it to open upgrades. On
 * sign-in success it redraws the root view, then runs GoogleGames.loadAndSyncAll against the local
 * database and redraws again when that completes.
 */
package com.ixvavik.boss.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.google.GoogleGames;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.PlusOneButton;

public class ActivityFirst extends ActivityBoss
{
	/**
	 * Found in onCreate but initialized in every onResume with the plus URI and REQUEST_PLUS_ONE.
	 */
	private PlusOneButton mPlusOneButton;
	/**
	 * Null until a resume finds a current game. getLeaderboardIntent treats null as "show all
	 * leaderboards".
	 */
	private SaveGame mSave = null;

	/**
	 * Counts saves straight from the database on each call, so the view sees deletions or
	 * additions made on other screens.
	 */
	public int getSaveCount()
	{
		return mDatabase.getSavesCount();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// super
		super.onCreate(savedInstanceState);
		// content view
		setContentView(R.layout.activity_first);
		mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
		// set activity references
		ViewFirst root = (ViewFirst) findViewById(R.id.root_view);
		root.setActivity(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mPlusOneButton.initialize(getString(R.string.app_uri_plus), REQUEST_PLUS_ONE);
		// update current game reference
		if (mDatabase.getSavesCount() == 0) SettingsBoss.setCurrentGame(-1);
		// get and set SaveGame object
		if (SettingsBoss.getCurrentGame() != -1)
		{
			// Reloaded on each resume so the level reflects progress made in the game screens.
			mSave = mDatabase.loadGame(SettingsBoss.getCurrentGame());
		}
	}

	@Override
	public int getMusicTrackID()
	{
		return AppBoss.MUSIC_MENU;
	}

	public void launchNewGame()
	{
		Log.v("boss", "launchNewGame");
		// When the number of saves equals SAVE_COUNT_MAX, the tap does nothing and no activity
		// starts.
		if (mDatabase.getSavesCount() != SaveGame.SAVE_COUNT_MAX)
		{
			// start activity
			Intent intent = new Intent(this, ActivityStart.class);
			// The result comes back to onActivityResult below, where ActivityStart's RESULT_OK or
			// RESULT_CODE_UPGRADES is turned into a launchContinue call.
			startActivityForResult(intent, ActivityGame.REQUEST_CODE_PLAY);
			// no animation
			overridePendingTransition(0, 0);
		}
	}

	public void launchContinue(boolean upgrades)
	{
		Log.v("boss", "ActivityFirst.launchContinue " + upgrades);
		// start activity
		Intent intent = new Intent(this, ActivityContinue.class);
		// ActivityContinue reads this extra in onCreate and opens the upgrades screen straight
		// away when it is true.
		intent.putExtra(ActivityGame.EXTRA_UPGRADES, upgrades);
		startActivity(intent);
		// no animation
		overridePendingTransition(0, 0);
	}

	public void launchHighScores()
	{
		Log.v("boss", "launchHighScores");
		// Signed out, or with only a cached username while not connected, the tap starts sign-in
		// instead.
		if (!isSignedIn() || !getApiClient().isConnected()) beginUserInitiatedSignIn();
		else
		{
			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), REQUEST_LEADERBOARDS);
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Chooses a leaderboard by using the current level as an index into the leaderboards string
	 * array. For example, with 5 entries level 2 opens leaderboards[2], while level 5 or higher
	 * falls back to all leaderboards, as does having no save.
	 */
	protected Intent getLeaderboardIntent()
	{
		Intent intent;
		if (mSave == null)
		{
			intent = Games.Leaderboards.getAllLeaderboardsIntent(getApiClient());
		}
		else
		{
			String[] leaderboards = getResources().getStringArray(R.array.leaderboards);
			if (mSave.getCurrentLevel() > leaderboards.length - 1)
			{
				intent = Games.Leaderboards.getAllLeaderboardsIntent(getApiClient());
			}
			else
			{
				intent = Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderboards[mSave.getCurrentLevel()]);
			}
		}
		return intent;
	}

	public void launchAchievements()
	{
		Log.v("boss", "launchAchievements");
		// Same gate as launchHighScores: a cached name without a connected client leads to sign-in
		// instead of the achievements screen.
		if (!isSignedIn() || !getApiClient().isConnected()) beginUserInitiatedSignIn();
		else
		{
			startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), REQUEST_ACHIEVEMENTS);
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// RESULT_OK is what ActivityStart sets after a game; a cancelled start gives neither
		// code and stays on this screen.
		if (requestCode == ActivityGame.REQUEST_CODE_PLAY)
		{
			// Both codes open ActivityContinue; only the upgrades code asks it to open the
			// upgrades screen at once.
			if (resultCode == RESULT_OK) launchContinue(false);
			if (resultCode == ActivityGame.RESULT_CODE_UPGRADES) launchContinue(true);
		}
		else super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSignInFailed()
	{
		super.onSignInFailed();
		// update view
		View root = findViewById(R.id.root_view);
		root.postInvalidate();
	}

	@Override
	public void onSignInSucceeded()
	{
		// super
		super.onSignInSucceeded();
		// update view
		final View root = findViewById(R.id.root_view);
		// Game popups are drawn over this screen's root view.
		Games.setViewForPopups(getApiClient(), root);
		root.postInvalidate();
		// load and sync all, then redraw
		GoogleGames.loadAndSyncAll(getApiClient(), mDatabase, new GoogleGames.ActionCompleteListener()
		{
			@Override
			public void onActionComplete()
			{
				// postInvalidate can be called from any thread, so the redraw works whichever
				// thread delivers the completion.
				root.postInvalidate();
			}
		});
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
