/*
 * Robolectric tests of what play sends out: achievement steps, unlocks and a leaderboard score for
 * a won level, a step for a death, the leaderboard load queued back into the level, and analytics
 * hits for restarts, fails, wins, a minigame win and upgrades, along with activity start and stop
 * reports. play signs in at the title, starts a new game and waits for its screen, keeping the
 * game activity in mGame so stop can kill its loopers after the test. The cloud is emptied before
 * each game and after each test through CloudSaveTest's helpers. best reads the player's all-time
 * public score through a fresh client.
 */
package com.ixvavik.boss.google;

import static com.ixvavik.boss.google.CloudSaveTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.R;
import com.ixvavik.boss.app.ActivityContinue;
import com.ixvavik.boss.app.ActivityFirst;
import com.ixvavik.boss.app.ActivityGame;
import com.ixvavik.boss.app.ActivityStart;
import com.ixvavik.boss.app.ActivityUpgrades;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.app.ViewMenu;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.World;
import com.ixvavik.boss.level.Level;
import com.ixvavik.boss.level.LevelEventFail;
import com.ixvavik.boss.mini.MiniGame;
import com.ixvavik.boss.mini.MiniReactor;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayTest {
	/**
	 * Set by play; stays null in a test that never starts a game, which stop checks.
	 */
	private ActivityGame mGame;

	private static ViewMenu menu(android.app.Activity activity) {
		return activity.findViewById(R.id.root_view);
	}

	/** Signs in at the title and starts a new game; returns its first level once shown. */
	private Level play(ActivityFirst first) {
		CloudSaveTest.cloud(true);
		Host.tap(menu(first), 50, 27);
		Host.tap(menu(first), 300, 55);
		ActivityStart start = (ActivityStart) Host.follow(first);
		Host.tap(menu(start), 384, 23);
		mGame = (ActivityGame) Host.follow(start);
		// The first level is read only once the game screen is visible.
		waitFor(() -> mGame.findViewById(R.id.game_screen).getVisibility() == View.VISIBLE);
		return mGame.getWorldContainer().getWorld().getLevel();
	}

	/**
	 * All-time public raw score on board for the current player, read by a new connected client
	 * and blocking on await.
	 */
	private static long best(String board) {
		return Games.Leaderboards.loadCurrentPlayerLeaderboardScore(CloudSaveTest.device(), board,
				LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).await().getScore().getRawScore();
	}

	@After
	public void stop() {
		// Stops the game's loopers before the cloud is emptied.
		if (mGame != null)
			mGame.getWorldContainer().killLoopers();
		CloudSaveTest.cloud(true);
	}

	@Test
	public void aWonLevelReachesAchievementsAndItsLeaderboardAndLoadsTheScoreBack() {
		Level level = play((ActivityFirst) Host.launch());
		// With the loopers stopped, only the calls below change the level.
		mGame.getWorldContainer().killLoopers();
		String mastery = mGame.getString(R.string.achievement_weapons_mastery), perseverance = mGame.getString(R.string.achievement_perseverance);
		int kills = Games.Achievements.getSteps(mastery), deaths = Games.Achievements.getSteps(perseverance);
		// Two kills and one plasma shot; the win must add the two kills to mastery's steps and
		// unlock surgical.
		level.incrementStat(Level.STAT_KEY_KILL, 2);
		level.incrementStat(Level.STAT_KEY_SHOT_PLASMA, 1);
		level.onWin();
		waitFor(() -> Games.Achievements.getSteps(mastery) == kills + 2 && Games.Achievements.isUnlocked(mGame.getString(R.string.achievement_surgical)));
		// Uses >= because the board holds the player's best, which may already be higher than this
		// score.
		waitFor(() -> best(level.getLeaderboardID()) >= level.getTotalScore());
		// Destroying the human counts one death toward perseverance.
		mGame.getWorldContainer().getWorld().getHuman().destroy();
		waitFor(() -> Games.Achievements.getSteps(perseverance) == deaths + 1);
		// the load the level queues as it starts
		GoogleGames.queueAction(mGame, new GoogleGames.Action(GoogleGames.ACTION_LEADERBOARD_LOAD, level));
		// The load writes the board's best back into the level.
		waitFor(() -> level.getLeaderboardScore() == best(level.getLeaderboardID()));
	}

	@Test
	public void theTrackerGetsPlayAndUpgradeEventsAndActivityReports() {
		ActivityFirst first = (ActivityFirst) Host.launch();
		List<String> reports = GoogleAnalytics.getInstance(first).getActivityReports();
		// The title's start is the latest report; reports read "start " or "stop " followed by the
		// class name.
		assertEquals("start " + ActivityFirst.class.getName(), reports.get(reports.size() - 1));
		Level level = play(first);
		Tracker tracker = AppBoss.getTracker(mGame);
		// Hits are counted before the reset, so the indexes below are offsets from sent.
		int sent = tracker.getSentHits().size();
		// A reset sends four hits, one per category, all with action RESTART.
		level.queueReset();
		waitFor(() -> tracker.getSentHits().size() == sent + 4);
		mGame.getWorldContainer().killLoopers();
		// the level's fail event reports a fail, not a win
		new LevelEventFail().fire(mGame.getWorldContainer());
		level.onWin();
		World world = mGame.getWorldContainer().getWorld();
		// Values in category order: whole seconds from the millisecond timer, the player's x as a
		// whole percent of the level width (x 200 in a width of 800 gives 25), suit health, then
		// points.
		long[] values = {level.getTimer() / 1000, (long) (100.0f * world.getPlayer().getLocationX() / level.getWidth()), world.getGumball().getHealth(), level.getPoints()};
		String[] categories = {"SECONDS", "PERC_COMPLETE", "HEALTH_SUIT", "POINTS"}, actions = {"RESTART", "FAIL", "WIN"};
		List<Map<String, String>> hits = tracker.getSentHits();
		// Reset, fail and win send four hits each: hit i has category i % 4 and action i / 4, so
		// hit 9 is PERC_COMPLETE WIN; only the win's hits, 8 to 11, have their values checked.
		for (int i = 0; i < 12; i++) {
			Map<String, String> hit = hits.get(sent + i);
			assertEquals(categories[i % 4] + " " + actions[i / 4] + " LEVEL-0", hit.get("category") + " " + hit.get("action") + " " + hit.get("label"));
			if (i >= 8)
				assertEquals(Long.toString(values[i % 4]), hit.get("value"));
		}
		// A reactor minigame won by hand; its event is the hit at sent + 12.
		MiniGame mini = new MiniReactor(mGame.getWorldContainer(), MiniGame.LEVEL_2);
		AppBoss.onMiniWin(mGame, mini);
		assertEquals("MINIGAME WIN-0 LEVEL-1 0", event(tracker, sent + 12));
		// upgrades from the continue menu: one event per slot, and the save goes to the cloud
		Host.tap(menu(first), 300, 100);
		ActivityContinue cont = (ActivityContinue) Host.follow(first);
		// Robolectric only records the started intent, so the upgrades activity is built from it
		// here.
		Host.tap(menu(cont), 300, 190);
		ActivityController<ActivityUpgrades> upgrades = Robolectric.buildActivity(ActivityUpgrades.class, shadowOf(cont).getNextStartedActivity()).setup();
		// Eight counts, one event per slot: HEALTH's 1 is hit sent + 13, the seventh slot, GATLING
		// with 2, is sent + 19, and the count ends at sent + 21.
		upgrades.get().launchApply(new int[] {1, 0, 0, 0, 0, 0, 2, 0});
		assertEquals("UPGRADE LEVEL-1 TYPE-HEALTH 1", event(tracker, sent + 13));
		assertEquals("UPGRADE LEVEL-1 TYPE-GATLING 2", event(tracker, sent + 19));
		assertEquals(sent + 21, tracker.getSentHits().size());
		// The uploaded save 0 must carry gatling's 2 at index 6.
		waitFor(() -> CloudSaveTest.cloud(false).containsKey(0) && cloudUpgrades()[6] == 2);
		// Pausing and stopping puts the upgrades activity's stop report after its start.
		upgrades.pause().stop();
		reports = GoogleAnalytics.getInstance(first).getActivityReports();
		assertEquals("start " + ActivityUpgrades.class.getName(), reports.get(reports.size() - 2));
		assertEquals("stop " + ActivityUpgrades.class.getName(), reports.get(reports.size() - 1));
	}

	/**
	 * Called only after containsKey(0) holds, since && short-circuits in the waitFor above.
	 */
	private static byte[] cloudUpgrades() {
		SaveGame save = new SaveGame();
		save.fromBytes(CloudSaveTest.cloud(false).get(0));
		return save.getUpgradeCounts();
	}

	/**
	 * One hit as category, action, label and value joined by spaces; a missing field prints as
	 * null.
	 */
	private static String event(Tracker tracker, int index) {
		Map<String, String> hit = tracker.getSentHits().get(index);
		return hit.get("category") + " " + hit.get("action") + " " + hit.get("label") + " " + hit.get("value");
	}
}
