/*
 * Binds a games sign-in helper to the activity lifecycle. onCreate creates the helper and sets it
 * up with this activity as listener, then onStart, onStop and activity results are forwarded to
 * it. The sign-in accessors read from it. Every member except getGameHelper uses mHelper directly,
 * so it needs onCreate to have run first.
 */
package com.ixvavik.boss.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.example.games.basegameutils.GameHelper;

/**
 * Activity base that owns the games sign-in helper and hands its callbacks to the subclass.
 */
public abstract class GoogleBaseActivity extends Activity implements GameHelper.GameHelperListener
{
	protected GameHelper mHelper;

	public GameHelper getGameHelper()
	{
		// Built lazily on the first call, so a subclass may fetch it before super.onCreate. The
		// flags ask for both the games and the app-state clients.
		if (mHelper == null)
		{
			mHelper = new GameHelper(this, GameHelper.CLIENT_GAMES | GameHelper.CLIENT_APPSTATE);
		}
		return mHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getGameHelper().setup(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mHelper.onStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mHelper.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		super.onActivityResult(requestCode, responseCode, intent);
		mHelper.onActivityResult(requestCode, responseCode, intent);
	}

	public GoogleApiClient getApiClient()
	{
		return mHelper.getApiClient();
	}

	public boolean isSignedIn()
	{
		return mHelper.isSignedIn();
	}

	public void beginUserInitiatedSignIn()
	{
		mHelper.beginUserInitiatedSignIn();
	}

	protected void enableDebugLog(boolean enabled)
	{
		mHelper.enableDebugLog(enabled);
	}
}
