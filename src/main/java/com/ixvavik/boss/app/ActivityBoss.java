/*
 * Base for the app's screens. onCreate hands the default SharedPreferences to SettingsManager,
 * sends volume keys to the music stream and opens a DatabaseAdapter, which subclasses use through
 * mDatabase and which onDestroy closes. Music follows the lifecycle: onResume asks AppBoss to play
 * the track each subclass returns from getMusicTrackID, and onPause stops it. Sign-in state is
 * partly kept in SettingsBoss. A success stores the upper-cased player name and turns auto-login
 * on, while a failure or result code 10001 clears both, and onStart uses the auto-login flag to
 * decide whether the game helper connects on start.
 */
package com.ixvavik.boss.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.DatabaseAdapter;
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.core.SettingsManager;
import com.ixvavik.boss.google.GoogleActivity;
import com.ixvavik.boss.google.GoogleGames;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.games.Games;

import java.util.Locale;

/**
 * Abstract Activity parent class for organizational purposes as well as common functionality
 * 
 */
public abstract class ActivityBoss extends GoogleActivity
{
	// final attributes
	public static final byte DEMO_LEVEL_LIMIT = 3;
	// private and protected attributes
	protected DatabaseAdapter mDatabase;

	/**
	 * Null until onCreate has run; subclasses usually read the protected field directly.
	 */
	public DatabaseAdapter getDatabase()
	{
		return mDatabase;
	}

	/**
	 * The track is asked from the subclass on every call, so ActivityGame can move between menu
	 * and level music.
	 */
	public void startMusic()
	{
		AppBoss.setMusic(getMusicTrackID());
	}

	public void stopMusic()
	{
		AppBoss.stopMusic(false);
	}

	/**
	 * Called after the music option changes. When the option is off, it calls stopMusic with true,
	 * unlike the false that onPause passes. When it is on, it restarts the subclass's current
	 * track.
	 */
	public void onMusicToggle()
	{
		if (!SettingsBoss.isOptionMusic()) AppBoss.stopMusic(true);
		else startMusic();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.v("boss", "onActivityResult req = " + requestCode + ", res = " + resultCode);
		// games result code 10001: forget the cached login
		if (resultCode == 10001)
		{
			// Clearing the cached name matters because isSignedIn below reports true whenever a
			// cached name exists.
			SettingsBoss.setCacheUsername(null);
			SettingsBoss.setAutoLogin(false);
		}
		// The base class still receives every result, including 10001, after the cache is cleared.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// set the singleton SharedPreferences
		SettingsManager.setPreferences(PreferenceManager.getDefaultSharedPreferences(this));
		// set audio control to game stream
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// database init
		mDatabase = new DatabaseAdapter(this);
		// The adapter stays open for the activity's whole life. Subclasses query it from their own
		// onCreate and onResume onward.
		mDatabase.open();
		// init logging
		enableDebugLog(true);
	}

	@Override
	protected void onResume()
	{
		Log.v("boss", "onResume");
		// super
		super.onResume();
		// music style
		startMusic();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Music stops on every pause, including when another screen of this app opens; that
		// screen's onResume then starts its own track.
		stopMusic();
	}

	@Override
	protected void onStart()
	{
		Log.v("boss", "onStart autoLogin = " + SettingsBoss.isAutoLogin());
		// Set before super.onStart so the flag is in place when the base class starts. With
		// auto-login off, the player has to begin sign-in from a button.
		getGameHelper().setConnectOnStart(SettingsBoss.isAutoLogin());
		// super
		super.onStart();
		// google analytics
		AppBoss.getTracker(this);
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// google analytics
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onDestroy()
	{
		// mDatabase is still null if onCreate never reached the assignment, and the isOpen check
		// avoids closing it twice.
		if (mDatabase != null && mDatabase.isOpen()) mDatabase.close();
		super.onDestroy();
	}

	@Override
	public void finish()
	{
		super.finish();
		// Zero for both animations drops the closing transition, matching the (0, 0) overrides
		// used after each launch in the subclasses.
		overridePendingTransition(0, 0);
	}

	/**
	 * Resolves a label in order: the connected player's display name upper-cased, then the cached
	 * name but only while auto-login is on, and finally the login string resource when both gave
	 * null.
	 */
	protected String getUsername()
	{
		String label = null;
		if (super.isSignedIn())
		{
			label = Games.Players.getCurrentPlayer(getApiClient()).getDisplayName().toUpperCase(Locale.getDefault());
		}
		else if (SettingsBoss.isAutoLogin())
		{
			label = SettingsBoss.getCacheUsername();
		}
		if (label == null) label = getResources().getString(R.string.app_label_login);
		return label;
	}

	@Override
	public boolean isSignedIn()
	{
		// Reports signed in as soon as a cached name exists, even before the API client connects.
		// Callers that need the live client, such as ActivityFirst.launchHighScores, also check
		// isConnected.
		return SettingsBoss.getCacheUsername() != null ? true : super.isSignedIn();
	}

	@Override
	public void onSignInFailed()
	{
		Log.v("boss", "onSignInFailed");
		// Turning auto-login off means the next onStart will not connect automatically.
		SettingsBoss.setAutoLogin(false);
		SettingsBoss.setCacheUsername(null);
	}

	@Override
	public void onSignInSucceeded()
	{
		Log.v("boss", "onSignInSucceeded");
		// initialize popup gravity
		Games.setGravityForPopups(getApiClient(), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// do general requests
		SettingsBoss.setAutoLogin(true);
		// The cached name lets getUsername and isSignedIn answer on later launches before the
		// client reconnects.
		SettingsBoss.setCacheUsername(Games.Players.getCurrentPlayer(getApiClient()).getDisplayName().toUpperCase(Locale.getDefault()));
		// Queued GoogleGames actions are only checked here, once sign-in has succeeded.
		GoogleGames.checkQueue(this);
	}

	public void launchFullVersionStore(boolean prompt, DialogInterface.OnClickListener cancelListener)
	{
		// With prompt set, a dialog offers the store. Its positive button opens the store and
		// closes this screen, and its negative button runs cancelListener, which may be null.
		if (prompt)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_dialog);
			builder.setTitle(R.string.app_name);
			builder.setPositiveButton(R.string.demo_okay, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Calls itself with prompt false so the store link is opened by the else
					// branch.
					launchFullVersionStore(false, null);
					finish();
				}
			});
			builder.setNegativeButton(R.string.demo_no, cancelListener);
			builder.setMessage(R.string.demo_message);
			builder.show();
		}
		else
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_uri_full_play))));
		}
	}

	public void launchVoidHaven()
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_uri_void_haven))));
	}

	public void launchIxvaVik()
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_uri_ixvavik))));
	}

	/**
	 * Each subclass returns an AppBoss music constant. It is read on every startMusic, including
	 * from onResume.
	 */
	public abstract int getMusicTrackID();
}
