/*
 * Plays sounds whose volume fades with distance from the player's target location. One-shot sounds
 * are played once at the volume for that distance. Looping sounds are registered per object in
 * soundMap, and each onUpdate starts, adjusts or stops their streams, which are tracked in
 * streamMap. Removing an object stops its stream.
 */
package com.ixvavik.boss.core;

import com.ixvavik.boss.item.Player;
import com.ixvavik.boss.item.WorldObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class ProximitySoundManager {

	public static final int MAX_DISTANCE_PERSISTENT = 160;
	public static final int MAX_DISTANCE_SINGLE = 256;
	public static final float VOLUME_MIN = 0.05f;

	private static final HashMap<WorldObject, Integer> soundMap = new HashMap<WorldObject, Integer>();
	/**
	 * This map holds only streams that are currently playing. An object can stay in soundMap with
	 * no entry here while it is too far away or sound is off.
	 */
	private static final HashMap<WorldObject, Integer> streamMap = new HashMap<WorldObject, Integer>();

	public static void clear() {
		stopAllStreams();
		soundMap.clear();
		streamMap.clear();
	}

	private static void stopAllStreams() {
		for (Iterator<Entry<WorldObject, Integer>> iterator = soundMap
				.entrySet().iterator(); iterator.hasNext();) {
			Entry<WorldObject, Integer> entry = iterator.next();
			stopStream(entry.getKey());
			// Removes the registration from soundMap. stopStream has already removed the stream
			// entry.
			iterator.remove();
		}
	}

	public static void playSingle(WorldObject worldObject, int soundID) {
		worldObject.getWorldContainer().getSoundManager()
				.playSound(soundID, getVolume(worldObject, MAX_DISTANCE_SINGLE));
	}

	public static synchronized void addConstant(WorldObject worldObject,
			int soundID) {
		Integer id = soundMap.get(worldObject);
		// only store when the object has no sound or a different one
		if (id == null || id != soundID) {
			stopStream(worldObject);
			soundMap.put(worldObject, soundID);
		}
	}

	public static synchronized void removeConstant(WorldObject worldObject) {
		soundMap.remove(worldObject);
		Integer streamID = streamMap.remove(worldObject);
		if (streamID != null) {
			worldObject.getWorldContainer().getSoundManager()
					.stopSound(streamID);
		}
	}

	public static synchronized void onUpdate() {
		for (Iterator<Entry<WorldObject, Integer>> iterator = soundMap
				.entrySet().iterator(); iterator.hasNext();) {
			Entry<WorldObject, Integer> entry = iterator.next();
			float volume = getVolume(entry.getKey(), MAX_DISTANCE_PERSISTENT);
			if (volume < VOLUME_MIN || !SettingsBoss.isOptionSound()) {
				// Stopping keeps the registration, so the loop restarts once the object comes back
				// in range. With the 160 range, that means within about 152 units.
				stopStream(entry.getKey());
			} else {
				setStreamVolume(entry.getKey(), volume);
			}
		}
	}

	private static void setStreamVolume(WorldObject worldObject, float volume) {
		Integer streamID = streamMap.get(worldObject);
		if (streamID == null) {
			// The loop starts here only when no stream exists. A returned ID of -1 is not stored,
			// so starting is tried again on the next update.
			streamID = worldObject.getWorldContainer().getSoundManager()
					.loopSound(soundMap.get(worldObject), volume);
			if (streamID != -1) {
				streamMap.put(worldObject, streamID);
			}
		} else {
			worldObject.getWorldContainer().getSoundManager()
					.setVolume(streamID, volume);
		}
	}

	private static void stopStream(WorldObject worldObject) {
		Integer streamID = streamMap.remove(worldObject);
		if (streamID != null) {
			worldObject.getWorldContainer().getSoundManager()
					.stopSound(streamID);
		}
	}

	public static float getVolume(WorldObject worldObject, int soundRange) {
		Player player = worldObject.getWorldContainer().getWorld().getPlayer();
		float distance = Util.distance(player.getTargetLocationX(),
				player.getTargetLocationY(), worldObject.getLocationX(),
				worldObject.getLocationY());
		if (distance > soundRange) {
			return 0;
		} else {
			// The fall-off is linear. For example, distance 40 in range 160 gives a volume of
			// 0.75, and anything beyond the range is silent.
			return 1 - (distance / soundRange);
		}
	}
	
}
