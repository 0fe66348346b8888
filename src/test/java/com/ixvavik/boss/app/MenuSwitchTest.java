/*
 * Tests the Switch saves screen. Each test seeds saves, makes one current, opens Continue from the
 * title, then taps Switch (384,23) on Continue. Tapping a row makes that save current and closes
 * Switch. Delete toggles a marking mode: deleting marked saves moves the current save to a
 * survivor, and deleting all of them clears it and closes Switch, after which Continue closes on
 * resume.
 */
package com.ixvavik.boss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.R;
import com.ixvavik.boss.core.SettingsBoss;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

/** Switch saves (ActivitySwitch), opened from Continue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuSwitchTest {
	/**
	 * Points on the 430x240 canvas: Back and Delete sit in the top row at y 23, and save rows are
	 * tapped at x 300.
	 */
	private static final int BACK = 228, DELETE = 384, TOP = 23, ROW_X = 300;
	private ActivityContinue cont;

	private ActivitySwitch openSwitch(int saves, int current) {
		// Slot i is seeded at level i.
		for (int i = 0; i < saves; i++) Menus.seed(i, i, new byte[4]);
		ActivityFirst first = (ActivityFirst) Host.launch();
		SettingsBoss.setCurrentGame(current);
		Host.tap(first.findViewById(R.id.root_view), 300, 102);
		cont = (ActivityContinue) Host.follow(first);
		Host.tap(cont.findViewById(R.id.root_view), 384, 23);
		return (ActivitySwitch) Host.follow(cont);
	}

	/**
	 * Row centres are 44 apart from y 61, so row 0 is at 61 and row 2 at 149.
	 */
	private static int row(int index) {
		return 61 + 44 * index;
	}

	@Test
	public void tappingASaveMakesItCurrentAndReturns() {
		ActivitySwitch sw = openSwitch(2, 0);
		ViewSwitch menu = sw.findViewById(R.id.root_view);
		assertEquals(2, sw.getSaves().length);
		// With only two saves, row 2 is empty. Its tap does nothing, and Switch stays open.
		Host.tap(menu, ROW_X, row(2));
		assertFalse(sw.isFinishing());
		Host.tap(menu, ROW_X, row(1));
		assertEquals(sw.getSaves()[1].getSaveID(), SettingsBoss.getCurrentGame());
		assertTrue(sw.isFinishing());
	}

	@Test
	public void deletingTheCurrentSaveMovesItAndDeletingAllClosesBothScreens() {
		ActivitySwitch sw = openSwitch(3, 1);
		ViewSwitch menu = sw.findViewById(R.id.root_view);
		int current = -1;
		// The order of the list is not assumed, so the row holding save 1, the current one, is
		// looked up.
		for (int i = 0; i < 3; i++) if (sw.getSaves()[i].getSaveID() == 1) current = i;
		// cancel drops the marks
		Host.tap(menu, DELETE, TOP);
		Host.tap(menu, ROW_X, row(current));
		Host.tap(menu, BACK, TOP);
		// Delete enters marking again, and a second Delete with nothing marked removes nothing, so
		// all three saves remain.
		Host.tap(menu, DELETE, TOP);
		Host.tap(menu, DELETE, TOP);
		assertEquals(3, sw.getDatabase().getSavesCount());

		Host.tap(menu, DELETE, TOP);
		// Marks the current save and the row after it, wrapping past the end. Delete then leaves
		// one save, which becomes current while Switch stays open.
		Host.tap(menu, ROW_X, row(current));
		Host.tap(menu, ROW_X, row((current + 1) % 3));
		Host.tap(menu, DELETE, TOP);
		assertEquals(1, sw.getSaves().length);
		assertEquals(sw.getSaves()[0].getSaveID(), SettingsBoss.getCurrentGame());
		assertFalse(sw.getDatabase().contains(1) || sw.isFinishing());

		// Deleting the last save empties the database, sets the current game to -1 and finishes
		// Switch.
		Host.tap(menu, DELETE, TOP);
		Host.tap(menu, ROW_X, row(0));
		Host.tap(menu, DELETE, TOP);
		assertEquals(0, sw.getDatabase().getSavesCount());
		assertEquals(-1, SettingsBoss.getCurrentGame());
		assertTrue(sw.isFinishing());
		// back on Continue, with no current game left, it closes itself
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(cont);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(cont);
		Host.idle(1);
		assertTrue(cont.isFinishing());
	}
}
