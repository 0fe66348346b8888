package com.google.android.gms.appstate;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Google Play services' AppStateBuffer, written for this project: the states a list
 * call found, in key order. close() releases them.
 */
public final class AppStateBuffer implements Iterable<AppState>
{
	private final List<AppState> mStates;

	AppStateBuffer(List<AppState> states)
	{
		mStates = states;
	}

	public int getCount()
	{
		return mStates.size();
	}

	@Override
	public Iterator<AppState> iterator()
	{
		return mStates.iterator();
	}

	public void close()
	{
		mStates.clear();
	}
}
