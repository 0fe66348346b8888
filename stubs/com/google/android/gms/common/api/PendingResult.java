package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services' PendingResult, written for this project. The in-memory
 * stand-ins do their work at the call, so the result is ready at once: await() returns it, and
 * setResultCallback posts the callback to the main looper (it runs when that looper is idled).
 */
public final class PendingResult<R>
{
	private final R mResult;

	public PendingResult(R result)
	{
		mResult = result;
	}

	public R await()
	{
		return mResult;
	}

	public void setResultCallback(final ResultCallback<R> callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onResult(mResult);
			}
		});
	}
}
