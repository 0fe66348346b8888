package com.ixvavik.boss.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.R;
import com.ixvavik.boss.app.ActivityGame;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.item.ItemGate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MiniReactorTest {
	/** Level 1's grid: first block centre, step, columns, blocks. */
	private static final int[] PARK = {87, 80, 64, 5, 10};
	/** The park's chain gate, in the free build: a timeout and a wrong tap fail, six hits win. */
	@Test
	public void parkGateReactorFailsAndWins() throws Exception {
		assertTrue(AppBoss.isFreeVersion());
		ActivityGame game = MiniHost.open(0);
		ItemGate gate = (ItemGate) MiniHost.at(game, 1664);
		MiniGame mini = MiniHost.interact(game, 1656);
		assertTrue(mini instanceof MiniReactor);
		assertTrue(MiniHost.texts(mini), MiniHost.texts(mini).contains("NEXT CANCEL"));
		MiniHost.button(game, 0);
		String explain = MiniHost.explain(game, R.string.mini_game_reactor_explain, 1, 6);
		assertTrue(MiniHost.texts(mini), MiniHost.texts(mini).contains(explain));
		assertTrue(MiniHost.texts(mini).contains("START CANCEL"));
		MiniHost.button(game, 0);
		assertEquals(mini.STATUS_PLAYING, mini.mStatus);
		assertTrue(MiniHost.texts(mini).contains("HELP CANCEL"));

		// no tap: the lit block goes dark and the game fails
		Host.play(game, 2600);
		assertEquals(mini.STATUS_FAIL, mini.mStatus);
		assertTrue(MiniHost.texts(mini).contains("RESET CANCEL"));
		MiniHost.button(game, 1);
		assertNull(MiniHost.level(game).getActiveMiniGame());
		assertFalse(MiniHost.isOpened(gate));

		// back at the gate: retry, tap a dark block
		assertSame(mini, MiniHost.interact(game, 1656));
		MiniHost.button(game, 0);
		assertEquals(mini.STATUS_PLAYING, mini.mStatus);
		int lit = waitLit(game, PARK);
		tapBlock(game, PARK, (lit + 1) % 5, 0);
		assertEquals(mini.STATUS_FAIL, mini.mStatus);

		MiniHost.button(game, 0);
		for (int hit = 0; hit < 6; hit++) {
			assertEquals(hit + "/6", mini.getPointsString());
			lit = waitLit(game, PARK);
			tapBlock(game, PARK, lit % 5, lit / 5);
		}
		assertEquals(mini.getPointsString(), mini.STATUS_WIN, mini.mStatus);
		assertEquals(3, mini.getAttemptCount());
		assertTrue(MiniHost.texts(mini).contains("GO ON"));
		assertTrue(MiniHost.hits(game).contains("action=WIN-0"));
		Host.play(game, 100);
		assertTrue(MiniHost.isOpened(gate));
		MiniHost.button(game, 1);
		assertNull(MiniHost.level(game).getActiveMiniGame());
	}

	/** Taps the block in column and row of a grid whose first centre and step are given. */
	private static void tapBlock(ActivityGame game, int[] grid, int col, int row) {
		MiniHost.tap(game, grid[0] + grid[2] * col, grid[1] + grid[2] * row);
	}

	/** Plays until a frame shows a lit (blue) block; returns its index, row by row, in a grid {x, y, step, cols, count}. */
	private static int waitLit(ActivityGame game, int[] grid) {
		for (int t = 0; t < 3000; t += 20) {
			Bitmap frame = Host.play(game, 20);
			for (int i = 0; i < grid[4]; i++) {
				int x = grid[0] + grid[2] * (i % grid[3]), y = grid[1] + grid[2] * (i / grid[3]);
				int c = frame.getPixel(x * frame.getWidth() / 430, y * frame.getHeight() / 240);
				if ((c & 0xff) > 0x90 && ((c >> 16) & 0xff) < 0x20) return i;
			}
		}
		throw new AssertionError("no block lit");
	}

	/** The arcade: the selector picks level 2 for the reactor cabinet; a tap in the pause fails, a win sends no analytics. */
	@Test
	@Config(application = Host.FullApp.class)
	public void arcadeCabinetPlaysTheSelectedLevel() throws Exception {
		ActivityGame game = MiniHost.open(17);
		assertNull(MiniHost.interact(game, 220));
		MiniGame mini = MiniHost.interact(game, 252);
		assertEquals(1, mini.getLevel());
		MiniHost.button(game, 0);
		assertTrue(MiniHost.texts(mini).contains(MiniHost.explain(game, R.string.mini_game_reactor_explain, 2, 10)));
		MiniHost.button(game, 0);
		int[] grid = {89, 62, 51, 6, 18};
		tapBlock(game, grid, 0, 0);
		assertEquals(mini.STATUS_FAIL, mini.mStatus);

		MiniHost.button(game, 0);
		String hits = MiniHost.hits(game);
		for (int hit = 0; hit < 10; hit++) {
			int lit = waitLit(game, grid);
			tapBlock(game, grid, lit % 6, lit / 6);
		}
		assertEquals(mini.STATUS_WIN, mini.mStatus);
		assertEquals(hits, MiniHost.hits(game));
		MiniHost.button(game, 1);

		// the same cabinet at the same level starts over from its explanation
		assertSame(mini, MiniHost.interact(game, 252));
		assertEquals(mini.STATUS_EXPLAIN, mini.mStatus);
		assertEquals(3, mini.getAttemptCount());
	}
}
