package com.ixvavik.boss.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.app.ActivityGame;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.core.World;
import com.ixvavik.boss.item.BaddieSawStationary;
import com.ixvavik.boss.item.BossSawStationary;
import com.ixvavik.boss.drops.Drop;
import com.ixvavik.boss.item.Gumball;
import com.ixvavik.boss.item.Human;
import com.ixvavik.boss.item.ItemCrate;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.level.Level;
import com.ixvavik.boss.ui.Interface;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Park level 0 played from New game to its win by the touch controls alone, then NEXT and level 1's story. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ParkPlayTest {
	@After
	public void stop() {
		Host.stopLoopers();
	}

	@Test
	public void parkZeroPlaysToItsWinAndNextLoadsInPlace() {
		ActivityGame game = Play.newGame(0);
		World w = Play.world(game);
		Human h = w.getHuman();
		Interface ui = game.getWorldContainer().getScreen().getInterface();
		Set<Integer> tutorials = new HashSet<>();
		int dialogs = 0, stuck = 0, jumpWait = 0;
		float lastX = -1;
		Host.touch(game, Play.DOWN, 120, 220);
		int step = 60;
		for (int i = 0; i < 1500 && !w.getLevel().isFinished() && !w.getLevel().isFail(); i++) {
			Host.play(game, step);
			Host.touch(game, Play.MOVE, 120, 220);
			if (game.getWorldContainer().getScreen().isActiveTutorial()) tutorials.add(game.getWorldContainer().getScreen().getActiveTutorial().getMark());
			if (ui.getDialog().isVisible() && !w.getLevel().isFinished()) {
				dialogs++;
				Host.touch(game, Play.UP, 120, 220);
				Play.ok(game);
				Host.touch(game, Play.DOWN, 120, 220);
			}
			if (w.getLevel().getActiveMiniGame() != null) {
				Host.touch(game, Play.UP, 120, 220);
				playReactor(game);
				Host.touch(game, Play.DOWN, 120, 220);
			}
			float x = h.getLocationX(), y = h.getLocationY();
			boolean jump = !h.isMounted() && w.getGumball().getLocationX() - x < 40;
			step = 60;
			for (WorldObject o : w.getObjects().toArray(new WorldObject[0])) {
				float d = o.getLocationX() - x;
				if (o instanceof BaddieSawStationary && d > 0) {
					if (d < 70) step = 20;
					// clear a blade: later for a raised one, earlier off a raised floor
					jump |= d <= (y < 184 ? 34 : 22 + (188 - o.getLocationY()) * 0.8f);
				}
			}
			stuck = Math.abs(x - lastX) < 0.5f ? stuck + 1 : 0;
			lastX = x;
			if (jumpWait > 0) jumpWait--;
			else if (jump || stuck > 3) {
				// a second finger swipes up: jump; at a stop it also taps: interact
				Play.swipe2(game, 120, -30);
				if (stuck > 3) Play.swipe2(game, 120, 0);
				jumpWait = 8;
				stuck = 0;
			}
		}
		Host.touch(game, Play.UP, 120, 220);
		Level level = w.getLevel();
		assertTrue(level.isFinished());
		assertTrue(h.isMounted());
		assertEquals(40, h.getHealth());
		assertEquals(3, dialogs);
		assertTrue(tutorials.toString(), tutorials.containsAll(java.util.Arrays.asList(1, 2, 3, 4, 5)));
		assertTrue(ui.getDialog().isVisible());
		assertTrue(ui.isRestartVisible());
		// the save moved on to level 1 and was written
		SaveGame saved = game.getDatabase().loadGame(SettingsBoss.getCurrentGame());
		assertEquals(1, saved.getCurrentLevel());
		assertEquals(5, saved.getMarkTutorial());
		// NEXT: the first press ends the scrolling text, the second loads level 1 in the same game
		Play.tap(game, 324, 227);
		Play.tap(game, 324, 227);
		Bitmap frame = Host.play(game, 1000);
		assertEquals(1, w.getLevel().getID());
		assertFalse(ui.getDialog().isVisible());
		assertTrue(w.getLevel().getTimer() > 0);
		assertFalse(game.isFinishing());
		assertTrue(frame.getPixel(400, 400) != 0);
		// walking on: the two-page story; OK turns the page, OK again closes it
		Host.touch(game, Play.DOWN, 120, 220);
		for (int i = 0; i < 60 && !ui.getDialog().isVisible(); i++) Host.play(game, 60);
		Host.touch(game, Play.UP, 120, 220);
		assertTrue(ui.getDialog().isVisible());
		Play.ok(game);
		assertTrue(ui.getDialog().isVisible());
		Play.ok(game);
		assertFalse(ui.getDialog().isVisible());
	}

	@Test
	public void parkOneIsWonBySmashingItsCratesAndTakingTheirParts() {
		ActivityGame game = Play.start(Play.newGameScreen(), 1, true);
		World w = Play.world(game);
		Gumball g = w.getGumball();
		for (int i = 0; i < 6 && !w.getLevel().isFinished(); i++) {
			ItemCrate crate = null;
			Drop drop = null;
			for (WorldObject o : w.getObjects().toArray(new WorldObject[0])) {
				if (o instanceof ItemCrate && ((ItemCrate) o).isAlive()) crate = (ItemCrate) o;
				if (o instanceof Drop && ((Drop) o).isAlive()) drop = (Drop) o;
			}
			if (drop != null) {
				g.setLocationX(drop.getLocationX());
			} else if (crate != null) {
				// jump on the crate and smash it open
				g.setLocationX(crate.getLocationX());
				Play.swipe(game, 400, 220, 0, -50);
				Host.play(game, 150);
				Play.swipe(game, 400, 160, 0, 50);
			}
			Host.play(game, 1200);
		}
		Host.play(game, 500);
		assertTrue(w.getLevel().isFinished());
		assertEquals(3, w.getLevel().getStat(Level.STAT_KEY_COMPONENT_ELECTRONIC) + w.getLevel().getStat(Level.STAT_KEY_COMPONENT_ARMOR)
				+ w.getLevel().getStat(Level.STAT_KEY_COMPONENT_FUSION) + w.getLevel().getStat(Level.STAT_KEY_COMPONENT_BALLISTIC));
	}

	/**
	 * Park level 2's sawmill, fully upgraded: from the belt the gatling takes the lowest blade, a jump
	 * the middle one and a jump and hover the top one; the last to fall wins the level.
	 */
	@Test
	public void parkTwoSawmillFallsToTheGatlingFromTheBelt() {
		byte u = 18;
		ActivityGame game = Play.start(Play.newGameScreen(), 2, true, u, u, u, u, u, u, u, u);
		World w = Play.world(game);
		Gumball g = w.getGumball();
		for (int r = 0; r < 60 && !w.getLevel().isFinished() && g.isAlive(); r++) {
			float low = 0;
			for (WorldObject o : w.getObjects().toArray(new WorldObject[0]))
				if (o instanceof BossSawStationary && ((BossSawStationary) o).isAlive()) low = Math.max(low, o.getLocationY());
			// back onto the belt, short of the blades it pulls the suit into
			g.setLocationX(2400);
			g.setLocationY(166);
			if (low > 0 && low < 140) Play.swipe(game, 400, 220, 0, -50);
			if (low > 0 && low < 110) {
				Host.play(game, 200);
				Play.swipe(game, 400, 220, 0, -50);
			}
			for (int i = 0; i < 8; i++) Play.tap(game, 400, 200);
		}
		Host.play(game, 600);
		for (WorldObject o : w.getObjects().toArray(new WorldObject[0])) assertFalse(o instanceof BossSawStationary && ((BossSawStationary) o).isAlive());
		assertTrue(g.isAlive());
		assertTrue(w.getLevel().isFinished());
		assertTrue(game.getWorldContainer().getScreen().getInterface().getDialog().isVisible());
	}

	/**
	 * The reactor game: Start until the blocks show, tap each block as it lights blue, Reset after a
	 * miss (red blocks), then Continue.
	 */
	static void playReactor(ActivityGame game) {
		World w = Play.world(game);
		for (int i = 0; i < 600 && w.getLevel().getActiveMiniGame() != null; i++) {
			Bitmap f = Host.play(game, 60);
			boolean missed = false, shown = false;
			for (int c = 0; c < 5; c++) {
				for (int r = 0; r < 2; r++) {
					int px = f.getPixel((87 + 64 * c) * f.getWidth() / 430, (80 + 64 * r) * f.getHeight() / 240);
					int red = (px >> 16) & 0xff, green = (px >> 8) & 0xff, blue = px & 0xff;
					if (blue > 150 && red < 40) Play.tap(game, 87 + 64 * c, 80 + 64 * r);
					missed |= red > 150 && green < 40;
					shown |= blue > 150 || red > 150 || green > 150 || (red == green && green == blue && red > 0x50 && red < 0x56);
				}
			}
			if (missed || !shown) Play.tap(game, 324, 222);
			if (w.getLevel().getActiveMiniGame().getPointsString().startsWith("6/")) Play.tap(game, 392, 222);
		}
	}
}
