package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the games sign-in helper (GameHelper) used with Google Play services, written for
 * this project. Sign-in connects the helper's GoogleApiClient to the in-memory stand-ins. It is
 * posted to the main looper and finishes when that looper runs, then tells the listener. It
 * succeeds with the stand-in's local player unless setSignInAvailable(false) was called: then it
 * fails and the listener's onSignInFailed runs. All clients are served whatever clientsToUse
 * asks for.
 */
public class GameHelper
{
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_APPSTATE = 4;

	private static volatile boolean sSignInAvailable = true;

	private final GoogleApiClient mClient = new GoogleApiClient();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private GameHelperListener mListener;
	private boolean mConnectOnStart = true;
	private boolean mConnecting = false;
	private boolean mDebugLog = false;

	public interface GameHelperListener
	{
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/** Whether later sign-ins succeed (the default) or fail. */
	public static void setSignInAvailable(boolean available)
	{
		sSignInAvailable = available;
	}

	public GameHelper(Activity activity, int clientsToUse)
	{
	}

	public void setup(GameHelperListener listener)
	{
		mListener = listener;
	}

	public GoogleApiClient getApiClient()
	{
		return mClient;
	}

	public boolean isSignedIn()
	{
		return mClient.isConnected();
	}

	public void setConnectOnStart(boolean connectOnStart)
	{
		mConnectOnStart = connectOnStart;
	}

	public void enableDebugLog(boolean enabled)
	{
		mDebugLog = enabled;
	}

	public void beginUserInitiatedSignIn()
	{
		debugLog("beginUserInitiatedSignIn");
		connect();
	}

	public void onStart(Activity act)
	{
		if (mConnectOnStart)
			connect();
		else
			debugLog("onStart: not connecting on start");
	}

	public void onStop()
	{
		debugLog("onStop: disconnecting");
		disconnect();
	}

	/** The stand-in starts no sign-in screens, so no result is meant for it. */
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		debugLog("onActivityResult: " + requestCode + " not meant for the helper");
	}

	public void signOut()
	{
		debugLog("signOut");
		disconnect();
	}

	private void disconnect()
	{
		mConnecting = false;
		mClient.disconnect();
	}

	// A connect that is stopped (onStop, signOut) before the looper runs it does nothing.
	private void connect()
	{
		if (mConnecting)
			return;
		mConnecting = true;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!mConnecting)
					return;
				mConnecting = false;
				if (sSignInAvailable)
				{
					mClient.connect();
					debugLog("signed in");
					mListener.onSignInSucceeded();
				}
				else
				{
					debugLog("sign-in failed");
					mListener.onSignInFailed();
				}
			}
		});
	}

	private void debugLog(String message)
	{
		if (mDebugLog)
			Log.d("GameHelper", message);
	}
}
