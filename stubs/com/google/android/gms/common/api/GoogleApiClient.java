package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' GoogleApiClient, written for this project. It links the app
 * to the in-memory games, achievements, leaderboards and cloud-save stand-ins. GameHelper builds
 * it and connects it when sign-in completes. As with the real services, a call that needs a
 * signed-in player throws IllegalStateException while the client is not connected.
 */
public class GoogleApiClient
{
	private volatile boolean mConnected;

	public void connect()
	{
		mConnected = true;
	}

	public void disconnect()
	{
		mConnected = false;
	}

	public boolean isConnected()
	{
		return mConnected;
	}

	/** Called by the other stand-ins before they serve a call. */
	public void checkConnected()
	{
		if (!mConnected)
			throw new IllegalStateException("GoogleApiClient is not connected");
	}
}
