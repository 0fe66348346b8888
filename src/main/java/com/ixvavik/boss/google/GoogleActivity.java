/*
 * Adds Play services availability checks and account navigation on top of GoogleBaseActivity.
 * googleServicesCheck reports availability and can show the system error dialog. The dialog's
 * outcome returns either through onActivityResult under REQUEST_INSTALL_SERVICES or through its
 * cancel listener, and in both cases ends in the subclass's onPlayInstallSuccess or
 * onPlayInstallFail.
 */
package com.ixvavik.boss.google;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;

public abstract class GoogleActivity extends GoogleBaseActivity
{
	/** Code for an activity start result */
	protected static final int REQUEST_INSTALL_SERVICES = 1;
	protected static final int REQUEST_SETTINGS = 2;
	protected static final int REQUEST_MATCHES = 3;
	protected static final int REQUEST_PLAYERS = 4;
	protected static final int REQUEST_ACHIEVEMENTS = 5;
	protected static final int REQUEST_LEADERBOARDS = 6;
	protected static final int REQUEST_PLUS_ONE = 7;
	
	/**
	 * Returns true only when services report SUCCESS. With showDialog false, a failure returns
	 * false without calling either callback, so the caller must handle it.
	 */
	protected boolean googleServicesCheck(boolean showDialog)
	{
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (result == ConnectionResult.SUCCESS)
			Log.v("boss", "play services OKAY");
		else
		{
			if (!showDialog)
				return false;
			GooglePlayServicesUtil.getErrorDialog(result, this, REQUEST_INSTALL_SERVICES, new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface d){
					Log.v("boss", "play services FAIL");
					onPlayInstallFail();
				}}).show();
			return false;
		}
		
		return true;
	}

	public abstract void onPlayInstallSuccess();
	public abstract void onPlayInstallFail();
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		// The base implementation runs first for every request code; only the install request is
		// handled here.
		super.onActivityResult(requestCode, responseCode, intent);
		
		if (requestCode == REQUEST_INSTALL_SERVICES)
		{
			Log.v("boss", "install result: " + responseCode);
			if (responseCode == RESULT_OK)
				onPlayInstallSuccess();
			else
				onPlayInstallFail();
		}
	}

	// starts sign-in when signed out, otherwise opens the games settings screen
	public void launchAccount()
	{
		Log.v("boss", "launchAccount");
		if (!mHelper.isSignedIn())
		{
			beginUserInitiatedSignIn();
		}
		else
		{
		    startActivityForResult(Games.getSettingsIntent(getApiClient()), REQUEST_SETTINGS);
			// Zero animations make the settings screen appear without a transition.
			overridePendingTransition(0, 0);
		}
	}
}
