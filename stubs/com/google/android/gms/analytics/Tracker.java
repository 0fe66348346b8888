package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' analytics Tracker, written for this project. send() keeps
 * each hit in memory instead of sending it.
 */
public class Tracker
{
	private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();

	Tracker()
	{
	}

	public synchronized void send(Map<String, String> hit)
	{
		mSentHits.add(new HashMap<String, String>(hit));
	}

	/** Read-back: the hits sent so far, oldest first. */
	public synchronized List<Map<String, String>> getSentHits()
	{
		return new ArrayList<Map<String, String>>(mSentHits);
	}
}
