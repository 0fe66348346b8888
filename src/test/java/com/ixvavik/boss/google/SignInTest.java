/*
 * Robolectric tests of signing in from the title and new game menus. When signed out or merely
 * holding a cached login, high scores and achievements sign in instead of opening; when signed in,
 * the account slot opens the games settings. A settings result or a failed auto-login forgets the
 * login, and a later launch connects by itself. Sign-in is checked through the client's
 * connection, the cached username and auto-login settings, and one pixel of the account slot's
 * controller icon compared with the green icon resource. GameHelper.setSignInAvailable turns
 * sign-in failure on and off, and the After hook turns it back on for the next test.
 */
package com.ixvavik.boss.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.R;
import com.ixvavik.boss.app.ActivityFirst;
import com.ixvavik.boss.app.ActivityStart;
import com.ixvavik.boss.app.ViewMenu;
import com.ixvavik.boss.core.SettingsBoss;
import com.google.example.games.basegameutils.GameHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SignInTest {
	private static ViewMenu menu(android.app.Activity activity) {
		return activity.findViewById(R.id.root_view);
	}

	/** A pixel of the account slot's controller icon (drawn at 12,20 of the menu's canvas). */
	private static int controller(ViewMenu menu) {
		// Scales a point of a 430 by 240 canvas to the view's size; on an 800 by 480 view, 22.5,
		// 28 gives pixel 41, 56 inside the icon.
		return Host.draw(menu).getPixel((int) (22.5f * menu.getViewWidth() / 430), (int) (28 * menu.getViewHeight() / 240));
	}

	private static int green(ViewMenu menu) {
		// A sample from the green icon's own bitmap, for comparison with the drawn pixel.
		return BitmapFactory.decodeResource(menu.getResources(), R.drawable.ui_app_controller_green).getPixel(10, 8);
	}

	/** Forgets the activities started so far (Robolectric keeps them for the whole test). */
	private static void drain(android.app.Activity activity) {
		// Pops every recorded start, so a later null check sees only starts made after this call.
		while (shadowOf(activity).getNextStartedActivity() != null)
			;
	}

	@After
	public void signInAvailable() {
		GameHelper.setSignInAvailable(true);
	}

	@Test
	public void accountSlotsSignInFailuresForgetTheLoginAndTheNextStartConnects() {
		ActivityFirst first = (ActivityFirst) Host.launch();
		assertFalse(first.isSignedIn());
		// Signed out, the controller is not drawn green.
		assertTrue(controller(menu(first)) != green(menu(first)));
		// high scores while signed out signs in instead
		drain(first);
		Host.tap(menu(first), 300, 149);
		// Nothing was opened: the tap signed in instead.
		assertNull(shadowOf(first).getNextStartedActivity());
		assertTrue(first.getApiClient().isConnected());
		assertTrue(SettingsBoss.isAutoLogin());
		assertEquals("PLAYER", SettingsBoss.getCacheUsername());
		assertEquals(green(menu(first)), controller(menu(first)));
		// signed in, the account slot opens the games settings; result 10001 forgets the login
		Host.tap(menu(first), 50, 27);
		// Signed in, the slot starts the settings for a result with request code 2.
		IntentForResult settings = shadowOf(first).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_SETTINGS", settings.intent.getAction());
		assertEquals(2, settings.requestCode);
		shadowOf(first).receiveResult(settings.intent, 10001, null);
		assertFalse(SettingsBoss.isAutoLogin());
		assertNull(SettingsBoss.getCacheUsername());
		// the new game menu's account slot signs in
		Host.tap(menu(first), 300, 55);
		ActivityStart start = (ActivityStart) Host.follow(first);
		// The new game menu's own client is not connected, since the login was forgotten.
		assertFalse(start.getApiClient().isConnected());
		Host.tap(menu(start), 50, 27);
		assertTrue(start.getApiClient().isConnected());
		assertEquals("PLAYER", SettingsBoss.getCacheUsername());
		// a start whose auto-login fails forgets the login
		GameHelper.setSignInAvailable(false);
		first = (ActivityFirst) Host.launch();
		// Neither signed in nor set to auto-login, so the failed start forgot the login.
		assertFalse(first.isSignedIn());
		assertFalse(SettingsBoss.isAutoLogin());
		// achievements while signed out signs in; the next start connects by itself
		GameHelper.setSignInAvailable(true);
		drain(first);
		// Sign-in works again, so the achievements tap connects instead of opening a screen.
		Host.tap(menu(first), 300, 196);
		assertNull(shadowOf(first).getNextStartedActivity());
		assertTrue(first.getApiClient().isConnected());
		// A new launch connects without any tap and draws the green controller.
		first = (ActivityFirst) Host.launch();
		assertTrue(first.getApiClient().isConnected());
		assertEquals(green(menu(first)), controller(menu(first)));
	}

	@Test
	public void aCachedLoginNotYetConnectedSignsInFromHighScoresAndAchievements() {
		ActivityFirst first = (ActivityFirst) Host.launch();
		// A cached username alone counts as signed in, though the client is not connected.
		SettingsBoss.setCacheUsername("PLAYER");
		assertTrue(first.isSignedIn());
		drain(first);
		Host.tap(menu(first), 300, 149);
		assertNull(shadowOf(first).getNextStartedActivity());
		assertTrue(first.getApiClient().isConnected());
		// Disconnected again so that the achievements tap must reconnect as well.
		first.getApiClient().disconnect();
		Host.tap(menu(first), 300, 196);
		assertNull(shadowOf(first).getNextStartedActivity());
		assertTrue(first.getApiClient().isConnected());
	}

	@Test
	public void signedInTitleOpensLeaderboardsAndAchievements() {
		ActivityFirst first = (ActivityFirst) Host.launch();
		// Signs in first; then high scores and achievements open their screens with request codes
		// 6 and 5.
		Host.tap(menu(first), 50, 27);
		Host.tap(menu(first), 300, 149);
		IntentForResult boards = shadowOf(first).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", boards.intent.getAction());
		assertEquals(6, boards.requestCode);
		Host.tap(menu(first), 300, 196);
		IntentForResult achievements = shadowOf(first).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());
		assertEquals(5, achievements.requestCode);
	}
}
