package com.ixvavik.boss.mini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.R;
import com.ixvavik.boss.app.ActivityGame;
import com.ixvavik.boss.item.ItemGate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", application = Host.FullApp.class)
public class MiniGemTest {
	private static final int COLS = 14, ROWS = 6;

	/** The city's first gate: no swaps till the clock runs out fails; swapping neighbours into sets wins. */
	@Test
	public void cityGateGemsFailsAndWins() throws Exception {
		ActivityGame game = MiniHost.open(12);
		ItemGate gate = (ItemGate) MiniHost.at(game, 1200);
		MiniHost.dismount(game);
		// the suit waits past the gate, where the human may walk that far from it
		game.getWorldContainer().getWorld().getGumball().setLocationX(1300);
		MiniGem mini = (MiniGem) MiniHost.interact(game, 1190);
		MiniHost.button(game, 0);
		String texts = MiniHost.texts(mini);
		assertTrue(texts, texts.contains(MiniHost.explain(game, R.string.mini_game_gems_explain, 1, 400, 60)));
		assertTrue(texts, texts.contains("START CANCEL"));
		MiniHost.button(game, 0);
		assertTrue(MiniHost.texts(mini).contains("HELP CANCEL"));

		MiniHost.runWhilePlaying(game, mini, 65000);
		assertEquals(mini.STATUS_FAIL, mini.mStatus);
		assertEquals("00:00", mini.getTimerString());
		assertTrue(MiniHost.texts(mini).contains("RESET CANCEL"));
		assertFalse(MiniHost.isOpened(gate));

		MiniHost.button(game, 0);
		assertEquals(2, mini.getAttemptCount());
		// a swap that lines nothing up is undone
		int[] types = null;
		while ((types = board(mini)) == null || matched(types) > 0)
			MiniHost.run(game, 50);
		int i = 0;
		while (matched(swapped(types, i, i + 1)) > 0 || i % COLS == COLS - 1)
			i++;
		Host.touch(game, MotionEvent.ACTION_DOWN, 46 + 26 * (i % COLS), 47 + 26 * (i / COLS));
		Host.touch(game, MotionEvent.ACTION_UP, 46 + 26 * (i % COLS + 1), 47 + 26 * (i / COLS));
		assertArrayEquals(types, board(mini));
		for (int t = 0; t < 65000 && mini.mStatus == mini.STATUS_PLAYING; t += 50) {
			int[] move = bestSwap(board(mini));
			if (move != null) {
				Host.touch(game, MotionEvent.ACTION_DOWN, 46 + 26 * move[0], 47 + 26 * move[1]);
				Host.touch(game, MotionEvent.ACTION_UP, 46 + 26 * move[2], 47 + 26 * move[3]);
			}
			MiniHost.run(game, 50);
		}
		assertEquals(mini.getPointsString(), mini.STATUS_WIN, mini.mStatus);
		Host.play(game, 100);
		assertTrue(MiniHost.hits(game).contains("action=WIN-3"));
		assertTrue(MiniHost.isOpened(gate));
		MiniHost.button(game, 1);
		assertNull(MiniHost.level(game).getActiveMiniGame());
	}

	/** Gem types row by row, or null while any cell is empty or a gem is moving or fading. */
	private static int[] board(MiniGem mini) throws Exception {
		Object[] gems = MiniHost.field(mini, "mGems");
		int[] types = new int[gems.length];
		for (int i = 0; i < gems.length; i++) {
			Object g = gems[i];
			if (g == null) return null;
			Method locked = g.getClass().getDeclaredMethod("isLocked");
			locked.setAccessible(true);
			if ((Boolean) locked.invoke(g)) return null;
			types[i] = MiniHost.field(g, "mType");
		}
		return types;
	}

	/** The neighbour swap {x1, y1, x2, y2} that lines up the most gems, or null. */
	private static int[] bestSwap(int[] types) {
		int[] best = null;
		int most = 0;
		for (int i = 0; types != null && i < types.length; i++) {
			for (int j : new int[] {i + 1, i + COLS}) {
				if (j >= types.length || (j == i + 1 && j % COLS == 0)) continue;
				int n = matched(swapped(types, i, j));
				if (n > most) {
					most = n;
					best = new int[] {i % COLS, i / COLS, j % COLS, j / COLS};
				}
			}
		}
		return best;
	}

	private static int[] swapped(int[] types, int i, int j) {
		int[] t = types.clone();
		t[i] = types[j];
		t[j] = types[i];
		return t;
	}

	/** How many gems stand in runs of three or more, across or down. */
	private static int matched(int[] t) {
		boolean[] hit = new boolean[t.length];
		for (int i = 0; i < t.length; i++) {
			int x = i % COLS, y = i / COLS;
			if (x + 2 < COLS && t[i] == t[i + 1] && t[i] == t[i + 2]) hit[i] = hit[i + 1] = hit[i + 2] = true;
			if (y + 2 < ROWS && t[i] == t[i + COLS] && t[i] == t[i + 2 * COLS]) hit[i] = hit[i + COLS] = hit[i + 2 * COLS] = true;
		}
		int n = 0;
		for (boolean h : hit)
			if (h) n++;
		return n;
	}
}
