/*
 * Runs Play Games work: achievements, leaderboard scores, and cloud save slots held in
 * AppStateManager next to the local save database. Callers wrap a request in an Action and pass it
 * to queueAction. Actions collect in a shared static set, and once the API client is connected,
 * checkQueue starts each one on its own background thread and removes it from the set. The sync
 * helpers loadAndSyncAll and deleteAll work separately through AppStateManager list callbacks:
 * they merge cloud slots into the database, resolve conflicts and prune local saves the cloud no
 * longer holds.
 */
package com.ixvavik.boss.google;

import android.database.Cursor;
import android.util.Log;

import com.ixvavik.boss.app.ActivityBoss;
import com.ixvavik.boss.app.ActivityGame;
import com.ixvavik.boss.core.DatabaseAdapter;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.level.Level;
import com.google.android.gms.appstate.AppState;
import com.google.android.gms.appstate.AppStateBuffer;
import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class GoogleGames
{
	/**
	 * Action codes read by Action.doAction; each one decides what mTarget and mArg must hold.
	 */
	public final static int ACTION_SAVE_DELETE = 0;
	public final static int ACTION_SAVE_UPLOAD = 1;
	public final static int ACTION_LEADERBOARD_SUBMIT = 2;
	public final static int ACTION_LEADERBOARD_LOAD = 3;
	public final static int ACTION_ACHIEVEMENT_UNLOCK = 4;
	public final static int ACTION_ACHIEVEMENT_INCREMENT = 5;
	
	/**
	 * Shared across callers and guarded by the synchronized static methods. Action does not
	 * override equals, so the set holds each Action instance once, and iteration order is
	 * unspecified.
	 */
	private static HashSet<Action> actionQueue = new HashSet<Action>();

	public static synchronized void queueAction(ActivityBoss activity, Action action)
	{
		// While signed out the action is dropped, not kept for later. While signed in but not
		// connected, it waits in the set until a later checkQueue call.
		if (activity.isSignedIn())
		{
			Log.v("boss", "GoogleGames.queueAction = " + action.mAction);
			actionQueue.add(action);
			if (activity.getApiClient().isConnected())
				GoogleGames.checkQueue(activity);
		}
	}
	
	public static synchronized void checkQueue(ActivityBoss activity)
	{
		Log.v("boss", "GoogleGames.checkQueue = " + actionQueue.size());
		// Each entry is removed right after its thread starts, not after the thread finishes. An
		// action that retries is therefore added back as a new entry.
		for (Iterator<Action> iter = actionQueue.iterator(); iter.hasNext(); )
		{
			iter.next().run(activity);
			iter.remove();
		}
	}

	private static void delete(GoogleApiClient apiClient, int saveID)
	{
		Log.v("boss", "CloudSave.delete = [slot: " + saveID + "]");
		AppStateManager.delete(apiClient, saveID);
	}
	
	/**
	 * Pushes the save to the cloud right away, falls back to a deferred
	 * update if that fails, and marks the save as synced.
	 */
	private static void upload(GoogleApiClient apiClient, DatabaseAdapter database, SaveGame save)
	{
		Log.v("boss", "CloudSave.upload = [slot: " + save.getSaveID() + "]");
		Log.v("boss", "CloudSave.upload current = " + SaveGame.isCurrent(save.getBytes()) + ", char = " + (int)save.getPlayerType());
		// await blocks the calling thread; here it is reached through doAction on an Action's
		// worker thread. If the immediate write fails, update passes the same bytes to the
		// deferred path. The save is marked synced in either case.
		PendingResult<AppStateManager.StateResult> saveResult = AppStateManager.updateImmediate(apiClient, save.getSaveID(), save.getBytes());
		AppStateManager.StateResult result = saveResult.await();
		Log.v("boss", "CloudSave.upload result = " + result.getStatus());
		if (!result.getStatus().isSuccess())
			AppStateManager.update(apiClient, save.getSaveID(), save.getBytes());
		database.markCloudSync(save);
	}
	
	public static void deleteAll(final GoogleApiClient apiClient, final DatabaseAdapter db)
	{
		Log.v("boss", "CloudSave.deleteAll");
		AppStateManager.list(apiClient).setResultCallback(new ResultCallback<AppStateManager.StateListResult>() {  
            @Override  
    		public void onResult(AppStateManager.StateListResult result) {  
                AppStateBuffer appStates = result.getStateBuffer();
                if (result.getStatus().isSuccess())
                {
                	// Each cloud key is deleted both remotely and from the local database, so the
                	// slot number is also used as the local save ID.
                	for (AppState state : appStates)
                	{
                		GoogleGames.delete(apiClient, state.getKey());
                		db.deleteGame(state.getKey());
                	}
                }
                // The buffer is closed on both outcomes.
                appStates.close();
            }
        });
	}
	
	/**
	 * Deletes local saves whose cloud-sync column is nonzero but whose slot is missing from the
	 * cloud key list; unsynced saves are kept. For example, with local slots 1 and 3 synced, slot
	 * 2 unsynced and cloud keys [1], only slot 3 is deleted.
	 */
	private static void deleteGone(DatabaseAdapter database, ArrayList<Integer> keys)
	{
		if (database.isOpen())
		{
			Cursor saves = database.getCursorSaves();
			saves.moveToFirst();
			int slotIndex = saves.getColumnIndex(DatabaseAdapter.KEY_SAVE_ID);
			int syncIndex = saves.getColumnIndex(DatabaseAdapter.KEY_CLOUD_SYNC);
			while (!saves.isAfterLast())
			{
				int slot = saves.getInt(slotIndex);
				Log.v("boss", "CloudSave.deleteGone check = " + slot);
				if (saves.getInt(syncIndex) == 0) // only delete entries that have been synced with the cloud
					saves.moveToNext();
				else if (keys.contains(slot))
					saves.moveToNext();
				else
				{
					database.deleteGame(slot);
					Log.v("boss", "CloudSave.deleteGone delete = " + slot);
					saves.moveToNext();
				}
			}
			saves.close();
		}
	}
	
	public static void loadAndSyncAll(final GoogleApiClient apiClient, final DatabaseAdapter database, final ActionCompleteListener onCompleteListener)
	{
		Log.v("boss", "CloudSave.loadAndSyncAll");
		AppStateManager.list(apiClient).setResultCallback(new ResultCallback<AppStateManager.StateListResult>() {  
            @Override  
    		public void onResult(AppStateManager.StateListResult result) {  
                AppStateBuffer appStates = result.getStateBuffer();
                if (result.getStatus().isSuccess())
                {
                	byte[] data;
                	ArrayList<Integer> keys = new ArrayList<Integer>();
                	Log.v("boss", "CloudSave.loadAndSyncAll loaded " + result.getStateBuffer().getCount());
                	for (AppState state : appStates)
                	{
                		// A conflicted slot is resolved first, so the data stored locally is the
                		// same version written back as the resolution.
                		if (state.hasConflict())
                			data = GoogleGames.resolveConflict(apiClient, state);
                		else
                			data = state.getLocalData();
                		
                		GoogleGames.loadAndSync(apiClient, database, state.getKey(), data);
                		keys.add(state.getKey());
                	}
                	// Pruning and the current-game check run only after every cloud slot has been
                	// merged, and the listener fires only on success.
                	result.getStateBuffer().close();
                	deleteGone(database, keys);
                	checkCurrentGame(database);
                	if (onCompleteListener != null)
                		onCompleteListener.onActionComplete();
                }
                else
                {
                	Log.v("boss", "CloudSave.loadAndSyncAll failed " + result.getStatus().getStatusCode());
                	appStates.close();
                }
            }  
        });
	}
	
	protected static void checkCurrentGame(DatabaseAdapter database)
	{
		// if the current game is no longer stored, fall back to a stored save or none
		if (!database.contains(SettingsBoss.getCurrentGame()))
		{
			Cursor cursor = database.getCursorSaves();
			if (cursor.getCount() == 0)
				SettingsBoss.setCurrentGame(-1);
			else
			{
				// The first row the cursor returns is chosen; an empty table sets -1.
				cursor.moveToFirst();
				int id = cursor.getInt(cursor.getColumnIndex(DatabaseAdapter.KEY_SAVE_ID));
				SettingsBoss.setCurrentGame(id);
			}
			cursor.close();
		}
	}
	
	/**
	 * Resolves a cloud conflict by keeping whichever version was updated
	 * most recently (the local one on a tie).
	 *
	 * @return the data of the chosen version
	 */
	protected static byte[] resolveConflict(final GoogleApiClient apiClient, AppState state)
	{
		Log.v("boss", "CloudSave.resolveConflict = " + state.getKey());
		byte[] resolvedData;
		
		// Both timestamps are read from the save bytes. For example, local 7 and conflict 5 keep
		// local, while local 5 and conflict 7 keep the conflict.
		int conflictVersion = SaveGame.getUpdated(state.getConflictData());
		int localVersion = SaveGame.getUpdated(state.getLocalData());
		
		boolean useLocal = localVersion >= conflictVersion;
		
		// resolve takes the version token of the conflict, whichever side's data is kept.
		AppStateManager.resolve(apiClient, state.getKey(), state.getConflictVersion(), useLocal ? state.getLocalData() : state.getConflictData());
		
		resolvedData = useLocal ? state.getLocalData() : state.getConflictData();
		return resolvedData;
	}

	public static void loadAndSync(GoogleApiClient apiClient, DatabaseAdapter database, int slot, byte[] data)
	{
		Log.v("boss", "CloudSave.loadAndSync = " + slot);
		
		// The save ID is read from the bytes; slot is only used in the log.
		SaveGame save = new SaveGame();
		save.fromBytes(data);
		
		// An existing save is overwritten. A new one is created only while the database holds
		// fewer than SAVE_COUNT_MAX saves; otherwise it is not written, but the current-game flag
		// and sync mark below still apply.
		if (database.contains(save.getSaveID()))
		{
			Log.v("boss", "CloudSave.loadAndSync commit = " + save.getSaveID());
			save.commit(database, false);
		}
		else if (database.getSavesCount() < SaveGame.SAVE_COUNT_MAX)
		{
			Log.v("boss", "CloudSave.loadAndSync create = " + save.getSaveID());
			save.create(database, false);
		}
		if (SaveGame.isCurrent(data))
		{
			Log.v("boss", "CloudSave.loadAndSync setCurrent = " + save.getSaveID() + ", char = " + (int)save.getPlayerType());
			SettingsBoss.setCurrentGame(save.getSaveID());
		}
		database.markCloudSync(save);
	}
		
	/**
	 * A queued Play Games request. mTarget holds a SaveGame for uploads, a leaderboard ID string
	 * for score submits, a Level for score loads and an Integer string resource for achievements.
	 * mArg holds the slot to delete, the score or the increment step.
	 */
	public static class Action
	{
		private final int mAction;
		private final int mArg;
		private final Object mTarget;
		ActionCompleteListener mListener = null;
		/**
		 * Cleared on the first IllegalStateException, so an action is requeued at most once.
		 */
		boolean mRetry = true;
		
		public Action(int action, Object target, int arg)
		{
			mTarget = target;
			mAction = action;
			mArg = arg;
		}
		
		public Action(int action, Object target)
		{
			this(action, target, 0);
		}
		
		public Action setListener(ActionCompleteListener listener)
		{
			mListener = listener;
			return this;
		}
		
		public void run(final ActivityBoss activity)
		{
			// Each run gets its own thread, so queued actions run concurrently and may finish in
			// any order.
			new Thread(new Runnable(){
				
				@Override
				public void run()
				{
					try {
						doAction(activity);
					}
					catch (IllegalStateException e)
					{
						// retry once by queueing the action again
						if (mRetry)
						{
							mRetry = false;
							GoogleGames.queueAction(activity, Action.this);
						}
						// A failed attempt never reaches the listener; a retry that succeeds calls
						// it from the retry's thread.
						return;
					}
					
					if (mListener != null)
						mListener.onActionComplete();
				}}).start();
		}
		
		final void doAction(final ActivityBoss activity)
		{	
			Log.v("boss", "doAction [" + mArg + "]");
			if (mAction == ACTION_SAVE_DELETE)
				GoogleGames.delete(activity.getApiClient(), mArg);
			else if (mAction == ACTION_SAVE_UPLOAD)
				GoogleGames.upload(activity.getApiClient(), activity.getDatabase(), (SaveGame)mTarget);
			else if (mAction == ACTION_LEADERBOARD_SUBMIT)
			{
				Games.Leaderboards.submitScore(activity.getApiClient(), (String)mTarget, mArg); // leaderboardid / score
			}
			else if (mAction == ACTION_LEADERBOARD_LOAD)
			{
				// Only a game screen loads scores; on any other activity the action completes with
				// no effect.
				if (activity instanceof ActivityGame)
				{
					Level level = (Level)mTarget;
					PendingResult<Leaderboards.LoadPlayerScoreResult> result =
							Games.Leaderboards.loadCurrentPlayerLeaderboardScore(activity.getApiClient(),
									level.getLeaderboardID(),
									LeaderboardVariant.TIME_SPAN_ALL_TIME,
									LeaderboardVariant.COLLECTION_PUBLIC);
					Leaderboards.LoadPlayerScoreResult scoreResult = result.await();
					if (scoreResult.getStatus().isSuccess())
					{
						// A missing score or a finishing activity leaves the level's score
						// unchanged. The raw long score is narrowed to int.
						if (scoreResult.getScore() != null)
							if (!activity.isFinishing())
								level.setLeaderboardScore((int)scoreResult.getScore().getRawScore());
					}
				}
				
			}
			else if (mAction == ACTION_ACHIEVEMENT_UNLOCK)
			{
				Log.v("boss", "unlock [" + activity.getResources().getResourceEntryName((Integer)mTarget) + "]");
				// The target is a string resource ID whose text is the achievement ID sent to the
				// service.
				String achID = activity.getResources().getString((Integer)mTarget);
				Games.Achievements.unlock(activity.getApiClient(), achID);
			}
			else if (mAction == ACTION_ACHIEVEMENT_INCREMENT)
			{
				Log.v("boss", "increment [" + activity.getResources().getResourceEntryName((Integer)mTarget) + "] + " + mArg);
				String achID = activity.getResources().getString((Integer)mTarget);
				Games.Achievements.increment(activity.getApiClient(), achID, mArg);
			}
		}
	}
	
	public static interface ActionCompleteListener
	{
		public void onActionComplete();
	}
}
