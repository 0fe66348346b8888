package com.ixvavik.boss.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.app.ActivityGame;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.core.World;
import com.ixvavik.boss.item.Gumball;
import com.ixvavik.boss.item.Human;
import com.ixvavik.boss.item.BaddieSawStationary;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.item.ItemInteractive;
import com.ixvavik.boss.level.Level;
import com.ixvavik.boss.ui.InputHandlerController;
import com.ixvavik.boss.ui.Interface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The touch scheme, the controller scheme and the pause and options dialogs, in park level 0. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ControlsTest {
	@After
	public void stop() {
		Host.stopLoopers();
	}

	@Test
	public void touchControlsDriveTheSuitAndTheHuman() {
		ActivityGame game = Play.start(Play.newGameScreen(), 2, true);
		World w = Play.world(game);
		Human h = w.getHuman();
		Gumball g = w.getGumball();
		assertEquals(g, w.getPlayer());
		// taps on the action side fire the gatling until the blade ahead is destroyed
		Host.play(game, 100);
		BaddieSawStationary saw = null;
		for (WorldObject o : w.getObjects()) if (saw == null && o instanceof BaddieSawStationary) saw = (BaddieSawStationary) o;
		Play.tap(game, 400, 200);
		assertEquals(1, w.getLevel().getStat(Level.STAT_KEY_SHOT_GATLING));
		// swipe right: next weapon, the grenades; closer to the blade they destroy it
		Play.swipe(game, 340, 200, 60, 0);
		g.setLocationX(200);
		assertEquals(1, g.getSelectedWeaponIndex());
		for (int i = 0; i < 20 && saw.isAlive(); i++) {
			Play.tap(game, 400, 200);
			Host.play(game, 300);
		}
		assertFalse(saw.isAlive());
		Host.play(game, 500);
		assertTrue(w.getLevel().getPoints() > 0);
		// swipe down: guard
		Play.swipe(game, 400, 160, 0, 50);
		assertTrue(g.isGuarded());
		// swipe up twice: jump, then hover; guard in the air: hover ends; again: smash down
		Play.swipe(game, 400, 220, 0, -50);
		Play.swipe(game, 400, 220, 0, -50);
		assertTrue(g.isHovering());
		Host.play(game, 200);
		Play.swipe(game, 400, 160, 0, 50);
		assertFalse(g.isHovering());
		Play.swipe(game, 400, 160, 0, 50);
		assertTrue(g.isSmashed());
		Host.play(game, 1200);
		assertEquals(184, g.getLocationY(), 0.01);
		// swipe down on both sides at once: dismount
		Host.touch(game, Play.DOWN, 60, 160);
		Host.touch(game, Play.MOVE, 60, 210);
		Host.touch(game, Play.UP, 60, 210);
		Host.touch(game, Play.DOWN, 400, 160);
		Host.touch(game, Play.MOVE, 400, 210);
		Host.touch(game, Play.UP, 400, 210);
		Host.play(game, 800);
		assertFalse(h.isMounted());
		assertEquals(h, w.getPlayer());
		// hold the movement bar left: walk back to the suit; swipe up in front of it: mount
		float x = h.getLocationX();
		Host.touch(game, Play.DOWN, 10, 220);
		Host.play(game, 200);
		Host.touch(game, Play.UP, 10, 220);
		assertTrue(h.getLocationX() < x - 10);
		Play.swipe(game, 60, 220, 0, -40);
		Host.play(game, 600);
		assertTrue(h.isMounted());
	}

	@Test
	public void tapBesideAGateOpensIt() {
		ActivityGame game = Play.start(Play.newGameScreen(), 0, true);
		World w = Play.world(game);
		ItemInteractive gate = w.getLevel().getInteractives().get(0);
		w.getHuman().setLocationX(560);
		Host.touch(game, Play.DOWN, 120, 220);
		Host.play(game, 700);
		Host.touch(game, Play.UP, 120, 220);
		assertTrue(gate.isCollidable());
		assertEquals(604, w.getHuman().getLocationX(), 2);
		Play.tap(game, 400, 220);
		Host.play(game, 300);
		assertFalse(gate.isCollidable());
	}

	@Test
	public void optionsPickTheControllerSchemeAndPadAndKeysDriveIt() {
		ActivityGame game = Play.start(Play.newGameScreen(), 0, true);
		World w = Play.world(game);
		Screen screen = game.getWorldContainer().getScreen();
		Interface ui = screen.getInterface();
		// pause button: options; the third toggle: controller scheme; OK resumes
		Play.tap(game, 72, 12);
		assertTrue(ui.getDialogOptions().isVisible());
		Play.tap(game, 147, 163);
		assertTrue(SettingsBoss.isOptionController());
		assertTrue(screen.getInputHandler() instanceof InputHandlerController);
		Play.ok(game);
		assertFalse(ui.getDialogOptions().isVisible());
		// on-screen pad: hold right, then green jumps
		Human h = w.getHuman();
		float x = h.getLocationX();
		Host.touch(game, Play.DOWN, 50, 221);
		Host.play(game, 400);
		assertTrue(h.getLocationX() > x + 20);
		Host.touch(game, Play.DOWN2, 50, 221, 372, 221);
		Host.play(game, 100);
		assertTrue(h.getLocationY() < 184);
		Host.touch(game, Play.UP2, 50, 221, 372, 221);
		Host.touch(game, Play.UP, 50, 221);
		Host.play(game, 800);
		// blue beside the gate: interact; A on a game pad in front of the suit: mount
		h.setLocationX(600);
		Host.play(game, 60);
		Play.tap(game, 346, 196);
		Host.play(game, 300);
		assertFalse(w.getLevel().getInteractives().get(0).isCollidable());
		h.setLocationX(1890);
		Host.play(game, 100);
		key(game, KeyEvent.KEYCODE_BUTTON_A);
		Host.play(game, 600);
		assertTrue(h.isMounted());
	}

	@Test
	public void padAndKeysDriveTheSuit() {
		ActivityGame game = Play.start(Play.newGameScreen(), 2, true);
		SettingsBoss.setOptionController(true);
		World w = Play.world(game);
		// blue: fire; Y: next weapon; B: guard; red twice: dismount
		Host.play(game, 200);
		Play.tap(game, 346, 196);
		assertEquals(1, w.getLevel().getStat(Level.STAT_KEY_SHOT_GATLING));
		key(game, KeyEvent.KEYCODE_BUTTON_Y);
		Host.play(game, 60);
		assertEquals(1, w.getGumball().getSelectedWeaponIndex());
		// yellow held: the next weapon at once, again after 250 ms, and at that same pace on
		Host.touch(game, Play.DOWN, 372, 170);
		Host.play(game, 400);
		assertEquals(3, w.getGumball().getSelectedWeaponIndex());
		Host.play(game, 200);
		Host.touch(game, Play.UP, 372, 170);
		assertEquals(0, w.getGumball().getSelectedWeaponIndex());
		// yellow held, then the finger slides off onto the screen: the cycling stops there
		Host.touch(game, Play.DOWN, 372, 170);
		Host.touch(game, Play.MOVE, 250, 100);
		Host.play(game, 600);
		assertEquals(1, w.getGumball().getSelectedWeaponIndex());
		Host.touch(game, Play.UP, 250, 100);
		key(game, KeyEvent.KEYCODE_BUTTON_B);
		Host.play(game, 60);
		assertTrue(w.getGumball().isGuarded());
		Play.tap(game, 398, 196);
		Play.tap(game, 398, 196);
		Host.play(game, 800);
		assertFalse(w.getHuman().isMounted());
	}

	@Test
	public void pauseOptionsQuitDialogRestartAndQuit() {
		ActivityGame game = Play.start(Play.newGameScreen(), 0, true);
		World w = Play.world(game);
		Interface ui = game.getWorldContainer().getScreen().getInterface();
		Host.play(game, 500);
		assertEquals(2, game.getMusicTrackID());
		// MENU pauses: the options dialog, the world stands still, the pause music plays
		key(game, KeyEvent.KEYCODE_MENU);
		assertTrue(ui.getDialogOptions().isVisible());
		assertTrue(w.isWorldPaused());
		assertEquals(7, game.getMusicTrackID());
		int timer = w.getLevel().getTimer();
		Host.play(game, 300);
		assertEquals(timer, w.getLevel().getTimer());
		// sound and music toggles
		boolean sound = SettingsBoss.isOptionSound(), music = SettingsBoss.isOptionMusic();
		Play.tap(game, 147, 107);
		Play.tap(game, 147, 135);
		assertNotEquals(sound, SettingsBoss.isOptionSound());
		assertNotEquals(music, SettingsBoss.isOptionMusic());
		Play.ok(game);
		assertFalse(w.isWorldPaused());
		Host.play(game, 300);
		assertTrue(w.getLevel().getTimer() > timer);
		// walk on, then BACK: the quit dialog; RESTART puts the level back to its start
		w.getHuman().setLocationX(400);
		Host.play(game, 100);
		key(game, KeyEvent.KEYCODE_BACK);
		assertTrue(ui.getDialogQuit().isVisible());
		Play.tap(game, 324, 227);
		Host.play(game, 200);
		assertFalse(ui.isDialogVisible());
		assertEquals(112, w.getHuman().getLocationX(), 1);
		assertTrue(w.getLevel().getTimer() < 300);
		// BACK, QUIT: the game ends
		key(game, KeyEvent.KEYCODE_BACK);
		Play.tap(game, 392, 227);
		assertTrue(game.isFinishing());
	}

	static void key(ActivityGame game, int code) {
		KeyEvent e = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0, 0, 0, 0, InputDevice.SOURCE_GAMEPAD);
		game.onKeyDown(code, e);
	}
}
