/*
 * Tests the title menu. The sound and music toggles must persist across a relaunch, swap their
 * icons, start or pause the music player and play the select sound. Exit must close the title. The
 * demo tag and footer links must open their URIs. New game must take the lowest free slot, and a
 * full set of saves must replace New game with a red limit label that opens nothing.
 */
package com.ixvavik.boss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.R;
import com.ixvavik.boss.core.SettingsBoss;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** The title menu: footer toggles, Exit, the store and footer links, the save limit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuFirstTest {
	/**
	 * Points on the 430x240 canvas: the sound and music icons share the row at y 202.
	 */
	private static final int SOUND_X = 68, MUSIC_X = 120, ICON_Y = 202;

	@Test
	public void soundAndMusicTogglesPersistSwapIconsAndDriveTheMusic() throws Exception {
		ViewFirst menu = Host.launch().findViewById(R.id.root_view);
		// music(true) waits up to a second for the player thread to start before reading the
		// state.
		assertEquals(State.STARTED, Menus.music(true));
		assertEquals(Menus.colour(R.drawable.ui_sound_on), Menus.pixel(menu, SOUND_X, ICON_Y));

		Host.tap(menu, SOUND_X, ICON_Y);
		assertFalse(SettingsBoss.isOptionSound());
		// Turning sound off still plays the select sound once. With sound now off, the music tap
		// adds no playback, so the count below stays at 1.
		assertTrue(Menus.uiSounds().wasResourcePlayed(R.raw.ui_select));
		Host.tap(menu, MUSIC_X, ICON_Y);
		assertFalse(SettingsBoss.isOptionMusic());
		// Music off pauses the player rather than stopping it.
		assertEquals(State.PAUSED, Menus.music(false));
		assertEquals(1, Menus.uiSounds().getResourcePlaybacks(R.raw.ui_select).size());

		// A restart reads both back from the settings and draws them off.
		menu = Host.launch().findViewById(R.id.root_view);
		assertFalse(SettingsBoss.isOptionSound() || SettingsBoss.isOptionMusic());
		// The settings written by the earlier taps outlive the relaunch, so the fresh title starts
		// with the music paused and both icons drawn in their off state.
		assertEquals(State.PAUSED, Menus.music(false));
		assertEquals(Menus.colour(R.drawable.ui_sound_off), Menus.pixel(menu, SOUND_X, ICON_Y));
		assertEquals(Menus.colour(R.drawable.ui_music_off), Menus.pixel(menu, MUSIC_X, ICON_Y));

		Host.tap(menu, MUSIC_X, ICON_Y);
		// Music on again restarts the player and swaps the icon to its on picture.
		assertEquals(State.STARTED, Menus.music(true));
		assertEquals(Menus.colour(R.drawable.ui_music_on), Menus.pixel(menu, MUSIC_X, ICON_Y));
		Host.tap(menu, SOUND_X, ICON_Y);
		assertTrue(SettingsBoss.isOptionSound() && SettingsBoss.isOptionMusic());
		Host.tap(menu, SOUND_X, ICON_Y);
		assertTrue(Menus.uiSounds().wasResourcePlayed(R.raw.ui_select));
	}

	@Test
	public void exitClosesTheTitle() {
		ActivityFirst first = (ActivityFirst) Host.launch();
		Host.tap(first.findViewById(R.id.root_view), 228, 23);
		assertTrue(first.isFinishing());
	}

	@Test
	public void demoTagAndFooterLinksOpenTheirPages() {
		ActivityFirst first = (ActivityFirst) Host.launch();
		ViewFirst menu = first.findViewById(R.id.root_view);
		// Tap points of the demo tag at the top and the two footer links. Each must send an
		// ACTION_VIEW for the URI resource at the same index, and the title must stay open.
		int[][] taps = {{60, 8}, {80, 231}, {320, 231}};
		int[] uris = {R.string.app_uri_full_play, R.string.app_uri_ixvavik, R.string.app_uri_void_haven};
		for (int i = 0; i < taps.length; i++) {
			Host.tap(menu, taps[i][0], taps[i][1]);
			Intent intent = Shadows.shadowOf(first).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(Uri.parse(first.getString(uris[i])), intent.getData());
		}
		assertFalse(first.isFinishing());
	}

	@Test
	public void newGameTakesTheFirstFreeSlotAndTheFourthSaveShowsTheLimit() {
		// Slots 0, 1 and 3 are taken, so New game must use slot 2, the lowest free one. Afterwards
		// the title counts four saves.
		Menus.seed(0, 0, new byte[4]);
		Menus.seed(1, 0, new byte[4]);
		Menus.seed(3, 0, new byte[4]);
		ActivityFirst first = (ActivityFirst) Host.launch();
		ViewFirst menu = first.findViewById(R.id.root_view);
		Host.tap(menu, 300, 55);
		ActivityStart start = (ActivityStart) Host.follow(first);
		// Start (384,23) on the new-game screen creates the save. Its game intent is taken off the
		// queue and not followed.
		Host.tap(start.findViewById(R.id.root_view), 384, 23);
		Shadows.shadowOf(start).getNextStartedActivity();
		assertEquals(2, SettingsBoss.getCurrentGame());
		assertEquals(4, first.getSaveCount());

		// The limit label is drawn red where New game was; its tap opens nothing.
		Bitmap b = Host.draw(menu);
		boolean red = false;
		// Scans the row at canvas y 58 from x 226 to 300, scaled to the bitmap, and stops at the
		// first pixel of exactly 0xFFCF0000. On an 800x480 px view that is x 420 to 557 at y 116.
		for (int x = 226 * b.getWidth() / 430; x < 300 * b.getWidth() / 430 && !red; x++) {
			red = b.getPixel(x, 58 * b.getHeight() / 240) == 0xFFCF0000;
		}
		assertTrue(red);
		Host.tap(menu, 300, 55);
		// Where New game was, a tap now starts nothing.
		assertNull(Shadows.shadowOf(first).getNextStartedActivity());
	}
}
