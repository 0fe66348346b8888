package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status, written for this project: a status code, 0 for
 * success.
 */
public final class Status
{
	private final int mStatusCode;

	public Status(int statusCode)
	{
		mStatusCode = statusCode;
	}

	public int getStatusCode()
	{
		return mStatusCode;
	}

	public boolean isSuccess()
	{
		return mStatusCode == 0;
	}

	@Override
	public String toString()
	{
		return "Status{statusCode=" + mStatusCode + "}";
	}
}
