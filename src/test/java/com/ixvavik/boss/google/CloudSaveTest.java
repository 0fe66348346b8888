/*
 * Robolectric tests of how local saves and a cloud key-value store stay in step: creating,
 * switching and deleting saves from the menus, merging cloud saves into slots at sign-in, the
 * four-slot limit, conflict resolution, and an action queue that waits for a connection. The
 * helpers reach the cloud through a separately connected client and list it by key through
 * AppStateManager. save builds saves whose byte at index 4 is overwritten, which the conflict test
 * treats as the updated value. The store outlives each test, so every test empties it first and
 * the After hook empties it again. Actions run on their own threads, so checks on the cloud poll
 * with waitFor.
 */
package com.ixvavik.boss.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.R;
import com.ixvavik.boss.app.ActivityContinue;
import com.ixvavik.boss.app.ActivityFirst;
import com.ixvavik.boss.app.ActivityStart;
import com.ixvavik.boss.app.ActivitySwitch;
import com.ixvavik.boss.app.ViewMenu;
import com.ixvavik.boss.core.DatabaseAdapter;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.SettingsBoss;
import com.google.android.gms.appstate.AppState;
import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CloudSaveTest {
	/** Actions run on their own threads: runs the main looper until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		// Gives up after 200 rounds, each calling Host.idle(10) and sleeping 10 ms.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Host.idle(10);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// waitFor declares no checked exceptions, so an interrupt becomes an
				// AssertionError and fails the test.
				throw new AssertionError(e);
			}
		}
		// Checked once more after the loop, so a condition that never held fails the test instead
		// of passing silently.
		assertTrue(condition.getAsBoolean());
	}

	/** A client of the cloud's own, as another device would hold. */
	static GoogleApiClient device() {
		// Each call builds and connects a new client, so a test that needs one client across
		// several calls keeps it in a local.
		GoogleApiClient client = new GoogleApiClient();
		client.connect();
		return client;
	}

	/** The cloud saves by key; emptied first when asked, as the store outlives each test. */
	static Map<Integer, byte[]> cloud(boolean empty) {
		GoogleApiClient client = device();
		Map<Integer, byte[]> states = new HashMap<Integer, byte[]>();
		// await blocks until the listing is done; with empty true each key is deleted and the map
		// stays empty, so cloud(true) is used only for its side effect.
		for (AppState state : AppStateManager.list(client).await().getStateBuffer()) {
			if (empty)
				AppStateManager.delete(client, state.getKey());
			else
				states.put(state.getKey(), state.getLocalData());
		}
		return states;
	}

	/**
	 * Builds a save with the given id and level, then rewrites its bytes with index 4 set to
	 * updated and reloads them, so two saves can differ only in that value; updated is cast to a
	 * byte, so values over 127 wrap to negative.
	 */
	static SaveGame save(int id, int level, int updated) {
		SaveGame save = new SaveGame();
		save.newSave(id, (byte) 0, (byte) 0, (byte) level);
		byte[] data = save.getBytes();
		// The conflict test relies on this value: save(0, 2, 20) is expected to beat save(0, 1,
		// 10).
		data[4] = (byte) updated;
		save.fromBytes(data);
		return save;
	}

	private static ViewMenu menu(android.app.Activity activity) {
		return activity.findViewById(R.id.root_view);
	}

	@Test
	public void creatingSwitchingAndDeletingSavesReachTheCloud() {
		// Starting from an empty cloud means the key checks below see only saves this test makes.
		cloud(true);
		ActivityFirst first = (ActivityFirst) Host.launch();
		// Signs in at the title, as play in PlayTest does, before any save is made.
		Host.tap(menu(first), 50, 27);
		// Two new games are started and get ids 0 then 1; each round waits until the cloud holds
		// that key and the local row is marked synced.
		for (int id = 0; id < 2; id++) {
			Host.tap(menu(first), 300, 55);
			ActivityStart start = (ActivityStart) Host.follow(first);
			Host.tap(menu(start), 384, 23);
			// Copied into an effectively final local because the lambda cannot capture the
			// changing loop variable.
			final int slot = id;
			waitFor(() -> cloud(false).containsKey(slot) && first.getDatabase().loadGame(slot).isCloudSynced());
		}
		// The last save started is the current game.
		assertEquals(1, SettingsBoss.getCurrentGame());
		// the continue menu's switch: picking save 0 uploads every save, 0 flagged current
		Host.tap(menu(first), 300, 100);
		ActivityContinue cont = (ActivityContinue) Host.follow(first);
		Host.tap(menu(cont), 384, 23);
		ActivitySwitch sw = (ActivitySwitch) Host.follow(cont);
		// index finds the row of save 0 in the switch list; rows are 44 pixels apart from 61, so
		// row 1 would be tapped at y 105.
		Host.tap(menu(sw), 300, 61 + 44 * index(sw, 0));
		assertEquals(0, SettingsBoss.getCurrentGame());
		// Both keys are read again on each poll, and the current flag is read from the uploaded
		// bytes rather than from the local store.
		waitFor(() -> SaveGame.isCurrent(cloud(false).get(0)) && !SaveGame.isCurrent(cloud(false).get(1)));
		// deleting save 1 there deletes it in the cloud too
		Host.tap(menu(cont), 384, 23);
		sw = (ActivitySwitch) Host.follow(cont);
		// This tap, then save 1's row, then this spot again removes save 1 locally, as checked
		// just below.
		Host.tap(menu(sw), 384, 23);
		Host.tap(menu(sw), 300, 61 + 44 * index(sw, 1));
		Host.tap(menu(sw), 384, 23);
		assertFalse(first.getDatabase().contains(1));
		// Save 0 must remain, so the check also fails if the whole cloud was cleared.
		waitFor(() -> !cloud(false).containsKey(1) && cloud(false).containsKey(0));
	}

	@Test
	public void signInAtTheTitleWritesCloudSavesIntoSlotsAndDropsSyncedSavesGoneFromTheCloud() {
		cloud(true);
		ActivityFirst first = (ActivityFirst) Host.launch();
		DatabaseAdapter db = first.getDatabase();
		// Save 2 is stored locally and marked synced but never uploaded, so sign-in must treat it
		// as gone from the cloud and drop it.
		SaveGame gone = save(2, 0, 1);
		gone.create(db, false);
		db.markCloudSync(gone);
		// Save 3 is local only and not marked synced, so it must be kept and stay unsynced.
		save(3, 0, 1).create(db, false);
		GoogleApiClient device = device();
		// The current game is switched between the two uploads; after sign-in it is expected to be
		// 0, the save uploaded while 0 was current.
		SettingsBoss.setCurrentGame(0);
		AppStateManager.update(device, 0, save(0, 2, 5).getBytes());
		SettingsBoss.setCurrentGame(3);
		AppStateManager.update(device, 1, save(1, 1, 5).getBytes());
		// The asserts follow directly with no waitFor, so this test expects the merge to be done
		// when the tap returns.
		Host.tap(menu(first), 50, 27);
		assertTrue(db.contains(0) && db.contains(1) && db.contains(3));
		assertFalse(db.contains(2));
		assertEquals(2, db.loadGame(0).getCurrentLevel());
		assertTrue(db.loadGame(1).isCloudSynced());
		assertFalse(db.loadGame(3).isCloudSynced());
		assertEquals(0, SettingsBoss.getCurrentGame());
	}

	@Test
	public void fourSlotsTakeNoNewCloudSaveAndTheCurrentGameFallsBackToAStoredOne() {
		cloud(true);
		ActivityFirst first = (ActivityFirst) Host.launch();
		DatabaseAdapter db = first.getDatabase();
		// Four local saves fill every slot, with updated values 10, 9, 8 and 7 for ids 0 to 3.
		for (int id = 0; id < 4; id++)
			save(id, 0, 10 - id).create(db, false);
		SettingsBoss.setCurrentGame(5);
		// Cloud save 5 is made current but has no free slot to land in.
		AppStateManager.update(device(), 5, save(5, 1, 50).getBytes());
		// Called directly with a fresh client and a null third argument; Host.idle(0) then lets
		// the main looper run posted work before the asserts.
		GoogleGames.loadAndSyncAll(device(), db, null);
		Host.idle(0);
		assertEquals(4, db.getSavesCount());
		assertFalse(db.contains(5));
		// With save 5 refused, the current game is expected to fall back to stored save 3.
		assertEquals(3, SettingsBoss.getCurrentGame());
	}

	@Test
	public void aConflictKeepsTheNewerUpdatedAndTheLocalSideOnATie() {
		cloud(true);
		Host.launch();
		// All three share id 0; older has updated 10, while newer and tie both have 20 with
		// different levels, so their bytes differ.
		byte[] older = save(0, 1, 10).getBytes(), newer = save(0, 2, 20).getBytes(), tie = save(0, 3, 20).getBytes();
		GoogleApiClient device = device();
		// The local side loses to the conflicting side when its updated value is lower.
		assertArrayEquals(newer, GoogleGames.resolveConflict(device, conflict(older, newer)));
		// On equal updated values the local side, tie, is kept.
		assertArrayEquals(tie, GoogleGames.resolveConflict(device, conflict(tie, newer)));
		// the local side kept is resolved with the conflict's version (the cloud's first write), so the cloud takes it
		AppStateManager.update(device, 0, older);
		assertArrayEquals(newer, GoogleGames.resolveConflict(device, conflict(newer, older)));
		assertArrayEquals(newer, cloud(false).get(0));
	}

	/**
	 * Builds a conflicted state for key 0 with local as its own data and other as the conflicting
	 * data; the keys and versions are fixed, so only the two byte arrays differ between calls.
	 */
	private static AppState conflict(final byte[] local, final byte[] other) {
		return new AppState() {
			public int getKey() { return 0; }
			public byte[] getLocalData() { return local; }
			public String getLocalVersion() { return "local"; }
			public boolean hasConflict() { return true; }
			public byte[] getConflictData() { return other; }
			public String getConflictVersion() { return "1"; }
		};
	}

	@Test
	public void aFailedActionIsQueuedOnceMoreAndRunsWhenTheConnectionComes() throws InterruptedException {
		cloud(true);
		ActivityFirst first = (ActivityFirst) Host.launch();
		// signed in by the cached login, not connected
		SettingsBoss.setCacheUsername("PLAYER");
		// Proficiency is incremented and checked first, while only a cached login exists and no
		// connection.
		String once = first.getString(R.string.achievement_weapons_mastery), twice = first.getString(R.string.achievement_weapons_proficiency);
		int stepsOnce = Games.Achievements.getSteps(once), stepsTwice = Games.Achievements.getSteps(twice);
		Achievements.increment(first, R.string.achievement_weapons_proficiency, 2);
		GoogleGames.checkQueue(first);
		// The sleeps give the queue's threads time to try and fail before the next step, since no
		// failure can be polled for here.
		Thread.sleep(300);
		Achievements.increment(first, R.string.achievement_weapons_mastery, 3);
		GoogleGames.checkQueue(first);
		Thread.sleep(300);
		// Nothing reached the achievements while unconnected.
		assertEquals(stepsOnce, Games.Achievements.getSteps(once));
		Host.tap(menu(first), 50, 27);
		// Connecting runs the queue: mastery, having failed once, gets its 3 steps.
		waitFor(() -> Games.Achievements.getSteps(once) == stepsOnce + 3);
		// Proficiency was tried at both checks, so it is expected to be dropped; the short wait
		// lets a late increment show up in the next assert.
		Thread.sleep(100);
		assertEquals(stepsTwice, Games.Achievements.getSteps(twice));
	}

	@After
	public void emptyCloud() {
		// Runs after failing tests too, so a broken test cannot leave saves in the shared store.
		cloud(true);
	}

	/**
	 * Position of the save with this id in the switch menu's list, which the tapped rows follow;
	 * fails the test if that save is absent.
	 */
	private static int index(ActivitySwitch sw, int id) {
		SaveGame[] saves = sw.getSaves();
		for (int i = 0; i < saves.length; i++)
			if (saves[i].getSaveID() == id)
				return i;
		throw new AssertionError("no save " + id);
	}
}
