package com.google.android.gms.appstate;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google Play services' cloud save (AppStateManager), written for this project.
 * States are kept in memory for the life of the process, by key, each with its data and a
 * version that counts its writes. There is one device and the store is always reachable, so
 * update writes at once like updateImmediate and a stored state never has a conflict. resolve
 * writes only when given the stored state's current version, the one a conflict names.
 */
public final class AppStateManager
{
	private static final Map<Integer, StoredState> sStates = new TreeMap<Integer, StoredState>();

	private AppStateManager()
	{
	}

	public static PendingResult<StateResult> updateImmediate(GoogleApiClient client, int key, byte[] data)
	{
		write(client, key, data);
		return new PendingResult<StateResult>(new StateResult(new Status(0)));
	}

	public static void update(GoogleApiClient client, int key, byte[] data)
	{
		write(client, key, data);
	}

	public static synchronized void delete(GoogleApiClient client, int key)
	{
		client.checkConnected();
		sStates.remove(key);
	}

	public static synchronized PendingResult<StateListResult> list(GoogleApiClient client)
	{
		client.checkConnected();
		AppStateBuffer buffer = new AppStateBuffer(new ArrayList<AppState>(sStates.values()));
		return new PendingResult<StateListResult>(new StateListResult(new Status(0), buffer));
	}

	public static synchronized void resolve(GoogleApiClient client, int key, String resolvedVersion, byte[] resolvedData)
	{
		client.checkConnected();
		StoredState state = sStates.get(key);
		if (state != null && state.getLocalVersion().equals(resolvedVersion))
			write(client, key, resolvedData);
	}

	private static synchronized void write(GoogleApiClient client, int key, byte[] data)
	{
		client.checkConnected();
		StoredState old = sStates.get(key);
		sStates.put(key, new StoredState(key, data.clone(), old == null ? 1 : old.mVersion + 1));
	}

	public static final class StateResult
	{
		private final Status mStatus;

		StateResult(Status status)
		{
			mStatus = status;
		}

		public Status getStatus()
		{
			return mStatus;
		}
	}

	public static final class StateListResult
	{
		private final Status mStatus;
		private final AppStateBuffer mBuffer;

		StateListResult(Status status, AppStateBuffer buffer)
		{
			mStatus = status;
			mBuffer = buffer;
		}

		public Status getStatus()
		{
			return mStatus;
		}

		public AppStateBuffer getStateBuffer()
		{
			return mBuffer;
		}
	}

	/** One written version of a state; a write replaces it with the next version. */
	private static final class StoredState implements AppState
	{
		private final int mKey;
		private final byte[] mData;
		private final int mVersion;

		StoredState(int key, byte[] data, int version)
		{
			mKey = key;
			mData = data;
			mVersion = version;
		}

		@Override
		public int getKey()
		{
			return mKey;
		}

		@Override
		public byte[] getLocalData()
		{
			return mData.clone();
		}

		@Override
		public String getLocalVersion()
		{
			return Integer.toString(mVersion);
		}

		@Override
		public boolean hasConflict()
		{
			return false;
		}

		@Override
		public byte[] getConflictData()
		{
			return null;
		}

		@Override
		public String getConflictVersion()
		{
			return null;
		}
	}
}
