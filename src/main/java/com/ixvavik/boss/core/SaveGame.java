/*
 * Holds one save slot: player type, difficulty, current level, four component drop counts, eight
 * upgrade counts, tutorial and dialog marks, the last-update time in seconds and a cloud-sync
 * flag. A record is filled by newSave, by fromCursor from a database row, or by fromBytes. The
 * arrays stay null until one of these runs, so addDropCounts and setUpgradeCounts need that first.
 * commit and create stamp the time and hand the object to DatabaseAdapter for an update or an
 * insert. getBytes and fromBytes share a fixed big-endian layout, and isCurrent and getUpdated
 * read its header directly.
 */
package com.ixvavik.boss.core;

import android.database.Cursor;

import com.ixvavik.boss.R;
import com.ixvavik.boss.level.Level;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaveGame {
    public static final int DIFFICULTY_NORMAL = 0;
    public static final int DIFFICULTY_HARD = 1;
    public static final int DIFFICULTY_LOL = 2;

    public static final int PLAYER_TYPE_GUY = 0;
    public static final int PLAYER_TYPE_GIRL = 1;
    public static final int PLAYER_TYPE_PIRATE = 2;

    public static final int SAVE_COUNT_MAX = 4;

    private int mID;
    private byte mPlayerType;
    private byte mDifficulty;
    private byte mCurrentLevel;
    private byte[] mDropCounts;
    private byte[] mUpgrades;
    private byte mMarkTutorial;
    private short mMarkDialog;
    /**
     * Update time in whole seconds since the Unix epoch; mUpdatedDate holds the same instant in
     * milliseconds.
     */
    private int mUpdated;
    private Date mUpdatedDate;

    /**
     * Set only by fromCursor in this class; neither the byte layout nor commit writes it.
     */
    private boolean mCloudSync;

    public SaveGame() {

        mCloudSync = false;
        // -1 marks a save with no slot id until newSave or a load sets one.
        mID = -1;
        mUpdatedDate = new Date();
    }

    public void newSave(int id, byte playerType, byte difficulty, byte startLevel) {
        mID = id;
        mPlayerType = playerType;
        mDifficulty = difficulty;
        mCurrentLevel = startLevel;
        mDropCounts = new byte[4];
        mUpgrades = new byte[8];
        mMarkTutorial = -1;
        mMarkDialog = -1;
    }

    public void onWin(Level level) {
        // The next level is narrowed to a byte, so a value above 127 wraps negative.
        mCurrentLevel = (byte) level.getNextLevel();
        // The order arm, fus, ele, bal fixes which mDropCounts index each component adds to (0 to
        // 3), the order of the upgrade rows.
        addDropCounts(new byte[] { (byte) level.getStat(Level.STAT_KEY_COMPONENT_ARMOR), (byte) level.getStat(Level.STAT_KEY_COMPONENT_FUSION),
                (byte) level.getStat(Level.STAT_KEY_COMPONENT_ELECTRONIC), (byte) level.getStat(Level.STAT_KEY_COMPONENT_BALLISTIC)});
    }

    public void fromCursor(Cursor cursor) {
        mID = cursor.getInt(cursor.getColumnIndex(DatabaseAdapter.KEY_SAVE_ID));
        mPlayerType = (byte) cursor.getShort(cursor.getColumnIndex(DatabaseAdapter.KEY_PLAYER_TYPE));
        mDifficulty = (byte) cursor.getShort(cursor.getColumnIndex(DatabaseAdapter.KEY_DIFFICULTY_LEVEL));
        mCurrentLevel = (byte) cursor.getShort(cursor.getColumnIndex(DatabaseAdapter.KEY_CURRENT_LEVEL));
        mDropCounts = cursor.getBlob(cursor.getColumnIndex(DatabaseAdapter.KEY_DROP_COUNTS));
        mUpgrades = cursor.getBlob(cursor.getColumnIndex(DatabaseAdapter.KEY_UPGRADE_COUNTS));
        mMarkTutorial = (byte) cursor.getShort(cursor.getColumnIndex(DatabaseAdapter.KEY_MARK_TUTORIAL));
        mMarkDialog = cursor.getShort(cursor.getColumnIndex(DatabaseAdapter.KEY_MARK_DIALOG));

        mUpdated = cursor.getInt(cursor.getColumnIndex(DatabaseAdapter.KEY_UPDATED));
        // Seconds are widened to long before multiplying, because int multiplication overflows
        // past about 2,147,483 seconds.
        mUpdatedDate.setTime(((long) mUpdated) * 1000);

        // Stored as a small integer, and only the value 1 counts as synced.
        mCloudSync = cursor.getShort(cursor.getColumnIndex(DatabaseAdapter.KEY_CLOUD_SYNC)) == 1;
    }

    /**
     * Boxes each byte into a list through buildBytes, then unboxes it into an array sized to what
     * was written.
     */
    public byte[] getBytes() {
        ArrayList<Byte> data = new ArrayList<>();
        buildBytes(data);

        byte[] result = new byte[data.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = data.get(i);
        return result;
    }

    private void buildBytes(ArrayList<Byte> data) {
        // Byte 0 is 1 when this save's id equals the current game id kept in SettingsBoss; it is
        // computed at write time and is not a field.
        data.add((byte) (SettingsBoss.getCurrentGame() == mID ? 1 : 0));
        // Offsets 1 to 4 hold the update time and 5 to 8 the id; 9 to 11 hold type, difficulty and
        // level; then come both arrays, the tutorial mark and a two-byte dialog mark.
        addInteger(data, mUpdated);
        addInteger(data, mID);
        data.add(mPlayerType);
        data.add(mDifficulty);
        data.add(mCurrentLevel);
        addBytes(data, mDropCounts);
        addBytes(data, mUpgrades);
        data.add(mMarkTutorial);
        addShort(data, mMarkDialog);
    }

    public void fromBytes(byte[] data) {
        // current game flag
        int position = 1;

        // Reading starts past the flag byte, and position then advances 1, 5, 9, 12, 16, 24, 25,
        // 27, the size getBytes writes for arrays of 4 and 8.
        mUpdated = getInteger(data, position);
        position += 4;

        mID = getInteger(data, position);
        position += 4;

        mPlayerType = data[position++];
        mDifficulty = data[position++];
        mCurrentLevel = data[position++];

        // Fresh 4- and 8-byte arrays fix how many bytes are read; mUpdatedDate and mCloudSync are
        // left as they were.
        mDropCounts = new byte[4];
        mUpgrades = new byte[8];

        position = getBytes(data, mDropCounts, position);
        position = getBytes(data, mUpgrades, position);

        mMarkTutorial = data[position++];
        mMarkDialog = getShort(data, position);
        position += 2;
    }

    /**
     * Inserts a new row, whereas commit updates an existing one.
     */
    public void create(DatabaseAdapter db, boolean updateTimestamp) {
        commit(db, true, updateTimestamp);
    }

    public void commit(DatabaseAdapter db, boolean updateTimestamp) {
        commit(db, false, updateTimestamp);
    }

    private void commit(DatabaseAdapter db, boolean create, boolean updateTimestamp) {
        if(updateTimestamp) {
            // Truncates to whole seconds, so the Date set next loses any millisecond part.
            mUpdated = (int) (System.currentTimeMillis() / 1000L);
            mUpdatedDate.setTime(((long) mUpdated) * 1000);
        }

        if(create)
            db.insertGame(this);
        else
            db.updateGame(this);
    }

    public int getSaveID() { return mID; }

    public byte getPlayerType() { return mPlayerType; }

    public int getPlayerIconResource() {
        switch(getPlayerType()) {
            case PLAYER_TYPE_PIRATE:
                return R.drawable.ui_dialog_icon_player3;
            case PLAYER_TYPE_GIRL:
                return R.drawable.ui_dialog_icon_player2;
            case PLAYER_TYPE_GUY:
            default:
                return R.drawable.ui_dialog_icon_player1;
        }
    }

    /**
     * Alternates between 0 and 1 only; a pirate (2) becomes girl (1), since 3 % 2 = 1.
     */
    public void cyclePlayerType() { mPlayerType = (byte) ((mPlayerType + 1) % 2); }
    public void setPirate() { mPlayerType = PLAYER_TYPE_PIRATE; }
    public boolean isPirate() { return mPlayerType == PLAYER_TYPE_PIRATE; }

    public byte getDifficulty() { return mDifficulty; }
    public void cycleDifficulty() {
        // With lol unlocked the cycle is 0, 1, 2, 0; otherwise it is 0, 1, 0, and a save already
        // at 2 goes to 1.
        int count = SettingsBoss.isDifficultyLolAvailable() ? 3 : 2;
        mDifficulty = (byte) ((mDifficulty + 1) % count); }

    public byte getCurrentLevel() { return mCurrentLevel; }
    public void setCurrentLevel(byte level) { mCurrentLevel = level; }

    /**
     * Returns the live array, so edits by the caller change this save.
     */
    public byte[] getDropCounts() { return mDropCounts; }
    /**
     * drops needs at least as many entries as mDropCounts; += narrows back to byte, so 120 + 10
     * stores -126.
     */
    public void addDropCounts(byte[] drops) {
        for(int i = 0; i < mDropCounts.length; i++)
            mDropCounts[i] += drops[i];
    }
    /**
     * Sums signed bytes, so a wrapped count lowers the total.
     */
    public int getDropTotal() {
        int result = 0;
        for(int i = 0; i < mDropCounts.length; i++)
            result += mDropCounts[i];
        return result;
    }

    public byte[] getUpgradeCounts() { return mUpgrades; }
    /**
     * Copies into the existing array instead of keeping the caller's, so upgrades must be at least
     * mUpgrades.length long.
     */
    public void setUpgradeCounts(byte[] upgrades) {
        for(int i = 0; i < mUpgrades.length; i++)
            mUpgrades[i] = upgrades[i];
    }

    public byte getMarkTutorial() { return mMarkTutorial; }
    public void setMarkTutorial(byte data) { mMarkTutorial = data; }

    public short getMarkDialog() { return mMarkDialog; }
    public void setMarkDialog(short data) { mMarkDialog = data; }

    public int getUpdated() { return mUpdated; }
    /**
     * The same Date instance that fromCursor and commit update in place.
     */
    public Date getDate() { return mUpdatedDate; }

    public boolean isCloudSynced() { return mCloudSync; }

    /**
     * ByteBuffer writes big-endian, so 1000 becomes 00 00 03 E8.
     */
    public static void addInteger(List<Byte> data, int value) {
        byte[] valueBytes = ByteBuffer.allocate(4).putInt(value).array();
        addBytes(data, valueBytes);
    }

    /**
     * Reads four big-endian bytes at offset; an array shorter than offset + 4 throws.
     */
    public static int getInteger(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 4).getInt();
    }

    public static void addShort(List<Byte> data, short value) {
        byte[] valueBytes = ByteBuffer.allocate(2).putShort(value).array();
        addBytes(data, valueBytes);
    }

    public static short getShort(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 2).getShort();
    }

    public static void addBytes(List<Byte> data, byte[] bytes) {
        for(int i = 0; i < bytes.length; i++)
            data.add(bytes[i]);
    }

    /**
     * Fills bytes from data starting at offset and returns the offset just past them, so
     * successive reads chain.
     */
    public static int getBytes(byte[] data, byte[] bytes, int offset) {
        for(int i = 0; i < bytes.length; i++)
            bytes[i] = data[offset++];
        return offset;
    }

    /**
     * Both read the header of a serialized save without parsing the rest, at the offsets
     * buildBytes uses.
     */
    public static boolean isCurrent(byte[] data) { return data[0] == 1; }
    public static int getUpdated(byte[] data) { return getInteger(data, 1); }
}
