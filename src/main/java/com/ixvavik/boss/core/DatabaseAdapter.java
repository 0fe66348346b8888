/*
 * Stores game saves in one SQLite table, keyed by save ID, through a helper that creates the table
 * on first open. Call open before any other method: it creates the helper and the writable
 * database that every query and write uses, and close releases both. SaveGame objects are
 * flattened into column values for inserts and updates, and rebuilt from cursor rows on load. The
 * cloud-sync flag is never written by inserts or updates; only markCloudSync sets it.
 */
package com.ixvavik.boss.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseAdapter {

	public static final String KEY_SAVE_ID = "saveID";
	public static final String KEY_PLAYER_TYPE = "playerType";
	public static final String KEY_DIFFICULTY_LEVEL = "difficultyLevel";
	public static final String KEY_CURRENT_LEVEL = "currentLevel";
	public static final String KEY_DROP_COUNTS = "dropCounts";
	public static final String KEY_UPGRADE_COUNTS = "upgradeCounts";
	public static final String KEY_MARK_TUTORIAL = "markTutorial";
	public static final String KEY_MARK_DIALOG = "markDialog";
	public static final String KEY_UPDATED = "updated";
	public static final String KEY_CLOUD_SYNC = "cloudSync";

	private static final String DATABASE_NAME = "boss_wave";
	private static final int DB_VERSION = 1;

	private static final String TABLE_SAVES = "saves";

	/**
	 * The primary key on the save ID makes a second insert with the same ID fail, so new saves
	 * need an ID from getNewSaveID. The cloud-sync column defaults to 0 because getValues never
	 * supplies it.
	 */
	private static final String DATABASE_CREATE_SAVES = "CREATE TABLE "
			+ TABLE_SAVES + " (" + KEY_SAVE_ID + " INT UNSIGNED NOT NULL,"
			+ KEY_PLAYER_TYPE + " TINYINT NOT NULL," + KEY_DIFFICULTY_LEVEL
			+ " TINYINT NOT NULL," + KEY_CURRENT_LEVEL + " TINYINT NOT NULL,"
			+ KEY_DROP_COUNTS + " BINARY(4) NOT NULL," + KEY_UPGRADE_COUNTS
			+ " BINARY(8) NOT NULL," + KEY_MARK_TUTORIAL
			+ " TINYINT NOT NULL," + KEY_MARK_DIALOG + " TINYINT NOT NULL,"
			+ KEY_UPDATED + " INT UNSIGNED NOT NULL," + KEY_CLOUD_SYNC
			+ " TINYINT UNSIGNED NOT NULL DEFAULT 0," + "PRIMARY KEY("
			+ KEY_SAVE_ID + ")" + ");";

	private SQLiteDatabase mDatabase;

	private final Context mContext;

	private DatabaseHelper mHelper;

	public DatabaseAdapter(Context ctx) {
		mContext = ctx;
	}

	/**
	 * On a device with no database yet, getWritableDatabase calls the helper's onCreate, which
	 * builds the saves table.
	 */
	public DatabaseAdapter open() throws SQLException {
		mHelper = new DatabaseHelper(mContext);
		mDatabase = mHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mHelper.close();
	}

	public boolean isOpen() {
		// Before open, mDatabase is null, so this reports false instead of throwing.
		return mDatabase == null ? false : mDatabase.isOpen();
	}

	public void clearAll() {
		// Passing -1 as the old version takes the only branch in onUpgrade that acts, dropping and
		// recreating the table, so every save is deleted.
		mHelper.onUpgrade(mDatabase, -1, -1);
	}

	public int getSavesCount() {
		Cursor cursor = getCursorSaves();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Oldest saves come first, since rows are sorted by their updated time in ascending order. The
	 * caller must close the returned cursor.
	 */
	public Cursor getCursorSaves() {
		Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + TABLE_SAVES
				+ " ORDER BY " + KEY_UPDATED + " ASC", new String[] {});
		return cursor;
	}

	public boolean contains(int saveID) {
		Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + TABLE_SAVES
				+ " WHERE " + KEY_SAVE_ID + "=? LIMIT 1",
				new String[] { saveID + "" });
		boolean has = cursor.getCount() == 1;
		cursor.close();
		return has;
	}

	public SaveGame loadGame(int saveID) {
		Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + TABLE_SAVES
				+ " WHERE " + KEY_SAVE_ID + "=? LIMIT 1",
				new String[] { saveID + "" });
		// The cursor is moved onto the first matching row before fromCursor reads it.
		cursor.moveToFirst();
		SaveGame save = new SaveGame();
		save.fromCursor(cursor);
		cursor.close();
		return save;
	}

	public long insertGame(SaveGame saveGame) {
		ContentValues cv = getValues(saveGame);
		// Returns the new row ID, or -1 if the insert fails, for example when the save ID already
		// exists. The cloud-sync column gets its default of 0.
		return mDatabase.insert(TABLE_SAVES, null, cv);
	}

	public long updateGame(SaveGame saveGame) {
		ContentValues cv = getValues(saveGame);
		// Returns the number of rows changed, 0 if no save has this ID. The cloud-sync value
		// already stored is left unchanged.
		return mDatabase.update(TABLE_SAVES, cv, KEY_SAVE_ID + "=?",
				new String[] { saveGame.getSaveID() + "" });
	}

	public void markCloudSync(SaveGame saveGame) {
		ContentValues cv = new ContentValues(1);
		cv.put(KEY_CLOUD_SYNC, 1);
		mDatabase.update(TABLE_SAVES, cv, KEY_SAVE_ID + "=?",
				new String[] { saveGame.getSaveID() + "" });
	}

	private ContentValues getValues(SaveGame saveGame) {
		ContentValues cv = new ContentValues(8);
		cv.put(KEY_SAVE_ID, saveGame.getSaveID());
		cv.put(KEY_PLAYER_TYPE, saveGame.getPlayerType());
		cv.put(KEY_DIFFICULTY_LEVEL, saveGame.getDifficulty());
		cv.put(KEY_CURRENT_LEVEL, saveGame.getCurrentLevel());
		cv.put(KEY_DROP_COUNTS, saveGame.getDropCounts());
		cv.put(KEY_UPGRADE_COUNTS, saveGame.getUpgradeCounts());
		cv.put(KEY_MARK_TUTORIAL, saveGame.getMarkTutorial());
		cv.put(KEY_MARK_DIALOG, saveGame.getMarkDialog());
		cv.put(KEY_UPDATED, saveGame.getUpdated());
		return cv;
	}

	public SaveGame[] loadGames() {
		Cursor cursor = getCursorSaves();
		cursor.moveToFirst();
		// The array is sized to the row count, so an empty table yields an empty array and the
		// loop does not run.
		SaveGame[] saves = new SaveGame[cursor.getCount()];
		int id = 0;
		while (!cursor.isAfterLast()) {
			saves[id] = new SaveGame();
			saves[id].fromCursor(cursor);
			cursor.moveToNext();
			id += 1;
		}
		cursor.close();
		return saves;
	}

	public void deleteGame(SaveGame saveGame) {
		deleteGame(saveGame.getSaveID());
	}

	public void deleteGame(int saveID) {
		mDatabase.delete(TABLE_SAVES, KEY_SAVE_ID + "=?", new String[] { saveID
				+ "" });
	}

	/**
	 * get first available saveID, -1 if none available
	 */
	public int getNewSaveID() {
		// This runs one query per ID, counting up from 0. For example, if IDs 0 and 1 are taken,
		// contains(2) is false and 2 is returned.
		int id = 0;
		while (id < SaveGame.SAVE_COUNT_MAX) {
			if (!contains(id)) {
				return id;
			}
			id += 1;
		}
		return -1;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_SAVES);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Real version upgrades pass versions of 1 or more and do nothing. Only clearAll's -1
			// resets the table.
			if (oldVersion == -1) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAVES);
				onCreate(db);
			}
		}

	}

}
