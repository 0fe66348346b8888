/*
 * Drives the app the way a player would: through its menus, then the game loop with Host.play, on
 * an 800x480 landscape screen. It checks that the loading bar hands over to a drawn game, that
 * ground particles pick up the colour under them once the view has scrolled, and that each level 0
 * to 17 starts and runs without errors.
 */
package com.ixvavik.boss.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.R;
import com.ixvavik.boss.app.ActivityGame;
import com.ixvavik.boss.app.ActivityStart;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.app.ViewMenu;
import com.ixvavik.boss.core.Measure;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.World;
import com.ixvavik.boss.gfx.ParticleGround;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameLoadTest {
	@After
	public void stop() {
		// Runs after every test, passed or failed, so game loopers from one test are stopped
		// before the next begins.
		Host.stopLoopers();
	}

	@Test
	public void newGameLoadsTheLevelAndDrawsItWithTheHud() {
		ActivityStart start = Play.newGameScreen();
		// (380, 20) on the new-game menu is the Start tap that Play.start also makes.
		Host.tap((ViewMenu) start.findViewById(R.id.root_view), 380, 20);
		ActivityGame game = (ActivityGame) Host.follow(start);
		// the loading bar shows while the world is built
		Measure measure = game.findViewById(R.id.game_measure);
		assertEquals(View.VISIBLE, measure.getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.game_screen).getVisibility());
		// Each pass draws the window and advances 20 ms until the loading bar is GONE; the
		// 3000-pass cap means a load that never ends fails the checks below instead of hanging.
		for (int i = 0; i < 3000 && measure.getVisibility() != View.GONE; i++) {
			Host.draw(game.getWindow().getDecorView());
			Host.play(game, 20);
		}
		assertEquals(View.VISIBLE, game.findViewById(R.id.game_screen).getVisibility());
		assertEquals(View.GONE, measure.getVisibility());
		World w = Play.world(game);
		assertEquals(0, w.getLevel().getID());
		Bitmap frame = Host.play(game, 1000);
		// the loopers run: the level clock moves
		assertTrue(w.getLevel().getTimer() >= 500);
		// the top bar, the level and the bottom bar are drawn
		int top = frame.getPixel(5, 5), sky = frame.getPixel(400, 150), bottom = frame.getPixel(400, 470);
		// Alpha byte 0xff: the top bar pixel is opaque.
		assertEquals(0xff, top >>> 24);
		assertEquals(0xff, sky >>> 24);
		assertNotEquals(top, sky);
		assertNotEquals(sky, bottom);
	}

	@Test
	public void groundParticlesTakeTheGroundColourUnderThemOnAScrolledScreen() {
		ActivityGame game = Play.newGame(0);
		World w = Play.world(game);
		// x 1500 pushes the view far enough that the level scroll passes 430 within 300 ms.
		w.getHuman().setLocationX(1500);
		Host.play(game, 300);
		// The game threads are stopped so the scroll and the screen cache hold still while pixels
		// are written and read.
		game.getWorldContainer().killLoopers();
		int scroll = w.getLevel().getXScroll();
		assertTrue(scroll > 430);
		// a marked stretch of the ground row, 100 px into the screen, under a particle thrown up there
		Screen screen = game.getWorldContainer().getScreen();
		// Nine marker pixels, x 96 to 104 on row 184, around the particle's start at screen x 100.
		for (int x = 96; x <= 104; x++) screen.setCachePixel(x, 184, 0xff123456);
		ParticleGround p;
		// Particles are made until one has an ID that is a multiple of 3.
		do p = new ParticleGround(game.getWorldContainer(), scroll + 100, 150, 1, 0); while (p.getID() % 3 != 0);
		p.draw(screen, null);
		// Screen x is world x minus scroll, so the particle drawn at row 150 must carry the marker
		// colour.
		assertEquals(0xff123456, screen.getCachePixel((int) p.getLocationX() - scroll, 150));
	}

	@Test
	@Config(application = Host.FullApp.class)
	public void everyLevelLoadsAndRunsItsFirstSeconds() {
		// FullApp makes this a non-free build, so levels past the demo limit load.
		assertFalse(AppBoss.isFreeVersion());
		List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
		// Exceptions on the game threads would not fail the test by themselves, so they are
		// collected here; the list is synchronized because those threads add to it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
		try {
			for (int level = 0; level <= 17; level++) {
				ActivityGame game = level == 0 ? Play.newGame(0) : Play.continueGame(level);
				World w = Play.world(game);
				Host.play(game, 1500);
				assertEquals(level, w.getLevel().getID());
				// A level that opens paused still passes with its timer at zero.
				assertTrue("level " + level, w.getLevel().getTimer() > 0 || w.isWorldPaused());
				assertTrue("level " + level + ": " + errors, errors.isEmpty());
				assertFalse(game.isFinishing());
				// Stops this level's loopers so two games never run at once.
				game.getWorldContainer().killLoopers();
			}
		} finally {
			// Cleared in finally so the handler does not leak into other tests.
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}
}
