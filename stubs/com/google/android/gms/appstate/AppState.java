package com.google.android.gms.appstate;

/**
 * Stand-in for Google Play services' AppState (one cloud-save slot), written for this project.
 * Versions are strings; the conflict members are null when hasConflict() is false.
 */
public interface AppState
{
	int getKey();

	byte[] getLocalData();

	String getLocalVersion();

	boolean hasConflict();

	byte[] getConflictData();

	String getConflictVersion();
}
