package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' analytics (GoogleAnalytics), written for this project. One
 * instance per process; nothing is sent anywhere. It records each reported activity start and
 * stop as "start <class name>" or "stop <class name>". A tracker's settings resource is not read,
 * as there is no service to send to.
 */
public final class GoogleAnalytics
{
	private static GoogleAnalytics sInstance;

	private final List<String> mActivityReports = new ArrayList<String>();

	private GoogleAnalytics()
	{
	}

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (sInstance == null)
			sInstance = new GoogleAnalytics();
		return sInstance;
	}

	public Tracker newTracker(int configResId)
	{
		return new Tracker();
	}

	public synchronized void reportActivityStart(Activity activity)
	{
		mActivityReports.add("start " + activity.getClass().getName());
	}

	public synchronized void reportActivityStop(Activity activity)
	{
		mActivityReports.add("stop " + activity.getClass().getName());
	}

	/** Read-back: the reports so far, oldest first. */
	public synchronized List<String> getActivityReports()
	{
		return new ArrayList<String>(mActivityReports);
	}
}
