/*
 * Tests the New game screen, opened by tapping the title's New game (300,55). It checks that the
 * player-type and difficulty choices cycle and that the checkboxes clear. Start must store the
 * save in the current slot and open the game for a result. Back must save nothing. A game that
 * ends must lead through the title to Continue, and also on to Upgrades when the game asked for
 * them.
 */
package com.ixvavik.boss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.R;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.SettingsBoss;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** New game (ActivityStart), opened from the title's New game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuStartTest {
	/**
	 * The title that opened New game. Tests feed Start's result back to it.
	 */
	private ActivityFirst first;

	private ActivityStart openStart() {
		first = (ActivityFirst) Host.launch();
		Host.tap(first.findViewById(R.id.root_view), 300, 55);
		return (ActivityStart) Host.follow(first);
	}

	@Test
	public void choicesCycleAndStartStoresTheCurrentSaveAndOpensTheGame() throws Exception {
		ActivityStart start = openStart();
		ViewStart menu = start.findViewById(R.id.root_view);
		SaveGame save = start.getSave();
		int[] types = new int[3], difficulties = new int[5];
		// Each tap at the player type (258,99) steps the choice. The recorded types are 1 then 0,
		// and after a 600 ms wall-clock long press, 2, drawn with the player-3 icon.
		for (int i = 0; i < 2; i++) {
			Host.tap(menu, 258, 99);
			types[i] = save.getPlayerType();
		}
		Menus.longPress(menu, 258, 99);
		types[2] = save.getPlayerType();
		assertEquals(Menus.colour(R.drawable.ui_dialog_icon_player3), Menus.pixel(menu, 258, 99));
		// Difficulty taps at (346,99) give 1, 0 while lol is unavailable. Once it is made
		// available, the taps give 1, 2, 0, so the cycle grows from two values to three.
		for (int i = 0; i < 5; i++) {
			// lol joins the cycle once it has been made available
			if (i == 2) SettingsBoss.setDifficultyLolAvailable(true);
			Host.tap(menu, 346, 99);
			difficulties[i] = save.getDifficulty();
		}
		assertEquals("[1, 0, 2]", java.util.Arrays.toString(types));
		assertEquals("[1, 0, 1, 2, 0]", java.util.Arrays.toString(difficulties));
		// Both checkboxes, at y 151 and y 189, start checked, and one tap each clears them.
		assertEquals(Menus.colour(R.drawable.ui_check_on), Menus.pixel(menu, 224, 151));
		Host.tap(menu, 300, 151);
		Host.tap(menu, 300, 189);
		assertEquals(Menus.colour(R.drawable.ui_check_off), Menus.pixel(menu, 224, 151));
		assertEquals(Menus.colour(R.drawable.ui_check_off), Menus.pixel(menu, 224, 189));

		// Start (384,23) opens the game for a result with REQUEST_CODE_PLAY. With no saves seeded,
		// slot 0 becomes current. The stored marks 127 and 32767 are what the save gets with both
		// boxes cleared.
		Host.tap(menu, 384, 23);
		ShadowActivity.IntentForResult game = Shadows.shadowOf(start).getNextStartedActivityForResult();
		assertEquals(ActivityGame.class.getName(), game.intent.getComponent().getClassName());
		assertEquals(ActivityGame.REQUEST_CODE_PLAY, game.requestCode);
		assertEquals(0, SettingsBoss.getCurrentGame());
		SaveGame stored = start.getDatabase().loadGame(0);
		assertEquals(SaveGame.PLAYER_TYPE_PIRATE, stored.getPlayerType());
		assertEquals(SaveGame.DIFFICULTY_NORMAL, stored.getDifficulty());
		assertEquals(127, stored.getMarkTutorial());
		assertEquals(32767, stored.getMarkDialog());
	}

	@Test
	public void backReturnsToTheTitleWithNothingSaved() {
		ActivityStart start = openStart();
		Host.tap(start.findViewById(R.id.root_view), 228, 23);
		assertTrue(start.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(start).getResultCode());
		Shadows.shadowOf(first).receiveResult(start.getIntent(), Activity.RESULT_CANCELED, null);
		assertNull(Shadows.shadowOf(first).getNextStartedActivity());
		assertEquals(0, first.getSaveCount());
		assertEquals(-1, SettingsBoss.getCurrentGame());
	}

	@Test
	public void aFinishedGameReturnsThroughTheTitleToContinueOrUpgrades() {
		// Each pass launches a fresh title and starts a game. The game's result goes to New game,
		// which must then be finishing. New game's own result goes to the title, which must open
		// Continue on the current save. Only RESULT_CODE_UPGRADES also makes Continue open
		// Upgrades at once.
		int[] gameResults = {Activity.RESULT_CANCELED, ActivityGame.RESULT_CODE_UPGRADES};
		for (int gameResult : gameResults) {
			ActivityStart start = openStart();
			Host.tap(start.findViewById(R.id.root_view), 384, 23);
			Intent game = Shadows.shadowOf(start).getNextStartedActivity();
			Shadows.shadowOf(start).receiveResult(game, gameResult, null);
			// Runs what the main looper has due before the finishing check.
			Host.idle(1);
			assertTrue(start.isFinishing());
			Shadows.shadowOf(first).receiveResult(start.getIntent(), Shadows.shadowOf(start).getResultCode(), null);
			ActivityContinue next = (ActivityContinue) Host.follow(first);
			assertEquals(SettingsBoss.getCurrentGame(), next.getSave().getSaveID());
			Intent upgrades = Shadows.shadowOf(next).getNextStartedActivity();
			if (gameResult == ActivityGame.RESULT_CODE_UPGRADES) {
				assertEquals(ActivityUpgrades.class.getName(), upgrades.getComponent().getClassName());
			} else {
				assertNull(upgrades);
			}
		}
	}
}
