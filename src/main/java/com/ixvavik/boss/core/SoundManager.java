/*
 * Wraps one Android SoundPool that plays short game clips by small integer IDs. loadSounds loads
 * one resource array, keyed by array position, and fetches the AudioManager. Every later play,
 * loop or volume call scales volume through that AudioManager, so loadSounds must run first. The
 * static FX, MINI and UI tables pair counter-built ID constants with raw resource arrays in
 * matching order. cleanup releases the pool, which ends the manager's use.
 */
package com.ixvavik.boss.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.ixvavik.boss.R;

public class SoundManager {
	private final SoundPool mSoundPool;
	/**
	 * Maps a position in the loaded resource array to the sound ID that SoundPool.load returned;
	 * keys start at 0, so a second loadSounds call overwrites the earlier entries.
	 */
	private SparseIntArray mSoundPoolMap;
	/**
	 * Stays null until loadSounds runs; getVolume dereferences it.
	 */
	private AudioManager mAudioManager;

	public SoundManager(int maxStreams) {
		// maxStreams caps how many clips can sound at once; every clip plays on the music stream.
		mSoundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new SparseIntArray();
	}

	public void loadSounds(Context context, int[] res,
			LoadUpdateListener loadUpdater) {
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		for (int i = 0; i < res.length; i++) {
			// SoundPool.load returns at once and decodes in the background, so a clip started
			// right after loading may not play yet.
			mSoundPoolMap.put(i, mSoundPool.load(context, res[i], 1));
			if (loadUpdater != null) {
				// Sends one step per clip, so a progress total from getLoadCount matches loading
				// FX and MINI.
				loadUpdater.updateLoadStep(1);
			}
		}
	}

	/**
	 * 44 FX clips plus 6 MINI clips gives 50; the UI table is not counted.
	 */
	public static int getLoadCount() {
		return FX.length + MINI.length;
	}

	public int playSound(int soundID) {
		return playSound(soundID, 1.0f);
	}

	public int playSound(int soundID, float volume) {
		int streamID = -1;
		// When the sound option is off, the pool is not touched and -1 is returned as the stream
		// ID.
		if (SettingsBoss.isOptionSound()) {
			final float actualVolume = getVolume(volume);
			// Loop count 0 plays the clip once, at priority 1 and normal rate, with equal left and
			// right volume.
			streamID = mSoundPool.play(mSoundPoolMap.get(soundID),
					actualVolume, actualVolume, 1, 0, 1.0f);
		}
		return streamID;
	}

	public int loopSound(int soundID, float volume) {
		int streamID = -1;
		if (SettingsBoss.isOptionSound()) {
			final float actualVolume = getVolume(volume);
			// Loop count -1 repeats until stopSound is called with the returned stream ID, so
			// callers must keep that ID.
			streamID = mSoundPool.play(mSoundPoolMap.get(soundID),
					actualVolume, actualVolume, 1, -1, 1.0f);
		}
		return streamID;
	}

	public void setVolume(int streamID, float volume) {
		// Uses the same device-volume scaling as play, so a stream's volume matches a freshly
		// played clip with the same factor.
		float actualVolume = getVolume(volume);
		mSoundPool.setVolume(streamID, actualVolume, actualVolume);
	}

	private float getVolume(float max) {
		float streamVolumeCurrent = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Device music volume 7 of 15 with max 0.5 gives 7/15 × 0.5 ≈ 0.23; both operands are
		// floats, so the division keeps its fraction.
		float volume = streamVolumeCurrent / streamVolumeMax;
		volume *= max;
		return volume;
	}

	public void stopSound(int streamID) {
		mSoundPool.stop(streamID);
	}

	public void pauseAllSound() {
		// Pauses every active stream; resumeAllSound resumes the streams paused this way.
		mSoundPool.autoPause();
	}

	public void resumeAllSound() {
		mSoundPool.autoResume();
	}

	public void cleanup() {
		// remove all sounds
		mSoundPool.release();
		// The pool is released first; after this no method that uses the pool or map can be called
		// on this instance.
		mSoundPoolMap.clear();
		mAudioManager.unloadSoundEffects();
	}

	/**
	 * Field initializers run in textual order, so each FX constant takes the next value:
	 * FX_FOOTSTEP_MAN is 0 and FX_TOILET is 43.
	 */
	private static int FX_INDEX = 0;

	public static final int FX_FOOTSTEP_MAN = FX_INDEX++;
	public static final int FX_FOOTSTEP_SUIT = FX_INDEX++;
	public static final int FX_MOUNT = FX_INDEX++;
	public static final int FX_LOOP_HOVER = FX_INDEX++;
	public static final int FX_EMP = FX_INDEX++;
	public static final int FX_LOW_HEALTH = FX_INDEX++;
	public static final int FX_WEAPON_SELECT = FX_INDEX++;
	public static final int FX_BLOCKED = FX_INDEX++;
	public static final int FX_GUN = FX_INDEX++;
	public static final int FX_GRENADE_LAUNCHER = FX_INDEX++;
	public static final int FX_PLASMA = FX_INDEX++;
	public static final int FX_MISSILE = FX_INDEX++;
	public static final int FX_SMASH = FX_INDEX++;
	public static final int FX_RELOADING = FX_INDEX++;
	public static final int FX_EXPLODE_IMPACT = FX_INDEX++;
	public static final int FX_EXPLODE_SMALL = FX_INDEX++;
	public static final int FX_EXPLODE_MEDIUM = FX_INDEX++;
	public static final int FX_EXPLODE_BIG = FX_INDEX++;
	public static final int FX_EXPLODE_EMP = FX_INDEX++;
	public static final int FX_EXPLODE_FIRE = FX_INDEX++;
	public static final int FX_LASER_HIT = FX_INDEX++;
	public static final int FX_LASER_1 = FX_INDEX++;
	public static final int FX_DESTROY_MEDIUM = FX_INDEX++;
	public static final int FX_FIXED_LASER = FX_INDEX++;
	public static final int FX_SWARM = FX_INDEX++;
	public static final int FX_SWARM_DIE = FX_INDEX++;
	public static final int FX_LOOP_SAW = FX_INDEX++;
	public static final int FX_LOOP_DROPPER = FX_INDEX++;
	public static final int FX_PICKUP = FX_INDEX++;
	public static final int FX_CRATE = FX_INDEX++;
	public static final int FX_LOOP_FIRE = FX_INDEX++;
	public static final int FX_LOOP_STEAM = FX_INDEX++;
	public static final int FX_LOOP_HUM = FX_INDEX++;
	public static final int FX_LOOP_HUM_QUIET = FX_INDEX++;
	public static final int FX_QUAKE = FX_INDEX++;
	public static final int FX_FSM = FX_INDEX++;
	public static final int FX_DOOR_CHAIN = FX_INDEX++;
	public static final int FX_DOOR_WOOD = FX_INDEX++;
	public static final int FX_DOOR_BIG = FX_INDEX++;
	public static final int FX_DOOR_SPACE = FX_INDEX++;
	public static final int FX_LOOP_DOOR_WAREHOUSE = FX_INDEX++;
	public static final int FX_LOOP_SPRINKLER = FX_INDEX++;
	public static final int FX_VENDING = FX_INDEX++;
	public static final int FX_TOILET = FX_INDEX++;

	/**
	 * Order must match the FX constants, because loadSounds keys by array position: FX_GUN is 8
	 * and FX[8] is fx_gun.
	 */
	public static final int[] FX = { R.raw.fx_footstep_man,
			R.raw.fx_footstep_suit, R.raw.fx_mount, R.raw.fx_loop_hover,
			R.raw.fx_emp, R.raw.fx_low_health, R.raw.fx_weapon_select,
			R.raw.fx_blocked, R.raw.fx_gun, R.raw.fx_grenade_launcher,
			R.raw.fx_plasma, R.raw.fx_missile, R.raw.fx_smash,
			R.raw.fx_reloading, R.raw.fx_explode_impact,
			R.raw.fx_explode_small, R.raw.fx_explode_medium,
			R.raw.fx_explode_big, R.raw.fx_explode_emp,
			R.raw.fx_explode_fire, R.raw.fx_laser_hit, R.raw.fx_laser_1, R.raw.fx_baddie_death,
			R.raw.fx_laser_fixed, R.raw.fx_swarm, R.raw.fx_swarm_die,
			R.raw.fx_loop_saw, R.raw.fx_loop_dropper,
			R.raw.fx_drop,
			R.raw.fx_crate, R.raw.fx_loop_fire, R.raw.fx_loop_steam,
			R.raw.fx_loop_hum, R.raw.fx_loop_hum_quiet,
			R.raw.fx_quake, R.raw.fx_fsm,
			R.raw.fx_door_chain, R.raw.fx_door_wood, R.raw.fx_door_big,
			R.raw.fx_door_space, R.raw.fx_loop_door_warehouse,
			R.raw.fx_loop_sprinkler, R.raw.fx_vending, R.raw.fx_toilet };

	private static int MINI_INDEX = 0;

	public static final int MINI_BUZZER = MINI_INDEX++;
	public static final int MINI_SUCCESS = MINI_INDEX++;
	public static final int MINI_CHIME = MINI_INDEX++;
	public static final int MINI_BAD = MINI_INDEX++;
	public static final int MINI_MISSILE = MINI_INDEX++;
	public static final int MINI_EXPLODE = MINI_INDEX++;

	/**
	 * Reuses several FX resources under MINI IDs, which restart at 0, so MINI and FX IDs overlap
	 * and must be played on a manager loaded with the matching array.
	 */
	public static final int[] MINI = { R.raw.mini_buzzer, R.raw.mini_success,
			R.raw.mini_chime, R.raw.fx_blocked, R.raw.fx_missile,
			R.raw.fx_explode_small };

	private static int UI_INDEX = 0;

	public static final int UI_SELECT = UI_INDEX++;
	public static final int UI_UPGRADE = UI_INDEX++;
	public static final int UI_PLAYER_DIE = UI_INDEX++;
	public static final int UI_LEVEL_WIN = UI_INDEX++;

	/**
	 * UI_PLAYER_DIE and UI_LEVEL_WIN point at fx resources; positions must follow the UI
	 * constants.
	 */
	public static final int[] UI = new int[] { R.raw.ui_select,
			R.raw.ui_upgrade, R.raw.fx_die, R.raw.fx_success };
}
