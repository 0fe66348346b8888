/*
 * Tests the Upgrades screen. Component counts are seeded, the screen is opened through the title
 * and Continue, and components are staged per row with left, reset and right buttons. Apply must
 * commit the staged counts and drops to the database, play the upgrade sound and send tracker
 * hits. Help must cover the screen until the next touch.
 */
package com.ixvavik.boss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.R;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.SettingsBoss;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Upgrades (ActivityUpgrades), opened from Continue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuUpgradesTest {
	/**
	 * X positions of each component row's three buttons: left, reset and right.
	 */
	private static final int LEFT = 250, RESET = 312, RIGHT = 374;

	/**
	 * Rows are 36 apart from y 60, so row 3 is at 168.
	 */
	private static int row(int index) {
		return 60 + 36 * index;
	}

	@Test
	public void componentsAreSpentAndApplyCommitsTheSave() {
		// components per row: armor, fusion, electronic, ballistic
		Menus.seed(2, 1, new byte[] {2, 1, 3, 5});
		ActivityFirst first = (ActivityFirst) Host.launch();
		SettingsBoss.setCurrentGame(2);
		Host.tap(first.findViewById(R.id.root_view), 300, 102);
		ActivityContinue cont = (ActivityContinue) Host.follow(first);
		Host.tap(cont.findViewById(R.id.root_view), 300, 190);
		ActivityUpgrades upgrades = (ActivityUpgrades) Host.follow(cont);
		ViewUpgrades menu = upgrades.findViewById(R.id.root_view);
		Tracker tracker = AppBoss.getTracker(upgrades);
		// Hits already sent before the test acts. Only later hits are counted.
		int sent = tracker.getSentHits().size();

		// with nothing staged Apply commits nothing
		Host.tap(menu, 312, 200); // Apply
		// With nothing staged, Apply sends no hit and plays no upgrade sound.
		assertEquals(sent, tracker.getSentHits().size());
		assertFalse(Menus.uiSounds().wasResourcePlayed(R.raw.ui_upgrade));

		for (int i = 0; i < 3; i++) Host.tap(menu, LEFT, row(0)); // only two to spend
		Host.tap(menu, RIGHT, row(1));
		Host.tap(menu, LEFT, row(2));
		// Reset on row 2 clears its staged left tap before the right tap.
		Host.tap(menu, RESET, row(2));
		Host.tap(menu, RIGHT, row(2));
		for (int i = 0; i < 5; i++) Host.tap(menu, RIGHT, row(3));
		Host.tap(menu, LEFT, row(3)); // all spent: one moves across
		Host.tap(menu, 312, 200); // Apply

		SaveGame stored = upgrades.getDatabase().loadGame(2);
		// Eight counts, a left and a right per row. Armor 2 gives 2,0; fusion 1 gives 0,1;
		// electronic 3, after the reset, gives 0,1; ballistic 5 gives 1,4. The only leftover is
		// electronic's 2 unspent components.
		assertEquals("[2, 0, 0, 1, 0, 1, 1, 4]", Arrays.toString(stored.getUpgradeCounts()));
		assertEquals("[0, 0, 2, 0]", Arrays.toString(stored.getDropCounts()));
		assertTrue(Menus.uiSounds().wasResourcePlayed(R.raw.ui_upgrade));
		List<Map<String, String>> hits = tracker.getSentHits().subList(sent, tracker.getSentHits().size());
		// Apply sends one hit per count, eight in all. The eighth carries the last count, 4.
		assertEquals(8, hits.size());
		assertEquals("UPGRADE LEVEL-1 TYPE-GRENADE 4", hits.get(7).get("category") + " " + hits.get(7).get("action")
				+ " " + hits.get(7).get("label") + " " + hits.get(7).get("value"));

		// Help covers the screen; the next touch only closes it
		int before = Menus.pixel(menu, 100, 200);
		// Help (384,23) draws the upgrades tutorial over the menu. The first Back tap only removes
		// it and restores the earlier picture; the second finishes Upgrades.
		Host.tap(menu, 384, 23);
		assertEquals(Menus.colour(R.drawable.ui_tutorial_upgrades), Menus.pixel(menu, 215, 120));
		Host.tap(menu, 228, 23);
		assertEquals(before, Menus.pixel(menu, 100, 200));
		assertFalse(upgrades.isFinishing());
		Host.tap(menu, 228, 23);
		assertTrue(upgrades.isFinishing());
	}
}
