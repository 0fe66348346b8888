/*
 * Exercises the Continue screen. Each test seeds a save, launches the title, makes the save
 * current and taps the title's Continue button (300,102), then follows the started activity. One
 * test checks the shown save and where each button leads. The other checks that a save at the demo
 * level limit gets a store prompt instead of the game.
 */
package com.ixvavik.boss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.R;
import com.ixvavik.boss.core.SettingsBoss;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Continue (ActivityContinue), opened from the title with a current save. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuContinueTest {
	/**
	 * Seeds slot 1 at the given level with four zero drop counts. The slot is made current after
	 * launch but before the tap, so Continue opens it.
	 */
	private static ActivityContinue openContinue(int level) {
		Menus.seed(1, level, new byte[4]);
		ActivityFirst first = (ActivityFirst) Host.launch();
		SettingsBoss.setCurrentGame(1);
		Host.tap(first.findViewById(R.id.root_view), 300, 102);
		return (ActivityContinue) Host.follow(first);
	}

	/**
	 * Class name of the activity last started from the screen. It throws NullPointerException when
	 * nothing was started.
	 */
	private static String next(ActivityContinue from) {
		return Shadows.shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsTheCurrentSaveAndItsButtonsOpenTheirScreens() {
		ActivityContinue cont = openContinue(1);
		ViewContinue menu = cont.findViewById(R.id.root_view);
		assertEquals(1, cont.getSave().getSaveID());
		// The icon drawn at (229,117) must match the centre pixel of the player-1 dialog icon.
		assertEquals(Menus.colour(R.drawable.ui_dialog_icon_player1), Menus.pixel(menu, 229, 117));

		Host.tap(menu, 300, 100);
		ShadowActivity.IntentForResult game = Shadows.shadowOf(cont).getNextStartedActivityForResult();
		assertEquals(ActivityGame.class.getName(), game.intent.getComponent().getClassName());
		// a game that asks for upgrades on its way out gets them
		Shadows.shadowOf(cont).receiveResult(game.intent, ActivityGame.RESULT_CODE_UPGRADES, null);
		assertEquals(ActivityUpgrades.class.getName(), next(cont));
		// Upgrades (300,190) and Switch (384,23) open without closing Continue. Back (228,23)
		// finishes it.
		Host.tap(menu, 300, 190);
		assertEquals(ActivityUpgrades.class.getName(), next(cont));
		Host.tap(menu, 384, 23);
		assertEquals(ActivitySwitch.class.getName(), next(cont));
		assertFalse(cont.isFinishing());
		Host.tap(menu, 228, 23);
		assertTrue(cont.isFinishing());
	}

	@Test
	public void freeBuildSaveAtTheDemoLimitGetsTheStorePrompt() {
		// Without the FullApp config, a save at DEMO_LEVEL_LIMIT takes the demo path: Play raises
		// an alert instead of starting the game.
		ActivityContinue cont = openContinue(ActivityBoss.DEMO_LEVEL_LIMIT);
		ViewContinue menu = cont.findViewById(R.id.root_view);
		Host.tap(menu, 300, 100);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		// Negative dismisses the prompt, keeps Continue open and starts nothing. On the second
		// try, Positive sends an ACTION_VIEW for the full version's store URI and finishes
		// Continue.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle(0);
		assertFalse(prompt.isShowing() || cont.isFinishing());
		assertNull(Shadows.shadowOf(cont).getNextStartedActivity());

		Host.tap(menu, 300, 100);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		Intent store = Shadows.shadowOf(cont).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse(cont.getString(R.string.app_uri_full_play)), store.getData());
		assertTrue(cont.isFinishing());
	}
}
